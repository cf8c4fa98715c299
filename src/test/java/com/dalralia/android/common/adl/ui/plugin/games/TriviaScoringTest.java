/*
 * Plays the PlayGame trivia form and checks the score dialog, the user-data property and the score
 * stored on the stub server. The first submit stores 20 points. A second submit is scored again
 * but leaves both stored values at 20. initApp sets up the Games ADL and the demo user before each
 * test.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "PlayGame" form: 10 points per right answer, stored on the first play only. */
@RunWith(RobolectricTestRunner.class)
public class TriviaScoringTest {
  /**
   * Shared with LeaderboardTest. currentgame quiz is the key the score is stored under, and
   * triviafile and leaderboard point at files served by the stub server.
   */
  static final String ADL = "<app adl=\"1\" name=\"Games\" auth=\"none\" fmaccount=\"demo\" fmapp=\"demo\">"
      + "<applet name=\"Games\" shortname=\"games\" currentgame=\"quiz\" allgames=\"quiz, chess\""
      + " triviafile=\"http://127.0.0.1:8765/files/demo/trivia.txt\""
      + " leaderboard=\"http://127.0.0.1:8765/files/demo/leaderboard.txt\">"
      + "<screens type=\"grid3\" title=\"Games\">"
      + "<screen id=\"play\" name=\"Play\" type=\"form\" url=\"PlayGame\"/>"
      + "<screen id=\"board\" name=\"Board\" type=\"tree\" url=\"Leaderboard\" leaderboardupdatenote=\"Updated daily\"/>"
      + "<screen id=\"board2\" name=\"Board 2\" type=\"tree\" url=\"Leaderboard\""
      + " leaderboard=\"http://127.0.0.1:8765/files/demo/board2.txt\"/>"
      + "</screens></applet></app>";

  @Rule public final StubServerRule stub = new StubServerRule();
  private AdlApp app;

  @Before
  public void setUp() throws Exception {
    app = initApp(ADL, "Games");
  }

  @Test
  public void scoresTenPerRightAnswerAndStoresOnlyTheFirstPlay() throws Exception {
    // The url extra names the form plugin, and adlScreen names the screen in the ADL.
    Intent intent = new Intent().putExtra("url", "PlayGame").putExtra("adlScreen", "play").putExtra("title", "Play");
    FormPluginActivity activity = Robolectric.buildActivity(FormPluginActivity.class, intent).setup().get();
    LinearLayout form = activity.findViewById(ViewIds.formLayout);
    // The questions come from the trivia file in the background. There is one child view per
    // question, so three children means the form is ready.
    waitFor(() -> form.getChildCount() == 3);

    // The right answers are 1, 1, 1: two of three right.
    AlertDialog result = submit(activity, form, null, 1, 0, 1);
    assertEquals("Thanks for playing!", shadowOf(result).getTitle().toString());
    String message = shadowOf(result).getMessage().toString();
    assertTrue(message, message.startsWith("You got 2 of them right.\n"));
    // The message lists the right answer to each question, numbered in form order.
    assertTrue(message, message.contains("1. Dark blue\n2. Two\n3. 8765\n"));
    assertTrue(message, message.endsWith("Your score has been submitted."));
    // The score goes to the user's quiz property and to the stub server's contact file, and both
    // are checked.
    assertEquals("20", app.getUserData().getProperty("quiz"));
    assertEquals("20", storedScore());

    // Single-submit mode: a replay is scored but not stored.
    AlertDialog replay = submit(activity, form, result, 1, 1, 1);
    assertEquals("Note:", shadowOf(replay).getTitle().toString());
    assertTrue(shadowOf(replay).getMessage().toString().startsWith("You got all of them right!\n"));
    assertEquals("20", app.getUserData().getProperty("quiz"));
    assertEquals("20", storedScore());
  }

  /**
   * Sets each question's spinner in order, submits, and waits for a result dialog that is neither
   * the previous one nor the progress dialog shown while submitting.
   */
  private static AlertDialog submit(FormPluginActivity activity, LinearLayout form, Dialog previous, int... answers)
      throws InterruptedException {
    for (int i = 0; i < answers.length; i++) {
      ((Spinner) form.getChildAt(i).findViewById(ViewIds.answerChoices)).setSelection(answers[i]);
    }
    activity.findViewById(ViewIds.submitButton).performClick();
    waitFor(() -> {
      Dialog d = ShadowAlertDialog.getLatestAlertDialog();
      // A ProgressDialog is also an AlertDialog, so it would otherwise be taken for the result.
      return d != null && d != previous && !(d instanceof ProgressDialog);
    });
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /**
   * Reads the properties file the stub server keeps for mobile 5550100, the demo user from
   * initApp. The score sits under the account/game key demo/quiz.
   */
  private String storedScore() throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(new File(stub.server().dataDir(), "contacts/demo/5550100.properties"))) {
      p.load(in);
    }
    return p.getProperty("demo/quiz");
  }
}
