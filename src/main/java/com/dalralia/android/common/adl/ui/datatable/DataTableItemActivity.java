package com.dalralia.android.common.adl.ui.datatable;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens for one row (extras schemaUrl, adlScreen, itemData, action): loads the
 * schema with DataTableItemTask, which then calls showContent and applyItemTitle.
 */
public abstract class DataTableItemActivity extends AdlActivity {
	DataTableSchema dialogHost;
	DataTable schema;
	DataTableClient records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dispatchAction(new DataTableItemTask(getIntent().getStringExtra("schemaUrl"), getIntent().getStringExtra("adlScreen"), getIntent().getExtras()), "Loading");
	}

	/** Fills the screen once schema and records are set. */
	abstract void showContent();

	/** Titles the screen with the row's name, or "New row" when there is no row. */
	final void applyItemTitle(Bundle extras) {
		JSONObject row = getRow(extras);
		setTitle(row != null ? row.optString(schema.getRowName()) : "New row");
	}

	/** Returns the row passed as "itemData" in the given extras, or null. */
	static JSONObject getRow(Bundle extras) {
		String itemData = extras.getString("itemData");
		if(itemData == null)
			return null;
		try {
			return new JSONObject(itemData);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Bad itemData: " + itemData, e);
		}
	}

	final void showError(String message) {
		TextView errorText = (TextView)findViewById(ViewIds.error_text);
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
	}
}
