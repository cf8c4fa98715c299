package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.auth.DrupalSessionClient;
import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.xmlrpc.XmlRpcValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * Loads and saves nodes and metadata from the Drupal service, caching the node lists.
 * <p>
 * An ADL Screen is required because it contains configuration values.
 */
public final class DrupalNodeService {
	private DrupalSessionClient xmlRpcClient;
	private AdlSection adlScreen;
	
	
	/** Allocates a cache for ADL nodes. */
	public static void initCache(Context context) {
		// Must run before any selectNodes, loadNodes or cacheNodes call, because those look the
		// cache up by NodeCache.serviceId and cast it.
		FileCache.register(new NodeCache(context.getCacheDir()));
	}

	/** 
	 * Creates a connection to Drupal.  An error is thrown if there is insufficient configuration 
	 * for Drupal.
	 * @param screen the section for which content will be downloaded.
	 */
	public DrupalNodeService(AdlSection screen) {
		this.adlScreen = screen;
		
		// Read the Drupal connection settings from the applet.
		Applet group = AdlApp.getInstance().getAdlGroup();
		// Every connection setting is required. A missing one throws IllegalArgumentException
		// before any client is created.
		String domain = group.get("drupaldomain");
		if (domain == null) {
			throw new IllegalArgumentException("Applet is missing drupaldomain property");
		}
		String apiKey = group.get("drupalapikey");
		if (apiKey == null) {
			throw new IllegalArgumentException("Applet is missing drupalapikey property");
		}
		String servicesUrl = group.get("drupalservicesurl");
		if (servicesUrl == null) {
			throw new IllegalArgumentException("Applet is missing drupalserviceurl property");
		}
		// replaceAll treats "plist" as a pattern and replaces every occurrence, so
		// ".../services/plist" becomes ".../services/xmlrpc".
		String rpcServicesUrl = servicesUrl.replaceAll("plist", "xmlrpc");

		// Create the XML-RPC client for Drupal.
		this.xmlRpcClient = new DrupalSessionClient(domain, apiKey, rpcServicesUrl);
	}
	
	private String getCategoryTypeTid() {
		String tid = adlScreen.get("categorytypetid");
		if (tid == null) {
			throw new IllegalArgumentException(
					"Drupal ADL screen is missing the categorytypetid property.");
		}
		return tid;
	}
	
    
    // ------------------------------ Nodes ------------------------------
    
	/**
	 * Retrieves nodes associated with a particular category.
	 * <p>
	 * The operation uses the cache to reduce network traffic when it is available.
	 * <p>
	 * @param selectedTid the category ID.
	 * @param categoryName the name of this category.
	 * @param cacheOnly true to reload the nodes from the Drupal Services API even if they are 
	 * cached, false to reload them only if there is no cache.
	 * @return a non-null list.  If there are no nodes, the list is empty.
	 */
	public final List selectNodes(String selectedTid, String categoryName, boolean cacheOnly) {
		// The query list doubles as the cache key. categoryName is not part of it, so the same tid
		// maps to the same entry whatever name is passed.
		List query = buildNodeQuery(selectedTid);
		NodeCache cache = (NodeCache) FileCache.getInstance(NodeCache.serviceId);
		// Look up cache
		String queryKey = NodeCache.buildCacheKey(query);
		List results = cache.getCachedNodes(queryKey);
		
		// When cacheOnly is true, the server is queried even if a cached list exists. Otherwise
		// only a missing cache entry triggers a request.
		if (results == null || cacheOnly) {
			// No cache exists or cache refresh forced.  Get data from server.
			List resultList = xmlRpcClient.request("taxonomy.selectNodes", query);
			// Type 1 with an empty string means no result
	        if (resultList.size() == 0 || 
	            ((XmlRpcValue) resultList.get(0)).getType() == 1 &&
	            ((XmlRpcValue) resultList.get(0)).getString().equals("")) {
	        	// An empty result is still cached below, so later calls with cacheOnly false
	        	// return it without a request.
	        	results = new ArrayList();
	        	
	        } else {
	        	// The properties below are required only once the server returns nodes. An empty
	        	// response needs none of them.
	        	List array = ((XmlRpcValue) resultList.get(0)).getList();
	        	results = new ArrayList();
	        	String categoryTypeTid = getCategoryTypeTid();
	        	String appletVid = AdlApp.getInstance().getAdlGroup().get("drupalappletvid");
	        	if (appletVid == null) {
	        		throw new IllegalArgumentException(
	        				"ADL applet is missing the drupalappletvid property.");
	        	}
	        	String tids = adlScreen.get("contenttypetids");
	        	if (tids == null) {
	        		throw new IllegalArgumentException("Drupal screen is missing contenttypes property");
	        	}
	        	List contentTypes = StringUtils.splitOn(tids, ',');
	        	String contentTypesVid = adlScreen.get("contenttypesvid");
	        	if (contentTypesVid == null) {
	        		throw new IllegalArgumentException(
	        				"Drupal ADL screen is missing the contenttypesvid property.");
	        	}
	        	// These three are optional. When one is absent, the matching term check is skipped
	        	// and no node is marked secure.
	        	String sourceContentTypeVid = AdlApp.getInstance().getAdlGroup().get("sourcecontenttypevid");
	        	String docSecurityVid = AdlApp.getInstance().getAdlGroup().get("documentsecurityvid");
	        	String secDocTid = AdlApp.getInstance().getAdlGroup().get("securedocumenttid");

	        	Iterator iter = array.iterator();
	            while (iter.hasNext()) {
	                XmlRpcValue val = (XmlRpcValue) iter.next();
	                Map node = val.getMap();
	                XmlRpcValue sticky = (XmlRpcValue) node.get("sticky");
	                // Skip "sticky" nodes from the main list
	                if (sticky != null && sticky.getString() != null && 
	                    sticky.getString().equals("1")) {
	                	continue;
	                }
	                // Filter content types
	                XmlRpcValue taxMap = (XmlRpcValue) node.get("taxonomy");
	                // Nodes with no taxonomy can never match a location and are dropped.
	                if (taxMap == null) {
	                	continue;
	                }
	                boolean locationMatch = false;
	                Map terms = null;
	                Map sourceContentType = null;
	                boolean isSecDoc = false;
	                // The terms come back either as an array (type 7) or as a struct.
	                Iterator termRawIter;
	                if (taxMap.getType() == 7) {
	                	termRawIter = taxMap.getList().iterator();
	                } else {
	                	termRawIter = taxMap.getMap().values().iterator();
	                }
	                // The else-if order matters. A term in the applet vocabulary, or the category
	                // type term, is never taken as the content type, even if its tid equals
	                // selectedTid. If several terms match selectedTid, the last one wins.
	                while (termRawIter.hasNext()) {
		                Map term = ((XmlRpcValue) termRawIter.next()).getMap();
		                XmlRpcValue vidRpcValue = (XmlRpcValue) term.get("vid");
		                if (vidRpcValue == null) {
		                	continue;
		                }
		                String curTid = ((XmlRpcValue) term.get("tid")).getString();
		                String curVid = vidRpcValue.getString();
		                if (curVid.equals(appletVid)) {
		                	locationMatch = true;
		                } else if (curTid.equals(categoryTypeTid)) {
		                	// Skip "Category" locations
		                } else if (sourceContentTypeVid != null && curVid.equals(sourceContentTypeVid)) {
		                	// Remember the source content type term.
		                	sourceContentType = term;
		                } else if (docSecurityVid != null && curVid.equals(docSecurityVid)) {
		                	// If doc is secured, set flag
		                	if (secDocTid != null && curTid.equals(secDocTid)) {
		                		isSecDoc = true;
		                	}
		                	
	                	} else if (curTid.equals(selectedTid)) {
	                		// We're displaying this node in the context of the passed-in TID, so 
	                		// select its content type.
	                		terms = term;
		                }
	                }
	                // A node is kept only if it has a term in the applet vocabulary and a term for
	                // selectedTid. That term's tid must be listed in contenttypetids, and its vid
	                // must equal contenttypesvid.
	                if (locationMatch && terms != null) {
	                	// Get the content type term for this node
		                String tid = ((XmlRpcValue) terms.get("tid")).getString();
		                String vid = ((XmlRpcValue) terms.get("vid")).getString();
		                // Check that it is one of the configured content types
		                boolean typeValid = false;
		                
		                Iterator contentTypesIterator = contentTypes.iterator();
		                while (contentTypesIterator.hasNext()) {
		                	if (tid.equals((String) contentTypesIterator.next())) {
		                		typeValid = true;
		                		break;
		                	}
		                }
		                if (typeValid && contentTypesVid.equals(vid)) {
		                    // Create new node object
		                	DrupalNode drupalNode = new DrupalNode(node, terms, categoryName, sourceContentType, isSecDoc);
		                    
		                    // Votes are optional in the response. When present, they are read with
		                    // the same rules as loadVotes.
		                    if (node.containsKey("votes")) {
		                    	XmlRpcValue raw = (XmlRpcValue) node.get("votes");
		                    	if (raw != null) {
		                    		readVotes(drupalNode, raw.getMap());
		                    	}
		                    }
		                    // Add to list of results
	                        results.add(drupalNode);
		                }
	                }
	            }
	        }
            // Put results in cache
            cache.putNodes(queryKey, results);
		}
        return results;
	}

	/** 
	 * Loads nodes from the cache corresponding with the specified 
	 * {@link #selectNodes(String,String,boolean)} operation.
	 * 
	 * @param selectedTid the category ID.
	 * @return the results, or null if they aren't in the cache.
	 */
	public final List loadNodes(String selectedTid) {
		// Returns null when nothing is cached. An empty list means an empty result was cached.
		List query = buildNodeQuery(selectedTid);
		NodeCache cache = (NodeCache) FileCache.getInstance(NodeCache.serviceId);
		// Look up cache
		String queryKey = NodeCache.buildCacheKey(query);
		List results = cache.getCachedNodes(queryKey);
		return results;
	}
	
	
	/** 
	 * Stores a list of nodes in the cache corresponding to the specified 
	 * {@link #selectNodes(String,String,boolean)} operation.
	 */
	public final void cacheNodes(String selectedTid, List results) {
		// Uses the same key as selectNodes, so the stored list replaces the cached result for that
		// tid.
		List query = buildNodeQuery(selectedTid);
		NodeCache cache = (NodeCache) FileCache.getInstance(NodeCache.serviceId);
		String queryKey = NodeCache.buildCacheKey(query);
		cache.putNodes(queryKey, results);
	}
	
	
	// ------------------------------ Actions ------------------------------
	
	
    /**
     * Loads votes for the specified node.  The vote count and raw values are updated in the result.
	 */
	public final void loadVotes(DrupalNode result) {
		// Rating and count are zeroed first, so a response without a value leaves them at 0
		// instead of keeping stale numbers.
		result.setRating(0);
    	result.setRatingCount(0);
    	
    	// Assemble values
    	List args = new ArrayList();
    	args.add(new XmlRpcValue("node"));
    	args.add(new XmlRpcValue(result.getNid()));
        
        // Get values from Drupal
    	List resultList = xmlRpcClient.request("votingapi.getContentVotes", args);
        // Read into result
        Map nodeVoteMap = ((XmlRpcValue) resultList.get(0)).getMap();
        readVotes(result, nodeVoteMap);		
	}

	/** Casts a vote for this node and refreshes the vote information. */
	public final void setVote(DrupalNode node, String voteValue) {
    	// Assemble values
    	List args = new ArrayList();
        args.add(new XmlRpcValue("node"));
        args.add(new XmlRpcValue(node.getNid()));
        // voteValue is passed through as a string. RatingSaveListener sends the star rating as a
        // percentage.
        args.add(new XmlRpcValue(voteValue));
        // Get values from Drupal
    	List resultList = xmlRpcClient.request("votingapi.setVote", args);
    	// Read into result
        Map nodeVoteMap = ((XmlRpcValue) resultList.get(0)).getMap();
    	readVotes(node, nodeVoteMap);
	}

	/**
	 * Increments the number of page views for this node.
	 */
	public final void incrementPageViews(DrupalNode node) {
		// The new count is computed locally and sent as an absolute value, so a node with 41 views
		// sends "42". The node is updated only after the request returns, so a failure leaves it
		// unchanged.
		int oldPageViews = node.getPageViews();
		int newPageViews = oldPageViews + 1;
		// Assemble values
        List args = new ArrayList();
        args.add(new XmlRpcValue("node"));
        args.add(new XmlRpcValue(node.getNid()));
        args.add(new XmlRpcValue("" + newPageViews));
        // Send values to Drupal
    	xmlRpcClient.request("votingapi.setPageViews", args);
    	// Read into result
		node.setPageViews(newPageViews);
	}

	// ------------------------------ Implementation ------------------------------
	
	
	private List buildNodeQuery(String selectedTid) {
		// Params to filter based on fields
		List params = new ArrayList();
		// The order is applet term, category type, selected tid, then the filter terms. The whole
		// list forms the cache key, so any change here leaves lists cached under the old query
		// unreachable.
		params.add(new XmlRpcValue(makeTaxonomyTermsParamList(selectedTid)));
		// Term matches
		List termTypes = new ArrayList();
		params.add(new XmlRpcValue(termTypes));
		// Remaining query arguments, ending with the sort order
		params.add(new XmlRpcValue("and"));
		params.add(new XmlRpcValue("0"));
		params.add(new XmlRpcValue(new Integer(0)));
		params.add(new XmlRpcValue("n.sticky DESC, n.created DESC"));

		return params;
	}
	
	/** 
	 * Builds the list of term IDs to filter on: the applet term, the category type term, the 
	 * selected term and, if specified in the ADL section, the filter terms.
	 */
	private final List makeTaxonomyTermsParamList(String selectedTid) {
		List args = new ArrayList();
		String appletTid = AdlApp.getInstance().getAdlGroup().get("drupalapplettid");
		if (appletTid == null) {
			throw new IllegalArgumentException("ADL applet is missing the drupalapplettid property.");
		}
		args.add(new XmlRpcValue(appletTid));
		String categoryTypeTid = getCategoryTypeTid();
		args.add(new XmlRpcValue(categoryTypeTid));
		args.add(new XmlRpcValue(selectedTid));
		String filterTids = adlScreen.get("filtertids");
		if (filterTids != null) {
			// filtertids is sent as one value, not split on commas.
			args.add(new XmlRpcValue(filterTids));
		}
		return args;
	}

	private static final void readVotes(DrupalNode node, Map nodeVoteMap) {
		// Both "average" and "count" must be present in the map. A value that is not a struct
		// leaves the existing rating untouched.
		XmlRpcValue average = (XmlRpcValue) nodeVoteMap.get("average");
		// Type 8 is a struct
		if (average.getType() == 8) {
			XmlRpcValue val = (XmlRpcValue) average.getMap().get("value");
			if (val != null) {
				// Could be a double (type 4), integer (type 2), or string.
				if (val.getType() == 4) {
					node.setRating(val.getDouble());
				} else if (val.getType() == 2) {
					node.setRating((double) val.getInt());
				} else {
					// Any other type is read as text, and a non-numeric string throws
					// NumberFormatException.
					node.setRating(Double.parseDouble(val.getString()));
				}
			}
		}
		XmlRpcValue count = (XmlRpcValue) nodeVoteMap.get("count");
		if (count.getType() == 8) {
			XmlRpcValue val = (XmlRpcValue) count.getMap().get("value");
			if (val != null) {
				if (val.getType() == 2) {
					node.setRatingCount(val.getInt());
				} else {
					node.setRatingCount(Integer.parseInt(val.getString()));
				}
			}
		}
	}

}
