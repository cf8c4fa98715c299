package com.dalralia.android.common.adl.ui.form;

import android.view.View;

final class OpenMultiSelectListener implements View.OnClickListener
{
  final MultiSelectField owner;

  OpenMultiSelectListener( MultiSelectField owner )
  {
    this.owner = owner;
  }


  public final void onClick( View source )
  {
    // Single and multi select use different dialog ids. The field name is passed with the id.
    owner.host.showDialog( 1684878851, owner.field.getName() );
  }

}
