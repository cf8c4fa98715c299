/*
 * Turns UI clicks into beacon request URLs and hands them to background threads. registerClick
 * builds the URL, a ClickSender thread enqueues it in a DataQueue, and startWorker keeps at most
 * one live ClickQueueWorker draining that queue. The single instance is created by init and
 * reached through getInstance. The location values come from the "latitude" and "longitude"
 * preferences that LocationTracker writes.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.dalralia.android.common.adl.AppDefinition;
import com.dalralia.android.common.errors.DataQueue;

import java.net.URLEncoder;

public class ClickTracker {

    static final String TAG = ClickTracker.class.getName();

    private static ClickTracker instance;

    /**
     * Must run before getInstance is used, since until then getInstance returns null; calling it
     * again replaces the instance.
     */
    public static void init(Context context) {
        instance = new ClickTracker(context);
    }

    public static ClickTracker getInstance() {
        return instance;
    }

    private volatile ClickQueueWorker worker;

    DataQueue clickQueue;

    private ClickTracker(Context context) {
        clickQueue = new DataQueue(context, "clickQueue");
    }

    /**
     * Does nothing when no app definition is loaded, or when the beacon, mobile or email value is
     * missing or empty. Otherwise the enqueueing and sending happen off the calling thread.
     */
    public final void registerClick(String applet, String elementName, String targetName) {
        AppDefinition appdef = AdlApp.getInstance().getAppDataUnchecked().getDocument();
        if (appdef != null) {
            String account = appdef.get("fmaccount");
            String campaign = appdef.get("fmapp");
            
            Log.i(TAG, "registerClick: account=" + account + ", app=" + campaign +
                      ", action=" + applet + ", element=" + elementName + ", target=" + targetName);

            String beacon = appdef.get("beacon");

            String activeAppletName = "";
            if (AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet() != null) {
                activeAppletName = AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet().getName();
            }

            String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
            String email = AdlApp.getInstance().getPrefs().getString("email", null);

            // clicks are only sent with a beacon URL, a mobile number and an e-mail address
            if (beacon != null && !beacon.equals("") && mobile != null && !mobile.equals("") &&
            		email != null && !email.equals("")) {
	            AdlApp.getInstance().getAdlHelper();
	            String latitude = Location.convert(AdlApp.getInstance().getPrefs().getDouble("latitude"),
	                    Location.FORMAT_DEGREES);
	            AdlApp.getInstance().getAdlHelper();
	            String longitude = Location.convert(AdlApp.getInstance().getPrefs().getDouble("longitude"),
	                    Location.FORMAT_DEGREES);
	
	            // A beacon whose query part starts after index 0 gets "&", otherwise "?": beacon
	            // "b?k=1" yields "b?k=1&account=...", while beacon "b" yields "b?account=...". A
	            // null account, app, applet, action, element or target is sent as an empty
	            // parameter.
	            String clickData = beacon + (beacon.indexOf('?') > 0 ? "&" : "?") +
	                               "account=" + URLEncoder.encode(account != null ? account : "") +
	                               "&app=" + URLEncoder.encode(campaign != null ? campaign : "") +
	                               "&appType=android&appVersion=" + URLEncoder.encode(AdlApp.getInstance().getAppVersion()) +
	                               "&applet=" + URLEncoder.encode(activeAppletName == null ? "" : activeAppletName) +
	                               "&action=" + URLEncoder.encode(applet == null ? "" : applet) +
	                               "&element=" + URLEncoder.encode(elementName == null ? "" : elementName) +
	                               "&target=" + URLEncoder.encode(targetName == null ? "" : targetName) +
	                               "&mobile=" + URLEncoder.encode(mobile != null ? mobile : "") +
	                               "&email=" + URLEncoder.encode(email != null ? email : "") +
	                               "&latitude=" + URLEncoder.encode(latitude) +
	                               "&longitude=" + URLEncoder.encode(longitude) +
	                               "&deviceName=" + URLEncoder.encode(Build.BRAND + ' ' + Build.MODEL) +
	                               "&osName=android&osVersion=" + URLEncoder.encode(Build.VERSION.RELEASE);
	
	            new Thread(new ClickSender(this, clickData)).start();
            }
        }
    }

    /**
     * Synchronized so two ClickSender threads enqueueing at once cannot both start a worker. A new
     * worker is created only when none exists or the previous one has set its finished flag.
     */
    synchronized final void startWorker() {
        if (worker == null || worker.isFinished()) {
            worker = new ClickQueueWorker(this);
            new Thread(worker).start();
        }
    }

}
