/*
 * Adapts an array of data sheets to a list using the platform's single-line item layout, so each
 * row shows only the sheet's title.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class DataSheetAdapter extends ArrayAdapter {

	final DataSheetsActivity activity;

	DataSheetAdapter(DataSheetsActivity activity, Context context, DataSheet[] items) {
		super(context, android.R.layout.simple_list_item_1, items);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list supplies one; otherwise inflates a new row without
		// attaching it, because the list adds the returned view itself.
		View v;
		if (convertView != null)
			v = convertView;
		else 
		    v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		DataSheet item = (DataSheet)this.getItem(position);
        TextView tvTitle = (TextView)v.findViewById(android.R.id.text1);
        tvTitle.setText(item.getTitle());
		return v;
	}

}
