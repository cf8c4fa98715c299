/*
 * Refreshes the SpecCache in run. deliverResult then either shows the list, builds the tabs and
 * refreshes the ConfigListActivity, or shows the error message in it.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class LoadConfigsTask extends BackgroundTask {

    public LoadConfigsTask() {}

    @Override
    public final void run()
        throws IOException, ParserConfigurationException, SAXException
    {
        SpecCache.getInstance().refresh();
    }

    @Override
    public final void deliverResult(Activity activity) {
        // The cast means this task must only be delivered to a ConfigListActivity.
        ConfigListActivity cla = (ConfigListActivity)activity;
        
        if (getError() == null) {
            cla.showListView();
            cla.setupTabs();
            cla.refresh();
            
        } else {
            cla.showError(ErrorMessages.getUserMessage(getError()));
            
        }
    }
}
