/*
 * Lets the user narrow an item list by tag before picking, then hands off to a picker and relays
 * its result. onCreate reads the launch extras and loads the configuration, directly or through
 * ItemFilterLoadTask, and buildOptions turns each tag value set into a picklist field of an
 * InputForm. submit validates the form, joins the distinct chosen values into a "requiredTags"
 * extra and starts one of three pickers with request code 2. Any non-cancelled result that comes
 * back is passed on unchanged and this activity finishes. Form and message state survive
 * recreation through the instance-state bundle.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.form.InputForm;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemFilterActivity extends AdlActivity {

  String title;
  String configXml;
  String parentContainerPath;
  /**
   * When true, items come from the power-item search across the whole document and submit goes to
   * PowerItemListPickerActivity, whatever viewGraphically says.
   */
  boolean powerItem;
  private List options;
  InputForm optionView;
  TextView messageView;
  /**
   * Chooses the gallery picker over the text list picker when powerItem is false.
   */
  boolean viewGraphically;

  @Override
  public final int getLayoutId() {
    return LayoutIds.item_filter;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    Intent intent = getIntent();
    title = intent.getStringExtra("title");
    configXml = intent.getStringExtra("configXml");
    parentContainerPath = intent.getStringExtra("parentContainerPath");
    powerItem = intent.getBooleanExtra("powerItem", false);
    viewGraphically = intent.getBooleanExtra("viewGraphically", false);

    if (title != null) {
      setTitle(title);
    }

    messageView = (TextView) findViewById(ViewIds.message_text);
    Button b = (Button) findViewById(ViewIds.submit_button);
    b.setOnClickListener(new ItemFilterRefreshClickListener(this));

    try {
      ConfigDocument configDocument = ConfigDocument.load(configXml, false);
      if (configDocument == null) {
        // The creation bundle is passed along, matching the direct path, where buildOptions
        // restores form state from it.
        dispatchAction(new ItemFilterLoadTask(configXml, bundle), "Loading");
      } else {
        buildOptions(configDocument, bundle);
      }
    } catch (Exception e) {
      showError(ErrorMessages.getUserMessage(e));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putCharSequence("message", messageView.getText());
    if (optionView != null) {
      optionView.saveState(bundle);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    messageView.setText(bundle.getCharSequence("message"));
    // optionView stays null until buildOptions runs, so form state is restored here only when the
    // form already exists.
    if (optionView != null) {
      optionView.restoreState(bundle);
    }
  }

  @Override
  public Dialog onCreateDialog(int i) {
    Dialog dialog = null;
    if (optionView != null) {
      // The form gets the first chance to build a dialog; super is used only when there is no form
      // or the form returns null.
      dialog = optionView.createDialog(i);
    }
    return dialog == null ? super.onCreateDialog(i) : dialog;
  }

  @Override
  public void onPrepareDialog(int i, Dialog dialog) {
    super.onPrepareDialog(i, dialog);
    if (optionView != null) {
      optionView.prepareDialog(i, dialog);
    }
  }

  @Override
  protected void onActivityResult(int i, int resultCode, Intent intent) {
    // The request code is not checked: any non-cancelled result from the launched picker is
    // forwarded as RESULT_OK with its intent, and this screen closes too.
    if (resultCode != RESULT_CANCELED) {
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  void buildOptions(ConfigDocument configDocument, Bundle bundle) {
    Preprompt preprompt;
    // The tag value sets come either from power items across the whole document or from the items
    // available to the parent container.
    if (powerItem) {
      preprompt = new Preprompt(PowerItemListPickerActivity.findPowerItems(configDocument));
    } else {
      ConfigSelection selection = new ConfigSelection(configDocument, parentContainerPath);
      preprompt = new Preprompt(selection.getAvailableItems());
    }
    List al1 = new ArrayList();
    int index = 0;
    Iterator iterator = preprompt.getTagValueSets().iterator();
    do {
      if (!iterator.hasNext()) {
        break;
      }
      TagValues ele = (TagValues) iterator.next();
      // Option names advance by two: option2, option4, ...
      index++;
      int optionNumber = index + 1;
      AdlField field = new AdlField("option" + optionNumber, ele.getName(), "picklist", "", false);
      List items = new ArrayList();
      // List items are stored as value then key for each entry, e.g. entries (k0,v0),(k1,v1) give
      // [v0, k0, v1, k1].
      for (int i1 = 0; i1 < ele.size(); i1++) {
        items.add(ele.getValue(i1));
        items.add(ele.getKey(i1));
      }

      field.setListItems((String[]) items.toArray(new String[items.size()]));
      al1.add(field);
      index = optionNumber;
    } while (true);
    options = al1;
    LinearLayout group = (LinearLayout) findViewById(ViewIds.filter_fields);
    optionView = new InputForm(this, group, options);
    if (bundle != null) {
      optionView.restoreState(bundle);
    }
    // A submit label supplied by the form replaces the button's default text.
    if (optionView.getSubmitText() != null) {
      Button button = (Button) findViewById(ViewIds.submit_button);
      String s = optionView.getSubmitText();
      button.setText(s);
    }
  }

  void submit() {
    if (optionView != null) {
      // Validation runs before isValid is read; on failure the message line asks for corrections
      // and nothing is launched.
      optionView.validateAll();
      if (optionView.isValid()) {
        messageView.setVisibility(View.GONE);
        Intent intent;
        // Power items need no container path. The other two pickers get the parent container:
        // ItemPickerActivity as "parentContainerPath" and EditTextContainerActivity as
        // "containerPath".
        if (powerItem) {
          intent = new Intent(this, AdlApp.getInstance().getActivityClass(PowerItemListPickerActivity.class));
          if (title != null) {
            intent.putExtra("title", title);
          }
          intent.putExtra("configXml", configXml);
          intent.putExtra("requiredTags", StringUtils.join(selectedValues()));
        } else if (viewGraphically) {
          intent = new Intent(this, AdlApp.getInstance().getActivityClass(ItemPickerActivity.class));
          if (title != null) {
            intent.putExtra("title", title);
          }
          intent.putExtra("configXml", configXml);
          intent.putExtra("parentContainerPath", parentContainerPath);
          intent.putExtra("requiredTags", StringUtils.join(selectedValues()));
        } else {
          intent = new Intent(this, AdlApp.getInstance().getActivityClass(EditTextContainerActivity.class));
          if (title != null) {
            intent.putExtra("title", title);
          }
          intent.putExtra("configXml", configXml);
          intent.putExtra("containerPath", parentContainerPath);
          intent.putExtra("requiredTags", StringUtils.join(selectedValues()));
        }
        startActivityForResult(intent, 2);
      } else {
        messageView.setText("Please correct the errors below");
        messageView.setVisibility(View.VISIBLE);
      }
    }
  }

  final List selectedValues() {
    List al = new ArrayList();
    for (Iterator iterator = options.iterator(); iterator.hasNext();) {
      AdlField field = (AdlField) iterator.next();
      String s = optionView.findInput(field.getName()).getContext();
      // Null or empty selections are skipped and repeats are kept once, in field order, e.g. two
      // fields both set to "A" give ["A"].
      if (s != null && !s.isEmpty() && !al.contains(s)) {
        al.add(s);
      }
    }
    return al;
  }

  final void showError(String s) {
    // Hides the content and shows the message in the error panel; showContent reverses this.
    findViewById(ViewIds.content).setVisibility(View.GONE);
    View view = findViewById(ViewIds.error_panel);
    TextView textView = (TextView) findViewById(ViewIds.error_text);
    view.setVisibility(View.VISIBLE);
    textView.setText(s);
  }

  void showContent() {
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error_panel).setVisibility(View.GONE);
  }
}
