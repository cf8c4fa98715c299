/*
 * Flattens the visible ConfigGroups of a ConfigModel into one list, where each group takes one
 * header row followed by one row per Spec it holds. A filter on group names decides which groups
 * are visible. setSource and setFilterText both rebuild the visible list and notify observers so
 * the ListView redraws. getView reuses one layout for both row kinds, switching which half is
 * shown.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ConfigListAdapter extends BaseAdapter {

    final ConfigListActivity owner;
    private LayoutInflater inflater;
    private ConfigModel source;
    /**
     * Holds the groups that passed the last filter, in source order; applyFilter replaces the
     * whole list.
     */
    private List visibleGroups;
    private String filterText;
    
    public ConfigListAdapter(ConfigListActivity _owner, Context context) {
        owner = _owner;
        inflater = LayoutInflater.from(context);
        visibleGroups = new ArrayList();
        // Source is still null here, so the list starts empty until setSource is called.
        applyFilter(null);
    }

    @Override
    public final int getCount() {
        // Each group counts as its header plus its Specs; groups A with 2 Specs and B with 1 give
        // 5 rows.
        int count = 0;
        for(Iterator i = visibleGroups.iterator(); i.hasNext();) {
            ConfigGroup group = (ConfigGroup)i.next();
            count++;
            count += group.getConfigs().length;
        }

        return count;
    }

    @Override
    public final Object getItem(int i) {
        // Walks the groups, subtracting each group's row span. With A(2) and B(1), position 2
        // lands on A's second Spec and position 3 on B's header. Positions past the end return
        // null.
        int n = i;
        for(Iterator it = visibleGroups.iterator(); it.hasNext();) {
            ConfigGroup group = (ConfigGroup)it.next();
            if(n == 0) {
                return group;
            }
            
            n--;

            if(n < group.getConfigs().length) {
                return group.getConfigs()[n];
            }
            
            n -= group.getConfigs().length;
        }        

        return null;
    }

    @Override
    public final long getItemId(int i) {
        // Rows have no stable id, so the position serves as one.
        return (long) i;
    }

    @Override
    public final View getView(int position, View base, ViewGroup parent) {
        // Inflate only when the ListView has no recycled row to hand back.
        if(base == null) {
            base = inflater.inflate(LayoutIds.configListItem, parent, false);
        }
        
        Object obj = getItem(position);
        View groupView = base.findViewById(ViewIds.configGroupHeader);
        View configView = base.findViewById(ViewIds.configRow);
        
        if(obj instanceof ConfigGroup) {

            ConfigGroup group = (ConfigGroup) obj;
            groupView.setVisibility(View.VISIBLE);
            configView.setVisibility(View.GONE);
            
            TextView groupName = (TextView) base.findViewById(ViewIds.configGroupName);
            groupName.setText(group.getName());
            
        } else if (obj instanceof Spec) {

            Spec cfg = (Spec) obj;
            // Reads the first top item, so each listed Spec is expected to have at least one.
            Item item = (Item) cfg.getTopItems().get(0);
            groupView.setVisibility(View.GONE);
            configView.setVisibility(View.VISIBLE);
            
            TextView configName = (TextView) base.findViewById(ViewIds.configName);
            configName.setText(cfg.getName());
            
            TextView topItemName = (TextView) base.findViewById(ViewIds.configTopItemName);
            topItemName.setText(item.getName());
            
            String quantity = cfg.getProperty("quantity");
            // A missing or empty quantity displays as 1.
            if(quantity == null || quantity.equals("")) {
                quantity = "1";
            }

            TextView quantityLabel = (TextView) base.findViewById(ViewIds.configQuantity);
            quantityLabel.setText(quantity);
            
        } else {
            throw new IllegalStateException("Unknown list item class: " + obj.getClass().getName());
        }
        
        return base;
    }

    public final String getFilterText() {
        return filterText;
    }

    public final void setFilterText(String text) {
        this.filterText = text;
        this.applyFilter(text);
        this.notifyDataSetChanged();
    }

    public final void setSource(ConfigModel config) {
        this.source = config;
        this.applyFilter(filterText);
        this.notifyDataSetChanged();
    }

    private void applyFilter(String text) {
        List newgroups = new ArrayList();
        
        if(source != null) {
            if (text != null && text.length() > 0) {
              // The query is trimmed and lowercased, and only group names are matched, not Spec
              // names. Text made only of spaces trims to empty and then matches every named group.
              String search = text.trim().toLowerCase();

              ConfigGroup[] agroup = source.getGroups();
              for (int i = 0; i < agroup.length; i++)
              {
                ConfigGroup cg = agroup[i];
                // Groups without a name never pass a non-empty filter.
                if ((cg.getName() == null) || (!cg.getName().toLowerCase().contains(search)))
                  continue;
                newgroups.add(cg);
              }

            } else {

                ConfigGroup[] agroup = source.getGroups();
                for (int j = 0; j < agroup.length; j++)
                {
                  ConfigGroup cg = agroup[j];
                  newgroups.add(cg);
                }
            }
        }
  
        this.visibleGroups = newgroups;
    }
}
