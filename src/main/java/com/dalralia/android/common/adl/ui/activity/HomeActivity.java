/*
 * Builds and refreshes the app's home screen from the loaded definition and the current applet
 * group: banner, ad bar, an icon grid of screens filtered by access rules, a top nav bar and an
 * optional bottom toolbar. Each resume reapplies the screen and then either sends the user to
 * another activity (applet selection, settings, intro) or starts an UpdateCheckThread, which is
 * stopped again on pause. Incoming intents are routed first: notification taps, forced
 * re-initialisation and an uninitialised app all go to InitActivity, while other intents can
 * select an applet or run a global search. Package-private static helpers take the activity
 * explicitly and handle notifications, update and restart dialogs, access requests and search
 * results. Dialog text and intro state are kept in fields that survive recreation through the
 * saved-instance bundle.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.OrientationLabels;
import com.dalralia.android.common.adl.ui.init.EditSettingsActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.notification.NotificationService;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.errors.FonePage;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.ui.view.IconGridLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends AdlActivity {

    /**
     * Tag used for every log line in this class.
     */
    static final String logTag = HomeActivity.class.getName();

    @Override
    public final int getLayoutId() {
        return LayoutIds.home;
    }

    /**
     * Short name of the applet whose intro check has already run in this activity, so the intro
     * opens once per applet rather than on every resume; saved and restored with the instance
     * state.
     */
    private String introAppletName;
    /**
     * The update-check thread started in onResume; non-null only while the activity is resumed and
     * the home screen did not redirect, so at most one such thread is started per resumed period.
     */
    private UpdateCheckThread pollTask;

    /**
     * Package-private values shown by the app-update (id 2) and definition-update (id 3) dialogs
     * and used by the static helpers; they are saved and restored so the dialog text survives
     * recreation.
     */
    String appUpdatedLatestVersion;
    String appUpdatedUrl;
    String appUpdatedMessage;
    String adlUpdatedLatestVersion;
    String adlUpdatedMessage;

    /**
     * Toolbar buttons built by buildToolbarItems; an empty or null list means the bottom toolbar
     * is hidden and the options menu is inflated instead.
     */
    List toolbarItems;
    /**
     * Selects the read or unread icon for the notification button each time the grid is rebuilt;
     * kept in the instance state.
     */
    boolean hasNewNotifications;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent routing runs before state is restored, so it may start InitActivity and finish
        // this activity before any field is read back.
        handleIntent(getIntent());
        if (savedInstanceState != null) {
            introAppletName = savedInstanceState.getString("shownIntroForApplet");
            appUpdatedLatestVersion = savedInstanceState.getString("dialogAppUpdatedLatestVersion");
            appUpdatedUrl = savedInstanceState.getString("dialogAppUpdatedUrl");
            appUpdatedMessage = savedInstanceState.getString("dialogAppUpdatedMessage");
            adlUpdatedLatestVersion = savedInstanceState.getString("dialogAdlUpdatedLatestVersion");
            adlUpdatedMessage = savedInstanceState.getString("dialogAdlUpdatedMessage");
            hasNewNotifications = savedInstanceState.getBoolean("hasNewNotificationss", false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // The flag is stripped before the intent is stored so later calls to getIntent() see no
        // notification tap and do not clear the enquiry marker or re-run initialisation again.
        intent.removeExtra("fromNotification");
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update check starts only when applyHomeScreen launched no other activity; the null
        // check keeps a second thread from starting if onResume runs again without an onPause in
        // between.
        if (applyHomeScreen()) {
            if (pollTask == null) {
                pollTask = new UpdateCheckThread(this);
                pollTask.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pollTask != null) {
            // The thread is asked to stop and dropped so the next onResume creates a fresh one
            // instead of reusing a stopped thread.
            pollTask.requestStop();
            pollTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("shownIntroForApplet", introAppletName);
        outState.putString("dialogAppUpdatedLatestVersion", appUpdatedLatestVersion);
        outState.putString("dialogAppUpdatedUrl", appUpdatedUrl);
        outState.putString("dialogAppUpdatedMessage", appUpdatedMessage);
        outState.putString("dialogAdlUpdatedLatestVersion" , adlUpdatedLatestVersion);
        outState.putString("dialogAdlUpdatedMessage", adlUpdatedMessage);
        outState.putBoolean("hasNewNotificationss", hasNewNotifications);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean option;
        // When the bottom toolbar has buttons, the home menu is not inflated, because the toolbar
        // already carries those actions (including settings unless hidden).
        if((toolbarItems != null) && (toolbarItems.size() > 0)){
            option =  super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(MenuIds.home, menu);

            MenuItem settingsItem = menu.findItem(ViewIds.settings);
            String hidesettings =  AdlApp.getInstance().getAdlDefinition().getAttribute("hidesettings");
            // Settings are hidden only when the definition attribute is exactly "1"; a missing
            // attribute or any other value keeps the item visible.
            boolean hidesettingsBool = (hidesettings != null && hidesettings.equals("1"))? true:false;

            settingsItem.setVisible(!hidesettingsBool);
            option = true;
        }
        return option;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean option;
        if (item.getItemId() == ViewIds.settings) {
            // The concrete activity class is resolved through AdlApp.getActivityClass, so an app
            // can substitute its own subclass for SettingsHomeActivity.
            startActivity(new Intent(this, AdlApp.getInstance().getActivityClass(SettingsHomeActivity.class)));
            option = true;
        } else {
            option = super.onOptionsItemSelected(item);
        }
        return option;
    }

    @Override
    public void onBackPressed(){

        // Back is replaced by a confirmation dialog; the default back behaviour is not called
        // here, so leaving depends on the listener attached to "Yes".
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to quit this application?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ExitClickListener(this))
                .setNegativeButton("No", new CancelClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onSearchRequested() {

        boolean searchable = false;
        // Search opens only when an applet group is current and it defines a non-empty
        // global-search-url; otherwise false is returned and no search UI appears.
        if (AdlApp.getInstance().getAdlGroup() != null) {
            String globalSearch =  AdlApp.getInstance().getAdlGroup().getAttribute("global-search-url");
            if (globalSearch != null && !globalSearch.equals("")) {
                searchable = super.onSearchRequested();
            }
        }
        return searchable;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 1 asks whether to view new notifications, 2 offers an app update, 3 offers a
        // restart after a definition update; any other id goes to the superclass. The messages set
        // here are defaults that onPrepareDialog replaces for 2 and 3.
        switch (id) {

        case 1: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Notification");
            builder.setMessage("You have new Notifications.  Do you want to view now?");
            builder.setPositiveButton("Yes", new RetryClickListener(this))
                        .setNegativeButton("No", new DismissClickListener2(this));
            dialog = builder.create();
            break;
        }
        case 2: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Update Available");
            builder.setMessage("Your app needs to be updated.  Would you like to update now?");
            builder.setPositiveButton("Update Now", new AcceptClickListener(this))
                    .setNegativeButton("Remind Later", new DeclineClickListener(this));
            dialog = builder.create();
            break;
        }
        case 3: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Notice");
            builder.setMessage("Content, store info and menus on the web have been updated.  For best results please restart the app.\n\nDo you want to restart now?");
            builder.setPositiveButton("Yes", new UpdateClickListener(this))
                    .setNegativeButton("No", new PostponeClickListener(this));
            dialog = builder.create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and then reused, so text that depends on the latest
        // update fields must be set here each time the dialog is shown rather than in
        // onCreateDialog.
        super.onPrepareDialog(id, dialog);
        switch (id) {

            case 2:
            {
                // A non-empty custom message is placed before the fixed sentence with a blank line
                // between. For example, message "M", latest version "B" and current version "A"
                // give "M", a blank line, then "Latest app version is (B).  Your current version
                // (A) needs to be updated." and the question.
                String curVersion = AdlApp.getInstance().getAppVersion();

                String message = "";
                if (appUpdatedMessage != null && !appUpdatedMessage.equals("")) {
                    message = appUpdatedMessage+"\n\n";
                }
                message += "Latest app version is ("+appUpdatedLatestVersion+").  Your current version ("+curVersion+") needs to be updated.\n\nWould you like to update now?";
                ((AlertDialog) dialog).setMessage(message);
                break;
            }
            case 3:
            {
                // A non-empty definition-update message replaces the default text entirely instead
                // of being prepended to it.
                String message = "Content, store info and menus on the web have been updated.  For best results please restart the app.\n\nDo you want to restart now?";
                if (adlUpdatedMessage != null && !adlUpdatedMessage.equals("")){
                    message = adlUpdatedMessage;
                }
                ((AlertDialog) dialog).setMessage(message);
                break;
            }
        }
    }

    /**
     * Public entry point for rebuilding the home screen; the boolean result of applyHomeScreen is
     * dropped, so no update thread is started from here.
     */
    public final void refreshHome(){
        applyHomeScreen();
    }

    /**
     * Routes an intent: notification taps, a forceInit extra or an uninitialised app lead to
     * InitActivity and finish this activity; otherwise the intent may select an applet, set the
     * title, rebuild the toolbar items and run a search.
     */
    private void handleIntent(Intent intent) {
        boolean fromNotification = false;

        String fromNotificationStr = intent.getStringExtra("fromNotification");
        boolean forceInit = false;
        // Only the string extra "1" counts as coming from a notification; any other value or a
        // missing extra does not.
        if (fromNotificationStr != null && fromNotificationStr.equals("1")) {
            fromNotification = true;
        }

        forceInit = intent.getBooleanExtra("forceInit", false);

        if (fromNotification) {
            // A notification tap clears the stored enquiry time for the group's notifications page
            // by writing null under the key that markNotificationsEnquired fills.
            String notifApplet = AdlApp.getInstance().getAdlGroup().getAttribute("notifications");
            if (notifApplet != null) {
                AdlApp.getInstance().getPrefs().putString("notificationslastenquired."+notifApplet, null);
            }
        }

        if(fromNotification || forceInit || !AdlApp.getInstance().isInitialized()) {

            // The same InitActivity launch serves all three cases; only forceInit also wipes
            // stored data and adds the op and flush extras, matching what restartApp sends.
            Intent i = new Intent(this, AdlApp.getInstance().getActivityClass(InitActivity.class));

            if(forceInit) {
                AdlApp.getInstance().clearAllData();
                i.putExtra("op", 2002);
                i.putExtra("flush", true);
            }

            startActivity(i);
            // The activity finishes itself so InitActivity replaces it rather than sitting on top
            // of it.
            finish();

        } else {

            String appletName = intent.getStringExtra("applet");
            if (appletName != null) {
                // The applet is looked up by its short name and handed to the delegate; what
                // happens when no applet has that name is decided by those unshown methods.
                delegate.selectApplet(AdlApp.getInstance().getAppData().findAppletByShortName(appletName));
            }

            if (AdlApp.getInstance().getAdlGroup() != null) {
                String showAppletTitle =  AdlApp.getInstance().getAdlGroup().getAttribute("show-applet-title-in-navbar");
                if (showAppletTitle != null && showAppletTitle.equals("1")) {
                    // With show-applet-title-in-navbar set to "1" the window title becomes the
                    // group name; otherwise the title is left as it is.
                    setTitle(AdlApp.getInstance().getAdlGroup().getName());
                }
            }

            // The toolbar list is rebuilt here so onCreateOptionsMenu, which may run before the
            // next onResume, sees the current group's toolbar.
            toolbarItems = buildToolbarItems();

            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);

                // A search query is run through dispatchAction with a GlobalSearchTask, and
                // "Searching" is the label passed alongside it.
                dispatchAction(new GlobalSearchTask(this, query), "Searching");
            }
        }
    }

    /**
     * Rebuilds every part of the home screen for the current group, then decides whether to leave
     * for another activity. Returns true only when no activity was started, which is what lets
     * onResume start the update thread.
     */
    private boolean applyHomeScreen() {
        boolean redirect = false;
        Intent intent = null;

        Applet applet = AdlApp.getInstance().getAdlGroup();
        if (applet == null) {
            // With no current group and skip-list-for-single-item set to "1", the one applet the
            // user can access becomes current. Zero or several accessible applets leave applet
            // null and the empty view is shown.
            String skipListIfSingle = AdlApp.getInstance().getAdlDefinition().getAttribute("skip-list-for-single-item");
            boolean skipListIfSingleBool = (skipListIfSingle != null && skipListIfSingle.equals("1"))? true:false;

            if (skipListIfSingleBool) {
                applet = findSingleApplet();
                if (applet != null) {
                    AdlApp.getInstance().setCurrentApplet(applet.getName());
                }
            }
        }

        View uiRoot = findViewById(ViewIds.homeRoot);
        View emptyRoot = findViewById(ViewIds.emptyRoot);

        // No applet at all: only the empty view with a button to pick an applet is shown, and the
        // redirect step below opens SetAppletActivity.
        if (applet == null) {
            uiRoot.setVisibility(View.GONE);
            emptyRoot.setVisibility(View.VISIBLE);
            Button selectButton = (Button)findViewById(ViewIds.selectAppletButton);
            selectButton.setOnClickListener(new SetAppletClickListener(this));
        } else {
            uiRoot.setVisibility(View.VISIBLE);
            emptyRoot.setVisibility(View.GONE);

            // The value 0xdeadbeef works as a marker for "no colour configured"; each later use
            // compares against it before applying a colour, so a missing or unparsable colour
            // leaves the layout's own colour.
            int foregroundColor = 0xdeadbeef;
            int backgroundColor = 0xdeadbeef;

            // The group is read again because the fallback above may only have made the single
            // applet current; every later section re-reads it in the same way.
            applet = AdlApp.getInstance().getAdlGroup();
            if (applet != null) {
                if (applet.getScreensForeground() != null) {
                    try {
                        foregroundColor = AdlApp.parseColor(applet.getScreensForeground());
                    } catch (IllegalArgumentException ex) {
                        foregroundColor  = 0xdeadbeef;
                    }
                } else {
                    foregroundColor  = 0xdeadbeef;
                }
                if (applet.getScreensBackground() != null) {
                    try {
                        backgroundColor = AdlApp.parseColor(applet.getScreensBackground());
                    } catch (IllegalArgumentException ex) {
                        backgroundColor  = 0xdeadbeef;
                    }
                } else {
                    backgroundColor = 0xdeadbeef;
                }
            }

            LinearLayout v = (LinearLayout)findViewById(ViewIds.homeRoot);
            if (backgroundColor != 0xdeadbeef) {
                v.setBackgroundColor(backgroundColor);
            }

            // Apply banner to screen
            applet = AdlApp.getInstance().getAdlGroup();
            v = (LinearLayout)findViewById(ViewIds.banner);
            // The banner container is cleared first because this method runs on every resume and
            // would otherwise add another banner each time.
            v.removeAllViews();
            if (applet.getBannerType() != null) {
                v.setVisibility(View.VISIBLE);
                if (applet.getBannerBackground() != null) {
                    try {
                        int color = AdlApp.parseColor(applet.getBannerBackground());
                        v.setBackgroundColor(color);
                    } catch (IllegalArgumentException ex) {
                        Log.e(logTag,"The background attribute for the banner element in the ADL document is not a valid color value");
                    }
                }
                if (applet.getBannerType() == null) {
                    Log.e(logTag,"Missing type attribute for banner element in ADL.");
                } else if (applet.getBannerType().equalsIgnoreCase("image")) {
                    // Image banners pass both the landscape and portrait URLs to
                    // OrientationLabels.chooseLabel and load the chosen one through the shared
                    // image loader.
                    String bannerImageUrl = OrientationLabels.chooseLabel(this, applet.getBannerUrlLandscape(), applet.getBannerUrlPortrait());
                    ImageView bannerImageView = new ImageView(this);
                    bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
                    getImageLoader().loadImage(bannerImageView, bannerImageUrl);
                    v.addView(bannerImageView);
                } else if (applet.getBannerType().equalsIgnoreCase("web")) {
                    WebView bannerWebView = new WebView(this);
                    bannerWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

                    // Web banners load the portrait URL only, after createHttpClientFactory is
                    // called on the app.
                    AdlApp.getInstance().createHttpClientFactory();
                    String url = applet.getBannerUrlPortrait();
                    bannerWebView.loadUrl(url);
                    v.addView(bannerWebView);
                } else {
                    Log.e(logTag,"Unknown value for type attribute in banner element in ADL: "+applet.getBannerType());
                }
            } else {
                v.setVisibility(View.GONE);
            }

            // Apply adbar to screen
            applet = AdlApp.getInstance().getAdlGroup();
            // The ad bar is shown with a click listener when the group defines an ad bar type, and
            // hidden otherwise.
            ImageButton imageButton = (ImageButton)findViewById(ViewIds.adbar);
            if (applet.getAdbarType() != null) {
                String adImageUrl = OrientationLabels.chooseLabel(this, applet.getAdbarUrlLandscape(), applet.getAdbarUrlPortrait());
                getImageLoader().loadImage(imageButton, adImageUrl);
                imageButton.setOnClickListener(new AdClickListener(this));
                imageButton.setVisibility(View.VISIBLE);
            } else {
                imageButton.setVisibility(View.GONE);
            }

            // Create screens list
            applet = AdlApp.getInstance().getAdlGroup();
            LinearLayout screensList = (LinearLayout)findViewById(ViewIds.screens);

            // The screens area is emptied and then rebuilt according to the screens type, where a
            // missing type is treated as "list".
            screensList.removeAllViews();
            if (applet.getScreensType() == null || applet.getScreensType().equalsIgnoreCase("list")) {
                if (applet.getSections() == null || applet.getSections().size() <= 0) {
                    String message = "Home screens of type \"list\" are not yet implemented.";
                    screensList.addView(createMessageView(message));
                } else {
                    String message = "Home screens of type \"list\" are not yet implemented.";
                    screensList.addView(createMessageView(message));
                }
            } else if (applet.getScreensType().equalsIgnoreCase("scene")) {
                String message = "Home screens of type \"scene\" are not yet implemented.";
                screensList.addView(createMessageView(message));
            } else if (applet.getScreensType().toLowerCase().startsWith("grid") || applet.getScreensType().equalsIgnoreCase("cross") || applet.getScreensType().equalsIgnoreCase("plus")) {

                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating the grid layout into the cleared screens area creates the nav bar,
                // title bar, icon grid and request-access views that the findViewById calls below
                // rely on.
                li.inflate(LayoutIds.homeGrid, screensList);

                // When the definition name contains one fixed substring, the grid is forced to
                // white text on a black background, overriding the group's colours.
                if (AdlApp.getInstance().getAdlDefinition().getName().indexOf("Examplecorp") >= 0) {
                    foregroundColor = Color.WHITE;
                    backgroundColor = Color.BLACK;
                }

                if (backgroundColor != 0xdeadbeef) {
                    screensList.setBackgroundColor(backgroundColor);
                }

                String backgroundImage = OrientationLabels.chooseLabel(this, AdlApp.getInstance().getAdlGroup().getUrlLandscape(), AdlApp.getInstance().getAdlGroup().getUrlPortrait());
                if (backgroundImage != null) {
                    // An optional background image for the grid, chosen from the group's landscape
                    // and portrait URLs.
                    getImageLoader().loadBackground(screensList, backgroundImage);
                }

                String disableToolbar = null;
                if (AdlApp.getInstance().getAdlGroup() != null) {
                    disableToolbar =  AdlApp.getInstance().getAdlGroup().getAttribute("toolbar-enable");
                }

                // When toolbar-enable is "1" the whole nav-bar block is skipped and navBarVisible
                // stays false; buildToolbarItems uses the same attribute to fill the bottom
                // toolbar instead.
                boolean disableToolbarBool = (disableToolbar != null && disableToolbar.equals("1"))? true:false;

                boolean navBarVisible = false;
                if (!disableToolbarBool) {
                    ImageButton button = (ImageButton)findViewById(ViewIds.appletSelectorButton);
                    button.setOnClickListener(new HomeAppletClickListener(this));

                    // The selector button shows only when more than one applet is defined (all
                    // applets are counted, not just accessible ones) and the single-applet
                    // shortcut is not in effect. Example: three applets, skip-list-for-single-item
                    // "1", one accessible applet, so findSingleApplet returns it and the button is
                    // hidden.
                    boolean multipleApplets = AdlApp.getInstance().getAdlDefinition().getApplets().size() > 1;
                    String skipListIfSingle =  AdlApp.getInstance().getAdlDefinition().getAttribute("skip-list-for-single-item");
                    boolean skipListIfSingleBool = (skipListIfSingle != null && skipListIfSingle.equals("1"))? true:false;
                    if (skipListIfSingleBool && findSingleApplet() != null) {
                        navBarVisible = false;
                    } else {
                        navBarVisible = multipleApplets;
                    }
                    if (navBarVisible) {
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }

                    String bannerImageUrl =  AdlApp.getInstance().getAdlGroup().getAttribute("bannerimage");
                    ImageView banner = (ImageView)findViewById(ViewIds.bannerImage);

                    if (bannerImageUrl != null) {
                        banner.setVisibility(View.VISIBLE);
                        getImageLoader().loadImage(banner, bannerImageUrl);
                        // A group banner image also forces the nav bar to show, even when the
                        // selector button is hidden.
                        navBarVisible = true;
                    } else {
                        banner.setVisibility(View.GONE);
                    }

                    ImageButton notificationButton = (ImageButton)findViewById(ViewIds.notificationButton);
                    notificationButton.setOnClickListener(new NotificationsClickListener(this));
                    // The grid is inflated again on each refresh: keep the read/unread icon.
                    notificationButton.setImageResource(hasNewNotifications ? ResourceIds.notificationsUnread : ResourceIds.notificationsRead);
                    // The notification button shows only when the user passes the group's access
                    // list and the group names a notifications page; showing it also makes the nav
                    // bar visible.
                    if (AdlApp.getInstance().getUserData().canAccess(AdlApp.getInstance().getAdlGroup().getAcl())) {
                        if (AdlApp.getInstance().getAdlGroup().getAttribute("notifications") != null) {
                            notificationButton.setVisibility(View.VISIBLE);
                            navBarVisible = true;
                        } else {
                            notificationButton.setVisibility(View.GONE);
                        }
                    } else {
                        notificationButton.setVisibility(View.GONE);
                    }
                }

                // The nav bar shows only if at least one of the selector, banner image or
                // notification button turned it on above.
                findViewById(ViewIds.navBar).setVisibility(navBarVisible ? View.VISIBLE : View.GONE);

                // Render screens url
                ImageView screensUrlView = (ImageView)findViewById(ViewIds.screensImage);
                // The screens image is skipped when the portrait URL is missing or empty, even if
                // a landscape URL is set.
                if (AdlApp.getInstance().getAdlGroup().getScreensUrlPortrait() == null || AdlApp.getInstance().getAdlGroup().getScreensUrlPortrait().equals("")) {
                    screensUrlView.setVisibility(View.GONE);
                } else {
                    String imageUrl = OrientationLabels.chooseLabel(this, AdlApp.getInstance().getAdlGroup().getScreensUrlLandscape(), AdlApp.getInstance().getAdlGroup().getScreensUrlPortrait());
                    getImageLoader().loadImage(screensUrlView, imageUrl);
                    screensUrlView.setVisibility(View.VISIBLE);
                }

                TextView textView = (TextView)findViewById(ViewIds.appletTitle);
                textView.setText(AdlApp.getInstance().getAdlGroup().getName());
                // The title always gets a one-pixel black shadow; the text colour changes only
                // when a foreground colour was configured.
                textView.setShadowLayer(1, 1, 1, Color.BLACK);
                if (foregroundColor != 0xdeadbeef) {
                    textView.setTextColor(foregroundColor);
                }

                boolean hideapplettitleDefinition = false;
                String hideDefinitionTitle =  AdlApp.getInstance().getAdlDefinition().getAttribute("hideapplettitle");
                if (hideDefinitionTitle != null && hideDefinitionTitle.equals("1")) {
                    hideapplettitleDefinition = true;
                }
                boolean hideapplettitleApplet = false;
                String hideAppletTitle =  AdlApp.getInstance().getAdlGroup().getAttribute("hideapplettitle");
                if (hideAppletTitle != null && hideAppletTitle.equals("1")) {
                    hideapplettitleApplet = true;
                }

                boolean showAppletTitle = true;
                // The applet title bar is hidden when either the definition or the current group
                // sets hideapplettitle to "1".
                if (hideapplettitleDefinition || hideapplettitleApplet) {
                    showAppletTitle = false;
                }
                findViewById(ViewIds.appletTitleBar).setVisibility((showAppletTitle) ? View.VISIBLE : View.GONE);

                List screens = AdlApp.getInstance().getAdlGroup().getScreens();
                String type = AdlApp.getInstance().getAdlGroup().getScreensType();

                ScrollView scrollView = (ScrollView)findViewById(ViewIds.screensScrollView);
                IconGridLayout grid = (IconGridLayout)findViewById(ViewIds.iconGrid);
                Button requestAccessButton = (Button)findViewById(ViewIds.requestAccessButton);

                Applet applet2 = AdlApp.getInstance().getAdlGroup();
                // Labels under icons follow the group's caption setting, and icon text shadows
                // stay on unless disable-icon-shadow is "1".
                grid.setShowLabels(applet2.hasCaptions());
                if (foregroundColor != 0xdeadbeef) {
                    grid.setTextColor(foregroundColor);
                }

                boolean disableIconShadowBool = false;
                String disableIconShadow =  applet2.getAttribute("disable-icon-shadow");
                disableIconShadowBool = (disableIconShadow != null && disableIconShadow.equals("1"))? true:false;
                grid.setTextShadow(!disableIconShadowBool);
                // Old icons are removed because the grid is filled again on every refresh.
                grid.removeAllViews();

                // Access is checked at two levels: the group's access list decides between the
                // grid and the request-access path, then each screen's own access list and
                // "hidden" attribute filter the icons.
                if (AdlApp.getInstance().getUserData().canAccess(applet2.getAcl())) {
                    scrollView.setVisibility(View.VISIBLE);
                    requestAccessButton.setVisibility(View.GONE);
                    if (screens.size() > 0) {
                        List<AdlSection> visibleScreens;
                        visibleScreens = new ArrayList<AdlSection>();
                        Iterator<AdlSection> iterator = screens.iterator();
                        AdlSection adlSection;
                        boolean hidden;
                         while (iterator.hasNext()) {
                            adlSection = iterator.next();
                            if (AdlApp.getInstance().getUserData().canAccess(adlSection.getAcl())) {
                                hidden = false;
                                String hiddenAsStr = adlSection.get("hidden");
                                if (hiddenAsStr != null && hiddenAsStr.equals("1")) {
                                    hidden = true;
                                }
                                if (!hidden) {
                                    visibleScreens.add(adlSection);
                                }
                            }
                        }

                        // If the group has screens but every one is inaccessible or hidden, a
                        // single "Access Denied" cell is shown in one column.
                        if (visibleScreens.size() == 0) {
                            grid.setColumns(1);
                            grid.addIcon(null, 0, "Access Denied", null);
                        } else {
                            // Layout modes: 2 = cross, 1 = plus, 0 = grid
                            if (type.equalsIgnoreCase("cross")) {
                                grid.setLayoutMode(2);
                            } else if (type.equalsIgnoreCase("plus")) {
                                grid.setLayoutMode(1);
                            } else {
                                grid.setLayoutMode(0);
                                // The column count comes from the group only in plain grid mode;
                                // cross and plus modes do not set columns here.
                                grid.setColumns(applet2.getGridColumns());
                            }
                            iterator = visibleScreens.iterator();

                            while (iterator.hasNext()) {
                                adlSection = iterator.next();
                                hidden = false;
                                String hiddenAsStr = adlSection.get("hidden");
                                if (hiddenAsStr != null && hiddenAsStr.equals("1")) {
                                    hidden = true;
                                }
                                boolean hideLabels = false;
                                String curHideLabels =  adlSection.get("hidelabels");
                                if (curHideLabels != null && curHideLabels.equals("1")) {
                                    hideLabels = true;
                                }
                                boolean disableAction = false;
                                String curDisableAction =  adlSection.get("disableaction");
                                if (curDisableAction != null && curDisableAction.equals("1")) {
                                    disableAction = true;
                                }
                                if (!hidden) {
                                    // A screen of type "filler" takes a blank cell to keep the
                                    // layout's positions; other screens get an icon with an
                                    // orientation-chosen image.
                                    if (adlSection.getType().equalsIgnoreCase("filler")) {
                                        grid.addEmptyCell();
                                    } else {
                                        // hidelabels "1" gives an empty label and disableaction
                                        // "1" gives a null listener, so the icon is shown but does
                                        // nothing when tapped.
                                        grid.addIcon(OrientationLabels.chooseLabel(grid.getContext(),adlSection.getIconLandscape(),
                                                         adlSection.getIconPortrait()),
                                                         0,
                                                         ((hideLabels) ? "" : adlSection.getName()),
                                                         (!disableAction) ? new AppletClickListener(this, adlSection) : null);
                                    }
                                }
                            }
                            // Called after all icons are added so the grid can finish its last,
                            // possibly partial, row.
                            grid.fillLastRow();
                        }
                    } else {
                        // A group with no screens at all shows a single "Coming Soon" icon from a
                        // bundled resource.
                        grid.setColumns(1);
                        grid.addIcon(null, ResourceIds.comingSoon, "Coming Soon", null);
                    }
                } else {
                    // The user cannot access the group. If no way to ask for access is configured
                    // (no request service, no request URL and no admin address), an "Access
                    // Denied" icon is shown; otherwise the grid is hidden and the request-access
                    // button takes its place.
                    grid.setColumns(1);

                    boolean setPadding = true;

                    applet2 = AdlApp.getInstance().getAdlGroup();
                    String requestAccessUrl = applet2.getAttribute("request-access-url");
                    String requestAccessService = applet2.getAttribute("request-access-service");
                    String appletAdmin = applet2.getAdmin();
                    // These three checks match the order requestAccess tries them in, so the
                    // button appears only when that method has a channel to use.
                    if ((requestAccessService != null && !requestAccessService.equals("")) ||
                    (requestAccessUrl != null && !requestAccessUrl.equals("")) ||
                        (appletAdmin != null && !appletAdmin.equals(""))) {
                        setPadding = false;
                    }

                    if (setPadding) {
                        scrollView.setVisibility(View.VISIBLE);
                        requestAccessButton.setVisibility(View.GONE);
                        grid.addIcon(null, 0, "Access Denied", null);
                    } else {
                        scrollView.setVisibility(View.GONE);
                        String customRequestAccessButtonLabel = AdlApp.getInstance().getAdlGroup().getAttribute("request-access-button-label");
                        // The button label is replaced only when the group supplies
                        // request-access-button-label; otherwise the layout's own text stays.
                        if (customRequestAccessButtonLabel != null) {
                            requestAccessButton.setText(customRequestAccessButtonLabel);
                        }
                        requestAccessButton.setVisibility(View.VISIBLE);
                        requestAccessButton.setOnClickListener(new RequestAccessClickListener(this));
                    }
                }
            } else if (applet.getScreensType().equalsIgnoreCase("multi")) {
                String message = "Home screens of type \"multi\" are not yet implemented.";
                screensList.addView(createMessageView(message));
            } else {
                Log.e(logTag, "Unknown screens type: " + applet.getScreensType());
                // An unrecognised screens type is both logged and shown on screen as a message.
                screensList.addView(createMessageView("Unknown screens type: " + applet.getScreensType()));
            }
            // The toolbar is rebuilt after the grid so it reflects the group that was just
            // rendered.
            toolbarItems = buildToolbarItems();
            updateToolbar();
        }

        // Redirect order: with no group go to applet selection, then to settings when a required
        // setting lacks a value, then to the intro when one is due; if none applies nothing is
        // launched.
        if (AdlApp.getInstance().getAdlGroup() == null) {
            intent = new Intent(this, AdlApp.getInstance().getActivityClass(SetAppletActivity.class));
        } else if (needsSettingsSetup()) {
            intent = new Intent(this, AdlApp.getInstance().getActivityClass(EditSettingsActivity.class));
        } else {
            String appletName = AdlApp.getInstance().getAdlGroup().getShortName();

            boolean skipIntroForApplet = AdlApp.getInstance().getPrefs().getBoolean("skipIntroForApplet" + "." + appletName);
            // The intro is due when the group has an intro type, it has not already been handled
            // for this applet in this activity, and the per-applet skip preference is not set.
            // Example: first resume with applet "news" opens the intro; later resumes with "news"
            // do not; switching to "shop" opens its intro once.
            boolean appScreenHasIntro = (AdlApp.getInstance().getAdlGroup().getIntroType() != null &&
                                             (introAppletName == null || !introAppletName.equals(appletName)) &&
                                             !skipIntroForApplet);

            // Recorded even when no intro is shown, so a later intro type or cleared skip
            // preference does not trigger the intro for this applet again in this activity.
            introAppletName = appletName;

            if (appScreenHasIntro) {
                intent = new Intent(this, AdlApp.getInstance().getActivityClass(IntroActivity.class));
            }
        }

        if (intent != null) {
            startActivity(intent);
        } else {
            // True means this activity stays in front; onResume uses this to decide whether to
            // start the update thread.
            redirect = true;
        }
        return redirect;
    }

    /**
     * Returns true as soon as one required setting has neither a stored preference value nor a
     * default; null and empty strings both count as missing. Example: a required "email" setting
     * with no stored value and no default makes this true, while a non-empty default alone is
     * enough to pass.
     */
    private static boolean needsSettingsSetup() {

        boolean setupNeeded = false;

        AdlApp app = AdlApp.getInstance();

        Iterator iter = app.getAdlDefinition().getSettings().iterator();
        while (iter.hasNext()) {

            AdlField setting = (AdlField)iter.next();

            if (!setting.isRequired()) {
                continue;
            }

            String value = app.getPrefs().getString(setting.getName(), null);
            if (value == null || value.equals("")) {
                if (setting.getValue() == null || setting.getValue().equals("")) {
                    setupNeeded = true;
                    break;
                }
            }
        }

        return setupNeeded;
    }

    /**
     * Shows the bottom toolbar when there are items and fills it with one compact, label-less icon
     * per button, each with a TaskClickListener; with no items the toolbar is hidden.
     */
    private void updateToolbar() {
        IconGridLayout grid = (IconGridLayout)findViewById(ViewIds.toolbar);
        if((toolbarItems != null) && (toolbarItems.size() > 0)){
            grid.setVisibility(View.VISIBLE);
            grid.setTextShadow(false);
            grid.setShowLabels(false);
            grid.useSmallIconHeight();
            grid.useSmallIconWidth();
            grid.useCompactPadding();
            grid.enableStretch();
            grid.resetClearIndex();
            // At most five columns: three buttons give three columns, while seven buttons give
            // five columns with the rest wrapping.
            grid.setColumns(Math.min(toolbarItems.size(), 5));
            grid.removeAllViews();

            Iterator iter;

            if(AdlApp.getInstance().getAdlGroup() != null){
                String toolbarColor = AdlApp.getInstance().getAdlGroup().getAttribute("toolbar-color");

                if(toolbarColor != null){
                    try{
                        // toolbar-color is applied only when it parses as a colour.
                        grid.setBackgroundColor(AdlApp.parseColor(toolbarColor));
                    }
                    catch(IllegalArgumentException ex){
                        // invalid color: keep the default background
                    }
                }
            }

            iter = toolbarItems.iterator();

            while (iter.hasNext()) {
                ToolbarButton button = (ToolbarButton) iter.next();
                TaskClickListener listener = new TaskClickListener(
                        this, button);
                grid.addIcon(button.getIconPath(), 0, button.getTitle(),
                        listener);
            }
        } else {
            grid.setVisibility(View.GONE);
        }
    }

    /**
     * Updates icons and titles in place by position, so it relies on the grid holding the buttons
     * in the same order as toolbarItems, as updateToolbar adds them; it must not run before
     * updateToolbar has filled the grid from the same list.
     */
    static void refreshToolbarIcons(HomeActivity activity) {
        IconGridLayout grid = (IconGridLayout)activity.findViewById(ViewIds.toolbar);
        if (activity.toolbarItems != null) {
            int index = 0;
            Iterator iter = activity.toolbarItems.iterator();
            while (iter.hasNext()) {
                ToolbarButton button = (ToolbarButton) iter.next();
                grid.updateIcon(index, button.getIconPath(), button.getTitle());
                index++;
            }
        }
    }

    /**
     * Builds a full-width text line in light red on opaque black, used for unsupported or unknown
     * screens types.
     */
    private View createMessageView(String message) {
        TextView view = new TextView(this);
        view.setText(message);
        view.setTextColor(0xffff6060);
        view.setBackgroundColor(0xff000000);
        view.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Switches to the definition's homeapplet when it is set and differs from the current group,
     * then rebuilds the screen; otherwise opens applet selection. Comparing against the current
     * group's short name requires a current group whenever homeapplet is non-empty.
     */
    public final void openHomeApplet() {
        String homeAppletName = AdlApp.getInstance().getAdlDefinition().getAttribute("homeapplet");

        if (homeAppletName != null && !homeAppletName.equals("") && !homeAppletName.equals(AdlApp.getInstance().getAdlGroup().getShortName())) {
            delegate.selectApplet(AdlApp.getInstance().getAppData().findAppletByShortName(homeAppletName));
            applyHomeScreen();
        } else{
            Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(SetAppletActivity.class));
            startActivity(intent);
        }
    }

    /**
     * Reads the current group's notifications page and hands loading to a NotificationPageTask
     * through dispatchAction with the label "Loading".
     */
    public final void loadNotifications() {
        String notificationPage = AdlApp.getInstance().getAdlGroup().getAttribute("notifications");
        dispatchAction(new NotificationPageTask(notificationPage), "Loading");
    }

    public final boolean getHasNewNotifications(){
        return hasNewNotifications;
    }

    /**
     * Shows a loaded notifications page either as a feed list or as HTML, and records this visit.
     * The previous last-viewed time is read before the new one is stored, so the feed list
     * receives the time of the earlier visit, which lets it tell newer items apart.
     */
    static void showNotifications(HomeActivity activity, String notificationPage, FonePage response) {
        boolean isFeed = false;
        String lastViewedStr = AdlApp.getInstance().getPrefs().getString("notificationslastviewed." + notificationPage, null);
        long lastViewed = 0L;
        if (lastViewedStr != null) {
            try {
                // A stored value that is not a number leaves lastViewed at 0.
                lastViewed = Long.parseLong(lastViewedStr);
            } catch (NumberFormatException ex) {
                // unreadable timestamp: treat as never viewed
            }
        }
        Date now = new Date();
        AdlApp.getInstance().getPrefs().putString("notificationslastviewed." + notificationPage, Long.toString(now.getTime()));
        // Any pending status-bar notification is cancelled because the user is now looking at the
        // notifications.
        NotificationService.cancelNotification(activity);

        // A feed may be wrapped in an HTML comment inside the page
        String content = response.getContent();
        // The text between the first "<!--" and the last "-->" is trimmed and checked for "<rss"
        // or "<feed". For example "<p><!-- <rss>..</rss> --></p>" yields "<rss>..</rss>" and opens
        // the feed list. Once both markers are found, content holds only that inner text, whether
        // or not it is a feed.
        int start = content.indexOf("<!--");
        int end = content.lastIndexOf("-->");
        if (start >= 0 && end >= 0) {
            start += 4;
            content = content.substring(start, end).trim();
            if (content.indexOf("<rss") >= 0 || content.indexOf("<feed") >= 0) {
                isFeed = true;
            }
        }

        Intent intent;
        if (isFeed) {
            intent = new Intent(activity, AdlApp.getInstance().getActivityClass(RssFeedListActivity.class));
            intent.putExtra("title", "Notifications");
            intent.putExtra("feedData", content);
            intent.putExtra("rssType", "rss");
            intent.putExtra("layout", "notificationLayout");
            intent.putExtra("lastViewedTime", lastViewed);
        } else {
            intent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
            intent.putExtra("title", "Notifications");
            intent.putExtra("html", content);
        }
        activity.startActivity(intent);
    }

    /**
     * Stores the current time in milliseconds under the group's notifications page key;
     * handleIntent clears the same key when the app is opened from a notification.
     */
    static void markNotificationsEnquired() {
        String notificationPage = AdlApp.getInstance().getAdlGroup().getAttribute("notifications");
        if (notificationPage != null) {
            AdlApp.getInstance().getPrefs().putLong("notificationslastenquired." + notificationPage, System.currentTimeMillis());
        }
    }

    /**
     * Opens the stored update URL through AdlApp.openUpdateUrl and then finishes the home
     * activity.
     */
    static void launchAppUpdate(HomeActivity activity) {
        AdlApp.getInstance().openUpdateUrl(activity, activity.appUpdatedUrl);
        activity.finish();
    }

    /**
     * Records the latest app version whose update dialog was answered, under a fixed preference
     * key.
     */
    static void rememberAppUpdateDialogShown(HomeActivity activity) {
        AdlApp.getInstance().getPrefs().putString("dialogAppUpdatedLastShownVersion", activity.appUpdatedLatestVersion);
    }

    /**
     * Wipes all stored data and restarts through InitActivity with the same op and flush extras as
     * a forceInit intent, then finishes this activity.
     */
    static void restartApp(HomeActivity activity) {
        AdlApp.getInstance().clearAllData();
        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(InitActivity.class));
        intent.putExtra("op", 2002);
        intent.putExtra("flush", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Records the latest definition version whose update dialog was answered, under a fixed
     * preference key.
     */
    static void rememberAdlUpdateDialogShown(HomeActivity activity) {
        AdlApp.getInstance().getPrefs().putString("dialogAdlUpdatedLastShownVersion", activity.adlUpdatedLatestVersion);
    }

    /**
     * Sends an access request through the first channel configured on the current group: a request
     * service via RequestAccessTask, then a request URL opened in WebActivity, then an email to
     * the applet admin. With none configured it only logs a warning.
     */
    static void requestAccess(HomeActivity activity) {
        Applet applet = AdlApp.getInstance().getAdlGroup();
        String requestAccessUrl = applet.getAttribute("request-access-url");
        String requestAccessService = applet.getAttribute("request-access-service");
        String appletAdmin = applet.getAdmin();
        if (requestAccessService != null && !requestAccessService.equals("")) {
            activity.dispatchAction(new RequestAccessTask(), "Requesting Access");
        } else if (requestAccessUrl != null && !requestAccessUrl.equals("")) {
            // The parameters are appended after a literal "?", so the configured URL is expected
            // to have no query string of its own. Missing email or mobile preferences and a missing
            // user name are sent as empty values.
            String url = requestAccessUrl + "?appletName=" + URLEncoder.encode(applet.getName())
                    + "&appletShortName=" + URLEncoder.encode(applet.getShortName())
                    + "&email=" + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("email", ""))
                    + "&phone=" + URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("mobile", ""))
                    + "&fullName=" + URLEncoder.encode(AdlApp.getInstance().getUserData().getUserName() == null ? "" : AdlApp.getInstance().getUserData().getUserName());
            Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
            intent.putExtra("title", "Request Access");
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } else if (appletAdmin != null && !appletAdmin.equals("")) {
            String subject = "Request User Access to " + applet.getName() + " Mobile Applet";
            String body = "Name: " + AdlApp.getInstance().getUserData().getUserName()
                    + "\nEmail: " + AdlApp.getInstance().getPrefs().getString("email", "")
                    + "\nMobile: " + AdlApp.getInstance().getPrefs().getString("mobile", "");
            // The email body uses the user name as returned, so a missing name appears as the text
            // "null".
            AdlApp.sendEmail(activity, appletAdmin, subject, body);
        } else {
            Log.w(logTag, "Unable to request access");
        }
    }

    /**
     * Shows the request-access reply in a dialog titled with its status field. Response code "0"
     * offers Yes and No buttons; any other code, including a missing one, gets a single Ok button.
     */
    static void showRequestAccessResponse(HomeActivity activity, JSONObject response) {
        String responseCode = response.optString("responseCode");
        String responseStatus = response.optString("resposeStatus");
        String responseMessage = response.optString("responseMessage");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(responseStatus);
        builder.setMessage(responseMessage);
        if (responseCode != null && responseCode.equals("0")) {
            builder.setPositiveButton("Yes", new ReinitClickListener(activity));
            builder.setNegativeButton("No", new CancelClickListener2(activity));
        } else {
            builder.setPositiveButton("Ok", new DismissClickListener(activity));
        }
        builder.create().show();
    }

    /**
     * Returns the only applet the user can access, or null when none or more than one are
     * accessible. Example: accessible applets A and B give result A after the first, then null
     * with an early break at B.
     */
    private static Applet findSingleApplet() {
        Applet applet = null;
        Applet result = null;

        List applets = AdlApp.getInstance().getAdlDefinition().getApplets();
        Iterator iter = applets.iterator();
        while (iter.hasNext()) {
            applet = (Applet)iter.next();

            if(AdlApp.getInstance().getUserData().canAccess(applet.getAcl())){
                if (result == null) {
                    result = applet;
                } else {
                    result = null;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns no buttons unless the current group sets toolbar-enable to "1". Names come from
     * toolbar-buttons split on commas or, when that is missing or empty, from a default list of
     * five; settings is appended when not hidden and not already listed. Example:
     * "notification,binder" gives notification, binder, settings. Names that ToolbarButton.create
     * returns null for are dropped.
     */
    private List buildToolbarItems() {
        List items = new ArrayList();

        if ((AdlApp.getInstance().getAdlGroup() == null) || (AdlApp.getInstance().getAdlGroup().getAttribute("toolbar-enable") == null) || !AdlApp.getInstance().getAdlGroup().getAttribute("toolbar-enable").equals("1")) {
            return items;
        }

        List names = new ArrayList();
        String value = AdlApp.getInstance().getAdlGroup().getAttribute("toolbar-buttons");
        if (value == null || value.equals("")) {
            names.add("notification");
            names.add("settings");
            names.add("global-search");
            names.add("applet-selector");
            names.add("binder");
        } else {
            names = StringUtils.split(value, ",", true);
        }

        boolean hidesettingsBool = false;
        String hidesettings =  AdlApp.getInstance().getAdlDefinition().getAttribute("hidesettings");
        hidesettingsBool = (hidesettings != null && hidesettings.equals("1"))? true:false;

        if (!hidesettingsBool && !names.contains("settings")) {
            names.add("settings");
        }

        Iterator iter = names.iterator();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            ToolbarButton button = ToolbarButton.create(this, name);
            if (button != null) {
                items.add(button);
            }
        }

        return items;
    }

    /**
     * Opens search results according to global-search-return-type, defaulting to "rss": "web"
     * shows the HTML with the search URL as base, "rss" opens the feed list, "autoform" opens a
     * form, and anything else is only logged.
     */
    static void showSearchResults(HomeActivity activity, String query, String data) {
        String returnType = AdlApp.getInstance().getAdlGroup().getAttribute("global-search-return-type");
        if (returnType == null) {
            returnType = "rss";
        }
        if (returnType.equalsIgnoreCase("web")) {
            String searchUrl = AdlApp.getInstance().getAdlGroup().getAttribute("global-search-url");
            // The encoded query is appended directly to the configured URL, so the URL must
            // already end where the query belongs; a URL ending in "q=" and the query "red shoes"
            // give "...q=red+shoes".
            String url = searchUrl + URLEncoder.encode(query);
            Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
            intent.putExtra("title", "Results");
            intent.putExtra("html", data);
            intent.putExtra("url", url);
            intent.putExtra("baseUrl", url);
            activity.startActivity(intent);
        } else if (returnType.equalsIgnoreCase("rss")) {
            Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(RssFeedListActivity.class));
            intent.putExtra("title", "Results");
            intent.putExtra("feedData", data);
            intent.putExtra("rssType", "rss");
            activity.startActivity(intent);
        } else if (returnType.equalsIgnoreCase("autoform")) {
            Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(AutoFormActivity.class));
            intent.putExtra("title", "Results");
            intent.putExtra("formXml", data);
            activity.startActivity(intent);
        } else {
            Log.w(logTag, "Unknown global-search-return-type value: " + returnType);
        }
    }
}
