/*
 * Holds one page record from the REST API and the code that fetches it. fetch asks AdlApp for the
 * entity at owner/fonepages/pageId and streams it through a namespace-aware SAX parser driven by
 * FonePageHandler. It then sets the owner and page id on the result. The other fields are
 * package-private so the handler can fill them while parsing.
 */
package com.dalralia.android.common.errors;

import android.net.Uri;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** A fonepage from the REST API. */
public class FonePage {

  static final String TAG = FonePage.class.getName();

  private String owner;

  private String pageId;

  String introText;

  String encoding;

  Date creationTime;

  Date lastModifiedTime;

  Date lastAccessTime;

  int accessCount;

  Set tags;

  String content;
  
  protected FonePage() {
  }

  public static FonePage fetch(String owner, String pageId) throws IOException {
    // Both segments are URI-encoded, so a slash or space in the owner or page id stays inside its
    // segment.
    String url = Uri.encode(owner) + "/fonepages/" + Uri.encode(pageId);
    HttpEntity entity = AdlApp.getInstance().httpGet(url, null);
    InputStream instream = null;
    try {
      instream = entity.getContent();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness makes the parser supply localName, which the handler matches on.
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      FonePageHandler handler = new FonePageHandler();
      parser.parse(new InputSource(instream), handler);
      FonePage page = handler.getPage();
      // The handler never sets owner or pageId, so they are taken from the arguments.
      page.owner = owner;
      page.pageId = pageId;
      return page;
    } catch (SAXException ex) {
      // Malformed XML is reported as IOException, the same as a transport failure, while a parser
      // configuration problem is unchecked.
      throw new IOException("Error parsing REST API response for fonepage " + owner + "/" + pageId + ": " + ex);
    } catch (ParserConfigurationException ex) {
      throw new RuntimeException(ex);
    } finally {
      // Close the stream even if parsing failed.
      try { if (instream != null) instream.close(); } catch (IOException ex) { }
    }
  }
  
  public final Date getLastModifiedTime() {
    return lastModifiedTime;
  }

  public final String getContent() {
    return content;
  }
}
