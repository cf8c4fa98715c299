// Stand-in for the app's server (which can't be had): a small HTTP server on 127.0.0.1 answering from a copy of a data folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Core and routing. Every reply is computed from the request and the working copy of the data
 * folder; see stubs/README.md for the URLs and the data layout.
 */
public final class StubServer {

  private final HttpServer server;
  private final ExecutorService executor;
  private final File data;
  private final boolean verbose;
  private final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<>());
  private final RestHandler rest;
  private final DataTableHandler dataTables;
  private final XmlRpcHandler xmlRpc;
  private final ProductHandler products;
  /** Guards every write to the working copy. */
  final Object lock = new Object();

  private StubServer(File data, int port, boolean verbose) throws IOException {
    this.data = data;
    this.verbose = verbose;
    this.rest = new RestHandler(this);
    this.dataTables = new DataTableHandler(this);
    this.xmlRpc = new XmlRpcHandler(this);
    this.products = new ProductHandler(this);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::dispatch);
    executor = Executors.newFixedThreadPool(4);
    server.setExecutor(executor);
    server.start();
  }

  /** Copies dataDir to a temp folder and serves that copy on 127.0.0.1:port (0 = any free port). */
  public static StubServer start(File dataDir, int port) throws IOException {
    return start(dataDir, port, false);
  }

  private static StubServer start(File dataDir, int port, boolean verbose) throws IOException {
    if (!dataDir.isDirectory()) {
      throw new IOException("No data folder: " + dataDir);
    }
    Path copy = Files.createTempDirectory("stubdata");
    copyTree(dataDir.toPath(), copy);
    return new StubServer(copy.toFile(), port, verbose);
  }

  /** Stops the server and deletes the working copy. */
  public void stop() {
    server.stop(0);
    executor.shutdownNow();
    deleteTree(data.toPath());
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port();
  }

  /** The working copy: what the app posts is stored here. */
  public File dataDir() {
    return data;
  }

  /** The clicks the beacon received, oldest first, each as its query parameters. */
  public List<Map<String, String>> clicks() {
    synchronized (clicks) {
      return new ArrayList<>(clicks);
    }
  }

  /** Makes every data-table session unknown, so the next call answers SessionTimedOut. */
  public void expireSessions() {
    dataTables.expireSessions();
  }

  /** Args: data folder [port]. Starts the server and waits. */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: java stubs.StubServer <data folder> [port, default 8765]");
      System.exit(2);
    }
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
    StubServer s = start(new File(args[0]), port, true);
    Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    System.out.println("Stub server on " + s.baseUrl() + "/ serving a copy of " + args[0] + " in " + s.data);
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------ routing

  private void dispatch(HttpExchange ex) {
    try {
      Request r;
      try {
        r = new Request(ex);
      } catch (IllegalArgumentException e) {
        send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
        return;
      }
      if (verbose) {
        System.out.println(r.method + " " + ex.getRequestURI());
      }
      String first = r.path.isEmpty() ? "" : r.path.get(0);
      switch (first) {
        case "adl": adl(r); break;
        case "mobile_get_campaigns.php": apps(r); break;
        case "rest": rest.handle(r); break;
        case "license": license(r); break;
        case "files": files(r); break;
        case "beacon": beacon(r); break;
        case "request-access": requestAccess(r); break;
        case "form": form(r); break;
        case "search": search(r); break;
        case "datatable": dataTables.handle(r); break;
        case "drupal": xmlRpc.handle(r); break;
        case "products": products.handle(r); break;
        default: send(r, 404, "text/plain", "No service at " + ex.getRequestURI().getPath());
      }
    } catch (Exception e) {
      e.printStackTrace();
      try {
        send(ex, 500, "text/plain", "Stub server error: " + e);
      } catch (Exception ignore) {
        // headers were already sent
      }
    } finally {
      ex.close();
    }
  }

  // ------------------------------------------------------------------ ADL lookup and direct ADL

  private void adl(Request r) throws IOException {
    if (r.path.size() == 2 && r.path.get(1).equals("lookup")) {
      lookup(r);
    } else if (r.path.size() == 3 && safe(r.path.get(1)) && safe(r.path.get(2))) {
      // Direct ADL URL (DalraliaADL): the whole body is the ADL.
      String app = r.path.get(2).endsWith(".xml") ? r.path.get(2) : r.path.get(2) + ".xml";
      File f = file("adl", r.path.get(1), app);
      if (f.isFile()) {
        send(r, 200, "text/xml", read(f));
      } else {
        send(r, 404, "text/plain", "No ADL " + r.path.get(1) + "/" + r.path.get(2));
      }
    } else {
      send(r, 404, "text/plain", "Use POST /adl/lookup or GET /adl/<account>/<app>.xml");
    }
  }

  /**
   * POST p, a, appName, v, multipleAppSupport. The reply is always 200 (AdlManager treats any
   * other status as a fault, not as an unknown account); it holds the ADL, whose root is
   * {@code <app adl=...>}, or an error without {@code <app adl=}.
   */
  private void lookup(Request r) throws IOException {
    if (!r.method.equals("POST")) {
      send(r, 405, "text/plain", "The lookup takes a POST");
      return;
    }
    String password = serverSetting("lookupPassword");
    if (password != null && !password.equals(r.param("p"))) {
      send(r, 403, "text/plain", "Wrong lookup password");
      return;
    }
    String account = nz(r.param("a"));
    String appName = nz(r.param("appName"));
    boolean multi = "YES".equalsIgnoreCase(r.param("multipleAppSupport"));
    List<String> apps = safe(account) ? appNames(account) : Collections.emptyList();
    String error = null;
    if (account.isEmpty()) {
      error = "No account given";
    } else if (apps.isEmpty()) {
      error = "Unknown account " + account;
    } else if (appName.isEmpty()) {
      if (apps.size() == 1) {
        appName = apps.get(0);
      } else if (!multi && apps.contains(account)) {
        appName = account;
      } else {
        error = "Account " + account + " has " + apps.size() + " applications; name one of them";
      }
    } else if (!apps.contains(appName)) {
      error = "Unknown application " + appName + " for account " + account;
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lookup account=\"")
        .append(xml(account)).append('"');
    if (error != null) {
      sb.append(">\n<error>").append(xml(error)).append("</error>\n");
    } else {
      String adl = read(file("adl", account, appName + ".xml"));
      adl = adl.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "");
      sb.append(" application=\"").append(xml(appName)).append("\" version=\"")
          .append(xml(nz(r.param("v")))).append("\">\n").append(adl.trim()).append('\n');
    }
    sb.append("</lookup>\n");
    send(r, 200, "text/xml", sb.toString());
  }

  /** The apps of an account: the names of stubs/data/adl/<account>/*.xml, sorted. */
  List<String> appNames(String account) {
    File[] files = file("adl", account).listFiles((d, n) -> n.endsWith(".xml"));
    List<String> names = new ArrayList<>();
    if (files != null) {
      for (File f : files) {
        names.add(f.getName().substring(0, f.getName().length() - 4));
      }
    }
    Collections.sort(names);
    return names;
  }

  /** GET /mobile_get_campaigns.php?account=A -> JSON object keyed by app name ({} when unknown). */
  private void apps(Request r) throws IOException {
    String account = nz(r.param("account"));
    Map<String, Object> out = new LinkedHashMap<>();
    if (safe(account)) {
      for (String app : appNames(account)) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("name", app);
        v.put("account", account);
        out.put(app, v);
      }
    }
    send(r, 200, "application/json", Json.write(out));
  }

  // ------------------------------------------------------------------ licence

  /**
   * POST acc, app, usr, email[, code] (AdlApp.validateLicense). The service always refuses: a
   * JSON object with "lic.status":"refused" and a "reason" naming what was asked.
   */
  private void license(Request r) throws IOException {
    String code = nz(r.param("code"));
    String account = nz(r.param("acc"));
    String app = nz(r.param("app"));
    String user = nz(r.param("usr")).isEmpty() ? nz(r.param("email")) : nz(r.param("usr"));
    String who = (user.isEmpty() ? "" : " for " + user)
        + (account.isEmpty() ? "" : " in " + account + (app.isEmpty() ? "" : "/" + app));
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("lic.status", "refused");
    out.put("reason", code.isEmpty()
        ? "No licence is registered" + who + "."
        : "The licence code " + code + " is not valid" + who + ".");
    send(r, 200, "application/json", Json.write(out));
  }

  // ------------------------------------------------------------------ static files

  private void files(Request r) throws IOException {
    Path root = file("files").toPath().toAbsolutePath().normalize();
    Path p = root;
    for (String seg : r.path.subList(1, r.path.size())) {
      p = p.resolve(seg);
    }
    p = p.normalize();
    if (!p.startsWith(root) || !Files.isRegularFile(p)) {
      send(r, 404, "text/plain", "No file " + r.ex.getRequestURI().getPath());
      return;
    }
    send(r.ex, 200, contentType(p.getFileName().toString()), Files.readAllBytes(p));
  }

  static String contentType(String name) {
    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    switch (ext) {
      case "html": case "htm": return "text/html; charset=UTF-8";
      case "xml": return "text/xml; charset=UTF-8";
      case "rss": return "application/rss+xml; charset=UTF-8";
      case "atom": return "application/atom+xml; charset=UTF-8";
      case "json": return "application/json; charset=UTF-8";
      case "txt": return "text/plain; charset=UTF-8";
      case "css": return "text/css; charset=UTF-8";
      case "png": return "image/png";
      case "gif": return "image/gif";
      case "jpg": case "jpeg": return "image/jpeg";
      case "pdf": return "application/pdf";
      case "mp4": return "video/mp4";
      case "mp3": return "audio/mpeg";
      default: return "application/octet-stream";
    }
  }

  // ------------------------------------------------------------------ click beacon

  /** GET /beacon?account=&app=&...: records the click (memory and clicks.log). */
  private void beacon(Request r) throws IOException {
    Map<String, String> click = new LinkedHashMap<>();
    for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
      click.put(e.getKey(), e.getValue().get(0));
    }
    int n;
    synchronized (clicks) {
      clicks.add(Collections.unmodifiableMap(click));
      n = clicks.size();
    }
    append("clicks.log", stamp() + " " + nz(r.ex.getRequestURI().getRawQuery()));
    send(r, 200, "text/plain", "click " + n + " recorded: " + click.get("action") + " " + click.get("element"));
  }

  // ------------------------------------------------------------------ request access

  /**
   * GET ?appletName=&appletShortName=&email=&phone=&fullName=. A first request is recorded ("1":
   * plain notice); a repeated one is pending ("0": Yes/No, where the app's Yes reloads it). No email
   * and no phone: "2" with what is missing.
   */
  private void requestAccess(Request r) throws IOException {
    String applet = nz(r.param("appletName"));
    String email = nz(r.param("email"));
    String phone = nz(r.param("phone"));
    String code;
    String status;
    String message;
    if (email.isEmpty() && phone.isEmpty()) {
      code = "2";
      status = "Request Access";
      message = "Enter your email address or mobile number in the settings, then ask again.";
    } else {
      String key = applet + "|" + email + "|" + phone;
      String earlier = null;
      synchronized (lock) {
        File log = file("access-requests.log");
        if (log.isFile()) {
          for (String line : read(log).split("\n")) {
            int sp = line.indexOf(' ');
            if (sp > 0 && line.substring(sp + 1).startsWith(key + "|")) {
              earlier = line.substring(0, sp);
            }
          }
        }
        if (earlier == null) {
          append("access-requests.log", stamp() + " " + key + "|" + nz(r.param("fullName")));
        }
      }
      if (earlier != null) {
        code = "0";
        status = "Request Pending";
        message = "You asked for access to " + applet + " on " + earlier + " and it is still pending. Reload the app?";
      } else {
        code = "1";
        status = "Request Sent";
        message = "Your request for access to " + applet + " has been sent for "
            + (nz(r.param("fullName")).isEmpty() ? (email.isEmpty() ? phone : email) : r.param("fullName")) + ".";
      }
    }
    Map<String, Object> out = new LinkedHashMap<>();
    out.put("responseCode", code);
    out.put("resposeStatus", status);
    out.put("responseMessage", message);
    send(r, 200, "application/json", Json.write(out));
  }

  // ------------------------------------------------------------------ form submissions

  /**
   * GET or POST /form[/web|/rss]: echoes the fields received as an HTML page (web, the default)
   * or a feed (rss) and appends them to forms.log. A field named "fail" gives a 400 whose body
   * is the reason (com.sun.net.httpserver always sends the standard reason phrase "Bad Request").
   */
  private void form(Request r) throws IOException {
    String type = r.path.size() > 1 ? r.path.get(1) : "web";
    if (r.params.containsKey("fail")) {
      String why = nz(r.param("fail"));
      send(r, 400, "text/plain", "Form rejected: " + (why.isEmpty() ? "the field \"fail\" was sent" : why));
      return;
    }
    append("forms.log", stamp() + " " + r.method + " " + r.ex.getRequestURI().getPath() + " "
        + (r.method.equals("POST") ? r.body : nz(r.ex.getRequestURI().getRawQuery())));
    if (type.equals("rss")) {
      StringBuilder sb = new StringBuilder(rssStart("Form received", "The fields of your submission"));
      for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
        sb.append(rssItem(e.getKey(), String.join(", ", e.getValue()), null, null));
      }
      send(r, 200, "application/rss+xml", sb.append(RSS_END).toString());
    } else {
      StringBuilder sb = new StringBuilder("<html><head><title>Form received</title></head><body>\n")
          .append("<h1>Form received</h1>\n<p>").append(r.params.size())
          .append(" field(s) by ").append(r.method).append("</p>\n<table>\n");
      for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
        sb.append("<tr><th>").append(xml(e.getKey())).append("</th><td>")
            .append(xml(String.join(", ", e.getValue()))).append("</td></tr>\n");
      }
      send(r, 200, "text/html", sb.append("</table>\n</body></html>\n").toString());
    }
  }

  // ------------------------------------------------------------------ global search

  /**
   * GET /search?q=words: an RSS feed of the items of every RSS file under files/ whose title or
   * description holds every word (ignoring case). An empty query is a 400.
   */
  private void search(Request r) throws Exception {
    String q = nz(r.param("q")).trim();
    if (q.isEmpty()) {
      send(r, 400, "text/plain", "Enter something to search for.");
      return;
    }
    String[] words = q.toLowerCase(Locale.ROOT).split("\\s+");
    StringBuilder sb = new StringBuilder(rssStart("Search: " + q, "Items matching " + q));
    List<Path> feeds;
    try (Stream<Path> st = Files.walk(file("files").toPath())) {
      feeds = st.filter(p -> p.toString().endsWith(".rss")).sorted()
          .collect(java.util.stream.Collectors.toList());
    }
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    for (Path feed : feeds) {
      Document doc;
      try {
        doc = f.newDocumentBuilder().parse(feed.toFile());
      } catch (Exception e) {
        continue;
      }
      if (!doc.getDocumentElement().getTagName().equals("rss")) {
        continue;
      }
      NodeList items = doc.getElementsByTagName("item");
      for (int i = 0; i < items.getLength(); i++) {
        Element item = (Element) items.item(i);
        String title = childText(item, "title");
        String desc = childText(item, "description");
        String hay = (title + " " + desc).toLowerCase(Locale.ROOT);
        boolean all = true;
        for (String w : words) {
          all &= hay.contains(w);
        }
        if (all) {
          sb.append(rssItem(title, desc, childText(item, "link"), childText(item, "pubDate")));
        }
      }
    }
    send(r, 200, "application/rss+xml", sb.append(RSS_END).toString());
  }

  static String childText(Element e, String name) {
    NodeList l = e.getElementsByTagName(name);
    return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
  }

  static final String RSS_END = "</channel>\n</rss>\n";

  static String rssStart(String title, String description) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n<title>" + xml(title)
        + "</title>\n<link>http://127.0.0.1/</link>\n<description>" + xml(description) + "</description>\n";
  }

  static String rssItem(String title, String description, String link, String pubDate) {
    StringBuilder sb = new StringBuilder("<item><title>").append(xml(title)).append("</title>");
    if (link != null && !link.isEmpty()) {
      sb.append("<link>").append(xml(link)).append("</link>");
    }
    sb.append("<description>").append(xml(description)).append("</description>");
    if (pubDate != null && !pubDate.isEmpty()) {
      sb.append("<pubDate>").append(xml(pubDate)).append("</pubDate>");
    }
    return sb.append("</item>\n").toString();
  }

  // ------------------------------------------------------------------ helpers

  /** A parsed request: method, decoded path segments, query and urlencoded-body parameters. */
  static final class Request {
    final HttpExchange ex;
    final String method;
    final List<String> path = new ArrayList<>();
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final String body;

    Request(HttpExchange ex) throws IOException {
      this.ex = ex;
      this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
      for (String seg : ex.getRequestURI().getRawPath().split("/")) {
        if (!seg.isEmpty()) {
          path.add(decode(seg));
        }
      }
      parseForm(ex.getRequestURI().getRawQuery(), params);
      try (InputStream in = ex.getRequestBody()) {
        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      String type = nz(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
      if (method.equals("POST") && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
        parseForm(body, params);
      }
    }

    String param(String name) {
      List<String> v = params.get(name);
      return v == null ? null : v.get(0);
    }

    List<String> params(String name) {
      List<String> v = params.get(name);
      return v == null ? Collections.emptyList() : v;
    }
  }

  static void parseForm(String raw, Map<String, List<String>> into) {
    if (raw == null || raw.isEmpty()) {
      return;
    }
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String k = decode(eq < 0 ? pair : pair.substring(0, eq));
      String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
      into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }
  }

  static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  static void send(Request r, int status, String type, String body) throws IOException {
    send(r.ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
  }

  static void send(HttpExchange ex, int status, String type, String body) throws IOException {
    send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    }
  }

  /** A file or folder of the working copy. */
  File file(String... parts) {
    File f = data;
    for (String p : parts) {
      f = new File(f, p);
    }
    return f;
  }

  /** A name that stays one path segment. */
  static boolean safe(String name) {
    return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
        && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
  }

  /** A value of server.properties in the data folder, or null. */
  String serverSetting(String key) throws IOException {
    File f = file("server.properties");
    return f.isFile() ? loadProperties(f).getProperty(key) : null;
  }

  static String read(File f) throws IOException {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  static void write(File f, String text) throws IOException {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  void append(String name, String line) throws IOException {
    synchronized (lock) {
      Files.write(file(name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
  }

  static Properties loadProperties(File f) throws IOException {
    Properties p = new Properties();
    if (f.isFile()) {
      try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
        p.load(in);
      }
    }
    return p;
  }

  static void storeProperties(File f, Properties p, String comment) throws IOException {
    f.getParentFile().mkdirs();
    try (Writer out = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
      p.store(out, comment);
    }
  }

  static String stamp() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  static String nz(String s) {
    return s == null ? "" : s;
  }

  static String xml(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Sorted, distinct values of a comma-separated list. */
  static TreeSet<String> list(String s) {
    TreeSet<String> out = new TreeSet<>();
    for (String v : nz(s).split(",")) {
      if (!v.trim().isEmpty()) {
        out.add(v.trim());
      }
    }
    return out;
  }

  private static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = dst.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p)) {
          Files.createDirectories(t);
        } else {
          Files.copy(p, t, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  private static void deleteTree(Path root) {
    try (Stream<Path> s = Files.walk(root)) {
      s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    } catch (IOException ignore) {
      // best effort
    }
  }
}
