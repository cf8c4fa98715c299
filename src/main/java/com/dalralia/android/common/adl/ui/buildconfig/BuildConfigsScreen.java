package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.IntentFactory;

/**
 * Screen factory that opens the configuration list. The section key travels in the "adlScreen"
 * extra, the section's name and list flags in the extras the list reads.
 */
public final class BuildConfigsScreen implements IntentFactory {
	public String getName() {
		return "BuildConfigsViewController";
	}

	public Intent createIntent(final AdlSection section, final Context context) {
		final Intent result = new Intent(context, AdlApp.getInstance().getActivityClass(ConfigListActivity.class));
		result.putExtra("adlScreen", section.getKey());
		result.putExtra("title", section.getName());
		// The list reads its flags as "1"/"0" strings, taken from the section's attributes.
		result.putExtra("quotemode", section.get("quotemode"));
		result.putExtra("createconfigdisaled", section.get("createconfigdisaled"));
		result.putExtra("configcollaboration", section.get("configcollaboration"));
		return result;
	}

}
