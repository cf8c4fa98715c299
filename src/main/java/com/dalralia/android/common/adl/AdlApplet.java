/*
 * Holds one applet entry read from SAX element attributes. The constructor copies the applet's own
 * attributes, readIconAttributes and readAttributes fill further values from separate attribute
 * sets, and addNavLink and addLink collect child objects in the order they are added. Through
 * AdlItem it shares readAttributes, addLink and the separator getters with AdlSection, so both can
 * be handled through that interface.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AdlApplet implements AdlItem {
  private String title;
  private String name;
  private String icon;
  private String type;
  private String url;
  private String layout;
  private String analytics;
  private boolean cache;
  private List navLinks;
  private List links;
  private String leftIcon;
  private String rightIcon;
  private String startToken;
  private String endToken;
  private String stripLinks;
  private String browserUrl;
  private String recordSeparator;
  private String fieldSeparator;
  private String dataUrl;
  
  /**
   * The type attribute must be present: it is compared with equalsIgnoreCase, so a missing type
   * throws NullPointerException. Any other missing attribute leaves its field null.
   */
  public AdlApplet(Attributes attrs) {
    title = attrs.getValue("title");
    name = attrs.getValue("name");
    icon = attrs.getValue("icon");
    type = attrs.getValue("type");
    url = attrs.getValue("url");
    layout = attrs.getValue("layout");
    analytics = attrs.getValue("analytics");
    navLinks = new ArrayList();
    links = new ArrayList();
    // Token, link-stripping and browser values are read only for the rss or videorss types,
    // ignoring case; for any other type they stay null.
    if (type.equalsIgnoreCase("rss") || type.equalsIgnoreCase("videorss"))
    {
      startToken = attrs.getValue("starttoken");
      endToken = attrs.getValue("endtoken");
      stripLinks = attrs.getValue("striplinks");
      browserUrl = attrs.getValue("browserurl");
    }
  }
  
  public final void readIconAttributes(Attributes attrs) {
    leftIcon = attrs.getValue("lefticon");
    rightIcon = attrs.getValue("righticon");
  }
  
  @Override
  public final void readAttributes(Attributes attrs) {
    dataUrl = attrs.getValue("dataurl");
    String str = attrs.getValue("cache");
    // Only the exact string "1" turns caching on; a missing attribute, "true" or "yes" all leave
    // it false.
    cache = (str != null && str.equals("1"));
    recordSeparator = attrs.getValue("recordsep");
    fieldSeparator = attrs.getValue("fieldsep");
  }
  
  public final void addNavLink(AdlNavLink navLink)
  {
    navLinks.add(navLink);
  }
  
  @Override
  public final void addLink(AdlLink link)
  {
    links.add(link);
  }
  
  public final String getTitle()
  {
    return title;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final String getIcon()
  {
    return icon;
  }
  
  public final String getType()
  {
    return type;
  }

  /**
   * Returns the live list, so callers see links added later and changes they make reach this
   * applet.
   */
  public final List getLinks()
  {
    return links;
  }
  
  public final String getUrl()
  {
    return url;
  }
  
  @Override
  public final String getRecordSeparator()
  {
    return recordSeparator;
  }
  
  @Override
  public final String getFieldSeparator()
  {
    return fieldSeparator;
  }
  
  public final String getLayout()
  {
    return layout;
  }
  
  
}
