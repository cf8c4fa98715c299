/*
 * Describes one input field, built either directly from name, label, type, value and required
 * flag, or from SAX attributes, where the numeric and list attributes are parsed with fallbacks.
 * Callers can later replace the hint, maximum length and list items. The dirty flag records edits:
 * it starts false and can only be set.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public class AdlField {
  private String name;
  private String label;
  private String type;
  private String value;
  private boolean required;
  private String listItemsKey;
  private String[] listItems;
  private String hint;
  private String min;
  private String max;
  private int maxLength;
  private int rows;
  private String format;
  private boolean hidden;
  private boolean readOnly;
  private boolean dirty;
  
  /**
   * Leaves maxLength and rows at 0, listItems null and the other flags false; only the attribute
   * constructor sets their defaults.
   */
  public AdlField(String name, String label, String type, String value, boolean required) {
    this.name = name;
    this.label = label;
    this.type = type;
    this.value = value;
    this.required = required;
  }
  
  public AdlField(Attributes attrs) {
    int i;
    
    name = attrs.getValue("name");
    label = attrs.getValue("label");
    type = attrs.getValue("type");
    value = attrs.getValue("value");
    String str = attrs.getValue("required");
    // Boolean attributes are true only for the exact string "1"; anything else, including a
    // missing attribute, gives false.
    required = (str != null && str.equals("1"));
    str = attrs.getValue("hidden");
    hidden = (str != null && str.equals("1"));
    str = attrs.getValue("readonly");
    readOnly = (str != null && str.equals("1"));
    hint = attrs.getValue("hint");
    min = attrs.getValue("min");
    max = attrs.getValue("max");
    format = attrs.getValue("format");
    
    // No limit by default. An empty, "0" or non-numeric maxlength keeps Integer.MAX_VALUE, while
    // "40" gives 40; a negative number parses and is kept as is.
    maxLength = Integer.MAX_VALUE;
    str = attrs.getValue("maxlength");
    if (str != null && !str.equals("") && !str.equals("0"))
    {
      try
      {
        maxLength = Integer.parseInt(str);
      }
      catch (NumberFormatException e) { }
    }
    
    // One row by default. An empty or non-numeric rows value keeps 1, but unlike maxlength a "0"
    // is accepted.
    rows = 1;
    str = attrs.getValue("rows");
    if (str != null && !str.equals(""))
    {
      try
      {
        rows = Integer.parseInt(str);
      }
      catch (NumberFormatException e) { }
    }
    
    str = attrs.getValue("listitems");
    if (str != null)
    {
      // A leading "@" stores the rest as the key, for example "@states" stores "states" and leaves
      // the inline items empty.
      if (str.startsWith("@"))
      {
        // we have a key to another list of items
        listItemsKey = str.substring(1);
      }
      else
      {
        // Items are split on "|" and trimmed, so "Red | Green|Blue" gives Red, Green and Blue; an
        // empty attribute gives one empty item.
        listItems = str.split("\\|");
        for (i = 0; i < listItems.length; ++i)
        {
          listItems[i] = listItems[i].trim();
        }
      }
    }
    
    // After this constructor listItems is never null: it is empty when no inline items were given.
    if (listItems == null)
    {
      listItems = new String[0];
    }
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final String getLabel()
  {
    return label;
  }
  
  public final String getType()
  {
    return type;
  }
  
  public final String getValue()
  {
    return value;
  }
  
  public final boolean isRequired()
  {
    return required;
  }
  
  public final String getHint()
  {
    return hint;
  }
  
  public final void setHint(String s)
  {
    hint = s;
  }
  
  public final int getMaxLength()
  {
    return maxLength;
  }
  
  /**
   * Replaces any parsed or default limit with 16.
   */
  public final void setDefaultMaxLength()
  {
    maxLength = 16;
  }
  
  public final String getMin()
  {
    return min;
  }
  
  public final String getMax()
  {
    return max;
  }
  
  public final int getRows()
  {
    return rows;
  }
  
  public final String[] getListItems()
  {
    return listItems;
  }
  
  public final void setListItems(String[] listItems)
  {
    this.listItems = listItems;
  }
  
  public final String getListItemsKey()
  {
    return listItemsKey;
  }
  
  public final String getFormat()
  {
    return format;
  }
  
  public final boolean isHidden()
  {
    return hidden;
  }
  
  public final boolean isReadOnly()
  {
    return readOnly;
  }
  
  public final boolean isDirty()
  {
    return dirty;
  }
  
  public final void markDirty()
  {
    dirty = true;
  }
}
