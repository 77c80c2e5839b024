package com.norrador.xml;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
* Class implementing an XML document operations.
*
*/
public class XMLEditor implements IXMLEditor, java.io.Serializable {
  private   static final long serialVersionUID = 1L;

  /**
   * Namespace URL property.
   */
  public final static String NSURL_PROPERTY     = "ccsi.xml.namespace";

  /**
   * DTD URL property.
   */
  public final static String DTDURL_PROPERTY     = "ccsi.xml.dtd.url";

  /**
   * Default name space URL.
   */
  public final static String DEFAULT_NSURL        = "http://xmlns.example";

  /**
   * Default DTD URL.
   */
  public final static String DEFAULT_DTDURL        = "http://xmlns.example/xml-dtd/";

  /**
   * Document holding root node.
   */
  protected org.w3c.dom.Document doc_;
  /**
   * Document first root node.
   */
  protected org.w3c.dom.Element  root_;
  /**
   * Document public id.
   */
  protected java.lang.String     public_id_;
  /**
   * Document system id.
   */
  protected java.lang.String     system_id_;

  /********************************
   ** Default document constructors
   *******************************/

  /**
  * Default constructor
  *
  */
  public XMLEditor() throws ParserConfigurationException {
    // root_ starts null, so getRoot falls back to the document element, which is also absent in a
    // new document.
    this.doc_     = createDocument();
    this.root_  = null;
  }

  /**
  * Constructor
  *
  */
  public XMLEditor(String rootname) throws IllegalArgumentException, ParserConfigurationException {
    this();
    this.doc_.appendChild(this.doc_.createElement(rootname));
    setRoot(this.doc_.getDocumentElement());
  }

  /**
  * Constructor
  *
  */
  public XMLEditor(org.w3c.dom.Element root)
    throws IllegalArgumentException, ParserConfigurationException {

    // The given element is kept as root_ as is. It is not appended to or imported into the new
    // document, so doc_ has no document element afterwards.
    if (root == null) {
      throw new IllegalArgumentException("XMLEditor::constructor - null root element");
    }

    this.doc_ = createDocument();
    setRoot(root);
  }

  /**
  * Constructor
  *
  */
  public XMLEditor(org.w3c.dom.Document doc)
    throws IllegalArgumentException {

    if (doc == null) {
      throw new IllegalArgumentException("XMLEditor::constructor - null document");
    }

    // root_ is set only when the document already has a document element. Otherwise getRoot falls
    // back to doc_ and returns null.
    setDocument(doc);
    if (this.doc_.getDocumentElement() != null) {
      setRoot(this.doc_.getDocumentElement());
    }
  }


  /**
  * Constructor
  *
  */
  public XMLEditor(org.w3c.dom.Document doc, String rootname)
    throws IllegalArgumentException {

    if (doc == null) {
      throw new IllegalArgumentException("XMLEditor::constructor - null document");
    }

    if (rootname == null) {
      throw new IllegalArgumentException("XMLEditor::constructor - null root name");
    }

    setDocument(doc);
    // A DOM document may hold only one element child. doc must therefore have no document element
    // yet, or appendChild raises HIERARCHY_REQUEST_ERR.
    this.doc_.appendChild(this.doc_.createElement(rootname));
    setRoot(this.doc_.getDocumentElement());
  }

  /**
  * Constructor
  *
  */
  public XMLEditor(org.w3c.dom.Document doc, org.w3c.dom.Element root)
    throws IllegalArgumentException {

    if (doc == null) {
      throw new IllegalArgumentException("XMLEditor::constructor - null document");
    }

    if (root == null) {
      throw new IllegalArgumentException("XMLEditor::constructor - null root node");
    }

    setDocument(doc);
    setRoot(root);
  }

  /*****************
   ** Class methods
   ****************/

  /**
  * Retrieves implementation DTD URL, from the system properties or the default.
  *
  */
  public static String getDTDURL() {
    return getDTDURL(System.getProperties());
  }

  /**
  * Retrieves implementation DTD URL, from the given properties or the default.
  *
  */
  public static String getDTDURL(Properties prop) {
    // A null Properties object or a missing key both yield the default.
    if (prop == null) {
      return XMLEditor.DEFAULT_DTDURL;
    }
    String ccsi_url = prop.getProperty(XMLEditor.DTDURL_PROPERTY);
    if (ccsi_url == null) {
      ccsi_url = XMLEditor.DEFAULT_DTDURL;
    }
    return ccsi_url;
  }

  /**
  * Retrieves implementation namespace URL, from the system properties or the default.
  *
  */
  public static String getNameSpaceURL() {
    return getNameSpaceURL(System.getProperties());
  }

  /**
  * Retrieves implementation namespace URL, from the given properties or the default.
  *
  */
  public static String getNameSpaceURL(Properties prop) {
    // A null Properties object or a missing key both yield the default.
    if (prop == null) {
      return XMLEditor.DEFAULT_NSURL;
    }
    String ccsi_url = prop.getProperty(XMLEditor.NSURL_PROPERTY);
    if (ccsi_url == null) {
      ccsi_url = XMLEditor.DEFAULT_NSURL;
    }
    return ccsi_url;
  }

  /*******************
   ** Instance methods
   ******************/

  // Method to create a new empty document
  public org.w3c.dom.Document createDocument()
    throws IllegalArgumentException, ParserConfigurationException {
    // Validation and namespace awareness apply when this builder parses input. newDocument returns
    // an empty document with no doctype and no document element.
    DocumentBuilderFactory xmlfactory = DocumentBuilderFactory.newInstance();
    xmlfactory.setValidating(true);
    xmlfactory.setNamespaceAware(true);
    DocumentBuilder bldr = xmlfactory.newDocumentBuilder();
    org.w3c.dom.Document doc = bldr.newDocument();
    return doc;
  }

  /**
  * Sets public id.
  *
  */
  public void setPublicID(final java.lang.String id)
    throws IllegalArgumentException {
    // Only null is rejected; an empty id is stored as given.
    if (id == null) {
      throw new IllegalArgumentException("XMLEditor::setPublicID - null id");
    }
    this.public_id_ = id;
  }

  /**
  * Retrieves public id.
  *
  */
  public java.lang.String getPublicID() {
    return this.public_id_;
  }

  /**
  * Sets system id.
  *
  */
  public void setSystemID(final java.lang.String id) throws IllegalArgumentException {
    // Only null is rejected; an empty id is stored as given.
    if (id == null) {
      throw new IllegalArgumentException("XMLEditor::setSystemID - null id");
    }
    this.system_id_  = id;
  }

  /**
  * Retrieves system id.
  *
  */
  public java.lang.String getSystemID() {
    return this.system_id_;
  }
  /**
  * Retrieves document type of the DOM document.
  *
  */
  public org.w3c.dom.DocumentType getDoctype() {
    // The doctype depends on the document element, not on root_. With only a detached root_ set,
    // this returns null.
    Element root = this.doc_.getDocumentElement();
    if (root == null) {
      return null;
    }
    // A new doctype is built on each call from the stored ids, which may be null. It is not
    // attached to doc_, so doc_.getDoctype() is unaffected.
    return new org.apache.xerces.dom.DocumentTypeImpl(null, root.getNodeName(), this.public_id_, this.system_id_);
  }

  /**
  * Retrieves XML document of data model.
  *
  */
  public org.w3c.dom.Document getDocument() {
    return this.doc_;
  }

  /**
  * Sets XML document of data model.
  *
  */
  public void setDocument(org.w3c.dom.Document doc) throws IllegalArgumentException {

    if (doc == null) {
      throw new IllegalArgumentException("XMLEditor::setDocument - null document");
    }

    // When doc has no doctype, the previously stored public and system ids are kept.
    this.doc_ = doc;
    DocumentType doctype= this.doc_.getDoctype();
    if (doctype != null) {
      this.public_id_ = doctype.getPublicId();
      this.system_id_ = doctype.getSystemId();
    }
  }

  /**
  * Retrieves implementation root node.
  *
  */
  public Element getRoot() {
    // An explicit root_ wins over the document element. The two can differ, for example after
    // setRoot(String).
    if (this.root_ != null) {
      return this.root_;
    } else if (this.doc_ != null) {
      return this.doc_.getDocumentElement();
    } else {
      return null;
    }
  }

  /**
  * Sets root node
  *
  */
  public void setRoot(String rootname) throws IllegalArgumentException {

    if (rootname == null) {
      throw new IllegalArgumentException("XMLEditor::setRoot - null root name");
    }

    if (this.doc_ == null) {
      throw new IllegalArgumentException("XMLEditor::setRoot - null document");
    }

    // The new element is owned by doc_ but not attached to it. The document element, if any, is
    // left unchanged, and getRoot returns this detached element.
    setRoot(this.doc_.createElement(rootname));
  }

  /**
  * Sets root node
  *
  */
  public void setRoot(org.w3c.dom.Element root) throws IllegalArgumentException {

    if (root == null) {
      throw new IllegalArgumentException("XMLEditor::setRoot - null root element");
    }

    // root_ takes precedence over the document element in getRoot. Nothing checks that it belongs
    // to doc_ or is attached to it.
    this.root_ = root;
  }

  /**
  * Replaces the document root with an imported copy of the supplied root
  *
  */
  public void replaceDocumentRoot(org.w3c.dom.Element root) throws IllegalArgumentException {

    if (root == null) {
      throw new IllegalArgumentException("XMLEditor::replaceDocumentRoot - null root node");
    }

    // importNode makes a deep copy owned by doc_, so the caller's element is untouched. root_ is
    // reset to the inserted copy so later edits reach the document.
    Element old_root = this.doc_.getDocumentElement();
    if (old_root == null) {
      this.doc_.appendChild(this.doc_.importNode(root, true));
    } else {
      this.doc_.replaceChild(this.doc_.importNode(root, true), old_root);
    }
    this.root_  = this.doc_.getDocumentElement();

  }

  /**
  * Returns element by name
  *
  */
  public org.w3c.dom.Element getElement(final String node_name) {
    return getElement(getRoot(), node_name);
  }

  /**
  * Returns element by name
  *
  */
  public static org.w3c.dom.Element getElement(final org.w3c.dom.Element node, final String node_name) {

    // The node itself is tested before its children, so this is a depth-first pre-order search and
    // the start node can be returned. For <a><b><c/></b><c/></a>, searching "c" returns the c
    // nested in b, not the later direct child. A null node_name matches nothing and yields null.
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE :
        if (node.getNodeName().equals(node_name)) {
          return node;
        }
      break;
    }

    // Recurse on child elements to find
    // the named element
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element target_node = getElement((Element)child, node_name);
        if (target_node != null) {
          return target_node;
        }
      }
    }

    return null;
  }

  /**
  * Returns child node element by name.
  *
  */
  public org.w3c.dom.Element getChildElement(final String node_name) {
    return getChildElement(getRoot(), node_name);
  }

  /**
  * Returns child node element by target node.
  *
  */
  public org.w3c.dom.Element getChildElement(final org.w3c.dom.Element node, final String node_name) {

    // Only direct children are checked, and the first match in document order is returned.
    // node_name must be non-null because equals is called on it.
    NodeList child_list = node.getChildNodes();
    for (int i=0; i < child_list.getLength(); i++) {
      Node target_node = child_list.item(i);
      switch (target_node.getNodeType()) {
        case Node.ELEMENT_NODE :
          if (node_name.equals(target_node.getNodeName())) {
            return (Element)target_node;
          }
        break;
      }
    }

    return null;
  }

  /**
  * Deletes all child node of the root node
  *
  */
  public void  removeChildNodes() {
    removeChildNodes(getRoot());
  }

  /**
  * Deletes all child node of the given node
  *
  */
  public void  removeChildNodes(Element node) throws IllegalArgumentException {

    if (node == null) {
      throw new IllegalArgumentException("XMLEditor::removeChildNodes - null node");
    }

    // The first child is removed until none remain. This covers text, comments and elements alike,
    // and avoids indexing into a child list that shrinks during removal.
    while (node.hasChildNodes()) {
      node.removeChild(node.getFirstChild());
    }

  }

  /**
  * Adds a new child element node name to root node and returns created Element.
  *
  */
  public org.w3c.dom.Element addElement(final java.lang.String name)
    throws IllegalArgumentException {
    return addElement(getRoot(), name);
  }

  /**
  * Adds a new child element node name to the given node and returns created Element.
  *
  */
  public org.w3c.dom.Element addElement(final org.w3c.dom.Element rootnode, final java.lang.String name)
    throws IllegalArgumentException {

    if ((rootnode == null) || (name == null)) {
      throw new IllegalArgumentException("XMLEditor::addElement - null node or element name");
    }

    // The element is created by doc_. rootnode must belong to doc_, or the DOM appendChild raises
    // WRONG_DOCUMENT_ERR.
    org.w3c.dom.Element node = this.doc_.createElement(name);
    rootnode.appendChild(node);
    return node;
  }

  /**
  * Creates a new element owned by the document, not attached to any node, and returns it.
  *
  */
  public org.w3c.dom.Element createElement(final java.lang.String name)
    throws IllegalArgumentException {

    if (name == null) {
      throw new IllegalArgumentException("XMLEditor::createElement - null element name");
    }

    return this.doc_.createElement(name);
  }

  /**
  * Inserts a new child element node before another.
  *
  */
  public org.w3c.dom.Element insertElementBefore(final String target_name, final java.lang.String name)
    throws IllegalArgumentException {

    if (name == null) {
      throw new IllegalArgumentException("XMLEditor::insertElementBefore - null new node name");
    }

    // A null or unknown target_name makes getElement return null. The next overload then throws
    // IllegalArgumentException for the null target.
    return insertElementBefore(getElement(target_name), name);
  }

  /**
  * Inserts a new child element node before another.
  *
  */
  public org.w3c.dom.Element insertElementBefore(final org.w3c.dom.Element targetnode, final java.lang.String name)
    throws IllegalArgumentException {

    if (targetnode == null) {
      throw new IllegalArgumentException("XMLEditor::insertElementBefore - null target node");
    }

    // The parent is always the root, so targetnode must be a direct child of the root. A target
    // found deeper by getElement is not a child of the root, and the DOM insertBefore then raises
    // NOT_FOUND_ERR.
    return insertElementBefore(getRoot(), targetnode, name);
  }

  /**
  * Inserts a new child element node before another.
  *
  */
  public org.w3c.dom.Element insertElementBefore(final org.w3c.dom.Element parentnode, final org.w3c.dom.Element targetnode, final java.lang.String name)
    throws IllegalArgumentException {

    if ((parentnode == null) || (targetnode == null) || (name == null)) {
      throw new IllegalArgumentException("XMLEditor::insertElementBefore - null data");
    }

    org.w3c.dom.Element node = this.doc_.createElement(name);
    parentnode.insertBefore(node, targetnode);

    return node;
  }

  /**
  * Inserts a new child element node after another node.
  *
  */
  public org.w3c.dom.Element insertElementAfter(final String target_name, final java.lang.String name)
    throws IllegalArgumentException {

    if (name == null) {
      throw new IllegalArgumentException("XMLEditor::insertElementAfter - null new node name");
    }

    // A null or unknown target_name leads to IllegalArgumentException in the next overload, as in
    // insertElementBefore.
    return insertElementAfter(getElement(target_name), name);
  }

  /**
  * Inserts a new child element node after another node.
  *
  */
  public org.w3c.dom.Element insertElementAfter(final org.w3c.dom.Element targetnode, final java.lang.String name)
    throws IllegalArgumentException {

    if (targetnode == null) {
      throw new IllegalArgumentException("XMLEditor::insertElementAfter - null target node");
    }

    // As in insertElementBefore, the new node is always inserted under the root, so targetnode
    // should be a direct child of the root.
    return insertElementAfter(getRoot(), targetnode, name);
  }

  /**
  * Inserts a new child element node after another node.
  *
  */
  public org.w3c.dom.Element insertElementAfter(final org.w3c.dom.Element parentnode, final org.w3c.dom.Element targetnode, final java.lang.String name)
    throws IllegalArgumentException {

    if ((parentnode == null) || (targetnode == null) || (name == null)) {
      throw new IllegalArgumentException("XMLEditor::insertElementAfter - null data");
    }

    org.w3c.dom.Element node = this.doc_.createElement(name);
    // The sibling is taken from targetnode, not looked up in parentnode. When the target is the
    // last child there is no sibling, so the new node is appended instead.
    org.w3c.dom.Node sib = targetnode.getNextSibling();
    if (sib == null) {
      parentnode.appendChild(node);
    } else {
      parentnode.insertBefore(node, sib);
    }

    return node;
  }

  /**
  * Removes a child element node from the root node and returns the removed node.
  *
  */
  public org.w3c.dom.Element removeElement(final java.lang.String name)
    throws IllegalArgumentException {
    return removeElement(getRoot(), name);
  }

  /**
  * Removes a child element node from the given node and returns the removed node.
  *
  */
  public org.w3c.dom.Element removeElement(final org.w3c.dom.Element rootnode, final java.lang.String name)
    throws IllegalArgumentException {

    if ((rootnode == null) || (name == null)) {
      throw new IllegalArgumentException("XMLEditor::addElement - null node or element name");
    }

    // Only the first direct child with that name is removed. A missing child returns null rather
    // than throwing.
    org.w3c.dom.Element node = getChildElement(rootnode, name);
    if (node == null) {
      return null;
    }

    rootnode.removeChild(node);
    return node;
  }

  /**
  * Adds an attribute name and value to the root node
  *
  */
  public void addRootAttribute(final String attr_name, final String attr_value) throws IllegalArgumentException {
    addAttribute(getRoot(), attr_name, attr_value);
  }

  /**
  * Adds an attribute name and value to the specified node
  *
  */
  public void addAttribute(final String node_name, final String attr_name, final String attr_value) throws IllegalArgumentException {

    if (node_name == null) {
      throw new IllegalArgumentException("XMLEditor::addAttribute - null new node name");
    }

    // The search covers the whole tree under the root, not just its direct children.
    Element node = getElement(node_name);
    if (node == null) {
      throw new IllegalArgumentException("XMLEditor::addAttribute - node " + node_name + " does not exist");
    }
    addAttribute(node, attr_name, attr_value);
  }

  /**
  * Adds an attribute name and value to the specified node
  *
  */
  public void addAttribute(final org.w3c.dom.Element node, final String attr_name, final String attr_value) throws IllegalArgumentException {

    if ((node == null) || (attr_name == null) || (attr_value == null)) {
      throw new IllegalArgumentException("XMLEditor::addAttribute - null data");
    }
    // setAttribute overwrites any existing value of the same name.
    node.setAttribute(attr_name, attr_value);
  }

  /**
  * Retrieves attribute value of attribute of root node. Throws IllegalArgumentException if
  * attribute given is null. Throws DOMException if in DOM error is found.
  *
  */
  public String getRootAttributeValue(final String attr_name)
    throws IllegalArgumentException {
    return getRootAttributeValue(attr_name, true);
  }

  /**
  * Retrieves attribute value of attribute of root node. Throws IllegalArgumentException if
  * attribute name given is null or error is found. Throws DOMException if in DOM error is found.
  * If required is false, IllegalArgumentException is not thrown and null is returned.
  *
  */
  public String getRootAttributeValue(final String attr_name, final boolean required)
    throws IllegalArgumentException {

    if (attr_name == null) {
      if (required) {
        throw new IllegalArgumentException("XMLEditor::getRootAttributeValue - null attribute name");
      } else {
        return null;
      }
    }

    // getRoot may be null here, which takes the null-node branch of getAttributeValue.
    return getAttributeValue(getRoot(), attr_name, required);
  }

 /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node name given is null or the node does not exists or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  *
  */
  public String getAttributeValue(final String node_name, final String attr_name)
    throws IllegalArgumentException {
    return getAttributeValue(node_name, attr_name, true);
  }

 /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node name given is null or the node does not exists or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  * If required is false, no exception is thrown and
  * null is returned.
  *
  */
  public String getAttributeValue(final String node_name, final String attr_name, final boolean required)
    throws IllegalArgumentException {

    if ((node_name != null) && (attr_name != null)) {
      // getElement searches the whole tree. If nothing matches, node is null, and the call below
      // throws IllegalArgumentException when required or returns null otherwise.
      Element node = getElement(node_name);
      return getAttributeValue(node, attr_name, required);
    } else {
      if (required) {
        throw new IllegalArgumentException("XMLEditor::getAttributeValue - null node or attribute name");
      } else {
        return null;
      }
    }

  }

  /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node given is null or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  *
  */
  public String getAttributeValue(final org.w3c.dom.Element node, final String attr_name)
    throws IllegalArgumentException, DOMException {
    return getAttributeValue(node, attr_name, true);
  }

  /**
  * Retrieves attribute value of specified node. Throws IllegalArgumentException if
  * node given is null or if the attribute name is
  * null. Throws DOMException if in DOM error is found.
  * If required is false, no exception is thrown and
  * null is returned.
  *
  */
  public String getAttributeValue(final org.w3c.dom.Element node, final String attr_name, final boolean required)
    throws IllegalArgumentException, DOMException {

    if ((node != null) && (attr_name != null)) {
      // getAttributeNode returns null for an absent attribute, whereas getAttribute would return
      // an empty string. The NullPointerException from attr.getValue() below is what turns a
      // missing attribute into NOT_FOUND_ERR when required, or null otherwise.
      org.w3c.dom.Attr attr = node.getAttributeNode(attr_name);
      try {
        return attr.getValue();
      } catch (java.lang.Exception e) {
        if (required) {
          throw new org.w3c.dom.DOMException(org.w3c.dom.DOMException.NOT_FOUND_ERR,
              "XMLEditor::getAttributeValue - error obtaining attribute value on " + attr_name);
        } else {
          return null;
        }
      }
    } else {
      if (required) {
        throw new IllegalArgumentException("XMLEditor::getAttributeValue - null node or attribute name");
      } else {
        return null;
      }
    }
  }

  /**
   * Adds a text element to the root node.
   *
   */
  public void addTextElement(final java.lang.String txvalue)
    throws IllegalArgumentException {
    addTextElement(getRoot(), txvalue);
  }

  /**
   * Adds a text element to the named node.
   *
   */
  public void addTextElement(final String nodename, final java.lang.String txvalue)
    throws IllegalArgumentException {
    if (nodename == null) {
      throw new IllegalArgumentException("XMLEditor::addTextElement - null target node name");
    }

    // An unknown name gives a null element, which the next overload rejects.
    addTextElement(getElement(nodename), txvalue);
  }

  /**
   * Adds a text element to the given node.
   *
   */
  public void addTextElement(final org.w3c.dom.Element rootnode, final java.lang.String txvalue)
    throws IllegalArgumentException {

    if ((rootnode == null) || (txvalue == null)) {
      throw new IllegalArgumentException("XMLEditor::addTextElement - null node or text value");
    }

    // A new text node is always appended and existing text is kept. Two calls leave two text
    // children, and getTextElement returns only the first.
    rootnode.appendChild(this.doc_.createTextNode(txvalue));
  }

  /**
   * Retrieves text element of document root node.
   *
   */
  public org.w3c.dom.Text getTextElement()
    throws IllegalArgumentException {
    return getTextElement(getRoot(), true);
  }

  /**
   * Retrieves text element of the given node.
   *
   */
  public org.w3c.dom.Text getTextElement(final org.w3c.dom.Element rootnode)
    throws IllegalArgumentException {
    return getTextElement(rootnode, true);
  }

  /**
   * Retrieves text element of the given node.
   *
   */
  public org.w3c.dom.Text getTextElement(final org.w3c.dom.Element rootnode, final boolean required)
    throws IllegalArgumentException {

    if (rootnode == null) {
      if (required) {
        throw new IllegalArgumentException("XMLEditor::getTextElement - null node or text value");
      } else {
        return null;
      }
    }

    // Only TEXT_NODE children count; CDATA sections and comments are skipped. The first one found
    // is returned, even if it is only whitespace.
    for (Node child = rootnode.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE) {
        return (Text)child;
      }
    }

    return null;
  }

  /**
   * Removes text element of document root node.
   *
   */
  public void removeTextElement()
    throws IllegalArgumentException {
    removeTextElement(getRoot());
  }

  /**
   * Removes text element of specified node.
   *
   */
  public void removeTextElement(final org.w3c.dom.Element rootnode)
    throws IllegalArgumentException {

    if (rootnode == null) {
      throw new IllegalArgumentException("XMLEditor::removeTextElement - null node or text value");
    }

    // Only the first text child is removed.
    Text text = getTextElement(rootnode);
    if (text == null) {
      return;
    }

    rootnode.removeChild(text);
  }

  /**
   * Replaces text element on root node. If a text element exists it is replaced, if not a text element is added.
   *
   */
  public void replaceTextElement(final String txtvalue)
    throws IllegalArgumentException {
    replaceTextElement(getRoot(), txtvalue);
  }

  /**
   * Replaces text element on specified node. If a text element exists it is replaced, if not a text element is added.
   *
   */
  public void replaceTextElement(final Element rootnode, final String txtvalue)
    throws IllegalArgumentException {

    if (rootnode == null) {
      throw new IllegalArgumentException("XMLEditor::replaceTextElement - null node");
    }

    if (txtvalue == null) {
      throw new IllegalArgumentException("XMLEditor::replaceTextElement - null text value");
    }

    // Only the first text child is replaced. Any later text children stay in place.
    Text text = getTextElement(rootnode);
    if (text == null) {
      rootnode.appendChild(this.doc_.createTextNode(txtvalue));
    } else {
      rootnode.replaceChild(this.doc_.createTextNode(txtvalue), text);
    }
  }

  /**
   * Retrieves text value of document root node.
   *
   */
  public String getTextElementValue()
    throws IllegalArgumentException {
    return getTextElementValue(getRoot());
  }

  /**
   * Retrieves text value of the named node.
   *
   */
  public String getTextElementValue(final String node_name)
    throws IllegalArgumentException {
    return getTextElementValue(node_name, true);
  }

  /**
   * Retrieves text value of the named node.
   *
   */
  public String getTextElementValue(final String node_name, final boolean required)
    throws IllegalArgumentException {

    if (node_name == null) {
      if (required) {
        throw new IllegalArgumentException("XMLEditor::getTextElementValue - null node name");
      } else {
        return null;
      }
    }

    return getTextElementValue(getElement(node_name), required);
  }

  /**
   * Retrieves text value of the given node.
   *
   */
  public String getTextElementValue(final org.w3c.dom.Element node)
    throws IllegalArgumentException, DOMException {
    return getTextElementValue(node, true);
  }

  /**
   * Retrieves text value of the given node, taken from its first child, or from its first text
   * child when the first child is not text.
   *
   */
  public String getTextElementValue(final org.w3c.dom.Element node, final boolean required)
    throws IllegalArgumentException, DOMException {

    if (node == null) {
      if (required) {
        throw new IllegalArgumentException("XMLEditor::getTextElementValue - null node");
      } else {
        return null;
      }
    }

    try {
      // A text or CDATA first child is read as it is. When the first child is an element or
      // comment, as in <a><b/>x</a>, getTextElement scans the children for the first text node.
      Node first = node.getFirstChild();
      Text text = (first instanceof Text) ? (Text) first : getTextElement(node);
      if (text == null) {
         return null;
       }
       return text.getData();
    } catch (Exception e) {
     // The stack trace goes to standard output before the DOMException replaces the original
     // exception.
     e.printStackTrace(System.out);
     throw new DOMException(DOMException.NOT_FOUND_ERR, "XMLEditor::getTextElementValue - error getting Text data " + e.toString());
    }

  }

  /**
   * Return the string representation of the XML Document
   *
   */
  public String getSerializedString()
    throws java.io.IOException {

     if (getDocument() == null) {
       return null;
     }
     Element root = getRoot();
     if (root == null) {
       return null;
     }

     OutputFormat format = new OutputFormat(getDocument());
     java.io.StringWriter str_dom = new java.io.StringWriter();
     org.apache.xml.serialize.XMLSerializer serial = new org.apache.xml.serialize.XMLSerializer(str_dom, format);
     serial.asDOMSerializer();
     // Only the subtree of getRoot() is written, not the whole document. When root_ is a detached
     // element, that element's subtree is still what appears in the output.
     serial.serialize(root);
     format = null;
     serial = null;
     return str_dom.toString();
  }
  /**
   * Serializes the content of this data model to Java file
   *
   */
  public void serializeObject(String root_path, String fname)
    throws IllegalArgumentException, java.io.IOException {
    // The strings are joined directly, so root_path needs its own trailing separator. For example,
    // "out/" + "a.ser" gives "out/a.ser". A null root_path becomes the text "null".
    serializeObject(root_path+fname);
  }

  /**
   * Serializes the content of this data model to Java file
   *
   */
  public void serializeObject(String fname)
    throws IllegalArgumentException, java.io.IOException {

    if (fname == null) {
      throw new IllegalArgumentException("XMLEditor::serializeObject - null filename");
    }

    // The output is a Java object stream of this editor, not XML text.
    FileOutputStream f = new FileOutputStream(fname);
    ObjectOutputStream out = new ObjectOutputStream(f);

    // Write the object and its transitive closure; the file is closed even when writing fails
    try {
      out.writeObject(this);
      out.flush();
    } finally {
      out.close();
    }
  }


  /**
   * Serializes the DOM tree representation of
   * the XML document model.
   *
   */
  public void serializeDocument(String root_path, String fname)
    throws IllegalArgumentException, java.io.IOException {
    // The strings are joined directly, as in serializeObject, so root_path must end with a
    // separator.
    serializeDocument(root_path+fname);
  }

  /**
   * Serializes the DOM tree representation of
   * the XML document model.
   *
   */
  public void serializeDocument(String fname)
    throws IllegalArgumentException, java.io.IOException {

    if (fname == null) {
      throw new IllegalArgumentException("XMLEditor::serializeDocument - null filename");
    }

    // Generate text
    com.norrador.xml.io.XMLWriter out = new com.norrador.xml.io.XMLWriter();
    out.print(this, fname);
  }

  /**
  * Main
  *
  */
  public static void main(String args[]) {

    try {

      XMLEditor model = new XMLEditor();
      model.setPublicID("-//CCSI//DTD CCSI:signalData//EN");
      // The default DTD URL ends with "/", so appending the file name gives a full path.
      model.setSystemID(getDTDURL() + "ccsiecg.dtd");
      // The root element created here is not attached to the document. The text below is added to
      // this detached element, and getDoctype returns null.
      model.setRoot("CCSI:signalData");
      model.addTextElement("PCData");

    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

}
