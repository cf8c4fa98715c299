/*
 * Keeps parsed specs in a process-wide singleton, keyed by name and held through soft references,
 * so the runtime may reclaim them under memory pressure. loadSpec returns a cached spec, or reads
 * one from a URL through the resource cache registered as "buildConfigs", or else from an account
 * page; it then parses and caches it. refresh tracks the group's current spec and rebuilds the
 * shared config store whenever that spec changes.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.FonePage;
import com.dalralia.android.common.errors.ResourceCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SpecCache {
	private static final String TAG = SpecCache.class.getName();

	public static void registerCache(final Context context) {
		FileCache.register(new ResourceCache("buildConfigs", context.getCacheDir(), -1L, -1L, context, -1L));
	}

	private static SpecCache instance;

	public static SpecCache getInstance() {
		if (instance == null) {
			instance = new SpecCache();
		}
		return instance;
	}

	public static void resetInstance() {
		// After a reset, the next getInstance call builds an empty cache, dropping the current
		// spec, the store and all cached specs.
		instance = null;
	}

	private Spec spec;
	private String specName;
	private SharedConfigStore specStore;

	public final Spec getCurrentSpec() {
		return spec;
	}

	public final SharedConfigStore getSpecStore() {
		return specStore;
	}

	private Map cache = new HashMap();

	public SpecCache() {
	}

	public final void refresh() throws IOException, ParserConfigurationException, SAXException {

		final String newspecName = AdlApp.getInstance().getAdlGroup().get("spec");

		// Reloads when nothing is loaded yet or the group names a different spec than before; a
		// null name keeps the current one. Loading a new spec clears the store, so the next block
		// builds and reloads a fresh one.
		if (spec == null || (newspecName != null && (specName == null || !newspecName.equals(specName)))) {
			spec = loadSpec(newspecName);
			specName = newspecName;
			specStore = null;
		}
		if (specStore == null) {
			specStore = new SharedConfigStore();
			specStore.reload();
		}

	}

	public final Spec getCachedSpec(final String specName) {
		final SoftReference ref = (SoftReference) cache.get(specName);
		// Returns null both when the name was never loaded and when its soft reference has been
		// cleared, so callers must treat a hit as optional.
		return ref != null ? (Spec) ref.get() : null;
	}

	public final Spec loadSpec(final String specName) throws IOException, ParserConfigurationException, SAXException {
		Spec spec = getCachedSpec(specName);
		if (spec == null) {
			Log.i(TAG, "Reading spec: " + specName);
			// Check to see if spec is actually a URL.
			InputStream inputStream = null;
			// Names are matched case-insensitively against http: and https:, so "HTTPS:" also
			// counts as a URL.
			if (specName.toLowerCase().startsWith("http:") || specName.toLowerCase().startsWith("https:")) {
				ResourceCache cache = null;
				cache = (ResourceCache) FileCache.getInstance("buildConfigs");
				inputStream = new ByteArrayInputStream(cache.getBytes(specName));
			}
			// if not a URL, fetch the page for the account
			else {
				final FonePage fonePage = FonePage.fetch(AdlApp.getInstance().getAdlDefinition().get("fmaccount"), specName);
				inputStream = new ByteArrayInputStream(fonePage.getContent().getBytes("UTF-8"));
			}

			try {
				spec = (Spec) ConfigParser.parse(inputStream);
				// Only a successful parse is cached. Parse failures are logged and rethrown
				// unchanged, so a failed name is read again on the next call.
				cache.put(specName, new SoftReference(spec));

				Log.i(TAG, "Done reading spec: " + specName);

			} catch (IOException e) {
				Log.e(TAG, "Error reading spec: " + specName, e);
				throw e;

			} catch (SAXException e) {
				Log.e(TAG, "Error reading spec: " + specName, e);
				throw e;
			} catch (ParserConfigurationException e) {
				Log.e(TAG, "Error reading spec: " + specName, e);
				throw e;
			}
		}
		return spec;
	}
}
