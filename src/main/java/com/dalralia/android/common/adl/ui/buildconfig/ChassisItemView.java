package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.Iterator;

/**
 * On-screen representative of a "chassis" item that appears in the config list.
 *
 */
public final class ChassisItemView extends FrameLayout
{
	private TextView titleView;
	private LinearLayout childContainer;
	private ConfigSelection node;
	private Button editButton;
	private boolean editable;
	private ConfigDocument config;
	ChassisSelectionListener listener;

	/**
	 * Constructor
	 */
	public ChassisItemView(Context context, ConfigDocument config,
			Item dbItem, Item baseItem, Container configSection, Container baseConfigSection,
			boolean isEditable)
	{
		super(context);
		this.config = config;
		this.editable = isEditable;
		this.node = new ConfigSelection(this.config, dbItem, baseItem,
				configSection, baseConfigSection);
		// Every change to the node rebuilds the rows through refreshChildren.
		this.node.addChangeListener(new ChassisRefreshListener(this));

		// disable edit for the item if it is a power item
		if (this.node.hasPowerTag()) {
			// Power slots are never editable, whatever the caller passed.
			this.editable = false;
		}

		// inflate the chassis box view
		LayoutInflater inflater = LayoutInflater.from(context);
		View boxLayout = inflater.inflate(LayoutIds.chassisItem, this, false);
		this.addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// fill in the chassis box view fields
		((TextView)findViewById(ViewIds.title)).setText(configSection.getName());
		this.titleView = (TextView)findViewById(ViewIds.message);
		this.childContainer = (LinearLayout)findViewById(ViewIds.children);
		this.editButton = (Button)findViewById(ViewIds.editButton);
		// The edit button is shown only for editable items. Its clicks go to the listener, if one
		// is set.
		this.editButton.setVisibility(this.editable ? View.VISIBLE : View.GONE);
		this.editButton.setOnClickListener(new ChassisItemClickListener(this));

		// Called only after the views are looked up, since both methods use them.
		this.setTitle(null);
		this.refreshChildren();
	}

	// getters

	public final String getName()  { return this.node.getSpecContainer().getName(); }
	/**
	 * The container's path serves as the SKU.
	 */
	public final String getSku()   { return this.node.getContainer().getPath();     }
	public final ConfigSelection getNode() { return this.node; }
	public final boolean isEditable()    { return this.editable; }
	public final void setListener(ChassisSelectionListener listener) { this.listener = listener; }

	/**
	 * Set the "title" appearing above the chassis item.  Generally used for
	 * validation messages.  Setting to null hides the title.
	 * @param title
	 */
	private void setTitle(String title)
	{
		if (title != null && title.length() > 0) {
			this.titleView.setText(title);
			this.titleView.setVisibility(View.VISIBLE);
		}
		else {
			this.titleView.setText("");
			this.titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the new configuration containing this item.
	 * @param config
	 */
	public final void setConfig(Spec config) {
		this.node.reconfigure(config);
		this.refreshChildren();
	}

	/**
	 * "Refresh" the chassis item to reflect the node's current state.
	 */
	final void refreshChildren()
	{
		// Rows are rebuilt from scratch and any validation message is cleared, so a node change
		// always hides a stale error.
		this.childContainer.removeAllViews();
		this.setTitle(null);

		Container configSection = this.node.getContainer();
		for (Iterator it = configSection.getItems().iterator(); it.hasNext();)
		{
			Item child = (Item)it.next();
			View itemLayout = LayoutInflater
					.from(this.childContainer.getContext())
					.inflate(LayoutIds.chassisChildItem, this.childContainer, false);
			// One click target per top-level item. Its descendant rows are added inside the same
			// layout, so they share this listener.
			itemLayout.setOnClickListener(new ChildItemClickListener(this, child));

			this.addNodeRows((LinearLayout)itemLayout, child, 0);
			this.childContainer.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Perform final validation, setting an error message if necessary.
	 * @return  true if this part passes validation.
	 */
	public final boolean validate()
	{
		// Cleared first so a passing validation hides an earlier message.
		this.setTitle(null);
        try
        {
            this.node.validate();
        }
        catch (ValidationException e)
        {
            this.setTitle(e.getMessage());
            return false;
        }
        return true;
	}

    /**
     * Finish user editing.
     */
    public final void persist()
    {
        this.node.removeNoopItems();
    }

	/**
	 * Helper method that adds the item with children to the input LinearLayout
	 * @param containerLayout
	 * @param item
	 * @param level
	 */
	private void addNodeRows(LinearLayout containerLayout, Item item, int level)
	{
		// Display names come from the base spec's item with the same id.
		Item baseItem = config.getBaseSpec().getItem(item.getId());
		View itemLayout = LayoutInflater.from(containerLayout.getContext())
				.inflate(LayoutIds.chassisItemRow, containerLayout, false);

		TextView label = (TextView)itemLayout.findViewById(ViewIds.itemLabel);
		// Indent is 12dp per level, e.g. level 2 gives 24dp, converted to pixels and rounded to
		// the nearest pixel.
		float px = 12.0f;
		px *= level;
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
		label.setPadding((int)(px + 0.5f), label.getPaddingTop(), label.getPaddingRight(), label.getPaddingBottom());

		TextView item_name = (TextView)itemLayout.findViewById(ViewIds.itemName);
		item_name.setText(baseItem.getName());
		TextView item_quantity = (TextView)itemLayout.findViewById(ViewIds.quantity);
		item_quantity.setText(item.getQuantity() + "");
		containerLayout.addView(itemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// add this item's children
		for (Iterator t = item.getChildren().iterator(); t.hasNext();)
		{
			Container con = (Container)t.next();
			for (Iterator u = con.getItems().iterator(); u.hasNext();)
			{
				Item child = (Item)u.next();
				// Depth-first, so each child appears directly under its parent, one level deeper.
				this.addNodeRows(containerLayout, child, level + 1);
			}
		}
	}
}
