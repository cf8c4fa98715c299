package com.dalralia.android.common.adl.ui.appletselector;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A combination in the selector model: maps an answer key to the applets selected for it, with
 * an error text for answers that select none.
 */
public final class Combination {
  private String id;
  private String error;
  /** Map of answer keys to their selections. */
  private Map selections;

  public Combination(Attributes attributes) {
    id = attributes.getValue("id");
    selections = new HashMap();
  }

  public final String getId() { return id; }

  public final String getError() { return error; }
  public final void setError(String error) { this.error = error; }

  public final void addSelection(String answer, String selection) {
    selections.put(answer, selection);
  }

  /** Returns the selection for the given answer, or null if none. */
  public final String getSelection(String answer) {
    return (String) selections.get(answer);
  }
}
