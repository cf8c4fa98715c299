package com.dalralia.android.common.errors;

import java.io.IOException;

/**
 * Base64 encoding and decoding of byte arrays.
 */
public final class Base64 {

  private Base64() {
  }

  /** Encodes the bytes on a single line, without line breaks. */
  public static String encode(byte[] bytes) {
    return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
  }

  /** Decodes the text, skipping line breaks and other characters outside the alphabet. */
  public static byte[] decode(String text) throws IOException {
    try {
      return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    } catch (IllegalArgumentException ex) {
      throw new IOException("Invalid base64 data: " + ex.getMessage());
    }
  }
}
