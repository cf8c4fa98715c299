package com.dalralia.android.common.xmlrpc;

import com.dalralia.android.common.errors.Base64;
import com.dalralia.android.common.errors.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.protocol.HTTP;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML-RPC response.
 */
public final class XmlRpcParser extends DefaultHandler {
	/*
	 * Type codes of the element names the parser handles.
	 */
	private static final int STRING = 1;
	/**
	 * These codes are private to the parser and differ from XmlRpcValue's codes (BASE64 is 6 here
	 * but 5 there, DATE is 5 here but 6 there), so they must never be compared with getType().
	 */
	private static final int INT = 2;
	private static final int BOOLEAN = 3;
	private static final int DOUBLE = 4;
	private static final int DATE = 5;
	private static final int BASE64 = 6;
	private static final int NAME = 7;
	private static final int MEMBER = 8;
	private static final int VALUE = 9;
	private static final int PARAMS = 10;
	private static final int ARRAY = 11;
	private static final int STRUCT = 12;
	private static final int FAULT = 13;

	private static final Map typeCodes;

	/*
	 * The above types must all be added to the map, so they can be retrieved
	 * from the type string.
	 */
	static {
		Map tmp_typeCodes = new HashMap();

		// Keys must be lowercase because typeCodeOf lowercases element names before the lookup.
		// Elements missing from the map, such as data or param, get -1 and match no case in either
		// switch.
		tmp_typeCodes.put("string", new Integer(STRING));
		tmp_typeCodes.put("int", new Integer(INT));
		tmp_typeCodes.put("i4", new Integer(INT));
		tmp_typeCodes.put("boolean", new Integer(BOOLEAN));
		tmp_typeCodes.put("double", new Integer(DOUBLE));
		tmp_typeCodes.put("datetime.iso8601", new Integer(DATE));
		tmp_typeCodes.put("base64", new Integer(BASE64));
		tmp_typeCodes.put("name", new Integer(NAME));
		tmp_typeCodes.put("member", new Integer(MEMBER));
		tmp_typeCodes.put("value", new Integer(VALUE));
		tmp_typeCodes.put("params", new Integer(PARAMS));
		tmp_typeCodes.put("array", new Integer(ARRAY));
		tmp_typeCodes.put("struct", new Integer(STRUCT));
		tmp_typeCodes.put("fault", new Integer(FAULT));

		typeCodes = tmp_typeCodes;
	}

	/*
	 * The "result" of the parsing operation is stored in a single XmlRpcValue
	 * variable. This is either the return value for a method, or the parameter
	 * list.
	 */
	private XmlRpcValue result;

	/*
	 * If a <fault> element is encountered, this is set to true.
	 */
	private boolean fault;

	/*
	 * The text field stores the value contained between all start and end tags.
	 */
	private StringBuilder text;

	/*
	 * The "stack" stores variable values.
	 */
	private LinkedList stack;

	/*
	 * memberName keeps track of the name field, which we cannot store in the
	 * stack until we know the value that the name applies to.
	 */
	private String memberName;

	/**
	 * Parses all of the XML from the String.
	 * 
	 * @param xml
	 *            The XML to parse.
	 * @return The value parsed from the XML-RPC response.
	 * 
	 * @throws XmlRpcFault
	 *             The result, as an XML-RPC fault.
	 * @throws UnsupportedEncodingException
	 *             If the string cannot be encoded as UTF-8.
	 * @throws IOException
	 *             If an error occurs reading the input.
	 * @throws ParserConfigurationException
	 *             If the XML parser cannot be created.
	 * @throws SAXException
	 *             If there is an invalid XML structure.
	 */
	public static XmlRpcValue parse(String xml) throws XmlRpcFault,
			IOException, ParserConfigurationException, SAXException {
		return parse(xml.getBytes(HTTP.UTF_8));
	}

	/**
	 * Parses all of the XML from the byte array.
	 * 
	 * @param xml
	 *            The XML to parse.
	 * @return The value parsed from the XML-RPC response.
	 * 
	 * @throws XmlRpcFault
	 *             The result, as an XML-RPC fault.
	 * @throws IOException
	 *             If an error occurs reading the input.
	 * @throws ParserConfigurationException
	 *             If the XML parser cannot be created.
	 * @throws SAXException
	 *             If there is an invalid XML structure.
	 */
	public static XmlRpcValue parse(byte[] xml) throws XmlRpcFault, IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		/* Never resolve external entities in a server's response */
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		ByteArrayInputStream inStream = new ByteArrayInputStream(xml);
		XmlRpcParser handler = new XmlRpcParser();
		// The handler collects all state during this call. Any SAX warning or error is rethrown
		// out of parse by the callbacks below.
		parser.parse(new InputSource(inStream), handler);

		// The fault's <value> is parsed like any other value and becomes result. getMap() throws
		// IllegalStateException if it is not a struct.
		if (handler.fault) {
			throw new XmlRpcFault(handler.result.getMap());
		}

		// This is null when the document contains no <value> and no <params>.
		return handler.result;
	}

	/**
	 * Creates a parser with an empty text buffer and stack.
	 */
	public XmlRpcParser() {
		this.text = new StringBuilder();
		this.stack = new LinkedList();
	}

	/**
	 * On a warning, throw an exception.
	 */
	public final void warning(SAXParseException e) throws SAXParseException {
		// Warnings are promoted to failures, so any parser diagnostic aborts the parse.
		throw e;
	}

	/**
	 * On an error, throw an exception.
	 */
	public final void error(SAXParseException e) throws SAXParseException {
		throw e;
	}

	/**
	 * On a fatal error, throw an exception.
	 */
	public final void fatalError(SAXParseException e) throws SAXParseException {
		throw e;
	}

	/**
	 * At the start of the document, initialize all the parser variables.
	 */
	public final void startDocument() {
		this.text.setLength(0);
		this.stack.clear();
		this.memberName = null;
		this.fault = false;
		this.result = null;
	}

	/**
	 * At the end of the document, null all the parser variables.
	 */
	public final void endDocument() {
		// fault and result are kept, because parse reads them after the parser returns.
		this.text = null;
		this.stack = null;
		this.memberName = null;
	}

	/**
	 * On starting an element, we must add type-specific data to the stack and
	 * initialize the parser data structures for continued parsing.
	 */
	public final void startElement(String uri, String localName, String qName,
			Attributes atts) {
		/* Reset the text buffer */
		if (this.text.length() > 0) {
			// Clearing at each start tag means text holds only the characters since the latest
			// tag, i.e. the innermost element's content.
			this.text.setLength(0);
		}

		switch (typeCodeOf(localName)) {
		// Each <value> pushes a holder. A pending struct <name> is attached now, because <name>
		// comes before <value> inside a <member>.
		case VALUE:
			/* Add the member to the current stack, and pop the name off, if it
			   exists */
			this.stack.add(new XmlRpcMember());
			if (this.memberName != null) {
				((XmlRpcMember) this.stack.getLast()).setName(this.memberName);
				this.memberName = null;
			}
			break;
		// This marks the innermost open <value> as a list, so nested values are appended to it in
		// endElement.
		case ARRAY:
			((XmlRpcMember) this.stack.getLast())
					.setValue(new XmlRpcValue(new ArrayList()));
			break;
		case STRUCT:
			((XmlRpcMember) this.stack.getLast()).setValue(new XmlRpcValue(
					new HashMap()));
			break;
		// This pushes an unnamed list holder. Each <param><value> is appended to it as its parent.
		case PARAMS:
			this.stack.add(new XmlRpcMember());
			((XmlRpcMember) this.stack.getLast()).setValue(new XmlRpcValue(
					new ArrayList()));
			break;
		case FAULT:
			// Only a flag is set here. The fault body is parsed as an ordinary value.
			this.fault = true;
			break;
		}
	}

	/**
	 * On ending an element, we must pop the value (and possibly name) from the
	 * stack, add it to the parent field, and return to parsing. There are two
	 * situations: either the current element is the root or a leaf. In the root
	 * case, there will be no parent, so the value becomes the result. In a
	 * leaf, we add the value to the parent, which we've peeked from the stack.
	 */
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		// parent stays null when the popped <value> is the outermost one, which makes it the root
		// result.
		XmlRpcMember parent = null;

		switch (typeCodeOf(localName)) {
		// Type elements write into the innermost open <value>, which is the last entry on the
		// stack.
		case STRING:
			((XmlRpcMember) this.stack.getLast())
					.setValue(new XmlRpcValue(this.text.toString()));
			break;
		// parseInt rejects surrounding whitespace and anything outside 32-bit range, e.g.
		// "2147483648".
		case INT:
			try {
				((XmlRpcMember) this.stack.getLast())
						.setValue(new XmlRpcValue(Integer.parseInt(this.text
								.toString())));
			} catch (NumberFormatException e) {
				throw new SAXException("Value is not an integer: "
						+ this.text.toString());
			}
			break;
		case BOOLEAN:
			// Only "0" and "1" are accepted. "true", "false" or padded text fail the parse.
			if (this.text.toString().equals("0")) {
				((XmlRpcMember) this.stack.getLast())
						.setValue(new XmlRpcValue(false));
			} else if (this.text.toString().equals("1")) {
				((XmlRpcMember) this.stack.getLast())
						.setValue(new XmlRpcValue(true));
			} else {
				throw new SAXException("Value is not a boolean: "
						+ this.text.toString());
			}
			break;
		case DOUBLE:
			try {
				((XmlRpcMember) this.stack.getLast())
						.setValue(new XmlRpcValue(Double.parseDouble(this.text
								.toString())));
			} catch (NumberFormatException e) {
				throw new SAXException("Value is not an double: "
						+ this.text.toString());
			}
			break;
		case DATE:
			/* XML-RPC dates use ISO 8601 formatting, read as UTC */
			try {
				// Dates carry no zone, so they are read as UTC.
				TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
				Calendar calDate = DateUtils.parseDate(this.text.toString(),
						utcTimeZone);
				((XmlRpcMember) this.stack.getLast()).setValue(new XmlRpcValue(
						calDate.getTime()));
			} catch (IllegalArgumentException e) {
				throw new SAXException("Value is not a valid date: "
						+ this.text.toString());
			}
			break;
		case BASE64:
			try {
				((XmlRpcMember) this.stack.getLast()).setValue(new XmlRpcValue(
						Base64.decode(this.text.toString())));
			} catch (IOException e) {
				throw new SAXException("Invalid base64 stream: "
						+ e.getMessage());
			}
			break;
		case NAME:
			// The name is held here until the next <value> start, because the holder it belongs to
			// is not on the stack yet.
			this.memberName = this.text.toString();
			break;
		case MEMBER:
			// Clearing the name stops a <name> without a <value> from attaching to the next
			// member.
			this.memberName = null;
			break;
		case VALUE:
			XmlRpcMember member = (XmlRpcMember) this.stack.removeLast();
			if (!this.stack.isEmpty()) {
				parent = (XmlRpcMember) this.stack.getLast();
			}

			// An untyped <value>text</value> is a string, and an empty <value/> gives "".
			if (member.getValue() == null) {
				/* If the value is null, that means we have a regular value--as
				   opposed to a list or map--so the value is stored in the "text"
				   field. */
				member.setValue(new XmlRpcValue(this.text.toString()));
			}

			if (parent == null) {
				/* Root node */
				this.result = member.getValue();
			} else {
				// A parent can only be a params holder, an array or a struct. Scalars cannot
				// contain values.
				if (parent.getValue() == null) {
					throw new SAXException("Non-leaf value is null");
				} else if (parent.getValue().getType() == XmlRpcValue.ARRAY) {
					parent.getValue().getList().add(member.getValue());
				} else if (parent.getValue().getType() == XmlRpcValue.STRUCT) {
					// Struct members must have a <name> before their <value>.
					if (member.getName() == null) {
						throw new SAXException(
								"Struct field does not have a name.");
					}
					// With a duplicate name, the later value replaces the earlier one.
					parent.getValue().getMap().put(member.getName(),
							member.getValue());
				} else {
					throw new SAXException(
							"Non-leaf value is not an array or struct: "
									+ parent.getValue().getType());
				}
			}
			break;
		case PARAMS:
			// The params list becomes the result. Afterwards the stack must be empty, i.e.
			// <params> may not sit inside a <value>.
			this.result = ((XmlRpcMember) this.stack.removeLast()).getValue();
			if (!this.stack.isEmpty()) {
				throw new SAXException(
						"Params element is not the topmost element in the response.");
			} else if (this.result.getType() != XmlRpcValue.ARRAY) {
				throw new SAXException("Params element is not a list: "
						+ this.result.getType());
			}
			break;
		}

		/* Reset the text buffer */
		if (this.text.length() > 0) {
			this.text.setLength(0);
		}
	}

	/**
	 * On processing characters (non-XML strings) between the start and end of
	 * elements, we must copy the characters into the text buffer.
	 */
	public final void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so chunks are appended rather than
		// assigned.
		this.text.append(ch, start, length);
	}

	/**
	 * Gets the correct type code integer for the named type.
	 * 
	 * @param typeName
	 *            The name of the type to get the code for.
	 * @return The code for the type, if it exists, otherwise -1.
	 */
	private static int typeCodeOf(String typeName) {
		// Lowercasing makes element names case-insensitive, e.g. "dateTime.iso8601" and "I4" both
		// match.
		Integer externCode = (Integer) typeCodes.get(typeName.toLowerCase());
		int intCode = (externCode != null ? externCode.intValue() : -1);
		return intCode;
	}
}
