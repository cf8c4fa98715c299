package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.LauncherActivity;

/**
 * Starts the app the way a user does (account "demo" against the stub server) and follows the
 * started activities; the main looper is PAUSED, so the helpers idle it while threads work.
 */
final class HomeTestSupport {
  private static final long TIMEOUT_MS = 20000;

  private HomeTestSupport() {
  }

  /** Runs the launcher until it starts HomeActivity, then creates and resumes that home. */
  static HomeActivity startHome() {
    AdlApp.getInstance().getPrefs().putString("account", "demo");
    Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    Intent next = nextStarted(launcher);
    assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
  }

  /** Rewrites the sample ADL in the stub's data copy (the stub serves it fresh on each lookup). */
  static void editAdl(StubServerRule stub, String from, String to) throws IOException {
    Path adl = stub.server().dataDir().toPath().resolve("adl/demo/demo.xml");
    String xml = new String(Files.readAllBytes(adl), StandardCharsets.UTF_8);
    assertTrue(from, xml.contains(from));
    Files.write(adl, xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
  }

  /** Idles the main looper until the activity starts another one, and returns its intent. */
  static Intent nextStarted(Activity activity) {
    final Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
    return started[0];
  }

  /** Idles the main looper (with short sleeps for the app's threads) until the condition holds. */
  static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
