// Stand-in for the app's server: the product JSON API (GET /products), answered from the data folder.
package stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer.Request;

/**
 * GET /products?productJson|productDetailJson|productDataSheetJson=JSON&amp;account=&amp;campaign=.
 * Data: products/account/campaign.json, an array of products with IMAGE_URL, WEB_NAME, DESCR,
 * SCREEN_ID, CODE, CATEGORY, plus OVERVIEW, SPECIFICATIONS, FEATURES and DATASHEETS
 * ([{TITLE, DATASHEET_URL}]). Errors are [{"STATUS":"Failed","DESCRIPTION":...}].
 */
final class ProductHandler {
  private static final String[] LIST_KEYS = {"IMAGE_URL", "WEB_NAME", "DESCR", "SCREEN_ID", "CODE", "CATEGORY"};
  private static final String[] DETAIL_KEYS = {"OVERVIEW", "SPECIFICATIONS", "FEATURES"};
  private final StubServer s;

  ProductHandler(StubServer s) {
    this.s = s;
  }

  @SuppressWarnings("unchecked")
  void handle(Request r) throws IOException {
    String account = StubServer.nz(r.param("account"));
    String campaign = StubServer.nz(r.param("campaign"));
    File f = s.file("products", account, campaign + ".json");
    if (!StubServer.safe(account) || !StubServer.safe(campaign) || !f.isFile()) {
      failed(r, "No product catalogue for account " + account + ", campaign " + campaign);
      return;
    }
    List<Object> products = (List<Object>) Json.parse(StubServer.read(f));
    List<Object> out = new ArrayList<>();
    try {
      if (r.param("productJson") != null) {
        Map<String, Object> q = (Map<String, Object>) Json.parse(r.param("productJson"));
        if (!"ALL".equals(q.get("allProducts"))) {
          failed(r, "productJson takes {\"allProducts\":\"ALL\"}");
          return;
        }
        for (Object o : products) {
          out.add(pick((Map<String, Object>) o, LIST_KEYS));
        }
      } else if (r.param("productDetailJson") != null || r.param("productDataSheetJson") != null) {
        boolean detail = r.param("productDetailJson") != null;
        Map<String, Object> q = (Map<String, Object>) Json.parse(
            detail ? r.param("productDetailJson") : r.param("productDataSheetJson"));
        Map<String, Object> product = null;
        for (Object o : products) {
          if (String.valueOf(q.get("productCode")).equals(((Map<String, Object>) o).get("CODE"))) {
            product = (Map<String, Object>) o;
          }
        }
        if (product == null) {
          failed(r, "Unknown product " + q.get("productCode"));
          return;
        }
        if (detail) {
          out.add(pick(product, DETAIL_KEYS));
        } else if (product.get("DATASHEETS") != null) {
          out.addAll((List<Object>) product.get("DATASHEETS"));
        }
      } else {
        failed(r, "Ask with productJson, productDetailJson or productDataSheetJson");
        return;
      }
    } catch (RuntimeException e) {
      failed(r, "Bad query: " + e.getMessage());
      return;
    }
    StubServer.send(r, 200, "application/json", Json.write(out));
  }

  private static Map<String, Object> pick(Map<String, Object> p, String[] keys) {
    Map<String, Object> out = new LinkedHashMap<>();
    for (String k : keys) {
      if (p.containsKey(k)) {
        out.put(k, p.get(k));
      }
    }
    return out;
  }

  private static void failed(Request r, String description) throws IOException {
    Map<String, Object> e = new LinkedHashMap<>();
    e.put("STATUS", "Failed");
    e.put("DESCRIPTION", description);
    List<Object> out = new ArrayList<>();
    out.add(e);
    StubServer.send(r, 200, "application/json", Json.write(out));
  }
}
