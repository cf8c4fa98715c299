/*
 * Holds one cached JSON array behind a soft reference, so the garbage collector may reclaim it
 * under memory pressure, together with its creation time for expiry checks.
 */
package com.dalralia.android.common.adl.ui.products;

import java.lang.ref.SoftReference;

import org.json.JSONArray;

final class CacheEntry {

    private SoftReference data;
    private long timestamp;

    public CacheEntry(JSONArray data) {
    	this.data = new SoftReference(data);
		this.timestamp = System.currentTimeMillis();
    }

    public final SoftReference getData() {
    	return this.data;
    }
    
	public final long getTimestamp() {
		return this.timestamp;
	}

}
