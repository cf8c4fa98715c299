/*
 * Runs the configurator's container and item editors and its pickers on small config XML documents
 * against the stub server, after ConfiguratorSetup.signIn. The static helpers are shared by the
 * tests. editor opens EditConfigActivity on a config and waits for its drawing, optionally
 * switched to the text view. box, frameChild and text read its views, itemIn parses a result's
 * configXml and resolves a container path, and pickQuantity drives a text picker's quantity
 * dialog. Each test follows an edit as the app runs it: a parent screen starts the next one, the
 * test builds that screen from the recorded intent and acts on it, then hands its result back with
 * receiveResult so the parent applies it.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import static com.dalralia.android.common.adl.ui.init.Screens.nextStarted;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.app.SearchManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.config.ConfigParser;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The container and item editors and the pickers of the configurator (demo ADL, spec fone pages
 * "configspec" and "bladespec") against the stub server: jobs 4 to 7 of the configurator, part 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigEditorsTest {
  @Rule
  public StubServerRule stub = new StubServerRule();

  /** A rack with a 10G card (and its empty optics container) in slot 1 and an SSD in the drives. */
  static final String RACK = "<?xml version=\"1.0\"?><spec version=\"1\" name=\"Rack A\">"
      + "<prop key=\"spec\">configspec</prop><prop key=\"configset\">Lab</prop>"
      + "<item id=\"rack\" name=\"Rack R1\" top=\"1\"><container id=\"slot1\"><item id=\"card10\" name=\"10G Card\">"
      + "<container id=\"sfp\"/></item></container><container id=\"slot2\"/>"
      + "<container id=\"drives\"><item id=\"ssd\" name=\"SSD 1TB\"/></container><container id=\"power\"/></item></spec>";

  /**
   * Set again for each test by setUp.
   */
  AdlApp app;

  @Before
  public void setUp() throws Exception {
    // Signs in before any activity is built, so the state the editors read exists.
    app = ConfiguratorSetup.signIn();
    // the gallery reports its selection at layout time, as on a device
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
  }

  @After
  public void tearDown() {
    // Cleared so the property does not carry over into later tests in the same JVM.
    System.clearProperty("robolectric.useRealSpinnerSelection");
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    // setup takes the activity through create, start and resume.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The configurator's editor on a config, in its graphical or (text) view once loaded. */
  static EditConfigActivity editor(String xml, boolean text) throws Exception {
    // The adlScreen extra ties the editor to the configs screen of the ADL.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditConfigActivity.class)
        .putExtra("configXml", xml).putExtra("adlScreen", "configs");
    final EditConfigActivity editor = start(EditConfigActivity.class, intent);
    final ViewGroup frame = (ViewGroup) editor.findViewById(ViewIds.editor_frame);
    // The drawing is added only after loading, so the frame stays empty until then.
    waitFor(() -> frame.getChildCount() > 0);
    if (text) {
      // The menu item switches the graphical drawing to the text view.
      shadowOf(editor).clickMenuItem(ViewIds.menu_toggle_view);
    }
    return editor;
  }

  static View frameChild(EditConfigActivity editor) {
    // The frame holds a single view, the current drawing.
    return ((ViewGroup) editor.findViewById(ViewIds.editor_frame)).getChildAt(0);
  }

  /** The text view's box of one container. */
  static ChassisItemView box(EditConfigActivity editor, int index) {
    // Valid only in the text view. The index follows the top item's containers, which in RACK are
    // 0 slot1, 1 slot2, 2 drives and 3 power.
    return (ChassisItemView) ((PowerChassisView) frameChild(editor)).childrenLayout.getChildAt(index);
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static Item itemIn(String configXml, String containerPath, int index) throws Exception {
    // Paths join ids with "|", as in rack|slot1|card10|sfp; the cast fails if the path names
    // something other than a container.
    Container container = (Container) ((Spec) ConfigParser.parse(configXml)).resolve(containerPath);
    // Returns null past the end, so a removed item reads as null instead of throwing.
    return index < container.getItems().size() ? (Item) container.getItems().get(index) : null;
  }

  /** Opens the picker's "Update Item" dialog for a row and confirms it with a quantity. */
  static void pickQuantity(BaseItemListPickerActivity picker, int row, String quantity) {
    // The row click opens the Update Item dialog, which is then the latest dialog.
    shadowOf(picker.getListView()).performItemClick(row);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(ViewIds.quantityText)).setText(quantity);
    dialog.findViewById(ViewIds.addUpdateButton).performClick();
  }

  static String row(BaseItemListPickerActivity picker, int position) {
    // Reads the adapter's item, not the view shown for the row.
    return ((ConfigItem) picker.adapter.getItem(position)).getDescription();
  }

  @Test
  public void containerEditorShowsChangesAndRemovesTheChosenItem() throws Exception {
    EditConfigActivity editor = editor(RACK, false);
    ChassisView chassis = (ChassisView) frameChild(editor);
    ((View) chassis.itemViews.get("slot1")).performClick();
    Intent open = nextStarted(editor);
    assertEquals(EditContainerActivity.class.getName(), open.getComponent().getClassName());
    // The container path lists ids from the top item down, joined by "|".
    assertEquals("rack|slot1", open.getStringExtra("containerPath"));

    // the chosen item, drawn in the container's iphonexywh rectangle, with its links
    EditContainerActivity container = start(EditContainerActivity.class, open);
    ProductLayoutView item = (ProductLayoutView) ((ViewGroup) container.findViewById(ViewIds.item_frame)).getChildAt(0);
    // A Rect holds left, top, right and bottom, so the item is drawn 180 wide and 80 high from
    // 10,10.
    assertEquals(new Rect(10, 10, 190, 90), item.referenceRect);
    assertEquals("10G Card", text(container, ViewIds.item_name));
    assertEquals("Change", text(container, ViewIds.change_button));
    container.findViewById(ViewIds.weblink_button).performClick();
    // The first link of the 10G Card; its second link, the cheat sheet, opens in WebActivity.
    assertEquals("http://127.0.0.1:8765/files/demo/lamp.pdf", nextStarted(container).getStringExtra("url"));
    container.findViewById(ViewIds.weblink2_button).performClick();
    Intent cheatSheet = nextStarted(container);
    assertEquals(WebActivity.class.getName(), cheatSheet.getComponent().getClassName());
    assertEquals("http://127.0.0.1:8765/files/demo/prices.pdf", cheatSheet.getStringExtra("url"));

    // change: the graphical picker returns an item id
    container.findViewById(ViewIds.change_button).performClick();
    Intent pick = nextStarted(container);
    assertEquals(ItemPickerActivity.class.getName(), pick.getComponent().getClassName());
    // Feeds in the picker's result without running the picker.
    shadowOf(container).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("itemId", "card40"));
    assertEquals("40G Card", text(container, ViewIds.item_name));
    // The 40G Card has no second link, so its button hides.
    assertEquals(View.GONE, container.findViewById(ViewIds.weblink2_button).getVisibility());
    container.findViewById(ViewIds.save_button).performClick();
    // Save finishes the container editor and sets the changed XML as its result.
    assertTrue(container.isFinishing());
    Intent result = shadowOf(container).getResultIntent();
    assertEquals("card40", itemIn(result.getStringExtra("configXml"), "rack|slot1", 0).getId());

    // the editor redraws with the change and keeps the other containers
    shadowOf(editor).receiveResult(open, Activity.RESULT_OK, result);
    assertEquals("card40", ((ConfigItemView) chassis.itemViews.get("slot1")).getSelection().getChosenItem().getId());
    assertEquals("ssd", ((ConfigItemView) chassis.itemViews.get("drives")).getSelection().getChosenItem().getId());

    // remove
    EditContainerActivity again = start(EditContainerActivity.class, open);
    again.findViewById(ViewIds.remove_button).performClick();
    // Remove leaves slot 1 empty in the result.
    assertNull(itemIn(shadowOf(again).getResultIntent().getStringExtra("configXml"), "rack|slot1", 0));
  }

  @Test
  public void textContainerPicksSingleAndMultipleItemsWithQuantitiesAndSearch() throws Exception {
    // Slot 1 holds a 40G Card here, which the value-dependency checks below compare against.
    EditConfigActivity editor = editor(RACK.replace("card10\" name=\"10G Card", "card40\" name=\"40G Card"), true);
    // single select with a quantity (slot 2 holds up to 2), checked against slot 1's value
    box(editor, 1).findViewById(ViewIds.editButton).performClick();
    Intent open = nextStarted(editor);
    assertEquals(EditTextContainerActivity.class.getName(), open.getComponent().getClassName());
    // Resets the spec cache so the picker loads the spec again; the wait below covers that load.
    SpecCache.resetInstance();
    EditTextContainerActivity slot2 = start(EditTextContainerActivity.class, open);
    waitFor(() -> slot2.adapter.getCount() > 0);
    assertEquals("Slot 2", slot2.getTitle().toString());
    assertEquals(2, slot2.adapter.getCount());
    assertEquals("10G Card", row(slot2, 0));
    // 3 is over slot 2's limit of 2, so the picker only shows a toast.
    pickQuantity(slot2, 0, "3");
    assertEquals("Quantity cannot be more than 2.", ShadowToast.getTextOfLatestToast());
    // 1 is within the limit, but the 10G Card differs from slot 1's 40G Card.
    pickQuantity(slot2, 0, "1");
    assertEquals("Slot 1 has a different selection.  This selection must be the same as in Slot 1.", ShadowToast.getTextOfLatestToast());
    assertFalse(slot2.isFinishing());
    // Row 1 with quantity 2 passes both checks, and the picker finishes.
    pickQuantity(slot2, 1, "2");
    assertTrue(slot2.isFinishing());
    shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(slot2).getResultIntent());
    Item picked = (Item) box(editor, 1).getNode().getContainer().getItems().get(0);
    assertEquals("card40", picked.getId());
    // The quantity picked in the dialog reaches the editor's own copy of the container.
    assertEquals(2, picked.getQuantity());
    // the editor's check then shows the rule that slot 2's quantity breaks in the box
    editor.findViewById(ViewIds.save_button).performClick();
    assertEquals("Exceeded item count\n40G Card : 2 items", ((TextView) box(editor, 1).findViewById(ViewIds.message)).getText().toString());

    // multi select (drives, up to 4): quantities share the limit; search and clear
    box(editor, 2).findViewById(ViewIds.editButton).performClick();
    EditTextContainerActivity drives = start(EditTextContainerActivity.class, nextStarted(editor));
    assertEquals(2, drives.adapter.getCount());
    // 3 on row 1 and then 2 on row 0 would total 5, over the shared limit of 4, so the toast
    // reports the 1 that is left.
    pickQuantity(drives, 1, "3");
    pickQuantity(drives, 0, "2");
    assertEquals("Quantity cannot be more than 1.", ShadowToast.getTextOfLatestToast());
    // 1 more brings the total to exactly 4.
    pickQuantity(drives, 0, "1");
    // The search narrows the list to the one hdd row, and retry clears it.
    drives.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hdd"));
    assertEquals(1, drives.adapter.getCount());
    assertEquals("1 results for \"hdd\"", text(drives, ViewIds.resultsText));
    assertTrue(drives.findViewById(ViewIds.retryButton).isShown());
    drives.findViewById(ViewIds.retryButton).performClick();
    assertEquals(2, drives.adapter.getCount());
    assertEquals(View.GONE, drives.findViewById(ViewIds.resultsLayout).getVisibility());
    // Items in the result follow the list order, not the pick order: row 0 (hdd, 1) comes before
    // row 1 (3).
    drives.findViewById(ViewIds.addButton).performClick();
    String xml = shadowOf(drives).getResultIntent().getStringExtra("configXml");
    assertEquals("hdd", itemIn(xml, "rack|drives", 0).getId());
    assertEquals(1, itemIn(xml, "rack|drives", 0).getQuantity());
    assertEquals(3, itemIn(xml, "rack|drives", 1).getQuantity());
  }

  @Test
  public void textItemEditorLimitsQuantityEditsSubContainersDeletesAndLinks() throws Exception {
    EditConfigActivity editor = editor(RACK, true);
    ((ViewGroup) box(editor, 0).findViewById(ViewIds.children)).getChildAt(0).performClick();
    Intent open = nextStarted(editor);
    assertEquals(EditTextItemActivity.class.getName(), open.getComponent().getClassName());
    final EditTextItemActivity item = start(EditTextItemActivity.class, open);
    assertEquals("10G Card", item.getTitle().toString());
    EditText quantity = (EditText) item.findViewById(ViewIds.quantity);
    // 0 is below the minimum of 1, so save toasts and keeps the editor open.
    quantity.setText("0");
    item.findViewById(ViewIds.save_button).performClick();
    assertEquals("Quantity must be at least 1", ShadowToast.getTextOfLatestToast());
    assertFalse(item.isFinishing());

    // the optics sub-container, through the text container picker
    ChassisItemView optics = (ChassisItemView) item.itemView.childrenLayout.getChildAt(0);
    // The card's own sub-container, drawn inside the item editor.
    assertEquals("Optics", optics.getName());
    optics.findViewById(ViewIds.editButton).performClick();
    Intent sub = nextStarted(item);
    // The path continues below the card's id into its container.
    assertEquals("rack|slot1|card10|sfp", sub.getStringExtra("containerPath"));
    EditTextContainerActivity picker = start(EditTextContainerActivity.class, sub);
    pickQuantity(picker, 0, "1");
    // The picked optic is applied to the item editor's copy before save.
    shadowOf(item).receiveResult(sub, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertEquals(1, optics.getNode().getContainer().getItems().size());

    // 2 now passes; save lists the added sub items in a toast.
    quantity.setText("2");
    item.findViewById(ViewIds.save_button).performClick();
    assertEquals("Added following sub items for 10G Card\n* SFP optic [1]\n", ShadowToast.getTextOfLatestToast());
    String xml = shadowOf(item).getResultIntent().getStringExtra("configXml");
    assertEquals(2, itemIn(xml, "rack|slot1", 0).getQuantity());
    assertEquals("sfp", itemIn(xml, "rack|slot1|card10|sfp", 0).getId());

    // links and delete
    EditTextItemActivity again = start(EditTextItemActivity.class, open);
    // A fresh item editor from the same start intent, used for the links and delete.
    again.findViewById(ViewIds.weblink_button).performClick();
    assertEquals("http://127.0.0.1:8765/files/demo/lamp.pdf", nextStarted(again).getStringExtra("url"));
    again.findViewById(ViewIds.weblink2_button).performClick();
    assertEquals("http://127.0.0.1:8765/files/demo/prices.pdf", nextStarted(again).getStringExtra("url"));
    // Delete leaves slot 1 empty in the result.
    again.findViewById(ViewIds.delete_button).performClick();
    assertNull(itemIn(shadowOf(again).getResultIntent().getStringExtra("configXml"), "rack|slot1", 0));
  }

  @Test
  public void graphicalPickerFiltersByThePrepromptTagsAndChecksTheValueDependency() throws Exception {
    // Slot 2 is empty, so the container opens the picker at once.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContainerActivity.class)
        .putExtra("configXml", RACK).putExtra("containerPath", "rack|slot2");
    EditContainerActivity container = start(EditContainerActivity.class, intent);
    // an empty container opens the picker straight away
    Intent open = nextStarted(container);
    final ItemPickerActivity picker = start(ItemPickerActivity.class, open);
    assertEquals("Slot 2", picker.getTitle().toString());
    RadioGroup filter = (RadioGroup) picker.findViewById(ViewIds.filter_group);
    assertEquals(View.VISIBLE, filter.getVisibility());
    // All, plus one button per preprompt tag.
    assertEquals(3, filter.getChildCount());
    assertEquals("All", ((TextView) filter.getChildAt(0)).getText().toString());
    assertEquals("40", ((TextView) filter.getChildAt(2)).getText().toString());
    // With All checked, both cards are listed.
    assertEquals(2, picker.adapter.getCount());

    // Buttons are checked by view id: id 3 narrows the list to the 40G Card, and id 2 below
    // narrows it to the 10G Card.
    filter.check(3);
    assertEquals(1, picker.adapter.getCount());
    assertEquals("card40", ((Item) picker.adapter.getItem(0)).getId());
    picker.findViewById(ViewIds.add_button).performClick();
    // Slot 1 holds a 10G Card, so adding a 40G Card breaks the value dependency and the picker
    // stays open.
    assertEquals("Slot 1 has a different selection.  This selection must be the same as in Slot 1.", ShadowToast.getTextOfLatestToast());
    assertFalse(picker.isFinishing());

    filter.check(2);
    // The gallery reports its selection at layout time because of the property set in setUp, so
    // the shown item is awaited.
    waitFor(() -> "10G Card".equals(text(picker, ViewIds.item_name)));
    picker.findViewById(ViewIds.add_button).performClick();
    assertTrue(picker.isFinishing());
    // Returns the pick to the container, which then shows the 10G Card.
    shadowOf(container).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertEquals("10G Card", text(container, ViewIds.item_name));
  }

  @Test
  public void prepromptFormFiltersThePickerByTheChosenValue() throws Exception {
    // A blade chassis with one empty container, read against the bladespec spec.
    String blade = "<?xml version=\"1.0\"?><spec version=\"1\" name=\"Blade A\"><prop key=\"spec\">bladespec</prop>"
        + "<item id=\"blade\" name=\"Blade chassis B1\" top=\"1\"><container id=\"blades\"/></item></spec>";
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContainerActivity.class)
        .putExtra("configXml", blade).putExtra("containerPath", "blade|blades");
    EditContainerActivity container = start(EditContainerActivity.class, intent);
    Intent open = nextStarted(container);
    // The blades container opens the filter form first instead of the picker.
    assertEquals(ItemFilterActivity.class.getName(), open.getComponent().getClassName());

    // Reset so the form loads the spec again; its fields appear once loading is done.
    SpecCache.resetInstance();
    final ItemFilterActivity form = start(ItemFilterActivity.class, open);
    final ViewGroup fields = (ViewGroup) form.findViewById(ViewIds.filter_fields);
    waitFor(() -> fields.getChildCount() > 0);
    assertEquals(1, fields.getChildCount());
    fields.getChildAt(0).findViewById(ViewIds.select_button).performClick();
    AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
    // a device creates the dialog's content before preparing it; Robolectric prepares it first
    form.onPrepareDialog(shadowOf(form).getLastShownDialogId(), list);
    // Item 1 of the dialog's list is Storage, the value chosen next.
    assertEquals("Storage", list.getListView().getAdapter().getItem(1));
    shadowOf(list).clickOnItem(1);
    form.findViewById(ViewIds.submit_button).performClick();
    Intent pick = nextStarted(form);
    assertEquals(ItemPickerActivity.class.getName(), pick.getComponent().getClassName());
    // The tag of the chosen value goes to the picker as requiredTags.
    assertEquals("STO", pick.getStringExtra("requiredTags"));

    ItemPickerActivity picker = start(ItemPickerActivity.class, pick);
    // Already filtered by the form, the picker hides its own filter buttons.
    assertEquals(View.GONE, picker.findViewById(ViewIds.filter_group).getVisibility());
    assertEquals(1, picker.adapter.getCount());
    picker.findViewById(ViewIds.add_button).performClick();
    // The picker's result goes to the form, which passes it on and finishes.
    shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertTrue(form.isFinishing());
    shadowOf(container).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    // The container shows the one storage blade that was picked.
    assertEquals("Blade B200", text(container, ViewIds.item_name));
  }
}
