package com.dalralia.android.common;

import java.io.File;

import org.junit.rules.ExternalResource;

import stubs.StubServer;

/**
 * Runs the stand-in server of stubs/ on the port that src/main/assets/info.properties names, over a
 * fresh copy of stubs/data, for the duration of a test.
 */
public class StubServerRule extends ExternalResource {
  public static final int PORT = 8765;
  private StubServer server;

  @Override
  protected void before() throws Throwable {
    server = StubServer.start(new File("stubs/data"), PORT);
  }

  @Override
  protected void after() {
    server.stop();
  }

  public StubServer server() {
    return server;
  }
}
