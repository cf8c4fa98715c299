package com.dalralia.android.common.adl.ui.plugin.message;

import android.net.Uri;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.AppDefinition;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.CampaignXmlHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Message plugin "ViewCommunity": the community posts kept in the campaign's shared properties,
 * newest first.
 */
public class ViewCommunityPlugin implements MessagePlugin
{
	@Override
	public String getName()
	{
		return "ViewCommunity";
	}
	
	/**
	 * The path of the campaign's shared properties, "<fmaccount>/campaigns/<fmapp>".
	 */
	static String getPath()
	{
		AppDefinition d = AdlApp.getInstance().getAdlDefinition();
		return Uri.encode(d.get("fmaccount")) + "/campaigns/" + Uri.encode(d.get("fmapp"));
	}
	
	@Override
	public List getMessages(AdlSection section) throws Exception
	{
		Map values;
		InputStream in = AdlApp.getInstance().httpGet(getPath(), null).getContent();
		try
		{
			values = CampaignXmlHandler.parse(AdlApp.getInstance().getAdlDefinition().get("fmapp"), in).getValues();
		}
		finally
		{
			in.close();
		}
		
		// Keys end with the posting time, so reverse key order puts the newest post first.
		List keys = new ArrayList(values.keySet());
		Collections.sort(keys, Collections.reverseOrder());
		List posts = new ArrayList();
		for (String key : (List<String>)keys)
		{
			if (key.startsWith(CommunityPost.KEY_PREFIX))
			{
				posts.add(new CommunityPost(new JSONObject((String)values.get(key))));
			}
		}
		return posts;
	}
}
