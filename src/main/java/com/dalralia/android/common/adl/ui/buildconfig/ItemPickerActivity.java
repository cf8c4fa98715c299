/*
 * Shows the items a container can take in a horizontal gallery, optionally filtered by tags, and
 * returns the id of the one the user adds. onCreate reads the container path and comma-separated
 * tags and loads the configuration directly or through ItemPickerLoadTask. bindConfig then builds
 * the adapter, an optional row of tag filter buttons, the gallery and the action buttons. Gallery
 * listeners keep the name label and link buttons in step with the current item through
 * updateLinkButtons. addItem checks dependencies before finishing with RESULT_OK and an "itemId"
 * extra.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.errors.ErrorMessages;
import com.dalralia.android.common.errors.StringUtils;
import com.dalralia.android.common.ui.view.SegmentedControlButton;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerActivity extends AdlActivity {

    private Preprompt options;
    /**
     * Set only from the "requiredTags" extra; when present it filters the adapter and suppresses
     * the filter buttons.
     */
    private List requiredTags;
    private ConfigDocument config;
    ItemPickerAdapter adapter;
    ConfigSelection session;
    private TextView descriptionView;
    Gallery gallery;
    private Button specsButton;
    private Button cheatSheetButton;
    private String parentContainerPath;

    @Override
    public final int getLayoutId() {
        return LayoutIds.item_picker;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String configXml = intent.getStringExtra("configXml");
        parentContainerPath = intent.getStringExtra("parentContainerPath");

        String temp = intent.getStringExtra("requiredTags");
        if (temp != null) {
            requiredTags = StringUtils.splitOn(temp, ',');
        }
        setTitle(title);

        try {
            config = ConfigDocument.load(configXml, false);
            if (config == null) {
                dispatchAction(new ItemPickerLoadTask(configXml), "Loading");
                // On this path, binding is left to ItemPickerLoadTask.
                return;
            }
            bindConfig(config);
        } catch (Exception e) {
            showError(ErrorMessages.getUserMessage(e));
        }
    }

    void bindConfig(ConfigDocument configDocument) {
        config = configDocument;
        // The selection for parentContainerPath supplies both the available items and the already
        // chosen item used in setupGallery.
        session = new ConfigSelection(configDocument, parentContainerPath);
        options = new Preprompt(session.getAvailableItems());
        adapter = new ItemPickerAdapter(this, options.getOtherItems());
        adapter.setFilter(requiredTags);

        View resultView = findViewById(ViewIds.content);
        View emptyView = findViewById(ViewIds.empty_view);
        // An empty filtered list shows only the empty view; no gallery or buttons are set up.
        if (adapter.getCount() > 0) {
            resultView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Filter buttons are built only when no tags were passed in and the preprompt value is
            // "2", and they come only from the first tag value set.
            if ((requiredTags == null) && (options.getPrepromptValue().equals("2"))) {
                TagValues tagValues = (TagValues) options.getTagValueSets().get(0);
                RadioGroup group = (RadioGroup) findViewById(ViewIds.filter_group);
                group.setVisibility(View.VISIBLE);
                // "All" has id 1 and an empty tag list; value i gets id i + 2, so ids never clash
                // with it, e.g. the third value gets id 4.
                addOptionButton(group, "All", new ArrayList(), 1);
                for (int i = 0; i < tagValues.size(); i++) {
                    String tagName = tagValues.getKey(i);
                    int idx = tagName.indexOf(' ');
                    // The label is cut at the first space, e.g. "Fan Module" becomes "Fan"; a
                    // space at index 0 leaves the key whole.
                    if (idx > 0) {
                        tagName = tagName.substring(0, idx);
                    }
                    List tags = new ArrayList();
                    // Each button filters on two tags: the spec's power or item tag, chosen by
                    // hasPowerTag with defaults "PM" or "LineCard", plus the value itself.
                    if (session.hasPowerTag()) {
                        String tag = config.getSpec().getPropertyOrDefault("POWER_TAG", "PM");
                        tags.add(tag);
                    } else {
                        String tag = config.getSpec().getPropertyOrDefault("ITEM_TAG", "LineCard");
                        tags.add(tag);
                    }
                    tags.add(tagValues.getValue(i));
                    addOptionButton(group, tagName, tags, i + 2);
                }

                // Starts with "All" checked.
                group.check(1);
            }
            descriptionView = (TextView) findViewById(ViewIds.item_name);
            setupGallery();

            Button b = (Button) findViewById(ViewIds.add_button);
            b.setText(config.getSpec().getPropertyOrDefault("ADD_CONFIG_BUTTON", "Add to Config"));
            b.setOnClickListener(new ItemPickerSelectedClickListener(this));

            specsButton = (Button) findViewById(ViewIds.weblink_button);
            specsButton.setText(config.getSpec().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
            specsButton.setOnClickListener(new ItemPickerEditClickListener(this));

            cheatSheetButton = (Button) findViewById(ViewIds.weblink2_button);
            cheatSheetButton.setText(config.getSpec().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
            cheatSheetButton.setOnClickListener(new ItemPickerMoveClickListener(this));

        } else {
            resultView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void addOptionButton(RadioGroup group, String string,
            List list, int i) {
        SegmentedControlButton button = new SegmentedControlButton(this);
        button.setText(string);
        button.setId(i);
        Resources resources = getResources();
        // The +0.5 before the int cast rounds to the nearest pixel: at density 1.33, 6 dp is 7.98
        // and becomes 8, and 10 dp is 13.3 and becomes 13.
        int pad = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, resources.getDisplayMetrics()) + 0.5f);
        int pad2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()) + 0.5f);
        button.setPadding(pad2, pad, pad2, pad);
        button.setOnCheckedChangeListener(new ItemPickerCheckedChangeListener(this, list));
        button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        group.addView(button);
    }

    private void setupGallery() {
        gallery = (Gallery) findViewById(ViewIds.gallery);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new ItemPickerItemClickListener(this));
        // The selection listener is also called while the gallery is still flinging, not only when
        // it settles.
        gallery.setCallbackDuringFling(true);
        gallery.setOnItemSelectedListener(new ItemPickerSelectionListener(this));

        // Starts on the first item, then moves to the item already chosen in the session if the
        // adapter holds it; the first match by id wins.
        if (adapter.getCount() > 0) {
            gallery.setSelection(0);
        } else {
            updateLinkButtons((Item) null);
        }

        if (session.hasSelectedItems()) {
            String id = session.getChosenItem().getId();
            for (int i = 0; i < adapter.getCount(); i++) {
                Item item2 = (Item) adapter.getItem(i);
                if (item2.getId().equals(id)) {
                    gallery.setSelection(i);
                    break;
                }
            }

        }
    }

    void updateLinkButtons(Item item) {
        boolean webLink = false;
        boolean weblink2 = false;

        // A null item clears the label and hides both link buttons.
        if (item != null) {
            descriptionView.setText(item.getName());
            webLink = item.getProperty("weblink") != null;
            weblink2 = item.getProperty("weblink2") != null;
        } else {
            descriptionView.setText("");
        }
        specsButton.setVisibility(webLink ? View.VISIBLE : View.GONE);
        cheatSheetButton.setVisibility(weblink2 ? View.VISIBLE : View.GONE);
    }

    void addItem(Item item) {
        try {
            // A failed dependency check shows the reason and leaves the picker open.
            session.checkItemDependency(item);
        } catch (ValidationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        // Only the id is returned, not the configuration XML.
        intent.putExtra("itemId", item.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    void openWeblink(Item item) {
        AdlApp.getInstance().openWebLink(this, item.getProperty("weblink"), item.getName());
    }

    void openWeblink2(Item item) {
        AdlApp.getInstance().openWebLink(this, item.getProperty("weblink2"), item.getName());
    }

    void showError(String message) {
        // Hides the content and shows the message in the error panel; showContent reverses this.
        View resultView = findViewById(ViewIds.content);
        resultView.setVisibility(View.GONE);

        View progressView = findViewById(ViewIds.error_panel);
        TextView messageView = (TextView) findViewById(ViewIds.error_text);
        progressView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error_panel).setVisibility(View.GONE);
    }
}
