/*
 * Handles clicks from the children of a ConfigItemView2 by starting an editor activity for a
 * result. It passes the whole configuration as XML plus a path to the part being edited. Both
 * handlers apply the same gate first: a click goes through when the clicked child is preselected
 * or when no preselected child is still empty. Otherwise the user is told, and focus moves to that
 * empty child.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Item;

/**
 * Opens the container or item editor for a clicked child. This happens only if the child is the
 * preselected node or no preselected child is empty.
 */
final class ContainerActionListener implements ChassisSelectionListener {
	private final Activity activity;
	private final int requestCode;
	final ConfigItemView2 owner;

	ContainerActionListener(final ConfigItemView2 owner, final Activity p_activity) {
		this.owner = owner;
		// Both editors share request code 1, so a result cannot be told apart by its code.
		requestCode = 1;
		activity = p_activity;
	}

	@Override
	public void onChassisClicked(final ChassisItemView node) {

		final ChassisItemView empty = ConfigItemView2.firstEmptyChildOf(owner);

		Intent intent = null;
		if ((node.getNode().isPreselected() || empty == null)) {
			intent = new Intent(node.getContext(), AdlApp.getInstance().getActivityClass(EditTextContainerActivity.class));
		} else {
			Toast.makeText(node.getContext(), "Please populate preselected container before continuing to others.",
					Toast.LENGTH_SHORT).show();
			empty.requestFocus();
			return;
		}

		intent.putExtra("title", node.getName());
		intent.putExtra("configXml", owner.spec.toXml());
		intent.putExtra("containerPath", node.getSku());
		// The container editor always opens editable, while the item editor follows the clicked
		// child's editable flag.
		intent.putExtra("editable", true);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onChildClicked(final ChassisItemView node, final Item config) {

		final ChassisItemView empty = ConfigItemView2.firstEmptyChildOf(owner);

		Intent intent = null;
		if ((node.getNode().isPreselected() || empty == null)) {
			intent = new Intent(node.getContext(), AdlApp.getInstance().getActivityClass(EditTextItemActivity.class));
		} else {
			Toast.makeText(node.getContext(), "Please populate preselected container before continuing to others.",
					Toast.LENGTH_SHORT).show();
			empty.requestFocus();
			return;
		}

		intent.putExtra("title", config.getName());
		intent.putExtra("configXml", owner.spec.toXml());
		intent.putExtra("itemPath", config.getPath());
		intent.putExtra("editable", node.isEditable());
		activity.startActivityForResult(intent, requestCode);
	}
}
