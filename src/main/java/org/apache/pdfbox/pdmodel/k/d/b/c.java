package org.apache.pdfbox.pdmodel.k.d.b;

import l.a.b.a.d_2;
import l.a.b.a.h_2;

import org.apache.pdfbox.pdmodel.h.f_2;

public abstract class c extends f_2
{
  public c(d_2 dictionary)
  {
    super(dictionary);
  }
  
  /**
   * Appends after the last child: f0 is set only when there is no child yet, and t0 always ends at
   * item.
   */
  private void c(b item) {
    item.p(this);
    if (!j()) {
      m(item);
    } else {
      b current = e();
      current.u(item);
      item.v(current);
    }
    n(item);
  }
  
  /**
   * Order matters: l() rejects linked nodes, c() links item, then r() pushes the count change up.
   */
  public void b(b item) {
    l(item);
    c(item);
    r(item);
  }
  
  public b d() {
    return g(h_2.f0);
  }
  
  public b e() {
    return g(h_2.t0);
  }
  
  public int f() {
    return a().b0(h_2.N, 0);
  }
  
  b g(h_2 key) {
    d_2 dictionary = (d_2)a().T(key);
    if (dictionary != null)
      return new b(dictionary);
    return null;
  }
  
  /**
   * A parent marked n1 = J0 comes back as a, any other as b.
   */
  c i() {
    d_2 dictionary = (d_2)a().T(h_2.P0);
    if (dictionary != null) {
      if (h_2.J0.equals(dictionary.R(h_2.n1))) {
        return new a(dictionary);
      }
      return new b(dictionary);
    }
    return null;
  }
  
  public boolean j()
  {
    return d() != null;
  }
  
  public boolean k() {
    return f() > 0;
  }
  
  void l(b item) {
    if ((item.s() != null) || (item.t() != null)) {
      throw new IllegalArgumentException("A single node with no siblings is required");
    }
  }
  
  void m(c node) {
    a().q0(h_2.f0, node);
  }
  
  void n(c node) {
    a().q0(h_2.t0, node);
  }
  
  void o(int value) {
    a().o0(h_2.N, value);
  }
  
  void p(c node) {
    a().q0(h_2.P0, node);
  }
  
  void q(int delta) {
    c parent = i();
    if (parent != null) {
      // the change is passed further up only while k() holds for the parent
      if (parent.k()) {
        parent.o(parent.f() + delta);
        parent.q(delta);
      }
      else {
        parent.o(parent.f() - delta);
      }
    }
  }
  
  /**
   * The item counts once plus its own count when positive, so count 3 gives 4 and a fresh leaf
   * gives 1.
   */
  void r(b item) {
    int delta = 1;
    if (item.k()) {
      delta += item.f();
    }
    item.q(delta);
  }
}
