package com.dalralia.android.common.adl.ui.appletselector;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The representation of a selector question.
 */
public final class Question {
  /** The question ID. */
  private String id;
  /** True if this is a root question. */
  private boolean root;
  /** The question text. */
  private String text;
  /** The list of choices for this question. */
  private List choices;
  /** The default choice for this question. */
  private int defaultChoice;

  /**
   * Only id and root come from attributes. SelectorParser fills in text, choices and default later
   * from child elements.
   */
  public Question(Attributes attributes) {
    id = attributes.getValue("id");

    String rootStr = attributes.getValue("root");
    // Only the exact value "1" marks a root question.
    root = rootStr != null && rootStr.equals("1");

    choices = new ArrayList();

    // Without a default element, the first choice is preselected.
    defaultChoice = 0;
  }

  public final String getId() { return id; }

  /** True if this is a root question. */
  public final boolean isRoot() { return root; }

  public final String getText() { return text; }
  public final void setText(String text) { this.text = text; }

  public final List getChoices() { return choices; }

  /** The default choice for this question. */
  public final int getDefaultChoice() { return defaultChoice; }
  public final void setDefaultChoice(int defaultChoice) { this.defaultChoice = defaultChoice; }
}
