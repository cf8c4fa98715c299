package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.init.Screens;

/** Edits of the sample ADL that the home tests start the app on (Screens.startHome). */
final class HomeTestSupport {
  private HomeTestSupport() {
  }

  /** Rewrites the sample ADL in the stub's data copy (the stub serves it fresh on each lookup). */
  static void editAdl(StubServerRule stub, String from, String to) throws IOException {
    Path adl = stub.server().dataDir().toPath().resolve("adl/demo/demo.xml");
    String xml = new String(Files.readAllBytes(adl), StandardCharsets.UTF_8);
    assertTrue(from, xml.contains(from));
    Files.write(adl, xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
  }
}
