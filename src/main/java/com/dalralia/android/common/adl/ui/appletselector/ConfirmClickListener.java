/*
 * Handles the submit button of AppletSelectorActivity, reading the activity's fields directly at
 * click time. Once the form validates, decision-tree mode does one of two things. It either opens
 * a new selector for the chosen choice's next question, or it resolves the combination whose id
 * equals the question id and starts the activity registered for SetAppletActivity. Flat mode hands
 * off to submitAnswers.
 */
package com.dalralia.android.common.adl.ui.appletselector;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.SetAppletActivity;
import com.dalralia.android.common.adl.ui.form.BaseField;

/**
 * The listener for clicks on the ok button on the {@link AppletSelectorActivity}. 
 */
final class ConfirmClickListener implements View.OnClickListener
{
   final AppletSelectorActivity activity;

   ConfirmClickListener(AppletSelectorActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view)
   {
      // The form stays null until showSelector runs, for example while the model is still loading,
      // so early clicks do nothing.
      if (activity.form != null)
      {
         activity.form.validateAll();

         if (activity.form.isValid())
         {
            activity.messageView.setVisibility(View.GONE);

            if (activity.decisionTree)
            {
               // Get the input field and its value, determine how to dispatch
               Question q = activity.getDecisionQuestion();

               // Decision-tree mode builds a single item named "0", so that item is the only
               // input.
               BaseField field = activity.form.findInput(((AdlField)activity.items.get(0)).getName());
               
               // The value is the choice index as text, as buildItem assigns it; a value that does
               // not parse is logged and falls back to index 0.
               int choiceIndex = 0;
               try
               {
                  choiceIndex = Integer.parseInt(field.getContext());
               }
               catch (NumberFormatException ex)
               {
                  Log.w(AppletSelectorActivity.TAG, "Input value " + field.getContext() + " is not a number for question " + q.getId());
               }
               
               Choice choice = (Choice) q.getChoices().get(choiceIndex);

               // A missing or empty nextid ends the tree, so the answer is resolved to applets
               // instead of asking another question.
               if (choice.getNextId() == null || choice.getNextId().equals(""))
               {                  
                  String applets = null;
                  String errorMessage = null;
                  
                  // Find the combination for this question
                  Combination c = activity.selector.getCombination(q.getId());
                  // getSelection receives the raw picklist value, for example "2" for the third
                  // choice.
                  if (c != null)
                  {
                     applets = c.getSelection(field.getContext());
                  }
                  
                  // An absent combination, a null selection and an empty selection are all errors;
                  // the combination's own error text takes precedence over the generic fallback.
                  if (applets == null || applets.equals(""))
                  {
                     if (c != null)
                     {
                        errorMessage = c.getError();
                     }

                     if (errorMessage == null)
                     {
                        errorMessage = "Specification error";
                     }
                     
                     Toast.makeText(
                        activity,
                        "Error: " + errorMessage,
                        Toast.LENGTH_LONG).show();
                  }                  
                  else
                  {
                     // Found a matching combination, go to the SetApplet activity
                     Class cls = AdlApp.getInstance().getActivityClass(SetAppletActivity.class);
                     Intent intent = new Intent(activity, cls);
                     intent.putExtra("title", activity.title);
                     intent.putExtra("applets", applets);
                     activity.startActivity(intent);
                  }
               }
               else
               {
                  // Ask the next question
                  Class cls = AdlApp.getInstance().getActivityClass(AppletSelectorActivity.class);
                  // questionId tells the new instance which question to show; that instance takes
                  // the model from SelectorCache if the model is still held there.
                  Intent intent = new Intent(activity, cls);
                  intent.putExtra("title", activity.title);
                  intent.putExtra("selectorUrl", activity.selectorUrl);
                  intent.putExtra("isDecisionTree", activity.decisionTree);
                  intent.putExtra("questionId", choice.getNextId());
                  activity.startActivity(intent);
               }
            }
            else
            {
               activity.submitAnswers();
            }
         }
         else
         {
            // The message stays visible until a later valid submit hides it.
            activity.messageView.setText("Please correct the errors below");
            activity.messageView.setVisibility(View.VISIBLE);
         }
      }
   }
}
