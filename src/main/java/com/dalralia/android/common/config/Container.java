/*
 * Models a group inside an item: a list of items with a lower and upper count, required tags read
 * from the requires attribute, and string properties. Items are kept both in insertion order and
 * in an id index. addItem merges an item whose id is already present by adding up quantities, so
 * it never stores two items with the same id. Each held item points back to this container, and
 * the container points to its owning item, which getPath follows upward. toXml writes the
 * container back in the element form the parser reads.
 */
package com.dalralia.android.common.config;

import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public final class Container {

    private Item parent;
    private String id;
    private String name;
    private Set tags;
    private int minItems;
    private int maxItems;
    private Map properties;
    private List items;
    private Map itemsById;

    public Container(final Attributes attributes) {
        this(attributes.getValue("id"));

        this.name = attributes.getValue("name");

        // Read the tags
        {
            final String rs = attributes.getValue("requires");
            if (rs != null) {
                // Tokens are trimmed, so "a, b" gives tags "a" and "b". The set drops repeated
                // tags and keeps the order in which tags are first seen.
                final StringTokenizer toks = new StringTokenizer(rs, ",");
                while (toks.hasMoreTokens()) {
                    final String tag = toks.nextToken().trim();
                    this.addTag(tag);
                }
            }
        }

        // Read the min items
        {
            final String s = attributes.getValue("minItems");
            if (s != null) {
                try {
                    // A value that is not an integer leaves the default of 1 in place.
                    this.minItems = Integer.parseInt(s);
                } catch (NumberFormatException ex) {
                    // Ignore
                }
            }
        }

        // Read the max items
        {
            final String s = attributes.getValue("maxItems");
            if (s != null) {
                if (s.equalsIgnoreCase("unbounded")) {
                    // Integer.MAX_VALUE stands for no upper limit, and toXml writes it back as
                    // "unbounded".
                    this.maxItems = Integer.MAX_VALUE;
                } else {
                    try {
                        this.maxItems = Integer.parseInt(s);
                    } catch (NumberFormatException ex) {
                        // Ignore
                    }
                }
            }
        }

    }

    /**
     * Every other constructor goes through this one, so each container starts with empty
     * collections, both limits at 1 and a non-null id. A null id raises IllegalArgumentException,
     * which the parser reports as a parse error.
     */
    public Container(final String id) {
        super();

        this.id = id;
        this.tags = new LinkedHashSet();
        this.properties = new HashMap();
        this.items = new ArrayList();
        this.itemsById = new HashMap();
        this.minItems = 1;
        this.maxItems = 1;

        if (this.id == null) {
            throw new IllegalArgumentException("The item element must have an id attribute.");
        }

    }

    /**
     * The items are copied with the Item copy constructor, so the copy shares no item objects with
     * c and its items point to the copy as their parent. The copy's own parent stays null.
     */
    public Container(final Container c) {
        this(c.id);

        this.name = c.name;
        this.minItems = c.minItems;
        this.maxItems = c.maxItems;

        // Copy tags
        {
            Iterator i = c.tags.iterator();
            while (i.hasNext()) {
                this.addTag((String)i.next());
            }
        }

        // Copy properties
        {
            Iterator i = c.properties.entrySet().iterator();
            while (i.hasNext()) {
                final Map.Entry me = (Map.Entry)i.next();
                this.setProperty((String)me.getKey(), (String)me.getValue());
            }
        }

        // Copy items
        {
            Iterator i = c.items.iterator();
            while (i.hasNext()) {
                // Going through addItem sets the parent of each copied item and rebuilds the id
                // index.
                this.addItem(new Item((Item)i.next()));
            }
        }

    }

    /**
     * Returns the object now held for the id: either the given item, newly attached, or the
     * existing item with the given item's quantity added. For example, an existing quantity of 2
     * plus an incoming item without a quantity property, which counts as 1, gives 3. The incoming
     * object is then neither stored nor reparented.
     */
    public final Item addItem(Item item) {

        // If we already have an item with the same id, just increase its quantity
        {
            final Item existing = (Item)this.itemsById.get(item.getId());
            if (existing != null) {
                existing.setQuantity(existing.getQuantity() + item.getQuantity());
                item = existing;
            } else {
                item.setParent(this);
                this.items.add(item);
                this.itemsById.put(item.getId(), item);
            }
        }

        return item;

    }

    /**
     * Unknown ids are ignored. A removed item is detached by clearing its parent.
     */
    public final void removeItem(final String id) {
        final Item existing = (Item)this.itemsById.get(id);
        if (existing != null) {
            existing.setParent(null);
            this.items.remove(existing);
            this.itemsById.remove(id);
        }
    }

    /**
     * Parents are cleared before the collections are emptied, so no removed item still points to
     * this container.
     */
    public final void clearItems() {
        final Iterator i = this.items.iterator();
        while (i.hasNext()) {
            final Item ch = (Item)i.next();
            ch.setParent(null);
        }
        this.items.clear();
        this.itemsById.clear();
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final Set getTags() {
        return this.tags;
    }

    private void addTag(final String tag) {
        this.tags.add(tag);
    }

    public final int getMinItems() {
        return this.minItems;
    }

    public final int getMaxItems() {
        return this.maxItems;
    }

    /**
     * Adds up Item.getQuantity over all items, where an item without a usable quantity counts as
     * 1. An empty container gives 0.
     */
    public final int getTotalQuantity() {
        int sum = 0;
        final Iterator i = this.items.iterator();
        while (i.hasNext()) {
            final Item it = (Item)i.next();
            sum += it.getQuantity();
        }
        return sum;
    }

    /**
     * Returns the live list. Adding to it directly skips the id index and the parent link that
     * addItem keeps up.
     */
    public final List getItems() {
        return this.items;
    }

    public final Item getItem(final String id) {
        return (Item)this.itemsById.get(id);
    }

    /**
     * Returns null when the container has no items.
     */
    public final Item getFirstItem() {
        return (this.items.size() > 0 ? (Item)this.items.get(0) : null);
    }

    /**
     * Gives the same sum as getTotalQuantity.
     */
    public final int getQuantitySum() {
        int sum = 0;
        final Iterator i = this.items.iterator();
        while (i.hasNext()) {
            final Item ch = (Item)i.next();
            sum += ch.getQuantity();
        }
        return sum;
    }

    public final String getProperty(final String name) {
        return (String)this.properties.get(name);
    }

    public final void setProperty(final String name, final String value) {
        this.properties.put(name, value);
    }

    public final Item getParent() {
        return this.parent;
    }

    public final void setParent(final Item parent) {
        this.parent = parent;
    }

    /**
     * The path is the ids from the top item down, joined by '|'. For example, container "c" under
     * top-level item "a" gives "a|c", the form that Spec.resolve follows.
     */
    public final String getPath() {
        // Recurse up the parent
        return (this.parent != null ? this.parent.getPath() + '|' + this.id : this.id);
    }

    @Override
    public final String toString() {
        return this.toXml("");
    }

    /**
     * Each nesting level adds one tab to the prefix. minItems and maxItems equal to 1 are left
     * out, and the parser reads the missing attributes back as 1. Properties come from a HashMap,
     * so their order in the output is not fixed. Attribute values and text pass through
     * StringUtils.escapeXml.
     */
    public final String toXml(final String prefix) {

        final StringBuffer sb = new StringBuffer();
        final String nextPrefix = prefix + "\t";

        // Output the element
        sb.append(prefix);
        sb.append("<container");

        // Write the id
        sb.append(" id=\"");
        sb.append(StringUtils.escapeXml(this.id));
        sb.append('\"');

        // Write the name
        if (this.name != null) {
            sb.append(" name=\"");
            sb.append(StringUtils.escapeXml(this.name));
            sb.append('\"');
        }

        // Write the required tags
        if (this.tags.size() > 0) {
            sb.append(" requires=\"");
            boolean first = true;
            Iterator i = this.tags.iterator();
            while (i.hasNext()) {
                final String tag = (String)i.next();
                if (!first) {
                    sb.append(",");
                }
                sb.append(StringUtils.escapeXml(tag));
                first = false;
            }
            sb.append('\"');
        }

        // Write the min items
        if (this.minItems != 1) {
            sb.append(" minItems=\"");
            sb.append(Integer.toString(this.minItems));
            sb.append('\"');
        }

        // Write the max items
        if (this.maxItems != 1) {
            sb.append(" maxItems=\"");
            if (this.maxItems == Integer.MAX_VALUE) {
                sb.append("unbounded");
            } else {
                sb.append(Integer.toString(this.maxItems));
            }
            sb.append('\"');
        }

        sb.append(">\n");

        // Output the properties
        {
            Iterator i = this.properties.entrySet().iterator();
            while (i.hasNext()) {
                final Map.Entry me = (Map.Entry)i.next();
                final String pname = (String)me.getKey();
                final String pvalue = (String)me.getValue();

                sb.append(nextPrefix);
                sb.append("<prop key=\"");
                sb.append(StringUtils.escapeXml(pname));
                sb.append("\">");
                sb.append(StringUtils.escapeXml(pvalue));
                sb.append("</prop>\n");
            }
        }

        // Output the items
        {
            Iterator i = this.items.iterator();
            while (i.hasNext()) {
                final Item ch = (Item)i.next();
                sb.append(ch.toXml(nextPrefix));
            }
        }

        // Output the end element
        sb.append(prefix);
        sb.append("</container>\n");

        return sb.toString();
    }

}
