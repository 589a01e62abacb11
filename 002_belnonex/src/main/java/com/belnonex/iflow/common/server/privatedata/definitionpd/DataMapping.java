package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.model.util.ModelException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *This class maintains the list of parameter connections between the source and the target process.
 *The DataMapping class maintains the collection of DataMappingElements.
 *The DataMapping class implements the Privatedata.
 */


public class DataMapping implements PrivateData,Serializable
{
	private static final long serialVersionUID = 4510408798415216381L;
	
	/**
	 * Debug log
	 */
	public static final DebugLog dLog = new DebugLog("DataMapping");

	/**
	 * These are the attribute names in stored XML, and their spelling differs in capitalization
	 * ("xPath" and "xpath"). Renaming either one stops existing data from being read.
	 */
	private static final String XPATH_FOR_TARGET_DSE    =  "xPathForTargetDataSetElement"; //Must not be changed.
	private static final String XPATH_FOR_SOURCE_DSE    =  "xpathForSourceDataSetElement"; //Must not be changed.

	/**
	* Collection of DataMappingElements
	*/
	public Vector  dataElements;
	/**
	 * Transient, so it is false on every newly read instance. It keeps deserialize from consuming
	 * the stream twice for one object.
	 */
	private transient boolean deserialized = false;

	//This class variable must be equal to the non transient variable of this class.
	private static final String FIELD_NAME_DATAELEMENTS = "dataElements" ;

	/**
	 * Constructs DataMapping object.
	 */
	public DataMapping()
	{
    dataElements = new Vector();
	}

	/**
	 *Constructs DataMapping object.
	 *@param dataElements: Collection of DataMappingElements
	 */
	public DataMapping( Vector dataElements)
	{
   		// The caller's Vector is stored as is. A null argument leaves dataElements null.
   		this.dataElements = dataElements;
	}

	/**
	 *Retrieve the data mapping elements collection
	 *@return Vector - collection of DataMapping elements for this DataMapping object
	 */
	public Vector getDataMappingElements()
	{
    // Returns the live list, not a copy.
    return dataElements;
	}

	/* (non-Javadoc)
	 * @see java.io.Serializable#readObject(java.io.ObjectInputStream)
	 */
	private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		// Fields are read through GetField so that a stream written without dataElements still
		// produces a usable object.
		deserialize(in);
	}

	/**
	 * Deserialize.
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected void deserialize(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException
	{
		if (deserialized) {
			return;
		}

		//Unserializes all fields.
		java.io.ObjectInputStream.GetField fields = in.readFields();

		//Initializes all fields regardless of whether or not they are in the serialization stream.
		//INITIALIZE ALL THE NON TRANSIENT VARIABLE IN THIS VARIABLE.
		ObjectStreamClass osc = fields.getObjectStreamClass();

		//Initialize missing non transient variable.
		if (osc.getField(FIELD_NAME_DATAELEMENTS) != null) {
			// The stream has the field, so its stored value is taken, which may itself be null.
			dataElements = (Vector) fields.get(FIELD_NAME_DATAELEMENTS, dataElements);
		}
		else {
			// The stream has no such field, so an empty list lets later add and convert calls
			// work.
			dataElements = new Vector();
		}

		deserialized = true;
	}

	/**
	 *Add data mapping element in the collection
	 *@param data NPM- data mapping element to add in the collection
	 */
	public void addDataMappingElement( DataMappingElement data)
	{
    dataElements.addElement( data );
	}

	/**
	 *Remove data mapping element from the collection
	 *@param data NPM- Data mapping element to be removed from collection
	 */
	public void removeDataMappingElement( DataMappingElement data)
	{
    // Acts only when this exact instance is present, found by identity. A distinct but equal
    // element alone does not trigger removal.
    for( Enumeration sElements =  dataElements.elements(); sElements.hasMoreElements(); )
    {
       DataMappingElement dme = ( DataMappingElement ) sElements.nextElement();
       if ( dme == data )
       {
			     dataElements.removeElement( data  );
			     break;
       }
    }

	}


	/**
	 * Converts DataMapping as an XML String.
	 * @param obj DataMapping
   * @return String XML
   * @throws PrivateDataException
   * @fj.annotation[PDVD10431]Thrown if failed to save an object as a PrivateData, check the specified object is one of "PrivateData objects"
  */

  public static String convertToXML( DataMapping obj) throws ModelException
	{
		// Failures are logged and rethrown as PrivateDataException 10431 with "DataMapping" as
		// parameter 0.
		try
		{
			Document   doc  = DOMUtils.createDocument();
			doc.appendChild(DataMapping.convertToDom(doc,obj ));
			return DOMUtils.convertDomToString( doc ) ;
		}
		catch(Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10431,e);
			sof.setParam(0,"DataMapping");
			dLog.prnEx(sof,"convertToXML: ");
    		throw sof;
		}
	}


	/**
	 * Convert DataMapping to Dom Element.
	 * @return The converted Element
	 * @see DataMapping
   * @throws PrivateDataException
   * @fj.annotation[PDVD10431]Thrown if failed to save an object as a PrivateData, check the specified object is one of "PrivateData objects"
 */

	public static Element convertToDom(Document doc, DataMapping obj) throws ModelException
	{
    try{

      DataMapping dataMap = obj;

      Element elem = doc.createElement("DataMapping");

      DataMappingElement dme;

      // Each element becomes one DataMappingElement child. Names and flags are always written,
      // while XPath attributes are written only when non-null.
      for( Enumeration  sElements =  dataMap.dataElements.elements(); sElements.hasMoreElements(); )
      {
        dme = (DataMappingElement)sElements.nextElement();

        Element elem1 = doc.createElement("DataMappingElement");
		  
        elem1.setAttribute("sourceDataSetElementName",dme.sourceDataSetElementIdentifier);
        String xpath      =  dme.getXPathForSourceDataSetElement();
        
        if (xpath!=null)
        {
          elem1.setAttribute(XPATH_FOR_SOURCE_DSE, dme.getXPathForSourceDataSetElement());
        }
       
        elem1.setAttribute("fromSource", String.valueOf(dme.fromSource));
        elem1.setAttribute("targetDataSetElementName", dme.targetDataSetElementIdentifier);
       
        xpath=dme.getXPathForTargetDataSetElement();
        
        if(xpath!=null)
        {
          elem1.setAttribute(XPATH_FOR_TARGET_DSE, dme.getXPathForTargetDataSetElement());
        }
        

        elem1.setAttribute("fromTarget", String.valueOf(dme.fromTarget));

        elem.appendChild(elem1);

      }
      return elem;
		}
    catch ( Exception e)
		{
			PrivateDataException sof = new PrivateDataException(10431,e);
			sof.setParam(0,"DataMapping");
			dLog.prnEx(sof,"convertToDom: ");
			throw sof;
		}
	}


	/**
   * Convert Dom Element to DataMapping.
   * @return DataMapping
   * @see DataMapping
   * @throws ModelException
   * @fj.annotation[PDVD10421]Thrown if failed to get the object from the specified PrivateData, check the "PrivateData objects".
   */

    public static DataMapping convertFromDomXML( Element root) throws ModelException
	{
   	  // A wrong root tag, compared ignoring case, yields an empty mapping rather than an error.
   	  if (!root.getTagName().equalsIgnoreCase("DataMapping"))
   	  {
        return new DataMapping();
   	  }

	  try
	  {
      DataMapping dmap = new DataMapping();
      DataMappingElement dme;

      for(Enumeration sElements =  DOMUtils.getChildElements(root);sElements.hasMoreElements();)
      {
        Element e = (Element)sElements.nextElement();
        // Children with fewer than two attributes are skipped silently, not rejected.
        if( e.getTagName() ==null || e.getAttributes().getLength() < 2 )
          continue;

        dme                             =  new DataMappingElement();

        dme.sourceDataSetElementIdentifier   =  e.getAttribute("sourceDataSetElementName" );
        // true only for "true" in any letter case. A missing attribute reads as "" and gives
        // false.
        dme.fromSource                       =  new Boolean(e.getAttribute("fromSource") ).booleanValue();
        dme.targetDataSetElementIdentifier   =  e.getAttribute("targetDataSetElementName" );
        dme.fromTarget                       =  new Boolean(e.getAttribute("fromTarget") ).booleanValue();

        
        if (e.hasAttribute( XPATH_FOR_SOURCE_DSE ))
        {
          dme.setXPathForSourceDataSetElement( e.getAttribute( XPATH_FOR_SOURCE_DSE ) );
        }
         
        if (e.hasAttribute( XPATH_FOR_TARGET_DSE ) )
        {
          dme.setXPathForTargetDataSetElement( e.getAttribute( XPATH_FOR_TARGET_DSE ) );
        }
        
        
        dmap.dataElements.addElement( dme );
      }

      return dmap;
		}
	    catch ( Exception e)
		{
			ModelException sof = new ModelException(10421,e);
			sof.setParam(0,"DataMapping");
			dLog.prnEx(sof,"convertFromDomXML: ");
			throw sof;
		}
  }


}
