// Stand-in for an outside sign-in service: the plugin that an ADL with auth "native" names.
package stubs;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.ActionIntentSource;

/**
 * Stand-in for the sign-in plugin that an ADL with auth "native" names (authplugin="signin"):
 * its intent names a sign-in screen that the host plays (the test or AppRunner answers the
 * request with RESULT_OK).
 */
public class SignInPlugin implements ActionIntentSource {
  public static final String ACTION = "stubs.SIGN_IN";

  @Override
  public String getName() {
    return "signin";
  }

  @Override
  public Intent createIntent() {
    return new Intent(ACTION);
  }
}
