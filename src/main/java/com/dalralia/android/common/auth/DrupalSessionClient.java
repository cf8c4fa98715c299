package com.dalralia.android.common.auth;

import com.dalralia.android.common.xmlrpc.XmlRpcClient;
import com.dalralia.android.common.xmlrpc.XmlRpcValue;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client for Drupal XML-RPC services.
 * <ul>
 * <li>Calls system.connect once to obtain a session ID.</li>
 * <li>Signs every further call with an HMAC-SHA256 hash over timestamp,
 * public key, nonce and method name, and passes the session ID along.</li>
 * </ul>
 */
public final class DrupalSessionClient {

	/**
	 * Sent with every signed call and appended to the signed text after the timestamp.
	 */
	private String publicKey;
	private String secret;
	private String baseUrl;
	/**
	 * Null until the first request; after that, every later call reuses it.
	 */
	private String sessionId;
	private Random random;

	/**
	 * Creates a new instance.
	 * <p>
	 * Warning: The Drupal session client is not entirely thread safe.
	 * The initial call to connect may be made from several threads at once.
	 * </p> 
	 *
	 * @param publicKey The public key
	 * @param secret The private key
	 * @param baseUrl The XML-RPC server URL
	 */
	public DrupalSessionClient(final String publicKey, final String secret,
			final String baseUrl) {
		this.publicKey = publicKey;
		this.secret = secret;
		this.baseUrl = baseUrl;
		this.random = new Random();
	}

	/**
	 * Calls a Drupal method.
	 *
	 * @param methodName The method name
	 * @param parameters The method parameters
	 * @return The result data
	 */
	public final List request(final String methodName, final List parameters) {
		// This initial call to connect is not thread safe.
		if (sessionId == null) {
			final ArrayList emptyParams = new ArrayList();
			final List result = XmlRpcClient.execute(baseUrl, "system.connect",
					emptyParams);
			// The first result value is a map, and its "sessid" entry becomes the session ID.
			final XmlRpcValue resultData = (XmlRpcValue) result.get(0);
			sessionId = ((XmlRpcValue) resultData.getMap().get("sessid")).getString();
			// If the ID is null, sessionId stays null, so the next request connects again.
			if (sessionId == null) {
				throw new IllegalStateException(
						"Drupal connect did not provide a session ID");
			}
		}

		// Build the preamble.
		final String nonce = generateNonce();
		final long timestamp = System.currentTimeMillis();

		// The signed text is timestamp;publicKey;nonce;methodName, e.g.
		// "1300000000000;abc;Xy3k9PqL2m;node.get". Field order and the ';' separator are part of
		// the signature.
		final StringBuilder clear = new StringBuilder();
		clear.append(Long.toString(timestamp)).append(";").append(publicKey)
				.append(";").append(nonce).append(";").append(methodName);
		final String hash = hmacSha256Hex(clear.toString());

		// The five signing values come first, in this fixed order, before the caller's parameters.
		final List allParameters = new ArrayList();
		allParameters.add(new XmlRpcValue(hash));
		allParameters.add(new XmlRpcValue(publicKey));
		// The same millisecond string that was signed is sent, so both sides see identical digits.
		allParameters.add(new XmlRpcValue(Long.toString(timestamp)));
		allParameters.add(new XmlRpcValue(nonce));
		allParameters.add(new XmlRpcValue(sessionId));
		// Add the method's parameters.
		for (final Iterator I = parameters.iterator(); I.hasNext();) {
			allParameters.add(I.next());
		}

		return XmlRpcClient.execute(baseUrl, methodName, allParameters);
	}

	private String generateNonce() {
		final String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		// Generate something random.
		final StringBuffer out = new StringBuffer();
		// Ten characters drawn from the 62 letters and digits above.
		for (int i = 0; i < 10; i++) {
			out.append(letters.charAt(random.nextInt(letters.length())));
		}
		return out.toString();
	}

	private String hmacSha256Hex(final String clear) {
		try {
			final SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"),
					"HmacSHA256");
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key);

			final byte[] encrypted = mac.doFinal(clear.getBytes("UTF-8"));
			// convert bytes to hex
			final StringBuffer hex = new StringBuffer();
			for (int i = 0; i < encrypted.length; i++) {
				// Masking with 255 maps the signed byte to 0..255, so -1 becomes "ff". A single
				// digit gets a leading zero, so every byte gives two characters: 64 in all for the
				// 32 bytes of SHA-256.
				final String h = Integer.toString(encrypted[i] & 255, 16);
				if (h.length() < 2) {
					hex.append("0");
				}
				hex.append(h);
			}
			return hex.toString();
		} catch (final UnsupportedEncodingException e) {
			// Checked exceptions are rethrown unchecked, so callers of request see only runtime
			// exceptions.
			throw new IllegalStateException(e.toString());
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		} catch (final InvalidKeyException e) {
			throw new IllegalStateException(e.toString());
		}
	}

}
