/*
 * A top-level chassis view for power supply configurations whose child rows are ChassisItemView
 * instances, some of them tagged as power slots. isSearching and canDelete both scan those
 * children for a power-tagged node. selectPowerItem works out the load to cover with
 * findFirstEmptyChild, turns it into a count of modules, fills power slots in layout order and
 * clears the rest. It then picks the chassis SKU from the parent item's properties according to
 * the module's tags.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.config.ConfigUtils;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.StringUtils;

import java.text.DecimalFormat;

/**
 * On-screen representation of the top-level "Chassis" view for a power supply configuration.
 * Keeps track of item selection (power modules), chassis selection, etc.
 *
 */
public class PowerChassisView extends ConfigItemView2 implements
        ConfigListCallbacks
{
    private static final String TAG = PowerChassisView.class.toString();

    public PowerChassisView(Context context, ConfigDocument config)
    {
        super(context, config, config.getTopItem(), config.getRootItem(), true);
    }

    @Override
    public final boolean isSearching()
    {
        // The power-slot scan runs only when the inherited quantity and emptiness checks pass, so
        // the missing-power message appears only after those succeed.
        boolean ok = validateQuantity() && isEmpty();
        if (ok)
        {
            boolean found = false;
            // must contain at least one power item
            for (int i = 0; i < this.childrenLayout.getChildCount(); i++)
            {
                if (((ChassisItemView) this.childrenLayout.getChildAt(i)).getNode()
                        .hasPowerTag())
                {
                    found = true;
                    break;
                }
            }
            // When no child is power-tagged, shows the configured incomplete-configuration message
            // with a power module note appended, and the check fails.
            if (!found)
            {
                Toast.makeText(this.getContext(),
                        this.spec.getSpec()
                                .getPropertyOrDefault(
                                        "ERROR_INCOMPLETE_CONFIG",
                                        "Missing.  Incomplete configuration.  Please add and try again.  Thank you.") + "  Power Modules(s)",
                        Toast.LENGTH_LONG).show();
            }
            ok = ok && found;
        }
        return ok;
    }

    @Override
    public final boolean canDelete()
    {
        // Deletion is allowed only while some child row is power-tagged.
        boolean found = false;
        for (int i = 0; i < this.childrenLayout.getChildCount(); i++)
        {
            if (((ChassisItemView) this.childrenLayout.getChildAt(i)).getNode()
                    .hasPowerTag())
            {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public final void selectPowerItem(Item item)
    {
        // A missing power property leaves power at 0.0 and fails the non-zero check below with
        // IllegalStateException. Unparsable text fails here with IllegalArgumentException.
        String property = item.getProperty("power");
        double power = 0.0;
        if (property != null)
        {
            try
            {
                power = Double.parseDouble(property);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException(
                        "Power module does not have a valid power property: "
                                + property);
            }
        }
        // Guards the division below against a zero module rating.
        if (power == 0.0)
        {
            throw new IllegalStateException(
                    "Power module must have a non-zero power property.");
        }
        /*
         * Add power modules to fill this chassis.
         */
        double powerNeeded = findFirstEmptyChild(); // total power we need
        // Rounds up so the modules together meet the load. Example: 7.5 kW needed with 2.0 kW
        // modules gives ceil(3.75) = 4.
        int modules = (int) Math.ceil(powerNeeded / power); // # modules we need
        /*
         * Check for edge cases.
         */
        property = this.parentItem.getProperty("minimumPowerModule");
        // A chassis minimum can raise the computed count but never lower it. An unparsable minimum
        // aborts before any slot is changed.
        if (property != null)
        {
            int minimum = 0;
            try
            {
                minimum = Integer.parseInt(property);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException(
                        "Chassis does not have a valid minimumPowerModules property: "
                                + property);
            }
            if (minimum > modules)
            {
                modules = minimum;
            }
        }
        /*
         * Iterate through <tt>ChassisItemView</tt> children and populate.
         */
        int modulesLeft = modules;
        // Power slots are filled in layout order, each with its own copy of the module, and slots
        // beyond the count are cleared. With fewer slots than modules, modulesLeft stays positive
        // and the message below reports only the modules actually placed.
        for (int i = 0; i < this.childrenLayout.getChildCount(); i++)
        {
            ChassisItemView view = (ChassisItemView) this.childrenLayout
                    .getChildAt(i);
            if (view.getNode().hasPowerTag())
            {
                if (modulesLeft > 0)
                {
                    Item copy = ConfigUtils.copyItem(item);
                    view.getNode().selectItem(copy);
                    modulesLeft--;
                }
                else
                {
                    view.getNode().clearSelection();
                }
            }
        }
        /*
         * Set chassis SKU to configuration-appropriate property.
         */
        String tag = StringUtils.join(item.getTags());
        String sku;
        String disable = this.parentItem.getProperty("disable-sku-dep");
        boolean disableSkuDependency = (disable != null && disable.equals("1"));
        // With no tags, or with disable-sku-dep set to exactly 1, the plain sku property is used.
        // Otherwise the key is sku- followed by the tags as joined by StringUtils.join.
        if (tag.equals("") || disableSkuDependency)
        {
            sku = this.parentItem.getProperty("sku");
        }
        else
        {
            String key = "sku-" + tag;
            sku = this.parentItem.getProperty(key);
        }
        // A missing or empty SKU throws after the slots have already been changed, so the slot
        // selection made above stays in place.
        if (sku == null || sku.equals(""))
        {
            throw new IllegalArgumentException(
                    this.parentItem
                            .getPropertyOrDefault(
                                    "ERROR_ROOT_ITEM_SKU",
                                    "Cannot identify the type of chassis due to missing power type or incorrect configuration.  Tap Power button to add power modules before you Save.  Please try again."));
        }
        this.item.setProperty("sku", sku);
        // display message to the user
        DecimalFormat formatter = new DecimalFormat("#0.0");
        // Reports the computed load and modules minus modulesLeft, which is the number of modules
        // actually placed.
        Toast.makeText(
                this.getContext(),
                "Success.  Current "
                        + this.spec.getSpec().getPropertyOrDefault("CONFIG",
                                "configuration") + " needs a total of "
                        + formatter.format(powerNeeded) + " kW.  "
                        + "Accordingly, " + (modules - modulesLeft) + " "
                        + item.getName() + " have been added.",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the total power to supply. It takes the chassis's own power property, adds the
     * totals of every non-power child, then scales the sum by the efficiency percent. Example:
     * base 1.0 plus children totalling 5.0 at efficiency 80 gives 6.0 * 100 / 80 = 7.5.
     */
    private double findFirstEmptyChild()
    {
        double total = 0.0;
        String value = this.parentItem.getProperty("power");
        if (value != null)
        {
            try
            {
                total = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // An unparsable base power is logged and treated as 0 instead of failing.
                Log.w(TAG, "Power value \"" + value
                        + "\" is not a valid floating-point number.");
            }
        }
        for (int i = 0; i < this.childrenLayout.getChildCount(); i++)
        {
            ChassisItemView view = (ChassisItemView) this.childrenLayout
                    .getChildAt(i);
            if (!view.getNode().hasPowerTag())
            {
                total += view.getNode().getTotal();
            }
        }
        // circuit efficiency
        value = this.parentItem.getProperty("efficiency");
        if (value != null)
        {
            try
            {
                // Floating-point division, so an efficiency of 0 gives infinity rather than an
                // exception.
                total = total * 100 / Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG, "Chassis does not have a valid efficiency property: "
                        + value);
            }
        }
        return total;
    }
}
