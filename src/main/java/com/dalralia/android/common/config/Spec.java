/*
 * Root of the config tree, holding a version, a name, string properties and the top-level items in
 * order with an id index. Items added here get a null parent, so their paths start with their own
 * id. resolve follows such a '|' path down through containers and items. getTopItems and
 * getMatchingItems look only at the top-level items, while matchesIds also searches the subtrees
 * below them.
 */
package com.dalralia.android.common.config;

import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public final class Spec {

    /** the spec version */
    private String version;

    /** the name of the spec */
    private String name;

    /** an ordered list of the items directly in the spec */
    private List items;

    /** an index of the items by their id */
    private Map itemsById;

    /** the spec custom properties */
    private Map properties;

    /**
     * A missing version or name attribute raises IllegalArgumentException from the other
     * constructor.
     */
    public Spec(final Attributes attributes) {
        this(attributes.getValue("version"), attributes.getValue("name"));
    }

    public Spec(final String version, final String name) {
        super();

        this.version = version;
        this.name = name;
        this.items = new ArrayList();
        this.itemsById = new HashMap();
        this.properties = new HashMap();

        if (this.version == null) {
            throw new IllegalArgumentException("The spec element must have a version attribute.");
        }
        if (this.name == null) {
            throw new IllegalArgumentException("The spec element must have a name attribute.");
        }

    }

    /**
     * Items with duplicate ids all stay in the list, but the index points to the first one. The
     * null parent marks the item as top-level for getPath.
     */
    public final void addItem(final Item i) {
        this.items.add(i);
        i.setParent(null);

        if (this.itemsById.get(i.getId()) == null) {
            this.itemsById.put(i.getId(), i);
        }
    }

    /**
     * After the indexed item is removed, the index is pointed at the next item with the same id in
     * list order, if there is one. For example, with items x1, y, x2, removeItem("x") removes x1
     * and indexes x2.
     */
    public final void removeItem(final String id) {
        final Item existing = this.getItem(id);
        if (existing != null) {
            this.items.remove(existing);
            this.itemsById.remove(id);
            final Iterator i = this.items.iterator();
            while (i.hasNext()) {
                final Item it = (Item)i.next();
                if (id == null ? it.getId() == null : id.equals(it.getId())) {
                    this.itemsById.put(id, it);
                    break;
                }
            }
        }
    }

    /**
     * New collections are created, so a list obtained earlier from getItems keeps the old items.
     */
    public final void clearItems() {
        this.items = new ArrayList();
        this.itemsById = new HashMap();
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final List getItems() {
        return this.items;
    }

    /**
     * Builds a new list on each call, in item order, from the direct items only.
     */
    public final List getTopItems() {
        final List topItems = new ArrayList();

        final Iterator i = this.items.iterator();
        while (i.hasNext()) {
            final Item item = (Item)i.next();
            if (item.isTop()) {
                topItems.add(item);
            }
        }

        return topItems;
    }

    public final Item getItem(final String id) {
        return (Item)this.itemsById.get(id);
    }

    /**
     * Returns true if any top-level item, or any item nested under one, has an id in the list.
     */
    public final boolean matchesIds(final List ids) {
        boolean matches = false;

        final Iterator i = this.items.iterator();
        while (i.hasNext()) {
            final Item it = (Item)i.next();
            if (it.matchesIds(ids)) {
                matches = true;
                break;
            }
        }

        return matches;
    }

    /**
     * Tests only the direct items, not items nested in containers.
     */
    public final List getMatchingItems(final Iterable tags) {
        final List matchingItems = new ArrayList();

        final Iterator i = this.items.iterator();
        while (i.hasNext()) {
            final Item item = (Item)i.next();
            if (item.matchesTags(tags)) {
                matchingItems.add(item);
            }

        }

        return matchingItems;
    }

    public final String getProperty(final String name) {
        return (String)this.properties.get(name);
    }

    public final String getPropertyOrDefault(final String name, final String defValue) {
        final String value = (String)this.properties.get(name);
        return (value != null ? value : defValue);
    }

    public final void setProperty(final String name, final String value) {
        this.properties.put(name, value);
    }

    /**
     * Writes the root at column zero with items indented one tab. Version and name are always
     * written because the constructor requires both.
     */
    @Override
    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        final String prefix = "";
        final String nextPrefix = prefix + "\t";

        // Output the element
        sb.append(prefix);
        sb.append("<spec");

        // Write the version
        sb.append(" version=\"");
        sb.append(StringUtils.escapeXml(this.version));
        sb.append('\"');

        // Write the name
        sb.append(" name=\"");
        sb.append(StringUtils.escapeXml(this.name));
        sb.append('\"');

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
                final Item it = (Item)i.next();
                sb.append(it.toXml(nextPrefix));
            }
        }

        // Output the end element
        sb.append(prefix);
        sb.append("</spec>\n");

        return sb.toString();
    }

    /**
     * Splits the path on '|' and alternates spec to item, item to container and container to item
     * lookups by id, so "a|c|b" reaches item b. A step that is not found yields null, and an empty
     * path returns this spec. The lookups use the id indexes, so where ids repeat, the indexed
     * item or container is the one reached.
     */
    public final Object resolve(final String path) {
        final StringTokenizer toks = new StringTokenizer(path, "|");

        Object obj = this;
        while (obj != null && toks.hasMoreTokens()) {
            final String id = toks.nextToken();

            if (obj instanceof Spec) {
                obj = ((Spec)obj).getItem(id);

            } else if (obj instanceof Item) {
                obj = ((Item)obj).getChild(id);

            } else if (obj instanceof Container) {
                obj = ((Container)obj).getItem(id);
            }

        }

        return obj;
    }

}
