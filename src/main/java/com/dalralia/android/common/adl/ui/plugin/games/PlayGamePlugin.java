/*
 * Registers the form plugin named "PlayGame" and creates a new TriviaForm from the section and
 * intent on every call, so each form starts with fresh state.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormPlugin;

/**
 * Form plugin for the game
 *
 */
public class PlayGamePlugin implements FormPlugin {

    @Override
    public String getName() {
        return "PlayGame";
    }

    @Override
    public FormHandler createHandler(AdlSection section, Intent intent) {
        return new TriviaForm(section, intent);
    }
}
