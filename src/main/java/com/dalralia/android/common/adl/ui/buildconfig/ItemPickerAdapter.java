/*
 * Adapter that shows the picker activity's `Item` list as image cells over a tag-filtered copy of
 * that list. The constructor applies a null filter, so every item shows at first; `setFilter`
 * rebuilds the copy and notifies observers. Count, lookup and ids all index the filtered copy, so
 * a position is valid only under the current filter.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Item;

import java.util.ArrayList;
import java.util.List;

final class ItemPickerAdapter extends BaseAdapter {
 
	public ItemPickerAdapter(ItemPickerActivity activity, List<Item> items) {
		super();
		this.activity = activity;
		this.items = items;
		// Must run before any adapter call, since `getCount` and `getItem` read `filteredItems`,
		// which is null until this first filter pass.
		this.applyFilter(null);
	}
	
	@Override
	public final int getCount() {
		return this.filteredItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.filteredItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position in the filtered list, so the same item gets a different id when
		// the filter changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
	    if (view == null) {  // not recycled, so inflate a new view
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        view = inflater.inflate(LayoutIds.item_picker_item, parent, false);
	    }
		
        Item item = (Item)this.getItem(position);
        
		ImageView itemImage = (ImageView) view.findViewById(ViewIds.item_image);
		// Images are fetched through the activity's loader, keyed by the item's "iphoneimage"
		// property.
		String itemImageUrl = item.getProperty("iphoneimage");
		// An item with no iphoneimage property shows no image, even in a recycled view.
		if (itemImageUrl != null) {
			this.activity.getImageLoader().loadImage(itemImage, itemImageUrl);
		} else {
			itemImage.setImageDrawable(null);
		}
		
		return view;
	}
	
	public final void setFilter(List tags) {
		this.applyFilter(tags);
		// Observers are notified after the new list is in place, so views re-query the filtered
		// count and cells.
		this.notifyDataSetChanged();
	}
	
	// A null tag list means no filtering.
	private void applyFilter(List tags) {
		List<Item> filteredItems = new ArrayList<Item>();
		for(Item item : this.items) {
			// The source order is kept: items A, B, C with only B failing `matchesTags` give A, C.
			if (tags == null || item.matchesTags(tags)) {
				filteredItems.add(item);
			}
		}
		this.filteredItems = filteredItems;
	}
	
	final ItemPickerActivity activity;
	/**
	 * The full list is kept as the caller's reference, not copied, so later changes to it appear
	 * at the next filter pass.
	 */
	private List<Item> items;
	private List<Item> filteredItems;
}
