/*
 * Exercises the outline tree. Appending items builds the First, Last, Next, Prev and Parent links,
 * and Count changes reach only open ancestors. It also checks that an item which already has a
 * sibling is refused, and that every destination returns the very object it wraps. Nodes are
 * compared through getCOSObject(), because each getter returns a new wrapper.
 */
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
import org.apache.pdfbox.pdmodel.k.d.a.PDNamedDestination;
import org.apache.pdfbox.pdmodel.k.d.a.d_2;
import org.apache.pdfbox.pdmodel.k.d.a.e_2;
import org.apache.pdfbox.pdmodel.k.d.a.f_2;
import org.apache.pdfbox.pdmodel.k.d.a.g_2;
import org.apache.pdfbox.pdmodel.k.d.a.h_2;
import org.junit.Test;

/** The vendored outline tree and destinations, on PDFBox's COS objects. */
public class OutlineTest {
    private static PDOutlineItem item() {
        return new PDOutlineItem(new COSDictionary());
    }

    @Test
    public void itemsAppendInOrderAndTheirCountsReachTheOpenParents() {
        PDDocumentOutline outline = new PDDocumentOutline(new COSDictionary());
        PDOutlineItem first = item();
        PDOutlineItem second = item();
        outline.addLast(first);
        outline.addLast(second);
        assertSame(first.getCOSObject(), outline.getFirstChild().getCOSObject());
        assertSame(second.getCOSObject(), outline.getLastChild().getCOSObject());
        assertSame(second.getCOSObject(), first.getNextSibling().getCOSObject());
        assertSame(first.getCOSObject(), second.getPreviousSibling().getCOSObject());
        // A parent dictionary marked Type = Outlines is rebuilt as the root type.
        assertTrue(first.getParent() instanceof PDDocumentOutline);
        assertNull(outline.getParent());
        // Two leaves each add a delta of 1 to the always-open root, so 0 + 1 + 1 = 2.
        assertEquals(2, outline.getOpenCount());

        // an open item passes its children on to the outline; a closed one keeps them to itself
        second.setOpenCount(1);
        // Count 1 makes second open, so the new leaf adds 1 to it, giving 2, and through it adds 1
        // to the open root, giving 3.
        second.addLast(item());
        assertTrue(second.getFirstChild().getParent() instanceof PDOutlineItem);
        assertEquals(2, second.getOpenCount());
        assertEquals(3, outline.getOpenCount());
        // first has Count 0 and is therefore closed, so the leaf's delta is subtracted (0 - 1 =
        // -1) and the root stays at 3.
        first.addLast(item());
        assertEquals(-1, first.getOpenCount());
        assertEquals(3, outline.getOpenCount());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anItemThatHasASiblingIsRefused() {
        PDDocumentOutline outline = new PDDocumentOutline(new COSDictionary());
        PDOutlineItem linked = item();
        // setNextSibling is package-private and reachable here because the test shares the
        // package.
        linked.setNextSibling(item());
        outline.addLast(linked);
    }

    @Test
    public void destinationsHandBackWhatTheyWrap() {
        COSString name = new COSString("hoofdstuk");
        assertSame(name, new PDNamedDestination(name).getCOSObject());
        // Any name object serves to check the second constructor.
        assertSame(COSName.A, new PDNamedDestination(COSName.A).getCOSObject());
        COSArray page = new COSArray();
        // Each of these is given the same array and must return that very array.
        for (PDDestination destination : new PDDestination[]{new d_2(page),
                new e_2(page), new f_2(page),
                new g_2(page), new h_2(page)}) {
            assertSame(page, destination.getCOSObject());
        }
    }
}
