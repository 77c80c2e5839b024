/*
 * An XML data model for one averaged beat. Its root element carries ID and FIDUCIAL_IDX attributes
 * and holds a CCSI:signalData child built through ECGSignal. The constructors either wrap an
 * existing document or element, or chain down to initialize, which writes the attributes and then
 * the signal. The default label is "XX", with fiducial 200, sample rate 500, resolution 5, format
 * "DEFAULT" and delimiter ",". Every signal accessor looks up the current signalData child, wraps
 * it in a new ECGSignal and delegates to it. units_ is consulted only when setData builds the
 * signal node.
 */
package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.IAveragedBeat;
import com.norrador.ecg.analysis.IAlgorithmService;
import com.norrador.ecg.exceptions.AlgorithmExecutionException;
import com.norrador.ecg.exceptions.ECGDataNotAvailableException;
import com.norrador.xml.datamodel.XMLDataModel;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AveragedBeat extends XMLDataModel implements IAveragedBeat
{
	private static final long serialVersionUID = 1L;
	/**
	 * The only root name isValidRoot accepts; the comparison is exact and includes the namespace
	 * prefix.
	 */
	final String AVERAGEDBEAT_ROOTNAME = "CCSI:averagedBeat";
	private String units_;
	
	// constructors
	public AveragedBeat()throws IllegalArgumentException,ParserConfigurationException
	{
		this("CCSI:averagedBeat");
	}
	/**
	 * Creates the root "CCSI:averagedBeat" with ID "XX" and FIDUCIAL_IDX "-1" but adds no
	 * signalData child.
	 */
	public AveragedBeat(String rootname)throws IllegalArgumentException,ParserConfigurationException
	{
		super("CCSI:averagedBeat");
		units_ = "samples";
		setPublicID("-//CCSI//DTD CCSI:leadData//EN");
		setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
		setDefaultServiceProviders();
		addAttribute(getRoot(),"ID","XX");
		addAttribute(getRoot(),"FIDUCIAL_IDX","-1");
	}
	/**
	 * Wraps an existing document and adds no attributes, so getLabel and getFiducial report
	 * whatever the document already holds.
	 */
	public AveragedBeat(Document doc)throws IllegalArgumentException
	{
		super(doc);
		units_ = "samples";
		setDefaultServiceProviders();
	}
	public AveragedBeat(Document doc, Element root)throws IllegalArgumentException
	{
		super(doc,root);
		units_ = "samples";
		setDefaultServiceProviders();
	}
	public AveragedBeat(int[] signal)throws IllegalArgumentException,ParserConfigurationException
	{
		this("XX",signal);
	}
	public AveragedBeat(String label, int[] signal)throws IllegalArgumentException,ParserConfigurationException
	{
		// Fills in fiducial 200, sample rate 500 and resolution 5.
		this(label,signal,200,500,5);
	}
	public AveragedBeat(String label, int[] signal, int fiducial, int samplerate,int resolution)throws IllegalArgumentException,ParserConfigurationException
	{
		this("CCSI:averagedBeat",label,signal,fiducial,samplerate,resolution,"DEFAULT",",");
	}
	public AveragedBeat(String rootname,String label, int[] signal, int fiducial, int samplerate,int resolution,String format,String delimiter)throws IllegalArgumentException,ParserConfigurationException
	{
		super(rootname);
		units_ = "samples";
		setPublicID("-//CCSI//DTD CCSI:leadData//EN");
		setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");
		initialize(label,signal,fiducial,samplerate,resolution,format,delimiter);
	}
	
	public AveragedBeat(Document doc,String rootname, int[] signal)throws IllegalArgumentException
	{
		this(doc,rootname,"XX",signal,200,500,5);
	}
	public AveragedBeat(Document doc,String rootname, String label, int[] signal)throws IllegalArgumentException
	{
		this(doc,rootname,label,signal,200,500,5);
	}
	public AveragedBeat(Document doc,String rootname, String label, int[] signal, int fiducial, int samplerate,int resolution)throws IllegalArgumentException
	{
		this(doc,rootname,label,signal,fiducial,samplerate,resolution,"DEFAULT",",");
	}
	public AveragedBeat(Document doc,String rootname, String label, int[] signal, int fiducial, int samplerate,int resolution,String format,String delimiter)throws IllegalArgumentException
	{
		// A fresh element named rootname, created by doc, is passed on as the root.
		this(doc,doc.createElement(rootname), label, signal, fiducial, samplerate, resolution, format, delimiter);
	}
	public AveragedBeat(Document doc, Element root, int[] signal)throws IllegalArgumentException
	{
		this(doc,root,"XX",signal,200,500,5);
	}
	public AveragedBeat(Document doc, Element root, String label, int[] signal)throws IllegalArgumentException
	{
		this(doc,root,label,signal,200,500,5);
	}
	public AveragedBeat(Document doc, Element root, String label, int[] signal, int fiducial, int samplerate,int resolution)throws IllegalArgumentException
	{
		this(doc,root,label,signal,fiducial,samplerate,resolution,"DEFAULT",",");
	}
	public AveragedBeat(Document doc, Element root, String label, int[] signal, int fiducial, int samplerate,int resolution,String format,String delimiter)throws IllegalArgumentException
	{
		super(doc,root);
		units_ = "samples";
		// Only this constructor chain rejects a null label before the attributes are written.
		if(label == null) throw new IllegalArgumentException("AveragedBeat::constructor - null beat label");
		initialize(label,signal,fiducial,samplerate,resolution,format,delimiter);
	}
	
	/**
	 * The attributes are written before setData runs, so they exist even if setData throws on null
	 * signal data.
	 */
	private void initialize(String label, int[] signal, int fiducial, int samplerate,int resolution,String format,String delimiter)
	{
		setDefaultServiceProviders();
		addAttribute(getRoot(),"ID",label);
		addAttribute(getRoot(),"FIDUCIAL_IDX",""+fiducial);
		setData(signal,samplerate,resolution,format,delimiter);
	}
	/**
	 * A hook called during construction, directly or through initialize; it does nothing here.
	 */
	protected void setDefaultServiceProviders(){}	
	
	//============ Label ==================================
	public void setLabel(String label)throws IllegalArgumentException{addAttribute(getRoot(),"ID",label);}
	public String getLabel(){return getLabel(getRoot());}
	/**
	 * Returns null instead of throwing when the ID attribute cannot be read.
	 */
	public String getLabel(Element root){try{return getAttributeValue(root,"ID");}catch(Exception e){return null;}}
	
	//============ Fiducial ==================================
	public void setFiducial(int fiducial){addAttribute(getRoot(),"FIDUCIAL_IDX",""+fiducial);};
	public int  getFiducial(){return getFiducial(getRoot());}
	/**
	 * Returns -1 when FIDUCIAL_IDX is missing or not an integer, for example "abc", which matches
	 * the placeholder "-1" set by the root-name constructor.
	 */
	public int  getFiducial(Element root){try{return Integer.parseInt(getAttributeValue(root,"FIDUCIAL_IDX"));}catch(Exception e){return -1;}}

	// RESOLUTION UNITS
	public void setResolutionUnits(String u)throws IllegalArgumentException
	{
		if(u == null) 
			throw new IllegalArgumentException("FamilyPortrait::setResolutionUnits - NULL resolution units");
		// Only signal nodes built by later setData calls get the new units; an existing signalData
		// child keeps its own.
		units_ = u;
	}

	// DATA
	protected void setData(int[] data, int samplerate, int resolution, String format, String delimiter)throws IllegalArgumentException
	{
		if(data == null)
			throw new IllegalArgumentException("AveragedBeat::setData - null signal data");
		// The old child is found before the new one is built, so replaceChild can keep its
		// position and the beat never holds two signalData children.
		Element old_snode = getChildElement(getRoot(),"CCSI:signalData");
		Element snode = createElement("CCSI:signalData");
		if(snode == null) {System.out.println("AveragedBeat::setData - null snode");}
		ECGSignal signal = new ECGSignal(getDocument(),snode,data,resolution,samplerate,format,delimiter);
		// The units are applied after the ECGSignal is built, on the same element that is then
		// attached.
		signal.setResolutionUnits(units_);
		// The first call appends the node; later calls swap it in for the previous one.
		if(old_snode == null)
			getRoot().appendChild(snode);
		else
			getRoot().replaceChild(snode,old_snode);
	}
	
	//overrides
	protected boolean isValidRoot(String rootname)throws IllegalArgumentException
	{
		if(rootname == null)
			throw new IllegalArgumentException("AveragedBeat::isValidRoot - null root name");
		return rootname.equals(AVERAGEDBEAT_ROOTNAME);
	}
	protected boolean isValidRoot(Element root)throws IllegalArgumentException
	{
		if(root == null)
			throw new IllegalArgumentException("AveragedBeat::isValidRoot - null root node");
		// Checks the element's node name, so an element with the same local name but a different
		// prefix fails.
		return root.getNodeName().equals(AVERAGEDBEAT_ROOTNAME);
	}
	protected String getValidRootName(){return AVERAGEDBEAT_ROOTNAME;}
	
	// TODO: analyzeData
	public void analyzeData(){}
	
	public static void main(String[] str)
	{
	}
	
	// ECG SIGNAL ACCESS METHODS
  /**
   * find encoded resolution value
   * @return int
   */
	public int getResolution(){
		// A new ECGSignal is built on every call, so the result always reflects the signalData
		// child that setData last put in place.
		Element snode = getChildElement(getRoot(),"CCSI:signalData");
		ECGSignal signal = new ECGSignal(getDocument(),snode);
		return signal.getResolution();
	}
  /**
   * find encoded sample rate value
   * @return int
   */
  public int getSampleRate(){
	Element snode = getChildElement(getRoot(),"CCSI:signalData");
	ECGSignal signal = new ECGSignal(getDocument(),snode);
	return signal.getSampleRate();
  }
	
  /**
   * find the total number of samples in this signal
   * @return int
   */
  public int getNumberOfSamples() throws ECGDataNotAvailableException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getNumberOfSamples();
  }

  /**
   * find the total duration (time) of this signal in milliseconds
   * @return long
   */
  public long getDurationInMS() throws ECGDataNotAvailableException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getDurationInMS();
  }
	
  /**
   * return first sample in signal
   * @return int
   */
  public int getFirstSample() throws ECGDataNotAvailableException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getFirstSample();
  }
	
  /**
   * return last sample in signal
   * @return int
   */
  public int getLastSample() throws ECGDataNotAvailableException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getLastSample();
  }

  /**
   * return sample at index i
   * @return int
   */
  public int getIndexedDataSample(int i) throws ECGDataNotAvailableException,IndexOutOfBoundsException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getIndexedDataSample(i);
  }
	
  /**
   * get array containing a beat of size n from offset index to offset index + n
   * @param offset : index to start copying from
   * @param n : number of samples to copy
   * @return int[]
   */
  public int[] getBeatAt(int offset, int n)throws ECGDataNotAvailableException,IllegalArgumentException,IndexOutOfBoundsException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getBeatAt(offset, n);
  }

  /**
   * get array containing a beat of size n from offset index to offset index + n,
   * auto-filled where the range lies outside the signal
   * @param offset : index to start copying from
   * @param n : number of samples to copy
   * @return int[]
   */
  public int[] getAutoFillBeatAt(int offset, int n)throws ECGDataNotAvailableException,IllegalArgumentException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getAutoFillBeatAt(offset, n);
  }
	
  /**
   * get pointer to signal data
   * @return int[]
   */
  public int[] getSignalData() throws ECGDataNotAvailableException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getSignalData();
  }

  /**
   * make copy of signal data
   * @return int[]
   */
  public int[] getCopySignalData() throws ECGDataNotAvailableException{
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  return signal.getCopySignalData();
  }
	
  /**
   * removePacerSpike : remove pacer spike from the signal between start and stop
   * @param start : start index
   * @param peak : peak index
   * @param stop : stop index
   * @param handler : algorithm service used for the removal
   *
   */
  public void removePacerSpike(int start, int peak, int stop,IAlgorithmService handler)throws ECGDataNotAvailableException,IndexOutOfBoundsException,IllegalArgumentException,AlgorithmExecutionException
  {
	  // Like every accessor here, the removal works through an ECGSignal over the current
	  // signalData child, and the given handler does the work.
	  Element snode = getChildElement(getRoot(),"CCSI:signalData");
	  ECGSignal signal = new ECGSignal(getDocument(),snode);
	  signal.removePacerSpike(start, peak, stop, handler);
  }
}
