/*
 * Builds full temporal-accessor behaviour for an era from the single abstract getValue(). ERA is
 * the only ChronoField it reads or supports; fields outside ChronoField are asked through their
 * own getFrom or isSupportedBy. get() and getLong() share this field dispatch. adjustInto writes
 * the era number onto another temporal, and the display name comes from a formatter that prints
 * only the era text.
 */
package org.threeten.bp.a;

import java.util.Locale;

import org.threeten.bp.chrono.Era;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.jdk8.DefaultInterfaceTemporalAccessor;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;

public abstract class DefaultInterfaceEra extends DefaultInterfaceTemporalAccessor
  implements Era
{
  public Temporal adjustInto(Temporal temporal)
  {
    // The target's with() decides what this era number means for it.
    return temporal.with(ChronoField.ERA, getValue());
  }

  public int get(TemporalField field)
  {
    if (field == ChronoField.ERA) {
      // ERA is answered straight from getValue(), with no range check.
      return getValue();
    }
    // Other ChronoFields throw in getLong before any range check, and the range check keeps the
    // result within int.
    return range(field).checkValidIntValue(getLong(field), field);
  }

  public String getDisplayName(TextStyle style, Locale locale)
  {
    // Only the ERA text is formatted, so the result follows the style and locale.
    DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
    builder.appendText(ChronoField.ERA, style);
    // format() reads ERA back through getLong(), so an era value of 1 in SHORT English style
    // prints AD, as the test checks.
    return builder.toFormatter(locale).format(this);
  }

  public long getLong(TemporalField field) {
    if (field == ChronoField.ERA) {
      return getValue();
    }
    // Any other ChronoField, such as YEAR, is refused here and is never derived from the era.
    if ((field instanceof ChronoField)) {
      throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
    }
    // Fields outside ChronoField compute their value from this era themselves.
    return field.getFrom(this);
  }

  public boolean isSupported(TemporalField field)
  {
    boolean supported = true;
    // Among ChronoFields only ERA is supported; other fields decide for themselves, and null gives
    // false.
    if ((field instanceof ChronoField))
      supported = field == ChronoField.ERA;
    else {
      supported = (field != null) && (field.isSupportedBy(this));
    }
    return supported;
  }

  public <R> R query(TemporalQuery<R> query)
  {
    // An era's precision is ERAS; the six queries listed next answer null instead of delegating.
    if (query == TemporalQueries.precision())
      return (R)ChronoUnit.ERAS;
    if ((query == TemporalQueries.zoneId()) || (query == TemporalQueries.localDate()) || (query == TemporalQueries.localTime()) || (query == TemporalQueries.offset()) || (query == TemporalQueries.chronology()) || (query == TemporalQueries.zone()))
    {
      return null;
    }
    // Any other query, including custom ones, works out its answer from this era.
    return query.queryFrom(this);
  }
}
