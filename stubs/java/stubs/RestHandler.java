// Stand-in for the app's server: the REST API under /rest/ (fone pages, contacts, campaign properties).
package stubs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StubServer.Request;

/**
 * Paths (after /rest/): owner/fonepages/page; account/contacts/mobile;
 * account/campaigns/app[/contacts[/mobile/optin]].
 * A contact is contacts/account/mobile.properties: name, groups (comma list), campaigns (the
 * campaigns opted into, comma list) and app/key=value for each campaign property.
 */
final class RestHandler {
  private final StubServer s;
  private final Map<String, Integer> accessCounts = new ConcurrentHashMap<>();

  RestHandler(StubServer s) {
    this.s = s;
  }

  void handle(Request r) throws IOException {
    List<String> p = r.path.subList(1, r.path.size());
    for (String seg : p) {
      if (!StubServer.safe(seg)) {
        StubServer.send(r, 400, "text/plain", "Bad path segment: " + seg);
        return;
      }
    }
    boolean get = r.method.equals("GET");
    boolean post = r.method.equals("POST");
    if (p.size() == 3 && p.get(1).equals("fonepages") && get) {
      fonePage(r, p.get(0), p.get(2));
    } else if (p.size() == 3 && p.get(1).equals("contacts") && get) {
      contact(r, p.get(0), p.get(2));
    } else if (p.size() == 3 && p.get(1).equals("campaigns") && (get || post)) {
      campaign(r, p.get(0), p.get(2), post);
    } else if (p.size() == 4 && p.get(1).equals("campaigns") && p.get(3).equals("contacts") && get) {
      findContacts(r, p.get(0), p.get(2));
    } else if (p.size() == 6 && p.get(1).equals("campaigns") && p.get(3).equals("contacts")
        && p.get(5).equals("optin") && post) {
      optin(r, p.get(0), p.get(2), p.get(4));
    } else {
      StubServer.send(r, 404, "text/plain", "No REST call " + r.method + " " + String.join("/", p));
    }
  }

  // ------------------------------------------------------------------ fone pages

  /** fonepages/owner/page.txt is the content; the file's modification time is lastModifiedTime. */
  private void fonePage(Request r, String owner, String page) throws IOException {
    File f = s.file("fonepages", owner, page + ".txt");
    if (!f.isFile()) {
      StubServer.send(r, 404, "text/plain", "No fone page " + page + " for " + owner);
      return;
    }
    String content = StubServer.read(f);
    int count = accessCounts.merge(owner + "/" + page, 1, Integer::sum);
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fonepage>\n"
        + "<owner>" + StubServer.xml(owner) + "</owner>\n"
        + "<pageId>" + StubServer.xml(page) + "</pageId>\n"
        + "<encoding>UTF-8</encoding>\n"
        + "<lastModifiedTime>" + pageTime(new Date(f.lastModified())) + "</lastModifiedTime>\n"
        + "<lastAccessTime>" + pageTime(new Date()) + "</lastAccessTime>\n"
        + "<accessCount>" + count + "</accessCount>\n"
        + "<content><![CDATA[" + content.replace("]]>", "]]]]><![CDATA[>") + "]]></content>\n"
        + "</fonepage>\n";
    StubServer.send(r, 200, "text/xml", xml);
  }

  /** The fone page time format, "yyyy-MM-dd HH:mm:ss z", in GMT. */
  static String pageTime(Date d) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    return df.format(d);
  }

  // ------------------------------------------------------------------ contacts

  private File contactFile(String account, String mobile) {
    return s.file("contacts", account, mobile + ".properties");
  }

  /** GET account/contacts/mobile: the contact with every campaign; 404 when unknown. */
  private void contact(Request r, String account, String mobile) throws IOException {
    File f = contactFile(account, mobile);
    if (!f.isFile()) {
      StubServer.send(r, 404, "text/plain", "No contact " + mobile + " in " + account);
      return;
    }
    Properties c;
    synchronized (s.lock) {
      c = StubServer.loadProperties(f);
    }
    StubServer.send(r, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + contactXml(c, mobile));
  }

  /** The user name comes before any campaign, and each campaign's name before its values. */
  private static String contactXml(Properties c, String mobile) {
    StringBuilder sb = new StringBuilder("<contact>\n");
    if (c.getProperty("name") != null) {
      sb.append("<name>").append(StubServer.xml(c.getProperty("name"))).append("</name>\n");
    }
    sb.append("<groups>");
    for (String g : StubServer.list(c.getProperty("groups"))) {
      sb.append("<group>").append(StubServer.xml(g)).append("</group>");
    }
    sb.append("</groups>\n");
    TreeSet<String> optedIn = StubServer.list(c.getProperty("campaigns"));
    Map<String, TreeMap<String, String>> byCampaign = new TreeMap<>();
    for (String app : optedIn) {
      byCampaign.put(app, new TreeMap<>());
    }
    for (String k : c.stringPropertyNames()) {
      int slash = k.indexOf('/');
      if (slash > 0) {
        byCampaign.computeIfAbsent(k.substring(0, slash), x -> new TreeMap<>())
            .put(k.substring(slash + 1), c.getProperty(k));
      }
    }
    for (Map.Entry<String, TreeMap<String, String>> e : byCampaign.entrySet()) {
      sb.append("<campaign>\n<name>").append(StubServer.xml(e.getKey())).append("</name>\n<status>")
          .append(optedIn.contains(e.getKey()) ? "OptedIn" : "OptedOut").append("</status>\n<properties>\n");
      for (Map.Entry<String, String> v : e.getValue().entrySet()) {
        sb.append("<property><key>").append(StubServer.xml(v.getKey())).append("</key><value>")
            .append(StubServer.xml(v.getValue())).append("</value></property>\n");
      }
      sb.append("</properties>\n</campaign>\n");
    }
    sb.append("<number>").append(StubServer.xml(mobile)).append("</number>\n</contact>\n");
    return sb.toString();
  }

  /**
   * GET account/campaigns/app/contacts[?filter=prop(key,str,eq,value)]: the numbers of the
   * campaign's contacts that match (200 with no number when none does).
   */
  private void findContacts(Request r, String account, String app) throws IOException {
    String key = null;
    String value = null;
    String filter = r.param("filter");
    if (filter != null) {
      String[] f = filter.startsWith("prop(") && filter.endsWith(")")
          ? filter.substring(5, filter.length() - 1).split(",", 4) : new String[0];
      if (f.length != 4 || !f[2].equals("eq")) {
        StubServer.send(r, 400, "text/plain", "Unsupported filter " + filter + "; use prop(key,str,eq,value)");
        return;
      }
      key = app + "/" + f[0];
      value = f[3];
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contacts campaign=\"")
        .append(StubServer.xml(app)).append("\">\n");
    File[] files = s.file("contacts", account).listFiles((d, n) -> n.endsWith(".properties"));
    if (files != null) {
      java.util.Arrays.sort(files);
      for (File f : files) {
        Properties c;
        synchronized (s.lock) {
          c = StubServer.loadProperties(f);
        }
        boolean inCampaign = StubServer.list(c.getProperty("campaigns")).contains(app);
        for (String k : c.stringPropertyNames()) {
          inCampaign |= k.startsWith(app + "/");
        }
        if (inCampaign && (key == null || value.equals(c.getProperty(key)))) {
          String mobile = f.getName().substring(0, f.getName().length() - ".properties".length());
          sb.append("<contact><name>").append(StubServer.xml(c.getProperty("name", "")))
              .append("</name><number>").append(StubServer.xml(mobile)).append("</number></contact>\n");
        }
      }
    }
    StubServer.send(r, 200, "text/xml", sb.append("</contacts>\n").toString());
  }

  /**
   * POST account/campaigns/app/contacts/mobile/optin with property=key:value fields (split on
   * the first ':') and deleteMissingProps=1: stores the values (creating the contact), opts it
   * into the campaign and answers with the contact.
   */
  private void optin(Request r, String account, String app, String mobile) throws IOException {
    Map<String, String> sent = properties(r);
    if (sent == null) {
      return;
    }
    File f = contactFile(account, mobile);
    Properties c;
    synchronized (s.lock) {
      c = StubServer.loadProperties(f);
      if ("1".equals(r.param("deleteMissingProps"))) {
        for (String k : c.stringPropertyNames()) {
          if (k.startsWith(app + "/") && !sent.containsKey(k.substring(app.length() + 1))) {
            c.remove(k);
          }
        }
      }
      for (Map.Entry<String, String> e : sent.entrySet()) {
        c.setProperty(app + "/" + e.getKey(), e.getValue());
      }
      TreeSet<String> campaigns = StubServer.list(c.getProperty("campaigns"));
      campaigns.add(app);
      c.setProperty("campaigns", String.join(",", campaigns));
      StubServer.storeProperties(f, c, "contact " + mobile + " of " + account);
    }
    StubServer.send(r, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + contactXml(c, mobile));
  }

  /** The property=key:value fields of a request, or null after answering 400. */
  private static Map<String, String> properties(Request r) throws IOException {
    Map<String, String> out = new TreeMap<>();
    for (String v : r.params("property")) {
      int colon = v.indexOf(':');
      if (colon <= 0) {
        StubServer.send(r, 400, "text/plain", "A property must be key:value, got " + v);
        return null;
      }
      out.put(v.substring(0, colon), v.substring(colon + 1));
    }
    return out;
  }

  // ------------------------------------------------------------------ campaign properties

  /**
   * GET/POST account/campaigns/app: the campaign's shared properties
   * (campaigns/account/app.properties). A campaign exists when the account has that app's ADL
   * or a properties file; else 404.
   */
  private void campaign(Request r, String account, String app, boolean post) throws IOException {
    File f = s.file("campaigns", account, app + ".properties");
    if (!f.isFile() && !s.file("adl", account, app + ".xml").isFile()) {
      StubServer.send(r, 404, "text/plain", "No campaign " + app + " in " + account);
      return;
    }
    Properties c;
    synchronized (s.lock) {
      c = StubServer.loadProperties(f);
      if (post) {
        Map<String, String> sent = properties(r);
        if (sent == null) {
          return;
        }
        if ("1".equals(r.param("deleteMissingProps"))) {
          for (String k : new ArrayList<>(c.stringPropertyNames())) {
            if (!sent.containsKey(k)) {
              c.remove(k);
            }
          }
        }
        c.putAll(sent);
        StubServer.storeProperties(f, c, "campaign " + app + " of " + account);
      }
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<campaign>\n<name>")
        .append(StubServer.xml(app)).append("</name>\n<properties>\n");
    for (String k : new TreeSet<>(c.stringPropertyNames())) {
      sb.append("<property><key>").append(StubServer.xml(k)).append("</key><value>")
          .append(StubServer.xml(c.getProperty(k))).append("</value></property>\n");
    }
    StubServer.send(r, 200, "text/xml", sb.append("</properties>\n</campaign>\n").toString());
  }
}
