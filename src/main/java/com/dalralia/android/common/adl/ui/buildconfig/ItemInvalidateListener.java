package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Any change to one item's selection redraws the layout.
 */
final class ItemInvalidateListener implements OnChangeListener {
	final ProductLayoutView productLayoutView;

	ItemInvalidateListener(ProductLayoutView productLayoutView) {
		this.productLayoutView = productLayoutView;
	}

	@Override
	public final void onChange() {
		productLayoutView.invalidate();
	}
}
