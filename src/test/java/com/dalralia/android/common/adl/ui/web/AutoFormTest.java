/*
 * Drives the auto-form screen against the stub server: each test starts an AutoFormActivity,
 * either from a screen intent or from form XML in the formXml extra, then clicks submit. It then
 * checks either the validation messages or the intent started for the reply. The form's returntype
 * picks the reply screen: web opens a WebActivity with the echoed page as its html extra, rss
 * opens the feed list, and autoform opens another form. The stub's echo page lists each received
 * field as a table row, which the html assertions match.
 */
package com.dalralia.android.common.adl.ui.web;

import static com.dalralia.android.common.adl.ui.init.Screens.nextStarted;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static com.dalralia.android.common.adl.ui.web.WebScreens.screenIntent;
import static com.dalralia.android.common.adl.ui.web.WebScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AutoFormActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto forms: validated, sent by GET or POST to the stub's form echo, the reply opened by return type. */
@RunWith(RobolectricTestRunner.class)
public class AutoFormTest {
  /**
   * Gives each test the stub server that the local form actions and demo files are requested from.
   */
  @Rule public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    // Loads the sample ADL with its Demo applet and sets the email preference, so screenIntent can
    // find the contact screen and the user's details reach the sent fields.
    WebScreens.initDemo();
  }

  /** The sample's "Contact us": the required message is asked for, then the echo opens as a page. */
  @Test
  public void contactFormIsValidatedSentAndItsReplyShown() throws Exception {
    AutoFormActivity contact = start(screenIntent("contact"));
    LinearLayout fields = contact.findViewById(ViewIds.form_layout);
    Button send = contact.findViewById(ViewIds.submit_button);
    assertEquals("Send", send.getText().toString());
    // The message is still empty, so this submit must fail validation and show a summary message
    // and a per-field error instead of sending.
    send.performClick();
    TextView message = contact.findViewById(ViewIds.form_message);
    assertEquals("Please correct the errors below", message.getText().toString());
    // Child 1 of the form layout is the message field's row; each row holds its own field_error
    // and selection views, so the row index picks the field.
    assertEquals("You must specify a value",
        ((TextView) fields.getChildAt(1).findViewById(ViewIds.field_error)).getText().toString());

    ((EditText) fields.getChildAt(1).findViewById(ViewIds.selection)).setText("Hello there");
    // With the required value filled in, the second submit clears the summary message and opens
    // the reply.
    send.performClick();
    assertEquals(View.GONE, message.getVisibility());
    Intent page = nextStarted(contact);
    assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
    // showDoneButton lets the reply page return home, and baseUrl is the demo folder, so relative
    // links in the echoed page resolve against it.
    assertTrue(page.getBooleanExtra("showDoneButton", false));
    assertEquals("http://127.0.0.1:8765/files/demo/", page.getStringExtra("baseUrl"));
    String html = page.getStringExtra("html");
    // Four fields arrive: the two form fields plus fm_mobile and fm_email, which carry the demo
    // user's number and the email set by initDemo.
    assertTrue(html, html.contains("4 field(s) by GET"));
    assertTrue(html, html.contains("<tr><th>topic</th><td>Question</td></tr>"));
    assertTrue(html, html.contains("<tr><th>message</th><td>Hello there</td></tr>"));
    assertTrue(html, html.contains("<tr><th>fm_mobile</th><td>5550100</td></tr>"));
    assertTrue(html, html.contains("<tr><th>fm_email</th><td>user@demo.invalid</td></tr>"));
  }

  /** Every field type of InputForm is built and sends its value; headers and info send nothing. */
  @Test
  public void everyFieldTypeSendsItsValue() throws Exception {
    // One field of each type; header1, header2 and info only display text, so they add layout rows
    // but send no value.
    String xml = "<form action=\"http://127.0.0.1:8765/form/web\" method=\"get\" returntype=\"web\">"
        + "<field name=\"h1\" label=\"About you\" type=\"header1\"/>"
        + "<field name=\"h2\" label=\"Details\" type=\"header2\"/>"
        + "<field name=\"note\" label=\"Fill in all\" type=\"info\" value=\"Thanks\"/>"
        + "<field name=\"name\" label=\"Name\" type=\"text\" value=\"Ann\"/>"
        + "<field name=\"pin\" label=\"PIN\" type=\"password\" value=\"s3cret\"/>"
        + "<field name=\"mail\" label=\"Email\" type=\"email\" value=\"Ann@Demo.Invalid\"/>"
        + "<field name=\"phone\" label=\"Phone\" type=\"tel\" value=\"555-0100\"/>"
        + "<field name=\"age\" label=\"Age\" type=\"number\" min=\"18\" max=\"99\" value=\"42\"/>"
        + "<field name=\"bio\" label=\"Bio\" type=\"textbox\" rows=\"3\" value=\"Likes lamps\"/>"
        + "<field name=\"news\" label=\"News\" type=\"checkbox\" value=\"yes\"/>"
        + "<field name=\"size\" label=\"Size\" type=\"radio\" listitems=\"s|Small|l|Large\" value=\"l\"/>"
        + "<field name=\"color\" label=\"Color\" type=\"picklist\" listitems=\"r|Red|g|Green\" value=\"g\"/>"
        + "<field name=\"days\" label=\"Days\" type=\"multipicklist\" listitems=\"mo|Mon|tu|Tue|we|Wed\" value=\"mo, we\"/>"
        + "<field name=\"day\" label=\"Day\" type=\"date\" value=\"03/04/2024\"/>"
        + "<field name=\"at\" label=\"At\" type=\"time\" value=\"13:05:00\"/>"
        + "<field name=\"when\" label=\"When\" type=\"datetime\" value=\"03/04/2024 13:05:00\"/>"
        + "</form>";
    // Built by hand instead of from the ADL: the form comes from the formXml extra, while
    // adlScreen names the screen it belongs to.
    AutoFormActivity form = start(new Intent().setClassName("com.dalralia.android.common", AutoFormActivity.class.getName())
        .putExtra("formXml", xml).putExtra("adlScreen", "contact"));
    // Sixteen children means one row per field element, display-only fields included.
    assertEquals(16, ((ViewGroup) form.findViewById(ViewIds.form_layout)).getChildCount());
    form.findViewById(ViewIds.submit_button).performClick();
    String html = nextStarted(form).getStringExtra("html");
    // Fifteen is the 13 value-bearing fields checked below plus the two user fields, seen as
    // fm_mobile and fm_email in the contact test.
    assertTrue(html, html.contains("15 field(s) by GET"));
    // Each pair is name|expected echoed value, and several show how values are normalized before
    // sending. The email is lowercased, the phone keeps only digits, a checked checkbox sends 1,
    // and the multi-pick list drops the space after its comma.
    for (String pair : new String[] {"name|Ann", "pin|s3cret", "mail|ann@demo.invalid", "phone|5550100",
        "age|42", "bio|Likes lamps", "news|1", "size|l", "color|g", "days|mo,we", "day|03/04/2024", "at|13:05:00",
        "when|03/04/2024 13:05:00"}) {
      String[] p = pair.split("\\|");
      assertTrue(pair + " in " + html, html.contains("<tr><th>" + p[0] + "</th><td>" + p[1] + "</td></tr>"));
    }
    assertFalse(html, html.contains("<th>h1</th>") || html.contains("<th>note</th>"));
  }

  /** POST with return type rss opens a feed, autoform opens the form it gets, and a 400 shows its reason. */
  @Test
  public void replyOpensByReturnTypeAndA400ShowsItsReason() throws Exception {
    // A POST with returntype rss hands the reply to the feed list as feedData and passes the
    // form's adlScreen along.
    AutoFormActivity rss = submit("<form action=\"http://127.0.0.1:8765/form/rss\" method=\"post\" returntype=\"rss\""
        + " maxrows=\"5\"><field name=\"topic\" label=\"Topic\" type=\"text\" value=\"Lamps\"/></form>");
    Intent feed = nextStarted(rss);
    assertEquals(RssFeedListActivity.class.getName(), feed.getComponent().getClassName());
    assertEquals("contact", feed.getStringExtra("adlScreen"));
    assertTrue(feed.getStringExtra("feedData"), feed.getStringExtra("feedData").contains("Lamps"));

    // With returntype autoform the started intent is itself an AutoFormActivity, and starting it
    // builds a form of two layout rows.
    AutoFormActivity chained = submit("<form action=\"http://127.0.0.1:8765/files/demo/survey.xml\" method=\"get\""
        + " returntype=\"autoform\"><field name=\"topic\" label=\"Topic\" type=\"text\" value=\"Lamps\"/></form>");
    AutoFormActivity survey = start(nextStarted(chained));
    assertEquals(2, ((ViewGroup) survey.findViewById(ViewIds.form_layout)).getChildCount());

    // The hidden fail field gets a 400 from the stub. The message then shows the HTTP reason
    // phrase, and no reply screen is started.
    AutoFormActivity refused = submit("<form action=\"http://127.0.0.1:8765/form/web\" method=\"post\" returntype=\"web\">"
        + "<field name=\"fail\" type=\"text\" hidden=\"1\" value=\"closed today\"/></form>");
    TextView message = refused.findViewById(ViewIds.form_message);
    // The reply comes back asynchronously, so the test waits until the message is visible.
    waitFor(() -> message.getVisibility() == View.VISIBLE);
    assertEquals("Bad Request", message.getText().toString());
    assertEquals(null, shadowOf(refused).getNextStartedActivity());
  }

  /**
   * Starts a form from raw XML with the contact screen and a title, then submits it at once;
   * callers read the outcome from the returned activity.
   */
  private static AutoFormActivity submit(String xml) throws Exception {
    AutoFormActivity form = start(new Intent().setClassName("com.dalralia.android.common", AutoFormActivity.class.getName())
        .putExtra("formXml", xml).putExtra("adlScreen", "contact").putExtra("title", "Form"));
    form.findViewById(ViewIds.submit_button).performClick();
    return form;
  }
}
