/*
 * Handles a tap on a configuration item view in one of three ways. If a preselected container is
 * still empty, the tap moves focus to it. If the tapped container has a power tag and no
 * selection, the tap shows a message. Otherwise it opens the container editing activity, passing
 * the whole configuration serialized as XML. Results come back to the given activity under request
 * code 1.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;

final class ItemClickListener2 implements View.OnClickListener {
	final ProductLayoutView owner;
	private final Activity activity;
	private final int requestCode;

	ItemClickListener2(ProductLayoutView productLayoutView, Activity activity) {
		this.owner = productLayoutView;
		this.activity = activity;
		this.requestCode = 1;
	}

	@Override
	public final void onClick(View view) {
		ConfigItemView configItemView = (ConfigItemView)view;
		ConfigItemView firstUnselected = owner.findFirstUnselected();
		// A container that is not preselected is blocked while any preselected container is still
		// empty. A tap on a preselected container always skips this branch and goes on to the
		// power check.
		if(!configItemView.getSelection().isPreselected()
				&& firstUnselected != null) {
			Toast.makeText(view.getContext(), "Please populate"
				+ " preselected container before continuing to others.",
				Toast.LENGTH_SHORT).show();
			firstUnselected.requestFocus();
		} else if(configItemView.getSelection().hasPowerTag()
				&& !configItemView.getSelection().hasSelectedItems()) {
			// The message comes from the spec property ERROR_POWER_ADD, with the literal English
			// text as the default.
			String errorPowerAdd = owner.repository.getSpec()
				.getPropertyOrDefault("ERROR_POWER_ADD", "Cannot add a "
				+ "power module directly.  To auto-add appropriate power "
				+ "modules, please tap on ADD POWER button");
			Toast.makeText(view.getContext(), errorPowerAdd,
				Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(view.getContext(),
				AdlApp.getInstance().getActivityClass(
				EditContainerActivity.class));
			// The editor title is the name of the tapped container's parent, not of the container
			// itself.
			intent.putExtra("title", configItemView.getSelection().getContainer()
				.getParent().getName());
			intent.putExtra("configXml", owner.repository.toXml());
			intent.putExtra("containerPath",
				configItemView.getSelection().getContainer().getPath());
			// The editor is told it may edit only when the tapped view is selectable.
			intent.putExtra("editable", configItemView.isSelectable());
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
