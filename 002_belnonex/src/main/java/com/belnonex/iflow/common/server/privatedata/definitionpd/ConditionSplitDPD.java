/*
 * Holds a condition-split definition: a condition script, an attribute name, an optional attribute
 * XPath, a flag for activating multiple arrows, and an ordered list of branch entries keyed by
 * arrow label. Label-based lookups, edits and deletes act on the first entry whose label matches.
 * convertToXML writes the scalar fields as attributes of one element and adds one child per branch
 * through ConditionSplitBranchInfo.convertToDom. convertFromXML reverses this. Failures are logged
 * and rethrown as PrivateDataException, with 10431 for writing and 10404 for reading.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ConditionSplitDPD implements PrivateData , Serializable
{
  protected String conditionScript;

  protected boolean activateMultipleArrows;
  protected String conditionAttribute;
    /**
     * Holds ConditionSplitBranchInfo entries in insertion order, which is also the order of the
     * child elements in the XML. addBranchInfo accepts duplicate labels, but the label-keyed
     * methods below only ever reach the first of them.
     */
    protected Vector branchInfoVec = new Vector();

  private static final String CONDITION_ATTRIBUTE_XPATH="ConditionAttributeXPath";
  /**
   * Stays null unless set. convertToDom writes it only when it is non-null, and parsing sets it
   * only when the attribute is present, so a null value survives a round trip.
   */
  private String conditionAttributeXPath;

  private  static DebugLog dLog = new DebugLog("ConditionSplitDPD");

  /**
   * Empty strings give convertToDom non-null attribute values for a fresh instance. The XPath
   * stays null and activateMultipleArrows stays false.
   */
  public ConditionSplitDPD()
  {
    conditionAttribute = "" ;
    conditionScript = "";
  }

  public void addBranchInfo (ConditionSplitBranchInfo branchInfo)
  {     branchInfoVec.addElement(branchInfo);   }

   public void addBranchInfo (String arrowLabel, boolean isDefault, int comparisionOperandValue, Serializable comparisionValue)
   {
     branchInfoVec.addElement (new ConditionSplitBranchInfo (isDefault, arrowLabel, comparisionOperandValue, comparisionValue));
   }

   public void setBranchInfos(Vector branchInfos)
   {
       // A null argument is ignored and the current list is kept. A non-null Vector is stored as
       // the same object, so later changes the caller makes to it show up here.
       if(branchInfos != null){
            branchInfoVec = branchInfos;
       }
   }

  public void deleteBranchInfo(String arrowLabel)
  {
    for(int i = 0; i < branchInfoVec.size(); i ++)
    {
      // A null arrowLabel throws NullPointerException here. The break makes sure only the first
      // matching entry is removed.
      if (arrowLabel.equals(((ConditionSplitBranchInfo)branchInfoVec.elementAt(i)).arrowLabel))
      {
        branchInfoVec.removeElementAt(i);
        break;
      }
    }
  }

  public ConditionSplitBranchInfo getBranchInfo (String arrowLabel )
  {
      for(int i = 0; i < branchInfoVec.size(); i ++)
      {
        if (arrowLabel.equals(((ConditionSplitBranchInfo)branchInfoVec.elementAt(i)).arrowLabel))
            return new ConditionSplitBranchInfo ((ConditionSplitBranchInfo)branchInfoVec.elementAt(i));
      }
      return null;
  }

   public void modifyBranchInfo (ConditionSplitBranchInfo branchInfo)
   {
    for(int i = 0; i < branchInfoVec.size(); i ++)
    {
      if (branchInfo.arrowLabel.equals(((ConditionSplitBranchInfo)branchInfoVec.elementAt(i)).arrowLabel))
      {
        // Stores the given object itself at the matched position. If no label matches, nothing is
        // added.
        branchInfoVec.setElementAt(branchInfo, i);
        break;
      }
    }
   }

   /**
    * Renames the stored entry in place. If newName is already in use, the labels become duplicates
    * and later lookups find whichever entry comes first.
    */
   public void modifyBranchName(String newName ,String oldName )
   {
    for(int i = 0; i < branchInfoVec.size(); i ++)
    {
      if (oldName.equals(((ConditionSplitBranchInfo)branchInfoVec.elementAt(i)).arrowLabel))
      {
        ((ConditionSplitBranchInfo)branchInfoVec.elementAt(i)).arrowLabel = newName ;
        break;
      }
    }
   }

  public void modifyBranchInfo (String arrowLabel, boolean isDefault, int comparisionOperandValue, Serializable comparisionValue)
  {
    for (int i = 0; i < branchInfoVec.size(); i++)
     {
       if (arrowLabel.equals(((ConditionSplitBranchInfo)branchInfoVec.elementAt(i)).arrowLabel))
       {
         branchInfoVec.setElementAt (new ConditionSplitBranchInfo (isDefault, arrowLabel, comparisionOperandValue, comparisionValue), i);
         break;
       }
     }
  }

 /**
  * Builds a new Vector of new instances, one per entry. An empty list gives an empty Vector.
  */
 public Vector getAllBranchInfos()
{
  Vector newVec = new Vector();
    for(int i=0 ; i< branchInfoVec.size() ; i++ )
       {
         newVec.addElement( new ConditionSplitBranchInfo( ( ConditionSplitBranchInfo ) branchInfoVec.elementAt(i) ) );
       }
  return newVec ;
}


  public String  getConditionScript()
  {    return conditionScript ;  }

  public void setConditionScript( String script )
  {    conditionScript = script ;  }


  public boolean getActivateMultipleArrows()
  {    return activateMultipleArrows ;  }

  public void setActivateMultipleArrows( boolean activateMultiple )
  {    activateMultipleArrows = activateMultiple ;  }


  public String  getConditionAttribute()
  {    return conditionAttribute ;  }

  public void setConditionAttribute( String attribName )
  {    conditionAttribute = attribName ;  }


/************implementation of the PrivateData ************************************************************************/

 public static String convertToXML(PrivateData obj) throws PrivateDataException
   {
      try
       {
         Document   doc  = DOMUtils.createDocument();
         doc.appendChild(convertToDom(doc, obj));
         return DOMUtils.convertDomToString( doc ) ;
      }
      catch(Exception e)
        {
             PrivateDataException sof = new PrivateDataException(10431,e);

             dLog.prnEx(sof,"convertToXML: " +sof.getMessage());
             throw sof;
        }

    }


   private static Element convertToDom(Document doc,PrivateData obj) throws PrivateDataException
    {
        try
          {
          // A PrivateData of any other class fails this cast, and the catch below turns the
          // failure into a 10431 exception.
          ConditionSplitDPD csdpd = (ConditionSplitDPD)obj;

          Element elem = doc.createElement("ConditionSplitDPD");
          elem.setAttribute("ActivateMultipleArrows",String.valueOf( csdpd.activateMultipleArrows));
		      elem.setAttribute("ConditionAttribute",csdpd.conditionAttribute);
		      elem.setAttribute("ConditionScript",csdpd.conditionScript);

               if (csdpd.conditionAttributeXPath!=null)
               {
                   elem.setAttribute("ConditionAttributeXPath",csdpd.conditionAttributeXPath);
               }
             Element elem1 =  null;
		          int  i = 0 , size=0;
	        size = csdpd.branchInfoVec.size();
	        for( i= 0 ; i <size ;i++){
	        	// Each stored entry must implement PrivateData for this cast and the delegated
	        	// conversion to succeed.
	        	PrivateData pd = (PrivateData)csdpd.branchInfoVec.elementAt(i);
	        	elem1 = ConditionSplitBranchInfo.convertToDom( doc,pd);
	        	elem.appendChild(elem1);
	        	}
              return elem;
            }
        catch ( Exception e)
        {
            PrivateDataException sof = new PrivateDataException(10431,e);

            dLog.prnEx(sof,"convertToDom: ");
            throw sof;
        }
    }


    public static  ConditionSplitDPD convertFromXML( String xmlString) throws PrivateDataException
    {
       // Null or empty input gives a default instance instead of an exception.
       if (xmlString == null || xmlString.length() == 0)
           return new ConditionSplitDPD();

      try
       {
         Element root = DOMUtils.convertStringToDom(xmlString);
           return convertFromDomXML(root);
      }
      catch ( Exception e)
      {
           PrivateDataException sof = new PrivateDataException(10404,e);

           dLog.prnEx(sof,"convertFromXML: " +sof.getMessage());
           throw sof;
      }
    }

    private static ConditionSplitDPD  convertFromDomXML( Element root) throws PrivateDataException
     {
        ConditionSplitDPD CSDPD;
        ConditionSplitBranchInfo  csbi;

        // The tag is compared case-insensitively. Any other root tag quietly gives a default
        // instance.
        if (!root.getTagName().toString().equalsIgnoreCase("ConditionSplitDPD"))
       return new ConditionSplitDPD();
      try
       {
          CSDPD = new ConditionSplitDPD();
          // Rejects roots with fewer than two attributes, using code 11012 and the count as its
          // text. Because this throw sits inside the try, the catch below wraps it again as 10404.
          if (root.getAttributes().getLength() <2) {
              PrivateDataException sof =
                  new PrivateDataException(11012, ""+root.getAttributes().getLength());
              dLog.prnEx(sof,
                         "convertFromDomXML: " + sof.getMessage());
              throw sof;
          }
          // Boolean.valueOf yields true only for "true" in any letter case. A missing attribute
          // reads as an empty string and so gives false.
          CSDPD.activateMultipleArrows = Boolean.valueOf(root.getAttribute("ActivateMultipleArrows"));
          // DOM getAttribute returns an empty string for a missing attribute, so both fields are
          // non-null after parsing.
          CSDPD.conditionAttribute =  root.getAttribute("ConditionAttribute" ) ;
          CSDPD.conditionScript =  root.getAttribute("ConditionScript" ) ;

	        if(root.hasAttribute(CONDITION_ATTRIBUTE_XPATH))
               CSDPD.setConditionAttributeXPath(root.getAttribute(CONDITION_ATTRIBUTE_XPATH));

	        Enumeration sElements = DOMUtils.getChildElements(root);
		    while(sElements.hasMoreElements()){
	        	Element e = (Element)sElements.nextElement();
	        	// Every child element is handed to ConditionSplitBranchInfo whatever its tag name,
	        	// and entries are appended in document order.
	        	if(e.getTagName()!=null){
	        		csbi = (ConditionSplitBranchInfo)ConditionSplitBranchInfo.convertFromDomXML(e);
	        	CSDPD.branchInfoVec.addElement(csbi);
	        }
	        }
            return CSDPD;
        }
     catch ( Exception e)
     {
        PrivateDataException sof = new PrivateDataException(10404,e);
        dLog.prnEx(sof,"convertFromDomXML: " +sof.getMessage());
        throw sof;
     }
   }

    public void setConditionAttributeXPath(String xPath)
    {
        this.conditionAttributeXPath=xPath;
    }

    public String getConditionAttributeXPath()
    {
        return conditionAttributeXPath;
    }

}
