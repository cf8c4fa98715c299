package com.dalralia.android.common.adl.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Drives the app's screens as the host does: starts an activity, idles the paused main looper
 * while the app's own threads work, and follows the activity it starts. Every test that waits on
 * the app, or starts it, goes through these.
 */
public final class Screens {
  static final long TIMEOUT_MS = 20000;

  private Screens() {
  }

  /** Stores prefs given as key, value, key, value... */
  public static void prefs(String... keyValues) {
    for (int i = 0; i < keyValues.length; i += 2) {
      AdlApp.getInstance().getPrefs().putString(keyValues[i], keyValues[i + 1]);
    }
  }

  /** Starts the launcher with the given op (2001 = a plain start). */
  public static LauncherActivity launch(int op, boolean flush) {
    Intent intent = new Intent(AdlApp.getInstance(), LauncherActivity.class);
    intent.putExtra("op", op);
    intent.putExtra("flush", flush);
    return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
  }

  /** Idles the main looper, with short sleeps, until the condition holds. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (true) {
      // idleFor moves the looper's clock too, so the init poll's postDelayed runs
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("Timed out");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** The next activity the given one starts (waits for it). */
  public static Intent nextStarted(Activity activity) {
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
    return next[0];
  }

  /** Waits for the next activity and checks its class. */
  public static Intent nextStarted(Activity activity, Class<?> expected) {
    Intent intent = nextStarted(activity);
    assertEquals(expected.getName(), intent.getComponent() != null ? intent.getComponent().getClassName() : intent.toString());
    return intent;
  }

  /** Creates, starts and resumes the activity an intent names. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T open(Intent intent) {
    try {
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Follows the start-up from the launcher (and each launcher it starts again) to the first other screen. */
  public static Intent startUp(int op) {
    return follow(nextStarted(launch(op, false)));
  }

  /** Follows the intent while it names the launcher, to the first other screen. */
  public static Intent follow(Intent next) {
    while (next.getComponent().getClassName().equals(LauncherActivity.class.getName())) {
      next = nextStarted(open(next));
    }
    return next;
  }

  /** A plain start (op 2001) followed to home; see toHome. */
  public static Intent startHome() {
    return toHome(startUp(2001));
  }

  /**
   * Follows a start to home as a user without a licence does: the start ends on the licence screen
   * (its service refuses), whose no-licence button continues (op 2009) to home.
   */
  public static Intent toHome(Intent start) {
    Intent intent = follow(start);
    assertEquals(EditLicenseActivity.class.getName(), intent.getComponent().getClassName());
    Activity licence = open(intent);
    licence.findViewById(ViewIds.no_license_button).performClick();
    return nextStarted(open(nextStarted(licence, LauncherActivity.class)), HomeActivity.class);
  }

  /** Replaces a file of the stub server's working copy. */
  public static void writeData(File dataDir, String path, String content) {
    try {
      Files.write(new File(dataDir, path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String readData(File dataDir, String path) {
    try {
      return new String(Files.readAllBytes(new File(dataDir, path).toPath()), StandardCharsets.UTF_8);
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
