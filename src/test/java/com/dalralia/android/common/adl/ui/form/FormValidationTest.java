/*
 * Checks field validation messages and the read-only display on forms parsed from form XML.
 * build() wraps the given fields in a form element, parses it with ConfigXmlHandler, and lays out
 * an InputForm in a fresh activity. check() sets one field, validates the whole form, and reads
 * that field's error view. Form-wide validity decides the expected visibility, so every other
 * field in the form must already be valid when a check expects null.
 */
package com.dalralia.android.common.adl.ui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ConfigXmlHandler;
import com.dalralia.android.common.adl.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The validation rules and read-only view of form inputs, on forms parsed from form XML as AutoFormActivity builds them. */
@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {
  private InputForm form;

  private void build(String fields) throws Exception {
    // The form action is needed only to make a complete form element; these tests never submit.
    Form parsed = (Form) ConfigXmlHandler.parse("<form action=\"http://127.0.0.1:8765/form/web\">" + fields + "</form>");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LinearLayout layout = new LinearLayout(activity);
    activity.setContentView(layout);
    form = new InputForm(activity, layout, parsed.getInputs());
  }

  /** Sets the value, validates the whole form and returns the input's error, or null when the form is valid. */
  private String check(String name, String value) {
    BaseField input = form.findInput(name);
    // Here findInput with a value is the call that puts the value into the input.
    input.findInput(value);
    form.validateAll();
    TextView error = input.view.findViewById(ViewIds.field_error);
    // Validity is that of the whole form, not of this input alone. A null result therefore also
    // means every other field is valid.
    if (form.isValid()) {
      assertEquals(View.GONE, error.getVisibility());
      return null;
    }
    assertEquals(View.VISIBLE, error.getVisibility());
    return error.getText().toString();
  }

  @Test
  public void requiredAndMaxLength() throws Exception {
    build("<field name=\"nick\" label=\"Nick\" type=\"text\" required=\"1\" maxlength=\"5\"/>"
        + "<field name=\"free\" label=\"Free\" type=\"text\"/>");
    // Input of only spaces counts as missing for a required field.
    assertEquals("You must specify a value", check("nick", "   "));
    // "Annabel" has 7 characters, over the maxlength of 5.
    assertEquals("Value cannot be more than 5 characters long", check("nick", "Annabel"));
    assertEquals(null, check("nick", "Ann"));
    // This passes only because nick still holds the valid "Ann" from the previous check.
    assertEquals(null, check("free", ""));
  }

  @Test
  public void emailMustBeAnAddressWhenGiven() throws Exception {
    build("<field name=\"mail\" label=\"Email\" type=\"email\"/>");
    // An empty email is accepted because the field is not required.
    assertEquals(null, check("mail", ""));
    // A domain without a dot is refused, as is a space in the local part. Upper case and "+" are
    // accepted.
    assertEquals("Value must be a valid email address.", check("mail", "ann@demo"));
    assertEquals("Value must be a valid email address.", check("mail", "ann demo@demo.invalid"));
    assertEquals(null, check("mail", "Ann.Lee+news@Demo.Invalid"));
  }

  @Test
  public void numberMustBeANumberInItsRange() throws Exception {
    build("<field name=\"age\" label=\"Age\" type=\"number\" min=\"18\" max=\"99\"/>");
    assertEquals("Value is not a number", check("age", "ten"));
    assertEquals("Value must be at least 18", check("age", "17"));
    // An empty value is not reported as "not a number"; it fails the minimum check instead.
    assertEquals("Value must be at least 18", check("age", ""));
    assertEquals("Value must be at most 99", check("age", "100"));
    assertEquals(null, check("age", "18"));
    assertEquals(null, check("age", "99"));
  }

  @Test
  public void dateMustLieBetweenMinAndMax() throws Exception {
    build("<field name=\"day\" label=\"Day\" type=\"date\" min=\"01/10/2024\" max=\"01/20/2024\"/>"
        + "<field name=\"open\" label=\"Open\" type=\"date\"/>");
    // Dates are month/day/year, and both bounds are inclusive, as the two edge checks below show.
    assertTrue(check("day", "01/09/2024").startsWith("Value must be later than or equal to "));
    assertTrue(check("day", "01/21/2024").startsWith("Value must be earlier than or equal to "));
    assertEquals(null, check("day", "01/10/2024"));
    assertEquals(null, check("day", "01/20/2024"));
    // "open" has no min or max, so any date passes, provided "day" still holds its valid
    // 01/20/2024.
    assertEquals(null, check("open", "12/31/2099"));
  }

  @Test
  public void aTappedRadioShowsItsLabelOnceReadOnly() throws Exception {
    // listitems alternates value and label, so "s" shows as Small and "l" as Large. The initial
    // value is "l".
    build("<field name=\"size\" label=\"Size\" type=\"radio\" listitems=\"s|Small|l|Large\" value=\"l\"/>");
    View input = form.findInput("size").view;
    ((RadioGroup) input.findViewById(ViewIds.selection)).getChildAt(0).performClick();
    form.makeReadOnly();
    TextView shown = input.findViewById(ViewIds.valueText);
    assertEquals(View.VISIBLE, shown.getVisibility());
    // The read-only view shows the label of the tapped radio, "Small", not its value or the
    // initial selection.
    assertEquals("Small", shown.getText().toString());
  }
}
