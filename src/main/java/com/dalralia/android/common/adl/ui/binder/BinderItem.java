/*
 * Holds one binder entry (title, link, icon and detail strings) and converts entries to and from
 * JSON objects and arrays. It stores lists in two places: the app preferences for catalog items
 * and the user info map for saved items. Both places use the key "binderJSON" and hold the list as
 * a JSON array string. The load methods return an empty list when the key is absent, and the store
 * methods replace the whole stored list with the given one.
 */
package com.dalralia.android.common.adl.ui.binder;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BinderItem {
  
  public String title;
  public String link;
  public String icon;
  public String detail;
  
  /**
   * Built only from a JSON object. optString gives "" for a missing key, so no field is null after
   * construction; for example, {"title":"A"} yields link, icon and detail of "".
   */
  private BinderItem(final JSONObject json) {
    this.title = json.optString("title");
    this.link = json.optString("link");
    this.icon = json.optString("icon");
    this.detail = json.optString("detail");
  }

  /**
   * Writes the four fields under the same keys the constructor reads, so an item survives a round
   * trip through storage. A checked JSONException is rethrown as an unchecked RuntimeException.
   */
  private JSONObject toJson() {
    try {
      final JSONObject json = new JSONObject();
      json.put("title", title);
      json.put("link", link);
      json.put("icon", icon);
      json.put("detail", detail);
      return json;
    } catch (JSONException jsone) {
      throw new RuntimeException("JSONExceptipn", jsone);
    }
  }

  public final String toHtmlLink() {
    // Both link and title are XML-escaped; for example, title "A & B" becomes "A &amp; B" inside
    // the anchor.
    return "<a href=\"" + StringUtils.escapeXml(link) +
           "\">" + StringUtils.escapeXml(title) + "</a>";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {
    // Returns the same JSON text used in storage, for example
    // {"title":"A","link":"x","icon":"","detail":""}.
    return this.toJson().toString();
  }
  
  /**
   * A null list gives an empty array, which is stored as "[]", so storing null clears the stored
   * list rather than removing the key.
   */
  static JSONArray toJsonArray(final List<BinderItem> items) {
    final JSONArray array = new JSONArray();
    if (items != null) {
      for (final BinderItem item : items) {
        array.put(item.toJson());
      }
    }
    return array;
  }

  /**
   * Each element must be a JSON object; getJSONObject throws JSONException for any other element,
   * and the caller gets no partial list.
   */
  static List<BinderItem> fromJsonArray(final JSONArray array)
    throws JSONException {
    final List<BinderItem> items = new ArrayList<BinderItem>(array.length());
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        items.add(new BinderItem(array.getJSONObject(i)));
      }
    }
    return items;
  }

  /**
   * Reads the locally stored items from the preferences.
   */
  static List<BinderItem> loadCatalogItems() throws JSONException {
    // A missing preference gives an empty list. Malformed text makes the JSONArray constructor
    // throw JSONException to the caller.
    final String json = AdlApp.getInstance().getPrefs().getString("binderJSON", null);
    return json != null ? fromJsonArray(new JSONArray(json)) : new ArrayList<BinderItem>();
  }

  /**
   * Writes the locally stored items to the preferences.
   */
  static void storeCatalogItems(final List<BinderItem> items) {
    final JSONArray array = toJsonArray(items);
    AdlApp.getInstance().getPrefs().putString("binderJSON", array.toString());
  }

  /**
   * Reads the saved items from the user info.
   */
  static List<BinderItem> loadSavedItems() throws JSONException {
    // The user info value is cast to String, so a value of another type throws ClassCastException
    // instead of JSONException.
    final String json = (String) AdlApp.getInstance().getUserInfo().get("binderJSON");
    return json != null ? fromJsonArray(new JSONArray(json)) : new ArrayList<BinderItem>();
  }

  /**
   * Writes the saved items to the user info.
   */
  static void storeSavedItems(final List<BinderItem> items) throws IOException {
    // Only the "binderJSON" entry is passed to updateUserInfo. An IOException from that call
    // reaches the caller.
    final Map<String, String> values = new HashMap<String, String>();
    values.put("binderJSON", toJsonArray(items).toString());
    AdlApp.getInstance().updateUserInfo(values, false);
  }
}
