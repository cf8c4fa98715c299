/*
 * Reads a config XML document with a SAX parser and returns the tree of Spec, Item and Container
 * objects built from it. Each static parse call creates a new handler. SAX then drives
 * startElement, characters and endElement, which share a stack of open objects plus the key and
 * text of the prop being read. Each object is attached to the object on top of the stack when its
 * element opens, so the tree is already linked when the object is popped. Warnings and errors from
 * the parser are rethrown, so any reported problem ends the parse with an exception instead of a
 * partial tree.
 */
package com.dalralia.android.common.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class parses a config XML file into Spec, Item and Container objects
 *
 */
public final class ConfigParser extends DefaultHandler {

    /** the locator of where we currently are in the xml file */
    private Locator locator;

    /** the root object of the parsed xml file */
    private Object root;

    /** a stack used to keep track of the current element that we are in */
    private LinkedList stack;

    /** the key of the prop element being read, or null outside of one */
    private String pendingKey;

    /** a buffer used to store the "value" within a prop element */
    private StringBuffer textBuffer;

    public static Object parse(final String xml) throws IOException, ParserConfigurationException, SAXException {
        // The text is turned into UTF-8 bytes so that the byte-stream overload can parse it.
        final byte[] bytes = xml.getBytes("UTF-8");
        return ConfigParser.parse(new ByteArrayInputStream(bytes));
    }

    public static Object parse(final InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {

        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness, the name argument of the element callbacks carries the local
        // name that the checks below compare. Without it, that argument can be empty.
        factory.setNamespaceAware(true);
        final SAXParser saxParser = factory.newSAXParser();

        // A new handler per call keeps the stack and root of one parse apart from every other
        // parse.
        final ConfigParser parser = new ConfigParser();

        saxParser.parse(new InputSource(inputStream), parser);

        // After a successful parse this holds the root element's object, because the root's end
        // tag is the last one to pop the stack.
        return parser.root;

    }

    /**
     * Returning an empty source instead of null stops the parser from opening the systemId itself,
     * so such an entity adds no text.
     */
    @Override
    public final InputSource resolveEntity(final String publicId, final String systemId) {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }

    /**
     * Rethrowing warnings as well as errors makes parse fail on every diagnostic the parser
     * reports, not only on fatal ones.
     */
    @Override
    public final void warning(final SAXParseException e) throws SAXParseException {
        throw e;
    }

    @Override
    public final void error(final SAXParseException e) throws SAXParseException {
        throw e;
    }

    @Override
    public final void fatalError(final SAXParseException e) throws SAXParseException {
        throw e;
    }

    /**
     * The parser calls this before startDocument. The locator reports the current position each
     * time it is read and goes into every SAXParseException raised here.
     */
    @Override
    public final void setDocumentLocator(final Locator locator) {
        this.locator = locator;
    }

    /**
     * Resets the shared state so that each document starts with an empty stack and no open prop.
     */
    @Override
    public final void startDocument() {
        this.stack = new LinkedList();
        this.pendingKey = null;
        this.textBuffer = null;
    }

    /**
     * Drops the stack but keeps root, so that parse can still return it.
     */
    @Override
    public final void endDocument() {
        this.stack = null;
        this.pendingKey = null;
        this.textBuffer = null;
    }

    @Override
    public final void startPrefixMapping(final String prefix, final String uri) {
        // Ignore
    }

    @Override
    public final void endPrefixMapping(final String prefix) {
        // Ignore
    }

    /**
     * Enforces where each element may appear: spec only as the root, item under a spec or
     * container, container under an item, and prop under any of the three. An item or container
     * opened on an empty stack becomes a root with no parent. For example, spec > item a >
     * container c > item b gives the inner item the path a|c|b.
     */
    @Override
    public final void startElement(final String uri, final String name, final String qName, final Attributes attributes) throws SAXParseException {
        try {

            if (name.equalsIgnoreCase("spec")) {

                // A spec element can only be the root element
                if (this.stack.size() > 0) {
                    throw new SAXParseException("The spec element can only be the root element in the XML document.", this.locator);
                }

                // The constructor throws IllegalArgumentException when version or name is missing,
                // and the catch at the end turns that into a positioned parse error.
                final Spec spec = new Spec(attributes);

                this.stack.add(spec);

            } else if (name.equalsIgnoreCase("item")) {

                Object parent = null;
                if (this.stack.size() > 0) {
                    parent = this.stack.getLast();
                }

                final Item item = new Item(attributes);

                this.stack.add(item);

                if (parent != null) {
                    if (parent instanceof Spec) {

                        final Spec spec = (Spec)parent;
                        // Spec.addItem gives the item a null parent, so the paths of top-level
                        // items start with their own id.
                        spec.addItem(item);

                    } else if (parent instanceof Container) {

                        final Container cont = (Container)parent;
                        // If the container already holds an item with this id, Container.addItem
                        // adds to that item's quantity instead of storing a second object.
                        cont.addItem(item);

                    } else {
                        throw new SAXParseException("The item element must be nested within a spec or container element.", this.locator);
                    }
                }

            } else if (name.equalsIgnoreCase("container")) {

                Object parent = null;
                if (this.stack.size() > 0) {
                    parent = this.stack.getLast();
                }

                final Container container = new Container(attributes);

                this.stack.add(container);

                if (parent != null) {
                    if (parent instanceof Item) {

                        final Item item = (Item)parent;
                        // Item.addChild keeps every container in order, but getChild finds only
                        // the first container with a given id.
                        item.addChild(container);

                    } else {
                        throw new SAXParseException("The container element must be nested within an item element.", this.locator);
                    }
                }

            } else if (name.equalsIgnoreCase("prop")) {

                // SAX returns null for a missing attribute, which is checked after the parent test
                // below.
                this.pendingKey = attributes.getValue("key");
                // A non-null buffer marks an open prop. characters appends only while it is set,
                // so text outside prop elements is dropped.
                this.textBuffer = new StringBuffer();

                // A prop takes the innermost open object. At the root, the stack is empty and
                // peekLast gives null, which fails the check below.
                final Object parent = this.stack.peekLast();
                if (!(parent instanceof Item ||
                      parent instanceof Container ||
                      parent instanceof Spec)) {

                    throw new SAXParseException("The prop element must be nested within an item or container element.", this.locator);
                }

                if (this.pendingKey == null) {
                    throw new SAXParseException("The prop element must have a key attribute.", this.locator);
                }

            } else {
                throw new SAXParseException("Unknown element: " + name, this.locator);
            }

        } catch (IllegalArgumentException ex) {
            // Constructors report a missing required attribute with IllegalArgumentException.
            // Wrapping it with the locator gives it the same type and position as the other errors
            // here.
            throw new SAXParseException(ex.getMessage(), this.locator);
        }
    }

    /**
     * Each spec, item or container end tag pops the stack into root, so root ends up holding the
     * outermost object. For example, in spec > item the item is popped first and the spec last, so
     * root is the spec.
     */
    @Override
    public final void endElement(final String uri, final String name, final String qName) throws SAXParseException {
        if (name.equalsIgnoreCase("spec") || name.equalsIgnoreCase("item") || name.equalsIgnoreCase("container")) {

            this.root = this.stack.removeLast();

        } else if (name.equalsIgnoreCase("prop")) {

            // A prop pushes nothing, so the stack top is still the object that was open when the
            // prop started. The collected text becomes its property and replaces any earlier value
            // under the same key.
            final Object object = this.stack.getLast();
            if (object instanceof Item) {

                final Item nd = (Item)object;
                nd.setProperty(this.pendingKey, this.textBuffer.toString());

            } else if (object instanceof Container) {

                final Container nd = (Container)object;
                nd.setProperty(this.pendingKey, this.textBuffer.toString());

            } else if (object instanceof Spec) {

                final Spec nd = (Spec)object;
                nd.setProperty(this.pendingKey, this.textBuffer.toString());

            } else {
                throw new SAXParseException("The prop element must be nested within an item or container element.", this.locator);
            }

            // Clearing both fields closes the prop, so later text is no longer collected.
            this.pendingKey = null;
            this.textBuffer = null;

        }
    }

    /**
     * The parser may split one text run over several calls, so the chunks are appended. For
     * example, a&amp;b may arrive as "a", "&" and "b" and still become "a&b".
     */
    @Override
    public final void characters(final char[] ch, final int start, final int length) {
        if (this.textBuffer != null) {
            this.textBuffer.append(ch, start, length);
        }
    }

    @Override
    public final void ignorableWhitespace(final char[] ch, final int start, final int length) {
        // ignore
    }

    @Override
    public final void processingInstruction(final String target, final String data) {
        // ignore
    }

    @Override
    public final void skippedEntity(final String name) {
        // ignore
    }

}
