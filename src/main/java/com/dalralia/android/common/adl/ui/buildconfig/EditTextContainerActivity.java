/*
 * Lets the user pick items, with quantities, for one container of a loaded configuration and
 * returns the updated configuration XML. onCreate reads the container path and an optional
 * comma-separated tag filter. setConfig then builds a ConfigSelection for that container, and
 * createOptions turns its available items into sorted ConfigItem entries once. On finish,
 * getSavedItems merges the picks with items already in the container and saveItems validates them.
 * Only a list that passes is written into the selection and sent back as RESULT_OK.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditTextContainerActivity extends BaseItemListPickerActivity {

  /**
   * Null when no "requiredTags" extra was given, which turns off tag filtering in createOptions.
   */
  private List requiredTags;
  private String containerPath;
  private ConfigSelection session;
  private ConfigItem[] items;
  
  @Override
  public void onCreate(Bundle bundle) {
    Intent intent = getIntent();
    containerPath = intent.getStringExtra("containerPath");
    String reqTags = intent.getStringExtra("requiredTags");
    if (reqTags != null) {
      requiredTags = StringUtils.splitOn(reqTags, ',');
    }
    super.onCreate(bundle);
  }
  
  @Override
  protected final void setConfig(ConfigDocument document) {
    // session must be set before super.setConfig, since createOptions builds nothing while it is
    // null.
    session = new ConfigSelection(document, containerPath);
    String multiselect = this.session.getSpecContainer()
                     .getProperty("multiselect");
    // Quantity is limited only when the container spec's "multiselect" property is exactly "1"; a
    // missing property leaves it off.
    this.setQuantityLimited(multiselect != null && multiselect.equals("1"));
    setMaxItems(this.session.getMaxQuantity());
    super.setConfig(document);
  }
  
  @Override
  protected final ConfigItem[] createOptions() {
    if (items == null && session != null) {
      List allItems = new Preprompt(this.session.getAvailableItems()).getOtherItems();
      List filtered = allItems;
      // Keeps only items whose matchesTags accepts the list, e.g. 5 available items with 2 matches
      // give a 2-entry array.
      if (requiredTags != null) {
        filtered = new ArrayList();
        Iterator iterator = allItems.iterator();
        do {
          if (!iterator.hasNext()) { break; }
          Item item = (Item)iterator.next();
          if (item.matchesTags(requiredTags)) {
            filtered.add(item);
          }
        } while (true);
      }
      ConfigItem[] entries = new ConfigItem[filtered.size()];
      int i = 0;
      do {
        if (i >= entries.length) { break; }
        Item item = (Item)filtered.get(i);
        Item containerItem = this.session.getContainer().getItem(item.getId());
        entries[i] = new ConfigItem(item, containerItem);
        i = i+1;
      } while (true);
      ConfigItem.sortItems(entries);
      items = entries;
    }
    return items;
  }
  
  @Override
  protected final void finishWithResult() {
    List saved = this.getSavedItems();
    // When the check fails, the message has been shown and nothing is written; the activity stays
    // open.
    if (this.saveItems(saved)) {
      this.session.selectItems(saved);
      this.session.applyItemEffects();
      Intent intent = new Intent();
      intent.putExtra("configXml", this.config.toXml());
      this.setResult(RESULT_OK, intent);
      this.finish();
    }
  }
  
  
  @Override
  protected final void applyChanges() {}
  
  @Override
  protected final List getSavedItems() {
    ArrayList result = new ArrayList();
    Iterator iterator = super.getSavedItems().iterator();
    do {
      if (!iterator.hasNext()) { break; }
      Item item = (Item)iterator.next();
      // An item already in the container is swapped for a new Item built from it that carries the
      // picked quantity, so setQuantity never touches the container's own instance.
      Item existing = this.session.getContainer().getItem(item.getId());
      if (existing != null) {
        existing = new Item(existing);
        existing.setQuantity(item.getQuantity());
        item = existing;
      }
      result.add(item);
    } while (true);
    return result;
  }
  
  private boolean saveItems(List selected) {
    boolean z = true;
    try {
      this.session.checkValueDependencies(selected);
    }
    catch (ValidationException e) {
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this, e.getMessage(), 1).show();
      z = false;
    }
    return z;
  }
}
