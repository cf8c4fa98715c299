/*
 * Keeps a ConfigModel built from properties held on a remote account, which is located by the
 * fmaccount and fmapp properties of the app definition. reload replaces the model with one built
 * from freshly fetched properties. save and saveSpec both fetch the current properties and rebuild
 * the model from them. They then post the full property set back with one Spec entry replaced or
 * left out, and finally update the model to match. Until reload or a save runs, the model is an
 * empty ConfigModel.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.config.Spec;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * Provides functionality for saving and loading shared configurations.
 *
 */
public class SharedConfigStore
{
    private static final String TAG = SharedConfigStore.class.getName();

    // current set of configurations
    private ConfigModel model;

    /**
     * Constructor
     */
    public SharedConfigStore()
    {
        this.model = new ConfigModel();
    }

    /**
     * Reload configurations from the server, replacing the current ConfigModel.
     */
    public final void reload()
    {
        /*
         * Rebuild models
         */
        this.model = ChassisFactory.createModel(fetchProperties());
    }

    /**
     * Get the current ConfigModel.
     */
    public final ConfigModel getModel()
    {
        return this.model;
    }

    /**
     * Save the Spec of a configuration to the shared configurations.
     * @param spec
     */
    public final void save(Spec spec)
    {
        Map properties = fetchProperties();
        this.model = ChassisFactory.createModel(properties);
        // Passing false keeps the spec in the posted set, replacing any existing entry under its
        // key.
        writeProperties(properties, spec, false);
    }

    /**
     * Remove the Spec of a configuration from the shared configurations.
     * @param spec
     */
    public final void saveSpec(Spec spec)
    {
        Map properties = fetchProperties();
        this.model = ChassisFactory.createModel(properties);
        // Passing true leaves the spec's entry out of the posted set, and the spec is also removed
        // from the local model.
        writeProperties(properties, spec, true);
    }

    // private helper methods

    @SneakyThrows
    private static Map fetchProperties() {
        final String account = AdlApp.getInstance().getAdlDefinition().getProperty("fmaccount");
        final String propertyId = AdlApp.getInstance().getAdlDefinition().getProperty("fmapp");
        final Map properties;
        // Without both the account and the app property, nothing is fetched and an empty map is
        // returned, so the rebuilt model starts from no properties.
        if (account == null || propertyId == null)
        {
            properties = new HashMap();
        }
        else
        {
            String path = URLEncoder.encode(account)
                    + "/campaigns/" + URLEncoder.encode(propertyId);
            /*
             * Load configurations
             */
            Log.i(TAG, "Loading shared configurations");
            InputStream stream = AdlApp.getInstance().httpGet(path, null).getContent();
            try
            {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                PropertyXmlHandler handler = new PropertyXmlHandler();
                // The parser is namespace-aware because the handler matches on local names.
                sp.parse(stream, handler);
                Log.i(TAG, "Load done");
                properties = handler.getProperties();
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error loading shared configurations", e);
                // Checked exceptions are logged and rethrown; @SneakyThrows lets them leave the
                // method without being declared.
                throw(e);
            }
            catch (SAXException e)
            {
                Log.e(TAG, "Error loading shared configurations", e);
                throw(e);
            }
            catch (ParserConfigurationException e)
            {
                Log.e(TAG, "Error loading shared configurations", e);
                throw(e);
            }
            finally
            {
                try
                {
                    // The stream is closed on every path, and a failure to close it is ignored.
                    stream.close();
                }
                catch (IOException e) { }
            }
        }
        return properties;
    }

    private void writeProperties(Map existingProperties, Spec spec, final boolean isSpecSaved)
    {
        List params = new ArrayList();
        // Each spec is stored under Spec- plus its name, so specs with the same name share one
        // entry.
        final String specKey = "Spec-" + spec.getName();
        /*
         * Copy existing properties except for the one we're going to update, if it exists.
         */
        for (Iterator i = existingProperties.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            if (!((String)entry.getKey()).equals(specKey)) {
                // Each property is posted as its own property parameter in key:value form.
                params.add(new BasicNameValuePair("property", ((String)entry.getKey()) + ":" + ((String)entry.getValue())));
            }
        }
        // add the Spec unless it is being removed
        if (!isSpecSaved)
        {
            // The stored value is an XML declaration followed by the spec's toString output.
            String specXml = "<?xml version=\"1.0\"?>\n" + spec.toString();
            params.add(new BasicNameValuePair("property", specKey + ":" + specXml));
        }
        /*
         * Save updated config
         */
        String account = AdlApp.getInstance().getAdlDefinition().getProperty("fmaccount");
        String propertyId = AdlApp.getInstance().getAdlDefinition().getProperty("fmapp");
        // This check runs after the properties were fetched and the model rebuilt, so a missing
        // account throws with the model already replaced.
        if (account == null || propertyId == null)
        {
            throw new IllegalArgumentException("Unable to save app properties.");
        }
        // remove any deleted configs
        params.add(new BasicNameValuePair("deleteMissingProps", "1"));
        Log.i(TAG, "Saving shared configurations");
        String url = URLEncoder.encode(account) + "/campaigns/" + URLEncoder.encode(propertyId);
        // The local model changes only after the post call returns. The spec is removed and then
        // re-added when saving, so a save replaces any earlier copy.
        AdlApp.getInstance().httpPost(url, params);
        // update the models
        this.model.removeSpec(spec);
        if (!isSpecSaved)
        {
            this.model.addSpec(spec);
        }
        Log.i(TAG, "Save done");
    }
}
