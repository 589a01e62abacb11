/*
 * Keeps an ordered list of FileListElement entries keyed by name and encodes the whole list either
 * as Java-serialised bytes or as XML. Lookup, delete and modify scan the vector from the start and
 * act only on the first entry whose name equals the given one. convertFromByteArray lets the
 * object stream resolve only the few classes a serialised list can contain. In XML, convertToDom
 * nests one element per entry under a FileListPD element, and convertFromDomXML rebuilds the list
 * in document order through FileListElement.convertFromDomXML.
 */
package com.belnonex.iflow.common.server.privatedata;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileListPD implements PrivateData, Serializable {

	/**
	 * Raw Vector; every method here casts its elements to FileListElement, so storing any other
	 * type leads to a ClassCastException on the next scan or conversion.
	 */
	public Vector fileListVec; // vector of type
										// FileListElement
	private static DebugLog dLog = new DebugLog("FileListPD");

	public FileListPD() {
		fileListVec = new Vector();
	}

	/**
	 * Only a failure inside writeObject is wrapped as code 18088; failures while creating the
	 * streams propagate as plain IOException.
	 */
	public static byte[] convertToByteArray(PrivateData obj) throws IOException, ClassNotFoundException, PrivateDataException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		try
		{
			oos.writeObject(obj);
		}
		catch (Exception e)
		{
			PrivateDataException pde = new PrivateDataException(18088, e);
			dLog.prnEx(pde, "convertToByteArray: "
					 			+ pde.getMessage());
			throw pde;
		}
		baos.close();
		// The object stream is closed before toByteArray, which flushes its buffered block data
		// into baos; closing a ByteArrayOutputStream has no effect.
		oos.close();
		return baos.toByteArray();
	}

	public static PrivateData convertFromByteArray(byte[] byteArray) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
		ObjectInputStream ois = new ObjectInputStream(bais) {
			// Allows exactly five class names and raises InvalidClassException for any other
			// before that class is resolved. Object[] is listed because a serialised Vector stores
			// its elements in an Object array.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (name.equals(FileListPD.class.getName())
						|| name.equals(FileListElement.class.getName())
						|| name.equals(Vector.class.getName())
						|| name.equals(Object[].class.getName())
						|| name.equals(String.class.getName())) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "unexpected class in FileListPD data");
			}

			// Proxy classes are refused outright, whatever interfaces they name.
			protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy", "unexpected class in FileListPD data");
			}
		};
		FileListPD obj= new FileListPD();
		// readObject's result replaces the placeholder; if the stream's root object is another
		// allowed class, such as a String, this cast throws ClassCastException.
		obj = (FileListPD) ois.readObject();
		bais.close();
		ois.close();
		return(PrivateData) obj;
	}


	public void addFileListElement(FileListElement fileListElement) {
		fileListVec.addElement(fileListElement);
	}

	/**
	 * Removes only the first entry with a matching name and returns at once, so the cached size is
	 * never used after the vector shrinks. If no name matches, nothing changes. A null entry name
	 * throws NullPointerException.
	 */
	public void deleteFileListElement(String fileName) {

		FileListElement fle;
		int size =  fileListVec.size();

		for(int i=0; i < size; i++) {
			fle = (FileListElement)fileListVec.elementAt(i);
			if( fle.name.equals(fileName)) {
				 fileListVec.removeElementAt(i);
				 return;
			}
		}
	}

	/**
	 * Returns the stored instance itself, not a copy, so changes to its fields change the list;
	 * returns null when no name matches.
	 */
	public FileListElement getFileListElement(String fileName) {

		FileListElement fle;
		int size =  fileListVec.size();

		for(int i=0; i < size; i++) {
			fle = (FileListElement)fileListVec.elementAt(i);
			if( fle.name.equals(fileName))
				 return (FileListElement)fileListVec.elementAt(i);
		}
		 return(FileListElement)null;
	}


	/**
	 * The matching entry is removed and the replacement is appended, so its position changes:
	 * modifying "b" in [a, b, c] gives [a, c, b']. If no entry has the same name, the call does
	 * nothing.
	 */
	public void modifyFileListElement(FileListElement fileListElement) {

                int size =  fileListVec.size();

                for(int i=0; i < size; i++) {
                        FileListElement fle = (FileListElement)fileListVec.elementAt(i);
                        if( fle.name.equals(fileListElement.name) ) {
				 fileListVec.removeElementAt(i);
				 fileListVec.addElement(fileListElement);
                                 return;
                        }
                }
	}

	public String[] getAllFileNames() {

		String[] fileNames;
		int size = fileListVec.size();
		fileNames = new String[size];

		for(int i=0; i< size ; i++)
			fileNames[i]= new String(((FileListElement)fileListVec.elementAt(i)).name);

		 return fileNames;
	}

	public FileListElement[] getAllFileListElements() {

		FileListElement[] fleList;
		int size = fileListVec.size();
		fleList = new FileListElement[size];

		for(int i=0; i< size ; i++)
			fleList[i]= new FileListElement((FileListElement)fileListVec.elementAt(i));

		 return fleList;
	}


	public static String convertToXML(PrivateData obj) throws PrivateDataException	{
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431,e);
			dLog.prnEx(sof,"convertToXML: "+sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {

		try {
			// A non-FileListPD argument, or any failure while converting a child, is reported as
			// 10431, so a child's 10431 ends up wrapped inside another 10431.
			FileListPD fl = (FileListPD)obj;
			Element elem = doc.createElement("FileListPD");
			FileListElement pd;

			int size = fl.fileListVec.size();

			for (int i=0; i<size; i++) {
				pd = (FileListElement)fl.fileListVec.elementAt(i);
				Element elem1 = FileListElement.convertToDom(doc,pd);
				elem.appendChild(elem1);
			}

			return elem;
		} catch (Exception e)	{
			PrivateDataException sof = new PrivateDataException(10431,e);
			dLog.prnEx(sof,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException	{

		try {
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} catch(Exception e)	{
			PrivateDataException sof = new PrivateDataException(10108,e);
			dLog.prnEx(sof,"convertFromXML: "+sof.getMessage());
			throw sof;
		}

	}

	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException {
		FileListPD fl = new FileListPD();

		// The tag is checked before the try block, so a mismatch surfaces directly as 10436 rather
		// than being rewrapped as 10108.
		if(!root.getTagName().equalsIgnoreCase("FileListPD")) {
			PrivateDataException innerpde = new PrivateDataException (23012);
			innerpde.setParam(0,root.getTagName());
			PrivateDataException sof  = new PrivateDataException(10436 , innerpde);
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}

		try	{

			Enumeration sElements = DOMUtils.getChildElements(root);
			while(sElements.hasMoreElements())	{

				Element e = (Element)sElements.nextElement();
				// Every child element is handed to FileListElement.convertFromDomXML, so any child
				// not named FileListElement makes the whole parse fail with 10108 wrapping that
				// child's 10436.
				if(e.getTagName() != null) {
					fl.fileListVec.addElement(FileListElement.convertFromDomXML(e));
				}
			}
			return (PrivateData)fl;

		}	catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(10108,e);
			dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}
}
