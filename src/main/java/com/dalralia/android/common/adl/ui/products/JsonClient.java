/*
 * Fetches JSON arrays from the configured service endpoint and caches them by request URL. A
 * lazily created shared instance reads the endpoint, cache lifetime, and account and campaign
 * values from the app configuration when it is built; resetInstance drops it so the next
 * getInstance builds a new one from current configuration. Each fetchJson call first evicts stale
 * entries, then returns a live cached array or makes the request, turns the body into an array,
 * rejects failure responses and caches the result.
 */
package com.dalralia.android.common.adl.ui.products;

import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.HttpRequests;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonClient {

	private static final String tag = JsonClient.class.getName();

    private static JsonClient instance;

    public static JsonClient getInstance() {
        if (instance == null)
            instance = new JsonClient();
        return instance;
    }
    
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Maps each full request URL, with its encoded parameters, to its CacheEntry.
     */
    private Map cache = new HashMap();

    private String serviceEndpoint;
    private long expiryMillis;
    private String account;
    private String campaign;

    protected JsonClient() {
    	this.serviceEndpoint = AdlApp.getInstance().getAdlGroup().get("serviceEndpoint");
    	// An absent or empty endpoint makes construction throw, so getInstance throws instead of
    	// returning a client.
    	if (this.serviceEndpoint == null || this.serviceEndpoint.equals("")) {
    		throw new IllegalArgumentException("Applet missing serviceEndpoint property");
    	}
    	
    	// Defaults to 15 minutes; a value that does not parse as an integer keeps that default,
    	// which gives 900000 milliseconds.
    	int expiryMinutes = 15;
    	String eStr = AdlApp.getInstance().getAdlGroup().get("expiryMinutes");
    	if (eStr != null) {
    		try {
    			expiryMinutes = Integer.parseInt(eStr);
    		}
    		catch (NumberFormatException e) {}
    	}
        // For example, an expiryMinutes of 30 gives 30 * 60000 = 1800000 milliseconds.
        this.expiryMillis = expiryMinutes * (60 * 1000);

        this.account = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
        this.campaign = AdlApp.getInstance().getAdlDefinition().get("fmapp");
    }
    
    public final JSONArray fetchJson(String keyName, JSONObject keyValue) {
		try {
			StringBuilder sb = new StringBuilder();
			// Builds endpoint?keyName=encodedJson&account=...&campaign=..., and this exact string
			// is also the cache key.
			sb.append(this.serviceEndpoint).append("?");
			sb.append(URLEncoder.encode(keyName)).append("=");
			sb.append(URLEncoder.encode(keyValue.toString()));
			sb.append("&account=").append(URLEncoder.encode(this.account));
			sb.append("&campaign=").append(URLEncoder.encode(this.campaign));
			final String url = sb.toString();
			
			Log.i(tag, "JSON-Client: queueing request. \n"
					+"URL="+url+" \n");

			// Evicting before the lookup means an entry older than the expiry window is never
			// returned.
			evictExpired();

			// Look for cached data that is still valid.
			JSONArray json = null;
			// A hit whose soft reference was cleared leaves json null, so the request is made
			// again and the entry is replaced.
			final CacheEntry cacheEntry = (CacheEntry)cache.get(url);
			if (cacheEntry != null) {
				final SoftReference cacheData = cacheEntry.getData();
				if (cacheData != null)
					json = (JSONArray)cacheData.get();

				Log.i(tag, "JSON-Client: returning cached response. \n"+json);
			}
			if (json == null) {
				final String responseBody = EntityUtils.toString(HttpRequests.fetchEntity(url));

				Log.i(tag, "JSON-Client: parsing response. \n"+responseBody);

				// Only the first character decides the shape; a body that starts with whitespace
				// or anything else becomes an IOException.
				if (responseBody.startsWith("{")) {
					// Repackage a single JSONObject response as a
					// single-entry JSONArray.
					final JSONObject result = new JSONObject(responseBody);
    		    	json = new JSONArray();
    		    	json.put(0, result);
				}
				else if (responseBody.startsWith("[")) {
					json = new JSONArray(responseBody);
				}
				else
					throw new IOException("JSON-Client: unexpected response: "+responseBody);


				// When the first element is an object whose STATUS equals Failed in any letter
				// case, its DESCRIPTION becomes an IOException and the response is not cached.
				if (json.length() > 0) {
					// Detect error responses.
					final JSONObject result = json.optJSONObject(0);
					if (result != null) {
						final String status = result.optString("STATUS");
						if (status != null && status.equalsIgnoreCase("Failed")) {
							final String description = result.optString("DESCRIPTION");
							throw new IOException("JSON-Client: received error: "+description);
						}
					}
				}

				// Cache the successful response, even if it contains no data.
				synchronized(this) {
				    // Takes the same lock as evictExpired, so this insert cannot run in the middle
				    // of an eviction pass.
				    cache.put(url, new CacheEntry(json));
				}
			}

			return json;
		} 
		catch (Throwable e) {
			// Rethrows the original exception unchanged, checked ones such as IOException and
			// JSONException included, so callers see the real cause without a wrapper.
			sneakyThrow(e);
		}
		// never reached
    	return null;
    }

    /**
     * Keys are collected first and removed afterwards, because removing from a HashMap while
     * iterating its entry set throws ConcurrentModificationException. With the default 15 minutes,
     * an entry stamped at 1000000 is dropped once now exceeds 1900000.
     */
    private synchronized void evictExpired() {
    	// Evict any cache entries that have expired or whose data was released.
    	List expiredUrls = new ArrayList();

    	long now = System.currentTimeMillis();
    	long minTimestamp = now - expiryMillis;
    	for (Iterator i = cache.entrySet().iterator(); i.hasNext(); ) {
    		final Map.Entry cacheItem = (Map.Entry)i.next();
    		final String url = (String)cacheItem.getKey();
    		final CacheEntry cacheEntry = (CacheEntry)cacheItem.getValue();
    		final SoftReference cacheData = cacheEntry.getData();
    		if (cacheData.get() == null || cacheEntry.getTimestamp() < minTimestamp)
    			expiredUrls.add(url);
    	}

    	for (Iterator i = expiredUrls.iterator(); i.hasNext(); ) {
    		cache.remove(i.next());
    	}
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

}
