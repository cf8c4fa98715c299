/*
 * Picks between a landscape label and a default label based on the current screen orientation.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.res.Configuration;

public abstract class OrientationLabels
{
  public static String chooseLabel(Context ctx, String landscapeLabel, String defaultLabel)
  {
    // Gives the default when there is no landscape label, and the landscape label when there is no
    // default. When both exist, the landscape label is used only in landscape orientation. Both
    // null gives null.
    String label = defaultLabel;
    if (landscapeLabel != null)
    {
      if (defaultLabel == null)
      {
        label = landscapeLabel;
      }
      else
      {
        label = 
          ctx.getResources().getConfiguration().orientation == 
          Configuration.ORIENTATION_LANDSCAPE ? landscapeLabel : defaultLabel;
      }
    }
    
    return label;
  }
}
