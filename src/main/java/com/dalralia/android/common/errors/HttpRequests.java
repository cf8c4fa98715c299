/*
 * Runs HTTP requests, building a new Apache client for each call. execute checks connectivity
 * through AppUtils, adds Basic authorization from any user info in the URI, and returns the
 * response only for status 200. Other statuses, a missing network and I/O errors are thrown as
 * IOException subtypes after a timing line is logged. createHttpClient uses the user agent
 * captured by initUserAgent and an optional timeout from the app document, and sends https through
 * TlsSocketFactory.
 */
package com.dalralia.android.common.errors;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/** Builds and executes HTTP requests. */
public abstract class HttpRequests {

  private static final String TAG = HttpRequests.class.getName();

  /**
   * Stays null until initUserAgent runs; until then, requests carry the client library's default
   * agent.
   */
  private static String userAgent;

  /** Initializes the user-agent string. */
  public static void initUserAgent(Context context) {
    // Warning: This must be invoked from the main thread.
    WebView foo = new WebView(context);
    // The WebView is created only to read the platform browser's user agent string.
    WebSettings settings = foo.getSettings();
    userAgent = settings.getUserAgentString();
  }

  private static DefaultHttpClient createHttpClient() throws IOException {
    BasicHttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    if (userAgent != null) HttpProtocolParams
        .setUserAgent(params, userAgent);
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));

    // Defaults to two minutes and is overridden by the document's timeoutSeconds value, so 30
    // gives 30000 ms. Blank or non-numeric text keeps the default.
    int timeoutMillis = 120000;
    if (AdlApp.getInstance().getAppDataUnchecked() != null && AdlApp.getInstance().getAppDataUnchecked().getDocument() != null) {
      String timeoutSecondValue = AdlApp.getInstance().getAppDataUnchecked().getDocument().get("timeoutSeconds");
      if (timeoutSecondValue != null && !timeoutSecondValue.equals(""))
        try {
          int seconds = Integer.parseInt(timeoutSecondValue);
          timeoutMillis = seconds * 1000;
        } catch (NumberFormatException ex) { }
    }
    // A zero or negative setting skips both timeouts and leaves the client library's defaults.
    if (timeoutMillis > 0) {
      HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
      HttpConnectionParams.setSoTimeout(params, timeoutMillis);
    }
    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
    DefaultHttpClient client = new DefaultHttpClient(cm, params);
    return client;
  }
  
  /**
   * Executes an HTTP request, throwing an exception if there is no network
   * connection, the server returns a status code other than 200, or some IO
   * error occurs.
   */
  public static HttpResponse execute(HttpUriRequest request) throws IOException {
    long start = System.currentTimeMillis();
    try {
      // Depends on AppUtils.loadMimeTypes having run, since that call sets the connectivity
      // manager used here.
      if (AppUtils.isNetworkAvailable()) {
        DefaultHttpClient httpClient = createHttpClient();
        java.net.URI uri = request.getURI();
        if (uri.getUserInfo() != null) {
          // User info such as user:pass in the URI becomes a Basic header, with the UTF-8 bytes
          // encoded by Base64.encode.
          request.addHeader("Authorization", "Basic " + Base64.encode(uri.getUserInfo().getBytes("UTF-8")));
        }
        HttpResponse response = httpClient.execute(request);
        StatusLine statusLine = response.getStatusLine();
        if (response.getStatusLine().getStatusCode() == 200) {
          long elapsed = System.currentTimeMillis() - start;
          String message = "HTTP " + request.getMethod() + " " + uriForLog(request.getURI()) + " " + statusLine.getStatusCode() + " " + elapsed + "ms";
          Log.d(TAG, message);
          return response;
        } else {
          // On a non-200 status the response is discarded, so the client's connection manager is
          // shut down before throwing.
          httpClient.getConnectionManager().shutdown();
          throw new HttpStatusException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }
      } else {
        throw new NoNetworkException();
      }
    } catch (HttpStatusException ex) {
      // HttpStatusException is an IOException, so this narrower catch must come first for the log
      // to show the status code rather than the class name.
      long elapsed = System.currentTimeMillis() - start;
      String message = "HTTP " + request.getMethod() + " " + uriForLog(request.getURI()) + " " + ex.getStatusCode() + " " + elapsed + "ms";
      Log.d(TAG, message);
      throw ex;
    } catch (IOException ex) {
      // Covers NoNetworkException and transport failures; each is logged by class name and
      // rethrown unchanged.
      long elapsed = System.currentTimeMillis() - start;
      String message = "HTTP " + request.getMethod() + " " + uriForLog(request.getURI()) + " " + ex.getClass().getName() + " " + elapsed + "ms";
      Log.d(TAG, message);
      throw ex;
    }
  }

  /** Returns the URI as a string without its user info, so credentials stay out of the log. */
  private static String uriForLog(URI uri) {
    String text = String.valueOf(uri);
    if (uri != null && uri.getRawUserInfo() != null) {
      text = text.replace(uri.getRawUserInfo() + "@", "");
    }
    return text;
  }
  
  /** Executes a simple HTTP GET request and returns the entity. */
  public static HttpEntity fetchEntity(String url) throws IOException {
    try {
      URI uri = new URI(url);
      HttpResponse response = execute(new HttpGet(uri));
      return response.getEntity();
    } catch (URISyntaxException ex) {
      // A malformed URL comes out as an unchecked IllegalArgumentException, unlike network
      // failures.
      throw new IllegalArgumentException("Syntax error in uri " + url + ": " + ex.getMessage());
    }
  }

}
