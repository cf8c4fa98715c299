/*
 * Builds one nested value that holds every XmlRpcValue type and checks that its toXml() text
 * parses back into an equal tree, both from a String and from UTF-8 bytes. The same text is then
 * embedded as a param of a methodResponse to check how params are returned. A separate test pins
 * the exact dateTime.iso8601 text, and another checks that a fault response throws XmlRpcFault.
 * assertSameValue walks the two trees in parallel and compares leaf by leaf according to each
 * value's type.
 */
package com.dalralia.android.common.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Values written by XmlRpcValue.toXml() read back by XmlRpcParser, and faults. */
public class XmlRpcValueRoundTripTest {

  /**
   * An array holding a struct and a trailing string; the struct covers each scalar type plus a
   * nested array of an int, an empty array and an empty struct, so empty containers must survive
   * the round trip as well.
   */
  private static XmlRpcValue everyType() {
    Map struct = new HashMap();
    // Markup characters, both quote kinds and non-ASCII characters check that toXml escapes what
    // XML needs and that the parsed text decodes back to the same characters.
    struct.put("string", new XmlRpcValue("a <b> & \"c\" 'd' \u00e9\u20ac"));
    // An empty string must read back as a STRING of length zero, since assertSameValue compares
    // the type first.
    struct.put("empty", new XmlRpcValue(""));
    struct.put("int", new XmlRpcValue(-42));
    struct.put("true", new XmlRpcValue(true));
    struct.put("false", new XmlRpcValue(false));
    struct.put("double", new XmlRpcValue(3.25));
    // The bytes include zero, 0xff and a newline, which are not printable text, so only a correct
    // base64 encoding and decoding brings them back.
    struct.put("base64", new XmlRpcValue(new byte[] {0, 1, (byte) 0xff, 'x', '\n'}));
    // Whole seconds: the wire form carries no milliseconds.
    struct.put("date", new XmlRpcValue(new Date(1300000000000L)));
    List inner = new ArrayList();
    inner.add(new XmlRpcValue(7));
    inner.add(new XmlRpcValue(new ArrayList()));
    inner.add(new XmlRpcValue(new HashMap()));
    struct.put("array", new XmlRpcValue(inner));
    List outer = new ArrayList();
    outer.add(new XmlRpcValue(struct));
    outer.add(new XmlRpcValue("last"));
    return new XmlRpcValue(outer);
  }

  @Test
  public void valueWrittenByToXmlReadsBackAsTheSameValue() throws Exception {
    XmlRpcValue value = everyType();
    // The byte entry point gets the text encoded as UTF-8, so the non-ASCII string only matches if
    // the parser decodes it with the same charset.
    assertSameValue(value, XmlRpcParser.parse(value.toXml()));
    assertSameValue(value, XmlRpcValue.parse(value.toXml().getBytes("UTF-8")));
  }

  @Test
  public void responseParamsReadBackAsAList() throws Exception {
    XmlRpcValue value = everyType();
    // Three params: the full tree, a typed int, and a value with no type element, which XML-RPC
    // reads as a string.
    String response = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params>"
        + "<param>" + value.toXml() + "</param><param><value><int>5</int></value></param>"
        + "<param><value>untyped</value></param></params></methodResponse>";
    // The parser returns a methodResponse's params as one ARRAY value whose list holds the params
    // in document order.
    List params = XmlRpcParser.parse(response).getList();
    assertEquals(3, params.size());
    assertSameValue(value, (XmlRpcValue) params.get(0));
    assertEquals(5, ((XmlRpcValue) params.get(1)).getInt());
    assertEquals("untyped", ((XmlRpcValue) params.get(2)).getString());
  }

  @Test
  public void dateIsWrittenInTheFormTheParserReads() {
    String xml = new XmlRpcValue(new Date(1300000000000L)).toXml();
    // 1300000000000 ms is 1300000000 s after the epoch, which is 2011-03-13 07:06:40 UTC; the
    // expected text is that UTC form, with no zone and no fraction.
    assertEquals("<value><dateTime.iso8601>2011-03-13T07:06:40</dateTime.iso8601></value>", xml);
  }

  @Test
  public void faultResponseRaisesXmlRpcFaultWithCodeAndString() throws Exception {
    // The fault struct carries faultCode 4 and faultString, and the response has no params
    // element.
    String response = "<?xml version=\"1.0\"?>\n<methodResponse><fault><value><struct>"
        + "<member><name>faultCode</name><value><int>4</int></value></member>"
        + "<member><name>faultString</name><value><string>Too many parameters.</string></value>"
        + "</member></struct></value></fault></methodResponse>";
    try {
      XmlRpcParser.parse(response);
      fail("no fault raised");
    } catch (XmlRpcFault e) {
      // Only containment is checked, so the message may take any layout as long as it holds both
      // the code and the string.
      assertTrue(e.getMessage(), e.getMessage().contains("4"));
      assertTrue(e.getMessage(), e.getMessage().contains("Too many parameters."));
    }
  }

  /**
   * Compares the type first, using the expected value's toString as the failure message, then the
   * payload for that type; arrays are compared element by element in order, and structs by equal
   * key sets and then member by member.
   */
  private static void assertSameValue(XmlRpcValue expected, XmlRpcValue actual) {
    assertEquals(expected.toString(), expected.getType(), actual.getType());
    switch (expected.getType()) {
      case XmlRpcValue.STRING:
        assertEquals(expected.getString(), actual.getString());
        break;
      case XmlRpcValue.INT:
        assertEquals(expected.getInt(), actual.getInt());
        break;
      case XmlRpcValue.BOOLEAN:
        assertEquals(expected.getBoolean(), actual.getBoolean());
        break;
      case XmlRpcValue.DOUBLE:
        // A delta of 0.0 demands exact equality, which holds for 3.25 because it is exactly
        // representable in binary.
        assertEquals(expected.getDouble(), actual.getDouble(), 0.0);
        break;
      case XmlRpcValue.BASE64:
        // The bytes are private; a leaf's XML is its base64 text.
        assertEquals(expected.toXml(), actual.toXml());
        break;
      case XmlRpcValue.DATE:
        assertEquals(expected.getDate(), actual.getDate());
        break;
      case XmlRpcValue.ARRAY:
        assertEquals(expected.getList().size(), actual.getList().size());
        for (int i = 0; i < expected.getList().size(); i++) {
          assertSameValue((XmlRpcValue) expected.getList().get(i),
              (XmlRpcValue) actual.getList().get(i));
        }
        break;
      case XmlRpcValue.STRUCT:
        // Comparing the key sets first catches extra members in actual, which the loop below would
        // miss because it walks only the expected keys.
        assertEquals(expected.getMap().keySet(), actual.getMap().keySet());
        for (Iterator i = expected.getMap().keySet().iterator(); i.hasNext();) {
          Object key = i.next();
          assertSameValue((XmlRpcValue) expected.getMap().get(key),
              (XmlRpcValue) actual.getMap().get(key));
        }
        break;
      default:
        // Reached only for a type constant that none of the cases above handles.
        fail("unknown type " + expected.getType());
    }
  }
}
