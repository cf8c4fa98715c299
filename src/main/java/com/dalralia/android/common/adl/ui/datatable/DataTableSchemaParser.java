package com.dalralia.android.common.adl.ui.datatable;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a schema: &lt;schema name api&gt; holding &lt;auth name&gt; elements and &lt;table id
 * rowid rowname listinfo actions&gt; elements, which hold &lt;field&gt; elements read like the
 * ADL's (AdlField attributes, plus referencetables).
 */
final class DataTableSchemaParser extends DefaultHandler {
	private DataTableSchema schema = new DataTableSchema();
	/** The table being read, or null. */
	private DataTable table;

	/** Returns the schema parsed from the given XML. */
	static DataTableSchema parse(String xml) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// not supported by this parser
			}
			SAXParser parser = factory.newSAXParser();
			DataTableSchemaParser handler = new DataTableSchemaParser();
			parser.parse(new InputSource(new StringReader(xml)), handler);
			return handler.schema;
		} catch (ParserConfigurationException e) {
			throw new IOException("Cannot read data-table schema: " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException("Cannot read data-table schema: " + e.getMessage(), e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		if(localName.equals("schema")){
			schema.schemaName = attrs.getValue("name");
			schema.api = attrs.getValue("api");
		}
		else if(localName.equals("auth")){
			schema.auth.add(attrs.getValue("name"));
		}
		else if(localName.equals("table")){
			table = new DataTable();
			table.id = attrs.getValue("id");
			table.rowId = attrs.getValue("rowid");
			table.rowName = attrs.getValue("rowname");
			addItems(table.listInfo, attrs.getValue("listinfo"));
			addItems(table.actions, attrs.getValue("actions"));
			schema.tables.add(table);
		}
		else if(localName.equals("field")){
			if(table == null)
				throw new SAXException("XML element \"field\" must be nested within a \"table\" element.");
			table.fields.add(new DataTableField(attrs));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("table"))
			table = null;
	}

	/** Adds the trimmed items of a comma-separated list. */
	private static void addItems(List items, String list) {
		if(list != null){
			for(String item : list.split(",")){
				if(item.trim().length() > 0)
					items.add(item.trim());
			}
		}
	}
}
