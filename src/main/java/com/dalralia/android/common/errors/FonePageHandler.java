/*
 * Builds a FonePage from SAX events. Each start tag begins a fresh text buffer, characters appends
 * to it, and the matching end tag stores the text in the field named by the element's local name,
 * compared case-insensitively, then drops the buffer. Because the buffer is dropped, only
 * innermost elements yield text; a parent's end tag and text between sibling elements are ignored.
 */
package com.dalralia.android.common.errors;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class FonePageHandler extends DefaultHandler {

  private FonePage page = new FonePage();
  private StringBuffer textBuffer;
  /**
   * Used for the three timestamp elements. Text that does not match the pattern yields a null date
   * instead of an error.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

  public FonePageHandler() {
    // Starts empty so tag elements can be added; the set merges repeated tags once they are
    // trimmed.
    page.tags = new HashSet();
  }

  public final FonePage getPage() {
    return page;
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) {
    textBuffer = new StringBuffer();
  }

  @Override
  public final void endElement(String uri, String localName, String qName) {
    if (textBuffer == null) return;
    if (localName.equalsIgnoreCase("introText")) page.introText = textBuffer.toString();
    else if (localName.equalsIgnoreCase("encoding")) page.encoding = textBuffer.toString();
    else if (localName.equalsIgnoreCase("creationTime")) page.creationTime = parseDate(textBuffer.toString());
    else if (localName.equalsIgnoreCase("lastModifiedTime")) page.lastModifiedTime = parseDate(textBuffer.toString());
    else if (localName.equalsIgnoreCase("lastAccessTime")) page.lastAccessTime = parseDate(textBuffer.toString());
    else if (localName.equalsIgnoreCase("accessCount")) {
      try {
        page.accessCount = Integer.parseInt(textBuffer.toString());
      } catch (NumberFormatException ex) {
        // A non-numeric count is logged, and accessCount keeps its previous value, zero for a new
        // page.
        Log.w(FonePage.TAG, "Access count is not an integer: " + textBuffer.toString());
      }
    } else if (localName.equalsIgnoreCase("tag")) page.tags.add(textBuffer.toString().trim());
    else if (localName.equalsIgnoreCase("content")) page.content = textBuffer.toString();
    textBuffer = null;
  }

  @Override
  public final void characters(char[] ch, int start, int length) {
    if (textBuffer == null) return;
    textBuffer.append(ch, start, length);
  }

  private Date parseDate(String string) {
    try {
      return dateFormat.parse(string);
    } catch (ParseException ex) {
      Log.w(FonePage.TAG, "Unable to parse date: " + string);
      return null;
    }
  }

}
