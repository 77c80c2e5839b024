package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.IBeatAnnotationList;
import com.norrador.ecg.IEcgLead;
import com.norrador.ecg.IEcgQA;
import com.norrador.ecg.IFamilyAlbum;
import com.norrador.ecg.IFamilyPortrait;
import com.norrador.ecg.analysis.IAlgorithmService;
import com.norrador.ecg.exceptions.AlgorithmExecutionException;
import com.norrador.ecg.exceptions.ECGDataNotAvailableException;
import com.norrador.ecg.exceptions.InsufficientDataException;
import com.norrador.ecg.util.LeadPositionLookup;
import com.norrador.math.IPoint3D;
import com.norrador.math.Point3D;
import com.norrador.measurements.IQrstFeatureList;
import com.norrador.signalprocess.ISignalProcessAlgorithm;
import com.norrador.util.DataElement;
import com.norrador.util.Formatter;
import com.norrador.util.IDataElement;
import com.norrador.xml.io.XMLWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* The ECGLead class encapsulates the data of a single ECG lead.
* It supports the methods to read and write XML representations of
* this data.
*
*/
public class ECGLead
    extends ECGSignal
    implements IEcgLead
{
    private static final long	serialVersionUID = 1L;
    final String ECGLEAD_ROOTNAME = "CCSI:leadData"; 

    /**
    * Constructor
    *
    * @exception IllegalArgumentException rootname is invalid
    * @exception ParserConfigurationException could not instantiate a 
    *                   DOM Document object for this object
    */
    public ECGLead()
        throws IllegalArgumentException, ParserConfigurationException
    {
        // The root name is fixed to "CCSI:leadData", the only name isValidRoot accepts.
        this ( "CCSI:leadData" );
    }

    /**
    * Constructor that takes the root node name as input
    *
    * @param root the root node name (the lead data root name is always used)
    * @exception IllegalArgumentException rootname is invalid
    * @exception ParserConfigurationException could not instantiate a 
    *                   DOM Document object for this object
    */
    public ECGLead(String root)
        throws IllegalArgumentException, ParserConfigurationException
    {
        // The root argument is ignored, and the lead always uses "CCSI:leadData".
        super( "CCSI:leadData" );
        setPublicID( "-//CCSI//DTD CCSI:leadData//EN" );
        setSystemID( "http://localhost/xml-dtd/ccsiecg.dtd" );
        setDefaultServiceProviders();
    }

    /** 
    * Constructor that takes a DOM Document object that contains a
    * DOM of a ECGLead
    *
    * @param doc the DOM Document object
    */
    public ECGLead ( Document doc )
        throws IllegalArgumentException
    {
        // This wraps existing content, so no data is set and no analysis is run here.
        super( doc );
        setDefaultServiceProviders();
    }

    /** 
    * Constructor that takes the DOM Document reference to which this lead
    * will be read/written
    * @param doc DOM Document 
    * @param root root node for this data in the Document 
    *               (set if non null)
    */
    public ECGLead ( Document doc, Element root )
        throws IllegalArgumentException
    {
        super( doc, root );
        setDefaultServiceProviders();
    }

   
    /** 
    * Constructor 
    * @param leadid the lead label
    * @param data signal data points for this lead
    * @param comments comments about this lead
    *
    * @exception IllegalArgumentException - null input
    * @exception ParserConfigurationException could not instantiate a 
    *                   DOM Document object for this object
    */
    public ECGLead ( String leadid, int[] data, String comments )
        throws IllegalArgumentException, ParserConfigurationException
    {
        // Defaults are 500 samples per second and 5 microvolts per LSB.
        this( leadid, data, 500, 5, comments );
    }

    /** 
    * Constructor 
    * @param leadid the lead label
    * @param data signal data points for this lead 
    * @param samplerate samples/second
    * @param resolution microvolt/lsb 
    * @param comments comments about this lead
    *
    * @exception IllegalArgumentException - null input
    * @exception ParserConfigurationException could not instantiate a 
    *                   DOM Document object for this object
    */
    public ECGLead ( String leadid, int[] data, 
                         int samplerate, int resolution, String comments )
        throws IllegalArgumentException, ParserConfigurationException
    {
        // Samples default to the "DEFAULT" format with a comma delimiter.
        this ( "CCSI:leadData", leadid, data, samplerate, resolution, comments,
                 "DEFAULT", "," );
    }

    /** 
    * Constructor 
    * @param root the root node name
    * @param leadid the lead label
    * @param data signal data sample values for this lead 
    * @param samplerate samples/second
    * @param resolution microvolt/lsb
    * @param comments text comments associated with this signal 
    * @param comp_fmt encoding format for samples in XML output stream
    * @param ldelim delimiter char(s) for encoding format
    *
    * @exception IllegalArgumentException - null input
    * @exception ParserConfigurationException could not instantiate a 
    *                   DOM Document object for this object
    */
    public ECGLead ( String root, String leadid, int[] data, 
                         int samplerate, int resolution, String comments,
                         String comp_fmt, String ldelim )
        throws IllegalArgumentException, ParserConfigurationException
    {
        // Unlike the one-argument constructor, the given root name is passed on here.
        super ( root );
        if ( leadid == null )
            throw new IllegalArgumentException 
                               ("ECGLead::constructor - null lead id");
        setPublicID( "-//CCSI//DTD CCSI:leadData//EN" );
        setSystemID( "http://localhost/xml-dtd/ccsiecg.dtd" );
        initialize ( leadid, data, samplerate, resolution, 
                     comments, comp_fmt, ldelim );
    }

    /** 
    * Constructor 
    * @param doc DOM doc reference to hold this data
    * @param root the name to give the data 
    * @param leadid the lead label
    * @param data signal data points for this lead 
    * @param comments comments about this lead
    *
    * @exception IllegalArgumentException - null input
    */
    public ECGLead ( Document doc, String root, String leadid, int[] data, 
                         String comments )
        throws IllegalArgumentException
    {
        this ( doc, root, leadid, data, 500, 5, comments );
    }

    /** 
    * Constructor 
    * @param doc DOM doc reference to hold this data
    * @param root the name to give the data 
    * @param leadid the lead label
    * @param data signal data points for this lead 
    * @param samplerate samples/second
    * @param resolution microvolt/lsb 
    * @param comments comments about this lead
    *
    * @exception IllegalArgumentException - null input
    */
    public ECGLead ( Document doc, String root, String leadid, int[] data, 
                         int samplerate, int resolution, String comments  )
        throws IllegalArgumentException
    {
        this ( doc, root, leadid, data, samplerate, resolution, comments, 
                   "DEFAULT", "," );
    }

    /** 
    * Constructor 
    * @param doc DOM doc reference to hold this data
    * @param root the name to give the data 
    * @param leadid the lead label
    * @param data signal data sample values for this lead 
    * @param samplerate samples/second
    * @param resolution microvolt/lsb
    * @param comments text comments associated with this signal 
    * @param comp_fmt encoding format for samples in XML output stream
    * @param ldelim delimiter char(s) for encoding format
    *
    * @exception IllegalArgumentException - null input
    */
    public ECGLead ( 
                        Document doc, String root, 
                        String leadid, int[] data, 
                        int samplerate, int resolution, String comments,
                        String comp_fmt, String ldelim
                   )
        throws IllegalArgumentException
    {
        // The root element is created from doc, so doc must not be null.
        this ( doc, doc.createElement(root), 
                   leadid, data, samplerate, resolution, comments, 
                   comp_fmt, ldelim );
    }

    /** 
    * Constructor 
    * @param doc DOM doc reference to hold this data
    * @param root node root in the DOM for the lead 
    * @param leadid the lead label
    * @param data signal data sample values for this lead 
    * @param comments text comments associated with this signal 
    *
    * @exception IllegalArgumentException - null input
    */
    public ECGLead ( Document doc, Element root, 
                        String leadid, int[] data, String comments
                   )
        throws IllegalArgumentException
    {
        this ( doc, root, leadid, data, 500, 5, comments );
    }

    /** 
    * Constructor 
    * @param doc DOM doc reference to hold this data
    * @param root node root in the DOM for the lead 
    * @param leadid the lead label
    * @param data signal data sample values for this lead 
    * @param samplerate the sampling rate (samples/second)
    * @param resolution the resolution (uv/lsb) of the signal data
    * @param comments text comments about this lead
    *
    * @exception IllegalArgumentException - null input
    */
    public ECGLead ( Document doc, Element root, 
                         String leadid, int[] data, 
                         int samplerate, int resolution, String comments  )
        throws IllegalArgumentException
    {
        this ( doc, root, leadid, data, samplerate, resolution, comments, 
                   "DEFAULT", "," );
    }

    /** 
    * Constructor
    * @param doc DOM doc reference to hold this data
    * @param root node root in the DOM for the lead 
    * @param leadid the lead label
    * @param data signal data sample values for this lead 
    * @param samplerate the sampling rate (samples/second)
    * @param resolution the resolution (uv/lsb) of the signal data
    * @param comments text comments about this lead
    * @param comp_fmt encoding format for samples in XML output stream
    * @param ldelim delimiter char(s) for encoding format
    *
    * @exception IllegalArgumentException - null input
    */
    public ECGLead ( 
                        Document doc, Element root, 
                        String leadid, int[] data, 
                        int samplerate, int resolution, String comments, 
                        String comp_fmt, String ldelim
                   )
        throws IllegalArgumentException
    {
        // Unlike the constructor taking a root name alone, this one sets no public or system ID.
        super ( doc, root );
        if ( leadid == null )
            throw new IllegalArgumentException 
                              ("ECGLead::constructor - null lead id");
        initialize ( leadid, data, samplerate, resolution, 
                         comments, comp_fmt, ldelim );
    }

    //****************************************
    // Set the lead attributes, position and data,
    // then run the analysis
    //****************************************
    private void initialize ( String leadid, int[] data, 
                              int samplerate, int resolution, String comments,
                              String comp_fmt, String ldelim )
    {
        // Service providers must be registered before analyzeData looks up the QA estimator class
        // name.
        setDefaultServiceProviders();
        // The ID attribute is what getLeadLabel reads back.
        addAttribute( getRoot(), "ID", leadid );
        // DESCRIPTION is written only for non-null comments, so a lead may have none.
        if ( comments != null )
        {
            addAttribute( getRoot(), "DESCRIPTION", comments );
        }
        try
        {
            // Any failure of the label lookup, such as a label with no known position, falls back
            // to the origin (0, 0, 0) instead of failing construction.
            setLeadPosition( leadid );
        }
        catch ( Exception err )
        {
            // This means that there isn't a position defined 
            // for the label
            setLeadPosition( 0.0, 0.0, 0.0 );
        }
        // Set the data and analyse
        setData ( data, samplerate, resolution, comp_fmt, ldelim );
        // analyzeData must run after setData, because generateLeadQA reads the samples, rate and
        // resolution back from the signalData node just written.
        analyzeData();
    }

    //**************************************************
    //   Set default service provider classes
    //**************************************************
    protected void setDefaultServiceProviders()
    {
        super.setDefaultServiceProviders();
        // This key is the one analyzeData reads to pick the QA estimator. It is added after the
        // parent's defaults.
        addServiceProvider(
                "ecg.analysis.service.classname.qa.estimator",
                "com.norrador.ecg.signalprocess.ECGNoiseEstimator" );
    }
    

    /**
    * Add signal data to this structure
    *
    * @param data array of sample values
    * @param samplerate - samples/second
    * @param resolution - microvolt/lsb
    * @param comp_fmt encoding format for samples in XML output stream
    * @param ldelim delimiter char(s) for encoding format
    *
    * @exception IllegalArgumentException
    */
    protected void setData ( int[] data, int samplerate, int resolution,
                                String comp_fmt, String ldelim )
        throws IllegalArgumentException
    {
        // Only null is rejected. An empty array is accepted and recorded with NUMSAMPLES "0".
        if ( data == null )
            throw new IllegalArgumentException 
                              ("ECGLead::setData - null signal data");
        System.out.println( "ECG comp format " + comp_fmt );
        // Do I have existing data
        Element old_signal = getChildElement ( getRoot(), "CCSI:signalData" );
        // A fresh signalData element is always built. An existing one is replaced in its position
        // rather than a second one being added.
        Element signal = createElement ( "CCSI:signalData" );
        addAttribute( signal, "FORMAT", comp_fmt );
        addAttribute( signal, "DELIMITER", ldelim );
        addAttribute
             ( signal, "RESOLUTION", "" + resolution );
        addAttribute
             ( signal, "RESOLUTION_UNITS", "uV/LSB" );
        addAttribute( signal, "SAMPLERATE", "" + samplerate );
        addAttribute( signal, "SAMPLERATE_UNITS", "sps" );
        // Example: 5000 samples at 500 sps give NUMSAMPLES "5000" and SAMPLERATE "500", ten
        // seconds of signal.
        addAttribute( signal, "NUMSAMPLES", "" + data.length );
        setSignalData( signal, data );
        // If this is to replace the original one, see if it exists has a child
        // if it does, replace it with the new one
        if ( old_signal == null )
        {
            getRoot().appendChild(signal);
        }
        else
        {
            getRoot().replaceChild( signal, old_signal );
        }
    }

    //**********************************************************
    // Set the lead position from the position known for the label
    //**********************************************************
    protected void setLeadPosition(String label)
        throws IllegalArgumentException
    {
        IPoint3D loc = LeadPositionLookup.lookupLeadPosition( label );
        setLeadPosition( loc.getX(), loc.getY(), loc.getZ() );
    }

    //**********************************************************
    // Set the XYZ lead position
    //**********************************************************
    protected void setLeadPosition(double x, double y, double z )
    {
        // The position node is created once and put first among the root's children. Later calls
        // only overwrite its XPOS, YPOS and ZPOS attributes.
        Element pnode = getElement("CCSI:leadPosition");
        if ( pnode == null )
        {
            pnode = createElement("CCSI:leadPosition");
            // Make this the first child
            Element root = getRoot();
            Node fchild = root.getFirstChild();
            if ( fchild == null )
                root.appendChild ( pnode );
            else
                root.insertBefore( pnode, fchild );
        }
        // Coordinates are written with Java's double formatting, so 0 becomes "0.0".
        addAttribute( pnode, "XPOS", "" + x );
        addAttribute( pnode, "YPOS", "" + y );
        addAttribute( pnode, "ZPOS", "" + z );
    }

    //**********************************************************
    //  Only allow the XML root element to be tagged as leadData
    //**********************************************************
    protected boolean isValidRoot(String rootname)
         throws IllegalArgumentException
    {
         if ( rootname == null )
             throw new IllegalArgumentException (
                       "ECGLead::isValidRoot - null root name" ); 
         // The match is exact and includes the "CCSI:" prefix.
         return rootname.equals("CCSI:leadData");
    }

    //**********************************************************
    //  Only allow the XML root element to be tagged as leadData
    //**********************************************************
    protected boolean isValidRoot(Element root)
         throws IllegalArgumentException
    {
         if ( root == null )
             throw new IllegalArgumentException (
                       "ECGLead::isValidRoot - null root node" ); 
         // getNodeName returns the qualified name, so the prefix must match as well.
         return root.getNodeName().equals("CCSI:leadData");
    }

    //**********************************************************
    //  Only allow the XML root element to be tagged as leadData
    //**********************************************************
    protected String getValidRootName()
    {
         return "CCSI:leadData";
    }

    /*************************************************************
    * Analyze the signal recorded by this
    ***************************************************************/
    public void analyzeData()
    {
        try 
        {
            // Any failure in QA generation is logged and swallowed, so the lead is still built
            // even when no ecgQA node is produced.
            generateLeadQA 
                   ( getServiceProvider("ecg.analysis.service.classname.qa.estimator") );
        }
        catch ( Exception e )
        {
            e.printStackTrace(System.out);
            System.out.println("ECGLead::analyzeData - Error analyzing this data");
        }
    }

    //********************************************
    // Generate the quality assessment scores for 
    // this lead signal
    //********************************************
    private void generateLeadQA(String qa_classname)
        throws ClassNotFoundException, ECGDataNotAvailableException 
    {
        // With no estimator class name registered, the lead simply gets no QA node.
        if ( qa_classname == null )
        {
            System.out.println( "No QA algorithm available - returning" );
            return;
        }
        Element signal = getElement("CCSI:signalData");
        if ( signal == null )
        {
            throw new ECGDataNotAvailableException
                       ("ECGLead::generateLeadQA - signal node not found");
        }
        ISignalProcessAlgorithm alg = null;
        try
        {
            // The class is loaded by name and needs an accessible no-argument constructor. Any
            // failure to load, construct or cast it is reported as ClassNotFoundException.
            alg = (ISignalProcessAlgorithm )
                   Class.forName( qa_classname ).newInstance();
        }
        catch ( Exception err )
        {
            throw new ClassNotFoundException
                      ("ECGSignal::generateLeadQA - QA algorithm instantiation error "
                       + qa_classname);
        }
        // Set the processing parameters
        alg.setProperty( "ecg.signal.samplerate", getAttributeValue(signal,"SAMPLERATE") );
        alg.setProperty( "ecg.signal.resolution", getAttributeValue(signal,"RESOLUTION") );
        Map<String, IDataElement> qa = alg.execute( getSignalData(signal) );
        alg = null;
        // Take the data and generate the XML nodes
        setQANode ( qa );
    }

    //**********************************************************
    // Set the 'ecgQA' child node in the ECG data represention 
    //**********************************************************
    private void setQANode( Map<String, IDataElement> qa )
    {
        if ( qa == null )
        {
           System.out.println( "ECGSignal::setQANode - NULL QA data" );
           return;
        }
        Element old_qanode = getElement("CCSI:ecgQA");
        Element qanode = createElement("CCSI:ecgQA");

        //***********************************************************
        // Set the global estimator 
        //***********************************************************
        Double qadata = (Double )qa.get( "ecg.signal.qa.global" ).getDataObject();
        if ( qadata == null )
            qanode.setAttribute ("GLOBAL_QA", "-1.0" );
        else
            qanode.setAttribute ("GLOBAL_QA", qadata.toString() );
        qadata = (Double )qa.get( "ecg.signal.qa.strength" ).getDataObject();
        if ( qadata == null )
            qanode.setAttribute ("SIGNAL_STRENGTH", "-1.0" );
        else
            qanode.setAttribute ("SIGNAL_STRENGTH", qadata.toString() );

        qadata = (Double )qa.get( "ecg.signal.qa.strength.hifreq" ).getDataObject();
        if ( qadata == null )
            qanode.setAttribute ("HIFREQ_STRENGTH", "-1.0" );
        else
            qanode.setAttribute ("HIFREQ_STRENGTH", qadata.toString() );
    
        //***********************************************************
        // Write the strength by segment data 
        //***********************************************************
        Double trendlen =  (Double )qa.get("ecg.signal.qa.trend.length").getDataObject();
        String trendunits = (String) qa.get("ecg.signal.qa.trend.units").getDataObject();
         
        List<Double> trenddata = (List<Double>) qa.get("ecg.signal.qa.strength.trend").getDataObject();
        Element trendnode = createQATrendNode ( trenddata, "CCSI:signalEnergy" );
        // The trend nodes are appended in a fixed order: signalEnergy, highFreqQA, blwQA, snrQA.
        qanode.appendChild(trendnode);
        if ( trendlen == null )
             trendnode.setAttribute ("SEGMENT_LENGTH", "0.0" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH", trendlen.toString() );
        if ( trendunits == null )
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", "" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", trendunits );

        //***********************************************************
        // Write the high frequency energy data 
        //***********************************************************
        trenddata = (List<Double>) qa.get("ecg.signal.qa.strength.hifreq.trend").getDataObject();
        trendnode = createQATrendNode ( trenddata, "CCSI:highFreqQA" );
        qanode.appendChild(trendnode);
        if ( trendlen == null )
             trendnode.setAttribute ("SEGMENT_LENGTH", "0.0" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH", trendlen.toString() );
        if ( trendunits == null )
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", "" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", trendunits );

        //***********************************************************
        // Write the baseline wander data 
        //***********************************************************
        trenddata = (List<Double>) qa.get("ecg.signal.qa.blwander.trend").getDataObject();
        trendnode = createQATrendNode ( trenddata, "CCSI:blwQA" );
        qanode.appendChild(trendnode);
        if ( trendlen == null )
             trendnode.setAttribute ("SEGMENT_LENGTH", "0.0" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH", trendlen.toString() );
        if ( trendunits == null )
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", "" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", trendunits );

        //***********************************************************
        // Write the SNR data 
        //***********************************************************
        trenddata = (List<Double>) qa.get("ecg.signal.qa.snr.trend").getDataObject();
        trendnode = createQATrendNode ( trenddata, "CCSI:snrQA" );
        qanode.appendChild(trendnode);
        if ( trendlen == null )
             trendnode.setAttribute ("SEGMENT_LENGTH", "0.0" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH", trendlen.toString() );
        if ( trendunits == null )
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", "" );
        else
             trendnode.setAttribute ("SEGMENT_LENGTH_UNITS", trendunits );

        // A new QA node goes right after the lead position node, or first when there is none, so
        // the children keep the order leadPosition, ecgQA, then the rest. An existing QA node is
        // replaced where it stands.
        if ( old_qanode == null )
        {
            Element locnode = getElement("CCSI:leadPosition");
            Element root = getRoot();
            if ( locnode == null )
            {
                // Make this the first child
                Node fchild = root.getFirstChild();
                if ( fchild == null )
                    root.appendChild ( qanode );
                else
                    root.insertBefore( qanode, fchild );
            }
            else
            {
                Node tmpnode = locnode.getNextSibling();
                if ( tmpnode == null )
                   root.appendChild ( qanode );
                else
                   root.insertBefore( qanode, tmpnode );
            }
        }
        else
             getRoot().replaceChild( qanode, old_qanode );
    }

    //***********************************************************
    // Write a list to a data set node 
    //***********************************************************
    private Element createQATrendNode(List<Double> qatrend, String nodename )
    {
        Element tnode = createElement(nodename);
        // A null or empty list yields an element with no attributes and no text.
        if ( qatrend != null && qatrend.size() > 0 )
        {
            tnode.setAttribute ("NUMSEGMENTS", "" + qatrend.size() );
            tnode.setAttribute ("DELIMITER", "," );
            StringBuffer tmpstr = new StringBuffer( 128 );
            // Values are joined with commas. For example, [0.5, 1.25, 2.0] gives "0.5,1.25,2.0"
            // with NUMSEGMENTS "3".
            Double qadata = qatrend.get(0);
            tmpstr.append ( qadata.toString() );
            for ( int i = 1; i < qatrend.size(); i++ )
            {
               qadata = qatrend.get(i);
               tmpstr.append( "," + qadata.toString() );
            } 
            addTextElement ( tnode, tmpstr.toString() );
            return tnode;
        }
        return tnode;
    }

    //********************************************
    // Obtain the XYZ position of the lead
    //********************************************   
    public IPoint3D getLeadPosition()
    {
        Element posnode  = getElement("CCSI:leadPosition");
        // With no position node, or for a coordinate that fails to parse, the value from a
        // default-constructed Point3D is kept. Each coordinate is parsed on its own, so one bad
        // attribute does not affect the others.
        IPoint3D loc = new Point3D();
        if ( posnode != null )
        {
            try
            {
                double x = Formatter.parseNumber( getAttributeValue( posnode, "XPOS" ) );
                loc.setX( x );
            }
            catch ( Exception e ) 
            {
                System.out.println
                ("ECGLead::getLeadPosition - parsing error on "
                    + getAttributeValue( posnode, "XPOS" ));
            }
            try
            {
                double x = Formatter.parseNumber( getAttributeValue( posnode, "YPOS" ) );
                loc.setY( x );
            }
            catch ( Exception e ) 
            {
                System.out.println
                ("ECGLead::getLeadPosition - parsing error on "
                    + getAttributeValue( posnode, "YPOS" ));
            }
            try
            {
                double x = Formatter.parseNumber( getAttributeValue( posnode, "ZPOS" ) );
                loc.setZ( x );
            }
            catch ( Exception e ) 
            {
                System.out.println
                ("ECGLead::getLeadPosition - parsing error on "
                    + getAttributeValue( posnode, "ZPOS" ));
            }
        }
        return loc;
    }

    //********************************************
    // Obtain the quality assessment of the lead
    //********************************************
    public IEcgQA getLeadQA()
    {
        // Returns null until a QA node has been written.
        Element qanode = getElement("CCSI:ecgQA");
        if ( qanode == null )
             return null;
        IEcgQA qa = new ECGQA( getDocument(), qanode );
        return qa;
    }


    //********************************************
    // Obtain the lead label 
    //********************************************
    public String getLeadLabel()
    {
        return getAttributeValue( getRoot(), "ID" );
    }

    //********************************************
    // Obtain the lead description (if any)
    //********************************************
    public String getLeadDescription()
    {
        return getAttributeValue( getRoot(), "DESCRIPTION", false );
    }
    
    //********************************************
    // Generate a family albums using the given
    // algorithm 
    //********************************************
    public void buildFamilyAlbum(IAlgorithmService album_generator, 
                                 IBeatAnnotationList annotations)
        throws IllegalArgumentException, 
               AlgorithmExecutionException,
               InsufficientDataException
    {
        if ( album_generator == null )
           throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - null album generator");
        if ( annotations == null )
           throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - null annotations");
            
        IDataElement v = new DataElement();
        v.setValue( this );
        album_generator.setData ( "service.data.type.lead", v );
        v = new DataElement();
        v.setValue( annotations );
        album_generator.setData ( 
                     "service.data.type.annotations.qrs", v );
        album_generator.setData( 
                     "ccsi.analysis.services.saecg.classified", 
                     new DataElement( "CLASSIFIED" ) );
        Properties prop = new Properties();
        // This overload always requests beat code "1" and "CLASSIFIED" beats. The overload taking
        // Properties sets no beat code itself.
        prop.put ( "ccsi.analysis.services.saecg.beat.code", "1" );
        album_generator.setProperties( prop );
        // run
        if ( album_generator.service() )
        {
            setFamilyAlbum( (IFamilyAlbum)album_generator.getResults() );
            return;
        }
        // A false result from service() is reported as IllegalArgumentException.
        throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - Error building Family Album");
    }

    //********************************************
    // Generate a family albums using the given
    // algorithm  and acquisition properties
    //********************************************
    public void buildFamilyAlbum(IAlgorithmService album_generator, 
                                 IBeatAnnotationList annotations, Properties prop)
        throws IllegalArgumentException, 
               AlgorithmExecutionException,
               InsufficientDataException
    {
        if ( album_generator == null )
           throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - null album generator");
        if ( annotations == null )
           throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - null annotations");
            
        IDataElement v = new DataElement();
        v.setValue( this );
        album_generator.setData ( "service.data.type.lead", v );
        v = new DataElement();
        v.setValue( annotations );
        album_generator.setData ( 
                     "service.data.type.annotations.qrs", v );
        // Check what the user set in the call
        if ( prop != null &&
           prop.getProperty( "ccsi.analysis.services.saecg.classified" ) != null )
        {
            album_generator.setData( 
                "ccsi.analysis.services.saecg.classified", 
                new DataElement( prop.getProperty(
                                     "ccsi.analysis.services.saecg.classified" ) ) );
        }
        else
        {
            album_generator.setData( 
                        "ccsi.analysis.services.saecg.classified", 
                        new DataElement( "CLASSIFIED" ) );
        }
        // If no minimum peak-to-peak value is given, use a default
        if ( prop != null &&
           prop.getProperty( "ccsi.analysis.services.saecg.min.pkpk" ) != null )
        {
            album_generator.setData( 
                "ccsi.analysis.services.saecg.min.pkpk", 
                new DataElement( prop.getProperty(
                                     "ccsi.analysis.services.saecg.min.pkpk" ) ) );
        }
        else
        {
            // Set it to a default
            album_generator.setData( 
                        "ccsi.analysis.services.saecg.min.pkpk", 
                        new DataElement( "250" ) );
        }
        // A null prop leaves the generator's properties untouched.
        if ( prop != null )
             album_generator.setProperties( prop );
        // run
        if ( album_generator.service() )
        {
            try 
            {
               IFamilyAlbum  album =  (IFamilyAlbum)album_generator.getResults();
               // A null result leaves any existing album in place. A result of another type is
               // rethrown as IllegalArgumentException.
               if ( album != null )
                   setFamilyAlbum( album );
            }
            catch ( Exception err )
            {
               throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - Error building Family Album "
                      + err.toString()); 
            }
            return;
        }
        throw new IllegalArgumentException
                  ("ECGLead::buildFamilyAlbum - Error building Family Album");
    }

    //**************************************************************
    // Set an FamilyAlbum node as a child of this 
    //**************************************************************
    private void setFamilyAlbum( IFamilyAlbum album )
    {
        setFamilyAlbum ( getRoot(), album );
    }

    //**************************************************************
    // Set an FamilyAlbum node as a child of this 
    //**************************************************************
    private void setFamilyAlbum( Element root, IFamilyAlbum album )
    {
        // If one exists, capture it first so that we can 
        // overwrite later
        Element oldalbumnode = 
                 getChildElement ( root, "CCSI:leadAlbum" );
        Element albumnode = createElement( "CCSI:leadAlbum" );
        // NUMPORTRAITS comes from numberOfFamilies, while the portraits added are those the
        // iterator returns.
        addAttribute( albumnode, "NUMPORTRAITS", "" + album.numberOfFamilies() );
        // The new album is filled through this wrapper before it is attached below.
        FamilyAlbum newalbum = new FamilyAlbum ( getDocument(), albumnode );
        Iterator<IFamilyPortrait> it = album.portraitIterator();
        while ( it.hasNext() )
        {
            IFamilyPortrait portr = it.next();
            newalbum.addPortrait ( portr );
        }
        IQrstFeatureList mmx = album.getMeasurements();
        // Measurements are copied only when the list is non-empty.
        if ( mmx != null && mmx.size() > 0 )
        {
            newalbum.addMeasurement( mmx );
        }
        // now attach it
        if ( oldalbumnode == null )
        {
            // A first album is placed just before the signal data, so with all parts present the
            // children read leadPosition, ecgQA, leadAlbum, signalData. A later album replaces the
            // old one in place.
            Element refnode = getChildElement ( root, "CCSI:signalData" );
            if ( refnode == null )
                root.appendChild ( albumnode );
            else
               root.insertBefore( albumnode, refnode );
        }
        else
        {
            root.replaceChild ( albumnode, oldalbumnode );
        }
    }

    //********************************************
    // Obtain the album as a DOM
    //********************************************
    public IFamilyAlbum getAlbum()
    {
        return getAlbum( getRoot() );
    }


    //**************************************************************
    // Obtain the album as a DOM
    //**************************************************************
    public IFamilyAlbum getAlbum( Element root )
    {
        // Only a direct child of the given root is searched. Returns null when there is none.
        Element albumnode = getChildElement ( root, "CCSI:leadAlbum" );
        if ( albumnode == null )
        {
            return null;
        }
        FamilyAlbum album = new FamilyAlbum( getDocument(), albumnode );
        return album;
    }

    //********************************************
    // Set the album associated with the data
    //********************************************
    public void setAlbum( IFamilyAlbum album )
    {
        // A null album is ignored and leaves any existing album unchanged.
        if ( album == null )
             return;
        setFamilyAlbum( getRoot(), album );
    }

    //****************************************************
    // Read samples from a text file (one per line) and
    // write them as an XML lead to the output file
    //***************************************************
    public static void main ( String[] args )
    {
        try
        {
           // args[0] is a text file with one integer per line and args[1] the output file. A blank
           // or non-numeric line aborts the run with the stack trace printed.
           System.out.println( "Reading data from " + args[0] );
           BufferedReader datafile = new BufferedReader 
              ( new FileReader(args[0]) );
           String new_line = null;
           List<Integer> datalist = new ArrayList<Integer>( 5500 );
           try
           {
               while ( (new_line = datafile.readLine()) != null )
               {
                   datalist.add( new Integer (new_line) );
               }
           }
           finally
           {
               datafile.close();
           }
           System.out.println( "Read " + datalist.size() );
           int[] data = new int[ datalist.size() ];
           for ( int i = 0; i < datalist.size(); i++ )
           {
               Integer d = datalist.get(i);
               data[i] = d.intValue();
           }
           System.out.println( "Converted to int[] " );
           // The lead is built with the defaults of 500 sps and 5 uV/LSB.
           ECGLead lead = new ECGLead( "V1", data, "Standard Lead" );
           System.out.println( "Lead " + lead.getLeadLabel() +
                                 " " + lead.getSampleRate() + " "
                               + lead.getResolution() + " N "
                               + lead.getNumberOfSamples() );
           XMLWriter out = new XMLWriter();
           out.print( lead, args[1] );
        }
        catch ( Exception e )
        {
           e.printStackTrace(System.out);
        }
    }
    //*********************************************************************
    // Return the signal resolution ( uV / LSB )  
    //*********************************************************************
    public int getResolution() 
    { 
         // Each accessor looks up the current signalData child on every call, so it sees data
         // replaced by setData.
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getResolution( signal ); 
    }

    //*********************************************************************
    // Return the signal sampling rate  
    //*********************************************************************
    public int getSampleRate() 
    { 
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getSampleRate( signal ); 
    }

    //**************************************************
    // Return the number of samples in the signal
    //**************************************************
    public int getNumberOfSamples()
        throws ECGDataNotAvailableException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getNumberOfSamples( signal ); 
    }

    //**************************************************
    // Return the duration of this signal (milliseconds)
    //**************************************************
    public long getDurationInMS()
        throws ECGDataNotAvailableException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getDurationInMS( signal ); 
    }

    //**************************************************
    // Return the first signal sample value
    //**************************************************
    public int getFirstSample()
        throws ECGDataNotAvailableException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getFirstSample( signal ); 
    }

    //**************************************************
    // Return the last signal sample value
    //**************************************************
    public int getLastSample()
        throws ECGDataNotAvailableException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getLastSample( signal ); 
    }

    //**********************************************************************
    // Return the indexed data sample  
    // There will be an exception if we can't read the indexed data point
    //**********************************************************************
    public int getIndexedDataSample(int index)
        throws ECGDataNotAvailableException, IndexOutOfBoundsException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getIndexedDataSample( signal, index );
    }

    //**************************************************
    // Provide access to a copy of the beat signal 
    // by returning a set of contiguous samples starting
    // at the specified index
    //**************************************************
    public int[] getBeatAt(int start, int numsamples)
        throws ECGDataNotAvailableException, IllegalArgumentException, 
               IndexOutOfBoundsException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getBeatAt( signal, start, numsamples );
    }

    //**************************************************
    // Provide access to a copy of the beat signal 
    // by returning a set of contiguous samples starting
    // at the specified index, auto-filling the samples
    // that lie outside the strip
    //**************************************************
    public int[] getAutoFillBeatAt(int start, int numsamples)
        throws ECGDataNotAvailableException, IllegalArgumentException 
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getAutoFillBeatAt( signal, start, numsamples);
    }


    //**************************************************
    //  Provide access to the signal data
    //**************************************************
    public int[] getSignalData()
       throws ECGDataNotAvailableException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getSignalData( signal );
    }

    //**************************************************
    // Provide access to a copy of the signal data
    //**************************************************
    public int[] getCopySignalData()
        throws ECGDataNotAvailableException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         return super.getCopySignalData( signal );
    }

    //**************************************************
    // Remove pacer spike
    //**************************************************
    public void removePacerSpike(int strtidx, int peakidx, int endidx, 
                                 IAlgorithmService handler)
        throws ECGDataNotAvailableException, IndexOutOfBoundsException, 
               IllegalArgumentException, AlgorithmExecutionException
    {
         Element signal = getChildElement ( getRoot(), "CCSI:signalData" );
         super.removePacerSpike( signal, 
                                 strtidx, peakidx, endidx, handler);
    }
}
