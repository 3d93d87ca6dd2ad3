package org.apache.pdfbox.pdmodel.k.d.b;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

public final class a extends c
{
  public a(COSDictionary dictionary)
  {
    super(dictionary);
    // c.i() checks this Type = Outlines mark to rebuild a parent as a.
    getCOSObject().setName(COSName.TYPE, COSName.OUTLINES.getName());
  }
  
  @Override
  public boolean k()
  {
    return true;
  }
}
