package com.dalralia.android.common.adl.ui.drupal;

/**
 * Notified when an action has changed a node.
 */
public interface NodeActionListener {
    void onNodeUpdated(DrupalNode node);
}
