package com.dalralia.android.common.xmlrpc;

import com.dalralia.android.common.errors.Base64;
import com.dalralia.android.common.errors.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Represents any value that may be passed as a parameter or returned from an
 * XML-RPC server. This includes simple values, as well as lists and maps, and
 * lists and maps of list and maps, maps of lists, etc. This can be a parameter
 * or return value; all values within a list or map must also be an XmlRpcValue.
 */
public final class XmlRpcValue {
	/* Value types; each is the index of its name in typeNames. */
	static final int STRING = 1;
	static final int INT = 2;
	static final int BOOLEAN = 3;
	static final int DOUBLE = 4;
	static final int BASE64 = 5;
	static final int DATE = 6;
	static final int ARRAY = 7;
	static final int STRUCT = 8;

	/**
	 * Type codes index this array, so the order must match the constants: index 5 is "byte[]" for
	 * BASE64 and index 6 is "Date" for DATE. Index 0 is used by no constructor.
	 */
	private static final String[] typeNames = { "Unknown", "String", "int",
			"boolean", "double", "byte[]", "Date", "List", "Map" };
	private int type;
	private Object value;

	/**
	 * Parses an XmlRpcValue from a string of XML.
	 * 
	 * @param xmlString
	 *            The XML string.
	 * @return The parsed value.
	 */
	public static XmlRpcValue parse(String xmlString) {
		XmlRpcValue parsedInstance = null;
		try {
			// The UnsupportedEncodingException catch must stay before the IOException catch, since
			// it is a subclass. Every checked failure, faults included, becomes an
			// IllegalStateException with its cause kept.
			parsedInstance = XmlRpcParser.parse(xmlString);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (XmlRpcFault e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (IOException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		}
		return parsedInstance;
	}

	/**
	 * Parses an XmlRpcValue from an array of bytes of XML.
	 * 
	 * @param xmlBytes
	 *            The array of bytes of XML.
	 * @return The parsed value.
	 */
	public static XmlRpcValue parse(byte[] xmlBytes) {
		XmlRpcValue parsedInstance = null;
		try {
			parsedInstance = XmlRpcParser.parse(xmlBytes);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (XmlRpcFault e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (IOException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		}
		return parsedInstance;
	}

	/**
	 * String constructor.
	 * 
	 * @param value
	 *            The value, as a string.
	 */
	public XmlRpcValue(String value) {
		this.type = STRING;
		this.value = value;
	}

	/**
	 * Integer constructor.
	 * 
	 * @param value
	 *            The value, as an int.
	 */
	public XmlRpcValue(int value) {
		this.type = INT;
		// Values are boxed so one Object field holds any type. The getters cast them back.
		this.value = new Integer(value);
	}

	/**
	 * Boolean constructor.
	 * 
	 * @param value
	 *            The value, as a boolean.
	 */
	public XmlRpcValue(boolean value) {
		this.type = BOOLEAN;
		this.value = new Boolean(value);
	}

	/**
	 * Double constructor.
	 * 
	 * @param value
	 *            The value, as a double.
	 */
	public XmlRpcValue(double value) {
		this.type = DOUBLE;
		this.value = new Double(value);
	}

	/**
	 * Byte array constructor.
	 * 
	 * @param value
	 *            The value, as an array of bytes.
	 */
	public XmlRpcValue(byte[] value) {
		this.type = BASE64;
		// The array is stored as passed. Only the copy constructor duplicates it.
		this.value = value;
	}

	/**
	 * Date constructor.
	 * 
	 * @param value
	 *            The value, as a Date.
	 */
	public XmlRpcValue(Date value) {
		this.type = DATE;
		this.value = value;
	}

	/**
	 * List constructor.
	 * 
	 * @param value
	 *            The value, as a List.
	 */
	public XmlRpcValue(List value) {
		this.type = ARRAY;
		this.value = value;
	}

	/**
	 * Map constructor.
	 * 
	 * @param value
	 *            The value, as a Map.
	 */
	public XmlRpcValue(Map value) {
		this.type = STRUCT;
		this.value = value;
	}

	/**
	 * Copy constructor. Performs a deep copy of lists and maps.
	 * 
	 * @param value
	 *            The XmlRpcValue to copy.
	 */
	public XmlRpcValue(XmlRpcValue value) {
		// Strings and boxed numbers are immutable, so sharing them is enough. Byte arrays, dates,
		// lists and maps get new instances, recursively for nested values.
		this.type = value.type;
		switch (this.type) {
		case STRING:
		case INT:
		case BOOLEAN:
		case DOUBLE:
			this.value = value.value;
			break;
		case BASE64:
			byte[] srcByteArray = value.getBytes();
			byte[] dstByteArray = new byte[srcByteArray.length];
			for (int i = 0; i < dstByteArray.length; i++) {
				dstByteArray[i] = srcByteArray[i];
			}
			this.value = dstByteArray;
			break;
		case DATE:
			this.value = new Date(value.getDate().getTime());
			break;
		case ARRAY:
			List src = value.getList();
			List dst = new ArrayList();
			for (Iterator i = src.iterator(); i.hasNext();) {
				dst.add(new XmlRpcValue((XmlRpcValue) (i.next())));
			}
			this.value = dst;
			break;
		case STRUCT:
			Map srcMap = value.getMap();
			Map dstMap = new HashMap();
			for (Iterator i = srcMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				// Struct keys must be Strings, or the cast throws ClassCastException.
				dstMap.put((String) e.getKey(), new XmlRpcValue(
						((XmlRpcValue) e.getValue())));
			}
			this.value = dstMap;
			break;
		default:
			throw new IllegalStateException("Unknown type: " + this.type);
		}
	}

	/**
	 * @return The type code of this value.
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 * @return The value as a string; int values are converted.
	 */
	public final String getString() {
		String string;
		switch (this.type) {
		case STRING:
			string = (String) this.value;
			break;
		case INT:
			// An int is rendered as text, e.g. 42 gives "42". Any other type fails checkType.
			string = ((Integer) this.value) + "";
			break;
		default:
			checkType(STRING);
			// This is reached only after checkType has thrown. The assignment satisfies definite
			// assignment.
			string = null;
			break;
		}
		return string;
	}

	/**
	 * @return The value as an int; numeric strings are parsed.
	 */
	public final int getInt() {
		if (this.type == STRING) {
			/*
			 * If this is a string, but it can be parsed as an int,
			 * automatically assume that it is really an int.
			 */
			String value = (String) this.value;
			// "12" gives 12. Empty, padded or non-numeric strings fall through to checkType and
			// throw IllegalStateException.
			if (value.length() > 0) {
				try {
					return Integer.parseInt(value);
				} catch (NumberFormatException e) {
				}
			}
		}
		checkType(INT);
		return ((Integer) this.value).intValue();
	}

	/**
	 * @return The value as a boolean.
	 */
	public final boolean getBoolean() {
		checkType(BOOLEAN);
		return ((Boolean) this.value).booleanValue();
	}

	/**
	 * @return The value as a double.
	 */
	public final double getDouble() {
		checkType(DOUBLE);
		return ((Double) this.value).doubleValue();
	}

	/**
	 * @return The value as an array of bytes.
	 */
	private byte[] getBytes() {
		// Bytes are exposed only through toXml and the copy constructor.
		checkType(BASE64);
		return (byte[]) this.value;
	}

	/**
	 * @return The value as a Date.
	 */
	public final Date getDate() {
		checkType(DATE);
		return (Date) this.value;
	}

	/**
	 * @return The value as a List.
	 */
	public final List getList() {
		checkType(ARRAY);
		return (List) this.value;
	}

	/**
	 * @return The value as a Map.
	 */
	public final Map getMap() {
		checkType(STRUCT);
		return (Map) this.value;
	}

	/**
	 * @return A string representation of this object.
	 */
	public final String toString() {
		return "{XmlRpcValue: type=" + typeNames[this.type] + ", value=\""
				+ this.value + "\"}";
	}

	/**
	 * @return The XML-RPC representation of this object.
	 */
	public final String toXml() {
		StringBuilder xml = new StringBuilder();

		xml.append("<value>");
		switch (this.type) {
		case STRING:
			xml.append("<string>");
			xml.append(StringUtils.escapeXml(this.getString()));
			xml.append("</string>");
			break;
		case INT:
			xml.append("<i4>");
			xml.append(this.getInt());
			xml.append("</i4>");
			break;
		case BOOLEAN:
			xml.append("<boolean>");
			xml.append(this.getBoolean() ? "1" : "0");
			xml.append("</boolean>");
			break;
		case DOUBLE:
			xml.append("<double>");
			xml.append(this.getDouble());
			xml.append("</double>");
			break;
		case BASE64:
			xml.append("<base64>");
			xml.append(Base64.encode(this.getBytes()));
			xml.append("</base64>");
			break;
		case DATE:
			// The parser matches this element name case-insensitively.
			xml.append("<dateTime.iso8601>");
			TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
			// The dashed ISO form, the one XmlRpcParser reads back.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(utcTimeZone);
			xml.append(sdf.format(this.getDate()));
			xml.append("</dateTime.iso8601>");
			break;
		case ARRAY:
			// The parser ignores <data>, so items attach straight to the array.
			xml.append("<array><data>");
			List l = this.getList();
			for (Iterator i = l.iterator(); i.hasNext();) {
				xml.append(((XmlRpcValue) i.next()).toXml());
			}
			xml.append("</data></array>");
			break;
		case STRUCT:
			xml.append("<struct>");
			Map m = this.getMap();
			// Members follow the map's iteration order, which is unspecified for a HashMap.
			for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				xml.append("<member><name>");
				xml.append(StringUtils.escapeXml((String) (entry.getKey())));
				xml.append("</name>");
				xml.append(((XmlRpcValue) entry.getValue()).toXml());
				xml.append("</member>");
			}
			xml.append("</struct>");
			break;
		default:
			throw new IllegalStateException("Unknown XmlRpcValue type: "
					+ this.type);
		}
		xml.append("</value>");

		return xml.toString();
	}

	/**
	 * Verifies that the expected type is correct.
	 */
	private void checkType(int expected) {
		// expected is always one of the constants, so the typeNames lookup stays in range.
		if (expected != this.type) {
			throw new IllegalStateException(
					"XmlRpcValue: invalid type.  (Expected type: "
							+ typeNames[expected] + ", Actual type: "
							+ typeNames[this.type] + ")");
		}
	}
}
