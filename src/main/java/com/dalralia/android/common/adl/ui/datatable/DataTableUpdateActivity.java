/*
 * Form screen that edits one row. The base class loads the table and client, then showContent
 * builds an InputForm from the table's fields and prefills it from itemData. Save validates the
 * form, merges its values into the row and runs DataTableSaveTask. On success showSaved returns
 * the saved row as the activity result and closes the screen. form stays null until showContent
 * runs, so the save handler and the dialog hooks depend on that load having finished.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.form.BaseField;
import com.dalralia.android.common.adl.ui.form.InputForm;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates (extra action "create") or updates (action "update", row in itemData) one row through
 * a form of the table's fields.
 */
public class DataTableUpdateActivity extends DataTableItemActivity implements View.OnClickListener {
	InputForm form;

	@Override
	protected int getLayoutId() {
		return LayoutIds.datatable_update;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listeners are set here, but Save only reaches the form after showContent has created
		// it, and showContent enables the button as its last step.
		findViewById(ViewIds.save_button).setOnClickListener(this);
		findViewById(ViewIds.cancel_button).setOnClickListener(this);
	}

	final void showContent() {
		LinearLayout layout = (LinearLayout)findViewById(ViewIds.form_layout);
		// Clearing the layout first keeps a second showContent call from stacking a second form
		// under the first.
		layout.removeAllViews();
		form = new InputForm(this, layout, schema.getFields());
		// An update starts from the row's values, a create from the fields' own.
		JSONObject row = getRow(getIntent().getExtras());
		if(row != null){
			for(DataTableField field : (List<DataTableField>)schema.getFields()){
				BaseField input = form.findInput(field.getName());
				if(input != null && row.has(field.getName()))
					input.findInput(row.optString(field.getName()));
			}
		}
		findViewById(ViewIds.save_button).setEnabled(true);
	}

	public void onClick(View v) {
		if(v.getId() == ViewIds.cancel_button)
			finish();
		else if(v.getId() == ViewIds.save_button){
			form.validateAll();
			// A valid form is saved as a create only for action "create"; any other action, null
			// included, sends an update.
			if(form.isValid())
				dispatchAction(new DataTableSaveTask(records, schema.getId(), collectRow(), "create".equals(getIntent().getStringExtra("action"))), "Saving");
			else
				showError("Please correct the errors below");
		}
	}

	/** The row to send: the original row (if any) with the form's values. */
	final JSONObject collectRow() {
		// Starting from the original row keeps any of its keys that the form does not cover.
		JSONObject row = getRow(getIntent().getExtras());
		if(row == null)
			row = new JSONObject();
		try {
			for(DataTableField field : (List<DataTableField>)schema.getFields()){
				String type = field.getType();
				// Fields of these four types, matched case-insensitively, are never written into
				// the row.
				if(type.equalsIgnoreCase("header1") || type.equalsIgnoreCase("header2") || type.equalsIgnoreCase("info") || type.equalsIgnoreCase("submit"))
					continue;
				// Without an input, a value already in the row is kept, and the field's own value
				// only fills a gap: with row {"id":7} and no id input, id stays 7.
				BaseField input = form.findInput(field.getName());
				if(input != null)
					row.put(field.getName(), input.getContext());
				else if(!row.has(field.getName()) && field.getValue() != null)
					row.put(field.getName(), field.getValue());
			}
		} catch (JSONException e) {
			// A failing put stops the save with an unchecked exception instead of sending a
			// partial row.
			throw new IllegalArgumentException(e);
		}
		return row;
	}

	/** Returns the saved row to the calling screen. */
	final void showSaved(JSONObject row) {
		setResult(RESULT_OK, new Intent().putExtra("itemData", row.toString()));
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The form answers for its own dialog ids; a null form or an id the form does not handle
		// falls back to the activity's default.
		Dialog d = form != null ? form.createDialog(id) : null;
		if(d == null)
			d = super.onCreateDialog(id);
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		if(form != null)
			form.prepareDialog(id, d);
	}
}
