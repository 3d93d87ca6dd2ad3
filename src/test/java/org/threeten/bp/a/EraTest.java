/*
 * Checks the era base through an anonymous era whose value is 1. Only ERA is readable and YEAR is
 * refused. Precision is the only query answered. The display name is the era text in the given
 * style and locale.
 */
package org.threeten.bp.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;

/** The vendored era base, through the smallest era. */
public class EraTest {
    /**
     * Only getValue() is supplied, so every other behaviour under test comes from
     * DefaultInterfaceEra.
     */
    private final DefaultInterfaceEra era = new DefaultInterfaceEra() {
        @Override
        public int getValue() {
            return 1;
        }
    };

    @Test
    public void onlyTheEraFieldIsRead() {
        assertEquals(1, era.get(ChronoField.ERA));
        assertEquals(1L, era.getLong(ChronoField.ERA));
        try {
            era.getLong(ChronoField.YEAR);
            // Reached only if getLong returned, which fails the test; the expected exception jumps
            // past it.
            throw new AssertionError("YEAR was read");
        } catch (UnsupportedTemporalTypeException expected) {
        }
    }

    @Test
    public void queriesAnswerPrecisionAndNothingElse() {
        assertEquals(ChronoUnit.ERAS, era.query(TemporalQueries.precision()));
        for (TemporalQuery<?> query : new TemporalQuery<?>[]{TemporalQueries.zoneId(), TemporalQueries.chronology(), TemporalQueries.zone(),
                TemporalQueries.offset(), TemporalQueries.localDate(), TemporalQueries.localTime()}) {
            assertNull(era.query(query));
        }
    }

    @Test
    public void theDisplayNameFollowsStyleAndLocale() {
        // The era reports no chronology, so the formatter uses ISO era texts, where value 1 prints
        // as AD in SHORT style and Anno Domini in FULL style.
        assertEquals("AD", era.getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
        assertEquals("Anno Domini", era.getDisplayName(TextStyle.FULL, Locale.ENGLISH));
    }
}
