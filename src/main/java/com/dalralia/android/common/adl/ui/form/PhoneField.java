/*
 * A phone number input built on TextInput. It keeps the value formatted for display while
 * getContext returns it with separators stripped, and it shows a contact badge for the number only
 * when the field is not required and holds a number. Every path that can change the value or the
 * required flag calls refreshBadge afterwards.
 */
package com.dalralia.android.common.adl.ui.form;

import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

public final class PhoneField extends TextInput
{
  private QuickContactBadge contactBadge;

  public PhoneField( InputForm host, AdlField field, LinearLayout parent, int resId )
  {
    super( host, field, parent, resId );
    contactBadge = (QuickContactBadge)view.findViewById( ViewIds.phone_badge );
    contactBadge.setMode( ContactsContract.QuickContact.MODE_LARGE );
    contactBadge.setVisibility( View.GONE );
    // Writes the initial value back through findInput so it is shown in formatted form and the
    // badge state is computed once.
    findInput( getContext() );
  }


  public final void onValueChanged()
  {
    super.onValueChanged();
    refreshBadge();
  }


  public final String getContext()
  {
    String rc = super.getContext();
    if( rc != null ) {
      rc = PhoneNumberUtils.stripSeparators( rc.trim() );
    }
    return( rc );
  }

  public final void findInput( String value )
  {
    if( (value != null) && !value.trim().equals("") ) {
      // Blank input is passed on unformatted.
      value = PhoneNumberUtils.formatNumber( value.trim() );
    }
    // Writes through only when the new value differs from what getContext returns, or exactly one
    // of the two is null; when both are null nothing is written.
    if( (getContext() == null && value != null) || (getContext() != null && value == null) || (getContext() != null && !getContext().equals(value)) ) {
      super.findInput( value );
      refreshBadge();
    }
  }

  public final void setRequired( boolean required )
  {
    super.setRequired( required );
    refreshBadge();
  }

  private void refreshBadge()
  {
    // saveDefaults returns the required flag, so a required field never shows the badge and a
    // non-required field shows it only once it has a number.
    if( saveDefaults() || (getContext() == null) || getContext().trim().equals("") ) {
      contactBadge.setVisibility( View.GONE );
    }
    else {
      contactBadge.setVisibility(View.VISIBLE);
      // The second argument asks the badge to look up the contact lazily, when it is tapped.
      contactBadge.assignContactFromPhone( getContext(), true );
    }
  }

}
