package com.dalralia.android.common.adl.ui.appletselector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.SetAppletActivity;
import com.dalralia.android.common.adl.ui.form.BaseField;
import com.dalralia.android.common.adl.ui.form.InputForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that displays a form with dropdown(spinner) inputs.
 */
public class AppletSelectorActivity extends AdlActivity
{
   /**
    * Log tag; ConfirmClickListener also logs under it.
    */
   final static String TAG = AppletSelectorActivity.class.getName();

   /**
    * These fields are package-visible because ConfirmClickListener reads them directly.
    */
   TextView messageView;
   InputForm form;
   List items;

   String title;
   String selectorUrl;
   SelectorModel selector;
   /**
    * In decision-tree mode only one question is shown per activity, and questionId selects which
    * one.
    */
   boolean decisionTree;
   private String questionId;

   /** The layout resource for this activity. */
   @Override
   public final int getLayoutId() { return LayoutIds.appletSelector; }

   /**
    * Called when the activity is first created. This is where we should do all
    * of our normal static set up: create views, bind data to lists, etc. This
    * method is called with the Activity is created, and gets the Activity's
    * previously frozen state, if there was one.
    *
    * @param savedInstanceState Activity's previous frozen state if any.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();


      title = intent.getStringExtra("title");
      selectorUrl = intent.getStringExtra("selectorUrl");
      // Defaults to false, which shows every question on one form.
      decisionTree = intent.getBooleanExtra("isDecisionTree", false);
      questionId = intent.getStringExtra("questionId");

      if (title != null)
         setTitle(title);

      // We save off the messageView
      messageView = (TextView) findViewById(ViewIds.message);

      Button submit_button = (Button) findViewById(ViewIds.submitButton);
      submit_button.setOnClickListener(new ConfirmClickListener(this));


      // See if this selector is already cached
      SelectorModel selector = SelectorCache.getInstance().getCached(selectorUrl);
      // This local shadows the selector field. The field is set only in showSelector.
      if (selector != null)
      {
         // Already cached, just show it
         showSelector(selector, savedInstanceState);
      }
      else
      {
         // The selector isn't cached yet, load it.
         dispatchAction(new SelectorLoadTask(selectorUrl, savedInstanceState), "Loading");
      }

   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      // Saved so that a validation message still shows after the activity is recreated.
      outState.putCharSequence("message", messageView.getText());

      if (form != null)
      {
         form.saveState(outState);
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);

      messageView.setText(savedInstanceState.getCharSequence("message"));

      // If the model was cached, onCreate has already built the form, so it is restored here too.
      // Otherwise form is still null and the load task restores it from the bundle it was given.
      if (form != null)
         form.restoreState(savedInstanceState);
   }

   @Override
   public Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      if (form != null)
      {
         dialog = form.createDialog(id);
      }

      // Dialog ids the form does not handle fall through to the default.
      return dialog == null ? super.onCreateDialog(id) : dialog;
   }

   @Override
   public void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      if (form != null)
      {
         form.prepareDialog(id, dialog);
      }
   }

   /** Called by the loader task when the selector model is loaded, or was already cached. */
   public final void showSelector(SelectorModel selector, Bundle savedInstanceState)
   {
      this.selector = selector;

      List items = new ArrayList();
      if (decisionTree)
      {
         // A decision tree has exactly one field, always named "0". ConfirmClickListener reads it
         // back through items.get(0).
         AdlField item = buildItem(0, getDecisionQuestion());
         items.add(item);
      }
      else
      {
         int itemNum = 0;
         for (Question question : (List<Question>) selector.getQuestions())
         {
            // Field names are question positions as strings: "0", "1", "2", and so on.
            AdlField item = buildItem(itemNum++, question);
            items.add(item);
         }
      }

      this.items = items;

      LinearLayout parent = (LinearLayout) findViewById(ViewIds.formLayout);

      form = new InputForm(this, parent, items);
      form.refreshLayout();

      // Restored after refreshLayout, so the inputs exist when their state is applied.
      if (savedInstanceState != null)
         form.restoreState(savedInstanceState);

      if (form.getSubmitText() != null)
      {
         Button button = (Button) findViewById(ViewIds.submitButton);
         button.setText(form.getSubmitText());
      }
   }

   /** Gets the current question, or the first question if the question wasn't specified. */
   final Question getDecisionQuestion()
   {
      Question q = null;
      if (questionId != null)
         q = selector.getQuestion(questionId);

      if (q == null)
         q = selector.getRoot();

      // Throws if the model has no questions.
      if (q == null)
         q = (Question) selector.getQuestions().get(0);

      return q;
   }

   /** Generates an AdlField for the inputs on the form based on the given question */
   private static AdlField buildItem(int itemNum, Question question)
   {
      AdlField item = new AdlField(Integer.toString(itemNum), question.getText(), "picklist",
      Integer.toString(question.getDefaultChoice()), true);
      // Values and labels are interleaved. Choices "Yes" and "No" give {"0","Yes","1","No"}, so
      // the stored value is the choice index.
      String[] listItems = new String[question.getChoices().size() * 2];
      for (int i = 0; i < question.getChoices().size(); i++)
      {
         Choice choice = (Choice) question.getChoices().get(i);
         listItems[i * 2] = Integer.toString(i);
         listItems[i * 2 + 1] = choice.getText();
      }
      item.setListItems(listItems);
      item.markDirty();
      return item;
   }

   /** Submit the answers to the form, tries to match a combination. */
   final void submitAnswers()
   {
      // The answer key is each input's value concatenated in question order. Picking choices 1, 0
      // and 2 gives "102".
      StringBuilder buffer = new StringBuilder();
      for (AdlField item : (List<AdlField>) items)
      {
         BaseField input = form.findInput(item.getName());
         buffer.append(input.getContext());
      }
      String answer = buffer.toString();

      // Find a matching combination
      String appletsString = null;
      String errorMessage = null;
      // The first combination that returns non-null wins. An empty selection means it matched but
      // has no applets, so that combination's error is shown.
      for (Combination c: (List<Combination>) selector.getCombinations()) {
         appletsString = c.getSelection(answer);
         if (appletsString == null)
            continue;

         if (appletsString.equals(""))
         {
            errorMessage = c.getError();
         }
         break;
      }

      // Null here means no combination matched the answer.
      if (appletsString == null || appletsString.equals(""))
      {

         Toast.makeText(AppletSelectorActivity.this,
            "Error: " + (errorMessage == null ? "Specification error" : errorMessage),
            Toast.LENGTH_LONG).show();
      }
      else
      {
         // Found a matching combination, go to the SetApplet activity
         Class cls = AdlApp.getInstance().getActivityClass(SetAppletActivity.class);
         Intent intent = new Intent(AppletSelectorActivity.this, cls);
         intent.putExtra("title", title);
         intent.putExtra("applets", appletsString);
         startActivity(intent);
      }
   }

}
