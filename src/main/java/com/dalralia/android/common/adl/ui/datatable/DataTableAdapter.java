/*
 * Supplies the rows shown by DataTableListActivity. setRows copies a JSONArray into an array,
 * sorts it by the schema's row-name field with RowComparator, then reapplies the stored filter to
 * rebuild filteredRows. Counts, items and views all come from filteredRows, so the filter text
 * survives later setRows calls. getView renders the title plus one TextView per listInfo entry,
 * turning dates, checkbox flags and list codes into display text.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.form.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ListAdapter for DataTable items. 
 */
final class DataTableAdapter extends BaseAdapter {
	final DataTableListActivity listActivity;
	private LayoutInflater inflater;
	private JSONObject[] rows;
	private List filteredRows;
	private String filter;
	
	/**
	 * Creates an adapter for the rows of the given activity.
	 * @param activity
	 * @param context
	 */
	public DataTableAdapter(DataTableListActivity activity, Context context) {
		this.listActivity = activity;
		this.inflater = LayoutInflater.from(context);
		this.filteredRows = new ArrayList();
		// rows is still null here, so the filtered list stays empty until setRows is first called.
		applyFilter(null);
	}

	/**
	 * Returns the number of rows of data in the result set.
	 */
	public int getCount() {
		return filteredRows.size();
	}

	/**
	 * Returns a row object.
	 */
	public Object getItem(int pos) {
		JSONObject row = (JSONObject)filteredRows.get(pos);
		return row;
	}

	/**
	 * Gets the rowid of the given row.
	 */
	public long getItemId(int pos) {
		// Ids are positions in the filtered list, so the same row gets a different id after the
		// filter or the rows change.
		return pos;
	}

	/**
	 * Returns a view of the given row.
	 */
	public View getView(int pos, View recycled, ViewGroup parent) {
		// Inflation happens only when there is no recycled view; a reused view keeps its old
		// detail lines until they are cleared below.
		if(recycled == null)
			recycled = inflater.inflate(LayoutIds.datatable_list_item, parent, false);
		// populate the view...
		JSONObject row = (JSONObject)filteredRows.get(pos);
		
		TextView titleView = (TextView)recycled.findViewById(ViewIds.title);
		titleView.setText(row.optString(listActivity.schema.getRowName()));
		
		LinearLayout detailsTab = (LinearLayout)recycled.findViewById(ViewIds.details);
		// Without this, each reuse of a view would add a second set of detail lines under the
		// previous row's.
		detailsTab.removeAllViews();
		
		for(String infoField : (List<String>)listActivity.schema.getListInfo()){
			int maxLines = 1;
			// An entry may carry a line limit after a colon, e.g. "notes:3" shows field notes in
			// up to 3 lines; "notes:x" keeps the limit at 1 but still strips the suffix.
			int colon = infoField.indexOf(':'); 
			if(colon >= 0){
				try {
					maxLines = Integer.parseInt(infoField.substring(colon+1));
				}
				catch(NumberFormatException e){}
				infoField = infoField.substring(0, colon);
			}
			
			DataTableField fieldDef = listActivity.schema.findField(infoField);
			String infoValue = row.optString(infoField, "");
			if(fieldDef != null){
				if(fieldDef.getType().equals("date") || fieldDef.getType().equals("datetime") || fieldDef.getType().equals("time")){
					// The two flags tell parseDate whether to read a date part and a time part; a
					// result of 0 is treated as unparseable and shown as an empty string.
					long millis = DateUtils.parseDate(
							infoValue, fieldDef.getFormat(), 
							fieldDef.getType().equals("date") || fieldDef.getType().equals("datetime"), 
							fieldDef.getType().equals("time") || fieldDef.getType().equals("datetime")
						);
					infoValue = "";
					if(millis != 0){
						DateFormat format;
						if(fieldDef.getType().equals("date"))
							format = DateFormat.getDateInstance(DateFormat.MEDIUM);
						else if(fieldDef.getType().equals("time"))
							format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
						else
							format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
						
						infoValue = format.format(new Date(millis));
					}
				}
				else if(fieldDef.getType().equals("checkbox")){
					// optString with a default returns "" for a missing field, so missing, empty
					// and "0" all show as No, and any other value shows as Yes.
					infoValue = (infoValue == null || infoValue.equals("") || infoValue.equals("0")) ? "No" : "Yes";
				}
				else if(fieldDef.getType().equals("radio") || fieldDef.getType().equals("picklist")){
					if(infoValue != null){
						// lookup the value
						for(int i = 0; i < fieldDef.getListItems().length; i += 2){
							if(infoValue.equals(fieldDef.getListItems()[i])){
								infoValue = fieldDef.getListItems()[i+1];
								break;
							}
						}
					}
				}
				else if(fieldDef.getType().equals("multipicklist")){
					if(infoValue != null){
						// lookup each value
						StringBuilder newInfoValue = new StringBuilder();
						// A value such as "1, 2" is split on commas, trimmed and mapped to labels,
						// one per line, giving "Red" and "Blue" on separate lines.
						StringTokenizer st = new StringTokenizer(infoValue, ",");
						while(st.hasMoreElements()){
							String value = st.nextToken().trim();
							String label = value;
							for(int i = 0; i < fieldDef.getListItems().length; i += 2){
								// There is no break here, so if a value appears twice in the list
								// the last matching label wins.
								if(value.equals(fieldDef.getListItems()[i])){
									label = fieldDef.getListItems()[i+1];
								}
							}
							if(newInfoValue.length() > 0)
								newInfoValue.append("\n");
							newInfoValue.append(label);
						}
						infoValue = newInfoValue.toString();
					}
				}
			}
			TextView fieldLabel = new TextView(detailsTab.getContext());
			fieldLabel.setText(infoValue);
			fieldLabel.setMaxLines(maxLines);
			detailsTab.addView(fieldLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		return recycled;
	}
	
	/** Sets the filter text. */
	public final void setFilter(String filter) {
		// The filter is kept so that setRows can reapply it to freshly loaded rows.
		this.filter = filter;
		applyFilter(filter);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Tells the adapter to apply the new set of rows to the data in the adapter.
	 */
	public final void setRows(JSONArray rows) {
		this.rows = new JSONObject[rows.length()];
		for(int i = 0; i < rows.length(); i++)
			this.rows[i] = rows.optJSONObject(i);
		// Sorting the full array before filtering means the filtered list keeps title order
		// without a second sort.
		Arrays.sort(this.rows, new RowComparator(this));
		applyFilter(this.filter);
		this.notifyDataSetChanged();
	}
	
	// Applies the current filter string to the rows collection and re-computes the dependent filtered collection of rows.
	private void applyFilter(String filterString){
		List filtered = new ArrayList();
		if(this.rows != null){
			// A null or empty filter keeps every row. Otherwise matching is a case-insensitive
			// substring test on the title after trimming, e.g. " Ab " matches "Cabin".
			if(filterString == null || filterString.length() <= 0){
				for(JSONObject row : this.rows){
					filtered.add(row);
				}
			} else {
				filterString = filterString.trim().toLowerCase();
				for(JSONObject row : this.rows){
					String titleText = row.optString(this.listActivity.schema.getRowName());
					if(titleText != null && titleText.toLowerCase().contains(filterString)){
						filtered.add(row);
					}
				}				
			}
		}
		// Only the list is replaced; callers must still call notifyDataSetChanged, as setFilter
		// and setRows do.
		this.filteredRows = filtered;
	}
}
