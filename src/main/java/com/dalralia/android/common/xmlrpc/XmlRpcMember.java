package com.dalralia.android.common.xmlrpc;

/**
 * Within the XML-RPC protocol, each member is a combination of a name and a
 * value. The value itself may be a single object, or potentially a List or Map.
 * XmlRpcMember is used in this library only to support struct members in the
 * parsing code.
 */
final class XmlRpcMember {
	/**
	 * The name is null for params and array items. It is set only for struct members.
	 */
	private String name;
	/**
	 * The value is null until a type, array or struct element assigns it. endElement treats null
	 * as untyped text.
	 */
	private XmlRpcValue value;

	public XmlRpcMember() {
	}

	/**
	 * @return The XML-RPC member name, or null if it has none.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            An XML-RPC member name.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The XML-RPC member value, or null if not yet set.
	 */
	public final XmlRpcValue getValue() {
		return this.value;
	}

	/**
	 * @param value
	 *            An XML-RPC member value.
	 */
	public final void setValue(XmlRpcValue value) {
		this.value = value;
	}
}
