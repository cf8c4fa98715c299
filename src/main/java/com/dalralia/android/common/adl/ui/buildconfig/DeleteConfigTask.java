/*
 * For scope 1, drops the Spec- entry for the config from user data. For scope 1 or 2, then passes
 * the config to the spec store's saveSpec. Delivery calls onConfigDeleted.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;

final class DeleteConfigTask extends ConfigTask {

    public DeleteConfigTask(int scope, Spec config) {
        super(scope, config);
    }

    @Override
    public final void run() {
        switch(scope) {
            case 1:
            {
                AdlApp.getInstance().clearUserData();
                AdlApp.getInstance().getUserInfo().remove("Spec-" + config.getName());
                AdlApp.getInstance().setUserData(AdlApp.getInstance().getUserInfo(), true);
            }
            // Case 1 has no break and falls into case 2, so both scopes reach saveSpec; an unknown
            // scope throws before saving.
            case 2:
                break;

            default:
                throw new IllegalArgumentException("Unknown scope: " + scope);
        }
        SpecCache.getInstance().getSpecStore().saveSpec(config);
    }

    @Override
    public final void applyToActivity(ConfigActions configactions)
    {
        configactions.onConfigDeleted();
    }
}
