package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.dataobjects.VotingRuleTypesEnum;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *This class hold the VotingRule information. It implements the PrivateData interface.
 */
public final class VotingRuleDPD implements Serializable, PrivateData
{
	/**
   * Defines the identification label of the arrow to which the voting information belongs.
   */
  public String arrowLabel;

  /**
   * Defines the voting type.
   */
  public int type; 

  /**
   * Defines the threshold of the voting rule.
   */
  public int threshold; 

  private static DebugLog dLog = new DebugLog( "VotingRuleDPD");

  /**
   * Constructs a VotingRuleDPD.
   */
  public VotingRuleDPD()
	{
	  // Defaults are the NumberOf type, a threshold of 1 and an empty label.
	  this.arrowLabel  = new String("");	  
	  this.type        = VotingRuleTypesEnum.NumberOf.value();
	  this.threshold   = 1;
	}

  /**
   * Constructs a VotingRuleDPD.
	 * @param arrowLabel Identification label of the arrow to which the voting information belongs.
	 * @param type The voting type.
	 * @param threshold The threshold of the voting rule.
   */
  public VotingRuleDPD(
	  String arrowLabel,
	  int    type,
	  int    threshold	  ) 
	{
	  // Values are stored without any range check on type or threshold.
	  this.arrowLabel = arrowLabel;
	  this.type = type;
	  this.threshold = threshold;
	}

  /**
   * Constructs the object from another instance of itself.
	 * @param votingRule The source object from which the object should be constructed.
   */
  public VotingRuleDPD(
    VotingRuleDPD votingRule) 
	{     
		// The label String is shared, which is harmless because Strings are immutable.
		this.arrowLabel = votingRule.arrowLabel;
	  this.type = votingRule.type;
	  this.threshold = votingRule.threshold;
	}


	/**
   * Save the VotingRuleDPD object into the string.
   * @param obj VotingRuleDPD.
   * @return The string containing XML structure.
   * @throws PrivateDataException
   * @fj.annotation[PDVD10431]Thrown if failed to save an object as a PrivateData, check the specified object is one of "PrivateData objects"
   */
  public static String convertToXML(PrivateData obj) throws PrivateDataException 
	{
		// Any failure, including obj not being a VotingRuleDPD, is logged and rethrown as 10431.
		try 
		{
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString( doc );
		}
		catch( Exception e) 
		{
			PrivateDataException sof = new PrivateDataException( 10431,e);
			dLog.prnEx( sof, "convertToXML: "+sof.getMessage());
			throw sof;
		}
	}

  /**
   * Save the VotingRuleDPD object into DOM XML.
   * @param obj VotingRuleDPD
   * @return The DOM XML document.
   * @throws PrivateDataException
   * @fj.annotation[PDVD10431]Thrown if failed to save an object as a PrivateData, check the specified object is one of "PrivateData objects"
   */
  public static Element convertToDom( Document doc, PrivateData obj) throws PrivateDataException 
	{
		try
		{
			VotingRuleDPD votingRule = ( VotingRuleDPD ) obj;
			
			Element elem = doc.createElement("VotingRuleDPD");
			elem.setAttribute("ArrowLabel",votingRule.arrowLabel);
			// Numbers are written as decimal text, for example threshold 2 becomes "2", which
			// Integer.parseInt reads back.
			elem.setAttribute("Type",String.valueOf(votingRule.type));
			elem.setAttribute("Threshold",String.valueOf(votingRule.threshold));

			return elem;
		}
		catch( Exception e )
		{
			PrivateDataException sof = new PrivateDataException( 10431,e);
			dLog.prnEx( sof, "convertToDom: " +sof.getMessage());
			throw sof;
		}
	}

	
  /**
   * Retrieve VotingRuleDPD object from the string containing XML structure.
   * @param xmlString The XML string containing VotingRuleDPD.
   * @return The VotingRuleDPD object.
   * @throws PrivateDataException 
   * @fj.annotation[PDVD10404]Thrown if parsing of the XML data is failed due to incorrect format of the data.
   */
  public static PrivateData convertFromXML (String xmlString) throws PrivateDataException 
	{
		// Every failure from parsing or conversion is reported as 10404.
		try
		{
			Element root = DOMUtils.convertStringToDom( xmlString );
			return convertFromDomXML( root );
		}
		catch( Exception e ) 
		{
			PrivateDataException sof = new PrivateDataException( 10404, e);
			dLog.prnEx( sof, "convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

  /**
   * Retrieve VotingRuleDPD object from the string Document (DOM) structure.
   * @param root The Document element contain the VotingRuleDPD Data.
   * @return VotingRuleDPD object.
   * @throws PrivateDataException 
   * @fj.annotation[PDVD10404]Thrown if parsing of the XML data is failed due to incorrect format of the data.
   */
  public static PrivateData convertFromDomXML( Element root) throws PrivateDataException 
	{
		// This check runs before the try, so 11002 reaches the caller unwrapped, carrying the
		// attribute count. Only the count is checked; neither the tag name nor which attributes
		// are present is checked.
		if (root.getAttributes().getLength() < 3)
		{
			PrivateDataException sof = new PrivateDataException( 11002, ""+root.getAttributes().getLength());
			dLog.prnEx( sof, "convertFromDomXML: " );
			throw sof;
		}

		try
		{
			VotingRuleDPD votingRule = new VotingRuleDPD();
			votingRule.arrowLabel   = root.getAttribute("ArrowLabel" );
			// A missing or non-numeric Type or Threshold makes parseInt throw, which is reported
			// as 10404.
			votingRule.type 				= Integer.parseInt(root.getAttribute("Type"));
			votingRule.threshold 		= Integer.parseInt(root.getAttribute("Threshold"));
			return votingRule;
		}
		catch(Exception e) 
		{
			PrivateDataException sof = new PrivateDataException( 10404, e);
			dLog.prnEx( sof,"convertFromDomXML: " +sof.getMessage());
			throw sof;
		}
	}

  /**
   * To check whether the given object is equal to the current object.
	 * @param o The object with which comparison should be made.
   * @return <code>true</code> if the given object is equal to the current object; 
	 * 				 <code>false</code> otherwise.
   */
	public boolean equals(Object o) 
	{
		// A null argument fails instanceof, so the result is false. Labels are compared with
		// compareTo, so both must be non-null.
		if ( ! (o instanceof VotingRuleDPD) ) return false;

		VotingRuleDPD votingRuleDPD = (VotingRuleDPD)o;

		if ( votingRuleDPD.type != type ) return false;

		if ( votingRuleDPD.threshold != threshold ) return false;

		if ( votingRuleDPD.arrowLabel.compareTo(arrowLabel) != 0 ) return false;

		return true;
	}
}
