package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.IECGSignalConstants;
import com.norrador.ecg.IEcgSignal;
import com.norrador.ecg.analysis.IAlgorithmService;
import com.norrador.ecg.compression.IECGCompression;
import com.norrador.ecg.compression.IEcgSignalCompressionFormatConstants;
import com.norrador.ecg.exceptions.AlgorithmExecutionException;
import com.norrador.ecg.exceptions.ECGDataNotAvailableException;
import com.norrador.xml.datamodel.XMLDataModel;
import com.norrador.xml.io.XMLWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
  * Representation of an ECG signal using the xml markup as defined in the ECG schema.
  * 
  * As defined, an ECGSignal is the text representation of a compressed signal (using any of the defined 
  * com.norrador.ecg.compression.IECGCompression implementations, with ECGFullCompressor set as the default signal compression algorithm). 
  * 
  * The signal is held as the text of the root element, with the signal header values (format, delimiter, resolution, 
  * sample rate and number of samples) available as the root's attributes.
  * 
  * The embedded compressors are:
  *  a) ECGDiffCompressor for difference sample value compression.
  *  b) ECGFullCompressor for ASCII dump of raw signal samples.
  * 
  * Service Providers 
  * 
  * The default instances of signalData are in CSV format with fully sampled data value compressed into one text value, 
  * separated by commas(,).
  *   
  * The compressor class is looked up with the key 'ecg.compression.service.classname.' followed by the value of the 
  * 'FORMAT' attribute; if no such provider is defined, the 'DEFAULT' provider is used.
  */
public class ECGSignal extends XMLDataModel implements IEcgSignal, IECGSignalConstants, IEcgSignalCompressionFormatConstants {
    /**
     * The value is fixed so that serialized instances stay compatible across builds of this class.
     */
    final private static long serialVersionUID = 1L;
    
	/** The default element label name     */
	final String ECGSIGNAL_ROOTNAME = "CCSI:signalData";
	
	/**
	 * Only the no-argument constructor reads this field. The other overloads pass the literal ",".
	 */
	final String DEFAULT_DELIMITER = ",";
	
    /**
     * Holds the most recently set samples. It stays null until setSignalData succeeds in finding a
     * compressor.
     */
    private int [] signal_ = null;
    /**
     * The element that signal_ was set on; the cache answers for that element alone.
     */
    private Element signal_root_ = null;

	/**
	  * Encoded ECG signal
	  * By default, the instantiation of the class will NOT perform any activity requiring the implementation of other 
	  * com.norrador.ecg .* classes. 
      *
	  * @throws IllegalArgumentException If an argument is invalid
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal() throws IllegalArgumentException, ParserConfigurationException {
	    // All header attributes get their defaults and no signal text is added. NUMSAMPLES stays
	    // "0", so getDurationInMS returns 0.
	    this("CCSI:signalData");
    }
    
	/**
	  * Encoded ECG signal with the defined root name.
      *
	  * @param rootname the custom root name
	  * @throws IllegalArgumentException If an argument is invalid
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal(String rootname) throws IllegalArgumentException, ParserConfigurationException {
	    super(rootname);
	    
        setPublicID("-//CCSI//DTD CCSI:signalData//EN");
        setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
 	    
		// Providers must be registered before any signal is compressed or read back.
		setDefaultServiceProviders();

		// With the providers from setDefaultServiceProviders, DEFAULT maps to ECGFullCompressor.
		addRootAttribute("FORMAT", "DEFAULT");
		addRootAttribute("DELIMITER", DEFAULT_DELIMITER);

		addRootAttribute("RESOLUTION", "5");
		addRootAttribute("RESOLUTION_UNITS", "uV/LSB");

		addRootAttribute("SAMPLERATE", "500");
		addRootAttribute("SAMPLERATE_UNITS", "sps");
		
		addRootAttribute("NUMSAMPLES", "0");
	}
	
	/**
	  * Wraps an ECG document in a wrapper object
      *
	  * @param doc the document to be wrapped
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @see XMLDataModel(Document)
	  */	
	public ECGSignal(Document doc) throws IllegalArgumentException	{
		super(doc);
		
		// The header comes from the wrapped document, so only the provider map is set here.
		setDefaultServiceProviders();
	}
	
	/**
	  * Wraps an ECG document in a wrapper object
      *
	  * @param doc the document to be wrapped
	  * @param rootname the custom root name
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @see XMLDataModel(Document,String)
	  */	
	public ECGSignal(Document doc, String rootname) throws IllegalArgumentException	{
		super(doc, rootname);
		
		setDefaultServiceProviders();
	}
	
	/**
	  * Wraps an ECG document in a wrapper object
      *
	  * @param doc the document to be wrapped
	  * @param root the element to be wrapped
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @see XMLDataModel(Document, Element)
	  */	
	public ECGSignal(Document doc, Element root) throws IllegalArgumentException	{
		super(doc, root);
		
		setDefaultServiceProviders();
	}
	
	/**
	  * Default constructor 
      *
	  * @param signal the sampled ECG signal
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal(int [] signal) throws IllegalArgumentException, ParserConfigurationException	{
	    // These are the same resolution and sample rate as the no-argument constructor: 5 uV/LSB
	    // and 500 sps.
	    this(signal, 5, 500);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal(int [] signal, int resolution, int sample_rate) throws IllegalArgumentException, ParserConfigurationException	{
	    this("CCSI:signalData", signal, resolution, sample_rate);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param rootname the custom root name
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal(String rootname, int [] signal, int resolution, int sample_rate) throws IllegalArgumentException, ParserConfigurationException	{
	    this(rootname, signal, resolution, sample_rate, "DEFAULT", ",");
	}
	
	/**
	  * Default constructor 
      *
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @param format the initial signal format
	  * @param delimiter the initial signal compression delimiter
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal(String rootname, int [] signal, int resolution, int sample_rate, String format, String delimiter) 
	    throws IllegalArgumentException, ParserConfigurationException	{
	    // The resolution units are fixed to "uV/LSB" on this path.
	    this(rootname, signal, resolution, "uV/LSB", sample_rate, format, delimiter);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param rootname the custom root name
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param resolution_units unit of measurement for the resolution
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @param format the initial signal format
	  * @param delimiter the initial signal compression delimiter
	  * @throws IllegalArgumentException If doc has an invalid root name
	  * @throws ParserConfigurationException If no XML parser is available
	  */	
	public ECGSignal(String rootname, int [] signal, int resolution, String resolution_units, int sample_rate, String format, String delimiter) 
	    throws IllegalArgumentException, ParserConfigurationException	{
	    super(rootname);
	    
        setPublicID("-//CCSI//DTD CCSI:signalData//EN");
        setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
 	    
		setDefaultServiceProviders();

		addRootAttribute("FORMAT", format);
		addRootAttribute("DELIMITER", delimiter);

		// Decimal text of the int, so 5 becomes "5".
		addRootAttribute("RESOLUTION", "" + resolution);
		addRootAttribute("RESOLUTION_UNITS", resolution_units);

		addRootAttribute("SAMPLERATE", "" + sample_rate);
		// The sample rate units are always "sps", whatever rate is given.
		addRootAttribute("SAMPLERATE_UNITS", "sps");
		
		// setSignalData writes NUMSAMPLES again. Reading signal.length here means a null signal
		// throws NullPointerException before the null check in setSignalData is reached.
		addRootAttribute("NUMSAMPLES", String.valueOf(signal.length));

        // This must follow setDefaultServiceProviders, because compression looks up its class
        // through those provider keys.
        setSignalData(signal);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param doc the document to be wrapped
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @throws IllegalArgumentException If doc has an invalid root name
	  */	
	public ECGSignal(Document doc, int [] signal, int resolution, int sample_rate)
	    throws IllegalArgumentException	{
	    this(doc, "CCSI:signalData", signal, resolution, sample_rate);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param doc the document to be wrapped
	  * @param rootname the custom root name
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @throws IllegalArgumentException If doc has an invalid root name
	  */	
	public ECGSignal(Document doc, String rootname, int [] signal, int resolution, int sample_rate)
	    throws IllegalArgumentException	{
	    this(doc, rootname, signal, resolution, sample_rate, "DEFAULT", ",");
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param doc the document to be wrapped
	  * @param rootname the custom root name
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @param format the initial signal format
	  * @param delimiter the initial signal compression delimiter
	  * @throws IllegalArgumentException If doc has an invalid root name
	  */	
	public ECGSignal(Document doc, String rootname, int [] signal, int resolution, int sample_rate, String format, String delimiter) throws IllegalArgumentException	{
	    // The root element is created by doc with the given name.
	    this(doc, doc.createElement(rootname), signal, resolution, sample_rate, format, delimiter);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param doc the document to be wrapped
	  * @param root the element to be wrapped
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @throws IllegalArgumentException If doc has an invalid root name
	  */	
	public ECGSignal(Document doc, Element root, int [] signal, int resolution, int sample_rate)	throws IllegalArgumentException	{
	    this(doc, root, signal, resolution, sample_rate, "DEFAULT", ",");
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param doc the document to be wrapped
	  * @param root the element to be wrapped
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @param format the initial signal format
	  * @param delimiter the initial signal compression delimiter
	  * @throws IllegalArgumentException If doc has an invalid root name
	  */	
	public ECGSignal(Document doc, Element root, int [] signal, int resolution, int sample_rate, String format, String delimiter)	throws IllegalArgumentException	{
	    this(doc, root, signal, resolution, "uV/LSB", sample_rate, format, delimiter);
	}
	
	/**
	  * Fully defined constructor 
      *
	  * @param doc the document to be wrapped
	  * @param root the element to be wrapped
	  * @param signal the sampled ECG signal
	  * @param resolution the resolution (in uV/LSB)
	  * @param resolution_units unit of measurement for the resolution
	  * @param sample_rate the sampling rate (in sps: samples/sec)
	  * @param format the initial signal format
	  * @param delimiter the initial signal compression delimiter
	  * @throws IllegalArgumentException If doc has an invalid root name
	  */	
	public ECGSignal(Document doc, Element root, int [] signal, int resolution, String resolution_units, int sample_rate, String format, String delimiter) 
	    throws IllegalArgumentException	{
	    super(doc, root);
	    
		setDefaultServiceProviders();

		addRootAttribute("FORMAT", format);
		addRootAttribute("DELIMITER", delimiter);

		addRootAttribute("RESOLUTION", "" + resolution);
		addRootAttribute("RESOLUTION_UNITS", resolution_units);

		addRootAttribute("SAMPLERATE", "" + sample_rate);
		addRootAttribute("SAMPLERATE_UNITS", "sps");
		
		// setSignalData writes NUMSAMPLES again. A null signal throws NullPointerException at this
		// point.
		addRootAttribute("NUMSAMPLES", String.valueOf(signal.length));

        // This must follow setDefaultServiceProviders, because compression looks up its class
        // through those provider keys.
        setSignalData(signal);
	}
	
	/**
	  * Set the signal resolution units.
      *
	  * @throws IllegalArgumentException If 'u' is null
	  */	
	public void setResolutionUnits(String u) throws IllegalArgumentException {
	    // Only null is rejected. An empty string is stored as given.
	    if (u == null) {
	        throw new IllegalArgumentException("ECGSignal::setResolutionUnits - null resolution unit");
        }
	    
	    addRootAttribute("RESOLUTION_UNITS", u);
	}
	
	/**
	  * Find if a given string is the same value as the root name of the ECG signal
      *
	  * @throws IllegalArgumentException If there is a problem with rootname
	  */	
	@Override
	protected boolean isValidRoot(String rootname) throws IllegalArgumentException {
	    if (rootname == null) {
	        throw new IllegalArgumentException("ECGSignal::isValidRoot - null rootname");
	    }
	    
	    // The match is exact and includes the "CCSI:" prefix. A custom rootname passed to a
	    // constructor is not compared against.
	    return (rootname.equals(ECGSIGNAL_ROOTNAME)); 
	}
	
	/**
	  * Find if a given element can be the root name of the ECG signal
      *
	  * @throws IllegalArgumentException If there is a problem with rootname
	  */	
	@Override
	protected boolean isValidRoot(Element root) throws IllegalArgumentException {
	    if (root == null) {
	        throw new IllegalArgumentException("ECGSignal::isValidRoot - null root element");
	    }
	    
	    // The node name must equal "CCSI:signalData" exactly, prefix included.
	    return (root.getNodeName().equals(ECGSIGNAL_ROOTNAME)); 
	}
	
	/**
	  * Returns a valid root name for this class 
      *
	  */	
    @Override
    protected String getValidRootName() {return ECGSIGNAL_ROOTNAME;}
    
    /**
      * Hook for analyses of the data, run after setSignalData when auto update is on; does nothing here.
      */
    @Override
    public void analyzeData() {}
	
	/**
	  * Default service provider map definitions
      *
	  */	
	protected void setDefaultServiceProviders()	{
		// DEFAULT and FULL map to the same class, so switching between them changes only the
		// FORMAT attribute. Keys are the fixed prefix followed by the FORMAT value.
		addServiceProvider("ecg.compression.service.classname.DEFAULT", "com.norrador.ecg.compression.ECGFullCompressor");
		addServiceProvider("ecg.compression.service.classname.FULL", "com.norrador.ecg.compression.ECGFullCompressor");
		addServiceProvider("ecg.compression.service.classname.DIFF", "com.norrador.ecg.compression.ECGDiffCompressor");
		addServiceProvider("ecg.analysis.service.classname.pace.mask", "tobedecided");
	}
	
	/**
      * These functions can be access to set the data, either the element the value is 
      * defined by, or the entire datamodel will be interpreted as the signal to set.
	  *
	  * @param signal The signal sampled to be stored
	  * @throws IllegalArgumentException If the signal is null
	  * @see #setSignalData(int[],String)
	  * @see #setSignalData(int[],String,String)
	  * @see #setSignalData(Element,int[])
	  * @see #setSignalData(Element,int[],String)
	  * @see #setSignalData(Element,int[],String,String)
	  */	
	public void setSignalData(int [] signal) throws IllegalArgumentException	{
		Element root = getRoot();
		
		// When the model root is itself the signal element it is used directly. Otherwise the
		// child named CCSI:signalData receives the data, so a model whose root is a larger element
		// still works.
		if (root.getNodeName().equals(ECGSIGNAL_ROOTNAME))	{
			setSignalData(root, signal);
		}
		else	{
		    Element signalnode = getChildElement(root, ECGSIGNAL_ROOTNAME);
		    
		    setSignalData(signalnode, signal);
		}
	}
	
	/**
	  * These functions can be access to set the data, either the element the value is 
      * defined by, or the entire datamodel will be interpreted as the signal to set.
	  *
	  * @param root The root element to have id set.
	  * @param signal The signal sampled to be stored
	  * @throws IllegalArgumentException If any of the parameters are null
	  * @see #setSignalData(int[])
	  * @see #setSignalData(int[],String)
	  * @see #setSignalData(int[],String,String)
	  * @see #setSignalData(Element,int[],String)
	  * @see #setSignalData(Element,int[],String,String)
	  */	
	public void setSignalData(Element root, int [] signal) throws IllegalArgumentException	{
        String format = null;
        
        // Both a lookup that throws and a missing attribute fall back to DEFAULT.
        try {
            format = getAttributeValue(root,"FORMAT");
        }
        catch (Exception e) {
            format = "DEFAULT";
        }
        if (format == null) {
            format = "DEFAULT";
        }

		setSignalData(root, signal, format);
	}
	
	/**
	  * These functions can be access to set the data, either the element the value is 
      * defined by, or the entire datamodel will be interpreted as the signal to set.
	  *
	  * @param signal The signal sampled to be stored
	  * @param format The format to store the signal in
	  * @throws IllegalArgumentException If any of the parameters are null
	  * @see #setSignalData(int[])
	  * @see #setSignalData(int[],String)
	  * @see #setSignalData(int[],String,String)
	  * @see #setSignalData(Element,int[])
	  * @see #setSignalData(Element,int[],String,String)
	  */	
	public void setSignalData(int [] signal, String format) throws IllegalArgumentException	{
		Element root = getRoot();
		
		// Same root-or-child selection as setSignalData(int[]).
		if (root.getNodeName().equals(ECGSIGNAL_ROOTNAME))	{
			setSignalData(root, signal, format);
		}
		else	{
		    Element signalnode = getChildElement(root, ECGSIGNAL_ROOTNAME);
		    
		    setSignalData(signalnode, signal, format);
		}
	}
	
	/**
	  * These functions can be access to set the data, either the element the value is 
      * defined by, or the entire datamodel will be interpreted as the signal to set.
	  *
	  * @param root The root element to have id set.
	  * @param signal The signal sampled to be stored
	  * @param format The format to store the signal in
	  * @throws IllegalArgumentException If any of the parameters are null
	  * @see #setSignalData(int[])
	  * @see #setSignalData(int[],String)
	  * @see #setSignalData(int[],String,String)
	  * @see #setSignalData(Element,int[])
	  * @see #setSignalData(Element,int[],String)
	  */	
	public void setSignalData(Element root, int [] signal, String format) throws IllegalArgumentException	{
        String delimiter = null;
        
        // Both a lookup that throws and a missing attribute fall back to a comma.
        try {
            delimiter = getAttributeValue(root,"DELIMITER");
        }
        catch (Exception e) {
            delimiter = ",";
        }
        if (delimiter == null) {
            delimiter = ",";
        }

		setSignalData(root, signal, format, delimiter);
	}
	
	/**
	  * These functions can be access to set the data, either the element the value is 
      * defined by, or the entire datamodel will be interpreted as the signal to set.
	  *
	  * @param signal The signal sampled to be stored
	  * @param format The format to store the signal in
	  * @param delimiter For character based compression formats, the delimiter to use between data points.
	  * @throws IllegalArgumentException If any of the parameters are null
	  * @see #setSignalData(int[])
	  * @see #setSignalData(int[],String)
	  * @see #setSignalData(int[],String,String)
	  * @see #setSignalData(Element,int[])
	  * @see #setSignalData(Element,int[],String)
	  */	
	public void setSignalData(int [] signal, String format, String delimiter) throws IllegalArgumentException	{
	    Element root = getRoot();
	    
		// Same root-or-child selection as setSignalData(int[]).
		if (root.getNodeName().equals(ECGSIGNAL_ROOTNAME))	{
		    setSignalData(root, signal, format, delimiter);
		}
		else	{
		    Element signalnode = getChildElement(root, ECGSIGNAL_ROOTNAME);
		    
		    setSignalData(signalnode, signal, format, delimiter);
		}
	}
	
	/**
	  * These functions can be access to set the data, either the element the value is 
      * defined by, or the entire datamodel will be interpreted as the signal to set.
	  *
	  * @param root The root element to have id set.
	  * @param signal The signal sampled to be stored
	  * @param format The format to store the signal in
	  * @param delimiter For character based compression formats, the delimiter to use between data points.
	  * @throws IllegalArgumentException If any of the parameters are null
	  * @see #setSignalData(int[])
	  * @see #setSignalData(int[],String)
	  * @see #setSignalData(int[],String,String)
	  * @see #setSignalData(Element,int[])
	  * @see #setSignalData(Element,int[],String)
	  */	
	public void setSignalData(Element root, int [] signal, String format, String delimiter) throws IllegalArgumentException {
	    // All checks run before anything is modified, so a rejected call leaves the element
	    // unchanged.
	    if (signal == null) {
	        throw new IllegalArgumentException("ECGSignal::setSignalData - null signal");
        }
	    if (format == null) {
	        throw new IllegalArgumentException("ECGSignal::setSignalData - null format spec");
        }
	    if (delimiter == null) {
	        throw new IllegalArgumentException("ECGSignal::setSignalData - null delimiter spec");
        }
	    
	    try	{
	    	// Compression runs before any attribute or text is written. If the compressor lookup
	    	// fails, the element keeps its old FORMAT, DELIMITER and text.
	    	String sdata = getSignalData(signal, format, delimiter);
	    	signal_root_ = root;

			// FORMAT records the requested name even when the class came from the DEFAULT
			// fallback. Reading back goes through the same fallback, so such a value still decodes
			// with the same compressor.
			addAttribute(root, "FORMAT", format);
			addAttribute(root, "DELIMITER", delimiter);
			addAttribute(root, "NUMSAMPLES", String.valueOf(signal.length));
			
			// The first call adds the text node, and later calls replace it, so the element holds
			// a single encoded value.
			if (getTextElementValue(root, false) == null) {
			    addTextElement(root, sdata);
		    }
			else {
			    replaceTextElement(root, sdata);
		    }

		    // Update the derived values
            if (getAutoUpdateFlag()) {
	    		// This is a no-op in this class. An override runs only after the new text is in
	    		// place.
	    		analyzeData();
		    }
	    }
	    catch (ClassNotFoundException err)	{
	        //
	        // The compressor class could not be instantiated
	        //
	        System.out.println("ECGSignal::setSignalData - class not found exception " + err.toString());
	    }
	    catch (Exception e)	{
	        // Errors are printed to standard output and not rethrown, so callers cannot tell that
	        // the data was not stored.
	        e.printStackTrace(System.out);
	    }
	}
	
	/**
	  * Compresses the given signal into its text representation and keeps a local copy of the samples.
	  *
	  * @param signal Array of int that is to be set for the signal 
	  * @return Encoded representation of the signal suitable as an ECG signal internal storage (as defined by current 
	  *          IECGCompression algorithm)
	  * @exception IllegalArgumentException If no signal compressor service is defined.
	  * @exception ClassNotFoundException If the formatter class for the formatted string is not accessible.
	  */	
	protected String getSignalData(int [] signal, String format, String delimiter) throws IllegalArgumentException, ClassNotFoundException {
        //
        // Check if the custom service provider is defined
        //
        String comp_classname = getServiceProvider("ecg.compression.service.classname." + format);
                
        // A format with no registered class falls back to the DEFAULT provider. With the providers
        // set in this class, "XYZ" resolves to ECGFullCompressor.
        if (comp_classname == null) {
            comp_classname = getServiceProvider("ecg.compression.service.classname.DEFAULT");
        }
        
        if (comp_classname == null) {
            throw new IllegalArgumentException("ECGSignal::getSignalData - Error cannot find a signal compressor service");
        }

        IECGCompression compressor = null;
        
        try	{
            // A fresh compressor is made on every call, so the class needs a public no-argument
            // constructor. Any failure here, including a class that does not implement
            // IECGCompression, is reported as ClassNotFoundException.
            compressor = (IECGCompression)Class.forName(comp_classname).newInstance();
        }
        catch (Exception err) {
            throw new ClassNotFoundException("ECGSignal::getSignalData - compressor instantiation error " + comp_classname);
        }
        
        // update copy
        signal_ = new int [signal.length];
        // The cache is refilled only after the compressor class has been found and instantiated. A
        // failed lookup therefore leaves the previous samples in place. Later reads come from this
        // copy, not from the text.
        for (int i = 0; i < signal.length; i++) {
            signal_[i] = signal[i];
        }

        return compressor.getCompressedString(signal, delimiter);
	}
	
	/**
	  * Functional accessor methods for the signal header information.
	  *
	  * @return The requested field value.
	  */	
	public int getResolution() {return getResolution(getRoot());}
	
	/**
	  * Functional accessor methods for the signal header information.
	  *
	  * @return The requested field value.
	  */	
	public int getResolution(Element root)	{
		try	{
			// A missing or non-numeric attribute reads as 0.
			return Integer.parseInt(getAttributeValue(root,"RESOLUTION"));
		}
		catch (Exception e)	{
			return (0);
		}
	}
	
	/**
	  * Functional accessor methods for the signal header information.
	  *
	  * @return The requested field value.
	  */	
	public int getSampleRate() {return getSampleRate(getRoot());}
	
	/**
	  * Functional accessor methods for the signal header information.
	  *
	  * @return The requested field value.
	  */	
	public int getSampleRate(Element root)	{
		try	{
			// A missing or non-numeric attribute reads as 0, which getDurationInMS turns into -1.
			return Integer.parseInt(getAttributeValue(root,"SAMPLERATE"));
		}
		catch (Exception e)	{
			return (0);
		}
	}
	
	/**
	  * Functional accessor methods for the signal header information.
	  *
	  * @return The requested field value.
	  */	
	public int getNumberOfSamples() throws ECGDataNotAvailableException {return getNumberOfSamples(getRoot());}	
	
	/**
	  * Functional accessor methods for the signal header information.
	  *
	  * @return The requested field value.
	  */	
	public int getNumberOfSamples(Element root) throws ECGDataNotAvailableException {
		try	{
			// A missing or non-numeric attribute reads as 0.
			return Integer.parseInt(getAttributeValue(root,"NUMSAMPLES"));
		}
		catch (Exception e)	{
			return (0);
		}
	}
	
	/**
	  * Returns the duration of this set of ECG waveforms 
      *
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @return Duration (in milliseconds) of this ECGWaveform
	  */	
	public long getDurationInMS() throws ECGDataNotAvailableException {return getDurationInMS(getRoot());}	
	
	/**
	  * Returns the duration of this set of ECG waveforms 
      *
	  * @param root The root element of the ECGSignal
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @return Duration (in milliseconds) of this ECGWaveform, or -1 if the sample rate is not known
	  */	
	public long getDurationInMS(Element root) throws ECGDataNotAvailableException {
	    int samplerate = getSampleRate(root);
	    
	    // A missing or unparsable SAMPLERATE also reads as 0, so it gives -1 as well.
	    if (samplerate == 0) {
	        return -1;
	    }
	    // The cast binds to the sample count, so the multiplication is done in long and cannot
	    // overflow int. For example, 5000 samples at 500 sps give 10000 ms. Division truncates, so
	    // 499 samples at 500 sps give 998 ms.
	    return (1000 * (long)getNumberOfSamples(root)/samplerate);
	}	
	
	/**
	  * Functional accessor methods for the signal data information.
	  *
	  * @return The requested field value.
	  */	
	public int getFirstSample() throws ECGDataNotAvailableException {return getFirstSample(getRoot());}	
	
	/**
	  * Functional accessor methods for the signal data information.
	  *
	  * @return The requested field value.
	  */	
	public int getFirstSample(Element root) throws ECGDataNotAvailableException {
	    int [] signal = getSignalData(root);
	    // An empty signal throws ArrayIndexOutOfBoundsException here.
	    int datapt = signal[0];
	    
	    signal = null;
		return datapt;
	}	
	
	/**
	  * Functional accessor methods for the signal data information.
	  *
	  * @return The requested field value.
	  */	
	public int getLastSample() throws ECGDataNotAvailableException {return getLastSample(getRoot());}	
	
	/**
	  * Functional accessor methods for the signal data information.
	  *
	  * @param root The node of the ECG signal
	  * @return The requested field value.
	  */	
	public int getLastSample(Element root) throws ECGDataNotAvailableException {
	    int [] signal = getSignalData(root);
	    // For an empty signal the index is -1, so this throws ArrayIndexOutOfBoundsException.
	    int datapt = signal[signal.length-1];
	    
	    signal = null;
		return datapt;
	}	
	
	//
	// Signal accessor methods
	//
	/**
     * Returns the sample value located at the index.
	 *
	 * @param index Integer index into the sampled data points
	 * @exception ECGDataNotAvailableException If the data is not available
	 * @exception IndexOutOfBoundsException If the Index is out of the sample data points range
	 * @return Sample value
	 */
	public int getIndexedDataSample(int index) throws ECGDataNotAvailableException, IndexOutOfBoundsException {
		return getIndexedDataSample(getRoot(), index);
	}	
	
	/**
     * Returns the sample value located at the index.
	 *
	 * @param root Then element containing the ECG_SIGNAL text information
	 * @param index Integer index into the sampled data points
	 * @exception ECGDataNotAvailableException If the data is not available
	 * @exception IndexOutOfBoundsException If the Index is out of the sample data points range
	 * @return Sample value
	 */
	public int getIndexedDataSample(Element root, int index) throws ECGDataNotAvailableException, IndexOutOfBoundsException {
	    int [] signal = getSignalData(root);
	    // An index outside the signal throws ArrayIndexOutOfBoundsException, which is the
	    // IndexOutOfBoundsException declared.
	    int datapt = signal[index];
	    
	    signal = null;
		return datapt;
	}	
	
	/**
	  * Returns a segment of the signal sampled data; starting at offset for number_of_samples points. If the number of samples requested 
	  * exceed the data samples available, an IllegalArgumentException is thrown. If the range has some valid signal sampled data 
	  * points, a call to {@link #getAutoFillBeatAt(int,int) getAutoFillBeatAt() } is an alternative for data sets with invalid 
	  * data values.
      *
	  * @param offset Integer index into the sampled data points
	  * @param number_of_samples Integer number of sampled points requested
	  * @exception IllegalArgumentException If the requested range is outside the sampled data
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @exception IndexOutOfBoundsException If the Index is out of the sample data points range
	  * @return Beat sample values
	  */
	public int [] getBeatAt(int offset, int number_of_samples) throws ECGDataNotAvailableException, IllegalArgumentException, IndexOutOfBoundsException {
	    return getBeatAt(getRoot(), offset, number_of_samples);
	}	
	
	/**
	  * Returns a segment of the signal sampled data; starting at offset for number_of_samples points. If the number of samples requested 
	  * exceed the data samples available, an IllegalArgumentException is thrown. If the range has some valid signal sampled data 
	  * points, a call to {@link #getAutoFillBeatAt(int,int) getAutoFillBeatAt() } is an alternative for data sets with invalid 
	  * data values.
      *
	  * @param root then element containing the ECG_SIGNAL text information
	  * @param offset Integer index into the sampled data points
	  * @param number_of_samples Integer number of sampled points requested
	  * @exception IllegalArgumentException If root is null or the requested range is outside the sampled data
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @exception IndexOutOfBoundsException If the Index is out of the sample data points range
	  * @return Beat sample values
	  */
	public int [] getBeatAt(Element root, int offset, int number_of_samples) throws ECGDataNotAvailableException, IllegalArgumentException, IndexOutOfBoundsException {
		if (root == null) {
		    throw new IllegalArgumentException("ECGSignal::getBeatAt - null root node");
        }
	    int [] signal = getSignalData(root);
	    
		// A negative number_of_samples passes this check and then fails with
		// NegativeArraySizeException on the allocation below.
		if (offset < 0 || offset + number_of_samples > signal.length) {
		    throw new IllegalArgumentException("ECGSignal::getBeatAt - index error [" + offset + " - " + (offset + number_of_samples) + "]");
	    }
	    
		int [] beat = new int [number_of_samples];

		for (int i = offset; i < offset + number_of_samples; i++)	{
		    if (i < 0 || i >= signal.length) {
		        beat[i - offset] = 0; // off the edge of the interval starts or ends with zero
	        }
			else {
			    beat[i - offset] = signal[i];
		    }
		}
		
		signal = null;
		return beat;
	}	
	
	/**
	  * Returns a segment of the signal sampled data; starting at offset for number_of_samples points. If the number of samples requested 
	  * exceed the data samples available, the sample for those out of range values use 'zero' values instead of throwing an
	  * exception. Check the return value for possible 'zero' time artifacts in the value. 
      *
	  * @param offset Integer index into the sampled data points
	  * @param number_of_samples Integer number of sampled points requested
	  * @exception IllegalArgumentException If the root node is null
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @return Beat sample values
	  * @see #getBeatAt(int,int)
	  */
	public int [] getAutoFillBeatAt(int offset, int number_of_samples) throws ECGDataNotAvailableException, IllegalArgumentException {
	    return getAutoFillBeatAt(getRoot(), offset, number_of_samples);
	}	
	
	/**
	  * Returns a segment of the signal sampled data; starting at offset for number_of_samples points. If the number of samples requested 
	  * exceed the data samples available, the sample for those out of range values use 'zero' values instead of throwing an
	  * exception. Check the return value for possible 'zero' time artifacts in the value. 
      *
	  * @param root then element containing the ECG_SIGNAL text information
	  * @param offset Integer index into the sampled data points
	  * @param number_of_samples Integer number of sampled points requested
	  * @exception IllegalArgumentException If root is null
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @return Beat sample values
	  * @see #getBeatAt(int,int)
	  */
	public int [] getAutoFillBeatAt(Element root, int offset, int number_of_samples) throws ECGDataNotAvailableException, IllegalArgumentException {
		if (root == null) {
		    throw new IllegalArgumentException("ECGSignal::getAutoFillBeatAt - null root node");
        }

	    int [] signal = getSignalData(root);
	    
		// Out-of-range positions become 0. For example, offset -2 with 5 samples over a 10-sample
		// signal gives {0, 0, s0, s1, s2}. A count of 0 gives an empty array, and a negative count
		// throws NegativeArraySizeException.
		int [] beat = new int [number_of_samples];

		for (int i = offset; i < offset + number_of_samples; i++)	{
		    if (i < 0 || i >= signal.length) {
		        beat[i - offset] = 0; // off the edge of the interval starts or ends with zero
	        }
			else {
			    beat[i - offset] = signal[i];
		    }
		}
		signal = null;

		return beat;
	}
	
	/**
	  * Returns the signal sampled data. Unless a signal has been set on this instance, the data value is decompressed 
	  * from the stored text; this can be expensive to call each time access to individual samples are
	  * required; user should consider using {@link #getCopySignalData() getCopySignalData() } to obtain the copy locally 
	  * and access the original value with the same index mapping. 
      *
	  * @return The sampled ECG signal
	  * @see #getSignalData(int[],String,String)
	  */
	public int [] getSignalData() throws ECGDataNotAvailableException {
		return getSignalData(getRoot());
	}
	
	//
	// Utility methods for encoding and decoding signals
	//
	/**
		* Returns the signal sampled data of the given element, decompressed from its text using the compressor 
		* registered for its 'FORMAT' attribute. If this instance has set a signal on that element, that copy is returned instead.
		*
		* @param root The element containing the ECG signal text
		* @return The sampled ECG signal
		* @exception ECGDataNotAvailableException If no compressor is available, the element holds no signal or it cannot be decompressed.
		*/	
	public int [] getSignalData(Element root) throws ECGDataNotAvailableException {
	    // Once this instance has set a signal on the element, the cached samples are returned for
	    // it, and the array returned is the cache itself rather than a copy. Instances
	    // built by wrapping a document keep the cache null, so they decompress the element text on
	    // every call.
	    if (signal_ != null && root == signal_root_) {
	        return signal_;
        }

		// A missing FORMAT builds the key ending in "null", which normally finds no provider and
		// falls back to DEFAULT. A missing DELIMITER is passed to the compressor as null.
		String format = getAttributeValue(root,"FORMAT");
		String delimiter = getAttributeValue(root,"DELIMITER");
        //
        // Check if the custom service provider is defined
        //
        String comp_classname = getServiceProvider("ecg.compression.service.classname." + format);
                
        if (comp_classname == null) {
            comp_classname = getServiceProvider("ecg.compression.service.classname.DEFAULT");
        }
        
        if (comp_classname == null) {
            throw new ECGDataNotAvailableException("ECGSignal::getSignalData - Error cannot find a signal compressor service");
        }

        IECGCompression compressor = null;
        
        try	{
            compressor = (IECGCompression)Class.forName(comp_classname).newInstance();
        }
        catch (Exception err) {
            throw new ECGDataNotAvailableException("ECGSignal::getSignalData - compressor instantiation error " + comp_classname);
        }
        
        // The first child of the element must be a Text node holding the whole encoded signal. An
        // element with no children gives ECGDataNotAvailableException, and that includes one built
        // by the no-argument constructor.
        Text signalnode = (Text) root.getFirstChild();
        
        if (signalnode == null) {
            throw new ECGDataNotAvailableException("ECGSignal::getSignalData - No ECG signal available");
        }

        try {
            // Any failure while decoding is reported as ECGDataNotAvailableException, and the
            // cause is not kept.
            return compressor.getDecompressString(signalnode.getData(), delimiter);
        }
        catch (Exception e)    {
            throw new ECGDataNotAvailableException("ECGSignal::getSignalData - Error decompressing ECG signal");
        }
	}
	
	/**
	  * Returns an identical copy the signal sampled data.
      *
	  * @return A COPY of the signal data from the XMLDataModel, NOT a reference.
	  * @see #getSignalData()
	  */
	public int [] getCopySignalData() throws ECGDataNotAvailableException {
		return getCopySignalData(getRoot());
	}	
	
	/**
	  * Returns an identical copy the signal sampled data.
      *
	  * @param root the root node of the ECG signal
	  * @return A COPY of the signal data from the XMLDataModel, NOT a reference.
	  * @see #getSignalData()
	  */
	public int [] getCopySignalData(Element root) throws ECGDataNotAvailableException {
		int [] signal = getSignalData(root);

		// Cloning gives the caller an array that can be changed without touching the cache that
		// getSignalData may return.
		return (signal == null) ? null : signal.clone();
	}	
	
	/**
	  * Pacer spike removal; this class does not perform it and the call has no effect.
      *
	  * @param start Start index of the pace
	  * @param peak Index of the pace peak
	  * @param stop Stop index of the pace
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @exception IndexOutOfBoundsException If Start or Stop are outside the ECG signal
	  * @exception AlgorithmExecutionException If the algorithm suffers a failure condition
	  */
	public void removePacerSpike(int start, int peak, int stop) throws ECGDataNotAvailableException, IndexOutOfBoundsException, AlgorithmExecutionException {
	}	
	
	/**
	  * Pacer spike removal; this class does not perform it and the call has no effect.
      *
	  * @param root the root node of the ECG signal
	  * @param start Start index of the pace
	  * @param peak Index of the pace peak
	  * @param stop Stop index of the pace
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @exception IndexOutOfBoundsException If Start or Stop are outside the ECG signal
	  * @exception AlgorithmExecutionException If the algorithm suffers a failure condition
	  */
	public void removePacerSpike(Element root, int start, int peak, int stop) throws ECGDataNotAvailableException, IndexOutOfBoundsException, AlgorithmExecutionException {
	}	
	
	/**
	  * Pacer spike removal; this class does not perform it and the call has no effect.
      *
	  * @param start Start index of the pace
	  * @param peak Index of the pace peak
	  * @param stop Stop index of the pace
	  * @param handler Pace mask algorithm handler
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @exception IndexOutOfBoundsException If Start or Stop are outside the ECG signal
	  * @exception AlgorithmExecutionException If the algorithm suffers a failure condition
	  */
	public void removePacerSpike(int start, int peak, int stop, IAlgorithmService handler) throws ECGDataNotAvailableException, IndexOutOfBoundsException, IllegalArgumentException, AlgorithmExecutionException
	{
	}	
	
	/**
	  * Pacer spike removal; this class does not perform it and the call has no effect.
      *
	  * @param root the root node of the ECG signal
	  * @param start Start index of the pace
	  * @param peak Index of the pace peak
	  * @param stop Stop index of the pace
	  * @param handler Pace mask algorithm handler
	  * @exception ECGDataNotAvailableException If the data is not available
	  * @exception IndexOutOfBoundsException If Start or Stop are outside the ECG signal
	  * @exception AlgorithmExecutionException If the algorithm suffers a failure condition
	  */
	public void removePacerSpike(Element root, int start, int peak, int stop, IAlgorithmService handler) throws ECGDataNotAvailableException, IndexOutOfBoundsException, IllegalArgumentException, AlgorithmExecutionException {
	}	
	
	/**
	  * Provides an example of how to use this class
      *
	  * @param args args[0] is a text file with one sample value per line; args[1] is the xml file that is generated.
	  */
	public static void main(String [] args)	{
	    try	{
    	    // A missing argument throws ArrayIndexOutOfBoundsException, which ends up in the catch
    	    // below.
    	    System.out.println("Reading data from " + args[0]);
    	    
    	    BufferedReader datafile = new BufferedReader(new FileReader(args[0]));
    	    // 5500 only sizes the initial list, and longer files still load.
    	    List<Integer>	datalist = new ArrayList<Integer>(5500);
    	    String	new_line;
    	    
    	    try	{
    	        while ((new_line = datafile.readLine()) != null)	{
    	    		// Each line must be a decimal integer. A blank or non-numeric line throws
    	    		// NumberFormatException, which is printed by the catch below.
    	    		datalist.add(new Integer(new_line));
    	        }
    	    } finally	{
    	        datafile.close();
    	    }
    	    
    	    System.out.println("Read " + datalist.size());
    	    
    	    int [] data = new int [datalist.size()];

    	    for (int i = 0; i < datalist.size(); i++)	{
    	        Integer d = datalist.get(i);
    	        
    	        data[i] = d.intValue();	  
    	    }
    	    
    		System.out.println("Converted to int[] ");
    
    	    // Uses the defaults: 5 uV/LSB, 500 sps, DEFAULT format and a comma delimiter.
    	    ECGSignal signal = new ECGSignal(data);
    	    //
    	    // Dump the ECG signal using a default instance of the XMLWriter class
    	    //
            XMLWriter out = new XMLWriter();
            
            out.print(signal, args[1]);
        }
        catch (Exception e)    {
			e.printStackTrace(System.out);
	    }
	}
}
