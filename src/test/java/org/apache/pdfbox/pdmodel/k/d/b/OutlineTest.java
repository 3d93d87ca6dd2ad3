package org.apache.pdfbox.pdmodel.k.d.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.junit.Test;

/** The vendored outline tree and destinations, on PDFBox's COS objects. */
public class OutlineTest {
    private static b item() {
        return new b(new COSDictionary());
    }

    @Test
    public void itemsAppendInOrderAndTheirCountsReachTheOpenParents() {
        a outline = new a(new COSDictionary());
        b first = item();
        b second = item();
        outline.b(first);
        outline.b(second);
        assertSame(first.getCOSObject(), outline.d().getCOSObject());
        assertSame(second.getCOSObject(), outline.e().getCOSObject());
        assertSame(second.getCOSObject(), first.s().getCOSObject());
        assertSame(first.getCOSObject(), second.t().getCOSObject());
        assertTrue(first.i() instanceof a);
        assertNull(outline.i());
        assertEquals(2, outline.f());

        // an open item passes its children on to the outline; a closed one keeps them to itself
        second.o(1);
        second.b(item());
        assertTrue(second.d().i() instanceof b);
        assertEquals(2, second.f());
        assertEquals(3, outline.f());
        first.b(item());
        assertEquals(-1, first.f());
        assertEquals(3, outline.f());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anItemThatHasASiblingIsRefused() {
        a outline = new a(new COSDictionary());
        b linked = item();
        linked.u(item());
        outline.b(linked);
    }

    @Test
    public void destinationsHandBackWhatTheyWrap() {
        COSString name = new COSString("hoofdstuk");
        assertSame(name, new org.apache.pdfbox.pdmodel.k.d.a.b(name).getCOSObject());
        assertSame(COSName.A, new org.apache.pdfbox.pdmodel.k.d.a.b(COSName.A).getCOSObject());
        COSArray page = new COSArray();
        for (PDDestination destination : new PDDestination[]{new org.apache.pdfbox.pdmodel.k.d.a.d_2(page),
                new org.apache.pdfbox.pdmodel.k.d.a.e_2(page), new org.apache.pdfbox.pdmodel.k.d.a.f_2(page),
                new org.apache.pdfbox.pdmodel.k.d.a.g_2(page), new org.apache.pdfbox.pdmodel.k.d.a.h_2(page)}) {
            assertSame(page, destination.getCOSObject());
        }
    }
}
