package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.ResourceCache;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of parsed schemas, keyed by URL. The XML is fetched through the
 * "dataTableSchemas" file cache; parsed schemas are held by soft references.
 */
public final class DataTableSchemaCache {
	private static DataTableSchemaCache instance;
	private Map cache = new HashMap();

	public static synchronized DataTableSchemaCache getInstance() {
		if(instance == null)
			instance = new DataTableSchemaCache();
		return instance;
	}

	/** Returns the schema at the given URL, loading it when it is not cached. */
	public final synchronized DataTableSchema getSchema(String url) throws IOException {
		SoftReference ref = (SoftReference)cache.get(url);
		DataTableSchema schema = ref != null ? (DataTableSchema)ref.get() : null;
		if(schema == null){
			if(FileCache.getInstance("dataTableSchemas") == null){
				AdlApp app = AdlApp.getInstance();
				FileCache.register(new ResourceCache("dataTableSchemas", app.getCacheDir(), -1L, -1L, app, -1L));
			}
			byte[] bytes = ((ResourceCache)FileCache.getInstance("dataTableSchemas")).getBytes(url);
			schema = DataTableSchemaParser.parse(new String(bytes, "UTF-8"));
			cache.put(url, new SoftReference(schema));
		}
		return schema;
	}
}
