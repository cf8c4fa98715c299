/*
 * Builds a tab screen with a community message list, a post form and, when the ADL group has a
 * communityfeedback value, a web feedback page. Each tab's content is an activity started by
 * intent, with its class resolved through AdlApp.getActivityClass and the url extra telling the
 * hosted activity what to show. The title comes from the launching intent's extras.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ResourceIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;

public class CommunityActivity extends AdlTabActivity {
	@Override
	public final int getLayoutId() {
		return LayoutIds.community;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry an extras bundle, or this line fails before any tab is
		// built.
		setTitle(getIntent().getExtras().getString("title"));
	    
	    TabHost tabHost = getTabHost(); 
	    TabHost.TabSpec spec;
	    Intent intent;
	    
	    // community
	    spec = tabHost.newTabSpec("Community");
	    spec.setIndicator("Community", getResources().getDrawable(ResourceIds.tab_community));
	    
	    intent = new Intent(this, AdlApp.getInstance().getActivityClass(MessagePluginActivity.class));
	    // The two plugin tabs get a fixed key in the url extra, ViewCommunity and PostCommunity,
	    // rather than a value from configuration.
	    intent.putExtra("url", "ViewCommunity");
	    
	    spec.setContent(intent);
	    tabHost.addTab(spec);
	    
	    // post
	    spec = tabHost.newTabSpec("Post");
	    spec.setIndicator("Post", getResources().getDrawable(ResourceIds.tab_post));
	    
	    intent = new Intent(this, AdlApp.getInstance().getActivityClass(FormPluginActivity.class));
	    intent.putExtra("url", "PostCommunity");
	    
	    spec.setContent(intent);
	    tabHost.addTab(spec);
	    
	    // feedback
	    String url = AdlApp.getInstance().getAdlGroup().get("communityfeedback");
	    // Tab order is fixed: Community, Post, then Feedback. With no communityfeedback value,
	    // only the first two tabs appear.
	    if(url != null) {
	    	spec = tabHost.newTabSpec("Feedback");
	    	spec.setIndicator("Feedback", getResources().getDrawable(ResourceIds.tab_feedback));
	    
	    	intent = new Intent(this, AdlApp.getInstance().getActivityClass(WebActivity.class));
	    	intent.putExtra("url", url);
	    
	    	spec.setContent(intent);
	    	tabHost.addTab(spec);
	    }
	}
}
