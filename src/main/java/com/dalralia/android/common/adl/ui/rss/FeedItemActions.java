/*
 * Runs the user actions on a single feed item: opening its link, showing a details screen, sharing
 * by Facebook, Twitter or email, and saving it to a binder list kept in preferences. The static
 * can* methods decide whether an action is offered, four of them through isSafeLink, which rejects
 * secured items, items without a link and links with user info. Every action method except
 * viewDetails first calls hasFullAccess and returns quietly when it is false. The activity,
 * section, rssType and layout given to the constructor feed the intents and the choice between
 * play and view behaviour.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.WebActivity;
import com.dalralia.android.common.feed.FeedCategory;
import com.dalralia.android.common.feed.FeedItem;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedItemActions
{
	private Activity activity;
	private AdlSection adl;
	private String rssType;
	private String layout;
	
	/**
	 * CONSTRUCTOR
	 */
	public FeedItemActions(Activity activity, AdlSection adl, String rssType, String layout)
	{
		this.activity = activity;
		this.adl = adl;
		this.rssType = rssType;
		this.layout = layout;
	}
	
	/**
	 * canOpen
	 */
	public static boolean canOpen(FeedItem item)
	{
		return hasLink(item);
	}
	
	/**
	 * open Method
	 */
	public final void open(FeedItem item)
	{
		// Without full access the call does nothing and shows the user no message.
		if (!hasFullAccess(item)) return;
		
		String s = item.getLink();
        // Expects a non-null link, which is what canOpen checks. Links with an http or https
        // scheme open as web content; anything else is passed on as a screen id.
        if (s.startsWith("http:") || s.startsWith("https:"))
        {
	        // For video and audio feeds the link goes to openDownload; other feed types open the
	        // URL with the item name and the result of isSafeLink.
	        if (rssType.equals("videorss") || rssType.equals("audiorss"))
				AdlApp.getInstance().openDownload(activity, item.getLink());
			else
				AdlApp.getInstance().openUrlWithSharing(activity, item.getLink(), item.getName(), isSafeLink(item));
        }
        else
        {
        	AdlApp.getInstance().openScreenById(activity, item.getLink());
        }
	}
	
	/**
	 * viewDetails Method
	 */
	public final void viewDetails(FeedItem item)
	{
		// Copies every field of the item into extras because ViewRssFeedItemActivity rebuilds its
		// own FeedItem from them, so these keys must match the ones it reads.
		Intent intent = new Intent(activity, AdlApp.getInstance().getActivityClass(ViewRssFeedItemActivity.class));
		// An empty section key is sent when this instance has no section.
		intent.putExtra("adlScreen", adl != null ? adl.getKey() : "");
		intent.putExtra("id", item.getId());
		intent.putExtra("thumbnailUrl", item.getPicture());
		intent.putExtra("title", item.getName());
		intent.putExtra("description", item.getDescription());
		intent.putExtra("author", item.getAuthor());
		// 0 stands for no date; the details screen turns 0 back into a null date.
		intent.putExtra("pubDate", item.getDate() != null ? item.getDate().getTime() : 0);
		intent.putExtra("link", item.getLink());
		// The categories carry the security and full-access terms the details screen checks
		String[] schemes = new String[item.getCategories().size()];
		String[] terms = new String[schemes.length];
		// Schemes and terms travel as two parallel arrays, with index i of each taken from the
		// same category.
		for (int i = 0; i < schemes.length; i++)
		{
			FeedCategory category = (FeedCategory)item.getCategories().get(i);
			schemes[i] = category.getScheme();
			terms[i] = category.getTerm();
		}
		intent.putExtra("categorySchemes", schemes);
		intent.putExtra("categoryTerms", terms);
		intent.putExtra("rssType", rssType);
		intent.putExtra("layout", layout);
		activity.startActivity(intent);
	}
	
	/**
	 * canShareViaFacebook
	 */
	public static boolean canShareViaFacebook(FeedItem item)
	{
		return isSafeLink(item);
	}
	
	/**
	 * shareViaFacebook Method
	 */
	public final void shareViaFacebook(FeedItem item)
	{
		if (!hasFullAccess(item)) return;
		
		Intent facebookIntent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
		// The link is URL-encoded so that its own query characters stay inside the u parameter.
		String shareBody = "http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(item.getLink());
		facebookIntent.putExtra("title", "Share Via Facebook");
		facebookIntent.putExtra("url", shareBody);
		facebookIntent.putExtra("appendUserInfo", false);
		activity.startActivity(facebookIntent);
	}
	
	/**
	 * canShareViaTwitter
	 */
	public static boolean canShareViaTwitter(FeedItem item)
	{
		return isSafeLink(item);
	}
	
	/**
	 * shareViaTwitter Method
	 */
	public final void shareViaTwitter(FeedItem item)
	{
		if (!hasFullAccess(item)) return;
		
		Intent twitterIntent = new Intent(activity, AdlApp.getInstance().getActivityClass(WebActivity.class));
		// The tweet text falls back to the link when the item has no name, and both parts are
		// URL-encoded.
		String shareBody = "http://twitter.com/intent/tweet?text=" + 
				URLEncoder.encode(item.getName() != null ? item.getName() : item.getLink()) +
				"&url=" + URLEncoder.encode(item.getLink());
		twitterIntent.putExtra("title", "Share Via Twitter");
		twitterIntent.putExtra("url", shareBody);
		twitterIntent.putExtra("appendUserInfo", false);
		activity.startActivity(twitterIntent);
	}
	
	/**
	 * canShareViaEmail
	 */
	public static boolean canShareViaEmail(FeedItem item)
	{
		return isSafeLink(item);
	}
	
	/**
	 * shareViaEmail Method
	 */
	public final void shareViaEmail(FeedItem item)
	{
		if (!hasFullAccess(item)) return;
		
		// Audio and video feeds ask the reader to play the link; other feeds ask the reader to
		// view it.
		String messageBody = rssType.equals("videorss") || rssType.equals("audiorss")
				? "Please click on the following link to play.\n" + item.getLink()
				: "Please click on the following link to view.\n" + item.getLink();
		AdlApp.getInstance().sendEmail(activity, item.getName(), messageBody);
	}
	
	/**
	 * canAddToBinder
	 */
	public static boolean canAddToBinder(FeedItem item)
	{
		String s = AdlApp.getInstance().getAdlDefinition().getSetting("hide-binder");
		// The binder option is hidden only when the hide-binder setting is exactly "1"; a null
		// setting or any other value leaves it visible.
		boolean visible = s == null || !s.equals("1");
		return isSafeLink(item) && visible;
	}
	
	/**
	 * addToBinder Method
	 */
	public final void addToBinder(FeedItem item) throws JSONException
	{
		if (!hasFullAccess(item)) return;
		
		String title = item.getName();
		String link = item.getLink();
		String thumb = item.getPicture();
		String contents = item.getDescription();
		
		JSONObject obj = new JSONObject();
		
		// Null fields are left out of the entry rather than being stored as JSON null.
		if (title != null) obj.put("title", title);
		if (link != null) obj.put("link", link);
		if (thumb != null) obj.put("icon", thumb);
		if (contents != null) obj.put("detail", contents);
		
		// The whole binder is one JSON array string under binderJSON, which is read, appended to
		// and written back. Stored text that is not valid JSON throws JSONException before
		// anything is written. Nothing checks for duplicates, so adding the same item twice stores
		// it twice.
		String json = AdlApp.getInstance().getPrefs().getString("binderJSON", null);
		
		JSONArray array;
		
		if (json != null)
			array = new JSONArray(json);
		else
			array = new JSONArray();
		
		array.put(obj);
		
		AdlApp.getInstance().getPrefs().putString("binderJSON", array.toString());
		
		// Notify the caller that the operation was successful
		Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * hasFullAccess Method
	 */
	private boolean hasFullAccess(FeedItem item)
	{
        // An item whose fullaccess-scheme term is empty gets access without a license check; in
        // every other case checkLicense decides for this activity and section.
        String term = item.findTermByScheme("http://www.dalralia.com/fullaccess");
        if (term != null && term.equals("")) return true;
        return AdlApp.getInstance().checkLicense(activity, adl);
	}
	
	/**
	 * hasLink Method
	 */
	private static boolean hasLink(FeedItem item)
	{
		// A null item, a null link and an empty link all count as having no link.
		return item != null && item.getLink() != null && !item.getLink().equals("");
	}
	
	/**
	 * isSafeLink Method
	 */
	private static boolean isSafeLink(FeedItem item)
	{
		String secureDocumentId = AdlApp.getInstance().getAdlGroup().getProperty("securedocumenttid");
		String term = item.findTermByScheme("http://www.dalralia.com/security");
		// An item whose security term equals the group's securedocumenttid property always fails
		// this check. If that property is null, equals returns false and this test passes.
		if (term != null && term.equals(secureDocumentId)) return false;
		if (!hasLink(item)) return false;
		
		// Reject links that carry user credentials
		Uri uri = Uri.parse(item.getLink());
		return uri.getUserInfo() == null;
	}
}
