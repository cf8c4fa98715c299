/*
 * Forwards a click on a chassis view's edit button to that view's selection listener as a chassis
 * click, and ignores it when no listener is set.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

final class ChassisItemClickListener implements View.OnClickListener {
    final ChassisItemView chassisView;
    ChassisItemClickListener(ChassisItemView chassisView) { this.chassisView = chassisView; }

    @Override
    public void onClick(View view) {
        if (chassisView.listener != null) {
            chassisView.listener.onChassisClicked(chassisView);
        }
    }
}
