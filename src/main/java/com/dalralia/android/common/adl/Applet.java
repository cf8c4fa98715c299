package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * One applet of the app: its screens, how its home screen looks (screens, banner, adbar,
 * background) and its intro, plus the attributes of the applet element as properties.
 * getUrl and getPortraitImage belong to the intro.
 */
public class Applet implements AdlStore {
  private String name;
  private String shortName;
  private String admin;
  private AccessControlList acl;
  private String urlPortrait;
  private String urlLandscape;
  private String introType;
  private String introUrl;
  private String introPortraitImage;
  private int introTimeout;
  private String bannerType;
  private String bannerBackground;
  private String bannerUrlPortrait;
  private String bannerUrlLandscape;
  private String adbarType;
  private String adbarUrlPortrait;
  private String adbarUrlLandscape;
  private String adbarTarget;
  private String screensType;
  private String screensForeground;
  private String screensBackground;
  private String screensUrlPortrait;
  private String screensUrlLandscape;
  private boolean captions;
  private int gridColumns;
  private Map properties;
  private List sections;
  
  public Applet(Attributes attrs) {
    name = attrs.getValue("name");
    shortName = attrs.getValue("shortname");
    admin = attrs.getValue("admin");
    acl = new AccessControlList(attrs.getValue("acl"));
    urlPortrait = attrs.getValue("urlportrait");
    urlLandscape = attrs.getValue("urllandscape");
    properties = new HashMap();
    sections = new ArrayList();
  }
  
  /**
   * The timeout is in seconds; an absent or non-numeric value gives 0.
   */
  public final void readIntroAttributes(Attributes attrs) {
    introType = attrs.getValue("type");
    introUrl = attrs.getValue("url");
    introPortraitImage = attrs.getValue("portraitimage");
    String str = attrs.getValue("timeout");
    if (str != null && !str.equals(""))
    {
      try
      {
        introTimeout = Integer.parseInt(str);
      }
      catch (NumberFormatException e) { }
    }
  }
  
  public final void readBannerAttributes(Attributes attrs) {
    bannerType = attrs.getValue("type");
    bannerBackground = attrs.getValue("background");
    bannerUrlPortrait = attrs.getValue("urlportrait");
    bannerUrlLandscape = attrs.getValue("urllandscape");
  }
  
  public final void readAdbarAttributes(Attributes attrs) {
    adbarType = attrs.getValue("type");
    adbarUrlPortrait = attrs.getValue("urlportrait");
    adbarUrlLandscape = attrs.getValue("urllandscape");
    adbarTarget = attrs.getValue("target");
  }
  
  /**
   * captions is true only when exactly "1". The grid column count follows the type as for
   * sections: grid1 gives 1; grid and grid2 give 2; grid3 gives 3; grid4 gives 4.
   */
  public final void readScreensAttributes(Attributes attrs) {
    screensType = attrs.getValue("type");
    screensForeground = attrs.getValue("foreground");
    screensBackground = attrs.getValue("background");
    screensUrlPortrait = attrs.getValue("urlportrait");
    screensUrlLandscape = attrs.getValue("urllandscape");
    String str = attrs.getValue("captions");
    captions = (str != null && str.equals("1"));
    if (screensType != null)
    {
      if (screensType.equalsIgnoreCase("grid1"))
        gridColumns = 1;
      else if (screensType.equalsIgnoreCase("grid2") || screensType.equalsIgnoreCase("grid"))
        gridColumns = 2;
      else if (screensType.equalsIgnoreCase("grid3"))
        gridColumns = 3;
      else if (screensType.equalsIgnoreCase("grid4"))
        gridColumns = 4;
    }
  }
  
  @Override
  public final void put(String key, String value)
  {
    properties.put(key, value);
  }
  
  /**
   * Returns null for a property the applet element does not have. getAttribute and getProperty
   * read the same properties.
   */
  @Override
  public final String get(String key)
  {
    return (String)properties.get(key);
  }
  
  public final String getAttribute(String key)
  {
    return get(key);
  }
  
  public final String getProperty(String key)
  {
    return get(key);
  }
  
  public final void addSection(AdlSection section)
  {
    sections.add(section);
  }
  
  /**
   * The screens of the home screen, in document order; getSections returns the same list.
   */
  public final List getScreens()
  {
    return sections;
  }
  
  public final List<AdlSection> getSections()
  {
    return sections;
  }
  
  /**
   * Finds a section by key anywhere under this applet: its screens and, recursively, their
   * sections and subsections. A null key or no match gives null. getScreen, getScreenById,
   * getSection and findScreen do the same.
   */
  public final AdlSection findSection(String key)
  {
    return (key == null) ? null : findSection(sections, key);
  }
  
  private static AdlSection findSection(List list, String key)
  {
    Iterator it = list.iterator();
    while (it.hasNext())
    {
      AdlSection section = (AdlSection)it.next();
      if (key.equals(section.getKey()))
      {
        return section;
      }
      AdlSection found = findSection(section.getSections(), key);
      if (found == null)
      {
        found = findSection(section.getSubsections(), key);
      }
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }
  
  public final AdlSection getScreen(String key)
  {
    return findSection(key);
  }
  
  public final AdlSection getScreenById(String key)
  {
    return findSection(key);
  }
  
  public final AdlSection getSection(String key)
  {
    return findSection(key);
  }
  
  public final AdlSection findScreen(String key)
  {
    return findSection(key);
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final String getShortName()
  {
    return shortName;
  }
  
  public final String getAdmin()
  {
    return admin;
  }
  
  public final AccessControlList getAcl()
  {
    return acl;
  }
  
  /**
   * The background image of the applet's screens.
   */
  public final String getUrlPortrait()
  {
    return urlPortrait;
  }
  
  public final String getUrlLandscape()
  {
    return urlLandscape;
  }
  
  public final String getIntroType()
  {
    return introType;
  }
  
  public final int getIntroTimeout()
  {
    return introTimeout;
  }
  
  /**
   * The intro's page, or its default image for an image intro.
   */
  public final String getUrl()
  {
    return introUrl;
  }
  
  public final String getPortraitImage()
  {
    return introPortraitImage;
  }
  
  public final String getBannerType()
  {
    return bannerType;
  }
  
  public final String getBannerBackground()
  {
    return bannerBackground;
  }
  
  public final String getBannerUrlPortrait()
  {
    return bannerUrlPortrait;
  }
  
  public final String getBannerUrlLandscape()
  {
    return bannerUrlLandscape;
  }
  
  public final String getAdbarType()
  {
    return adbarType;
  }
  
  public final String getAdbarUrlPortrait()
  {
    return adbarUrlPortrait;
  }
  
  public final String getAdbarUrlLandscape()
  {
    return adbarUrlLandscape;
  }
  
  public final String getAdbarTarget()
  {
    return adbarTarget;
  }
  
  public final String getScreensType()
  {
    return screensType;
  }
  
  public final String getScreensForeground()
  {
    return screensForeground;
  }
  
  public final String getScreensBackground()
  {
    return screensBackground;
  }
  
  public final String getScreensUrlPortrait()
  {
    return screensUrlPortrait;
  }
  
  public final String getScreensUrlLandscape()
  {
    return screensUrlLandscape;
  }
  
  public final boolean hasCaptions()
  {
    return captions;
  }
  
  public final int getGridColumns()
  {
    return gridColumns;
  }
}
