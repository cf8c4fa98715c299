package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Intent;

import com.dalralia.android.common.adl.AdlSection;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Search plugin "ScreenSearch": finds the current applet's screens whose name contains the query
 * (ignoring case; no query lists them all) and opens the tapped one. Screens the user may not
 * access, or marked hidden="1", are left out with everything under them.
 */
public class ScreenSearchPlugin implements SearchPlugin {
	@Override
	public String getName() {
		return "ScreenSearch";
	}

	@Override
	public String getQuery() {
		return "";
	}

	@Override
	public List getResults(AdlSection section, String query) {
		List results = new ArrayList();
		Applet applet = AdlApp.getInstance().getAdlGroup();
		addMatches(applet.getSections(), applet.getName(), query == null ? "" : query.trim().toLowerCase(), results);
		return results;
	}

	private static void addMatches(List sections, String parentName, String query, List results) {
		for (Object o : sections) {
			AdlSection s = (AdlSection) o;
			if (AdlApp.getInstance().getUserData().canAccess(s.getAcl()) && !"1".equals(s.get("hidden"))) {
				if (s.getName() != null && s.getName().toLowerCase().contains(query)) {
					results.add(new ScreenItem(s, parentName));
				}
				addMatches(s.getSections(), s.getName(), query, results);
				addMatches(s.getSubsections(), s.getName(), query, results);
			}
		}
	}

	@Override
	public Intent getClickIntent(AdlSection section, SearchItem item) {
		return AdlApp.getInstance().createScreenIntent(AdlApp.getInstance(), ((ScreenItem) item).section);
	}
}
