package com.norrador.xml.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Streams XML from a file or stream to a caller-supplied SAX content handler without building a
 * DOM. A content handler must be set before load is called.
 */
public class XMLSAXLoader {

	/**
	 * <body> 
	 * The content handler.
	 * </body>
	 */
	private ContentHandler handler_;
	/**
	 * <body> 
	 * The error handler.
	 * </body>
	 */
	private ErrorHandler errhandler_;

	/**
	 * <body>
	 * Sets the content handler
	 * </body>
	 */
	public void setContentHandler(ContentHandler handler)
		throws IllegalArgumentException {

		if (handler == null) {
			throw new IllegalArgumentException(
				"XMLSAXLoader::setContentHandler - null handler");
		}
		handler_ = handler;

	}

	public ContentHandler getContentHandler() {
		return handler_;
	}

	public void setErrorHandler(ErrorHandler handler)
		throws IllegalArgumentException {

		if (handler == null) {
			throw new IllegalArgumentException(
				"XMLSAXLoader::setErrorHandler - null handler");
		}
		errhandler_ = handler;

	}

	public ErrorHandler getErrorHandler() {
		return errhandler_;
	}

	/**
	 * <body>
	 * Loads the XML file.
	 * </body>
	 */
	public void load(String path, String filename)
		throws IllegalArgumentException, IOException, SAXException {

		// A null path means the filename is used as is. Otherwise the two are joined by plain
		// concatenation, so path needs its own trailing separator.
		if (path == null) {
			load(filename);
		} else {
			load(path + filename);
		}
	}
	/**
	 * <body>
	 * Loads the XML file.
	 * </body>
	 */
	public void load(String filename)
		throws IllegalArgumentException, IOException, SAXException {

		if (filename == null) {
			throw new IllegalArgumentException(
				"XMLSAXLoader::load - null filename to load");
		}
		String fname = filename;
		if (filename.startsWith("file:///")) {
			fname = filename.substring(7);
		}
		// Names ending in ".xml.gz", in any letter case, are decompressed while being read. The
		// file is closed however the load ends.
		FileInputStream fin = new FileInputStream(fname);
		try {
			if (fname.toUpperCase().endsWith(".XML.GZ")) {
				load(new GZIPInputStream(fin));
			} else {
				load(fin);
			}
		} finally {
			fin.close();
		}
	}
	/**
	 * <body>
	 * Loads the XML input stream.
	 * </body>
	 */
	public void load(InputStream xmlin)
		throws IllegalArgumentException, IOException, SAXException {

		if (xmlin == null) {
			throw new IllegalArgumentException(
				"XMLSAXLoader::load - null input stream");
		}

		// This is checked before a parser is built, so nothing is read without a handler.
		if (handler_ == null) {
			throw new SAXException(
				"XMLSAXLoader::load - content handler not specified");
		}

		XMLReader parser = new SAXParser();
		// External general and parameter entities are not fetched.
		parser.setFeature(
			"http://xml.org/sax/features/external-general-entities",
			false);
		parser.setFeature(
			"http://xml.org/sax/features/external-parameter-entities",
			false);
		// Namespace processing is off, as in XMLLoader: only the ECG record binds the CCSI prefix.
		parser.setFeature(
			"http://xml.org/sax/features/namespaces",
			false);
		parser.setContentHandler(handler_);

		// Without an error handler, the parser's default error handling applies.
		if (errhandler_ != null)
			parser.setErrorHandler(errhandler_);

		parser.parse(new InputSource(xmlin));

	}

	public static void main(String[] args) {
		try {
			XMLSAXLoader loader = new XMLSAXLoader();
			// A handler that does nothing: the program checks that the file parses.
			loader.setContentHandler(new DefaultHandler());
			loader.load(args[0]);
		} catch (Exception e) {
			System.out.println("Error " + e.toString());
			e.printStackTrace(System.out);
		}
	}

}
