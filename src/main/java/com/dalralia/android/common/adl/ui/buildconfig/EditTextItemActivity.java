/*
 * Shows one item of a configuration for viewing or editing and returns the whole configuration as
 * XML. onCreate picks the XML, loads it directly or through an async load task, and bindConfig
 * resolves the item at itemPath and its type from the base spec. bindConfig also builds the editor
 * view and wires the buttons. accept, deleteItem and the weblink methods run from those buttons;
 * accept and deleteItem end with RESULT_OK and the serialized configuration when they complete. A
 * result from a launched editor (request code 1) replaces the configuration only when it still
 * holds an item of the same type at the same path.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.Iterator;
import java.util.List;

public class EditTextItemActivity extends AdlActivity {

    private static final String TAG = EditTextItemActivity.class.getName();

    ConfigDocument config;
    Item selectedItem;
    Item itemType;
    private String title;
    private String itemPath;
    /**
     * False hides the save and delete buttons; defaults to true when the extra is absent.
     */
    private boolean editable;
    ConfigItemView2 itemView;

    @Override
    public final int getLayoutId() {
        return LayoutIds.edit_text_item;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        editable = intent.getBooleanExtra("editable", true);

        String configXml = intent.getStringExtra("configXml");
        itemPath = intent.getStringExtra("itemPath");

        // XML kept in the saved-state bundle takes precedence over the intent's, so a recreated
        // activity uses the bundle's copy.
        if (bundle != null) {
            String temp = bundle.getString("configXml");
            if (temp != null) {
                configXml = temp;
            }
        }

        if (title != null) {
            setTitle(title);
        }

        try {
            this.config = ConfigDocument.load(configXml, false);
            // A null from load means the document is not bound here; EditTextItemLoadTask is
            // dispatched for it instead.
            if (this.config == null) {
                dispatchAction(new EditTextItemLoadTask(configXml), "Loading");
            } else {
                bindConfig(this.config);
            }
        } catch (Exception e) {
            showError(ErrorMessages.getUserMessage(e));
        }
    }

    @Override
    protected void onActivityResult(int i, int resultCode, Intent intent) {
        if (resultCode != RESULT_CANCELED) {
            switch (i) {
                case 1:
                    String configXml = intent.getStringExtra("configXml");
                    try {
                        Spec newSpec = (Spec) ConfigParser.parse(configXml);
                        Item newItem = (Item) newSpec.resolve(selectedItem.getPath());
                        // The returned configuration must still hold an item at the selected path
                        // with the same id as the item type. Otherwise the exception is reported
                        // and config stays unchanged.
                        if (newItem == null || !newItem.getId().equals(itemType.getId())) {
                            throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
                        }
                        config.replaceConfig(newSpec);
                        selectedItem = newItem;
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing configuration", e);
                        Toast.makeText(this, ErrorMessages.getUserMessage(e), Toast.LENGTH_SHORT).show();
                        // Leaves without calling selectConfig, so the view keeps showing the old
                        // configuration.
                        break;
                    }
                    itemView.selectConfig(config.getConfig());
                    break;
            }
        }
    }

    void bindConfig(ConfigDocument configDocument) {
        config = configDocument;
        selectedItem = (Item) config.getConfig().resolve(itemPath);
        // The type is looked up in the base spec by id; it supplies the name, properties and child
        // types used below.
        itemType = config.getBaseSpec().getItem(selectedItem.getId());
        if (title == null) {
            setTitle(itemType.getName());
        }

        itemView = new ConfigItemView2(this, config, itemType, selectedItem, editable);
        itemView.attachActivity(this);
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup itemContainer = (ViewGroup) findViewById(ViewIds.item_editor_container);
        // Clearing first keeps a repeated bind from stacking editor views.
        itemContainer.removeAllViews();
        itemContainer.addView(itemView, layoutParams);

        Button b = (Button) findViewById(ViewIds.save_button);
        b.setVisibility(editable ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new EditTextItemAcceptClickListener(this));

        b = (Button) findViewById(ViewIds.delete_button);
        b.setVisibility(editable ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new EditTextItemResetClickListener(this));

        b = (Button) findViewById(ViewIds.weblink_button);
        b.setText(config.getSpec().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
        // Each weblink button appears only when the item type defines the matching property; its
        // label comes from the spec, with a fixed fallback.
        b.setVisibility(itemType.getProperty("weblink") != null ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new EditTextItemClearClickListener(this));

        b = (Button) findViewById(ViewIds.weblink2_button);
        b.setText(config.getSpec().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
        b.setVisibility(itemType.getProperty("weblink2") != null ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new EditTextItemRefreshClickListener(this));
    }

    void accept() {
        // Nothing happens unless the view reports isSearching(); in that case the children are
        // refreshed before they are read.
        if (itemView.isSearching()) {
            itemView.refreshChildren();
            // The summary toast appears only when the item type has child types. Each line lists a
            // child of the selected item by its type name and quantity, e.g. "* Fan [2]".
            if (itemType.getChildren().size() > 0) {
                // Tell the user which sub items were added along with this item
                StringBuilder summary = new StringBuilder();
                summary.append("Added following sub items for ");
                summary.append(itemType.getName());
                summary.append("\n");
                Iterator iterator = selectedItem.getChildren().iterator();
                while (iterator.hasNext()) {
                    Container container = (Container) iterator.next();
                    for (Item child : (List<Item>) container.getItems()) {
                        Item childType = config.getBaseSpec().getItem(child.getId());
                        summary.append("* ");
                        summary.append(childType.getName());
                        summary.append(" [");
                        summary.append(child.getQuantity());
                        summary.append("]\n");
                    }
                }
                Toast.makeText(this, summary.toString(), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent();
            intent.putExtra("configXml", config.toXml());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    void deleteItem() {
        // Removes the item by id from its parent and returns RESULT_OK, the same code as a save,
        // so the caller can tell the two apart only by the returned XML.
        selectedItem.getParent().removeItem(selectedItem.getId());
        Intent intent = new Intent();
        intent.putExtra("configXml", config.toXml());
        setResult(RESULT_OK, intent);
        finish();
    }

    void openWeblink() {
        // The link is taken from the item type's properties, not from the selected item.
        AdlApp.getInstance().openWebLink(this, itemType.getProperty("weblink"), itemType.getName());
    }

    void openWeblink2() {
        AdlApp.getInstance().openWebLink(this, itemType.getProperty("weblink2"), itemType.getName());
    }

    void showError(String str) {
        // The content view is hidden while the error panel is shown; showContent reverses both.
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View progressView = findViewById(ViewIds.error_panel);
        TextView messageView = (TextView) findViewById(ViewIds.error_text);
        progressView.setVisibility(View.VISIBLE);
        messageView.setText(str);
    }

    void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error_panel).setVisibility(View.GONE);
    }
}
