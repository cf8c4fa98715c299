/*
 * Picker that offers single items drawn from a config. findPowerItems gathers, by id without
 * repeats, the available items of every top-level container tagged with the spec's POWER_TAG, and
 * Preprompt turns that list into the items offered. Options are optionally narrowed by the
 * requiredTags extra and are built once and cached. The chosen item's id is returned as
 * powerItemId.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PowerItemListPickerActivity extends BaseItemListPickerActivity {

    private List requiredTags;
    private ConfigItem[] pickerItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Limits are set ahead of super.onCreate, allowing one pick with no quantity limit.
        setQuantityLimited(false);
        setMaxItems(1);
        
        String s = getIntent().getStringExtra("requiredTags");
        if (s != null) {
            // The extra is split on commas, so a,b gives the two tags a and b.
            this.requiredTags = StringUtils.splitOn(s, ',');
        }
        
        super.onCreate(savedInstanceState);
    }

    public static List findPowerItems(ConfigDocument cs) {
        List powerItems = new ArrayList();
        
        // Containers count when tagged with the spec's POWER_TAG, or with PM when the spec lacks
        // it.
        String tag = cs.getSpec().getPropertyOrDefault("POWER_TAG", "PM");

        for (Iterator i = cs.getTopItem().getChildren().iterator(); i.hasNext();) {
            Container c = (Container) i.next();
            if (c.getTags().contains(tag)) {

                ConfigSelection st = new ConfigSelection(cs, cs.getTopItem(), cs.getRootItem(), c, cs.getRootItem().getChild(c.getId()));
                for (Iterator j = st.getAvailableItems().iterator(); j.hasNext();) {
                    Item newitem = (Item) j.next();

                    // Items offered by several containers are kept once, matched by id, with the
                    // first occurrence kept.
                    boolean sameExists = false;

                    for (Iterator k = powerItems.iterator(); k.hasNext();) {
                        Item olditem = (Item) k.next();

                        if (newitem.getId().equals(olditem.getId())) {
                            sameExists = true;
                            break;
                        }
                    }

                    if (!sameExists) {
                        powerItems.add(newitem);
                    }
                }
            }
        }
        
        return powerItems;
    }

    @Override
    protected final ConfigItem[] createOptions() {
        // Built once per activity; while config is null, nothing is cached and null is returned.
        if (pickerItems == null && config != null) {
            List powerItems = findPowerItems(config);
            List otherItems = new Preprompt(powerItems).getOtherItems();
            
            if(requiredTags != null) {
                List matchingItems = new ArrayList();
                for(Iterator i = otherItems.iterator(); i.hasNext();) {
                    Item item = (Item) i.next();
                    // When the extra was given, only items matching the required tags stay.
                    if(item.matchesTags((Iterable) requiredTags)) {
                        matchingItems.add(item);
                    }
                }
                otherItems = matchingItems;
            }
            

            ConfigItem[] ss = new ConfigItem[otherItems.size()];
            for (int i=0; i < ss.length; i++) {
                Item item = (Item) otherItems.get(i);
                ConfigItem opt = new ConfigItem(item, null);
                ss[i] = opt;
            }

            // Sorted after wrapping, so the list order follows ConfigItem.sortItems rather than
            // source order.
            ConfigItem.sortItems(ss);
            pickerItems = ss;
        }
        return pickerItems;
    }

    @Override
    protected final void finishWithResult() {
        Intent intent = new Intent();
        
        List items = getSavedItems();
        // With nothing picked, the toast shows and the activity stays open.
        if(items.size() > 0) {
            intent.putExtra("powerItemId", ((Item)items.get(0)).getId());
            setResult(RESULT_OK, intent);
            
            finish();
        } else {
            Toast.makeText(this, "You must select a power item", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected final void applyChanges() {
	}
}
