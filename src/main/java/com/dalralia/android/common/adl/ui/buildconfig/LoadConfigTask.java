package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads a named child spec in run(). deliverResult then opens it in the chooser or reports the
 * error.
 */
final class LoadConfigTask extends BackgroundTask {
    private Item item;
    private String configName;
    private Spec config;

    /**
     * Start loading a config in the background.
     *
     * @param item Item from list.
     * @param configName  Name to load.
     */
    public LoadConfigTask(Item item, String configName) {
        this.item = item;
        this.configName = configName;
    }

    @Override
    public final void run() throws IOException, ParserConfigurationException, SAXException {
        // Any I/O, parser or SAX exception propagates out of run, and deliverResult reads it back
        // through getError.
        config = SpecCache.getInstance().loadSpec(configName);
    }

    @Override
    public final void deliverResult(Activity activity) {
        // The activity must be a ChooseTopItemActivity; any other activity fails this cast.
        ChooseTopItemActivity specChooser = (ChooseTopItemActivity) activity;
        if (getError() == null) {
            // The list is shown again before the loaded spec is opened. On error, config is never
            // opened and only the user message is reported.
            specChooser.showListView();
            specChooser.openSpec(configName, config);
        } else {
            specChooser.showError(ErrorMessages.getUserMessage(getError()));
        }
    }
}
