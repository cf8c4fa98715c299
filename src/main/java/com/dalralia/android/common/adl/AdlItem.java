/*
 * Common operations for ADL entries that take extra attributes, collect links and carry record and
 * field separators.
 */
package com.dalralia.android.common.adl;

import org.xml.sax.Attributes;

public interface AdlItem {
  
  public abstract void readAttributes(Attributes attrs);
  
  public abstract void addLink(AdlLink link);
  
  public abstract String getRecordSeparator();
  
  public abstract String getFieldSeparator();
}
