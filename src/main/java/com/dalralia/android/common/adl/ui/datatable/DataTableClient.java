package com.dalralia.android.common.adl.ui.datatable;

import android.util.Log;

import com.dalralia.android.common.adl.AdlStore;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.HttpStatusException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that implements DataTable client calls to the API.
 */
public class DataTableClient {
	/**
	 * Shared by all clients and guarded by locking the map itself. Keys are
	 * "<schemaName>#<tableId>", the same form evictCached and findCachedRows build.
	 */
	private static final Map tableCache = new HashMap();
	/**
	 * One session id per schema name, so all clients for the same schema share a login. Guarded by
	 * locking the map itself.
	 */
	private static final Map sessionIds = new HashMap();
	
	private static final String logTag = DataTableClient.class.getName();
	
	private DataTableSchema config;
	
	/** the current section of the credential store  */
	private AdlStore credentialStore;
	
	/** Creates a client to use the given configuration and credential store. */
	public DataTableClient(DataTableSchema config, AdlStore credentialStore) {
		this.config = config;
		this.credentialStore = credentialStore;
	}
	
	/** Returns the configuration document for this object. */
	public final DataTableSchema getConfig() {
		return config;
	}
	
	/** Returns the current session id. */
	private String getSessionId() {
		synchronized (sessionIds) {
			// Null means no login yet, or that a timed-out session was cleared; callApi logs in
			// before any call when it sees null.
			return (String)sessionIds.get(config.getSchemaName());
		}
	}
	
	/** Sets the current session id. */
	private void setSessionId(String sessionId) {
		synchronized (sessionIds) {
			sessionIds.put(config.getSchemaName(), sessionId);
		}
	}
	
	/** 
	 * Requests a listing of the data items in the given table.
	 * @return A result set in JSON format.
	 * @throws ApiException
	 */
	public final JSONObject getTable(String tableId) throws ApiException {
		// On a cache hit, only "rows" is returned; any other fields of the original server
		// response were not kept.
		JSONArray rows = findCachedRows(config.getSchemaName(), tableId);
		JSONObject retVal;
		
		if(rows != null){
			try {
				retVal = new JSONObject();
				retVal.put("rows", rows);
			} catch (JSONException e) {
				throw new ApiException(e);
			}
		} else {
			Map params = new HashMap();
			params.put("table", tableId);
			retVal = callApi("list", params);
			// If the response has no "rows" array, a null entry is cached; its soft reference
			// yields null, so the next lookup expires it.
			rows = retVal.optJSONArray("rows");
			String logicalKey = config.getSchemaName();
			synchronized (tableCache) {
				tableCache.put(logicalKey+"#"+tableId, new CacheEntry(rows));
			}
		}
		
		return retVal;
	}
	
	/**
	 * Creates a new row in the given table.
	 * @return The API call result from the server, as a JSON document.
	 * @throws ApiException
	 */
	public final JSONObject createRow(String tableId, JSONObject row) {
		Map params = new HashMap();
		params.put("table", tableId);
		params.put("row", row.toString());
		JSONObject retval = callApi("create", params);
		// The cache is evicted only after the call returns; if callApi throws, the cached rows
		// stay.
		evictCached(config.getSchemaName(), tableId);
		return retval;
	}
	
	/**
	 * Updates a row in the given table.
	 * @return The API call result from the server, as a JSON document.
	 * @throws ApiException
	 */
	public final JSONObject updateRow(String tableId, JSONObject row) {
		Map params = new HashMap();
		params.put("table", tableId);
		params.put("row", row.toString());
		JSONObject retval = callApi("update", params);
		evictCached(config.getSchemaName(), tableId);
		return retval;
	}
	
	/**
	 * Deletes a row in the given table.
	 * @return The API call result from the server, as a JSON document.
	 * @throws ApiException
	 */
	public final JSONObject deleteRow(String tableId, JSONObject row) {
		Map params = new HashMap();
		params.put("table", tableId);
		params.put("row", row.toString());
		JSONObject retval = callApi("delete", params);
		evictCached(config.getSchemaName(), tableId);
		return retval;
	}
	
	/** Invokes any API call, logging in if necessary. */
	private JSONObject callApi(String apiAction, Map params) {
		try {
			ApiException exception = null;		
			// At most two passes. If the first fails with "SessionTimedOut", the session is
			// cleared and the second pass logs in again. A second timeout ends the loop.
			for(int i = 0; i < 2; i++){
				if(getSessionId() == null){
					List loginParams = new ArrayList();
					loginParams.add(new BasicNameValuePair("action", "login"));
					// Each auth field is read from prefs first, then from the credential store. A
					// value missing in both aborts with AccessDenied before any request is sent.
					for(String credentialField : config.getAuth()){
						// look for a value in the prefs first:
						String credentialValue = AdlApp.getInstance().getPrefs().getString(credentialField, null);
						// if nothing, look in the credential store:
						if(credentialValue == null)
							credentialValue = credentialStore.get(credentialField);
						
						if(credentialValue == null){
							throw new ApiException("AccessDenied", "Could not find value for credential "+credentialField);
						}
						loginParams.add(new BasicNameValuePair(credentialField, credentialValue));
					}
					JSONObject loginResult = sendRequest(loginParams);
					try {
						setSessionId(loginResult.getString("sessionid"));
					} catch (JSONException e) {
						throw new ApiException("InternalError", "Login api did not return a sessionid");
					}
				}
				List actionParams = new ArrayList();
				actionParams.add(new BasicNameValuePair("action", apiAction));
				actionParams.add(new BasicNameValuePair("sessionid", getSessionId()));
				// Values in params must be Strings, or the cast fails.
				for(String param : (Set<String>)params.keySet())
					actionParams.add(new BasicNameValuePair(param, (String)params.get(param)));
	 			try {
					JSONObject rv = sendRequest(actionParams);
					return rv;
				}
				catch(ApiException e){
					if(e.getCode().equals("SessionTimedOut")){
						// clear the session and try again...
						setSessionId(null);
						exception = e;
					}
					else 
						throw e;
				}
			}
			// Reached only when both passes ended in SessionTimedOut.
			throw exception;
		} catch (Throwable t) {
			// Lets the checked ApiException leave methods that do not declare it. Callers receive
			// the original exception, not a wrapper.
			throw DataTableClient.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	/**
	 * Takes the field model and fills in any list fields based on reference tables.
	 * For each reference field, fetches the table and builds a list of id/name pairs from its rows.
	 */
	public final void resolveReferenceFields(DataTable fieldModel) throws ApiException {
		try {
			for(DataTableField field : (List<DataTableField>)fieldModel.getFields()){
				if(field.getReferenceTables() != null) {
					StringTokenizer tableTokens = new StringTokenizer(field.getReferenceTables(), ",");
					List options = new ArrayList();
					while(tableTokens.hasMoreTokens()){
						String tableId = tableTokens.nextToken();
						DataTable tableModel = config.findTable(tableId);
						if(tableModel != null){
							// Goes through getTable, so a reference table is served from the cache
							// while it is fresh.
							JSONArray rows = getTable(tableId).getJSONArray("rows");
							for(int i = 0; i < rows.length(); i++){
								JSONObject row = rows.getJSONObject(i);
								// options is a flat list of id,name pairs. DataTableAdapter reads
								// even indexes as values and odd indexes as labels. A missing id
								// or name throws JSONException, which becomes an ApiException.
								options.add(row.getString(tableModel.getRowId()));
								options.add(row.getString(tableModel.getRowName()));
							}
						} else
							Log.w(logTag, "Unknown table reference "+tableId+" in field "+field.getName());
					}
					// A field whose references are all unknown still gets an empty array.
					field.setListItems((String[])options.toArray(new String[options.size()]));
				}
			}
		}
		catch(JSONException e){
			throw new ApiException(e);
		}
	}
	
	/** sends a request to the api and returns the result */
	private JSONObject sendRequest(List actionParams) throws ApiException {
		try {
			try {
				StringBuffer requestText = new StringBuffer();
				for(Iterator it = actionParams.iterator(); it.hasNext(); ){
					NameValuePair param = (NameValuePair)it.next();
					if(requestText.length() > 0)
						requestText.append(", ");
					// only parameter names are logged, values may hold credentials
					requestText.append(param.getName());
				}
				Log.i(logTag, "DataTableClient.invokeApi: " + config.getApi() + " " + requestText);
				HttpEntity entity = new UrlEncodedFormEntity(actionParams, "UTF-8");
				HttpPost request = new HttpPost(config.getApi());
				request.setEntity(entity);
				HttpResponse response;
				try {
					response = HttpRequests.execute(request);
				} catch (HttpStatusException e) {
					// execute throws on any status but 200: a 401 is AccessDenied, any other IOError
					throw new ApiException(e.getStatusCode() == 401 ? "AccessDenied" : "IOError", e.getReasonPhrase());
				}
				String content = EntityUtils.toString(response.getEntity());
				Log.i(logTag, "DataTableClient.invokeApi response: " + content.length() + " chars");
				// parse the json
				JSONObject result = new JSONObject(content);
				// check to see that the response was successful:
				if(!result.getString("status").equalsIgnoreCase("success")){
					throw new ApiException(result);
				}
				return result;
				
			} catch (ApiException e) {
				throw e;
			} catch (Exception e) {
				throw new ApiException(e);
			}
		} catch (Throwable t) {
			throw DataTableClient.<RuntimeException>rethrowUnchecked(t);
		}
	}
	
	/**
	 * Clears all cached sessions and table data.
	 */
	public static void clearCache(){
		// The two locks are taken one after the other and never nested.
		synchronized (sessionIds) {
			sessionIds.clear();
		}
		synchronized (tableCache) {
			tableCache.clear();
		}
	}
	
	/**
	 * Evicts a given table from the cache.
	 */
	private static void evictCached(String datatableId, String tableId){
		synchronized (tableCache) {
			tableCache.remove(datatableId + "#" + tableId);
		}
	}
	
	/**
	 * Retrieves the rows json array from the cache.
	 */
	private static JSONArray findCachedRows(String datatableId, String tableId){
		// find the expired keys. We can't remove them during the loop, because you can't remove
		// items from a collection you are iterating over.
		List expiredKeys = new ArrayList();
		
		// Lifetime is given in minutes, e.g. "5" gives 300000 ms. A missing or unparseable value
		// keeps the 15-minute default of 900000 ms.
		String cacheLifeMinutesStr = AdlApp.getInstance().getAdlGroup().getProperty("datatablecachelifetime");
		long cacheLife = 15 * 60 * 1000; // 15 minutes
		if(cacheLifeMinutesStr != null){
			try {
				cacheLife = Long.parseLong(cacheLifeMinutesStr) * 60 * 1000;
			}
			catch(Exception e){
			}
		}
		
		// Every lookup first sweeps the whole cache for stale entries.
		synchronized (tableCache) {
			long now = System.currentTimeMillis();
			long expired = now - cacheLife;
			
			for(Iterator it = tableCache.entrySet().iterator(); it.hasNext();){
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String)entry.getKey();
				CacheEntry value = (CacheEntry)entry.getValue();
				// expire if too old, or if the reference is invalid
				if(value.getRowsRef().get() == null || value.getTimestamp() < expired){
					expiredKeys.add(key);
				}
			}
			for(String key : (List<String>)expiredKeys){
				tableCache.remove(key);
			}
		}
		synchronized (tableCache) {
			CacheEntry rows = (CacheEntry)tableCache.get(datatableId+"#"+tableId);
			if(rows != null){
				SoftReference ref = rows.getRowsRef();
				JSONArray arr = ref == null ? null : (JSONArray)ref.get();
				return arr;
			}
		}
		return null;
	}

	/** Rethrows the given throwable without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// With T inferred as RuntimeException, the compiler needs no throws clause for the cast.
		// The RuntimeException return type lets callers write "throw rethrowUnchecked(t)".
		throw (T) thrown;
	}

}
