/*
 * Detail screen for one item, filled from intent extras: title, HTML description, price and image
 * URL. Each of the description, price and image views is hidden when its extra is missing or empty
 * and shown otherwise.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

public class TopItemInfoActivity extends AdlActivity {

    @Override
    public final int getLayoutId() {
        return LayoutIds.topItemInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String priceCharge = intent.getStringExtra("price");
        String imageUrl = intent.getStringExtra("imageUrl");

        if(title != null) {
            this.setTitle(title);
        }
        
        WebView webView = (WebView) findViewById(ViewIds.itemInfoDescription);
        
        if(description == null || description.equals("")) {
            webView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.VISIBLE);
            
            // When the androidcss definition value is set, it is linked as the stylesheet in the
            // generated page head.
            String css = AdlApp.getInstance().getAdlDefinition().get("androidcss");
            String csshead = "";
            if(css != null) {
                csshead = "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + css + "\"/>"; 
            }
            
            // The description is inserted as raw HTML into the body, so any markup in it renders
            // as markup.
            String html = ""
                + "<html>\n"
                + "<head>\n"
                + csshead
                + "</head>\n"
                + "<body>\n"
                + description
                + "\n</body>\n"
                + "</html>\n";
            // Loaded as UTF-8 text/html with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        
		TextView priceView = (TextView) findViewById(ViewIds.itemInfoPrice);
		if(priceCharge == null || priceCharge.equals("")) {
			priceView.setVisibility(View.GONE);
		} else {
			priceView.setVisibility(View.VISIBLE);
			// The price extra is shown as given after a dollar sign, so 12.50 becomes $12.50.
			priceView.setText("$" + priceCharge);
		}
        
        ImageView imageView = (ImageView) this.findViewById(ViewIds.itemInfoImage);
        if(imageUrl == null || imageUrl.equals("")) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Image loading is handed to the activity's image loader.
            getImageLoader().loadImage(imageView, imageUrl);
        }
    }
}
