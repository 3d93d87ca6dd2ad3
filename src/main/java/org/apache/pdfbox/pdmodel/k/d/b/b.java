package org.apache.pdfbox.pdmodel.k.d.b;

import l.a.b.a.d_2;
import l.a.b.a.h_2;

/**
 * u() stores the following node under C0, v() the preceding one under U0.
 */
public final class b extends c
{
  public b(d_2 dictionary)
  {
    super(dictionary);
  }
  
  public b s() {
    return g(h_2.C0);
  }
  
  public b t() {
    return g(h_2.U0);
  }
  
  void u(c node) {
    a().q0(h_2.C0, node);
  }
  
  void v(c node) {
    a().q0(h_2.U0, node);
  }
}
