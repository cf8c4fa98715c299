/*
 * Represents one data sheet parsed from a JSON object, keeping its title and link and ordering
 * sheets by title.
 */
package com.dalralia.android.common.adl.ui.products;

import org.json.JSONException;
import org.json.JSONObject;

final class DataSheet {

    private String title;
    private String url;

    /**
     * Both keys are read with getString, so a missing TITLE or DATASHEET_URL throws JSONException
     * instead of leaving a null field.
     */
    public DataSheet(JSONObject obj) throws JSONException {
         title = obj.getString("TITLE");
         url = obj.getString("DATASHEET_URL");
    }
    
    public final String getTitle() {
        return title;
    }
    
    public final String getUrl() {
        return url;
    }

    final public int compareByTitle(DataSheet p2) {
        return this.title.compareTo(p2.title);
    }

}
