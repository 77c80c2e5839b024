/*
 * Holds an ECG procedure as an XML DOM tree under a root element named by ECG_ROOTNAME, and reads
 * and writes its parts: metadata properties, patient demographics, diagnosis statement sets, QRS
 * and pacer beat annotations, lead signals and measurement sets. Nearly every public operation has
 * a form without an element that passes getRoot() to a form that takes one. Most container
 * elements are created on first write and inserted ahead of set siblings, so that annotations come
 * before demographics, which comes before ecgDiagnosis, ecgMeasurements and ecgData. Free text is
 * escaped with XMLTextUtil.replaceLiterals on write and unescaped with restoreLiterals on read.
 * Lead and measurement subtrees are handled by ECGLead and Measurements objects built on the same
 * document.
 */
package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.BeatAnnotation;
import com.norrador.ecg.BeatAnnotationList;
import com.norrador.ecg.IBeatAnnotation;
import com.norrador.ecg.IBeatAnnotationList;
import com.norrador.ecg.IEcgLead;
import com.norrador.ecg.IFamilyAlbum;
import com.norrador.ecg.IFamilyPortrait;
import com.norrador.ecg.IPatientEcg;
import com.norrador.ecg.diagnosis.Diagnosis;
import com.norrador.ecg.diagnosis.DxStatement;
import com.norrador.ecg.diagnosis.IDiagnosis;
import com.norrador.ecg.diagnosis.IDxStatement;
import com.norrador.ecg.exceptions.ECGDataNotAvailableException;
import com.norrador.measurements.IQrstFeature;
import com.norrador.measurements.IQrstFeatureList;
import com.norrador.measurements.QrstFeatureList;
import com.norrador.util.Formatter;
import com.norrador.util.IDataElement;
import com.norrador.xml.datamodel.XMLDataModel;
import com.norrador.xml.io.XMLLoader;
import com.norrador.xml.io.XMLWriter;
import com.norrador.xml.util.XMLTextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ECG extends XMLDataModel implements IPatientEcg
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Qualified root name, prefix included. isValidRoot compares node names against it with
	 * equals, so an element with the same local name under another prefix is rejected.
	 */
	final String ECG_ROOTNAME = "CCSI:ecgProcedure";
	final String DEFAULT_DELIMITER = ",";
	/**
	 * Written as it stands as the root REVISION attribute by the Properties and String
	 * constructors. The Element and Document constructors leave that attribute as they find it.
	 */
	final String REVISION = "REV $Revision: 8 $";

	/**
	 * Takes the DTD location and the namespace URL from the JVM system properties, through the
	 * Properties constructor.
	 */
	public ECG() throws IllegalArgumentException, ParserConfigurationException
	{
		this(System.getProperties());
	}

	/**
	 * Builds an empty procedure. The system ID and the namespace attribute come from config, then
	 * the fixed root attributes are added with DATEFORMAT and PROCEDURE_DATE left empty, then
	 * setDefaults adds the metaData and demographics children. A null config is rejected only
	 * after the superclass has built the root.
	 */
	public ECG(Properties config) throws IllegalArgumentException, ParserConfigurationException
	{
		super("CCSI:ecgProcedure");
		if(config == null)
			throw new IllegalArgumentException("ECG:: constructor - null properties");
		
		setPublicID("-//CCSI//DTD CCSI:ecgProcedure//EN");
		setSystemID(XMLDataModel.getDTDURL(config)+ "ccsiecg.dtd");
		setDefaultServiceProviders();
		addRootAttribute("xmlns:CCSI", XMLDataModel.getNameSpaceURL(config));
		addRootAttribute("VENDOR_ID", "Clinical Care Systems Inc.");
		addRootAttribute("REVISION", REVISION);
		addRootAttribute("DESCRIPTION", "XML ECG");
		addRootAttribute("DATEFORMAT", "");
		addRootAttribute("PROCEDURE_DATE", "");
		setDefaults(getRoot());
	}

	/**
	 * Wraps an existing root element as it is. No root attributes are added and setDefaults is not
	 * run, so metaData or demographics may be missing, and the single-id metadata calls throw on
	 * such a root.
	 */
	public ECG(Element root) throws IllegalArgumentException, ParserConfigurationException
	{
		super("CCSI:ecgProcedure");
		setPublicID("-//CCSI//DTD CCSI:ecgProcedure//EN");
		setSystemID(XMLDataModel.getDTDURL()+ "ccsiecg.dtd");
		setDefaultServiceProviders();
		setRoot(root);
	}

	/**
	 * Like the Properties constructor, but the root name is the caller's and is passed to the
	 * superclass as given. The DTD and namespace URLs come from the superclass's no-argument
	 * lookups.
	 */
	public ECG(String elementname) throws IllegalArgumentException, ParserConfigurationException
	{
		super(elementname);
		setPublicID("-//CCSI//DTD CCSI:ecgProcedure//EN");
		setSystemID(XMLDataModel.getDTDURL()+ "ccsiecg.dtd");
		setDefaultServiceProviders();
		addRootAttribute("xmlns:CCSI", XMLDataModel.getNameSpaceURL());
		addRootAttribute("VENDOR_ID", "Clinical Care Systems Inc.");
		addRootAttribute("REVISION", REVISION);
		addRootAttribute("DESCRIPTION", "XML ECG");
		addRootAttribute("DATEFORMAT", "");
		addRootAttribute("PROCEDURE_DATE", "");
		setDefaults(getRoot());
	}

	/**
	 * Adopts a parsed document and adds the namespace attribute. It then fills in any missing
	 * metaData, demographics and the four metadata defaults, and keeps values already present. The
	 * other root attributes are not added here.
	 */
	public ECG(Document document) throws IllegalArgumentException
	{
		super(document);
		setPublicID("-//CCSI//DTD CCSI:ecgProcedure//EN");
		setSystemID(XMLDataModel.getDTDURL()+ "ccsiecg.dtd");
		setDefaultServiceProviders();
		addRootAttribute("xmlns:CCSI", XMLDataModel.getNameSpaceURL());
		setDefaults(getRoot());
	}

	/**
	 * Re-points the DTD system ID and the namespace attribute after construction. Other root
	 * attributes and all children are left untouched.
	 */
	public void setProperties(Properties config) throws IllegalArgumentException
	{
		if(config == null)
			throw new IllegalArgumentException("ECG:: constructor - null properties");
		setSystemID(XMLDataModel.getDTDURL(config)+ "ccsiecg.dtd");
		addRootAttribute("xmlns:CCSI", XMLDataModel.getNameSpaceURL(config));
	}

	/**
	 * Order matters here: metaData has to exist before the getMetaData checks below, because
	 * getMetaData throws when that child is missing. A new demographics element gets empty ID and
	 * name attributes. Each metadata default (sample rate 500 sps, resolution 5 uV/LSB) is written
	 * only when its id is absent, so a loaded document keeps its own values.
	 */
	private void setDefaults(Element root)
	{
		Element rnode = getChildElement(root, "CCSI:metaData");
		
		if(rnode == null)
		{
			Element node = createElement("CCSI:metaData");
			root.appendChild(node);
		}

		rnode = getChildElement(root, "CCSI:demographics");
		if(rnode == null)
		{
			Element node = createElement("CCSI:demographics");
			root.appendChild(node);
			addAttribute(node, "ID", "");
			addAttribute(node, "LAST_NAME", "");
			addAttribute(node, "MIDDLE_NAME", "");
			addAttribute(node, "FIRST_NAME", "");
		}

      	if(getMetaData(root, "meta.ecg.samplerate") == null)
	 	  setMetaData("meta.ecg.samplerate", "500");
    
 	  	if(getMetaData(root, "meta.ecg.samplerate.units") == null)
	   	  setMetaData("meta.ecg.samplerate.units", "sps");

 	  	if(getMetaData(root, "meta.ecg.resolution") == null)
	   	  setMetaData("meta.ecg.resolution", "5");
 	  	
 	  	if(getMetaData(root, "meta.ecg.resolution.units") == null)
	   	  setMetaData("meta.ecg.resolution.units", "uV/LSB");
 	  	
	}

	protected boolean isValidRoot(String rootname) throws IllegalArgumentException
	{
		if(rootname == null)
			throw new IllegalArgumentException("ECG::isValidRoot - null rootname");
		return(rootname.equals(ECG_ROOTNAME));
	}

	protected boolean isValidRoot(Element root) throws IllegalArgumentException
	{
		if(root == null)
			throw new IllegalArgumentException("ECG::isValidRoot - null root element");
		return(root.getNodeName().equals(ECG_ROOTNAME));
	}

	protected String getValidRootName()
	{
		return(ECG_ROOTNAME);
	}

	public void analyzeData() 
	{

	}

	/**
	 * Empty here. Every constructor calls it, so an override in a subclass runs before that
	 * subclass's own field initializers have run.
	 */
	protected void setDefaultServiceProviders()
	{
	}

	public void setDate(Date date) throws IllegalArgumentException
	{
		setDate(getRoot(), date);
	}

	/**
	 * A DATEFORMAT that is missing, empty or fails to read is replaced by the default pattern.
	 * That pattern is also stored, so getDate parses PROCEDURE_DATE with the same pattern it was
	 * written in. An existing non-empty DATEFORMAT is used as it is.
	 */
	public void setDate(Element root, Date date) throws IllegalArgumentException
	{
		if(date == null)
			throw new IllegalArgumentException("ECG::setDate - null ECG procedure date");

		String datefmt = null;

		try
		{
			datefmt = getAttributeValue(root, "DATEFORMAT");
			if(datefmt == null || datefmt.length() == 0) datefmt = null;
		}
		catch(Exception e)
		{
			datefmt = null;
		}

		if(datefmt == null)
		{
			datefmt = "MM/dd/yyyy H:m:s";
			addAttribute(root, "DATEFORMAT", datefmt);
		}

		addAttribute(root, "PROCEDURE_DATE", Formatter.formatDate(datefmt, date));
	}

	public void setVendorID(String id) throws IllegalArgumentException
	{
		setVendorID(getRoot(), id);
	}

	public void setVendorID(Element root, String id) throws IllegalArgumentException
	{
		if(id == null)
			throw new IllegalArgumentException("ECG::setVendorID - null vendor id");
		addAttribute(root, "VENDOR_ID", id);
	}

	/**
	 * Returns null when the root has no metaData child, whereas the single-id getMetaData throws
	 * in that case.
	 */
	public Map<String, IDataElement> getMetaData()
	{
		Element metanode = getChildElement(getRoot(), "CCSI:metaData");
		if(metanode == null) return(null);
		return(getPropertyMap(metanode));
	}

	public String getMetaData(String id) throws IllegalArgumentException
	{
		return(getMetaData(getRoot(), id));
	}

	/**
	 * setMetaData stores values escaped, so the raw property text goes through restoreLiterals
	 * here. A missing id gives null, while a missing metaData child throws.
	 */
	public String getMetaData(Element root, String id) throws IllegalArgumentException
	{
		if(root == null)
			throw new IllegalArgumentException("ECG::getMetaData - null root node");
		if(id == null)
			throw new IllegalArgumentException("ECG::getMetaData - null meta property id");
		Element metanode = getChildElement(root, "CCSI:metaData");
		if(metanode == null)
			throw new IllegalArgumentException("ECG::getMetaData - null meta node");
		IDataElement meta = getProperty(metanode, id);
		if(meta == null) return(null);
		return(XMLTextUtil.restoreLiterals(meta.toString()));
	}

	public void setMetaData(String id, String value) throws IllegalArgumentException
	{
		setMetaData(getRoot(), id, value);
	}

	/**
	 * All three arguments must be non-null, and metaData must already exist, since it is not
	 * created here. The value is escaped and stored with the type java.lang.String.
	 */
	public void setMetaData(Element root, String id, String value) throws IllegalArgumentException
	{
		if(root == null)
			throw new IllegalArgumentException("ECG::setMetaData - null root node");
		if(id == null)
			throw new IllegalArgumentException("ECG::setMetaData - null meta property id");
		if(value == null)
			throw new IllegalArgumentException("ECG::setMetaData - null meta property value");
		Element metanode = getChildElement(root, "CCSI:metaData");
		if(metanode == null)
			throw new IllegalArgumentException("ECG::setMetaData - null meta node");
		setProperty(metanode, id, XMLTextUtil.replaceLiterals(value), "java.lang.String");
	}

	public void removeMetaData(String id) throws IllegalArgumentException
	{
		removeMetaData(getRoot(), id);
	}

	/**
	 * Removes only the first property child whose NAME equals id, then returns, so any further
	 * duplicates stay. Children whose NAME cannot be read are skipped by the catch. An id that is
	 * not present leaves the node unchanged.
	 */
	public void removeMetaData(Element root, String id) throws IllegalArgumentException
	{
		if(root == null)
			throw new IllegalArgumentException("ECG::removeMetaData - null root node");
		if(id == null)
			throw new IllegalArgumentException("ECG::removeMetaData - null meta property id");
		Element metanode = getChildElement(root, "CCSI:metaData");
		if(metanode == null)
			throw new IllegalArgumentException("ECG::removeMetaData - null meta node");
		for(Node child = metanode.getFirstChild();child != null;
												child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:property")) continue;
			try
			{
				if(!getAttributeValue((Element)child, "NAME").equals(id)) continue;
				metanode.removeChild(child);
				return;
			}
			catch(Exception e) {continue;}
		}

	}

	public List<String> getLeadIDs()
	{
		return(getLeadIDs(getRoot()));
	}

	/**
	 * Returns an empty list when there is no ecgData, otherwise each leadData ID in document
	 * order. getLeadIds below differs: it returns null when ecgData is missing and leaves out null
	 * IDs.
	 */
	public List<String> getLeadIDs(Element root)
	{
		Element ecgdatanode = getChildElement(root, "CCSI:ecgData");
		if(ecgdatanode == null) return(new ArrayList<String>());
		List<String> leadids = new ArrayList<String>(20);
		for(Node child = ecgdatanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			try
			{
				leadids.add(getAttributeValue((Element)child, "ID"));
			}
			catch(Exception e){continue;}
		}
		return(leadids);
	}

	public boolean isEdited()
	{
		if(getEditedDate() != null) return(true);
		return(false);
	}

	public Date getEditedDate()
	{
		return(getEditedDate(getRoot()));
	}

	/**
	 * Parses EDIT_DATE with the stored DATEFORMAT. It falls back to the default pattern only if
	 * reading DATEFORMAT throws. Any failure in reading or parsing returns null, and isEdited
	 * tests for exactly that null.
	 */
	public Date getEditedDate(Element root)
	{
		String datefmt = "MM/dd/yyyy H:m:s";

		try
		{
			datefmt = getAttributeValue(root, "DATEFORMAT");
		}
		catch(Exception e)
		{
			datefmt = "MM/dd/yyyy H:m:s";
		}

		String datestr = null;

		try
		{
			datestr = getAttributeValue(root, "EDIT_DATE");
			return(Formatter.stringToDate(datefmt, datestr));
		}
		catch(Exception e)
		{
			return(null);
		}
	}

	public String getEditorID()
	{
		return(getEditorID(getRoot()));
	}

	/**
	 * The editor id lives in metadata under EDITOR_ID, while the edit date is a root attribute.
	 * setMetaData escapes the id and getMetaData restores it.
	 */
	public String getEditorID(Element root)
	{
		return(getMetaData(root, "EDITOR_ID"));
	}

	public void setEditorID(String id) throws IllegalArgumentException
	{
		setEditorID(getRoot(), id);
	}

	public void setEditorID(Element root, String id) throws IllegalArgumentException
	{
		if(id == null)
			throw new IllegalArgumentException("ECG::setEditorID - null id");
		setMetaData(root, "EDITOR_ID", id);
	}

	/**
	 * Stamps the current time. Any exception is swallowed, so callers get no signal when the write
	 * fails.
	 */
	public void setEditedDate()
	{
		try
		{
			setEditedDate(new Date());
		}
		catch(Exception e) {}
	}

	public void setEditedDate(Date date) throws IllegalArgumentException
	{
		setEditedDate(getRoot(), date);
	}

	public void setEditedDate(Element root, Date date) throws IllegalArgumentException
	{
		if(date == null)
			throw new IllegalArgumentException("ECG::setEditedDate - null ECG procedure date");

		// As in setDate, an empty or unreadable DATEFORMAT is replaced by the default pattern,
		// which is written back so getEditedDate parses with the same one.
		String datefmt = null;

		try
		{
			datefmt = getAttributeValue(root, "DATEFORMAT");
		}
		catch(Exception e)
		{
			datefmt = null;
		}

		if(datefmt == null || datefmt.length() == 0)
		{
			datefmt = "MM/dd/yyyy H:m:s";
			addAttribute(root, "DATEFORMAT", datefmt);
		}

		addAttribute(root, "EDIT_DATE", Formatter.formatDate(datefmt, date));
	}

	public void markEdited(String id) throws IllegalArgumentException
	{
		markEdited(getRoot(), id);
	}

	/**
	 * Writes the edit date first, then EDITOR_ID into metaData. Both go to the given root, which
	 * needs a metaData child for the second step to succeed.
	 */
	public void markEdited(Element root, String id) throws IllegalArgumentException
	{
		setEditedDate(root, new Date());
		setEditorID(root, id);
	}

	public void markEdited(String id, Date date) throws IllegalArgumentException
	{
		markEdited(getRoot(), id, date);
	}

	public void markEdited(Element root, String id, Date date) throws IllegalArgumentException
	{
		setEditedDate(root, date);
		setEditorID(root, id);
	}

	public void addDiagnosis(IDiagnosis dx) throws IllegalArgumentException 
	{
		addDiagnosis("DEFAULT", dx);
	}

	/**
	 * Writes every statement of dx into the set named criteria under the document root. dx must be
	 * non-null, because its statements are read without a check.
	 */
	public void addDiagnosis(String criteria, IDiagnosis dx) throws IllegalArgumentException
	{
		addDiagnosisStmts(getRoot(), criteria, dx.getAllDiagnosisStatements());
	}

	public void addDiagnosis(List<IDiagnosis> dxs) throws IllegalArgumentException 
	{
		addDiagnosis("DEFAULT", dxs);
	}

	/**
	 * Adds each diagnosis in list order. A later statement whose code matches one already in the
	 * set replaces it.
	 */
	public void addDiagnosis(String criteria, List<IDiagnosis> dxs) throws IllegalArgumentException
	{
		for(IDiagnosis dx : dxs) addDiagnosis(criteria, dx);
	}

	public void addDiagnosisStmts(String criteria, List<IDxStatement> dxtmts) throws IllegalArgumentException
	{
		addDiagnosisStmts(getRoot(), criteria, dxtmts);
	}

	/**
	 * Creates ecgDiagnosis when it is absent, placing it before ecgMeasurements or at the end of
	 * root. It then finds or creates the criteria set. Each statement replaces the one with the
	 * same code in place, or is appended. Example: a set holding codes X and Y, given [Y2 with
	 * code Y, Z], ends as X, Y2, Z, because replaceChild keeps the old position.
	 */
	public void addDiagnosisStmts(Element root, String criteria, List<IDxStatement> dxtmts) throws IllegalArgumentException
	{
		if(criteria == null)
			throw new IllegalArgumentException("ECG::addDiagnsosis - null criteria id");
		if(dxtmts == null)
			throw new IllegalArgumentException("ECG::addDiagnsosis - null dx statement list");
		Element dxsetnode = getChildElement(root, "CCSI:ecgDiagnosis");
		if(dxsetnode == null)
		{
			dxsetnode = createElement("CCSI:ecgDiagnosis");
			Element refnode = getChildElement(root, "CCSI:ecgMeasurements");
			if(refnode == null)
				root.appendChild(dxsetnode);
			else
				root.insertBefore(dxsetnode, refnode);
		}

		Element criterianode = getCriteriaNode(dxsetnode, criteria, true);

		for(int i = 0;i < dxtmts.size(); i++)
			addDiagnosisElement(criterianode, dxtmts.get(i));
	}

	private void addDiagnosisElement(Element criterianode, IDxStatement dx)
	{
		Element olddx = getDiagnosisElement(criterianode, dx);
		Element newdx = createDiagnosisElement(dx);
		if(olddx == null)
			criterianode.appendChild(newdx);
		else
			criterianode.replaceChild(newdx, olddx);
	}

	/**
	 * CODE, REASONS and the statement text are escaped. MODIFIERS, SEVERITY and STATE are written
	 * unescaped, and only when they are non-null. A null statement is written as "-", which
	 * buildDiagnosis reads back as the statement text rather than as null.
	 */
	private Element createDiagnosisElement(IDxStatement dx)
	{
		Element dxnode = createElement("CCSI:dxStatment");

		addAttribute(dxnode, "CODE", XMLTextUtil.replaceLiterals(dx.getCode()));

		if(dx.getReasons() != null)
		{
			addAttribute(dxnode, "REASONS", XMLTextUtil.replaceLiterals(dx.getReasons()));
		}

		if(dx.getModifier() != null)
		{
			addAttribute(dxnode, "MODIFIERS", dx.getModifier());
		}

		if(dx.getSeverity() != null)
		{ 
			addAttribute(dxnode, "SEVERITY", dx.getSeverity());
		}

		if(dx.getState() != null)
		{
			addAttribute(dxnode, "STATE", dx.getState());
		}

		if(dx.getStatement() == null)
		{
			addTextElement(dxnode, "-");
		}
		else
		{
			addTextElement(dxnode, XMLTextUtil.replaceLiterals(dx.getStatement()));
		}

		return(dxnode);
	}

	private Element getDiagnosisElement(Element criterianode, IDxStatement dx)
	{
		return(getDiagnosisElement(criterianode, dx.getCode()));
	}

	/**
	 * CODE is unescaped before the comparison, so dxcode is matched in its plain form. The first
	 * match wins, and statements whose CODE cannot be read are skipped.
	 */
	private Element getDiagnosisElement(Element criterianode, String dxcode)
	{
		for(Node child = criterianode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:dxStatment")) continue;
			try
			{
				if(!XMLTextUtil.restoreLiterals(getAttributeValue((Element)child, "CODE")).equals(dxcode))
						continue;
				return((Element)child);
			}
			catch(Exception e){continue;}
		}
		return(null);
	}

	/**
	 * Counts the diagnosis children. The result is stored in NUM_SETS whenever a set is created or
	 * removed.
	 */
	private int getNumberOfDxSets(Element dxsetnode)
	{
		int nsets = 0;
		for(Node child = dxsetnode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:diagnosis")) continue;
			nsets++;
		}
		return(nsets);
	}

	/**
	 * Looks for an exact CRITERIA match first. For DEFAULT with no exact match it returns the
	 * first diagnosis set of any criteria: with sets A and B, DEFAULT resolves to A. Otherwise,
	 * when autocreate is true, a new set is appended and NUM_SETS is recounted, so an empty
	 * ecgDiagnosis ends with NUM_SETS 1. When autocreate is false the result is null.
	 */
	private Element getCriteriaNode(Element dxsetnode, String criteria, boolean autocreate)
	{
		for(Node child = dxsetnode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:diagnosis")) continue;
			try
			{
				if(!getAttributeValue((Element)child, "CRITERIA").equals(criteria)) continue;
				return((Element)child);
			}
			catch(Exception e){continue;}
		}
		
		// If the criteria node is not found and the criteria is the default,
		// return the first criteria set node if available.
		if(criteria.equals("DEFAULT"))
		{
			for(Node child = dxsetnode.getFirstChild();child != null;child = child.getNextSibling())
			{
				if(child.getNodeType() != Node.ELEMENT_NODE) continue;
				if(child.getNodeName().equals("CCSI:diagnosis"))
					return((Element)child);
			}
		}
		if(autocreate)
		{
			Element dxnode = createElement("CCSI:diagnosis");
			addAttribute(dxnode, "CRITERIA", criteria);
			dxsetnode.appendChild(dxnode);
			int nsets = getNumberOfDxSets(dxsetnode);
			addAttribute(dxsetnode, "NUM_SETS", "" + nsets);
			return(dxnode);
		}
		return(null);
	}

	public void removeDiagnosis() throws IllegalArgumentException
	{
		removeDiagnosis("DEFAULT");
	}

	public void removeDiagnosis(String criteria) throws IllegalArgumentException
	{
		removeDiagnosis(getRoot(), criteria);
	}

	/**
	 * Removes a whole set and recounts NUM_SETS. Because the lookup uses the DEFAULT fallback,
	 * removing DEFAULT when no set carries that name removes the first set instead.
	 */
	public void removeDiagnosis(Element root, String criteria) throws IllegalArgumentException
	{
		if(criteria == null)
			throw new IllegalArgumentException("ECG::removeDiagnosis - null criteria id");
		Element dxsetnode = getChildElement(root, "CCSI:ecgDiagnosis");
		if(dxsetnode == null) return;
		Element criterianode = getCriteriaNode(dxsetnode, criteria, false);
		if(criterianode == null) return;
		dxsetnode.removeChild(criterianode);
		int nsets = getNumberOfDxSets(dxsetnode);
		addAttribute(dxsetnode, "NUM_SETS", "" + nsets);
	}

	public void removeDiagnosis(IDxStatement dx) throws IllegalArgumentException
	{
		removeDiagnosis("DEFAULT", dx);
	}

	public void removeDiagnosis(String criteria, IDxStatement dx) throws IllegalArgumentException
	{
		removeDiagnosis(getRoot(), criteria, dx);
	}

	public void removeDiagnosisStatement(String dx) throws IllegalArgumentException
	{
		removeDiagnosisStatement("DEFAULT", dx);
	}

	public void removeDiagnosisStatement(String criteria, String dx) throws IllegalArgumentException
	{
		removeDiagnosis(getRoot(), criteria, dx);
	}

	public void removeDiagnosis(Element root, String criteria, IDxStatement dx) throws IllegalArgumentException
	{
		removeDiagnosis(root, criteria, dx.getCode());
	}

	/**
	 * Removes the first statement in the set whose unescaped CODE equals dx. The set stays even if
	 * it becomes empty, and NUM_SETS is not changed.
	 */
	public void removeDiagnosis(Element root, String criteria, String dx) throws IllegalArgumentException
	{
		if(criteria == null)
			throw new IllegalArgumentException("ECG::removeDiagnosis - null criteria id");
		if(dx == null)
			throw new IllegalArgumentException("ECG::removeDiagnosis - null diagnosis code");
		Element dxsetnode = getChildElement(root, "CCSI:ecgDiagnosis");
		if(dxsetnode == null) return;
		Element criterianode = getCriteriaNode(dxsetnode, criteria, false);
		if(criterianode == null) return;
		Element dxnode = getDiagnosisElement(criterianode, dx);
		if(dxnode != null) criterianode.removeChild(dxnode);
	}

	public IDiagnosis getDiagnosis() throws IllegalArgumentException 
	{
		return(getDiagnosis("DEFAULT"));
	}

	public IDiagnosis getDiagnosis(String criteria) throws IllegalArgumentException 
	{
		return(getDiagnosis(getRoot(), criteria));
	}

	/**
	 * Returns null when there is no ecgDiagnosis or no matching set. DEFAULT resolves as in
	 * getCriteriaNode, and nothing is created.
	 */
	public IDiagnosis getDiagnosis(Element root, String criteria) throws IllegalArgumentException 
	{
		if(criteria == null)
			throw new IllegalArgumentException("ECG::getDiagnosis - null criteria id");

		Element dxsetnode = getChildElement(root, "CCSI:ecgDiagnosis");
		if(dxsetnode == null) return(null);
		Element criterianode = getCriteriaNode(dxsetnode, criteria, false);
		if(criterianode == null) return(null);

		return(buildDiagnosis(criterianode));
	}

	public List<String> getCriteriaList() 
	{
		return(getCriteriaList(getRoot()));
	}

	/**
	 * Null when there is no ecgDiagnosis. Otherwise it returns the CRITERIA of each set in
	 * document order, or an empty list when the node has no sets.
	 */
	public List<String> getCriteriaList(Element root) 
	{
		Element dxsetnode = getChildElement(root, "CCSI:ecgDiagnosis");
		if(dxsetnode == null) return(null);
		List<String> crit_list = new ArrayList<String>();

		for(Node child = dxsetnode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:diagnosis")) continue;
			crit_list.add(getAttributeValue((Element)child, "CRITERIA"));
		}

		return(crit_list);
	}

   /**
    * Rebuilds a Diagnosis from the stored statements. CODE, the text and REASONS are unescaped,
    * and the optional attributes are read with the three-argument getAttributeValue. STATE maps
    * ADDED, EDITED and DELETED onto the matching mark call, and any other value leaves the
    * statement unmarked. A statement that throws while being read is dropped without notice.
    */
   private IDiagnosis buildDiagnosis(Element criterianode) 
   {
     String criteria = getAttributeValue(criterianode, "CRITERIA");
     Diagnosis diagnosis = new Diagnosis(criteria);

	 for(Node child = criterianode.getFirstChild();child != null;child = child.getNextSibling())
	 {
	    if(child.getNodeType() != Node.ELEMENT_NODE) continue;
	    if(!child.getNodeName().equals("CCSI:dxStatment")) continue;
	    try
	    {
		   String code = XMLTextUtil.restoreLiterals(getAttributeValue((Element)child, "CODE"));
		   String statement = XMLTextUtil.restoreLiterals(getTextElementValue((Element)child));
		   String severity = getAttributeValue((Element)child, "SEVERITY", false);
		   String reason = getAttributeValue((Element)child, "REASONS", false);
		   if(reason != null)
			  reason = XMLTextUtil.restoreLiterals(reason);
		   String modifiers = getAttributeValue((Element)child, "MODIFIERS", false);
		   String state = getAttributeValue((Element)child, "STATE", false);
		   IDxStatement dxstmt = new DxStatement(code, statement, reason);

		   if(severity != null)
		   {
		      dxstmt.setSeverity(severity);
		   }

		   if(modifiers != null)
		   {
		      dxstmt.setModifier(modifiers);
		   }

		   if(state != null)
		   {
		      if(state.equals("ADDED"))
			     dxstmt.markAdded();
		      else if(state.equals("EDITED"))
			     dxstmt.markEdited();
		      else if(state.equals("DELETED"))
			     dxstmt.markDeleted();
		   }

		   diagnosis.addDiagnosis(dxstmt);
	    }
	    catch(Exception e){continue;}
	 }

     return(diagnosis); 
   }

	/**
	 * Throws when the node is missing, but returns -1 when NUMBEATS is absent or not an integer. A
	 * node just created without NUMBEATS therefore reads as -1.
	 */
	private int getNumberOfAnnotations(Element root, String nodename) throws IllegalArgumentException
	{
		Element annotations = getChildElement(root, nodename);
		if(annotations == null)
			throw new IllegalArgumentException("ECG::getNumberOfAnnotations - cannot find node "+
												nodename);
		try
		{
			return(Integer.parseInt(getAttributeValue(annotations, "NUMBEATS")));
		}
		catch(Exception e) {return(-1);}
	}

	/**
	 * A missing node is inserted before pacerAnnotations (QRS only) or before demographics. With
	 * neither present, the null reference makes insertBefore append it at the end. The stored
	 * annotations are read back, the new list is passed to add on them, and the node is rewritten
	 * from the combined list, so this adds to what is stored rather than replacing it.
	 */
	private void setAnnotations(Element root, String nodename, IBeatAnnotationList annot) throws IllegalArgumentException
	{
		Element annotnode = getChildElement(root, nodename);

		if(annotnode == null)
		{
		   annotnode = createElement(nodename);
		   Element refnode = null;

		   if(nodename.equals("CCSI:qrsAnnotations"))
		   {
		      // QRS annotations precede pacer annotations
			  refnode = getChildElement(root, "CCSI:pacerAnnotations");
			  if(refnode == null)
			     refnode = getChildElement(root, "CCSI:demographics");
		   }
		   else
		   {
			  refnode = getChildElement(root, "CCSI:demographics");
		   }

		   root.insertBefore(annotnode, refnode);
		}

		// A freshly created node has no NUMBEATS, so getNumberOfAnnotations gives -1,
		// getAnnotations returns null, and an empty BeatAnnotationList is used instead.
		Object annotations = getAnnotations(root, nodename);

		if(annotations == null)
		{
		   annotations = new BeatAnnotationList();
		}

		((IBeatAnnotationList) annotations).add(annot);
		setAnnotations(annotnode, (IBeatAnnotationList) annotations);
	}

	private void removeAnnotations(Element root, String nodename)
	{
		// The beatAnnotation children are removed and NUMBEATS is set to 0; the node itself stays.
		// Without the node there is nothing to remove.
		Element annotnode = getChildElement(root, nodename);
		if(annotnode == null) return;
		while(annotnode.getFirstChild() != null)
		{
		   annotnode.removeChild(annotnode.getFirstChild());
		}
		addAttribute(annotnode, "NUMBEATS", "0");
	}

	/**
	 * Clears every child first, then writes one beatAnnotation per entry. Time and code are
	 * written as decimal text, and TIME_UNITS is MS or SAMPLES from the list's isTimeInMS. Label
	 * and name are escaped, while DESCRIPTION is written unescaped and only when non-null.
	 * NUMBEATS is set to the list size last.
	 */
	private void setAnnotations(Element annotnode, IBeatAnnotationList annotlist)
	{
		while(annotnode.getFirstChild() != null)
		{
	       annotnode.removeChild(annotnode.getFirstChild());
		}

		// Add new annotations to node
		for(IBeatAnnotation annot : annotlist.getAnnotationList())
		{
		   Element beatnode = createElement("CCSI:beatAnnotation");

		   addAttribute(beatnode, "TIME_MARK", annot.getBeatTime() + "");
		   if(annotlist.isTimeInMS())
		      addAttribute(beatnode, "TIME_UNITS", "MS");
		   else
		      addAttribute(beatnode, "TIME_UNITS", "SAMPLES");

		   addAttribute(beatnode, "ANNOTATION_CODE", annot.getBeatCode() + "");
		   addAttribute(beatnode, "ANNOTATION_LABEL", XMLTextUtil.replaceLiterals(annot.getBeatLabelString()));
		   addAttribute(beatnode, "ANNOTATION_NAME", XMLTextUtil.replaceLiterals(annot.getBeatName()));

		   if(annot.getBeatNote() != null)
			   addAttribute(beatnode, "DESCRIPTION", annot.getBeatNote());

		   annotnode.appendChild(beatnode);
		}

		addAttribute(annotnode, "NUMBEATS", "" + annotlist.size());
	}

	/**
	 * Throws when the node is missing. Returns null when NUMBEATS is zero, negative or unreadable,
	 * so after removeAnnotations the getters give null rather than an empty list.
	 */
	private IBeatAnnotationList getAnnotations(Element root, String nodename)
	{
		Element annotnode = getChildElement(root, nodename);
		if(annotnode == null)
			throw new IllegalArgumentException("ECG::getAnnotations - cannot find node "+nodename);
		try
		{
			if(getNumberOfAnnotations(root, nodename) <= 0)
				return(null);
			return getAnnotations(annotnode);
		}
		catch(Exception e) {return(null);}
	}

	/**
	 * Rebuilds entries from TIME_MARK, ANNOTATION_CODE and DESCRIPTION only, using "-" when
	 * DESCRIPTION is absent. The TIME_UNITS, label and name written by setAnnotations are not read
	 * here. An entry whose numbers fail to parse is reported on standard output and skipped.
	 */
	private IBeatAnnotationList getAnnotations(Element annotations)
	{
		BeatAnnotationList list = new BeatAnnotationList();

		for(Node child = annotations.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:beatAnnotation")) continue;
			try
			{
				Long  time = new Long(getAttributeValue((Element)child, "TIME_MARK"));
				Integer code = new Integer(getAttributeValue((Element)child, "ANNOTATION_CODE"));
				String desc = getAttributeValue((Element)child, "DESCRIPTION", false);
				if(desc == null)
				   list.add(new BeatAnnotation(time.longValue(), code.intValue(), "-"));
				else
				   list.add(new BeatAnnotation(time.longValue(), code.intValue(), desc));
			}
			catch(Exception e)
			{
				System.out.println("Error loading Beat annotation\n\n");
			}
		}

		return(list);
	}

	public boolean isPacerPresent()
	{
		return(isPacerPresent(getRoot()));
	}

	/**
	 * True only when NUMBEATS parses to a positive number. A missing pacerAnnotations node makes
	 * getNumberOfAnnotations throw IllegalArgumentException instead of returning false.
	 */
	public boolean isPacerPresent(Element root)
	{
		if(getNumberOfAnnotations(root, "CCSI:pacerAnnotations") > 0)
			return(true);
		return(false);
	}

	public IBeatAnnotationList getPacerAnnotations()
	{
		return(getPacerAnnotations(getRoot()));
	}

	public IBeatAnnotationList getPacerAnnotations(Element root)
	{
		return(getAnnotations(root, "CCSI:pacerAnnotations"));
	}

	public IBeatAnnotationList getBeatAnnotations()
	{
		return(getBeatAnnotations(getRoot()));
	}

	public IBeatAnnotationList getBeatAnnotations(Element root)
	{
		return(getAnnotations(root, "CCSI:qrsAnnotations"));
	}

	public void setPacerAnnotations(IBeatAnnotationList annot) throws IllegalArgumentException
	{
		setPacerAnnotations(getRoot(), annot);
	}
	
	public void setPacerAnnotations(Element root, IBeatAnnotationList annot) throws IllegalArgumentException
	{
		setAnnotations(root, "CCSI:pacerAnnotations", annot);
	}

	public void setBeatAnnotations(IBeatAnnotationList annot) throws IllegalArgumentException
	{
		setBeatAnnotations(getRoot(), annot);
	}

	public void setBeatAnnotations(Element root, IBeatAnnotationList annot)  throws IllegalArgumentException
	{
		setAnnotations(root, "CCSI:qrsAnnotations", annot);
	}

	public void removeBeatAnnotations() 
	{
		removeBeatAnnotations(getRoot());
	}

	public void removeBeatAnnotations(Element root) 
	{
		removeAnnotations(root, "CCSI:qrsAnnotations");
	}

	public void removePacerAnnotations() 
	{
		removePacerAnnotations(getRoot());
	}

	public void removePacerAnnotations(Element root) 
	{
		removeAnnotations(root, "CCSI:pacerAnnotations");
	}

	public int[] getSignalData(String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		return(getSignalData(getRoot(), leadid));
	}

	/**
	 * Lookup failures surface as ECGDataNotAvailableException when no leadData has this ID, or as
	 * IllegalArgumentException when ecgData itself is missing.
	 */
	public int[] getSignalData(Element root, String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		if(leadid == null)
			throw new IllegalArgumentException("ECG::getSignalData - null lead id");
		IEcgLead lead = getLead(root, leadid);
		return(lead.getSignalData());
	}

	public void setSignalData(String leadid, int[] signal) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		setSignalData(getRoot(), leadid, signal);
	}

	public void setSignalData(String leadid, int[] signal, int samplerate, int resolution) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		setSignalData(getRoot(), leadid, signal, samplerate, resolution);
	}

	/**
	 * Uses 500 for the sample rate and 5 for the resolution, the same values setDefaults stores as
	 * metadata defaults.
	 */
	public void setSignalData(Element root, String leadid, int[] signal) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		setSignalData(root, leadid, signal, 500, 5);
	}

	/**
	 * Builds a new ECGLead in this document, with "ECG Lead" as its last argument, and hands it to
	 * setLead. setLead replaces any leadData whose ID equals the lead's label, or else appends the
	 * new one.
	 */
	public void setSignalData(Element root, String leadid, int[] signal, int samplerate, int resolution) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		IEcgLead lead = new ECGLead(getDocument(), "CCSI:leadData", leadid, signal,  samplerate, resolution, "ECG Lead");

		setLead(lead);
	}

        // Convenience Methods
	public List<String> getLeadIds()
	{
		return(getLeadIds(getRoot()));
	}

	public List<String> getLeadIds(Element root) 
	{
		Element datanode = getElement(root, "CCSI:ecgData");
		if(datanode == null) return(null);

		List<String> ids = new ArrayList<String>(20);

		for(Node child = datanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			try
			{
				String leadid = getAttributeValue((Element)child, "ID");
				if(leadid != null) ids.add(leadid);
			}
			catch(Exception e){continue;}
		}

		return(ids);
	}

	public IEcgLead getLead(String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		return(getLead(getRoot(), leadid));
	}

	/**
	 * Throws when ecgData is missing and returns null when no leadData has the ID. id must be
	 * non-null. Calling equals on id allows leadData elements whose ID reads as null.
	 */
	private Element getLeadNode(Element root, String id) throws IllegalArgumentException
	{
		Element datanode = getElement(root, "CCSI:ecgData");
		if(datanode == null)
			throw new IllegalArgumentException("ECG::getLead - cannot find ecg data node");
		for(Node child = datanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			try
			{
				String leadid = getAttributeValue((Element)child, "ID");
				if(!id.equals(leadid)) continue;
				return((Element)child);
			}
			catch(Exception e){continue;}
		}
		return(null);
	}

	/**
	 * Each call builds a fresh ECGLead on the stored leadData. Any failure while doing so is
	 * rethrown as IllegalArgumentException carrying the cause's text.
	 */
	public IEcgLead getLead(Element root, String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		if(leadid == null)
			throw new IllegalArgumentException("ECG::getLead - null lead id");

		Element leadnode = getLeadNode(root, leadid); 

		if(leadnode == null)
			throw new ECGDataNotAvailableException("ECG::getLead - lead "+leadid+" not found");

		try
		{
			return(new ECGLead(getDocument(), leadnode));
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException("ECG::getLead - error creating lead record "+
												e.toString());
		}
	}

	public void setLead(IEcgLead lead) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		setLead(getRoot(), lead);
	}

	/**
	 * ecgData is created before getLeadNode runs, because getLeadNode throws without it. The
	 * lead's label picks which leadData to replace. When the lead is not an ECGLead, or taking its
	 * root or inserting it throws, an empty leadData element is put in that position instead.
	 * NUMLEADS is recounted afterwards, so replacing a lead leaves the count unchanged.
	 */
	public void setLead(Element root, IEcgLead lead) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		if(lead == null)
			throw new IllegalArgumentException("ECG::setLead - null lead id");

		Element ecgdata = getChildElement(root, "CCSI:ecgData");
		if(ecgdata == null)
		{
			ecgdata = createElement("CCSI:ecgData");
			root.appendChild(ecgdata);
		}

		Element leadnode = getLeadNode(root, lead.getLeadLabel()); 

		Element leadroot = null;

		try
		{
			leadroot = ((ECGLead)lead).getRoot();
			if(leadnode == null)
				ecgdata.appendChild(leadroot);
			else
				ecgdata.replaceChild(leadroot, leadnode);
		}
		catch(Exception e)
		{
			leadroot = createElement("CCSI:leadData");
			if(leadnode == null)
				ecgdata.appendChild(leadroot);
			else
				ecgdata.replaceChild(leadroot, leadnode);
		}

		int numleads = numberOfLeads();

		addAttribute(ecgdata, "NUMLEADS", ""+numleads);
	}

	public IFamilyAlbum getLeadAlbum(String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		return(getLeadAlbum(getRoot(), leadid));
	}

	public IFamilyAlbum getLeadAlbum(Element root, String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		IEcgLead lead = getLead(root, leadid);
		return(lead.getAlbum());
	}

	public IFamilyPortrait getDominantPortrait(String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		return(getDominantPortrait(getRoot(), leadid));
	}

	/**
	 * Builds the lead's album and returns its firstPortrait. A missing lead throws
	 * ECGDataNotAvailableException before the album is reached.
	 */
	public IFamilyPortrait getDominantPortrait(Element root, String leadid) throws ECGDataNotAvailableException, IllegalArgumentException
	{
		IFamilyAlbum album = getLeadAlbum(root, leadid);
		return(album.firstPortrait());
	}

	public IQrstFeatureList getMeasurements()
	{
		return(getMeasurements("DEFAULT"));
	}

	public IQrstFeatureList getMeasurements(String mxid) throws IllegalArgumentException
	{
		return(getMeasurements(getRoot(), mxid));
	}

	/**
	 * The id "ALL LEADS" is routed to the per-lead albums instead of the top-level ecgMeasurements
	 * node. Without that node the method prints a note and returns null. Otherwise a Measurements
	 * object over the node selects the set by mxid.
	 */
	public IQrstFeatureList getMeasurements(Element root, String mxid) throws IllegalArgumentException
	{
		if((mxid != null) && (mxid.equals("ALL LEADS")))
			return(getLeadMeasurements(root));

		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null)
		{
			System.out.println("NULL mmxnode on id "+mxid);
			return(null);
		}

		Measurements mmx = new Measurements(getDocument(), mmxnode);
		return(mmx.getMeasurements(mxid));
	}

	public IQrstFeatureList getGlobalMeasurements()
	{
		return(getGlobalMeasurements("DEFAULT"));
	}

	public IQrstFeatureList getGlobalMeasurements(String mxid) throws IllegalArgumentException
	{
		return(getGlobalMeasurements(getRoot(), mxid));
	}

	/**
	 * Same routing and null case as getMeasurements. The only difference is that it calls
	 * getGlobalMeasurements on the Measurements object.
	 */
	public IQrstFeatureList getGlobalMeasurements(Element root, String mxid) throws IllegalArgumentException
	{
		if((mxid != null) && (mxid.equals("ALL LEADS")))
			return(getLeadMeasurements(root));

		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null)
		{
			System.out.println("NULL mmxnode on id "+mxid);
			return(null);
		}

		Measurements mmx = new Measurements(getDocument(), mmxnode);
		return(mmx.getGlobalMeasurements(mxid));
	}

	public IQrstFeatureList getLeadMeasurements()
	{
		return(getLeadMeasurements(getRoot()));
	}

	/**
	 * For every leadData that has a leadAlbum, collects the "ALL LEADS" set from the album's own
	 * ecgMeasurements and from each familyPortrait with FAMILY_ID "0", all into one list. Returns
	 * an empty list, not null, when ecgData is absent.
	 */
	protected  IQrstFeatureList getLeadMeasurements(Element root) throws IllegalArgumentException
	{
		IQrstFeatureList ecg_mmx = new QrstFeatureList();
		IQrstFeatureList leadmmx;
		Element ecgdatanode = getChildElement(root, "CCSI:ecgData");
		if(ecgdatanode == null) return(ecg_mmx);

	    for(Node child = ecgdatanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			Element albumnode = getChildElement((Element)child, "CCSI:leadAlbum");
			if(albumnode == null) continue;
			leadmmx = getDominantFamilyMMx(albumnode, "ALL LEADS");
			if(leadmmx != null) ecg_mmx.add(leadmmx);
		}

		return(ecg_mmx);
	}

	public IQrstFeatureList getLeadMeasurements(String leadid)
	{
		return(getLeadMeasurements(getRoot(), leadid));
	}

	/**
	 * Same collection, restricted to leadData elements whose ID equals leadid. If several match,
	 * all are added. Each leadData is expected to carry an ID, because equals is called on it.
	 */
	protected IQrstFeatureList getLeadMeasurements(Element root, String leadid) throws IllegalArgumentException
	{
		IQrstFeatureList ecg_mmx = new QrstFeatureList();
		IQrstFeatureList leadmmx;
		Element ecgdatanode = getChildElement(root, "CCSI:ecgData");
		if(ecgdatanode == null) return(ecg_mmx);

	    for(Node child = ecgdatanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			if(!getAttributeValue((Element)child, "ID").equals(leadid)) continue;
			Element albumnode = getChildElement((Element)child, "CCSI:leadAlbum");
			if(albumnode == null) continue;
			leadmmx = getDominantFamilyMMx(albumnode, "ALL LEADS");
			if(leadmmx != null) ecg_mmx.add(leadmmx);
		}

		return(ecg_mmx);
	}

	/**
	 * Sets that come back null are skipped, and portraits without ecgMeasurements are passed over.
	 * Each portrait must carry FAMILY_ID, because equals is called on its value.
	 */
	private IQrstFeatureList getDominantFamilyMMx(Element albumnode, String mxid)
	{
		Element mmxnode = getChildElement(albumnode, "CCSI:ecgMeasurements");
		IQrstFeatureList tempmmx;
		IQrstFeatureList album_mmx = new QrstFeatureList();

		if(mmxnode != null)
		{
			Measurements mmx = new Measurements(getDocument(), mmxnode);
			tempmmx = mmx.getMeasurements(mxid);
			if(tempmmx != null) album_mmx.add(tempmmx);
		}

		for(Node child = albumnode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:familyPortrait")) continue;
			if(!getAttributeValue((Element)child, "FAMILY_ID").equals("0"))  continue;
			mmxnode = getChildElement((Element)child, "CCSI:ecgMeasurements");
			if(mmxnode == null) continue;
		 	Measurements mmx = new Measurements(getDocument(), mmxnode);
			tempmmx = mmx.getMeasurements(mxid);
			if(tempmmx != null) album_mmx.add(tempmmx);
		}

		return(album_mmx);
	}

	/**
	 * Adds each feature of mmx, fetched by id, to every lead's album-level measurements and to its
	 * FAMILY_ID "0" portraits.
	 */
	protected void addLeadMeasurements(Element root, IQrstFeatureList mmx) throws IllegalArgumentException
	{
	    for(String id: mmx.getIDs())
		{
			IQrstFeature feat = mmx.get(id);
			addLeadMeasurement(root,feat);
		}
	}

	protected void addLeadMeasurement(Element root, IQrstFeature feat) throws IllegalArgumentException
	{
		Element ecgdatanode = getChildElement(root, "CCSI:ecgData");
		if(ecgdatanode == null) return;

	    for(Node child = ecgdatanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			Element albumnode = getChildElement((Element)child, "CCSI:leadAlbum");
			if(albumnode == null) continue;
			addDominantFamilyMeasurement(albumnode, feat);
		}
	}

	/**
	 * Writes only into ecgMeasurements nodes that already exist. None are created, so an album or
	 * portrait without one gets nothing.
	 */
	private void addDominantFamilyMeasurement(Element albumnode, IQrstFeature feat)
	{
		Element mmxnode = getChildElement(albumnode, "CCSI:ecgMeasurements");

		if(mmxnode != null)
		{
			Measurements mmx = new Measurements(getDocument(), mmxnode);
			mmx.addMeasurement(feat);
		}

		for(Node child = albumnode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:familyPortrait")) continue;
			if(!getAttributeValue((Element)child, "FAMILY_ID").equals("0"))  continue;
			mmxnode = getChildElement((Element)child, "CCSI:ecgMeasurements");
			if(mmxnode == null) continue;
		 	Measurements mmx = new Measurements(getDocument(), mmxnode);
			mmx.addMeasurement(feat);
		}

	}


	public String getSummaryIdInfo()
	{
		return(null);
	}

	public Date getDate()
	{
		return(getDate(getRoot()));
	}

	/**
	 * Works like getEditedDate but for PROCEDURE_DATE. The stored DATEFORMAT is used, the default
	 * only if reading it throws, and any failure returns null.
	 */
	public Date getDate(Element root)
	{
		String datefmt = "MM/dd/yyyy H:m:s";

		try
		{
			datefmt = getAttributeValue(root, "DATEFORMAT");
		}
		catch(Exception e)
		{
			datefmt = "MM/dd/yyyy H:m:s";
		}

		String datestr = null;

		try
		{
			datestr = getAttributeValue(root, "PROCEDURE_DATE");
			return(Formatter.stringToDate(datefmt, datestr));
		}
		catch(Exception e)
		{
			return(null);
		}
	}

	public String getFirstName()
	{
		return(getFirstName(getRoot()));
	}

	/**
	 * Looks in the demographics child of getRoot() and unescapes FIRST_NAME. Returns null when
	 * demographics or the attribute is missing.
	 */
	public String getFirstName(Element root)
	{
		Element demnode = getDemographicsNode(false);
		if(demnode == null) return(null);
		String first = getAttributeValue(demnode, "FIRST_NAME");
		if(first == null) return(null);
		return(XMLTextUtil.restoreLiterals(first));
	}

	public void setFirstName(String first) throws IllegalArgumentException
	{
		setFirstName(getRoot(), first);
	}

	/**
	 * The name is escaped before it is stored. When there is no demographics child it returns
	 * quietly instead of creating one, unlike the vital, hospital and history setters, which
	 * create it.
	 */
	public void setFirstName(Element root, String first) throws IllegalArgumentException
	{
		if(first == null)
			throw new IllegalArgumentException("ECG::setFirstName - null first name");
		Element demnode = getDemographicsNode(false);
		if(demnode == null)  return;
		addAttribute(demnode, "FIRST_NAME", XMLTextUtil.replaceLiterals(first));
	}

	public String getLastName()
	{
		return(getLastName(getRoot()));
	}

	public String getLastName(Element root)
	{
		Element demnode = getDemographicsNode(false);
		if(demnode == null) return(null);
		String last = getAttributeValue(demnode, "LAST_NAME");
		if(last == null) return(null);
		return(XMLTextUtil.restoreLiterals(last));
	}

	public void setLastName(String last) throws IllegalArgumentException
	{
		setLastName(getRoot(), last);
	}

	public void setLastName(Element root, String last) throws IllegalArgumentException
	{
		if(last == null)
			throw new IllegalArgumentException("ECG::setLastName - null last name");
		Element demnode = getDemographicsNode(false);
		if(demnode == null)  return;
		addAttribute(demnode, "LAST_NAME", XMLTextUtil.replaceLiterals(last));
	}

	public String getMiddleInitial()
	{
		return(getMiddleInitial(getRoot()));
	}

	/**
	 * MIDDLE_NAME is neither escaped on write nor unescaped on read. It is fetched with the
	 * three-argument getAttributeValue.
	 */
	public String getMiddleInitial(Element root)
	{
		Element demnode = getDemographicsNode(false);
		if(demnode == null) return(null);
		return(getAttributeValue(demnode, "MIDDLE_NAME", false));
	}

	public void setMiddleInitial(String mi) throws IllegalArgumentException
	{
		setMiddleInitial(getRoot(), mi);
	}

	public void setMiddleInitial(Element root, String mi) throws IllegalArgumentException
	{
		if(mi == null)
			throw new IllegalArgumentException("ECG::setLastName - null middle initials");
		Element demnode = getDemographicsNode(false);
		if(demnode == null)  return;
		addAttribute(demnode, "MIDDLE_NAME", mi);
	}

	public String getName()
	{
		return(getName(getRoot()));
	}

	/**
	 * Joins the parts without spaces: last name and a comma, then first name, then middle. Last L,
	 * first F and middle M give "L,FM". Parts that are null are left out, and with no demographics
	 * at all the result is an empty string.
	 */
	public String getName(Element root)
	{
		String first = getFirstName(root);
		String last = getLastName(root);
		String mi = getMiddleInitial(root);

		StringBuffer name = new StringBuffer(128);

		if(last != null) name.append(last+",");
		
		if(first != null) name.append(first);

		if(mi != null) name.append(mi);

		return(name.toString());
	}

	public void setName(String first, String last) throws IllegalArgumentException
	{
		setName(getRoot(), first, last);
	}

	public void setName(Element root, String first, String last) throws IllegalArgumentException
	{
		setFirstName(root, first);
		setLastName(root, last);
	}

	public String getID()
	{
		return(getID(getRoot()));
	}

	public String getID(Element root)
	{
		Element demnode = getDemographicsNode(false);
		if(demnode == null) return(null);
		return(getAttributeValue(demnode, "ID"));
	}

	public void setID(String id) throws IllegalArgumentException
	{
		setID(getRoot(), id);
	}

	public void setID(Element root, String id) throws IllegalArgumentException
	{
		if(id == null)
			throw new IllegalArgumentException("ECG::setLastName - null id");
		Element demnode = getDemographicsNode(false);
		if(demnode == null)  return;
		addAttribute(demnode, "ID", id);
	}

	public String getECGID()
	{
		return(getECGID(getRoot()));
	}

	/**
	 * Needs a hospitalInfo child under demographics and a "hospital.ecg.id" entry in it. Any
	 * missing piece, including a null from getHospitalInfo, ends in null through the catch.
	 */
	public String getECGID(Element root)
	{
		Element demnode = getDemographicsNode(false);
		if(demnode == null) return(null);
		Element hospnode = getChildElement(demnode, "CCSI:hospitalInfo");
		if(hospnode == null)  return(null);
		try
		{
			return(getHospitalInfo(root, "hospital.ecg.id").toString());
		}
		catch(Exception e)
		{
			return(null);
		}
	}

	public String getGender()
	{
		return(getGender(getRoot()));
	}

	public String getGender(Element root)
	{
		try
		{
			return(getVitalSign(root, "vital.gender").toString());
		}
		catch(Exception e)
		{
			return(null);
		}
	}

	public boolean isMale()
	{
		return(isMale(getRoot()));
	}

	/**
	 * Case-insensitive match on "MALE" or "M". A missing gender makes toUpperCase throw, and the
	 * catch returns false.
	 */
	public boolean isMale(Element root)
	{
		try
		{
			String g = getGender(root).toUpperCase();
			if(g.equals("MALE") || g.equals("M")) return(true);
			return(false);
		}
		catch(Exception e)
		{
			return(false);
		}
	}

	public boolean isFemale()
	{
		return(isFemale(getRoot()));
	}

	public boolean isFemale(Element root)
	{
		try
		{
			String g = getGender(root).toUpperCase();
			if(g.equals("FEMALE") || g.equals("F")) return(true);
			return(false);
		}
		catch(Exception e)
		{
			return(false);
		}
	}

	public boolean isGenderUnknown()
	{
		return(isGenderUnknown(getRoot()));
	}

	/**
	 * True for anything other than the four male or female spellings, including a gender that was
	 * never set.
	 */
	public boolean isGenderUnknown(Element root)
	{
		if(isFemale(root) || isMale(root))
			return(false);
		return(true);
	}

	public void setGender(String gender) throws IllegalArgumentException
	{
		setGender(getRoot(), gender);
	}

	/**
	 * gender binds to the Element and Object overload of setVitalSign, which does not escape.
	 * getGender still passes a string value through restoreLiterals.
	 */
	public void setGender(Element root, String gender) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.gender", gender);
	}

	public double getAge()
	{
		return(getAge(getRoot()));
	}

	/**
	 * -1 signals that no value is stored. A missing vitals node gives a null IDataElement, and the
	 * resulting NullPointerException is caught.
	 */
	public double getAge(Element root)
	{
		try
		{
			return(getVitalSign(root, "vital.age").doubleValue());
		}
		catch(Exception e)
		{
			return(-1);
		}
	}

	/**
	 * The int, double and Object overloads differ only in the stored type: java.lang.Integer,
	 * java.lang.Double, or the object's class name through setPropertyData.
	 */
	public void setAge(int age) throws IllegalArgumentException
	{
		setAge(getRoot(), age);
	}

	public void setAge(Element root, int age) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.age", age);
	}

	public void setAge(double age) throws IllegalArgumentException
	{
		setAge(getRoot(), age);
	}

	public void setAge(Element root, double age) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.age", age);
	}

	public void setAge(Object age) throws IllegalArgumentException
	{
		setAge(getRoot(), age);
	}

	public void setAge(Element root, Object age) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.age", age);
	}

	public double getWeight()
	{
		return(getWeight(getRoot()));
	}

	public double getWeight(Element root)
	{
		try
		{
			return(getVitalSign(root, "vital.weight").doubleValue());
		}
		catch(Exception e)
		{
			return(-1);
		}
	}

	public double getWeightLbs()
	{
		return(getWeightLbs(getRoot()));
	}

	/**
	 * Multiplies the stored weight by 2.20460 after narrowing it to float, so a stored 70 gives
	 * about 154.32. Any failure gives -1.
	 */
	public double getWeightLbs(Element root)
	{
		try
		{
			return(getVitalSign(root, "vital.weight").floatValue()*2.20460);
		}
		catch(Exception e)
		{
			return(-1);
		}
	}

	public void setWeight(int weight) throws IllegalArgumentException
	{
		setWeight(getRoot(), weight);
	}

	public void setWeight(Element root, int weight) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.weight", weight);
	}

	public void setWeight(double weight) throws IllegalArgumentException
	{
		setWeight(getRoot(), weight);
	}

	public void setWeight(Element root, double weight) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.weight", weight);
	}

	public void setWeight(Object weight) throws IllegalArgumentException
	{
		setWeight(getRoot(), weight);
	}

	public void setWeight(Element root, Object weight) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.weight", weight);
	}

	public double getHeight()
	{
		return(getHeight(getRoot()));
	}

	public double getHeight(Element root)
	{
		try
		{
			return(getVitalSign(root, "vital.height").doubleValue());
		}
		catch(Exception e)
		{
			return(-1);
		}
	}

	public double getHeightMeter()
	{
		return(getHeightMeter(getRoot()));
	}

	public double getHeightMeter(Element root)
	{
		// getHeight answers -1 when no height is stored, and that is passed on.
		double hgt = getHeight(root);
		if(hgt < 0) return(hgt);
		return(hgt/100.0);
	}

	public double getHeightInch()
	{
		return(getHeightInch(getRoot()));
	}

	/**
	 * Converts through getHeightMeter, so the stored height is first divided by 100: 180 gives
	 * 1.8, then 39.37 * 1.8 = 70.866. A negative value from a missing height is passed on
	 * unchanged.
	 */
	public double getHeightInch(Element root)
	{
		double hgt = getHeightMeter(root);
		if(hgt < 0) return(hgt);
		return(39.37*hgt);
	}

	public double getHeightFeet()
	{
		return(getHeightFeet(getRoot()));
	}

	/**
	 * There is no negative check here. With no height stored, getHeightInch gives -1 and this
	 * returns -1/12, about -0.083. A stored 180 gives 70.866 / 12, about 5.91.
	 */
	public double getHeightFeet(Element root)
	{
		return(getHeightInch(root)/12.0);
	}

	public void setHeight(int height) throws IllegalArgumentException
	{
		setHeight(getRoot(), height);
	}

	public void setHeight(Element root, int height) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.height", height);
	}

	public void setHeight(double height) throws IllegalArgumentException
	{
		setHeight(getRoot(), height);
	}

	public void setHeight(Element root, double height) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.height", height);
	}

	public void setHeight(Object height) throws IllegalArgumentException
	{
		setHeight(getRoot(), height);
	}

	public void setHeight(Element root, Object height) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.height", height);
	}

	public String getRace()
	{
		return(getRace(getRoot()));
	}

	public String getRace(Element root)
	{
		try
		{
			return(getVitalSign(root, "vital.race").toString());
		}
		catch(Exception e)
		{
			return(null);
		}
	}

	public void setRace(String race) throws IllegalArgumentException
	{
		setRace(getRoot(), race);
	}

	public void setRace(Element root, String race) throws IllegalArgumentException
	{
		setVitalSign(root, "vital.race", race);
	}

	public String getPhysician()
	{
		return(getPhysician(getRoot()));
	}

	/**
	 * Reads "hospital.ecg.requesting.physician.name" from hospital info. A missing node or entry
	 * ends in null through the catch.
	 */
	public String getPhysician(Element root)
	{
		try
		{
			return(getHospitalInfo(root, "hospital.ecg.requesting.physician.name").toString());
		}
		catch(Exception e)
		{
			return(null);
		}
	}

	public void setPhysician(String physician) throws IllegalArgumentException
	{
		setPhysician(getRoot(), physician);
	}

	public void setPhysician(Element root, String physician) throws IllegalArgumentException
	{
		setHospitalInfo(root, "hospital.ecg.requesting.physician.name", physician);
	}

	public Map<String, IDataElement> getVitalSign()
	{
		Element node = getDemographicsVitalsNode(false);
		if(node == null) return(null);
		return(getPropertyMap(node));
	}

	public IDataElement getVitalSign(String vital) throws IllegalArgumentException
	{
		return(getVitalSign(getRoot(), vital));
	}

	/**
	 * Null when there is no vitalSigns node or no such property. String values go through
	 * restoreLiterals before they are returned, and other types come back as stored. Nothing is
	 * created on read.
	 */
	public IDataElement getVitalSign(Element root, String vital) throws IllegalArgumentException
	{
		Element node = getDemographicsVitalsNode(false);
		if(node == null) return(null);
		IDataElement data = getPropertyData(node, vital);
		if((data != null) && (data.isString()))
		{
			data.setValue(XMLTextUtil.restoreLiterals(data.toString()));
		}
		return(data);
	}

	public void setVitalSign(String vital_name, int data) throws IllegalArgumentException
	{
		setVitalSign(getRoot(), vital_name, data);
	}

	/**
	 * The write overloads pass autocreate true, so demographics and vitalSigns are created when
	 * they are missing.
	 */
	public void setVitalSign(Element root, String vital_name, int data) throws IllegalArgumentException
	{
		Element vitalnode = getDemographicsVitalsNode(true);
		setPropertyData(vitalnode, vital_name, data);
	}

	public void setVitalSign(String vital_name, double data) throws IllegalArgumentException
	{
		setVitalSign(getRoot(), vital_name, data);
	}

	public void setVitalSign(Element root, String vital_name, double data) throws IllegalArgumentException
	{
		Element vitalnode = getDemographicsVitalsNode(true);
		setPropertyData(vitalnode, vital_name, data);
	}

	public void setVitalSign(String vital_name, boolean data) throws IllegalArgumentException
	{
		setVitalSign(getRoot(), vital_name, data);
	}

	public void setVitalSign(Element root, String vital_name, boolean data) throws IllegalArgumentException
	{
		Element vitalnode = getDemographicsVitalsNode(true);
		setPropertyData(vitalnode, vital_name, data);
	}

	/**
	 * Escapes the value, then binds to the Element and Object overload, because there is no
	 * Element and String form. setPropertyData then records it with the type java.lang.String.
	 */
	public void setVitalSign(String vital_name, String data) throws IllegalArgumentException
	{
		setVitalSign(getRoot(), vital_name, XMLTextUtil.replaceLiterals(data));
	}

	/**
	 * Only an exact java.lang.String is escaped. data must be non-null, because getClass is called
	 * on it. The Element-taking overloads never escape, so callers that use them pass escaped text
	 * themselves.
	 */
	public void setVitalSign(String vital_name, Object data) throws IllegalArgumentException
	{
		Object v = data;
		if(data.getClass().getName().equals("java.lang.String"))
			v = XMLTextUtil.replaceLiterals((String)data);
		setVitalSign(getRoot(), vital_name, v);
	}

	public void setVitalSign(Element root, String vital_name, Object data) throws IllegalArgumentException
	{
		Element vitalnode = getDemographicsVitalsNode(true);
		setPropertyData(vitalnode, vital_name, data);
	}

	/**
	 * Passes the vitalSigns element itself, not the document root, to the Element form. That form
	 * hands its argument straight to removeProperty, so callers of it must give the property
	 * container.
	 */
	public void removeVitalSign(String vital_name) throws IllegalArgumentException
	{
		Element vitalnode = getDemographicsVitalsNode(false);
		if(vitalnode == null) return;
		removeVitalSign(vitalnode, vital_name);
	}

	public void removeVitalSign(Element root, String vital_name) throws IllegalArgumentException
	{
		removeProperty(root, vital_name);
	}

	public Map<String, IDataElement> getHospitalInfo()
	{
		Element hospnode = getDemographicsHospitalNode(false);
		if(hospnode == null) return(null);
		return(getPropertyMap(hospnode));
	}

	public IDataElement getHospitalInfo(String info) throws IllegalArgumentException
	{
		return(getHospitalInfo(getRoot(), info));
	}

	/**
	 * Same read rule as getVitalSign, over hospitalInfo: null when the node or entry is missing,
	 * and string values unescaped.
	 */
	public IDataElement getHospitalInfo(Element root, String info) throws IllegalArgumentException
	{
		Element hospnode = getDemographicsHospitalNode(false);
		if(hospnode == null) return(null);
		IDataElement data = getPropertyData(hospnode, info);
		if((data != null) && (data.isString()))
		{
			data.setValue(XMLTextUtil.restoreLiterals(data.toString()));
		}
		return(data);
	}

	public void setHospitalInfo(String info_name, int data) throws IllegalArgumentException
	{
		setHospitalInfo(getRoot(), info_name, data);
	}

	public void setHospitalInfo(Element root, String info_name, int data) throws IllegalArgumentException
	{
		Element hospnode = getDemographicsHospitalNode(true);
		setPropertyData(hospnode, info_name, data);
	}

	public void setHospitalInfo(String info_name, double data) throws IllegalArgumentException
	{
		setHospitalInfo(getRoot(), info_name, data);
	}

	public void setHospitalInfo(Element root, String info_name, double data) throws IllegalArgumentException
	{
		Element hospnode = getDemographicsHospitalNode(true);
		setPropertyData(hospnode, info_name, data);
	}

	public void setHospitalInfo(String info_name, boolean data) throws IllegalArgumentException
	{
		setHospitalInfo(getRoot(), info_name, data);
	}

	public void setHospitalInfo(Element root, String info_name, boolean data) throws IllegalArgumentException
	{
		Element hospnode = getDemographicsHospitalNode(true);
		setPropertyData(hospnode, info_name, data);
	}

	public void setHospitalInfo(String info_name, String data) throws IllegalArgumentException
	{
		setHospitalInfo(getRoot(), info_name, XMLTextUtil.replaceLiterals(data));
	}

	public void setHospitalInfo(String info_name, Object data) throws IllegalArgumentException
	{
		Object v = data;
		if(data.getClass().getName().equals("java.lang.String"))
			v = XMLTextUtil.replaceLiterals((String)data);
		setHospitalInfo(getRoot(), info_name, v);
	}

	public void setHospitalInfo(Element root, String info_name, Object data) throws IllegalArgumentException
	{
		Element hospnode = getDemographicsHospitalNode(true);
		setPropertyData(hospnode, info_name, data);
	}

	public void removeHospitalInfo(String info_name) throws IllegalArgumentException
	{
		Element hospnode = getDemographicsHospitalNode(false);
		if(hospnode == null)return;
		removeHospitalInfo(hospnode, info_name);
	}

	public void removeHospitalInfo(Element root, String info_name) throws IllegalArgumentException
	{
		removeProperty(root, info_name);
	}

	public Map<String, IDataElement> getHistory()
	{
		Element node = getDemographicsHxNode(false);
		if(node == null) return(null);
		return(getPropertyMap(node));
	}

	public IDataElement getHistory(String hx) throws IllegalArgumentException
	{
		return(getHistory(getRoot(), hx));
	}

	/**
	 * Same read rule as getVitalSign, over patientHistory, and nothing is created on read.
	 */
	public IDataElement getHistory(Element root, String hx) throws IllegalArgumentException
	{
		Element node = getDemographicsHxNode(false);
		if(node == null) return(null);
		IDataElement data = getPropertyData(node, hx);
		if((data != null) && (data.isString()))
		{
			data.setValue(XMLTextUtil.restoreLiterals(data.toString()));
		}
		return(data);
	}

	public void setHistory(String hx_name, int data) throws IllegalArgumentException
	{
		setHistory(getRoot(), hx_name, data);
	}

	public void setHistory(Element root, String hx_name, int data) throws IllegalArgumentException
	{
		Element hxnode = getDemographicsHxNode(true);
		setPropertyData(hxnode, hx_name, data);
	}

	public void setHistory(String hx_name, double data) throws IllegalArgumentException
	{
		setHistory(getRoot(), hx_name, data);
	}

	public void setHistory(Element root, String hx_name, double data) throws IllegalArgumentException
	{
		Element hxnode = getDemographicsHxNode(true);
		setPropertyData(hxnode, hx_name, data);
	}

	public void setHistory(String hx_name, boolean data) throws IllegalArgumentException
	{
		setHistory(getRoot(), hx_name, data);
	}

	public void setHistory(Element root, String hx_name, boolean data) throws IllegalArgumentException
	{
		Element hxnode = getDemographicsHxNode(true);
		setPropertyData(hxnode, hx_name, data);
	}

	public void setHistory(String hx_name, String data) throws IllegalArgumentException
	{
		setHistory(getRoot(), hx_name, XMLTextUtil.replaceLiterals(data));
	}

	/**
	 * Same escaping rule as setVitalSign(String, Object): only an exact String is escaped, and a
	 * null data throws.
	 */
	public void setHistory(String hx_name, Object data) throws IllegalArgumentException
	{
		Object v = data;
		if(data.getClass().getName().equals("java.lang.String"))
			v = XMLTextUtil.replaceLiterals((String)data);
		setHistory(getRoot(), hx_name, v);
	}

	public void setHistory(Element root, String hx_name, Object data) throws IllegalArgumentException
	{
		Element hxnode = getDemographicsHxNode(true);
		setPropertyData(hxnode, hx_name, data);
	}

	public void removeHistory(String hx_name) throws IllegalArgumentException
	{
		Element hxnode = getDemographicsHxNode(false);
		if(hxnode == null) return;
		removeHistory(hxnode, hx_name);
	}

	public void removeHistory(Element root, String hx_name) throws IllegalArgumentException
	{
		removeProperty(root, hx_name);
	}


	public Map<String, IDataElement> getMedication()
	{
		Element node = getDemographicsRxNode(false);
		if(node == null) return(null);
		return(getPropertyMap(node));
	}

	public IDataElement getMedication(String rx)
	{
		return(getMedication(getRoot(), rx));
	}

	/**
	 * Unlike vitals, hospital info and history, string values come back as stored, without
	 * restoreLiterals, even though setMedication(String, Object) escapes them.
	 */
	public IDataElement getMedication(Element root, String rx) throws IllegalArgumentException
	{
		Element node = getDemographicsRxNode(false);
		if(node == null) return(null);
		return(getPropertyData(node, rx));
	}

	public void setMedication(String rx_name, int data) throws IllegalArgumentException
	{
		setMedication(getRoot(), rx_name, data);
	}

	public void setMedication(Element root, String rx_name, int data) throws IllegalArgumentException
	{
		Element rxnode = getDemographicsRxNode(true);
		setPropertyData(rxnode, rx_name, data);
	}

	public void setMedication(String rx_name, double data) throws IllegalArgumentException
	{
		setMedication(getRoot(), rx_name, data);
	}

	public void setMedication(Element root, String rx_name, double data) throws IllegalArgumentException
	{
		Element rxnode = getDemographicsRxNode(true);
		setPropertyData(rxnode, rx_name, data);
	}

	public void setMedication(String rx_name, boolean data) throws IllegalArgumentException
	{
		setMedication(getRoot(), rx_name, data);
	}

	public void setMedication(Element root, String rx_name, boolean data) throws IllegalArgumentException
	{
		Element rxnode = getDemographicsRxNode(true);
		setPropertyData(rxnode, rx_name, data);
	}

	public void setMedication(String rx_name, Object data) throws IllegalArgumentException
	{
		Object v = data;
		if(data.getClass().getName().equals("java.lang.String"))
			v = XMLTextUtil.replaceLiterals((String)data);
		setMedication(getRoot(), rx_name, v);
	}

	public void setMedication(Element root, String rx_name, Object data) throws IllegalArgumentException
	{
		Element rxnode = getDemographicsRxNode(true);
		setPropertyData(rxnode, rx_name, data);
	}

	public void removeMedication(String rx_name) throws IllegalArgumentException
	{
		Element rxnode = getDemographicsRxNode(false);
		if(rxnode == null) return;
		removeMedication(rxnode, rx_name);
	}

	public void removeMedication(Element root, String rx_name) throws IllegalArgumentException
	{
		removeProperty(root, rx_name);
	}


	// Private methods
	private Element getDemographicsNode(boolean autocreate)
	{
		// Always starts from getRoot(). A new demographics element goes before ecgDiagnosis, else
		// before ecgMeasurements, else before ecgData, else at the end, so it stays ahead of those
		// sections.
		Element root = getRoot();
		Element demnode = getChildElement(root, "CCSI:demographics");
		if((demnode == null) && autocreate)
		{
			demnode = createElement("CCSI:demographics");
			Element refnode = getChildElement(root, "CCSI:ecgDiagnosis");
			if(refnode == null)
				refnode = getChildElement(root, "CCSI:ecgMeasurements");
			if(refnode == null)
				refnode = getChildElement(root, "CCSI:ecgData");
			if(refnode == null)
				root.appendChild(demnode);
			else
				root.insertBefore(demnode, refnode);
		}

		return(demnode);
	}


	/**
	 * vitalSigns goes before hospitalInfo, else before patientHistory, else before medications.
	 * That keeps the demographics children in the order vitalSigns, hospitalInfo, patientHistory,
	 * medications as each is created. A missing demographics node with autocreate false is
	 * reported on standard output and gives null.
	 */
	private Element getDemographicsVitalsNode(boolean autocreate)
	{
		Element demnode = getDemographicsNode(autocreate);
		if(demnode == null)
		{
			System.out.println("getDemographicsVitalsNode:: cannot find demog node"+
						" - returning "+autocreate);
			return(null);
		}
		Element vitalnode = getChildElement(demnode, "CCSI:vitalSigns");
		if((vitalnode == null) && autocreate)
		{
			vitalnode = createElement("CCSI:vitalSigns");
			Element refnode = getChildElement(demnode, "CCSI:hospitalInfo");
			if(refnode == null)
				refnode = getChildElement(demnode, "CCSI:patientHistory");
			if(refnode == null)
				refnode = getChildElement(demnode, "CCSI:medications");
			if(refnode == null)
				demnode.appendChild(vitalnode);
			else
				demnode.insertBefore(vitalnode, refnode);
		}

		return(vitalnode);
	}

	/**
	 * hospitalInfo goes before patientHistory, else before medications, else at the end, which
	 * keeps it after vitalSigns and ahead of the other two.
	 */
	private Element getDemographicsHospitalNode(boolean autocreate)
	{
		Element demnode = getDemographicsNode(autocreate);
		if(demnode == null) return(null);
		Element hospnode = getChildElement(demnode, "CCSI:hospitalInfo");
		if((hospnode == null) && autocreate)
		{
			hospnode = createElement("CCSI:hospitalInfo");
			Element refnode = getChildElement(demnode, "CCSI:patientHistory");
			if(refnode == null)
				refnode = getChildElement(demnode, "CCSI:medications");
			if(refnode == null)
				demnode.appendChild(hospnode);
			else
				demnode.insertBefore(hospnode, refnode);
		}

		return(hospnode);
	}

	private Element getDemographicsHxNode(boolean autocreate)
	{
		Element demnode = getDemographicsNode(autocreate);
		if(demnode == null) return(null);
		Element hxnode = getChildElement(demnode, "CCSI:patientHistory");
		if((hxnode == null) && autocreate)
		{
			hxnode = createElement("CCSI:patientHistory");
			Element refnode = getChildElement(demnode, "CCSI:medications");
			if(refnode == null)
				demnode.appendChild(hxnode);
			else
				demnode.insertBefore(hxnode, refnode);
		}

		return(hxnode);
	}

	/**
	 * medications is always appended as the last demographics child, matching where the other
	 * three helpers expect it.
	 */
	private Element getDemographicsRxNode(boolean autocreate)
	{
		Element demnode = getDemographicsNode(autocreate);
		if(demnode == null) return(null);
		Element rxnode = getChildElement(demnode, "CCSI:medications");
		if((rxnode == null) && autocreate)
		{
			rxnode = createElement("CCSI:medications");
			demnode.appendChild(rxnode);
		}

		return(rxnode);
	}

	public int numberOfLeads()
	{
		return(numberOfLeads(getRoot()));
	}

	/**
	 * Counts the leadData elements directly instead of reading NUMLEADS. Returns zero when there
	 * is no ecgData.
	 */
	public int numberOfLeads(Element root)
	{
		Element datanode = getChildElement(root, "CCSI:ecgData");
		if(datanode == null) return(0);

		int numleads = 0;

		for(Node child = datanode.getFirstChild();child != null;child = child.getNextSibling())
		{
			if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			if(!child.getNodeName().equals("CCSI:leadData")) continue;
			numleads++;
		}

		return(numleads);
	}

	public int getSampleRate()  throws ECGDataNotAvailableException
	{
		return(getSampleRate(getRoot()));
	}

	/**
	 * Reads SAMPLERATE from the signalData of the first leadData. Any failure, including a missing
	 * ecgData node, falls back to the metadata id "meta.ecg.samplerate". The result is -1 when
	 * neither parses.
	 */
	public int getSampleRate(Element root)  throws ECGDataNotAvailableException
	{
		Element datanode = getChildElement(root, "CCSI:ecgData");
		try
		{
			Element node = getChildElement(datanode, "CCSI:leadData");
			Element signalnode = getChildElement(node, "CCSI:signalData");
			return(Integer.parseInt(getAttributeValue(signalnode, "SAMPLERATE")));
		}
		catch(Exception e)
		{
			try
			{
				// Constructors that run setDefaults store "500" here, so a new ECG without lead
				// data reports 500. When the root has no metaData child, as a root passed to the
				// Element constructor may not, getMetaData throws and -1 results.
				return(Integer.parseInt(getMetaData("meta.ecg.samplerate")));
			}
			catch(Exception e1)
			{
				e1.printStackTrace(System.out);
				return(-1);
			}
		}
	}

	public int getResolution() throws ECGDataNotAvailableException
	{
		return(getResolution(getRoot()));
	}

	/**
	 * Same lookup order as getSampleRate, using RESOLUTION and "meta.ecg.resolution".
	 */
	public int getResolution(Element root) throws ECGDataNotAvailableException
	{
		Element datanode = getChildElement(root, "CCSI:ecgData");
		try
		{
			Element node = getChildElement(datanode, "CCSI:leadData");
			Element signalnode = getChildElement(node, "CCSI:signalData");
			return(Integer.parseInt(getAttributeValue(signalnode, "RESOLUTION")));
		}
		catch(Exception e)
		{
			try
			{
				// Same fallback as the sample rate: an ECG built with defaults and no lead data
				// gives 5.
				return(Integer.parseInt(getMetaData("meta.ecg.resolution")));
			}
			catch(Exception e1)
			{
				e1.printStackTrace(System.out);
				return(-1);
			}
		}
	}

	public void addMeasurement(IQrstFeatureList mmx) throws IllegalArgumentException 
	{
		addMeasurement("DEFAULT", mmx);
	}

	public void addMeasurement(IQrstFeature meas) throws IllegalArgumentException 
	{
		addMeasurement("DEFAULT", meas);
	}

	public void addMeasurement(String measset_id, IQrstFeatureList mmx) throws IllegalArgumentException 
	{
		addMeasurement(getRoot(), measset_id, mmx);
	}

	/**
	 * For "ALL LEADS" the features are first written into every lead album. Because there is no
	 * early return, the same list is then also stored under that id in the top-level node. That
	 * node is created before ecgData, or at the end of root, when it is absent.
	 */
	public void addMeasurement(Element root, String measset_id, IQrstFeatureList mmx) throws IllegalArgumentException 
	{
		if((measset_id != null) && (measset_id.equals("ALL LEADS")))
			addLeadMeasurements(root, mmx);

		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null)
		{
			mmxnode = createElement("CCSI:ecgMeasurements");
			Element refnode = getChildElement(root, "CCSI:ecgData");
			if(refnode == null)
				root.appendChild(mmxnode);
			else
				root.insertBefore(mmxnode, refnode);
		}

		Measurements mmx_handler = new Measurements(getDocument(), mmxnode);

		mmx_handler.addMeasurement(measset_id, mmx);
	}

	public void addMeasurement(String measset_id, IQrstFeature meas) throws IllegalArgumentException 
	{
		addMeasurement(getRoot(), measset_id, meas);
	}

	/**
	 * The single-feature form takes the same two steps as the list form, including the extra
	 * top-level write for "ALL LEADS".
	 */
	public void addMeasurement(Element root, String measset_id, IQrstFeature meas) throws IllegalArgumentException 
	{
		if((measset_id != null) && (measset_id.equals("ALL LEADS")))
			addLeadMeasurement(root, meas);

		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null)
		{
			mmxnode = createElement("CCSI:ecgMeasurements");
			Element refnode = getChildElement(root, "CCSI:ecgData");
			if(refnode == null)
				root.appendChild(mmxnode);
			else
				root.insertBefore(mmxnode, refnode);
		}

		Measurements mmx_handler = new Measurements(getDocument(), mmxnode);

		mmx_handler.addMeasurement(measset_id, meas);
	}

	public void clearMeasurements()
	{
		Element root = getRoot();
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode != null) clearMeasurements(mmxnode);
	}

	/**
	 * Removes only measurementSet children, so other elements and text under the node stay.
	 */
	protected void clearMeasurements(Element mmxnode)
	{
		Element setchild;
		Node next;

		// Take the next sibling before removing, a removed node has none
		for(Node child = mmxnode.getFirstChild();child != null;child = next)
		{
			next = child.getNextSibling();
		  	if(child.getNodeType() != Node.ELEMENT_NODE) continue;
			setchild = (Element)child;
			if(!setchild.getNodeName().equals("CCSI:measurementSet")) continue;
			mmxnode.removeChild(child);
		}

	}

	/**
	 * Clears the album-level node and the measurements of every familyPortrait whatever its
	 * FAMILY_ID. That reaches wider than the getters and adders, which use only FAMILY_ID "0". The
	 * top-level ecgMeasurements is left alone, since clearMeasurements() handles that.
	 */
	public void clearLeadMeasurements()
	{
		Element portchild;
		Element ldnode;
	   	Element mmxnode;

		Element root = getRoot();
		Element ecgnode = getChildElement(root, "CCSI:ecgData");
		if(ecgnode == null) return;

		for(Node ldchild = ecgnode.getFirstChild();ldchild != null;ldchild = ldchild.getNextSibling())
		{
		  	if(ldchild.getNodeType() != Node.ELEMENT_NODE) continue;
		  	if(!ldchild.getNodeName().equals("CCSI:leadData")) continue;
			ldnode = (Element)ldchild;
			Element albumnode = getChildElement(ldnode, "CCSI:leadAlbum");
			if(albumnode != null)
			{
				mmxnode = getChildElement(albumnode, "CCSI:ecgMeasurements");
				if(mmxnode != null) clearMeasurements(mmxnode);

				for(Node pchild = albumnode.getFirstChild();pchild != null;pchild = pchild.getNextSibling())
				{
		  			if(pchild.getNodeType() != Node.ELEMENT_NODE) continue;
		  			if(!pchild.getNodeName().equals("CCSI:familyPortrait")) continue;
					portchild = (Element)pchild;
			  		mmxnode = getChildElement(portchild, "CCSI:ecgMeasurements");
			  		if(mmxnode != null) clearMeasurements(mmxnode);
				}
			}
		}
	}

	public void removeMeasurementSet(String measset_id) throws IllegalArgumentException 
	{
		removeMeasurementSet(getRoot(), measset_id);
	}

	/**
	 * Acts only on the top-level ecgMeasurements, so sets stored in lead albums are untouched.
	 * Does nothing when that node is absent.
	 */
	public void removeMeasurementSet(Element root, String measset_id) throws IllegalArgumentException 
	{
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null) return;

		Measurements mmx_handler = new Measurements(getDocument(), mmxnode);

		mmx_handler.removeMeasurements(measset_id);
	}

	public void removeMeasurement(IQrstFeature feature) throws IllegalArgumentException 
	{
		removeMeasurement(getRoot(), feature);
	}

	public void removeMeasurement(Element root, IQrstFeature feature) throws IllegalArgumentException 
	{
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null) return;

		Measurements mmx_handler = new Measurements(getDocument(), mmxnode);

		mmx_handler.removeMeasurement(feature);
	}

	public void removeMeasurement(String measset_id, IQrstFeature feature) throws IllegalArgumentException 
	{
		removeMeasurement(getRoot(), measset_id, feature);
	}

	public void removeMeasurement(Element root, String measset_id, IQrstFeature feature) throws IllegalArgumentException 
	{
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if(mmxnode == null) return;

		Measurements mmx_handler = new Measurements(getDocument(), mmxnode);

		mmx_handler.removeMeasurement(measset_id, feature);
	}

	/**
	 * A null node gives null, but a null id throws. The value comes straight from getProperty,
	 * without unescaping.
	 */
	public IDataElement getPropertyData(Element propnode, String info) throws IllegalArgumentException
	{
		if(info == null)
			throw new IllegalArgumentException("ECG::getPropertyData - null info id");
		if(propnode == null) return(null);
		return(getProperty(propnode, info));
	}

	/**
	 * The primitive forms store the value's decimal text with the boxed type name. An int 72
	 * becomes "72" typed java.lang.Integer, and a double 72 becomes "72.0" typed java.lang.Double.
	 */
	public void setPropertyData(Element propnode, String info_name, int data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		setProperty(propnode, info_name, data+"", "java.lang.Integer");
	}

	public void setPropertyData(Element propnode, String info_name, double data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		setProperty(propnode, info_name, data+"", "java.lang.Double");
	}

	public void setPropertyData(Element propnode, String info_name, float data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		setProperty(propnode, info_name, data+"", "java.lang.Float");
	}

	public void setPropertyData(Element propnode, String info_name, boolean data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		setProperty(propnode, info_name, data+"", "java.lang.Boolean");
	}

	/**
	 * The fixed default pattern is stored alongside the value so it can be parsed back with the
	 * same pattern. Unlike setDate, the root DATEFORMAT is not consulted.
	 */
	public void setPropertyData(Element propnode, String info_name, Date data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(data == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null data");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		String date_fmt;
		date_fmt = "MM/dd/yyyy H:m:s";
		setProperty(propnode, info_name, Formatter.formatDate(date_fmt, data), "java.util.Date", date_fmt);
	}

	/**
	 * Copies the millisecond time into a plain java.util.Date and stores it exactly as the Date
	 * form does, with the type java.util.Date.
	 */
	public void setPropertyData(Element propnode, String info_name, java.sql.Date data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(data == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null data");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		String date_fmt;
		date_fmt = "MM/dd/yyyy H:m:s";
		java.util.Date date = new java.util.Date();
		date.setTime(data.getTime());
		setProperty(propnode, info_name, Formatter.formatDate(date_fmt, date), "java.util.Date", date_fmt);
	}

	/**
	 * Dispatch is by exact class name, so Date subclasses other than java.sql.Date take the last
	 * branch: a java.sql.Timestamp is stored through toString with the type java.sql.Timestamp.
	 * Everything else is stored as toString with its class name as the type.
	 */
	public void setPropertyData(Element propnode, String info_name, Object data) throws IllegalArgumentException
	{
		if(info_name == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info id");
		if(data == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null data");
		if(propnode == null)
			throw new IllegalArgumentException("ECG::setPropertyData - null info node");
		if(data.getClass().getName().equals("java.util.Date"))
			setPropertyData(propnode, info_name, (Date)data);
		else if(data.getClass().getName().equals("java.sql.Date"))
			setPropertyData(propnode, info_name, (java.sql.Date)data);
		else
			setProperty(propnode, info_name, data.toString(), data.getClass().getName());
	}

	/**
	 * Loads the file named by the first argument and prints its demographics ID, its procedure
	 * date and the "ALL LEADS" measurements. It then writes the model to the path in the second
	 * argument. Any exception, including one from too few arguments, is printed to standard
	 * output.
	 */
	public static void main(String args[])
	{
		try
		{
			XMLLoader loader = new XMLLoader();
			ECG ecg = new ECG(loader.load(args[0]));
			System.out.println("ECGID: "+ecg.getID()+" date "+ecg.getDate());
			IQrstFeatureList mmx = ecg.getMeasurements("ALL LEADS");
			System.out.println("Got MMX: "+mmx.size());
			mmx.list();
			XMLWriter out = new XMLWriter();
			out.print(ecg, args[1]);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
}
