/*
 * Edits the single item held by one container of a configuration, found by the "containerPath"
 * extra, and returns the updated document XML to the caller. onCreate parses the XML synchronously
 * or passes it to EditContainerLoadTask. bindConfig wraps the document in a ConfigSelection, wires
 * the buttons and draws the chosen item; when nothing can be drawn it opens a picker at once. A
 * pick (request 2) copies the base-spec item into the container, applies its effects and, for
 * items with "prompt" set to "1", chains to EditTextItemActivity (request 3). finishWithConfig and
 * removeItemAndFinish return the document as "configXml" with RESULT_OK.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.ConfigUtils;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.ErrorMessages;

/* 
 * Edit Container Activity
 */
public class EditContainerActivity extends AdlActivity {

    /**
     * Log tag for configuration parse failures in onActivityResult.
     */
    private static final String TAG = EditContainerActivity.class
            .getName();

    private String title;

    /**
     * Created in bindConfig and null before it; the result and button handlers assume a bound
     * document.
     */
    ConfigSelection containerState;

    ConfigDocument config;

    /**
     * Defaults to true. When false, refreshItem hides the save, change and remove buttons, and the
     * value is passed on to ProductLayoutView.
     */
    private boolean editable;

    /**
     * Not saved in instance state; it is re-read from the intent on every creation.
     */
    private String containerPath;

    private FrameLayout contentFrame;

    private TextView nameLabel;

    /**
     * Null whenever no item is drawn; bindConfig uses that to open the picker right away.
     */
    private ProductLayoutView itemView;

    private Button saveButton;

    private Button changeButton;

    private Button specsButton;

    private Button cheatSheetButton;

    private Button removeButton;

    @Override
    public final int getLayoutId() {
        return LayoutIds.edit_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        String configXml = intent.getStringExtra("configXml");
        this.containerPath = intent.getStringExtra("containerPath");
        this.editable = intent.getBooleanExtra("editable", true);
        // See if the instance state supplants the activity call
        if (savedInstanceState != null) {
            // Restore from the instance state
            configXml = savedInstanceState.getString("configXml");
            if (configXml == null) {
                // Re-set the original value
                configXml = intent.getStringExtra("configXml");
            }
        }
        if (this.title != null) {
            setTitle(this.title);
        }
        try {
            // See if we can load it synchronously
            this.config = ConfigDocument.load(
                    configXml, false);
            // A null return hands the XML to EditContainerLoadTask with a "Loading" label.
            if (this.config == null) {
                dispatchAction(new EditContainerLoadTask(configXml), "Loading");
            } else {
                // Synchronous - bind it
                bindConfig(this.config);
            }
        } catch (Exception e) {
            // Load or bind failures appear in the error panel instead of closing the activity.
            showError(ErrorMessages.getUserMessage(e));
        }
    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored while loading is pending, so recreation falls back to the intent's
        // XML.
        if (this.config != null) {
            outState.putCharSequence("configXml", this.config.toXml());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving the current selection untouched.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case (1): {
                    // Returns the updated config
                    String configXml = data.getStringExtra("configXml");
                    try {
                        this.config.replaceConfigFromXml(configXml);
                    } catch (Exception e) {
                        // On a parse failure the toast is shown and the previous drawing is kept.
                        Log.e(TAG, "Error parsing configuration", e);
                        Toast.makeText(this, ErrorMessages.getUserMessage(e),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    refreshItem();
                    break;
                }
                case (2): {
                    // Item picked - returns item Id
                    String itemId = data.getStringExtra("itemId");
                    // hasSelectedItems is checked first so getChosenItem runs only when something
                    // is selected. Example: picking the already chosen id again breaks out early,
                    // so effects are not reapplied and no prompt opens.
                    if (this.containerState.hasSelectedItems() &&
                            this.containerState.getChosenItem().getId().equals(itemId)) {
                        // No change - skip it
                        break;
                    }
                    Item baseChild = this.config.getBaseSpec().getItem(itemId);
                    Item selectedItem = ConfigUtils.copyItem(baseChild);
                    // The selection, its effects and the redraw all happen before the prompt
                    // launch, so EditTextItemActivity receives XML that already contains the new
                    // item.
                    this.containerState.selectItem(selectedItem);
                    this.containerState.applyItemEffects();
                    refreshItem();
                    String promptValue = baseChild.getProperty("prompt");
                    boolean prompt = (promptValue != null &&
                            promptValue.equals("1"));
                    // A "prompt" value of "1" opens the text editor on the new item's path; its
                    // result comes back as request 3.
                    if (prompt) {
                        // Enter a value
                        Intent launchIntent = new Intent(EditContainerActivity.this,
                                AdlApp.getInstance().getActivityClass(EditTextItemActivity.class));
                        launchIntent.putExtra("title", baseChild.getName());
                        launchIntent.putExtra("configXml", this.config.toXml());
                        launchIntent.putExtra("itemPath", selectedItem.getPath());
                        launchIntent.putExtra("editable", true);
                        startActivityForResult(launchIntent, 3);
                    }
                    break;
                }
                case (3): {
                    // Item value edited - returns the updated config
                    String configXml = data.getStringExtra("configXml");
                    try {
                        this.config.replaceConfigFromXml(configXml);
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing configuration", e);
                        Toast.makeText(this, ErrorMessages.getUserMessage(e),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    refreshItem();
                    break;
                }
            }
        }
    }

    /**
     * Must run before anything that touches containerState or the buttons. Without a title extra
     * the spec container's name is used. If refreshItem draws nothing (no usable "iphonexywh"
     * rectangle or no selection), pickItem opens immediately.
     */
    final void bindConfig(ConfigDocument config) {
        this.config = config;
        this.containerState = new ConfigSelection(this.config, this.containerPath);
        if (this.title == null) {
            setTitle(this.containerState.getSpecContainer().getName());
        }
        this.saveButton = (Button) findViewById(ViewIds.save_button);
        this.saveButton.setOnClickListener(new EditContainerRefreshClickListener(this));
        this.changeButton = (Button) findViewById(ViewIds.change_button);
        this.changeButton.setOnClickListener(new EditContainerDoneClickListener(this));
        this.specsButton = (Button) findViewById(ViewIds.weblink_button);
        this.specsButton.setText(this.config.getSpec().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
        this.specsButton.setOnClickListener(new EditContainerAddClickListener(this));
        this.cheatSheetButton = (Button) findViewById(ViewIds.weblink2_button);
        this.cheatSheetButton.setText(this.config.getSpec().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
        this.cheatSheetButton.setOnClickListener(new EditContainerRemoveClickListener(this));
        this.removeButton = (Button) findViewById(ViewIds.remove_button);
        this.removeButton.setOnClickListener(new EditContainerDeleteClickListener(this));
        this.contentFrame = (FrameLayout) findViewById(ViewIds.item_frame);
        this.nameLabel = (TextView) findViewById(ViewIds.item_name);
        refreshItem();
        if (this.itemView == null) {
            pickItem();
        }
    }

    
    /**
     * Clears the frame and itemView on every call. Draws only when the container's "iphonexywh"
     * property parses to a non-null Rect and an item is selected. In the empty branch the label
     * reads "* empty *" and, if editable, the change button is relabelled "Add".
     */
    private void refreshItem() {
        this.contentFrame.removeAllViews();
        this.itemView = null;
        Rect imageLocation = ChassisFactory.parseRect(this.containerState.
                getSpecContainer().getProperty("iphonexywh"));
        if (imageLocation != null && this.containerState.hasSelectedItems()) {
            Item containerItem = this.containerState.getChosenItem();
            Item baseChild = this.config.getBaseSpec().
                getItem(containerItem.getId());
            this.itemView = new ProductLayoutView(this, this.config, baseChild, containerItem,
                    imageLocation, editable, true, false, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            this.itemView.setLayoutParams(params);
            this.itemView.attachActivity(this);
            this.contentFrame.addView(this.itemView);
            this.nameLabel.setText(baseChild.getName());
            if (this.editable) {
                this.saveButton.setVisibility(View.VISIBLE);
                // Resets the label, because the empty branch may have changed it to "Add".
                this.changeButton.setText("Change");
                this.changeButton.setVisibility(View.VISIBLE);
                this.removeButton.setVisibility(View.VISIBLE);
            } else {
                this.saveButton.setVisibility(View.GONE);
                this.changeButton.setVisibility(View.GONE);
                this.removeButton.setVisibility(View.GONE);
            }
            // Each web-link button appears only when the item's "weblink" or "weblink2" property
            // exists, which is what openSpecs and openCheatSheet read.
            this.specsButton.setVisibility(baseChild
                    .getProperty("weblink") == null ? View.GONE : View.VISIBLE);
            this.cheatSheetButton.
                setVisibility(baseChild.getProperty("weblink2") == null ? View.GONE : View
                            .VISIBLE);
        } else {
            this.nameLabel.setText("* empty *");
            if (this.editable) {
                this.changeButton.setText("Add");
                this.changeButton.setVisibility(View.VISIBLE);
            } else {
                this.changeButton.setVisibility(View.GONE);
            }
            this.saveButton.setVisibility(View.GONE);
            this.specsButton.setVisibility(View.GONE);
            this.cheatSheetButton.setVisibility(View.GONE);
            this.removeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the current document under "configXml" with RESULT_OK and closes.
     */
    final void finishWithConfig() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("configXml", this.config.toXml());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * A Preprompt value of "1" selects ItemFilterActivity with "viewGraphically"; any other value
     * selects ItemPickerActivity. Both receive the document XML and the container's path, and both
     * answer under request 2.
     */
    final void pickItem() {
        boolean preprompt = (new Preprompt(
                this.containerState.getAvailableItems()))
                .getPrepromptValue().equals("1");
        // Pick an item
        Intent launchIntent;
        if (preprompt) {
            launchIntent = new Intent(EditContainerActivity.this,
                    AdlApp.getInstance().getActivityClass(ItemFilterActivity.class));
            launchIntent.putExtra("title", this.containerState.getSpecContainer().getName());
            launchIntent.putExtra("configXml", this.config.toXml());
            launchIntent.putExtra("parentContainerPath", this.containerState.getContainer().getPath());
            launchIntent.putExtra("viewGraphically", true);
        } else {
            launchIntent = new Intent(EditContainerActivity.this,
                    AdlApp.getInstance().getActivityClass(ItemPickerActivity.class));
            launchIntent.putExtra("title", this.containerState.getSpecContainer().getName());
            launchIntent.putExtra("configXml", this.config.toXml());
            launchIntent.putExtra("parentContainerPath", this.containerState.getContainer().getPath());
        }
        startActivityForResult(launchIntent, 2);
    }

    /**
     * Looks up the chosen item in the base spec and opens its "weblink" under the item's name.
     */
    final void openSpecs() {
        Item containerItem = this.containerState.getChosenItem();
        Item baseChild = this.config.getBaseSpec().getItem(containerItem.getId());
        AdlApp.getInstance().showWebLink(this, baseChild.getProperty("weblink"), baseChild.getName());
    }

    /**
     * Same lookup as openSpecs, but opens the "weblink2" property.
     */
    final void openCheatSheet() {
        Item containerItem = this.containerState.getChosenItem();
        Item baseChild = this.config.getBaseSpec().getItem(containerItem.getId());
        AdlApp.getInstance().showWebLink(this, baseChild.getProperty("weblink2"), baseChild.getName());
    }

    final void removeItemAndFinish() {
        // The selection is removed before serializing, so the returned XML no longer holds the
        // item.
        this.containerState.removeChosenItem();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("configXml", this.config.toXml());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Hides the progress indicator and shows msg in the error panel; showProgress does the
     * reverse.
     */
    void showError(String msg) {
        View pb = findViewById(ViewIds.progress);
        pb.setVisibility(View.GONE);
        View label = findViewById(ViewIds.error_panel);
        TextView errorLabel = (TextView) findViewById(ViewIds.error_text);
        label.setVisibility(View.VISIBLE);
        errorLabel.setText(msg);
    }

    final void showProgress() {
        findViewById(ViewIds.progress).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error_panel).setVisibility(View.GONE);
    }

}
