/*
 * Loads nodes in the background through DrupalNodeService for a section, path and key, then hands
 * the result to the list activity. On success the adapter gets the nodes and the activity may
 * auto-select a single entry. On error a user-facing message is shown instead.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.util.List;

final class NodeLoadTask extends BackgroundTask {

    private AdlSection source;
    private String path;
    private String key;
    /**
     * Passed unchanged to selectNodes.
     */
    private boolean refresh;
    private List nodes;

    public NodeLoadTask(AdlSection source, String path, String key, boolean refresh) {
        this.source = source;
        this.path = path;
        this.key = key;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        DrupalNodeService dns = new DrupalNodeService(this.source);
        this.nodes = dns.selectNodes(this.path, this.key, this.refresh);
    }

    @Override
    public final void deliverResult(Activity act) {
        // The delivering activity must be a DrupalNodeListActivity. The nodes from run are used
        // only when no error was recorded.
        DrupalNodeListActivity a = (DrupalNodeListActivity) act;
        if (this.getError() == null) {
            a.adapter.setNodes(this.nodes);
            a.autoSelectSingle();
        } else {
            DrupalNodeListActivity.showError(a, ErrorMessages.getUserMessage(this.getError()));
        }

    }
}
