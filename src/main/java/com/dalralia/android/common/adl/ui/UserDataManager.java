/*
 * Holds the current user's server-side profile (properties, roles, user name and opt-in flag)
 * together with the access roles used to check access control lists. initialize loads the profile
 * from the server by mobile number, or by first looking up the mobile number from the stored
 * email. It then saves the profile to the preferences as JSON strings under the saved* keys, and
 * restoreSavedUser reads those keys back offline. updateProperties pushes changes to both the
 * server and the local map, and canAccess checks a list against the plain roles or, with a valid
 * license, the wider access roles.
 */
package com.dalralia.android.common.adl.ui;

import android.net.Uri;
import android.util.Log;

import com.dalralia.android.common.adl.AccessControlList;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.errors.CampaignXmlHandler;
import com.dalralia.android.common.errors.HttpStatusException;
import com.dalralia.android.common.errors.NoNetworkException;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    private static final String TAG = UserDataManager.class.getName();

    /**
     * Set true only after a complete initialize or restore; persist writes the full data only when
     * it is true.
     */
    private boolean initialized;
    private String userName;
    private boolean optedIn;
    private Set roles = new HashSet();
    /**
     * Holds the roles plus the comma-separated roles from the "lic.acl" preference. Only
     * rebuildAccess rebuilds it, so after refresh reloads roles it can lag behind them.
     */
    private Set accessRoles = new HashSet();
    private Map properties = new HashMap();

    /**
     * Any failure while restoring, such as malformed saved JSON, is only logged and leaves the
     * manager uninitialized.
     */
    public final void onCreate(AdlApp adlApp) {
        try {
            restoreSavedUser(adlApp);
        } catch (Exception e) {
            Log.w(TAG, "onCreate error", e);
        }
    }

    public final void saveUserData(AdlApp adlApp) {
        persist(adlApp);
    }

    public final boolean hasRole(String name) {
        return roles.contains(name);
    }

    public final String getProperty(String name) {
        return (String) properties.get(name);
    }

    /**
     * Returns the live map, so changes made by callers alter the data that persist saves.
     */
    public final Map getProperties() {
        return properties;
    }

    public final String getUserName() {
        return userName;
    }

    public final boolean isOptedIn() {
        return optedIn;
    }

    /**
     * A null list allows everyone. Because && binds before ||, accessRoles are consulted only when
     * the plain roles fail and the license is valid.
     */
    public final boolean canAccess(AccessControlList acl) {
        return acl == null || acl.isAllowed(roles) ||
                AdlApp.getInstance().isLicenseValid() && acl.isAllowed(accessRoles);
    }

    public final void initialize(AdlApp adlApp) throws IOException {
        Log.i(TAG, "User data initialization started");

        // Cleared first so the persist inside loadUser writes savedUserInitialized as "0". If
        // loading throws, the flag stays false and this method saves nothing further.
        initialized = false;

        loadUser(adlApp);
        rebuildAccess(adlApp);
        initialized = true;
        Log.i(TAG, "User data initialization done");

        // Second save, now with initialized true, so the roles, properties, name and opt-in flag
        // are all written.
        persist(adlApp);
    }

    public final void restoreSavedUser(AdlApp adlApp) throws JSONException {
        Log.i(TAG, "Offline user data initialization started");

        initialized = false;

        // Only data saved while initialized is restored; otherwise the fields keep their current
        // values and the manager stays uninitialized.
        if (adlApp.getPrefs().getString("savedUserInitialized", "0").equals("1")) {
            String serializedProperties = adlApp.getPrefs().getString("savedUserProperties", null);

            Map userProperties = new HashMap();
            if (serializedProperties != null) {
                JSONObject properties = new JSONObject(serializedProperties);
                for (Iterator iter = properties.keys(); iter.hasNext();) {
                    String k = (String) iter.next();
                    userProperties.put(k, properties.getString(k));
                }
            }
            // The properties are built into a new map and swapped in here, so a JSON error above
            // leaves the previous properties in place.
            properties = userProperties;

            roles = parseRoles(adlApp.getPrefs().getString("savedUserRoles", null));
            userName = adlApp.getPrefs().getString("savedUserName", null);
            optedIn = adlApp.getPrefs().getString("savedOptedIn", "0").equals("1");

            rebuildAccess(adlApp);
            Log.i(TAG, "User data restored");

            initialized = true;
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Reloads the fields from the server without rebuilding accessRoles or changing the
     * initialized flag.
     */
    public final void refresh(AdlApp adlApp) throws IOException {
        loadUser(adlApp);
    }

    /**
     * Throws IllegalArgumentException when the account, app or stored mobile is missing. Each
     * entry is applied to the local map and sent as a "property" parameter, so {"city": "Oslo"}
     * becomes property=city:Oslo. With deleteMissing the server gets deleteMissingProps=1, but
     * local keys that are not in newProperties are kept.
     */
    public final void updateProperties(AdlApp adlApp, Map newProperties,
            boolean deleteMissing) {
        String account = adlApp.getAdlDefinition().get("fmaccount");
        String campaign = adlApp.getAdlDefinition().get("fmapp");
        String mobile = adlApp.getPrefs().getString("mobile", null);

        if (account == null || campaign == null || mobile == null)
            throw new IllegalArgumentException("Unable to save user properties.");

        List params = new ArrayList();
        for (Iterator entries = newProperties.entrySet().iterator(); entries.hasNext();) {
            final Map.Entry prop = (Map.Entry) entries.next();
            params.add(new BasicNameValuePair("property", prop.getKey() +
                    ":" + prop.getValue()));
            properties.put((String) prop.getKey(), (String) prop.getValue());
        }

        if (deleteMissing) {
            params.add(new BasicNameValuePair("deleteMissingProps", "1"));
        }

        // Posts to <account>/campaigns/<app>/contacts/<mobile>/optin, with each variable path part
        // URI-encoded.
        adlApp.httpPost(
                Uri.encode(account) + "/campaigns/" + Uri.encode(campaign)
                        + "/contacts/" + Uri.encode(mobile) + "/optin", params);

        persist(adlApp);
    }

    /**
     * Clears the user fields first. If no account is configured or no load succeeds, the user ends
     * up empty, and an IOException from the server also leaves the fields cleared.
     */
    private void loadUser(AdlApp adlApp) throws IOException {
        properties = new HashMap();
        roles = new HashSet();
        userName = null;
        optedIn = false;

        if (adlApp.getAdlDefinition().get("fmaccount") != null) {

            // Which login input the application asks for: "mobile", "email", or empty if neither.
            String loginMode = "";
            // A "mobile" input wins and stops the scan, while an earlier "email" can still be
            // overridden by a later "mobile". For example, inputs [email, mobile] give "mobile",
            // and [email, name] give "email".
            for (Iterator i = AdlApp.getInstance().getAdlDefinition()
                    .getLoginInputs().iterator(); i.hasNext();) {
            	AdlField input = (AdlField) i.next();
                if (input.getName().equals("mobile")) {
                    loginMode = "mobile";
                    break;
                } else if (input.getName().equals("email")) {
                    loginMode = "email";
                }
            }

            boolean loaded = false;
            String mobile;
            mobile = adlApp.getPrefs().getString("mobile", null);
            if (mobile != null) {
                loaded = loadFromServer(adlApp, mobile);
            }

            // Only email-mode apps check the loaded contact against the stored email or fall back
            // to a lookup by email.
            if (!loginMode.equals("mobile") && loginMode.equals("email")) {
                String email = AdlApp.getInstance().getPrefs().getString("email", null);

                // A contact loaded by mobile counts only if its "email" property equals the stored
                // email. A contact with a different or missing email property is discarded, and
                // the fields are reset.
                if (loaded && email != null) {
                    String emailProp = (String) properties.get("email");
                    loaded = emailProp != null && emailProp.equals(email);
                    if (!loaded) {
                        properties = new HashMap();
                        roles = new HashSet();
                        userName = null;
                        optedIn = false;
                    }
                }
                if (!loaded) {
                    mobile = lookupMobile(adlApp);
                    // A mobile number found through the email is stored in the preferences only
                    // when its contact loads, so later loads go straight to loadFromServer.
                    if (mobile != null && loadFromServer(adlApp, mobile)) {
                        adlApp.getPrefs().putString("mobile", mobile);
                    }
                }
            }
        }

        // Writes with whatever initialized value is current: "0" during initialize, or the full
        // data during a later refresh.
        persist(adlApp);
    }

    private void persist(AdlApp adlApp) {
        try {
            // The flag is always written, but the data keys only when initialized. An
            // uninitialized save therefore leaves the old data behind a "0" flag that
            // restoreSavedUser skips.
            adlApp.getPrefs().putString("savedUserInitialized",
                    (initialized) ? "1" : "0");
            if (initialized) {
                adlApp.getPrefs().putString("savedUserRoles",
                        new JSONArray(roles).toString());
                adlApp.getPrefs().putString("savedUserProperties",
                        serializeProperties(properties));
                adlApp.getPrefs().putString("savedUserName", userName);
                adlApp.getPrefs().putString("savedOptedIn",
                        (optedIn) ? "1" : "0");
            }
        } catch (Exception e) {
            Log.w(TAG, "Error saving user data", e);
        }
    }

    /**
     * Sets every saved key to null, including the flag that restoreSavedUser checks; failures are
     * only logged.
     */
    public static void clearSavedUser(AdlApp adlApp) {
        try {
            adlApp.getPrefs().putString("savedUserRoles", null);
            adlApp.getPrefs().putString("savedUserProperties", null);
            adlApp.getPrefs().putString("savedUserName", null);
            adlApp.getPrefs().putString("savedOptedIn", null);
            adlApp.getPrefs().putString("savedUserInitialized", null);
        } catch (Exception e) {
            Log.w(TAG, "Error flushing user data", e);
        }
    }

    /**
     * Reads a JSON array of strings, such as ["admin","staff"], into a set. Null gives an empty
     * set, and malformed text throws JSONException.
     */
    private static Set parseRoles(String serializedRoles) throws
            JSONException {
        Set newRoles = new HashSet();

        if (serializedRoles != null) {
            JSONArray rolesArr = new JSONArray(serializedRoles);
            for (int i = 0; i < rolesArr.length(); i++) {
                newRoles.add(rolesArr.getString(i));
            }
        }

        return newRoles;
    }

    /**
     * Writes the map as a single JSON object mapping each key to its value, the form that
     * restoreSavedUser reads back.
     */
    private static String serializeProperties(Map props) throws JSONException {
        JSONObject propsJson = new JSONObject();
        for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            propsJson.put((String) entry.getKey(), entry.getValue());
        }
        return propsJson.toString();
    }

    /**
     * For example, roles {staff} and a "lic.acl" value of "gold,silver" give accessRoles {staff,
     * gold, silver}. A missing or empty "lic.acl" leaves a plain copy of roles.
     */
    private void rebuildAccess(AdlApp adlApp) {
        accessRoles = new HashSet();
        for (Iterator i = roles.iterator(); i.hasNext();) {
            accessRoles.add(i.next());
        }

        String accessRolesList = adlApp.getPrefs().getString("lic.acl", null);
        if (accessRolesList != null && !accessRolesList.equals("")) {
            for (Iterator i = StringUtils.split(accessRolesList, ",", true).iterator();
                 i.hasNext();) {
            	String role = (String) i.next();
                accessRoles.add(role);
            }
        }

    }

    /**
     * Returns null without a request when the account, app or stored email is missing. Otherwise
     * it queries the contact list filtered by that email and takes the phone number from the
     * parsed reply. The stream is closed even if parsing throws.
     */
    private static String lookupMobile(AdlApp adlApp) throws IOException {
        String mobile = null;

        String account = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
        String campaign = adlApp.getAdlDefinition().get("fmapp");
        String email = AdlApp.getInstance().getPrefs().getString("email", null);

        if (account != null && campaign != null && email != null) {
            String uri = Uri.encode(account) + "/campaigns/" +
                    Uri.encode(campaign) + "/contacts";

            List params = new ArrayList();
            params.add(new BasicNameValuePair("filter", "prop(email,str,eq," + email + ")"));

            InputStream in = adlApp.httpGet(uri, params).getContent();
            try {
                CampaignXmlHandler handler = CampaignXmlHandler.parse(campaign, in);
                mobile = handler.getPhoneNumber();
            } finally {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }

        return mobile;
    }

    /**
     * Replaces the user fields only after a reply parses. Returns false when there is no network
     * or the server answers 404, and rethrows any other HTTP status error.
     */
    private boolean loadFromServer(AdlApp adlApp, String mobile) throws IOException {
        boolean loaded;

        Log.i(TAG, "Loading user data with mobile number " + mobile);
        String account = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
        String campaign = adlApp.getAdlDefinition().get("fmapp");

        // Unlike the other requests, this path has no campaigns segment:
        // <account>/contacts/<mobile>.
        String uri = Uri.encode(account) + "/contacts/" + Uri.encode(mobile);
        try {
            InputStream in = adlApp.httpGet(uri, null).getContent();
            try {
                CampaignXmlHandler handler = CampaignXmlHandler.parse(campaign, in);
                properties = handler.getValues();
                roles = handler.getGroups();
                userName = handler.getUserName();
                optedIn = handler.isOptedIn();
                loaded = true;
                Log.i(TAG, "User data loaded");
            } finally {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        } catch (NoNetworkException e) {
            loaded = false;
        } catch (HttpStatusException e) {
            if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                loaded = false;
                Log.i(TAG, "User data not found");
            } else {
                throw e;
            }
        }

        return loaded;
    }

}
