/*
 * Gives code outside the resource package one place to get menu resource ids: each field copies an
 * id from the generated R.menu class, and the class holds nothing else.
 */
package com.dalralia.android.common;

/** Maps the code's menu names to R.menu. */
public final class MenuIds {

    /**
     * Private so the class is never instantiated; it only holds static constants.
     */
    private MenuIds() {
    }

    /**
     * Each field name is the code's name for a menu, and the right-hand side is the menu's XML
     * file name; removing or renaming a menu file breaks compilation here.
     */
    public static final int binderContext = R.menu.binder_context;
    public static final int binderOptions = R.menu.binder_options;
    public static final int config_list_context = R.menu.config_list_context;
    public static final int config_list_options = R.menu.config_list_options;
    public static final int drupal_node_context = R.menu.drupal_node_context;
    public static final int drupal_node_list = R.menu.drupal_node_list;
    public static final int edit_config = R.menu.edit_config;
    public static final int home = R.menu.home;
    public static final int itemListPicker = R.menu.item_list_picker;
    public static final int listScreenMenu = R.menu.list_screen_menu;
    public static final int messageContext = R.menu.message_context;
    public static final int messageOptions = R.menu.message_options;
    public static final int rssFeedItemMenu = R.menu.rss_feed_item_menu;
    public static final int rssFeedListMenu = R.menu.rss_feed_list_menu;
    public static final int searchPluginMenu = R.menu.search_plugin_menu;
    public static final int set_account_app = R.menu.set_account_app;
    public static final int setAppletMenu = R.menu.set_applet_menu;
    public static final int top_item_context = R.menu.top_item_context;
    public static final int treePluginMenu = R.menu.tree_plugin_menu;
    public static final int web_share = R.menu.web_share;
}
