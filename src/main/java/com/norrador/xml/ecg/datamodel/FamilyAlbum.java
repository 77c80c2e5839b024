package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.BeatAnnotation;
import com.norrador.ecg.BeatAnnotationList;
import com.norrador.ecg.IBeatAnnotation;
import com.norrador.ecg.IBeatAnnotationList;
import com.norrador.ecg.IFamilyAlbum;
import com.norrador.ecg.IFamilyPortrait;
import com.norrador.ecg.IMITAnnotationConstants;
import com.norrador.ecg.analysis.IAlgorithmLookupService;
import com.norrador.ecg.analysis.IAlgorithmObject;
import com.norrador.ecg.exceptions.AlgorithmExecutionException;
import com.norrador.ecg.exceptions.IncompleteServiceException;
import com.norrador.ecg.exceptions.InsufficientDataException;
import com.norrador.ecg.util.BeatTimeComparator;
import com.norrador.measurements.IQrstFeature;
import com.norrador.measurements.IQrstFeatureList;
import com.norrador.measurements.QrstFeatureList;
import com.norrador.xml.datamodel.XMLDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The FamilyAlbum class provides access to a family album for a filter set. This
 * XML file includes a multiple features: 
 * <ul>
 *   <li>The family album is built from a CCSI:leadAlbum root element.</li>
 *   <li>There are subElements for a set of FamilyPortraits,
 *       for the root CCSI:leadAlbum element.</li>
 *   <li>There are subElements for a set of ECG Measurements, with possible
 * 		 nodes for each of the family album portraits, the dominant or consensus
 *       portrait. This will allow general (consensus) measurements, as well
 *       as portrait specific measurements.</li>
 * </ul>
 * 
 */
public class FamilyAlbum extends XMLDataModel implements IFamilyAlbum, IMITAnnotationConstants
{
    private static final long serialVersionUID = 1L;

	//
    // Other xml node names and constants
    //
    final String LALBUM_ROOTNAME = "CCSI:leadAlbum";
    final String DEFAULT_SET = "DEFAULT";
    final String DEFAULT_LEAD = "XX";
    
    /**
     * Ease of use constructor for a Default Family Album Data Model.
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public FamilyAlbum() throws IllegalArgumentException, ParserConfigurationException
    {
    	// Delegates to the named constructor with the only root name that isValidRoot accepts.
    	this("CCSI:leadAlbum");
    }
    
    /**
     * Ease of use constructor for a named family album data model.
     * @param rootname
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public FamilyAlbum(String rootname) throws IllegalArgumentException, ParserConfigurationException
    {
    	super(rootname);
	    
	    // The public and system identifiers are set only by the constructors that build a new
	    // document. The DOM-based constructors leave the document's own identifiers alone.
	    setPublicID("-//CCSI//DTD CCSI:leadAlbum//EN");
	    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
	    setDefaultServiceProviders();
	    // A new album starts with a portrait count of 0. Every later addPortrait rewrites this
	    // attribute from a recount of the DOM.
	    addRootAttribute("NUMPORTRAITS","0");
    }

    /**
     * Constructor that uses an existing DOM to construct the family album.
     * @param doc - document object
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc) throws IllegalArgumentException
    {
    	// No NUMPORTRAITS attribute is added here, so an existing document keeps whatever count it
    	// already holds.
    	super(doc);
	    setDefaultServiceProviders();
    }
    
    /**
     * Constructor that uses an existing DOM to construct a family album 
     * with the given root name.
     * @param doc - document object
     * @param rootname
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, String rootname) throws IllegalArgumentException
    {
    	// doc.createElement only creates the element. It becomes the root without being appended
    	// anywhere by this call.
    	super(doc,doc.createElement(rootname));

    	setDefaultServiceProviders();
    }
    
    /**
     * Constructor that uses an existing DOM to construct a family album 
     * with the given root element.
     * @param doc
     * @param root
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, Element root) throws IllegalArgumentException
    {
    	super(doc,root);

    	setDefaultServiceProviders();
    }
    
    /**
     * Ease of use constructor for the Family Album with the given portraits.
     * @param portraits
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public FamilyAlbum(TreeSet<IFamilyPortrait> portraits) throws IllegalArgumentException, ParserConfigurationException
    {
    	this("CCSI:leadAlbum",portraits);
    }
    
    /**
     * Ease of use constructor for the Family Album with the given portraits.
     * @param rootname
     * @param portraits
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public FamilyAlbum(String rootname, TreeSet<IFamilyPortrait> portraits) throws IllegalArgumentException, ParserConfigurationException
    {
    	super(rootname);
	    
	    setPublicID("-//CCSI//DTD CCSI:leadAlbum//EN");
	    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
	    setDefaultServiceProviders();	

	    // The count is written before the portraits are added, so the attribute exists even when
	    // the set is empty.
	    addRootAttribute("NUMPORTRAITS","0");
	    
    	// Add the given portraits to the album.
	    addPortrait(portraits);
    }
    
    /**
     * Ease of use constructor for the Family Album with a single portrait.
     * @param portrait
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public FamilyAlbum(IFamilyPortrait portrait) throws IllegalArgumentException, ParserConfigurationException
    {
    	this("CCSI:leadAlbum",portrait);
    }
    
    /**
     * Ease of use constructor for the Family Album with a single portrait.
     * @param rootname
     * @param portrait
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public FamilyAlbum(String rootname, IFamilyPortrait portrait) throws IllegalArgumentException, ParserConfigurationException
    {
    	super(rootname);
	    
	    setPublicID("-//CCSI//DTD CCSI:leadAlbum//EN");
	    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
	    setDefaultServiceProviders();	

	    addRootAttribute("NUMPORTRAITS","0");
	    
    	// Add the given portrait to the album.
	    addPortrait(portrait);
    }
    
    /**
     * Ease of use constructor for the Family Album with the given portraits.
     * @param doc 
     * @param portraits
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, TreeSet<IFamilyPortrait> portraits) throws IllegalArgumentException
    {
    	this(doc,"CCSI:leadAlbum",portraits);
    }
    
    /**
     * Ease of use constructor for the Family Album with the given portraits.
     * @param doc
     * @param rootname
     * @param portraits
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, String rootname, TreeSet<IFamilyPortrait> portraits) throws IllegalArgumentException
    {
    	this(doc,doc.createElement(rootname),portraits);
    }
    
    /**
     * Constructor for the Family Album with the given portraits.
     * @param doc - document object
     * @param root - the base family album node.
     * @param portraits - collection of family portraits
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, Element root, TreeSet<IFamilyPortrait> portraits) throws IllegalArgumentException
    {
        //
        // Initialize the data model but override the generated root family
        // album node with the actual parent node.
        //
    	super(doc);
    	// This replaces the root that super(doc) established, so the portraits below are added
    	// under the caller's element.
    	setRoot(root);

	    setDefaultServiceProviders();	

	    // Written before addPortrait so that an empty set still leaves the attribute at 0.
	    addRootAttribute("NUMPORTRAITS","0");
	    
    	// Add the given portraits to the album.
	    addPortrait(portraits);
    }
    
    /**
     * Ease of use constructor for the Family Album with a single portrait.
     * @param doc
     * @param rootname
     * @param portrait
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, String rootname, IFamilyPortrait portrait) throws IllegalArgumentException
    {
    	this(doc,doc.createElement(rootname),portrait);
    }
    
    /**
     * Constructor for the Family Album with a single portrait.
     * @param doc - document object
     * @param root - the base family album node.
     * @param portrait - the family portrait
     * @throws IllegalArgumentException
     */
    public FamilyAlbum(Document doc, Element root, IFamilyPortrait portrait) throws IllegalArgumentException
    {
    	super(doc,root);

	    setDefaultServiceProviders();	
	    addRootAttribute("NUMPORTRAITS","0");
	    
    	// Add the given portrait to the album.
	    addPortrait(portrait);
    }
    
    /**
     * Determines whether the given root name is valid for this data model.
     * @param rootname
     * @return
     * @throws IllegalArgumentException
     */
    @Override
	protected boolean isValidRoot(String rootname) throws IllegalArgumentException
    {
	    // A null name is rejected with an exception rather than reported as invalid.
	    if ( rootname == null ) {
	    	throw new IllegalArgumentException("FamilyAlbum::isValidRoot - null rootname");
	    }
	    
	    // Only the exact, case-sensitive name CCSI:leadAlbum is accepted, prefix included.
	    return rootname.equals(LALBUM_ROOTNAME);
    }
    
    /**
     * Determines whether the given root element is valid for this data model.
     * @param root
     * @return
     * @throws IllegalArgumentException
     */
    @Override
	protected boolean isValidRoot(Element root) throws IllegalArgumentException
    {
	    if ( root == null ) {
	    	throw new IllegalArgumentException("FamilyAlbum::isValidRoot - null root element");
	    }
	    
	    // Compares the node name as written, prefix included, not a namespace-resolved local name.
	    return (root.getNodeName()).equals(LALBUM_ROOTNAME);
    }
    
    /**
     * Returns the valid root name for this data model, which is 
     * CCSI:leadAlbum.
     * @return
     */
    @Override
	protected String getValidRootName()
    {
    	return LALBUM_ROOTNAME;
    }

    /**
     * No analysis is performed by this data model.
     */
    @Override
    public void analyzeData()
    {
    	//
    	// NO ANALYSIS HERE
    	//
    }

	/**
	 * Every constructor calls this, so an override runs during construction, before any subclass
	 * fields are initialized.
	 */
	protected void setDefaultServiceProviders()
	{
    	//
    	// NO DEFAULT ANALYSIS PROVIDERS HERE
    	//
	}

	//
	// Miscellaneous functions
	//
	
    /**
     * Not implemented; does nothing.
     */
    public void adjustToGlobalIsoelectric()
    {
    	//
    	// NO IMPLEMENTATION HERE
    	//
    }
	
    //
    // Family portrait node methods
	//
	
    /**
     * Returns the number of families included in the file.
     * @return
     */
    @Override
    public int numberOfFamilies()
    {
        return numberOfFamilies(getRoot());
    }
    
    /**
     * Returns the number of families included in the passed node in the
     * data model.
     * @param root
     * @return
     */
    public int numberOfFamilies(Element root)
    {
    	// Only direct element children named CCSI:familyPortrait are counted. Deeper portraits and
    	// text or comment nodes are ignored.
    	int fcount = 0;

        // Count the family portrait children
        for ( Node child = root.getFirstChild(); child != null; 
        	  child = child.getNextSibling() ) {
        	
        	if (   child.getNodeType() == Node.ELEMENT_NODE 
        		&& child.getNodeName().equals("CCSI:familyPortrait") ) 
        	{
        		fcount++;
        	}
        }

        return fcount;
    }
    
    /**
     * Adds new families to the file. Note any existing families will be 
     * removed when new families are added to the file.
     * @param portrait set of IFamilyPortrait's to add.
     * @throws IllegalArgumentException
     */
    public void addPortrait(TreeSet<IFamilyPortrait> portrait) throws IllegalArgumentException
    {
    	addPortrait(getRoot(),portrait);
    }
    
    /**
     * Adds new families to the root node. Note any existing families will be 
     * removed when new families are added to the file.
     * @param portrait set of IFamilyPortrait's to add.
     * @throws IllegalArgumentException
     */
    public void addPortrait(Element root, TreeSet<IFamilyPortrait> portrait) throws IllegalArgumentException
    {
    	// A null set is rejected before anything is cleared, so a failed call leaves the existing
    	// portraits in place.
    	if ( portrait == null ) {
    		throw new IllegalArgumentException("FamilyAlbum::addPortrait - null family");
    	}
    	
    	//
    	// First clear any existing families
    	//
    	clearFamilies(root);
    	
		//
		// Add new family portraits 
		//
		int familyid = 0;
    	// Ids follow the set's iteration order, which for a TreeSet is its sort order. Three
    	// portraits become ids 0, 1 and 2.
    	Iterator<IFamilyPortrait> it = portrait.iterator();
    	while (it.hasNext()) {
    		IFamilyPortrait family = it.next();
    		// If one portrait fails to build, the exception stops the loop. Portraits already
    		// added stay, and the older ones are already gone.
    		addPortrait(root,familyid,family);
    		familyid++;
    	}
    }
    
    /**
     * Add a new family portrait to the Family Album.
     * @param portrait
     * @throws IllegalArgumentException
     */
    public void addPortrait(IFamilyPortrait portrait) throws IllegalArgumentException
    {
    	addPortrait(getRoot(),portrait);
    }
    
    /**
     * Add a new family portrait to the Family Album.
     * @param root
     * @param portrait
     * @throws IllegalArgumentException
     */
    public void addPortrait(Element root, IFamilyPortrait portrait) throws IllegalArgumentException
    {
    	// Every portrait added through this overload gets id 0. Ids are not checked for
    	// uniqueness.
    	addPortrait(root, 0, portrait);
    }
    
    /**
     * Add a new family portrait to the Family Album
     * @param root
     * @param familyid
     * @param portrait
     * @throws IllegalArgumentException
     */
    public void addPortrait(Element root, int familyid, IFamilyPortrait portrait) throws IllegalArgumentException
    {
    	if ( portrait == null ) {
    		throw new IllegalArgumentException("FamilyAlbum::addPortrait - null portrait");
    	}
    	
    	Element fnode = createFamilyNode(root,familyid,portrait);
    	// createFamilyNode turns any failure into null, so this exception is the only signal the
    	// caller gets for a failed build.
    	if ( fnode == null ) {
    		throw new IllegalArgumentException("FamilyAlbum::addPortrait - error creating family portrait node");
    	}

		// Find the elements used to insert the family node properly into the data model.
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		// Portraits go ahead of the measurement node, so every familyPortrait child stays before
		// CCSI:ecgMeasurements. With no measurement node the portrait is appended at the end.
		if ( mmxnode == null ) {
			root.appendChild(fnode);
		} else {
			root.insertBefore(fnode,mmxnode);
		}
		
		// Update the number of portrait's available.
		int nfam = numberOfFamilies(root);
		// The count comes from a recount of the DOM rather than an increment, so it stays right
		// after portraits are cleared or added elsewhere. For example, three portraits give
		// NUMPORTRAITS="3".
		addAttribute(root,"NUMPORTRAITS","" + nfam);
    }
  
    /**
     * Builds a familyPortrait element from the portrait's data but does not attach it to root; the
     * caller decides where it goes.
     */
    private Element createFamilyNode(Element root, int familyid, IFamilyPortrait portrait)
    {
		try {
			// Create the new family portrait node.
			Element fnode = createElement("CCSI:familyPortrait");
			// The family id is passed as its decimal string, so id 2 is stored as "2".
			FamilyPortrait family = new FamilyPortrait(getDocument(),fnode,
													   "" + familyid,
													   portrait.getFamilyAnnotation(),
													   portrait.getSignalData(),
													   portrait.getSampleRate(),
													   portrait.getResolution(),
													   "-");

			// Add a measurement if the portrait has one.
			IQrstFeatureList mx = portrait.getMeasurements();
			// Measurements are optional. A portrait without them gets no measurement content.
			if ( mx != null )
				family.addMeasurement(mx);
			
			// Add the children list if the portrait has one.
			long[] reflist = portrait.getChildrenList();
			if ( reflist != null )
				family.addChildrenList(reflist);
			
			return fnode;
		} 
		catch (Exception e) {
			// Any failure is printed to standard output and swallowed. The null return is the only
			// thing that signals it.
			e.printStackTrace(System.out);
		}
		
		return null;
    }
    
    /**
     * Returns the first portrait in the album. For cases where no portraits
     * are available, a null portrait is returned.
     * @return
     */
    @Override
    public IFamilyPortrait firstPortrait()
    {
    	return firstPortrait(getRoot());
    }
    
    /**
     * Returns the first portrait included in the given root node. 
     * @param root
     * @return
     */
    public IFamilyPortrait firstPortrait(Element root)
    {
    	Element fnode = getChildElement(root,"CCSI:familyPortrait");
    	// A missing portrait yields null rather than an exception.
    	if ( fnode == null ) return null;
    	
    	// This is a new wrapper over the existing element, so changes made through it land in this
    	// document.
    	IFamilyPortrait family = new FamilyPortrait(getDocument(),fnode);
    	return family;
    }
    
    /**
     * Provides access to an iterator that allows loops over the various
     * portraits included in the album. 
     * @return
     */
    @Override
    public Iterator<IFamilyPortrait> portraitIterator()
    {
    	return portraitIterator(getRoot());
    }
    
    /**
     * Provides access to an iterator that allows loops over the various
     * portraits included in the node. 
     * @return
     */
    public Iterator<IFamilyPortrait> portraitIterator(Element root)
    {
    	// The portraits are collected into a list first, so the iterator is a snapshot in document
    	// order. Removing through it does not touch the DOM, and portraits added later are not
    	// seen.
    	List<IFamilyPortrait> portraits = new ArrayList<IFamilyPortrait>();
    	
        for ( Node child = root.getFirstChild(); child != null; 
        	  child = child.getNextSibling() ) {
        	
        	if (   child.getNodeType() == Node.ELEMENT_NODE 
        		&& child.getNodeName().equals("CCSI:familyPortrait") ) 
        	{
        		FamilyPortrait family = new FamilyPortrait(getDocument(),(Element) child);
        		portraits.add(family);
        	}
        }
        
    	return portraits.iterator();
    }
    
    /**
     * Clears all of the family portraits from the data element.
     */
    public void clearFamilies()
    {
    	clearFamilies(getRoot());
    }
    
    /**
     * Clears the family portraits from the given root.
     * @param root
     */
    public void clearFamilies(Element root)
    {
        Node next;
        for ( Node child = root.getFirstChild(); child != null; 
    	  child = next ) {
			// Remember the sibling before a removal detaches the child
			next = child.getNextSibling();
		
			// Only familyPortrait elements are removed. The measurement node and any other
			// children stay.
			if (   child.getNodeType() == Node.ELEMENT_NODE 
				&& child.getNodeName().equals("CCSI:familyPortrait") ) 
			{
				root.removeChild(child);
			}
		}
    }

	//
	// Measurement functions
	//
	
	/**
	 * Add the given measurement to the album's measurement node, creating
	 * the node if it does not exist yet.
	 * @param feature
	 * @throws IllegalArgumentException
	 */
	public void addMeasurement(IQrstFeature feature)
			throws IllegalArgumentException
	{
		addMeasurement(getRoot(),feature);
	}

	/**
	 * Add the given measurement to the measurement node of the given root,
	 * creating the node if it does not exist yet.
	 * @param root
	 * @param feature
	 * @throws IllegalArgumentException
	 */
	public void addMeasurement(Element root, IQrstFeature feature)
			throws IllegalArgumentException
	{
    	//
		// Locate the ecg measurement node
		//
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		
		// Create it if it doesn't already exist
		if (mmxnode == null) {
			// A newly created measurement node is appended last, so later addPortrait calls insert
			// portraits ahead of it.
			mmxnode = createElement("CCSI:ecgMeasurements");
			root.appendChild(mmxnode);
		}

		// create the measurement wrapper and add the measurement
		Measurements mmx = new Measurements(getDocument(), mmxnode);
		mmx.addMeasurement(feature);

	}

	/**
	 * Add the given list of measurements to the album's measurement node,
	 * creating the node if it does not exist yet.
	 * @param features List of measurements
	 * @throws IllegalArgumentException 
	 */
	public void addMeasurement(IQrstFeatureList features)
			throws IllegalArgumentException
	{
		addMeasurement(getRoot(),features);
	}

	/**
	 * Add the given list of measurements to the measurement node of the given
	 * root, creating the node if it does not exist yet.
	 * @param root
	 * @param features List of measurements
	 * @throws IllegalArgumentException 
	 */
	public void addMeasurement(Element root, IQrstFeatureList features)
			throws IllegalArgumentException
	{
    	//
		// Locate the ecg measurement node
		//
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		
		// Create it if it doesn't already exist
		if (mmxnode == null) {
			mmxnode = createElement("CCSI:ecgMeasurements");
			root.appendChild(mmxnode);
		}

		// create the measurement wrapper and add the measurement
		Measurements mmx = new Measurements(getDocument(), mmxnode);
		mmx.addMeasurement(features);

	}

	/**
	 * Remove the given measurement type from the list if it is there.
	 * @param feature Measurement type to remove
	 * @throws IllegalArgumentException 
	 */
	public void removeMeasurement(IQrstFeature feature)
			throws IllegalArgumentException
	{
		removeMeasurement(getRoot(),feature);
	}
	
	/**
	 * Remove the given measurement type from the list if it is there.
	 * @param root
	 * @param feature Measurement type to remove
	 * @throws IllegalArgumentException 
	 */
	public void removeMeasurement(Element root, IQrstFeature feature)
			throws IllegalArgumentException
	{
		//
		// Locate the ecg measurement node
		//
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		// Nothing to remove when the album has no measurement node; this is not an error.
		if (mmxnode == null)
			return;

		// Otherwise, find the measurement in the XML
		Measurements mmx = new Measurements(getDocument(), mmxnode);
		// feature must not be null, since its id is read here.
		mmx.removeMeasurement(feature.getID());
	}

	/**
	 * Removes the given measurement feature list from the signal 
	 * measurements.
	 * @param features
	 * @throws IllegalArgumentException
	 */
	public void removeMeasurement(IQrstFeatureList features)
			throws IllegalArgumentException
	{
		removeMeasurement(getRoot(),features);
	}
	
	/**
	 * Removes the given measurement feature list from the signal 
	 * measurements.
	 * @param root
	 * @param features
	 * @throws IllegalArgumentException
	 */
	public void removeMeasurement(Element root, IQrstFeatureList features)
			throws IllegalArgumentException
	{
		//
		// Locate the ecg measurement node
		//
		Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
		if (mmxnode == null)
			return;

		// Otherwise, find the measurement in the XML
		Measurements mmx = new Measurements(getDocument(), mmxnode);

		// Remove all matching features in the list
		for (String id : features.getIDs()) {
			mmx.removeMeasurement(id);
		}
	}

	/**
	 * Return a list of all measurements included with the file, including
	 * the family measurements. If there are none, the list is empty.
	 * @return The measurement list
	 */
	@Override
	public IQrstFeatureList getMeasurements()
	{
		return getMeasurements(getRoot());
	}
	
	/**
	 * Return a list of all measurements included with the file, including
	 * the family measurements. If there are none, the list is empty.
	 * @return The measurement list
	 */
	public IQrstFeatureList getMeasurements(Element root)
	{
    	//
		// Locate the ecg measurement node
		//
    	Element mmxnode = getChildElement(root,"CCSI:ecgMeasurements");
		// A fresh list is always returned, empty when there are no measurements at all, never
		// null.
		IQrstFeatureList mx = new QrstFeatureList();

		if ( mmxnode != null ) {
			Measurements mmx = new Measurements(getDocument(),mmxnode);
			IQrstFeatureList tmx = mmx.getMeasurements();
			// Album-level measurements come first, then each portrait's in document order.
			if ( tmx != null ) mx.add(tmx);
		}

		//
		// Make sure to include the family measurements as well.
		//
       	Iterator<IFamilyPortrait> it = portraitIterator(root);
		while (it.hasNext()) {
			IFamilyPortrait family = it.next();
			IQrstFeatureList tmx = family.getMeasurements();
			if ( tmx != null ) mx.add(tmx);
		}

		return mx;
	}
	
	/**
	 * Returns the measurements from the dominant (first) family. If there
	 * is no family portrait, this method returns null.
	 * @return The measurement list
	 */
	public IQrstFeatureList getDominantMeasurements()
	{
		return getDominantMeasurements(getRoot());
	}
	
	/**
	 * Returns the measurements from the dominant (first) family. If there
	 * is no family portrait, this method returns null.
	 * @return The measurement list
	 */
	public IQrstFeatureList getDominantMeasurements(Element root)
	{
		//
		// Locate the family portrait node
		//
		Element fnode = getChildElement(root, "CCSI:familyPortrait");
		// Dominant means the first familyPortrait child in document order. With no portrait this
		// returns null, unlike getMeasurements, which returns an empty list.
		if (fnode == null)
			return null;
		
		FamilyPortrait family = new FamilyPortrait(getDocument(),fnode);
		return family.getMeasurements();
	}
	
	/**
	 * Placeholder for running portrait analysis on every portrait in the
	 * album; currently does nothing.
	 * @throws IllegalArgumentException
	 * @throws InsufficientDataException
	 * @throws IncompleteServiceException 
	 */
	public void applyAnalysis(IAlgorithmLookupService serviceprovider) 
			throws IllegalArgumentException, 
	   			   InsufficientDataException,
	               IncompleteServiceException,
	               AlgorithmExecutionException
    {
		   // Not implemented
    }

	/**
	 * Placeholder for running portrait analysis on a specific family;
	 * currently does nothing.
	 * @param serviceprovider - algorithm lookup service provider
	 * @param family_index - family index
	 * @throws IllegalArgumentException
	 * @throws InsufficientDataException
	 * @throws IncompleteServiceException
	 * @throws AlgorithmExecutionException 
	 */
	public void applyAnalysis(IAlgorithmLookupService serviceprovider, int family_index) throws IllegalArgumentException, 
	   			   																					InsufficientDataException,
	               																					IncompleteServiceException,
	               																					AlgorithmExecutionException
    {
		   // Not implemented
    }
	
	/**
	 * Placeholder for running portrait analysis on all families of a specific
	 * annotation; currently does nothing.
	 * @param serviceprovider - algorithm lookup service provider
	 * @param annotation - portrait annotation
	 * @throws IllegalArgumentException
	 * @throws InsufficientDataException
	 * @throws IncompleteServiceException
	 * @throws AlgorithmExecutionException
	 */
	public void applyAnalysis(IAlgorithmLookupService serviceprovider, char annotation) throws IllegalArgumentException, 
	   			   																					InsufficientDataException,
	               																					IncompleteServiceException,
	               																					AlgorithmExecutionException
    {
		   // Not implemented
    }
	
	/**
	 * Placeholder for running a caliper analysis on families with the given
	 * annotation; currently does nothing.
	 * @param caliper - a digital caliper object.
	 * @param annotation - portrait annotation
	 * @throws IllegalArgumentException
	 * @throws InsufficientDataException
	 * @throws IncompleteServiceException
	 * @throws AlgorithmExecutionException
	 */
	public void applyAnalysis(IAlgorithmObject caliper, String annotation) throws IllegalArgumentException, 
	   			   																InsufficientDataException,
	               																IncompleteServiceException,
	               																AlgorithmExecutionException
    {
		   // Not implemented
    }

	/**
	 * Returns the beat annotations built from the children of every family
	 * portrait, sorted by beat time. If there are no children, the list
	 * has no entries.
	 * @return The beat annotation list
	 */
	public IBeatAnnotationList getBeatAnnotations()
	{
		return getBeatAnnotations(getRoot());
	}
	
	/**
	 * Returns the beat annotations built from the children of every family
	 * portrait, sorted by beat time. If there are no children, the list
	 * has no entries.
	 * @return The beat annotation list
	 */
	public IBeatAnnotationList getBeatAnnotations(Element root)
	{
		// The result is never null; with no portraits it holds no entries.
		BeatAnnotationList list = new BeatAnnotationList();

        // List of beats to be sorted by time
		TreeMap<Long,IBeatAnnotation> beat_list = new TreeMap<Long,IBeatAnnotation>(new BeatTimeComparator());
		
		//
		// For each of the portraits, build the beat list from the child
		// references of the family.
		//
    	Iterator<IFamilyPortrait> it = portraitIterator(root);
		while (it.hasNext()) {
			IFamilyPortrait family = it.next();
			long[] child_list = family.getChildrenList();
			for (int j = 0; j < child_list.length; j++) {
				BeatAnnotation beat_annot = new BeatAnnotation(child_list[j],family.getFamilyAnnotation());
				// The map keeps one annotation per key. When two families list children under keys
				// the comparator treats as equal, the family iterated last wins.
				beat_list.put(new Long(child_list[j]),beat_annot);
			}
		}
		
		// Add each of the sorted annotations to the beat list
		for (Map.Entry<Long,IBeatAnnotation> entry : beat_list.entrySet()) {
			// Entries come out in the comparator's order, and that order becomes the order of the
			// returned list.
			list.add(entry.getValue());
		}
		
		return (IBeatAnnotationList) list;
	}
}
