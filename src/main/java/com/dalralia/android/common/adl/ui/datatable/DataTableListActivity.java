package com.dalralia.android.common.adl.ui.datatable;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

import org.json.JSONArray;

/**
 * Lists the rows of one data table (extra "schemaUrl" = "&lt;schema url&gt;[#&lt;table id&gt;]"),
 * sorted by row name, filtered by the text typed in the search field.
 */
public class DataTableListActivity extends AdlListActivity implements TextWatcher {
	DataTableAdapter adapter;
	DataTableActions actions;
	DataTable schema;

	@Override
	protected int getLayoutId() {
		return LayoutIds.datatable_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("title");
		if(title != null)
			setTitle(title);

		adapter = new DataTableAdapter(this, this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new ItemClickListener(this));
		((EditText)findViewById(ViewIds.searchField)).addTextChangedListener(this);
		findViewById(ViewIds.refresh_button).setOnClickListener(new RefreshClickListener(this));
		findViewById(ViewIds.add_button).setOnClickListener(new CreateClickListener(this));

		// The tab passes the screen's url unchecked.
		if(getIntent().getStringExtra("schemaUrl") == null)
			showError("Missing url attribute for screen element in ADL.");
		else
			refreshList();
	}

	public final DataTableActions getActions() {
		return actions;
	}

	/** Loads the schema and the table's rows in the background. */
	final void refreshList() {
		dispatchAction(new DataTableListTask(getIntent().getStringExtra("schemaUrl"), getIntent().getStringExtra("adlScreen")), "Loading");
	}

	/** Shows the loaded rows; called by DataTableListTask. */
	final void showRows(DataTableClient client, DataTable table, JSONArray rows) {
		schema = table;
		if(actions == null)
			actions = new DataTableActions(this, client, getIntent().getStringExtra("schemaUrl"), getIntent().getStringExtra("adlScreen"));
		findViewById(ViewIds.error_text).setVisibility(View.GONE);
		findViewById(ViewIds.add_button).setVisibility(table.allowsAction("create") ? View.VISIBLE : View.GONE);
		adapter.setRows(rows);
	}

	final void showError(String message) {
		TextView errorText = (TextView)findViewById(ViewIds.error_text);
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A row was created, updated or (result 1001) deleted: the client evicted the table, so
		// this reloads it.
		if(resultCode == RESULT_OK || resultCode == 1001)
			refreshList();
	}

	public void afterTextChanged(Editable s) {
		adapter.setFilter(s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int before, int start, int count) {
	}
}
