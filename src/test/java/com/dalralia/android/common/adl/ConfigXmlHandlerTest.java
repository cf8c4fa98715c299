/*
 * Checks ConfigXmlHandler.parse on a whole app document and on a standalone form. The root element
 * decides what comes back: an app root gives an AppDefinition and a form root gives a Form, while
 * an unknown root or an element out of place raises SAXException. Each test parses the APP string
 * afresh, so the tests share no parsed state. Its nesting of applets, screens, groups, subscreens,
 * tabs and forms is what the lookup and tab tests walk through.
 */
package com.dalralia.android.common.adl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ConfigXmlHandlerTest {

  /**
   * The first applet has six screens directly under its screens element, in this order: more, dir,
   * media, slides, contact, and a web screen with no id, which is index 5 below. Its acl="staff"
   * is what makes an empty role set fail.
   */
  private static final String APP =
      "<app adl=\"1\" name=\"Demo\" auth=\"none\" fmaccount=\"demo\" registration=\"1\">"
    + " <applet name=\"Main\" shortname=\"main\" acl=\"staff\" admin=\"a@b.c\" urlportrait=\"bg.png\" notifications=\"news\">"
    + "  <intro type=\"image\" url=\"land.png\" portraitimage=\"port.png\" timeout=\"15\"/>"
    + "  <banner type=\"web\" background=\"#ff000000\" urlportrait=\"b.html\"/>"
    + "  <adbar type=\"image\" urlportrait=\"ad.png\" target=\"ad.html\"/>"
    + "  <screens type=\"grid3\" title=\"Home\" foreground=\"#ffffffff\" captions=\"1\">"
    + "   <screen id=\"more\" name=\"More\" type=\"grid\">"
    + "    <screen id=\"about\" name=\"About\" type=\"web\" url=\"about.html\" next-screen=\"more\"/>"
    + "    <group name=\"extra\"><screen id=\"deep\" type=\"web\"/></group>"
    + "   </screen>"
    + "   <screen id=\"dir\" name=\"Directory\" type=\"list\"><subscreen id=\"people\" name=\"People\" type=\"web\"/></screen>"
    + "   <screen id=\"media\" name=\"Media\" type=\"tabs\">"
    + "    <tab name=\"Pics\" title=\"Pics\" type=\"slides\" recordsep=\";\" fieldsep=\"|\"> A|a.png|_self; B|b.png|_self </tab>"
    + "    <tab name=\"Feed\" type=\"rss\" url=\"f.rss\"><navlink title=\"n\" type=\"web\" url=\"n.html\"/></tab>"
    + "   </screen>"
    + "   <screen id=\"slides\" type=\"slides\"><link title=\"One\" url=\"1.png\" target=\"_self\"/></screen>"
    + "   <screen id=\"contact\" type=\"autoform\"><form action=\"send\" method=\"post\"><field name=\"msg\" type=\"text\"/></form></screen>"
    + "   <screen type=\"web\"/>"
    + "  </screens>"
    + " </applet>"
    + " <applet name=\"Other\" shortname=\"other\"/>"
    + " <login><field name=\"mobile\" type=\"tel\" required=\"1\"/><field name=\"password\" type=\"password\"/></login>"
    + " <settings><field name=\"region\" type=\"picklist\" listitems=\"N|S\" value=\"N\" required=\"1\"/></settings>"
    + "</app>";

  @Test
  public void parsesAppPropertiesAndInputs() throws Exception {
    AppDefinition app = (AppDefinition)ConfigXmlHandler.parse(APP);
    assertEquals("Demo", app.getName());
    assertEquals("none", app.getAuthType());
    // The document has no type attribute, and getType gives the same value as auth.
    assertEquals("none", app.getType());
    // Attributes without a typed getter stay readable through get under their XML name.
    assertEquals("demo", app.get("fmaccount"));
    assertTrue(app.isRegistrationEnabled());
    assertEquals(2, app.getApplets().size());
    // The login fields keep document order, so index 1 is the password field.
    assertEquals(2, app.getLoginInputs().size());
    assertEquals("password", ((AdlField)app.getLoginInputs().get(1)).getType());
    List<AdlField> settings = app.getSettings();
    assertEquals(1, settings.size());
    assertEquals("N", settings.get(0).getValue());
    // listitems="N|S" is split on the bar into two items.
    assertEquals(2, settings.get(0).getListItems().length);
  }

  @Test
  public void parsesApplet() throws Exception {
    Applet applet = (Applet)((AppDefinition)ConfigXmlHandler.parse(APP)).getApplets().get(0);
    assertEquals("Main", applet.getName());
    assertEquals("main", applet.getShortName());
    assertEquals("a@b.c", applet.getAdmin());
    assertEquals("news", applet.get("notifications"));
    assertEquals("bg.png", applet.getUrlPortrait());
    assertEquals("image", applet.getIntroType());
    // The intro's url attribute comes back through the applet's getUrl, and portraitimage through
    // its own getter.
    assertEquals("land.png", applet.getUrl());
    assertEquals("port.png", applet.getPortraitImage());
    assertEquals(15, applet.getIntroTimeout());
    assertEquals("web", applet.getBannerType());
    assertEquals("ad.html", applet.getAdbarTarget());
    assertEquals("grid3", applet.getScreensType());
    // With screens type grid3, the applet reports 3 grid columns.
    assertEquals(3, applet.getGridColumns());
    assertTrue(applet.hasCaptions());
    // Only direct screens are counted. about, deep, people and the tabs are not among the six.
    assertEquals(6, applet.getScreens().size());
    // acl="staff" refuses an empty role set.
    assertFalse(applet.getAcl().isAllowed(new java.util.HashSet()));
  }

  @Test
  public void findsSectionsByKeyAtAnyDepth() throws Exception {
    Applet applet = (Applet)((AppDefinition)ConfigXmlHandler.parse(APP)).getApplets().get(0);
    AdlSection about = applet.findSection("about");
    assertNotNull(about);
    // Hyphenated attributes such as next-screen are also read through get.
    assertEquals("more", about.get("next-screen"));
    AdlSection more = applet.findSection("more");
    // The two sections under more come from about and the extra group. deep sits inside that
    // group, yet it is still found by key on the next line.
    assertEquals(2, more.getSections().size());
    assertNotNull(applet.findSection("deep"));
    AdlSection people = applet.findSection("people");
    // Subscreens are kept in getSubsections rather than getSections, yet findSection reaches them
    // and returns the very same object.
    assertSame(people, applet.findSection("dir").getSubsections().get(0));
    assertNull(applet.findSection("missing"));
    // A null key gives null rather than an exception.
    assertNull(applet.findSection(null));
    // A screen without an id still gets a key it can be found by.
    AdlSection last = (AdlSection)applet.getScreens().get(5);
    assertNotNull(last.getKey());
    assertSame(last, applet.findSection(last.getKey()));
  }

  @Test
  public void readsTabsLinksAndEmbeddedForms() throws Exception {
    Applet applet = (Applet)((AppDefinition)ConfigXmlHandler.parse(APP)).getApplets().get(0);
    // The tabs of a tabs screen come back as AdlApplet entries through getApplets.
    List tabs = applet.findSection("media").getApplets();
    assertEquals(2, tabs.size());
    List links = ((AdlApplet)tabs.get(0)).getLinks();
    // The Pics tab's body " A|a.png|_self; B|b.png|_self " is split on recordsep ";" into two
    // records, and each record on fieldsep "|". So the second link's url is b.png.
    assertEquals(2, links.size());
    assertEquals("b.png", ((AdlLink)links.get(1)).getUrl());
    assertEquals("f.rss", ((AdlApplet)tabs.get(1)).getUrl());
    // A link element yields an AdlLink just as a text record does.
    assertEquals("One", ((AdlLink)applet.findSection("slides").getLinks().get(0)).getTitle());
    // A form nested in a screen is attached to that screen's section.
    Form form = applet.findSection("contact").getForm();
    assertEquals("send", form.getAction());
    assertEquals("post", form.getMethod());
    assertEquals(1, form.getInputs().size());
  }

  @Test
  public void parsesFormDocument() throws Exception {
    Form form = (Form)ConfigXmlHandler.parse(
        "<form action=\"http://h/s\" returntype=\"rss\" url=\"http://h/\" maxrows=\"25\">"
      + "<field name=\"q\" label=\"Search\" type=\"text\" required=\"1\"/><field name=\"Go\" type=\"submit\"/></form>");
    assertEquals("http://h/s", form.getAction());
    // With no method attribute, the form defaults to get.
    assertEquals("get", form.getMethod());
    assertEquals("rss", form.getReturnType());
    assertEquals("http://h/", form.getUrl());
    // maxrows="25" is parsed to an int.
    assertEquals(25, form.getMaxRows());
    assertEquals(2, form.getInputs().size());
    assertTrue(((AdlField)form.getInputs().get(0)).isRequired());
  }

  @Test
  public void rejectsUnknownElements() throws Exception {
    try {
      // A screen placed directly under an applet, with no screens element around it, is refused.
      ConfigXmlHandler.parse("<app adl=\"1\"><applet name=\"a\"><screen id=\"x\" type=\"web\"/></applet></app>");
      fail();
    } catch (SAXException expected) {
    }
    try {
      // An unknown root element is refused as well.
      ConfigXmlHandler.parse("<page/>");
      fail();
    } catch (SAXException expected) {
    }
  }
}
