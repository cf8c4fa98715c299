package com.dalralia.android.common.adl.ui.form;

import android.widget.LinearLayout;

import com.dalralia.android.common.adl.AdlField;

/**
 * Shown inline. Its value always comes from the field configuration.
 */
public final class ReadOnlyField extends BaseField
{
  public ReadOnlyField( InputForm host, AdlField field, LinearLayout parent, int resourceId )
  {
    super( host, field, parent, resourceId, true );
  }


  /**
   * Return the current value of this field.
   *
   * @return the configured value of the field
   */
  public final String getContext()
  {
    return( field.getValue() );
  }

  /**
   * The value cannot be changed, so input is ignored.
   */
  public final void findInput( String value )
  {

  }
}
