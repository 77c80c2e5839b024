/*
 * Reads a registry XML file that maps criteria names to criteria XML file names and builds an
 * ECGDxStatementFactory for a chosen name. The registry is parsed by the inherited load call,
 * either from the string constructor, setRegistry or setProperties. One of these must succeed
 * before getDxStatementBuilder, which otherwise rejects the call. Lookups scan the
 * CCSI:criteriaEntry children of the root. The root's DEFAULT_PATH attribute is glued in front of
 * the entry's file name.
 */
package com.norrador.xml.ecg.criteria;

import com.norrador.xml.io.XMLLoader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class ECGDxCriteriaFactory extends XMLLoader
{
	// DATA
	private static final long serialVersionUID = 1L;
	/**
	 * Key read from the Properties given to setProperties; its value is taken as the registry file
	 * path.
	 */
	private String REGISTRY_FILE_PROPERTY = "ccsi.ecg.diagnosis.criteria.registry";
	private Document registry_doc_;
	
	// CONSTRUCTION
	public ECGDxCriteriaFactory() throws ParserConfigurationException{ registry_doc_ = null;}

	/**
	 * Loads the registry at once. A null name is rejected before any file is opened, and I/O or
	 * parse errors propagate from the loader.
	 */
	public ECGDxCriteriaFactory(String regfilename) throws ParserConfigurationException, IllegalArgumentException,IOException,SAXNotSupportedException,SAXException,SAXNotRecognizedException
	{
		if(regfilename == null)
			throw new IllegalArgumentException("ECGDxCriteriaFactory::constructor - null registry filename");
		else
			setRegistry(regfilename);
	}
	
	public void setProperties(Properties sys_prop) throws IllegalArgumentException, IOException,ParserConfigurationException,SAXNotSupportedException,SAXException,SAXNotRecognizedException
	{
		if(sys_prop == null) throw new IllegalArgumentException("ECGDxCriteriaFactory::setProperties - null properties");
		String regfilename = sys_prop.getProperty(REGISTRY_FILE_PROPERTY);
		// A missing key is not an error: the call returns and any registry loaded earlier stays in
		// place.
		if(regfilename == null) return;
		loadRegistry(regfilename);	
	}
	
	public void setRegistry(String regfilename) throws IllegalArgumentException, IOException,ParserConfigurationException,SAXNotSupportedException,SAXException,SAXNotRecognizedException
	{
		if(regfilename == null) throw new IllegalArgumentException("ECGDxCriteriaFactory::setRegistry - null properties");
		loadRegistry(regfilename);	
	}
	
	private void loadRegistry(String filename) throws IOException,ParserConfigurationException,SAXNotSupportedException,SAXException,SAXNotRecognizedException
	{
		// The finally block closes the stream even when parsing fails. If load throws,
		// registry_doc_ keeps its previous value because the assignment never happens.
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename));
		try { registry_doc_ = load(is,filename); }
		finally { is.close(); }
		is = null;
	}
	
	private String getXMLFilename(String crit)
	{
		String node_name = "CCSI:criteriaEntry";
		// Scans only direct children of the root element. The first CCSI:criteriaEntry whose NAME
		// equals crit supplies its text as the file name, and null means no entry matched.
		Node child = getRoot().getFirstChild();
		while(child != null)
		{
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				if(child.getNodeName().equals(node_name))
				{
					// An entry without a NAME attribute yields null from getCriteriaAttribute,
					// which never equals crit, so that entry is skipped.
					if(crit.equals(getCriteriaAttribute((Element)child,"NAME")) == true)
						return getCriteriaFilename((Element)child);
				}
			}
			child = child.getNextSibling();
		}
		node_name = null;
		return null;
	}
	
	private String getPath()
	{
		// Reads DEFAULT_PATH from the root element; it is null when absent, and
		// getDxStatementBuilder then uses an empty prefix.
		return getCriteriaAttribute(getRoot(),"DEFAULT_PATH");
	}

	// PUBLIC
	public IECGDxStatementFactory getDxStatementBuilder(String crit)throws IllegalArgumentException,IOException
	{
		if(crit == null) throw new IllegalArgumentException("ECGDxCriteriaFactory::getCriteria - null criteria id");
		if(registry_doc_ == null) throw new IllegalArgumentException("ECGDxCriteriaFactory::getCriteria - criteria registry is null or empty");
		String crit_filename = getXMLFilename(crit);
		if(crit_filename == null )throw new IllegalArgumentException("ECGDxCriteriaFactory::getCriteria - criteria "+crit+" not found in registry");
		IECGDxStatementFactory factory;
		// The prefix is joined to the file name with no separator, so DEFAULT_PATH "/crit/" with
		// "std.xml" opens "/crit/std.xml", while "/crit" would open "/critstd.xml".
		String path = getPath();
		if(path == null) path = "";
		System.out.println("get crit " + crit + " path " + path + " fname " + crit_filename);
		// Any failure from the statement factory, parse errors included, is rethrown as
		// IOException carrying the original exception's text.
		try
		{ factory = new ECGDxStatementFactory(path,crit_filename);}
		catch(Exception e){throw new IOException("ECGDxCriteriaFactory::getDxStatementBuilder - error creating statments factory : " + e.toString());}
		return factory;
	}

	/**
	 * Takes the registry file, criteria name, statement code and modifier from args[0] to args[3].
	 * It supplies one statement value of 123.0 and null reason values.
	 */
	public static void main(String args[])
	{
		try
		{
			ECGDxCriteriaFactory factory = new ECGDxCriteriaFactory();
			factory.setRegistry(args[0]);
			factory.list();
			IECGDxStatementFactory dxfactory = factory.getDxStatementBuilder(args[1]);
			List<Double> stmt_values = new ArrayList<Double>(10);
			stmt_values.add(new Double(123.0));
			dxfactory.getStatement(args[2],args[3],stmt_values,null);
		}
		catch(Exception e){e.printStackTrace(System.out);}
	}
	
	// REGISTRY methods
	public void list()
	{
		String node_name = "CCSI:criteriaEntry";
		Node child = getRoot().getFirstChild();
		while(child != null)
		{
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				// Prints "[NAME] filename" for each entry; an entry with no NAME prints "[null]".
				if(child.getNodeName().equals(node_name))
					 System.out.println("["+getCriteriaAttribute((Element)child,"NAME")+"] " + getCriteriaFilename((Element)child));
			}
			child = child.getNextSibling();
		}
		node_name = null;
	}
	private String getCriteriaAttribute(Element cnode,String attrname)
	{
		// For an absent attribute getAttributeNode returns null. The exception that follows is
		// caught, so the method returns null instead.
		try{return cnode.getAttributeNode(attrname).getValue();} catch(Exception err){}
		return null;
	}
	/**
	 * Treats the entry's first child as its text. An empty entry throws NullPointerException, and
	 * one whose first child is not a Text node throws ClassCastException.
	 */
	public String getCriteriaFilename(Element cnode){Text   txtnode  = (Text)cnode.getFirstChild(); return txtnode.getData();}
	
	
}
