/*
 * Lets the user pick a top-level item from a configuration spec, then leads on to editing a
 * configuration built from that item. The spec comes from the SpecCache when cached, and otherwise
 * from a LoadSpecTask dispatched with a "Loading" label. Opening an item follows its "spec"
 * property to a child spec. That child either goes straight to editing when it has one top item,
 * or opens another chooser that gets the same extras. An item with no child spec opens
 * EditConfigActivity with the spec wrapped around it as XML. Non-cancelled results from the nested
 * chooser (request 1) or the editor (request 2) are passed back as RESULT_OK and this screen
 * finishes, so a chain of choosers closes back to its caller.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.config.ConfigUtils;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.List;

/**
 * Displays a Configuration spec for a user select a top-level item to start a build configuration.
 */
public class ChooseTopItemActivity extends AdlListActivity {
	private AdlSection adlScreen;
	private Spec spec;
	private ArrayAdapter adapter;
	/**
	 * Spec URL of the list shown here; openItem hands it to the editor when an item has no child
	 * spec of its own.
	 */
	private String specUrl;
	/**
	 * The scope and the fields below are only forwarded unchanged to nested choosers and to the
	 * editor.
	 */
	private int scope;
	private boolean createConfigDisabled;
	private boolean configCollaboration;
	private String configSetName;

	public final void showSpec(Spec spec) {
		this.spec = spec;
		// The title falls back when the spec has no ROOT_ITEM property, e.g. the title becomes
		// "Chassis Type" and the empty-list text "No Chassis Type".
		String title = this.spec.getPropertyOrDefault("ROOT_ITEM", "Chassis Type");
		setTitle(title);
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		emptyText.setText("No " + title);
		adapter = new ItemListAdapter(this, this, spec.getTopItems());
		setListAdapter(adapter);
		ListView lv = getListView();
		// Registering the list for context menus enables the select and info actions handled in
		// onContextItemSelected.
		registerForContextMenu(getListView());
		lv.setOnItemClickListener(new ItemClickListener3(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String screenKey = intent.getStringExtra("adlScreen");
        adlScreen = AdlApp.getInstance().getAdlGroup().findScreen(screenKey);
		specUrl = intent.getStringExtra("specUrl");
		// Scope defaults to 1 when the launching intent carries none.
		scope = intent.getIntExtra("scope", 1);
		// These keys must match the ones written in openSpec and openEditConfig, or the flags fall
		// back to false in nested screens.
		createConfigDisabled = intent.getBooleanExtra("createconfigdisaled", false);
		configCollaboration = intent.getBooleanExtra("configcollaboration", false);
		configSetName = intent.getStringExtra("configSetName");
		// A cached spec is shown at once; otherwise loading runs as a dispatched task instead of
		// blocking onCreate.
		Spec spec = SpecCache.getInstance().getCachedSpec(specUrl);
		if (spec != null) {
			showSpec(spec);
		}
		else {
			dispatchAction(new LoadSpecTask(specUrl), "Loading");
		}
	}	  

	@Override
	public final int getLayoutId() {
		return LayoutIds.choose_top_item;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.top_item_context, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row id from the menu info is used as the adapter index to find the item.
		Item item = (Item) adapter.getItem((int) info.id);
		menu.setHeaderTitle(item.getName());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Item thisItem = (Item) adapter.getItem((int) info.id);
		if (item.getItemId() == ViewIds.select_item) {
			openItem(thisItem);
			return true;
		}
		else if (item.getItemId() == ViewIds.item_info) {
			String title = thisItem.getProperty("info-title");
			String desc = thisItem.getProperty("info-description");
			String imageUrl = thisItem.getProperty("info-image");
			String price = thisItem.getProperty("info-price");
			// Only the info properties the item actually has are added as extras, so the info
			// screen sees absent keys rather than null values.
			Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(TopItemInfoActivity.class));
			if (title != null) 
				intent.putExtra("title", title);
			if (desc != null) 
				intent.putExtra("description", desc);
			if (price != null) 
				intent.putExtra("price", price);
			if (imageUrl != null) 
				intent.putExtra("imageUrl", imageUrl);
			// Request code 3 has no case in onActivityResult, so the info screen's result is
			// ignored.
			startActivityForResult(intent, 3);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	final void openItem(Item item) {
		// An item with a "spec" property leads to another spec; one without it is itself the top
		// item to configure.
		String childUrl = item.getProperty("spec");
		if (childUrl != null) {
			Spec childSpec = SpecCache.getInstance().getCachedSpec(childUrl);
			if (childSpec != null) {
				openSpec(childUrl, childSpec);
			}
			else {
				LoadConfigTask action = new LoadConfigTask(item, childUrl);
				dispatchAction(action, "Loading");
			}
		}
		else {
			openEditConfig(item, specUrl, spec);
		}
	}

	final void openSpec(String specUrl, Spec spec) {
		List<Item> topItems = spec.getTopItems();
		// Worked cases: one top item skips choosing and opens the editor; three top items start a
		// nested chooser with request 1; zero shows a toast and stays here.
		if (topItems.size() > 0) {
			if (topItems.size() == 1) {
				openEditConfig(topItems.get(0), specUrl, spec);
			}
			else {
				Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(ChooseTopItemActivity.class));
		        intent.putExtra("adlScreen", adlScreen.getKey());
				intent.putExtra("specUrl", specUrl);
				intent.putExtra("scope", scope);
				intent.putExtra("createconfigdisaled", createConfigDisabled);
				intent.putExtra("configcollaboration", configCollaboration);
				intent.putExtra("configSetName", configSetName);
				startActivityForResult(intent, 1);
			}
		}
		else {
			Toast.makeText(this, "Spec must have at least one item with top attribute set to \"1\".", Toast.LENGTH_LONG).show();
		}
	}
	
	private void openEditConfig(Item topItem, String specUrl, Spec spec) {
		// The spec is wrapped around the chosen item and tagged with its URL, then sent as XML
		// text with a declaration prepended.
		Spec configSpec = ConfigUtils.wrapInSpec(spec, topItem);
		configSpec.setProperty("spec", specUrl);
		String xml = "<?xml version=\"1.0\"?>\n" + configSpec.toString();
		Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(EditConfigActivity.class));
        intent.putExtra("adlScreen", adlScreen.getKey());
		intent.putExtra("configXml", xml);
		intent.putExtra("scope", scope);
		intent.putExtra("createconfigdisaled", createConfigDisabled);
		intent.putExtra("configcollaboration", configCollaboration);
		intent.putExtra("configSetName", configSetName);
		startActivityForResult(intent, 2);
	}	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result keeps this screen open for another choice; any other result for
		// requests 1 or 2 is passed up as RESULT_OK with the same data.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 2:
			case 1:
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	/** An item has info when it carries both an info title and an info description. */
	static boolean hasInfo(Item item) {
		return item.getProperty("info-description") != null && item.getProperty("info-title") != null;
	}

	final void showError(String message) {
		// The list container and the error panel are shown one at a time; showListView switches
		// back.
		findViewById(ViewIds.list_container).setVisibility(View.GONE);
		View errorPanel = findViewById(ViewIds.error_panel);
		TextView errorText = (TextView) findViewById(ViewIds.error_text);
		errorPanel.setVisibility(View.VISIBLE);
		errorText.setText(message);
	}

	final void showListView() {
		findViewById(ViewIds.list_container).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error_panel).setVisibility(View.GONE);
	}
}
