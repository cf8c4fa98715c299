package com.dalralia.android.common.feed;

import com.dalralia.android.common.errors.DateUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads RSS item and Atom entry elements into FeedItems. Elements are matched by
 * local name, ignoring case, so both formats share the same branches.
 */
public final class RssFeedHandler extends DefaultHandler {

	private List items;
	/**
	 * True between author start and end tags, so a nested name element becomes the author.
	 */
	private boolean inAuthor;
	private FeedItem currentItem;
	private StringBuffer text;
	/**
	 * RSS domain attribute, held from the category start tag until its text arrives in endElement.
	 */
	private String categoryScheme;

	public static FeedResult parse(final String src) throws IOException,
			ParserConfigurationException, SAXException {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// do not resolve external entities from the feed
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException e) {
			// parser does not support these features
		} catch (final SAXException e) {
			// parser does not support these features
		}
		final SAXParser sp = spf.newSAXParser();
		final RssFeedHandler handler = new RssFeedHandler();
		final StringReader reader = new StringReader(src);
		sp.parse(new InputSource(reader), handler);
		// items is filled by startDocument and the element callbacks while sp.parse runs.
		final FeedItem[] items_arr = (FeedItem[]) handler.items
				.toArray(new FeedItem[] {});

		// source 1: XML feed
		return new FeedResult(1, items_arr);
	}

	@Override
	public final void warning(final SAXParseException exception) {
		// do nothing
	}

	/**
	 * After a recoverable error, the item in progress gets no further fields but stays in the
	 * list, and parsing goes on.
	 */
	@Override
	public final void error(final SAXParseException exception) {
		// reset temp fields
		text = new StringBuffer();
		currentItem = null;
		inAuthor = false;
	}

	/**
	 * Rethrowing ends parsing and passes the error to the caller of parse.
	 */
	@Override
	public final void fatalError(final SAXParseException exception)
			throws SAXParseException {
		throw exception;
	}

	@Override
	public final void startDocument() {
		// reset fields
		items = new ArrayList();
		// items is created here, so the handler only works through a parser that calls
		// startDocument.
		text = new StringBuffer();
		currentItem = null;
		inAuthor = false;
	}

	@Override
	public final void endDocument() {
		// reset temp fields
		text = new StringBuffer();
		currentItem = null;
		inAuthor = false;
	}

	@Override
	public final void startPrefixMapping(final String prefix, final String uri) {
		// do nothing
	}

	@Override
	public final void endPrefixMapping(final String prefix) {
		// do nothing
	}

	@Override
	public final void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) {
		if (localName.equalsIgnoreCase("item")
				|| localName.equalsIgnoreCase("entry")) {
			// create new item
			currentItem = new FeedItem();
			// Added at the start tag, so the item is kept even if its end tag never comes.
			items.add(currentItem);
		} else {
			// if item element was not found
			if (currentItem != null) {
				if (localName.equalsIgnoreCase("link")) {
					final String href = attributes.getValue("href");
					if (href != null) {
						// Only links with rel="alternate" are taken from href; an href link
						// without rel is ignored.
						final String rel = attributes.getValue("rel");
						if (rel != null && rel.equalsIgnoreCase("alternate")) {
							currentItem.setLink(href);
						}
					}
				} else if (localName.equalsIgnoreCase("author")) {
					inAuthor = true;
				} else if (localName.equalsIgnoreCase("category")) {
					// try atom schema first (term takes precedence over domain)
					final String term = attributes.getValue("term");
					// if none found try rss category schema
					if (term != null) {
						final FeedCategory category = new FeedCategory();
						category.setScheme(attributes.getValue("scheme"));
						category.setTerm(term);
						currentItem.getCategories().add(category);
					} else {
						// Without term, this is an RSS category; the domain waits for the text in
						// endElement.
						categoryScheme = attributes.getValue("domain");
					}
				} else if (uri.equalsIgnoreCase("http://search.yahoo.com/mrss/")) {
					if (localName.equalsIgnoreCase("thumbnail")) {
						// if item picture was not set then set it from thumbnail
						// if there are more then 1 thumbnail take only first
						if (currentItem.getPicture() == null) {
							currentItem.setPicture(attributes.getValue("url"));
						}
					}
				}
			}
		}

		// Text is cleared at every start tag, so it holds only what follows the latest tag. E.g.
		// <title>A<b/>B</title> yields "B".
		if (text.length() > 0) {
			text = new StringBuffer();
		}
	}

	@Override
	public final void endElement(final String uri, final String localName,
			final String qName) {
		if (localName.equalsIgnoreCase("item")
				|| localName.equalsIgnoreCase("entry")) {
			currentItem = null;
		} else {
			// if item element was not found
			if (currentItem != null) {
				if (localName.equalsIgnoreCase("id")
						|| localName.equalsIgnoreCase("guid")) {
					currentItem.setId(text.toString().trim());
				} else if (localName.equalsIgnoreCase("title")) {
					currentItem.setName(text.toString().trim());
				} else if (localName.equalsIgnoreCase("pubDate")) {
					try {
						final TimeZone tz = TimeZone.getTimeZone("UTC");
						final SimpleDateFormat sdf;
						// A pubDate that does not fit this pattern leaves the date unset.
						sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
						sdf.setTimeZone(tz);
						final Date date = sdf.parse(text.toString().trim());
						currentItem.setDate(date);
					} catch (final ParseException e) {
						// do nothing: invalid date supplied
					}
				} else if (localName.equalsIgnoreCase("published")
						|| localName.equalsIgnoreCase("date")) {
					try {
						final TimeZone tz = TimeZone.getTimeZone("UTC");
						final Calendar cal = DateUtils.parseDate(text.toString()
								.trim(), tz);
						currentItem.setDate(cal.getTime());
					} catch (final IllegalArgumentException e) {
						// date wasn't recognized, leave it unset
					}
				} else if (localName.equalsIgnoreCase("link")) {
					if (text.length() > 0) {
						// otherwise keep the link taken from the href attribute
						currentItem.setLink(text.toString().trim());
					}
				} else if (localName.equalsIgnoreCase("creator")) {
					currentItem.setAuthor(text.toString().trim());
				} else if (localName.equalsIgnoreCase("description")
						|| localName.equalsIgnoreCase("summary")) {
					currentItem.setDescription(text.toString().trim());
				} else if (localName.equalsIgnoreCase("author")) {
					inAuthor = false;
				} else if (localName.equalsIgnoreCase("name")) {
					// atom nests the author name inside author
					if (inAuthor) {
						currentItem.setAuthor(text.toString().trim());
					}
				} else if (localName.equalsIgnoreCase("category")) {
					// Atom categories given by term were added in startElement and usually carry
					// no text, so they are not added again here.
					if (text.length() > 0) { // only categories given as text
						// reset scheme if it was set in startElement()
						final FeedCategory category = new FeedCategory();
						category.setScheme(categoryScheme);
						category.setTerm(text.toString().trim());
						currentItem.getCategories().add(category);
						// Cleared so that a later category without a domain does not inherit this
						// scheme.
						categoryScheme = null;
					}
				} else if (localName.equalsIgnoreCase("icon")) {
					currentItem.setPicture(text.toString().trim());
				}
			}
		}
		if (text.length() > 0) {
			text = new StringBuffer();
		}
	}

	@Override
	public final void characters(final char[] ch, final int start, final int length) {
		text.append(ch, start, length);
	}

	@Override
	public final void ignorableWhitespace(final char[] ch, final int start,
			final int length) {
		// do nothing
	}

	@Override
	public final void processingInstruction(final String target, final String content) {
		// do nothing
	}

	@Override
	public final void skippedEntity(final String name) {
		// write skipped entities back as their reference
		if (text != null) {
			// E.g. a skipped entity nbsp is kept as the literal "&nbsp;".
			text.append('&');
			text.append(name);
			text.append(';');
		}
	}

}
