/*
 * Asks the user to update the app, using intent extras for the latest version, the update URL and
 * an optional message. Background and banner come from the applet group, or from the default
 * screen group when there is none, as on the settings screen. "Update now" opens the update URL
 * and closes the screen. "Later" restarts InitActivity with op 2004 and passes on the flush flag
 * this screen received.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.OrientationLabels;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class UpdateAppActivity extends AdlActivity {
  // input
  boolean flushCache;
  String appUpdateUrl;
  private String updateMessage;

  @Override
  public final int getLayoutId() {
    return LayoutIds.update_app;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // Kept only so skipUpdate can pass the same flush request on to initialization.
    flushCache = intent.getBooleanExtra("flush", false);
    String latestVersion = intent.getStringExtra("latestVersion");
    appUpdateUrl = intent.getStringExtra("appUpdateUrl");
    updateMessage = intent.getStringExtra("appUpdateMessage");

    // After this fallback the group is used without a null check.
    Applet adlGroup = AdlApp.getInstance().getAdlGroup();
    if (adlGroup == null) {
      adlGroup = AdlApp.getInstance().getDefaultScreenGroup();
    }

    // Set the background based on applet deployment orientation
    View bg = findViewById(ViewIds.background);
    String bgurl = OrientationLabels.chooseLabel(this,
        adlGroup.getUrlLandscape(), adlGroup.getUrlPortrait());

    if (bgurl != null) {
      getImageLoader().loadBackground(bg, bgurl);
    }

    String bannerUrl = adlGroup.get("bannerimage");
    ImageView banner = (ImageView) findViewById(ViewIds.banner);
    if (bannerUrl != null) {
      banner.setVisibility(View.VISIBLE);
      getImageLoader().loadImage(banner, bannerUrl);
    } else {
      banner.setVisibility(View.GONE);
    }

    String currentVersion = AdlApp.getInstance().getAppVersion();
    StringBuilder sb = new StringBuilder();
    // A custom message is prepended only when non-empty. For example, "Bug fixes" with versions
    // 2.1 and 2.0 gives "Bug fixes", a blank line, then "Latest app version is (2.1). Your current
    // version (2.0) needs to be updated." and the question.
    if (updateMessage != null && !updateMessage.equals("")) {
      sb.append(updateMessage);
      sb.append("\n\n");
    }
    sb.append("Latest app version is (");
    sb.append(latestVersion);
    sb.append(").  Your current version (");
    sb.append(currentVersion);
    sb.append(") needs to be updated.\n\n");
    sb.append("Would you like to update now?");
    TextView messageView = (TextView)findViewById(ViewIds.message);
    messageView.setText(sb.toString());

    Button updateNowButton = (Button)findViewById(ViewIds.update_now_button);
    updateNowButton.setOnClickListener(new UpdateNowClickListener(this));

    Button laterButton = (Button)findViewById(ViewIds.later_button);
    laterButton.setOnClickListener(new LaterClickListener(this));
  }

  void startUpdate() {
    // The screen closes after handing the URL off, so returning does not show the prompt again.
    AdlApp.getInstance().openUrl(this, appUpdateUrl);
    finish();
  }

  // continues initialization without updating
  void skipUpdate() {
    Intent intent = new Intent(this, AdlApp.getInstance().resolveActivityClass(InitActivity.class));
    intent.putExtra("op", 2004);
    // The flush flag received from the caller is forwarded unchanged.
    intent.putExtra("flush", flushCache);
    startActivity(intent);
    finish();
  }
}
