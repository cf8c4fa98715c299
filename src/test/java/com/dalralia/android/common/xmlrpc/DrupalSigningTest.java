/*
 * Sends votingapi.getContentVotes for node 101 to the local stub server's Drupal XML-RPC endpoint
 * and checks both outcomes: a client signing with the domain's shared key gets the vote counts on
 * this call and the next, while a client signing with any other key gets an XmlRpcFault.
 */
package com.dalralia.android.common.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.auth.DrupalSessionClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signed calls of DrupalSessionClient: the stub accepts them only when the hash is
 * hmacSha256Hex(key, "ms;domain;nonce;method") under the domain's shared key.
 */
@RunWith(RobolectricTestRunner.class)
public class DrupalSigningTest {
  private static final String URL = "http://127.0.0.1:" + StubServerRule.PORT + "/drupal/xmlrpc";

  @Rule public final StubServerRule stub = new StubServerRule();

  /**
   * Sends both arguments as XML-RPC strings, the content type and the id, and returns the list of
   * response params, so a normal answer holds exactly one param.
   */
  private static List votesOf101(DrupalSessionClient client) {
    List args = new ArrayList();
    args.add(new XmlRpcValue("node"));
    args.add(new XmlRpcValue("101"));
    return client.request("votingapi.getContentVotes", args);
  }

  @Test
  public void callSignedWithTheSharedKeyIsAnswered() {
    DrupalSessionClient client = new DrupalSessionClient("demo.example.org", "demo-shared-key", URL);
    XmlRpcValue votes = (XmlRpcValue) votesOf101(client).get(0);
    // The first param is a struct whose count member is itself a struct, and that struct's value
    // member must be the integer 2.
    assertEquals(2, ((XmlRpcValue) ((XmlRpcValue) votes.getMap().get("count")).getMap().get("value")).getInt());
    // The session and a fresh nonce serve the next call too.
    assertEquals(1, votesOf101(client).size());
  }

  @Test
  public void callSignedWithAnotherKeyIsRefusedAsAFault() {
    try {
      // Same domain and URL but a key the stub does not share, so the stub rejects the signature.
      votesOf101(new DrupalSessionClient("demo.example.org", "wrong-key", URL));
      fail("no fault");
    } catch (Exception e) {
      assertTrue(e.toString(), e instanceof XmlRpcFault);
      // The fault's message joins its code, 3 here, and its fault string.
      assertEquals("XML-RPC fault 3: Invalid signature", e.getMessage());
    }
  }
}
