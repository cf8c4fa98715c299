// Stand-in for the app's server: the content service over XML-RPC (POST /drupal/xmlrpc), nodes kept in the data folder.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.StubServer.Request;

/**
 * Data: drupal/keys.properties (domain=shared key), drupal/terms.properties
 * (tid=vid|name[|description]), drupal/nodes/nid.properties (title, body, summary, created,
 * changed, published (epoch seconds), sticky, terms (tids), pageviews, votes (comma list)).
 * system.connect gives a session; every other call starts with hash, domain, ms, nonce, sessid,
 * and hash must be hmacSha256Hex(key, "ms;domain;nonce;method").
 */
final class XmlRpcHandler {
  private static final long CLOCK_SKEW_MILLIS = 15 * 60 * 1000L;
  private final StubServer s;
  private final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private final Set<String> nonces = ConcurrentHashMap.newKeySet();

  XmlRpcHandler(StubServer s) {
    this.s = s;
  }

  void handle(Request r) throws Exception {
    if (r.path.size() != 2 || !r.path.get(1).equals("xmlrpc") || !r.method.equals("POST")) {
      StubServer.send(r, 404, "text/plain", "The XML-RPC endpoint is POST /drupal/xmlrpc");
      return;
    }
    String method;
    List<Object> params = new ArrayList<>();
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element call = f.newDocumentBuilder()
          .parse(new ByteArrayInputStream(r.body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
      method = text(child(call, "methodName"));
      Element ps = child(call, "params");
      for (Element p : children(ps)) {
        params.add(value(child(p, "value")));
      }
    } catch (Exception e) {
      reply(r, fault(-32700, "Parse error: " + e.getMessage()));
      return;
    }
    Object result;
    synchronized (s.lock) {
      result = call(method, params);
    }
    reply(r, result);
  }

  /** A Map with "faultCode" and "faultString" marks a fault. */
  private Object call(String method, List<Object> params) throws IOException {
    if (method.equals("system.connect")) {
      String id = UUID.randomUUID().toString().replace("-", "");
      sessions.add(id);
      // system.connect answers only sessid here, while Drupal's Services module also returns the
      // current user object beside it.
      Map<String, Object> out = new LinkedHashMap<>();
      out.put("sessid", id);
      return out;
    }
    if (params.size() < 5) {
      return fault(1, "Missing signature parameters");
    }
    String hash = String.valueOf(params.get(0));
    String domain = String.valueOf(params.get(1));
    String ms = String.valueOf(params.get(2));
    String nonce = String.valueOf(params.get(3));
    String sessid = String.valueOf(params.get(4));
    String key = StubServer.loadProperties(s.file("drupal", "keys.properties")).getProperty(domain);
    if (key == null) {
      return fault(2, "Unknown domain " + domain);
    }
    if (!hmacSha256Hex(key, ms + ";" + domain + ";" + nonce + ";" + method).equals(hash)) {
      return fault(3, "Invalid signature");
    }
    try {
      if (Math.abs(System.currentTimeMillis() - Long.parseLong(ms)) > CLOCK_SKEW_MILLIS) {
        return fault(4, "Token has expired");
      }
    } catch (NumberFormatException e) {
      return fault(4, "Bad timestamp " + ms);
    }
    if (!nonces.add(domain + ";" + nonce)) {
      return fault(5, "Token has been used previously");
    }
    if (!sessions.contains(sessid)) {
      return fault(6, "Unknown session");
    }
    List<Object> args = params.subList(5, params.size());
    switch (method) {
      case "taxonomy.selectNodes": return selectNodes(args);
      case "votingapi.getContentVotes": return votesOf(args, null);
      case "votingapi.setVote": return args.size() < 3 ? fault(7, "setVote takes type, nid, value") : votesOf(args, String.valueOf(args.get(2)));
      case "votingapi.setPageViews": return setPageViews(args);
      default: return fault(-32601, "Unknown method " + method);
    }
  }

  // ------------------------------------------------------------------ methods

  /** Args: tids, term types, "and"|"or", depth, pager, order ("n.field ASC|DESC, ..."). */
  @SuppressWarnings("unchecked")
  private Object selectNodes(List<Object> args) throws IOException {
    if (args.isEmpty() || !(args.get(0) instanceof List)) {
      return fault(7, "selectNodes takes a list of term ids first");
    }
    List<String> tids = new ArrayList<>();
    for (Object o : (List<Object>) args.get(0)) {
      tids.add(String.valueOf(o));
    }
    // The term-type list, depth and pager arguments are never read here, so every matching node
    // comes back in one list. Drupal's taxonomy_select_nodes uses depth to take in child terms and
    // pager to return one page at a time.
    boolean and = args.size() < 3 || !"or".equalsIgnoreCase(String.valueOf(args.get(2)));
    List<Properties> hits = new ArrayList<>();
    for (Properties n : nodes()) {
      Set<String> has = StubServer.list(n.getProperty("terms"));
      boolean match = and;
      for (String t : tids) {
        match = and ? match && has.contains(t) : match || has.contains(t);
      }
      if (match) {
        hits.add(n);
      }
    }
    String order = args.size() > 5 ? String.valueOf(args.get(5)) : "n.sticky DESC, n.created DESC";
    Comparator<Properties> cmp = (a, b) -> 0;
    for (String part : order.split(",")) {
      String[] w = part.trim().split("\\s+");
      String field = w[0].replaceFirst("^n\\.", "");
      boolean desc = w.length > 1 && w[1].equalsIgnoreCase("DESC");
      Comparator<Properties> c = (a, b) -> compare(a.getProperty(field, ""), b.getProperty(field, ""));
      cmp = cmp.thenComparing(desc ? c.reversed() : c);
    }
    hits.sort(cmp);
    Properties terms = StubServer.loadProperties(s.file("drupal", "terms.properties"));
    List<Object> out = new ArrayList<>();
    for (Properties n : hits) {
      out.add(nodeStruct(n, terms));
    }
    return out;
  }

  private static int compare(String a, String b) {
    try {
      return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    } catch (NumberFormatException e) {
      return a.compareToIgnoreCase(b);
    }
  }

  private Map<String, Object> nodeStruct(Properties n, Properties terms) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("nid", n.getProperty("nid"));
    m.put("type", n.getProperty("type", "page"));
    m.put("title", n.getProperty("title", ""));
    m.put("body", n.getProperty("body", ""));
    m.put("created", n.getProperty("created", "0"));
    m.put("changed", n.getProperty("changed", n.getProperty("created", "0")));
    m.put("sticky", n.getProperty("sticky", "0"));
    Map<String, Object> taxonomy = new LinkedHashMap<>();
    for (String tid : StubServer.list(n.getProperty("terms"))) {
      String[] t = terms.getProperty(tid, "0|" + tid).split("\\|", 3);
      Map<String, Object> term = new LinkedHashMap<>();
      term.put("tid", tid);
      term.put("vid", t[0]);
      term.put("name", t.length > 1 ? t[1] : tid);
      term.put("description", t.length > 2 ? t[2] : "");
      taxonomy.put(tid, term);
    }
    m.put("taxonomy", taxonomy);
    m.put("field_summary", field(n.getProperty("summary", "")));
    m.put("field_published", field(n.getProperty("published", n.getProperty("created", "0"))));
    m.put("field_pageviews", field(Integer.parseInt(n.getProperty("pageviews", "0"))));
    m.put("votes", votes(n));
    return m;
  }

  private static List<Object> field(Object value) {
    Map<String, Object> v = new LinkedHashMap<>();
    v.put("value", value);
    List<Object> l = new ArrayList<>();
    l.add(v);
    return l;
  }

  /** {average: {value: double}, count: {value: int}} of the node's votes. */
  private static Map<String, Object> votes(Properties n) {
    List<Double> votes = new ArrayList<>();
    for (String v : StubServer.nz(n.getProperty("votes")).split(",")) {
      if (!v.trim().isEmpty()) {
        votes.add(Double.parseDouble(v.trim()));
      }
    }
    double sum = 0;
    for (double v : votes) {
      sum += v;
    }
    Map<String, Object> average = new LinkedHashMap<>();
    average.put("value", votes.isEmpty() ? 0.0 : sum / votes.size());
    Map<String, Object> count = new LinkedHashMap<>();
    count.put("value", votes.size());
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("average", average);
    out.put("count", count);
    return out;
  }

  /** Args: "node", nid[, value]: adds the vote when given, then answers the node's votes. */
  private Object votesOf(List<Object> args, String vote) throws IOException {
    File f = nodeFile(args);
    if (f == null) {
      return fault(8, "No such node");
    }
    Properties n = StubServer.loadProperties(f);
    if (vote != null) {
      try {
        Double.parseDouble(vote);
      } catch (NumberFormatException e) {
        return fault(7, "A vote is a number, got " + vote);
      }
      String old = StubServer.nz(n.getProperty("votes"));
      n.setProperty("votes", old.isEmpty() ? vote : old + "," + vote);
      StubServer.storeProperties(f, n, "node " + f.getName());
    }
    return votes(n);
  }

  /** Args: "node", nid, count: stores the page views and answers them. */
  private Object setPageViews(List<Object> args) throws IOException {
    File f = nodeFile(args);
    if (f == null || args.size() < 3) {
      return fault(8, "setPageViews takes node, nid, count of a known node");
    }
    int views;
    try {
      views = Integer.parseInt(String.valueOf(args.get(2)));
    } catch (NumberFormatException e) {
      return fault(7, "A page-view count is a number, got " + args.get(2));
    }
    Properties n = StubServer.loadProperties(f);
    n.setProperty("pageviews", String.valueOf(views));
    StubServer.storeProperties(f, n, "node " + f.getName());
    return views;
  }

  private File nodeFile(List<Object> args) {
    if (args.size() < 2 || !"node".equals(String.valueOf(args.get(0)))) {
      return null;
    }
    String nid = String.valueOf(args.get(1));
    File f = s.file("drupal", "nodes", nid + ".properties");
    return StubServer.safe(nid) && f.isFile() ? f : null;
  }

  private List<Properties> nodes() throws IOException {
    List<Properties> out = new ArrayList<>();
    File[] files = s.file("drupal", "nodes").listFiles((d, name) -> name.endsWith(".properties"));
    if (files != null) {
      for (File f : files) {
        Properties p = StubServer.loadProperties(f);
        p.setProperty("nid", f.getName().substring(0, f.getName().length() - ".properties".length()));
        out.add(p);
      }
    }
    return out;
  }

  static String hmacSha256Hex(String key, String text) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // ------------------------------------------------------------------ XML-RPC encoding

  private static Map<String, Object> fault(int code, String message) {
    Map<String, Object> f = new LinkedHashMap<>();
    f.put("faultCode", code);
    f.put("faultString", message);
    return f;
  }

  @SuppressWarnings("unchecked")
  private static void reply(Request r, Object result) throws IOException {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse>");
    if (result instanceof Map && ((Map<String, Object>) result).containsKey("faultCode")) {
      sb.append("<fault>").append(toXml(result)).append("</fault>");
    } else {
      sb.append("<params><param>").append(toXml(result)).append("</param></params>");
    }
    StubServer.send(r, 200, "text/xml", sb.append("</methodResponse>\n").toString());
  }

  private static String toXml(Object v) {
    StringBuilder sb = new StringBuilder("<value>");
    if (v instanceof Map) {
      sb.append("<struct>");
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        sb.append("<member><name>").append(StubServer.xml(String.valueOf(e.getKey()))).append("</name>")
            .append(toXml(e.getValue())).append("</member>");
      }
      sb.append("</struct>");
    } else if (v instanceof List) {
      sb.append("<array><data>");
      for (Object o : (List<?>) v) {
        sb.append(toXml(o));
      }
      sb.append("</data></array>");
    } else if (v instanceof Integer || v instanceof Long) {
      sb.append("<int>").append(v).append("</int>");
    } else if (v instanceof Double) {
      sb.append("<double>").append(v).append("</double>");
    } else if (v instanceof Boolean) {
      sb.append("<boolean>").append((Boolean) v ? "1" : "0").append("</boolean>");
    } else {
      sb.append("<string>").append(StubServer.xml(String.valueOf(v))).append("</string>");
    }
    return sb.append("</value>").toString();
  }

  private static Object value(Element v) {
    Element typed = null;
    for (Element c : children(v)) {
      typed = c;
    }
    if (typed == null) {
      return text(v);
    }
    String t = typed.getTagName().toLowerCase();
    switch (t) {
      case "int": case "i4": return Integer.valueOf(text(typed).trim());
      case "double": return Double.valueOf(text(typed).trim());
      case "boolean": return text(typed).trim().equals("1");
      case "array": {
        List<Object> l = new ArrayList<>();
        for (Element c : children(child(typed, "data"))) {
          l.add(value(c));
        }
        return l;
      }
      case "struct": {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Element member : children(typed)) {
          m.put(text(child(member, "name")), value(child(member, "value")));
        }
        return m;
      }
      // Types other than int, i4, double, boolean, array and struct, such as base64 and
      // dateTime.iso8601, come back as raw text here. A full XML-RPC server decodes them into
      // bytes and dates.
      default: return text(typed);
    }
  }

  private static List<Element> children(Element e) {
    List<Element> out = new ArrayList<>();
    if (e != null) {
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          out.add((Element) n);
        }
      }
    }
    return out;
  }

  private static Element child(Element e, String name) {
    for (Element c : children(e)) {
      if (c.getTagName().equals(name)) {
        return c;
      }
    }
    throw new IllegalArgumentException("missing <" + name + ">");
  }

  private static String text(Element e) {
    return e.getTextContent();
  }
}
