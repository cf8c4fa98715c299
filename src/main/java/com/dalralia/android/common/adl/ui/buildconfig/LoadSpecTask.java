/*
 * Loads a spec by name through SpecCache in run(). deliverResult then hands the loaded spec to the
 * chooser activity, or reports the error's user message.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Perform spec loading in the background.
 */
final class LoadSpecTask extends BackgroundTask {
    private String configName;
    /**
     * Written by run and read only in deliverResult. It stays null when loadSpec throws.
     */
    private Spec config;

    /**
     * Start loading a config in the background.
     *
     * @param configName Name to load.
     */
    public LoadSpecTask(String configName) {
        this.configName = configName;
    }

    @Override
    public final void run() throws IOException, ParserConfigurationException, SAXException {
        config = SpecCache.getInstance().loadSpec(configName);
    }

    @Override
    public final void deliverResult(Activity activity) {
        // The activity must be a ChooseTopItemActivity, or this cast throws ClassCastException.
        ChooseTopItemActivity specChooser = (ChooseTopItemActivity) activity;
        if (getError() == null) {
            // The list view is shown again before the loaded spec is displayed.
            specChooser.showListView();
            specChooser.showSpec(config);
        } else {
            specChooser.showError(ErrorMessages.getUserMessage(getError()));
        }
    }
}
