package com.norrador.xml.util.ecg;

import com.norrador.io.FileUtil;
import com.norrador.xml.ecg.datamodel.ECG;
import com.norrador.xml.io.XMLLoader;
import com.norrador.xml.io.XMLWriter;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The class XMLECGUtil provide several utility methods for
 * anonymizing de-identifying ECG protocols.
 *
 */


public class XMLECGUtil {
	
	/**
	 * The method maskName de-identifies an ECG by replacing identifying
	 * first and last names with default values. 
	 * @param ecg Object representation of the ECG
	 * @return The masked ECG
	 * @throws IllegalArgumentException Thrown if the ECG is null.
	 */
	public static ECG maskName(ECG ecg) throws IllegalArgumentException {
		// "fn" and "ln" are the same defaults that the three-argument form uses for null names.
		return maskName(ecg, "fn", "ln");
	}

	/**
	 * The method maskName de-identifies an ECG by replacing identifying
	 * first and last names with the given values. 
	 * @param ecg Object representation of the ECG
	 * @param fn Replacement first name; "fn" if null
	 * @param ln Replacement last name; "ln" if null
	 * @return The masked ECG
	 * @throws IllegalArgumentException Thrown if the ECG is null.
	 */
	public static ECG maskName(ECG ecg, String fn, String ln) throws IllegalArgumentException {
		// Verify that the ECG is not null
		if (ecg == null) {
			throw new IllegalArgumentException("XMLECGUtil::maskName - null ecg");
		}
		// Set the argument default
		String f = fn;
		// Only null falls back to the default; an empty string is stored as given.
		if (f == null) {
			f = "fn";
		}
		String l = ln;
		if (l == null) {
			l = "ln";
		}
		//  Set the de-identifying names
		ecg.setFirstName(f);
		ecg.setLastName(l);
		// Mark the meta-data as masked
		ecg.setMetaData("meta.data.name.masked",  "1");
		// The argument itself is changed and returned, so the caller's ECG holds the masked names
		// and the metadata flag.
		return ecg;
	}
	
	/**
	 * De-identifies an ECG by replacing the personal ID.
	 * @param ecg   Object representation of the ECG
	 */
	public static ECG  maskID(ECG ecg) throws IllegalArgumentException {
		return maskID(ecg, "00000");
	}

	
	/**
	 * De-identifies an ECG by replacing the personal ID.
	 * @param ecg   Object representation of the ECG
	 */
	public static ECG  maskID(ECG ecg, String id) throws IllegalArgumentException {
		// Verify that the ECG is not null
		if (ecg == null) {
			throw new IllegalArgumentException("XMLECGUtil::maskID - null ecg");
		}
	    // Set the argument default
	    String i = id;
	    // Only null falls back to "00000"; an empty string is stored as given.
	    if (i == null) {
	    	i = "00000";
	    }
		// Set the ECG id
		ecg.setID(i);
		// Mark the meta-data as masked
		ecg.setMetaData("meta.data.id.masked",  "1");
		return ecg;
	}
	
	
	
	/**
	 * The method deidentifyECGs masks the identifiable information in the
	 * XML ECG protocols. Each file will be updated to remove at least
	 * the first and last name associated with the ECG.
	 * @param ecgpath The file system path to the ECG XML protocol files.
	 * @throws IOException Thrown if a read/write error occurs.
	 */
	public static void deidentifyECGs(String ecgpath) 
	throws IllegalArgumentException, IOException, ParserConfigurationException, 
		SAXNotSupportedException, SAXNotRecognizedException, SAXException {
		// Build the list of ECG files
		List<String> flist = FileUtil.findFilesEndsWith(ecgpath, ".xml", false);	
		// One loader and one writer are reused for every file.
		XMLLoader loader = new XMLLoader();
		XMLWriter out = new  XMLWriter();
		// A null or empty file list does nothing.
		if ((flist != null) && (flist.size() > 0)) {
			int n_count = 1;	
			// Each ECG is written back to the same path it was read from. Only the names are
			// masked; the ID is not. An exception stops the loop, so later files are left
			// untouched.
			for (String fn: flist) {				
				// Report the activity
				System.out.println("De-identify " + fn  + " " + n_count + " of " + flist.size());
				// Read the ECG protocol
				ECG ecg = new ECG(loader.load(fn));
				// Mask the subject names
				ecg = maskName(ecg);
				//  Write to the file
				out.print(ecg, fn);
				// The counter is 1-based and is only used in the progress message.
				n_count++;
			}
		}
	}
	

	
	/**
	 * De-identifies the ECG files found under the path given as the first argument.
	 * @param args Command line arguments; the first one is the ECG path.
	 */
	public static void main(String[] args) {
		try {
			deidentifyECGs(args[0]);
		} catch (Exception exc) {
			exc.printStackTrace(System.out);
		}
	}

}
