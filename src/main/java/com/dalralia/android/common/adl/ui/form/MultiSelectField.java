/*
 * A form field that holds several chosen option keys. The chosen keys live in the selected list,
 * which the constructor and findInput fill by splitting a comma-separated value and which
 * ConfirmClickListener replaces when the dialog is confirmed. getContext joins the keys back into
 * one string, and getSubmitText redraws the summary as one bullet line per key, using the options
 * map to turn keys into labels. The open button reaches the dialog through the host; prepareDialog
 * must run on that dialog before it is shown so the list and confirm button are wired to this
 * field.
 */
package com.dalralia.android.common.adl.ui.form;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class MultiSelectField extends BaseField
{
  protected TextView  summaryView;
  protected Button    openButton;
  /**
   * Keys in the order they were parsed or confirmed; MultiSelectAdapter reads and
   * ConfirmClickListener writes this list directly.
   */
  protected List      selected;
  /**
   * Maps each option key to its display label.
   */
  protected Map       options;

  public MultiSelectField( InputForm host, AdlField field, LinearLayout parent, int resourceId )
  {
    super( host, field, parent, resourceId, false );
    summaryView = (TextView)view.findViewById( ViewIds.multiselect_summary );
    openButton = (Button)view.findViewById( ViewIds.multiselect_button );
    openButton.setOnClickListener( new OpenMultiSelectListener(this) );
    selected = new ArrayList();
    // Tokens are trimmed and blank ones dropped, so "a, ,b" becomes the two keys a and b.
    if( field.getValue() != null ) {
      for( StringTokenizer tok = new StringTokenizer(field.getValue(), ","); tok.hasMoreTokens(); ) {
	String v = tok.nextToken().trim();
	if( !v.equals("") ) {
	  selected.add( v );
	}
      }
    }
    options = new HashMap();
    for( int i=0; i<field.getListItems().length; i+=2 ) {
      String key = field.getListItems()[i];
      String value = field.getListItems()[i+1];
      options.put( key, value );
    }
    getSubmitText();
  }


  /**
   * Return the selected keys as a comma separated list.
   *
   * @return the selected keys
   */
  public final String getContext()
  {
    // Joins with a bare comma, so the keys a and b give "a,b" and no selection gives an empty
    // string, never null.
    StringBuffer rc = new StringBuffer();
    for( Iterator itr = selected.iterator(); itr.hasNext(); ) {
      String value = (String)itr.next();
      if( rc.length() > 0 ) {
	rc.append( "," );
      }
      rc.append( value );
    }
    return( rc.toString() );
  }

  public final void findInput( String value )
  {
    // Clears first so the new value replaces the old selection rather than adding to it.
    selected.clear();
    if( value != null ) {
      for( StringTokenizer tok = new StringTokenizer(value, ","); tok.hasMoreTokens(); ) {
	String v = tok.nextToken().trim();
	if( !v.equals("") ) {
	  selected.add( v );
	}
      }
    }
    getSubmitText();
    onValueChanged();
  }

  public final void setRequired( boolean required )
  {
    super.setRequired( required );
    // A field that is not required hides its open button, so its selection cannot be changed from
    // the dialog.
    openButton.setVisibility( required ? View.VISIBLE : View.GONE );
  }

  public final void prepareDialog( Dialog dialog )
  {
    ListView listView = (ListView)dialog.findViewById( android.R.id.list );
    MultiSelectAdapter adapter = (MultiSelectAdapter)listView.getAdapter();
    dialog.setTitle( field.getLabel() );
    // Rows are built from the current selection each time the dialog is prepared.
    adapter.loadItems( this );
    Button confirm = (Button)dialog.findViewById( ViewIds.multiselect_ok );
    confirm.setOnClickListener( new ConfirmClickListener(this, dialog) );
  }

  /**
   * Set the color used for the value text.
   */
  public final void createDialog( int asteriskColor )
  {
    super.createDialog( asteriskColor );
    // The value is the same sentinel that BaseField uses for an unset color, so passing it leaves
    // the summary color as it was.
    if( asteriskColor != 0xdeadbeef ) {
      summaryView.setTextColor( asteriskColor );
    }
  }

  /**
   * Despite its name this returns nothing; it only rewrites the summary text view from the
   * selected keys.
   */
  final void getSubmitText()
  {
    StringBuffer sb = new StringBuffer();
    for( Iterator itr = selected.iterator(); itr.hasNext(); ) {
      String key = (String)itr.next();
      if( sb.length() > 0 ) {
	sb.append( "\n" );
      }
      sb.append( "\u2022 " );
      sb.append( (String)options.get(key) );
    }
    summaryView.setText( sb );
  }

}
