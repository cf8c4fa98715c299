/*
 * Base for background config jobs that carry a scope number and the Spec they act on. Subclasses
 * do their work in run and react in applyToActivity. deliverResult calls applyToActivity only when
 * run ended without error, and otherwise logs and toasts the user message.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.ErrorMessages;

abstract class ConfigTask extends BackgroundTask {

    protected int scope;

    protected Spec config;

    public ConfigTask(int scope, Spec config) {
        this.scope = scope;
        this.config = config;
    }

    @Override
    public final void deliverResult(Activity activity) {
        if(getError() == null) {
            // Only the two known activity types supply a ConfigActions; from any other activity,
            // applyToActivity receives null.
            ConfigActions stateManager = null;
            if(activity instanceof ConfigListActivity) {
                ConfigListActivity clactivity = (ConfigListActivity) activity;
                stateManager = clactivity.getController();
            } else if(activity instanceof EditConfigActivity) {
                EditConfigActivity ecActivity = (EditConfigActivity) activity;
                stateManager = ecActivity.getConfigState();
            }
            
            applyToActivity(stateManager);
            
        } else {
            Log.w(ConfigActions.TAG, ErrorMessages.getUserMessage(getError()), getError());
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, "Error: " + ErrorMessages.getUserMessage(getError()), 1).show();
        }
    }

    public abstract void applyToActivity(ConfigActions controller);
}
