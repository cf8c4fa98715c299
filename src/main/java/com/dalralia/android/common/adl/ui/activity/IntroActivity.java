/*
 * Shows an intro screen in one of two forms chosen by the group's intro type: a WebView page when
 * the type is null or "web", or a single image when it is "image". Any other value throws
 * IllegalArgumentException. getLayoutId and onCreate run the same type test, so the inflated
 * layout always matches the views onCreate looks up. Both forms label two buttons from group
 * properties and attach listener objects that hold this activity, which offers dismiss and
 * dismissForever as its two exits. A Timer then runs IntroTimerTask once after the configured
 * timeout, and onDestroy cancels it.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends AdlActivity {

  private Timer timer;

  @Override
  public final int getLayoutId() {
    int layoutId;
    // The test is case-insensitive, so "Web" or "WEB" also picks the web layout, and a missing
    // type counts as web.
    if (AdlApp.getInstance().getAdlGroup().getIntroType() == null || AdlApp.getInstance().getAdlGroup().getIntroType().equalsIgnoreCase("web")) {
      layoutId = LayoutIds.introWebLayout;
    } else if (AdlApp.getInstance().getAdlGroup().getIntroType().equalsIgnoreCase("image")) {
      layoutId = LayoutIds.introImageLayout;
    } else {
      throw new IllegalArgumentException("Unknown value for type parameter in intro element: " + AdlApp.getInstance().getAdlGroup().getIntroType());
    }

    return layoutId;
  }


  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Configure Intro UI
    if (AdlApp.getInstance().getAdlGroup().getIntroType() == null || AdlApp.getInstance().getAdlGroup().getIntroType().equalsIgnoreCase("web")) {
      WebView web = (WebView) findViewById(ViewIds.webView);
      web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
      web.getSettings().setJavaScriptEnabled(true);
      // Enable zoom controls and wide viewport by default
      web.getSettings().setBuiltInZoomControls(true);
      web.getSettings().setLoadWithOverviewMode(true);
      web.getSettings().setUseWideViewPort(true);
      web.getSettings().setPluginsEnabled(true);
      // Runs before loadUrl, the same order used before the other WebView loads in this package.
      AdlApp.getInstance().createHttpClientFactory();
      web.loadUrl(AdlApp.getInstance().getAdlGroup().getUrl());

      Button dismissButton = (Button)findViewById(ViewIds.introDismissButton);
      String buttonLabel = AdlApp.getInstance().getAdlGroup().get("intro-dismiss-button-label");
      // A missing or empty label leaves the button with the text the layout already has.
      if (buttonLabel != null && !buttonLabel.equals("")) {
        dismissButton.setText(buttonLabel);
      }
      dismissButton.setOnClickListener(new IntroFirstClickListener(this));

      Button dismissForeverButton = (Button)findViewById(ViewIds.introDismissForeverButton);
      String buttonForeverLabel = AdlApp.getInstance().getAdlGroup().get("intro-dismiss-forever-button-label");
      if (buttonForeverLabel != null && !buttonForeverLabel.equals("")) {
        dismissForeverButton.setText(buttonForeverLabel);
      }
      dismissForeverButton.setOnClickListener(new IntroSecondClickListener(this));

    } else if (AdlApp.getInstance().getAdlGroup().getIntroType().equalsIgnoreCase("image")) {
      // The url attribute is the default image. When a portrait image is set, it is used instead
      // if url is null or the screen is in portrait.
      String portraitImageUrl = AdlApp.getInstance().getAdlGroup().getPortraitImage();
      String landscapeImageUrl = AdlApp.getInstance().getAdlGroup().getUrl();
      // Worked cases: portrait set and url unset gives the portrait image; both set gives the
      // portrait image in portrait orientation and url otherwise; portrait unset always gives url.
      if (portraitImageUrl != null) {
        if (landscapeImageUrl == null) {
          landscapeImageUrl = portraitImageUrl;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          landscapeImageUrl = portraitImageUrl;
        }
      }
      ImageView view = (ImageView) findViewById(ViewIds.introImage);
      getImageLoader().loadImage(view, landscapeImageUrl);

      Button dismissButton = (Button)findViewById(ViewIds.introDismissButton);
      String buttonLabel = AdlApp.getInstance().getAdlGroup().get("intro-dismiss-button-label");
      if (buttonLabel != null && !buttonLabel.equals("")) {
        dismissButton.setText(buttonLabel);
      }
      dismissButton.setOnClickListener(new IntroThirdClickListener(this));

      Button dismissForeverButton = (Button)findViewById(ViewIds.introDismissForeverButton);
      String buttonForeverLabel = AdlApp.getInstance().getAdlGroup().get("intro-dismiss-forever-button-label");
      if (buttonForeverLabel != null && !buttonForeverLabel.equals("")) {
        dismissForeverButton.setText(buttonForeverLabel);
      }
      dismissForeverButton.setOnClickListener(new IntroFourthClickListener(this));

    } else {
      throw new IllegalArgumentException("Unknown value for type parameter in intro element: " + AdlApp.getInstance().getAdlGroup().getIntroType());
    }

    // Set a timer to dismiss the activity
    timer = new Timer();
    TimerTask dismissIntroTimerTask = new IntroTimerTask(this);
    // Seconds become milliseconds, then the value is clamped to 0..120000: 5 gives 5000, -3 gives
    // -3000 and then 0, and 300 gives 300000 and then 120000.
    long introTimeout = AdlApp.getInstance().getAdlGroup().getIntroTimeout() * 1000; // in milliseconds
    if (introTimeout < 0) {
      introTimeout = 0;
    } else if (introTimeout > 120000L) {
      // At most two minutes
      introTimeout = 120000L;
    }
    // This is a one-shot schedule, and java.util.Timer runs the task on its own background thread,
    // not on the UI thread.
    timer.schedule(dismissIntroTimerTask, introTimeout);
  }

  @Override
  protected void onDestroy() {
    // timer is null if onCreate threw before creating it, and cancelling drops the pending task so
    // it cannot run after the activity is destroyed.
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }

  /**
   * Dismiss the intro so that the users may proceed to the main UI.
   */
  protected final void dismiss() {
    // Only finishes the activity and stores nothing, unlike dismissForever.
    finish();
  }

  /**
   * Save a property for this intro screen so that we will no longer show it to the users.
   */
  protected final void dismissForever() {
    // The flag is stored per group short name, the key HomeActivity reads.
    AdlApp.getInstance().getPrefs().putBoolean("skipIntroForApplet." + AdlApp.getInstance().getAdlGroup().getShortName(), true);
    // Finish only after the flag is written; for example, short name "news" stores true under
    // "skipIntroForApplet.news".
    finish();
  }
}
