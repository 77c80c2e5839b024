package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.ITemplateBeat;
import com.norrador.util.TextUtil;
import com.norrador.xml.datamodel.XMLDataModel;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The TemplateBeat class stores an averaged template beat as comma separated
 * sample values in the text of its root element, together with the AOD width
 * and the adjustment width attributes.
 * 
 */
public class TemplateBeat extends XMLDataModel implements ITemplateBeat
{
	private static final long serialVersionUID = 1L;

	//
    // XML Node Names
    //
    final String TEMPLATE_ROOTNAME = "CCSI:templateData";

    /**
     * Default constructor for the template beat.
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public TemplateBeat() throws IllegalArgumentException, ParserConfigurationException
    {
    	this("CCSI:templateData");
    }
    
    /**
     * Constructor for the template beat. Note that the given root name is
     * not used; the data model is created with a CCSI:templateData root. 
     * @param rootname
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public TemplateBeat(String rootname) throws IllegalArgumentException, ParserConfigurationException
    {
    	super("CCSI:templateData");
    	
	    setPublicID("-//CCSI//DTD CCSI:leadData//EN");
	    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
	    setDefaultServiceProviders();
	    
	    // Both widths start at 0 here. The DOM-only constructors write neither attribute, so their
	    // getters return -1 until a width is set.
	    addAttribute(getRoot(),"AODWIDTH","0");
	    addAttribute(getRoot(),"ADJWIDTH","0");
    }

    /**
     * Constructor that uses an existing DOM to create the template data node.
     * @param doc
     * @throws IllegalArgumentException
     */
    public TemplateBeat(Document doc) throws IllegalArgumentException
    {
    	// No width attributes or data are written, so an existing root keeps what it already
    	// holds.
    	super(doc);
	    setDefaultServiceProviders();
    }
    
    /**
     * Constructor that uses an existing DOM with a specified root element.
     * @param doc
     * @param root
     * @throws IllegalArgumentException
     */
    public TemplateBeat(Document doc, Element root) throws IllegalArgumentException
    {
    	super(doc,root);
	    setDefaultServiceProviders();
    }
    
    /**
     * Constructor that uses the passed signal data to create the template
     * data node.
     * @param signal
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public TemplateBeat(int[] signal) throws IllegalArgumentException, 
    					     				 ParserConfigurationException
    {
    	// Both widths default to 0.
    	this(signal,0,0);
    }
    
    /**
     * Constructor that uses the passed signal data and associated area of
     * disagreement width and the adjusted beat width.
     * @param signal
     * @param aodwidth
     * @param adjustwidth
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public TemplateBeat(int[] signal, int aodwidth, int adjustwidth) throws IllegalArgumentException, 
    					     												ParserConfigurationException
    {
    	this("CCSI:templateData",signal,aodwidth,adjustwidth);
    }
    
    /**
     * Constructor that uses the passed signal data and associated area of
     * disagreement width and the adjusted beat width.
     * @param rootname
     * @param signal
     * @param aodwidth
     * @param adjustwidth
     * @throws IllegalArgumentException
     * @throws ParserConfigurationException
     */
    public TemplateBeat(String rootname, int[] signal, int aodwidth, int adjustwidth) throws IllegalArgumentException, 
    					     												                     ParserConfigurationException
    {
    	// There is no null check on signal here. A null reaches setData, which throws
    	// IllegalArgumentException.
    	super(rootname);
    	
	    setPublicID("-//CCSI//DTD CCSI:leadData//EN");
	    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
	    
	    initialize(signal,aodwidth,adjustwidth);
    }
    
    /**
     * Constructor that uses an existing DOM to create the template data node.
     * @param doc
     * @param rootname
     * @param signal
     * @throws IllegalArgumentException
     */
    public TemplateBeat(Document doc, String rootname, int[] signal) throws IllegalArgumentException
    {
    	this(doc,rootname,signal,0,0);
    }
    
    /**
     * Creates an element named rootname in doc and uses it as the root. doc.createElement does not
     * attach it to the tree.
     */
    public TemplateBeat(Document doc, String rootname, int[] signal, int aodwidth, int adjustwidth) throws IllegalArgumentException
    {
    	this(doc,doc.createElement(rootname),signal,aodwidth,adjustwidth);
    }
    
    /**
     * Constructor that uses an existing DOM to create the template data node.
     * @param doc
     * @param root
     * @param signal
     * @throws IllegalArgumentException
     */
    public TemplateBeat(Document doc, Element root, int[] signal) throws IllegalArgumentException
    {
    	this(doc,root,signal,0,0);
    }
    
    /**
     * Constructor with an explicit root element. The signal is checked only after the superclass
     * has taken the root.
     */
    public TemplateBeat(Document doc, Element root, int[] signal, int aodwidth, int adjustwidth) throws IllegalArgumentException
    {
    	super(doc,root);
    	if ( signal == null ) {
    		throw new IllegalArgumentException("TemplateBeat::constructor - null data");
    	}
    	
    	initialize(signal,aodwidth,adjustwidth);
    }
    
    /**
     * Shared by the signal constructors. It writes both width attributes before the data, so a
     * null signal that reaches setData leaves the widths already written.
     */
    private void initialize(int[] signal, int aodwidth, int adjustwidth)
    {
	    setDefaultServiceProviders();
	    
	    // For example, aodwidth 25 is stored as AODWIDTH="25".
	    addAttribute(getRoot(),"AODWIDTH","" + aodwidth);
	    addAttribute(getRoot(),"ADJWIDTH","" + adjustwidth);
	    
	    setData(signal);
    }
    
	//
    // ========== Data Model Methods ============
    //
    
    /**
     * No analysis is performed by this data model.
     */
    @Override
    public void analyzeData()
    {
    	//
    	// NO ANALYSIS FOR TEMPLATE BEAT - JUST AVERAGING
    	//
    }

	/**
	 * Every constructor calls this, so an override runs before any subclass fields are
	 * initialized.
	 */
	protected void setDefaultServiceProviders()
	{
    	//
    	// NO DEFAULT PROVIDERS - JUST AVERAGING
    	//
	}

	/**
	 * Sets the point in the beat prior to the R of the Beat where the Area of 
	 * Disagreement (AOD) begins.
	 * @param w
	 */
	public void setAODWidth(int w)
	{
            // Overwrites any existing value. There is no range check, so negative widths are
            // stored as given.
            addAttribute(getRoot(),"AODWIDTH","" + w);
	}
	
	/**
	 * Returns the beat width to the start of the Area of 
	 * Disagreement (AOD). A return of -1 indicates the value
	 * is missing or unreadable.
	 * @return the AOD width
	 */
	public int getAODWidth()
	{
		return getAODWidth(getRoot());
	}
	
	/**
	 * Returns the beat width to the start of the Area of 
	 * Disagreement (AOD). A return of -1 indicates the value
	 * is missing or unreadable.
	 * @return the AOD width
	 */
	public int getAODWidth(Element root)
	{
        int aodwidth;
        try {
            // A width stored as -1 reads back exactly like a missing or unreadable one.
            aodwidth = Integer.parseInt(getAttributeValue(root,"AODWIDTH"));
        } 
        catch (Exception e) {
            aodwidth = -1;
        }        

        return aodwidth;
	}

	/**
	 * Set the width on which the alignment of the template is adjusted. 
	 * Note that this value indicates the number of samples prior to the 
	 * R of the template from which samples were used to create the template. 
	 * @param w adjustment window width
	 */
	public void setAdjustWidth(int w)
	{
        addAttribute(getRoot(),"ADJWIDTH","" + w);	
	}
	
	/**
	 * Returns the number of samples prior to the R of the template from which 
	 * samples were used to create the template. A return of -1 indicates the
	 * value is missing or unreadable.
	 * @return adjustment window width
	 */
	public int getAdjustWidth()
	{
		return getAdjustWidth(getRoot());
	}
	
	/**
	 * Returns the number of samples prior to the R of the template from which 
	 * samples were used to create the template. A return of -1 indicates the
	 * value is missing or unreadable.
	 * @return adjustment window width
	 */
	public int getAdjustWidth(Element root)
	{
        int wadjust;
        try {
            // As with the AOD width, a stored -1 cannot be told apart from a missing or unreadable
            // value.
            wadjust = Integer.parseInt(getAttributeValue(root,"ADJWIDTH"));
        } 
        catch (Exception e) {
            wadjust = -1;
        }        

        return wadjust;
	}

	/**
	 * Set the template data. The template data represents the result
	 * of averaging all templates in a beat cluster.
	 * @param data
	 */
	public void setData(int[] data) throws IllegalArgumentException
	{
		if ( data == null ) {
    		throw new IllegalArgumentException("TemplateBeat::setData - null template data");
		}
		
		// Find the root node where the data is to be set.
		Element root = getRoot();
		
		// Create a string buffer that will be used to add the data to a single
		// text node on the root node.
		StringBuffer datastr = new StringBuffer(4*data.length);
		// The first value is written without a separator and every later one with a leading comma,
		// so {12, -3, 40} becomes "12,-3,40" and an empty array an empty text. The capacity of four
		// characters per value is only a starting size; longer text grows the buffer.
		if (data.length > 0)
			datastr.append(data[0]);
		for (int i = 1; i < data.length; i++) 
		{
			datastr.append("," + data[i]);
		}

		// Set the text node with all of the data on the root node, replacing any earlier one.
		replaceTextElement(root,datastr.toString());
	}
	
	/**
	 * Returns the template data stored in the root text, or null if there
	 * is none. Values that cannot be parsed are returned as 0.
	 * @return the template data
	 */
	public int[] getData()
	{
		// Pull the text element for the root node where the beat data
		// is found.
		Element root = getRoot();
		String datastr = getTextElementValue(root);
		// No text on the root, or an empty one as an empty template stores, yields null, not an
		// empty array, the same as the empty template reads once it is saved and loaded.
		if ( datastr == null || datastr.length() == 0 ) return null;

		// Extract all of the data points from the huge chunk of text.
		List<String> datapts = TextUtil.parseString(datastr,",");
		// The array has one slot per token, so every value keeps its position.
		int[] data = new int[datapts.size()];
		
		for (int i = 0; i < datapts.size(); i++) {
			try {
				data[i] = Integer.parseInt(datapts.get(i));
			} catch (Exception e) {
				// A token that is not an int, such as x, is stored as 0 instead of failing the
				// whole read.
				data[i] = 0;
			}
		}
		
		return data;
	}
	
    /**
     * Determines whether the given name is an acceptable root for this data
     * model. A template beat must have a CCSI:templateData name.
     * @param rootname
     * @return
     * @throws IllegalArgumentException
     */
    @Override
	protected boolean isValidRoot(String rootname) throws IllegalArgumentException
    {
	    if ( rootname == null ) {
	    	throw new IllegalArgumentException("TemplateBeat::isValidRoot - null root name");
	    }
    	
	    // Only CCSI:templateData is accepted, compared exactly with its prefix.
	    return rootname.equals(TEMPLATE_ROOTNAME);
    }
    
    /**
     * Determines whether the given root node is an acceptable root for this data
     * model. A template beat must have a CCSI:templateData name.
     * @param root
     * @return
     * @throws IllegalArgumentException
     */
    @Override
	protected boolean isValidRoot(Element root) throws IllegalArgumentException
    {
	    if ( root == null ) {
	    	throw new IllegalArgumentException("TemplateBeat::isValidRoot - null root node");
	    }
    	
	    return (root.getNodeName()).equals(TEMPLATE_ROOTNAME);
    }
    
    /**
     * Returns the valid root name for this data model, which is 
     * CCSI:templateData.
     * @return
     */
    @Override
	protected String getValidRootName()
    {
    	return TEMPLATE_ROOTNAME;
    }

	//
    // ========= TEST DRIVER ================
    //
    public static void main(String[] args)
    {
    }

}
