/*
 * Covers the credentials screen for the "secure" and "native" accounts. loginScreen() reaches the
 * screen through startUp for op 2001 and otherwise through the activity that launch(op, false)
 * starts. A filled login form stores its inputs in the prefs and restarts the launcher with op
 * 2005, which loads the user and reaches home. A stored wrong password sends op 2005 back to the
 * screen with authenticationFailed set. Native auth hands sign-in to a plugin activity and
 * continues when that activity's result arrives.
 */
package com.dalralia.android.common.adl.ui.init;

import static com.dalralia.android.common.adl.ui.init.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.SignInPlugin;

/** The login screen for auth "dalralia" (account secure) and "native" (account native). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  private static EditCredentialsActivity loginScreen(int op) {
    // Any op other than 2001 goes through launch(), whose next started activity must be the login
    // screen.
    Intent login = op == 2001 ? startUp(op) : nextStarted(launch(op, false));
    assertEquals(EditCredentialsActivity.class.getName(), login.getComponent().getClassName());
    return open(login);
  }

  @Test
  public void loginInputsGoToPrefsAndMatchingCredentialsReachHome() {
    prefs("account", "secure", "appname", "secure");
    EditCredentialsActivity screen = loginScreen(2001);
    assertEquals(View.GONE, screen.findViewById(ViewIds.message).getVisibility());
    // findInput with a value fills that login field.
    screen.loginForm.findInput("mobile").findInput("5550300");
    screen.loginForm.findInput("password").findInput("secret");
    screen.findViewById(ViewIds.login_button).performClick();
    // Pressing login stores both inputs in the prefs before the launcher restarts.
    assertEquals("5550300", AdlApp.getInstance().getPrefs().getString("mobile", null));
    assertEquals("secret", AdlApp.getInstance().getPrefs().getString("password", null));
    Intent init = nextStarted(screen, LauncherActivity.class);
    assertEquals(2005, init.getIntExtra("op", 0));
    toHome(init);
    // The name comes from the user data loaded during op 2005 with these credentials.
    assertEquals("Secure User", AdlApp.getInstance().getUserData().getUserName());
  }

  @Test
  public void aWrongPasswordComesBackWithAuthenticationFailed() {
    prefs("account", "secure", "appname", "secure", "mobile", "5550300", "password", "wrong");
    startUp(2001);
    // With a wrong password already stored, op 2005 returns to the login screen and sets the
    // authenticationFailed flag.
    Intent back = nextStarted(launch(2005, true));
    assertEquals(EditCredentialsActivity.class.getName(), back.getComponent().getClassName());
    assertTrue(back.getBooleanExtra("authenticationFailed", false));
    EditCredentialsActivity screen = open(back);
    assertTrue(((TextView) screen.findViewById(ViewIds.message)).getText().toString().startsWith("Invalid login credentials."));
  }

  @Test
  public void signUpResetPasswordAndChangeAccountButtons() {
    prefs("account", "secure", "appname", "secure");
    EditCredentialsActivity screen = loginScreen(2001);
    screen.findViewById(ViewIds.sign_up_button).performClick();
    assertEquals("http://127.0.0.1:8765/files/demo/signup.html", nextStarted(screen, WebActivity.class).getStringExtra("url"));
    screen.findViewById(ViewIds.reset_password_button).performClick();
    assertEquals("http://127.0.0.1:8765/files/demo/reset-password.html", nextStarted(screen, WebActivity.class).getStringExtra("url"));
    screen.findViewById(ViewIds.change_account_button).performClick();
    nextStarted(screen, EditAccountActivity.class);
  }

  @Test
  public void nativeAuthAsksThePluginToSignIn() {
    AdlApp.getInstance().addPlugin(new SignInPlugin());
    prefs("account", "native", "appname", "native");
    EditCredentialsActivity screen = loginScreen(2001);
    // For native auth, the screen starts the plugin's sign-in action for a result as soon as it
    // opens.
    ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(SignInPlugin.ACTION, signIn.intent.getAction());
    shadowOf(screen).getNextStartedActivity(); // the same start, in the list of all starts
    // A RESULT_OK from the sign-in activity lets the screen go on to the launcher with op 2005.
    shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, null);
    Intent init = nextStarted(screen, LauncherActivity.class);
    assertEquals(2005, init.getIntExtra("op", 0));
    toHome(init);
    // Home is reached even though isLicenseValid stays false after the native sign-in.
    assertFalse(AdlApp.getInstance().isLicenseValid());
  }
}
