package com.norrador.xml;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;

/**
* Defines the operations, getters, and setters of an XML Document editor.
*
*
*/

public interface IXMLEditor {

  /**
  * Sets public id.
  * 
  */
  public void setPublicID(final String id) throws IllegalArgumentException;

  /**
  * Retrieves public id.
  * 
  * @return String* 
  */
  public String getPublicID();

  /**
  * Sets system id.
  * 
  */
  public void setSystemID(final String id) throws IllegalArgumentException;

  /**
  * Retrieves system id.
  * 
  * @return String* 
  */
  public String getSystemID();

  /**
  * Retrieves document type of the DOM document.
  * 
  * @return DocumentType* 
  */
  public DocumentType getDoctype();

  /**
  * Retrieves XML document of data model.
  * 
  * @return Document* 
  */
  public org.w3c.dom.Document getDocument();

  /**
  * Sets XML document of data model.
  * 
  */
  public void setDocument(final org.w3c.dom.Document doc) throws IllegalArgumentException;

  /**
  * Retrieves implementation root node.
  * 
  * @return Element* 
  */
  public org.w3c.dom.Element getRoot();

  /**
  * Sets root node
  * 
  */
  public void setRoot(final String rootname) throws IllegalArgumentException, ParserConfigurationException;

  /**
  * Sets root node
  * 
  */
  public void setRoot(final org.w3c.dom.Element root) throws IllegalArgumentException, ParserConfigurationException;

  /**
  * Returns element by name
  * 
  */
  public org.w3c.dom.Element getElement(final String node_name);

  /**
  * Returns child node element by name.
  * 
  */
  public org.w3c.dom.Element getChildElement(final String node_name);

  /**
  * Returns child node element by target node.
  * 
  */
  public org.w3c.dom.Element getChildElement(final org.w3c.dom.Element node, final String node_name);

  /**
  * Deletes all child node of the root node
  * 
  */
  public void removeChildNodes();

  /**
  * Deletes all child node of the given node
  * 
  */
  public void  removeChildNodes(final org.w3c.dom.Element node) throws IllegalArgumentException;

  /**
  * Adds a new child element node name to root node and returns created Element.
  * 
  */
  public org.w3c.dom.Element addElement(final java.lang.String name) throws IllegalArgumentException;

  /**
  * Adds a new child element node name to the given node and returns created Element.
  * 
  */
  public org.w3c.dom.Element addElement(final org.w3c.dom.Element rootnode, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Creates a new element owned by the document, not attached to any node, and returns it.
  * 
  */
  public org.w3c.dom.Element createElement(final java.lang.String name) throws IllegalArgumentException;

  /**
  * Inserts a new child element node before another.
  * 
  */
  public org.w3c.dom.Element insertElementBefore(final String target_name, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Inserts a new child element node before another.
  * 
  */
  public org.w3c.dom.Element insertElementBefore(final org.w3c.dom.Element targetnode, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Inserts a new child element node before another.
  * 
  */
  public org.w3c.dom.Element insertElementBefore(final org.w3c.dom.Element parentnode, final org.w3c.dom.Element targetnode, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Inserts a new child element node after another node.
  * 
  */
  public org.w3c.dom.Element insertElementAfter(final String target_name, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Inserts a new child element node after another node.
  * 
  */
  public org.w3c.dom.Element insertElementAfter(final org.w3c.dom.Element targetnode, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Inserts a new child element node after another node.
  * 
  */
  public org.w3c.dom.Element insertElementAfter(final org.w3c.dom.Element parentnode, final org.w3c.dom.Element targetnode, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Removes a child element node from the root node and returns the removed node.
  * 
  */
  public org.w3c.dom.Element removeElement(final java.lang.String name) throws IllegalArgumentException;

  /**
  * Removes a child element node from the given node and returns the removed node.
  * 
  */
  public org.w3c.dom.Element removeElement(final org.w3c.dom.Element rootnode, final java.lang.String name) throws IllegalArgumentException;

  /**
  * Adds an attribute name and value to the root node
  * 
  */
  public void addRootAttribute(final String attr_name, final String attr_value) throws IllegalArgumentException;

  /**
  * Adds an attribute name and value to the specified node
  * 
  */
  public void addAttribute(final String node_name, final String attr_name, final String attr_value) throws IllegalArgumentException;

  /**
  * Adds an attribute name and value to the specified node
  * 
  */
  public void addAttribute(final org.w3c.dom.Element node, final String attr_name, final String attr_value) throws IllegalArgumentException;

  /**
  * Retrieves attribute value of attribute of root node. Throws IllegalArgumentException if
  * attribute given is null. Throws DOMException if in DOM error is found.
  * 
  */
  public String getRootAttributeValue(final String attr_name) throws IllegalArgumentException;

  /**
  * Retrieves attribute value of attribute of root node. Throws IllegalArgumentException if
  * attribute name given is null or error is found. Throws DOMException if in DOM error is found.
  * If required is false, IllegalArgumentException is not thrown and null is returned.
  * 
  */
  public String getRootAttributeValue(final String attr_name, final boolean required) throws IllegalArgumentException;

  /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node name given is null or the node does not exists or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  * 
  */
  public String getAttributeValue(final String node_name, final String attr_name) throws IllegalArgumentException;

  /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node name given is null or the node does not exists or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  * If required is false, no exception is thrown and
  * null is returned.
  * 
  */
  public String getAttributeValue(final String node_name, final String attr_name, final boolean required) throws IllegalArgumentException;

  /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node given is null or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  * 
  */
  public String getAttributeValue(final org.w3c.dom.Element node, final String attr_name) throws IllegalArgumentException, DOMException;

  /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node given is null or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  * If required is false, no exception is thrown and
  * null is returned.
  * 
  */
  public String getAttributeValue(final org.w3c.dom.Element node, final String attr_name, final boolean required) throws IllegalArgumentException, DOMException;

  /**
   * Adds a text element to the root node.
   *
   */
  public void addTextElement(final java.lang.String txvalue) throws IllegalArgumentException;

  /**
   * Adds a text element to the named node.
   *
   */
  public void addTextElement(final String nodename, final java.lang.String txvalue) throws IllegalArgumentException;

  /**
   * Adds a text element to the given node.
   *
   */
  public void addTextElement(final org.w3c.dom.Element rootnode, final java.lang.String txvalue) throws IllegalArgumentException;

  /**
   * Retrieves text element of document root node.
   *
   */
  public org.w3c.dom.Text getTextElement() throws IllegalArgumentException;

  /**
   * Retrieves text element of the given node.
   *
   */
  public org.w3c.dom.Text getTextElement(final org.w3c.dom.Element rootnode) throws IllegalArgumentException;

  /**
   * Retrieves text element of the given node.
   *
   */
  public org.w3c.dom.Text getTextElement(final org.w3c.dom.Element rootnode, final boolean required) throws IllegalArgumentException;

  /**
   * Removes text element of document root node.
   *
   */
  public void removeTextElement() throws IllegalArgumentException;

  /**
   * Removes text element of specified node.
   *
   */
  public void removeTextElement(final org.w3c.dom.Element rootnode) throws IllegalArgumentException;

  /**
   * Retrieves text value of document root node.
   *
   */
  public String getTextElementValue() throws IllegalArgumentException;

  /**
   * Retrieves text value of the named node.
   *
   */
  public String getTextElementValue(final String node_name) throws IllegalArgumentException;

  /**
   * Retrieves text value of the named node.
   *
   */
  public String getTextElementValue(final String node_name, final boolean required) throws IllegalArgumentException;

  /**
   * Retrieves text value of the given node.
   *
   */
  public String getTextElementValue(final org.w3c.dom.Element node) throws IllegalArgumentException, DOMException;

  /**
   * Retrieves text value of the given node.
   *
   */
  public String getTextElementValue(final org.w3c.dom.Element node, final boolean required) throws IllegalArgumentException, DOMException;

}
