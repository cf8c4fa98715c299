/*
 * Exercises the configurator against the stub server in a Robolectric run. Before each test,
 * ConfiguratorSetup.signIn resets the spec cache and loads the demo ADL. Every test then opens the
 * configuration list of the screen that holds the configurator applet, and the helper fails the
 * test if that list shows an error. The list, chooser and editor are driven as activities and
 * checked through the intents they start and the dialogs they open. The selection rules are
 * checked directly on ConfigSelection objects over a ConfigDocument, where expect turns a
 * ValidationException message into the assertion.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import static com.dalralia.android.common.adl.ui.init.Screens.nextStarted;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlApplet;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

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

/**
 * The configurator of the demo ADL ("Configs" tab, spec fone page "configspec") against the stub
 * server: one test per job of the configurator, part 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorTest {
  @Rule
  public StubServerRule stub = new StubServerRule();

  /** A rack with a 10G card in slot 1. */
  static final String RACK = "<?xml version=\"1.0\"?><spec version=\"1\" name=\"Rack A\">"
      + "<prop key=\"spec\">configspec</prop><prop key=\"configset\">Lab</prop>"
      + "<item id=\"rack\" name=\"Rack R1\" top=\"1\"><container id=\"slot1\"><item id=\"card10\" name=\"10G Card\"/></container>"
      + "<container id=\"slot2\"/><container id=\"drives\"/><container id=\"power\"/></item></spec>";

  /**
   * Set again before each test by setUp; configsTab and the saved-data checks read it.
   */
  AdlApp app;

  @Before
  public void setUp() throws Exception {
    // A fresh sign-in per test means no test starts with a spec cached by an earlier one.
    app = ConfiguratorSetup.signIn();
  }

  /**
   * Finds the screen by applet URL, not by name: the first section with any applet whose URL is
   * "BuildConfigsViewController" wins, and an AssertionError fails the test when none matches.
   */
  AdlSection configsTab() {
    for (AdlSection screen : app.getAdlGroup().getSections()) {
      for (Object tab : screen.getApplets()) {
        // The cast assumes each entry of getApplets is an AdlApplet; any other type fails with
        // ClassCastException.
        if ("BuildConfigsViewController".equals(((AdlApplet) tab).getUrl())) {
          return screen;
        }
      }
    }
    throw new AssertionError("no configurator tab");
  }

  /**
   * The shared helper waits for the tabs or the error panel, then asserts the error text is empty.
   */
  ConfigListActivity openList() throws Exception {
    return ConfiguratorSetup.openList(configsTab());
  }

  static ConfigDocument load(String xml) throws Exception {
    // Every document built directly in a test goes through here, so all of them use the same flag.
    return ConfigDocument.load(xml, true);
  }

  @Test
  public void configListShowsMyConfigsGroupedSearchesAndAdds() throws Exception {
    Map<String, String> saved = new HashMap<String, String>();
    // Keys are "Spec-" plus the name the XML carries. Rack B and Tower are made from RACK by text
    // replacement, and Tower also moves from configset Lab to Office.
    saved.put("Spec-Rack A", RACK);
    saved.put("Spec-Rack B", RACK.replace("Rack A", "Rack B"));
    saved.put("Spec-Tower", RACK.replace("Rack A", "Tower").replace("Lab", "Office"));
    app.setUserData(saved, false);

    ConfigListActivity list = openList();
    assertEquals("Configs", list.getTitle().toString());
    TabHost tabs = (TabHost) list.findViewById(ViewIds.tab_host);
    assertEquals("myConfigs", tabs.getCurrentTabTag());
    // two groups (Lab, Office) with their configs
    assertEquals(5, list.adapter.getCount());
    // Worked count: the Lab header, Rack A and Rack B, then the Office header and Tower, give 5
    // rows. Headers come before their configs, so row 0 is "Lab" and row 1 is "Rack A".
    assertEquals("Lab", ((ConfigGroup) list.adapter.getItem(0)).getName());
    assertEquals("Rack A", ((Spec) list.adapter.getItem(1)).getName());
    assertEquals(View.VISIBLE, list.findViewById(ViewIds.add_panel).getVisibility());

    Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "office");
    // The query arrives as an ACTION_SEARCH intent through onNewIntent. The lower-case "office"
    // still leaves 2 rows, which is consistent with the Office header plus Tower.
    list.onNewIntent(search);
    assertEquals(2, list.adapter.getCount());
    assertEquals("2 results for \"office\"", ((TextView) list.findViewById(ViewIds.results_text)).getText().toString());
    list.findViewById(ViewIds.clear_search_button).performClick();
    // Clearing the search restores the full 5-row list.
    assertEquals(5, list.adapter.getCount());

    // the shared tab reads the campaign properties (none yet)
    tabs.setCurrentTabByTag("sharedConfigs");
    // No shared configs exist yet, and this tab hides the add panel.
    assertEquals(0, list.adapter.getCount());
    assertEquals(View.GONE, list.findViewById(ViewIds.add_panel).getVisibility());
    // Back on myConfigs, so the add click below runs from the tab where the panel was asserted
    // visible.
    tabs.setCurrentTabByTag("myConfigs");

    // the add button starts a new config set: several top items -> the chooser on the group's spec
    list.findViewById(ViewIds.add_button).performClick();
    // nextStarted returns the next intent the list started. The chooser gets "configspec", the
    // spec property the saved configs carry.
    Intent started = nextStarted(list);
    assertEquals(ChooseTopItemActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("configspec", started.getStringExtra("specUrl"));
  }

  @Test
  public void newConfigChoosesTheTopItemOrAChildSpec() throws Exception {
    openList();
    // The chooser is built by hand with its extras: spec URL, ADL screen id and config set name.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseTopItemActivity.class)
        .putExtra("specUrl", "configspec").putExtra("adlScreen", "configs").putExtra("configSetName", "Lab");
    final ChooseTopItemActivity chooser = Robolectric.buildActivity(ChooseTopItemActivity.class, intent).setup().get();
    assertEquals("Rack Type", chooser.getTitle().toString());
    // Three choices are expected from configspec's top items.
    assertEquals(3, chooser.getListAdapter().getCount());

    // a plain top item opens the editor on it, wrapped in a config of the chooser's spec
    shadowOf(chooser.getListView()).performItemClick(1);
    // Position 1 is a plain item. The editor receives XML for a Spec with spec property configspec
    // and top item "tower", and the set name is passed on from the chooser's extra.
    Intent edit = nextStarted(chooser);
    assertEquals(EditConfigActivity.class.getName(), edit.getComponent().getClassName());
    Spec config = (Spec) ConfigParser.parse(edit.getStringExtra("configXml"));
    assertEquals("configspec", config.getProperty("spec"));
    assertEquals("tower", ((Item) config.getTopItems().get(0)).getId());
    assertEquals("Lab", edit.getStringExtra("configSetName"));

    // an item with a child spec loads it; its single top item goes straight to the editor
    shadowOf(chooser.getListView()).performItemClick(2);
    // Position 2 loads the child spec "bladespec". With a single top item, no second chooser is
    // started. The "blades" child shows that the item arrives with its containers.
    edit = nextStarted(chooser);
    config = (Spec) ConfigParser.parse(edit.getStringExtra("configXml"));
    assertEquals("bladespec", config.getProperty("spec"));
    assertEquals("blade", ((Item) config.getTopItems().get(0)).getId());
    assertNotNull(((Item) config.getTopItems().get(0)).getChild("blades"));
  }

  @Test
  public void editorValidatesSavesAsUserPropertyAndTogglesTextView() throws Exception {
    openList();
    // RACK with slot 1 emptied by text replacement. The search string must match RACK exactly, or
    // nothing is replaced and slot 1 keeps its card.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditConfigActivity.class)
        .putExtra("configXml", RACK.replace("<container id=\"slot1\"><item id=\"card10\" name=\"10G Card\"/></container>", "<container id=\"slot1\"/>"))
        .putExtra("adlScreen", "configs");
    EditConfigActivity editor = Robolectric.buildActivity(EditConfigActivity.class, intent).setup().get();
    View frame = editor.findViewById(ViewIds.editor_frame);
    // The editor's default view is a ChassisView in the editor frame.
    assertTrue(((android.view.ViewGroup) frame).getChildAt(0) instanceof ChassisView);

    // slot 1 is empty: no save dialog
    ShadowDialog.reset();
    editor.findViewById(ViewIds.save_button).performClick();
    // The reset above means null here shows that this click opened no dialog.
    assertEquals(null, ShadowDialog.getLatestDialog());

    // The selection works on editor.config, the editor's own document, so the next save sees slot
    // 1 filled.
    ConfigSelection slot1 = new ConfigSelection(editor.config, "rack|slot1");
    slot1.selectItem(new Item("card10"));
    editor.findViewById(ViewIds.save_button).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    ((EditText) dialog.findViewById(ViewIds.config_name)).setText("Bad % name");
    // A name containing "%" is rejected in the dialog, which stays open.
    dialog.findViewById(ViewIds.save_button).performClick();
    assertEquals("You cannot have % character in the name.", ((TextView) dialog.findViewById(ViewIds.save_error)).getText().toString());
    ((EditText) dialog.findViewById(ViewIds.config_name)).setText("  ");
    // A name of only spaces counts as no name.
    dialog.findViewById(ViewIds.save_button).performClick();
    assertEquals("You must provide a name", ((TextView) dialog.findViewById(ViewIds.save_error)).getText().toString());
    ((EditText) dialog.findViewById(ViewIds.config_name)).setText(" Rack C ");
    // " Rack C " is saved as "Rack C", as the property key and name read back below show.
    dialog.findViewById(ViewIds.save_button).performClick();
    // The editor finishes after saving; waitFor polls until isFinishing turns true.
    waitFor(() -> editor.isFinishing());

    // User data is initialized again before reading, so the check sees what the save stored.
    app.getUserDataUnchecked().initialize(app);
    Spec saved = (Spec) ConfigParser.parse(app.getUserData().getProperty("Spec-Rack C"));
    assertEquals("Rack C", saved.getName());
    // Path read: top item rack, then its slot1 child, then that container's first item, card10.
    assertEquals("card10", ((Item) ((Item) saved.getTopItems().get(0)).getChild("slot1").getItems().get(0)).getId());

    // the text view of the same config
    EditConfigActivity editor2 = Robolectric.buildActivity(EditConfigActivity.class, intent).setup().get();
    // A second editor on the same intent; the toggle menu item swaps the frame's child to a
    // PowerChassisView.
    shadowOf(editor2).clickMenuItem(ViewIds.menu_toggle_view);
    assertTrue(((android.view.ViewGroup) editor2.findViewById(ViewIds.editor_frame)).getChildAt(0) instanceof PowerChassisView);
  }

  @Test
  public void selectionRules() throws Exception {
    openList();
    // The document keeps card10 in slot 1, as RACK has it.
    ConfigDocument doc = load(RACK);
    ConfigSelection slot1 = new ConfigSelection(doc, "rack|slot1");
    ConfigSelection slot2 = new ConfigSelection(doc, "rack|slot2");
    ConfigSelection drives = new ConfigSelection(doc, "rack|drives");

    // tags: the LC items only; requires: the 4TB drive needs a 40G card in the config
    assertEquals("[speedpick, card10, card40]", ids(slot1.getAvailableItems()));
    // Without a 40G card anywhere, the drives offer only ssd. Putting card40 in slot 2 adds hdd.
    assertEquals("[ssd]", ids(drives.getAvailableItems()));
    slot2.selectItem(new Item("card40"));
    assertEquals("[ssd, hdd]", ids(drives.getAvailableItems()));

    // value dependency: slot 2 must hold what slot 1 holds
    expect(slot2, "Slot 1 has a different selection.  This selection must be the same as in Slot 1.");
    // Matching slot 1's card10 makes validate pass; any ValidationException would fail the test.
    slot2.selectItem(new Item("card10"));
    slot2.validate();

    // min items
    slot1.clearSelection();
    // The message contains double and quadruple spaces and must be copied exactly.
    expect(slot1, "Missing.  Incomplete configuration.  Please add and try again.  Thank you.    Slot 1");
    // exists dependency: drives need slot 1 filled
    drives.selectItem(new Item("ssd"));
    // Drives need slot 1 filled; refilling it below makes drives validate again.
    expect(drives, "Slot 1 is empty.  This selection requires you to add Slot 1 first.");
    slot1.selectItem(new Item("card10"));
    drives.validate();
    // an item the container does not take
    drives.selectItem(new Item("psu1"));
    // psu1 is rejected by the Drives container by its display name.
    expect(drives, "PSU 300W is not allowed in container Drives");

    // max type items (LC|2 on the rack): 1 + 2 line cards
    Item two = new Item("card10");
    // Worked count: card10 in slot 1 plus 2 in slot 2 gives 3 line cards against the rack's limit
    // of 2.
    two.setQuantity(2);
    slot2.selectItem(two);
    expect(slot2, "Exceeded item count\n10G Card : 2 items");
    // max items of the container
    two.setQuantity(3);
    // The selected Item is changed in place, not selected again. With 3 items, the container's
    // limit is reported with the same "Missing" text the minimum rule uses.
    expect(slot2, "Missing.  Incomplete configuration.  Please add and try again.  Thank you.    Slot 2");
  }

  /**
   * Takes a raw list, casts each entry to Item and keeps the list's order. List.toString gives
   * text like "[ssd, hdd]".
   */
  static String ids(java.util.List items) {
    java.util.List<String> ids = new java.util.ArrayList<String>();
    for (Object i : items) {
      ids.add(((Item) i).getId());
    }
    return ids.toString();
  }

  /**
   * Fails with "valid: " plus the message when validate does not throw. Only ValidationException
   * is caught, so any other exception errors the test.
   */
  static void expect(ConfigSelection selection, String message) {
    try {
      selection.validate();
      fail("valid: " + message);
    } catch (ValidationException e) {
      assertEquals(message, e.getMessage());
    }
  }
}
