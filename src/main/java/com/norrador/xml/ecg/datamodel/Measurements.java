package com.norrador.xml.ecg.datamodel;

import com.norrador.measurements.IMeasurements;
import com.norrador.measurements.IQrstFeature;
import com.norrador.measurements.IQrstFeatureList;
import com.norrador.measurements.QrstFeature;
import com.norrador.measurements.QrstFeatureList;
import com.norrador.xml.datamodel.XMLDataModel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CCSI XML data model for ECG Measurements Data.
 */
public class Measurements extends XMLDataModel implements IMeasurements {
    /**  serial version ID. */
    private static final long serialVersionUID = 1L;

    /**  Measurements root node name. */
    final String MMX_ROOTNAME = "CCSI:ecgMeasurements";
    /**
     * Set ID used when a caller gives none. The document nests measurementSet (ID, VENDOR) under
     * the root. Inside it are globalMeasurements and per-lead leadMeasurements (LEADID), each
     * carrying NUMBER_MEAS. Those hold measurement elements with NAME, UNITS, OBJECT_CLASSNAME,
     * optional CALIPER_NAME and the value as text.
     */
    final String DEFAULT_SET = "DEFAULT";
    /**
     * Lead ID used by the lead methods that take no lead argument.
     */
    final String DEFAULT_LEAD = "XX";

    // constructors
    public Measurements() throws IllegalArgumentException, ParserConfigurationException {
        // Matches MMX_ROOTNAME, the only name isValidRoot accepts.
        this("CCSI:ecgMeasurements");
    }

    public Measurements(String rootname) throws IllegalArgumentException, ParserConfigurationException {
        super(rootname);

        setPublicID("-//CCSI//DTD CCSI:signalData//EN");
        setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");

        // Runs from every constructor, so an override executes before any subclass field
        // initializers.
        setDefaultServiceProviders();

        addRootAttribute("NUM_SETS", "0");
    }

    public Measurements(Document doc) throws IllegalArgumentException {
        super(doc);
        setDefaultServiceProviders();
    }

    public Measurements(Document doc, String rootname) throws IllegalArgumentException {
        super(doc, rootname);
        setDefaultServiceProviders();
    }

    public Measurements(Document doc, Element root) throws IllegalArgumentException {
        super(doc, root);
        setDefaultServiceProviders();
    }

    public Measurements(IQrstFeatureList mmx) throws IllegalArgumentException, ParserConfigurationException {
        // This literal must stay equal to DEFAULT_SET, because getMeasurements with a null setid
        // looks sets up by that value.
        this("DEFAULT", mmx);
    }

    public Measurements(String setid, IQrstFeatureList mmx) throws IllegalArgumentException, ParserConfigurationException {
        this("CCSI:ecgMeasurements", setid, mmx);
    }

    public Measurements(String rootname, String setid, IQrstFeatureList mmx) throws IllegalArgumentException, ParserConfigurationException {
        super(rootname);

        setPublicID("-//CCSI//DTD CCSI:signalData//EN");
        setSystemID("http://localhost/xml-dtd/ccsiecg.dtd");

        setDefaultServiceProviders();
        addRootAttribute("NUM_SETS", "0");
        addMeasurement(setid, mmx);
    }

    public Measurements(Document doc, IQrstFeatureList mmx) throws IllegalArgumentException {
        this(doc, "DEFAULT", mmx);
    }

    public Measurements(Document doc, String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        this(doc, "CCSI:ecgMeasurements", setid, mmx);
    }

    public Measurements(Document doc, String rootname, String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        // The new root element is created by the same Document it will live in. DOM rejects
        // inserting nodes owned by another document.
        this(doc, doc.createElement(rootname), setid, mmx);
    }

    public Measurements(Document doc, Element root, String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        super(doc);
        // The root must be set before addRootAttribute and addMeasurement, since both act on the
        // current root.
        setRoot(root);
        setDefaultServiceProviders();
        // Each construction path that takes measurement data sets NUM_SETS to "0" before the first
        // set is added.
        addRootAttribute("NUM_SETS", "0");
        addMeasurement(setid, mmx);
    }

    protected boolean isValidRoot(String rootname) throws IllegalArgumentException {
        if(rootname == null)
            throw new IllegalArgumentException("Measurements::isValidRoot - null rootname");

        // Only the exact MMX_ROOTNAME is valid. A null name throws instead of returning false.
        return rootname.equals(MMX_ROOTNAME);
    }

    protected boolean isValidRoot(Element root) throws IllegalArgumentException {
        if(root == null)
            throw new IllegalArgumentException("Measurements::isValidRoot - null root element");

        // Compares the element's qualified node name, prefix included, against MMX_ROOTNAME.
        return root.getNodeName().equals(MMX_ROOTNAME);
    }

    protected String getValidRootName() {
        return MMX_ROOTNAME;
    }

    public void analyzeData() {}

    protected void setDefaultServiceProviders() {}

    /** Adds measurements data to the global measurements of the default measurement set.
     *  Any existing measurements with the same name will be replaced by the measurements
     *  in the passed measurements list.
     *
     * @param  mmx                The measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addMeasurement(IQrstFeatureList mmx) throws IllegalArgumentException {
        addMeasurement(DEFAULT_SET, mmx);
    }

    /** Adds measurements data to the global measurements of a measurement set.
     *  Any existing measurements with the same name will be replaced by the measurements
     *  in the passed measurements list.
     *
     * @param  setid              The measurements set ID.
     * @param  mmx                The measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addMeasurement(String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        addMeasurement(getRoot(), setid, mmx);
    }

    /** Adds measurements data to the global measurements of a measurement set in the
     *  specified root node. Any existing measurements with the same name will be replaced
     *  by the measurements in the passed measurements list.
     *
     * @param  root              Measurements root node.
     * @param  setid             The measurements set ID.
     * @param  mmx               The measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addMeasurement(Element root, String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        // The list form always stores into the global block of the set. Lead data goes through
        // addLeadMeasurement.
        addGlobalMeasurement(root, setid, mmx);
    }

    /** Adds global measurements to the default measurements set.
     *
     * @param  mmx               The global measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addGlobalMeasurement(IQrstFeatureList mmx) throws IllegalArgumentException {
        addGlobalMeasurement(DEFAULT_SET, mmx);
    }

    /** Adds global measurements data to a measurement set. Existing measurements with
     *  the same name as a passed global measurement are replaced.
     *
     * @param  setid              The global measurements set ID.
     * @param  mmx                The global measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addGlobalMeasurement(String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        // Routes to the root-node overload, which ends in the global add with its null checks.
        addMeasurement(getRoot(), setid, mmx);
    }

    /** Adds global measurements data to a measurement set in the specified root node.
     *  Existing measurements with the same name as a passed global measurement are
     *  replaced.
     *
     * @param  root              Measurements root node.
     * @param  setid             The global measurements set ID.
     * @param  mmx               The global measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addGlobalMeasurement(Element root, String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        if(setid == null)
            throw new IllegalArgumentException("Measurements::addGlobalMeasurement - null set ID");
        if(mmx == null)
            throw new IllegalArgumentException("Measurements::addGlobalMeasurement - null measurements data");

        // Creates the set and its global block if either is missing, so adding to a new set ID
        // needs no prior setup.
        Element gmmxnode = getGlobalMMxNode(root, setid);
        setMMxNode(gmmxnode, mmx);
    }

    /** Adds lead measurements data to the default lead of the default measurement set.
     *
     * @param  mmx                The lead measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(IQrstFeatureList mmx) throws IllegalArgumentException {
        addLeadMeasurement(DEFAULT_SET, mmx);
    }

    /** Adds lead measurements data to the default lead of a measurement set. Existing
     *  measurements with the same name as a passed measurement are replaced.
     *
     * @param  setid              The lead measurements set ID.
     * @param  mmx                The lead measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(String setid, IQrstFeatureList mmx) throws IllegalArgumentException {
        addLeadMeasurement(setid, DEFAULT_LEAD, mmx);
    }

    /** Adds lead measurements data to a lead of a measurement set. Existing
     *  measurements with the same name as a passed measurement are replaced.
     *
     * @param  setid              The lead measurements set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @param  mmx                The lead measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(String setid, String leadid, IQrstFeatureList mmx) throws IllegalArgumentException {
        addLeadMeasurement(getRoot(), setid, leadid, mmx);
    }

    /** Adds lead measurements data to a lead of a measurement set in the specified
     *  root node. Existing measurements with the same name as a passed measurement
     *  are replaced.
     *
     * @param  root               Measurements root node.
     * @param  setid              The lead measurements set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @param  mmx                The lead measurements list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(Element root, String setid, String leadid, IQrstFeatureList mmx) throws IllegalArgumentException {
        if(setid == null)
            throw new IllegalArgumentException("Measurements::addLeadMeasurement - null set ID");
        if(leadid == null)
            throw new IllegalArgumentException("Measurements::addLeadMeasurement - null lead ID");
        if(mmx == null)
            throw new IllegalArgumentException("Measurements::addLeadMeasurement - null measurements data");

        // Creates the set and the lead block for leadid if missing. A new lead block goes at the
        // end of the set.
        Element lmmxnode = getLeadMMxNode(root, setid, leadid);
        setMMxNode(lmmxnode, mmx);
    }

    /** Adds measurement data to the global measurements of the default measurement set.
     *  An existing measurement with the same name will be replaced by the measurement
     *  passed.
     *
     * @param  feature            The measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addMeasurement(IQrstFeature feature) throws IllegalArgumentException {
        addMeasurement(DEFAULT_SET, feature);
    }

    /** Adds measurement data to the global measurements of a measurement set.
     *  An existing measurement with the same name will be replaced by the measurement
     *  passed.
     *
     * @param  setid              The measurements set ID.
     * @param  feature            The measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addMeasurement(String setid, IQrstFeature feature) throws IllegalArgumentException {
        addGlobalMeasurement(getRoot(), setid, feature);
    }

    /** Adds global measurement data to the default measurement set. An existing
     *  measurement with the same name will be replaced by the measurement passed.
     *
     * @param  feature            The global measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addGlobalMeasurement(IQrstFeature feature) throws IllegalArgumentException {
        addGlobalMeasurement(DEFAULT_SET, feature);
    }

    /** Adds global measurement data to a measurement set. An existing measurement
     *  with the same name will be replaced by the measurement passed.
     *
     * @param  setid              The global measurements set ID.
     * @param  feature            The global measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addGlobalMeasurement(String setid, IQrstFeature feature) throws IllegalArgumentException {
        addGlobalMeasurement(getRoot(), setid, feature);
    }

    /** Adds global measurement data to a measurement set in the specified root node.
     *  An existing measurement with the same name will be replaced by the measurement
     *  passed.
     *
     * @param  root               Measurements root node.
     * @param  setid              The global measurements set ID.
     * @param  feature            The global measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addGlobalMeasurement(Element root, String setid, IQrstFeature feature) throws IllegalArgumentException {
        if(setid == null)
            throw new IllegalArgumentException("Measurements::addGlobalMeasurement - null set ID");
        if(feature == null)
            throw new IllegalArgumentException("Measurements::addGlobalMeasurement - null measurements data");

        Element gmmxnode = getGlobalMMxNode(root, setid);
        setMMxNode(gmmxnode, feature);
    }

    /** Adds lead measurement data to the default lead of the default measurement set.
     *  An existing measurement with the same name will be replaced by the measurement
     *  passed.
     *
     * @param  feature            The lead measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(IQrstFeature feature) throws IllegalArgumentException {
        addLeadMeasurement(DEFAULT_SET, feature);
    }

    /** Adds lead measurement data to the default lead of a measurement set. An existing
     *  measurement with the same name will be replaced by the measurement passed.
     *
     * @param  setid              The lead measurements set ID.
     * @param  feature            The lead measurement to add to the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(String setid, IQrstFeature feature) throws IllegalArgumentException {
        addLeadMeasurement(setid, DEFAULT_LEAD, feature);
    }

    /** Adds lead measurement data to a lead of a measurement set. An existing
     *  measurement with the same name will be replaced by the measurement passed.
     *
     * @param  setid              The lead measurements set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @param  feature            The lead measurement to add to the list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(String setid, String leadid, IQrstFeature feature) throws IllegalArgumentException {
        addLeadMeasurement(getRoot(), setid, leadid, feature);
    }

    /** Adds lead measurement data to a lead of a measurement set in the specified
     *  root node. An existing measurement with the same name will be replaced by the
     *  measurement passed.
     *
     * @param  root               Measurements root node.
     * @param  setid              The lead measurements set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @param  feature            The lead measurement to add to the list.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void addLeadMeasurement(Element root, String setid, String leadid, IQrstFeature feature) throws IllegalArgumentException {
        if(setid == null)
            throw new IllegalArgumentException("Measurements::addLeadMeasurement - null set ID");
        if(leadid == null)
            throw new IllegalArgumentException("Measurements::addLeadMeasurement - null lead ID");
        if(feature == null)
            throw new IllegalArgumentException("Measurements::addLeadMeasurement - null measurements data");

        Element lmmxnode = getLeadMMxNode(root, setid, leadid);
        setMMxNode(lmmxnode, feature);
    }

    /** Gets a global measurement from the default measurement set. Returns null if no
     *  measurement with the requested ID is located. If more than one measurement with
     *  the requested ID, the first will be returned.
     *
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getMeasurement(String measid) throws IllegalArgumentException {
        return getMeasurement(DEFAULT_SET, measid);
    }

    /** Gets a global measurement from a set. Returns null if no measurement with the
     *  requested ID is located within the requested measurement set. If more than one
     *  measurement with the requested ID, the first will be returned.
     *
     * @param  setid              The measurement set ID.
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getMeasurement(String setid, String measid) throws IllegalArgumentException {
        return getGlobalMeasurement(getRoot(), setid, measid);
    }

    /** Gets a global measurement from the default measurement set. Returns null if no
     *  measurement with the requested ID is located. If more than one measurement with
     *  the requested ID, the first will be returned.
     *
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getGlobalMeasurement(String measid) throws IllegalArgumentException {
        return getGlobalMeasurement(DEFAULT_SET, measid);
    }

    /** Gets a global measurement from a set. Returns null if no measurement with the
     *  requested ID is located within the requested measurement set. If more than one
     *  measurement with the requested ID, the first will be returned.
     *
     * @param  setid              The measurement set ID.
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getGlobalMeasurement(String setid, String measid) throws IllegalArgumentException {
        return getGlobalMeasurement(getRoot(), setid, measid);
    }

    /** Gets a global measurement from a set in the specified root node. Returns null if
     *  no measurement with the requested ID is located within the requested measurement
     *  set. If more than one measurement with the requested ID, the first will be
     *  returned.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID.
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if the measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getGlobalMeasurement(Element root, String setid, String measid) throws IllegalArgumentException {
        // Lookups go through the auto-creating helpers. Asking for a measurement in a set that
        // does not exist adds an empty measurementSet and globalMeasurements block to the document
        // before returning null.
        Element gmmxnode = getGlobalMMxNode(root, setid);

        Element fnode = getMxNode(gmmxnode, measid);
        if(fnode == null)
            return null;
        // Builds a fresh feature from the stored attributes and text, so later changes to it do
        // not touch the document.
        return (formMeasurement(fnode));
    }

    /** Gets a lead measurement from the default lead of the default measurement set.
     *  Returns null if no measurement with the requested ID is located. If more than one
     *  measurement with the requested ID, the first will be returned.
     *
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getLeadMeasurement(String measid) throws IllegalArgumentException {
        return getLeadMeasurement(DEFAULT_SET, measid);
    }

    /** Gets a lead measurement from the default lead of a set. Returns null if no
     *  measurement with the requested ID is located within the requested measurement set.
     *  If more than one measurement with the requested ID, the first will be returned.
     *
     * @param  setid              The measurement set ID.
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getLeadMeasurement(String setid, String measid) throws IllegalArgumentException {
        return getLeadMeasurement(setid, DEFAULT_LEAD, measid);
    }

    /** Gets a lead measurement from a set. Returns null if no measurement with the requested
     *  ID is located within the requested measurement set. If more than one
     *  measurement with the requested ID, the first will be returned.
     *
     * @param  setid              The measurement set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getLeadMeasurement(String setid, String leadid, String measid) throws IllegalArgumentException {
        return getLeadMeasurement(getRoot(), setid, leadid, measid);
    }

    /** Gets a lead measurement from a set in the specified root node. Returns null if
     *  no measurement with the requested ID is located within the requested measurement
     *  set. If more than one measurement with the requested ID, the first will be
     *  returned.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @param  measid             The measurement ID.
     * @return The measurement object. Returns null if the measurement does not exist.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeature getLeadMeasurement(Element root, String setid, String leadid, String measid) throws IllegalArgumentException {
        // As with the global lookup, a missing set or lead is created here, so a read can add
        // empty nodes. The lead node is appended at the end of the set.
        Element lmmxnode = getLeadMMxNode(root, setid, leadid);

        Element fnode = getMxNode(lmmxnode, measid);
        if(fnode == null)
            return null;
        return (formMeasurement(fnode));
    }

    /** Gets all measurements defined in the default measurement set.
     *
     * @return The measurement set.
     */
    public IQrstFeatureList getMeasurements() {
        return getMeasurements(getRoot(), DEFAULT_SET);
    }

    /** Gets all measurements defined in the requested measurement set.
     *
     * @param  setid              The measurement set ID.
     * @return The measurement set.
     * @exception IllegalArgumentException Bad argument.
     */
    public IQrstFeatureList getMeasurements(String setid) throws IllegalArgumentException {
        return getMeasurements(getRoot(), setid);
    }

    /** Gets all measurements defined in the requested measurement set in the
     *  specified root node.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument to null
     *                            for the default measurement sets, or the first set
     *                            if no default set exists.
     * @return The measurement set.
     */
    public IQrstFeatureList getMeasurements(Element root, String setid) {
        IQrstFeatureList mmx = new QrstFeatureList();
        Node child;
        String id;
        IQrstFeatureList tmmx;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                id = getAttributeValue((Element)child, "ID");
                // Here a null setid means sets whose ID is DEFAULT_SET, which differs from the
                // other query methods, where null means every set. Several sets may share that ID,
                // and all of them are merged.
                if((setid == null) && (DEFAULT_SET.equals(id))) {
                    // grab every default measurement set
                    tmmx = getGlobalSetMeasurements((Element)child);
                    if(tmmx != null)
                        mmx.add(tmmx);
                    tmmx = getLeadSetMeasurements((Element)child, null);
                    if(tmmx != null)
                        mmx.add(tmmx);

                } else if((setid != null) && ((setid.equals("ALL LEADS")) || (setid.equals(id)))) {
                    tmmx = getGlobalSetMeasurements((Element)child);
                    if(tmmx != null)
                        mmx.add(tmmx);
                    tmmx = getLeadSetMeasurements((Element)child, null);
                    if(tmmx != null)
                        mmx.add(tmmx);
                }
            }
    
        // No default measurement set is defined. Get first set defined and return it
        if((mmx.size() == 0) && (setid == null))
            for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
                if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                    tmmx = getGlobalSetMeasurements((Element)child);
                    if(tmmx != null)
                        mmx.add(tmmx);
                    tmmx = getLeadSetMeasurements((Element)child, null);
                    if(tmmx != null)
                        mmx.add(tmmx);
    
                    // just need the first set for the default request
                    break;
                }
    
        // Returns an empty list, never null, when nothing matches.
        return mmx;
    }

    /** Gets all the global measurements defined in all measurement sets.
     *
     * @return All the global measurements in all measurement sets.
     */
    public IQrstFeatureList getGlobalMeasurements() {
        return getGlobalMeasurements(getRoot(), null);
    }

    /** Gets all the global measurements defined in the requested measurement set.
     *
     * @param  setid              The measurement set ID.
     * @return All the global measurements in the requested measurement set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeatureList getGlobalMeasurements(String setid) throws IllegalArgumentException {
        return getGlobalMeasurements(getRoot(), setid);
    }

    /** Gets all the global measurements defined in the requested measurement set in the
     *  specified root node.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument to null
     *                            for all measurement sets.
     * @return All the global measurements in the requested measurement set.
     */
    public IQrstFeatureList getGlobalMeasurements(Element root, String setid) {
        IQrstFeatureList mmx = new QrstFeatureList();
        Node child;
        IQrstFeatureList tmmx;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                // A null setid gathers global measurements from every set in document order;
                // otherwise only sets whose ID attribute equals setid.
                if(setid == null) {
                    tmmx = getGlobalSetMeasurements((Element)child);
                    if(tmmx != null)
                        mmx.add(tmmx);

                } else if(setid.equals(getAttributeValue((Element)child, "ID"))) {
                    tmmx = getGlobalSetMeasurements((Element)child);
                    if(tmmx != null)
                        mmx.add(tmmx);
                }
            }
    
        return mmx;
    }

    /** Gets all the lead measurements defined in all measurement sets.
     *
     * @return All the lead measurements in all measurement sets.
     */
    public IQrstFeatureList getLeadMeasurements() {
        return getLeadMeasurements(getRoot(), null, null);
    }

    /** Gets all the lead measurements defined in the requested measurement set.
     *
     * @param  setid              The measurement set ID.
     * @return All the lead measurements in the requested measurement set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeatureList getLeadMeasurements(String setid) throws IllegalArgumentException {
        return getLeadMeasurements(getRoot(), setid, null);
    }

    /** Gets all the lead measurements defined in the requested lead and measurement set.
     *
     * @param  setid              The measurement set ID.
     * @param  leadid             The lead ID this measurements are for.
     * @return All the lead measurements in the requested measurement set and lead.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeatureList getLeadMeasurements(String setid, String leadid) throws IllegalArgumentException {
        return getLeadMeasurements(getRoot(), setid, leadid);
    }

    /** Gets all the lead measurements defined in the requested lead and measurement set
     *  in the specified root node.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument to null
     *                            for all measurement sets.
     * @param  leadid             The lead ID. Set this argument to null for all leads.
     * @return All the lead measurements in the requested measurement set and lead.
     * @exception IllegalArgumentException Bad arguments.
     */
    public IQrstFeatureList getLeadMeasurements(Element root, String setid, String leadid) throws IllegalArgumentException {
        IQrstFeatureList mmx = new QrstFeatureList();
        Node child;
        IQrstFeatureList tmmx;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                // A null setid covers every set, and a null leadid covers every lead block within
                // each chosen set.
                if(setid == null) {
                    tmmx = getLeadSetMeasurements((Element)child, leadid);
                    if(tmmx != null)
                        mmx.add(tmmx);

                } else if(setid.equals(getAttributeValue((Element)child, "ID"))) {
                    tmmx = getLeadSetMeasurements((Element)child, leadid);
                    if(tmmx != null)
                        mmx.add(tmmx);
                }
            }
    
        return mmx;
    }

    /** Removes the first found measurement set.
     *
     */
    public void removeMeasurements() throws IllegalArgumentException {
        removeMeasurements(null);
    }

    /** Removes the requested measurement set.
     *
     * @param  setid              The measurement set ID to remove. Set this argument
     *                            to null for the first found measurement set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurements(String setid) throws IllegalArgumentException {
        removeMeasurements(getRoot(), setid);
    }

    /** Removes the requested measurement set from the specified root node.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID to remove. Set this argument
     *                            to null for the first found measurement set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurements(Element root, String setid) throws IllegalArgumentException {
        Node child;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                // A null setid selects measurement sets without checking their ID attribute.
                if(setid == null) {
                    // the first measurement set that comes along
                    root.removeChild(child);

                } else if(setid.equals(getAttributeValue((Element)child, "ID")))
                    root.removeChild(child);
            }
    }

    /** Removes the global measurements from all measurement sets.
     *
     */
    public void removeGlobalMeasurements() throws IllegalArgumentException {
        removeGlobalMeasurements(null);
    }

    /** Removes the global measurements from the requested measurement set.
     *
     * @param  setid              The measurement set ID. Set this argument
     *                            to null for all measurement sets.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeGlobalMeasurements(String setid) throws IllegalArgumentException {
        removeGlobalMeasurements(getRoot(), setid);
    }

    /** Removes the global measurements from the requested measurement set in the
     *  specified root node.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument
     *                            to null for all measurement sets.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeGlobalMeasurements(Element root, String setid) throws IllegalArgumentException {
        Node child;
        Element setnode, gmmxnode;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                setnode = null;
                // A null setid selects every measurement set. Only the globalMeasurements child
                // returned by getChildElement is removed from each.
                if(setid == null)
                    setnode = (Element)child;
                else if(setid.equals(getAttributeValue((Element)child, "ID")))
                    setnode = (Element)child;

                if(setnode != null) {
                    gmmxnode = getChildElement(setnode, "CCSI:globalMeasurements");
                    if(gmmxnode != null)
                        setnode.removeChild(gmmxnode);
                }
            }
    }

    /** Removes the lead measurements from all measurement sets.
     *
     */
    public void removeLeadMeasurements() throws IllegalArgumentException {
        removeLeadMeasurements(null);
    }

    /** Removes the lead measurements from the requested measurement set.
     *
     * @param  setid              The measurement set ID. Set this argument
     *                            to null for all measurement sets.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeLeadMeasurements(String setid) throws IllegalArgumentException {
        removeLeadMeasurements(setid, null);
    }

    /** Removes lead measurements from the requested lead and measurement set.
     *
     * @param  setid              The measurement set ID. Set this argument
     *                            to null for all measurement sets.
     * @param  leadid             The lead ID to remove the measurements for. Set this
     *                            argument to null for any lead.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeLeadMeasurements(String setid, String leadid) throws IllegalArgumentException {
        removeLeadMeasurements(getRoot(), setid, leadid);
    }

    /** Removes lead measurements from the requested lead and measurement set.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument
     *                            to null for all measurement sets.
     * @param  leadid             The lead ID to remove the measurements for. Set this
     *                            argument to null for any lead.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeLeadMeasurements(Element root, String setid, String leadid) throws IllegalArgumentException {
        Node child, gchild, gnext;
        Element setnode;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                setnode = null;
                if(setid == null)
                    setnode = (Element)child;
                else if(setid.equals(getAttributeValue((Element)child, "ID")))
                    setnode = (Element)child;

                // The next sibling is taken before a removal, since a removed node has none.
                if(setnode != null)
                    for(gchild = setnode.getFirstChild(); gchild != null; gchild = gnext) {
                        gnext = gchild.getNextSibling();
                        if((gchild.getNodeType() == Node.ELEMENT_NODE) && (gchild.getNodeName().equals("CCSI:leadMeasurements"))) {
                            // A null leadid removes lead blocks regardless of their LEADID. Global
                            // measurements are left in place.
                            if(leadid == null)
                                setnode.removeChild(gchild);
                            else if(leadid.equals(getAttributeValue((Element)gchild, "LEADID")))
                                setnode.removeChild(gchild);
                        }
                    }
            }
    }

    /** Removes the requested measurement data from all measurement sets.
     *
     * @param  feature            The measurement to remove.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurement(IQrstFeature feature) throws IllegalArgumentException {
        removeMeasurement(null, feature);
    }

    /** Removes the requested measurement data from the requested measurement set.
     *  Looks at all leads for a measurement with the ID of the passed measurement and
     *  removes it from the set.
     *
     * @param  setid              The measurement set ID.
     * @param  feature            The measurement to remove from the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurement(String setid, IQrstFeature feature) throws IllegalArgumentException {
        // Only the feature's ID is used for removal. Units and value play no part in matching.
        if(feature == null)
            throw new IllegalArgumentException("Measurements::removeMeasurement - null feature to remove");

        removeMeasurement(getRoot(), setid, feature.getID());
    }

    /** Removes the requested measurement data from all measurement sets.
     *
     * @param  measid             The measurement ID to remove.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurement(String measid) throws IllegalArgumentException {
        removeMeasurement(null, measid);
    }

    /** Removes the requested measurement data from the requested measurement set.
     *  Looks at all leads for a measurement with the measurement ID passed and removes
     *  it from the set.
     *
     * @param  setid              The measurement set ID.
     * @param  measid             The measurement ID to remove from the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurement(String setid, String measid) throws IllegalArgumentException {
        removeMeasurement(getRoot(), setid, measid);
    }

    /** Removes the requested measurement data from the requested measurement set. Looks
     *  at all leads for a measurement with the measurement ID passed and removes it from
     *  the set.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument to null
     *                            for all measurement sets.
     * @param  measid             The measurement ID to remove from the set.
     * @exception IllegalArgumentException Bad arguments.
     */
    public void removeMeasurement(Element root, String setid, String measid) throws IllegalArgumentException {
        Node child, gchild, mchild;
        Element setnode;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                setnode = null;
                if(setid == null)
                    setnode = (Element)child;
                else if(setid.equals(getAttributeValue((Element)child, "ID")))
                    setnode = (Element)child;

                if(setnode != null)
                    for(gchild = setnode.getFirstChild(); gchild != null; gchild = gchild.getNextSibling())
                        if((gchild.getNodeType() == Node.ELEMENT_NODE) && ((gchild.getNodeName().equals("CCSI:globalMeasurements")) ||
                                                                           (gchild.getNodeName().equals("CCSI:leadMeasurements"))))
                            for(mchild = gchild.getFirstChild(); mchild != null; mchild = mchild.getNextSibling())
                                if((mchild.getNodeType() == Node.ELEMENT_NODE) && (mchild.getNodeName().equals("CCSI:measurement")) &&
                                   (measid.equals(getAttributeValue((Element)mchild, "NAME"))))
                                    gchild.removeChild(mchild);
            }
        }
    }

    /** Gets a list of measurement ID's for all measurement sets.
     *
     * @return List of measurement ID's.
     */
    public List<String> getIDs() {
        return getIDs(getRoot(), null);
    }

    /** Gets a list of measurement ID's for the requested set.
     *
     * @param  setid              The measurement set ID.
     * @return List of measurement ID's.
     */
    public List<String> getIDs(String setid) {
        return getIDs(getRoot(), setid);
    }

    /** Gets a list of measurement ID's for the requested set in the specified root node.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID. Set this argument to null
     *                            for all measurement sets.
     * @return List of measurement ID's.
     */
    protected List<String> getIDs(Element root, String setid) {
        List<String> ids = new ArrayList<String>();
        Element setnode;
        Node child, gnode, mchild;

        for(child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurementSet"))) {
                setnode = null;
                if(setid == null)
                    setnode = (Element)child;
                else if(setid.equals(getAttributeValue((Element)child, "ID")))
                    setnode = (Element)child;

                if(setnode != null)
                    for(gnode = setnode.getFirstChild(); gnode != null; gnode = gnode.getNextSibling())
                        if((gnode.getNodeType() == Node.ELEMENT_NODE) && ((gnode.getNodeName().equals("CCSI:globalMeasurements")) ||
                                                                          (gnode.getNodeName().equals("CCSI:leadMeasurements"))))
                            for(mchild = gnode.getFirstChild(); mchild != null; mchild = mchild.getNextSibling())
                                if((mchild.getNodeType() == Node.ELEMENT_NODE) && (mchild.getNodeName().equals("CCSI:measurement")))
                                    ids.add(getAttributeValue((Element)mchild, "NAME"));
            }

        return ids;
    }

    // *********************** private methods **********************************

    /** Returns the measurements set node for the requested measurement set ID.
     *  If the node does not exist it will be created if so set.
     *
     * @param  root               Measurements root node.
     * @param  setid              The measurement set ID.
     * @param  autocreate         Auto create node.
     * @return The measurements set node.
     */
    private Element getMMxSetNode(Element root, String setid, boolean autocreate) {
        Element mmxsetnode = null;
        Element child;

        for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
            if((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals("CCSI:measurementSet"))) {
                try {
                    child = (Element)node;
                    // A null setid makes equals throw inside the try. That is printed to
                    // System.out and treated as no match, so with autocreate the set is then
                    // created with that ID. The public add methods reject a null setid before
                    // reaching here.
                    if(setid.equals(getAttributeValue(child, "ID"))) {
                        mmxsetnode = child;
                        break;
                    }
                } catch(Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        // Only the first set with a matching ID is used. A new set goes to the end of the root
        // with VENDOR fixed to "CCSI".
        if((mmxsetnode == null) && autocreate) {
            mmxsetnode = createElement("CCSI:measurementSet");
            addAttribute(mmxsetnode, "ID", setid);
            addAttribute(mmxsetnode, "VENDOR", "CCSI");
            root.appendChild(mmxsetnode);
            addAttribute(root, "NUM_SETS", "" + root.getElementsByTagName("CCSI:measurementSet").getLength());
        }

        return mmxsetnode;
    }

    /** Creates/gets the global measurement node for a set. A new node is placed
     *  before the first lead measurements node.
     *
     */
    private Element getGlobalMMxNode(Element root, String setid) {
        Element mmxsetnode = getMMxSetNode(root, setid, true);
        Element gmmxnode = getChildElement(mmxsetnode, "CCSI:globalMeasurements");
    
        if(gmmxnode == null) {
            gmmxnode = createElement("CCSI:globalMeasurements");
            addAttribute(gmmxnode, "NUMBER_MEAS", "0");
    
            // A new global block is inserted before the first lead block, so within a set the
            // global measurements stay ahead of every lead block. It is appended only when the set
            // has no lead block yet.
            Element lmmxnode = getChildElement(mmxsetnode, "CCSI:leadMeasurements");
            if(lmmxnode == null)
                mmxsetnode.appendChild(gmmxnode);
            else
                mmxsetnode.insertBefore(gmmxnode, lmmxnode);
        }
    
        return gmmxnode;
    }

    /** Creates/gets the lead measurements node. Will create the lead measurements node
     *  specified if it does not exist at the end of the measurement set node.
     *
     */
    private Element getLeadMMxNode(Element root, String setid, String leadid) {
        Element lmmxnode = null;
        Element child;
        Node gnode;

        Element mmxsetnode = getMMxSetNode(root, setid, true);
        for(gnode = mmxsetnode.getFirstChild(); gnode != null; gnode = gnode.getNextSibling())
            if((gnode.getNodeType() == Node.ELEMENT_NODE) && (gnode.getNodeName().equals("CCSI:leadMeasurements"))) {
                try {
                    child = (Element)gnode;
                    // The same null handling as for set IDs applies to leadid: a thrown exception
                    // is printed and the node is skipped. The public add methods reject a null
                    // leadid first.
                    if(leadid.equals(getAttributeValue(child, "LEADID"))) {
                        lmmxnode = child;
                        break;
                    }
                } catch(Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        // A lead block starts with NUMBER_MEAS "0". setMMxNode refreshes it after adding.
        if(lmmxnode == null) {
            lmmxnode = createElement("CCSI:leadMeasurements");
            addAttribute(lmmxnode, "LEADID", leadid);
            addAttribute(lmmxnode, "NUMBER_MEAS", "0");
            mmxsetnode.appendChild(lmmxnode);
        }

        return lmmxnode;
    }

    /** Adds measurements to a node. Measurements will overwrite any other measurements
     *  with the same name in the node if they exist. Measurements not part of the new
     *  input will not be changed.
     *
     * @param  mmxnode               The measurements node.
     * @param  mmx                   Input measurements.
     */
    private void setMMxNode(Element mmxnode, IQrstFeatureList mmx) {
        // Features are added one at a time against the live node. If two features share an ID, the
        // later one replaces the element written for the earlier one.
        for(String id : mmx.getIDs()) {
            IQrstFeature feat = mmx.get(id);
            addMxNode(mmxnode, feat);
        }

        // NUMBER_MEAS is recounted from the child elements after all adds, so replacements do not
        // inflate it. Example: a node with 3 measurements receives a list of 2, one of which has
        // an existing name. One is replaced and one is appended, giving 4.
        addAttribute(mmxnode, "NUMBER_MEAS", ""+getMMxNodeCount(mmxnode));
    }

    /** Adds measurements to a node. Measurements will overwrite any other measurements
     *  with the same name in the node if they exist. Measurements not part of the new
     *  input will not be changed.
     *
     * @param  mmxnode               The measurements node.
     * @param  feat                  Input measurement.
     */
    private void setMMxNode(Element mmxnode, IQrstFeature feat) {
        addMxNode(mmxnode, feat);
        addAttribute(mmxnode, "NUMBER_MEAS", ""+getMMxNodeCount(mmxnode));
    }

    /** Gets a count of the number of measurements in a measurements parent node.
     *
     * @param  mmxnode               The measurements node.
     * @return                   The number of measurements in the node.
     */
    private int getMMxNodeCount(Element mmxnode) {
        int count = 0;
        // Only CCSI:measurement element children are counted; text, comments and other elements
        // are ignored.
        for(Node child = mmxnode.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurement")))
                count++;

        return count;
    }

    /** Adds a measurement to the node. The measurement will be added as is with the
     *  same name as the requested measurement. If a measurement with the same name
     *  exists in the requested node it will be overwritten. Measurements not part of
     *  the new input will not be changed.
     *
     * @param  root               Measurements root node.
     * @param  feat               Measurement to add to the set.
     * @return                    Status code. 0 means item replaced existing measurement
     *                            1 mean new measurement added.
     */
    private int addMxNode(Element root, IQrstFeature feat) {
        // Replacing keeps the old element's position among its siblings; only new names are
        // appended at the end. The old node is looked up by NAME before the new element is built.
        Element oldnode = getMxNode(root, feat.getID());
        Element mxnode = createMxNode(feat);
        if(oldnode == null) {
            root.appendChild(mxnode);
            return 1;
        }

        root.replaceChild(mxnode, oldnode);
        return 0;
    }

    /** Returns the measurement node for the requested measurement.
     *
     * @param  root               Measurements root node.
     * @param  id                 The measurement ID.
     * @return The measurement node, or null if none exists.
     */
    private Element getMxNode(Element root, String id) {
        // The first CCSI:measurement in document order whose NAME equals id wins. An exception
        // while reading or comparing NAME, such as a null attribute value, skips that child
        // instead of failing the search.
        for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurement"))) {
                try {
                    if(getAttributeValue((Element)child, "NAME").equals(id))
                        return (Element)child;
                } catch(Exception e) {
                }
            }

        return null;
    }

    /** Creates the measurement node.
     *
     * @return measurement node.
     */
    private Element createMxNode(IQrstFeature feat) {
        Element mxnode = createElement("CCSI:measurement");

        addAttribute(mxnode, "NAME", feat.getID());
        // A null unit is stored as "-". formMeasurement reads the attribute back unchanged, so a
        // feature saved without units comes back with units "-", not null.
        if(feat.getUnits() != null)
            addAttribute(mxnode, "UNITS", feat.getUnits());
        else
            addAttribute(mxnode, "UNITS", "-");
        addAttribute(mxnode, "OBJECT_CLASSNAME", feat.getClassName());
        // CALIPER_NAME is written only when present. formMeasurement therefore reads it with the
        // extra false argument, unlike the other attributes.
        if(feat.getCaliperName() != null)
            addAttribute(mxnode, "CALIPER_NAME", feat.getCaliperName());
        // The element text is the feature's toString() output. This text, together with
        // OBJECT_CLASSNAME, is the only thing formMeasurement uses to rebuild the value.
        addTextElement(mxnode, feat.toString());

        return mxnode;
    }

    private IQrstFeature formMeasurement(Element mx) {
        String name = getAttributeValue(mx, "NAME");
        String units = getAttributeValue(mx, "UNITS");
        String classname =  getAttributeValue(mx, "OBJECT_CLASSNAME");
        String caliper =  getAttributeValue(mx, "CALIPER_NAME", false);
        String data = getTextElementValue(mx, true);
        // A missing text value becomes "". For the four numeric class names below, "" makes the
        // wrapper constructor throw NumberFormatException. formMeasurements catches that and skips
        // the entry. getGlobalMeasurement and getLeadMeasurement do not catch it, so it reaches
        // their caller.
        if(data == null)
            data = "";

        QrstFeature feature;
        // The class name is compared as an exact string. Only these four wrapper names are parsed
        // back to numbers; any other value, for example "java.lang.Short", produces a feature
        // holding the raw text. The text parsed here is whatever feat.toString() wrote in
        // createMxNode, so that output must be readable by the matching wrapper constructor, e.g.
        // "42" for java.lang.Integer.
        if(classname.equals("java.lang.Integer"))
            feature = new QrstFeature(caliper, name, (new Integer(data)).intValue(), units);
        else if(classname.equals("java.lang.Float"))
            feature = new QrstFeature(caliper, name, (new Float(data)).floatValue(), units);
        else if(classname.equals("java.lang.Long"))
            feature = new QrstFeature(caliper, name, (new Long(data)).longValue(), units);
        else if(classname.equals("java.lang.Double"))
            feature = new QrstFeature(caliper, name, (new Double(data)).doubleValue(), units);
        else
            feature = new QrstFeature(caliper, name, data, units);

        return feature;
    }

    /**
     * Returns an empty list for a node with no measurement children.
     */
    private IQrstFeatureList formMeasurements(Element mmxnode) {
        IQrstFeatureList mmx = new QrstFeatureList();

        // One unreadable measurement is printed and skipped, and the rest of the node is still
        // returned.
        for(Node child = mmxnode.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:measurement")))
                try {
                    IQrstFeature feat = formMeasurement((Element)child);
                    mmx.add(feat);
                } catch(Exception e) {
                    e.printStackTrace(System.out);
                }

        return mmx;
    }

    /**
     * Collects every globalMeasurements child of the set, not only the first, and always returns a
     * list, which may be empty.
     */
    private IQrstFeatureList getGlobalSetMeasurements(Element mmxsetnode) {
        IQrstFeatureList mmx = new QrstFeatureList();

        for(Node child = mmxsetnode.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:globalMeasurements")))
                mmx.add(formMeasurements((Element)child));

        return mmx;
    }

    private IQrstFeatureList getLeadSetMeasurements(Element mmxsetnode, String leadid) {
        IQrstFeatureList mmx = new QrstFeatureList();

        for(Node child = mmxsetnode.getFirstChild(); child != null; child = child.getNextSibling())
            if((child.getNodeType() == Node.ELEMENT_NODE) && (child.getNodeName().equals("CCSI:leadMeasurements"))) {
                // A null leadid takes every leadMeasurements block; otherwise only blocks whose
                // LEADID attribute equals leadid.
                if(leadid == null)
                    mmx.add(formMeasurements((Element)child));
                else if(leadid.equals(getAttributeValue((Element)child, "LEADID")))
                    mmx.add(formMeasurements((Element)child));
            }

        return mmx;
    }
}
