package com.dalralia.android.common.adl.ui.appletselector;

import org.xml.sax.Attributes;

/**
 * A choice in the question model. Each choice is a possible answer to the question, and may
 * name the next question to ask. When asked for the question, the user selects one of the
 * defined choices.
 */
public final class Choice {
  private String text;
  /** Id of next question to ask after this choice is selected, or null if none. */
  private String nextId;

  /**
   * Text is set later from the element content by SelectorParser.
   */
  public Choice(Attributes attributes) {
    // A null or empty nextid marks a leaf, where a combination is looked up instead.
    nextId = attributes.getValue("nextid");
  }

  /** The user-visible choice text. */
  public final String getText() { return text; }
  public final void setText(String text) { this.text = text; }

  public final String getNextId() { return nextId; }
}
