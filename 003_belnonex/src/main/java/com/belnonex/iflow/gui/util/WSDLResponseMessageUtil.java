/*
 * Turns a WSDL operation's response message into XPath candidates for the GUI.
 * getGlobalElementTypesForResponseMessage reads the WSDL and walks service, port, port type and
 * operation, keeping only the names held in the WSDLOperationRequisite. Each element part of the
 * matching output message becomes a "local#namespace" string. getWSDLXPaths loads the WSDL's
 * schemas under Basic authentication and has XPathGenerator expand each of those strings. It then
 * prefixes every result with the SOAP envelope header. Failures in that path are logged and give
 * empty or partial lists rather than exceptions.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.schema.SchemasAnalyzer;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.XPathGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * WSDLのレスポンスのグローバルな要素を<br>
 * 取得するためのユーティリティクラスです｡
 *
 */
public class WSDLResponseMessageUtil {

    /**
     * Shared catalog; it must stay above ENVELOPE_BODY_HEADER, because static initializers run in
     * textual order and the header lookup uses it.
     */
    private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    private static final String ENVELOPE_BODY_HEADER = msgCat.getMsg("SOAP_ENVELOPE_HEADER");

    /*=================================================================*/
    /*                       Public Method                             */
    /*=================================================================*/

    /**
     * WSDLオペレーションからグローバルな要素のレスポンスメッセージのタイプを<br>
     * 取得します｡<br>
     * WSDLオペレーションへのパスは以下になります｡<br>
     * WSDL -> service -> port -> portType -> operation<br>
     *
     * @param requisite
     *             インターフェースとそのオペレーションを含むWSDLへのパスと<br>
     *             そのオペレーション名等が設定された
     *             {@link WSDLOperationRequisite} クラス<br>
     * @return WSDLオペレーションのレスポンスメッセージの要素の全てのタイプ<br>
     * @throws Exception
     *             全ての例外<br>
     *
     */
    public static List getGlobalElementTypesForResponseMessage(
            WSDLOperationRequisite requisite) throws Exception {
        // An empty URL returns an empty list before any read is attempted; only a null URL reaches
        // validate and its ModelException.
        if (requisite.getWSDLUrl().length() == 0) {
            return new ArrayList();
        }
        Definition definition = getDefinition(requisite.getWSDLUrl());
        Map services = definition.getServices();
        if (services == null) {
            return new ArrayList();
        }
        return checkService(requisite, services, definition);
    }

    /*=================================================================*/
    /*                       Private Method                            */
    /*=================================================================*/

    private static List checkService(WSDLOperationRequisite requisite,
            Map services, Definition definition) throws Exception {

        // One list collects names across every matching service and port, and nothing removes
        // duplicates. Two ports bound to the same matching port type add the same names twice.
        List types = new ArrayList();
        for (Iterator serviceIte = services.values().iterator(); serviceIte
                .hasNext();) {
            Service service = (Service) serviceIte.next();
            // Services are matched by the local part of their QName against
            // requisite.getService(); the namespace is ignored.
            if (!isServiceOfUserSpecified(requisite, service)) {
                continue;
            }
            Map ports = service.getPorts();
            if (ports == null) {
                continue;
            }
            checkPort(requisite, types, ports, definition);
        }
        return types;
    }

    private static void checkPort(WSDLOperationRequisite requisite,
            List types, Map ports, Definition definition) throws Exception {

        for (Iterator portIte = ports.values().iterator(); portIte.hasNext();) {
            Port port = (Port) portIte.next();
            // A port whose port type does not match yields an empty operation list, so the port is
            // skipped without a separate check.
            checkOperation(requisite, types, getOperationsList(requisite, port),
                    definition);
        }
    }

    private static void checkOperation(WSDLOperationRequisite requisite,
            List types, List operations, Definition definition)
            throws Exception {

        for (Iterator operationIte = operations.iterator(); operationIte
                .hasNext();) {

            Operation operation = (Operation) operationIte.next();
            // Operations are matched by exact, case-sensitive name, so overloaded operations with
            // the same name are all collected.
            if (!isOperationOfUserSpecified(requisite, operation)) {
                continue;
            }
            Map parts = getPartMap(requisite, operation, definition);
            if (parts == null) {
                continue;
            }
            getTypesFromPart(types, operation, parts);
        }
    }

    private static Map getPartMap(WSDLOperationRequisite requisite,
            Operation operation, Definition definition) {

        // Only the output message is examined, and it is looked up again in the definition by
        // QName. A QName that the definition does not resolve skips the operation.
        QName messageQName = operation.getOutput().getMessage().getQName();
        if (messageQName == null) {
            return null;
        }
        Message message = definition.getMessage(messageQName);
        if (message == null) {
            return null;
        }
        return message.getParts();
    }

    private static void getTypesFromPart(List types, Operation operation,
            Map parts) {

        for (Iterator partIte = parts.values().iterator(); partIte.hasNext();) {

            Part part = (Part) partIte.next();
            // Parts declared with a type attribute rather than an element have a null element name
            // and are dropped here, so only global elements are reported.
            addGlobalElement(types, part.getElementName());
        }
    }

    private static void addGlobalElement(List types, QName elementName) {
        if (elementName != null) {
            types.add(createTypeName(elementName));
        }
    }

    private static String createTypeName(QName elementName) {

        // For example, element GetResult in namespace urn:demo becomes "GetResult#urn:demo". An
        // element with no namespace gives "GetResult#".
        return elementName.getLocalPart() + '#' + elementName.getNamespaceURI();
    }

    private static List getOperationsList(WSDLOperationRequisite requisite,
            Port port) {

        PortType portType = port.getBinding().getPortType();
        // The requisite's port value is compared with the port type's local name, not with the
        // name of the wsdl:port itself.
        if (!isPortOfUserSpecified(requisite, portType)) {
            return new ArrayList();
        }
        return portType.getOperations();
    }

    private static boolean isServiceOfUserSpecified(WSDLOperationRequisite req,
            Service service) {

        return (service.getQName() != null)
                && (service.getQName().getLocalPart().equals(req.getService()));
    }

    private static boolean isOperationOfUserSpecified(
            WSDLOperationRequisite req, Operation operation) {

        return (operation.getName() != null)
                && (operation.getName().equals(req.getOperation()));
    }

    private static boolean isPortOfUserSpecified(WSDLOperationRequisite req,
            PortType portType) {

        return (portType.getQName() != null)
                && (portType.getQName().getLocalPart().equals(req.getPort()));
    }

   /**
    * WSDLDefinitionを取得します｡
    * <br>
    * @param wsdlUrl 解析対象WSDLへのパス<br>
    * @return WSDLDefinition (wsdl4j) <br>
    * @throws ModelException wsdlUrlがnullの場合や取得に失敗した場合<br>
    */
   private static Definition getDefinition(String wsdlUrl)
                                    throws ModelException, Exception{
       // Order matters: the null check comes first, then the read, then the null-result check.
       // Each check throws a ModelException carrying wsdlUrl as parameter 0.
       validate(wsdlUrl);
       Definition def = WSDLReaderUtil.readWSDL(wsdlUrl);
       validateDefinition(wsdlUrl, def);
       return def;
   }

   /**
    * 引数wsdlUrlがnullの場合、例外をスローします｡<br>
    * @param wsdlUrl 解析対象WSDLへのパス<br>
    * @throws ModelException wsdlUrlがnullの場合<br>
    */
   private static void validate(String wsdlUrl)
   throws ModelException {

       if (wsdlUrl == null){
           ModelException e = new ModelException(22106);
           e.setParam(0,  wsdlUrl);
           throw e;
       }
   }

   /**
    * WSDLDefinition取得に失敗した場合例外をスローします｡<br>
    * @param wsdlUrl 解析対象WSDLへのパス<br>
    * @param rtnDef 取得結果のWSDLDefinition<br>
    * @throws ModelException rtnDefがnullの場合<br>
    */
   private static void validateDefinition(String wsdlUrl, Definition rtnDef)
   throws ModelException {

       if (rtnDef == null){
           ModelException e = new ModelException(22107);
           e.setParam(0, wsdlUrl);
           throw e;
       }
   }
   
   /**
    * WSDLから生成するXPath候補リストを取得する<br>
    * @return XPath候補リスト
    */
   public static List getWSDLXPaths(WSDLOperationRequisite requisite) {
       List<String> typeList = getGlobalTypeListFromOperationName(requisite);
       // When no response element types are found, the method returns early, so the schemas are
       // never fetched.
       if(typeList.size() == 0)
    	   return new ArrayList<String>();
       List<String> xpaths = getXPaths(typeList, changeDocumentToXmlObject(requisite));
       // The XPaths keep the order of the type list, and each type's paths stay grouped together.
       return addEnvelopeHeader(xpaths);
   }

   /**
    * WSDLのOperation要素からタイプのリストを取得する<br>
    * 取得に失敗した場合は空のタイプリストを返却する<br>
    * @return タイプのリスト
    */
   private static List<String> getGlobalTypeListFromOperationName(WSDLOperationRequisite requisite) {
       List<String> typeList = null;
       try {
           // Any exception, including the ModelExceptions from validation, is logged and turned
           // into an empty list. Callers therefore cannot tell a failure from an operation with no
           // element parts.
           typeList = getGlobalElementTypesForResponseMessage(requisite);
       } catch (Exception e) {
           Log.printStack(0, e);
           typeList = new ArrayList<String>();
       }
       return typeList;
   }

   /**
    * Basic認証用のAuthenticatorを設定します。<br>
    * @throws Exception 例外
    */
   static private void setAuthenticatorProvider()
                       throws Exception {

       HTTPBasicAuthUtil list = HTTPBasicAuthUtil.getInstance();
       // The authenticator built from the HTTPBasicAuthUtil singleton's current username and
       // password is installed before each schema fetch, so credential changes take effect on the
       // next call.
       SchemasAnalyzer.setAuthenticatorProvider(new MyAuthenticator(
               list.getUsername(), list.getPassword()));
   }

   /**
    * WSDLのURLが空の場合は空のリストを返却し、<br>
    * それ以外はWSDLから取得したスキーマのリストを返却する｡<br>
    * @return スキーマのリスト
    */
   private static List changeDocumentToXmlObject(WSDLOperationRequisite requisite) {
       // Mirrors the empty-URL guard of the public method, so an empty URL never reaches
       // SchemasAnalyzer.
       if (requisite.getWSDLUrl().length() == 0) {
           return new ArrayList();
       }
       return getSchemasByWSDLUrl(requisite);
   }

   /**
    *
    * WSDLURLからSchemaを取得
    */
   private static List getSchemasByWSDLUrl(WSDLOperationRequisite requisite) {

       List xmObject = new ArrayList();
       try {
           setAuthenticatorProvider();
           Map map = SchemasAnalyzer.getSchemasPossibility(requisite.getWSDLUrl());
           // The add runs in the loop's update clause, once per map entry. If a cast or call fails
           // mid-loop, the schemas already added are kept and returned.
           for (Iterator i = map.entrySet().iterator(); i.hasNext(); xmObject
                   .add((SchemaDocument) ((SchemasAnalyzer.SchemaObject) ((Map.Entry) i.next())
                           .getValue()).getXmlObject()));
       } catch (Exception e) {
           Log.printStack(0, e);
       }
       return xmObject;
   }

   /**
    * XPath作成<br>
    *
    * @param targetTypes 対象のタイプ<br>
    * @param schemas スキーマ<br>
    * @return XPathリスト<br>
    */
   private static List getXPaths(List targetTypes, List schemas) {

       List xpaths = new ArrayList();
       // All schemas are handed to the generator together, so a type can be resolved from any of
       // them.
       XmlObject[] xmlObjects = (XmlObject[]) schemas.toArray(new XmlObject[schemas.size()]);
       for (Iterator iter = targetTypes.iterator(); iter.hasNext();) {
           try {
               // A new generator is created for each type, and the iterator is advanced inside the
               // try. A failure loses only that type's paths, and the loop continues with the next
               // type.
               xpaths.addAll(new XPathGenerator().getXPathsFromXmlObjects(xmlObjects, (String) iter
                       .next()));
           } catch (Exception e) {
               MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
               Log.println(0, msgCat.getMsg("xpathcandidate.dont.create") + e);
           }
       }
       return xpaths;
   }

   private static List addEnvelopeHeader(List xpaths) {

	   List newXpaths = new ArrayList();
	   for (Iterator i = xpaths.iterator(); i.hasNext();) {

		   // This is plain string concatenation with no separator inserted. The header text from
		   // the catalog must therefore join correctly with each generated path.
		   newXpaths.add(ENVELOPE_BODY_HEADER + (String) i.next());
	   }
	   return newXpaths;
   }

}
