package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.xmlrpc.XmlRpcValue;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support for user actions on a node such as viewing details, rating, downloading, etc.
 */
public class NodeActions {
	/**
	 * Tag shared with the node tasks for their log output.
	 */
	static final String logTag = NodeActions.class.getName();
	// Incoming
	Activity activity;
	AdlSection adlScreen;
	NodeActionListener listener;
	// State
	DrupalNode currentNode;
	
	
	/** Creates the operations. */
	public NodeActions(Activity activity, AdlSection adlScreen) {
		// Tasks start only when the activity is an AdlActivity, AdlListActivity or AdlTabActivity.
		// Their results reach only a DrupalNodeListActivity. Any other activity raises
		// IllegalStateException.
		this.activity = activity;
		this.adlScreen = adlScreen;
	}
    
    /** Sets the listener to be notified of changes to each node. */
    public final void setListener(NodeActionListener listener) {
    	this.listener = listener;
    }
	
    
    // ------------------------------ Standard ------------------------------
    
	/** The "details" and "download" operations are always provided. */
	public static boolean isSupported() {
		return true;
	}

	
    // ------------------------------ Details ------------------------------
    
	/** 
	 * Opens a node after recording a page view in a background task.
	 * @param node the node to load.
	 * @param finishAfter true if the node being loaded should cause the current activity to finish.
	 */
	public final void loadNode(DrupalNode node, boolean finishAfter) {
		// Every user action is gated on the licence check for this section. If the check fails,
		// nothing else happens.
		if (checkAccess()) {
			startTask(new OpenNodeTask(adlScreen, node, finishAfter), "Loading");
		}
	}
	
	
	// ------------------------------ Rating ------------------------------
	
	/** Permits rating a node. */
	public static boolean canRate() {
		return true;
	}

	/** Rates a node by prompting the user. */
	public final void showRatingDialog(DrupalNode node) {
		boolean hasRated = false;
		if (checkAccess()) {
			// Have we already posted a rating?
			String nids = AdlApp.getInstance().getPrefs().getString("drupalnidsrated", null);
			// The rated list is a comma-separated string of nids that RateNodeTask appends to.
			// Entries are trimmed before comparing, so "12, 40" matches nid "40".
			if (nids != null) {
				String[] nidArray = nids.split(",");
				for (String nid : nidArray) {
					if (node.getNid().equals(nid.trim())) {
						hasRated = true;
						break;
					}
				}
			}
			// Allow the rating
			if (hasRated) {
				Toast.makeText(activity, 
						"You have already posted a rating for this content", 
						Toast.LENGTH_LONG).show();
				
			} else {
				// The dialog's save button rates currentNode, so it must be set before the dialog
				// is shown. saveState keeps it across rotation.
				this.currentNode = node;
				// Rating dialog
				activity.showDialog(1001);
			}			
		}
		
	}

	
	// ------------------------------ Download ------------------------------
	
	/** Permits downloading a particular node. */
	public static boolean isUnlocked(DrupalNode node) {
		// Downloading is prohibited from secured nodes.
		return !node.isSecureDocument();
	}

	/** 
	 * Sends a link to the node to your email client so that you can use your own browser or 
	 * download later.
	 */
	public final void openMedia(DrupalNode node) {
		if (checkAccess()) {
			String body;
			if (node.isVideo()) {
				body = "Please click on the following link to play the video.\n" + node.getBody();
			} else {
				body = "Please click on the following link to view the document.\n" + node.getBody();
			}
			AdlApp.getInstance().sendEmail(activity, node.getTitle(), body);
		}
	}

	
	// ------------------------------ Feedback ------------------------------
	
	/** Tests if feedback is configured for this ADL section. */
	public final boolean hasFeedbackUrl() {
		// An absent value and an empty value both count as not configured.
		String url = adlScreen.get("feedback-url");
		if (url == null || url.equals("")) {
			return false;
		}
		return true;
	}
	
	/** Launches a web page for the feedback URL configured for this ADL section. */
	public final void sendFeedback(DrupalNode node) {
		if (checkAccess()) {
			// Append GET parameters to API to guide the feedback.
			StringBuilder builder = new StringBuilder(String.valueOf(adlScreen.get("feedback-url")));
			// Call only when hasFeedbackUrl() is true, because String.valueOf turns a missing URL
			// into the text "null". The configured URL must carry no query string of its own,
			// since "?" is appended.
			builder.append("?info=").append(URLEncoder.encode(node.getTitle() != null ? node.getTitle() : ""));
			builder.append("&email=").append(URLEncoder.encode(
					AdlApp.getInstance().getPrefs().getString("email", "")));
			builder.append("&phone=").append(URLEncoder.encode(
					AdlApp.getInstance().getPrefs().getString("mobile", "")));
			String url = builder.toString();
			// Launch web page.
			Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
			intent.putExtra("url", url);
			intent.putExtra("title", "Feedback");
			activity.startActivity(intent);
		}
	}

	
    // ------------------------------ Binder ------------------------------

	/** Tests whether the node is supported by the binder. */
	public static boolean isBinderAllowed(DrupalNode node) {
		// Only the exact value "1" hides the binder. A missing value or any other value shows it.
		String hideBinder = AdlApp.getInstance().getAdlDefinition().get("hide-binder");
		boolean show = hideBinder == null || !hideBinder.equals("1");
		
		// Secured nodes cannot be added to the binder.
		return !node.isSecureDocument() && show;
	}

	/** Permits adding a node to the binder. */
	public final void addToBinder(DrupalNode node) throws JSONException {
		if (checkAccess()) {
			// Null fields are left out of the entry rather than stored as JSON null.
			String title = node.getTitle();
			String link = node.getBody();
			String type = node.getTermName();
			String icon = node.getIconUrl();
			String detail = node.getSummary();
			// Build the binder entry
			JSONObject binderEntryJSON = new JSONObject();
			if (title != null)
				binderEntryJSON.put("title", title);
			if (link != null)
				binderEntryJSON.put("link", link);
			if (type != null)
				binderEntryJSON.put("type", type);
			if (icon != null)
				binderEntryJSON.put("icon", icon);
			if (detail != null)
				binderEntryJSON.put("detail", detail);
			// Entries are appended without a duplicate check, so adding a node twice stores it
			// twice. Stored JSON that fails to parse throws JSONException before anything is
			// saved.
			String binderJSONArrayString = 
				AdlApp.getInstance().getPrefs().getString("binderJSON", null);
			JSONArray binderJSONArray = 
				(binderJSONArrayString != null) ? 
						new JSONArray(binderJSONArrayString) : new JSONArray();
				binderJSONArray.put(binderEntryJSON);
				AdlApp.getInstance().getPrefs().putString("binderJSON", binderJSONArray.toString());
				Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();
		}
	}

	
	// ------------------------------ Dialogs ------------------------------
	
	/** 
	 * Creates the rating input dialog, which is reset with {@link #resetRating(int,Dialog)}.
	 */
	public final Dialog createDialog(int id) {
		// Returns null for any id other than the rating dialog.
		Dialog dialog = null;
		switch (id) {
		case 1001: // rating dialog
			dialog = new Dialog(activity);
			dialog.setContentView(LayoutIds.ratingDialog);
			dialog.setTitle("Choose a rating");
			final android.app.Dialog d = dialog;
			Button ratingSaveButton = (Button) dialog.findViewById(ViewIds.ratingSaveButton);
			ratingSaveButton.setOnClickListener(new RatingSaveListener(this, d));
			Button ratingCancelButton = (Button) dialog.findViewById(ViewIds.ratingCancelButton);
			ratingCancelButton.setOnClickListener(new RatingCancelListener(this, d));
		}
		return dialog;
	}
	
	/**
	 * Clears the stars so a reused rating dialog does not show the previous choice.
	 */
	protected static void resetRating(int id, Dialog dialog) {
		switch (id) {
		case 1001: // rating dialog
			RatingBar ratingBar = (RatingBar) dialog.findViewById(ViewIds.ratingBar);
			ratingBar.setRating(0);
		}
	}

	
	// ------------------------------ State ------------------------------
	
	
	/** Saves state before the screen rotates. */
	public final void saveState(Bundle outState) {
		// Save information needed to show an existing rating
		if (currentNode != null) {
			// The node is stored as XML-RPC XML, the same form restoreState parses back.
			outState.putString("drupalNode", currentNode.toValue().toXml());
		}
	}
	
	/** Reloads state when the screen rotates. */
	public final void restoreState(Bundle inState) {
		// Load information needed to show an existing rating
		String xml = inState.getString("drupalNode");
		if (xml != null) {
			currentNode = new DrupalNode(XmlRpcValue.parse(xml));
		}
	}
	
	
	// ------------------------------ Life cycle ------------------------------
	
	public static void onStart() {
		// No actions
	}

	public static void onStop() {
		// No actions
	}

	
	// ------------------------------ Implementation ------------------------------
	
	private boolean checkAccess() {
		return AdlApp.getInstance().checkLicense(activity, adlScreen);
	}
	
	/** Runs a task asynchronously. */
	void startTask(BackgroundTask task, String action) {
		// Only certain activities have a method for dispatching actions.
		if (activity instanceof AdlActivity) {
			((AdlActivity) activity).dispatchAction(task, action);
		} else if (activity instanceof AdlListActivity) {
			((AdlListActivity) activity).dispatchAction(task, action);
		} else if (activity instanceof AdlTabActivity) {
			((AdlTabActivity) activity).dispatchAction(task, action);
		} else {
			throw new IllegalStateException("Cannot start task from activity " + this.activity);
		}
	}

}
