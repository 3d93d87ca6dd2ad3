package org.apache.pdfbox.pdmodel.k.d.a;

/**
 * Base for wrappers around an l.a.b.a.a; h() returns the stored reference.
 */
public abstract class c extends a
{
  protected l.a.b.a.a a;
  
  protected c(l.a.b.a.a value)
  {
    a = value;
  }
  
  @Override
  public l.a.b.a.b h()
  {
    return a;
  }
}
