package com.dalralia.android.common.adl.ui.appletselector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The representation of a selector model.
 */
public final class SelectorModel {
  /** The list of questions. */
  private List questions = new ArrayList();
  /** Map of questions from id to question instance. */
  private Map questionsById = new HashMap();
  /** The question marked as root, or null if none was marked. */
  private Question current;

  /** The list of combinations. */
  private List combinations = new ArrayList();
  /** Map of combinations from id to combination instance. */
  private Map combinationsById = new HashMap();

  /** Gets the question for the given id. Returns null if not found. */
  public final Question getQuestion(String id) {
    return (Question) questionsById.get(id);
  }

  /** Returns all the questions in this selector model. */
  public final List getQuestions() {
    // This is the live list. Add through addQuestion so the id map and root stay in step.
    return questions;
  }

  /**
   * Returns the question marked as the "root" question, or null if no question was marked
   * as root.
   */
  public final Question getRoot() {
    return current;
  }

  /** Adds a question to the selector model. */
  public final void addQuestion(Question question) {
    questions.add(question);

    // Questions with an id are also mapped by id (for jumping to a specific question).
    if (question.getId() != null) {
      // With a duplicate id, the later question replaces the earlier one in the map, but both stay
      // in the list.
      questionsById.put(question.getId(), question);
    }

    if (question.isRoot()) {
      // If several questions are marked root, the last one added wins.
      this.current = question;
    }
  }

  /** Gets the Combination with the given id. */
  public final Combination getCombination(String id) {
    return (Combination) combinationsById.get(id);
  }

  /** Returns all the combinations in this selector model. */
  public final List getCombinations() {
    return combinations;
  }

  /** Adds a combination instance to this selector model. */
  public final void addCombination(Combination combination) {
    combinations.add(combination);

    // Combinations with an id are also mapped by id.
    if (combination.getId() != null) {
      // With a duplicate id, the later combination replaces the earlier one in the map, but both
      // stay in the list.
      combinationsById.put(combination.getId(), combination);
    }
  }
}
