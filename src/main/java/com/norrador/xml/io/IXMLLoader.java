package com.norrador.xml.io;

import com.norrador.xml.IXMLEditor;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Extends the editor, so a document loaded here can be queried through the same object.
 */
public interface IXMLLoader extends IXMLEditor {
	/**
	 * <body> 
	 * Creates the document by parsing an XML file using default properties.
	 * </body>
	 */
	public Document load(String xml_filename)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException;
	/**
	 * <body> 
	 * Creates the document by parsing an XML input stream using default properties.
	 * </body>
	 */
	public Document load(InputStream is, String xml_filename)
		throws
			IOException,
			SAXNotSupportedException,
			SAXException,
			SAXNotRecognizedException;
}
