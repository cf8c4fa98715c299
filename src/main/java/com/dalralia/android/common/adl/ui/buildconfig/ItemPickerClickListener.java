/*
 * Click handler that finishes the picker activity through its finishWithResult method, whichever
 * view it is attached to.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

final class ItemPickerClickListener implements View.OnClickListener {
    final BaseItemListPickerActivity activity;
    ItemPickerClickListener(BaseItemListPickerActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View v) {
        activity.finishWithResult();
    }
}
