/*
 * Builds an RssFeedConfig for a list-style name. The name is matched case-insensitively against
 * three known styles, and a null or unknown name keeps the default row layout. The icon is cleared
 * to 0 before the style is checked, so only notificationLayout ends up with a placeholder icon.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ResourceIds;

import java.text.SimpleDateFormat;

public final class RssFeedConfigFactory {
    private static RssFeedConfigFactory instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static RssFeedConfigFactory getInstance() {
        if (instance == null) {
            instance = new RssFeedConfigFactory();
        }
        return instance;
    }

    public static RssFeedConfig createConfig(String listStyle) {
        RssFeedConfig config = new RssFeedConfig();

        config.setIconLayoutId(0);

        if (listStyle != null) {
            if (listStyle.equalsIgnoreCase("iconTitleLayout")) {
                config.setLayoutId(LayoutIds.rss_item_icon_title);
            } else if (listStyle.equalsIgnoreCase("dateTitleLayout")) {
                config.setLayoutId(LayoutIds.rss_item_date_title);
                config.setDateFormat(new SimpleDateFormat("MM/dd/yyyy"));
            } else if (listStyle.equalsIgnoreCase("notificationLayout")) {
                config.setIconLayoutId(ResourceIds.notification_icon);
            }
        }

        return config;
    }
}
