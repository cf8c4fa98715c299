/*
 * Rebuilds a chassis view's child rows whenever its selection node reports a change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

final class ChassisRefreshListener implements OnChangeListener {
    final ChassisItemView chassisView;
    ChassisRefreshListener(ChassisItemView chassisView) {
        this.chassisView = chassisView;
    }

    @Override
    public void onChange()
    {
        chassisView.refreshChildren();
    }
}
