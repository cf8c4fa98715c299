/*
 * Lays out a chassis whose child item views include power slots, marked by a power tag on their
 * selection. When a power module is chosen, selectPowerItem gets the chassis load from
 * calculateTotalPower, which adds the chassis power to the totals of the non-power children and
 * scales the sum by the chassis efficiency. It then fills up to that many power slots with the
 * module, clears the rest, and has updateSku choose the chassis SKU from the module's tags.
 * isSearching and canDelete scan the same children for any power-tagged selection.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.ConfigUtils;
import com.dalralia.android.common.config.Item;

import java.text.DecimalFormat;
import java.util.Set;

public class ChassisView extends ProductLayoutView implements ConfigListCallbacks {
    private static final String TAG = ChassisView.class.getName();

    /**
     * Create a ChassisView.
     *
     * @param context Context to use.
     * @param config Full spec.
     */
    public ChassisView(AdlActivity context, ConfigDocument config) {
        // Passes the top and root items, a frame that ChassisFactory parses from the top item's
        // "iphonexywh" property, and fixed flags to the base layout.
        super(context, config, config.getTopItem(), config.getRootItem(), ChassisFactory.parseRect(config.getTopItem().getProperty("iphonexywh")), true, true, true, false);
    }

    // ensure the chassis has a power item, otherwise report the configuration as incomplete
    @Override
    public final boolean isSearching() {
        // When isEmpty is false the result is false and no message is shown. Otherwise the result
        // is true only if at least one child item view holds a power-tagged selection, and a long
        // toast names the missing power modules when none does.
        if (isEmpty()) {
            boolean powerSelected = false;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof ConfigItemView && ((ConfigItemView) v).getSelection().hasPowerTag()) {
                    powerSelected = true;
                    break;
                }
            }
            if (!powerSelected) {
                Toast.makeText(getContext(), repository.getSpec().getPropertyOrDefault("ERROR_INCOMPLETE_CONFIG", "Missing.  Incomplete configuration.  Please add and try again.  Thank you.") + "  " + "Power Modules(s)", Toast.LENGTH_LONG).show();
            }
            return powerSelected;
        }
        return false;
    }

    @Override
    public final boolean canDelete() {
        // Becomes true as soon as one child item view's selection carries a power tag. Other views
        // are skipped, and a chassis with no children returns false.
        boolean canDelete = false;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ConfigItemView) {
                ConfigItemView childItemView = (ConfigItemView) v;
                if (childItemView.getSelection().hasPowerTag()) {
                    canDelete = true;
                    break;
                }
            }
        }
        return canDelete;
    }

    /**
     * Update power modules to match the selected one.
     *
     * @param selectedItem New power module.
     */
    @Override
    public final void selectPowerItem(Item selectedItem) {
        // A missing power property becomes zero and fails the same check as an explicit 0, so both
        // end in IllegalStateException. Unparsable text gives IllegalArgumentException instead.
        String powerFactorStr = selectedItem.getProperty("power");
        double powerFactor;
        if (powerFactorStr != null) {
            try {
                powerFactor = Double.parseDouble(powerFactorStr);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Power module does not have a valid power property: " + powerFactorStr);
            }
        } else {
            powerFactor = 0;
        }
        if (powerFactor == 0) {
            throw new IllegalStateException("Power module must have a non-zero power property.");
        }
        double totalPowerRequired = calculateTotalPower();
        // Rounds up, so partial demand still gets a whole module: 7.8 kW required with a 3.0 kW
        // module gives 2.6, which becomes 3.
        int numberOfPowerModulesRequired = (int) Math.ceil(totalPowerRequired / powerFactor);
        String minimumPowerModulesStr = rootConfig.getProperty("minimumPowerModule");
        if (minimumPowerModulesStr != null) {
            int minimumPowerModules;
            try {
                minimumPowerModules = Integer.parseInt(minimumPowerModulesStr);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Chassis does not have a valid minimumPowerModules property: " + minimumPowerModulesStr);
            }
            // The chassis minimum can only raise the count: a minimum of 4 turns 3 into 4, while a
            // minimum of 2 leaves 3.
            if (minimumPowerModules > numberOfPowerModulesRequired) {
                numberOfPowerModulesRequired = minimumPowerModules;
            }
        }
        // fill power slots with copies of the selected module, clear the remaining ones
        int remaining = numberOfPowerModulesRequired;
        // Power slots are taken in child order, and remaining drops once per power slot. The first
        // N power slots get the module and every later power slot is cleared, while non-power
        // children are left alone.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ConfigItemView) {
                ConfigItemView childItemView = (ConfigItemView) v;
                if (childItemView.getSelection().hasPowerTag()) {
                    if (remaining > 0) {
                        Item newPowerItem = ConfigUtils.copyItem(selectedItem);
                        childItemView.getSelection().selectItem(newPowerItem);
                    } else {
                        childItemView.getSelection().clearSelection();
                    }
                    --remaining;
                }
            }
        }
        // need to figure out sku
        updateSku(selectedItem);
        // Shows one decimal place, so 7.777 kW appears as 7.8.
        DecimalFormat formatter = new DecimalFormat("#0.0");
        Toast.makeText(getContext(), "Success.  " +
                "Current " + repository.getSpec().getPropertyOrDefault("CONFIG", "configuration") + " needs a total of " + formatter.format(totalPowerRequired) +
                " kW.  Accordingly, " + numberOfPowerModulesRequired + " " + selectedItem.getName() + " have been added.",
                Toast.LENGTH_SHORT).show();
    }

    // calculate the power required by existing items, adjusted by the chassis efficiency
    private double calculateTotalPower() {
        // A missing or unparsable chassis power property counts as 0 and only logs a warning,
        // unlike the exceptions thrown in selectPowerItem.
        double totalPower = 0;
        double totalPowerRequired;
        // power from chassis
        String totalPowerStr = rootConfig.getProperty("power");
        if (totalPowerStr != null) {
            try {
                totalPower = Double.parseDouble(totalPowerStr);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Power value \"" + totalPowerStr + "\" is not a valid floating-point number.");
            }
        }
        // power from current config does not count power modules
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ConfigItemView) {
                ConfigItemView childItemView = (ConfigItemView) v;
                // Power-tagged slots are skipped, so existing power modules do not add to the load
                // they are sized against.
                if (childItemView.getSelection().hasPowerTag()) continue;
                totalPower += childItemView.getSelection().getTotal();
            }
        }
        String efficiencyStr = rootConfig.getProperty("efficiency");
        if (efficiencyStr != null) {
            try {
                int efficiency = Integer.parseInt(efficiencyStr);
                // Efficiency is a whole-number percentage: 7.0 kW at 90 becomes 700 / 90 ≈ 7.78 kW
                // required. A missing or non-integer value leaves the total unscaled.
                totalPowerRequired = (100.0 * totalPower) / efficiency;
            } catch (NumberFormatException e) {
                Log.w(TAG, "Chassis does not have a valid efficiency property: " + efficiencyStr);
                totalPowerRequired = totalPower;
            }
        } else {
            totalPowerRequired = totalPower;
        }
        return totalPowerRequired;
    }

    /**
     * Figure out the new chassis's SKU and update the config.
     *
     * @param selectedItem Power module.
     */
    private void updateSku(Item selectedItem) {
        StringBuilder tags = new StringBuilder();
        {
            boolean first = true;
            // Tags are joined with commas in the set's iteration order, so a module tagged only
            // "ac" yields the key "sku-ac". With several tags, the key depends on that order.
            for (String tag : (Set<String>) selectedItem.getTags()) {
                if (!first) tags.append(",");
                tags.append(tag);
                first = false;
            }
        }
        final String disableSkuDep = rootConfig.getProperty("disable-sku-dep");
        // Only the exact string "1" turns off the tag lookup. In that case, as with an untagged
        // module, the plain sku property is used.
        final boolean noSkuDep = disableSkuDep != null && disableSkuDep.equals("1");
        final String sku;
        if (tags.length() == 0 || noSkuDep) {
            // no tags, we just use the default
            sku = rootConfig.getProperty("sku");
        } else {
            // have tags, use it to figure out the sku
            String skuPropertyKey = "sku-" + tags;
            sku = rootConfig.getProperty(skuPropertyKey);
        }
        // A missing or empty SKU aborts with the configurable ERROR_ROOT_ITEM_SKU message, and
        // currentConfig keeps its previous sku.
        if (sku == null || sku.equals("")) {
            throw new IllegalArgumentException(
                    rootConfig.getPropertyOrDefault("ERROR_ROOT_ITEM_SKU",
                            "Cannot identify the type of chassis due to missing power type or incorrect configuration.  Tap Power button to add power modules before you Save.  Please try again."));
        }
        currentConfig.setProperty("sku", sku);
    }
}
