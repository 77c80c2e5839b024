/*
 * Parses one criteria XML document and builds diagnostic statements from it. getStatement finds a
 * CCSI:dxStatement by code and an optional CCSI:modifier by code. It fills the statement's
 * template twice, once with statement values behind the modifier text and once with reason values.
 * The two texts are returned in a DxStatement. Placeholders are found with the start and end tag
 * helpers, and each one consumes the next value in its list.
 */
package com.norrador.xml.ecg.criteria;

import com.norrador.ecg.diagnosis.DxStatement;
import com.norrador.ecg.diagnosis.IDxStatement;
import com.norrador.util.Formatter;
import com.norrador.xml.io.XMLLoader;
import com.norrador.xml.util.XMLTextUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class ECGDxStatementFactory extends XMLLoader implements IECGDxStatementFactory
{
	private static final long serialVersionUID = 1L;
	private Document crit_doc_;

	public ECGDxStatementFactory(String path, String criteria_filename) throws IOException,ParserConfigurationException,SAXNotSupportedException,SAXException,SAXNotRecognizedException
	{
		// The path and file name are joined with no separator; only the file name is passed on to
		// load. The file is closed even when the parse fails.
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(path+criteria_filename));
		try { crit_doc_ = load(is,criteria_filename); }
		finally { is.close(); }
		// A null result from load becomes an IOException, so no factory is created without a
		// parsed document.
		if(crit_doc_ == null)
			throw new IOException("ECGDxStatementFactory::constructor - null document");
	}

	public IDxStatement getStatement(String code,String modifier, List<Double> stmt_values, List<Double> reas_values)throws IllegalArgumentException
	{
		if(code == null)
			throw new IllegalArgumentException("ECGDxStatementFactory::getStatement - null code");
		// An unknown statement code is rejected. An unknown modifier code is not: modnode just
		// stays null and the statement gets no prefix.
		Element  dxnode = getStatementElement(code);
		if(dxnode==null)
			throw new IllegalArgumentException("ECGDxStatementFactory::getStatement - no such code [" + code + "] in critieria");
		Element modnode = null;
		if(modifier != null) modnode = getModifierElement(modifier);
		//build statements
		String stmt_txt = buildStatement(dxnode,modnode,stmt_values);
		// The reason text comes from the same template as the statement. It is filled from
		// reas_values and never gets the modifier prefix.
		String reas_txt = buildStatement(dxnode,null,reas_values);
		System.out.println("Built stmt [" + stmt_txt + "]:[" + reas_txt + "]");
		IDxStatement dx = new DxStatement(code,stmt_txt,reas_txt);
		// Setter failures are printed and ignored, so a statement is still returned when its
		// modifier or value lists are refused.
		try{dx.setModifier(modifier);}catch(Exception err){System.out.println("ECGDxStatementFactory::getStatement - error setting modifiers");}
		try{dx.setStatmentValues(stmt_values);}catch(Exception err){System.out.println("ECGDxStatementFactory::getStatement - error setting stmt values");}
		try{dx.setReasonValues(reas_values);}catch(Exception err){System.out.println("ECGDxStatementFactory::getStatement - error setting reas values");}
		return dx;
	}

	/**
	 * Returns the index of the '%' that opens the next placeholder of either style, or -1 when
	 * there is none.
	 */
	private int getValueStartTag(String stmt,int offset)
	{
		int idx = stmt.indexOf("%*",offset);
		int didx = stmt.indexOf("%.*",offset);
		// Picks the earlier of the two matches. For "a %.*x*.% b %*y*%", the searches from 0 give
		// 12 for "%*" and 2 for "%.*", so 2 is returned.
		if(idx<0 || (didx>=0 && didx<idx)) idx = didx;
		return idx;
	}
	
	/**
	 * Returns the index of the next closing '%': "*%" found at i gives i+1, and "*.%" found at i
	 * gives i+2.
	 */
	private int getValueEndTag(String stmt,int offset)
	{
		int idx = stmt.indexOf("*%",offset);
		int didx = stmt.indexOf("*.%",offset);
		if(idx<0 || (didx>=0 && didx<idx))
		{
			idx = didx;
			if(idx>0) idx+=2;
		}
		else
			idx++;
		return idx;
	}

	
	/**
	 * Copies the literal text between placeholders. Each placeholder takes the next value in list
	 * order and is replaced by Formatter output, and the text after the last placeholder is
	 * appended once the loop ends.
	 */
	private String buildStatement(Element dxnode,Element modnode, List<Double> stmt_values)
	{
		StringBuffer stmt = new StringBuffer(256);
		// The modifier text goes first, followed by one space, ahead of any template text.
		if(modnode != null) stmt.append(getTextElementValue(modnode) + " ");
		int last_stopi, starti,stopi,vidx;
		String template = getStatementText(dxnode);
		// last_stopi starts at -1 so that the first search and the first literal copy both begin
		// at index 0.
		last_stopi = -1;
		starti = getValueStartTag(template,last_stopi+1);
		stopi = getValueEndTag(template,last_stopi+1);
		vidx = 0;
		while(starti >= 0)
		{
			stmt.append(template.substring(last_stopi+1,starti));
			// A null list, too few values or a formatting failure puts "<DATA ERROR>" in place of
			// that placeholder. vidx still advances, so later placeholders keep their own values.
			try
			{
				// For "HR %*3.0*% bpm", starti is 3 and stopi is 9, so fmt is "*3.0*" with its
				// star markers, and the next search starts at index 10.
				String fmt = template.substring(starti+1,stopi);
				Double dvalue = stmt_values.get(vidx);
				stmt.append(Formatter.format(dvalue.doubleValue(),fmt));
			}
			catch(Exception perr)
			{stmt.append("<DATA ERROR>");}
			vidx++;
			last_stopi = stopi;
			starti = getValueStartTag(template,last_stopi+1);
			stopi = getValueEndTag(template,last_stopi+1);
		}
		// The text after the last placeholder, or the whole template when there is none.
		stmt.append(template.substring(last_stopi+1));
		return stmt.toString();
	}
	
	private String getStatementText(Element root)
	{
		Element node = getChildElement(root,"CCSI:statement");
		if(node == null) return null;
		// ECGCriteria stores the text with replaceLiterals, so '%' is restored here.
		return XMLTextUtil.restoreLiterals(getTextElementValue(node));
	}
	
	private Element getStatementElement(String code)
	{
		return getElementByCode("CCSI:dxStatements","CCSI:dxStatement",code);
	}
	
	private Element getModifierElement(String code)
	{
		return getElementByCode("CCSI:modifiers","CCSI:modifier",code);
	}
	
	/**
	 * The first child whose CODE, with literals restored, matches wins; null when none matches.
	 */
	private Element getElementByCode(String rootnode_name, String node_name,String code)
	{
		Element root = getElement(rootnode_name);
		Node child = root.getFirstChild();
		while(child != null)
		{
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				if(child.getNodeName().equals(node_name))
				{
					if(code.equals(XMLTextUtil.restoreLiterals(getAttributeValue((Element)child,"CODE"))) == true)
						return (Element)child;
				}
			}
			child = child.getNextSibling();
		}
		return null;
	}

	// main
	public static void main(String[] str)
	{
		try
		{
			// Needs the criteria path, file name, statement code and modifier code; with fewer
			// arguments it prints usage and exits.
			if(str.length < 4)
			{
				System.out.println("Usage: java ECGDxStatementFactory <criteria path> <criteria filename> <Dx Statement Code> <Modifier Code>");
				System.exit(0);
			}
			ECGDxStatementFactory factory = new ECGDxStatementFactory(str[0],str[1]);
			// Two statement values and two reason values cover up to two placeholders in each
			// text.
			List<Double> stmt_values = new ArrayList<Double>(10);
			stmt_values.add(new Double(10));
			stmt_values.add(new Double(20));
			List<Double> reas_values = new ArrayList<Double>(10);
			reas_values.add(new Double(100));
			reas_values.add(new Double(200));
			factory.getStatement(str[2],str[3],stmt_values,reas_values);
		}
		catch(Exception e){e.printStackTrace(System.out);}
	}
}
