package org.apache.pdfbox.pdmodel.k.d.a;

import l.a.b.a.n;

/**
 * Holds the value given to either constructor and returns that same reference from h().
 */
public class b extends a
{
  private l.a.b.a.b a;
  
  public b(n value)
  {
    a = value;
  }
  
  public b(l.a.b.a.h_2 value) {
    a = value;
  }
  
  @Override
  public l.a.b.a.b h()
  {
    return a;
  }
}
