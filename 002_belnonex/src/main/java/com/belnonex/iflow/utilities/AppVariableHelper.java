/*
 * Stores named string variables as entry elements, each keyed by a key attribute, under a
 * properties root in an XML file that is read and written as UTF-8. load must run first because it
 * sets the file and the document that all other methods use. Changes only alter the in-memory DOM
 * until save overwrites the file. getLock and releaseLock take and drop an exclusive lock on a
 * lock.txt beside a data file, apart from load and save. main is a command-line tool that loads a
 * file, applies one flag and saves.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.model.util.ModelException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppVariableHelper {

	public AppVariableHelper() throws Exception{} 

	/**
	 * Reads the file line by line into one string and parses it. If the file does not exist, it
	 * creates the file and a document with only the root, then saves at once so the file holds
	 * valid XML.
	 */
	public void load(File thefile) throws Exception { 
		srcFile = thefile;  	    
		if(srcFile != null && srcFile.exists()) {
			StringBuffer sb = new StringBuffer();
			FileInputStream fis = new FileInputStream(srcFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			LineNumberReader lnr = new LineNumberReader(isr);

			String str;
			// readLine strips line terminators, so each line is appended with a line break to keep
			// the line breaks in the file, including those inside values, for parsing.
			while((str = lnr.readLine()) != null) {
				sb.append(str).append('\n');
			}

			fis.close();
			doc = DOMUtils.convertStringToDocument(sb.toString(), false, false);
		} else {
			// The file is created before save is called, because save throws when the file does
			// not exist.
			srcFile.createNewFile();
			doc = DOMUtils.createDocument (rElementName);	    	    
			save();
		}
	}

	/**
	 * Serializes the whole document and replaces the file's contents. It throws if the file is
	 * missing.
	 */
	public void save() throws Exception { 
		if(srcFile != null && srcFile.exists()) {
			String cdata = DOMUtils.convertDomToString(doc); 
			Writer fw = new OutputStreamWriter(new FileOutputStream(srcFile), "UTF-8");
			fw.write(cdata);
			fw.flush();
			fw.close();
		} else {
			throw new Exception ("The file '" + srcFile + "' does not exist.");
		}
	}

	/**
	 * Validates the name and the value, then rejects a name already in use with ModelException
	 * 34002, which carries the name. A new entry is appended as the last child of the root.
	 */
	public synchronized void createVariable(String name, String value) throws Exception { 
		checkForValidId(name); 
		checkForValidValue(value);
	    Element root = doc.getDocumentElement ();
	    Element vElement = (Element) findNodeWithAttrValue(doc, vElementName, vAttributeName, name);
	    if ( vElement != null ){ 
	    	ModelException sof = new ModelException(34002);
			sof.setParam(0, name);
	    	throw sof;
	    }
	    Element newVariable = DOMUtils.createChildElement(doc, root ,vElementName, value);
	    newVariable.setAttribute(vAttributeName, name);
	}

	/**
	 * An unknown name is ignored. Only the first entry with the name is removed.
	 */
	public synchronized void deleteVariable(String name) throws Exception { 
	    Element root = doc.getDocumentElement ();
	    Element vElement = (Element) findNodeWithAttrValue(doc, vElementName, vAttributeName, name);
	    if(vElement != null) vElement.getParentNode().removeChild(vElement);
	}

	/**
	 * Only the value is validated here. The entry is removed and a new one is appended, so an
	 * updated variable moves to the end of the file's order.
	 */
	public synchronized void setVariableValue(String name, String value) throws Exception { 
		checkForValidValue(value);
	    Element root = doc.getDocumentElement ();
	    Element vElement = (Element) findNodeWithAttrValue(doc, vElementName, vAttributeName, name);
	    if(vElement != null) {
		    vElement.getParentNode().removeChild(vElement);
		    Element newVariable = DOMUtils.createChildElement(doc, root ,vElementName, value);
		    newVariable.setAttribute(vAttributeName, name);
	    } else {
	    	throw new Exception ("Variable '" + name + "' does not exists.");
	    }
	}

	/**
	 * Returns null when no entry has this name.
	 */
	public String getVariableValue(String name) throws Exception { 
	    Element vElement = (Element) findNodeWithAttrValue(doc, vElementName, vAttributeName, name);
	    if(vElement != null) {
	    	return DOMUtils.textValueOf(vElement, true);
	    }
		return null;
	}

	/**
	 * Collects every entry found under the root into a Properties object. If two entries share a
	 * key, the later one overwrites the earlier.
	 */
	public Properties getVariableList() throws Exception { 
		Properties vList = new Properties();
	    Element root = doc.getDocumentElement();
	    NodeList nl = DOMUtils.findNodes(root, vElementName, false);
	    int size = nl.getLength();
	    for(int i = 0; i < size; i++) {
	    	Element ei = (Element)nl.item(i);
	    	String name = ei.getAttribute(vAttributeName);
	    	String value = DOMUtils.textValueOf(ei, true);
	    	if(name != null) {
	    		vList.put(name, value);
	    	}
	    }

		return vList;
	}

	/**
	 * Looks only at direct children of the document root. It compares their attrName attribute
	 * with attrValue and returns the first match, or null if none matches.
	 */
	public Node findNodeWithAttrValue(Document doc, String elementName, String attrName, String attrValue) throws Exception {
	    Enumeration venum =  DOMUtils.getChildElements(doc.getDocumentElement());
	    while (venum.hasMoreElements ()) {
	    	Element vElement = (Element)venum.nextElement();
	    	String value =  vElement.getAttribute(attrName);
	    	if(attrValue.equals(value)){
	    		return vElement;
	    	}
	    }	
	    return null;
	}

	/**
	 * The lock file sits in the data file's directory, or in the working directory when the path
	 * has no parent. channel.lock() blocks until an exclusive lock is granted. The channel and
	 * lock stay in fields until releaseLock.
	 */
	public void getLock(File dataFile) throws Exception {
		String srcParent = dataFile.getParent();
		String lf = "";
		if(srcParent != null) {
			lf = srcParent + "/" + "lock.txt";
		} else {
			lf = "lock.txt";
		}

		locFile = new File(lf);
		if(!locFile.exists()) {
			locFile.createNewFile();
		}

		channel = new RandomAccessFile(locFile, "rw").getChannel();
		lock = channel.lock();
	}

	/**
	 * Clears both fields, so a second call does nothing.
	 */
	public void releaseLock() throws Exception { 
		if ( lock != null ){ 
			lock.release();
			lock = null;
		}

		if ( channel != null ){ 
			channel.close();
			channel = null;
		}
	}
	
	/**
	 * A null or empty name gives 19508, and a name over 64 characters gives 18043. A name is also
	 * rejected with 34001 unless StringSanitizer leaves it unchanged, ignoring case.
	 */
	private void checkForValidId(String identifier) throws ModelException {
	    if (identifier == null || identifier.length() == 0) {
        	ModelException sof = new ModelException(19508);
        	throw sof;
        }
        if (identifier.length() > 64) {
        	ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.43");
        	sof.setParam(1, identifier);
        	sof.setParam(2, Integer.toString(64));
        	throw sof;

		}
        if (!identifier.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(identifier))) {
            ModelException me = new ModelException(34001);
            throw me;
        }
	}
	
	/**
	 * A null value passes. Over 2000 characters gives 18043, with the value and the limit as
	 * parameters.
	 */
	private void checkForValidValue(String value) throws ModelException {
	    if ( value == null ){
	    	return;
	    }
        if (value.length() > 2000) {
        	ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.44");
        	sof.setParam(1, value);
        	sof.setParam(2, Integer.toString(2000));
        	throw sof;

		}
	}

	/**
	 * The checks use the literals 64 and 2000, not these constants, so both places must change
	 * together.
	 */
	public static final int MAX_APP_NAME_LENGTH = 64;
	public static final int MAX_APP_VARIABLE_LENGTH = 2000;

	private File srcFile;
	private File locFile;
	private String rElementName = "properties";
	private String vElementName = "entry";
	private String vAttributeName = "key";

	private Document doc = null;
	private FileChannel channel = null;
	private FileLock  lock = null;

	
	/**
	 * args[0] is the file path and args[1] the flag. If a flag lacks its arguments, or the flag is
	 * unknown, nothing is changed, but the file is still loaded (created if missing) and saved.
	 * Exceptions are printed, not rethrown.
	 */
	public static void main(String[] args) {
		try{
			if(args == null || args.length < 2) {
				StringBuffer sb = new StringBuffer();
				sb.append("Usage are: \n");
				sb.append("to update java filepath -u variable_name variable_value \n");
				sb.append("to create java filepath -c variable_name variable_value \n");
				sb.append("to delete java filepath -d variable_name \n");
				sb.append("to print java filepath -p \n");
				
				System.out.println(sb.toString());
				return;
			}
			File f =new File(args[0]);
			
			AppVariableHelper helper = new AppVariableHelper();
			helper.load(f);
			if(args[1].equals("-u")) {
				if(args.length > 3) {
					helper.setVariableValue(args[2], args[3]);
				}
			} else if(args[1].equals("-c")) {
				if(args.length > 3) {
					helper.createVariable(args[2], args[3]);
				}
			} else if(args[1].equals("-d")) {
				if(args.length > 2) {
					helper.deleteVariable(args[2]);
				}
			} else if(args[1].equals("-p")) {
				Properties p = helper.getVariableList();
				p.store(System.out, "Application Variable List");
			}
			
			// This runs for every flag, including -p, so printing also rewrites the file.
			helper.save();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
