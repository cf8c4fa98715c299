package com.dalralia.android.common.errors;

/**
 * Checked exception carrying an error message.
 */
@SuppressWarnings("serial")
public final class StoreException extends Exception {

  /**
   * Only a message is kept, and no cause is attached.
   */
  public StoreException(final String message) {
    super(message);
  }
}
