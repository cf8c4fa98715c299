package com.dalralia.android.common.adl.ui.datatable;

import java.lang.ref.SoftReference;

import org.json.JSONArray;

/**
 * A simple cache entry for DataTable records.
 *
 */
final class CacheEntry {
	/**
	 * A soft reference lets the GC reclaim rows under memory pressure; findCachedRows then drops
	 * the entry.
	 */
	private SoftReference rowsRef;
	private long timestamp;
	
	/** Create a new cache entry for the given rows. */
	public CacheEntry(JSONArray rows){
		this.rowsRef = new SoftReference(rows);
		// Checked against the cache lifetime.
		this.timestamp = System.currentTimeMillis();
	}
	
	public final SoftReference getRowsRef() {
		return rowsRef;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}
}
