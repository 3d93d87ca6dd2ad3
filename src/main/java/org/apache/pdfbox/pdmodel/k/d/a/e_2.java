package org.apache.pdfbox.pdmodel.k.d.a;

/**
 * Adds nothing to c; only the type sets it apart.
 */
public class e_2 extends c
{
  public e_2(l.a.b.a.a value)
  {
    super(value);
  }
}
