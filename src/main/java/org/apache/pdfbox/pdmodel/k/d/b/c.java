package org.apache.pdfbox.pdmodel.k.d.b;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

import org.apache.pdfbox.pdmodel.common.PDDictionaryWrapper;

public abstract class c extends PDDictionaryWrapper
{
  public c(COSDictionary dictionary)
  {
    super(dictionary);
  }
  
  /**
   * Appends after the last child: First is set only when there is no child yet, and Last always ends at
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
    return g(COSName.FIRST);
  }
  
  public b e() {
    return g(COSName.LAST);
  }
  
  public int f() {
    return getCOSObject().getInt(COSName.COUNT, 0);
  }
  
  b g(COSName key) {
    COSDictionary dictionary = (COSDictionary)getCOSObject().getDictionaryObject(key);
    if (dictionary != null)
      return new b(dictionary);
    return null;
  }
  
  /**
   * A parent marked Type = Outlines comes back as a, any other as b.
   */
  c i() {
    COSDictionary dictionary = (COSDictionary)getCOSObject().getDictionaryObject(COSName.PARENT);
    if (dictionary != null) {
      if (COSName.OUTLINES.equals(dictionary.getCOSName(COSName.TYPE))) {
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
    getCOSObject().setItem(COSName.FIRST, node);
  }
  
  void n(c node) {
    getCOSObject().setItem(COSName.LAST, node);
  }
  
  void o(int value) {
    getCOSObject().setInt(COSName.COUNT, value);
  }
  
  void p(c node) {
    getCOSObject().setItem(COSName.PARENT, node);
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
