/*
 * Writes a DOM tree as indented XML text to standard output, a UTF-8 file or a given PrintWriter.
 * Each print overload takes the root element and doctype, writes the XML declaration (plus a
 * DOCTYPE line when a doctype exists) through printHeader, and then walks the tree recursively
 * with printNode, which adds three spaces of indent per nesting level. The file and writer
 * overloads close the writer when they finish, so a PrintWriter passed in cannot be used again
 * after print. The standard-output overloads only flush, which leaves System.out open.
 */
package com.norrador.xml.io;

import com.norrador.xml.IXMLEditor;
import com.norrador.xml.util.XMLTextUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLWriter {

	public XMLWriter() {
	}


	/** 
	 * Prints the XML tree to the standard out
	 */
	public void print(IXMLEditor doc) {
		PrintWriter out = new PrintWriter(System.out);

		DocumentType doctype = doc.getDoctype();

		printHeader(doc.getRoot(), doctype, out);

		printNode(doc.getRoot(), out, "");
		out.flush();

	}

	/**
	 * Prints the XML tree to a file specified by the string out_filename
	 */
	public void print(IXMLEditor doc, String out_filename) throws IOException {
		PrintWriter out =
			new PrintWriter(
				new BufferedWriter(new FileWriter(out_filename, StandardCharsets.UTF_8)));

		// The writer opened here is flushed and closed by the writer overload, which also releases
		// the file.
		print(doc, out);
	}

	/**
	 * Prints the XML tree to a writer
	 */
	public void print(IXMLEditor doc, PrintWriter out) throws IOException {

		DocumentType doctype = doc.getDoctype();

		printHeader(doc.getRoot(), doctype, out);
		printNode(doc.getRoot(), out, "");

		out.flush();
		// Closing here also closes whatever the caller's PrintWriter wraps, including a caller's
		// file or socket stream.
		out.close();
		out = null;
	}

	/** 
	 * Prints the XML tree to the standard out
	 */
	public void print(Document doc) {
		PrintWriter out = new PrintWriter(System.out);

		DocumentType doctype = doc.getDoctype();

		printHeader(doc.getDocumentElement(), doctype, out);

		printNode(doc.getDocumentElement(), out, "");
		out.flush();

	}

	/**
	 * Prints the XML tree to a file specified by the string out_filename
	 */
	public void print(Document doc, String out_filename) throws IOException {
		PrintWriter out =
			new PrintWriter(
				new BufferedWriter(new FileWriter(out_filename, StandardCharsets.UTF_8)));

		print(doc, out);
	}

	/**
	 * Prints the XML tree to a writer
	 */
	public void print(Document doc, PrintWriter out) throws IOException {

		DocumentType doctype = doc.getDoctype();

		printHeader(doc.getDocumentElement(), doctype, out);
		printNode(doc.getDocumentElement(), out, "");

		out.flush();
		out.close();
		out = null;
	}

	/**
	 * Prints the XML tree header
	 */
	private void printHeader(Node root, DocumentType doctype, PrintWriter out) {

		// A doctype means the document depends on an external DTD, so it is declared
		// standalone="no"; otherwise it is "yes". For example, with no public ID, system ID
		// "a.dtd" and root "rec", the header is <!DOCTYPE rec SYSTEM "a.dtd">. The trailing "\n"
		// together with println leaves a blank line before the root.
		if (doctype != null) {
			out.println(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
			out.println(
				"<!DOCTYPE "
					+ root.getNodeName()
					+ (doctype.getPublicId() != null
						? " PUBLIC \"" + doctype.getPublicId() + "\" \""
						: " SYSTEM \"")
					+ doctype.getSystemId()
					+ "\">\n");
		} else {
			out.println(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		}


	}



	/**
	 * Prints an XML node and all its children.
	 */
	public void printNode(Node node, PrintWriter out, String indent) {

		if (node == null) {
			return;
		}

		switch (node.getNodeType()) {
			case Node.ENTITY_REFERENCE_NODE :
				{
					out.print("&" + node.getNodeName() + ";");
					break;
				}

			// Attribute, comment, fragment, entity and notation nodes produce no output.
			// Attributes are written inside the element case, and comments are dropped from the
			// written file.
			case Node.ATTRIBUTE_NODE :
				{

					break;
				}

			case Node.CDATA_SECTION_NODE :
				{
					out.print("<![CDATA[" + node.getNodeValue() + "]]>");
					break;
				}


			case Node.COMMENT_NODE :
				{

					break;
				}


			case Node.DOCUMENT_FRAGMENT_NODE :
				{

					break;
				}


			// The print overloads start at the document element, so this branch runs only when a
			// caller passes a Document straight to printNode. Its children, including any doctype
			// node, are printed with no indent.
			case Node.DOCUMENT_NODE :
				{

					DocumentType docType = ((Document) node).getDoctype();

					if (docType != null) {
						out.println(
							"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
					} else {
						out.println(
							"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
					}

					NodeList nodes = node.getChildNodes();

					if (nodes != null) {

						for (int i = 0; i < nodes.getLength(); i++) {
							printNode(nodes.item(i), out, "");
						}
					}
					break;
				}

			case Node.DOCUMENT_TYPE_NODE :
				{
					DocumentType docType = (DocumentType) node;

					out.print("<!DOCTYPE " + docType.getName());

					if (docType.getPublicId() != null)
						out.print(" PUBLIC \"" + docType.getPublicId() + "\" ");
					else
						out.print(" SYSTEM ");

					out.println("\"" + docType.getSystemId() + "\">");

					break;
				}


			case Node.ELEMENT_NODE :
				{
					String name = node.getNodeName();

					out.print(indent + "<" + name);

					NamedNodeMap attributes = node.getAttributes();

					        // Attributes are written in the order the map returns them, on the
					        // same line as the tag name.
					        for (int i = 0; i < attributes.getLength(); i++) {
					                Node current = attributes.item(i);
					                out.print(
					                        " " + current.getNodeName() + "=\"" + XMLTextUtil.replaceXMLLiterals(current.getNodeValue()) + "\"");
					        }

					        NodeList children = node.getChildNodes();

					        // An element whose only child is a single text node is written on one
					        // line, for example <name>Bob</name>. Any other element gets ">" at
					        // the end of its tag line, its children each three spaces deeper, and
					        // its closing tag at its own indent. With an empty child list, this
					        // gives the opening tag and the closing tag on the next line.
					        if ((children != null) && (children.getLength() == 1) && (children.item(0).getNodeType() == Node.TEXT_NODE)){
					        		out.print(">" + XMLTextUtil.replaceXMLLiterals(children.item(0).getNodeValue()));
					                out.println("</" + name + ">");
					        } else if (children != null) {
					        		out.println(">");

					                for (int i = 0; i < children.getLength(); i++) {
					                        printNode(children.item(i), out, indent + "   ");
					                }

					                out.println(indent + "</" + name + ">");
					        } else {
					        		out.println("/>");
					        }

					break;
				}


			case Node.ENTITY_NODE :
				{

					break;
				}


			case Node.NOTATION_NODE :
				{

					break;
				}


			case Node.PROCESSING_INSTRUCTION_NODE :
				{
					// A processing instruction is written as <?target data?> on its own line,
					// without indentation.
					out.println(
						"<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
					break;
				}


			case Node.TEXT_NODE :
				{

					// Whitespace-only text is skipped so the source's indentation does not pile up
					// with the writer's own. Other text is printed untrimmed, with its reserved characters
					// coded.
					if (node.getNodeValue().trim().length() > 0) {
						out.print(XMLTextUtil.replaceXMLLiterals(node.getNodeValue()));
					}
					break;
				}

		}

	}


}
