/*
 * Builds the rows of a filterable, grouped list from the subsections of one source section.
 * setFilter picks the subsections whose names match the query. groupByCategory turns them into
 * AdlListRow entries: uncategorised sections come first, then each category as a header row
 * followed by its sections. getView draws headers and sections with two row layouts. Icons are
 * hidden for the whole list when no listed section has one. Every setFilter call rebuilds the rows
 * and notifies the list, so the view always reflects the latest filter.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdlListAdapter extends BaseAdapter {
    final ListAdlScreenActivity activity;

    private LayoutInflater inflater;
    private AdlSection source;
    /**
     * Rebuilt wholesale by each setFilter call. Header rows hold a category and no section.
     */
    private List<AdlListRow> rows;
    /**
     * Kept as passed in, before trimming and lower-casing.
     */
    private String filter;

    private int textColor;
    /**
     * Recomputed after each filter. When true, every section row's icon view is set to GONE, so
     * rows line up even though none has an image.
     */
    private boolean hideImages;

    public AdlListAdapter(ListAdlScreenActivity activity, Context context, AdlSection source, int textColor) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.source = source;
        this.textColor = textColor;
        // Builds the initial, unfiltered rows so getCount and getView work before any search.
        setFilter((String) null);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Counts section rows only, leaving out headers. For example, two headers and five sections
     * give getCount 7 but getAdlCount 5.
     */
    public int getAdlCount() {
        int count = 0;
        for (AdlListRow row : rows) {
            if (row.getAdl() != null) count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header and type 1 a section. The values must stay below getViewTypeCount,
        // because the list uses them to recycle views.
        return rows.get(position).isCategory() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) != 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case 0: {
            // Reusing convertView is sound here: the list passes back only views of the same type
            // returned by getItemViewType, so this view was built from the category layout.
            View newView = convertView;
            if (newView == null) {
                newView = inflater.inflate(LayoutIds.categoryRow, parent, false);
            }

            String category = rows.get(position).getCategory();

            TextView catNameLabel = (TextView) newView.findViewById(ViewIds.categoryName);
            catNameLabel.setText(category);

            return newView;
        }

        case 1: {
            View newView = convertView;
            if (newView == null) {
                newView = inflater.inflate(LayoutIds.itemRow, parent, false);
            }

            AdlSection adl = rows.get(position).getAdl();

            // Set the image
            ImageView image = (ImageView) newView.findViewById(ViewIds.itemIcon);
            if (hideImages) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                // The portrait icon is preferred, with the landscape icon as fallback, and empty
                // strings count as missing.
                if (adl.getIconPortrait() != null && !adl.getIconPortrait().equals("")) {
                    activity.getImageLoader().loadImage(image, adl.getIconPortrait());
                } else if (adl.getIconLandscape() != null && !adl.getIconLandscape().equals("")) {
                    activity.getImageLoader().loadImage(image, adl.getIconLandscape());
                } else {
                    // Clears any image left on a recycled row view.
                    image.setImageDrawable(null);
                }
            }

            // Set the text on the TextView
            TextView textView = (TextView) newView.findViewById(ViewIds.itemName);
            textView.setText(adl.getName());
            // 0xDEADBEEF marks "no custom text colour"
            if (textColor != 0xDEADBEEF) {
                textView.setTextColor(textColor);
            }

            return newView;
        }

        default:
            Log.w(ListAdlScreenActivity.TAG, "Unknown item type: " + getItemViewType(position));
            return convertView;
        }
    }

    /**
     * Applies a filter and rebuilds the rows. A null or empty filter keeps every subsection.
     * Otherwise the filter is trimmed and lower-cased, and a section is kept when that text occurs
     * anywhere in its lower-cased name.
     */
    public void setFilter(String filter) {
        this.filter = filter;

        List list = new ArrayList<AdlSection>();
        if (filter == null || filter.length() <= 0) {
            for (AdlSection a : (List<AdlSection>) source.getSubsections()) {
                list.add(a);
            }
        } else {
            // For example, "  Map " becomes "map" and matches a section named "Site Maps".
            filter = filter.trim().toLowerCase();

            for (AdlSection a : (List<AdlSection>) source.getSubsections()) {
                // Nameless sections drop out only while a filter is active. They are kept when
                // there is no filter.
                if (a.getName() == null) continue;
                if (a.getName().toLowerCase().indexOf(filter) >= 0) {
                    list.add(a);
                }
            }
        }

        this.rows = groupByCategory(list);
        // Must run after rows is assigned, because hasAnyImage scans the new rows.
        hideImages = !hasAnyImage();

        notifyDataSetChanged();
    }

    /**
     * Groups sections by their screen-category value while keeping the source order within each
     * group. For example, A with no category, B in "news", C in "events" and D in "news" give the
     * rows A, header "events", C, header "news", B, D.
     */
    private static List<AdlListRow> groupByCategory(List list) {
        List<AdlSection> noCategory = new ArrayList<AdlSection>();
        Map<String, List<AdlSection>> categories = new HashMap<String, List<AdlSection>>();
        for (AdlSection a : (List<AdlSection>) list) {
            String category = a.get("screen-category");
            if (category == null || category.equals("")) {
                noCategory.add(a);
            } else {
                List<AdlSection> catList = categories.get(category);
                if (catList == null) {
                    catList = new ArrayList<AdlSection>();
                    categories.put(category, catList);
                }
                catList.add(a);
            }
        }

        String[] categoryKeys = new String[categories.size()];
        int index = 0;
        for (String key : categories.keySet()) {
            categoryKeys[index++] = key;
        }
        // Uses natural String order, which is case-sensitive, so "News" sorts before "events".
        Arrays.sort(categoryKeys);

        List<AdlListRow> rows = new ArrayList<AdlListRow>();
        for (AdlSection a : noCategory) {
            rows.add(new AdlListRow(a));
        }
        for (String category : categoryKeys) {
            rows.add(new AdlListRow(category));
            for (AdlSection a : categories.get(category)) {
                rows.add(new AdlListRow(a));
            }
        }

        return rows;
    }

    /**
     * Returns true once any section row has a non-empty portrait or landscape icon. Header rows
     * are skipped.
     */
    private boolean hasAnyImage() {
        for (AdlListRow row : rows) {
            if (row.getAdl() == null) continue;
            AdlSection a = row.getAdl();
            if ((a.getIconPortrait() != null && !a.getIconPortrait().equals(""))
                    || (a.getIconLandscape() != null && !a.getIconLandscape().equals(""))) return true;
        }

        return false;
    }
}
