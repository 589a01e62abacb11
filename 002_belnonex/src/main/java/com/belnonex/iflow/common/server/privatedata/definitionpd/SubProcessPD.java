package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.model.util.ModelException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
  This class maintain the link between the parent process and the sub process.
*/
public class SubProcessPD  implements PrivateData
{
  private static DebugLog dLog = new DebugLog("SubProcessPD");

  /**
   * Keeps the mappings of the parameters between parent process and Sub Process
   */
  protected DataMapping  dataMap;

  /**
   * Constructor -SubProcessPD
   */
   public SubProcessPD()
  {
    // Starts with an empty DataMapping, so convertToDom always has a mapping to write.
    dataMap      =  new DataMapping();
   }

  /**
    Constructor -SubProcessPD.
    @param dataMap NPM- DataMapping
   */
  public SubProcessPD( DataMapping dataMap)
  {
    // The given mapping is stored as is. A null mapping makes convertToDom fail with 10431.
    this.dataMap     =  dataMap;
   }

  /**
    Adds the DataMapping for the given Sub Process
    @param  data NPM- DataMapping
  */
  public void addDataMapping( DataMapping data )
  {
   // Replaces the current mapping; it does not merge into it.
   dataMap   =  data ;
  }

  /**
   * retrieves dataMapping of the Sub Process
   * @return NPM- DataMapping
   */
  public DataMapping getDataMapping(  )
  {
    // Returns the held object, so changes to it alter this SubProcessPD.
    return dataMap;
  }

    /**
   * Converts the SubProcessPD as an XML String.
   * @param obj SubProcessPD
   * @return String XML
   * @throws ModelException
   * @fj.annotation[PDVD10431]Thrown if failed to save an object as a PrivateData, check the specified object is one of "PrivateData objects"
   */

   public static String convertToXML( SubProcessPD obj) throws ModelException
    {
	     // The raw exception is logged first, then converted to a ModelException.
	     try
      {
		      Document   doc  = DOMUtils.createDocument();
		      doc.appendChild( convertToDom(doc,obj ));
		      return DOMUtils.convertDomToString( doc ) ;
		  }
		  catch(Exception e)
		  {
			dLog.prnEx(e,"convertToXML: ");
			throw ModelException.convertFrom(e);
		  }

   }

   /**
    * Convert SubProcessPD to Dom Element.
    * @return     Element
    * @see SubProcessPD
    * @throws ModelException
    * @fj.annotation[PDVD10431]Thrown if failed to save an object as a PrivateData, check the specified object is one of "PrivateData objects"
    */
   public static Element convertToDom(Document doc, SubProcessPD obj) throws ModelException
   {
    try{
      SubProcessPD sPD = obj;
      Element elem = doc.createElement("SubProcessPD");
	    // The element always gets exactly one DataMapping child, which convertFromDomXML looks up
	    // by that name.
	    Element elem1 = DataMapping.convertToDom(doc, sPD.dataMap);

	    elem.appendChild(elem1);

      return elem;
    }
    catch ( Exception e)
    {
      ModelException sof = new ModelException(10431,e);
      sof.setParam(0,"SubProcessPD");
      dLog.prnEx(sof,"convertToDom: ");
      throw sof;
    }
  }

  /**
   * Convert Xml String to SubProcessPD.
   * @param xmlString XML String
   * @return SubProcessPD
   * @see SubProcessPD
   * @throws ModelException
   * @fj.annotation[PDVD10421]Thrown if failed to get the object from the specified PrivateData, check the "PrivateData objects".
   */
   public static SubProcessPD convertFromXML( String xmlString) throws ModelException
   {
     // A null or empty string yields a default object with an empty mapping.
     if (xmlString == null || xmlString.length() == 0)
         return new SubProcessPD();

     try
     {
        Element root = DOMUtils.convertStringToDom(xmlString);
        return convertFromDomXML(root);
     }
     catch ( Exception e)
     {
        ModelException sof = new ModelException(10421,e);
        sof.setParam(0,"SubProcessPD");
        dLog.prnEx(sof,"convertFromXML: ");
        throw sof;
     }
   }

   /**
    * Convert Dom Element to SubProcessPD.
    * @param root Xml DOM
    * @return SubProcessPD
    * @see SubProcessPD
    * @throws ModelException
    * @fj.annotation[PDVD10421]Thrown if failed to get the object from the specified PrivateData, check the "PrivateData objects".
    */
     public static SubProcessPD convertFromDomXML(Element root) throws ModelException
    {

  	  // Created before the tag check, so a wrong root tag also returns a default object with an
  	  // empty mapping.
  	  SubProcessPD subPD = new SubProcessPD();

   	  if (!root.getTagName().equalsIgnoreCase("SubProcessPD"))
        return subPD;

      try
      {
          // When no DataMapping child is found, the empty mapping from the constructor is kept.
          Element  dmele = AsapUtils.getNamedChildElement( root, "DataMapping");
          if( dmele != null )
          subPD.dataMap = DataMapping.convertFromDomXML(dmele);
	      return subPD;
      }
      catch ( Exception e)
      {
        ModelException sof = new ModelException(10421,e);
        sof.setParam(0,"SubProcessPD");
        dLog.prnEx(sof,"convertFromDomXML: ");
        throw sof;
      }
   }
}
