/*
 * Supplies TLS sockets to the Apache client for the https scheme. The constructor builds a TLS
 * SSLContext. connectSocket opens a new connection, and the layered createSocket wraps a socket
 * that is already connected. Both check the host name against the server certificate with the
 * browser-compatible verifier and close the socket if the check fails.
 */
package com.dalralia.android.common.errors;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class TlsSocketFactory implements LayeredSocketFactory {

  public TlsSocketFactory() throws IOException {
    try {
      // Any failure while getting or initializing the context is rethrown as IOException that
      // carries only the original message.
      sslContext = SSLContext.getInstance("TLS");
      // Default trust managers: server certificates are checked by the platform.
      sslContext.init(null, null, null);
    } catch ( Exception ex ) {
      throw new IOException( ex.getMessage() );
    }
  }

  @Override
  public Socket connectSocket( Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params ) throws IOException {
    int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
    int soTimeout = HttpConnectionParams.getSoTimeout(params);
    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
    SSLSocket sslSocket = (SSLSocket)( socket != null ? socket : createSocket());
    if( localAddress != null || localPort > 0 ) {
      // Binding happens only when a local address or port was asked for, and a negative local port
      // is treated as 0 so the system picks one.
      if( localPort < 0 ) localPort = 0;
      InetSocketAddress isa = new InetSocketAddress(localAddress, localPort );
      sslSocket.bind( isa );
    }
    // The connect timeout limits how long the connection may take to open, and the read timeout is
    // set afterwards for later reads; both come from the client's parameters.
    sslSocket.connect( remoteAddress, connTimeout );
    sslSocket.setSoTimeout( soTimeout );
    verifyHost( sslSocket, host );
    return sslSocket;
  }

  @Override
  public Socket createSocket() throws IOException {
    return sslContext.getSocketFactory().createSocket();
  }

  @Override
  public boolean isSecure( Socket socket ) {
    return true;
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket( socket, host, port, autoClose );
    verifyHost( sslSocket, host );
    return sslSocket;
  }

  private static void verifyHost( SSLSocket sslSocket, String host ) throws IOException {
    try {
      HOSTNAME_VERIFIER.verify( host, sslSocket );
    } catch ( IOException ex ) {
      // The socket is closed before rethrowing so a rejected connection is not left open; a
      // failure while closing is ignored.
      try { sslSocket.close(); } catch ( IOException ignored ) { }
      throw ex;
    }
  }

  private static final X509HostnameVerifier HOSTNAME_VERIFIER = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

  @Override
  public boolean equals( Object obj ) {
    // equals is true for any TlsSocketFactory, and hashCode matches it, so all instances are
    // interchangeable.
    return ((obj != null) && obj.getClass().equals( TlsSocketFactory.class));
  }

  @Override
  public int hashCode() {
    return TlsSocketFactory.class.hashCode();
  }

  /**
   * Assigned in the constructor. Field initializers run before the constructor body, so this null
   * does not overwrite that value.
   */
  private SSLContext sslContext = null;

}
