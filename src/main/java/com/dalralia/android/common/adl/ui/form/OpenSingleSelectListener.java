package com.dalralia.android.common.adl.ui.form;

import android.view.View;

final class OpenSingleSelectListener implements View.OnClickListener
{
  final SingleSelectField owner;

  OpenSingleSelectListener( SingleSelectField owner )
  {
    this.owner = owner;
  }


  public final void onClick( View source )
  {
    // The field name goes with the dialog id. Multi select uses a different id.
    owner.host.showDialog( 1684878852, owner.field.getName() );
  }

}
