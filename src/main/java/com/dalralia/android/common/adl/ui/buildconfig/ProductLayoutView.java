/*
 * Draws a product background image with one child view per container of the root configuration.
 * Each child is placed by scaling its bounds from a reference rectangle to the view's current
 * size. The constructor loads the image, optionally rotated, and adds an optional quantity badge.
 * It then creates the item views, each of which invalidates the layout when its selection changes.
 * attachActivity must be called afterwards to wire click handling onto focusable item views.
 * onMeasure and onLayout both use computeItemRect, so each child is measured and placed with the
 * same scaled rectangle.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.ui.image.ImageOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Layout containing the image and config item views.
 */
public class ProductLayoutView extends ViewGroup {
	protected AdlActivity activity;
	protected ConfigDocument repository;
	protected Item rootConfig;
	protected Item currentConfig;
	/**
	 * Item view bounds are expressed in this rectangle's coordinates. A null or zero-area
	 * rectangle makes onMeasure skip all children and resolve its own size from a desired size of
	 * zero.
	 */
	protected Rect referenceRect;
	protected boolean editable;
	/**
	 * When true, the reference rectangle is scaled uniformly and centred. When false, width and
	 * height scale independently.
	 */
	protected boolean keepAspect;
	/**
	 * Maps each container id to its item view; filled by createItemViews.
	 */
	protected Map itemViews;

	public ProductLayoutView(AdlActivity activity, ConfigDocument repository,
				Item rootConfig, Item currentConfig, Rect referenceRect,
				boolean editable, boolean keepAspect, boolean prioritize,
				boolean applyLayoutRotation) {
		super(activity);
		this.activity = activity;
		this.repository = repository;
		this.rootConfig = rootConfig;
		this.currentConfig = currentConfig;
		this.referenceRect = referenceRect;
		this.editable = editable;
		this.keepAspect = keepAspect;

		String imageUrl = rootConfig.getProperty("iphoneimage");
		ImageOptions options = new ImageOptions();
		if(applyLayoutRotation) {
			String layoutRotation = repository.getTopItem().getProperty("rotate-layout");
			if(layoutRotation != null && !layoutRotation.equals("")) {
				try {
					// The rotation is rounded by adding 0.5 before truncating, so "89.6" gives 90.
					// A non-numeric value is ignored and leaves the options unrotated.
					options.setRotation(
						(int)(Double.parseDouble(layoutRotation) + 0.5));
				} catch(NumberFormatException ex) {
				}
			}
		}
		if(imageUrl != null) {
			activity.getImageLoader().loadBackground(this, imageUrl, options);
		}

		// The badge is added before the item views. It is measured from its layout params and
		// placed at the top-left of the content area.
		if(prioritize) {
			TextView number = new TextView(getContext());
			number.setBackgroundResource(ResourceIds.quantityBadge);
			number.setText("" + currentConfig.getQuantity());
			number.setTextColor(Color.WHITE);
			number.setTextSize(10);
			number.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(number);
		}

		createItemViews();
	}

	/**
	 * Returns isEmpty's result, which is true only when every selectable item's selection
	 * validates.
	 */
	public boolean isSearching(){
		return this.isEmpty();
	}
	
	/**
	 * Only focusable item views get a listener. Each listener holds this view and the given
	 * activity, which receives the editor result.
	 */
	public final void attachActivity(Activity activity) {
		for(int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof ConfigItemView) {
				ConfigItemView configItemView = (ConfigItemView)view;
				if(configItemView.isFocusable()) {
					configItemView.setOnClickListener(
						new ItemClickListener2(this, activity));
				}
			}
		}
	}

	/**
	 * The new spec must resolve the current item's path to an item whose id equals the root
	 * config's id. Otherwise the method throws before the repository is touched. Only after this
	 * check are the repository, the current config and every item view updated.
	 */
	public final void selectConfig(Spec config) {
		Item currentConfig = (Item)config.resolve(this.currentConfig.getPath());
		if(currentConfig == null || !currentConfig.getId()
				.equals(this.rootConfig.getId())) {
			throw new IllegalArgumentException("New configuration is "
				+ "incompatible with the old configuration.");
		}
		repository.replaceConfig(config);
		this.currentConfig = currentConfig;
		for(int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if(view instanceof ConfigItemView) {
				ConfigItemView configItemView = (ConfigItemView)view;
				configItemView.updateConfig(config);
			}
		}
	}

	/**
	 * Moves focus to the first preselected container that still has no selected items, if there is
	 * one.
	 */
	public final void refresh() {
		ConfigItemView firstItem = findFirstUnselected();
		if(firstItem != null) {
			firstItem.requestFocus();
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		// Without a reference area, width and height stay 0, no child is measured, and
		// resolveDimension then returns the spec size or 0.
		if(referenceRect != null && referenceRect.width() > 0
				&& referenceRect.height() > 0) {
			width = MeasureSpec.getSize(widthSpec);
			height = MeasureSpec.getSize(heightSpec);
			if(width > 0) {
				width -= getPaddingLeft() + getPaddingRight();
			}
			if(height > 0) {
				height -= getPaddingTop() + getPaddingBottom();
			}
			// When neither spec supplies a usable size, the reference size is used unscaled.
			if(width == 0 && height == 0) {
				width = referenceRect.width();
				height = referenceRect.height();
			} else if(keepAspect || width == 0 || height == 0) {
				if(width == 0) {
					width = height * 4;
				} else if(height == 0) {
					height = width * 4;
				}
				double widthScale = (double)width
					/ (double)referenceRect.width();
				double heightScale = (double)height
					/ (double)referenceRect.height();
				double scale = widthScale > heightScale
					? heightScale : widthScale;
				width = (int)(referenceRect.width() * scale + 0.5);
				height = (int)(referenceRect.height() * scale + 0.5);
			}
			for(int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				if(view.getVisibility() != GONE) {
					int childWidthSpec = 0;
					int childHeightSpec = 0;
					if(view instanceof ConfigItemView) {
						ConfigItemView configItemView = (ConfigItemView)view;
						Rect bounds = computeItemRect(configItemView, width,
							height);
						// An item whose scaled bounds have no area is measured with spec 0, which
						// means UNSPECIFIED mode with size 0.
						if(bounds.width() > 0 && bounds.height() > 0) {
							childWidthSpec = MeasureSpec.makeMeasureSpec(
								bounds.width(), MeasureSpec.EXACTLY);
							childHeightSpec = MeasureSpec.makeMeasureSpec(
								bounds.height(), MeasureSpec.EXACTLY);
						}
					} else {
						// Other children, such as the badge, use the standard layout-param rules
						// against the parent's spec.
						childWidthSpec = getChildMeasureSpec(widthSpec,
							getPaddingLeft() + getPaddingRight(),
							view.getLayoutParams().width);
						childHeightSpec = getChildMeasureSpec(heightSpec,
							getPaddingTop() + getPaddingBottom(),
							view.getLayoutParams().height);
					}
					view.measure(childWidthSpec, childHeightSpec);
				}
			}
		}
		setMeasuredDimension(resolveDimension(widthSpec, width),
			resolveDimension(heightSpec, height));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed inside the padded content area. Using the same computeItemRect as
		// onMeasure keeps layout positions in step with measured sizes.
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int height = b - t - getPaddingBottom() - getPaddingTop();

		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child.getVisibility() != GONE) {
				Rect bounds;
				if(child instanceof ConfigItemView) {
					ConfigItemView configItemView
						= (ConfigItemView)child;
					bounds = computeItemRect(configItemView, width, height);
				} else {
					// Other children sit at the top-left, clipped to the content size.
					bounds = new Rect(0, 0,
						Math.min(width, child.getMeasuredWidth()),
						Math.min(height, child.getMeasuredHeight()));
				}
				// Children with zero-area bounds are never laid out.
				if(bounds.width() > 0 && bounds.height() > 0) {
					child.layout(bounds.left + getPaddingLeft(),
						bounds.top + getPaddingTop(),
						bounds.right + getPaddingLeft(),
						bounds.bottom + getPaddingTop());
				}
			}
		}
	}

	/**
	 * Validates each selectable item's selection and stops at the first failure. On failure it
	 * focuses that item, shows the exception message and returns false. It returns true when every
	 * check passes, including when there are no item views.
	 */
	public final boolean isEmpty() {
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child instanceof ConfigItemView) {
				ConfigItemView configItemView = (ConfigItemView)child;
				if(configItemView.isSelectable()) {
					try {
						configItemView.getSelection().validate();
					} catch(ValidationException ex) {
						configItemView.requestFocus();
						Toast.makeText(getContext(), ex.getMessage(),
							Toast.LENGTH_LONG).show();
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Scales the item's raw bounds from reference space to width by height, rounding each edge.
	 * With keepAspect, the smaller scale applies to both axes and the leftover space is split
	 * evenly as an offset. Example: reference 100x100 and size 300x200 give scales 3.0 and 2.0.
	 * Both axes use 2.0, xOffset is (300 − 200) / 2 = 50, and a raw left edge of 10 maps to 20 +
	 * 50 = 70.
	 */
	private Rect computeItemRect(ConfigItemView configItemView, int width,
			int height) {
		Rect bounds;
		if(referenceRect.width() > 0 && referenceRect.height() > 0) {
			double widthScale = (double)width
				/ (double)referenceRect.width();
			double heightScale = (double)height
				/ (double)referenceRect.height();
			int xOffset = 0;
			int yOffset = 0;
			if(keepAspect) {
				if(widthScale < heightScale) {
					yOffset = (height - (int)(referenceRect.height()
						* widthScale + 0.5)) / 2;
					heightScale = widthScale;
				} else {
					xOffset = (width - (int)(referenceRect.width()
						* heightScale + 0.5)) / 2;
					widthScale = heightScale;
				}
			}
			Rect rawBounds = configItemView.getBounds();
			bounds = new Rect((int)(rawBounds.left * widthScale + 0.5) + xOffset,
				(int)(rawBounds.top * heightScale + 0.5) + yOffset,
				(int)(rawBounds.right * widthScale + 0.5) + xOffset,
				(int)(rawBounds.bottom * heightScale + 0.5) + yOffset);
		} else {
			// A zero rectangle signals no area; both callers skip such bounds.
			bounds = new Rect(0, 0, 0, 0);
		}
		return bounds;
	}

	/**
	 * Creates one item view per child container of the root config, paired with the current
	 * config's container that has the same id. Views without bounds start as GONE, which onMeasure
	 * and onLayout skip.
	 */
	private void createItemViews() {
		itemViews = new HashMap();
		for(Iterator i = rootConfig.getChildren().iterator(); i.hasNext(); ) {
			Container container = (Container)i.next();
			Container currentContainer
				= currentConfig.getChild(container.getId());
			ConfigItemView configItemView = new ConfigItemView(activity,
				repository, rootConfig, currentConfig, container,
				currentContainer, editable);
			configItemView.getSelection().addChangeListener(
					new ItemInvalidateListener(this));
			if(configItemView.getBounds() != null) {
				configItemView.setVisibility(VISIBLE);
			} else {
				configItemView.setVisibility(GONE);
			}
			configItemView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(configItemView);
			itemViews.put(container.getId(), configItemView);
		}
	}

	/**
	 * Applies the spec mode to the desired size. UNSPECIFIED keeps the size, AT_MOST caps it at
	 * the spec size, and EXACTLY forces the spec size.
	 */
	private static int resolveDimension(int spec, int size) {
		int forcedSize = MeasureSpec.getSize(spec);
		switch(MeasureSpec.getMode(spec)) {
		case MeasureSpec.UNSPECIFIED:
			return size;
		case MeasureSpec.AT_MOST:
			return Math.min(size, forcedSize);
		case MeasureSpec.EXACTLY:
			return forcedSize;
		default:
			return size;
		}
	}

	/**
	 * Children are checked in the order they were added, which follows the root config's child
	 * iteration order.
	 */
	ConfigItemView findFirstUnselected() {
		for(int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child instanceof ConfigItemView) {
				ConfigItemView configItemView = (ConfigItemView)child;
				if(configItemView.getSelection().isPreselected()
						&& !configItemView.getSelection().hasSelectedItems()) {
					return configItemView;
				}
			}
		}
		return null;
	}
}
