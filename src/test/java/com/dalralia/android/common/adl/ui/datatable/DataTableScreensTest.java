/*
 * Drives the data table screens against the DataTableStub rule: the list, the field formatting in
 * list rows, the row view with delete, and create with a server-side validation error. intent
 * builds each screen's launch intent with the stub's schema URL and the "records" screen. date
 * formats an ISO date the way the screens should, and details joins the texts a list row shows.
 * Later steps poll with Screens.waitFor until loading, saving or finishing has happened.
 */
package com.dalralia.android.common.adl.ui.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.form.DateUtils;
import com.dalralia.android.common.adl.ui.init.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DataTableScreensTest {
	@Rule
	public DataTableStub stub = new DataTableStub();

	/**
	 * The intent carries itemData only when it is non-null, so the list and create screens get
	 * none.
	 */
	private Intent intent(Class<? extends Activity> screen, String action, String itemData) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("schemaUrl", stub.schemaUrl);
		intent.putExtra("adlScreen", "records");
		intent.putExtra("action", action);
		if(itemData != null)
			intent.putExtra("itemData", itemData);
		return intent;
	}

	private static String date(String iso) {
		// Parses an ISO date with DateUtils and formats it in the default locale's MEDIUM style,
		// so expectations follow the locale the test runs in.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(DateUtils.parseDate(iso, "iso8601", true, false)));
	}

	private static String details(DataTableListActivity list, int pos) {
		// Builds the row view fresh from the adapter and joins each detail child's text followed
		// by "|". An empty field shows as "||".
		LinearLayout details = (LinearLayout)list.adapter.getView(pos, null, list.getListView()).findViewById(ViewIds.details);
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < details.getChildCount(); i++)
			text.append(((TextView)details.getChildAt(i)).getText()).append('|');
		return text.toString();
	}

	@Test
	public void listShowsRowsSortedWithTheirInfoAndFilters() throws Exception {
		// No action and no item data: the plain list of the "tasks" table.
		final DataTableListActivity list = Robolectric.buildActivity(DataTableListActivity.class, intent(DataTableListActivity.class, null, null)).setup().get();
		Screens.waitFor(() -> list.adapter.getCount() == 3);

		// Rows arrive sorted: "Book the meeting room" before "Order supplies".
		assertEquals("Book the meeting room", ((JSONObject)list.adapter.getItem(0)).getString("name"));
		assertEquals("Order supplies", ((JSONObject)list.adapter.getItem(1)).getString("name"));
		// listinfo due,done,owner: date by its format, checkbox Yes/No, reference by the row's name
		assertEquals(date("2025-02-03") + "|No|Demo User|", details(list, 1));
		// The add button shows for this table.
		assertEquals(View.VISIBLE, list.findViewById(ViewIds.add_button).getVisibility());

		// a tap views the row (the table allows view)
		shadowOf(list.getListView()).performItemClick(1);
		// The next started intent is the view screen, carrying the tapped row as JSON.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(DataTableViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Order supplies", new JSONObject(started.getStringExtra("itemData")).getString("name"));

		((EditText)list.findViewById(ViewIds.searchField)).setText("BOOK");
		// "BOOK" matches one row despite the case difference.
		assertEquals(1, list.adapter.getCount());
	}

	@Test
	public void fieldFormattingRules() throws Exception {
		// no url: the screen says so instead of failing
		Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), DataTableListActivity.class);
		// The intent has no schemaUrl extra at all.
		DataTableListActivity list = Robolectric.buildActivity(DataTableListActivity.class, noUrl).setup().get();
		// The error text is shown instead of the activity failing.
		assertEquals("Missing url attribute for screen element in ADL.", ((TextView)list.findViewById(ViewIds.error_text)).getText().toString());

		// The schema is replaced directly on the activity. In listinfo, "n:2" limits the sixth
		// detail (n) to 2 lines, and the space in "d, t" does not stop the t field from showing.
		list.schema = (DataTable)DataTableSchemaParser.parse("<schema name='f' api='x'><table id='t' rowid='id' rowname='n' listinfo='d, t,c,p,m,n:2'>"
				+ "<field name='d' type='date'/><field name='t' type='time'/><field name='c' type='checkbox'/>"
				+ "<field name='p' type='picklist' listitems='a|Alpha|b|Beta'/><field name='m' type='multipicklist' listitems='a|Alpha|b|Beta'/>"
				+ "<field name='n' type='text'/></table></schema>").getTables().get(0);
		// org.json accepts the single-quoted JSON. Row 1 has a bad date, no time and no
		// multipicklist.
		list.adapter.setRows(new JSONArray("[{'n':'x','d':'02/03/2025','t':'13:05:09','c':'1','p':'b','m':'a, b, z'},"
				+ "{'n':'y','d':'bad','c':'0','p':'z'}]"));

		// The time is formatted in the default locale's MEDIUM style, like the date.
		String time = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(DateUtils.parseDate("13:05:09", null, false, true)));
		// Worked row 0: "02/03/2025" shows as 2025-02-03, checkbox "1" as Yes, picklist b as Beta,
		// and multipicklist "a, b, z" as one label per line with the unknown z kept as it is.
		assertEquals(date("2025-02-03") + "|" + time + "|Yes|Beta|Alpha\nBeta\nz|x|", details(list, 0));
		// Row 1: the bad date and the missing time show empty, "0" is No, the unknown picklist
		// value z is shown raw, and the missing multipicklist is empty.
		assertEquals("||No|z||y|", details(list, 1));
		LinearLayout details = (LinearLayout)list.adapter.getView(0, null, list.getListView()).findViewById(ViewIds.details);
		// Child 5 is the n field, limited to 2 lines by "n:2".
		assertEquals(2, ((TextView)details.getChildAt(5)).getMaxLines());
	}

	@Test
	public void viewShowsTheRowAndDeletesIt() throws Exception {
		// Owner "1" is a reference shown by the referenced row's name, "Demo User".
		String row = "{\"id\":\"1\",\"name\":\"Order supplies\",\"due\":\"2025-02-03\",\"done\":\"0\",\"owner\":\"1\"}";
		final DataTableViewActivity view = Robolectric.buildActivity(DataTableViewActivity.class, intent(DataTableViewActivity.class, "read", row)).setup().get();
		// Waits until the view has loaded its actions.
		Screens.waitFor(() -> view.getActions() != null);

		LinearLayout fields = (LinearLayout)view.findViewById(ViewIds.fields);
		// Fields are laid out as label then value, so Owner's pair sits at children 6 and 7.
		assertEquals("Owner", ((TextView)fields.getChildAt(6)).getText().toString());
		assertEquals("Demo User", ((TextView)fields.getChildAt(7)).getText().toString());
		assertEquals("Order supplies", view.getTitle().toString());

		view.findViewById(ViewIds.deleteButton).performClick();
		// Delete first asks for confirmation, naming the row.
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete Order supplies?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> view.isFinishing());
		// After the confirmed delete, the view finishes with result code 1001.
		assertEquals(1001, shadowOf(view).getResultCode());

		// A fresh client reads the server: 3 starting rows minus the deleted one leave 2.
		DataTableClient client = new DataTableClient(DataTableSchemaCache.getInstance().getSchema(stub.schemaUrl), AdlApp.getInstance().getAdlGroup().getSection("records"));
		assertEquals(2, client.getTable("tasks").getJSONArray("rows").length());
	}

	@Test
	public void createShowsInvalidFieldsThenSaves() throws Exception {
		// the server also requires "due"
		File tasks = new File(stub.server.dataDir(), "datatables/demo/tasks.json");
		// The replace must match the file's text exactly; otherwise the schema is unchanged and
		// the assertion on "Invalid field: due" fails.
		String json = new String(Files.readAllBytes(tasks.toPath()), StandardCharsets.UTF_8);
		Files.write(tasks.toPath(), json.replace("\"required\":[\"name\"]", "\"required\":[\"name\",\"due\"]").getBytes(StandardCharsets.UTF_8));

		final DataTableUpdateActivity update = Robolectric.buildActivity(DataTableUpdateActivity.class, intent(DataTableUpdateActivity.class, "create", null)).setup().get();
		Screens.waitFor(() -> update.form != null);
		assertEquals("New row", update.getTitle().toString());

		// Only the name is filled, so "due" is still missing when the form is saved.
		update.form.findInput("name").findInput("Buy stamps");
		update.findViewById(ViewIds.save_button).performClick();
		final TextView error = (TextView)update.findViewById(ViewIds.error_text);
		// The error shows only after the save round trip, hence the poll.
		Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Invalid field: due", error.getText().toString());

		update.form.findInput("due").findInput("2025-03-01");
		update.findViewById(ViewIds.save_button).performClick();
		Screens.waitFor(() -> update.isFinishing());
		// A successful create finishes with RESULT_OK and returns the saved row as itemData.
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		JSONObject saved = new JSONObject(shadowOf(update).getResultIntent().getStringExtra("itemData"));
		// The new row gets id "4", the next id after the stub's three starting rows.
		assertEquals("4", saved.getString("id"));
		assertEquals("Buy stamps", saved.getString("name"));
	}
}
