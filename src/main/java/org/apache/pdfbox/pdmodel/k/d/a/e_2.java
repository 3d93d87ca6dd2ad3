package org.apache.pdfbox.pdmodel.k.d.a;

import org.apache.pdfbox.cos.COSArray;

/**
 * Adds nothing to PDPageDestination; only the type sets it apart.
 */
public class e_2 extends PDPageDestination
{
  public e_2(COSArray value)
  {
    super(value);
  }
}
