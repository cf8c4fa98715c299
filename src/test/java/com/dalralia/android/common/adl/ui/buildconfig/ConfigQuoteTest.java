/*
 * Robolectric tests drive the configurator's later steps end to end: choosing power modules,
 * adding options, pricing quotes, publishing, deleting, emailing, exporting and external create or
 * delete. Each test signs in, seeds the user's saved configs through openList, then opens screens
 * by building the intents the app itself started, so control passes from activity to activity as
 * it would on a device. Results travel back by handing a finished activity's result intent to its
 * caller's receiveResult. Background work is awaited by polling with waitFor or by idling the main
 * looper. Outcomes are checked in toasts, dialogs, view text, CSV attachments and the data the
 * server and user properties hold.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import static com.dalralia.android.common.adl.ui.init.Screens.nextStarted;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ExternalAppPlugin;

/**
 * The configurator, part 2, on the demo ADL ("Configs" tab, spec fone page "configspec") against
 * the stub server: power, options, quotes, publishing, delete, export and the external actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigQuoteTest {
  /**
   * The stub server rule is a public field so JUnit can run it around each test, letting
   * publishing, deletion and the external actions reach a server.
   */
  @Rule
  public StubServerRule stub = new StubServerRule();

  /** A rack with a 10G card in slot 1 (power 200 + 20 at 80% efficiency = 275). */
  static final String RACK = ConfiguratorTest.RACK;

  /** A rack with a card, two power modules and two rail kits, for the quote. */
  static final String QUOTED = "<?xml version=\"1.0\"?><spec version=\"1\" name=\"Rack Q\">"
      + "<prop key=\"spec\">configspec</prop><prop key=\"configset\">Lab</prop>"
      + "<item id=\"rack\" name=\"Rack R1\" top=\"1\"><prop key=\"sku\">R1-AC</prop>"
      + "<container id=\"slot1\"><item id=\"card10\" name=\"10G Card\"><prop key=\"sku\">C10</prop></item></container>"
      + "<container id=\"power\"><item id=\"psu1\" name=\"PSU 300W\"><prop key=\"sku\">P300</prop></item></container>"
      + "<container id=\"power2\"><item id=\"psu1\" name=\"PSU 300W\"><prop key=\"sku\">P300</prop></item></container></item>"
      + "<item id=\"rails\" name=\"Rail kit\"><prop key=\"sku\">K1</prop><prop key=\"quantity\">2</prop></item></spec>";

  /**
   * The signed-in application, set fresh in setUp and used to read and write the user's stored
   * properties.
   */
  AdlApp app;

  @Before
  public void setUp() throws Exception {
    // Signing in comes first because openList, the access checks and user data all need an
    // application with a user; the toast history is then cleared so an earlier test's message
    // cannot satisfy a later assertion.
    app = ConfiguratorSetup.signIn();
    ShadowToast.reset();
  }

  /**
   * Finds a screen of the signed-in ADL group by key with a linear scan; an unknown key fails the
   * test at once with an AssertionError instead of returning null.
   */
  static AdlSection section(String key) {
    for (AdlSection screen : AdlApp.getInstance().getAdlGroup().getSections()) {
      if (key.equals(screen.getKey())) {
        return screen;
      }
    }
    throw new AssertionError("no screen " + key);
  }

  /**
   * Seeds the user's saved configs before showing the list, so the list loads them as "my"
   * configs.
   */
  ConfigListActivity openList(String... configs) throws Exception {
    Map<String, String> saved = new HashMap<String, String>();
    for (String xml : configs) {
      // Each config is keyed "Spec-" plus its parsed name, the same key savedExternalId and the
      // delete test read back; two XMLs with one name would leave only the last.
      saved.put("Spec-" + ((Spec) ConfigParser.parse(xml)).getName(), xml);
    }
    // With no configs the user data is left untouched, so openList() just opens the list over
    // whatever the sign-in set up.
    if (!saved.isEmpty()) {
      app.setUserData(saved, false);
    }
    return ConfiguratorSetup.openList(section("configs"));
  }

  /**
   * Builds the editor directly with the config XML and the "configs" screen key as extras, and
   * runs it through setup so its views exist before the test clicks them.
   */
  EditConfigActivity openEditor(String xml) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditConfigActivity.class)
        .putExtra("configXml", xml).putExtra("adlScreen", "configs");
    return Robolectric.buildActivity(EditConfigActivity.class, intent).setup().get();
  }

  /**
   * The editing view is the first child of the editor frame; it is looked up on each call because
   * the view-toggle menu item swaps it for another view.
   */
  static ConfigListCallbacks editorView(EditConfigActivity editor) {
    return (ConfigListCallbacks) ((ViewGroup) editor.findViewById(ViewIds.editor_frame)).getChildAt(0);
  }

  /**
   * Returns the ids of a container's items joined by single spaces; trimming makes an empty
   * container give "", which the tests use to assert it was cleared.
   */
  static String ids(Item root, String container) {
    StringBuilder ids = new StringBuilder();
    for (Object i : root.getChild(container).getItems()) {
      ids.append(((Item) i).getId()).append(' ');
    }
    return ids.toString().trim();
  }

  /** The intent inside a chooser, or the intent itself. */
  static Intent unwrap(Intent intent) {
    Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
    // A chooser carries the real intent in EXTRA_INTENT; when that extra is absent the intent was
    // not wrapped and is returned as is.
    return inner != null ? inner : intent;
  }

  /**
   * Reads a send intent's EXTRA_STREAM as a file path and returns its contents as UTF-8, which
   * works because the shared attachment is a local file whose URI path is the file path.
   */
  static String attachment(Intent send) throws Exception {
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    return new String(Files.readAllBytes(new File(uri.getPath()).toPath()), StandardCharsets.UTF_8);
  }

  static void clickYes(Dialog dialog) {
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs what the click posted, so the work the dialog started has begun
    // before the caller waits or asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  void waitForToast(String text) throws InterruptedException {
    // Polls until the newest toast equals the text, for results that arrive after background work
    // finishes.
    waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void powerButtonPicksAModuleOnceTheConfigValidates() throws Exception {
    openList();
    EditConfigActivity editor = openEditor(RACK);
    View power = editor.findViewById(ViewIds.power_button);
    assertEquals(View.VISIBLE, power.getVisibility());

    // slot 1 empty: the other containers do not validate, no picker
    ConfigSelection slot1 = new ConfigSelection(editor.config, "rack|slot1");
    // With slot 1 empty the rack does not validate, so the power button must start nothing; the
    // card is put back before the next click.
    slot1.clearSelection();
    power.performClick();
    assertNull(shadowOf(editor).getNextStartedActivity());
    slot1.selectItem(new Item("card10"));

    // the power items' preprompt "1": the filter form first (power feed), then the picker
    power.performClick();
    // The first screen is the item filter form, not the picker, because the power items ask for a
    // power feed first.
    Intent filter = nextStarted(editor);
    assertEquals(ItemFilterActivity.class.getName(), filter.getComponent().getClassName());
    assertTrue(filter.getBooleanExtra("powerItem", false));
    ItemFilterActivity form = Robolectric.buildActivity(ItemFilterActivity.class, filter).setup().get();
    ViewGroup fields = (ViewGroup) form.findViewById(ViewIds.filter_fields);
    assertEquals(1, fields.getChildCount());
    fields.getChildAt(0).findViewById(ViewIds.select_button).performClick();
    AlertDialog feeds = (AlertDialog) ShadowDialog.getLatestDialog();
    // onPrepareDialog is called by hand so the feed list is filled before its first entry is read
    // and clicked.
    form.onPrepareDialog(shadowOf(form).getLastShownDialogId(), feeds);
    assertEquals("AC power", feeds.getListView().getAdapter().getItem(0));
    shadowOf(feeds).clickOnItem(0);
    form.findViewById(ViewIds.submit_button).performClick();
    Intent pick = nextStarted(form);
    assertEquals(PowerItemListPickerActivity.class.getName(), pick.getComponent().getClassName());
    // The chosen "AC power" feed reaches the picker as the required tag "AC", which narrows the
    // list to one module.
    assertEquals("AC", pick.getStringExtra("requiredTags"));
    PowerItemListPickerActivity picker = Robolectric.buildActivity(PowerItemListPickerActivity.class, pick).setup().get();
    assertEquals(1, picker.getListAdapter().getCount());
    shadowOf(picker.getListView()).performItemClick(0);
    assertTrue(picker.isFinishing());
    // The picker's result is passed back to the form, which then finishes with the module id for
    // the editor.
    shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertTrue(form.isFinishing());
    Intent result = shadowOf(form).getResultIntent();
    assertEquals("psu1", result.getStringExtra("powerItemId"));

    // Feeding the form's result to the editor places one module in "power", leaves "power2" empty
    // for this rack's 275 need, and keeps the chassis sku.
    shadowOf(editor).receiveResult(filter, Activity.RESULT_OK, result);
    Item rack = editor.config.getRootItem();
    assertEquals("psu1", ids(rack, "power"));
    assertEquals("", ids(rack, "power2"));
    assertEquals("R1-AC", rack.getProperty("sku"));

    // no sku for the module's tags on the root: the user is told
    editor.config.getTopItem().setProperty("sku-PM,AC", "");
    shadowOf(editor).receiveResult(filter, Activity.RESULT_OK, result);
    assertEquals("Cannot identify the type of chassis due to missing power type or incorrect configuration."
        + "  Tap Power button to add power modules before you Save.  Please try again.", ShadowToast.getTextOfLatestToast());
    assertEquals("R1-AC", rack.getProperty("sku"));
  }

  @Test
  public void powerModuleCountFollowsPowerEfficiencyAndMinimum() throws Exception {
    openList();
    EditConfigActivity editor = openEditor(RACK);
    // The module is taken from the base spec so each selectPowerItem call adds the same catalogue
    // item.
    Item psu = editor.config.getBaseSpec().getItem("psu1");
    Item rack = editor.config.getRootItem();

    // (200 + 20) * 100 / 80 = 275 -> one 300 W module, the second container is cleared
    editorView(editor).selectPowerItem(psu);
    assertEquals("Success.  Current Configuration needs a total of 275.0 kW.  Accordingly, 1 PSU 300W have been added.",
        ShadowToast.getTextOfLatestToast());
    assertEquals("psu1", ids(rack, "power"));
    assertEquals("", ids(rack, "power2"));

    // a 40G card more: (200 + 20 + 35) * 100 / 80 = 318.75 -> two, filled in order
    new ConfigSelection(editor.config, "rack|slot2").selectItem(new Item("card40"));
    // At 318.75 one 300 W module falls short, so a second one is added and "power2" is filled
    // after "power".
    editorView(editor).selectPowerItem(psu);
    assertEquals("Success.  Current Configuration needs a total of 318.8 kW.  Accordingly, 2 PSU 300W have been added.",
        ShadowToast.getTextOfLatestToast());
    assertEquals("psu1", ids(rack, "power2"));

    // the text view counts the same; the chassis minimum wins when larger
    new ConfigSelection(editor.config, "rack|slot2").clearSelection();
    // Toggling the view swaps the editing view for a PowerChassisView, which must count modules
    // the same way as the first view.
    shadowOf(editor).clickMenuItem(ViewIds.menu_toggle_view);
    assertTrue(editorView(editor) instanceof PowerChassisView);
    editorView(editor).selectPowerItem(psu);
    assertEquals("Success.  Current Configuration needs a total of 275.0 kW.  Accordingly, 1 PSU 300W have been added.",
        ShadowToast.getTextOfLatestToast());
    assertEquals("", ids(rack, "power2"));
    // A chassis minimum of 2 beats the computed count of 1, so "power2" is filled although 275
    // fits in one module.
    editor.config.getTopItem().setProperty("minimumPowerModule", "2");
    editorView(editor).selectPowerItem(psu);
    assertEquals("Success.  Current Configuration needs a total of 275.0 kW.  Accordingly, 2 PSU 300W have been added.",
        ShadowToast.getTextOfLatestToast());
    assertEquals("psu1", ids(rack, "power2"));
  }

  @Test
  public void addOptionsReturnsTheConfigWithTheChosenOptions() throws Exception {
    openList();
    EditConfigActivity editor = openEditor(RACK);
    View options = editor.findViewById(ViewIds.options_button);
    assertEquals(View.VISIBLE, options.getVisibility());
    options.performClick();
    Intent add = nextStarted(editor);
    assertEquals(AddOptionsActivity.class.getName(), add.getComponent().getClassName());
    // The options screen gets the whole config as XML, which parses back to the config name "Rack
    // A".
    assertEquals("Rack A", ((Spec) ConfigParser.parse(add.getStringExtra("configXml"))).getName());

    // the fan tray requires a 40G card: only the rail kit is offered
    AddOptionsActivity picker = Robolectric.buildActivity(AddOptionsActivity.class, add).setup().get();
    assertEquals(1, picker.getListAdapter().getCount());
    assertEquals("Rail kit", ((ConfigItem) picker.getListAdapter().getItem(0)).getConfigNode().getName());
    shadowOf(picker.getListView()).performItemClick(0);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(ViewIds.quantityText)).setText("2");
    dialog.findViewById(ViewIds.addUpdateButton).performClick();
    picker.findViewById(ViewIds.addButton).performClick();
    assertTrue(picker.isFinishing());

    // On return the editor merges the options into its config: the rail kit is added and the card
    // already in slot 1 stays.
    shadowOf(editor).receiveResult(add, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    Item rails = editor.config.getConfig().getItem("rails");
    assertNotNull(rails);
    assertEquals(2, rails.getQuantity());
    assertEquals("card10", ids(editor.config.getRootItem(), "slot1"));
  }

  /** The quote the list started. */
  QuoteConfigActivity openQuote(ConfigListActivity list) throws Exception {
    // Takes the next activity the list started and checks it is a quote for the "configs" screen
    // before building it.
    Intent intent = nextStarted(list);
    assertEquals(QuoteConfigActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("configs", intent.getStringExtra("adlScreen"));
    final QuoteConfigActivity quote = Robolectric.buildActivity(QuoteConfigActivity.class, intent).setup().get();
    // The quote is ready once it has a quote view or shows its error panel, so the wait also ends
    // when pricing fails.
    waitFor(() -> quote.quoteView != null || quote.findViewById(ViewIds.quoteErrorPanel).getVisibility() == View.VISIBLE);
    // When no quote view came, the error panel's text becomes the failure message, showing why the
    // quote failed.
    assertNotNull(((TextView) quote.findViewById(ViewIds.quoteErrorText)).getText().toString(), quote.quoteView);
    return quote;
  }

  /**
   * Reads the text of a TextView found under any root, such as a quote row or the window's decor
   * view.
   */
  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void quoteListsLineItemsAndSendsByEmailOrCsv() throws Exception {
    // Two configs are stored so the first group in the list holds both, which the config set quote
    // at the end needs.
    ConfigListActivity list = openList(QUOTED, QUOTED.replace("Rack Q", "Rack R"));
    list.getController().startQuote(list.getController().getCache().findConfig("Rack Q"));
    QuoteConfigActivity quote = openQuote(list);
    ViewGroup items = (ViewGroup) quote.findViewById(ViewIds.quoteItems);
    // the config row and five lines: rack, card, two modules, two rail kits on one line
    assertEquals(6, items.getChildCount());
    assertEquals("Rack Q", text(items.getChildAt(0), ViewIds.configName));
    assertEquals("10G Card", text(items.getChildAt(2), ViewIds.title));
    assertEquals("C10", text(items.getChildAt(2), ViewIds.sku));
    assertEquals("2 \u00D7 $50", text(items.getChildAt(5), ViewIds.quantity));
    // The total is 1000 for the rack, 399 for the card, 150 for each module and 2 × 50 for the
    // rails, which gives 1799.
    assertEquals("$1,799", text(quote.getWindow().getDecorView(), ViewIds.totalListPrice));

    // send: the spec's two ways
    quote.findViewById(ViewIds.quoteEmailButton).performClick();
    AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
    // Item 0 of the send chooser is the email text and item 1, clicked below, is the CSV
    // attachment.
    shadowOf(chooser).clickOnItem(0);
    Intent mail = unwrap(nextStarted(quote));
    assertEquals("Price Quote for your Review", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Price Quote\n\nTotal List Price: $1,799\n"));

    quote.findViewById(ViewIds.quoteEmailButton).performClick();
    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
    Intent csv = unwrap(nextStarted(quote));
    assertEquals("text/csv", csv.getType());
    assertEquals("Rack Q.csv", new File(((Uri) csv.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getName());
    // In the CSV the total is a bare number without the currency sign or separator the screen
    // shows.
    assertTrue(attachment(csv).startsWith("\"Total List Price\",1799\n"));

    // a config set: a section per config, named by the set
    list.getController().startQuoteSet((ConfigGroup) list.adapter.getItem(0));
    quote = openQuote(list);
    assertEquals(2, quote.quoteView.rows.size());
    assertEquals("$3,598", text(quote.getWindow().getDecorView(), ViewIds.totalListPrice));
    assertEquals("Lab", quote.quoteBaseName);
  }

  @Test
  public void quoteDiscountsRoundUpPerLineConfigAndOverallAndReachTheCsv() throws Exception {
    ConfigListActivity list = openList(QUOTED);
    list.getController().startQuote(list.getController().getCache().findConfig("Rack Q"));
    QuoteConfigActivity quote = openQuote(list);
    ViewGroup items = (ViewGroup) quote.findViewById(ViewIds.quoteItems);

    // 399 at 15% = 339.15 -> 340; the config: 1000 + 340 + 150 + 150 + 100 = 1740
    ((EditText) items.getChildAt(2).findViewById(ViewIds.discount)).setText("15");
    // The net of a line updates as its discount text changes, with no extra action from the test.
    assertEquals("$340", text(items.getChildAt(2), ViewIds.netTotal));
    assertEquals("$1,740", text(items.getChildAt(0), ViewIds.configListPrice));
    // 10% off the config: 1566; 5% overall: 1487.7 -> 1488; discounts are capped at 100%
    ((EditText) items.getChildAt(0).findViewById(ViewIds.configDiscount)).setText("10");
    assertEquals("$1,566", text(items.getChildAt(0), ViewIds.configNetPrice));
    ((EditText) quote.findViewById(ViewIds.overallDiscount)).setText("5");
    // The config discount already shows in the total list price, so it is 1566 and the overall 5%
    // works only on the net.
    assertEquals("$1,566", text(quote.getWindow().getDecorView(), ViewIds.totalListPrice));
    assertEquals("$1,488", text(quote.getWindow().getDecorView(), ViewIds.totalNetPrice));
    ((EditText) items.getChildAt(5).findViewById(ViewIds.discount)).setText("150");
    // A 150% discount is treated as 100%, so the line's net is 0 and never negative.
    assertEquals("$0", text(items.getChildAt(5), ViewIds.netTotal));
    // 93% off 100 is exactly 7, though 0.07 * 100 is not
    ((EditText) items.getChildAt(5).findViewById(ViewIds.discount)).setText("93");
    assertEquals("$7", text(items.getChildAt(5), ViewIds.netTotal));
    ((EditText) items.getChildAt(5).findViewById(ViewIds.discount)).setText("");

    // The CSV holds the three totals, then one row per line numbered from 1 with unit, list and
    // net prices; the card row keeps its 15% discount and 340 net.
    assertEquals("\"Total List Price\",1566\n"
        + "\"Overall Discount\",5\n"
        + "\"Total Net Price\",1488\n"
        + "\"itemid\",\"name\",\"sku\",\"quantity\",\"unitprice\",\"discount\",\"listprice\",\"netprice\"\n"
        + "1,\"Rack R1\",\"R1-AC\",1,1000,0,1000,1000\n"
        + "2,\"10G Card\",\"C10\",1,399,15,399,340\n"
        + "3,\"PSU 300W\",\"P300\",1,150,0,150,150\n"
        + "4,\"PSU 300W\",\"P300\",1,150,0,150,150\n"
        + "5,\"Rail kit\",\"K1\",2,50,0,100,100\n", QuotePresenter.toCsv(quote.quoteView));
  }

  @Test
  public void publishUploadsToTheCampaignAndConfirmsAnOverwrite() throws Exception {
    ConfigListActivity list = openList(RACK);
    ConfigActions actions = list.getController();
    Spec rack = actions.getCache().findConfig("Rack A");

    // Answering yes publishes the config in the background; success shows only as a toast, so the
    // test waits for it.
    actions.showShareDialog(rack);
    clickYes(ShadowDialog.getLatestDialog());
    waitForToast("Configuration has been published.");
    // A fresh store reloaded from the server shows what was really saved, not what the list holds
    // in memory.
    SharedConfigStore server = new SharedConfigStore();
    server.reload();
    assertEquals("Lab", server.getModel().findConfig("Rack A").getProperty("configset"));

    // the same name again: dialog 1002 asks before overwriting
    ShadowToast.reset();
    rack.setProperty("configset", "Office");
    actions.showShareDialog(rack);
    clickYes(ShadowDialog.getLatestDialog());
    Dialog overwrite = ShadowDialog.getLatestDialog();
    assertEquals("There is already a Configuration named Rack A.  Overwrite it?",
        shadowOf((AlertDialog) overwrite).getMessage().toString());
    // Confirming the overwrite replaces the shared config, so the server still holds one config,
    // now in set "Office".
    clickYes(overwrite);
    waitForToast("Configuration has been published.");
    server.reload();
    assertEquals(1, server.getModel().size());
    assertEquals("Office", server.getModel().findConfig("Rack A").getProperty("configset"));

    // the quota: no publishing once there are 50 shared configs
    assertTrue(actions.canPublishSpec());
    // Rack A plus 49 added configs make 50 shared, where canPublishSpec turns false.
    for (int i = 0; i < 49; i++) {
      ConfigActions.getDefaultSpec().addSpec((Spec) ConfigParser.parse(RACK.replace("Rack A", "Rack " + i)));
    }
    assertTrue(!actions.canPublishSpec());
  }

  @Test
  public void deleteRewritesMyConfigsOrTheSharedOnesBehindTheAccessCheck() throws Exception {
    ConfigListActivity list = openList(RACK, RACK.replace("Rack A", "Rack B"));
    ConfigActions actions = list.getController();
    // Rack B is also saved to the spec store, so the shared tab has configs to delete below.
    SpecCache.getInstance().getSpecStore().save(actions.getCache().findConfig("Rack B"));

    // a screen the user's roles do not reach (the licence stand-in refuses the rest): no dialog
    ShadowDialog.reset();
    // Actions bound to "staffnews", a screen the user's roles do not reach, refuse the delete with
    // a toast and open no dialog.
    new ConfigActions(list, section("staffnews")).confirmDelete(actions.getCache().findConfig("Rack A"));
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals("Access Denied: this needs a valid license.", ShadowToast.getTextOfLatestToast());

    // mine: the user's properties are rewritten without it
    actions.confirmDelete(actions.getCache().findConfig("Rack A"));
    clickYes(ShadowDialog.getLatestDialog());
    waitForToast("Configuration has been deleted.");
    // User data is initialized again so the properties are read back from the server and not from
    // the copy held in memory.
    app.getUserDataUnchecked().initialize(app);
    assertNull(app.getUserData().getProperty("Spec-Rack A"));
    assertNotNull(app.getUserData().getProperty("Spec-Rack B"));
    // The list count is checked after the delete so a list that shows the wrong data would fail
    // here.
    assertEquals(2, list.adapter.getCount());

    // shared
    ShadowToast.reset();
    ((TabHost) list.findViewById(ViewIds.tab_host)).setCurrentTabByTag("sharedConfigs");
    assertEquals(2, list.adapter.getCount());
    // shared configs are the admin role's (the spec's ADMIN_ROLE) to manage
    assertTrue(!actions.canManage());
    // Setting ADMIN_ROLE on the current spec to "member" makes canManage true for this user, which
    // the shared delete needs.
    SpecCache.getInstance().getCurrentSpec().setProperty("ADMIN_ROLE", "member");
    assertTrue(actions.canManage());
    actions.confirmDelete((Spec) list.adapter.getItem(1));
    clickYes(ShadowDialog.getLatestDialog());
    waitForToast("Configuration has been deleted.");
    SharedConfigStore server = new SharedConfigStore();
    server.reload();
    // Both the server's shared store and the shared tab's list are empty after the delete.
    assertEquals(0, server.getModel().size());
    assertEquals(0, list.adapter.getCount());
  }

  @Test
  public void emailSendsTheWebToolLinkAndExportAttachesTheCsv() throws Exception {
    // The edits give the rack a sku and turn the card's self-closing item into one with quantity 2
    // and a sku, so the export has values in every column.
    String xml = RACK.replace("<item id=\"rack\" name=\"Rack R1\" top=\"1\">",
        "<item id=\"rack\" name=\"Rack R1\" top=\"1\"><prop key=\"sku\">R1-AC</prop>")
        .replace("name=\"10G Card\"/>", "name=\"10G Card\"><prop key=\"quantity\">2</prop><prop key=\"sku\">C10</prop></item>");
    ConfigListActivity list = openList(xml, xml.replace("Rack A", "Rack B"));
    ConfigActions actions = list.getController();
    Spec rack = actions.getCache().findConfig("Rack A");

    actions.emailConfig(rack);
    Intent mail = unwrap(nextStarted(list));
    assertEquals("Product Config", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // The full mail text is the failure message, so a mismatch shows what the link really was; the
    // link carries the config name form-encoded, "Rack A" as "Rack+A".
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(
        "http://configtool.example/public/sell/sellconfig.php?f=demo&a=demo&m=5550100&c=Rack+A"));

    actions.exportConfigCsv(rack);
    Intent csv = unwrap(nextStarted(list));
    assertEquals("text/csv", csv.getType());
    // A single config exports with an unquoted header and no price columns, one row per item with
    // its quantity.
    assertEquals("itemid,name,sku,quantity\n"
        + "1,\"Rack R1\",\"R1-AC\",1\n"
        + "2,\"10G Card\",\"C10\",2\n", attachment(csv));

    actions.exportConfigSetCsv((ConfigGroup) list.adapter.getItem(0));
    csv = unwrap(nextStarted(list));
    assertEquals("Lab.csv", new File(((Uri) csv.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getName());
    // A set export quotes its header and puts "Config Name" and "Config Quantity" rows before each
    // config's items; neither config sets a quantity, so that row shows null.
    assertEquals("\"itemid\",\"name\",\"sku\",\"quantity\"\n"
        + "\"Config Name\",\"Rack A\",,\n\"Config Quantity\",null,,\n"
        + "1,\"Rack R1\",\"R1-AC\",1\n2,\"10G Card\",\"C10\",2\n"
        + "\"Config Name\",\"Rack B\",,\n\"Config Quantity\",null,,\n"
        + "1,\"Rack R1\",\"R1-AC\",1\n2,\"10G Card\",\"C10\",2\n", attachment(csv));
  }

  @Test
  public void externalCreateAndDeleteSetAndClearTheExternalIdThroughThePlugin() throws Exception {
    // The plugin is added before the list opens, so the list's actions offer the external create
    // with the plugin's label.
    app.addPlugin(new ExternalAppPlugin());
    ConfigListActivity list = openList(RACK);
    final ConfigActions actions = list.getController();
    assertTrue(actions.canCreateExternal());
    assertEquals("Send to CRM", ConfigActions.getExternalCreateLabel());
    Spec rack = actions.getCache().findConfig("Rack A");
    // A config without an external id cannot be deleted externally.
    assertTrue(!actions.canDeleteExternal(rack));

    actions.createExternal(rack);
    // Create runs as a task on the list's delegate, so the test waits until no task runs before
    // reading the saved id.
    waitFor(() -> !list.delegate.isTaskRunning());
    assertEquals("CRM-1001", savedExternalId());
    // Clearing the cache makes the list load Rack A again with the new external id, which
    // canDeleteExternal needs to return true.
    actions.clearCache();
    rack = actions.getCache().findConfig("Rack A");
    assertTrue(actions.canDeleteExternal(rack));

    actions.deleteExternal(rack);
    waitFor(() -> !list.delegate.isTaskRunning());
    // After the external delete the saved id is empty, not absent; an absent one would read
    // "none".
    assertEquals("", savedExternalId());
  }

  /** The "externalid" of Rack A as saved on the server. */
  String savedExternalId() {
    // An error toast would mean the external action failed, so the test stops here before reading
    // any id.
    assertNull(ShadowToast.getTextOfLatestToast());
    try {
      // User data is initialized again so the property is the one the server holds after the
      // plugin's action.
      app.getUserDataUnchecked().initialize(app);
      String id = ((Spec) ConfigParser.parse(app.getUserData().getProperty("Spec-Rack A"))).getProperty("externalid");
      // An absent property returns "none", which tells it apart from the empty id the delete
      // leaves.
      return id == null ? "none" : id;
    } catch (Exception e) {
      // A parse or load failure becomes an AssertionError, so this helper can be used inside a
      // test without declaring checked exceptions.
      throw new AssertionError(e);
    }
  }
}
