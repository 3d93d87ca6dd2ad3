/*
 * A single outline entry: the shared node behaviour plus Next and Prev sibling links.
 */
package org.apache.pdfbox.pdmodel.k.d.b;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/**
 * setNextSibling() stores the following node under Next, setPreviousSibling() the preceding one under Prev.
 */
public final class PDOutlineItem extends PDOutlineNode
{
  public PDOutlineItem(COSDictionary dictionary)
  {
    super(dictionary);
  }
  
  /**
   * Each call builds a new wrapper around the stored dictionary, or returns null when Next is
   * absent.
   */
  public PDOutlineItem getNextSibling() {
    return getOutlineItem(COSName.NEXT);
  }
  
  public PDOutlineItem getPreviousSibling() {
    return getOutlineItem(COSName.PREV);
  }
  
  /**
   * Package-private, so sibling links are set from PDOutlineNode.append and from this package; the
   * old neighbour's own links are left as they are.
   */
  void setNextSibling(PDOutlineNode node) {
    getCOSObject().setItem(COSName.NEXT, node);
  }
  
  void setPreviousSibling(PDOutlineNode node) {
    getCOSObject().setItem(COSName.PREV, node);
  }
}
