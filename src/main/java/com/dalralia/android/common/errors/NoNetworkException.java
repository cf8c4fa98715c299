package com.dalralia.android.common.errors;

import java.io.IOException;

/**
 * Exception thrown when there is no network connection, as detected by the
 * connectivity manager.
 */
public final class NoNetworkException extends IOException {
}
