package com.dalralia.android.common.xmlrpc;

import java.util.Map;

/**
 * An XML-RPC fault response, raised by the parser in place of a result.
 */
public class XmlRpcFault extends Exception {
	/**
	 * @param faultStruct
	 *            The fault's struct, holding the faultCode and faultString values.
	 */
	public XmlRpcFault(Map faultStruct) {
		super("XML-RPC fault " + ((XmlRpcValue) faultStruct.get("faultCode")).getString()
				+ ": " + ((XmlRpcValue) faultStruct.get("faultString")).getString());
	}
}
