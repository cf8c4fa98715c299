/*
 * Shows one product's image, name and HTML description from its launch extras, then loads further
 * details in the background. ProductDetailLoader later fills the overview, specifications,
 * features and data sheet fields and calls bindButtons, which reveals a button only for content
 * that is present. Each button's listener calls one of the open methods, which starts a web page
 * screen with that text or the data sheet list, so those methods depend on the loader having
 * filled the fields.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.WebActivity;

import org.json.JSONArray;

public class ProductDetailsActivity extends AdlActivity {

    private String imageUrl;
    private String webName;
    private String descr;
    private String code;
    /**
     * Package-visible so ProductDetailLoader can set them; they stay null until its result
     * arrives.
     */
    String overview;
    String specifications;
    String features;
    JSONArray dataSheets;

    @Override
    public final int getLayoutId() { return LayoutIds.productDetails; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        this.imageUrl = intent.getStringExtra("imageUrl");
        this.webName = intent.getStringExtra("webName");
        this.descr = intent.getStringExtra("descr");
        this.code = intent.getStringExtra("code");

        ImageView ivIcon = (ImageView)findViewById(ViewIds.productImage);
		// A missing or empty image URL hides the image view instead of leaving an empty slot.
		if (imageUrl != null && !imageUrl.equals("")) {
			ivIcon.setVisibility(View.VISIBLE);
			getImageLoader().loadImage(ivIcon, imageUrl);
		}
		else {
			ivIcon.setVisibility(View.GONE);
		}

		TextView tvTitle = (TextView)findViewById(ViewIds.productName);
		// The name also becomes the window title; without a name, the name view is hidden.
		if (webName != null && !webName.equals("")) {
            setTitle(webName);
			tvTitle.setVisibility(View.VISIBLE);
	    	tvTitle.setText(webName);
		}
		else {
			tvTitle.setVisibility(View.GONE);
		}

		WebView wvDescr = (WebView)findViewById(ViewIds.productDescription);
    	if (descr != null && !descr.equals("")) {
    		wvDescr.setVisibility(View.VISIBLE);
    		
			// Wraps the description fragment in a full HTML page and links the configured
			// stylesheet only when one is set.
			String androidcss = AdlApp.getInstance().getAdlDefinition().get("androidcss");
			StringBuilder html = new StringBuilder();
			html.append("<html>\n<head>\n");
			if (androidcss != null) {
	    		html.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"").append(androidcss).append("\"/>");	
			}
			html.append("</head>\n<body>\n");
			html.append(descr);
			html.append("\n</body>\n</html>\n");

	    	wvDescr.loadDataWithBaseURL(null, 
	    			html.toString(), 
	    			"text/html", "utf-8", null);
    	}
    	else {
    		wvDescr.setVisibility(View.GONE);
    	}

    	// The loading indicator stays visible until ProductDetailLoader's deliverResult hides it,
    	// on success and on failure.
    	findViewById(ViewIds.loadingIndicator).setVisibility(View.VISIBLE);
        dispatchAction(new ProductDetailLoader(this.code), null);
    }

    /**
     * Shows and wires only the buttons whose content is non-empty; for data sheets that means an
     * array with at least one element. Other buttons are left as the layout defines them.
     */
    public final void bindButtons() {
    	Button overview = (Button)findViewById(ViewIds.overviewButton);
    	if (this.overview != null && !this.overview.equals("")) {
        	overview.setOnClickListener(new OverviewClickListener(this));
        	overview.setVisibility(View.VISIBLE);
    	}
    	
    	Button specifications = (Button)findViewById(ViewIds.specificationsButton);
    	if (this.specifications != null && !this.specifications.equals("")) {
        	specifications.setOnClickListener(new SpecificationsClickListener(this));
        	specifications.setVisibility(View.VISIBLE);
    	}
 
    	Button features = (Button)findViewById(ViewIds.featuresButton);
    	if (this.features != null && !this.features.equals("")) {
        	features.setOnClickListener(new FeaturesClickListener(this));
        	features.setVisibility(View.VISIBLE);
    	}

    	Button datasheets = (Button)findViewById(ViewIds.dataSheetsButton);
    	if (this.dataSheets != null && this.dataSheets.length() > 0) {
    		datasheets.setOnClickListener(new DataSheetsClickListener(this));
    		datasheets.setVisibility(View.VISIBLE);
    	}
    }

	public final void openOverview() {
		// The screen class comes from AdlApp's getActivityClass rather than from WebActivity
		// directly.
		final Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
		intent.putExtra("title", "Overview");
		intent.putExtra("html", overview);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}

	public final void openSpecifications() {
		final Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
		intent.putExtra("title", "Specifications");
		intent.putExtra("html", specifications);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}

	public final void openFeatures() {
		final Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
		intent.putExtra("title", "Features");
		intent.putExtra("html", features);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}

	/**
	 * The data sheets travel as JSON text because an Intent extra cannot hold a JSONArray;
	 * DataSheetsActivity parses it back. This needs dataSheets to be set, and bindButtons enables
	 * the button only for a non-empty array.
	 */
	public final void openDataSheets() {
		final Intent intent = new Intent(this, AdlApp.getInstance().getActivityClass(DataSheetsActivity.class));
		intent.putExtra("jsonDataSheets", dataSheets.toString());
		startActivity(intent);
	}

}
