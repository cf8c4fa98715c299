/*
 * Parses an XML stream with SAX in one pass, keeping the text of selected elements and tracking
 * whether parsing is inside a campaign element. endElement sends each captured text to the user
 * name, phone number, groups, opt-in flag or key/value map. parse builds the handler, runs the
 * parser and returns it, so the getters hold results only after parse returns.
 */
package com.dalralia.android.common.errors;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML document, collecting the key/value pairs of a specific
 * campaign name.
 */
public final class CampaignXmlHandler extends DefaultHandler {

  public static CampaignXmlHandler parse(String campaignName,
      InputStream xmlDoc) {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      try {
        // Turning off external entities stops the parser from fetching outside content. A parser
        // that rejects these features still parses, just without the setting.
        spf.setFeature(
            "http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature(
            "http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
        // feature not supported by this parser
      }
      SAXParser parser = spf.newSAXParser();
      final CampaignXmlHandler handler = new CampaignXmlHandler(
          campaignName);
      parser.parse(new InputSource(xmlDoc), handler);
      return handler;
    } catch (Throwable t) {
      // Checked SAX and IO exceptions pass through unwrapped, so callers get the original
      // exception type even though parse declares none.
      throw rethrow(t);
    }
  }

  /** Rethrows the given throwable unchanged, even if it is checked. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(
      Throwable thrown) throws T {
    // The unchecked cast to T is erased, so the throwable leaves as it is. The RuntimeException
    // return type only lets callers write throw rethrow(t).
    throw (T) thrown;
  }

  private String campaignName;
  private boolean inCampaign;

  /**
   * Null whenever the current element's text is not kept, so characters drops that text.
   */
  private StringBuffer textBuffer;

  /**
   * Holds the last key seen and is not cleared, so every later value is stored under it until
   * another key element ends.
   */
  private String currentKey;

  private String userName;
  private String phoneNumber;
  private Map values;
  private Set groups;
  private boolean optedIn;

  private String targetCampaign;

  private CampaignXmlHandler(String targetCampaign) {
    this.targetCampaign = targetCampaign;
    this.values = new HashMap();
    this.groups = new HashSet();
  }

  public final String getUserName() {
    return this.userName;
  }

  public final String getPhoneNumber() {
    return this.phoneNumber;
  }

  public final Map getValues() {
    return this.values;
  }

  public final Set getGroups() {
    return this.groups;
  }

  public final boolean isOptedIn() {
    return this.optedIn;
  }

  @Override
  public final void startElement(String nameSpaceURI, String localName,
      String rawName, Attributes attrs) {
    if (localName.equalsIgnoreCase("key")
        || localName.equalsIgnoreCase("value")
        || localName.equalsIgnoreCase("name")
        || localName.equalsIgnoreCase("group")
        || localName.equalsIgnoreCase("status")
        || localName.equalsIgnoreCase("number")) {
      // Each tracked element gets a new buffer. Any other start tag, even one nested inside it,
      // discards the text collected so far.
      this.textBuffer = new StringBuffer();
    }
    else this.textBuffer = null;
    if (localName.equalsIgnoreCase("campaign")) this.inCampaign = true;
  }

  @Override
  public final void endElement(String namespaceURI, String localName,
      String rawName) {
    if (this.textBuffer != null) {
      if (localName.equalsIgnoreCase("key")) {
        this.currentKey = this.textBuffer.toString();
      }
      else if (localName.equalsIgnoreCase("value")) {
        // only consider values from the given campaign name
        if (this.campaignName != null
            && this.campaignName.equalsIgnoreCase(this.targetCampaign)
            && this.currentKey != null) {
          // A value for an existing key replaces the earlier one: key a followed by values 1 and 2
          // leaves a mapped to 2.
          this.values.put(this.currentKey, this.textBuffer.toString());
        }
      }
      else if (localName.equalsIgnoreCase("name")) {
        if (this.inCampaign) {
          this.campaignName = this.textBuffer.toString();
        }
        else this.userName = this.textBuffer.toString();
      }
      else if (localName.equalsIgnoreCase("group")) {
        this.groups.add(this.textBuffer.toString());
      }
      else if (localName.equalsIgnoreCase("status")) {
        // An OptedIn status in any campaign sets the flag, not only in the target campaign, and
        // nothing sets it back to false.
        if (this.inCampaign
            && this.textBuffer.toString().equalsIgnoreCase("OptedIn")) {
          this.optedIn = true;
        }
      }
      else if (localName.equalsIgnoreCase("number")) {
        this.phoneNumber = this.textBuffer.toString();
      }
      this.textBuffer = null;
    }
    if (localName.equalsIgnoreCase("campaign")) this.inCampaign = false;
  }

  @Override
  public final void characters(char[] cbuf, int start, int len) {
    if (this.textBuffer != null) {
      // The parser may deliver one text node in several chunks, so each chunk is appended rather
      // than assigned.
      this.textBuffer.append(cbuf, start, len);
    }
  }
}
