/*
 * Shows one configuration item as a quantity row and one ChassisItemView for each container of the
 * parent item, built in the constructor. The quantity is shown as an editable text field or as a
 * read-only label. A QuantityTextWatcher writes typed quantities straight into the item, and
 * validateQuantity later checks them against maxQuantity. attachActivity must be called after
 * construction so child clicks reach a ContainerActionListener. selectConfig swaps the shared
 * ConfigDocument's configuration and pushes it to every child.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.List;

public class ConfigItemView2 extends FrameLayout {
	protected ConfigDocument spec;
	protected Item item;
	protected Item parentItem;
	protected boolean editable;
	protected int maxQuantity;
	protected EditText quantityEdit;
	protected LinearLayout childrenLayout;

	public ConfigItemView2(final Context context, final ConfigDocument p_spec, final Item p_parent, final Item p_item, final boolean p_editable) {
		super(context);

		spec = p_spec;
		parentItem = p_parent;
		item = p_item;
		editable = p_editable;

		// The ceiling is the grandparent's item limit minus the quantities already summed under
		// the item's parent, plus this item's own quantity. For example, limit 10, sum 7 and own 3
		// give 6. Without a grandparent there is no limit.
		if (p_parent.getParent() != null) {
			maxQuantity = p_parent.getParent().getMaxItems() - p_item.getParent().getQuantitySum() + p_item.getQuantity();
		} else {
			maxQuantity = Integer.MAX_VALUE;
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View quantityLayout = inflater.inflate(LayoutIds.configItemView, this, false);

		addView(quantityLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final View qtyLabel = findViewById(ViewIds.quantityRow);
		// The quantity row is hidden when at most one unit fits.
		qtyLabel.setVisibility(maxQuantity > 1 ? VISIBLE : GONE);

		quantityEdit = (EditText) findViewById(ViewIds.quantity);
		quantityEdit.setText("" + p_item.getQuantity());
		quantityEdit.setVisibility(editable ? VISIBLE : GONE);
		quantityEdit.addTextChangedListener(new QuantityTextWatcher(this));

		final TextView quantityLabel = (TextView) findViewById(ViewIds.quantityText);
		quantityLabel.setText("" + p_item.getQuantity());
		quantityLabel.setVisibility(editable ? GONE : VISIBLE);

		childrenLayout = (LinearLayout) findViewById(ViewIds.children);

		// Child views must exist before attachActivity, selectConfig or the validation methods
		// walk childrenLayout.
		canDelete();
	}

	public final void attachActivity(final Activity activity) {
		final ContainerActionListener listener = new ContainerActionListener(this, activity);

		for (int i = 0; i < childrenLayout.getChildCount(); i++) {
			final ChassisItemView node = (ChassisItemView) childrenLayout.getChildAt(i);
			node.setListener(listener);
		}
	}

	public final void selectConfig(final Spec newSpec) {

		// The new configuration must contain this item's path, and the item found there must carry
		// the parent item's id; otherwise nothing is changed.
		final Item newItem = (Item) newSpec.resolve(item.getPath());

		if (newItem == null || !newItem.getId().equals(parentItem.getId())) {

			throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
		}

		spec.replaceConfig(newSpec);

		item = newItem;

		for (int i = 0; i < childrenLayout.getChildCount(); i++) {
			((ChassisItemView) childrenLayout.getChildAt(i)).setConfig(newSpec);
		}

	}

	public boolean isSearching() {
		// True only when the quantity is in range and every child validates. The quantity check
		// runs first and short-circuits, so child focus is untouched when it fails.
		return validateQuantity() && isEmpty();
	}

	public final boolean isEmpty() {
		boolean isFirstEmpty = false;
		boolean isEmptyOverall = true;
		for (int i = 0; i < childrenLayout.getChildCount(); i++) {
			final ChassisItemView node = (ChassisItemView) childrenLayout.getChildAt(i);
			// Every child is validated, not just those up to the first failure, but only the first
			// failing child gets the focus. The result is false once any child fails.
			if (node.validate() == false) {
				if (isFirstEmpty == false) {
					node.requestFocus();
					isFirstEmpty = true;
					isEmptyOverall = false;
				} else {
					isEmptyOverall = false;
				}
			}
		}
		return isEmptyOverall;
	}

	public final void refreshChildren() {
		for (int i = 0; i < childrenLayout.getChildCount(); i++) {
			((ChassisItemView) childrenLayout.getChildAt(i)).persist();
		}
	}

	/**
	 * Moves the focus to the child found by findFirstEmptyChild(), if any.
	 */
	public final void refresh() {

		final ChassisItemView empty = findFirstEmptyChild();
		if (empty != null) {
			empty.requestFocus();
		}
	}

	protected final boolean validateQuantity() {
		// Zero and negative values fail, and so do values above maxQuantity. Each failure shows
		// its own toast and returns false.
		if (item.getQuantity() <= 0) {
			Toast.makeText(ConfigItemView2.this.getContext(), "Quantity must be at least 1", Toast.LENGTH_LONG).show();
		} else if (item.getQuantity() > maxQuantity) {
			Toast.makeText(ConfigItemView2.this.getContext(), "Quantity must be at most " + maxQuantity, Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	private void canDelete() {
		// One child view per container of the parent item.
		for (final Container container : (List<Container>) parentItem.getChildren()) {

			final Container itemChild = item.getChild(container.getId());

			// Each child view gets the parent's container together with the item's container of
			// the same id, plus the shared document and the edit flag.
			final ChassisItemView node = new ChassisItemView(getContext(), spec, parentItem, item, container, itemChild, editable);
			node.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			childrenLayout.addView(node);

		}
	}

	/**
	 * Lets ContainerActionListener ask for the first preselected child that has no selected items
	 * before it opens an editor.
	 */
	static ChassisItemView firstEmptyChildOf(final ConfigItemView2 view) {
		return view.findFirstEmptyChild();
	}

	private ChassisItemView findFirstEmptyChild() {

		for (int i = 0; i < childrenLayout.getChildCount(); i++) {

			final ChassisItemView node = (ChassisItemView) childrenLayout.getChildAt(i);

			// A child counts as empty when its node is preselected and has no selected items.
			if (node.getNode().isPreselected() && node.getNode().hasSelectedItems() == false) {
				return node;
			}
		}
		return null;
	}

}
