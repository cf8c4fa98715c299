// Stand-in for the app's server: the data-table API (POST /datatable/<schema>), rows kept in the data folder.
package stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StubServer.Request;

/**
 * datatables/schema/logins.txt: one login a line, as urlencoded fields (e.g.
 * username=demo&amp;password=secret); a login succeeds when every field of a line was sent with
 * that value. datatables/schema/table.json: {"rowId":"id","fields":[...],"required":[...],
 * "rows":[...]}. Sessions live 30 minutes.
 */
final class DataTableHandler {
  private static final long SESSION_MILLIS = 30 * 60 * 1000L;
  private final StubServer s;
  /** session id -> {schema, expiry}. */
  private final Map<String, Object[]> sessions = new ConcurrentHashMap<>();

  DataTableHandler(StubServer s) {
    this.s = s;
  }

  void expireSessions() {
    sessions.clear();
  }

  void handle(Request r) throws IOException {
    if (r.path.size() != 2 || !StubServer.safe(r.path.get(1)) || !s.file("datatables", r.path.get(1)).isDirectory()) {
      StubServer.send(r, 404, "text/plain", "No data-table schema at " + r.ex.getRequestURI().getPath());
      return;
    }
    if (!r.method.equals("POST")) {
      StubServer.send(r, 405, "text/plain", "The data-table API takes a POST");
      return;
    }
    String schema = r.path.get(1);
    String action = StubServer.nz(r.param("action"));
    Map<String, Object> out;
    if (action.equals("login")) {
      out = login(r, schema);
    } else {
      Object[] session = sessions.get(StubServer.nz(r.param("sessionid")));
      if (session == null || !schema.equals(session[0]) || (Long) session[1] < System.currentTimeMillis()) {
        out = error("SessionTimedOut", "The session has expired; log in again");
      } else {
        session[1] = System.currentTimeMillis() + SESSION_MILLIS;
        synchronized (s.lock) {
          out = tableAction(r, schema, action);
        }
      }
    }
    StubServer.send(r, 200, "application/json", Json.write(out));
  }

  private Map<String, Object> login(Request r, String schema) throws IOException {
    File f = s.file("datatables", schema, "logins.txt");
    if (f.isFile()) {
      for (String line : StubServer.read(f).split("\n")) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        Map<String, List<String>> need = new LinkedHashMap<>();
        StubServer.parseForm(line, need);
        boolean ok = true;
        for (Map.Entry<String, List<String>> e : need.entrySet()) {
          ok &= e.getValue().get(0).equals(r.param(e.getKey()));
        }
        if (ok) {
          String id = UUID.randomUUID().toString();
          sessions.put(id, new Object[] {schema, System.currentTimeMillis() + SESSION_MILLIS});
          Map<String, Object> out = new LinkedHashMap<>();
          out.put("status", "success");
          out.put("sessionid", id);
          return out;
        }
      }
    }
    return error("AccessDenied", "Unknown user or wrong password");
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> tableAction(Request r, String schema, String action) throws IOException {
    String table = StubServer.nz(r.param("table"));
    File f = s.file("datatables", schema, table + ".json");
    if (!StubServer.safe(table) || !f.isFile()) {
      return error("UnknownTable", "No table " + table + " in " + schema);
    }
    Map<String, Object> doc = (Map<String, Object>) Json.parse(StubServer.read(f));
    List<Object> rows = (List<Object>) doc.get("rows");
    String rowId = String.valueOf(doc.getOrDefault("rowId", "id"));
    if (action.equals("list")) {
      return success(rows);
    }
    if (!action.equals("create") && !action.equals("update") && !action.equals("delete")) {
      return error("UnknownAction", "No action " + action);
    }
    Map<String, Object> row;
    try {
      row = (Map<String, Object>) Json.parse(StubServer.nz(r.param("row")));
    } catch (RuntimeException e) {
      return error("InvalidFields", "row (" + e.getMessage() + ")");
    }
    if (row == null) {
      return error("InvalidFields", "row");
    }
    Object id = row.get(rowId);
    int index = -1;
    for (int i = 0; id != null && i < rows.size(); i++) {
      if (String.valueOf(((Map<String, Object>) rows.get(i)).get(rowId)).equals(String.valueOf(id))) {
        index = i;
      }
    }
    if (!action.equals("create") && index < 0) {
      return error("NotFound", "No row with " + rowId + " " + id + " in " + table);
    }
    if (action.equals("delete")) {
      Object gone = rows.remove(index);
      save(f, doc);
      return success(List.of(gone));
    }
    Map<String, Object> merged = action.equals("update")
        ? new LinkedHashMap<>((Map<String, Object>) rows.get(index)) : new LinkedHashMap<>();
    merged.putAll(row);
    String invalid = invalidFields(doc, merged, rowId);
    if (invalid != null) {
      return error("InvalidFields", invalid);
    }
    if (action.equals("create")) {
      if (index >= 0) {
        return error("InvalidFields", rowId + " (" + id + " exists)");
      }
      if (id == null || String.valueOf(id).isEmpty()) {
        long max = 0;
        for (Object o : rows) {
          try {
            max = Math.max(max, Long.parseLong(String.valueOf(((Map<String, Object>) o).get(rowId))));
          } catch (NumberFormatException ignore) {
            // non-numeric ids don't count
          }
        }
        merged.put(rowId, String.valueOf(max + 1));
      }
      rows.add(merged);
    } else {
      rows.set(index, merged);
    }
    save(f, doc);
    return success(List.of(merged));
  }

  /** Names of unknown fields and missing required ones, comma-separated, or null. */
  @SuppressWarnings("unchecked")
  private static String invalidFields(Map<String, Object> doc, Map<String, Object> row, String rowId) {
    List<String> bad = new ArrayList<>();
    List<Object> fields = (List<Object>) doc.get("fields");
    if (fields != null) {
      for (String k : row.keySet()) {
        if (!k.equals(rowId) && !fields.contains(k)) {
          bad.add(k);
        }
      }
    }
    List<Object> required = (List<Object>) doc.get("required");
    if (required != null) {
      for (Object k : required) {
        Object v = row.get(String.valueOf(k));
        if (v == null || String.valueOf(v).trim().isEmpty()) {
          bad.add(String.valueOf(k));
        }
      }
    }
    return bad.isEmpty() ? null : String.join(", ", bad);
  }

  private static void save(File f, Map<String, Object> doc) throws IOException {
    StubServer.write(f, Json.write(doc) + "\n");
  }

  private static Map<String, Object> success(List<Object> rows) {
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("status", "success");
    out.put("rows", rows);
    return out;
  }

  private static Map<String, Object> error(String code, String reason) {
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("status", "failed");
    out.put("code", code);
    out.put("reason", reason);
    return out;
  }
}
