package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.IECGSignalConstants;
import com.norrador.ecg.IEcgBeat;
import com.norrador.ecg.IEcgSignal;
import com.norrador.ecg.IFamilyPortrait;
import com.norrador.ecg.IMITAnnotationConstants;
import com.norrador.ecg.analysis.IAlgorithmLookupService;
import com.norrador.ecg.analysis.IAlgorithmObject;
import com.norrador.ecg.analysis.IAlgorithmService;
import com.norrador.ecg.compression.IEcgSignalCompressionFormatConstants;
import com.norrador.ecg.exceptions.AlgorithmExecutionException;
import com.norrador.ecg.exceptions.ECGDataNotAvailableException;
import com.norrador.ecg.exceptions.IncompleteServiceException;
import com.norrador.ecg.exceptions.InsufficientDataException;
import com.norrador.ecg.util.IEcgMatchInfo;
import com.norrador.measurements.IQrstFeature;
import com.norrador.measurements.IQrstFeatureList;
import com.norrador.util.LongComparator;
import com.norrador.xml.datamodel.XMLDataModel;

import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FamilyPortrait extends XMLDataModel implements 
		IFamilyPortrait, IECGSignalConstants, IEcgSignalCompressionFormatConstants, 
		IMITAnnotationConstants {

	private static final long serialVersionUID = 1L;

/* package access so subclasses can access */
  final String FAMILYPORTRAIT_ROOTNAME = "CCSI:familyPortrait";

  final String DEFAULT_DELIMITER = ",";

  /**
   * Written as the UNITS attribute of each beatTime entry. Only setResolutionUnits changes it, and
   * null is rejected there.
   */
  private String units_ = "samples";

  /**
   * Default constructor.
   * @exception IllegalArgumentException; thrown if NULL root node specified.
   * @exception ParserConfigurationExceptoin; thrown if parser configuration error occured.
   */
  public FamilyPortrait()
      throws IllegalArgumentException, ParserConfigurationException {
    // The literal is the same as FAMILYPORTRAIT_ROOTNAME, so the default root passes isValidRoot.
    this("CCSI:familyPortrait");
  }

  /**
   * Initialize data model using existing rootname.
   * @param root_name; <code>String</code> representing the root node.
   * @exception IllegalArgumentException; thrown if NULL root node specified.
   * @exception ParserConfigurationExceptoin; thrown if parser configuration error occured.
   */
  public FamilyPortrait(String root_name)
      throws IllegalArgumentException, ParserConfigurationException {
    super(root_name);
    // The public ID is always built from FAMILYPORTRAIT_ROOTNAME, not from root_name. This gives
    // "-//CCSI//DTD CCSI:familyPortrait//EN" for any root name.
    setPublicID("-//CCSI//DTD " + FAMILYPORTRAIT_ROOTNAME + "//EN");
    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");

    // Providers are registered after super, because they live in the base model.
    setDefaultServiceProviders();
  }

  /**
   * Default constructor to utilize an existing document.
   * @param doc; <code>Document</code> to define data model within.
   * @exception IllegalArgumentException; thrown if invalid document or root node specified.
   */
  public FamilyPortrait(Document doc) throws IllegalArgumentException {
    super(doc);
    // Providers are registered after super, because they live in the base model.
    setDefaultServiceProviders();
  }

  /**
   * Default constructor to utilize an existing document and root node.
   * @param doc; <code>Document</code> to define data model within.
   * @param root; <code>Element</code> representing the root node for the model.
   * @exception IllegalArgumentException; thrown if invalid document or root node specified.
   */
  public FamilyPortrait(Document doc, Element root) throws IllegalArgumentException {
    super(doc, root);
    // Providers are registered after super, because they live in the base model.
    setDefaultServiceProviders();
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using default
   * sampling rates of 500 samples/second and  5uV resolution and an empty (unknown) phase name.
   * Default compression settings are used.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   * @exception ParserConfigurationExceptoin; thrown if parser configuration error occured.
   */
  public FamilyPortrait(String family_id,
                        int mit_code,
                        int[] signal_data)
      throws IllegalArgumentException, ParserConfigurationException {
    // "-" stands for an unknown phase name. The other defaults are 500 samples/s and 5 uV.
    this(family_id, mit_code, signal_data, 500, 5, "-");
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using default
   * sampling rates of 500 samples/second and  5uV resolution.
   * Default compression settings are used.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   * @exception ParserConfigurationExceptoin; thrown if parser configuration error occured.
   */
  public FamilyPortrait(String family_id,
                        int mit_code,
                        int[] signal_data,
                        String phase_name)
      throws IllegalArgumentException, ParserConfigurationException {
    // Uses the default rate and resolution with the given phase name.
    this(family_id, mit_code, signal_data, 500, 5, phase_name);
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using given
   * sampling rate, resolution and phase name.
   * Default compression settings are used.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param sample_rate; <code>int</code> representing the sampling rate in samples/second.
   * @param rmicrovolts; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   * @exception ParserConfigurationExceptoin; thrown if parser configuration error occured.
   */
  public FamilyPortrait(String family_id,
                        int mit_code,
                        int[] signal_data,
                        int sample_rate,
                        int rmicrovolts,
                        String phase_name)
      throws IllegalArgumentException, ParserConfigurationException {
    // The format names DEFAULT, FULL and DIFF match the suffixes of the compression keys
    // registered in setDefaultServiceProviders.
    this("CCSI:familyPortrait", family_id, mit_code, signal_data, sample_rate, rmicrovolts, phase_name, "DEFAULT", ",");
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using given
   * sampling rate, resolution, compression format type and phase name.
   * @param root_name; <code>String</code> representing the root element label.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param sample_rate; <code>int</code> representing the sampling rate in samples/second.
   * @param rmicrovolts; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @param format; <code>String</code> representing the compression format type.
   * @param delim; <code>String</code> representing the compression format delimiter.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   * @exception ParserConfigurationExceptoin; thrown if parser configuration error occured.
   */
  public FamilyPortrait(String root_name,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        int sample_rate,
                        int rmicrovolts,
                        String phase_name,
                        String format,
                        String delim)
      throws IllegalArgumentException, ParserConfigurationException {
    // This constructor does not call setDefaultServiceProviders itself; initialize does that
    // first.
    super(root_name);
    // The check runs after super, so the base model is already built when a null id is rejected.
    // mit_code is not checked.
    if (family_id == null) {
      throw new IllegalArgumentException("FamilyPortrait::constructor - null family id");
    }
    // Built from the constant, not from root_name, so every root name gets the same public ID.
    setPublicID("-//CCSI//DTD " + FAMILYPORTRAIT_ROOTNAME + "//EN");
    setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");

    // initialize registers the providers, writes the root attributes and builds the averaged beat.
    initialize(family_id, mit_code, signal_data,
                sample_rate, rmicrovolts, phase_name, format, delim);
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using default
   * sampling rates of 500 samples/second and  5uV resolution and an empty (unknown) phase name.
   * Default compression settings are used. The XML data will be appended to the given document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root_name; <code>String</code> representing the root element label.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        String root_name,
                        String family_id,
                        int mit_code,
                        int[] signal_data)
      throws IllegalArgumentException {
    // Same defaults as the root-name constructors: 500 samples/s, 5 uV and "-".
    this(doc, root_name, family_id, mit_code, signal_data, 500, 5, "-");
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using default
   * sampling rates of 500 samples/second and  5uV resolution.
   * Default compression settings are used. The XML data will be appended to the given document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root_name; <code>String</code> representing the root element label.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        String root_name,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        String phase_name)
      throws IllegalArgumentException {
    // Uses the default rate and resolution with the given phase name.
    this(doc, root_name, family_id, mit_code, signal_data, 500, 5, phase_name);
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using given
   * sampling rate, resolution and phase name.
   * Default compression settings are used. The XML data will be appended to the given document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root_name; <code>String</code> representing the root element label.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param sample_rate; <code>int</code> representing the sampling rate in samples/second.
   * @param rmicrovolts; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        String root_name,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        int sample_rate,
                        int rmicrovolts,
                        String phase_name)
      throws IllegalArgumentException {
    // Uses the default format with a comma delimiter.
    this(doc, root_name, family_id, mit_code, signal_data, sample_rate, rmicrovolts, phase_name, "DEFAULT", ",");
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using given
   * sampling rate, resolution, compression format type and phase name.
   * The XML data will be appended to the given document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root_name; <code>String</code> representing the root element label.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param sample_rate; <code>int</code> representing the sampling rate in samples/second.
   * @param rmicrovolts; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @param format; <code>String</code> representing the compression format type.
   * @param delim; <code>String</code> representing the compression format delimiter.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        String root_name,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        int sample_rate,
                        int rmicrovolts,
                        String phase_name,
                        String format,
                        String delim)
      throws IllegalArgumentException {
    // doc must not be null, because createElement is called on it before any other constructor
    // code runs. createElement only creates the node; it is not inserted into doc here.
    this(doc, doc.createElement(root_name), family_id, mit_code, signal_data, sample_rate, rmicrovolts, phase_name, format, delim);
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using default
   * sampling rates of 500 samples/second and  5uV resolution and an empty (unknown) phase name.
   * Default compression settings are used. The XML data will be appended to the given element node
   * within a document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root; <code>Element</code> representing the root element node.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        Element root,
                        String family_id,
                        int mit_code,
                        int[] signal_data)
      throws IllegalArgumentException {
    // Same defaults: 500 samples/s, 5 uV and phase name "-".
    this(doc, root, family_id, mit_code, signal_data, 500, 5, "-");
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using default
   * sampling rates of 500 samples/second and  5uV resolution.
   * Default compression settings are used. The XML data will be appended to the given element node
   * within a document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root; <code>Element</code> representing the root element node.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        Element root,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        String phase_name)
      throws IllegalArgumentException {
    // Uses the default rate and resolution with the given phase name.
    this(doc, root, family_id, mit_code, signal_data, 500, 5, phase_name);
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using given
   * sampling rate, resolution and phase name.
   * Default compression settings are used. The XML data will be appended to the given element node
   * within a document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root; <code>Element</code> representing the root element node.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param sample_rate; <code>int</code> representing the sampling rate in samples/second.
   * @param rmicrovolts; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        Element root,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        int sample_rate,
                        int rmicrovolts,
                        String phase_name)
      throws IllegalArgumentException {
    // Uses the default format with a comma delimiter.
    this(doc, root, family_id, mit_code, signal_data, sample_rate, rmicrovolts, phase_name, "DEFAULT", ",");
  }

  /**
   * Constructor that sets the family id and an integer phase over a data set using given
   * sampling rate, resolution, compression format type and phase name.
   * The XML data will be appended to the given element node within a document.
   * @param doc; <code>Document</code> to define data model within.
   * @param root; <code>Element</code> representing the root element node.
   * @param family_id; <code>String</code> representing the family ID
   * @param mit_code; <code>int</code> representing the MIT annotation.
   * @param signal_data; <code>int[]</code> representing the signal data.
   * @param sample_rate; <code>int</code> representing the sampling rate in samples/second.
   * @param rmicrovolts; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param phase_name; <code>String</code> representing a label describing the signal source.
   * @param format; <code>String</code> representing the compression format type.
   * @param delim; <code>String</code> representing the compression format delimiter.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  public FamilyPortrait(Document doc,
                        Element root,
                        String family_id,
                        int mit_code,
                        int[] signal_data,
                        int sample_rate,
                        int rmicrovolts,
                        String phase_name,
                        String format,
                        String delim)
      throws IllegalArgumentException {
    super(doc, root);
    // As in the root-name constructor, the null check runs after super has set up the document and
    // root.
    if (family_id == null) {
      throw new IllegalArgumentException("FamilyPortrait::constructor - null family id");
    }
    // initialize registers the providers, writes the root attributes and builds the averaged beat.
    initialize(family_id, mit_code, signal_data,
                sample_rate, rmicrovolts, phase_name, format, delim);
  }

  /**
   * Method to perform internal construction (attribute and element construction).
   * @param id; <code>String</code> representing the family id label.
   * @param phase; <code>int</code> representing the MIT annotation.
   * @param data; <code>int[]</code> representing the signal data.
   * @param srate; <code>int</code> representing the sampling rate in samples/second.
   * @param units; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param label; <code>String</code> representing a label describing the signal source.
   * @param format; <code>String</code> representing the compression format type.
   * @param delim; <code>String</code> representing the compression format delimiter.
   * @exception IllegalArgumentException; thrown if invalid argument(s).
   */
  private void initialize(String id, int phase, int[] data, int srate, int units,
                            String label, String format, String delim) {
    // Registered first, so the compression providers are in place before setData builds the
    // averaged beat with the given format.
    setDefaultServiceProviders();
    addRootAttribute("FAMILY_ID", id);
    // The code is stored as a decimal string under ANNOTATION, which getFamilyAnnotation reads.
    addRootAttribute("ANNOTATION", "" + phase);
    // The family id is written as a root attribute before setData, so the id and the averaged beat
    // carry the same value.
    setData(id, data, srate, units, format, delim);

    // analyzeData is empty here but public and overridable. An override runs during construction,
    // before any subclass field initializers have run.
    analyzeData();
    return;
  }

  /**
   * Method to retrieve the family id of the family.
   * @return <code>String</code> representing the family id.
   */
  public String getFamilyID() {
    // Reads the FAMILY_ID attribute that initialize writes.
    return getRootAttributeValue("FAMILY_ID");
  }

  /**
   * Method to register the default service provider classnames
   * for compression and analysis.
   */
  protected void setDefaultServiceProviders() {
    /* compressors */
    addServiceProvider("ecg.compression.service.classname.DEFAULT",
                      "com.norrador.ecg.compression.ECGFullCompressor");
    addServiceProvider("ecg.compression.service.classname.FULL",
                      "com.norrador.ecg.compression.ECGFullCompressor");
    addServiceProvider("ecg.compression.service.classname.DIFF",
                      "com.norrador.ecg.compression.ECGDiffCompressor");

    /* pacer mask algorithm is not yet chosen */
    addServiceProvider(
      "ecg.analysis.service.classname.pace.mask",
      "tobedecided");

    /* signal quality estimator */
    addServiceProvider(
      "ecg.analysis.service.classname.qa.estimator",
      "com.norrador.ecg.signalprocess.ECGNoiseEstimator");
  }

  /**
   * Method to set the resolution units.
   */
  public void setResolutionUnits(String u) throws IllegalArgumentException {
    // Null is rejected so the UNITS attribute always gets a value.
    if (u == null) {
      throw new IllegalArgumentException("FamilyPortrait::setResolutionUnits - NULL resolution units");
    }
    units_ = u;
  }

  /**
   * Method to set the signal data.
   * The averaged beat is replaced using the current family id, sample rate
   * and resolution with default compression settings.
   * @param data; <code>int[]</code> representing the data values.
   */
  public void setData(int[] data) throws IllegalArgumentException {
    // Null is checked here before family id, rate and resolution are read from the document.
    if (data == null) {
      throw new IllegalArgumentException("FamilyPortrait::setData - null signal data");
    }
    // Sample rate and resolution are read back from the current averaged beat, so one must already
    // exist. Any earlier format and delimiter are replaced by DEFAULT and a comma.
    setData(getFamilyID(), data,
      getSampleRate(), getResolution(), "DEFAULT", ",");
  }

  /**
   * Method to store the signal data as the averaged beat element.
   * An existing averaged beat is replaced; otherwise the new element is placed
   * before the measurements, children list or template data (first found),
   * or appended if none of them exist.
   * @param id; <code>String</code> representing the family id label.
   * @param data; <code>int[]</code> representing the signal data.
   * @param srate; <code>int</code> representing the sampling rate in samples/second.
   * @param units; <code>int</code> representing the value of the smallest ECG measurement unit in microvolts.
   * @param format; <code>String</code> representing the compression format type.
   * @param delim; <code>String</code> representing the compression format delimiter.
   * @exception IllegalArgumentException; thrown if NULL signal data specified.
   */
  protected void setData(String id, int[] data, int srate, int units, String format, String delim)
      throws IllegalArgumentException {
    // Null data is rejected before any DOM change, so a failed call leaves the root untouched.
    if (data == null) {
      throw new IllegalArgumentException("FamilyPortrait::setData - null signal data");
    }
    // The old node is looked up before the new one is built. This decides whether the new node
    // replaces it in place or is inserted at the correct position. Root children are kept in the
    // order averagedBeat, ecgMeasurements, childList, templateData. setData, addMeasurement and
    // setChildrenSet each insert before the next element present in that order.
    Element old_avgbtnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    Element avgbtnode = createElement("CCSI:averagedBeat");
    // 2 * srate / 5 is 0.4 seconds' worth of samples, using integer arithmetic: 500 samples/s
    // gives 200, 250 gives 100, and 499 gives 199 because the fraction is truncated. Multiplying
    // before dividing keeps more precision than srate / 5 * 2 would (499 would give 198). The
    // AveragedBeat wrapper is not kept; only what it builds inside avgbtnode is used.
    new AveragedBeat(getDocument(), avgbtnode, id, data, 2 * srate / 5, srate, units, format, delim);
    if (old_avgbtnode == null) {
      Element refnode = getChildElement(getRoot(), "CCSI:ecgMeasurements");
      if (refnode == null) {
        refnode = getChildElement(getRoot(), "CCSI:childList");
      }
      if (refnode == null) {
        refnode = getChildElement(getRoot(), "CCSI:templateData");
      }
      if (refnode == null) {
        // With none of the later elements present, the averaged beat is appended and becomes the
        // first of them.
        getRoot().appendChild(avgbtnode);
      } else {
        // Inserting before the first later element found keeps averagedBeat first among the
        // ordered root children.
        getRoot().insertBefore(avgbtnode, refnode);
      }
    } else {
      // replaceChild keeps the existing position, so the root child order is unchanged.
      getRoot().replaceChild(avgbtnode, old_avgbtnode);
    }
  }

  /**
   * Method to determine if given element name is one that defines a valid data model.
   * @param root_name; <code>String</code> representing the element name to determine
   *                                   the validity of.
   * @return boolean value indicating whether root_name represents a valid beginning
   *         for the class data model.
   * @exception IllegalArgumentException; thrown if NULL root name is specified.
   */
  @Override
  protected boolean isValidRoot(String root_name) throws IllegalArgumentException {
    if (root_name == null) {
      throw new IllegalArgumentException("FamilyPortrait::isValidRoot - null root name");
    }
    // The match is exact and case-sensitive, with the CCSI: prefix included.
    return root_name.equals(FAMILYPORTRAIT_ROOTNAME);
  }

  /**
   * Method to verify if given root node is a vaid root node for this data model.
   * @param root; <code>Element</code> representing the root to evaluate.
   * @return <code>boolean<code> value indicating whether specified root is valid.
   */
  @Override
  protected boolean isValidRoot(Element root) throws IllegalArgumentException {
    if (root == null) {
      throw new IllegalArgumentException("FamilyPortrait::isValidRoot - null root node");
    }
    // Compares the full node name with its prefix, so an element with the same local name but a
    // different prefix is not a valid root.
    return root.getNodeName().equals(FAMILYPORTRAIT_ROOTNAME);
  }

  /**
   * Method to retrieve the valid root element name.
   * @return <code>String<code> representing the valid root element name.
   */
  @Override
  protected String getValidRootName() {
    // Returns the same constant that isValidRoot checks against.
    return FAMILYPORTRAIT_ROOTNAME;
  }

  /**
   * Method to analyze the owned elements; no analysis is performed here.
   * Overrides XMLDataModel implementation.
   */
  @Override
  public void analyzeData() { }

  /**
   * Method to set the MIT annotation phase code.
   * This method should only be called if a phase analysis service 
   * was explicitly constructed to perform the phase dtermination.
   * @param phase_code; <code>int</code> specifying the MIT annotation
   *        code for the family.
   */
  public void setFamilyAnnotation(int phase_code) {
    // Writes to the model root.
    setFamilyAnnotation(getRoot(), phase_code);
  }

  /**
   * Method to set the MIT annotation phase code.
   * This method should only be called if a phase analysis service 
   * was explicitly constructed to perform the phase dtermination.
   * @param root; <code>Element</code> specifying the root node in
   *        which to set the annotation.
   * @param phase_code; <code>int</code> specifying the MIT annotation
   *        code for the family.
   */
  public void setFamilyAnnotation(Element root, int phase_code) {
    // Stored as a decimal string, which getFamilyAnnotation parses back. Unlike the constructors,
    // the code is not checked here.
    addAttribute(root, "ANNOTATION", "" + phase_code);
  }

  /**
   * Method to retrieve to retrieve the MIT annotation phase.
   * @return <code>int<code> representing the MIT annotation phase;
   *         0 = undefined.
   */
  @Override
  public int getFamilyAnnotation() {
    // Reads the ANNOTATION attribute of the model root.
    return getFamilyAnnotation(getRoot());
  }

  /**
   * Method to retrieve to retrieve the MIT annotation phase.
   * @param root; <code>Element</code> representing the context of the lookup.
   * @return <code>int<code> representing the MIT annotation phase;
   *         0 = undefined.
   */
  public int getFamilyAnnotation(Element root) {
    try {
      // A missing attribute, non-numeric text or any other failure gives 0, the undefined code.
      // Integer.parseInt(null) throws NumberFormatException, which is caught here.
      return Integer.parseInt(getAttributeValue(root, "ANNOTATION"));
    } catch (Exception e) { }
    return 0;
  }

  /**
   * Method to retrieve to retrieve the MIT annotation phase string name.
   * @return <code>String<code> representing the MIT annotation phase string name.
   */
  public String getFamilyAnnotationName() {
    return getFamilyAnnotationName(getRoot());
  }

  /**
   * Method to retrieve to retrieve the MIT annotation phase string name.
   * @param root; <code>Element</code> representing the context of the lookup.
   * @return <code>String<code> representing the MIT annotation phase string name.
   */
  public String getFamilyAnnotationName(Element root) {
    int code = getFamilyAnnotation(root);
    // Negative or too-large codes fall back to entry 0 of ANNOT_NAMES instead of throwing.
    if (code >= 0 && code < IMITAnnotationConstants.ANNOT_NAMES.length) {
      return IMITAnnotationConstants.ANNOT_NAMES [code];
    }
    return IMITAnnotationConstants.ANNOT_NAMES [0];
  }

  /**
   * Method to retrieve to retrieve the MIT annotation phase abbreviation.
   * @return <code>char<code> representing the MIT annotation phase character abbreviation.
   */
  public char getFamilyAnnotationLabel() {
    return getFamilyAnnotationLabel(getRoot());
  }

  /**
   * Method to retrieve to retrieve the MIT annotation phase abbreviation.
   * @param root; <code>Element</code> representing the context of the lookup.
   * @return <code>char<code> representing the MIT annotation phase character abbreviation.
   */
  public char getFamilyAnnotationLabel(Element root) {
    int code = getFamilyAnnotation(root);
    // The range test uses ANNOT_NAMES.length, so ANNOT_LABELS must have at least as many entries
    // as ANNOT_NAMES.
    if (code >= 0 && code < IMITAnnotationConstants.ANNOT_NAMES.length) {
      return IMITAnnotationConstants.ANNOT_LABELS [code];
    }
    // The fallback label is 'X', while the name fallback is entry 0.
    return 'X';
  }

  /**
   * Method to adjust the family portrait to the global isoelectric level.
   * Currently has no effect.
   */
  public void adjustToGlobalIsoelectric() {
  }

  /**
   * Method to retrieve measurements for all family portrait members.
   * Measurements are stored as child element objects in this version.
   * @return <code>IQrstFeatureList<code> field containing all measurements.
   *         Null if no measurements available.
   */
  @Override
  public IQrstFeatureList getMeasurements() {
    return getMeasurements(getRoot());
  }

  /**
   * Method to retrieve measurements for all family portrait members.
   * Measurements are stored as child element objects in this version.
   * @param root; <code>Element</code> representing the context of the lookup.
   * @return <code>IQrstFeatureList<code> field containing all measurements.
   *         Null if no measurements available.
   */
  public IQrstFeatureList getMeasurements(Element root) {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    // null, not an empty list, signals that no measurements element exists.
    if (mmxnode == null) {
      return null;
    }
    // A new wrapper is built over the existing node on every call.
    Measurements mmx = new Measurements(getDocument(), mmxnode);
    return mmx.getMeasurements();
  }

  /**
   * Method to remove all measurement elements.
   */
  public void clearMeasurements() {
    clearMeasurements(getRoot());
  }

  /**
   * Method to remove all measurement elements.
   * @param root; <code>Element</code> representing the context of the modification.
   */
  public void clearMeasurements(Element root) {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    if (mmxnode == null) {
      return;
    }
    // The whole measurements element is removed. After this, addMeasurement with a single feature
    // has no effect until a list is added again, which recreates the element.
    root.removeChild(mmxnode);
  }

  /**
   * Method to add list of measurements to member.
   * Stored as additional child element within this tree.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void addMeasurement(IQrstFeatureList measurements)
      throws IllegalArgumentException {
    addMeasurement(getRoot(), measurements);
  }

  /**
   * Method to add list of measurements to member.
   * The measurements element is created if it does not yet exist.
   * @param root; <code>Element</code> representing the context of the modification.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void addMeasurement(Element root, IQrstFeatureList measurements)
      throws IllegalArgumentException {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    if (mmxnode == null) {
      // The element is created on demand only for list additions. Single-feature additions need it
      // to exist already.
      mmxnode = createElement("CCSI:ecgMeasurements");
      Element refnode = getChildElement(root, "CCSI:childList");
      if (refnode == null) {
        refnode = getChildElement(root, "CCSI:templateData");
      }
      // The element goes before childList, or else before templateData, to keep the root child
      // order. It is appended only when neither exists.
      if (refnode == null) {
        root.appendChild(mmxnode); /* first element to append */
      } else {
        // Inserting before childList or templateData keeps ecgMeasurements ahead of them.
        root.insertBefore(mmxnode, refnode);
      }
    }
    // The wrapper works directly on the measurements element in the document.
    Measurements mmx = new Measurements(getDocument(), mmxnode);
    mmx.addMeasurement(measurements);
  }

  /**
   * Method to add a measurement to this member.
   * No effect if no measurements element exists.
   * @param feature; <code>IQrstFeature<code> representing the 
   *        measurement to add.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void addMeasurement(IQrstFeature feature)
      throws IllegalArgumentException {
    addMeasurement(getRoot(), feature);
  }

  /**
   * Method to add a measurement to this member.
   * No effect if no measurements element exists.
   * @param root; <code>Element</code> representing the context of the modification.
   * @param feature; <code>IQrstFeature<code> representing the 
   *        measurement to add.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void addMeasurement(Element root, IQrstFeature feature)
      throws IllegalArgumentException {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    // Without a measurements element the feature is dropped silently, not stored.
    if (mmxnode == null) {
      return;
    }
    Measurements mmx = new Measurements(getDocument(), mmxnode);
    // The feature is added to the existing element.
    mmx.addMeasurement(feature);
  }

  /**
   * Method to remove measurements from the member.
   * Every stored measurement is removed; the given list is not consulted.
   * No effect if measurements do not exist.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void removeMeasurement(IQrstFeatureList measurements)
      throws IllegalArgumentException {
    removeMeasurement(getRoot(), measurements);
  }

  /**
   * Method to remove measurements from the member.
   * Every stored measurement is removed; the given list is not consulted.
   * No effect if measurements do not exist.
   * @param root; <code>Element</code> representing the context of the modification.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void removeMeasurement(Element root, IQrstFeatureList measurements)
      throws IllegalArgumentException {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    if (mmxnode == null) {
      return;
    }
    Measurements mmx = new Measurements(getDocument(), mmxnode);
    for (String id : mmx.getIDs()) {
      // Each stored measurement is looked up by id and removed one at a time.
      IQrstFeature feat = mmx.getMeasurement(id);
      mmx.removeMeasurement(feat);
    }
  }

  /**
   * Method to remove a measurement from the member.
   * No effect if measurements do not exist.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void removeMeasurement(IQrstFeature measurement)
      throws IllegalArgumentException {
    removeMeasurement(getRoot(), measurement);
  }

  /**
   * Method to remove a measurement from the member.
   * No effect if measurements do not exist.
   * @param root; <code>Element</code> representing the context of the modification.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void removeMeasurement(Element root, IQrstFeature measurement)
      throws IllegalArgumentException {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    if (mmxnode == null) {
      return;
    }
    // Removal is delegated to the wrapper, which works on the existing measurements element.
    Measurements mmx = new Measurements(getDocument(), mmxnode);
    mmx.removeMeasurement(measurement);
  }

  /**
   * Method to remove a measurement from the member.
   * No effect if measurements do not exist.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void removeMeasurement(String featureTypeID)
      throws IllegalArgumentException {
    removeMeasurement(getRoot(), featureTypeID);
  }

  /**
   * Method to remove a measurement from the member.
   * No effect if measurements do not exist.
   * @param root; <code>Element</code> representing the context of the modification.
   * @exception IllegalArgumentException; thrown if NULL argument(s) specified.
   */
  public void removeMeasurement(Element root, String featureTypeID)
      throws IllegalArgumentException {
    Element mmxnode = getChildElement(root, "CCSI:ecgMeasurements");
    if (mmxnode == null) {
      return;
    }
    Measurements mmx = new Measurements(getDocument(), mmxnode);
    // The measurement is removed by its feature type id. Nothing happens if the element is
    // missing.
    mmx.removeMeasurement(featureTypeID);
  }

  /**
   * Method to apply analysis conditions to all family members.
   * Currently no analysis is performed.
   * @param serviceprovider; <code>IAlgorithmLookupService<code> representing the analysis service.
   * @exception IllegalArgumentException; thrown if NULL or invalid argument(s) specified.
   * @exception InsufficientDataException; thrown if child analysis requires independent
   *            signal data input.
   * @exception IncompleteServiceException; thrown if caller failed to provide necessary
   *            support in order for analysis to be performed.
   * @exception AlgorithmExecutionException; thrown if failure occured while performing analysis.
   */
  public void applyAnalysis(IAlgorithmLookupService serviceprovider)
      throws IllegalArgumentException, InsufficientDataException,
      IncompleteServiceException, AlgorithmExecutionException {
  }

  /**
   * Method to apply analysis conditions to all family members.
   * Currently no analysis is performed.
   * @param analysis_requirements; <code>IAlgorithmObject<code> representing the analysis algorithm(s).
   * @exception IllegalArgumentException; thrown if NULL or invalid argument(s) specified.
   * @exception InsufficientDataException; thrown if child analysis requires independent
   *            signal data input.
   * @exception IncompleteServiceException; thrown if caller failed to provide necessary
   *            support in order for analysis to be performed.
   * @exception AlgorithmExecutionException; thrown if failure occured while performing analysis.
   */
  public void applyAnalysis(IAlgorithmObject analysis_requirements)
      throws IllegalArgumentException, InsufficientDataException,
      IncompleteServiceException, AlgorithmExecutionException {
  }

  /**
   * Method to add a child beat to list.
   * @param child_id; <code>long</code> value representing the beat ID.
   * @return true.
   */
  public boolean addChild(long child_id) {
    // Adds under the model root.
    return addChild(getRoot(), child_id);
  }

  /**
   * Method to add a child beat to list.
   * @param root; <code>Element</code> representing the context in which to add child.
   * @param child_id; <code>long</code> value representing the beat ID.
   * @return true.
   */
  public boolean addChild(Element root, long child_id) {
    // Every add reads the whole stored list, adds one ID and rewrites all entries. Adding n IDs
    // one at a time costs work proportional to n squared.
    TreeSet<Long> timeset = getChildrenTreeSet(root);
    if (timeset == null) {
      timeset = new TreeSet<Long>(new LongComparator());
    }
    // Adding an ID that is already present leaves the set unchanged.
    timeset.add(new Long(child_id));
    setChildrenSet(root, timeset);
    // true is returned even when child_id was already present and nothing changed.
    return true;
  }

  /**
   * Method to retrieve all child beat IDs for this family.
   * @return <code>long[]</code> representing the IDs of all child beats.
   */
  @Override
  public long[] getChildrenList() {
    // Reads the children under the model root.
    return getChildrenList(getRoot());
  }

  /**
   * Method to retrieve all child beat IDs for this family.
   * @param root; <code>Element</code> representing the context in which to find child.
   * @return <code>long[]</code> representing the IDs of all child beats.
   *         NULL if there are no children defined.
   */
  public long[] getChildrenList(Element root) {
    TreeSet<Long> timeset = getChildrenTreeSet(root);
    // null means there is no childList element. An existing but emptied list, for example after
    // removeChildren, gives an empty array instead.
    if (timeset == null) return null;
    // The array is sized from the set, and the TreeSet iterator fills it in comparator order, so
    // the array is sorted and has no duplicates.
    long[] childlist = new long[timeset.size()];
    // idx moves in step with the iterator, so every slot of the array is filled.
    int idx = 0;
    Iterator<Long> it = timeset.iterator();
    while (it.hasNext()) {
      Long data = it.next();
      childlist[idx] = data.longValue();
      idx++;
    }
    return childlist;
  }

  /**
   * Method to retrieve the children IDs within a sorted Set.
   * @param root; <code>Element</code> representing the context in which to find child.
   * @return <code>TreeSet</code> object containing IDs, or NULL if no children
   *         are defined.
   */
  public TreeSet<Long> getChildrenTreeSet(Element root) {
    Element childnode = getChildElement(root, "CCSI:childList");
    if (childnode == null) return null;
    // Ordering and duplicate detection follow LongComparator. The same comparator is used wherever
    // a children set is built, so merged sets stay consistent.
    TreeSet<Long> timeset = new TreeSet<Long>(new LongComparator());
    for (Node child = childnode.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE &&
          child.getNodeName().equals("CCSI:beatTime")) {
        // new Long(String) throws NumberFormatException if a beatTime text is not a plain decimal
        // long. The UNITS attribute is ignored when reading.
        timeset.add(new Long(getTextElementValue((Element) child)));
      }
    }
    return timeset;
  }

  /**
   * Method to add a list of child beat IDs to node.
   * The IDs are merged with any existing children. Note that no checking is performed
   * on the IDs; duplicate ids will be skipped.
   * @param children_id; <code>int[]</code> value representing the list of child beat IDs.
   * @exception IllegalArgumentException; thrown if NULL list specified.
   */
  public void addChildrenList(int[] children_id) throws IllegalArgumentException {
    // Adds to the children under the model root.
    addChildrenList(getRoot(), children_id);
  }

  /**
   * Method to add a list of child beat IDs to node.
   * The IDs are merged with any existing children. Note that no checking is performed
   * on the IDs; duplicate ids will be skipped.
   * @param root; <code>Element</code> representing the context in which to add child.
   * @param children_id; <code>int[]</code> value representing the list of child beat IDs.
   * @exception IllegalArgumentException; thrown if NULL list specified.
   */
  public void addChildrenList(Element root, int[] children_id) throws IllegalArgumentException {
    // Null is rejected before the stored list is read or changed.
    if (children_id == null) {
      throw new IllegalArgumentException("FamilyPortrait::addChildrenList - null children list");
    }
    TreeSet<Long> childset = getChildrenTreeSet(root);
    if (childset == null) {
      childset = new TreeSet<Long>(new LongComparator());
    }
    for (int i = 0; i < children_id.length; i++) {
      // Each int ID is widened to long. Duplicates, within the array or against stored IDs,
      // collapse into one entry.
      childset.add(new Long(children_id[i]));
    }
    // The merged set already holds every stored ID, so clearing the stored entries first loses
    // nothing. setChildrenSet then writes the full set back in set order.
    removeChildren(root);
    setChildrenSet(root, childset);
  }

  /**
   * Method to add a list of child beat IDs to node.
   * The IDs are merged with any existing children. Note that no checking is performed
   * on the IDs; duplicate ids will be skipped.
   * @param children_id; <code>long[]</code> value representing the list of child beat IDs.
   * @exception IllegalArgumentException; thrown if NULL list specified.
   */
  public void addChildrenList(long[] children_id) throws IllegalArgumentException {
    // Adds to the children under the model root.
    addChildrenList(getRoot(), children_id);
  }

  /**
   * Method to add a list of child beat IDs to node.
   * The IDs are merged with any existing children. Note that no checking is performed
   * on the IDs; duplicate ids will be skipped.
   * @param root; <code>Element</code> representing the context in which to add child.
   * @param children_id; <code>long[]</code> value representing the list of child beat IDs.
   * @exception IllegalArgumentException; thrown if NULL list specified.
   */
  public void addChildrenList(Element root, long[] children_id) throws IllegalArgumentException {
    // Null is rejected before the stored list is read or changed.
    if (children_id == null) {
      throw new IllegalArgumentException("FamilyPortrait::addChildrenList - null children list");
    }
    TreeSet<Long> childset = getChildrenTreeSet(root);
    if (childset == null) {
      childset = new TreeSet<Long>(new LongComparator());
    }
    for (int i = 0; i < children_id.length; i++) {
      // Repeated IDs collapse in the set, so the stored list never holds duplicates.
      childset.add(new Long(children_id[i]));
    }
    // The merged set already contains the previous IDs, so clearing the stored entries loses
    // nothing.
    removeChildren(root);
    setChildrenSet(root, childset);
  }

  /**
   * Method to [re]set the list of valid children for this family portrait.
   * Replaces any currently defined set of children beats.
   * @param root; <code>Element</code> representing the context in which to modify.
   * @param children; <code>TreeSet</code> object containing valid beat IDs.
   */
  private void setChildrenSet(Element root, TreeSet<Long> children) {
    Element childnode = getChildElement(root, "CCSI:childList");
    if (childnode == null) {
      childnode = createElement("CCSI:childList");
      // The list goes before templateData to keep the root child order. Otherwise it is appended
      // last.
      Element refnode = getChildElement(root, "CCSI:templateData");
      if (refnode == null) {
        root.appendChild(childnode); /* first element to append */
      } else {
        // Inserting before templateData keeps childList ahead of it.
        root.insertBefore(childnode, refnode);
      }
    } else {
      // An existing list is emptied so the given set replaces it entirely rather than adding to
      // it.
      removeChildren(root);
    }
    /* append children info in order */
    Iterator<Long> it = children.iterator();
    while (it.hasNext()) {
      // longValue turns the boxed ID back into the text written below.
      Long tdata = it.next();
      // One beatTime element is created per ID, in set order.
      Element cnode = createElement("CCSI:beatTime");
      // The UNITS attribute takes units_ as it is when the list is written. Every write rewrites
      // all entries, so after setResolutionUnits the next add relabels the whole list. units_ is
      // never read back from the document. A model built over an existing Document starts again at
      // "samples".
      addAttribute(cnode, "UNITS", units_);
      // The ID is written as plain decimal text, which getChildrenTreeSet parses back with new
      // Long.
      this.addTextElement(cnode, "" + tdata.longValue());
      childnode.appendChild(cnode);
    }
    // NUMCHILDREN is set to the set size after the entries are written. numberOfChildren counts
    // beatTime elements instead of reading this attribute.
    addAttribute(childnode, "NUMCHILDREN", "" + children.size());
  }

  /**
   * Method to remove all child member objects.
   */
  public void removeChildren() {
    // Clears children under the model root.
    removeChildren(getRoot());
  }

  /**
   * Method to remove all child member objects.
   * @param root; <code>Element</code> node representing
   *        the context in which to remove the children.
   */
  public void removeChildren(Element root) {
    // With no childList element there is nothing to clear, and no element is created.
    Element childnode = getChildElement(root, "CCSI:childList");
    if (childnode == null) {
      return;
    }
    // Every child node is removed, including text and whitespace nodes, not only beatTime
    // elements.
    Node child = childnode.getFirstChild();
    while (child != null) {
      /* take the sibling before the node is detached */
      Node next = child.getNextSibling();
      // next was captured before the detach, so the loop continues correctly.
      childnode.removeChild(child);
      child = next;
    }
    // The childList element itself stays in place with a count of 0. Later writes reuse it and
    // keep its position among the root children.
    addAttribute(childnode, "NUMCHILDREN", "0");
  }

  /**
   * Method to retrieve the number of children family member objects.
   * @return int value representing the number of children defined.
   */
  public int numberOfChildren() {
    // Counts children under the model root.
    return numberOfChildren(getRoot());
  }

  /**
   * Method to retrieve the number of children family member objects.
   * @param root; <code>Element</code> representing the context in which to consider.
   * @return int value representing the number of children defined.
   */
  public int numberOfChildren(Element root) {
    Element childnode = getChildElement(root, "CCSI:childList");
    // A missing childList counts as zero children.
    if (childnode == null) {
      return 0;
    }
    int numchildren = 0;
    // Only beatTime elements are counted. Other nodes placed in the list do not change the result.
    for (Node child = childnode.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:beatTime")) {
        numchildren++;
      }
    }
    return numchildren;
  }

  /**
   * Method to retrieve the index of the fiducial point.
   * @return int value representing the index of the QRS instant.
   */
  public int getFiducial() {
    return getFiducial(getRoot());
  }

  /**
   * Method to retrieve the index of the fiducial point.
   * @param root; <code>Element</code> representing the context in which to retrieve data.
   * @return int value representing the index of the QRS instant.
   */
  public int getFiducial(Element root) {
    Element avgbtnode = getChildElement(root, "CCSI:averagedBeat");
    // Without an averaged beat the fiducial is reported as 0, which cannot be told apart from a
    // fiducial at index 0.
    if (avgbtnode == null) return 0;
    // The wrapper reads the fiducial from the existing averaged beat node.
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgbtnode);
    return avgbeat.getFiducial();
  }

  /**
   * Method to retrieve the current template data.
   * @return <code>int[]</code> value representing the current template, or NULL
   *         if no template is defined.
   * @exception ECGDataNotAvailableException; thrown if no raw ECG data allocated to member.
   */
  public int[] getTemplate() throws ECGDataNotAvailableException {
    return getTemplate(getRoot());
  }

  /**
   * Method to retrieve the current template data.
   * @param root; <code>Element</code> representing the contexgt in which to find data.
   * @return <code>int[]</code> value representing the current template, or NULL
   *         if no template is defined.
   * @exception ECGDataNotAvailableException; thrown if no raw ECG data allocated to member.
   */
  public int[] getTemplate(Element root) throws ECGDataNotAvailableException {
    Element tnode = getChildElement(root, "CCSI:templateData");
    // null, not an empty array, means no template element. getTemplate only throws when the
    // template element exists.
    if (tnode == null) return null;
    // The wrapper reads the data from the existing templateData node.
    TemplateBeat tbeat = new TemplateBeat(getDocument(), tnode);
    return tbeat.getData();
  }

  /**
   * Method to retrieve the nominal testing width for computing QRS area deviation.
   * May be used to retrieve the last specified QRS deviation width.
   * @return int value representing the test width, or -1 if no template is defined.
   */
  public int getTestTemplateWidth() {
    return getTestTemplateWidth(getRoot());
  }

  /**
   * Method to retrieve the nominal testing width for computing QRS area deviation.
   * May be used to retrieve the last specified QRS deviation width.
   * @param root; <code>Element</code> representing the context in which to find.
   * @return int value representing the test width, or -1 if no template is defined.
   */
  public int getTestTemplateWidth(Element root) {
    Element tnode = getChildElement(root, "CCSI:templateData");
    // -1 marks a missing template, since a real width is not negative.
    if (tnode == null) return -1;
    TemplateBeat tbeat = new TemplateBeat(getDocument(), tnode);
    // Reports the width last stored in the template node.
    return tbeat.getAODWidth();
  }

  /**
   * Method to retrieve the last specified wiggle region (from the template fiducial).
   * May be used to retrieve the last specified wiggle region.
   * @return int value representing the wiggle offset from template fiducial.
   */
  public int getTestTemplateWiggle() {
    return getTestTemplateWiggle(getRoot());
  }

  /**
   * Method to retrieve the last specified wiggle region (from the template fiducial).
   * May be used to retrieve the last specified wiggle region.
   * @param root; <code>Element</code> representative of context in which to retrive wiggle data.
   * @return int value representing the wiggle offset from template fiducial.
   */
  public int getTestTemplateWiggle(Element root) {
    Element tnode = getChildElement(root, "CCSI:templateData");
    // 0 is returned without a template, which is the same value as a zero wiggle offset.
    if (tnode == null) return 0;
    TemplateBeat tbeat = new TemplateBeat(getDocument(), tnode);
    // Reports the adjustment width last stored in the template node.
    return tbeat.getAdjustWidth();
  }

  /**
   * Method to compare a test beat with this family.
   * Currently no comparison is performed and null is returned.
   * @param testbeat; <code>IEcgBeat</code> object representing the beat to compare to this
   *                  family.
   * @exception IllegalArgumentException; thrown if invalid parameter(s) specified.
   * @exception ECGDataNotAvailableException; thrown if the template or test beat has not been set.
   */
  public IEcgMatchInfo compareTo(IEcgBeat testbeat)
                                     throws IllegalArgumentException, ECGDataNotAvailableException {
    // Always returns null, whatever beat is given.
    return null;
  }

  /**
   * Method to update the family portrait to include a beat as a member.
   * Currently has no effect.
   * @param lead; Lead object containing the beat to merge in.
   * @exception ECGDataNotAvailableException; thrown if there is no ECG data.
   * @exception IllegalArgumentException; thrown if invalid object specified.
   */
  public void updatePortrait(IEcgSignal lead) throws ECGDataNotAvailableException, IllegalArgumentException {
  }

  /**
   * Test Method.
   * @param args String[] of command line inputs (not used).
   */
  public static void main(String[] args) {
  }

  /**
   * Method to retrieve the data sample resolution in microvolts.
   * This represents the value of the smallest scaled voltage
   * measurement possible (quant level).
   * @return <code>int</code> specifying the resolution in microvolts.
   */
  @Override
  public int getResolution() {
    // The accessors from here on expect an averaged beat element to be present. Unlike
    // getFiducial, they have no fallback value.
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The resolution comes from the averaged beat wrapper.
    return avgbeat.getResolution();
  }

  /**
   * Method to retrieve the numerical sampling rate in samples per second.
   * @return <code>int</code> specifying the numerical sampling rate in
   *         samples per second.
   */
  @Override
  public int getSampleRate() {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The sample rate comes from the averaged beat wrapper.
    return avgbeat.getSampleRate();
  }

  /**
   * Method to retrieve number of samples.
   * @return <code>int</code> specifying the number of samples.
   * @exception ECGDataNotAvailableException; thrown if no ECG data
   *            is available (or successfully loaded).
   */
  public int getNumberOfSamples() throws ECGDataNotAvailableException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The count comes from the averaged beat wrapper.
    return avgbeat.getNumberOfSamples();
  }

  /**
   * Method to retrieve duration of contained signal.
   * The duration would represent the  time between the first and
   * last sample values taken
   * @return <code>long</code> specifying the duration of contained signal in MS.
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   */
  public long getDurationInMS() throws ECGDataNotAvailableException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The duration comes from the averaged beat wrapper.
    return avgbeat.getDurationInMS();
  }

  /**
   * Method to retrieve the first sample value [uV].
   * @return int specifying the first sample value [uV].
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   */
  public int getFirstSample() throws ECGDataNotAvailableException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The value comes from the averaged beat wrapper.
    return avgbeat.getFirstSample();
  }

  /**
   * Method to retrieve the last sample value [uV].
   * @return int specifying the last sample value [uV].
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   */
  public int getLastSample() throws ECGDataNotAvailableException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The value comes from the averaged beat wrapper.
    return avgbeat.getLastSample();
  }

  /**
   * Method to retrieve the numbered data sample value. A value of zero
   * shall correspond to the first sample value [uV].
   * @param index; <code>int</code> representing the absolute offset from the first 
   *        instance of the signal data.
   * @return int specifying the signal value [uV] at the given index.
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   * @exception IndexOutOfBoundsException; thrown if invalid index specified.
   */
  public int getIndexedDataSample(int index) throws ECGDataNotAvailableException, IndexOutOfBoundsException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // Bounds checking is done by the averaged beat wrapper.
    return avgbeat.getIndexedDataSample(index);
  }

  /**
   * Method to retrieve the numbered block of data samples. 
   * @param index; <code>int</code> representing the absolute offset from the first 
   *        instance of the signal data.
   * @param numspan; <code>int</code> representing the number of samples to return.
   * @return <code>int[]</code> specifying the signal values [uV] within the specified span.
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   * @exception IllegalArgumentException; thrown if invalid argument(s) specified.
   * @exception IndexOutOfBoundsException; thrown if invalid range specified.
   */
  public int[] getBeatAt(int index, int numspan) throws ECGDataNotAvailableException, IllegalArgumentException, IndexOutOfBoundsException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // Range checking is done by the averaged beat wrapper.
    return avgbeat.getBeatAt(index, numspan);
  }

  /**
   * Method to retrieve the numbered block of data samples, filling any part
   * of the span outside the signal bounds.
   * @param index; <code>int</code> representing the absolute offset from the first 
   *        instance of the signal data.
   * @param numspan; <code>int</code> representing the number of samples to return.
   * @return <code>int[]</code> specifying the signal values [uV] within the specified span.
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   * @exception IllegalArgumentException; thrown if invalid argument(s) specified.
   */
  public int[] getAutoFillBeatAt(int index, int numspan) throws ECGDataNotAvailableException, IllegalArgumentException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // Filling outside the signal bounds is done by the averaged beat wrapper.
    return avgbeat.getAutoFillBeatAt(index, numspan);
  }

  /**
   * Method to retrieve the contained signal data.
   * @return <code>int[]</code> data to be retrieved as [decompressed] integer values [uV].
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   */
  @Override
  public int[] getSignalData() throws ECGDataNotAvailableException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The data comes from the averaged beat wrapper.
    return avgbeat.getSignalData();
  }

  /**
   * Method to retrieve a copy of the contained signal data.
   * @return <code>int[]</code> data to be retrieved as [decompressed] integer values [uV].
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   */
  public int[] getCopySignalData() throws ECGDataNotAvailableException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The copy is produced by the averaged beat wrapper.
    return avgbeat.getCopySignalData();
  }

  /**
   * Method to remove a pacer spike from the averaged beat.
   * @param start; int value representing the start of the spike region.
   * @param peak; int value representing the spike peak.
   * @param stop; int value representing the end of the spike region.
   * @param service; <code>IAlgorithmService</code> performing the removal.
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   * @exception IndexOutOfBoundsException; thrown if invalid location specified.
   * @exception IllegalArgumentException; thrown if NULL service specified.
   * @exception AlgorithmExecutionException; thrown if failure occured while performing analysis.
   */
  public void removePacerSpike(int start, int peak, int stop,
                               IAlgorithmService service)
                                throws ECGDataNotAvailableException, IndexOutOfBoundsException,
                                IllegalArgumentException, AlgorithmExecutionException {
    Element avgnode = getChildElement(getRoot(), "CCSI:averagedBeat");
    AveragedBeat avgbeat = new AveragedBeat(getDocument(), avgnode);
    // The spike is removed by the given service, working on the averaged beat node in the
    // document.
    avgbeat.removePacerSpike(start, peak, stop, service);
  }

  /**
   * Method to set up the testing parameters; currently has no effect.
   * @param aod_width; <code>int</code> representing the AOD width (samples) for 
   *                   testing methods.
   * @param adjust_width; <code>int</code> representing the number of samples around
   *                      fiducial for template matching.
   * @exception ECGDataNotAvailableException; thrown if no ECG data is available.
   */
  public void setupParameters(int aod_width, int adjust_width)
                                throws ECGDataNotAvailableException {
  }

}
