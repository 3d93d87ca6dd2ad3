package org.apache.pdfbox.pdmodel.k.d.b;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

/**
 * u() stores the following node under Next, v() the preceding one under Prev.
 */
public final class b extends c
{
  public b(COSDictionary dictionary)
  {
    super(dictionary);
  }
  
  public b s() {
    return g(COSName.NEXT);
  }
  
  public b t() {
    return g(COSName.PREV);
  }
  
  void u(c node) {
    getCOSObject().setItem(COSName.NEXT, node);
  }
  
  void v(c node) {
    getCOSObject().setItem(COSName.PREV, node);
  }
}
