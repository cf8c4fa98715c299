/*
 * Runs a multiple-choice quiz as a form. The constructor reads settings, load downloads and parses
 * the questions, buildForm shows one spinner row per question, and submit scores the answers and
 * records the score in user data. saveState writes the spinner positions under keys answer0,
 * answer1 and so on, in row order, and submit reads the same keys, so rows must stay in question
 * order. Settings come from the section first and the group applet second. submit sets score and
 * alreadyPlayed, which onSubmitted then uses to show a result dialog or open a follow-up URL.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.BaseFormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormException;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.errors.FonePage;
import com.dalralia.android.common.errors.HttpRequests;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/**
 * Form handler for the trivia game
 *
 */
public class TriviaForm extends BaseFormHandler {

    static final String TAG = TriviaForm.class.getName();

    private AdlSection section;
    private String gameName;
    private List questions;
    private boolean loaded;
    /**
     * Set by submit and read by onSubmitted; each correct answer is worth 10 points.
     */
    private int score;
    /**
     * True when user data already held a non-empty score for this game at the time of submit.
     */
    private boolean alreadyPlayed;
    private boolean multiSubmit;
    private boolean hasPostSubmit;

    public TriviaForm(AdlSection section, Intent intent) {
        this.section = section;
        gameName = getProperty("currentgame");
        if (gameName == null) {
            // Without a currentgame setting, the intent's title names the game; this name keys
            // both the page to fetch and the stored score.
            gameName = intent.getStringExtra("title");
        }
        String multiSubmitProp = getProperty("triviamultisubmit");
        // Replays are allowed only when the value is exactly "1".
        multiSubmit = multiSubmitProp != null && multiSubmitProp.equals("1");
        String postSubmitProp = getProperty("triviapostsubmit");
        // Any non-empty value is taken as the follow-up URL to open after submitting.
        hasPostSubmit = postSubmitProp != null && !postSubmitProp.equals(""); 
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load() throws Exception {
        String responseBody;
        String triviaFile = getProperty("triviafile"); 
        // The http prefix also matches https; any other value, or none, loads the page named after
        // the game for the account.
        if (triviaFile != null && triviaFile.startsWith("http")) {
           responseBody = EntityUtils.toString(HttpRequests.fetchEntity(triviaFile));
        }
        else {
            String account = AdlApp.getInstance().getAdlDefinition().get("fmaccount");
            if (account == null) {
                throw new IllegalArgumentException("Missing account property"); 
            }
            FonePage page = FonePage.fetch(account, gameName);
            responseBody = page.getContent();
        }
        questions = Question.parseAll(responseBody);
        // Set only after parsing succeeds, so a failed load leaves isLoaded false.
        loaded = true;
    }

    @Override
    public void buildForm(LinearLayout topPanelLayout) {
        // Clears earlier rows so that a rebuild doesn't duplicate the questions.
        topPanelLayout.removeAllViews();
        LayoutInflater layoutInflator = LayoutInflater.from(topPanelLayout.getContext());
        for (Question question : (List<Question>)questions) {
            View layout = layoutInflator.inflate(LayoutIds.triviaQuestion, topPanelLayout, false);

            TextView questionField = (TextView)layout.findViewById(ViewIds.questionText);
            questionField.setText(question.getText());

            Spinner choices = (Spinner)layout.findViewById(ViewIds.answerChoices);
            ArrayAdapter arrayAdapter = new ArrayAdapter(
                    topPanelLayout.getContext(),
                    android.R.layout.simple_spinner_item,                     
                    question.getChoices());
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            choices.setAdapter(arrayAdapter);
            // Rows are added in question order, which the answer index keys depend on.
            topPanelLayout.addView(layout);
        }
    }

    @Override
    public void saveState(LinearLayout topPanelLayout, Bundle outState) {
        int i = 0;
        for (int j = 0;j < topPanelLayout.getChildCount();j++) {
            View view = topPanelLayout.getChildAt(j);
            // Only question rows advance i, so other children don't shift the answer keys.
            if (view.getId() == ViewIds.questionRow) {
                Spinner choices = (Spinner)view.findViewById(ViewIds.answerChoices);
                // An unselected spinner writes no key, so restoreState and submit read
                // INVALID_POSITION for it.
                if (choices.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    outState.putInt("answer" + i, choices.getSelectedItemPosition());
                }
                i++;
            }
        }
    }

    @Override
    public void restoreState(LinearLayout topPanelLayout, Bundle inState) {
        int i = 0;
        for (int j = 0;j < topPanelLayout.getChildCount();j++) {
            View view = topPanelLayout.getChildAt(j);
            if (view.getId() == ViewIds.questionRow) {
                Spinner choices = (Spinner)view.findViewById(ViewIds.answerChoices);
                int answer = inState.getInt("answer" + i, AdapterView.INVALID_POSITION);
                // INVALID_POSITION is -1, so a missing key leaves the spinner as it is.
                if (answer >= 0) {
                    choices.setSelection(answer);
                }
                i++;
            }
        }
    }

    @Override
    public void readForm(LinearLayout topPanelLayout) throws FormException {
        for (int j = 0;j < topPanelLayout.getChildCount();j++) {
            View layout = topPanelLayout.getChildAt(j);
            if (layout.getId() == ViewIds.questionRow) {
                Spinner choices = (Spinner)layout.findViewById(ViewIds.answerChoices);

                // if not multisubmit, must submit responses for all questions
                if (!multiSubmit) {
                    if (choices.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                        throw new FormException("You must answer all the questions");    
                    }
                }
            }
        }
    }

    @Override
    public void submit(Bundle outState) {
        // Example: three questions with the first and last answered correctly give a score of 20.
        int score = 0;
        for (int i=0; i < questions.size(); i++) {
            Question question = (Question)questions.get(i);
            if (outState.getInt("answer" + i, AdapterView.INVALID_POSITION) 
                    == question.getAnswerIndex())
            {
                score += 10;
            }
        }
        this.score = score;

        // record the score
        String oldScore = AdlApp.getInstance().getUserData().getProperty(gameName);
        // A previous score of any non-empty text counts as played, including "0".
        alreadyPlayed = (oldScore != null && !oldScore.equals(""));
        // if first time played, or if multisubmit (replays allowed) 
        if (!alreadyPlayed || multiSubmit) {
            // Without replays the first score stays; later plays are scored but not stored.
            Map data = new HashMap();
            data.put(gameName, ""+this.score);
            AdlApp.getInstance().setUserData(data, false);
        }
    }

    @Override
    public void onSubmitted(final FormPluginActivity activity) {
        activity.showError("");

        // Example: five questions give a maximum of 50, and a score of 30 reads as 3 right. With
        // no questions, a score of 0 equals the maximum and the player is congratulated.
        int maxScore = questions.size() * 10;
        String summary, message;
        if (score == maxScore) {
            summary = "Congratulations!";
            message = "You got all of them right!\n";
        }
        else {
            message = "You got " + (score / 10) + " of them right.\n";
            if (!multiSubmit) {
                message += "\nThe correct answers are:\n";
                // Correct answers are listed only when replays are not allowed, and any answer
                // index outside the choices is skipped.
                for (int i=0; i < questions.size(); i++) {
                    Question question = (Question)questions.get(i);
                    Object[] choices = question.getChoices();
                    int answerIndex = question.getAnswerIndex();
                    if (answerIndex >= 0 && answerIndex < choices.length) {
                        message += (i + 1) + ". " 
                                + choices[answerIndex] 
                                + "\n";
                    }
                }
            }
            summary = "Thanks for playing!";
        }
        message += "\n";
        boolean scoreSubmitted = true;
        // A repeat play without replays overrides the summary and blocks the follow-up URL.
        if (alreadyPlayed && !multiSubmit) {
            summary = "Note:";
            message += "You have already played this game once!.\n" +
                "Sorry, you cannot resubmit.";
            scoreSubmitted = false;
        }
        else {
            message += "Your score has been submitted.";
        }

        if (scoreSubmitted && hasPostSubmit) {
            String postSubmitUrl = getProperty("triviapostsubmit");
            String mobile = 
                AdlApp.getInstance().getPrefs().getString("mobile", null);
            // a is the number of correct answers; m is the stored mobile number, added URL-encoded
            // only when present.
            String url = postSubmitUrl + "?a=" + (score / 10);
            if (mobile != null) {
                url += "&m=" + URLEncoder.encode(mobile);    
            }
            // Opening the URL takes the place of the result dialog, so only one of the two is
            // shown.
            AdlApp.getInstance().openUrl(activity, url, "Trivia Submission");
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(summary);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DismissClickListener(this));
            builder.create().show();
        }  
    }

    private String getProperty(String propertyName) {
        // A section value wins over the group applet's value; with a null section only the group
        // is read.
        String value = section != null ? section.get(propertyName) : null;
        return value != null ? value : AdlApp.getInstance().getAdlGroup().get(propertyName);
    }
}
