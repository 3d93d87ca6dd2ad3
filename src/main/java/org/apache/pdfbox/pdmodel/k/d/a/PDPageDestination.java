/*
 * Abstract base for destinations stored as a COSArray; getCOSObject() returns the array exactly as
 * it was given.
 */
package org.apache.pdfbox.pdmodel.k.d.a;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;

/**
 * Base for wrappers around a COSArray; getCOSObject() returns the stored reference.
 */
public abstract class PDPageDestination extends PDDestination
{
  /**
   * Subclasses reach this field directly; it is the same array the constructor received.
   */
  protected COSArray array;
  
  protected PDPageDestination(COSArray value)
  {
    array = value;
  }
  
  @Override
  public COSBase getCOSObject()
  {
    return array;
  }
}
