/*
 * Adapts an array of products to a list view in one of two modes chosen by scope: the items as
 * given, or the same items grouped by category. setItems builds both arrays at once and notifies
 * the view. Every accessor reads through getCurrentItems, so setScope switches the displayed array
 * without rebuilding any data. getView inflates or reuses a row, then shows either its header part
 * or its product part depending on the item's isError flag.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ProductListAdapter extends BaseAdapter
{
	final TopProductsActivity activity;
	
	private LayoutInflater inflater;
	/**
	 * Holds the products exactly as passed to setItems; shown when scope is 1.
	 */
	private Product[] allItems;
	/**
	 * The same products reordered by category, with a Product built from the category name
	 * inserted ahead of each group; shown when scope is 2.
	 */
	private Product[] groupedItems;
	private int scope;

	/**
	 * CONSTRUCTOR
	 */
	public ProductListAdapter(TopProductsActivity activity, Context context, int scope)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		this.scope = scope;
		// Empty arrays make getCount return 0 before setItems has been called, instead of failing
		// on null.
		this.allItems = new Product[0];
		this.groupedItems = new Product[0];
	}
	
	/**
	 * getCount Method
	 */
	@Override public final int getCount()
	{
		return getCurrentItems().length;
	}

	/**
	 * getItem Method
	 */
	@Override public final Object getItem(int position)
	{
		return getCurrentItems()[position];
	}

	/**
	 * getItemId Method
	 */
	@Override public final long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * IsEnabled Method
	 */
	@Override public final boolean isEnabled(int position)
	{
		// Rows whose item reports isError cannot be selected, so the list ignores clicks on them.
		return !getCurrentItems()[position].isError();
	}
	
	/**
	 * getScope Method
	 */
	public final int getScope()
	{
		return scope;
	}

	/**
	 * setScope Method
	 */
	public final void setScope(int scope)
	{
		// Only a real change triggers a redraw; setting the current value again does nothing.
		if (this.scope != scope)
		{
			this.scope = scope;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * setItems
	 */
	public final void setItems(Product[] items)
	{
		this.allItems = items;
		
		// categoriesByName gets each category only the first time it is seen, so it holds the
		// distinct names; the map keeps each category's products in input order.
		List<String> categoriesByName = new ArrayList<String>();
		Map<String,List<Product>> productsByCategory = new HashMap<String,List<Product>>();
		for (Product p: items)
		{
			String name = p.getCategory();
			List<Product> grouped = productsByCategory.get(name);
			if (grouped == null)
			{
				grouped = new ArrayList<Product>();
				productsByCategory.put(name, grouped);
				categoriesByName.add(name);
			}
			
			grouped.add(p);
		}

		String[] names = categoriesByName.toArray(new String[categoriesByName.size()]);
		// Only the names are sorted, so products inside a group keep their original order. For
		// example, products b1, a1, b2 in categories B, A, B give names [A, B] and the grouped
		// array [Product("A"), a1, Product("B"), b1, b2].
		Arrays.sort(names, new CategoryNameComparator(this));

		List<Product> result = new ArrayList<Product>();
		for (String name: names)
		{
			result.add(new Product(name));
			List<Product> list = productsByCategory.get(name);
			for (Product product: list)
				result.add(product);
		}
		this.groupedItems = result.toArray(new Product[result.size()]);

		// Both arrays are replaced before the notification, so the list reads consistent data
		// whichever scope is active.
		notifyDataSetChanged();
	}

	/**
	 * getView
	 */
	@Override public final View getView(int position, View convertView, ViewGroup parent)
	{
	    // A recycled row is reused as it is, so each branch below sets the visibility of both rows
	    // explicitly.
	    if (convertView == null)
	        convertView = inflater.inflate(LayoutIds.productListItem, parent, false);

	    Product item = getCurrentItems()[position];
	    
	    LinearLayout errorRow = (LinearLayout)convertView.findViewById(ViewIds.headerRow);
	    LinearLayout dataRow = (LinearLayout)convertView.findViewById(ViewIds.itemRow);
	    
	    if (item.isError())
	    {
		    errorRow.setVisibility(View.VISIBLE);
		    dataRow.setVisibility(View.GONE);

		    ((TextView)convertView.findViewById(ViewIds.headerText)).setText(item.getWebName());
	    }
	    else
	    {
		    errorRow.setVisibility(View.GONE);
		    dataRow.setVisibility(View.VISIBLE);
		    
		    // Clearing the image when there is no URL stops a recycled row from showing the
		    // previous product's picture.
		    if (item.getImageUrl() != null)
		    {
		    	ImageView productImage = (ImageView)convertView.findViewById(ViewIds.productImage);
			    activity.getImageLoader().loadImage(productImage, item.getImageUrl());
		    }
		    else
		    	((ImageView)convertView.findViewById(ViewIds.productImage)).setImageDrawable(null);
		    if (item.getWebName() != null)
			    ((TextView)convertView.findViewById(ViewIds.title)).setText(item.getWebName());
		    if (item.getDescr() != null)
			    ((TextView)convertView.findViewById(ViewIds.description)).setText(StringUtils.stripTags(item.getDescr()));
	    }

	    return convertView;
	}
	
	/**
	 * getCurrentItems
	 */
	private Product[] getCurrentItems()
	{
		// Any scope other than 1 or 2 makes getCount, getItem, isEnabled and getView throw
		// IllegalStateException.
		switch (scope)
		{
			case 1: return allItems;
			case 2: return groupedItems;
			default: throw new IllegalStateException("Unknown scope type: " + scope);
		}
	}
}
