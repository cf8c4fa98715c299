package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.NoNetworkException;

/**
 * Background task to support some action that affects one or more nodes.
 */
abstract class NodeTask extends BackgroundTask {
	protected AdlSection adlScreen;
	protected DrupalNode node;
	protected String voteValue;
	/**
	 * If set, a 'No network' error is just logged and the task is applied anyway instead of 
	 * producing a toast error message.
	 */
	protected boolean networkFailed;
	
	
	public NodeTask(AdlSection adlScreen, DrupalNode node, String voteValue) {
		this.adlScreen = adlScreen;
		this.node = node;
		this.voteValue = voteValue;
	}
	
	
	/** Applies the result of the task to a set of actions. */
	public abstract void applyTo(NodeActions actions);

	@Override
	public final void deliverResult(Activity activity) {
		// applyTo runs only on success, or on NoNetworkException when networkFailed is set. Any
		// other error shows only a toast, and the listener is not notified.
		if (getError() == null) {
			// Apply update to an instance of the actions.
			applyTo(getActionsFrom(activity));
			
		} else if (networkFailed && getError() instanceof NoNetworkException) {
			// Apply action even when there is no network.
			Log.w(NodeActions.logTag, "Operation failed due to lack of network access.  Ignored.");
			applyTo(getActionsFrom(activity));			
			
		} else {
			// Some other error, or network failures are not being ignored
			Toast.makeText(activity, "Error: " + ErrorMessages.getUserMessage(getError()), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Results can only be delivered to a DrupalNodeListActivity. Any other activity throws here,
	 * even when the task itself succeeded.
	 */
	private static NodeActions getActionsFrom(Activity activity) {
		if (!(activity instanceof DrupalNodeListActivity)) {
			throw new IllegalStateException("Cannot determine actions from activity " + activity);
		}
		return ((DrupalNodeListActivity) activity).getActions(); 
	}
}
