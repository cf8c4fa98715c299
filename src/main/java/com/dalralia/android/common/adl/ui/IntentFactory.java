/*
 * A named factory that builds an Android Intent for a given AdlSection using the caller's Context.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;

public interface IntentFactory extends Named {

	Intent createIntent(AdlSection section, Context context);
	
}
