/*
 * Feeds a ListView with the items of a FeedResult, shown in pages. setFeed and setQuery each
 * rebuild the rows: matchingFeeds picks items by the current query and filter, and groupByKey
 * turns them into item rows and header rows. Both then recompute hideIcons and visibleCount from
 * those rows and tell the list to redraw. nextPage keeps the same rows and only widens
 * visibleCount. getView draws one of three row kinds from rows, visibleCount and the config: a
 * header, an item, or a trailing "more" row. Until setFeed receives a non-null result, rows stays
 * empty.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RssFeedAdapter extends BaseAdapter {
    /**
     * Supplies the image loader used when drawing icons.
     */
    final RssFeedListActivity activity;

    private Bundle extras;
    private RssFeedConfig config;
    private FeedResult feed;
    private int pageSize;
    private int pageNumber;
    private String query;
    private LayoutInflater inflater;
    /**
     * RssFeedRow objects built by groupByKey; each rebuild replaces the whole list rather than
     * changing it in place.
     */
    private List rows;
    /**
     * Number of leading rows shown, headers included; the "more" row is extra.
     */
    private int visibleCount;
    private boolean hideIcons;

    /**
     * Compared in milliseconds with each item's date getTime(); neither this field nor useLastRead
     * is assigned in this class.
     */
    long lastReadTime;
    boolean useLastRead;
    /**
     * Scheme passed to FeedItem.findTermByScheme to pick each item's group.
     */
    private String groupKey;

    public RssFeedAdapter(RssFeedListActivity activity, Context context, Bundle extras, RssFeedConfig config, int pageSize, String groupKey) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.extras = extras;
        this.config = config;
        this.pageSize = pageSize;
        this.pageNumber = 1;
        // Set before any rows exist; rows is still empty, so hasMorePages is false and getCount
        // returns 0.
        this.visibleCount = pageSize;

        rows = new ArrayList();

        this.groupKey = groupKey;
    }

    /**
     * Counts item rows across all rows, not just the visible ones; header rows have no feed and
     * are skipped.
     */
    public final int countFeedItems() {
        int count = 0;
        for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
            RssFeedRow row = (RssFeedRow) iter.next();
            if (row.getFeed() != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final int getCount() {
        // The extra position is the "more" row. For example, with 25 item rows and visibleCount
        // 10, the count is 11 and position 10 is the "more" row.
        return hasMorePages() ? visibleCount + 1 : rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 2 is the "more" row at index visibleCount, type 0 is a header and type 1 is an
        // item; the "more" check comes first because that index may be past the end of rows.
        return hasMorePages() && position == visibleCount ? 2 : ((RssFeedRow) rows.get(position)).isHeader() ? 0 : 1;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Headers can't be clicked; items and the "more" row can.
        return getItemViewType(position) != 0;
    }

    @Override
    public final int getViewTypeCount() {
        // Declaring all three types lets the ListView hand getView only a convertView that was
        // inflated for the same type.
        return 3;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        switch (getItemViewType(position)) {
            case 0:
                v = convertView != null ? convertView : inflater.inflate(LayoutIds.rss_group_header, parent, false);
                String header = ((RssFeedRow) rows.get(position)).getHeader();
                ((TextView) v.findViewById(ViewIds.group_title)).setText(header);
                break;
            case 1:
                v = convertView != null ? convertView : inflater.inflate(config.getLayoutId(), parent, false);
                FeedItem feed = ((RssFeedRow) rows.get(position)).getFeed();

                ImageView icon = (ImageView) v.findViewById(ViewIds.icon);
                if (icon != null) {
                    // The recycled view is reset to the config's placeholder icon before its
                    // visibility is chosen for this item.
                    activity.getImageLoader().cancelImage(icon);
                    icon.setImageResource(config.getIconLayoutId());

                    // Here only items newer than lastReadTime show the icon; older ones keep its
                    // space as INVISIBLE. An item with no date is treated as already read.
                    if (useLastRead) {
                        if (feed.getDate() != null && lastReadTime < feed.getDate().getTime()) {
                            icon.setVisibility(View.VISIBLE);

                            // Without a "notification-icon" property, a new item shows the
                            // placeholder set above.
                            String iconProperty = AdlApp.getInstance().getAdlDefinition().getProperty("notification-icon");
                            if (iconProperty != null) {
                                activity.getImageLoader().loadImage(icon, iconProperty);
                            }
                        } else {
                            icon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // GONE, unlike INVISIBLE, gives the icon's space back to the row.
                        if (hideIcons) {
                            icon.setVisibility(View.GONE);
                        } else if (feed.getPicture() != null && !feed.getPicture().equals("")) {
                            icon.setVisibility(View.VISIBLE);
                            activity.getImageLoader().loadImage(icon, feed.getPicture());
                        }
                    }
                }

                TextView titleView = (TextView) v.findViewById(ViewIds.title);
                TextView descriptionView = (TextView) v.findViewById(ViewIds.description);

                if (titleView != null) {
                    String title = feed.getName();

                    // The stripped description stands in for a missing title only when the layout
                    // has no description view to show it.
                    if ((title == null || title.equals("")) && descriptionView == null) {
                        title = StringUtils.stripTags(feed.getDescription());
                    }

                    if (title == null || title.equals("")) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(title);
                    }
                }
                if (descriptionView != null) {
                    if (feed.getDescription() == null || feed.getDescription().length() <= 0) {
                        descriptionView.setVisibility(View.GONE);
                    } else {
                        descriptionView.setVisibility(View.VISIBLE);
                        descriptionView.setText(StringUtils.stripTags(feed.getDescription()));
                    }
                }
                TextView dateView = (TextView) v.findViewById(ViewIds.date);
                if (dateView != null) {
                    if (feed.getDate() != null) {
                        dateView.setVisibility(View.VISIBLE);
                        // With the default config, the date reads like "3:05 PM 14/02/2020"
                        // followed by the zone; dateTitleLayout uses month/day/year.
                        dateView.setText(config.getDateFormat().format(feed.getDate()));
                    } else {
                        dateView.setVisibility(View.GONE);
                    }
                }
                TextView authorView = (TextView) v.findViewById(ViewIds.author);
                if (authorView != null) {
                    if (feed.getAuthor() == null || feed.getAuthor().length() <= 0) {
                        authorView.setVisibility(View.GONE);
                    } else {
                        authorView.setVisibility(View.VISIBLE);
                        authorView.setText(feed.getAuthor());
                    }
                }
                break;
            case 2:
                v = convertView != null ? convertView : inflater.inflate(LayoutIds.rss_more, parent, false);
                ((TextView) v.findViewById(ViewIds.more_status)).setText("Total: " + rows.size() + ", Remaining: " + (rows.size() - visibleCount));
                break;
            default:
                v = convertView;
                Log.w(RssFeedListActivity.TAG, "Unknown item type: " + getItemViewType(position));
        }

        return v;
    }

    public final void nextPage() {
        // The rows are not rebuilt. For example, with pageSize 10, page 2 lets updateVisibleCount
        // show rows up to the 20th item.
        pageNumber++;
        updateVisibleCount();
        notifyDataSetChanged();
    }

    public final void setQuery(String query) {
        this.query = query;
        pageNumber = 1;
        rows = groupByKey(groupKey, matchingFeeds(query));
        // hasAnyImage reads rows, so rows must be rebuilt before this line. Icons are hidden only
        // when no item has a picture and the config has no placeholder icon (0).
        hideIcons = !hasAnyImage() && config.getIconLayoutId() == 0;
        // Must follow the rebuild, because the count walks the new rows.
        updateVisibleCount();
        notifyDataSetChanged();
    }

    public final void setFeed(FeedResult feed) {
        this.feed = feed;
        pageNumber = 1;
        rows = groupByKey(groupKey, matchingFeeds(query));
        hideIcons = !hasAnyImage() && config.getIconLayoutId() == 0;
        updateVisibleCount();
        notifyDataSetChanged();
    }

    private boolean hasMorePages() {
        // The visibleCount > 0 test covers pageSize 0: the item budget is 0, visibleCount stays 0,
        // and getCount returns all rows with no "more" row.
        return visibleCount > 0 && visibleCount < rows.size();
    }

    private List matchingFeeds(String query) {
        List feeds = new ArrayList();
        if (feed != null) {
            // The length test runs before trim, so a query of only spaces becomes "", which every
            // non-null name, description or author contains.
            if (query != null && query.length() > 0) {
                String lcase = query.trim().toLowerCase();

                FeedItem[] items = feed.getItems();
                for (int i = 0, l = items.length; i < l; i++) {
                    FeedItem item = items[i];
                    // The filter only applies to the title match.
                    if (((config.getFilter() == null || config.getFilter().accept())
                            && item.getName() != null && item.getName().toLowerCase().contains(lcase))
                            || (item.getDescription() != null && item.getDescription().toLowerCase().contains(lcase))
                            || (item.getAuthor() != null && item.getAuthor().toLowerCase().contains(lcase))) {
                        feeds.add(item);
                    }
                }
            } else {
                FeedItem[] items = feed.getItems();
                for (int i = 0, l = items.length; i < l; i++) {
                    FeedItem item = items[i];
                    // With no query, each item is kept only if the filter accepts; accept takes no
                    // arguments, so it is called the same way for every item.
                    if (config.getFilter() == null || config.getFilter().accept()) {
                        feeds.add(item);
                    }
                }
            }
        }
        return feeds;
    }

    private void updateVisibleCount() {
        // Example with pageSize 2 on page 1 and rows [H, A, B, H2, C]: H brings visibleCount to 1,
        // A to 2 and B to 3, which spends the budget of 2 items. The loop then stops, so H2 and C
        // stay hidden and visibleCount is 3.
        int numItems = pageSize * pageNumber;

        visibleCount = 0;
        // visibleCount counts rows, headers too; it stops once the item budget is spent.
        for (Iterator iter = rows.iterator(); iter.hasNext() && numItems > 0; ) {
            RssFeedRow row = (RssFeedRow) iter.next();
            visibleCount++;
            if (!row.isHeader()) {
                numItems--;
            }
        }
    }

    // Ungrouped items come first, then each group under a header, groups sorted by value.
    private static List groupByKey(String key, List feeds) {
        List out = new ArrayList();

        Map<String, List> pictures = new HashMap<String, List>();
        for (Iterator iter = feeds.iterator(); iter.hasNext(); ) {
            FeedItem feed = (FeedItem) iter.next();
            // Items whose term for the scheme is null or empty stay ungrouped. Within the
            // ungrouped list and within each group, items keep their feed order.
            String internalKey = feed.findTermByScheme(key);

            if (internalKey == null || internalKey.equals("")) {
                out.add(feed);
            } else {
                List pictureList = pictures.get(internalKey);
                if (pictureList == null) {
                    pictureList = new ArrayList();
                    pictures.put(internalKey, pictureList);
                }
                pictureList.add(feed);
            }
        }

        String[] keys = new String[pictures.size()];
        int index = 0;
        for (Iterator iter = pictures.keySet().iterator(); iter.hasNext(); ) {
            keys[index++] = (String) iter.next();
        }
        // Sorting the keys fixes the group order, whatever order the HashMap iterates in.
        Arrays.sort(keys);

        // Example: A (no term), B ("z"), C ("a") and D ("z") become rows A, header "a", C, header
        // "z", B, D.
        List rows = new ArrayList();
        for (Iterator iter = out.iterator(); iter.hasNext(); ) {
            rows.add(new RssFeedRow((FeedItem) iter.next()));
        }
        for (int i = 0; i < keys.length; i++) {
            rows.add(new RssFeedRow(keys[i]));

            List pictureList = pictures.get(keys[i]);
            for (Iterator iter = pictureList.iterator(); iter.hasNext(); ) {
                rows.add(new RssFeedRow((FeedItem) iter.next()));
            }
        }

        return rows;
    }

    private boolean hasAnyImage() {
        for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
            RssFeedRow row = (RssFeedRow) iter.next();
            // A picture counts only if it is non-null and non-empty, the same test getView uses
            // before loading it.
            if (row.getFeed() != null && row.getFeed().getPicture() != null && !row.getFeed().getPicture().equals("")) {
                return true;
            }
        }

        return false;
    }
}
