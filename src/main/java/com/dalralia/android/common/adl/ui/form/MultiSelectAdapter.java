/*
 * Backs the multi-select dialog's list with SelectableItem rows. MultiSelectField.prepareDialog
 * calls loadItems to build the rows from the field's options and current selection,
 * ItemClickListener calls toggleItem on each tap, and ConfirmClickListener reads getSelectedValues
 * when the user confirms.
 */
package com.dalralia.android.common.adl.ui.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class MultiSelectAdapter extends BaseAdapter
{
  private LayoutInflater inflater;
  private List           items;

  public MultiSelectAdapter( Context cn )
  {
    inflater = LayoutInflater.from( cn );
    items = new ArrayList();
  }


  public final int getCount()
  {
    return( items.size() );
  }

  public final Object getItem( int i )
  {
    return( items.get(i) );
  }

  public final long getItemId( int i )
  {
    // The row position doubles as its id.
    return( (long)i );
  }

  public final View getView( int i, View convertView, ViewGroup parent )
  {
    if( convertView == null ) {
      convertView = inflater.inflate( LayoutIds.multiselect_item, parent, false );
    }
    SelectableItem item = (SelectableItem)getItem( i );
    TextView labelView = (TextView)convertView.findViewById(ViewIds.multiselect_item_label);
    labelView.setText( item.label );
    CheckBox chooseView = (CheckBox)convertView.findViewById(ViewIds.multiselect_item_check);
    // With the checkbox neither clickable nor focusable, taps reach the list's item click listener
    // instead of the checkbox, so toggleItem is the only way the checked state changes.
    chooseView.setClickable( false );
    chooseView.setFocusable( false );
    chooseView.setChecked( item.selected );
    return convertView;
  }

  public final void toggleItem( int i )
  {
    SelectableItem item = (SelectableItem)getItem( i );
    item.selected = !item.selected;
    // Redraws the rows so the checkbox reflects the new state.
    notifyDataSetChanged();
  }

  /**
   * Returns the keys, not the labels, of checked rows in option order, whatever order they were
   * ticked in.
   */
  public final List getSelectedValues()
  {
    List rc = new ArrayList();
    for( Iterator itr = items.iterator(); itr.hasNext(); ) {
      SelectableItem item = (SelectableItem)itr.next();
      if( item.selected ) {
	rc.add( item.key );
      }
    }
    return( rc );
  }

  /**
   * Rebuilds every row, so ticks from an earlier unconfirmed opening are discarded in favour of
   * the field's current selection.
   */
  public final void loadItems( MultiSelectField field )
  {
    items.clear();
    // getListItems is a flat array of alternating key and label, so an array of four entries gives
    // two rows; an odd length would fail on the i+1 read.
    for( int i=0; i<field.field.getListItems().length; i+=2 ) {
      SelectableItem item = new SelectableItem();
      item.key = field.field.getListItems()[i];
      item.label = field.field.getListItems()[i+1];
      item.selected = field.selected.contains( item.key );
      items.add( item );
    }
    notifyDataSetChanged();
  }

}
