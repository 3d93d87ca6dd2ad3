package org.apache.pdfbox.pdmodel.k.d.a;

import org.apache.pdfbox.cos.COSArray;

/**
 * Adds nothing to PDPageDestination; only the type sets it apart.
 */
public class g_2 extends PDPageDestination
{
  public g_2(COSArray value)
  {
    super(value);
  }
}
