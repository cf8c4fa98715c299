/*
 * Forwards a click to `pickItem` on the `EditContainerActivity` supplied at construction.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

final class EditContainerDoneClickListener implements View.OnClickListener {

	EditContainerDoneClickListener(EditContainerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		this.activity.pickItem();
	}
	
	final EditContainerActivity activity;
}
