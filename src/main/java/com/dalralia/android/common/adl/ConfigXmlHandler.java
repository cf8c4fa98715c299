package com.dalralia.android.common.adl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an ADL document into the model. An app document gives an AppDefinition, a form
 * document gives a Form.
 * <pre>
 * app           (root; its attributes are AppDefinition properties, auth is its type)
 *   applet      (attributes are Applet properties)
 *     intro | banner | adbar
 *     screens   (the home screen; holds the applet's screens)
 *       screen  (AdlSection; attributes are its properties, id is its key)
 *         screen | subscreen | group | tab | link | form
 *         tab   (AdlApplet)  > link | navlink
 *       group   (AdlGroup)   > screen
 *   login | settings > field
 * form          (root, or inside a screen)  > field
 * </pre>
 * A screen or tab with recordsep and fieldsep attributes reads its own text as
 * "title|url|target" records (AdlLink.parseLinks).
 */
public class ConfigXmlHandler extends DefaultHandler {
  private Object root;
  private Applet applet;
  private LinkedList stack;
  private LinkedList texts;
  private int generatedKeys;
  
  public static Object parse(String xml) throws IOException, ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser parser = factory.newSAXParser();
    ConfigXmlHandler handler = new ConfigXmlHandler();
    parser.parse(new InputSource(new StringReader(xml)), handler);
    return handler.root;
  }
  
  /**
   * External entities are never loaded.
   */
  @Override
  public final InputSource resolveEntity(String publicId, String systemId) {
    return new InputSource(new StringReader(""));
  }
  
  @Override
  public final void startDocument() {
    stack = new LinkedList();
    texts = new LinkedList();
  }
  
  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
    Object parent = stack.isEmpty() ? null : stack.getLast();
    Object current;
    
    if (parent == null)
    {
      if (localName.equals("app"))
      {
        AppDefinition definition = new AppDefinition(attrs);
        putAll(definition, attrs);
        current = definition;
      }
      else if (localName.equals("form"))
      {
        current = new Form(attrs);
      }
      else
      {
        throw new SAXException("The root element must be app or form, not " + localName);
      }
      root = current;
    }
    else if (localName.equals("applet") && parent instanceof AppDefinition)
    {
      applet = new Applet(attrs);
      putAll(applet, attrs);
      ((AppDefinition)parent).addApplet(applet);
      current = applet;
    }
    else if ((localName.equals("login") || localName.equals("settings")) && parent instanceof AppDefinition)
    {
      current = localName;
    }
    else if (localName.equals("intro") && parent instanceof Applet)
    {
      applet.readIntroAttributes(attrs);
      current = localName;
    }
    else if (localName.equals("banner") && parent instanceof Applet)
    {
      applet.readBannerAttributes(attrs);
      current = localName;
    }
    else if (localName.equals("adbar") && parent instanceof Applet)
    {
      applet.readAdbarAttributes(attrs);
      current = localName;
    }
    else if (localName.equals("screens") && parent instanceof Applet)
    {
      applet.readScreensAttributes(attrs);
      current = localName;
    }
    else if (localName.equals("group") && ("screens".equals(parent) || parent instanceof AdlSection))
    {
      current = new AdlGroup(attrs);
    }
    else if (localName.equals("screen") || localName.equals("subscreen"))
    {
      AdlSection section = new AdlSection(attrs);
      String id = attrs.getValue("id");
      // A screen without an id still gets a key, so that it can be opened.
      section.setKey(id != null ? id : "#" + (++generatedKeys));
      section.readAttributes(attrs);
      putAll(section, attrs);
      addSection(localName, parent, section);
      current = section;
    }
    else if (localName.equals("tab") && parent instanceof AdlSection)
    {
      AdlApplet tab = new AdlApplet(attrs);
      tab.readIconAttributes(attrs);
      tab.readAttributes(attrs);
      ((AdlSection)parent).addApplet(tab);
      current = tab;
    }
    else if (localName.equals("link") && parent instanceof AdlItem)
    {
      ((AdlItem)parent).addLink(new AdlLink(attrs));
      current = localName;
    }
    else if (localName.equals("navlink") && parent instanceof AdlApplet)
    {
      ((AdlApplet)parent).addNavLink(new AdlNavLink(attrs));
      current = localName;
    }
    else if (localName.equals("form") && parent instanceof AdlSection)
    {
      Form form = new Form(attrs);
      ((AdlSection)parent).setForm(form);
      current = form;
    }
    else if (localName.equals("field") && parent instanceof Form)
    {
      ((Form)parent).addInput(new AdlField(attrs));
      current = localName;
    }
    else if (localName.equals("field") && "login".equals(parent))
    {
      ((AppDefinition)root).addLoginInput(new AdlField(attrs));
      current = localName;
    }
    else if (localName.equals("field") && "settings".equals(parent))
    {
      ((AppDefinition)root).addSetting(new AdlField(attrs));
      current = localName;
    }
    else
    {
      throw new SAXException("Unexpected element " + localName + " in " + name(parent));
    }
    
    stack.addLast(current);
    texts.addLast(new StringBuilder());
  }
  
  /**
   * A screen goes to the screen or the home screen that holds it; inside a group it also joins
   * the group. A subscreen goes to the subsections of the screen that holds it.
   */
  private void addSection(String element, Object parent, AdlSection section) throws SAXException {
    Object owner = parent;
    if (element.equals("screen") && parent instanceof AdlGroup)
    {
      ((AdlGroup)parent).addSection(section);
      owner = stack.get(stack.size() - 2);
    }
    
    if (element.equals("screen") && "screens".equals(owner))
    {
      applet.addSection(section);
    }
    else if (element.equals("screen") && owner instanceof AdlSection)
    {
      ((AdlSection)owner).addSection(section);
    }
    else if (element.equals("subscreen") && owner instanceof AdlSection)
    {
      ((AdlSection)owner).addSubsection(section);
    }
    else
    {
      throw new SAXException("Unexpected element " + element + " in " + name(parent));
    }
  }
  
  @Override
  public final void characters(char[] ch, int start, int length) {
    if (!texts.isEmpty())
    {
      ((StringBuilder)texts.getLast()).append(ch, start, length);
    }
  }
  
  /**
   * The text of a screen or tab becomes links when both separators are given.
   */
  @Override
  public final void endElement(String uri, String localName, String qName) {
    Object current = stack.removeLast();
    String text = ((StringBuilder)texts.removeLast()).toString().trim();
    if (current instanceof AdlItem && text.length() > 0)
    {
      AdlItem item = (AdlItem)current;
      if (item.getRecordSeparator() != null && item.getFieldSeparator() != null)
      {
        Iterator it = AdlLink.parseLinks(text, item.getRecordSeparator(), item.getFieldSeparator()).iterator();
        while (it.hasNext())
        {
          item.addLink((AdlLink)it.next());
        }
      }
    }
  }
  
  private static void putAll(AdlStore store, Attributes attrs) {
    for (int i = 0; i < attrs.getLength(); ++i)
    {
      store.put(attributeName(attrs, i), attrs.getValue(i));
    }
  }
  
  private static String attributeName(Attributes attrs, int i) {
    String name = attrs.getLocalName(i);
    return (name != null && name.length() > 0) ? name : attrs.getQName(i);
  }
  
  private static String name(Object element) {
    if (element instanceof String)
      return (String)element;
    if (element instanceof AppDefinition)
      return "app";
    if (element instanceof Applet)
      return "applet";
    if (element instanceof AdlSection)
      return "screen";
    if (element instanceof AdlApplet)
      return "tab";
    if (element instanceof AdlGroup)
      return "group";
    return "form";
  }
}
