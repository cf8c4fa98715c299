/*
 * Builds reduced copies of config objects, such as a new spec wrapped around one item. copyItem
 * copies each child container through copyContainer, which copies that container's items in full
 * with the Item copy constructor.
 */
package com.dalralia.android.common.config;

import java.util.Iterator;

public abstract class ConfigUtils {

    public static Spec wrapInSpec(final Spec oldSpec, final Item item) {

        final Spec spec = new Spec(oldSpec.getVersion(), "New Config");

        final Item copy = ConfigUtils.copyItem(item);
        // Marking the copy as top makes it appear in the new spec's getTopItems.
        copy.setTop();

        spec.addItem(copy);

        return spec;

    }

    public static Item copyItem(final Item item) {
        // Only the id, the name, the "sku" property and the child containers are copied. Tags, the
        // top flag and all other properties keep their defaults.
        final Item copy = new Item(item.getId());
        copy.setName(item.getName());

        final String sku = item.getProperty("sku");
        if (sku != null) {
            copy.setProperty("sku", sku);
        }

        final Iterator i = item.getChildren().iterator();
        while (i.hasNext()) {
            final Container child = (Container)i.next();
            copy.addChild(ConfigUtils.copyContainer(child));
        }

        return copy;
    }

    public static Container copyContainer(final Container container) {
        // Only the id and name are carried over. Tags, properties and both item limits start at
        // their defaults, so minItems and maxItems are 1.
        final Container copy = new Container(container.getId());
        copy.setName(container.getName());

        final Iterator i = container.getItems().iterator();
        while (i.hasNext()) {
            final Item item = (Item)i.next();
            copy.addItem(new Item(item));
        }

        return copy;
    }

}
