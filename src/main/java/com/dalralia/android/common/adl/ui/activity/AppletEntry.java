/*
 * Pairs an applet with an optional section. AppletItemClickListener opens the section when one is
 * present, and otherwise opens the home activity for the applet.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.AdlSection;

final class AppletEntry {
    private Applet applet;
    private AdlSection adl;

    public AppletEntry(Applet applet, AdlSection adl) {
        this.applet = applet;
        this.adl = adl;
    }

    public Applet getApplet() {
        return applet;
    }

    public AdlSection getAdl() {
        return adl;
    }
}
