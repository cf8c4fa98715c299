package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.config.ConfigUtils;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.StringUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * Common configuration actions used by config lists.
 */
public class ConfigActions {
    /**
     * Logging category.
     */
    static final String TAG = ConfigActions.class.getName();

    /**
     * Parent activity, used to start activities and tasks.
     */
    Activity activity;

    /**
     * Create actions for a config list in this one.
     *
     * @param activity The activity providing a list.
     * @param settings Screen settings.
     */
    public ConfigActions(Activity activity, AdlSection settings) {
        // activity must be an AdlActivity, AdlListActivity or AdlTabActivity for runTask to work.
        // Dialog ids 1001 to 1003 are served by createDialog.
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Current config scope; 1 uses the local cache.
     */
    int scope;

    /**
     * Return the current scope.
     *
     * @return Current scope.
     */
    public final int getScope() {
        return scope;
    }

    /**
     * Set the current scope.
     *
     * @param scope New scope.
     */
    public final void setScope(int scope) {
        // Scope 1 selects the local cache in findCurrentConfig and gates create, publish, manage
        // and the external actions.
        this.scope = scope;
    }

    /**
     * Name of the last selected config.
     */
    String selectedConfigName;

    /**
     * Local cache of configs.
     */
    ConfigModel cache;

    private AdlSection settings;

    /**
     * Discard the current cache.
     */
    public final void clearCache() {
        // The next getCache call rebuilds the model from the user's properties.
        cache = null;
    }

    /**
     * Load local configs, creating the model on first use.
     *
     * @return The model loaded from cache.
     */
    public final ConfigModel getCache() {
        // Built lazily from the current user's "Spec-" properties and kept until clearCache or a
        // scope-1 delete drops it.
        if (cache == null) {
            cache = ChassisFactory.createModel(AdlApp.getInstance().getUserData().getProperties());
        }
        return cache;
    }

    /**
     * Return the default spec.
     *
     * @return Default spec.
     */
    public static ConfigModel getDefaultSpec() {
        ConfigModel m = SpecCache.getInstance().getSpecStore().getModel();
        return m;
    }

    public static boolean isQuoteEnabled() {
        // Only the exact string "1" enables quoting; null or any other value disables it.
        String enablequote = AdlApp.getInstance().getAdlGroup().get("enablequote");
        boolean enabled = enablequote != null && enablequote.equals("1");
        return enabled;
    }

    public final void startQuote(Spec spec) {
        selectedConfigName = spec.getName();

        // An XML declaration is prepended to the spec text; the receiving activity reads it from
        // the "configXml" extra.
        String configXml = "<?xml version=\"1.0\"?>\n" + spec.toString();
        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(QuoteConfigActivity.class));
        intent.putExtra("configXml", configXml);
        intent.putExtra("adlScreen", settings.getKey());
        activity.startActivity(intent);
    }

    public final void startQuoteSet(ConfigGroup cg) {
        StringBuilder configXml = new StringBuilder();

        // Each config gets its own XML declaration, and configs are separated by a "\n!*!*!*!\n"
        // line. An empty group sends an empty string.
        for (int i = 0; i < cg.getConfigs().length; i ++) {
            if (i > 0) {
                configXml.append("\n!*!*!*!\n");
            }
            configXml.append("<?xml version=\"1.0\"?>\n" + cg.getConfigs()[i].toString());
        }
        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(QuoteConfigActivity.class));
        intent.putExtra("configXml", configXml.toString());
        intent.putExtra("adlScreen", settings.getKey());
        activity.startActivity(intent);
    }

    /**
     * True if creating configs is disabled.
     */
    private boolean createDisabled;

    /**
     * Return true if creating is disabled.
     *
     * @return Current state of disabled create flag.
     */
    public final boolean isCreateDisabled() {
        return createDisabled;
    }

    /**
     * Change the state of the disabled create flag--true means can't create.
     *
     * @param flag New state of the flag.
     */
    public final void setCreateDisabled(boolean flag) {
        this.createDisabled = flag;
    }

    /**
     * True if the current user is an administrator.
     *
     * @return True if the current user is an administrator.
     */
    private static boolean isAdmin() {
        // The role name comes from the current spec's ADMIN_ROLE. It defaults to "admin", also
        // when no spec is loaded.
        String role = "admin";
        if (SpecCache.getInstance().getCurrentSpec() != null) {
            role = SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("ADMIN_ROLE", "admin");
        }
        return AdlApp.getInstance().getUserData().hasRole(role);
    }

    /**
     * Return true if the current config scope supports create.
     *
     * @return True if the current scope supports create.
     */
    public final boolean canCreate() {
        // cannot add more than 50 configurations
        return (scope == 1) && (isAdmin() || !createDisabled) && getCache().size() < 50;
    }

    /**
     * Start creating a new config capable of supporting
     * config sets or saving if possible.
     * @param configSetName Name of the config set, or null for the default name.
     */
    public final void openConfigSet(String configSetName) {
        // A null name is replaced by the spec's NEW_CONFIG_SET text or "New-Config-Set".
        if (configSetName == null) {
            configSetName = SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("NEW_CONFIG_SET",
                    "New-Config-Set");
        }
        /**
         *  stay from proceeding if the spec has no tops defined
         */
        List tops = SpecCache.getInstance().getCurrentSpec().getTopItems();
        // With no top items, only a toast is shown and no activity starts.
        if (tops.size() <= 0) {
            Toast.makeText(activity, "Spec must have at least one item with top attribute set to \"1\".", Toast.LENGTH_SHORT).show();
        } else {
            if (tops.size() > 0) {
                // With exactly one top item that has no "spec" property, it is edited directly,
                // wrapped in the current spec. If it has a "spec" URL, the chooser loads that URL.
                // With several top items, the chooser loads the ADL group's "spec".
                if (tops.size() == 1) {
                    Item topItem = (Item) tops.get(0);
                    String specUrl = topItem.getProperty("spec");
                    if (specUrl == null) {
                        String configXml = "<?xml version=\"1.0\"?>\n" + ConfigUtils.wrapInSpec(
                                SpecCache.getInstance().getCurrentSpec(), topItem).toString();
                        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(EditConfigActivity.class));
                        intent.putExtra("configXml", configXml);
                        intent.putExtra("adlScreen", settings.getKey());
                        intent.putExtra("scope", scope);
                        // The extra keys are spelled as written here; the receiving activity must
                        // read the same strings.
                        intent.putExtra("createconfigdisaled", createDisabled);
                        intent.putExtra("configcollaboration", collaborationEnabled);
                        intent.putExtra("configSetName", configSetName);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(ChooseTopItemActivity.class));
                        intent.putExtra("specUrl", specUrl);
                        intent.putExtra("adlScreen", settings.getKey());
                        intent.putExtra("scope", scope);
                        intent.putExtra("createconfigdisaled", createDisabled);
                        intent.putExtra("configcollaboration", collaborationEnabled);
                        intent.putExtra("configSetName", configSetName);
                        activity.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(ChooseTopItemActivity.class));
                    intent.putExtra("specUrl", AdlApp.getInstance().getAdlGroup().get("spec"));
                    intent.putExtra("adlScreen", settings.getKey());
                    intent.putExtra("scope", scope);
                    intent.putExtra("createconfigdisaled", createDisabled);
                    intent.putExtra("configcollaboration", collaborationEnabled);
                    intent.putExtra("configSetName", configSetName);
                    activity.startActivity(intent);
                }
            } else {
                throw new IllegalArgumentException("Spec must have at least one item with top attribute set to \"1\".");
            }
        }
    }

    /**
     * Always allows.
     *
     * @return True.
     */
    public static boolean isAlwaysAllowed() {
        return true;
    }

    /**
     * Start editing a config.
     *
     * @param config Config.
     */
    public final void startEdit(Spec config) {
        selectedConfigName = config.getName();

        // An XML declaration is prepended so that the editor receives a complete document in
        // "configXml".
        String configXml = "<?xml version=\"1.0\"?>\n" + config.toString();
        Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(EditConfigActivity.class));
        intent.putExtra("adlScreen", settings.getKey());
        intent.putExtra("configXml", configXml);
        intent.putExtra("adlScreen", settings.getKey());
        activity.startActivity(intent);
    }

    /**
     * True if the current scope is modifiable.
     *
     * @return True if the current scope supports saving.
     */
    public final boolean canPublishSpec() {
        // Publishing needs scope 1 and fewer than 50 configs in the default spec.
        return scope == 1 && getDefaultSpec().size() < 50;
    }

    /**
     * Wrap up a call to show a dialog to confirm sharing.
     *
     * @param config Config to share if the user chooses to.
     */
    public final void showShareDialog(Spec config) {
        // Both the selected name and dialog 1001 are set only when the access check passes; the
        // dialog's listeners act on selectedConfigName.
        if (checkAccess()) {
            selectedConfigName = config.getName();
            activity.showDialog(1001);
        }
    }

    /**
     * True if configuration collaboration is enabled.
     */
    private boolean collaborationEnabled;

    /**
     * True if collaboration is enabled.
     *
     * @return Current value of the enabled flag.
     */
    public final boolean isCollaborationEnabled() {
        return collaborationEnabled;
    }

    /**
     * Set the collaboration flag.
     *
     * @param flag New state of the flag.
     */
    public final void setCollaborationEnabled(boolean flag) {
        this.collaborationEnabled = flag;
    }

    /**
     * Same as the collaboration enabled flag.
     *
     * @return Current state of the collaboration flag.
     */
    public final boolean isCollaborating() {
        return collaborationEnabled;
    }

    /**
     * Email a config to others so they can change it.
     *
     * @param config Config to email.
     */
    public final void emailConfig(Spec config) {
        if (checkAccess()) {
            Spec spec = SpecCache.getInstance().getCurrentSpec();

            selectedConfigName = config.getName();
            String subject = spec.getPropertyOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
            String webAction = spec.getPropertyOrDefault("WEB_CONFIG_TOOL", "http://configtool.example/public/sell/sellconfig.php");
            String accnt = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
            String app = AdlApp.getInstance().getAdlDefinition().get("fmapp");
            String mobile = AdlApp.getInstance().getPrefs().getString("mobile", "");
            // Each query value goes through the one-argument URLEncoder.encode, which uses the
            // platform default encoding. A missing fmaccount or fmapp makes it throw
            // NullPointerException.
            String url1 = webAction + "?f=" + URLEncoder.encode(accnt) + "&a=" + URLEncoder.encode(app) + "&m=" + URLEncoder.encode(mobile) + "&c=" + URLEncoder.encode(config.getName());
            String emailAgent = AdlApp.getInstance().getUserData().getUserName();
            String emailAddr = AdlApp.getInstance().getPrefs().getString("email", "");
            String body = "You have received a " + spec.getPropertyOrDefault("CONFIG", "configuration") + " to review from " + emailAgent + " (" + emailAddr + ")" + "\n\nPlease go to the following URL  to view and modify the " + spec.getPropertyOrDefault("CONFIG", "configuration") + " to match your business needs.\n\n" + url1;
            AdlApp.getInstance().sendEmail(activity, subject, body);
        }
    }

    /**
     * Export a config to a CSV spreadsheet and send
     * it by email.
     *
     * @param config Config to email.
     */
    public final void exportConfigCsv(Spec config) {
        if (checkAccess()) {
            StringBuilder ss = new StringBuilder();
            ss.append("itemid,name,sku,quantity\n");
            // Item ids are depth-first numbers that start at 1 and continue across all top-level
            // items of the config.
            int level = 1;
            for (Item i : (List<Item>) config.getItems()) {
                level = appendItemRows(ss, i, level);
            }
            Spec spec = SpecCache.getInstance().getCurrentSpec();
            String subject = spec.getPropertyOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
            String body = "You have received a " + SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("CONFIG", "configuration") + " to review";
            final String fileName = config.getName() + ".csv";
            final String mimeType = "text/csv";
            AdlApp.getInstance().sendEmailWithAttachment(activity, subject, body, fileName, mimeType, ss.toString());
        }
    }

    /**
     * Export a config set to a CSV spreadsheet and send
     * it by email.
     *
     * @param configs Configs to email.
     */
    public final void exportConfigSetCsv(ConfigGroup configs) {
        if (checkAccess()) {
            StringBuilder ss = new StringBuilder();
            ss.append("\"itemid\",\"name\",\"sku\",\"quantity\"\n");
            for (Spec cs : configs.getConfigs()) {
                ss.append(StringUtils.quoteCsv("Config Name"));
                ss.append(",");
                ss.append(StringUtils.quoteCsv(cs.getName()));
                ss.append(",,");
                ss.append("\n");
                ss.append(StringUtils.quoteCsv("Config Quantity"));
                ss.append(",");
                // The quantity is written unquoted, and a missing property appears as the text
                // "null".
                ss.append(cs.getProperty("quantity"));
                ss.append(",,");
                ss.append("\n");
                // Numbering restarts at 1 for each config, so ids repeat across configs in one
                // file.
                int level = 1;
                for (Item i : (List<Item>) cs.getItems()) {
                    level = appendItemRows(ss, i, level);
                }
            }
            Spec spec = SpecCache.getInstance().getCurrentSpec();
            String subject = spec.getPropertyOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
            String body = "You have received a " + SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("CONFIG", "configuration") + " set to review";
            final String fileName = configs.getName() + ".csv";
            final String mimeType = "text/csv";
            AdlApp.getInstance().sendEmailWithAttachment(activity, subject, body, fileName, mimeType, ss.toString());
        }
    }

    /**
     * Append a set of rows to a spreadsheet to represent an item
     * and its children.
     *
     * @param ss    Stream to append to.
     * @param item  Item to add.
     * @param level Current level, an integer used to assign item ids.
     * @return New level number.
     */
    private int appendItemRows(StringBuilder ss, Item item, int level) {
        // Writes one row per item, then numbers its children after it. For example, a parent with
        // two leaf children gets 1, the children get 2 and 3, and 4 is returned. A leaf returns
        // level + 1.
        ss.append(level);
        ss.append(",");
        ss.append(StringUtils.quoteCsv(item.getName()));
        ss.append(",");
        ss.append(StringUtils.quoteCsv(item.getProperty("sku")));
        ss.append(",");
        ss.append(item.getQuantity());
        ss.append("\n");
        Iterator iterator = item.getChildren().iterator();
        int n = level + 1;
        while (iterator.hasNext()) {
            Container c = (Container) iterator.next();
            for (Item ci : (List<Item>) c.getItems()) {
                n = appendItemRows(ss, ci, n);
            }
        }
        return n;
    }

    /**
     * True if the current scope is modifiable.
     *
     * @return True if can delete.
     */
    public final boolean canManage() {
        return scope == 1 || isAdmin();
    }

    /**
     * Confirm a delete action.
     *
     * @param config Config to delete if action is confirmed.
     */
    public final void confirmDelete(Spec config) {
        if (checkAccess()) {
            selectedConfigName = config.getName();
            activity.showDialog(1003);
        }
    }

    /**
     * True if the current scope supports creation in an external application.
     *
     * @return True if the current scope supports create from external.
     */
    public final boolean canCreateExternal() {
        return scope == 1 && SpecCache.getInstance().getCurrentSpec().getProperty("CONFIG_CREATE_EXTERNAL") != null;
    }

    /**
     * Get the label used for creating in an external application.
     *
     * @return External container configuration value of CONFIG_CREATE_EXTERNAL label.
     */
    public static String getExternalCreateLabel() {
        String externalConfig = SpecCache.getInstance().getCurrentSpec().getProperty("CONFIG_CREATE_EXTERNAL");
        if (externalConfig != null) {
            // The value must split on "|" into at least three parts, and the first part is the
            // label: "Send|a|b" gives "Send". split drops trailing empty parts, so "Send||" yields
            // one part and the default label.
            String[] externalConfigParts = externalConfig.split("[|]");
            if (externalConfigParts.length >= 3) {
                return externalConfigParts[0];
            }
        }
        return "Create External";
    }

    /**
     * Create a configuration in an external application.
     *
     * @param config Config to create in external application if action is confirmed.
     */
    public final void createExternal(Spec config) {
        if (checkAccess()) {
            runTask(new CreateExternalTask(scope, config), "Creating External Config");
        }
    }

    /**
     * True if the current scope supports deletion in an external application.
     *
     * @return True if the current scope supports deletion from external.
     */
    public final boolean canDeleteExternal(Spec config) {
        // A config qualifies only with a non-empty externalid property, besides scope 1 and a
        // CONFIG_DELETE_EXTERNAL setting.
        return scope == 1 && SpecCache.getInstance().getCurrentSpec().getProperty("CONFIG_DELETE_EXTERNAL") != null
                && config.getProperty("externalid") != null
                && !config.getProperty("externalid").equals("");
    }

    /**
     * Get the label used for deleting from an external application.
     *
     * @return External container configuration value of CONFIG_DELETE_EXTERNAL label.
     */
    public static String getExternalDeleteLabel() {
        String externalConfig = SpecCache.getInstance().getCurrentSpec().getProperty("CONFIG_DELETE_EXTERNAL");
        if (externalConfig != null) {
            // Uses the same three-part "|" rule as the create label.
            String[] externalConfigParts = externalConfig.split("[|]");
            if (externalConfigParts.length >= 3) {
                return externalConfigParts[0];
            }
        }
        return "Delete External";
    }

    /**
     * Delete a configuration in an external application.
     *
     * @param config Config to delete in external application if action is confirmed.
     */
    public final void deleteExternal(Spec config) {
        if (checkAccess()) {
            runTask(new DeleteExternalTask(scope, config), "Deleting External Config");
        }
    }

    /**
     * Create required dialogs.
     *
     * @param id Dialog id.
     * @return Create dialog.
     */
    public final Dialog createDialog(int id) {
        // Unknown ids return null. Every dialog acts on selectedConfigName, which must be set
        // before showDialog is called.
        Dialog dialog = null;
        switch (id) {
            case 1001: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("CONFIRM_SHARE_CONFIG",
                        "Only valid, approved templates are in best-practice shared configs.\nAre you sure you want to share this config as a best-practice template?"));
                builder.setPositiveButton("Yes", new SaveClickListener(this)).setNegativeButton("No",
                        new CancelDialogListener(this));
                dialog = builder.create();
                break;
            }
            case 1002:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                builder2.setMessage("There is already a "
                        + SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("CONFIG", "Configuration")
                        + " named " + selectedConfigName + ".  Overwrite it?");
                builder2.setPositiveButton("Yes", new DismissRefreshOnClickListener(this))
                        .setNegativeButton("No", new CancelDialogListener(this));
                dialog = builder2.create();
                break;
            case 1003:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
                builder3.setMessage("Delete " + selectedConfigName + "?");
                builder3.setPositiveButton("Yes", new DismissRefreshListener(this)).setNegativeButton("No",
                        new CancelDialogListener(this));
                dialog = builder3.create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Update required dialogs.
     *
     * @param id Dialog id.
     * @param dialog Create dialog.
     */
    protected final void updateDialog(int id, Dialog dialog) {
        // showDialog reuses dialogs once created, so messages that include selectedConfigName are
        // refreshed here. The text of dialog 1001 does not change.
        switch (id) {
            case 1002:
                AlertDialog alert2 = (AlertDialog) dialog;
                alert2.setMessage("There is already a "
                        + SpecCache.getInstance().getCurrentSpec().getPropertyOrDefault("CONFIG", "Configuration")
                        + " named " + selectedConfigName + ".  Overwrite it?");
                break;
            case 1003:
                AlertDialog alert = (AlertDialog) dialog;
                alert.setMessage("Delete config " + selectedConfigName + "?");
                break;
            default:
                break;
        }
    }

    /**
     * Save current config list state for later recovery.
     * Use onSaveInstanceState to save this.
     *
     * @param outState Bundle used to save.
     */
    public final void saveState(Bundle outState) {
        // Pairs with restoreState; both use the same bundle keys.
        outState.putInt("scope", scope);
        outState.putString("selectedConfigName", selectedConfigName);
    }

    /**
     * Restore current config list state.  Use onRestoreInstanceState
     * to recover state.
     *
     * @param savedInstanceState Saved instance state.
     */
    public final void restoreState(Bundle savedInstanceState) {
        // Scope defaults to 1 when the key is absent, and selectedConfigName may come back null.
        scope = savedInstanceState.getInt("scope", 1);
        selectedConfigName = savedInstanceState.getString("selectedConfigName");
    }

    /**
     * Empty hook; does nothing.
     */
    public static void noOpFirst() {
    }

    /**
     * Empty hook; does nothing.
     */
    public static void noOpSecond() {
    }

    /**
     * Check the app license for this screen.
     *
     * @return True if access is granted.
     */
    private boolean checkAccess() {
        // Every share, email, export, delete and external action is gated by this license check
        // for the screen's settings.
        return AdlApp.getInstance().checkLicense(activity, settings);
    }

    /**
     * Publish the selected config, or report that it could not be found.
     */
    void publishSelectedConfig() {
        // The selected config is looked up again at confirm time; if the name is no longer found,
        // only a toast is shown.
        Spec config = findCurrentConfig();
        if (config != null) {
            runTask(new AddConfigTask(scope, config), "Publishing");
        } else {
            Toast.makeText(activity, "Could not find " + selectedConfigName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delete the selected config, or report that it could not be found.
     */
    void deleteSelectedConfig() {
        Spec config = findCurrentConfig();
        if (config != null) {
            runTask(new DeleteConfigTask(scope, config), "Deleting");
        } else {
            Toast.makeText(activity, "Could not find " + selectedConfigName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Find the current selected config.  Uses the local cache for
     * scope 1, otherwise the default spec.
     *
     * @return Current config spec.
     */
    final Spec findCurrentConfig() {
        // A name that is not found, or a null name, is passed to findConfig as is; callers check
        // the result for null.
        return (scope == 1 ? getCache() : getDefaultSpec()).findConfig(selectedConfigName);
    }

    /**
     * Tell the user that the config has been published.
     */
    void showPublished() {
        Toast.makeText(activity, "Configuration has been published.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tell the user that the config has been deleted and update the parent activity.
     */
    void onConfigDeleted() {
        Toast.makeText(activity.getBaseContext(), "Configuration has been deleted.", Toast.LENGTH_SHORT).show();
        // Dropping the scope-1 cache makes the next getCache call reload without the deleted
        // config.
        if (scope == 1) {
            cache = null;
        }
        // The editor closes because its config is gone, while a list activity refreshes in place.
        if (activity instanceof EditConfigActivity) {
            activity.finish();
        } else if (activity instanceof ConfigListActivity) {
            ((ConfigListActivity) activity).refresh();
        }
    }

    /**
     * Run a background task.
     *
     * @param task Task to run.
     * @param message Message explaining the process.
     */
    private void runTask(ConfigTask task, String message) {
        // Only these three activity types can dispatch a task; any other activity throws
        // IllegalStateException.
        if (activity instanceof AdlActivity) {
            ((AdlActivity) activity).dispatchAction(task, message);
        } else if (activity instanceof AdlListActivity) {
            ((AdlListActivity) activity).dispatchAction(task, message);
        } else if (activity instanceof AdlTabActivity) {
            ((AdlTabActivity) activity).dispatchAction(task, message);
        } else {
            throw new IllegalStateException("Cannot start task from activity " + activity);
        }
    }
}
