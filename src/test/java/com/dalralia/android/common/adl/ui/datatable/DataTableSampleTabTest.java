/*
 * Checks that the Records tab of the demo ADL loads its data with no password stored in prefs. The
 * app is built from demo.xml with the "Demo" applet, and the client and file caches are cleared so
 * no earlier login or file is reused. The test opens the "media" screen and finds the Records tab
 * by its index among the screen's applets. It then launches that tab's content intent as a
 * DataTableListActivity and waits for the 3 rows.
 */
package com.dalralia.android.common.adl.ui.datatable;

import static com.dalralia.android.common.adl.ui.plugin.PluginTestSupport.initApp;
import static com.dalralia.android.common.adl.ui.init.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalralia.android.common.StubServerRule;
import com.dalralia.android.common.adl.AdlApplet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.TabIndicatorShadow;
import com.dalralia.android.common.adl.ui.activity.TabsAdlScreenActivity;
import com.dalralia.android.common.errors.FileCache;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sample ADL's Records tab logs in with its screen's properties (no credentials in prefs). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabIndicatorShadow.class)
public class DataTableSampleTabTest {
	/**
	 * The stub server answers the data table calls made by the list below.
	 */
	@Rule
	public final StubServerRule stub = new StubServerRule();

	@Test
	public void recordsTabLogsInWithTheScreensProperties() throws Exception {
		AdlApp app = initApp(new String(Files.readAllBytes(Paths.get("stubs/data/adl/demo/demo.xml")), StandardCharsets.UTF_8), "Demo");
		// Cleared so the login below cannot come from a client cached by an earlier test.
		DataTableClient.clearCache();
		FileCache.clearAll();
		// Guards the premise: with no password in prefs, a successful load must have used the
		// screen's properties.
		assertNull(app.getPrefs().getString("password", null));

		TabsAdlScreenActivity tabs = Robolectric.buildActivity(TabsAdlScreenActivity.class,
				app.createScreenIntent(app, app.getAdlGroup().getSection("media"))).setup().get();
		List applets = app.getAdlGroup().getSection("media").getApplets();
		// Tabs are tagged by applet index, so the loop counts up to the Records applet. It throws
		// IndexOutOfBoundsException if no applet has that name.
		int records = 0;
		while(!"Records".equals(((AdlApplet)applets.get(records)).getName()))
			records++;
		// The tab's content intent is read from its TabSpec rather than started through the tab
		// host.
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(records))).getContentAsIntent();

		final DataTableListActivity list = Robolectric.buildActivity(DataTableListActivity.class, intent).setup().get();
		// The rows are not all shown when setup returns, so the count is polled until it reaches
		// 3.
		waitFor(() -> list.adapter.getCount() == 3);
		assertEquals("Book the meeting room", ((org.json.JSONObject)list.adapter.getItem(0)).getString("name"));
	}
}
