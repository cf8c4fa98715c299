// Stand-in host: runs the app under Robolectric against the stub server and prints each screen (the README start command).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.init.EditAccountActivity;
import com.dalralia.android.common.adl.ui.init.EditLicenseActivity;
import com.dalralia.android.common.adl.ui.init.LauncherActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a host would: the stub server on stubs/data (port 8765, as
 * assets/info.properties says), then the launcher activity under Robolectric. It follows each
 * activity the app starts and prints its class, title and visible texts; on the account screen it
 * types the account (system property "account", default "demo"), and on the licence screen (the
 * licence service refuses) it presses the no-licence button. It stops at HomeActivity.
 * Not a test (its name matches none of surefire's patterns); run it with -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
  private static final long TIMEOUT_MS = 30000;

  @Test
  public void run() throws Exception {
    StubServer server = StubServer.start(new File("stubs/data"), 8765);
    try {
      AdlApp.getInstance().addPlugin(new SignInPlugin());
      String account = System.getProperty("account", "demo");
      Activity activity = Robolectric.buildActivity(LauncherActivity.class,
          new Intent(AdlApp.getInstance(), LauncherActivity.class)).setup().get();
      for (int screen = 1; screen <= 20; screen++) {
        print(screen, activity);
        if (activity instanceof HomeActivity) {
          System.out.println("Reached HomeActivity.");
          return;
        }
        if (activity instanceof EditAccountActivity) {
          System.out.println("    typing account: " + account);
          ((EditText) activity.findViewById(ViewIds.account_id)).setText(account);
          activity.findViewById(ViewIds.ok_button).performClick();
        }
        if (activity instanceof EditLicenseActivity) {
          System.out.println("    pressing the no-licence button");
          activity.findViewById(ViewIds.no_license_button).performClick();
        }
        activity = open(nextStarted(activity));
      }
      throw new AssertionError("HomeActivity was not reached");
    } finally {
      server.stop();
    }
  }

  /** Idles the main looper (moving its clock) while the app's threads work, until a start. */
  private static Intent nextStarted(Activity activity) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next != null) {
        return next;
      }
      Thread.sleep(20);
    }
    throw new AssertionError(activity.getClass().getSimpleName() + " started no activity");
  }

  @SuppressWarnings("unchecked")
  private static Activity open(Intent intent) throws ClassNotFoundException {
    if (intent.getComponent() == null) {
      throw new AssertionError("The app asks the system for " + intent);
    }
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static void print(int screen, Activity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("[" + screen + "] " + activity.getClass().getName() + "  title: \"" + activity.getTitle() + "\"");
    List<String> texts = new ArrayList<String>();
    collect(activity.getWindow().getDecorView(), texts);
    for (String text : texts) {
      System.out.println("    " + text);
    }
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.toString().trim().length() > 0) {
        texts.add(view.getClass().getSimpleName() + ": " + text.toString().trim().replace('\n', ' '));
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }
}
