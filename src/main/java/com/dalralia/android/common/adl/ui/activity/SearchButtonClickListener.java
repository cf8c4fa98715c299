/*
 * Trims surrounding whitespace from the search field and passes the text to loadSearchUrl on its
 * SearchWebActivity. Nothing else is checked, so the text passed on can be empty.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

final class SearchButtonClickListener implements View.OnClickListener {
    final SearchWebActivity activity;

    SearchButtonClickListener(SearchWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String url = activity.searchField.getText().toString().trim();
        activity.loadSearchUrl(url);
    }
}
