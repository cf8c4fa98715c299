package com.dalralia.android.common.errors;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.dalralia.android.common.adl.ui.datatable.ApiException;

import org.acra.ErrorReporter;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Logic for turning exceptions into error messages and logs.
 */
public abstract class ErrorMessages {

  private static final String TAG = ErrorMessages.class.getName();

  /**
   * Gets a user-friendly error message to describe an error. Errors that are
   * not recognized are logged locally and sent to the Acra error reporter.
   */
  public static String getUserMessage(Throwable throwable) {

    String message;
    
    // Order matters: NoNetworkException, HttpStatusException and FileNotFoundException are
    // IOExceptions. They must be tested before isConnectionError, which matches any IOException
    // whose message mentions an SSL handshake failure.
    if (throwable instanceof StoreException) {
      message = throwable.getMessage();
    } else if (throwable instanceof NoNetworkException) {
      message = "No network access.  Please check your network settings and try again.";
    } else if (throwable instanceof HttpStatusException) {
      message = "Server returned an error (HTTP " + ((HttpStatusException)throwable).getStatusCode() + ").  The server may be down.  Try again later.";
    } else if (throwable instanceof java.io.FileNotFoundException) {
      message = "Server returned an error (HTTP 404).  The server may be down.  Try again later.";
    } else if (isConnectionError(throwable)) {
      message = "Could not connect.  Please check network settings and try again.  Thank you.";
    } else if (throwable instanceof com.dalralia.android.common.adl.ui.datatable.ApiException) {
      final ApiException apiException = (ApiException)throwable;
      // Recognized API codes return early and are neither logged nor reported.
      if (apiException.getCode().equals("AccessDenied")) {
        return "Access was denied.  Please check your credentials in the settings screen and try again.";
      }
      if (apiException.getCode().equals("InvalidFields")) {
        return "Invalid field: " + apiException.getReason();
      }
      if (apiException.getCode().equals("IOError")) {
        return "Could not connect.  Please check network settings and try again.  Thank you.";
      }
      // Masking keeps the number in 0 to 65535. The hash depends only on the class name, so the
      // same type always gets the same number.
      message = "Internal error #" + (hashName(throwable.getClass().getName()) & 0xFFFF) + " occurred.";
      Log.w(TAG, message, throwable);
      ErrorReporter.getInstance().handleException(throwable);

    } else {
      // The error ID shown to the user matches the one in the local log.
      message = "Internal error #" + (hashName(throwable.getClass().getName()) & 0xFFFF) + " occurred.";
      Log.w(TAG, message, throwable);
      ErrorReporter.getInstance().handleException(throwable);
    }
    return message;
  }
  
  /** Returns true if a throwable is a type indicating no connection can be made to the server. */
  public static boolean isConnectionError(Throwable throwable) {
    // Messages are compared in lower case, and exceptions with no message never match the text
    // checks.
    return throwable instanceof ConnectException || 
        throwable instanceof UnknownHostException || 
        throwable instanceof ConnectTimeoutException ||
        throwable instanceof SocketTimeoutException ||
        // Various types of socket exception
        (throwable instanceof SocketException && throwable.getMessage() != null &&
            (throwable.getMessage().toLowerCase().contains("timed out") ||
                throwable.getMessage().toLowerCase().contains("network unreachable"))) ||
        // SSL handshake failures
        (throwable instanceof IOException && throwable.getMessage() != null &&
            throwable.getMessage().toLowerCase().contains("ssl handshake failure"));
  }

  /**
   * Overflow wraps silently, which does no harm because only the low 16 bits are used.
   */
  private static int hashName(String name) {
    int code = 13;
    for (int i = 0; i < name.length(); i++) code = code * 17 + name.charAt(i);
    return code;
  }

}
