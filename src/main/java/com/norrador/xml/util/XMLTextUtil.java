package com.norrador.xml.util;

/**
 * This class provides several static methods for manipulate character strings
 * for use in XML files. The methods support the replacement of reserved
 * characters or literals as well as the restoration of these strings from 
 * blocks of codes.
 */
public class XMLTextUtil {
	
	/**
	 * The method replaceXMLLiterals replaces reserved XML literals 
	 * with encoded text. The code encodes the following strings as follows.
	 * &  is replaced with &amp; 
	 * "  is replaced with &#34;
	 * &lt; is replaced with &lt;
	 * &gt; is replaced with &gt;
	 * %  is replaced with &#37;
	 * @param datastring Input data string to be encoded.
	 * @return A reference to the argument string with the encoded substrings.
	 * @exception IllegalArgumentException Thrown if the argument string is null.
	 */
	public static String  replaceXMLLiterals(String datastring) throws IllegalArgumentException {
	// Ensure that the data string is not null
	if (datastring == null) {
		throw new IllegalArgumentException("XMLTextUtil::replaceLiterals - null data string");
	} 
	// Go through and search for XML literals

	// Replace the ampersand characters
	String tmpstr = replaceLiterals(datastring, "&", "&amp;");
	// Replace the quotes
	tmpstr = replaceLiterals(tmpstr, "\"", "&#34;"); 
	// Replace other reserved characters
	tmpstr = replaceLiterals(tmpstr, "<", "&lt;");
	tmpstr = replaceLiterals(tmpstr, ">", "&gt;");
	// Replace the percent sign.
	tmpstr  = replaceLiterals(tmpstr, "%", "&#37;"); 
	// Ampersands are encoded first so the '&' in each entity added by the later steps is not
	// encoded again; for example '<' becomes '&lt;' and not '&amp;lt;'.
	return tmpstr;
}


/**
* The method restoreXMLLiterals restores the original text from
* encoded XML literals. The code assumes the following strings
* are encoded as follows.
* &amp;  is replaced with &
* &#34;  is replaced with "
* &lt;   is replaced with < 
* &gt;   is replaced with >
* &#37;  is replaced with %
* @param datastring Input data string to be decoded.
* @return A reference to the argument string with the decoded substrings.
* @exception IllegalArgumentException Thrown if the argument string is null.
*/
public static String  restoreXMLLiterals(String datastring) throws IllegalArgumentException {
// Ensure that the data string is not null
if (datastring == null) {
	throw new IllegalArgumentException("XMLTextUtil::restoreLiterals - null data string");
} 
// Replace the encoded percent sign
String tmpstr = replaceLiterals(datastring, "&#37;", "%");
// Replace the encoded quotes
tmpstr = replaceLiterals(tmpstr, "&#34;", "\"");
// Replace other reserved characters
tmpstr = replaceLiterals(tmpstr, "&gt;", ">");
// '&lt;' and '&gt;' are restored before '&amp;', so an encoded '&' followed by 'lt;' gives '&lt;'
// and not '<'.
tmpstr = replaceLiterals(tmpstr, "&lt;", "<");
// Replace the ampersand characters
tmpstr = replaceLiterals(tmpstr, "&amp;", "&");
// '&amp;' is restored last so that no '&' it produces can combine with the text after it into
// another entity.
return tmpstr;
}


/**
 * The method replaceLiterals replaces text literal substrings with other characters
 * to prevent illegal characters within string attribute values. The code will replace
 * the following substrings as follows.
 * &  is replaced with -0x38- 
 * "  is replaced with -0x34-
 * <  is replaced with -0x60-
 * >  is replaced with -0x62-
 * %  is replaced with -0x37-
 * @param datastring Input data string to be encoded.
 * @return A reference to the argument string with the text substrings replaced.
 * @exception IllegalArgumentException Thrown if the argument string is null.
 */	
public static String replaceLiterals(String datastring) throws IllegalArgumentException {
	//	 Ensure that the data string is not null
	if (datastring == null) {
		throw new IllegalArgumentException("ResourceDirectory::replaceLiterals - null data string");
	} 
	// Go through and search for known literals

	// Replace the ampersand characters
	String tmpstr = replaceLiterals(datastring, "&", "-0x38-");
	// Replace the quotes
	tmpstr = replaceLiterals(tmpstr, "\"", "-0x34-"); 
	// Replace other reserved characters
	tmpstr = replaceLiterals(tmpstr, "<", "-0x60-");
	// None of the codes contains '&', '"', '<', '>' or '%', so the order of these steps does not
	// change the result.
	tmpstr = replaceLiterals(tmpstr, ">", "-0x62-");
	// Replace the percent sign.
	tmpstr  = replaceLiterals(tmpstr, "%", "-0x37-"); 
	return tmpstr;
}


/**
 * The method restoreLiterals restores original text from the codes imbedded in the
 * the argument text string.
 * @param datastring Input data string to be decoded.
 * @return A reference to the argument string with the text substrings replaced.
 * @exception IllegalArgumentException Thrown if the argument string is null.
 */	
public static String restoreLiterals(String datastring) throws IllegalArgumentException {
	//	 Ensure that the data string is not null
	if (datastring == null) {
		throw new IllegalArgumentException("ResourceDirectory::restoreLiterals - null data string");
	} 

	// Restore the percent sign
	String tmpstr = replaceLiterals(datastring, "-0x37-", "%");
	// Replace the quotes
	tmpstr = replaceLiterals(tmpstr, "-0x34-", "\""); 
	// Replace other reserved characters
	tmpstr = replaceLiterals(tmpstr, "-0x62-", ">");
	// Each restored character is a single non-dash character, so it cannot combine with nearby
	// text into another code, and the order of these steps does not change the result.
	tmpstr = replaceLiterals(tmpstr, "-0x60-", "<");
    tmpstr = replaceLiterals(tmpstr, "-0x38-", "&");
    //  Replace the comma
    tmpstr = replaceLiterals(tmpstr, "-0X44-", ",");
    return tmpstr;
}


/**
 * The method replaceLiterals searches for the target string
 * and replaces it with the replace string.  
 * @param datastring The input string of arbitrary content 
 * @param targetstr The target string to be replaced in the data string
 * @param replacestr The replacement string
 * @return The updated data string
 * @exception IllegalArgumentException Thrown if any of the argument strings
 * 			is null.
*/	
public static String replaceLiterals(String datastring, String targetstr, String replacestr) 
										throws IllegalArgumentException{
	// Ensure that the arguments are not null
	if (datastring == null) {
	throw new IllegalArgumentException("XMLTextUtil::replaceLiterals - null data string");
	}
	if (targetstr == null) {
		throw new IllegalArgumentException("XMLTextUtil::replaceLiterals - null target string");
	}
	if (replacestr == null) {
		throw new IllegalArgumentException("XMLTextUtil::replaceLiterals - null target string");
	}
	// Search for the first occurrence of the target
	StringBuffer sbuf = new StringBuffer(datastring.length() + 64);
	// The search always runs over the unchanged input and never over the buffer, so replacement
	// text is never searched again. For example, replacing "&" with "&amp;" ends after one pass.
	int starti = 0;
	int resultindex = 0;
	// Set the length of the target string
	int targetlen = targetstr.length();			
	// Search through the string
	while ((resultindex = datastring.indexOf(targetstr, starti)) >= 0) {
		// Copy the text preceding the match
		if (resultindex > 0) {
			// Only the text between the end of the previous match and this match is copied.
			// Matches never overlap: replacing "aa" with "b" in "aaa" gives "ba".
			sbuf.append(datastring.substring(starti, resultindex));
		}
		// Add the replacement string
		sbuf.append(replacestr);
		// Search again
		starti = resultindex + targetlen;     
	}  // End while			
	// Add trailing string
	if (starti < datastring.length()) {
		// This appends the text after the last match. When nothing matched, starti is still 0 and
		// the whole input is copied unchanged.
		sbuf.append(datastring.substring(starti, datastring.length()));		
	}
  
	// Resubstitute into string and return
	return sbuf.toString();
}


/**
 * Encodes the first command line argument and prints the result.
 * @param args Command line arguments; the first one is the string to encode.
 */
public static void main(String[] args) {
  // With no argument, args[0] throws, and the exception is printed here like any other.
  try {
    // Get the input string
	String datastr = replaceLiterals(args[0]);
	// Print the result
	System.out.println("Results [" + datastr + "]");
  } catch (Exception exc) {
	 // Print the exception
	 exc.printStackTrace(System.out);
  }
}

}
