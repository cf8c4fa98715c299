package com.dalralia.android.common.xmlrpc;

import android.util.Log;

import com.dalralia.android.common.errors.HttpRequests;
import com.dalralia.android.common.errors.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Simple XML-RPC client. This only supports a subset of the XML-RPC
 * specification.
 */
public abstract class XmlRpcClient {
	private static final String logTag = XmlRpcClient.class.toString();

	/**
	 * Executes a POST query to the URL using the passed-in method name and
	 * parameters.
	 * 
	 * @param url
	 *            The URL to call.
	 * @param methodName
	 *            The method name (e.g: system.get_something)
	 * @param paramList
	 *            The list of parameters, as XmlRpcValues
	 * @return XmlRpcValues of all values returned.
	 */
	@SneakyThrows
	public static List execute(String url, String methodName, List paramList) {
		/* Extract the host name from the passed-in URL */
		URL urlObj = new URL(url);
		// Keep an explicit port in the Host header, e.g. port 8080 gives "host:8080". getPort()
		// returns -1 when the URL names no port, and then only the host name is sent.
		String host = urlObj.getHost();
		if (urlObj.getPort() != -1) {
			host += ":" + urlObj.getPort();
		}

		/* Create the XML-RPC request, as a string */
		String xmlRpcRequest = buildRequestXml(methodName, paramList);

		/* Define the HTTP entity, containing our XML-RPC request */
		StringEntity xmlRpcEntity;
		try {
			// The entity must be UTF-8 to match the encoding declared in the prolog that
			// buildRequestXml writes.
			xmlRpcEntity = new StringEntity(xmlRpcRequest, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// The checked exception is rethrown unchecked, and only its message text is kept.
			throw new RuntimeException(e.toString());
		}
		xmlRpcEntity.setContentType("text/xml");

		/* Define the HTTP POST request, with the XML-RPC request as an entity */
		HttpPost xmlRpcPost = new HttpPost(url);
		xmlRpcPost.setEntity(xmlRpcEntity);
		xmlRpcPost.addHeader("Host", host);

		/* Send the request */
		Log.i(logTag, "XML-RPC: queueing request. \nURL=" + url
				+ " \nmethodName=" + methodName + " \n" + xmlRpcRequest);
		HttpResponse httpResp = HttpRequests.execute(xmlRpcPost);

		/* Parse the response */
		byte[] result = EntityUtils.toByteArray(httpResp.getEntity());
		// Only the size is logged. The parser reads the raw bytes, so the encoding in the
		// response's own prolog governs parsing.
		Log.i(logTag, "XML-RPC: parsing response: " + result.length + " bytes");

		// A fault response throws XmlRpcFault here, unchecked through @SneakyThrows. getList()
		// requires the root to be a params list and throws IllegalStateException otherwise.
		return XmlRpcParser.parse(result).getList();
	}

	/**
	 * Builds the XML document describing the XML-RPC request.
	 * 
	 * @param methodName
	 *            Same as above.
	 * @param params
	 *            Same as above.
	 * @return The XML-RPC request, as an XML document.
	 */
	private static String buildRequestXml(String methodName, List params) {
		StringBuffer xml = new StringBuffer();

		// This prolog declares UTF-8, which must match the entity encoding chosen in execute.
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<methodCall>\n");
		xml.append("<methodName>");
		xml.append(StringUtils.escapeXml(methodName));
		xml.append("</methodName>\n");
		xml.append("<params>\n");

		// Every element must be an XmlRpcValue, or the cast throws ClassCastException. An empty
		// list still yields an empty <params> element.
		for (int i = 0; i < params.size(); i++) {
			xml.append("<param>");
			xml.append(((XmlRpcValue) params.get(i)).toXml());
			xml.append("</param>\n");
		}

		xml.append("</params>\n");
		xml.append("</methodCall>\n");

		return xml.toString();
	}
}
