package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The parsed app document: its applets, login inputs and settings inputs, and the attributes of
 * the app element as properties. The auth attribute is the type ("none", "dalralia" or
 * "native"); without it AdlManager sets one.
 */
public class AppDefinition implements AdlStore {
  private String name;
  private String type;
  private boolean cache;
  private Map properties;
  private List applets;
  private List loginInputs;
  private List settings;
  
  public AppDefinition(Attributes attrs) {
    name = attrs.getValue("name");
    type = attrs.getValue("auth");
    properties = new HashMap();
    applets = new ArrayList();
    loginInputs = new ArrayList();
    settings = new ArrayList();
  }
  
  @Override
  public final void put(String key, String value)
  {
    properties.put(key, value);
  }
  
  /**
   * Returns null for a property the app element does not have. getAttribute, getProperty,
   * getSetting and getString read the same properties.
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
  
  public final String getSetting(String key)
  {
    return get(key);
  }
  
  public final String getString(String key)
  {
    return get(key);
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final void addApplet(Applet applet)
  {
    applets.add(applet);
  }
  
  public final List getApplets()
  {
    return applets;
  }
  
  public final String getType()
  {
    return type;
  }
  
  public final String getAuthType()
  {
    return type;
  }
  
  public final void setType(String type)
  {
    this.type = type;
  }
  
  public final void setCache(boolean cache)
  {
    this.cache = cache;
  }
  
  public final void addLoginInput(AdlField input)
  {
    loginInputs.add(input);
  }
  
  public final List getLoginInputs()
  {
    return loginInputs;
  }
  
  public final void addSetting(AdlField setting)
  {
    settings.add(setting);
  }
  
  /**
   * The settings inputs; getSettings returns the same list.
   */
  public final List<AdlField> getFields()
  {
    return settings;
  }
  
  public final List<AdlField> getSettings()
  {
    return settings;
  }
  
  /**
   * True only when the registration attribute is exactly "1".
   */
  public final boolean isRegistrationEnabled()
  {
    String str = get("registration");
    return (str != null && str.equals("1"));
  }
}
