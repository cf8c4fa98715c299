/*
 * Shows a web page or an HTML fragment in a WebView, driven by intent extras and the ADL
 * configuration. onCreate reads the extras, applies the group's timeout setting and builds an
 * optional bottom bar. The bar can hold next and close buttons taken from the screen's next-screen
 * attribute, and a done button. It then configures the WebView and loads content in priority
 * order: inline html, then saved state, then the url. The next flow goes through
 * confirmNextScreen, which shows confirmation dialog 1 when the attribute has four parts and
 * otherwise calls openNextScreen directly. Lifecycle methods pause and resume the WebView once per
 * transition and cancel the watchdog on pause.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

/**
 * Activity to manage web screens.
 *
 */
public class WebActivity extends AdlActivity {
    static final String TAG = WebActivity.class.getName();
    /**
     * Posts the ProgressWatchdog; bound to the thread that creates the activity.
     */
    final Handler handler = new Handler();
    /**
     * Guards the WebView pause and resume calls so each runs once per transition, even if a
     * lifecycle callback repeats.
     */
    private boolean paused = false;
    String title;
    private String url;
    private boolean sharingEnabled;
    private String html;
    private String baseUrl;
    String adlScreen;     // set if generated from an ADL screen.
    private LinearLayout container;
    WebView webView;
    ProgressBar progressBar;
    /**
     * Null while no watchdog is posted; startTimeout creates it and cancelTimeout cancels it and
     * clears it.
     */
    ProgressWatchdog timeoutTask;
    long timeoutMillis = 120000L;   // 2 minute time out.

    @Override
    public final int getLayoutId() {
        return LayoutIds.web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with stopSync in onPause and startSync in onResume.
        CookieSyncManager.getInstance().startSync();

        // extract data from intent
        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras() returning null would throw
        // here.
        title = intent.getExtras().getString("title");
        url = intent.getExtras().getString("url");
        // Defaults: sharing off, no done button, and user info appended unless the caller passes
        // false, as the share intents below do.
        sharingEnabled = intent.getExtras().getBoolean("enableSharing", false);
        html = intent.getExtras().getString("html");
        baseUrl = intent.getExtras().getString("baseUrl");
        adlScreen = intent.getExtras().getString("adlScreen");
        boolean showDoneButton = intent.getExtras().getBoolean("showDoneButton", false);
        boolean appendUserInfo = intent.getExtras().getBoolean("appendUserInfo", true);

        if (title != null) {
            setTitle(title);
        }

        if(AdlApp.getInstance().getAdlGroup() != null) {
            String timeout = AdlApp.getInstance().getAdlGroup().get("webTimeoutSeconds");
            if(timeout!=null && !timeout.equals("")) {
                try {
                    // For example, "30" becomes 30000 ms; a value that is empty or not a number
                    // keeps the 120000 ms default.
                    timeoutMillis = Integer.parseInt(timeout) * 1000;
                } catch (NumberFormatException e) {
                    // stick with default
                }
            }
        }

        AdlApp.getInstance().createHttpClientFactory();

        // record the click
        ClickTracker.getInstance().registerClick("open", title, url);

        // grab some view references
        progressBar = (ProgressBar) findViewById(ViewIds.progress);
        LinearLayout bottomNavBar = (LinearLayout) findViewById(ViewIds.bottom_nav_bar);

        if(adlScreen != null) {
            // With adlScreen set, this requires both the ADL group and a screen with that id, or
            // it throws.
            String next = AdlApp.getInstance().getAdlGroup().getScreenById(adlScreen).get("next-screen");
            if(next != null && !next.equals("")) {
                // present a bottom navigation bar iff there is some next screen specified
                List<String> values = StringUtils.split(next, "|", true);
                // The attribute is split on "|"; for example "Next|s2" gives a button labelled
                // "Next" that leads to screen s2, and fewer than two parts shows no next button.
                if(values.size() >= 2) {
                    String label = values.get(0);
                    Button nextBtn = (Button) findViewById(ViewIds.next_button);
                    nextBtn.setText(label);
                    nextBtn.setVisibility(View.VISIBLE);
                    nextBtn.setOnClickListener(new WebNavClickListener(this));
                    Button closeBtn = (Button) findViewById(ViewIds.close_button);
                    closeBtn.setVisibility(View.VISIBLE);
                    closeBtn.setOnClickListener(new WebCloseClickListener(this));

                    bottomNavBar.setVisibility(View.VISIBLE);
                }
            }
        }
        // The bottom bar becomes visible if either the next buttons or the done button are
        // present.
        if(showDoneButton) {
            Button done = (Button) findViewById(ViewIds.done_button);
            done.setVisibility(View.VISIBLE);
            done.setOnClickListener(new WebRefreshClickListener(this));
            bottomNavBar.setVisibility(View.VISIBLE);
        }

        // create the web view
        webView = new WebView(this);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginsEnabled(true);

        if(url!=null) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if(host!=null && host.endsWith("twitter.com")) {
                // replace host with mobile.twitter.com
                webView.getSettings().setUserAgentString("Example App");
                String modUrl = uri.buildUpon().authority("mobile.twitter.com").toString();
                url = modUrl;
            }
        }

        // add handlers
        WebChromeClient wcc = new WebChromeHandler(this);
        webView.setWebChromeClient(wcc);
        WebViewClient wvc = new WebViewHandler(this);
        webView.setWebViewClient(wvc);

        // add view to layout
        container = (LinearLayout) findViewById(ViewIds.web_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        // Index 0 puts the web view before the container's other children, and weight 1 lets it
        // take the remaining space.
        container.addView(webView, 0, params);

        // Non-empty html wins over saved state, so after a rotation an html page is loaded again
        // rather than restored.
        if(html!=null && !html.equals("")) {
            String data = html;
            // see if we need to wrap this into an html page
            if(html.indexOf("<html>") >= 0) {
                // there is already an html block, no further modification needed
            } else {
                // The wrapper adds an optional stylesheet link from the "androidcss" definition
                // value, an XML-escaped title and a device-width viewport.
                String css = AdlApp.getInstance().getAdlDefinition().get("androidcss");
                String cssLink = "";
                if(css != null) {
                    cssLink = "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + css + "\"/>";
                }
                String title = "";
                if(this.title != null) {
                    title = "<title>" + StringUtils.escapeXml(this.title) + "</title>\n";
                }
                data = "<html>\n<head>\n" + cssLink +
                        title + "<meta name=\"viewport\" content=\"width=device-width\"/>\n" +
                        "</head>\n<body>\n" + html + "\n</body>\n</html>\n";
            }

            // baseUrl may be null; relative links in the data resolve against it when it is given.
            webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
        }
        else if (savedInstanceState != null) {
            // restore page as previously saved
            webView.restoreState(savedInstanceState);
        }
        else if (url != null && !url.equals("")) {
            // Email and mobile number come from the app preferences; a missing value is sent as an
            // empty string.
            String email = AdlApp.getInstance().getPrefs().getString("email", null);
            String tph = AdlApp.getInstance().getPrefs().getString("mobile", null);
            boolean largeScreen = ImageLoader.isLargeScreen(this);
            String loadUrl = url;
            if(appendUserInfo) {
                // The separator is "&" when the url has a "?" after its first character, otherwise
                // "?"; ipad is "1" on large screens and "0" otherwise.
                loadUrl = url + (this.url.indexOf("?")>0 ? "&" : "?") + "&ipad="+(largeScreen?"1":"0")+"&tph="+URLEncoder.encode(tph!=null ? tph : "")+
                        "&email="+URLEncoder.encode(email!=null ? email : "");
            }
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restoreState branch in onCreate, which is used only when no html was
        // passed.
        webView.saveState(outState);
    }

    // create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.web_share, menu);
        MenuItem fb = menu.findItem(ViewIds.share_facebook);
        MenuItem tw = menu.findItem(ViewIds.share_twitter);
        MenuItem email = menu.findItem(ViewIds.share_email);
        // All three share items are hidden unless the enableSharing extra was true.
        fb.setVisible(sharingEnabled);
        tw.setVisible(sharingEnabled);
        email.setVisible(sharingEnabled);
        return true;
    }

    // handle options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == ViewIds.share_facebook) {
            Intent i1 = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
            // Opens another WebActivity on the sharer page with the encoded url, and without user
            // info appended.
            String fb = "http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(url);
            i1.putExtra("title", "Share Via Facebook");
            i1.putExtra("url", fb);
            i1.putExtra("appendUserInfo", false);
            startActivity(i1);
            result = true;
        } else if (item.getItemId() == ViewIds.share_twitter) {
            Intent i1 = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
            // The tweet text falls back to the url when there is no title.
            String t = title!=null ? title : url;
            String tw = "http://twitter.com/intent/tweet?text=" + URLEncoder.encode(t) + "&url=" + URLEncoder.encode(url);
            i1.putExtra("title", "Share Via Twitter");
            i1.putExtra("url", tw);
            i1.putExtra("appendUserInfo", false);
            startActivity(i1);
            result = true;
        } else if (item.getItemId() == ViewIds.share_email) {
            String subject = title;
            // The subject is null when the intent had no title.
            String body = "Please click on the following link to view the article.\n" + url;
            AdlApp.getInstance().sendEmail(this, subject, body);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        final Dialog dialog;

        switch(id) {
            // Dialog 1 comes from confirmNextScreen; for example "Next|s2|Go|Continue?" gives
            // positive "Go" and message "Continue?", and fewer than four parts keeps the defaults.
            case 1:
                // positive label and message are obtained from the screen's next-screen attribute
                String title="Confirmation";
                String message="";
                String positive="Confirm";
                String negative="Cancel";

                if(adlScreen != null) {
                    String next = AdlApp.getInstance().getAdlGroup().getScreenById(adlScreen).get("next-screen");
                    if(next != null && !next.equals("")) {
                        List<String> values = StringUtils.split(next, "|", true);
                        if(values.size() >= 4) {
                            positive = values.get(2);
                            message = values.get(3);
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(true);

                builder.setPositiveButton(positive, new DialogRetryListener(this));
                builder.setNegativeButton(negative, new DialogCancelListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();

        cancelTimeout();
        if(!paused) {
            // The WebView methods are looked up by name through reflection; a failed lookup or
            // call is only logged, and the timers are still paused.
            invokeWebViewMethod("onPause");
            webView.pauseTimers();
            paused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();

        if(paused) {
            invokeWebViewMethod("onResume");
            webView.resumeTimers();
            paused = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clean up the WebView
        container.removeView(webView);
        // webView is null after this, so it must not be used once the activity is destroyed.
        webView.destroy();
        webView = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back goes through the WebView history first; only with no history left does it stop
        // loading and finish. Either way the key is consumed.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.stopLoading();
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // asks for confirmation first when the next-screen attribute carries a confirmation label and message
    final void confirmNextScreen() {
        if(adlScreen != null) {
            String next = AdlApp.getInstance().getAdlGroup().getScreenById(adlScreen).get("next-screen");
            // Four parts mean a confirmation label and message exist, so dialog 1 asks first;
            // otherwise the next screen opens directly.
            if(next != null && !next.equals("") && StringUtils.split(next, "|", true).size() >= 4) {
                showDialog(1);
                return;
            }
        }
        openNextScreen();
    }

    /**
     * Opens the ADL screen named in the next-screen attribute.
     */
    final void openNextScreen() {
        try {
            if(adlScreen != null) {
                String next = AdlApp.getInstance().getAdlGroup().getScreenById(adlScreen).get("next-screen");
                if(next != null && !next.equals("")) {
                    List<String> values = StringUtils.split(next, "|", true);
                    if(values.size() >= 2) {
                        // Part 1 is the target screen id. If no target can be found, the
                        // RuntimeException below is caught and shown like any opening failure.
                        next = values.get(1);
                        AdlApp.getInstance().openScreenById(this, next);
                        return;
                    }
                }
            }

            throw new RuntimeException("Could not determine the next ADL screen to go to.");

        } catch (Exception e) {
            delegate.showError(e);
        }
    }

    // returns to the home screen, clearing the activities above it
    final void goHome() {
        Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(HomeActivity.class));
        // CLEAR_TOP brings an existing HomeActivity to the front and removes the activities above
        // it, and finish closes this one in any case.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void invokeWebViewMethod(String methodName) {
        String name = methodName;
        try {
            // getMethod finds only a public method with no parameters under that name.
            Method m = WebView.class.getMethod(name);
            m.invoke(webView);
        } catch (Exception e) {
            Log.w(TAG, "Error invoking hidden WebView method "+name);
        }
    }

    /**
     * One watchdog instance is reused so that cancelTimeout removes exactly the runnable that was
     * posted.
     */
    final void startTimeout() {
        if(timeoutTask==null) {
            timeoutTask = new ProgressWatchdog(this);
        }
        handler.post(timeoutTask);
    }

    final void cancelTimeout() {
        if(timeoutTask!=null) {
            handler.removeCallbacks(timeoutTask);
            // The instance is cancelled and dropped, so the next startTimeout builds a fresh one.
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

}
