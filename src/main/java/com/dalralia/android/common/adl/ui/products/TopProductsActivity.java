/*
 * Shows the product list with two radio buttons that choose a scope, keeps the chosen scope across
 * recreation, and starts the background product fetch. ProductListLoader later fills the adapter
 * or shows an error, and the scope listeners change the adapter's scope when a button is checked.
 */
package com.dalralia.android.common.adl.ui.products;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

public class TopProductsActivity extends AdlListActivity {

    /**
     * Bundle key under which the selected scope is saved and restored.
     */
    private static final String scopeProp = "scope";
	ProductListAdapter adapter;
    private TextView emptyView;

    @Override
    public final int getLayoutId() { return LayoutIds.topProducts; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showLoading();
        
        final int scope;
        // A fresh start, or a saved bundle without the key, gives scope 1.
        if (savedInstanceState != null)
            scope = savedInstanceState.getInt(scopeProp, 1);
        else
            scope = 1;
        final RadioButton rb1 = (RadioButton)findViewById(ViewIds.scopeOneButton);
        // Each button is checked before its listener is attached, so restoring the selection does
        // not call setScope.
        rb1.setChecked(scope == 1);
        rb1.setOnCheckedChangeListener(new ScopeOneCheckedListener(this));

        final RadioButton rb2 = (RadioButton)findViewById(ViewIds.scopeTwoButton);
        rb2.setChecked(scope == 2);
        rb2.setOnCheckedChangeListener(new ScopeTwoCheckedListener(this));

        ListView lv = (ListView)findViewById(android.R.id.list);
        // The adapter is created with the restored scope already applied, so no listener call is
        // needed here.
        adapter = new ProductListAdapter(this, this, scope);
		lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new ProductItemClickListener(this));

        emptyView = (TextView)findViewById(android.R.id.empty);
    	showEmptyMessage();
    	
        dispatchAction(new ProductListLoader(), "Loading");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the adapter's current scope lets onCreate restore the same radio selection and
        // adapter scope.
        outState.putInt(scopeProp, adapter.getScope());
	}

    //
    // UI helper methods.
    //
	
	final void showLoading() {
        findViewById(ViewIds.listContainer).setVisibility(View.VISIBLE);
        findViewById(ViewIds.errorContainer).setVisibility(View.GONE);
	}

    final void showEmptyMessage() {
        emptyView.setText("No Products");
    }

}
