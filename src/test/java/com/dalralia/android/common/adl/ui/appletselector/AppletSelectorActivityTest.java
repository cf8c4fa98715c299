/*
 * Drives the applet selector screens of the demo sample in both modes against the stub server.
 * openFromHome starts home, discards every activity home started by itself, then opens the given
 * screen and runs the one intent that starts. start builds the selector and waits until its form
 * exists, because the tests read and drive that form. choose sets one single-select question,
 * found by its index as a string, to a choice index. Submitting then starts the applet list with
 * an applets extra, starts the next question of a decision tree, or shows an error toast.
 */
package com.dalralia.android.common.adl.ui.appletselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.activity.SetAppletActivity;
import com.dalralia.android.common.adl.ui.init.Screens;

@RunWith(RobolectricTestRunner.class)
public class AppletSelectorActivityTest {
  @Rule
  public final StubServerRule stub = new StubServerRule();

  /** Reaches home as the app does, then opens the questionnaire screen with the given id. */
  private static AppletSelectorActivity openFromHome(String id) {
    Screens.prefs("account", "demo");
    HomeActivity home = Screens.open(Screens.startHome());
    // Without draining, the intent read after openScreenById could be one of home's own starts.
    while (shadowOf(home).getNextStartedActivity() != null) {
      // drop what home started on its own
    }
    AdlApp.getInstance().openScreenById(home, id);
    return start(shadowOf(home).getNextStartedActivity());
  }

  private static AppletSelectorActivity start(Intent intent) {
    AppletSelectorActivity selector = Robolectric.buildActivity(AppletSelectorActivity.class, intent).setup().get();
    // The form is set after setup returns, so the questions can be used only once it is non-null.
    Screens.waitFor(() -> selector.form != null);
    return selector;
  }

  /**
   * Questions are found by their index as a string, "0" for the first; the cast fails if that
   * input is not a single-select field.
   */
  private static void choose(AppletSelectorActivity selector, int question, int choice) {
    ((com.dalralia.android.common.adl.ui.form.SingleSelectField) selector.form.findInput(Integer.toString(question)))
        .selectIndex(choice);
  }

  /** Form mode: every question at once; the answers' combination opens the applet list, or shows its error. */
  @Test
  public void formModeSelectsApplets() {
    AppletSelectorActivity selector = openFromHome("finder");
    // In form mode, finder shows both of its questions together.
    assertEquals(2, selector.items.size());
    Button ok = (Button) selector.findViewById(ViewIds.submitButton);
    // Submitting the default answers selects main;news.
    ok.performClick();
    Intent result = shadowOf(selector).getNextStartedActivity();
    assertEquals(SetAppletActivity.class.getName(), result.getComponent().getClassName());
    assertEquals("main;news", result.getStringExtra("applets"));

    choose(selector, 0, 1);
    choose(selector, 1, 0);
    ok.performClick();
    // This answer combination starts nothing and only shows the error toast.
    assertNull(shadowOf(selector).getNextStartedActivity());
    assertEquals("Error: Staff members who want news should ask the admin.", ShadowToast.getTextOfLatestToast());
  }

  /** Decision-tree mode: one question per screen, following nextid; the last answer picks the applets. */
  @Test
  public void decisionTreeFollowsTheChoices() {
    AppletSelectorActivity root = openFromHome("guide");
    // Decision-tree mode shows one question per screen.
    assertEquals(1, root.items.size());
    ((Button) root.findViewById(ViewIds.submitButton)).performClick();
    Intent topic = shadowOf(root).getNextStartedActivity();
    // The next screen is identified by the question id that the chosen answer leads to.
    assertEquals("topic", topic.getStringExtra("questionId"));

    AppletSelectorActivity second = start(topic);
    choose(second, 0, 1);
    ((Button) second.findViewById(ViewIds.submitButton)).performClick();
    Intent result = shadowOf(second).getNextStartedActivity();
    assertEquals(SetAppletActivity.class.getName(), result.getComponent().getClassName());
    assertEquals("main", result.getStringExtra("applets"));
  }
}
