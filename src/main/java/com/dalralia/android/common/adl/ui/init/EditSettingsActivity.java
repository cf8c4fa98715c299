/*
 * Builds a settings screen whose input form comes from the ADL definition's fields, and styles it
 * from the current applet group, or from the default screen group when there is none. Title,
 * background, banner and flush-cache button all read keys from that group. The form's state and
 * the help message are saved with the instance state and restored, and the form gets the first
 * chance at creating and preparing dialogs. saveSettings validates and stores the form before
 * clearing back to the home screen. flushCache returns home with a forceInit extra and stores
 * nothing.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.OrientationLabels;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.HomeActivity;
import com.dalralia.android.common.adl.ui.form.InputForm;

import java.util.ArrayList;
import java.util.List;

public class EditSettingsActivity extends AdlActivity {
  // help text message
  TextView messageView;

  // settings input form
  InputForm settingsAdapter;

  @Override
  public final int getLayoutId() {
    return LayoutIds.edit_settings;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Used when the group has no "my-settings-name" value or that value is empty.
    final String defaultTitle = "My Settings";

    // After this fallback adlGroup is dereferenced with no further null check, so the default
    // screen group must exist whenever no ADL group is set.
    Applet adlGroup = AdlApp.getInstance().getAdlGroup();
    if (adlGroup == null) {
      adlGroup = AdlApp.getInstance().getDefaultScreenGroup();
    }
    String settingsTitle = adlGroup.get("my-settings-name");
    if (settingsTitle == null || settingsTitle.equals("")) {
      setTitle(defaultTitle);
    } else {
      setTitle(settingsTitle);
    }

    // Set the background based on applet deployment orientation.
    View bg = findViewById(ViewIds.background);
    // A null result skips loading, leaving the background as the layout defines it.
    String bgurl = OrientationLabels.chooseLabel(this,
        adlGroup.getUrlLandscape(), adlGroup.getUrlPortrait());
    if (bgurl != null) {
      getImageLoader().loadBackground(bg, bgurl);
    }

    String bannerUrl = adlGroup.get("bannerimage");
    ImageView banner = (ImageView) findViewById(ViewIds.banner);
    // GONE rather than INVISIBLE, so a missing banner takes no space in the layout.
    if (bannerUrl != null) {
      banner.setVisibility(View.VISIBLE);
      getImageLoader().loadImage(banner, bannerUrl);
    } else {
      banner.setVisibility(View.GONE);
    }

    // for message text view
    messageView = (TextView)findViewById(ViewIds.message);
    // On a fresh start the message is empty and hidden until a failed save shows it; after
    // recreation the saved text is put back.
    if (savedInstanceState != null) {
      messageView.setText(savedInstanceState.getCharSequence("message"));
    } else {
      messageView.setText("");
      messageView.setVisibility(View.GONE);
    }

    // build the input form according to ADL definition

    boolean hasActiveInput = false;

    // Input form fields
    List<AdlField> inputFormFields = new ArrayList<AdlField>();
    // Every field goes into the form, but only one that is not read-only and whose type is not
    // header1, header2 or info (any case) counts as editable. A definition with only a header1 and
    // a read-only field therefore hides the submit button.
    if (AdlApp.getInstance().getAdlDefinition().getFields().size() > 0) {
        for (AdlField item : AdlApp.getInstance().getAdlDefinition().getFields()) {
        inputFormFields.add(item);
        if (!item.isReadOnly() && !item.getType().equalsIgnoreCase("header1")
            && !item.getType().equalsIgnoreCase("header2")
            && !item.getType().equalsIgnoreCase("info")) {
          hasActiveInput = true;
        }
      }
    }

    LinearLayout contentLayout = (LinearLayout)findViewById(ViewIds.content_layout);
    // The form is built over the content layout, then reset, styled and filled with stored values
    // in that order, before any button is wired to it.
    settingsAdapter = new InputForm(this, contentLayout, inputFormFields);

    settingsAdapter.resetAll();
    settingsAdapter.applyDefaultTextColor();
    settingsAdapter.loadDefaults();

    // submit button is only shown when there is an editable field
    Button submitButton = (Button)findViewById(ViewIds.submit_button);
    submitButton.setVisibility(hasActiveInput ? View.VISIBLE : View.GONE);

    // Without a form-supplied label the button keeps the text from the layout.
    if (settingsAdapter.getSubmitText() != null) {
        submitButton.setText(settingsAdapter.getSubmitText());
    }
    submitButton.setOnClickListener(new EditSettingsFirstClickListener(this));

    // Flush Cache button
    Button cacheButton = (Button)findViewById(ViewIds.flush_cache_button);

    String cacheButtonLabel = adlGroup.get("flush-cache-label");
    if (cacheButtonLabel != null) {
      cacheButton.setText(cacheButtonLabel);
    }

    // hide the flush cache button when the setting is "1"
    boolean hideCacheButton = false;
    // Only the exact string "1" hides the button; null, "0" or "true" leave it visible.
    String hideStr = adlGroup.get("hide-flush-cache-in-settings");
    if (hideStr != null) {
      hideCacheButton = hideStr.equals("1") ? true : false;
    }

    cacheButton.setVisibility(hideCacheButton ? View.GONE : View.VISIBLE);

    cacheButton.setOnClickListener(new EditSettingsSecondClickListener(this));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under the same "message" key that onCreate and onRestoreInstanceState read back.
    outState.putCharSequence("message", messageView.getText());
    settingsAdapter.saveState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    messageView.setText(savedInstanceState.getCharSequence("message"));
    settingsAdapter.restoreState(savedInstanceState);
  }

  @Override
  public Dialog onCreateDialog(int id) {
    // A null from the form means the id is not one of its dialogs, so the superclass handles it.
    Dialog dialog = settingsAdapter.createDialog(id);
    return (dialog == null) ? super.onCreateDialog(id) : dialog;
  }

  @Override
  public void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    settingsAdapter.prepareDialog(id, dialog);
  }

  // validates and stores the form, then returns to the home screen
  void saveSettings() {
    // Every field is validated first. When any field is invalid nothing is stored, and the
    // activity stays open showing the error text.
    settingsAdapter.validateAll();
    // Values are stored only after every field passed validation. CLEAR_TOP removes activities
    // stacked above an existing home screen, and finish drops this one.
    if (settingsAdapter.isValid()) {
      settingsAdapter.saveDefaults();
      Intent intent = new Intent(this, AdlApp.getInstance().resolveActivityClass(HomeActivity.class));
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      messageView.setText("Please correct the errors below");
      messageView.setVisibility(View.VISIBLE);
    }
  }

  // returns to the home screen forcing a new initialization
  void flushCache() {
    Intent intent = new Intent(this, AdlApp.getInstance().resolveActivityClass(HomeActivity.class));
    // Read by the home screen to force a new initialization; unlike saveSettings nothing from the
    // form is stored.
    intent.putExtra("forceInit", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
