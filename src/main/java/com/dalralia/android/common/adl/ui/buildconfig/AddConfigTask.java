/*
 * Background task that passes its Spec to the spec store's save method in run, then calls
 * showPublished on the ConfigActions when the result arrives without error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Spec;

final class AddConfigTask extends ConfigTask {

    public AddConfigTask(int scope, Spec config) {
        super(scope, config);
    }

    @Override
    public final void run() {
        SpecCache.getInstance().getSpecStore().save(config);
    }

    @Override
    public final void applyToActivity(ConfigActions configactions)
    {
        configactions.showPublished();
    }
}
