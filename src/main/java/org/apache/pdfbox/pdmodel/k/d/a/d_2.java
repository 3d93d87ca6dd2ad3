package org.apache.pdfbox.pdmodel.k.d.a;

import org.apache.pdfbox.cos.COSArray;

/**
 * Adds nothing to c; only the type sets it apart.
 */
public class d_2 extends c
{
  public d_2(COSArray value)
  {
    super(value);
  }
}
