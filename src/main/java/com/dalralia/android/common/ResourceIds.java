/*
 * Gives the code one place to get drawable resource ids: each field copies an id from the
 * generated R.drawable class.
 */
package com.dalralia.android.common;

/** Maps the code's drawable names to R.drawable. */
public final class ResourceIds {

    /**
     * Private so no instance is made; only the static constants are used.
     */
    private ResourceIds() {
    }

    /**
     * Field names do not always match the drawable's file name, so check the right-hand side
     * before reusing a field.
     */
    public static final int badgeBackground = R.drawable.badge_background;
    public static final int clickableBackground = R.drawable.clickable_background;
    public static final int comingSoon = R.drawable.coming_soon;
    public static final int focusForeground = R.drawable.focus_foreground;
    public static final int image_broken = R.drawable.image_broken;
    public static final int image_placeholder = R.drawable.image_placeholder;
    public static final int leaderboardIcon = R.drawable.leaderboard_icon;
    /**
     * notification_icon and notificationIcon point to different drawables (notification_icon and
     * ic_notification), so the two fields cannot replace each other.
     */
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int notificationIcon = R.drawable.ic_notification;
    public static final int notificationsRead = R.drawable.notifications_read;
    public static final int notificationsUnread = R.drawable.notifications_unread;
    public static final int quantityBadge = R.drawable.quantity_badge;
    public static final int rss_item_icon = R.drawable.rss_item_icon;
    public static final int tab_community = R.drawable.tab_community;
    public static final int tab_feedback = R.drawable.tab_feedback;
    public static final int tab_post = R.drawable.tab_post;
}
