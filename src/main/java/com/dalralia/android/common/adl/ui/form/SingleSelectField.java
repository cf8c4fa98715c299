/*
 * A form field that holds one option key, chosen from a list dialog. The host shows the dialog,
 * prepareDialog fills it with option labels and records this field in the static openField, and
 * SingleSelectDialogListener then calls selectIndex on that field with the tapped position.
 * refreshValue shows the label for the current key both on the open button and in a plain text
 * view; setRequired decides which of the two is visible.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

public final class SingleSelectField extends BaseField
{
  protected Button openButton;
  protected TextView valueView;
  protected String   selectedValue;
  /**
   * Shared by every instance, so only one field's dialog can be awaiting a choice at a time; it is
   * set in prepareDialog and cleared on selection or cancel.
   */
  static SingleSelectField openField;

  public SingleSelectField( InputForm host, AdlField field, LinearLayout parent, int resourceId )
  {
    super( host, field, parent, resourceId, false );
    openButton = (Button)view.findViewById( ViewIds.select_button);
    valueView = (TextView)view.findViewById( ViewIds.select_value );
    valueView.setVisibility( View.GONE );
    openButton.setOnClickListener( new OpenSingleSelectListener(this) );
    selectedValue = field.getValue();
    refreshValue();
  }

  /**
   * Return the key of the selected value.
   *
   * @return the selected key
   */
  public final String getContext()
  {
    return( selectedValue );
  }

  public final void findInput( String value )
  {
    // Updates and notifies only when the value really changes: null to null, or equal strings, do
    // nothing.
    if(
	((value == null) && (selectedValue != null)) ||
	    ((value != null) && (selectedValue == null)) ||
	    ((value != null) && !value.equals(selectedValue))
	    ) {
      selectedValue = value;
      refreshValue();
      onValueChanged();
    }
  }

  public final void setRequired( boolean required )
  {
    super.setRequired( required );
    // A required field shows the button for choosing; a field that is not required shows only the
    // plain label text.
    openButton.setVisibility( required ? View.VISIBLE : View.GONE );
    valueView.setVisibility( required ? View.GONE : View.VISIBLE );
  }

  public final void prepareDialog( Dialog dialog )
  {
    dialog.setTitle( field.getLabel() );
    ListView listView = ((AlertDialog)dialog).getListView();
    ArrayAdapter adapter = new ArrayAdapter( dialog.getContext(), android.R.layout.select_dialog_item );
    // Only the labels, at odd indices, go into the list, so list position idx stands for the pair
    // starting at idx*2.
    for( int i=0; i<field.getListItems().length; i+=2 ) {
      adapter.add( field.getListItems()[i+1] );
    }
    listView.setAdapter( adapter );
    openField = this;
  }

  /**
   * The list dialog was cancelled: the selection stays as it was and no field's dialog is open.
   */
  static void onDialogCancel()
  {
    openField = null;
  }


  public final void selectIndex( int idx )
  {
    // For options {"a","Apple","b","Banana"}, tapping position 1 reads index 2 and selects key
    // "b".
    selectedValue = field.getListItems()[idx*2];
    refreshValue();
    onValueChanged();
    openField = null;
  }


  private void refreshValue()
  {
    if( (selectedValue == null) || selectedValue.equals("") ) {
      openButton.setText( "Select Value" );
      valueView.setText( "" );
    }
    else {
      // If no key matches, both views keep the text they showed before.
      for( int i=0; i<field.getListItems().length; i+=2 ) {
	String key = field.getListItems()[i];
	String value = field.getListItems()[i+1];
	if( selectedValue.equals(key) ) {
	  openButton.setText( value );
	  valueView.setText( value );
	}
      }
    }
  }

  /**
   * Set the color used for the value text.
   */
  public final void createDialog( int asteriskColor )
  {
    super.createDialog( asteriskColor );
    // The value is the same sentinel that BaseField uses for an unset color, so passing it leaves
    // the value text color unchanged.
    if( asteriskColor != 0xdeadbeef ) {
      valueView.setTextColor( asteriskColor );
    }
  }

}
