/*
 * Models an entry in the config tree with an id, an optional name, a top flag, tags, string
 * properties and child containers. The item links up to its parent container and down to its
 * children, so getPath, matchesIds and the copy constructor walk the tree through Container. The
 * quantity is stored as the "quantity" string property and read back as an integer that defaults
 * to 1. matchesTags tests the item's own tags against required and excluded tags, and toXml writes
 * the element form the parser reads.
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

public final class Item {

    private Container parent;
    private String id;
    private String name;
    private boolean top;
    private Set tags;
    private Map properties;
    private List children;      // of type Container
    private Map childrenById;

    /**
     * A missing id attribute throws from the string constructor before any other attribute is
     * read.
     */
    public Item(final Attributes attributes) {
        this(attributes.getValue("id"));

        this.name = attributes.getValue("name");

        {
            final String s = attributes.getValue("top");
            // The flag is true for any value other than "0", so top="1" sets it and a missing
            // attribute leaves it false.
            this.top = (s != null && !s.equals("0"));
        }

        // Read the tags
        {
            final String s = attributes.getValue("tags");
            if (s != null) {
                final StringTokenizer toks = new StringTokenizer(s, ",");
                while (toks.hasMoreTokens()) {
                    // Tags are trimmed, and the set drops repeated tags while keeping the order in
                    // which tags are first seen.
                    final String tag = toks.nextToken().trim();
                    this.addTag(tag);
                }
            }
        }

    }

    /**
     * Makes a deep copy. Child containers are copied with the Container copy constructor, which
     * copies their items in turn, so the whole subtree is duplicated. The copy's parent stays null
     * until it is added somewhere.
     */
    public Item(final Item other) {
        this(other.id);

        this.name = other.name;
        this.top = other.top;

        // Copy tags
        {
            Iterator i = other.tags.iterator();
            while (i.hasNext()) {
                final String tag = (String)i.next();
                this.addTag(tag);
            }
        }

        // Copy properties
        {
            Iterator i = other.properties.entrySet().iterator();
            while (i.hasNext()) {
                final Map.Entry me = (Map.Entry)i.next();
                this.setProperty((String)me.getKey(), (String)me.getValue());
            }
        }

        // Copy children containers
        {
            Iterator i = other.children.iterator();
            while (i.hasNext()) {
                final Container c = (Container)i.next();
                this.addChild(new Container(c));
            }
        }

    }

    /**
     * A null id raises IllegalArgumentException, which the parser reports as a parse error.
     */
    public Item(final String id) {
        super();

        this.id = id;
        this.tags = new LinkedHashSet();
        this.properties = new HashMap();
        this.children = new ArrayList();
        this.childrenById = new HashMap();

        if (this.id == null) {
            throw new IllegalArgumentException("The item element must have an id attribute.");
        }

    }

    /**
     * Every child is appended and reparented, but the index keeps only the first container with a
     * given id. getChild therefore returns that first container, while toXml and matchesIds still
     * see all of them.
     */
    public final void addChild(final Container child) {
        child.setParent(this);
        this.children.add(child);
        if (this.childrenById.get(child.getId()) == null) {
            this.childrenById.put(child.getId(), child);
        }
    }

    /**
     * Parent links are cleared before the collections are emptied, so no removed container still
     * points here.
     */
    public final void clearChildren() {
        final Iterator i = this.children.iterator();
        while (i.hasNext()) {
            final Container ch = (Container)i.next();
            ch.setParent(null);
        }
        this.children.clear();
        this.childrenById.clear();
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

    public final boolean isTop() {
        return this.top;
    }

    public final void setTop() {
        this.top = true;
    }

    /**
     * Returns the live list. Adding to it directly skips the parent link and the id index that
     * addChild sets.
     */
    public final List getChildren() {
        return this.children;
    }

    public final Container getChild(final String id) {
        return (Container)this.childrenById.get(id);
    }

    public final Container getParent() {
        return this.parent;
    }

    public final void setParent(final Container parent) {
        this.parent = parent;
    }

    /**
     * For example, item "b" in container "c" of top item "a" gives "a|c|b". A top item, whose
     * parent is null, gives just its own id.
     */
    public final String getPath() {
        // Recurse up the parent
        return (this.parent != null ? this.parent.getPath() + '|' + this.id : this.id);
    }

    /**
     * Searches depth-first and returns true if this id, or the id of any item at any depth below a
     * child container, is in the list. An empty list gives false.
     */
    public final boolean matchesIds(final List ids) {
        if (ids.contains(this.id)) {
            return true;
        }

        final Iterator i = this.children.iterator();
        while (i.hasNext()) {
            final Container cont = (Container)i.next();

            final Iterator ci = cont.getItems().iterator();
            while (ci.hasNext()) {
                final Item it = (Item)ci.next();

                if (it.matchesIds(ids)) {

                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Each entry is trimmed. An entry "!x" requires the item not to have tag x, and any other
     * entry requires the tag. All entries must hold, and an empty iterable gives true. For
     * example, with tags {a, b}, ["a", "!c"] gives true, while ["a", "!b"] fails at the second
     * entry.
     */
    public final boolean matchesTags(final Iterable tags) {
        boolean result = true;

        final Iterator i = tags.iterator();
        while (i.hasNext()) {
            String tag = ((String)i.next()).trim();

            if (tag.startsWith("!")) {
                tag = tag.substring(1).trim();
                if (this.tags.contains(tag)) {
                    // This item must not have this tag
                    result = false;
                    break;
                }

            } else {
                if (this.tags.contains(tag)) {
                    // This item has this tag
                } else {
                    result = false;
                    break;
                }
            }

        }

        return result;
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
     * Returns the internal key set, so it must not be changed while properties are set.
     */
    public final Set getPropertyNames() {
        return this.properties.keySet();
    }

    /**
     * A missing or non-integer "quantity" property counts as 1. Zero and negative values are
     * returned as parsed.
     */
    public final int getQuantity() {
        int quantity = 1;

        final String value = this.getProperty("quantity");
        if (value != null) {
            try {
                quantity = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                // Ignore
            }
        }

        return quantity;
    }

    /**
     * The quantity is stored as text, so toXml writes it as a prop element and getQuantity reads
     * it back.
     */
    public final void setQuantity(final int quantity) {
        this.setProperty("quantity", Integer.toString(quantity));
    }

    @Override
    public final String toString() {
        return this.toXml("");
    }

    /**
     * Uses the same layout as Container.toXml: one tab per level, top written as top="1" only when
     * set, properties in HashMap order, then the child containers.
     */
    public final String toXml(final String prefix) {

        final StringBuffer sb = new StringBuffer();
        final String nextPrefix = prefix + "\t";

        // Output the element
        sb.append(prefix);
        sb.append("<item");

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

        // Write the tags
        if (this.tags.size() > 0) {
            sb.append(" tags=\"");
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

        // Write the top
        if (this.top) {
            sb.append(" top=\"1\"");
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

        // Output the children containers
        {
            Iterator i = this.children.iterator();
            while (i.hasNext()) {
                final Container ch = (Container)i.next();
                sb.append(ch.toXml(nextPrefix));
            }
        }

        // Output the end element
        sb.append(prefix);
        sb.append("</item>\n");

        return sb.toString();
    }

}
