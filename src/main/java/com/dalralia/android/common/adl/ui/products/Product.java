/*
 * Represents one product from the product service and loads the full product list. fetchAll asks
 * the shared JsonClient for all products, builds one Product per array element and returns them
 * sorted by web name. A separate public constructor builds a placeholder that carries only an
 * error message.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Product {

    private String imageUrl;
    private String webName;
    private String descr;
    private String screenId;
    private String code;
    private String category;
    /**
     * True only for placeholders built from an error message; their other fields stay null.
     */
    private boolean error;

    private Product(JSONObject obj) {
    	this.error = false;
        // optString returns an empty string for absent keys, so a parsed product gets empty text
        // rather than null for missing fields.
        imageUrl = obj.optString("IMAGE_URL");
        webName = obj.optString("WEB_NAME");
        descr = obj.optString("DESCR");
        screenId = obj.optString("SCREEN_ID");
        code = obj.optString("CODE");
        category = obj.optString("CATEGORY");
     }

    // Constructs a placeholder entry that carries an error message.
    public Product(String errorMsg) {
        this.error = true;
        webName = errorMsg;
    }

    public final boolean isError() {
        return this.error;
    }

    public final String getImageUrl() {
        return imageUrl;
    }
    
    public final String getWebName() {
        return webName;
    }
    
    public final String getDescr() {
        return descr;
    }
    
    public final String getScreenId() {
        return screenId;
    }
    
    public final String getCode() {
        return code;
    }
    
    public final String getCategory() {
        return category;
    }

    /**
     * Case-sensitive lexicographic order of web names, as String.compareTo defines it.
     */
    final public int compareByWebName(Product p2) {
        return this.webName.compareTo(p2.webName);
    }

    public static Product[] fetchAll() throws JSONException {
    	final JSONObject keyValue = new JSONObject();
    	keyValue.put("allProducts", "ALL");
        JSONArray json = JsonClient.getInstance().fetchJson("productJson", keyValue);
        return parseProducts(json);
    }

    /**
     * Every element must be a JSON object; otherwise getJSONObject throws and no products are
     * returned.
     */
    private static Product[] parseProducts(JSONArray json) throws JSONException {
	    Product[] ray = new Product[json.length()];
 		for (int i = 0; i < ray.length; i++) {
		    ray[i] = new Product(json.getJSONObject(i));                 
		}
		Arrays.sort(ray, new ProductComparator());
		return ray;
    }

}
