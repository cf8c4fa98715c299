/*
 * Feeds a list view with DrupalNode rows. A full node list is kept beside a visible list, which is
 * built by a case-insensitive text match on title or summary and then ordered by NodeComparator.
 * Each change to the nodes, the filter or the sort key rebuilds or reorders the visible list
 * before notifyDataSetChanged, and the view reads only visibleNodes. getView fills a row with an
 * icon, a recency label, the title and summary, a published date in UTC, a star rating, and rating
 * and view counts. NodeComparator reads sortBy directly from this adapter on every comparison.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class DrupalNodeAdapter extends BaseAdapter {

    /**
     * Supplies the image loader used for row icons.
     */
    final DrupalNodeListActivity activity;
    private LayoutInflater inflater;
    private DateFormat dateFormat;
    /**
     * The full list as given to setNodes; it stays null until the first load, and while it is null
     * the visible list is empty. replaceNode edits it in place.
     */
    private List nodes;
    /**
     * What the view shows: each time a new list built by filterNodes, then reordered in place by
     * sortNodes.
     */
    private List visibleNodes;
    /**
     * The last filter text, kept so that setNodes and replaceNode can apply it again.
     */
    private String filter;
    /**
     * Sort key read by NodeComparator: 0 title, 1 page views, 2 rating, 3 creation time only;
     * sorting with any other value throws. It starts at 0.
     */
    int sortBy;

    public DrupalNodeAdapter(DrupalNodeListActivity activity, Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = new SimpleDateFormat("MMM d, yyyy, h:mm aa");
        this.visibleNodes = new ArrayList();
        // nodes is still null here, so this only sets up an empty visible list.
        this.filterNodes((String) null);
    }

    @Override
    public final int getCount() {
        return this.visibleNodes.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.visibleNodes.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions in the visible list, so they shift whenever the filter or the sort
        // order changes.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = this.inflater.inflate(LayoutIds.drupal_node_item, parent, false);
        }

        DrupalNode node = (DrupalNode) this.visibleNodes.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(ViewIds.node_icon);
        this.activity.getImageLoader().loadImage(iconView, node.getIconUrl());
        ((TextView) convertView.findViewById(ViewIds.node_recency)).setText(recencyLabel(node));
        ((TextView) convertView.findViewById(ViewIds.node_title)).setText(node.getTitle());
        ((TextView) convertView.findViewById(ViewIds.node_summary)).setText(node.getSummary());
        TextView publishedView = (TextView) convertView.findViewById(ViewIds.node_published);
        // The date falls back from published to changed to created; when all three are null the
        // published line is hidden.
        Date pubDate = node.getPublished();
        if (pubDate == null) {
            pubDate = node.getChanged();
        }

        if (pubDate == null) {
            pubDate = node.getCreated();
        }
        
        if (pubDate != null) {
            publishedView.setVisibility(View.VISIBLE);
            TimeZone utc = TimeZone.getTimeZone("UTC");
            // Dates are always shown in UTC, not device time, and the shared formatter is set to
            // UTC again for every row.
            this.dateFormat.setTimeZone(utc);
            publishedView.setText("Published: " + this.dateFormat.format(pubDate));
        } else {
            publishedView.setVisibility(View.GONE);
        }

        ((RatingBar) convertView.findViewById(ViewIds.node_rating)).setRating((float) (node.getRating() / 20.0));
        TextView ratingsView = (TextView) convertView.findViewById(ViewIds.node_stats);
        int ratings = node.getRatingCount();
        int views = node.getPageViews();
        // Singular words are used only for exactly 1; for example, 1 rating and 0 views reads "(1
        // rating) 0 views".
        ratingsView.setText("(" + ratings + " " + (ratings == 1 ? "rating" : "ratings") + ") " + views + " " + (views == 1 ? "view" : "views"));
        return convertView;
    }

    public final void setFilter(String filter) {
        this.filter = filter;
        // filterNodes also sorts, so the new visible list is already in order.
        this.filterNodes(filter);
        this.notifyDataSetChanged();
    }

    public final List getNodes() {
        return nodes;
    }

    public final void setNodes(List nodes) {
        this.nodes = nodes;
        // Applies the current filter to the new list, so a search survives a reload.
        this.filterNodes(this.filter);
        this.notifyDataSetChanged();
    }

    public final int getSortBy() {
        return sortBy;
    }

    public final void setSortBy(int sortBy) {
        // Sorts again only when the key really changes; the visible set stays the same and is only
        // reordered.
        if (this.sortBy != sortBy) {
            this.sortBy = sortBy;
            this.sortNodes();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Matches on nid with equals and replaces only the first match in the full list, then rebuilds
     * the visible list so that the filter and order still hold. If nothing matches, nothing
     * changes. nodes must already be set.
     */
    public final void replaceNode(DrupalNode newNode) {
        int i = 0;

        while (i < this.nodes.size()) {
            if (((DrupalNode) this.nodes.get(i)).getNid().equals(newNode.getNid())) {
                this.nodes.set(i, newNode);
                this.filterNodes(this.filter);
                this.notifyDataSetChanged();
                break;
            }

            ++i;
        }

    }

    private void filterNodes(String filter) {
        List filtered = new ArrayList();
        if (this.nodes != null) {
            // A null or empty filter shows every node. The length check runs on the untrimmed
            // text, so a filter of only spaces trims to "", which every non-null title or summary
            // contains.
            if (filter != null && filter.length() > 0) {
                String lc = filter.trim().toLowerCase();
                for (Object item : this.nodes) {
                    DrupalNode node = (DrupalNode) item;
                    if (node.getTitle() != null && node.getTitle().toLowerCase().contains(lc)
                            || node.getSummary() != null && node.getSummary().toLowerCase().contains(lc)) {
                        filtered.add(node);
                    }
                }
            } else {
                for (Object item : this.nodes) {
                    DrupalNode node = (DrupalNode) item;
                    filtered.add(node);
                }
            }
        }

        // A new list replaces the old one instead of editing it.
        this.visibleNodes = filtered;
        this.sortNodes();
    }

    private void sortNodes() {
        // Copies to an array, sorts it and refills visibleNodes in that order. Arrays.sort on
        // objects is stable, so nodes that compare equal keep their filtered order.
        DrupalNode[] nodeArray = (DrupalNode[]) this.visibleNodes.toArray(new DrupalNode[this.visibleNodes.size()]);
        Arrays.sort(nodeArray, new NodeComparator(this));
        this.visibleNodes.clear();
        for (DrupalNode n : nodeArray) {
            this.visibleNodes.add(n);
        }

    }

    /**
     * Returns "New" if the node was created within the interval, or else "Updated" if it changed
     * within it, or else "". For example, a setting of "7" gives 604800000 ms, so a node created 3
     * days ago is New. A missing, empty or non-numeric setting gives no label. Created is checked
     * first, so a node that is both new and changed reads New.
     */
    private static String recencyLabel(DrupalNode node) {
        // The interval setting is given in days
        String intervalSetting = AdlApp.getInstance().getAdlGroup().get("recencyalertinterval");
        if (intervalSetting != null && !intervalSetting.equals("")) {
            try {
                long intervalMillis = Long.parseLong(intervalSetting) * 24L * 60L * 60L * 1000L;
                long now = System.currentTimeMillis();
                Date created = node.getCreated();
                Date changed = node.getChanged();
                if (created != null && now - created.getTime() < intervalMillis) {
                    return "New";
                }

                if (changed != null && now - changed.getTime() < intervalMillis) {
                    return "Updated";
                }
            } catch (NumberFormatException e) {
            }
        }

        return "";
    }
}
