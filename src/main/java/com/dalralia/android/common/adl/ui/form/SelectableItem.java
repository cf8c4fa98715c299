/*
 * One row of the multi-select list, holding the key to submit, the label to show and the checked
 * state.
 */
package com.dalralia.android.common.adl.ui.form;

final class SelectableItem
{
  String  key;
  String  label;
  boolean selected;

  SelectableItem()
  {
  }
}
