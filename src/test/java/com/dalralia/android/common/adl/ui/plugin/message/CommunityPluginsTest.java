/*
 * Drives the two community plugins against the stub server in one sequence. A form activity opened
 * with the "PostCommunity" url first refuses an empty submit, then posts a message, and the test
 * reads the stored message back from the stub's campaign properties file. A message list opened
 * with "ViewCommunity" then shows that one post as sent by the current user. The order matters,
 * because the list holds exactly one item only because the post step ran first.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "PostCommunity" adds a post to the campaign's shared properties; "ViewCommunity" lists it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPluginsTest {
  /**
   * A minimal ADL with no screens; its account and app values "demo" match the
   * campaigns/demo/demo.properties path read back below.
   */
  private static final String ADL = "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" fmapp=\"demo\">"
      + "<applet name=\"Demo\" shortname=\"main\"><screens type=\"grid3\" title=\"Demo\"/></applet></app>";

  /**
   * JUnit builds a new test object for each test method, so each test gets a new rule instance.
   */
  @Rule public final StubServerRule stub = new StubServerRule();

  @Before
  public void setUp() throws Exception {
    // Runs before every test, so the activities built below find an app already initialised from
    // this ADL.
    initApp(ADL, "Demo");
  }

  @Test
  public void postsAndListsCommunityMessages() throws Exception {
    FormPluginActivity post = Robolectric.buildActivity(FormPluginActivity.class,
        new Intent().putExtra("url", "PostCommunity")).setup().get();
    TextView status = post.findViewById(ViewIds.error);
    post.findViewById(ViewIds.submitButton).performClick();
    // Asserted straight after the click, with no waiting, so the empty-message check must set the
    // error text synchronously.
    assertEquals("Please write a message.", status.getText().toString());

    LinearLayout form = post.findViewById(ViewIds.formLayout);
    ((EditText) form.getChildAt(0)).setText("Hello: all");
    post.findViewById(ViewIds.submitButton).performClick();
    // Posting completes asynchronously, so the test waits for the success text before it reads the
    // stored file.
    waitFor(() -> status.getText().toString().equals("Your message has been posted."));
    String stored = new String(Files.readAllBytes(new File(stub.server().dataDir(), "campaigns/demo/demo.properties").toPath()),
        StandardCharsets.UTF_8);
    // The file must still hold its motd entry and must also gain a key starting "community.", so a
    // post is added to the existing properties rather than replacing them.
    assertTrue(stored, stored.contains("motd=Welcome to the demo app") && stored.contains("community."));

    MessagePluginActivity list = Robolectric.buildActivity(MessagePluginActivity.class,
        new Intent().putExtra("url", "ViewCommunity")).setup().get();
    // The list loads asynchronously; waiting for a count of exactly one also shows that the post
    // made above is the only message.
    waitFor(() -> list.adapter.getCount() == 1);
    MessageItem item = (MessageItem) list.adapter.getItem(0);
    assertEquals("Hello: all", item.getMessage());
    // The test joins the sender's name and number itself; the number equals the mobile, and
    // isFromMe holds because the same user posted the message.
    assertEquals("Demo User (5550100)", item.getSenderName() + " (" + item.getSender() + ")");
    assertEquals("5550100", item.getSenderMobile());
    assertTrue(item.isFromMe());
  }
}
