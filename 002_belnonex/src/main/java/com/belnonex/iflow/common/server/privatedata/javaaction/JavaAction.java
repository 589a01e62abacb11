/*
 * Holds one configured action call, aimed either at a factory, class and method or at a bean
 * method, with its descriptions, exception-catching settings and two nested action sets, and
 * converts it to and from an XML element named JavaAction. convertToDom writes each field as a
 * child element and maps the class path and quoted argument values to universal form through
 * UniversalPathConverter; convertFromDomXML reads the children by case-insensitive tag name and
 * maps those values back to local form. The nested error set (occasion 1025) and compensation set
 * (occasion 1026) are kept as XML strings and rebuilt into objects on each getJavaActionSet call.
 * validateJAS rejects a nested set whose actions carry nested sets of their own, which limits
 * nesting to one level.
 */
package com.belnonex.iflow.common.server.privatedata.javaaction;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.UniversalPathConverter;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.XMLValidator;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.StringUTF8InputStream;
import com.belnonex.iflow.model.wfcore.JavaActionSetImpl;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JavaAction implements PrivateData, Serializable
{
	private static final long serialVersionUID = 1L;
	 private final static DebugLog dLog = new DebugLog("JavaAction");
     protected String name="";
     protected String description="";
     protected String techDescription="";
     protected String factoryClassName="";
     protected String className="";
     protected String classPath="";
     protected String methodName="";
     protected String inputUDAList="";
     protected String returnUDA="";
     /**
      * The value -1 is used by the shorter constructors and whenever the ordinal attribute cannot
      * be parsed as an integer.
      */
     protected int ordinal = -1;

     /**
      * Written to XML as the text "true" or "false" and read back with Boolean semantics.
      */
     protected boolean abortSequenceOnError = false;

     protected String beanName="";
     protected String beanMethodName="";
     protected String beanMethodInputUDAList="";
	 protected String editorClassName = "";
	 
     /**
      * Written as "true" or "false" and read back through parseIsCatchException.
      */
     protected boolean catchException = false;
     /**
      * When this is null or empty, the XML form lists java.lang.Exception as the only qualifier,
      * and reading that XML back stores that one-element array.
      */
     protected String[] exceptionQualifiers = null;
     
	/**
	 * XML text of the error action set (occasion 1025). The empty string means no set, and
	 * getJavaActionSet returns null for it.
	 */
	private String errorJavaActionSet = "";
	/**
	 * XML text of the compensation action set (occasion 1026). It is empty when no set is
	 * configured.
	 */
	protected String compensateJavaActionSet = "";

     /**
      * Leaves every field at its declared default: empty strings, ordinal -1, no catching, no
      * qualifiers and no nested sets.
      */
     public JavaAction()
     {
		 super();
	     dLog.prn(2,"JavaAction(): Inside Constructor");
     }

     /**
      * Sets all fields except beanMethodName, which stays empty. The qualifier array is stored as
      * given, not copied.
      */
     public JavaAction(String name,
		String description,
		String techDescription,
		String factoryClassName,
		String className,
		String classPath,
		String methodName,
		String inputUDAList,
		String returnUDA,
		int ordinal,
		boolean abortSequenceOnError,
		String beanName,
		String beanMethodInputUDAList,
		String editorClassName,
		boolean catchException,
		String[] exceptionQualifiers,
		String errorJavaActionSet,
		String compensateJavaActionSet)
     {
		 dLog.prn(2,"JavaAction(): Inside Constructor");

		 this.name = name;
		 this.description = description;
		 this.techDescription = techDescription;
		 this.factoryClassName = factoryClassName;
		 this.className = className;
		 this.classPath = classPath;
		 this.methodName = methodName;
		 this.inputUDAList = inputUDAList;
		 this.returnUDA = returnUDA;
		 this.ordinal = ordinal;
		 this.abortSequenceOnError = abortSequenceOnError;
		 this.beanName = beanName;
		 this.beanMethodInputUDAList = beanMethodInputUDAList;
		 this.editorClassName = editorClassName;
		 this.catchException = catchException;
		 this.exceptionQualifiers = exceptionQualifiers;
		 this.errorJavaActionSet = errorJavaActionSet;
		 this.compensateJavaActionSet = compensateJavaActionSet;
     }

     /**
      * Builds a class-based action. The bean fields are left empty, the ordinal is -1, exception
      * catching is off and there are no nested sets.
      */
     public JavaAction(String name,
		String description,
		String techDescription,
		String factoryClassName,
		String className,
		String classPath,
		String methodName,
		String inputUDAList,
		String returnUDA,
		boolean abortSequenceOnError,
		String editorClassName)
     {
		this(name, description, techDescription, factoryClassName,
			className, classPath, methodName, inputUDAList, returnUDA,
			-1, abortSequenceOnError, "", "", editorClassName,
			false, null, "","");
			
        dLog.prn(2,"JavaAction(): Inside Constructor");
     }

     /**
      * Builds a bean-based action. The delegated constructor has no bean method name parameter, so
      * that field is assigned after delegation, and all class-based fields are left empty.
      */
     public JavaAction(String name,
		String description,
		String techDescription,
		String beanName,
		String beanMethodName,
		String beanMethodInputUDAList,
		String returnUDA,
		boolean abortSequenceOnError,
		String editorClassName)
     {
		this(name, description, techDescription, "", "",
			"", "", "", returnUDA, -1, abortSequenceOnError, beanName,
			beanMethodInputUDAList, editorClassName, false, null, "","");
		this.beanMethodName = beanMethodName;

        dLog.prn(2,"JavaAction(): Inside Constructor");
     }

     /**
      * Copies every field of the given action. The exceptionQualifiers array is shared by
      * reference, so changing its elements affects both actions.
      */
     public JavaAction(JavaAction javaAction)
     {
     	this(javaAction.name, javaAction.description, javaAction.techDescription,
     		javaAction.factoryClassName, javaAction.className, javaAction.classPath,
     		javaAction.methodName, javaAction.inputUDAList, javaAction.returnUDA,
     		javaAction.ordinal, javaAction.abortSequenceOnError, javaAction.beanName,
     		javaAction.beanMethodInputUDAList, javaAction.editorClassName, 
     		javaAction.catchException, javaAction.exceptionQualifiers,
     		javaAction.errorJavaActionSet, javaAction.compensateJavaActionSet);
     	// Must be copied separately because the full constructor takes no bean method name.
     	this.beanMethodName = javaAction.beanMethodName;

        dLog.prn(2,"JavaAction(): Inside Constructor");
     }

     /**
      * Serializes into a new document without path mappings, so the class path and arguments are
      * only slash-normalized and passed through with null mappings. Any failure is rethrown as
      * PrivateDataException 10431.
      */
     public static String convertToXML(PrivateData obj) throws PrivateDataException
     {
         dLog.prn(2,"convertToXML(): Started");
         try
         {
            Document doc = DOMUtils.createDocument();
            doc.appendChild(convertToDom(doc, obj, (String [][]) null));
            dLog.prn(2,"convertToXML(): Completed");
            return DOMUtils.convertDomToString(doc);
         }
         catch(Exception e)
         {
            PrivateDataException sof = new PrivateDataException(10431,e);
            dLog.prnEx(sof,"convertToXML: "+sof.getMessage());
            throw sof;
         }
     }


     /**
      * The obj argument must be a JavaAction; any other type fails the cast and surfaces as
      * PrivateDataException 10030. The name and ordinal become attributes, and everything else
      * becomes child elements. dmsPathMappings is passed both to path conversion and to the nested
      * set conversions.
      */
     public static Element convertToDom(Document doc, PrivateData obj, String[][] dmsPathMappings) throws PrivateDataException
     {
                    dLog.prn(2,"convertToDom(): Started");

                    try
                    {
                            JavaAction action = (JavaAction)obj;
                            Element elem = doc.createElement("JavaAction");

							elem.setAttribute("name",action.getActionName());
                            elem.setAttribute("ordinal",String.valueOf(action.getActionOrdinal()));

							//Description element.

							DOMUtils.createChildElement(doc, elem, "Description", action.getActionDescription());
							
							DOMUtils.createChildElement(doc, elem, "CatchException",String.valueOf(action.isCatchException()));
							
							Element exeQualEle = DOMUtils.createChildElement(doc, elem, "ExceptionQualifiers", "");
							// A null or empty array is replaced only for the output; the field
							// itself is left unchanged.
							String []strExeQualifiers = action.getExceptionQualifiers();
							
							// Without qualifiers, any java.lang.Exception is caught
							if(strExeQualifiers == null || strExeQualifiers.length<1)							
							{
								strExeQualifiers = new String[] {"java.lang.Exception"};
							}
							
							for (int i =0; i < strExeQualifiers.length;i++)
							{
								DOMUtils.createChildElement(doc, exeQualEle, "ExceptionQualifier",strExeQualifiers[i]);
							}
							// Each call parses the stored XML into a new set object. The result is
							// null when no compensation set is stored.
							com.belnonex.iflow.model.workflow.JavaActionSet compensateJAS = action.getJavaActionSet(1026);
							Element cjasEle = DOMUtils.createChildElement(doc, elem, "CompensateJavaActionSet", "");
							if(null != compensateJAS){
								// The nested set is converted with the same path mappings, so its
								// class paths and arguments are mapped consistently with this
								// action's.
								Element eleCompJAS = JavaActionSetImpl.convertToDom(doc, (PrivateData) compensateJAS, dmsPathMappings);
								cjasEle.appendChild(eleCompJAS);
								elem.appendChild(cjasEle);
							}
							com.belnonex.iflow.model.workflow.JavaActionSet errorJAS = action.getJavaActionSet(1025);
							Element ejasEle = DOMUtils.createChildElement(doc, elem, "ErrorJavaActionSet", "");
							if(null != errorJAS){
								Element eleErrJAS = JavaActionSetImpl.convertToDom(doc, (PrivateData) errorJAS, dmsPathMappings);
								ejasEle.appendChild(eleErrJAS);
								elem.appendChild(ejasEle);
							}

							//Tech desc element.

							DOMUtils.createChildElement(doc, elem, "TechDescription", action.getActionTechDescription());

							//Factory Class name element.

							DOMUtils.createChildElement(doc, elem, "FactoryClassName", action.getFactoryClassName());

							//Class name element.

							DOMUtils.createChildElement(doc, elem, "ClassName", action.getClassName());

							//Class Path element

							String actionPath = action.getClassPath();

							// Converts backslashes to forward slashes before mapping, so a path
							// such as C:\lib\a.jar reaches the converter as C:/lib/a.jar.
							actionPath = actionPath.replace('\\','/');
							actionPath = UniversalPathConverter.localToUniversal(actionPath,dmsPathMappings);

							DOMUtils.createChildElement(doc, elem, "ClassPath", actionPath);

							//Method Name element

							DOMUtils.createChildElement(doc, elem, "MethodName", action.getMethodName());

							//Argument Names...

							Element elem1 = doc.createElement("InputUDAList");
							String value = action.getArgumentsUDANames();
							// Splits the list into separate E elements only when it contains both
							// an opening and a closing E tag. Any other value, including an empty
							// one, is written as a single text node.
							if(value!=null && value.indexOf("<E>")!=-1 && value.indexOf("</E>") != -1)
							{
								String[] es = getParametersList(value);
								for(int i=0; i<es.length; i++)
								{
									Element elemE = doc.createElement("E");
									boolean attachQuotes = false;
									int len = es[i].length();
									// For a value such as "/data/in.txt" in quotes, the quotes are
									// removed, the bare path is mapped, and the quotes are added
									// back. The length check keeps a single quote character from
									// being counted as both ends.
									if(es[i].length()>=2 &&
										es[i].charAt(0)=='\"' && es[i].charAt(len-1)=='\"')
									{
										es[i] = es[i].substring(1, len-1);
										attachQuotes = true;
									}
									es[i] = UniversalPathConverter.localToUniversal(es[i],dmsPathMappings);
									if(attachQuotes)
										es[i] = "\"" + es[i] + "\"";

									elemE.appendChild(doc.createTextNode(es[i]));
									elem1.appendChild(elemE);
								}
							}
							else
								elem1.appendChild(doc.createTextNode(action.getArgumentsUDANames()));
							elem.appendChild(elem1);

                            //AbortSequenceOnError

                            DOMUtils.createChildElement(doc, elem, "AbortSequenceOnError", String.valueOf(action.getAbortSequenceOnError()));

							//Bean Name
							DOMUtils.createChildElement(doc, elem, "BeanName", action.getBeanName());

							//Bean Method Name
							DOMUtils.createChildElement(doc, elem, "BeanMethodName", action.getBeanMethodName());

							//Bean Method Input UDA List
							DOMUtils.createChildElement(doc, elem, "BeanMethodInputUDAList", action.getBeanMethodArgumentsUDANames());

							//Return Value UDA name element.

							DOMUtils.createChildElement(doc, elem, "ReturnUDA", action.getReturnValueUDAName());

                            //Editor Class Name
							DOMUtils.createChildElement(doc, elem, "EditorClassName", action.getEditorClassName());

                            dLog.prn(2,"convertToDom(): Completed");
                            return elem;
                    }
                    catch(Exception ex)
                    {
                            dLog.prnEx(ex,"convertToDom: ");
                            ex.printStackTrace();
                            PrivateDataException sof = new PrivateDataException(10030,ex);
                            dLog.prnEx(sof,"convertToDom: ");
                            throw sof;
                    }
     }

     /**
      * Builds and returns a new JavaAction instead of filling in this one, and applies no path
      * mappings. Parse or conversion errors are rethrown as PrivateDataException 10030.
      */
     public PrivateData convertFromXML(String xmlString) throws PrivateDataException
     {
                     dLog.prn(2,"convertFromXML("+xmlString+"): Started");
                     try
                     {
                    	 Element root = DOMUtils.convertStringToDom(xmlString);
                    	 dLog.prn(2,"convertFromXML(): Completed");
                    	 return convertFromDomXML(root, (String[][]) null);
                     }
                     catch(Exception e)
                     {
                            PrivateDataException sof = new PrivateDataException(10030,e);
                            dLog.prnEx(sof,"convertFromXML: ");
                            throw sof;
                     }
     }
     
     /**
      * Reads XML describing a whole action set, not a single action. Any parse failure is logged
      * and produces an empty array rather than an exception.
      */
     public static  JavaAction[] getJavaActionsFromXML(String xmlString )
     {
    	 dLog.prn(2,"convertFromXML("+xmlString+"): Started");
    	 JavaActionSet actionSet = null;
         try
         {
             actionSet = (JavaActionSet) JavaActionSet.convertFromXML(xmlString);
         }
         catch(Exception e)
         {
                PrivateDataException sof = new PrivateDataException(10030,e);
                dLog.prnEx(sof,"convertFromXML: ");
                return new JavaAction[0];
         }
    	 return actionSet.getJavaActionsArray();
     }
     

     /**
      * Returns a new action and leaves this instance unchanged. The root must be a JavaAction
      * element with at least two attributes. Child elements are processed in document order;
      * unknown tags are skipped, and a repeated tag overwrites the earlier value.
      */
     public PrivateData convertFromDomXML(Element root, String[][] dmsPathMappings) throws PrivateDataException
     {
                    dLog.prn(2,"convertFromDomXML(): Started");
                    try
                    {
                            JavaAction action = new JavaAction();
                            // Clears the compensation set explicitly. A CompensateJavaActionSet
                            // child that holds a set replaces it later in the loop.
                            action.setJavaActionSet(null, 1026);
							
							if(!root.getTagName().toString().equalsIgnoreCase("JavaAction"))
                    	  	{
	                           PrivateDataException sof = new PrivateDataException(10030,root.getTagName().toString());
                               dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
	                           throw sof;
                            }

                             // Only the name and ordinal attributes are read, but any element with
                             // fewer than two attributes is rejected with code 10031.
                             if(root.getAttributes().getLength() < 2)
                            {
                               PrivateDataException sof = new PrivateDataException(10031,""+root.getAttributes().getLength());
                               dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
                               throw sof;
                            }

                            // Names longer than 64 characters are truncated rather than rejected.
                            String name = Utils.truncateToMaxLength(root.getAttribute("name"),64);
							action.setActionName(name);

                            try
                            {
                                     // A missing or non-numeric ordinal, for example "abc", falls
                                     // back to -1 instead of failing the whole parse.
                                     action.setOrdinal(Integer.parseInt(root.getAttribute("ordinal")));
                            }
                            catch(Exception e)
                            {
                                    action.setOrdinal(-1);
                            }

							NodeList childNdList = root.getChildNodes();
							for(int i=0; i<childNdList.getLength(); i++)
							{
								Node n = childNdList.item(i);
								if(n.getNodeType() == Node.ELEMENT_NODE)
								{
									Element e = (Element)n;
									if(e.getTagName() == null)
										continue;

									String tagName = e.getTagName().toString();
									String value = DOMUtils.textValueOf(e, true);

									if(tagName.equalsIgnoreCase("Description"))
									{
										// Descriptions are cut to 256 characters.
										value = Utils.truncateToMaxLength(value,256);
										action.setActionDescription(value);
									}
									else if(tagName.equalsIgnoreCase("CatchException"))
									{
										boolean isCatchException = parseIsCatchException(value);
										action.setCatchException(isCatchException);
									}
									else if(tagName.equalsIgnoreCase("ExceptionQualifiers"))
									{
										// Collects the text of each ExceptionQualifier child. An
										// element with no such children gets the
										// java.lang.Exception default, the same as on output.
										String[] qualifiers = DOMUtils.textValuesOfAll(e, "ExceptionQualifier", true);
										
										// Without qualifiers, any java.lang.Exception is caught
										if(qualifiers == null || qualifiers.length<1)							
										{
											qualifiers = new String[] {"java.lang.Exception"};											
										}
										action.setExceptionQualifiers(qualifiers);
									}
									else if(tagName.equalsIgnoreCase("CompensateJavaActionSet"))
									{
										// Uses only the first JavaActionSet child. It is parsed
										// with the same mappings and validated, then stored as the
										// string its toString returns. The field is assigned
										// directly rather than through setJavaActionSet.
										NodeList childs = e.getChildNodes();
										ArrayList<Node> jaChilds = new ArrayList<Node>();
										for (int c = 0; c < childs.getLength(); c++){
											if (childs.item(c).getNodeName().equalsIgnoreCase("JavaActionSet")){
												jaChilds.add(childs.item(c));
											}
										}
										// When the wrapper holds no JavaActionSet child, which is
										// how convertToDom writes an action with no set, the
										// compensation set is cleared.
										if (null == jaChilds || jaChilds.size()==0 ){
											action.setJavaActionSet(null, 1026);
										} else {
											if (jaChilds.size() > 0){
												JavaActionSet cjas = (JavaActionSet) JavaActionSet.convertFromDomXML((Element)(jaChilds.get(0)),dmsPathMappings);
												validateJAS(cjas);
												action.compensateJavaActionSet =  cjas.toString();
											}
										}
									}
									else if(tagName.equalsIgnoreCase("ErrorJavaActionSet"))
									{
										// Follows the same steps as the compensation branch: the
										// first JavaActionSet child is parsed, validated and
										// stored, and without one the error set is cleared.
										NodeList childs = e.getChildNodes();
										ArrayList<Node> jaChilds = new ArrayList<Node>();
										for (int c = 0; c < childs.getLength(); c++){
											if (childs.item(c).getNodeName().equalsIgnoreCase("JavaActionSet")){
												jaChilds.add(childs.item(c));
											}
										}
										if (null == jaChilds || jaChilds.size()==0 ){
											action.setJavaActionSet(null, 1025);
										} else {
											if (jaChilds.size() > 0){
												JavaActionSet ejas =  (JavaActionSet) JavaActionSet.convertFromDomXML((Element)(jaChilds.get(0)),dmsPathMappings);
												validateJAS(ejas);
												action.setErrorJavaActionSetStr(ejas.toString());
											}
										}
									}
									else if(tagName.equalsIgnoreCase("TechDescription"))
									{
										action.setActionTechDescription(value);
									}
									else if(tagName.equalsIgnoreCase("FactoryClassName"))
									{
										action.setFactoryClassName(value);
									}
									else if(tagName.equalsIgnoreCase("ClassName"))
									{
										action.setClassName(value);
									}
									else if(tagName.equalsIgnoreCase("ClassPath"))
									{
										String actionPath = value;
										// The reverse of the output conversion: slashes are
										// normalized, then universal paths are mapped back to
										// local ones.
										actionPath = actionPath.replace('\\','/');
										actionPath=UniversalPathConverter.universalToLocal(actionPath,dmsPathMappings);
										action.setClassPath(actionPath);
									}
									else if(tagName.equalsIgnoreCase("MethodName"))
									{
										action.setMethodName(value);
									}
									else if(tagName.equalsIgnoreCase("InputUDAList"))
									{
										// Arguments need their own handling because they may be
										// stored as E child elements rather than as plain text.
										action.setArgumentsUDANamesFromDom(e, dmsPathMappings);
									}
									else if(tagName.equalsIgnoreCase("AbortSequenceOnError"))
									{
										// Boolean(String) is true only for "true" in any letter
										// case; every other value, including an empty one, gives
										// false.
										action.setAbortSequenceOnError(new Boolean(value));
									}
									else if(tagName.equalsIgnoreCase("BeanName"))
									{
										action.setBeanName(value);
									}
									else if(tagName.equalsIgnoreCase("BeanMethodName"))
									{
										action.setBeanMethodName(value);
									}
									else if(tagName.equalsIgnoreCase("BeanMethodInputUDAList"))
									{
										action.setBeanMethodArgumentsUDANames(value);
									}
									else if(tagName.equalsIgnoreCase("ReturnUDA"))
									{
										action.setReturnValueUDAName(value);
									}
									else if(tagName.equalsIgnoreCase("EditorClassName"))
									{
										action.setEditorClassName(value);
									}
								}//if(n.getNodeType() == Node.ELEMENT_NODE)
							}//for(int i=0; i<childNdList.getLength(); i++)

							dLog.prn(2,"convertFromDomXML(): Completed");
							return action;
                    }
					catch(Exception e)
					{
							PrivateDataException sof = new PrivateDataException(10030,e);
							dLog.prnEx(sof,"convertFromDomXML: ");
							throw sof;
					}
     }

     /**
      * Returns true only when the text equals "true" ignoring case. Null, blank and all other text
      * give false. The trim is used only in the emptiness check, so " true " with spaces returns
      * false.
      */
     public static boolean parseIsCatchException(String iseValue)
	 {
		dLog.prn(2,"parseIsCatchException("+iseValue+"): Started");
		if(iseValue != null && !(iseValue.trim()).equals(""))
		{
			if(iseValue.equalsIgnoreCase("true"))
			{
				dLog.prn(2,"parseIsCatchException(): Completed");
				return true;
			}
			dLog.prn(2,"parseIsCatchException(): Completed");
			return false;
		}
		dLog.prn(2,"parseIsCatchException(): Completed");
		return false;
    }

     public String getActionName()
     {
        return name;
     }

     public String getActionDescription()
     {
        return description;
     }

     public String getActionTechDescription()
     {
        return techDescription;
     }

     public int getActionOrdinal()
     {
        return ordinal;
     }

     public String getMethodName()
     {
        return methodName;
     }


     public String getFactoryClassName()
     {
        return factoryClassName;
     }

     public String getClassName()
     {
        return className;
     }

     public String getClassPath()
     {
        return classPath;
     }

     public String getArgumentsUDANames()
     {
        return inputUDAList;
     }

     public String  getReturnValueUDAName()
     {
        return returnUDA;
     }

     public boolean getAbortSequenceOnError()
     {
        return abortSequenceOnError;
     }

     public String getBeanName()
     {
        return beanName;
     }

	public String getBeanMethodName()
	{
		return beanMethodName;
	}

	public String getBeanMethodArgumentsUDANames()
	{
		return beanMethodInputUDAList;
	}

     public String getEditorClassName()
     {
        return editorClassName;
     }

     public void setActionName(String name)
     {
        this.name = name;
     }
     public void setActionDescription(String description)
     {
        this.description = description;
     }

     public void setActionTechDescription(String techDescription)
     {
        this.techDescription = techDescription;
     }

     public void setOrdinal(int ordinal)
     {
        this.ordinal = ordinal;
     }

     public void setMethodName(String methodName)
     {
        this.methodName = methodName;
     }

     public void setFactoryClassName(String factoryClassName)
     {
        this.factoryClassName = factoryClassName;
     }

     public void setClassName(String className)
     {
        this.className = className;
     }

     public void setClassPath(String classPath)
     {
        this.classPath = classPath;
     }

     public void setArgumentsUDANames(String inputUDAList)
     {
        this.inputUDAList = inputUDAList;
     }

     public void  setReturnValueUDAName(String returnUDA)
     {
        this.returnUDA = returnUDA;
     }

     public void setAbortSequenceOnError(boolean abortSequenceOnError)
     {
        this.abortSequenceOnError = abortSequenceOnError;
     }

     public void setBeanName(String beanName)
     {
        this.beanName = beanName;
     }
	
	public void setBeanMethodName(String methodName)
	{
		this.beanMethodName = methodName;
	}

	public void setBeanMethodArgumentsUDANames(String udaNames)
	{
		this.beanMethodInputUDAList = udaNames;
	}

     public void setEditorClassName(String editorClassName)
     {
        this.editorClassName = editorClassName;
     }

     /**
      * Returns the XML form of this action, or an empty string when conversion fails; the failure
      * is only logged.
      */
     public String toString()
     {
		String xmlString="";
		try
		{
			xmlString = convertToXML(this);
		}
		catch(PrivateDataException pde)
		{
			dLog.prnEx(pde,"toString(): ");
		}
        return xmlString;
     }

     /**
      * Wraps the fragment in an Es root so that sibling E elements form one well-formed document.
      * For example, "<E>a</E><E>b</E>" gives ["a", "b"]. Null or empty input, or any parse error,
      * gives an empty array.
      */
     public static String[] getParametersList(String xmlString)
     {
        dLog.prn(2,"getParametersList("+xmlString+"): Started");
         //Parameters are expected as a sequence of <E>...</E> elements
		if(xmlString==null || xmlString.length()==0)
		{
            dLog.prn(2,"getParametersList(): Completed");
			return new String[0];
		}
		Vector vect = new Vector();
		try
		{
			xmlString = "<Es>"+xmlString+"</Es>";
	     	DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		 	DocumentBuilder bldr = dfactory.newDocumentBuilder();
	 		Document doc = bldr.parse(new InputSource(new StringUTF8InputStream(xmlString)));

	 		Element root = doc.getDocumentElement();
		    Enumeration sElements = DOMUtils.getChildElements(root);

			while(sElements.hasMoreElements())
			{
				Element e = (Element)sElements.nextElement();
				// Skips child elements not named E, in any letter case, so they add no entry and
				// the positions of the remaining values move up.
				if(e.getTagName()==null ||
					!(e.getTagName().toString().equalsIgnoreCase("E")))
					continue;
				String value = DOMUtils.textValueOf(e, false);
				// An E element with no text adds an empty string, so every E still has its own
				// position in the result.
				if(value==null)
					vect.addElement("");
				else
					vect.addElement(value);
			}
		}
		catch(Exception e)
		{
			dLog.prnEx(e,"getParametersList():  falied to parse the paramrters");
			return new String[0];
		}
		String[] pList = new String[vect.size()];
		vect.copyInto(pList);
        dLog.prn(2,"getParametersList(): Completed");
		return pList;
     }


     /**
      * When the element has no child elements, its plain text becomes the argument list unchanged.
      * Otherwise each child is rebuilt as a tag holding its mapped value, and the concatenation is
      * trimmed. This is the same tag form that convertToDom later splits with getParametersList.
      */
     private void setArgumentsUDANamesFromDom(Element ele, String [][]dmsPathMappings) throws ModelException, UnsupportedEncodingException {

        String value = DOMUtils.textValueOf(ele, true);
        List l = DOMUtils.getChildElementsList(ele);
        if(l.size()>=1){
          StringBuffer sb = new StringBuffer();
          Iterator itr = l.iterator();
          while(itr.hasNext()){
            Element el = (Element)itr.next();
            // Skips children whose tag name is the literal text "null".
            if(el.getTagName()!=null && !el.getTagName().equals("null")){
              String tagValue = DOMUtils.textValueOf(el, false);
              if(tagValue == null)
                  tagValue = "";
              boolean attachQuotes = false;
          	  int len = tagValue.length();
          	  // Uses the same quote handling as the output side. Quotes around a value are removed
          	  // before universalToLocal and added back afterwards, so only the path inside is
          	  // mapped.
          	  if(tagValue.length()>=2 &&
					tagValue.charAt(0)=='\"' && tagValue.charAt(len-1)=='\"')
			  {
					tagValue = tagValue.substring(1, len-1);
					attachQuotes = true;
			  }

           	  tagValue = UniversalPathConverter.universalToLocal(tagValue,dmsPathMappings);
		  
			  if(attachQuotes)
					tagValue = "\"" + tagValue + "\"";
	
			  //Escapes special characters in the tag value.
			   String txt = "<" + el.getTagName() + ">" + XMLValidator.checkString(tagValue)
                            + "</" + el.getTagName() + ">";
              sb.append(txt);
            }
          }
          value = sb.toString().trim();
        }
        this.setArgumentsUDANames(value);
      }

	/**
	 * Stores the given set as XML under occasion 1025 (error) or 1026 (compensation). Null clears
	 * that slot to an empty string. A set that fails validation or conversion is rejected with
	 * ModelException 20012, and any other occasion gets ModelException 18355 with the occasion and
	 * the class name as parameters.
	 */
	public void setJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet javaActionSet, int occasion) throws ModelException
	{
		dLog.prn(2,"setJavaActionSet("+occasion+"): Started");
		switch (occasion)
		{
			case 1025:
				try {
					if (javaActionSet == null) {
						this.errorJavaActionSet = "";
						// This break inside the try leaves the switch, so the case does not fall
						// through to the next one.
						break;
					}
					validateJAS(javaActionSet);
					this.errorJavaActionSet = JavaActionSetImpl.convertToXML((JavaActionSet)javaActionSet);
					break;
				} catch (Exception e)
				{
					throw new ModelException(20012, e);
				}

			case 1026:
				try {
					if (javaActionSet == null) {
						this.compensateJavaActionSet = "";
						break;
					}
					validateJAS(javaActionSet);
					this.compensateJavaActionSet = JavaActionSetImpl.convertToXML((JavaActionSet)javaActionSet);
					break;
				} catch (Exception e)
				{
					throw new ModelException(20012, e);
				}

			default:
				ModelException mie = new ModelException(18355);
				mie.setParam(0, occasion);
				mie.setParam(1, "JavaAction");
				throw mie;
		}
		dLog.prn(2,"setJavaActionSet(): Completed");
	}

	/**
	 * Accepts a null set, or a set whose action array is null, without error. Otherwise every
	 * action is checked, and any action with its own compensation or error set causes
	 * ModelException 18356, which keeps nesting to one level.
	 */
	private void validateJAS(com.belnonex.iflow.model.workflow.JavaActionSet aJASet) throws ModelException
	{
		if(aJASet == null)return;

		com.belnonex.iflow.model.workflow.JavaAction [] actions = aJASet.getJavaActions();

		if(actions == null)
			return;

		for(int i = 0; i < actions.length; i++)
		{
			// Each of these calls parses the action's stored XML, so validation costs two parses
			// per action.
			com.belnonex.iflow.model.workflow.JavaActionSet compensateSet = actions[i].getJavaActionSet(1026);
			com.belnonex.iflow.model.workflow.JavaActionSet errorSet = actions[i].getJavaActionSet(1025);

			if(compensateSet != null || errorSet != null)
			{
				throw new ModelException(18356);
			}
		}
	}

	/**
	 * Applies the same one-level rule to the local JavaActionSet type, using its array of
	 * JavaAction objects.
	 */
	private void validateJAS(JavaActionSet aJASet) throws ModelException
	{
		if(aJASet == null)return;

		JavaAction [] actions = aJASet.getJavaActionsArray();

		if(actions == null)
			return;

		for(int i = 0; i < actions.length; i++)
		{
			com.belnonex.iflow.model.workflow.JavaActionSet compensateSet = actions[i].getJavaActionSet(1026);
			com.belnonex.iflow.model.workflow.JavaActionSet errorSet = actions[i].getJavaActionSet(1025);

			if(compensateSet != null || errorSet != null)
			{
				throw new ModelException(18356);
			}
		}
	}

	public void setCatchException(boolean catchException)
	{
		this.catchException = catchException;
	}

	public void setExceptionQualifiers(String[] exceptionQualifiers)
	{
			this.exceptionQualifiers = exceptionQualifiers;
	}

	public boolean isCatchException()
	{
		return catchException;
	}

	public String[] getExceptionQualifiers()
	{
		return exceptionQualifiers;
	}

	/**
	 * Returns a new object built from the stored XML, or null when the slot is empty. Changes made
	 * to the returned set are not kept unless it is passed back to setJavaActionSet. An unknown
	 * occasion throws ModelException 18355 before parsing starts.
	 */
	public com.belnonex.iflow.model.workflow.JavaActionSet getJavaActionSet(int occasion) throws ModelException
	{
            dLog.prn(2,"getJavaActionSet("+occasion+"): Started");
		String actionSetXML = null;
		switch (occasion)
		{
			case 1025:
				actionSetXML = errorJavaActionSet;
				break;
			case 1026:
				actionSetXML = compensateJavaActionSet;
				break;
			default:
				ModelException mie = new ModelException(18355);
				mie.setParam(0, occasion);
				mie.setParam(1, "JavaAction");
				throw mie;
		}
		try
		{
			com.belnonex.iflow.model.workflow.JavaActionSet actionSet=null;
			if (actionSetXML != null && actionSetXML.length() > 0) {
				actionSet = new JavaActionSetImpl((JavaActionSet) JavaActionSetImpl.convertFromXML(actionSetXML));
			}
            dLog.prn(2,"getJavaActionSet(): Completed");
			return actionSet;

		} catch(Exception e)
		{
			// ModelException and IflowException causes are wrapped with their own details, and any
			// other failure is wrapped with code 18350.
			ModelException newEx = null;
			if(e instanceof ModelException)
				newEx = new ModelException(e);
			else if(e instanceof IflowException)
				 newEx = new ModelException(e);
			else newEx = new ModelException(e, 18350L,"");
			dLog.prnEx(newEx,"getJavaActionSet(): ");
			throw newEx;
		}
	}
	
	/**
	 * Stores the text unchanged, with no validation or conversion. The parse path calls it only
	 * after validateJAS has passed.
	 */
	private void setErrorJavaActionSetStr(String ejas){
		this.errorJavaActionSet = ejas;
	}
	
	/**
	 * Creates an empty java action.
	 * @return a new java action with default values
	 */
	public static JavaAction getJavaAction(){
		return new JavaAction();
	}
}
