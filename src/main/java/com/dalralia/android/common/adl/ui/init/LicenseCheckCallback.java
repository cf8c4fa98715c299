/*
 * Validates a license key as a background task, then updates the license screen from the outcome
 * stored in prefs: success marks the license valid and goes back to init, while any other outcome
 * shows an error message.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

final class LicenseCheckCallback extends BackgroundTask {
  private String licenseKey;

  public LicenseCheckCallback(String licenseKey) {
    this.licenseKey = licenseKey;
  }

  @Override
  public final void run() {
    AdlApp.getInstance().validateLicense(licenseKey);
  }

  @Override
  public final void deliverResult(Activity activity) {
    EditLicenseActivity licenseActivity = (EditLicenseActivity) activity;
    try {
      if (getError() == null) {
        // Success is read from the "lic.status" pref, ignoring case, so "SUCCESS" also passes; any
        // other status shows the "reason" pref or a default message.
        if (AdlApp.getInstance()
            .getPrefs()
            .getString("lic.status", "")
            .equalsIgnoreCase("success")) {
          AdlApp.getInstance().setLicenseValid(true);
          licenseActivity.showError("");
          licenseActivity.goToInit();
        } else {
          licenseActivity.showError(AdlApp
              .getInstance()
              .getPrefs()
              .getString("reason",
                  "Unknown licensing error"));
        }
      } else {
        licenseActivity.showError(ErrorMessages
            .getUserMessage(getError()));
      }
    } catch (Exception exception) {
      // Any exception while delivering is shown as a user message instead of escaping.
      licenseActivity.showError(ErrorMessages
          .getUserMessage(exception));
    }
  }
}
