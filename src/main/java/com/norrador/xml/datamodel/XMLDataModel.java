/*
 * Abstract base for XML documents whose root a subclass must approve: each constructor except the
 * no-argument one builds or adopts the document through XMLEditor, asks isValidRoot about it and
 * throws IllegalArgumentException on refusal. It also keeps a registry of service provider class
 * names and an auto-update flag. The protected helpers read and write CCSI:property children of a
 * given element, each with NAME, TYPE and optional FORMAT attributes and text content, and
 * getDataElement turns that text into a typed IDataElement according to TYPE.
 */
package com.norrador.xml.datamodel;

import com.norrador.util.DataElement;
import com.norrador.util.Formatter;
import com.norrador.util.IDataElement;
import com.norrador.xml.XMLEditor;
import com.norrador.xml.util.XMLTextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class XMLDataModel extends XMLEditor implements IXMLDataModel  { 
    private static final long serialVersionUID = 1L;
    /**
     * Starts false; in this class only the setter and getter below touch it.
     */
    protected boolean auto_update_ = false;
    /**
     * Created as the last step of every constructor, after the root check, so isValidRoot
     * implementations run while this is still null and must not call the provider methods.
     */
    private Map<String,String> service_providers_ = null;
    //========================= constructors =====================================    
    public XMLDataModel() throws ParserConfigurationException {
        service_providers_ = new HashMap<String,String>(10);
    }
    public XMLDataModel(String rootname) throws IllegalArgumentException, ParserConfigurationException {
        super(rootname);
        // Checks the requested name rather than the built root, after super has already built the
        // document.
        if (!isValidRoot(rootname))
            throw new IllegalArgumentException("XMLDataModel::constructor - invalid root name " + rootname);
        service_providers_ = new HashMap<String,String>(10);        
    }    
    public XMLDataModel(Element root) throws IllegalArgumentException, ParserConfigurationException {
        super(root);
        if (!isValidRoot(getRoot()))
            throw new IllegalArgumentException("XMLDataModel::constructor - invalid root");
        service_providers_ = new HashMap<String,String>(10);        
    }
    public XMLDataModel(Document doc) throws IllegalArgumentException {
        super(doc);
        if (!isValidRoot(getRoot()))
            throw new IllegalArgumentException("XMLDataModel::constructor - invalid root");
        service_providers_ = new HashMap<String,String>(10);        
    }
    public XMLDataModel(Document doc, String rootname) throws IllegalArgumentException {
        super(doc,rootname);
        if (!isValidRoot(getRoot()))
            throw new IllegalArgumentException("XMLDataModel::constructor - invalid root");
        service_providers_ = new HashMap<String,String>(10);        
    }
    public XMLDataModel(Document doc, Element root) throws IllegalArgumentException {
        super(doc, root);
        if (!isValidRoot(root))
            throw new IllegalArgumentException("XMLDataModel::constructor - invalid root");
        service_providers_ = new HashMap<String,String>(10);        
    }
    //========================= public methods =====================================
    public void addServiceProvider(String id, String classname) throws IllegalArgumentException {
        if (id == null)
            throw new IllegalArgumentException("XMLDataModel::addServiceProvider - null service provider id");
        if (classname == null)
            throw new IllegalArgumentException("XMLDataModel::addServiceProvider - null service provider classname");
        // A repeated id overwrites the earlier class name, since the map keeps one entry per key.
        service_providers_.put(id, classname);
    }
    public boolean serviceProviderAvailable(String id) throws IllegalArgumentException {
        if (id == null)
            throw new IllegalArgumentException("XMLDataModel::serviceProviderAvailable - null service provider id");        
        return service_providers_.containsKey(id);
    }
    public String getServiceProvider(String id) throws IllegalArgumentException {
        if (id == null)
            throw new IllegalArgumentException("XMLDataModel::serviceProviderAvailable - null service provider id");
        // Because addServiceProvider rejects null class names, a null result here always means the
        // id was never registered.
        return service_providers_.get(id);
    }
    //================== abstract methods ====================================
    protected abstract boolean isValidRoot(String rootname) throws IllegalArgumentException;
    protected abstract boolean isValidRoot(Element root) throws IllegalArgumentException;
    protected abstract String getValidRootName();
    public abstract void analyzeData();
    //================= public methods ======================================
    public void setAutoDataUpdate(boolean flag) {
        auto_update_ = flag;
    }
    public boolean getAutoUpdateFlag() {
        return auto_update_;
    }
    //=============== protected helper methods ==============================
    protected IDataElement getDataElement(String data, String class_type, String format) {
        // Picks the conversion by exact fully qualified class name; a null class_type throws
        // NullPointerException at this first equals. Numeric branches parse with the wrapper
        // constructors, so text such as "12.5" with type java.lang.Integer throws
        // NumberFormatException out to the caller, while date parse failures and unknown types are
        // logged and fall back to a DataElement holding the raw string.
        if (class_type.equals("java.lang.Integer"))
            return new DataElement(new Integer(data).intValue());
        else if (class_type.equals("java.lang.Float"))
            return new DataElement(new Float(data).floatValue());
        else if (class_type.equals("java.lang.Double"))
            return new DataElement(new Double(data).doubleValue());
        else if (class_type.equals("java.lang.Long"))
            return new DataElement(new Long(data).longValue());
        else if (class_type.equals("java.util.Date")) {
            // Without a format the text is read as milliseconds since the epoch, e.g. "1000" gives
            // a Date one second after it; non-numeric text throws NumberFormatException to the
            // caller.
            if (format == null) {
                Long tmpl = new Long(data);
                Date date = new Date();
                date.setTime(tmpl.longValue());
                return new DataElement(date);
            }
            else {
                try {
                    // Any exception from Formatter, such as text not matching the pattern, is
                    // caught below and the raw text is kept as a string element instead of a date.
                    Date date = Formatter.stringToDate(format, data);
                    return new DataElement(date);
                }
                catch(Exception ferr) {
                    System.out.println("XMLDataModel::getPropertyList - Error on formatting java.util.date " + ferr.toString());
                    return new DataElement(data);                            
                }
            }
        }
        else if (class_type.equals("java.sql.Date")) {
            // Same epoch-millisecond reading as the java.util.Date branch, wrapped as
            // java.sql.Date.
            if (format == null) {
                Long tmpl = new Long(data);
                java.sql.Date date = new java.sql.Date(tmpl.longValue());
                date.setTime(tmpl.longValue());
                return new DataElement(date);
            }
            else {
                try {
                    java.sql.Date date = new java.sql.Date(Formatter.stringToDate(format, data).getTime());
                    return new DataElement(date);
                }
                catch(Exception ferr) {
                    System.out.println("XMLDataModel::getPropertyList - Error on formatting java.sql.date " + ferr.toString());
                    return new DataElement(data);                            
                }
            }
        }
        else if (class_type.equals("java.lang.String"))
            return new DataElement(XMLTextUtil.restoreLiterals(data));
        else if (class_type.equals("java.lang.Boolean")) {
            // new Boolean yields true only for "true" in any letter case; every other text,
            // including "yes" or "1", becomes false rather than an error.
            Boolean flag = new Boolean(data);
            return new DataElement(flag.booleanValue());
        }
        else {
            System.out.println("XMLDataModel::getPropertyList - Not a valid type - class " + class_type);
            return new DataElement(data);                                                
        }        
    }
    /**
     * Collects typed values of the direct CCSI:property children in document order, ignoring their
     * NAME attributes. A property whose text, TYPE or conversion fails is logged and left out, so
     * the list can be shorter than the number of property elements and is empty, never null, when
     * none succeed.
     */
    protected List<IDataElement> getPropertyList(Element proproot) {
        List<IDataElement> proplist = new ArrayList<IDataElement>();
        for(Node child = proproot.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:property")) {
                try {
                    Text data = getTextElement((Element) child);                    
                    String class_type = getAttributeValue((Element) child,"TYPE");                    
                    // When this yields null, getDataElement takes the epoch-millisecond path for
                    // date types.
                    String format = getAttributeValue((Element) child,"FORMAT", false);
                    IDataElement feature = getDataElement(data.getData(), class_type, format);
                    proplist.add(feature);
                }
                catch(Exception e) {
                    System.out.println("XMLDataModel::getPropertyList:: Error parsing property");
                }
            }
        }        
        return proplist;
    }
    /**
     * Builds a name-keyed map from two kinds of direct children: a CCSI:properties group becomes
     * one DataElement whose value is the list from getPropertyList, and a single CCSI:property
     * becomes its typed value. Keys come from NAME, so a later child with the same name replaces
     * an earlier one of either kind; failures are logged per child and that child is skipped.
     */
    protected Map<String,IDataElement> getPropertyMap(Element proproot) {
        Map<String,IDataElement> propmap = new HashMap<String,IDataElement>();
        for(Node child = proproot.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:properties")) {
                try {                    
                    String name = getAttributeValue((Element) child, "NAME");
                    List<IDataElement> lfeature = getPropertyList((Element) child);
                    if (lfeature != null) {
                        IDataElement v = new DataElement();
                        // A group with no readable properties still gets an entry holding an empty
                        // list.
                        v.setValue(lfeature);
                        propmap.put(name,v);
                    }
                }
                catch(Exception e) {
                    System.out.println("XMLDataModel::getPropertyMap:: Error parsing property");
                }
            }
            else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:property")) {
                try {
                    String name = getAttributeValue((Element) child, "NAME");
                    Text data = getTextElement((Element) child);                    
                    String class_type = getAttributeValue((Element) child,"TYPE");
                    String format = getAttributeValue((Element) child,"FORMAT", false);
                    IDataElement feature = getDataElement(data.getData(), class_type, format);
                    propmap.put(name, feature);                    
                }
                catch(Exception e) {
                    System.out.println("XMLDataModel::getPropertyMap - Error parsing data");
                }
            }
        }
        return propmap;
    }
    /**
     * Passing a null format leaves FORMAT untouched on an existing property and omits it on a new
     * one.
     */
    protected void setProperty(Element propnode, String id, String value, String type) {
        setProperty(propnode, id, value, type, null);
    }
    /**
     * Updates the first CCSI:property child whose NAME equals id, replacing its text and TYPE, or
     * appends a new one at the end when none matches. A child whose NAME cannot be read or whose
     * update throws is silently passed over and the scan goes on.
     */
    protected void setProperty(Element propnode, String id, String value, String type, String format) {
        for(Node child = propnode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:property")) {
                try {
                    if (!getAttributeValue((Element) child,"NAME").equals(id))
                        continue;
                    replaceTextElement((Element) child, value);
                    addAttribute((Element) child, "TYPE", type);
                    // A null format leaves any existing FORMAT in place, so it keeps governing how
                    // getDataElement parses the new text.
                    if (format != null)
                        addAttribute((Element) child, "FORMAT", format);                    
                    // Stopping at the first match leaves later properties with the same NAME
                    // unchanged.
                    return;
                }
                catch(Exception e) {;}
            }
        }
        Element pnode = createElement("CCSI:property");
        addAttribute(pnode, "NAME", id);
        addAttribute(pnode, "TYPE", type);
        if (format != null)
            addAttribute(pnode, "FORMAT", format);
        addTextElement(pnode, value);
        propnode.appendChild(pnode);
    }
    /**
     * Returns the typed value of the first CCSI:property named id that converts, or null if none
     * matches or every match fails.
     */
    protected IDataElement getProperty(Element propnode, String id) {
        for(Node child = propnode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:property")) {
                try {
                    if (!getAttributeValue((Element) child, "NAME").equals(id))
                        continue;                    
                    Text data = getTextElement((Element) child);  
            		// A property with no text node is treated as empty text, which makes the
            		// numeric types and the epoch-date path throw NumberFormatException; that is
            		// logged and the scan moves on to any later property of the same name.
            		String txt_data = "";
            		if (data != null)
            			txt_data = data.getData();
                    String class_type = getAttributeValue((Element) child, "TYPE");                    
                    String format = getAttributeValue((Element) child, "FORMAT", false);
                    return getDataElement(txt_data, class_type, format);                    
                }
                catch(Exception e) {
                    System.out.println("ECG::getProperty - Error encountered on property: " + id + " - " + e.toString());
                }
            }
        }
        return null;
    }
    protected void removeProperty(Element propnode, String id) {
        for(Node child = propnode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:property")) {
                try {
                    if (!getAttributeValue((Element) child,"NAME").equals(id))
                        continue;
                    propnode.removeChild(child);
                    // Returning at once matters: the removed node is detached, so its
                    // getNextSibling would be null and the loop could not reach later siblings
                    // anyway; only the first property named id is removed.
                    return;
                }
                catch(Exception e) {
                    System.out.println("ECG::removeProperty - Error encountered on property: " + id + " - " + e.toString());
                }
            }
        }        
    }    
}
