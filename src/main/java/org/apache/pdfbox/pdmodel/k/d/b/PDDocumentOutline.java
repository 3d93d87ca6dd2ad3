/*
 * The root of an outline tree, which marks its dictionary as the outline root and always counts as
 * open, so every Count change from below is added here.
 */
package org.apache.pdfbox.pdmodel.k.d.b;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

public final class PDDocumentOutline extends PDOutlineNode
{
  public PDDocumentOutline(COSDictionary dictionary)
  {
    super(dictionary);
    // PDOutlineNode.getParent() checks this Type = Outlines mark to rebuild a parent as PDDocumentOutline.
    getCOSObject().setName(COSName.TYPE, COSName.OUTLINES.getName());
  }
  
  @Override
  public boolean isNodeOpen()
  {
    // Always open, so updateParentOpenCount adds a child's delta here instead of subtracting it,
    // whatever Count holds.
    return true;
  }
}
