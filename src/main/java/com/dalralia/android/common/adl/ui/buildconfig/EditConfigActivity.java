/*
 * Edits one configuration document passed in as XML and saves it under a user-chosen name.
 * onCreate reads the intent extras, or the saved instance state on recreation, and builds a
 * ConfigActions that holds scope, permissions and its own dialogs. It then either binds the parsed
 * document at once or hands the XML to EditConfigLoadTask. bindConfig places a ChassisView or
 * PowerChassisView editor in editor_frame and wires the option, power and save buttons. Child
 * activities return an updated config or a power item through onActivityResult. Saving runs
 * onSaveRequested, then dialog 1, then submitSaveDialog, possibly dialog 2, then saveConfig, which
 * dispatches EditConfigSaveTask.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.MenuIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

/* 
 * Edit Config Activity
 */
public class EditConfigActivity extends AdlActivity {
    
    /**
     * Log tag for configuration parse failures in onActivityResult.
     */
    private static final String TAG = EditConfigActivity.class.getName();
    
    /**
     * Section looked up by the "adlScreen" extra; it is given to ConfigActions and checked with
     * checkAccess before a save is accepted.
     */
    AdlSection adlScreen;
    
    /**
     * Taken from the intent, or, when that extra is null, from the loaded config's "configset"
     * property in bindConfig; the save dialog prefills it and overwrites it.
     */
    String configSetName;
    
    /**
     * Null until a document is bound; the menu, dialog and result handlers dereference it without
     * a null check.
     */
    ConfigDocument config;
    /**
     * Name offered in the save dialog: set by onSaveRequested, replaced by the trimmed dialog text
     * in submitSaveDialog, and written into the document by saveConfig.
     */
    String configName;

    /**
     * Caller-supplied title; when null, bindConfig uses the config's own name instead.
     */
    private String title;

    /**
     * Replaced by every rebuildEditor call, so toggling the view discards the previous editor
     * instance.
     */
    private ConfigListCallbacks editor;
    
    // 1 = graphical view, 2 = text view
    private int viewMode;

    /**
     * While true, onSaveRequested shows a toast instead of the save dialog. It is set by a
     * request-1 result when editor.canDelete() is true, cleared by a successful power pick, and
     * kept across recreation.
     */
    private boolean powerUpdateNeeded;

     /**
      * Records which save-dialog button was used; when true, onConfigSaved starts a quote after
      * saving.
      */
     boolean updateAfterSave;

    /**
     * Its state is written and restored together with this activity's instance state.
     */
    ConfigActions configState;

    @Override
    public final int getLayoutId() {
        return LayoutIds.edit_config;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        String adlScreenName = intent.getStringExtra("adlScreen");
        this.adlScreen = AdlApp.getInstance().getAdlGroup().getSection(adlScreenName);
        String configXml = intent.getStringExtra("configXml");
        // Scope defaults to 1 when the caller omits the extra.
        int scope = intent.getIntExtra("scope", 1);
        boolean createDisabled = intent.getBooleanExtra(
                "createconfigdisaled", false);
        boolean collaborationEnabled = intent.getBooleanExtra(
                "configcollaboration", false);
        this.powerUpdateNeeded = intent.getBooleanExtra("needsPowerUpdate", false);
        this.configSetName = intent.getStringExtra("configSetName");
        // Every new or recreated activity starts in graphical mode, because viewMode is not part
        // of the saved state.
        this.viewMode = 1;
        this.configState = new ConfigActions(this, this.adlScreen);
        this.configState.setScope(scope);
        this.configState.setCreateDisabled(createDisabled);
        this.configState.setCollaborationEnabled(collaborationEnabled);
        // See if the instance state supplants the activity call
        if (savedInstanceState != null) {
            // Restore from the instance state
            configXml = savedInstanceState.getString("configXml");
            if (configXml == null) {
                // Re-set the original value
                configXml = intent.getStringExtra("configXml");
            }
            // The saved flag overrides the intent extra, and the extra's value is the fallback
            // when the bundle lacks the key.
            this.powerUpdateNeeded = savedInstanceState.getBoolean(
                    "needsPowerUpdate", this.powerUpdateNeeded);
            this.configState.restoreState(savedInstanceState);
        }
        if (this.title != null) {
            setTitle(this.title);
        }
        ConfigActions.noOpSecond();
        try {
            // See if we can load it synchronously
            this.config = ConfigDocument.load(configXml, false);
            // A null return hands the XML to EditConfigLoadTask with a "Loading" label; otherwise
            // the UI is bound right away.
            if (this.config == null) {
                dispatchAction(new EditConfigLoadTask(configXml), "Loading");
            } else {
                bindConfig(this.config);
            }
        } catch (Exception e) {
            // Load or bind failures appear in the on-screen error panel; the activity stays open.
            showError(ErrorMessages.getUserMessage(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored while loading is still pending; on recreation onCreate then falls back
        // to the intent's XML.
        if (this.config != null) {
            outState.putCharSequence("configXml", this.config.toXml());
        }
        outState.putBoolean("needsPowerUpdate", this.powerUpdateNeeded); 
        this.configState.saveState(outState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With an action bar the menu is built at start; a config that is still loading gets its
        // menu when EditConfigLoadTask delivers it.
        if (this.config == null) {
            return false;
        }
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.edit_config, menu);
        // Visibility follows ConfigActions permissions. The toggle is shown only when the top item
        // has an "iphoneimage" property, because only then can rebuildEditor produce the graphical
        // ChassisView.
        menu.findItem(ViewIds.menu_publish).setVisible(configState.canPublishSpec());
        menu.findItem(ViewIds.menu_collaborate).setVisible(configState.isCollaborating());
        menu.findItem(ViewIds.menu_delete).setVisible(configState.canManage());
        menu.findItem(ViewIds.menu_toggle_view).
            setVisible(hasIphoneImage(this.config.getTopItem()));
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Labels come from spec properties, with English defaults when the spec omits them.
        menu.findItem(ViewIds.menu_publish).setTitle(config.getSpec().getPropertyOrDefault(
                "CONFIG_PUBLISH", "Publish"));
        menu.findItem(ViewIds.menu_collaborate).setTitle(config.getSpec().getPropertyOrDefault(
                "CONFIG_COLLABORATE", "Collaborate"));
        menu.findItem(ViewIds.menu_delete).setTitle(config.getSpec().getPropertyOrDefault(
                "CONFIG_DELETE", "Delete"));
        // The label names the mode the toggle switches to: mode 1 offers "View as text".
        menu.findItem(ViewIds.menu_toggle_view).setTitle(viewMode == 1
                ? "View as text" : "View graphically");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Publish, collaborate and delete pass the current config to ConfigActions. The toggle
        // flips viewMode between 1 and 2 and replaces the editor view.
        if (item.getItemId() == ViewIds.menu_publish) {
            configState.showShareDialog(this.config.getConfig());
        } else if (item.getItemId() == ViewIds.menu_collaborate) {
            configState.emailConfig(config.getConfig());
        } else if (item.getItemId() == ViewIds.menu_delete) {
            configState.confirmDelete(config.getConfig());
        } else if (item.getItemId() == ViewIds.menu_toggle_view) {
            if (viewMode == 1) {
                viewMode = 2;
            } else {
                viewMode = 1;
            }
            rebuildEditor();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // ConfigActions gets the first chance at every id; only ids it returns null for fall
        // through to the save dialog (1), the name-clash prompt (2) or the superclass.
        Dialog d = configState.createDialog(id);
        if (d == null) {
            switch (id) {
                case 1:
                    // Save dialog
                    d = new Dialog(this);
                    d.setContentView(LayoutIds.save_config_dialog);
                    d.setTitle("Save your config");
                    ((Button) d.findViewById(ViewIds.save_button))
                        .setOnClickListener(new EditConfigDialogNoClickListener(this, d));
                    ((Button) d.findViewById(ViewIds.save_quote_button))
                        .setOnClickListener(new EditConfigDialogYesClickListener(this, d));
                    ((Button) d.findViewById(ViewIds.cancel_button))
                        .setOnClickListener(new DialogCancelClickListener(this, d));
                    break;
                case 2:
                    // Name already in use
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // onPrepareDialog rewrites this message before every showing, so the text
                    // built here is always replaced.
                    builder.setMessage("There is already a " +
                            this.config.getSpec().getPropertyOrDefault("CONFIG", "configuration") +
                            " named " + this.config.getConfig().getName() + ".  Overwrite it?")
                        .setPositiveButton("Yes", new EditConfigDismissClickListener(this))
                        .setNegativeButton("No", new EditConfigShowDialogClickListener(this));
                    d = builder.create();    
                    
                    break;
                default:
                    d = super.onCreateDialog(id);
                    break;
            }
        }
        return d;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        // ConfigActions updates its own dialogs before the local cases run.
        configState.updateDialog(id, d);
        switch (id) {
        case 1:
        {
            ((EditText) d.findViewById(ViewIds.config_name)).setText(this.configName);
            ((EditText) d.findViewById(ViewIds.config_set_name)).setText(this.configSetName);
            TextView viewInput = (TextView) d.findViewById(ViewIds.save_error);
            viewInput.setVisibility(View.GONE);
            // Set up button labels
            ((Button) d.findViewById(ViewIds.save_button)).setText(
                this.config.getSpec().getPropertyOrDefault("SAVE_BUTTON", "Save"));
            Button b = (Button) d.findViewById(ViewIds.save_quote_button);
            b.setText(this.config.getSpec().getPropertyOrDefault("SAVE_AND_QUOTE_BUTTON", "Save & Quote"));
            
            // Example: with "enablequote" null and an accessible section whose "quotemode" is "1",
            // the loop stops at that section and Save & Quote is shown; with "enablequote" "1" the
            // loop never runs and the button stays hidden.
            boolean foundQuoteModeSection = false;
            // Unless enablequote is "1", show save and quote when an accessible
            // section has quotemode on
            String enableQuoteValue = (AdlApp.getInstance()).getAdlGroup()
                    .get("enablequote");
            if (!(enableQuoteValue != null && enableQuoteValue.equals("1"))) {
                for (AdlSection section : (AdlApp.getInstance()).getAdlGroup().getSections()) {
                    String quoteModeValue = section.get("quotemode");
                    if (quoteModeValue != null && quoteModeValue.equals("1")
                            && (AdlApp.getInstance()).getUserData().canAccess(section.getAcl())) {
                        foundQuoteModeSection = true;
                        break;
                    }
                }
            }
            b.setVisibility(foundQuoteModeSection ? View.VISIBLE : View.GONE);
            b = (Button) d.findViewById(ViewIds.cancel_button);
            b.setText(
                this.config.getSpec().getPropertyOrDefault("CANCEL_BUTTON", "Cancel"));
            break;
        }
        case 2:
        {
            AlertDialog a = (AlertDialog) d;
            // Rewritten on every showing so it names the name just entered in the save dialog.
            a.setMessage("There is already a config named " + 
                    this.configName + ".  Overwrite it?");
            break;
        }
        default:
            // Keep on going
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the document is left as it was.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Both codes return a whole config as XML; request 2 is sent by launchAddOptions.
                // On a parse failure only a toast is shown and the editor is not reselected. Only
                // request 1 can set powerUpdateNeeded, and only when editor.canDelete() is true.
                case (1):
                case (2): {
                    // Updated configuration returned
                    String configXml = data.getStringExtra("configXml");
                    try {
                        this.config.replaceConfigFromXml(configXml);
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing configuration", e);
                        Toast.makeText(this, ErrorMessages.getUserMessage(e),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The editor is pointed at the config object just rebuilt from the returned
                    // XML.
                    editor.selectConfig(this.config.getConfig());
                    if (requestCode == 1  && editor.canDelete()) {
                        this.powerUpdateNeeded = true;
                    }
                    break;
                }
                // Sent by launchPowerPicker. The returned id is resolved against the base spec; if
                // selectPowerItem throws, powerUpdateNeeded keeps its value, so saving can stay
                // blocked.
                case (3): {
                    // Power item picker returned
                    String powerItemId = data.getStringExtra("powerItemId");
                    Item powerItem =
                        this.config.getBaseSpec().getItem(powerItemId);
                    try {
                        this.editor.selectPowerItem(powerItem);
                    } catch (IllegalArgumentException e) {
                        // A missing root sku (ERROR_ROOT_ITEM_SKU) or a bad power property.
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                    }
                    this.powerUpdateNeeded = false;
                    break;
                }

            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConfigActions.noOpFirst();
    }
    
    public final ConfigActions getConfigState() {
        return this.configState;
    }
    
    /**
     * Presence of an "iphoneimage" property is what allows the graphical editor.
     */
    private static boolean hasIphoneImage(Item item) {
        return (item.getProperty("iphoneimage") != null);
    }
    
    /**
     * Used in onCreate when the document parses synchronously. The config name becomes the title
     * only when no title extra was given and the name is non-empty. The options button is shown
     * only when the base spec has optional items, and the power button only when the new editor's
     * canDelete() is true.
     */
    protected final void bindConfig(ConfigDocument newConfig) {
        this.config = newConfig;
        // Bind UI
        if (this.title == null && this.config.getConfig().getName() != null && 
                ! this.config.getConfig().getName().equals("")) {
            setTitle(this.config.getConfig().getName());
        }
        if (this.configSetName == null) {
            this.configSetName = this.config.getConfig().getProperty("configset");
        }
        // Must run before the power button is set up, because that button's visibility reads the
        // newly built editor.
        rebuildEditor();
        Button optButton = (Button) findViewById(ViewIds.options_button);
        optButton.setText(this.config.getSpec().getPropertyOrDefault("OPTIONS_BUTTON", "Add Options"));
        optButton.setVisibility(AddOptionsActivity.hasOptionalItems(this.config.
                getBaseSpec()) ? View.VISIBLE : View.GONE);
        optButton.setOnClickListener(new EditConfigClickListener(this));
        Button powerButton = (Button) findViewById(ViewIds.power_button);
        powerButton.setText(this.config.getSpec().getPropertyOrDefault("POWER_BUTTON", "Add Power"));
        powerButton.setVisibility(editor.canDelete()
               ? View.VISIBLE : View.GONE);
        powerButton.setOnClickListener(new EditConfigSaveClickListener(this));
        Button b = (Button) findViewById(ViewIds.save_button);
        b.setText(this.config.getSpec().getPropertyOrDefault("SAVE_BUTTON", "Save"));
        b.setOnClickListener(new EditConfigCancelClickListener(this));
        editor.refresh();
    }
    
    /**
     * ChassisView is chosen only in mode 1 with an "iphoneimage" top item; otherwise
     * PowerChassisView is used, so a spec without that property gets it even in mode 1. The frame
     * is emptied first so that only one editor is attached, and the editor must be a View for the
     * cast.
     */
    private void rebuildEditor() {
        Item configItem = this.config.getTopItem();
        boolean iPhoneSupported = (
                this.viewMode == 1 &&
                hasIphoneImage(configItem));
        if (iPhoneSupported) {
            editor = new ChassisView(this, config);
        } else {
            editor = new PowerChassisView(this, config);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        editor.attachActivity(this);
        ViewGroup parent = (ViewGroup) findViewById(ViewIds.editor_frame);
        parent.removeAllViews();
        parent.addView((View) editor, layoutParams);
    }    
    
    protected final void launchAddOptions() {
        // Add an option
        Intent launchIntent = new Intent(EditConfigActivity.this,
                AdlApp.getInstance().getActivityClass(AddOptionsActivity.class));
        // The config is sent as XML. Its result returns under request 2.
        launchIntent.putExtra("configXml", this.config.toXml());
        startActivityForResult(launchIntent, 2);
    }
    
    /**
     * Does nothing unless editor.isEmpty() returns true. A Preprompt value of "1" selects
     * ItemFilterActivity with the "powerItem" flag; any other value selects
     * PowerItemListPickerActivity. Both report back under request 3.
     */
    protected final void launchPowerPicker() {
        if (this.editor.isEmpty()) {
            List<Item> availableItems = 
                PowerItemListPickerActivity.findPowerItems(this.config);
            Intent launchIntent;
            boolean preprompt =
                    (new Preprompt(availableItems)).getPrepromptValue().equals("1");
            if (preprompt) {
                launchIntent = new Intent(this,
                                AdlApp.getInstance().getActivityClass(ItemFilterActivity.class));
                launchIntent.putExtra("title", "Select Power Module");
                launchIntent.putExtra("configXml", this.config.toXml());
                // power item filter
                launchIntent.putExtra("powerItem", true);
            } else {
                launchIntent = new Intent(this,
                          AdlApp.getInstance().getActivityClass(
                                  PowerItemListPickerActivity.class));
                launchIntent.putExtra("title", "Select Power Module");
                launchIntent.putExtra("configXml", this.config.toXml());
            }
            // Launch the activity to get the selection here
            startActivityForResult(launchIntent, 3);
        }
    }

    /**
     * Acts only when editor.isSearching() returns true. A pending power update blocks the dialog
     * with a toast whose text names the spec's power-button label. Otherwise a null name, or one
     * equal to the spec's NEW_CONFIG value (default "New"), is blanked so the user must type a
     * real name.
     */
    protected final void onSaveRequested() {
        if (this.editor.isSearching()) {
            if (this.powerUpdateNeeded) {
                String prompt = this.config.getSpec().getPropertyOrDefault("POWER_BUTTON", "Add Power");
                Toast.makeText(this, this.config.getSpec().getPropertyOrDefault("ERROR_MUST_UPDATE_POWER", 
                        "Your configuration has changed since the last time you updated power." +
                    "  Please click on the \"" + prompt + "\" button to update your power modules."),
                    Toast.LENGTH_LONG).show();
            } else {
                this.configName = this.config.getConfig().getName();
                if (this.configName == null
                        || this.configName.equals(this.config.getSpec().getPropertyOrDefault("NEW_CONFIG", "New"))) {
                    // They still got new, clear it out
                    this.configName = "";
                }
                // Save the configuration
                showDialog(1);
            }
        }
    }

    /**
     * Nothing happens unless checkAccess passes. Checks run in order: empty name, '%' in the name,
     * an existing user property "Spec-<name>", then save. Example: "  " trims to "" and shows "You
     * must provide a name" with the dialog still open. A name whose "Spec-" property exists closes
     * dialog 1 and opens dialog 2.
     */
    final void submitSaveDialog(Dialog dialog, boolean quote) {
        if (AdlApp.getInstance().checkAccess(this, this.adlScreen)) {
            EditText nameText = (EditText) dialog.findViewById(ViewIds.config_name);
            this.configName = nameText.getText().toString().trim();
            this.configSetName = ((EditText) dialog.findViewById(ViewIds.config_set_name))
                    .getText().toString().trim();
            // Stored before validation so the choice survives the detour through dialog 2.
            this.updateAfterSave = quote;
            if (this.configName.length() == 0) {
                nameText.requestFocus();
                TextView errorText = (TextView) dialog.findViewById(ViewIds.save_error);
                errorText.setText("You must provide a name");
                errorText.setVisibility(View.VISIBLE);
            } else if (this.configName.indexOf('%') >= 0) {
                nameText.requestFocus();
                TextView errorText = (TextView) dialog.findViewById(ViewIds.save_error);
                errorText.setText("You cannot have % character in the name.");
                errorText.setVisibility(View.VISIBLE);
            } else if (AdlApp.getInstance().getUserData().getProperty("Spec-" + this.configName) != null) {
                // A saved config already has this name
                dialog.dismiss();
                showDialog(2);
            } else {
                dialog.dismiss();
                saveConfig();
            }
        }
    }
    
    /**
     * Name and set are written into the document before it is serialized, so the XML given to
     * EditConfigSaveTask carries both.
     */
    final void saveConfig() {
        this.config.getConfig().setName(this.configName);
        this.config.getConfig().setProperty("configset", this.configSetName);
        // Pass through to handler
        dispatchAction(new EditConfigSaveTask(this.configName, this.config.toXml()),
                "Saving");
    }

    /**
     * finish() does not end this method, so startQuote still runs afterwards with the saved config
     * when the Save & Quote path was taken.
     */
    final void onConfigSaved() {
        Toast.makeText(this,
                this.config.getSpec().getPropertyOrDefault("SUCCESS_SAVE_CONFIG",
                        "Your current configuration has been successfully saved!"),
                Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
        if (this.updateAfterSave) {
            this.configState.startQuote(this.config.getConfig());
        }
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
