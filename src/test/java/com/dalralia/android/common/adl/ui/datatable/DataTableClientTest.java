/*
 * Checks how DataTableClient handles sessions and HTTP errors. setUp resolves the DataTableStub
 * rule's schema through the schema cache and builds a client for the "records" section. One test
 * expires the stub's sessions between calls to show that the client logs in again and retries,
 * using the password in prefs at that moment. The other test points a client at a throwaway local
 * server and shows that a bare 401 becomes an ApiException with code AccessDenied.
 */
package com.dalralia.android.common.adl.ui.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTableClientTest {
	@Rule
	public DataTableStub stub = new DataTableStub();
	DataTableClient client;

	@Before
	public void setUp() throws Exception {
		DataTableSchema schema = DataTableSchemaCache.getInstance().getSchema(stub.schemaUrl);
		client = new DataTableClient(schema, AdlApp.getInstance().getAdlGroup().getSection("records"));
	}

	@Test
	public void timedOutSessionLogsInAgainOnceAndRetries() throws Exception {
		// The first call logs in; 3 rows are the stub's starting data.
		assertEquals(3, client.getTable("tasks").getJSONArray("rows").length());

		stub.server.expireSessions();
		// The call after expiry still returns the saved row, so the retry succeeded.
		JSONObject saved = client.updateRow("tasks", new JSONObject("{\"id\":\"1\",\"name\":\"Order paper\"}"));
		assertEquals("Order paper", saved.getJSONArray("rows").getJSONObject(0).getString("name"));

		// the new login uses the credentials of now: a wrong password ends in AccessDenied
		stub.server.expireSessions();
		// Changed after the first login, so a pass here shows the new login reads prefs again.
		AdlApp.getInstance().getPrefs().putString("password", "wrong");
		try {
			client.deleteRow("tasks", new JSONObject("{\"id\":\"1\"}"));
			fail();
		} catch (Exception e) {
			// The cast fails with ClassCastException if anything other than an ApiException was
			// thrown.
			assertEquals("AccessDenied", ((ApiException)e).getCode());
		}
	}

	@Test
	public void http401IsAccessDenied() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the schema's api
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request is answered 401 with no body (length -1).
		server.createContext("/", ex -> { ex.sendResponseHeaders(401, -1); ex.close(); });
		server.start();
		try {
			DataTableSchema schema = DataTableSchemaParser.parse("<schema name=\"x\" api=\"http://127.0.0.1:" + server.getAddress().getPort() + "/api\"/>");
			new DataTableClient(schema, AdlApp.getInstance().getAdlGroup().getSection("records")).createRow("t", new JSONObject());
			fail();
		} catch (Exception e) {
			assertEquals("AccessDenied", ((ApiException)e).getCode());
		} finally {
			// Stopped in finally, so the server is released even when an assertion fails.
			server.stop(0);
		}
	}
}
