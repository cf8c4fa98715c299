/*
 * Gives a Spec an external id. The current spec's CONFIG_CREATE_EXTERNAL property names a plugin
 * that supplies the id, which is stored in the Spec's externalid property. The Spec is then
 * written to user data as XML under the key Spec- plus its name. The spec named on the Spec or the
 * ADL group is loaded first, along with any spec named by the Spec's first top item.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class CreateExternalTask extends ConfigTask {

    public CreateExternalTask(int scope, Spec config) {
        super(scope, config);
    }

    @Override
    public final void run()
        throws IOException, ParserConfigurationException, SAXException
    {
        String prop = SpecCache.getInstance().getCurrentSpec().getProperty("CONFIG_CREATE_EXTERNAL");
        if(prop == null)
            throw new IllegalStateException("Missing property CONFIG_CREATE_EXTERNAL");
        // The pipe sits in a character class because a bare | means regex alternation. The second
        // field is the plugin name, as in x|plugin|y. split drops trailing empty fields, so a|b|
        // fails the count check.
        String parts[] = prop.split("[|]");
        if(parts.length < 3)
            throw new IllegalStateException("Property CONFIG_CREATE_EXTERNAL must have 3 arguments.");
        String pluginName = parts[1];
        ItemIdProvider licenseProvider = (ItemIdProvider)AdlApp.getInstance().getPlugin(pluginName);
        if(licenseProvider == null)
            throw new IllegalStateException("Plugin not found: " + pluginName);
        String specName = config.getProperty("spec");
        if(specName == null)
            specName = AdlApp.getInstance().getAdlGroup().getProperty("spec");
        String itemSpecName = SpecCache.getInstance().loadSpec(specName).getItem(((Item)config.getTopItems().get(0)).getId()).getProperty("spec");
        if(itemSpecName != null)
            SpecCache.getInstance().loadSpec(itemSpecName);
        Spec spec = config;
        String itemId = licenseProvider.getItemId();
        config.setProperty("externalid", itemId);
        String xml = "<?xml version=\"1.0\"?>\n" + config.toString();
        Map userinfo = new HashMap();
        userinfo.put("Spec-" + config.getName(), xml);
        AdlApp.getInstance().setUserData(userinfo, false);
    }

    @Override
    public final void applyToActivity(ConfigActions configactions)
    {
    }
}
