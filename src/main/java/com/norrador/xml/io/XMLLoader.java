package com.norrador.xml.io;

import com.norrador.xml.XMLEditor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * <p>
 * Description: Creates a DOM structure from an XML file, and
 * facilitates getting elements in the XML file.  The parser used
 * is from the Apache project:  http://xml.apache.org
 * To include namespaces, set the noNamespaceSchemaLocation to the
 * location of the schema definition file.
 * </p>
 */

public class XMLLoader extends XMLEditor implements IXMLLoader, ErrorHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * <body> 
	 * Property key for the no namespace schema location.
	 * To use namespaces, set this property to a valid schema file.  By default
	 * it is not set, indicating that the load function should not
	 * consider namespaces when parsing.
	 * </body>
	 */
	public static final String NO_NSP_LOC_PROP =
		"http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

	/**
	 * <body> 
	 * Holds the loader properties.  Currently only the namespace schema
	 * file location is used.  When conscious about namespaces set this property
	 * to point to a valid schema location.
	 * </body>
	 */
	private Properties properties_ = null;

	/**
	 * <body> 
	 * Creates the XML handler.  Use default properties.
	 * </body>
	 */
	public XMLLoader() throws ParserConfigurationException {
		// Starts empty, so load parses with namespaces off until the schema location property is
		// set.
		properties_ = new Properties();
	}
	/**
	 * <body> 
	 * Sets an input property (useful for schemas)
	 * </body>
	 */
	public void setProperty(String prop_name, String prop_value)
		throws IllegalArgumentException {

		// Properties does not accept null keys or values, so null input is rejected here with a
		// clearer message before put is reached.
		if( prop_name == null || prop_value == null ) {
			throw new IllegalArgumentException(
				"XMLLoader::setProperty - null property name or value");
		}
		properties_.put(prop_name, prop_value);
	}


	/**
	 * <body>
	 * Creates the document by parsing the XML file. Enables
	 * validation by default.
	 * </body>
	 */
	public Document load(String xml_filename)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException {

		// Validation is on by default for the filename, byte array and stream overloads.
		return load(xml_filename, true);
	}
	/**
	 * <body>
	 * Creates the document by parsing the XML file. Allows
	 * specifying whether to validate.
	 * </body>
	 */
	public Document load(String xml_filename, boolean validate)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException {

		BufferedInputStream is =
			new BufferedInputStream(new FileInputStream(xml_filename));
		// The stream overload already stores the parsed document; storing it again here leaves the
		// same document in place for getDocument. The file is closed even when the parse fails.
		try {
			setDocument(load(is, xml_filename, validate));
		} finally {
			is.close();
		}
		is = null;

		return getDocument();
	}
	/**
	 * <body>
	 * Creates the document by parsing the XML data. Enables
	 * validation by default.
	 * </body>
	 */
	public Document load(byte[] bdata, String xml_filename)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException {
		return load(bdata, xml_filename, true);
	}
	/**
	 * <body>
	 * Creates the document by parsing the XML data. Allows
	 * specifying whether to validate.
	 * </body>
	 */
	public Document load(
		byte[] bdata,
		String xml_filename,
		boolean validate)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException {
		// No close is needed because a byte array stream holds no system resource.
		ByteArrayInputStream is = new ByteArrayInputStream(bdata);
		setDocument(load(is, xml_filename, validate));
		return getDocument();
	}
	/**
	 * <body>
	 * Creates the document by parsing the XML input stream. Enables
	 * validation by default.
	 * </body>
	 */
	public Document load(InputStream is, String xml_filename)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException {

		return load(is, xml_filename, true);
	}

	/**
	 * <body>
	 * Creates the document by parsing the XML stream. Allows
	 * specifying whether to validate; namespaces are enabled only when
	 * the schema location property is set.
	 * </body>
	 */
	public Document load(
		InputStream is,
		String xml_filename,
		boolean validate)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException {

		// A null stream is reported as IOException to stay within the declared exceptions.
		if (is == null) {
			throw new IOException("XMLLoader::load - null input stream");
		}

		// A new parser on each call means feature settings from an earlier load never carry over.
		DOMParser parser = new DOMParser();

		parser.setFeature(
			"http://xml.org/sax/features/validation",
			validate);
		// External general and parameter entities are not fetched, so the parse does not read
		// other files or URLs named by the document.
		parser.setFeature(
			"http://xml.org/sax/features/external-general-entities",
			false);
		parser.setFeature(
			"http://xml.org/sax/features/external-parameter-entities",
			false);

		// Namespace processing depends on the schema location. Setting NO_NSP_LOC_PROP turns
		// namespaces on and passes the location to the parser; otherwise namespaces stay off.
		if (properties_.getProperty(NO_NSP_LOC_PROP) != null) {

			parser.setFeature(
				"http://xml.org/sax/features/namespaces",
				true);
			parser.setProperty(
				NO_NSP_LOC_PROP,
				properties_.getProperty(NO_NSP_LOC_PROP));
		} else {
			parser.setFeature(
				"http://xml.org/sax/features/namespaces",
				false);
		}

		// Warnings and errors are reported through this loader's ErrorHandler methods.
		parser.setErrorHandler(this);
		parser.parse(new InputSource(is));

		// The parsed document replaces whatever the editor held before.
		setDocument(parser.getDocument());
		parser = null;

		return getDocument();
	}


	/**
	 * <body>
	 * Called on warnings
	 * </body>
	 */
	public void warning(SAXParseException ex) {
		System.err.println(
			"XMLLoader::[Warning] "
				+ getLocationString(ex)
				+ ": "
				+ ex.getMessage());
	}
	/**
	 * <body>
	 * Called on errors
	 * </body>
	 */
	public void error(SAXParseException ex) {
		System.err.println(
			"XMLLoader::[Error] "
				+ getLocationString(ex)
				+ ": "
				+ ex.getMessage());
	}
	/**
	 * <body>
	 * Called on fatal errors
	 * </body>
	 */
	public void fatalError(SAXParseException ex) throws SAXException {

		System.err.println(
			"XMLLoader::[Fatal Error] "
				+ getLocationString(ex)
				+ ": "
				+ ex.getMessage());
		// Rethrowing stops the parse. Warnings and errors only print and let parsing continue.
		throw ex;
	}

	/**
	 * <body>
	 * A handy method to parse where the warning, error or fatal error occurs
	 * </body>
	 */
	private String getLocationString(SAXParseException ex) {
		StringBuffer str = new StringBuffer();

		String systemId = ex.getSystemId();

		if (systemId != null) {
			int index = systemId.lastIndexOf('/');

			if (index != -1)
				systemId = systemId.substring(index + 1);
			str.append(systemId);
		}
		str.append(':');
		str.append(ex.getLineNumber());
		str.append(':');
		str.append(ex.getColumnNumber());
		return str.toString();
	}

	/**
	 * Command-line check that loads args[0] + args[1] as a stream, prints the IDs and root name,
	 * writes the document to args[2], then reloads the same file by name. args[0] and args[1] are
	 * joined by plain concatenation, so args[0] needs its own trailing separator.
	 */
	public static void main(String[] args) {

		if (args.length < 3) {
			System.out.println(
				"Usage: com.norrador.xml.io.XMLLoader <path> <xml filename> <out filename> [<schema loc>]");
			return;
		}

		try {
			BufferedInputStream is =
				new BufferedInputStream(
					new FileInputStream(args[0] + args[1]));
			XMLLoader loader = new XMLLoader();

			// The schema location is the optional fourth argument.
			if (args.length > 3) {
				loader.setProperty(NO_NSP_LOC_PROP, args[3]);
			}

			Document doc = loader.load(is, args[1]);
			is.close();
			if (doc == null) {
				System.out.println("NULL doc");
			}
			System.out.println(
				"Public ID: " + loader.getPublicID());
			System.out.println(
				"System ID: " + loader.getSystemID());
			System.out.println(
				"Doc name " + doc.getNodeName());
			Element root = loader.getRoot();
			System.out.println(
				"Root name " + root.getNodeName());
			// args[2] serves both as the tag name looked up here and as the output file name
			// below.
			root = loader.getElement(args[2]);

			if (root == null) {
				System.out.println("Cannot find root tag");
			}

			XMLWriter out = new XMLWriter();
			out.print(doc, args[2]);

			doc = loader.load(args[0] + args[1]);
			if (doc == null) {
				System.out.println("NULL doc");
			}
			System.out.println(
				"2 Public ID: " + loader.getPublicID());
			System.out.println(
				"2 System ID: " + loader.getSystemID());
			System.out.println(
				"2 Doc name " + doc.getNodeName());
			root = loader.getRoot();
			System.out.println(
				"2 Root name " + root.getNodeName());

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

}
