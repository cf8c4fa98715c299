package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.errors.FileCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The stub server on a free port (so runs beside another on 8765 don't clash), its sample schema
 * pointed at it, and an ADL whose screen "records" shows that schema, with the demo credentials.
 */
final class DataTableStub extends ExternalResource {
	StubServer server;
	String schemaUrl;

	@Override
	protected void before() throws Throwable {
		server = StubServer.start(new File("stubs/data"), 0);
		File schema = new File(server.dataDir(), "files/demo/datatable.xml");
		String xml = new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8);
		Files.write(schema.toPath(), xml.replace("http://127.0.0.1:8765", server.baseUrl()).getBytes(StandardCharsets.UTF_8));
		schemaUrl = server.baseUrl() + "/files/demo/datatable.xml";

		AdlApp app = (AdlApp)RuntimeEnvironment.getApplication();
		app.getPrefs().putString("testAdlXml", "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" fmapp=\"main\">"
				+ "<applet name=\"Main\" shortname=\"main\"><screens type=\"grid3\" title=\"Home\">"
				+ "<screen id=\"records\" name=\"Records\" type=\"datatable\" url=\"" + schemaUrl + "\"/>"
				+ "</screens></applet></app>");
		app.getAppDataUnchecked().initialize(app);
		app.getPrefs().putString("username", "demo");
		app.getPrefs().putString("password", "demo");
		DataTableClient.clearCache();
		FileCache.clearAll();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
