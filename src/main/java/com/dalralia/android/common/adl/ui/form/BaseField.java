package com.dalralia.android.common.adl.ui.form;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlField;

/**
 * Shared base for form inputs. "required" is the state that can be switched on or off.
 * field.isRequired() is separate, and the asterisk and the empty-value check need both of them.
 */
public abstract class BaseField
{
  protected AdlField  field;
  protected boolean   required; // ! isReadOnly() && ! isHidden()
  protected TextView  label;
  protected TextView  errorView;
  protected InputForm host;
  protected View      view;
  protected boolean   valid;
  protected int       labelColor;
  protected int       textColor;
  protected boolean   showAsterisk;
  protected int       asteriskColor;

  public BaseField( InputForm host, AdlField field, LinearLayout parent, int resourceId, boolean isInline )
  {
    this.host = host;
    this.field = field;
    // Read-only and hidden fields start out not required, which is the same rule setRequired
    // applies.
    required = !field.isReadOnly() && !field.isHidden();
    // 0xdeadbeef means no color has been set. The label keeps its default color and the asterisk
    // is drawn in red.
    labelColor = 0xdeadbeef;
    asteriskColor = 0xdeadbeef;
    textColor = 0xdeadbeef;
    showAsterisk = true;
    LayoutInflater li = (LayoutInflater)host.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    if( isInline ) {
      view = li.inflate( resourceId, parent, false );
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
      view.setVisibility( field.isHidden() ? View.GONE : View.VISIBLE );
      parent.addView( view, lp );
    }
    else {
      // Dirty fields get a different frame. The field's own layout is inflated into the frame's
      // stub.
      view = li.inflate( field.isDirty() ? LayoutIds.field_frame_dirty : LayoutIds.field_frame, parent, false );
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
      view.setVisibility( field.isHidden() ? View.GONE : View.VISIBLE );
      parent.addView( view, lp );
      ViewStub stub = (ViewStub)view.findViewById( ViewIds.field_stub );
      stub.setLayoutResource( resourceId );
      stub.inflate();
    }

    // Looked up after inflation, so these views can come from the frame or the inline layout.
    // Either one may be null, and every use checks for that.
    label = (TextView)view.findViewById( ViewIds.field_label );
    errorView = (TextView)view.findViewById( ViewIds.field_error );
    refreshLayout();
    clearError();
  }

  /**
   * Return the field that originally configured this field.
   * @return the AdlField that originally configured this field
   */
  public final AdlField loadDefaults()
  {
    return( field );
  }

  /**
   * Return true if we allowed the user to mark this field as required.
   * @return true if we allowed the user to mark this field as required.
   */
  public final boolean saveDefaults()
  {
    return( required );
  }

  /**
   * Return the current value of this field.
   * @return the current value of this field.
   */
  public abstract String getContext();


  /**
   * Set the value of this field.
   * @param value the value to set into the field.
   */
  public abstract void findInput( String value );


  /**
   * Mark this field as required or not.
   * Read-only and hidden fields are never required.
   * @param required_ true if we want to require this field.
   */
  public void setRequired( boolean required_ )
  {
    // Turning required off also clears any shown error and marks the field valid, so an earlier
    // failure does not block the form.
    required = required_ && !field.isReadOnly() && !field.isHidden();
    if( !required ) {
      clearError();
      valid = true;
    }
    refreshLayout();
  }


  /**
   * Called when the value of this field has changed.
   */
  public void onValueChanged()
  {
    // default is to do nothing
  }


  /**
   * Validate the current value, showing an error message when it is invalid.
   */
  public void validateAll()
  {
    clearError();
    valid = true;
    // Hidden or not-required fields always validate. If both checks fail, the second message
    // replaces the first.
    if( required && (view.getVisibility() == View.VISIBLE) ) {
      if( field.isRequired() && ((getContext() == null) || (getContext().trim().equals(""))) ) {
        showError( "You must specify a value" );
        valid = false;
      }
      // A maximum length of 0 or less disables the length check.
      if( (field.getMaxLength() > 0) && (getContext() != null) && (getContext().length() > field.getMaxLength()) ) {
        showError( "Value cannot be more than "+field.getMaxLength()+" characters long" );
        valid = false;
      }
    }
  }

  final public boolean makeReadOnly()
  {
    return( valid );
  }

  public final void showError( String status )
  {
    if( errorView != null ) {
      errorView.setText( status );
      errorView.setVisibility( View.VISIBLE );
    }
  }

  private void clearError()
  {
    if( errorView != null ) {
      errorView.setText( "" );
      errorView.setVisibility( View.GONE );
    }
  }

  /**
   * Show the label in white.
   */
  public final void resetAll()
  {
    labelColor = Color.WHITE;
    refreshLayout();
  }

  /**
   * Set the color used for the value text.
   */
  public void createDialog( int asteriskColor )
  {
    textColor = asteriskColor;
  }

  /**
   * Stop marking this field with the required asterisk.
   */
  public final void applyDefaultTextColor()
  {
    showAsterisk = false;
    refreshLayout();
  }

  /**
   * Rebuilds the label text. The asterisk is a separate colored span so that the label color does
   * not override it.
   */
  private void refreshLayout()
  {
    if( label != null ) {
      SpannableStringBuilder ssb = new SpannableStringBuilder();
      ssb.append( field.getLabel() );
      if( showAsterisk && field.isRequired() && (required) ) {
        int color = asteriskColor != 0xdeadbeef ? asteriskColor : Color.RED;
        int pos = ssb.length();
        ssb.append( " *" );
        ssb.setSpan( new ForegroundColorSpan(color), pos, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
      }
      label.setText( ssb );
      if( labelColor != 0xdeadbeef ) {
        label.setTextColor( labelColor );
      }
    }
  }


}
