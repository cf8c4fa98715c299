/*
 * Holds a named group, read from the name attribute, whose sections are kept in the order
 * addSection is called.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AdlGroup {
  private String name;
  private List sections;
  
  public AdlGroup(Attributes attributes) {
    name = attributes.getValue("name");
    sections = new ArrayList();
  }
  
  public final void addSection(AdlSection section)
  {
    sections.add(section);
  }
}
