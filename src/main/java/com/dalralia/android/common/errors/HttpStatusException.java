package com.dalralia.android.common.errors;

import java.io.IOException;

/** Exception thrown when a URL returns a status other than 200. */
public final class HttpStatusException extends IOException {

  private int statusCode;

  private String reasonPhrase;

  /** @param reasonPhrase Human-readable explanation of the HTTP status, or null if there is none. */
  public HttpStatusException(int statusCode, String reasonPhrase) {
    // This is an IOException, so IO handlers catch it too. A null reason gives a message like
    // "HTTP 503: ".
    super("HTTP " + statusCode + ": " + (reasonPhrase != null ? reasonPhrase : ""));
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }

  public final int getStatusCode() {
    return statusCode;
  }
  
  public final String getReasonPhrase() {
    return reasonPhrase;
  }
  
}
