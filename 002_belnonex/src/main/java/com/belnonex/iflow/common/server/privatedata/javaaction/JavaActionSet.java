package com.belnonex.iflow.common.server.privatedata.javaaction;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This object is to contain a set of java actions 
 */
public class JavaActionSet implements PrivateData,Serializable{

	/**
	 * Keep this value fixed so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 7112913904582195487L;
	private static transient DebugLog dLog = new DebugLog("JavaActionSet");

	// -------------------------------------------------------------	
	// Members
	// -------------------------------------------------------------	

	// The Javaaction set name for referece
	private String name = "" ;

	// The Javaaction set description for documentation
	private String description = "" ;

	// Lists of java actions
	protected JavaAction[] javaActions = new JavaAction[0];

	// -------------------------------------------------------------	
	// Method: JavaActionSet
	// -------------------------------------------------------------
	/** Constructor  */
	public JavaActionSet() {
		dLog.prn(2, "JavaActionSet(): Inside Constructor") ;
	}

	// -------------------------------------------------------------	
	// Method: JavaActionSet
	// -------------------------------------------------------------
	/**
	 * Constructor for JavaActionSet containing name and description<BR>
	 * <PRE>
	 * </PRE>
	 * @param name - String name of the Action set
	 * @param description - String description of the Action set
	 */
	public JavaActionSet(String name, String description) {
		dLog.prn(2, "JavaActionSet(" + name + ", " + description + "): Inside Constructor") ;

		this.name 				= name ;
		this.description 		= description ;
	}

	// -------------------------------------------------------------	
	// Method: JavaActionSet
	// -------------------------------------------------------------
	/**
	 * Constructor for JavaActionSet containing name , description <BR>
	 * and list of java actions<BR>
	 * <PRE>
	 * </PRE>
	 * @param name 	- String name of the Action set
	 * @param description 	- String description of the  Action set
	 * @param javaActions - JavaAction[] Array of java actions
	 */
	public JavaActionSet(String name, String description, JavaAction[] javaActions) {
		dLog.prn(2, "JavaActionSet(" + name + ", " + description + ", javaActions): Inside Constructor") ;

		this.name 				= name ;
		this.description 		= description ;
		// This is the same renumbering as setJavaActionsArray. The caller's JavaAction objects are
		// changed in place, and the given array itself becomes the field.
		for(int ix=0; ix<javaActions.length; ix++){
			javaActions[ix].setOrdinal(ix);
		}
		this.javaActions = javaActions;
	}

	// -------------------------------------------------------------
	// Method: JavaActionSet
	// -------------------------------------------------------------
	public JavaActionSet(JavaActionSet actionSet){
		dLog.prn(2, "JavaActionSet(actionSet): Inside Constructor");

		this.name = actionSet.name;
		this.description = actionSet.description;
		// The copy shares the same array and action objects, so changes made through either set
		// are seen by both.
		this.javaActions = actionSet.javaActions;
	}

	// --------------------------------------------------------------
	// Method: convertToXML 
	// --------------------------------------------------------------
	/**
	 * convert the JavaActionSet object to String <BR>
	 * of given XML format<BR>
	 * <PRE>
	 * </PRE>
	 * @param 	obj - PrivateData to process  - should be JavaActionSet object.
	 * @return  String - corresponding to JavaActionSet 
	 */
	public static String convertToXML( PrivateData obj)  throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) 
			dLog.prn(2, "convertToXML(PrivateData)");                

		return convertToXML(obj, null);
	}

	// --------------------------------------------------------------
	// Method: convertToXML 
	// --------------------------------------------------------------
	/**
	 * convert the JavaActionSet object to String <BR>
	 * of given XML format<BR>
	 * <PRE>
	 * </PRE>
	 * @param 	obj - PrivateData to process  - should be JavaActionSet object.
	 * @return  String - corresponding to JavaActionSet 
	 */
	public static String convertToXML( PrivateData obj, String[][] dmsPathMappings)  throws PrivateDataException {
		dLog.prn(2, "convertToXML(): Started");  				

		try{

			// The whole owner document is serialized; its root is the JavaActionSet element built
			// by convertToDomXML.
			Element jasEle = convertToDomXML(obj, dmsPathMappings);
			Document doc = jasEle.getOwnerDocument();

			dLog.prn(2, "convertToXML(): Completed");
			return DOMUtils.convertDomToString(doc);

		}catch(Exception e){
			PrivateDataException sof =  new PrivateDataException(10431, e) ;
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
			throw sof;
		}
	}

	// --------------------------------------------------------------
	// Method: convertToDomXML  
	// --------------------------------------------------------------
	/**
	 * Convert JavaActionSet object to Element object<BR>
	 * <PRE>
	 * </PRE>
	 * @param 	obj - JavaActionSet object to process
	 * @return  Element -Element object.
	 * @exception 	PrivateDataException the JavaAction string is not created.
	 */
	public static Element convertToDomXML( PrivateData obj, String[][] dmsPathMappings) throws PrivateDataException {
		dLog.prn(2, "convertToDomXML(): Started");  

		try
		{
			// An object of another type fails this cast and is reported as 10431.
			JavaActionSet  actionSet = (JavaActionSet) obj;

			// get Action list
			JavaAction[] actions = new JavaAction[actionSet.getJavaActionsArray().length];
			actions = actionSet.getJavaActionsArray();

			Document doc = DOMUtils.createDocument();
			Element elem = doc.createElement("JavaActionSet");

			elem.setAttribute("name", actionSet.getActionSetName());
			elem.setAttribute("javaActionCount", String.valueOf(actions.length));

			DOMUtils.createChildElement(doc, elem, "Description", actionSet.getActionSetDescription()) ; 

			for(int i=0;i<actions.length;i++)
				elem.appendChild(JavaAction.convertToDom(doc, actions[i], dmsPathMappings));

			// The fresh document takes this element as its root, so the returned document element
			// is this element.
			doc.appendChild(elem);

			dLog.prn(2, "convertToDomXML(): Completed");
			return doc.getDocumentElement();

		}catch(Exception e){
			PrivateDataException sof =  new PrivateDataException(10431, e) ;
			dLog.prnEx(sof, "convertToDomXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom( Document doc, PrivateData obj, String[][] dmsPathMappings) throws PrivateDataException {
		dLog.prn(2, "convertToDom(): Started");  

		try
		{
			// An object of another type fails this cast and is reported as 10431.
			JavaActionSet  actionSet = (JavaActionSet) obj;

			// get Action list
			JavaAction[] actions = new JavaAction[actionSet.getJavaActionsArray().length];
			actions = actionSet.getJavaActionsArray();

			Element elem = doc.createElement("JavaActionSet");

			elem.setAttribute("name", actionSet.getActionSetName());
			elem.setAttribute("javaActionCount", String.valueOf(actions.length));

			DOMUtils.createChildElement(doc, elem, "Description", actionSet.getActionSetDescription()) ; 

			for(int i=0;i<actions.length;i++)
				elem.appendChild(JavaAction.convertToDom(doc, actions[i], dmsPathMappings));

			// The given document must not yet have a root element. DOM allows only one, so
			// appendChild throws otherwise (reported as 10431). The returned document element is
			// the new element only in that case.
			doc.appendChild(elem);

			dLog.prn(2, "convertToDom(): Completed");
			return doc.getDocumentElement();

		}catch(Exception e){
			PrivateDataException sof =  new PrivateDataException(10431, e) ;
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
			throw sof;
		}
	}

	// --------------------------------------------------------------
	// Method: convertFromXML  
	// --------------------------------------------------------------
	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException {
		dLog.prn(2, "convertFromXML(" + xmlString + "): Started");  

		try
		{
			Element root  = DOMUtils.convertStringToDom(xmlString);
			dLog.prn(2, "convertFromXML(): Completed");
			return convertFromDomXML(root, null);

		}catch(Exception e){
			PrivateDataException sof =  new PrivateDataException(10026, e) ;
			dLog.prnEx(sof, "convertFromXML: ");
			throw sof;
		}
	}

	// --------------------------------------------------------------
	// Method: convertFromDomXML  
	// --------------------------------------------------------------
	public static PrivateData convertFromDomXML(Element root, String[][] dmsPathMappings) throws PrivateDataException {
		dLog.prn(2, "convertFromDomXML(): Started");  

		// The tag check ignores case. This check and the attribute check below throw outside the
		// try, so their codes reach the caller of this method unchanged.
		if (!root.getTagName().toString().equalsIgnoreCase("JavaActionSet")){   
			PrivateDataException sof = new PrivateDataException(10026, 
					root.getTagName().toString()) ;
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		// The root needs at least one attribute of any kind; without one, 10027 is thrown with the
		// count.
		if (root.getAttributes().getLength() < 1){
			PrivateDataException sof =  new PrivateDataException(10027, 
					root.getAttributes().getLength()+"" ) ;
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}

		try
		{

			// Instatiate JavaActionSet
			JavaActionSet actionSet = new JavaActionSet();

			// set Name		
			String name = Utils.truncateToMaxLength ( root.getAttribute("name") ,
					64 ) ;
			actionSet.setActionSetName(name);

			// set Description if exist		
			String description = Utils.truncateToMaxLength ( DOMUtils.getChildValue(root, "Description") ,
					256 ) ;
			if (description != null)
				actionSet.setActionSetDescription(description);

			NodeList childs = root.getChildNodes();
			ArrayList jaChilds = new ArrayList();

			// Only direct children count, matched by name without regard to case; nested or
			// differently named nodes are skipped.
			for(int i=0;i<childs.getLength();i++)
				if (childs.item(i).getNodeName().equalsIgnoreCase("JavaAction"))
					jaChilds.add(childs.item(i));

			int actionsAvailable = jaChilds.size();

			int actionCount = actionsAvailable;

			// A blank or absent javaActionCount means all JavaAction children are read. A value
			// that is not an integer, or is larger than the number of children, is rejected. A
			// smaller value reads only the first children, so a count of 3 with 5 children drops
			// the last 2. A negative value fails when the arrays are sized.
			if (root.getAttribute("javaActionCount").trim().length() != 0){

				try{
					actionCount = Integer.parseInt(root.getAttribute("javaActionCount"));
				}
				catch(Exception e){
					PrivateDataException sof =  new PrivateDataException(10257, "javaActionCount") ;
					sof.setParam(1, "JavaActionSet") ;
					dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage()) ;
					throw sof;
				}

				if (actionsAvailable < actionCount)
				{
					PrivateDataException sof =  new PrivateDataException(10257, "javaActionCount") ;
					sof.setParam(1, "JavaActionSet") ;
					dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage()) ;
					throw sof;
				}
			}


			// Counts above 371 are cut to 371, and any further children are ignored.
			if(actionCount > 371)
				actionCount = 371;

			JavaAction[] actions = new JavaAction[actionCount];
			int[] ordinals = new int[actionCount];
			boolean ordinalCheck = true;

			//Initialize array with -1
			for(int i=0;i<actionCount;i++){
				ordinals[i]=-1;
			}

			// This first pass checks ordinals before any action is built. Each one must parse, lie
			// in 0..actionCount-1 and be unused, so the ordinals read form a permutation of the
			// slots. The first element without an ordinal stops the check, and the whole set then
			// falls back to document order.
			for(int i=0;i<actionCount;i++){
				Element e = (Element)jaChilds.get(i);

				if (e.getAttribute("ordinal").trim().length() != 0){
					String ordinal = e.getAttribute("ordinal");

					// Parse the ordinal attribute
					Integer intOrdinal = -1;
					try{
						intOrdinal = Integer.parseInt(ordinal);
					} catch (NumberFormatException nfe) {
						PrivateDataException sof =  new PrivateDataException(10257, "ordinal") ;
						sof.setParam(1, "JavaAction") ;
						dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage()) ;
						throw sof;
					}

					// A slot still holding -1 has not been claimed, so a second element with the
					// same ordinal fails here.
					if(intOrdinal < 0 || intOrdinal >= actionCount || ordinals[intOrdinal] != -1) {    
						PrivateDataException sof =  new PrivateDataException(10257, "ordinal") ;
						sof.setParam(1, "JavaAction") ;
						dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage()) ;
						throw sof;
					}
					ordinals[intOrdinal] = intOrdinal;          
				} else {
					ordinalCheck = false;
					break;
				}
			}

			// With ordinals, children carrying 2, 0 and 1 land in slots 2, 0 and 1; otherwise
			// child i goes to slot i. setJavaActionsArray then renumbers every action to its slot
			// index.
			for(int i=0;i<actionCount;i++){
				Element e = (Element)jaChilds.get(i);

				if (ordinalCheck){
					String ordinal = e.getAttribute("ordinal");
					actions[Integer.parseInt(ordinal)] =  (JavaAction) JavaAction.getJavaAction().convertFromDomXML(e, dmsPathMappings) ;
				} else {
					actions[i] =  (JavaAction) JavaAction.getJavaAction().convertFromDomXML(e, dmsPathMappings) ;
				}
			}

			actionSet.setJavaActionsArray(actions);

			dLog.prn(2, "convertFromDomXML(): Completed");
			return (PrivateData) actionSet;

		}catch(Exception e){
			PrivateDataException sof =  new PrivateDataException(10026, e) ;
			dLog.prnEx(sof, "convertFromDomXML: " + sof);
			throw sof;
		}
	}

	// --------------------------------------------------------------
	// Method: getActionSetName  
	// --------------------------------------------------------------
	/**
	 * Name of the JavaAction Set<BR>
	 * <PRE>
	 * </PRE>
	 * @return - String Name of the JavaAction Set
	 */
	public String getActionSetName (){    
		return name ;
	}

	// --------------------------------------------------------------
	// Method: getActionSetDescription  
	// --------------------------------------------------------------
	/**
	 * Description of the JavaAction Set<BR>
	 * <PRE>
	 * </PRE>
	 * @return - String Description of the JavaAction Set
	 */
	public String getActionSetDescription (){    
		return description ;
	}

	// --------------------------------------------------------------
	// Method: getJavaActionsArray  
	// --------------------------------------------------------------
	/**
	 * JavaAction array of the JavaAction Set<BR>
	 * <PRE>
	 * </PRE>
	 * @return - JavaAction[] array of JavaAction
	 */
	public JavaAction[] getJavaActionsArray (){    
		return javaActions ;
	}

	// --------------------------------------------------------------
	// Method: setActionSetName  
	// --------------------------------------------------------------
	/**
	 * Sets the name of the JavaAction Set<BR>
	 * <PRE>
	 * </PRE>
	 * @param name - java.lang.String  input name string
	 */
	public void setActionSetName (String name){    

		dLog.prn(2, "setActionSetName(" + name + "): Started");  

		// A null name is ignored and the current name is kept; longer names are cut to 64
		// characters.
		if ( name == null ) {
			dLog.prn(2, "setActionSetName(): Completed");
			return;
		}

		if( name.length() > 64 ) name = name.substring(0,64) ;

		this.name = name ;

		dLog.prn(2, "setActionSetName(): Completed");
	}

	// --------------------------------------------------------------
	// Method: setActionSetDescription  
	// --------------------------------------------------------------
	/**
	 * Sets the description of the JavaAction Set<BR>
	 * <PRE>
	 * </PRE>
	 * @param description - java.lang.String  input description string
	 */
	public void setActionSetDescription (String description){    

		dLog.prn(2, "setActionSetDescription(" + description + "): Started");  

		// A null description is ignored and the current one is kept; longer text is cut to 256
		// characters.
		if ( description == null ) {
			dLog.prn(2, "setActionSetDescription(): Completed");
			return;
		}

		if( description.length() > 256 ) description = description.substring(0,256) ;

		this.description = description ;

		dLog.prn(2, "setActionSetDescription(): Completed");
	}

	// --------------------------------------------------------------
	// Method: setJavaActionsArray  
	// --------------------------------------------------------------
	/**
	 * Sets the JavaAction array of the JavaAction Set<BR>
	 * <PRE>
	 * </PRE>
	 * @param javaActions - JavaAction[] array of JavaAction
	 */
	public void setJavaActionsArray (JavaAction[] javaActions){    

		dLog.prn(2, "setJavaActionsArray(): Started");  

		// Each action's ordinal is overwritten with its index, so ordinals written to XML always
		// follow array order. A null array or null entry throws before the field is assigned.
		for(int ix=0; ix<javaActions.length; ix++){
			javaActions[ix].setOrdinal(ix);
		}
		this.javaActions = javaActions ;

		dLog.prn(2, "setJavaActionsArray(): Completed");
	}

	//--------------------------------------------------------------
	// Method: getActionCount 
	// --------------------------------------------------------------
	/**
	 * Gets the number of actions in the set  <BR>
	 * <PRE>
	 * </PRE>
	 * @return int number of actions in the set
	 **/ 
	public int getActionCount()
	{
		dLog.prn(2, "getActionCount(): Started");  

		if(this.javaActions == null) {

			dLog.prn(2, "getActionCount(): Completed");
			return 0;
		}

		dLog.prn(2, "getActionCount(): Completed");
		return javaActions.length;
	}

	//--------------------------------------------------------------
	// Method: toString
	//--------------------------------------------------------------

	/**
	 * Prints the JavaActionSet to string in XML format   <BR>
	 * <PRE>
	 * </PRE>
	 *
	 * @return      String - containing the JavaActionSet in XML format.
	 */

	public String toString()
	{
		// On conversion failure the error is logged and an empty string is returned instead of an
		// exception.
		String xmlString = "";
		try { xmlString = convertToXML(this); }
		catch (PrivateDataException pde) {
			dLog.prnEx(pde, "toString: ");
		}
		return xmlString;
	}
}
