/*
 * A text input whose value must be a whole number between optional minimum and maximum bounds read
 * from the field's configuration. The bounds are parsed once in the constructor, and validateAll
 * adds the number and range checks after the base checks have passed.
 */
package com.dalralia.android.common.adl.ui.form;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralia.android.common.adl.AdlField;

public class RangeField extends TextInput
{
  private static final String TAG = RangeField.class.getName();
  protected long              min;
  protected long              max;

  public RangeField( InputForm host, AdlField field, LinearLayout parent, int resId )
  {
    super( host, field, parent, resId );
    // The long extremes act as no bound; a missing or unparsable configured bound leaves them in
    // place, and a bad bound is only logged.
    min = Long.MIN_VALUE;
    max = Long.MAX_VALUE;
    if( (field.getMin() == null) || field.getMin().equals("") ) {
      // leave default in place
    }
    else {
      try {
	min = Long.parseLong( field.getMin() );
      }
      catch( NumberFormatException e ) {
	Log.w( TAG, "Minimum value for input "+field.getName()+" is not a valid number: "+field.getMin() );
      }
    }
    if( (field.getMax() == null) || field.getMax().equals("") ) {
      // leave default in place
    }
    else {
      try {
	max = Long.parseLong( field.getMax() );
      }
      catch( NumberFormatException e ) {
	Log.w( TAG, "Maximum value for input "+field.getName()+" is not a valid number: "+field.getMax() );
      }
    }
  }

  /**
   * Validate the current value, also checking that it is a number within the allowed range.
   */
  public final void validateAll()
  {
    super.validateAll();
    // Goes on only if the base checks passed (makeReadOnly returns the valid flag), the field is
    // required (saveDefaults) and the field is visible, so each failure shows one message.
    if( makeReadOnly() && saveDefaults() && (view.getVisibility() == View.VISIBLE) ) {
      long value = 0;
      // An empty value counts as 0, so with a minimum of 5 an empty field fails with "Value must
      // be at least 5".
      if( (getContext() == null) || (getContext().trim().equals("")) ) {
	value = 0;
      }
      else {
	try {
	  // Long.parseLong accepts no spaces or decimals, so " 7" and "1.5" both stop here with "Value
	  // is not a number"; "12" with a maximum of 10 fails the range check below.
	  value = Long.parseLong( getContext() );
	}
	catch( NumberFormatException e ) {
	  showError( "Value is not a number" );
	  valid = false;
	  return;
	}
      }
      if( value < min ) {
	showError( "Value must be at least "+min );
	valid = false;
      }
      else if( value > max ) {
	showError( "Value must be at most "+max );
	valid = false;
      }
    }
  }

}
