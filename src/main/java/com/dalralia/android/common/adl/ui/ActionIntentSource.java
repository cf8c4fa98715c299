/*
 * A named source that builds an Android Intent without needing any arguments.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Intent;

public interface ActionIntentSource extends Named {

    Intent createIntent();

}
