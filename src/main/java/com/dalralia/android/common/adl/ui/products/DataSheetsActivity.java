/*
 * Shows a list of data sheets passed in as a JSON string extra. onCreate parses that string into
 * entries sorted by title, binds them through DataSheetAdapter, and sets a click listener that
 * opens the tapped sheet.
 */
package com.dalralia.android.common.adl.ui.products;

import android.os.Bundle;
import android.util.Log;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class DataSheetsActivity extends AdlListActivity {

	private static final String tag = DataSheetsActivity.class.getName();
	
    @Override
    public final int getLayoutId() { return LayoutIds.dataSheets; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonDataSheets = getIntent().getStringExtra("jsonDataSheets");
		DataSheet[] items;
		try {
			items = parseDataSheets(new JSONArray(jsonDataSheets));
		} catch (JSONException e) {
			Log.w(tag, "Error parsing data sheets", e);
			items = new DataSheet[0];
		}
		
		final DataSheetAdapter adapter = new DataSheetAdapter(this, this, items);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new DataSheetClickListener(this));
    }

    /**
     * Each element must be an object; one bad element throws and aborts the whole parse. The
     * result is sorted by title.
     */
    private DataSheet[] parseDataSheets(JSONArray json) throws JSONException {
		DataSheet[] ray = new DataSheet[json.length()];
		for (int i = 0; i < ray.length; i++) {
		    ray[i] = new DataSheet(json.getJSONObject(i));                 
		}
		Arrays.sort(ray, new DataSheetComparator(this));
		return ray;
    }
}
