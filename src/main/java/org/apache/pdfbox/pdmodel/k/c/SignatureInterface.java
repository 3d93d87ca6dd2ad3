/*
 * Declares one callback that turns the whole content of an input stream into a byte array.
 */
package org.apache.pdfbox.pdmodel.k.c;

import java.io.InputStream;

/**
 * Single-method contract that takes an input stream and produces a byte array.
 */
public interface SignatureInterface
{
  byte[] sign(InputStream input);
}
