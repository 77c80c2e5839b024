/*
 * Builds and queries an ECG diagnosis criteria document whose root is CCSI:ecgDxCriteria and whose
 * CCSI:dxStatements container holds one CCSI:dxStatement per code. The (crit, vendor) constructors
 * create a fresh document with name, vendor, language and date attributes on the root plus an
 * empty container, while the Document constructors adopt existing XML as it is. addStatement
 * builds or replaces an entry keyed by CODE, and lookupByCode and lookupByStatement find one and
 * flatten it into a map with criteria.* keys. Text is escaped with replaceLiterals on the way in
 * and restored with restoreLiterals on the way out.
 */
package com.norrador.xml.ecg.criteria;

import com.norrador.util.Formatter;
import com.norrador.xml.datamodel.XMLDataModel;
import com.norrador.xml.util.XMLTextUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ECGCriteria extends XMLDataModel   {
    private static final long serialVersionUID = 1L;
    /**
     * A final field with a constant initializer is a constant variable in Java, so isValidRoot
     * sees this value even when called from the XMLDataModel constructor, before this class's own
     * field initializers run.
     */
    final String CRITERIA_ROOTNAME = "CCSI:ecgDxCriteria";
    //========================= constructors =====================================
    public ECGCriteria(String crit, String vendor) throws IllegalArgumentException, ParserConfigurationException {
        this("CCSI:ecgDxCriteria", crit, vendor);
    }
    public ECGCriteria(String rootname, String crit, String vendor) throws IllegalArgumentException, ParserConfigurationException {
        // The base constructor rejects any rootname other than CRITERIA_ROOTNAME, so this overload
        // only succeeds with that same name.
        super(rootname);
        setPublicID("-//CCSI//DTD CCSI:ecgDxCriteria//EN");
        setSystemID("http://localhost/xml-dtd/ccsiecgdxcriteria.dtd");
        setDefaultServiceProviders();
        // The same pattern is stored in DATEFORMAT so that getDate can parse UPDATEDATE back with
        // it.
        String date_fmt = "MM/dd/yyyy H:m:s";
        addRootAttribute("xmlns:CCSI", "http://www.namespace.example");
        addRootAttribute("NAME", crit);
        addRootAttribute("VENDOR", vendor);
        addRootAttribute("LANGUAGE", "ENGLISH");
        addRootAttribute("DATEFORMAT", date_fmt);
        addRootAttribute("UPDATEDATE", Formatter.formatDate(date_fmt,new Date()));
        // Adds the empty CCSI:dxStatements container; without it addStatement throws and both
        // lookups return null.
        initialize();
    }
    /**
     * Adopts the document without calling initialize, so the container must already be in the XML
     * for statements to be added or found.
     */
    public ECGCriteria(Document doc) throws IllegalArgumentException {
        super(doc);
        setDefaultServiceProviders();
    }
    public ECGCriteria(Document doc, String rootname) throws IllegalArgumentException {
        super(doc,rootname);
        setDefaultServiceProviders();
    }
    public ECGCriteria(Document doc, Element root) throws IllegalArgumentException {
        super(doc, root);
        setDefaultServiceProviders();
    }
    private void initialize() {
        Element root = getRoot();
        Element dxroot = createElement("CCSI:dxStatements");
        root.appendChild(dxroot);
    }
    //================== abstract methods ====================================
    protected boolean isValidRoot(String rootname) throws IllegalArgumentException {
        if (rootname == null)
            throw new IllegalArgumentException("ECGCriteria::isValidRoot - null rootname");
        return (rootname.equals(CRITERIA_ROOTNAME));
    }
    protected boolean isValidRoot(Element root) throws IllegalArgumentException {
        if (root == null)
            throw new IllegalArgumentException("ECGCriteria::isValidRoot - null root element");
        return (root.getNodeName().equals(CRITERIA_ROOTNAME));
    }
    protected String getValidRootName() {
        return CRITERIA_ROOTNAME;
    }
    public void analyzeData() {
        ;
    }
    //=============== protected methods ===============================================
    protected void setDefaultServiceProviders() {
        ;
    }
	//=============== public methods ===============================================
	public String getName() { return getRootAttributeValue("NAME"); }    
    public String getVendor() { return getRootAttributeValue("VENDOR"); }        
    public void setLanguage(String lang) throws IllegalArgumentException {
        if (lang == null)
            throw new IllegalArgumentException("ECGCriteria::setLanguage - null language");
        addRootAttribute("LANGUAGE", lang);
    }
    public String getLanguage() { return getRootAttributeValue("LANGUAGE", false); }
    public void setRevision(String rev) throws IllegalArgumentException {
        if (rev == null)
            throw new IllegalArgumentException("ECGCriteria::setRevision - null revision");
        addRootAttribute("REVISION", rev);
    }
    public String getRevision() { return getRootAttributeValue("REVISION", false); }
    public void setDescription(String desc) throws IllegalArgumentException {
        if (desc == null)
            throw new IllegalArgumentException("ECGCriteria::setDescription - null description");
        addRootAttribute("DESCRIPTION", desc);
    }
    public String getDescription() { return getRootAttributeValue("DESCRIPTION", false); }
    public void setUpdateDate(Date date) throws IllegalArgumentException {
        if (date == null)
            throw new IllegalArgumentException("ECGCriteria::setUpdateDate - null date");
        // Reuses the document's own DATEFORMAT and records the default when none exists, keeping
        // UPDATEDATE parseable by getDate.
        String date_fmt = getRootAttributeValue("DATEFORMAT", false);
        if (date_fmt == null) {
            date_fmt = "MM/dd/yyyy H:m:s";
            addRootAttribute("DATEFORMAT", date_fmt);
        }
        addRootAttribute("UPDATEDATE", Formatter.formatDate(date_fmt,date));
    }
    /**
     * Falls back to the default pattern when DATEFORMAT cannot be read, and returns null when
     * UPDATEDATE is missing or does not parse with the pattern.
     */
    public Date getDate() {
        String datefmt = "MM/dd/yyyy H:m:s";
        try { datefmt = getRootAttributeValue("DATEFORMAT"); }
        catch(Exception e) { datefmt = "MM/dd/yyyy H:m:s"; } 
        String datestr = null;
        try { 
            datestr = getRootAttributeValue("UPDATEDATE");
            return Formatter.stringToDate(datefmt, datestr);
        }
        catch(Exception e) { return null; }
    }
    /**
     * Finds the first statement whose text matches stmt ignoring case; returns null if none or if
     * the container is missing.
     */
    public Map<String,String> lookupByStatement(String stmt) throws IllegalArgumentException {
        if (stmt == null)
            throw new IllegalArgumentException("ECGCriteria::lookupByStatement - null stmt text");
        Element dxroot = getChildElement(getRoot(),"CCSI:dxStatements");
        if (dxroot == null) return null;
        Element node = getDiagnosisStatementElement(dxroot, stmt);
        if (node == null) return null;
        return getDxRecord(node);
    }
    /**
     * Matches CODE exactly and case-sensitively after restoring literals; returns null when the
     * container or a matching statement is missing.
     */
    public Map<String,String> lookupByCode(String code) throws IllegalArgumentException {
        if (code == null)
            throw new IllegalArgumentException("ECGCriteria::lookupByStatement - null code");
        Element dxroot = getChildElement(getRoot(),"CCSI:dxStatements");
        if (dxroot == null) return null;
        Element node = getDiagnosisElement(dxroot, code);
        if (node == null) return null;
        return getDxRecord(node);
    }
    private Map<String,String> getDxRecord(Element node) {
        // Each attribute is read in its own try so a missing one drops only its key. criteria.code
        // holds CODE as stored, without restoreLiterals, unlike criteria.statement and
        // criteria.reason; criteria.statement is put even when null because the entry has no
        // statement child.
        Map<String,String> stmtrec = new HashMap<String,String>();
        String tmps = null;
        try {
            tmps = getAttributeValue(node,"CODE");
            if (tmps != null)
                stmtrec.put("criteria.code", tmps);
        }
        catch(Exception e) {;}
        try {
            tmps = getAttributeValue(node,"NID");
            if (tmps != null)
                stmtrec.put("criteria.index", tmps);
        }
        catch(Exception e) {;}
        try {
            tmps = getAttributeValue(node,"SEVERITY");
            if (tmps != null)
                stmtrec.put("criteria.severity", tmps);
        }
        catch(Exception e) {;}
        stmtrec.put("criteria.statement", getDiagnosisStatement(node));
        String reason = getDiagnosisReason(node);
        if (reason != null)
            stmtrec.put("criteria.reason", reason);
        return stmtrec;
    }
    /**
     * Convenience form: numeric index 0, no revision or description, and the current time as
     * update date.
     */
    public void addStatement(String id, String stmt, String reasons, String severity) throws IllegalArgumentException, Exception {
        addStatement(id, 0, stmt, reasons, severity, null, null, new Date());
    }
    /**
     * reasons, revision and description may be null and are then omitted; a null date records the
     * current time.
     */
    public void addStatement(String id, int ncode, String stmt, String reasons, String severity, String revision, String description, Date date) throws IllegalArgumentException, Exception {
        if (id == null)
            throw new IllegalArgumentException("ECGCriteria::addStatement - null stmt id");
        if (stmt == null)
            throw new IllegalArgumentException("ECGCriteria::addStatement - null stmt text");        
        if (severity == null)
            throw new IllegalArgumentException("ECGCriteria::addStatement - null stmt severity");                
        Element dxroot = getChildElement(getRoot(),"CCSI:dxStatements");
        if (dxroot == null)
            throw new Exception("ECGCriteria::addStatement - missing dx stmt root node");
        // The new element is built before looking up an existing one with the same code;
        // replaceChild puts it at the old entry's position, so updating a code keeps the statement
        // order, while a new code is appended at the end.
        Element dxstmtnode = createStatementElement(id, ncode, stmt, reasons, severity, revision, description, date);
        Element olddxstmt = getDiagnosisElement(dxroot, id);
        if (olddxstmt == null)
            dxroot.appendChild(dxstmtnode);
        else
            dxroot.replaceChild(dxstmtnode, olddxstmt);
    }
    //=============== private methods ===============================================
    private Element createStatementElement(String id, int ncode, String stmt, String reason, String severity, String revision, String description, Date date) {
        Element dxnode = createElement("CCSI:dxStatement");
        addAttribute(dxnode, "CODE", XMLTextUtil.replaceLiterals(id));
        // NID is the decimal text of ncode, e.g. 0 becomes "0".
        addAttribute(dxnode, "NID",""+ncode);
        addAttribute(dxnode, "SEVERITY", severity);
        if (revision != null)
            addAttribute(dxnode, "REVISION", revision);
        if (description != null)
            addAttribute(dxnode, "DESCRIPTION", description);
        // UPDATEDATE here always uses this default pattern, independent of the root DATEFORMAT
        // attribute.
        String datefmt = "MM/dd/yyyy H:m:s";
        if (date == null)
            addAttribute(dxnode, "UPDATEDATE", Formatter.formatDate(datefmt,new Date()));
        else
            addAttribute(dxnode, "UPDATEDATE", Formatter.formatDate(datefmt,date));
        // The statement child always precedes the optional reason child, though the readers below
        // look children up by name, not position.
        Element stmtnode = createElement("CCSI:statement");
        addTextElement(stmtnode, XMLTextUtil.replaceLiterals(stmt));
        dxnode.appendChild(stmtnode);
        if (reason != null) {
            Element reanode = createElement("CCSI:reason");
            addTextElement(reanode, XMLTextUtil.replaceLiterals(reason));
            dxnode.appendChild(reanode);            
        }
        return dxnode;
    }
    private Element getDiagnosisElement(Element criterianode, String dxcode) {
        // Returns the first CCSI:dxStatement whose CODE, stored with replaceLiterals, equals dxcode
        // once restored; a child whose CODE lookup throws is skipped.
        for(Node child = criterianode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:dxStatement")) {
                try {
                    if (!(XMLTextUtil.restoreLiterals(getAttributeValue((Element) child, "CODE")).equals(dxcode)))
                        continue;
                    return (Element) child;
                }
                catch(Exception e) {;}
            }
        }        
        return null;
    }
    private Element getDiagnosisStatementElement(Element criterianode, String stmt) {
        for(Node child = criterianode.getFirstChild(); child != null; child = child.getNextSibling()) {
            // An entry with no CCSI:statement child yields null, which equalsIgnoreCase treats as
            // no match, so such entries are skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:dxStatement") && stmt.equalsIgnoreCase(getDiagnosisStatement((Element) child)))
                return (Element) child;
        }        
        return null;
    }
    /**
     * Returns the restored text of the first CCSI:statement child, or null when there is none;
     * getDxRecord and getDiagnosisStatementElement both depend on this.
     */
    private String getDiagnosisStatement(Element criterianode) {
        for(Node child = criterianode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:statement"))
                return XMLTextUtil.restoreLiterals(getTextElementValue((Element) child));
        }        
        return null;        
    }
    /**
     * Same lookup for the optional CCSI:reason child; null tells getDxRecord to leave
     * criteria.reason out.
     */
    private String getDiagnosisReason(Element criterianode) {
        for(Node child = criterianode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("CCSI:reason"))
                return XMLTextUtil.restoreLiterals(getTextElementValue((Element) child));
        }        
        return null;                
    }
}
