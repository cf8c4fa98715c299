/*
 * Represents one section of the definition, built from SAX attributes. A section can own applets,
 * links, nested sections and subsections, each kept in its own list in insertion order. Besides
 * the parsed settings it carries an access control list, a string key-value store exposed through
 * AdlStore, a key and a form, and callers set the last three after construction. Through AdlItem
 * it shares readAttributes, addLink and the separator getters with AdlApplet.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class AdlSection implements AdlStore, AdlItem {
  private String name;
  private String iconPortrait;
  private String iconLandscape;
  private String type;
  private String url;
  private int columns;
  private String layout;
  private String analytics;
  private boolean cache;
  private String startToken;
  private String endToken;
  private String stripLinks;
  private String browserUrl;
  private String recordSeparator;
  private String fieldSeparator;
  private String dataUrl;
  private List applets;
  private List links;
  private List sections;
  private List subsections;
  private AccessControlList acl;
  private String key;
  private Map values;
  private Form form;
  
  /**
   * The type attribute is required: it is compared with equalsIgnoreCase, so a missing type throws
   * NullPointerException.
   */
  public AdlSection(Attributes attrs) {
    name = attrs.getValue("name");
    iconPortrait = attrs.getValue("iconportrait");
    iconLandscape = attrs.getValue("iconlandscape");
    type = attrs.getValue("type");
    url = attrs.getValue("url");
    layout = attrs.getValue("layout");
    analytics = attrs.getValue("analytics");
    applets = new ArrayList();
    links = new ArrayList();
    subsections = new ArrayList();
    sections = new ArrayList();
    // The raw acl attribute, which may be null, is handed on to AccessControlList.
    acl = new AccessControlList(attrs.getValue("acl"));
    values = new HashMap();
    
    // The rss and videorss types read token, link-stripping and browser values. Other types
    // instead derive a column count.
    if (type.equalsIgnoreCase("rss") || type.equalsIgnoreCase("videorss"))
    {
      startToken = attrs.getValue("starttoken");
      endToken = attrs.getValue("endtoken");
      stripLinks = attrs.getValue("striplinks");
      browserUrl = attrs.getValue("browserurl");
    }
    else
    {
      // Ignoring case, grid1 maps to 1 column; grid2, grid, cross and plus map to 2; grid3 maps to
      // 3; and grid4 maps to 4. Any other type, including customgrid and filler, leaves 0. For
      // example, "Cross" gives 2.
      if (type.equalsIgnoreCase("grid1"))
        columns = 1;
      else if (type.equalsIgnoreCase("grid2") || type.equalsIgnoreCase("grid") || type.equalsIgnoreCase("cross") || type.equalsIgnoreCase("plus"))
        columns = 2;
      else if (type.equalsIgnoreCase("grid3"))
        columns = 3;
      else if (type.equalsIgnoreCase("grid4"))
        columns = 4;
    }
  }
  
  public static void initialize() {
    
  }
  
  @Override
  public final void readAttributes(Attributes attrs) {
    dataUrl = attrs.getValue("dataurl");
    String str = attrs.getValue("cache");
    // Only the exact string "1" turns caching on.
    cache = (str != null && str.equals("1"));
    recordSeparator = attrs.getValue("recordsep");
    fieldSeparator = attrs.getValue("fieldsep");
  }
  
  public final void addApplet(AdlApplet applet)
  {
    applets.add(applet);
  }
  
  @Override
  public final void addLink(AdlLink link)
  {
    links.add(link);
  }
  
  /**
   * Subsections and sections are separate lists, and adding to one does not touch the other.
   */
  public final void addSubsection(AdlSection subSection)
  {
    subsections.add(subSection);
  }
  
  public final void addSection(AdlSection section)
  {
    sections.add(section);
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final String getIconPortrait()
  {
    return iconPortrait;
  }
  
  public final String getIconLandscape()
  {
    return iconLandscape;
  }
  
  public final String getType()
  {
    return type;
  }
  
  /**
   * Also counts customgrid and filler as grid types, although the constructor gives them no column
   * count, so getColumns returns 0 for them.
   */
  public final boolean isGridType()
  {
    return (type.equalsIgnoreCase("customgrid") || type.equalsIgnoreCase("grid") || type.equalsIgnoreCase("grid1") || type.equalsIgnoreCase("grid2") || type.equalsIgnoreCase("grid3") || type.equalsIgnoreCase("grid4") || type.equalsIgnoreCase("cross") || type.equalsIgnoreCase("plus") || type.equalsIgnoreCase("filler"));
  }
  
  public final List getApplets()
  {
    return applets;
  }
  
  public final List getLinks()
  {
    return links;
  }
  
  public final List getSubsections()
  {
    return subsections;
  }
  
  public final List getSections()
  {
    return sections;
  }
  
  public final String getUrl()
  {
    return url;
  }
  
  public final int getColumns()
  {
    return columns;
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
  
  public final AccessControlList getAcl()
  {
    return acl;
  }
  
  public final String getLayout()
  {
    return layout;
  }
  
  /**
   * Returns null for a key that was never put. A later put with the same key replaces the earlier
   * value.
   */
  @Override
  public final String get(String key)
  {
    return (String)values.get(key);
  }
  
  @Override
  public final void put(String key, String value)
  {
    values.put(key, value);
  }
  
  public final String getKey()
  {
    return key;
  }
  
  public final void setKey(String key)
  {
    this.key = key;
  }
  
  public final Form getForm()
  {
    return form;
  }
  
  public final void setForm(Form form)
  {
    this.form = form;
  }
  
  
}
