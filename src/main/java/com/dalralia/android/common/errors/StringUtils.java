package com.dalralia.android.common.errors;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String utility methods.
 */
public abstract class StringUtils {

    /**
     * Split the given string at the given character, trimming the pieces.
     * 
     * @param ch
     *            the character to split the string
     */
    public static List splitOn(final String str, final char ch) {
	// Example: splitOn(" a , b ", ',') gives "a" and "b".
	return split(str, ch + "", true);
    }

    /**
     * Split the given string around matches of the given delimiter.
     * 
     * @param toSplit
     *            String to split
     * @param delim
     *            delimiter to split
     * @param trim
     *            trim the split words
     */
    public static List split(final String toSplit, final String delim, boolean trim) {
	// Pieces come out in order: "a,,b" gives a, an empty string and b. A leading delimiter gives
	// an empty first piece, and a trailing one adds no empty last piece.
	final List result = new ArrayList();

	// return empty list for null input
	if (toSplit == null)
	    return result;

	int start = 0;
	final int toSplitSize = toSplit.length();
	for (int index = 0; index < toSplitSize; index++) {
	    if (toSplit.startsWith(delim, index)) {
		String tempString = toSplit.substring(start, index);
		if (trim)
		    tempString = tempString.trim();
		result.add(tempString);
		// move start to just beyond the delim
		start = index + delim.length();
	    }
	}
	// add the last piece of string if available
	if (start < toSplitSize) {
	    String tempString = toSplit.substring(start, toSplitSize);
	    if (trim)
		tempString = tempString.trim();
	    result.add(tempString);
	}
	return result;
    }

    /**
     * Join the strings in provided collection as a comma-seperated string.
     */
    public static String join(Collection collection) {
	final StringBuilder str = new StringBuilder();
	// An empty collection gives an empty string, and a null element is appended as the text null.
	for (String value : (Collection<String>) collection) {
	    if (str.length() > 0) {
		str.append(',');
	    }
	    str.append(value);
	}
	return str.toString();
    }

    /**
     * Escape the XML special characters in the given string.
     * 
     * @param str
     *            string to escape
     * @return the string with XML special characters replaced by entities
     */

    public static String escapeXml(String str) {
	// All five predefined XML entities are replaced, quotes included. A null input returns null.
	if (str != null) {
	    StringBuffer buffer = new StringBuffer();
	    for (int index = 0; index < str.length(); index++) {
		char ch = str.charAt(index);
		switch (ch) {
		case '<':
		    buffer.append("&lt;");
		    break;
		case '>':
		    buffer.append("&gt;");
		    break;
		case '&':
		    buffer.append("&amp;");
		    break;
		case '"':
		    buffer.append("&quot;");
		    break;
		case '\'':
		    buffer.append("&apos;");
		    break;
		default:
		    buffer.append(ch);
		}
	    }
	    return buffer.toString();
	} else {
	    return null;
	}
    }

    /**
     * Unescape given XML string. This is quite permissive in parsing the
     * entity references and ignores invalid ones (as in HTML pages).
     */
    private static String unescapeXml(String str) {
	if (str != null) {
	    final StringBuffer buffer = new StringBuffer();
	    for (int index = 0; index < str.length(); index++) {
		char ch = str.charAt(index);
		if (ch == '&') {
		    final int nextSemicolon = str.indexOf(';', index);
		    int agg;
		    // Only entities of 1 to 9 characters between '&' and ';' are considered. A longer or
		    // empty entity keeps the '&' as plain text.
		    if (nextSemicolon > index + 1 && nextSemicolon <= index + 10) {
			final String entity = str.substring(index + 1,
				nextSemicolon);
			agg = -1;
			// check for numeric entities
			if (entity.length() >= 2 && entity.charAt(0) == '#') {
			    if (entity.charAt(1) == 'x'
				    || entity.charAt(1) == 'X') {
				try {
				    agg = Integer.parseInt(
					    entity.substring(2), 16);
				} catch (NumberFormatException ex) {
				    // ignored (invalid entity)
				}
			    } else {
				try {
				    agg = Integer.parseInt(entity
					    .substring(1));
				} catch (NumberFormatException ex) {
				    // ignored (invalid entity)
				}
			    }
			}
			// check for standard entities
			else {
			    if (entity.equalsIgnoreCase("lt"))
				agg = '<';
			    else if (entity.equalsIgnoreCase("gt"))
				agg = '>';
			    else if (entity.equalsIgnoreCase("amp"))
				agg = '&';
			    else if (entity.equalsIgnoreCase("quot"))
				agg = '"';
			    else if (entity.equalsIgnoreCase("apos"))
				agg = '\'';
			}
			// append the unescaped char if valid
			if (agg != -1) {
			    // An unrecognised or unparsable entity leaves agg at -1, so the '&' is copied and
			    // the entity text follows as plain characters. Setting index to the ';' resumes
			    // the loop just after the entity.
			    ch = (char) agg;
			    // move to the last point of entity
			    index = nextSemicolon;
			}
		    }
		}
		buffer.append(ch);
	    }
	    return buffer.toString();
	} else {
	    return null;
	}
    }

    /**
     * Strip the tags from given XML and return all the free text.
     */
    public static String stripTags(String str) {
	if (str != null) {
	    final StringBuffer buffer = new StringBuffer();
	    int lastTagStart = 0;
	    int tagStart;
	    do {
		// Each tag becomes one space, so words on either side stay apart: "a<br>b" gives "a b".
		tagStart = str.indexOf('<', lastTagStart);
		// no further tags, so append the remaining string
		if (tagStart < 0) {
		    break;
		}
		// append the text before the start of the tag
		buffer.append(str.substring(lastTagStart, tagStart));
		int tagEnd = str.indexOf('>', tagStart);
		// no closing bracket, so keep the '<' as text
		if (tagEnd < 0) {
		    buffer.append('<');
		    lastTagStart = tagStart + 1;
		} else {
		    buffer.append(' ');
		    lastTagStart = tagEnd + 1;
		}
	    } while (true);
	    // Unescaping happens after tags are removed, so escaped text such as "&lt;b&gt;" comes out
	    // as "<b>" instead of being taken for a tag.
	    buffer.append(str.substring(lastTagStart));
	    // unescape the stripped text and remove surrounding whitespace
	    return unescapeXml(buffer.toString()).trim();
	} else {
	    return null;
	}
    }

    /**
     * Quote CSV string value by putting quotes around it and doubling the
     * quotes inside it.
     */
    public static String quoteCsv(String str) {
	// Example: He said "hi" becomes "He said ""hi""". A null gives an empty unquoted string,
	// unlike "", which gives a pair of quotes.
	if (str != null) {
	    final StringBuilder buffer = new StringBuilder();
	    buffer.append('"');
	    final int size = str.length();
	    for (int index = 0; index < size; index++) {
		char ch = str.charAt(index);
		switch (ch) {
		case '"':
		    // escape the quotes by doubling them
		    buffer.append("\"\"");
		    break;
		default:
		    buffer.append(ch);
		}
	    }
	    buffer.append('"');
	    return buffer.toString();
	} else {
	    return "";
	}
    }

    /**
     * Gets the SHA256 hash in hexadecimal format (result in lowercase) of the
     * given string.
     */
    public static String sha256Hex(String str) {
	// str must not be null. The result is always 64 lowercase hex characters.
	MessageDigest messageDigest;
	try {
	    messageDigest = MessageDigest.getInstance("SHA-256");
	} catch (NoSuchAlgorithmException e) {
	    // should never happen
	    throw new RuntimeException(e.toString());
	}
	byte[] sha256;
	try {
	    sha256 = messageDigest.digest(str.getBytes("UTF-8"));
	} catch (UnsupportedEncodingException e) {
	    // should never happen
	    throw new RuntimeException(e.toString());
	}
	StringBuffer buffer = new StringBuffer();
	for (int index = 0; index < sha256.length; index++) {
	    // Masking with 255 stops sign extension, so byte -1 gives "ff", not "ffffffff". One-digit
	    // results such as "a" are padded to "0a".
	    String eight_bit = Integer.toHexString(sha256[index] & 255);
	    if (eight_bit.length() < 2) {
		buffer.append("0");
	    }
	    buffer.append(eight_bit);
	}
	return buffer.toString().toLowerCase();
    }

    public static boolean equalsNullSafe(String o1, String o2) {
	// Two nulls count as equal, while a null and a non-null string never do.
	return (o1 == null && o2 == null)
		|| (o1 != null && o2 != null && o1.equals(o2));
    }
}
