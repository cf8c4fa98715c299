/*
 * Read-only screen for one row. showContent lists each visible field's label in bold with its
 * value formatted by type, and shows the edit and delete buttons only for actions the table
 * allows. Button clicks go to a DataTableActions built on the loaded client. When the update
 * screen returns a saved row, onActivityResult puts it into the intent's itemData, redraws the
 * screen and title, and sets RESULT_OK so that the calling list reloads.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.form.DateUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** Shows one row read-only, with update and delete as the table allows. */
public class DataTableViewActivity extends DataTableItemActivity implements View.OnClickListener {
	DataTableActions actions;

	@Override
	protected int getLayoutId() {
		return LayoutIds.datatable_view;
	}

	public final DataTableActions getActions() {
		return actions;
	}

	final void showContent() {
		// A new DataTableActions is made on each redraw, so it works with the current client and
		// screen extras.
		actions = new DataTableActions(this, records, getIntent().getStringExtra("schemaUrl"), getIntent().getStringExtra("adlScreen"));
		JSONObject row = getRow(getIntent().getExtras());

		LinearLayout fieldsView = (LinearLayout)findViewById(ViewIds.fields);
		// Clearing first lets a redraw after an update replace the old values instead of adding
		// them below.
		fieldsView.removeAllViews();
		for(DataTableField field : (List<DataTableField>)schema.getFields()){
			if(field.isHidden())
				continue;
			TextView label = new TextView(this);
			label.setText(field.getLabel());
			label.setTypeface(Typeface.DEFAULT_BOLD);
			fieldsView.addView(label);
			TextView value = new TextView(this);
			// A field missing from the row is formatted from the empty string.
			value.setText(formatValue(field, row.optString(field.getName(), "")));
			fieldsView.addView(value);
		}

		View editButton = findViewById(ViewIds.editButton);
		editButton.setVisibility(schema.allowsAction("update") ? View.VISIBLE : View.GONE);
		editButton.setOnClickListener(this);
		View deleteButton = findViewById(ViewIds.deleteButton);
		deleteButton.setVisibility(schema.allowsAction("delete") ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(this);
	}

	/** Formats a value by field type, as the row list does. */
	static String formatValue(DataTableField field, String value) {
		String type = field.getType();
		if(type.equals("date") || type.equals("datetime") || type.equals("time")){
			// The two flags ask for a date part unless the type is time, and for a time part
			// unless it is date, so datetime asks for both; a result of 0 is shown as empty text.
			long millis = DateUtils.parseDate(value, field.getFormat(), !type.equals("time"), !type.equals("date"));
			if(millis == 0)
				return "";
			DateFormat format;
			if(type.equals("date"))
				format = DateFormat.getDateInstance(DateFormat.MEDIUM);
			else if(type.equals("time"))
				format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			else
				format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			return format.format(new Date(millis));
		}
		// An empty or "0" value reads No, and anything else reads Yes, for example "1".
		if(type.equals("checkbox"))
			return (value.equals("") || value.equals("0")) ? "No" : "Yes";
		if(type.equals("radio") || type.equals("picklist") || type.equals("multipicklist")){
			// each value by its label; multipicklist values are comma-separated, one a line
			String[] values = type.equals("multipicklist") ? value.split(",") : new String[] { value };
			StringBuilder labels = new StringBuilder();
			for(String item : values){
				String label = type.equals("multipicklist") ? item.trim() : item;
				// getListItems is read as value, label pairs, and i + 1 < length skips an unpaired
				// last entry. With items {"r","Red","g","Green"}, multipicklist "r, g" becomes Red
				// and Green on two lines, and a value with no match is shown as it is.
				for(int i = 0; i + 1 < field.getListItems().length; i += 2){
					if(label.equals(field.getListItems()[i])){
						label = field.getListItems()[i+1];
						break;
					}
				}
				if(labels.length() > 0)
					labels.append("\n");
				labels.append(label);
			}
			return labels.toString();
		}
		return value;
	}

	public void onClick(View v) {
		// The row is re-read from the intent, so after an update these actions get the saved row.
		JSONObject row = getRow(getIntent().getExtras());
		if(v.getId() == ViewIds.editButton)
			actions.startUpdate(row);
		else if(v.getId() == ViewIds.deleteButton)
			actions.confirmDelete(row);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The update screen returns the saved row: show it, and have the list reload.
		if(resultCode == RESULT_OK && data != null && schema != null){
			// The schema check skips this before the load has finished, since showContent reads
			// the table's fields.
			getIntent().putExtra("itemData", data.getStringExtra("itemData"));
			showContent();
			applyItemTitle(getIntent().getExtras());
			setResult(RESULT_OK);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids that actions does not handle, and any id before actions exists, fall back to
		// the activity.
		Dialog d = actions != null ? actions.createDialog(id) : null;
		if(d == null)
			d = super.onCreateDialog(id);
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		if(actions != null)
			actions.prepareDialog(id, d);
	}
}
