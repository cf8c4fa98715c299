/*
 * One adapter row: either a section or a category header. The two are told apart only by whether
 * the section is null, so a row built with a null section also counts as a header.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.adl.AdlSection;

final class AdlListRow {
    private AdlSection adl;

    private String category;

    public AdlListRow(AdlSection adl) {
        this.adl = adl;
    }

    public AdlListRow(String category) {
        this.category = category;
    }

    public boolean isCategory() {
        return adl == null;
    }

    public AdlSection getAdl() {
        return adl;
    }

    public String getCategory() {
        return category;
    }
}
