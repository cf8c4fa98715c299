package com.dalralia.android.common.adl.ui.drupal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.xmlrpc.XmlRpcValue;

/** Caches XML-RPC responses. */
final class NodeCache extends FileCache {
	/** The name of the node cache. */
	public static final String serviceId = "cmsSelectNodes";
	
	public NodeCache(File cacheRoot) {
		super(serviceId, cacheRoot, -1, -1);
	}

	/** 
	 * Creates a unique identifier for the XML-RPC-encoded parameters.  The individual parameters 
	 * are encoded as a string from which the key is derived.
	 */
	public static String buildCacheKey(List queryParams) {
		// The same parameters in the same order give the same key. Reordering them produces a
		// different key.
		StringBuilder builder = new StringBuilder();
		Iterator iter = queryParams.iterator();
		while (iter.hasNext()) {
			builder.append( ((XmlRpcValue) iter.next()).toXml() );
		}
		// Derive the cache key
		String digest = builder.toString();
		String md5 = FileCache.keyFor(digest); 
		return md5;
	}

	
	
	/** Loads cached responses to an XML-RPC call, or null if there is no cached value. */
	public final List getCachedNodes(String fileKey) {
    	byte[] cachedData= null;
    	// read yields null when no entry exists. That null is passed on, so callers can tell "not
    	// cached" apart from an empty list.
    	cachedData = this.read(fileKey);
	    if (cachedData != null) {
	    	// Interpret the raw XML.
	        XmlRpcValue rawResult = XmlRpcValue.parse(cachedData);
	        List array = rawResult.getList();
	        Iterator iter = array.iterator();
	        List retval = new ArrayList();
	        while (iter.hasNext()) {
	            // Parse out a node from hashmap with key/value pairs:
	            XmlRpcValue item = (XmlRpcValue) iter.next();
	            // Each item is a value produced by DrupalNode.toValue in putNodes.
	            DrupalNode drupalNode = new DrupalNode(item);
	            retval.add(drupalNode);
	        }
			
	        return retval;
	        
	    } else {
	    	// No cached value
	    	return null;
	    }
	}

	/** Persists the list. */
	public final void putNodes(String queryKey, List result) {
        try {
	        // Wrap the nodes in a single XML-RPC value.
    	    List nodes = new ArrayList();

        	// Every element must be a DrupalNode; otherwise ClassCastException is thrown before
        	// anything is written.
        	for (Object o : result) {
        		DrupalNode n = (DrupalNode) o;
        		nodes.add(n.toValue());
    	    }
    	    String xmlResults = new XmlRpcValue(nodes).toXml();
			// UTF-8 is the XML default, so output accordingly.
			byte[] bytes = xmlResults.getBytes("UTF-8");
			this.write(queryKey, bytes);
			
        } catch (UnsupportedEncodingException e) {
        	// According to the Java spec, UTF-8 is supported.
        	throw new RuntimeException(e);
		}
	}

}
