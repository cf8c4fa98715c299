/*
 * Holds a navigation link's title, type and URL, copied from SAX attributes; any missing attribute
 * stays null.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public class AdlNavLink {
  private String title;
  private String type;
  private String url;
  
  public AdlNavLink(Attributes attrs) {
    title = attrs.getValue("title");
    type = attrs.getValue("type");
    url = attrs.getValue("url");
  }
}
