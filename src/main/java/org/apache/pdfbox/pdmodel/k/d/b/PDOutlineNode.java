/*
 * Base of the outline tree, whose state lives entirely in the wrapped COS dictionary under First,
 * Last, Parent and Count. Getters build new wrappers on each call, and setters write straight into
 * the dictionary, so all wrappers of one node see the same data. addLast checks that the item is
 * unlinked, links it as the last child, then walks Count changes up the Parent chain. A positive
 * Count marks a node open and zero or less marks it closed: an open parent adds the delta and
 * passes it up, while a closed parent subtracts it and stops there.
 */
package org.apache.pdfbox.pdmodel.k.d.b;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import org.apache.pdfbox.pdmodel.common.PDDictionaryWrapper;

public abstract class PDOutlineNode extends PDDictionaryWrapper
{
  public PDOutlineNode(COSDictionary dictionary)
  {
    super(dictionary);
  }
  
  /**
   * Appends after the last child: First is set only when there is no child yet, and Last always ends at
   * item.
   */
  private void append(PDOutlineItem item) {
    // Parent is set first because the count update that follows in addLast finds the parent
    // through it.
    item.setParent(this);
    if (!hasChildren()) {
      setFirstChild(item);
    } else {
      PDOutlineItem current = getLastChild();
      // The old last child and the new item point at each other through Next and Prev.
      current.setNextSibling(item);
      item.setPreviousSibling(current);
    }
    setLastChild(item);
  }
  
  /**
   * Order matters: requireSingleNode() rejects linked nodes, append() links item, then
   * updateParentOpenCountForAddedChild() pushes the count change up.
   */
  public void addLast(PDOutlineItem item) {
    requireSingleNode(item);
    append(item);
    updateParentOpenCountForAddedChild(item);
  }
  
  public PDOutlineItem getFirstChild() {
    return getOutlineItem(COSName.FIRST);
  }
  
  public PDOutlineItem getLastChild() {
    return getOutlineItem(COSName.LAST);
  }
  
  public int getOpenCount() {
    return getCOSObject().getInt(COSName.COUNT, 0);
  }
  
  PDOutlineItem getOutlineItem(COSName key) {
    // A missing key gives null; any entry that is not a dictionary makes this cast throw
    // ClassCastException.
    COSDictionary dictionary = (COSDictionary)getCOSObject().getDictionaryObject(key);
    if (dictionary != null)
      return new PDOutlineItem(dictionary);
    return null;
  }
  
  /**
   * A parent marked Type = Outlines comes back as PDDocumentOutline, any other as PDOutlineItem.
   */
  PDOutlineNode getParent() {
    COSDictionary dictionary = (COSDictionary)getCOSObject().getDictionaryObject(COSName.PARENT);
    if (dictionary != null) {
      if (COSName.OUTLINES.equals(dictionary.getCOSName(COSName.TYPE))) {
        return new PDDocumentOutline(dictionary);
      }
      return new PDOutlineItem(dictionary);
    }
    return null;
  }
  
  public boolean hasChildren()
  {
    return getFirstChild() != null;
  }
  
  public boolean isNodeOpen() {
    // A fresh node has no Count, which reads as 0, so it counts as closed just like a negative
    // count.
    return getOpenCount() > 0;
  }
  
  void requireSingleNode(PDOutlineItem item) {
    // Only sibling links are checked; an item that already has a Parent is still accepted and gets
    // a new one.
    if ((item.getNextSibling() != null) || (item.getPreviousSibling() != null)) {
      throw new IllegalArgumentException("A single node with no siblings is required");
    }
  }
  
  void setFirstChild(PDOutlineNode node) {
    getCOSObject().setItem(COSName.FIRST, node);
  }
  
  void setLastChild(PDOutlineNode node) {
    getCOSObject().setItem(COSName.LAST, node);
  }
  
  void setOpenCount(int value) {
    getCOSObject().setInt(COSName.COUNT, value);
  }
  
  void setParent(PDOutlineNode node) {
    getCOSObject().setItem(COSName.PARENT, node);
  }
  
  void updateParentOpenCount(int delta) {
    // The parent is a new wrapper, but its setters write into the shared parent dictionary, so the
    // change persists.
    PDOutlineNode parent = getParent();
    if (parent != null) {
      // the change is passed further up only while isNodeOpen() holds for the parent
      if (parent.isNodeOpen()) {
        // For example, an open parent at 2 with delta 1 becomes 3, and the same delta of 1 then
        // goes one level higher.
        parent.setOpenCount(parent.getOpenCount() + delta);
        parent.updateParentOpenCount(delta);
      }
      else {
        // For example, a closed parent at 0 with delta 1 drops to -1, and no node above it
        // changes.
        parent.setOpenCount(parent.getOpenCount() - delta);
      }
    }
  }
  
  /**
   * The item counts once plus its own count when positive, so count 3 gives 4 and a fresh leaf
   * gives 1.
   */
  void updateParentOpenCountForAddedChild(PDOutlineItem item) {
    int delta = 1;
    if (item.isNodeOpen()) {
      delta += item.getOpenCount();
    }
    // Called on the item itself, so the first node adjusted is the parent that append just set.
    item.updateParentOpenCount(delta);
  }
}
