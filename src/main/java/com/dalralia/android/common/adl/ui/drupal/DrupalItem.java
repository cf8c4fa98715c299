package com.dalralia.android.common.adl.ui.drupal;

/**
 * One content type of the grid: its icon, label and term ID.
 */
final class DrupalItem {
    private final String iconUrl;
    private final String label;
    private final String tid;

    DrupalItem(String iconUrl, String label, String tid) {
        this.iconUrl = iconUrl;
        this.label = label;
        this.tid = tid;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getLabel() {
        return this.label;
    }

    public String getTid() {
        return this.tid;
    }
}
