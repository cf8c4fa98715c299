/*
 * Holds the display settings the RSS list adapter reads: the row layout, the date format, the
 * placeholder icon resource and an optional item filter. The constructor sets the defaults, and
 * RssFeedConfigFactory.createConfig then adjusts them for a named list style.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.IconResources;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class RssFeedConfig {
    private int layoutId;
    private int titleLayoutId;
    private DateFormat dateFormat;
    private int columnCount;
    private int pageSize;
    private int iconLayoutId;
    private RssItemFilter filter;

    public RssFeedConfig() {
        layoutId = LayoutIds.rss_item;
        titleLayoutId = LayoutIds.rss_title;
        // A 12-hour time with an AM/PM marker, then day/month/year and the time zone.
        dateFormat = new SimpleDateFormat("h:mm a dd/MM/yyyy z");
        columnCount = 2;
        pageSize = IconResources.resId;
        // The adapter treats 0 here as no placeholder icon, which lets it hide icons entirely when
        // no item has a picture.
        iconLayoutId = ResourceIds.rss_item_icon;
    }

    public final int getLayoutId() {
        return layoutId;
    }

    public final void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public final int getTitleLayoutId() {
        return titleLayoutId;
    }

    public final DateFormat getDateFormat() {
        return dateFormat;
    }

    public final void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * No member of this class assigns filter, so this returns null unless it is set another way;
     * the adapter then accepts every item.
     */
    public final RssItemFilter getFilter() {
        return filter;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final int getIconLayoutId() {
        return iconLayoutId;
    }

    public final void setIconLayoutId(int iconLayoutId) {
        this.iconLayoutId = iconLayoutId;
    }
}
