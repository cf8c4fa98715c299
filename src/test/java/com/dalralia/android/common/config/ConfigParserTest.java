/*
 * Parses a small rack spec with ConfigParser and checks the tree of Spec, Item and Container
 * objects it builds. Attributes and prop elements become names, tags, limits and properties, and
 * pipe-separated paths resolve to nodes. toString writes a document that parses back to the same
 * values. Malformed documents must be rejected with a SAXException.
 */
package com.dalralia.android.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ConfigParserTest {

  /**
   * One top item holds two containers and a nested card item, with a second item outside it; props
   * appear at spec, item and nested item level.
   */
  private static final String SPEC =
      "<?xml version=\"1.0\"?>\n"
      + "<spec version=\"1\" name=\"Racks\">\n"
      + "  <prop key=\"POWER_TAG\">PM</prop>\n"
      + "  <item id=\"rack\" name=\"Rack\" top=\"1\" tags=\"chassis\">\n"
      + "    <prop key=\"iphonexywh\">0,0,400,300</prop>\n"
      + "    <container id=\"slot1\" name=\"Slot 1\" requires=\"LineCard, A\" maxItems=\"unbounded\">\n"
      + "      <item id=\"card\" name=\"Card\"><prop key=\"quantity\">2</prop></item>\n"
      + "    </container>\n"
      + "    <container id=\"power\" requires=\"PM\" minItems=\"0\"/>\n"
      + "  </item>\n"
      + "  <item id=\"psu\" name=\"PSU\" tags=\"PM,AC\"><prop key=\"power\">2.5</prop></item>\n"
      + "</spec>\n";

  @Test
  public void parsesItemsContainersAndProps() throws Exception {
    Spec spec = (Spec) ConfigParser.parse(SPEC);

    assertEquals("Racks", spec.getName());
    assertEquals("1", spec.getVersion());
    assertEquals("PM", spec.getProperty("POWER_TAG"));
    assertEquals(2, spec.getItems().size());
    assertEquals(1, spec.getTopItems().size());

    Item rack = spec.getItem("rack");
    assertTrue(rack.isTop());
    assertEquals("0,0,400,300", rack.getProperty("iphonexywh"));
    assertEquals(2, rack.getChildren().size());

    Container slot = rack.getChild("slot1");
    assertEquals("Slot 1", slot.getName());
    // requires is split on commas with the space trimmed, giving the container's tags in order.
    assertEquals(Arrays.asList("LineCard", "A"), Arrays.asList(slot.getTags().toArray()));
    // maxItems="unbounded" is stored as Integer.MAX_VALUE.
    assertEquals(Integer.MAX_VALUE, slot.getMaxItems());
    assertEquals(0, rack.getChild("power").getMinItems());
    assertEquals(2, slot.getItem("card").getQuantity());
    // The PSU is tagged PM and AC, so PM matches, and the negated !DC holds because DC is absent.
    assertTrue(spec.getItem("psu").matchesTags(Arrays.asList("PM", "!DC")));
  }

  @Test
  public void resolvesPathsAndRoundTrips() throws Exception {
    Spec spec = (Spec) ConfigParser.parse(SPEC);
    Item card = (Item) spec.resolve("rack|slot1|card");

    assertEquals("Card", card.getName());
    assertEquals("rack|slot1|card", card.getPath());
    // resolve returns the same node objects; an empty path gives the spec itself, and any unknown
    // segment gives null.
    assertSame(spec.getItem("rack").getChild("power"), spec.resolve("rack|power"));
    assertSame(spec, spec.resolve(""));
    assertNull(spec.resolve("rack|nothing|card"));

    // Parsing toString's output again must keep the nested quantity and the item's props.
    Spec again = (Spec) ConfigParser.parse(spec.toString());
    assertEquals(2, ((Item) again.resolve("rack|slot1|card")).getQuantity());
    assertEquals("2.5", again.getItem("psu").getProperty("power"));
  }

  @Test
  public void rejectsBadDocuments() throws Exception {
    // In order: no version, a container directly under spec, a prop without a key, an unknown
    // element, and a prop as the root.
    String[] bad = {
        "<spec name=\"NoVersion\"/>",
        "<spec version=\"1\" name=\"S\"><container id=\"c\"/></spec>",
        "<spec version=\"1\" name=\"S\"><item id=\"i\"><prop>v</prop></item></spec>",
        "<spec version=\"1\" name=\"S\"><widget/></spec>",
        "<prop key=\"k\">v</prop>",
    };
    for (String xml : bad) {
      try {
        ConfigParser.parse(xml);
        fail("accepted " + xml);
      } catch (SAXException expected) {
        // reported as a parse error
      }
    }
  }
}
