/*
 * Wraps a destination given by name, as either a string or a name object, and gives that same
 * object back as its COS form.
 */
package org.apache.pdfbox.pdmodel.k.d.a;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;

/**
 * Holds the value given to either constructor and returns that same reference from getCOSObject().
 */
public class PDNamedDestination extends PDDestination
{
  /**
   * Holds whichever object a constructor was given; nothing is checked, so passing null makes
   * getCOSObject() return null.
   */
  private COSBase namedDestination;
  
  public PDNamedDestination(COSString value)
  {
    namedDestination = value;
  }
  
  public PDNamedDestination(COSName value) {
    namedDestination = value;
  }
  
  @Override
  public COSBase getCOSObject()
  {
    return namedDestination;
  }
}
