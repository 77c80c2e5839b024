package com.norrador.xml.ecg.datamodel;

import com.norrador.ecg.IEcgQA;
import com.norrador.util.TextUtil;
import com.norrador.xml.datamodel.XMLDataModel;
import com.norrador.xml.io.XMLWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ECGQA extends XMLDataModel implements IEcgQA {

    private static final long serialVersionUID = 1l;

    /**
     * constructor
     * @param doc the Document for the XML
     * @param root the root Element
     * @throws IllegalArgumentException
     */
    public ECGQA(Document doc,Element root) throws IllegalArgumentException {
        super(doc,root);        
    }        
    ////////////////////////////////////////////////////////////////////////////
    /*
        Overridden from the parent. This attempts to verify that the
        rootname is an "allowed" rootname 
     */
    final String ECGQA_ROOTNAME = "CCSI:ecgQA";
    @Override
    protected boolean isValidRoot(String rootname)
            throws IllegalArgumentException {
        if (rootname == null) throw new IllegalArgumentException ( "ECGQA::isValidRoot - null rootname" );
        // The match is on the exact qualified name, prefix included. A document that binds the
        // same namespace to another prefix is rejected.
        return rootname.equals(ECGQA_ROOTNAME );
    }
    /**
     * Check if retrieved root node (or another Element) is a valid root
     * for this datamodel type  
     * @param root the root node to test
     * @return <code>true</code> if the root name is valid for this object
     * @throws IllegalArgumentException if <code>root is undefined</code>
     */
    @Override
    protected boolean isValidRoot ( Element root ) throws IllegalArgumentException {
        // check for allowed roots - We must have a root for that
        if ( root == null )
            throw new IllegalArgumentException( "ECGQA::isValidRoot - null root element" );
        // check if the root name is an allowed root
        return root.getNodeName().equals(ECGQA_ROOTNAME);
    }
    /**
     * returns name of the datamodel root.
     * @return Returns the valid root name
     */
    @Override
    protected String getValidRootName() {
        return ECGQA_ROOTNAME;
    }
    @Override
    public void analyzeData () {
        
    }


    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // With no attributes set this prints "QA: -1.0 sig -1.0 hifreq -1.0", because every getter
        // falls back to -1.0.
        s.append("QA: ").append(this.getTotalQA());
        s.append(" sig ").append(this.getSignalStrength());
        s.append(" hifreq ").append(this.getHiFreqStrength());
        return s.toString();
    }

    
    public void setTotalQA(double v) {
        // The value is stored as its Java text form, so 0.75 is written as "0.75" and NaN as
        // "NaN". Both read back through the getter.
        super.addAttribute ( getRoot(), "GLOBAL_QA", String.valueOf(v) );
    }
    public void setTotalQA(Double v ) {
        // A null argument fails on unboxing here, before anything is written.
        setTotalQA(v.doubleValue());
    }

    public double getTotalQA () {
        return getTotalQA(getRoot());
    }
    public double getTotalQA(Element root) {
        try {
            // Any failure, whether a missing attribute or text that is not a number, makes this
            // return -1.0, so callers cannot tell a stored -1.0 from an absent value. The same
            // holds for the other scalar getters.
            Double data = new Double(getAttributeValue(root,"GLOBAL_QA"));
            return data.doubleValue();
        } catch ( Exception e ) {
            return -1.0;
        }
    }
    public void setSignalStrength(double v) {
        super.addAttribute ( getRoot(), "SIGNAL_STRENGTH", String.valueOf(v));
    }
    public void setSignalStrength(Double v) {
        setSignalStrength(v.doubleValue());
    }
    public double getSignalStrength() {
        return getSignalStrength(getRoot());
    }
    public double getSignalStrength(Element root) {
        try {
            Double data = new Double(getAttributeValue(root,"SIGNAL_STRENGTH"));
            return data.doubleValue();
        } catch ( Exception e ) {
            return -1.0;
        }
    }
    public void setHiFreqStrength(double v) {
        super.addAttribute ( getRoot(), "HIFREQ_STRENGTH", String.valueOf(v));
    }
    public void setHiFreqStrength(Double v)  {
        setHiFreqStrength(v.doubleValue());
    }
    public double getHiFreqStrength() {
        return getHiFreqStrength(getRoot());
    }
    public double getHiFreqStrength(Element root) {
        try {
            Double data = new Double(getAttributeValue(root,"HIFREQ_STRENGTH"));
            return data.doubleValue();
        } catch ( Exception e ) {
            return -1.0;
        }
    }
    public void setSignalEnergy ( List<Double> v ) {
        setQAData(getRoot(), "CCSI:signalEnergy", v);
    }
    public double[] getSignalEnergy () {
        return getSignalEnergy(getRoot());
    }
    public double[] getSignalEnergy ( Element root ) {
        return getQAData(root, "CCSI:signalEnergy");
    }

    public void setHighFrequencyNoise ( List<Double> v ) {
        setQAData(getRoot(), "CCSI:highFreqQA", v);
    }
    public double[] getHighFrequencyNoise () {
        return getHighFrequencyNoise(getRoot());
    }
    public double[] getHighFrequencyNoise ( Element root ) {
        return getQAData(root,"CCSI:highFreqQA");
    }
    public void setSNR ( List<Double> v ) {
        setQAData(getRoot(), "CCSI:snrQA", v);
    }
    public double[] getSNR () {
        return getSNR(getRoot());
    }
    public double[] getSNR ( Element root ) {
        return getQAData(root, "CCSI:snrQA");
    }
    public void setBaselineWander ( List<Double> v ) {
        setQAData(getRoot(), "CCSI:blwQA", v);
    }
    public double[] getBaselineWander () {
        return getBaselineWander ( getRoot());
    }
    public double[] getBaselineWander ( Element root ) {
        return getQAData(root, "CCSI:blwQA" );
    }   
    final String DEFAULT_DELIMITER = ",";
    /**
     * Writes the values, joined by commas, as the text of the named child, with NUMSEGMENTS and
     * DELIMITER, in the form ECGLead writes its trend nodes. An existing child is updated in place
     * and keeps its other attributes.
     */
    private void setQAData ( Element root, String nodename, List<Double> v ) {
        Element snode = getChildElement(root,nodename);
        if ( snode == null ) {
            snode = createElement(nodename);
            root.appendChild(snode);
        }
        StringBuilder data = new StringBuilder();
        for ( int i = 0; i < v.size(); i++ ) {
            if ( i > 0 )
                data.append(DEFAULT_DELIMITER);
            data.append(v.get(i).toString());
        }
        addAttribute(snode, "NUMSEGMENTS", String.valueOf(v.size()));
        addAttribute(snode, "DELIMITER", DEFAULT_DELIMITER);
        replaceTextElement(snode, data.toString());
    }
    /**
     * Returns null when the child element is missing or has no text. Callers must check for null
     * before using the array.
     */
    private double[] getQAData ( Element root, String nodename ) {
        // see if the snode exists
        Element snode = getChildElement(root,nodename);
        if ( snode == null )
            return null;
        // get the data from the node 
        String data = getTextElementValue(snode);
        if ( data == null )
            return null;
        // A DELIMITER attribute on the data element overrides the comma default.
        String delimiter = getAttributeValue(snode,"DELIMITER");
        if ( delimiter == null )
            delimiter = DEFAULT_DELIMITER;
        return parseData(data,delimiter);
    }
    /**
     * Each part becomes one entry in order, so "1.5,2,3" with "," gives {1.5, 2.0, 3.0}.
     */
    private double[] parseData (String data,String delim) {
        // parse the data items separated by the delimiter
        List<String> parts = TextUtil.parseString(data,delim);
        if ( parts == null )
            return null;
        // convert to array
        double[] idata = new double[parts.size()];
        for ( int i = 0; i < parts.size(); i ++) {
            // A part that is not a number throws NumberFormatException out of the array getters.
            // Unlike the scalar getters, nothing catches it here.
            Double ddata = new Double(parts.get(i));
                idata[i] = ddata;
        }
        return idata;
    }


    /**
     * Expects args[0] to be a text file with one integer per line and args[1] to be the output
     * target. A missing argument or a non-integer line ends up in the catch below.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Reading data from "+args[0] );
            // read the ascii data file
            BufferedReader datafile = new BufferedReader(
                new FileReader( args[0] ) );
            List<Integer> datalist = new ArrayList<Integer> (5500 );
            String new_line;
            try {
                while ( ( new_line = datafile.readLine() ) != null ) {
                    // Blank lines are not skipped; one makes new Integer throw.
                    datalist.add ( new Integer ( new_line ) );
                }
            } finally {
                datafile.close();
            }
            System.out.println("Read "+datalist.size());
            int[] data = new int[ datalist.size() ];
            for ( int i = 0; i < datalist.size(); i++ ) {
                Integer d = datalist.get(i);
                data[i] = d;
            }
            System.out.println("Converted to int[] ");
            ECGSignal signal = new ECGSignal( data );
            System.out.println ( "ECG " + signal.getSampleRate()+" "+
                signal.getResolution() + " N " + signal.getNumberOfSamples() );
            XMLWriter out = new XMLWriter();
            out.print(signal, args[1]);
        } catch ( Exception e ) {
            // Errors are only printed, so the program still exits normally after a failure.
            e.printStackTrace(System.out);
        }
    }

}
