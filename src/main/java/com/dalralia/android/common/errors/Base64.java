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
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }

  /** Decodes the text, skipping line breaks and other characters outside the alphabet. */
  public static byte[] decode(String text) throws IOException {
    try {
      return java.util.Base64.getMimeDecoder().decode(text);
    } catch (IllegalArgumentException ex) {
      throw new IOException("Invalid base64 data: " + ex.getMessage());
    }
  }
}
