package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Any change to one item's selection clears the selection on every item view, then the layout is
 * redrawn.
 */
final class ItemInvalidateListener implements OnChangeListener {
	final ProductLayoutView productLayoutView;

	ItemInvalidateListener(ProductLayoutView productLayoutView) {
		this.productLayoutView = productLayoutView;
	}

	@Override
	public final void onChange() {
		for(int i = 0; i < productLayoutView.getChildCount(); i++) {
			View child = productLayoutView.getChildAt(i);
			if(child instanceof ConfigItemView) {
				ConfigItemView configItemView = (ConfigItemView)child;
				configItemView.getSelection().clearSelection();
			}
		}
		productLayoutView.invalidate();
	}
}
