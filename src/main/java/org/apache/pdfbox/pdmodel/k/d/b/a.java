package org.apache.pdfbox.pdmodel.k.d.b;

import l.a.b.a.d_2;
import l.a.b.a.h_2;

public final class a extends c
{
  public a(d_2 dictionary)
  {
    super(dictionary);
    // c.i() checks this n1 = J0 mark to rebuild a parent as a.
    a().s0(h_2.n1, h_2.J0.F());
  }
  
  @Override
  public boolean k()
  {
    return true;
  }
}
