/*
 * Collects key/value pairs from SAX events. Text inside a key or value element is buffered, a
 * key's text becomes the pending key, and the text of a following value is stored under it.
 * Elements are matched by local name, ignoring case.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser helper that simply reads property keys and values.
 *
 */
final class PropertyXmlHandler extends DefaultHandler {
    private Map properties = new HashMap();
    private String currentKey;
    private StringBuffer text;

    public PropertyXmlHandler() { }

    public final Map getProperties() { return this.properties; }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attr) {
        if (localName.equalsIgnoreCase("key") ||
            localName.equalsIgnoreCase("value"))
        {
            text = new StringBuffer();
        }
        else
        {
            // Any other element start discards the buffer, so text is kept only for key or value
            // elements with no child elements.
            text = null;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
        if (text != null)
        {
            if (localName.equalsIgnoreCase("key"))
            {
                currentKey = text.toString();
            }
            else if (localName.equalsIgnoreCase("value") && currentKey != null)
            {
                // A value that arrives before any key is dropped. The pending key stays set, so a
                // later value without a new key overwrites the earlier one.
                properties.put(currentKey, text.toString());
            }
            text = null;
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
        if (text != null)
        {
            text.append(ch, start, length);
        }
    }
}
