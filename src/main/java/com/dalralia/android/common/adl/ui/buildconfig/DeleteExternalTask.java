/*
 * Clears a Spec's external id through the plugin named by the current spec's
 * CONFIG_DELETE_EXTERNAL property. That property is split on | into at least three fields, with
 * the plugin name second. When the plugin reports enabled, externalid is set empty and the Spec is
 * written to user data as XML under Spec- plus its name. applyToActivity does nothing.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class DeleteExternalTask extends ConfigTask {

    public DeleteExternalTask(int scope, Spec config) {
        super(scope, config);
    }

    @Override
    public final void run()
        throws IOException, ParserConfigurationException, SAXException
    {
        String prop = SpecCache.getInstance().getCurrentSpec().getProperty("CONFIG_DELETE_EXTERNAL");
        if(prop == null)
            throw new IllegalStateException("Missing property CONFIG_DELETE_EXTERNAL");
        String parts[] = prop.split("[|]");
        if(parts.length < 3)
            throw new IllegalStateException("Property CONFIG_DELETE_EXTERNAL must have 3 arguments.");
        String pluginName = parts[1];
        FlagProvider licenseProvider = (FlagProvider)AdlApp.getInstance().getPlugin(pluginName);
        if(licenseProvider == null)
            throw new IllegalStateException("Plugin not found: " + pluginName);
        String externalId = config.getProperty("externalid");
        // The property and plugin are checked first, so a bad setup throws even when the Spec has
        // no external id to clear.
        if(externalId == null || externalId.equals(""))
            return;
        String specName = config.getProperty("spec");
        if(specName == null)
            specName = AdlApp.getInstance().getAdlGroup().getProperty("spec");
        SpecCache.getInstance().loadSpec(specName);
        // When the plugin is disabled, the spec is loaded but nothing is written.
        if(licenseProvider.isEnabled()) {
            config.setProperty("externalid", "");
            String xml = "<?xml version=\"1.0\"?>\n" + config.toString();
            Map userinfo = new HashMap();
            userinfo.put("Spec-" + config.getName(), xml);
            AdlApp.getInstance().setUserData(userinfo, false);
        }
    }

    @Override
    public final void applyToActivity(ConfigActions configactions)
    {
    }
}
