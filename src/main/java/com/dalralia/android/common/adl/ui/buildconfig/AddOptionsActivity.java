/*
 * Picker for the optional items of a configuration. It lists base-spec items marked optional whose
 * required ids the current config matches, lets the user pick several with quantities, and returns
 * the edited config as XML. The quantity limit is set to Integer.MAX_VALUE before the base
 * onCreate runs. applyChanges rebuilds the config's optional and unknown items from the adapter's
 * selection.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddOptionsActivity extends BaseItemListPickerActivity
{
    private ConfigItem[] options;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both must be set before super.onCreate, because setConfig reads maxItems for the
        // quantity column and quantityLimited for the add buttons.
        setQuantityLimited(true);
        setMaxItems(Integer.MAX_VALUE);
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected final ConfigItem[] createOptions()
    {
        // Options are built once and cached; before a config exists this returns null.
        if (options == null && config != null)
        {
            List options = new ArrayList();
            
            for (Object itemObj : config.getBaseSpec().getItems())
            {
                Item item = (Item) itemObj;
                Item configNode = config.getConfig().getItem(item.getId());
                
                String optional = item.getProperty("optional");
                if (optional != null && optional.equals("1"))
                {
                    boolean isValid = true;
                    
                    // "requires" is a comma-separated id list, and the item is offered only when
                    // matchesIds accepts it. Items without it are always offered.
                    String reqIds = item.getProperty("requires");
                    if (reqIds != null)
                    {
                        List reqIdList = StringUtils.splitOn(reqIds, ',');
                        isValid = config.getConfig().matchesIds(reqIdList);
                    }
                    
                    if (isValid)
                        options.add(new ConfigItem(item, configNode));
                }
            }
            
            ConfigItem[] result = (ConfigItem[]) options.toArray(
                    new ConfigItem[options.size()]);
            // Sorting happens once here, so the cached array keeps this order.
            ConfigItem.sortItems(result);
            this.options = result;
        }
        
        return options;
    }
    
    @Override
    protected final void applyChanges()
    {
        // Remove optional and unknown items, then add the selected ones
        List toRemove = new ArrayList();
        // Ids are collected first and removed afterward, so the config's item list is not changed
        // while it is being iterated. Items missing from the base spec are removed as well.
        for (Object itemObj : config.getConfig().getItems())
        {
            Item item = (Item) itemObj;
            
            Item specItem = config.getBaseSpec().getItem(item.getId());
            if (specItem != null)
            {
                String optional = specItem.getProperty("optional");
                if (optional != null && optional.equals("1"))
                    toRemove.add(item.getId());
            }
            else
                toRemove.add(item.getId());
        }
        
        for (Object itemId : toRemove)
        {
            config.getConfig().removeItem((String) itemId);
        }
        
        // The selection replaces the removed items, so deselected optional items end up absent.
        for (Object itemObj : getSavedItems())
        {
            Item item = (Item) itemObj;
            config.getConfig().addItem(item);
        }
    }
    
    @Override
    protected final void finishWithResult()
    {
        Intent result = new Intent();
        result.putExtra("configXml", config.toXml());
        
        setResult(RESULT_OK, result);
        finish();
    }
    
    /**
     * True when at least one spec item has "optional" set to "1"; the loop stops at the first one.
     */
    public static boolean hasOptionalItems(Spec spec)
    {
        boolean result = false;
        
        for (Object itemObj : spec.getItems())
        {
            Item item = (Item) itemObj;
            String optional = item.getProperty("optional");
            if (optional != null && optional.equals("1"))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
