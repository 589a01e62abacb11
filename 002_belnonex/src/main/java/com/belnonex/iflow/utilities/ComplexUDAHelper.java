package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.exceptions.ExceptionWithTriggers;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;
import com.belnonex.iflow.model.util.XPathGenerator;
import com.belnonex.iflow.model.util.XPathGenerator.XsdType;
import com.belnonex.iflow.model.wfcore.XDataHelper;
import com.belnonex.iflow.server.dataobjects.ComplexDataTypeSchemaStruct;
import com.belnonex.iflow.server.dataobjects.ComplexUdaTypeStruct;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Helper methods for complex UDA schemas and values.
 */
public class ComplexUDAHelper
{
  private static DebugLog dLog=new DebugLog("ComplexUDAHelper");

  public static final String _separator="/";
  public static final String _schema="schema";
  public static final String _schemaFileIdentifier=".xsd";

  private static final String _targetNameSpace="targetNamespace";
  private static final String _barFileExtension = ".bar";
  private static final String _zipFileExtension = ".zip";
  private static final String _globalElement = "element";
  private static final String _localElement_complex = "complexType";
  private static final String _localElement_simple = "simpleType";
  private static final String _attribute_name = "name";
  private static final String _import = "import";
  private static final String _include = "include";
  private static final String _schemaLocation = "schemaLocation";
  private static String w3NsShortName = "xsd";
  private static String w3NsPrefix = w3NsShortName + ":";
  private static String w3NsUri = "http://www.w3.org/2001/XMLSchema";
  private static String IBPM_RESERVED_NS = "IBPM_PD";
  public static final String xml_open_tag = "<";
  public static final String xml_close_tag = ">";
  public static final String DEFAULT_ROOT_TAG_NAME = "udaValue";
  public static final String DEFAULT_ROOT_TAG_OPEN = "<udaValue>";
  public static final String DEFAULT_ROOT_TAG_CLOSE = "</udaValue>";
  public static final String XPATH_SEARCH_PREFIX = "/udaValue";
  private static String IBPM_PORT = "49950";

  /**
   * <p>
   * Reads all schema files in the given schema directory and stores
   * their contents in the given map, keyed by canonical file name.
   * </p>
   * 
   * @param schemaDir
   *          The directory that holds the schemas
   * @param CDTSchStr
   *          List to hold ComplexDataTypeSchemaStruct, may be null
   * @param validationMessages
   *          list to hold the validation messages
   * @param schemas
   *          Map of schema file name with path to schema contents
   * @throws Exception
   */
  private static void getSchemasFromDirectory(File schemaDir, List CDTSchStr, List validationMessages, Map schemas) throws Exception
  {
    FileInputStream fis=null;
    //Check if the given schema directory is a valid one
    if (!schemaDir.exists())
    {
      ServerOperationFailed sof=new ServerOperationFailed(14610);
      throw sof;
    }
    //Read the schema files
    File[] files=getSchemaFiles(schemaDir);
    for (int i=0;i < files.length;i++)
    {
      // Folder schemas are keyed by canonical path. checkForImportsInSchema takes the schema's
      // folder from this key.
      String absoluteFileName=files[i].getCanonicalPath();
      try
      {
        fis=new FileInputStream(files[i]);
        Document doc=DOMUtils.parseXMLInputStream(fis);
        String schema=DOMUtils.convertDomToString(doc);
        // Collect the schema structs only when a list was supplied.
        if (CDTSchStr!=null)
        {
          Element root=doc.getDocumentElement();
          String targetNamespace=root.getAttribute(_targetNameSpace);
          //prepare the ComplexDataTypeSchemaStruct for the list CDTSchStr.
          ComplexDataTypeSchemaStruct cdtsStruct=new ComplexDataTypeSchemaStruct(
                        absoluteFileName,schema,targetNamespace);
          CDTSchStr.add(cdtsStruct);
        }
        schemas.put(absoluteFileName,schema);
      }
      catch (Exception e)
      {
        Translatable sof=new ModelException(21066,e);
        ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+absoluteFileName,1,sof);
        validationMessages.add(validationResult);
      }
      finally
      {
        try
        {
          if (fis!=null)
          {
            fis.close();
          }
        }
        catch (IOException e)
        {
          dLog.prn(3,18422,e);
        }
      }
    }
  }

  /**
   * <p>
   * Get Schemas directory name. This function extracts the absolute
   * path of the schemas directory for the given application root
   * folder.
   * </p>
   * 
   * @param appPath
   * @return File the schemas directory for the given application
   *         root folder
   * @throws ModelException
   */
  public static File getSchemaLocation(String appPath) throws ModelException
  {
    // For example, "C:\app" gives "C:/app/schema/". Backslashes become slashes, and exactly one
    // separator is placed before "schema".
    if (appPath==null || appPath.trim().length() < 1)
    {
      ModelException me=new ModelException(32151);
      me.setParam(0,"appPath");
      throw me;
    }
    appPath=appPath.replace('\\','/');
    StringBuffer xsdBuffer=new StringBuffer(appPath);
    if (!appPath.endsWith(_separator))
    {
      xsdBuffer.append(_separator);
    }
    xsdBuffer.append(_schema);
    xsdBuffer.append(_separator);

    return new File(xsdBuffer.toString());
  }

  public static ComplexDataTypeSchemaStruct[] getSchemasFromApplication(String applicationRoot) throws ModelException
  {
    if (applicationRoot==null)
    {
      ModelException me=new ModelException(32151);
      me.setParam(0,"applicationRoot");
      throw me;
    }
    //Validating application root
    File application=new File(applicationRoot);
    if (!application.exists())
    {
      ModelException me=new ModelException(32266);
      throw me;
    }
    List CDTSchStr=new ArrayList();
    List validationResultList=new ArrayList();
    try
    {
      // Schema structs are collected only for an application folder. An archive fills only the
      // internal map, so the returned array is empty in that case.
      validationResultList=validateApplication(application,application.getName(),CDTSchStr);
      if (validationResultList.size()>0)
      {
        Translatable[] messages=new Translatable[validationResultList.size()];
        ValidationResult[] validationResults=(ValidationResult[])validationResultList
                        .toArray(new ValidationResult[validationResultList.size()]);
        boolean hasErrMsg=false;
        for (int i=0;i < messages.length;i++)
        {
          // Only severity 1 results abort; slots for other severities stay null in messages.
          if (validationResults[i].getSeverity() == 1)
          {
            messages[i]=validationResults[i].getProblem();
            hasErrMsg=true;
          }
        }
        if (hasErrMsg)
        {
          ExceptionWithTriggers sof=new ExceptionWithTriggers(38028,messages);
          sof.setParam(0,new File(applicationRoot).getName());
          throw sof;
        }
      }
      return (ComplexDataTypeSchemaStruct[])CDTSchStr.toArray(new ComplexDataTypeSchemaStruct[CDTSchStr.size()]);
    }
    catch (Exception e)
    {
      ModelException me=new ModelException(38003,e);
      me.setParam(0,new File(applicationRoot).getName());
      throw me;
    }
  }

  /**
   * <p>
   * Get the names of the declared and defined Global Complex DataTypes.
   * </p>
   * <p>
   * <b>Note:</b><br>
   * Global type definitions (complexType or simpleType) are returned as
   * the type name, an @ and the target namespace.
   * </p>
   * <p>
   * <b>Note:</b><br>
   * Global element declarations (element) are returned as the element
   * name, a # and the target namespace.
   * </p>
   * 
   * @param cdtsStruct
   *          the structure containing the schema content and other details
   * @return List of Global Complex DataType elements
   */
  public static List getApplicationComplexDataTypeNames(ComplexDataTypeSchemaStruct[] cdtsStruct) throws ServerOperationFailed
  {
    Element child;
    Element rootElement;
    List complexNames=new ArrayList();
    int j;
    for (int i=0;i < cdtsStruct.length;i++)
    {
      try
      {
        Document doc=DOMUtils.convertStringToDocument(cdtsStruct[i].getSchema(),false,false);
        rootElement=doc.getDocumentElement();
        Enumeration enumerate=DOMUtils.getChildElements(rootElement);
        j=0;
        while (enumerate.hasMoreElements())
        {
          child=(Element)enumerate.nextElement();
          //check for Global Element Declarations
          if (DOMUtils.getLocalName(child).equals(_globalElement))
          {
            String elementName=child.getAttribute(_attribute_name);
            // DOM getAttribute returns "" for a missing attribute, so the trim test catches absent
            // names.
            if (elementName==null || elementName.trim().length() < 1)
            {
              ServerOperationFailed sof=new ServerOperationFailed(38035);
              sof.setParam(0,cdtsStruct[i].getFileName().substring(cdtsStruct[i].getFileName().lastIndexOf('\\')+1));
              //Global Element missing element name!
              sof.setParam(1,"ibpm38035.param.1");
              throw sof;
            }
            //declared GlobalComplexType
            complexNames.add(elementName+"#"+cdtsStruct[i].getTargetNamespace());
          }
          //check for Global Element Definitions
          if (DOMUtils.getLocalName(child).equals(_localElement_complex)
              || DOMUtils.getLocalName(child).equals(_localElement_simple))
          {
            String elementName=child.getAttribute(_attribute_name);
            if (elementName==null || elementName.trim().length() < 1)
            {
              ServerOperationFailed sof=new ServerOperationFailed(38035);
              sof.setParam(0,cdtsStruct[i].getFileName().substring(cdtsStruct[i].getFileName().lastIndexOf('\\')+1));
              //Global Complex Element missing element name!
              sof.setParam(1,"ibpm38035.param.2");
              throw sof;
            }
            //defined GlobalComplexType
            complexNames.add(elementName+"@"+cdtsStruct[i].getTargetNamespace());
          }
          j++;
        }
      }
      catch (Exception e)
      {
        ServerOperationFailed sof=new ServerOperationFailed(0,e);
        throw sof;
      }
    }
    return complexNames;
  }

  private static void populateImportAndNameSpaceMapsForPDCS(String[] xsdPaths, Map importMap)
  {
    Document xsd=null;
    for (int j=0;j < xsdPaths.length;j++)
    {
      File xsdFile=new File(xsdPaths[j]);
      try (BufferedInputStream bis=new BufferedInputStream(new FileInputStream(xsdFile)))
      {
        xsd=DOMUtils.parseXMLInputStream(bis);
      }
      catch (Exception e)
      {
        continue;
      }
      Element root=xsd.getDocumentElement();
      String namespace=root.getAttribute(_targetNameSpace);
      // Keys are target namespaces, so among files sharing one, the last path wins. Unreadable
      // files are skipped silently here; the main loop reports them. Every readable file gets an
      // import, whether a UDA uses it or not.
      importMap.put(namespace,xsdFile.getAbsolutePath());
    }
  }

  public static Document generatePdContextSchema(ComplexUdaTypeStruct[] complexUdaNSStructs, String[] xsdPaths,
      List valResults, long pdId, Map shortNameCache) throws Exception
  {
    dLog.prn(5,"generatePdContextSchema():started");
    Document pdContextSchema=null;
    pdContextSchema=DOMUtils.createDocument();
    Element schema=createChildElementWithNs(pdContextSchema,pdContextSchema,
        ComplexUDAHelper._schema);
    String targetNsUri=getTargetNameSpace(pdId);
    // IBPM_PD is bound to the generated target namespace so that "type" values of the form
    // IBPM_PD:udaId resolve inside this schema.
    schema.setAttribute("xmlns:"+IBPM_RESERVED_NS,targetNsUri);
    schema.setAttribute(_targetNameSpace,targetNsUri);
    schema.setAttribute("xmlns:"+w3NsShortName,w3NsUri);
    ArrayList elementNodes=new ArrayList();
    ArrayList typeNodes=new ArrayList();
    HashMap importMap=new HashMap();
    HashMap namespaceMap=new HashMap();
    populateImportAndNameSpaceMapsForPDCS(xsdPaths,importMap);
    for (int i=0;i < complexUdaNSStructs.length;i++)
    {
      boolean foundComplexType=false;
      boolean invalidXSD=false;
      Document xsd=null;
      for (int j=0;j < xsdPaths.length;j++)
      {
        File xsdFile=new File(xsdPaths[j]);
        try (BufferedInputStream bis=new BufferedInputStream(new FileInputStream(xsdFile)))
        {
          xsd=DOMUtils.parseXMLInputStream(bis);
        }
        catch (Exception e)
        {
          String messageIdentifier="Plan : ID : "+pdId;
          Translatable problem=new ModelException(38029,e);
          problem.setParam(0,xsdFile.getName());
          ValidationResult validationResult=new ValidationResultImpl(messageIdentifier,1,problem);
          valResults.add(validationResult);
          dLog.prn(2,e);
          continue;
        }
        Element root=xsd.getDocumentElement();
        Enumeration globalEntities=DOMUtils.getChildElements(root);
        while (globalEntities.hasMoreElements())
        {
          Element globalEntity=(Element)globalEntities.nextElement();
          // "#" selects a global element and "@" a global complexType or simpleType. These match
          // the name#ns and name@ns forms built by getApplicationComplexDataTypeNames.
          if (complexUdaNSStructs[i].getReferenceType().equals("#"))
          {
            if ("element".equals(globalEntity.getLocalName())
                && complexUdaNSStructs[i].getElementName().equals(globalEntity.getAttribute(ComplexUDAHelper._attribute_name)))
            {
              String type=globalEntity.getAttribute("type");
              String namespaceUri=null;
              namespaceUri=root.getAttribute(_targetNameSpace);
              if (null==namespaceUri)
              {
                invalidXSD=true;
                break;
              }
              String shortNS=getShortNameForNamespace(shortNameCache,namespaceUri);
              if (complexUdaNSStructs[i].getNameSpaceUri().equals(namespaceUri))
              {
                foundComplexType=true;
                namespaceMap.put(shortNS,namespaceUri);
                // For example, UDA "order" that references element "Order" with short name "po"
                // gives <xsd:element name="order" type="IBPM_PD:order"/> plus <xsd:complexType
                // name="order"><xsd:sequence><xsd:element
                // ref="po:Order"/></xsd:sequence></xsd:complexType>.
                HashMap globalDefinition=new HashMap();
                //1.Create Global Element Declaration:
                Element declaration=pdContextSchema.createElementNS(w3NsUri,
                    w3NsPrefix+"element");
                declaration.setAttribute(ComplexUDAHelper._attribute_name,
                    complexUdaNSStructs[i].getUdaId());
                declaration.setAttribute("type",IBPM_RESERVED_NS+":"
                    +complexUdaNSStructs[i].getUdaId());
                globalDefinition.put("declaration",declaration);
                //2.Create Global Element Definition:
                Element definition=pdContextSchema.createElementNS(w3NsUri,
                    w3NsPrefix+"complexType");
                definition.setAttribute(ComplexUDAHelper._attribute_name,complexUdaNSStructs[i]
                    .getUdaId());
                Element sequence=createChildElementWithNs(pdContextSchema,definition,"sequence");
                Element element=createChildElementWithNs(pdContextSchema,sequence,"element");
                element.setAttribute("ref",shortNS+":"+globalEntity
                    .getAttribute(ComplexUDAHelper._attribute_name));
                globalDefinition.put("definition",definition);
                elementNodes.add(globalDefinition);
                // The first matching entity in the file wins. The break at the end of the file
                // loop then stops the search, so xsdPaths order decides which file is used.
                break;
              }
            }
          }
          else if (complexUdaNSStructs[i].getReferenceType().equals("@"))
          {
            if ("complexType".equals(globalEntity.getLocalName())
                || "simpleType".equals(globalEntity.getLocalName()))
            {
              if (complexUdaNSStructs[i].getElementName().equals(
                  globalEntity.getAttribute(ComplexUDAHelper._attribute_name)))
              {
                String namespaceUri=root.getAttribute(_targetNameSpace);
                if (null==namespaceUri)
                {
                  invalidXSD=true;
                  break;
                }
                if (complexUdaNSStructs[i].getNameSpaceUri().equals(namespaceUri))
                {
                  foundComplexType=true;
                  String shortNS=getShortNameForNamespace(shortNameCache,namespaceUri);
                  namespaceMap.put(shortNS,namespaceUri);
                  // A type reference needs only one element, named after the UDA id and typed
                  // shortNS:typeName.
                  Element typeElement=pdContextSchema.createElementNS(w3NsUri,
                      w3NsPrefix+"element");
                  typeElement.setAttribute(ComplexUDAHelper._attribute_name,
                      complexUdaNSStructs[i].getUdaId());
                  typeElement
                      .setAttribute("type",shortNS+":"+globalEntity
                          .getAttribute(ComplexUDAHelper._attribute_name));
                  typeNodes.add(typeElement);
                  break;
                }
              }
            }
          }
        }
        if (invalidXSD)
        {
          String messageIdentifier="Plan : ID : "+pdId;
          Translatable problem=new ModelException(38029);
          problem.setParam(0,xsdFile.getName());
          ValidationResult validationResult=new ValidationResultImpl(messageIdentifier,1,problem);
          valResults.add(validationResult);
        }
        if (foundComplexType)
        {
          break;
        }
      }
      // One result is added per UDA that no file declares in its namespace.
      if (!foundComplexType)
      {
        String messageIdentifier="Plan : ID : "+pdId;
        Translatable problem=new ModelException(38011);
        problem.setParam(0,complexUdaNSStructs[i].getType());
        ValidationResult validationResult=new ValidationResultImpl(messageIdentifier,1,problem);
        valResults.add(validationResult);
      }
    }
    populatePDContextSchema(pdContextSchema,schema,elementNodes,typeNodes,importMap,
        namespaceMap);
    dLog.prn(5,"generatePdContextSchema():completed");
    return pdContextSchema;
  }

  private static Element createChildElementWithNs(Document doc, Node parent, String childElementName)
  {
    // All generated schema elements use the xsd prefix, which is bound to the W3C namespace on the
    // schema root.
    Element childElement=doc.createElementNS(w3NsUri,w3NsPrefix+childElementName);
    parent.appendChild(childElement);
    return childElement;
  }

  private static void populatePDContextSchema(Document pdContextSchema, Element schema, ArrayList elementNodes,
      ArrayList typeNodes, HashMap importMap, HashMap namespaceMap)
  {
    // XML Schema requires import elements to come before the other top-level declarations. That is
    // why imports are added before the type and element nodes.
    addNsMapping(schema,namespaceMap);
    addImportMapping(pdContextSchema,schema,importMap);
    addDeclationsForLocalType(pdContextSchema,schema,typeNodes);
    addDefinitionsForGlobalDeclarations(pdContextSchema,schema,elementNodes);
  }

  private static void addNsMapping(Element schema, HashMap namespaceMap)
  {
    Iterator iterator=namespaceMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String shortNS=(String)iterator.next();
      String namespaceUri=(String)namespaceMap.get(shortNS);
      schema.setAttribute("xmlns:"+shortNS,namespaceUri);
    }
  }

  private static void addImportMapping(Document pdContextSchema, Element schema, HashMap importMap)
  {
    Iterator iterator=importMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String namespaceUri=(String)iterator.next();
      String xsdFilePath=(String)importMap.get(namespaceUri);
      Element importElement=createChildElementWithNs(pdContextSchema,schema,"import");
      importElement.setAttribute("namespace",namespaceUri);
      importElement.setAttribute("schemaLocation",xsdFilePath);
    }
  }

  private static void addDeclationsForLocalType(Document pdContextSchema, Element schema, ArrayList typeNodes)
  {
    Iterator iterator=typeNodes.iterator();
    while (iterator.hasNext())
    {
      Element localTypeDeclaration=(Element)iterator.next();
      schema.appendChild(localTypeDeclaration);
    }
  }

  private static void addDefinitionsForGlobalDeclarations(Document pdContextSchema, Element schema,
      ArrayList elementNodes)
  {
    Iterator iterator=elementNodes.iterator();
    while (iterator.hasNext())
    {
      HashMap global=(HashMap)iterator.next();
      // Each element reference contributes its declaration followed by its complexType.
      schema.appendChild((Element)global.get("declaration"));
      schema.appendChild((Element)global.get("definition"));
    }
  }

  private static String getTargetNameSpace(long pdId)
  {
    String hostname=null;
    String protocol="http";
    try
    {
      hostname=InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      hostname="localhost";
    }
    return protocol+":"+"/"+"/"+hostname+":"+IBPM_PORT+"/"+"console"+"/"+"procDef"+pdId;
  }

  public static Document modifyUdaValueForValidation(String schemaForUda, String udaValue, String complexDataTypeName,
      String udaId, Map shortNameCache, File schemaDirectory) throws Exception
  {
    // The schemas are loaded from the directory on every call. The other overload takes a
    // generator that is already loaded.
    XPathGenerator xmlSchemas=new XPathGenerator(true);
    xmlSchemas.loadSchemas(schemaDirectory);
    return modifyUdaValueForValidation(schemaForUda,udaValue,complexDataTypeName,udaId,shortNameCache,
        xmlSchemas);
  }

  public static Document modifyUdaValueForValidation(String schemaForUda, String udaValue, String complexDataTypeName,
      String udaId, Map shortNameCache, XPathGenerator xPathGenerator) throws Exception
  {

    dLog.prn(5,"modifyUdaValueForValidation(): Started");

    Document returnUdaValue=null;
    // The value is externalized first so its prefixes match the schema. It is then wrapped in
    // IBPM_PD:udaId, bound to the plan schema's namespace. For example, id "order" and namespace T
    // give <IBPM_PD:order xmlns:IBPM_PD="T" >...</IBPM_PD:order>, which matches the element the
    // plan schema declares.
    udaValue=externalizeUdaValue(udaId,complexDataTypeName,udaValue,shortNameCache,xPathGenerator);
    try
    {
      Document udaSchema=DOMUtils.convertStringToDocument(schemaForUda,false,true);
      Element firstElement=udaSchema.getDocumentElement();
      String tnsOfPdcs=firstElement.getAttribute("targetNamespace");
      StringBuffer xml=new StringBuffer();
      xml.append(xml_open_tag);
      xml.append(IBPM_RESERVED_NS+":"+udaId);
      xml.append(" xmlns:"+IBPM_RESERVED_NS);
      xml.append("=\"");
      xml.append(tnsOfPdcs);
      xml.append("\" "+xml_close_tag);
      xml.append(udaValue);
      xml.append(xml_open_tag+"/");
      xml.append(IBPM_RESERVED_NS+":"+udaId);
      xml.append(xml_close_tag);
      returnUdaValue=DOMUtils.convertStringToDocument(xml.toString(),false,true);
    }
    catch (Exception e)
    {
      throw new ModelException(23011,e);
    }
    dLog.prn(5,"validateApplication(): Completed");
    return returnUdaValue;
  }

  /**
   * <p>
   * Function to check the target namespace and short names in the PDCS schemas.
   * </p>
   * 
   * @param schemas
   *          A Map of the schema file names to the schema contents
   * @param validationMessages
   *          A list of possible validation exceptions that may be occurs
   * @exception ServerOperationFailed
   */
  private static void validateTargetNamespaceAndShortNames(Map schemas, List validationMessages) throws ServerOperationFailed
  {

    dLog.prn(5,"validateTargetNamespaceAndShortNames(): Started");

    //Hash Table to store the valid Target Namsepace vs XSD File name mapping
    Map validTnsToXSDFileName=new HashMap();
    //Hash Table to store the valid short name vs Namespace name mapping
    Map shortNameToNamespace=new HashMap();
    //Hash Table to store the Target Namsepace vs XSD File name mapping
    Map tnsToXSDFileName=new HashMap();

    Set keys=schemas.keySet();
    Iterator iter=keys.iterator();
    while (iter.hasNext())
    {
      boolean addValue=false;
      String xsdFileName=(String)iter.next();
      String schema=(String)schemas.get(xsdFileName);
      xsdFileName=(new File(xsdFileName)).getName();
      try
      {
        Document doc=DOMUtils.convertStringToDocument(schema,true,true);
        Element root=doc.getDocumentElement();
        //Get target namespace
        String targetNamespace=root.getAttribute(_targetNameSpace);
        //Add to hashtable of tns-XSD file name mapping
        tnsToXSDFileName.put(targetNamespace,xsdFileName);
        //Validate target namespace
        if (targetNamespace==null || targetNamespace.trim().length()==0)
        {
          Translatable problem=new ModelException(38024);
          problem.setParam(0,xsdFileName);
          ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
          validationMessages.add(validationResult);
          // This continue and the one below skip the rest of this schema. Its namespace
          // declarations are then never recorded as short names.
          continue;
        }
        //Validating duplicate target namespaces
        if (validTnsToXSDFileName.containsKey(targetNamespace))
        {
          Translatable problem=new ModelException(38022);
          problem.setParam(0,targetNamespace);
          problem.setParam(1,xsdFileName);
          String xsdFile=(String)validTnsToXSDFileName.get(targetNamespace);
          problem.setParam(2,xsdFile);
          ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
          validationMessages.add(validationResult);
          continue;
        }
        NamedNodeMap attributes=root.getAttributes();
        //get the prefix associated with the schema element
        String schemaPrefix=root.getPrefix();
        if (schemaPrefix==null)
        {
          schemaPrefix="";
        }
        schemaPrefix=":"+schemaPrefix;
        if (attributes!=null)
        { //check for the length of the node
          for (int i=0;i < attributes.getLength();i++)
          {
            Node tempNode=attributes.item(i);
            String shortName=tempNode.getNodeName();
            String nameSpace=tempNode.getNodeValue();
            // This skips the declaration of the schema element's own prefix. For example, with
            // root "xsd:schema", attribute "xmlns:xsd" yields ":xsd", which equals schemaPrefix.
            // With an unprefixed root, schemaPrefix is ":", so every prefixed attribute is
            // checked.
            if (shortName.indexOf(":")!=-1
                && !shortName.substring(shortName.indexOf(":")).equals(schemaPrefix))
            {
              //Validate short name for IBPM prefixed short name
              if (shortName.substring(shortName.indexOf(":")+1).equals(IBPM_RESERVED_NS))
              {
                Translatable problem=new ModelException(38044);
                problem.setParam(0,xsdFileName);
                ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
                validationMessages.add(validationResult);
                // This continue moves only to the next attribute. The schema itself keeps being
                // checked.
                continue;
              }
              //Validate short name for same short name pointing to different
              // target
              // namespace
              String reservedNameSpace=getReservedNamespaceUriOfPdcs();
              // A short name already bound to a different URI is reported. The same short name
              // with the same URI passes on to the checks below.
              if (shortNameToNamespace.containsKey(shortName))
              {
                if (!((String)shortNameToNamespace.get(shortName)).equals(nameSpace))
                {
                  Translatable problem=new ModelException(38045);
                  problem.setParam(0,nameSpace);
                  problem.setParam(1,shortName.substring(shortName.indexOf(":")+1));
                  problem.setParam(2,xsdFileName);
                  ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
                  validationMessages.add(validationResult);
                  continue;
                }
              }
              //Validating if the namespace is already bound to another short name
              else if (shortNameToNamespace.containsValue(nameSpace))
              {
                Translatable problem=new ModelException(38045);
                problem.setParam(0,nameSpace);
                problem.setParam(1,shortName.substring(shortName.indexOf(":")+1));
                problem.setParam(2,xsdFileName);
                ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
                validationMessages.add(validationResult);
                continue;
              }
              // The "xsd" short name must point to the W3C XML Schema namespace.
              if (shortName.substring(shortName.indexOf(":")).equals(":"+w3NsShortName)
                  && !nameSpace.equals(w3NsUri))
              {
                Translatable problem=new ModelException(38034);
                problem.setParam(0,xsdFileName);
                ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
                validationMessages.add(validationResult);
              }
              else if (nameSpace.startsWith(reservedNameSpace))
              {
                Translatable problem=new ModelException(38046);
                problem.setParam(0,xsdFileName);
                ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
                validationMessages.add(validationResult);
              }
              else
              {
                addValue=true;
                shortNameToNamespace.put(shortName,nameSpace);
              }
            }
          }
        }
        // The target namespace counts as seen only when this schema added at least one short name.
        // Only such schemas trigger the duplicate check above.
        if (addValue)
        {
          //Adding to hashtable of valid tns-XSD mapping
          validTnsToXSDFileName.put(targetNamespace,xsdFileName);
        }
      }
      catch (Exception e)
      {
        Translatable problem=new ServerOperationFailed(38023,e);
        ValidationResult validationResult=new ValidationResultImpl(
                        "File : Schema : "+xsdFileName,1,problem);
        validationMessages.add(validationResult);
      }
    }

    // Every target namespace must be bound to a short name in some schema. The map was filled
    // before the empty check, so an empty target namespace is tested here too. For duplicates, the
    // file name of the last one read is reported.
    Set keySet=tnsToXSDFileName.keySet();
    Iterator itr=keySet.iterator();
    while (itr.hasNext())
    {
      String tns=(String)itr.next();
      if (!shortNameToNamespace.containsValue(tns))
      {
        String xsdFileName=(String)tnsToXSDFileName.get(tns);
        Translatable problem=new ServerOperationFailed(38047);
        problem.setParam(0,tns);
        problem.setParam(1,xsdFileName);
        ValidationResult validationResult=new ValidationResultImpl("File : Schema : "+xsdFileName,1,problem);
        validationMessages.add(validationResult);
      }
    }
    dLog.prn(5,"validateTargetNamespaceAndShortNames(): Completed");
  }

  /**
   * <p>
   * Checks if the UDA is complex
   * </p>
   * 
   * @param typeName
   *          the UDA type name
   * @return <code>True</code> is UDA type name is complex else
   *         <code>False</code>
   */
  public static boolean checkForComplexDataTypeName(String typeName)
  {
    // A name is complex when it contains "#" or "@". For example, "Order#urn:po" is complex and
    // "STRING" is not. typeName must not be null.
    if (typeName.indexOf("#")==-1 && typeName.indexOf("@")==-1)
    {
      return false;
    }
    return true;
  }

  /**
   * Performs base validation on the typeName and returns true/false depending on whether typeName represents complex type
   * @param <b>typeName</b>
   * @return true/false depending on whether the given typeName is complex type name
   * @throws ModelInternalException
   */
  public static boolean validateComplexDataTypeName(String typeName) throws ModelInternalException
  {
    boolean isComplexUDA = checkForComplexDataTypeName(typeName);
    // Only complex names are limited to 256 characters; simple names pass here with no length
    // check.
    if (isComplexUDA && typeName.length()>256)
    {
       ModelInternalException sof=new ModelInternalException(18043);
       sof.setParam(0,"ibpm18043.param.45");
       sof.setParam(1,typeName);
       sof.setParam(2,Integer.toString(256));
       Log.println(0,"ComplexUDAHelper: validateComplexDataTypeName(String): "+sof);
       throw sof;
    }
    return isComplexUDA;
  }

  /**
   * <p>
   * Return the Short Name (key) against the the Namespace (value). e.g.
   * < xsd:schema xmlns:xsd="anyURI" > In this case "xsd" will be the short
   * name and "anyURI" is the namespace.
   * </p>
   * 
   * @return Map of the small name against the Namespace.
   */
  public static Map getShortNameCacheForApplication(String appId) throws ServerOperationFailed
  {
    Map shortNameToNamespace=new HashMap();
    String xsdFile=null;
    dLog.prn(5,"getShortNameCacheForApplication(): Started");
    // Schemas are read from the configured application root. appId appears only in the log line.
    if(SystemEnvironment.vApplicationRoot==null)
    {
        ServerOperationFailed sof = new ServerOperationFailed(38033);
        throw sof;
    }
    try
    {
      ComplexDataTypeSchemaStruct[] cdtsStruct=getSchemasFromApplication(SystemEnvironment.vApplicationRoot);
      Document xsd=null;
      for (int index=0;index < cdtsStruct.length;index++)
      {
        xsdFile=cdtsStruct[index].getSchema();
        try
        {
          xsd=DOMUtils.convertStringToDocument(xsdFile,false,true);
        }
        catch (Exception e)
        {
          throw new ModelException(23011,e);
        }
        Element root=xsd.getDocumentElement();
        NamedNodeMap attributes=root.getAttributes();
        //get the prefix associated with the schema element
        String schemaPrefix=root.getPrefix();
        if (schemaPrefix==null)
        {
          schemaPrefix="";
        }
        schemaPrefix=":"+schemaPrefix;
        for (int i=0;i < attributes.getLength();i++)
        {
          Node dummy=attributes.item(i);
          String shortName=dummy.getNodeName();
          // This uses the same own-prefix skip as the validation. Keys stay as full attribute
          // names such as "xmlns:po". A later schema overwrites an earlier entry with the same
          // key.
          if (shortName.indexOf(":")!=-1
              && !shortName.substring(shortName.indexOf(":")).equals(schemaPrefix))
          {
            String nameSpace=dummy.getNodeValue();
            shortNameToNamespace.put(shortName,nameSpace);
          }
        }
      }
    }
    catch (Exception e)
    {
      ServerOperationFailed sof=new ServerOperationFailed(21066,e);
      throw sof;
    }
    dLog.prn(5,"getShortNameCacheForApplication("+appId+"): Completed");
    return (shortNameToNamespace);
  }

  /**
   * <p>
   * Get the reserved Namespace URI for PDCS nodes. This URI will be
   * same for a particular server.
   * </p>
   * 
   * @return String The Namespace URI for PDCS.
   */
  private static String getReservedNamespaceUriOfPdcs()
  {
    String hostname=null;
    String protocol="http";
    try
    {
      hostname=InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      hostname="localhost";
    }
    // This is the same base that getTargetNameSpace builds, without the plan id. It falls back to
    // "localhost" when the local host name cannot be resolved.
    return protocol+":"+"/"+"/"+hostname+":"+IBPM_PORT+"/"+"console"+"/"+"procDef";
  }

  /**
   * @param shortNameCache
   *          Map of short names and namespaces
   * @param namespace
   *          String representation of namespace represented by a short name
   * @return short name corresponding to namespace supplied
   */
  public static String getShortNameForNamespace(Map shortNameCache, String namespace)
  {
    String requiredShortName=null;
    Set keySet=shortNameCache.keySet();
    Iterator itr=keySet.iterator();
    while (itr.hasNext())
    {
      String shortName=(String)itr.next();
      String tns=(String)shortNameCache.get(shortName);
      if (namespace.equals(tns))
      {
        // This strips everything up to the first colon, so "xmlns:po" gives "po". The first match
        // in map iteration order is returned. The result is null when no short name maps to the
        // namespace.
        requiredShortName=shortName.substring(shortName.indexOf(":")+1);
        break;
      }
    }
    return requiredShortName;
  }

  /**
   * <p>
   * Check the supplied UDA type name is one of the valid complex UDA type
   * in the process definition.
   * </p>
   * 
   * @param complexDataTypeDefNames
   * @param complexDataTypeName
   * @return <code>True</code> is UDA type name is complex else
   *         <code>False</code>
   */
  public static boolean checkComplexDataTypeName(String[] complexDataTypeDefNames, String complexDataTypeName)
  {
    for (int i=0;i < complexDataTypeDefNames.length;i++)
    {
      if (complexDataTypeName.equals(complexDataTypeDefNames[i]))
        return true;
    }
    return false;
  }

  /**
   * <p>
   * Checks if the UDA is complex
   * </p>
   * 
   * @param nvs
   *          structure containing name/value pair
   * @return <code>True</code> is the udaTypeName is a complex else
   *         <code>False</code>
   */
  public static boolean checkForComplexDataTypeName(NameValueStruct nvs)
  {
    // A null or blank complex type name counts as not complex.
    if (nvs.getComplexDataTypeName()!=null && nvs.getComplexDataTypeName().trim().length() > 0)
    {
      if (checkForComplexDataTypeName(nvs.getComplexDataTypeName()))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * <p>
   * Modify udaValue to include wrap with default root tag name
   * </p>
   * 
   * @param udaValue
   *          UDA Document
   * @return String modified UDA value (wrapped with default root tag name)
   */
  public static String modifyUdaValue(String udaValue)
  {
    if (udaValue!=null)
    {
      udaValue=removeXMLHeader(udaValue);
      StringBuffer sb=new StringBuffer();
      // Null passes through unwrapped. Any header is removed first so it does not end up inside
      // the root tag.
      sb.append(DEFAULT_ROOT_TAG_OPEN).append(udaValue).append(DEFAULT_ROOT_TAG_CLOSE);
      return sb.toString();
    }
    return udaValue;
  }

  /**
   * <p>
   * Prefix the search xpath with the default root tag name
   * </p>
   * 
   * @param xPath
   * @return prefixed XPATH
   */
  public static String modifyXPath(String xPath)
  {
    if (xPath!=null && xPath.trim().length() > 0)
    {
      if(xPath.equals("/"))
        xPath+="*";
      xPath=XPATH_SEARCH_PREFIX+xPath;
    }
    return xPath;
  }

  /**
   * <p>
   * Remove the xml header tag.
   * </p>
   * 
   * @param udaValue
   * @return String <?.....?> part removed UDA value
   */
  private static String removeXMLHeader(String udaValue)
  {
    if (udaValue.indexOf("?>")!=-1)
    {
      // The last "?>" is used, so a header and any processing instructions before it are all
      // removed. For example, "<?xml version="1.0"?><a/>" becomes "<a/>".
      udaValue=udaValue.substring(udaValue.lastIndexOf("?>")+2);
    }
    return udaValue;
  }

  /** Removes the namespace prefixes and namespace declarations from the uda value.
   * The result is wrapped in the default root tag.
   * 
   * @param udaValue the string uda value
   * @return the uda value without namespace prefixes
   * @throws Exception if the uda could not be internalized
   */
  public static String internalizeUdaValue(String udaValue)
    throws Exception
  {
    // Null or blank values are returned as given, without the root tag.
    if (udaValue==null || "".equals(udaValue.trim()))
    {
      return udaValue;
    }
    String internalizedUdaValue=null;
    try
    {
      Document srcDoc=convertUdaValueToDom(udaValue);
      Document dstDoc=DOMUtils.createDocument(ComplexUDAHelper.DEFAULT_ROOT_TAG_NAME);
      internalize(srcDoc.getDocumentElement(), dstDoc.getDocumentElement());
      internalizedUdaValue=XDataHelper.convertDocToUdaValue(DEFAULT_ROOT_TAG_NAME,dstDoc);
    }
    catch (Exception e)
    {
      ModelException sof=new ModelException(38090,e);
      throw sof;
    }
    return internalizedUdaValue;
  }

  /** Converts the UDA value string into a DOM document. The <?.....?> part gets removed, and
   * the udaValue tag is wrapped to the string.
   * then the string is converted to a DOM document
   * @return a DOM document representing the uda value
   */
  private static Document convertUdaValueToDom(String udaValue)
  throws Exception
  {
    udaValue=removeXMLHeader(udaValue).trim();
    // Wrapping gives the document a single root, so values with several top-level elements still
    // parse. For example, "<a/><b/>" becomes "<udaValue><a/><b/></udaValue>".
    udaValue=DEFAULT_ROOT_TAG_OPEN + udaValue + DEFAULT_ROOT_TAG_CLOSE;
    try
    {
      return DOMUtils.convertStringToDocument(udaValue,false,false);
    }
    catch (Exception e)
    {
      throw new ModelException(23011,e);
    }

  }

  public static String removeDefaultRootTag(String udaValue)
  {
    if (udaValue == null || udaValue.trim().length() < 1)
    {
      return udaValue;
    }
    udaValue=removeXMLHeader(udaValue);
    int startIndex=udaValue.indexOf(DEFAULT_ROOT_TAG_OPEN);
    if (startIndex==-1)
    { //if tag is not found, may be it has xmlns
      // This accepts "<udaValue " with attributes such as xmlns, and then the empty form
      // "<udaValue/>".
      startIndex=udaValue.indexOf(DEFAULT_ROOT_TAG_OPEN.substring(0,DEFAULT_ROOT_TAG_OPEN.length()-1)+" ");
      if (startIndex==-1)
      { //may be its a blank node i.e. <udaValue/>
        startIndex=udaValue.indexOf(DEFAULT_ROOT_TAG_OPEN.substring(0,DEFAULT_ROOT_TAG_OPEN.length()-1)+"/"+xml_close_tag);
      }
    }
    udaValue=udaValue.substring(udaValue.indexOf(">",startIndex)+1);
    int endIndex=udaValue.lastIndexOf(DEFAULT_ROOT_TAG_CLOSE);
    // The empty form "<udaValue/>" leaves nothing after its '>' and has no closing tag, so an
    // empty string comes back.
    if (endIndex==-1 && udaValue.trim().length() < 1)
    {
      return udaValue;
    }
    else
    {
      return udaValue.substring(0,endIndex).trim();
    }
  }

  /**
   * <p>
   * Process the ShortNameMap and creates a new map with
   * "NameSpaceURI" as the key and "shortName" as the value
   * </p>
   * 
   * @param shortNameMap
   * @return modified ShortName Map
   */
  private static Map processShortNameMap(Map shortNameMap)
  {
    Map newMap=new HashMap();
    Iterator iterator=shortNameMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String shortName=(String)iterator.next();
      Object namespaceUri=shortNameMap.get(shortName);
      //Strip "xmlns:" part
      shortName=shortName.substring("xmlns:".length());
      newMap.put(namespaceUri,shortName);
    }
    return newMap;
  }

  /**
   * Recursively copies the document from src to dst.  It also removes namespace prefixes
   * defined for element tags
   * @param src
   * @param dst
   * @throws Exception
   */
  private static void internalize(Node src, Node dst)
    throws Exception
  {
    Document doc=dst.getOwnerDocument();
    for (Node child=src.getFirstChild(); child!=null; child=child.getNextSibling())
    {
      // Only element and text nodes are copied. Comments, CDATA sections and processing
      // instructions are left out of the result.
      switch (child.getNodeType())
      {
        case Node.ELEMENT_NODE:
        {
          // A plain non-namespace element is created with the prefix stripped. For example,
          // "po:Order" becomes "Order".
          Element elem=doc.createElement(getLocalName(child.getNodeName()));
          dst.appendChild(elem);

          NamedNodeMap attrs=child.getAttributes();
          for (int i=0; i<attrs.getLength(); i++)
          {
            Node attr=attrs.item(i);
            String aname=attr.getNodeName();
            // Namespace declarations and xml:/xsi: attributes are dropped. Any other prefixed
            // attribute keeps only its local name.
            if (!aname.equals("xmlns:xsi")
                && !aname.equals("xmlns")
                && !aname.startsWith("xmlns:")
                && !aname.startsWith("xml:")
                && !aname.startsWith("xsi:"))
            {
              elem.setAttribute(getLocalName(aname), attr.getNodeValue());
            }
          }

          internalize(child, elem);
          break;
        }
        case Node.TEXT_NODE:
        {
          dst.appendChild(doc.createTextNode(child.getNodeValue()));
          break;
        }
      }
    }
  }

  public static String externalizeUdaValue(String udaId, String udaTypeName, String udaValue, Map shortNameMap, XPathGenerator xmlSchemas)
    throws Exception
  {
    // Null or blank values are returned unchanged.
    if (udaValue==null || "".equals(udaValue.trim()))
    {
      return udaValue;
    }
    Document srcDoc=XDataHelper.convertUdaValueToDoc(udaId,udaValue);
    Document dstDoc=DOMUtils.createDocument(udaId);
    externalize(srcDoc.getDocumentElement(), dstDoc.getDocumentElement(), udaTypeName, shortNameMap, xmlSchemas);
    return XDataHelper.convertDocToUdaValue(udaId, dstDoc);
  }

  public static void externalize(Node src, Node dst, String udaTypeName, Map shortNameMap, XPathGenerator xmlSchemas)
    throws Exception
  {
    Map namespaces=processShortNameMap(shortNameMap);

    // The type name must resolve in the loaded schemas; otherwise nothing is converted.
    XsdType xsdType=xmlSchemas.getXsdType(udaTypeName);
    if (xsdType==null)
    {
      ModelException me=new ModelException(38095);
      me.setParam(0, udaTypeName);
      throw me;
    }

    externalizeChild(src, dst, xsdType, namespaces, null);
  }

  private static void externalizeChild(Node src, Node dst, XsdType xsdType, Map namespaces, Map usedPrefixes)
    throws Exception
  {
    Document doc=dst.getOwnerDocument();
    for (Node child=src.getFirstChild(); child!=null; child=child.getNextSibling())
    {
      switch (child.getNodeType())
      {
        case Node.ELEMENT_NODE:
        {
          // Nested calls share the caller's map, so prefixes used deep in the tree are declared on
          // their top-level ancestor.
          Map used=usedPrefixes;
          if (used==null)
          {
            used=new HashMap();
          }

          String lname=getLocalName(child.getNodeName());
          // Every element in the value must be declared by its parent's schema type. An unknown
          // local name aborts the whole conversion.
          XsdType childType=xsdType.getElement(lname);
          if (childType==null)
          {
            ModelException me=new ModelException(38096);
            me.setParam(0, lname);
            me.setParam(1, xsdType.getName());
            throw me;
          }
          Element elem=doc.createElement(getExternalizedName(childType, namespaces, used));
          dst.appendChild(elem);

          NamedNodeMap attrs=child.getAttributes();
          for (int i=0; i<attrs.getLength(); i++)
          {
            Node attr=attrs.item(i);
            String aname=attr.getNodeName();
            // Prefixed attributes, including xmlns:* and xsi:*, are copied as they are, with no
            // schema lookup. Only unprefixed attributes must be declared on the element's type.
            if (aname.indexOf(':')!=-1)
            {
              elem.setAttribute(aname, attr.getNodeValue());
            }
            else
            {
              XsdType typ=childType.getAttribute(aname);
              if (typ==null)
              {
                ModelException me=new ModelException(38096);
                me.setParam(0, aname);
                me.setParam(1, xsdType.getName());
                throw me;
              }
              elem.setAttribute(getExternalizedName(typ, namespaces, used), attr.getNodeValue());
            }
          }

          externalizeChild(child, elem, childType, namespaces, used);

          // Only a top-level call passes null, so only top-level elements get namespace
          // declarations. The map collects every prefix used in the element's subtree, and each
          // one is declared once on that element. For example, <po:Order> holding <po:Item> gets a
          // single xmlns:po declaration, placed on Order.
          if (usedPrefixes==null)
          {
            Iterator it=used.keySet().iterator();
            while (it.hasNext())
            {
              String prefix=(String)it.next();
              String namespaceURI=(String)used.get(prefix);
              elem.setAttribute("xmlns:"+prefix, namespaceURI);
            }
          }

          break;
        }
        case Node.TEXT_NODE:
        {
          dst.appendChild(doc.createTextNode(child.getNodeValue()));
          break;
        }
      }
    }
  }

  private static String getExternalizedName(XsdType xsdType, Map namespaces, Map usedPrefixes)
    throws Exception
  {
    String namespaceURI=xsdType.getNamespaceURI();
    // An empty namespace means the name is unqualified. It is returned without a prefix, and
    // nothing is added to the used prefixes.
    if (namespaceURI.length()==0)
    {
      return xsdType.getLocalName();
    }
    String prefix=(String)namespaces.get(namespaceURI);
    if (prefix==null)
    {
      ModelException me=new ModelException(38097);
      me.setParam(0, namespaceURI);
      me.setParam(1, xsdType.getName());
      throw me;
    }
    // This records the prefix so the top-level element declares it. For example, a type in
    // namespace U that maps to "po" gives "po:Item" and the entry po -> U.
    usedPrefixes.put(prefix, namespaceURI);
    return prefix+':'+xsdType.getLocalName();
  }

  private static String getLocalName(String name)
  {
    int idx=name.indexOf(':');
    if (idx==-1)
    {
      return name;
    }
    return name.substring(idx+1);
  }

  /**
   * This method splits the passed in value into several values
   * based on the child nodes of udaValue.
   * 
   * @param value
   * @return matching nodes
   * @throws Exception
   */
  public static NodeIterator getNodesFromValue(String value) throws Exception
  {
    if (value==null)
    {
      throw new ModelException(30303);
    }
    value=modifyUdaValue(value);
    // Each top-level element of the value becomes one node of the iterator.
    String srcXPath=ComplexUDAHelper.modifyXPath("/");
    Document valueDoc=DOMUtils.convertStringToDocument(value,false,false);
    return XPathAPI.selectNodeIterator(valueDoc,srcXPath);
  }

  public static List validateApplication(File appBarFile, String applicationName, List CDTSchStr)
                  throws ModelException
  {
    Map schemasToValidate=new HashMap();
    List validationMessages=new ArrayList();
    try
    {
      boolean isDirectory=appBarFile.isDirectory();
      if (isDirectory)
      {
        File schemaFolder=ComplexUDAHelper.getSchemaLocation(appBarFile.getCanonicalPath());
        if (!schemaFolder.exists())
        {
          // An application without a schema folder yields an empty list and no error.
          return validationMessages;
        }
        getSchemasFromDirectory(schemaFolder,CDTSchStr,validationMessages,schemasToValidate);
      }
      else
      {
        populateSchemaMap(appBarFile,validationMessages,schemasToValidate);
      }
      if (schemasToValidate.isEmpty()) // ie no schemas are there.
      {
        return validationMessages;
      }
      // Import checks run before the namespace checks, and both add to the same list.
      checkForImportsInSchema(schemasToValidate,applicationName,isDirectory,validationMessages);
      validateTargetNamespaceAndShortNames(schemasToValidate,validationMessages);
      return validationMessages;
    }
    catch (Exception e)
    {
      ModelException me=new ModelException(38028,e);
      me.setParam(0,applicationName);
      throw me;
    }
  }

  /**
   * Retrieves schema files from the given Bar file.
   * 
   * @param appBarFile
   * @param validationMessages
   * @param schemas
   *          Map of schema file name to schema contents
   * @throws Exception
   */
  private static void populateSchemaMap(File appBarFile, List validationMessages, Map schemas) throws Exception
  {
    String appBarFileName=appBarFile.getName();
    String appBarFileExtension="";
    if (appBarFileName.indexOf(".")!=-1)
    {
      // The extension runs from the first dot. "app.bar" passes, while "app.v1.bar" gives
      // ".v1.bar" and is refused.
      appBarFileExtension=appBarFileName.substring(appBarFileName.indexOf("."));
    }
    if (!appBarFileExtension.equals(_barFileExtension) && !appBarFileExtension.equals(_zipFileExtension))
    {
      ModelException me=new ModelException(18418);
      me.setParam(0,appBarFile.getAbsolutePath());
      throw me;
    }

    ZipFile zipFile=new ZipFile(appBarFile.getAbsoluteFile());
    Enumeration entries=zipFile.entries();
    while (entries.hasMoreElements())
    {
      ZipEntry zipEntry=(ZipEntry)entries.nextElement();
      String fileName=zipEntry.getName();
      String schemaFolder=fileName.replace('\\','/');
      // Only entries directly under a top-level "schema" folder match. For example, "schema/a.xsd"
      // gives "schema", while "a.xsd" and "x/schema/a.xsd" do not match.
      if (schemaFolder.indexOf('/') > 0)
      {
        schemaFolder=schemaFolder.substring(0,schemaFolder.lastIndexOf('/'));
      }
      if (schemaFolder.equals(_schema)
          && fileName.toLowerCase().endsWith(_schemaFileIdentifier))
      {
        // ZipEntry.getSize returns -1 when the size is unknown, so such entries are skipped along
        // with empty ones.
        long size=zipEntry.getSize();
        if (size > 0)
        {
          try
          {
            Document doc=DOMUtils.parseXMLInputStream(zipFile.getInputStream(zipEntry));
            String newFileName=fileName.replace('\\','/');
            // Archive schemas are keyed by bare file name, not by path.
            newFileName=newFileName.substring(newFileName.lastIndexOf("/")+1);
            schemas.put(newFileName,DOMUtils.convertDomToString(doc));
          }
          catch (Exception e)
          {
            Translatable sof=new ModelException(21066,e);
            ValidationResult validationResult=new ValidationResultImpl(
                            "File : Schema : "+fileName,1,sof);
            validationMessages.add(validationResult);
          }
        }
      }
    }
    zipFile.close();
  }

  /**
   * <p>
   * Used to get all schemas under the given application root folder
   * as a file array.
   * </p>
   * 
   * @param schemaDir
   *          The directory that holds the schemas
   * @return Array of schema Files found in the application
   */
  public static File[] getSchemaFiles(File schemaDir)
  {
    if (schemaDir!=null && schemaDir.isDirectory())
    {
      FileFilter filefilter=new FileFilter()
      {
        public boolean accept(File file)
        {
          // Only plain files ending in ".xsd", in any case, are listed; subfolders are not
          // searched.
          if (!file.isDirectory())
          {
            return (file.getName().toLowerCase().endsWith(_schemaFileIdentifier));
          }
          return false;
        }
      };
      return schemaDir.listFiles(filefilter);
    }
    return new File[0];
  }

  /**
   * <p>
   * Used to check the imports/includes referred in the schema.
   * For schemas taken from a folder, the folder of each import/include
   * location must match the folder of the schema itself. For schemas
   * taken from an archive, any import/include location with a path is
   * reported.
   * </p>
   * 
   * @param schemasToValidate
   *          Map of schema file name to schema contents
   * @param appId
   *          The application Id
   * @param isDirectory
   *          indicates schemaFiles were taken from folder
   * @param validationMessages
   *          Stores the list of messages that occurred when certain
   *          params were encountered.
   * @throws Exception
   */
  private static void checkForImportsInSchema(Map schemasToValidate, String appId, boolean isDirectory,
                  List validationMessages) throws Exception
  {
    Set keySet=schemasToValidate.keySet();
    Iterator iterator=keySet.iterator();
    while (iterator.hasNext())
    {
      String fileName=(String)iterator.next();
      String schemaFile=(String)schemasToValidate.get(fileName);
      fileName=fileName.replace('\\','/');
      // Empty schema content is not checked for imports.
      if (schemaFile.trim().length() > 0)
      {
        Document schema=DOMUtils.convertStringToDocument(schemaFile,false,false);
        Element rootElement=schema.getDocumentElement();
        Enumeration enumerate=DOMUtils.getChildElements(rootElement);
        int j=0;
        while (enumerate.hasMoreElements())
        {
          Element child=(Element)enumerate.nextElement();
          //check for Schema Import/Includes
          if (DOMUtils.getLocalName(child).equals(_import)
              || DOMUtils.getLocalName(child).equals(_include))
          {
            String schemaLocation=child.getAttribute(_schemaLocation);
            schemaLocation=schemaLocation.replace('\\','/');
            schemaLocation=schemaLocation.toLowerCase();
            // Locations without a slash are never reported. For an archive, any location with a
            // path is reported.
            if (schemaLocation.lastIndexOf('/') != -1)
            {
              if (isDirectory)
              {
                // For example, for schema "C:/app/schema/a.xsd" the folder is "C:/app/schema/". A
                // location "../other/b.xsd" gives "../other/", which is a different File, so it is
                // reported. The location is lowercased before the comparison; the schema path is
                // not.
                int lastIndex=fileName.lastIndexOf("/");
                String folderPath=fileName.substring(0,lastIndex+1);
                schemaLocation=schemaLocation.substring(0,schemaLocation.lastIndexOf('/') + 1);
                if (!(new File(schemaLocation).equals(new File(folderPath))))
                {
                  File file=new File(fileName);
                  Translatable problem=new ModelException(38050);
                  problem.setParam(0,child.getAttribute(_schemaLocation));
                  problem.setParam(1,file.getName());
                  ValidationResult validationResult=new ValidationResultImpl(
                                  "File : Schema : "+fileName,1,problem);
                  validationMessages.add(validationResult);
                }
              }
              else
              {
                Translatable problem=new ModelException(38072);
                problem.setParam(0,child.getAttribute(_schemaLocation));
                problem.setParam(1,fileName);
                ValidationResult validationResult=new ValidationResultImpl(
                                "File : Schema : "+fileName,1,problem);
                validationMessages.add(validationResult);
              }
            }
          }
          j++;
        }
      }
    }
  }
}
