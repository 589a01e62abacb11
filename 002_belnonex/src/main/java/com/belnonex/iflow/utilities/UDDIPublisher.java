package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.WfxmlAddressUtil;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Description;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.InstanceParms;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;

/**
 * This utility is used to publish iFlow BPM service into a UDDI server.
 *
 */
public class UDDIPublisher implements Serializable
{
	private static final long serialVersionUID = 1L;

	//wsdlLocation types
	public static final int IBPM_CLI_WSDL = 0;
	public static final int IBPM_WFXML_REGISTRY_WSDL = 1;
	public static final int IBPM_WFXML_PD_WSDL = 2;


	/**
	 * Shared by all instances; every trace call in this class logs at level 2.
	 */
	private static DebugLog dLog = new DebugLog("UDDIPublisher");

	/**
	 * Always the constructor arguments, even when UDDI credentials come from settings; setWSDLUrl
	 * appends them as u and p query parameters to this server's WSDL URLs.
	 */
	private String bpmUserName = "";
	private String bpmPassword = "";

	/**
	 * Used only for the single get_authToken call in the constructor.
	 */
	private String uddiUserName = "";
	private String uddiPassword = "";
	/**
	 * The tenant name is part of the "_wfxml/<tenant>/service/..." URL patterns matched during
	 * sync and of the factory addresses built by getPlanFactoryAddress; the two-argument
	 * constructor uses -1 and "Default".
	 */
	private long tenantId;
	private String tenantName = "";

	/**
	 * After construction holds only the first entry of a comma-separated list.
	 */
	private String inquiryUrl = "";
	private String publishUrl = "";

	private UDDIProxy uddiProxy;

	/**
	 * Obtained once in the constructor; its auth info string is passed to every save_ and delete_
	 * call, and nothing here requests a new one.
	 */
	private AuthToken authToken;

	/**
	 * The WSDL URL exactly as the caller gave it, without appended credentials; it becomes the
	 * overview URL of published tModels and binding instance details.
	 */
	private String _wsdlUrl = "";
	/**
	 * Parsed document of the most recent setWSDLUrl call; the publish helpers and the tModel
	 * delete helpers read its services and target namespace.
	 */
	private Definition def = null;

	/**
	 * Name of the registry business every service is saved under; resolved to a business key by
	 * getBusinessInfo.
	 */
	private String businessEntityName = null;

	/**
	 * Each tModel key below is paired with a key name to build KeyedReferences; publishing and the
	 * find or delete queries must use the same pairs, or lookups will not match what was saved.
	 */
	private static final String WSDL_TYPE_TMODELKEY = "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457";
	private static final String WSDL_TYPE_KEYNAME = "WSDL type";

	/**
	 * Used with three different key names; the sync and deleteService code also looks for this key
	 * to recover the namespace reference of an existing service.
	 */
	private static final String NAMESPACE_TMODELKEY = "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824";
	private static final String PORTTYPE_NAMESPACE_KEYNAME = "portType namespace";
	private static final String BINDING_NAMESPACE_KEYNAME = "binding namespace";
	private static final String SERVICE_NAMESPACE_KEYNAME = "service namespace";

	/**
	 * A binding tModel stores the portType tModel key under this reference, linking the two
	 * tModels.
	 */
	private static final String PORTTYPE_REFERENCE_TMODELKEY = "uuid:082b0851-25d8-303c-b332-f24a6d53e38e";
	private static final String PORTTYPE_REFERENCE_KEYNAME = "portType reference";

	/**
	 * Used with the value "wsdlSpec" on binding tModels.
	 */
	private static final String UDDI_TYPES_TMODELKEY = "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4";
	private static final String UDDI_TYPES_KEYNAME = "uddi-org:types";

	/**
	 * Protocol and transport references are added only to binding tModels, not to portType
	 * tModels.
	 */
	private static final String SOAP_PROTOCOL_TMODELKEY = "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865";
	private static final String SOAP_PROTOCOL_KEYNAME = "SOAP protocol";
	private static final String SOAP_PROTOCOL_KEYVALUE = "uuid:aa254698-93de-3870-8df3-a5c075d64a0e";

	private static final String HTTP_TRANSPORT_TMODELKEY = "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099";
	private static final String HTTP_TRANSPORT_KEYNAME = "HTTP transport";
	private static final String HTTP_TRANSPORT_KEYVALUE = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";

	/**
	 * Carries the WSDL service's local name in the service category bag.
	 */
	private static final String SERVICE_LOCAL_NAME_TMODELKEY = "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6";
	private static final String SERVICE_LOCAL_NAME_KEYNAME = "service local name";

	/**
	 * getBPMKeyedReference puts this value under the categorization key below; sync and
	 * deleteService accept a service as one of this class's only when a reference has exactly that
	 * pair, compared ignoring case.
	 */
	private static final String IBPM_TMODEL_KEY = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";
	private static final String BPM_WEB_SERVICE_TMODEL_NAME = "BPM Web Service";
	private static final String JADE_WS_CATEGORIZATION_TMODEL_KEY = "uuid:2dafcee0-8991-11d9-8457-f2038ed2fcd0";


	/**
	 * Constructor UDDIPublisher
	 *
	 */
	public UDDIPublisher(String userId, String pwd, long tenantId, String tenantName) throws Exception
	{
		// Authenticate and get a authentication token
		this.tenantId = tenantId;
		// Tenant settings decide the UDDI credentials and URLs; the caller's credentials are kept
		// separately for building WSDL URLs.
		this.tenantName = tenantName;

		// A non-empty configured UDDI publisher name takes precedence; otherwise the caller's user
		// and password serve both for the registry and for the BPM URLs.
		if (TenantEnvironment.getUDDIPublisherUserName(tenantId).length() > 0)
		{
			this.uddiUserName = TenantEnvironment.getUDDIPublisherUserName(tenantId);
			this.uddiPassword = TenantEnvironment.getUDDIPublisherPassword(tenantId);
		}
		else
		{
			this.uddiUserName = userId;
			this.uddiPassword = pwd;
		}

		bpmUserName = userId;
		bpmPassword = pwd;

		publishUrl = TenantEnvironment.getUddiPublishURL(tenantId); //publish URL must be a single URL.
		inquiryUrl = TenantEnvironment.getUddiInquiryURL(tenantId); //inquiry URL could contain multiple URL.

		// The inquiryUrl could be multiple URL, we choose the first one.
		int idx = inquiryUrl.indexOf(",");
		if (idx != -1)
		{
			inquiryUrl = inquiryUrl.substring(0, idx);
		}

		// Must name an existing business in the registry, or every publish and lookup later throws
		// ModelException 23073.
		this.businessEntityName = TenantEnvironment.getUddiBusinessName(tenantId);

		// Inquiry URL serves find_ and get_ calls, publish URL serves save_ and delete_ calls.
		uddiProxy = new UDDIProxy();
		uddiProxy.setInquiryURL(inquiryUrl);
		uddiProxy.setPublishURL(publishUrl);

		// Contacts the registry; a failed login propagates out of the constructor, so no instance
		// exists without a token.
		authToken = uddiProxy.get_authToken(uddiUserName, uddiPassword);
	}
	  
	/**
	 * Constructor UDDIPublisher
	 *
	 */
	public UDDIPublisher(String userId, String pwd) throws Exception
	{
	    // Non-tenant variant: the same steps as the tenant constructor, but settings come from
	    // SystemEnvironment.
	    this.tenantId = -1;
	    this.tenantName = "Default";
	    // Authenticate and get a authentication token

	    if(SystemEnvironment.vUddiPublisherUserName.length() > 0)
	    {
	        this.uddiUserName = SystemEnvironment.vUddiPublisherUserName;
	        this.uddiPassword = SystemEnvironment.vUddiPublisherPassword;
	    }
	    else
	    {
	        this.uddiUserName = userId ;
	        this.uddiPassword = pwd ;
	    }

	    bpmUserName = userId;
	    bpmPassword = pwd;

	    publishUrl = SystemEnvironment.vUddiPublishURL;

	    // May hold several comma-separated URLs; only the first is kept below.
	    inquiryUrl = SystemEnvironment.vUddiInquiryURL;

	    //          publish URL must be a single URL.
	    //          inquiry URL could contain multiple URL.

	    // The inquiryUrl could be multiple URL, we choose the first one.
	    int idx = inquiryUrl.indexOf(",");
	    if (idx != -1)
	    {
	        inquiryUrl = inquiryUrl.substring(0, idx);
	    }

	    this.businessEntityName = SystemEnvironment.vUddiBusinessName;

	    uddiProxy = new UDDIProxy();
	    uddiProxy.setInquiryURL(inquiryUrl);
	    uddiProxy.setPublishURL(publishUrl);

	    // As in the tenant constructor, a login failure aborts construction.
	    authToken = uddiProxy.get_authToken(uddiUserName, uddiPassword);

    }

	/**
	 * Name actually used to log into the registry, which may differ from the caller's name.
	 */
	public String getUDDIUserName()
	{
		return this.uddiUserName;
	}

	/**
	 * Always the user name passed to the constructor.
	 */
	public String getBPMUserName()
	{
		return this.bpmUserName;
	}


	/**
	 * Get the WSDL.
	 */
	private void parseWSDL(String url) throws Exception
	{
		// A fresh factory and reader are made on each call; turning verbose off keeps the reader
		// from printing progress messages.
		WSDLFactory wsdlFactory = WSDLFactory.newInstance();
		WSDLReader reader = wsdlFactory.newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		// With a null context URI the URL is read on its own; if the reader throws, the exception
		// propagates and def keeps its previous value.
		def = reader.readWSDL(null, url);

		// The URL may carry the password appended by setWSDLUrl, so the value after "&p=" is cut
		// out before the URL goes into the exception message; for "...?wsdl=true&u=bob&p=pw1&x=2"
		// the text "pw1" is removed, leaving "&p=&x=2".
		if (def == null)
		{
			String urlWithoutPwd = url;
			int start = url.indexOf("&p=");

			if (start != -1)
			{
				start += 3;
				int end = url.indexOf("&", start);

				String pwd = end == -1 ? url.substring(start) : url.substring(start, end);

				urlWithoutPwd = url.replace(pwd, "");
			}

			throw new ModelException(23072L, urlWithoutPwd);
		}
	}

	/**
	 * Publish service.
	 */
	private void publishService(KeyedReference nameKR) throws Exception
	{
		// WSDL services keyed by QName; a document without services publishes nothing.
		Map map = def.getServices();

		if (map == null)
		{
			return;
		}

		// The business is resolved before any save, so a missing business fails the call before
		// anything is written.
		BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);

		if (businesssInfo == null)
		{
			throw new ModelException(23073L, businessEntityName);
		}

		// One registry service, and then its binding templates, is saved per WSDL service.
		for (Iterator valueIterator = map.keySet().iterator(); valueIterator.hasNext();)
		{
			QName name = (QName) valueIterator.next();
			Service service = (Service) map.get(name);

			dLog.prn(2, "Found service : " + service.getQName().getLocalPart());

			BusinessService businessService = new BusinessService();
			Name sName = new Name(service.getQName().getLocalPart());
			businessService.setDefaultName(sName);
			// An empty service key makes save_service create a new entry rather than update an
			// existing one.
			businessService.setServiceKey("");

			Vector descriptions = new Vector();
			Description description = new Description();
			String defaultDesc = "";

			if (service.getDocumentationElement() != null)
			{
				defaultDesc = DOMUtils.textValueOf(service.getDocumentationElement(), true);
			}

			// Blank or missing documentation falls back to message 10623, and to a fixed English
			// text when that message is absent.
			if (defaultDesc == null || defaultDesc.trim().length() == 0)
			{
				defaultDesc = ErrorMessage.getInstance().getString(10623);

				if (defaultDesc == null)
				{
					defaultDesc = "Interstage Business Process Manager generated webservice";
				}
			}

			description.setText(defaultDesc);
			description.setLang("en-US");
			descriptions.add(description);
			businessService.setDescriptionVector(descriptions);
			businessService.setBusinessKey(businesssInfo.getBusinessKey());

			//  categoryBag
			CategoryBag categoryBag = new CategoryBag();
			categoryBag.add(nameKR);

			KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME, "service", WSDL_TYPE_TMODELKEY);
			categoryBag.add(wsdlEntityTypeKR);

			//  xml:local name
			KeyedReference xmlLocalNameKR =
			    new KeyedReference(SERVICE_LOCAL_NAME_KEYNAME, service.getQName().getLocalPart(), SERVICE_LOCAL_NAME_TMODELKEY);
			categoryBag.add(xmlLocalNameKR);

			KeyedReference spTypeKR = getBPMKeyedReference();
			categoryBag.add(spTypeKR);

			businessService.setCategoryBag(categoryBag);

			// Saved empty here; binding templates are saved afterwards because they need the
			// service key assigned by the registry.
			BindingTemplates bindingTemplates = new BindingTemplates();
			businessService.setBindingTemplates(bindingTemplates);

			Vector services = new Vector();
			services.add(businessService);

			ServiceDetail serviceDetail = uddiProxy.save_service(authToken.getAuthInfoString(), services);

			// The key is read from the first service of the response, which holds the single
			// service sent.
			String serviceKey = ((BusinessService) serviceDetail.getBusinessServiceVector().elementAt(0)).getServiceKey();

			//Save binding template ...
			publishBindingTemplate(service, serviceKey, nameKR);
		}
	}

	/**
	 * Publish binding template.
	 */
	private void publishBindingTemplate(Service service, String serviceKeyRef, KeyedReference nameKR) throws Exception
	{
		// Ports keyed by port name; a service without a port map gets no binding templates.
		Map map = service.getPorts();

		if (map == null)
		{
			return;
		}

		for (Iterator valueIterator = map.keySet().iterator(); valueIterator.hasNext();)
		{
			String name = (String) valueIterator.next();
			Port port = (Port) map.get(name);

			dLog.prn(2, "Found Port : " + port.getName());

			BindingTemplate bindingTemplate = new BindingTemplate();
			// Links the template to the service saved just before.
			bindingTemplate.setServiceKey(serviceKeyRef);

			// Set Binding Description
			if (port.getDocumentationElement() != null)
			{
				bindingTemplate.setDefaultDescriptionString(DOMUtils.textValueOf(port.getDocumentationElement(), true));
			}

			// Set AccessPoint information
			ExtensibilityElement extEle = (ExtensibilityElement) port.getExtensibilityElements().get(0);

			AccessPoint accessPoint = new AccessPoint(((SOAPAddress) extEle).getLocationURI(), "http");
			bindingTemplate.setAccessPoint(accessPoint);

			TModelInstanceDetails tModelInstanceDetails = new TModelInstanceDetails();

			// Publish PortType tModel
			String portTypeRef = publishPortTypeTModel(port.getBinding().getPortType(), nameKR);

			TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo(portTypeRef);
			tModelInstanceInfo.setDefaultDescriptionString("WSDL portType");
			tModelInstanceDetails.add(tModelInstanceInfo);

			// Publish Binding tModel
			String bindingRef = publishBindingTModel(port.getBinding(), portTypeRef, nameKR);
			tModelInstanceInfo = new TModelInstanceInfo(bindingRef);
			tModelInstanceInfo.setDefaultDescriptionString("WSDL binding");

			//instanceDetails
			InstanceDetails instanceDetails = new InstanceDetails();
			InstanceParms instanceParms = new InstanceParms(port.getName());
			instanceDetails.setInstanceParms(instanceParms);
			tModelInstanceInfo.setInstanceDetails(instanceDetails);

			//overviewDoc
			OverviewDoc overviewDoc = new OverviewDoc();
			overviewDoc.setOverviewURL(_wsdlUrl);
			instanceDetails.setOverviewDoc(overviewDoc);

			tModelInstanceDetails.add(tModelInstanceInfo);
			bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);

			Vector bindingTemplates = new Vector();
			bindingTemplates.add(bindingTemplate);

			// One save_binding call per port; ports already handled stay registered if a later
			// port fails.
			BindingDetail bindingDetail = uddiProxy.save_binding(authToken.getAuthInfoString(), bindingTemplates);

			bindingTemplates = bindingDetail.getBindingTemplateVector();

			bindingTemplate = (BindingTemplate) bindingTemplates.elementAt(0);
		}
	}

	/**
	 * Publish binding TModel.
	 */
	private String publishBindingTModel(Binding binding, String portTypeRef, KeyedReference nameKR) throws Exception
	{
		// No binding means no tModel, and null is returned as the key.
		if (binding == null)
		{
			return null;
		}

		TModel tModel = new TModel();
		// Empty key again asks the registry to create a new tModel.
		tModel.setTModelKey("");
		tModel.setName(binding.getQName().getLocalPart());

		if (binding.getDocumentationElement() != null)
		{
			tModel.setDefaultDescriptionString(DOMUtils.textValueOf(binding.getDocumentationElement(), true));
		}

		OverviewDoc overviewDoc = new OverviewDoc();
		overviewDoc.setOverviewURL(_wsdlUrl);
		tModel.setOverviewDoc(overviewDoc);

		IdentifierBag identifierBag = new IdentifierBag();
		identifierBag.add(nameKR);
		tModel.setIdentifierBag(identifierBag);

		// A newly built TModel may not have a category bag yet, hence the null check.
		CategoryBag categoryBag = tModel.getCategoryBag();

		if (categoryBag == null)
		{
			categoryBag = new CategoryBag();
		}

		KeyedReference spTypeKR = getBPMKeyedReference();
		categoryBag.add(spTypeKR);

		// wsdlEntityType
		//  This is a binding.
		KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME, "binding", WSDL_TYPE_TMODELKEY);
		categoryBag.add(wsdlEntityTypeKR);

		//  namespace of the wsdl file
		String namespaceName = def.getTargetNamespace();

		if (namespaceName != null && namespaceName.length() > 0)
		{
			KeyedReference xmlNamespaceKR = new KeyedReference(BINDING_NAMESPACE_KEYNAME, namespaceName, NAMESPACE_TMODELKEY);
			categoryBag.add(xmlNamespaceKR);
		}

		//  PortType reference
		KeyedReference wsdlPortTypeReferenceKR = new KeyedReference(PORTTYPE_REFERENCE_KEYNAME, portTypeRef, PORTTYPE_REFERENCE_TMODELKEY);
		categoryBag.add(wsdlPortTypeReferenceKR);

		//  uddi-org:types
		KeyedReference wsdlSpecKR = new KeyedReference(UDDI_TYPES_KEYNAME, "wsdlSpec", UDDI_TYPES_TMODELKEY);
		categoryBag.add(wsdlSpecKR);

		KeyedReference protocolKR = new KeyedReference(SOAP_PROTOCOL_KEYNAME, SOAP_PROTOCOL_KEYVALUE, SOAP_PROTOCOL_TMODELKEY);
		categoryBag.add(protocolKR);

		KeyedReference transportKR = new KeyedReference(HTTP_TRANSPORT_KEYNAME, HTTP_TRANSPORT_KEYVALUE, HTTP_TRANSPORT_TMODELKEY);
		categoryBag.add(transportKR);

		tModel.setCategoryBag(categoryBag);

		Vector tModels = new Vector();
		tModels.add(tModel);
		TModelDetail tModelDetail = uddiProxy.save_tModel(authToken.getAuthInfoString(), tModels);

		// Returns the key the registry assigned to the single tModel sent.
		return ((TModel) tModelDetail.getTModelVector().elementAt(0)).getTModelKey();
	}

	/**
	 * Publish PortType TModel.
	 */
	private String publishPortTypeTModel(PortType portType, KeyedReference nameKR) throws Exception
	{
		// Same structure as publishBindingTModel, without the portType reference, the wsdlSpec
		// type and the protocol and transport references.
		if (portType == null)
		{
			return null;
		}

		TModel tModel = new TModel();
		tModel.setTModelKey("");
		tModel.setName(portType.getQName().getLocalPart());

		if (portType.getDocumentationElement() != null)
		{
			tModel.setDefaultDescriptionString(DOMUtils.textValueOf(portType.getDocumentationElement(), true));
		}

		OverviewDoc overviewDoc = new OverviewDoc();
		overviewDoc.setOverviewURL(_wsdlUrl);
		tModel.setOverviewDoc(overviewDoc);

		IdentifierBag identifierBag = new IdentifierBag();
		identifierBag.add(nameKR);
		tModel.setIdentifierBag(identifierBag);

		CategoryBag categoryBag = tModel.getCategoryBag();

		if (categoryBag == null)
		{
			categoryBag = new CategoryBag();
		}

		KeyedReference spTypeKR = getBPMKeyedReference();
		categoryBag.add(spTypeKR);

		//  wsdlEntityType
		KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME, "portType", WSDL_TYPE_TMODELKEY);
		categoryBag.add(wsdlEntityTypeKR);

		//  namespace of the wsdl file
		String namespaceName = def.getTargetNamespace();

		if (namespaceName != null && namespaceName.length() > 0)
		{
			KeyedReference xmlNamespaceKR = new KeyedReference(PORTTYPE_NAMESPACE_KEYNAME, namespaceName, NAMESPACE_TMODELKEY);
			categoryBag.add(xmlNamespaceKR);
		}

		tModel.setCategoryBag(categoryBag);

		Vector tModels = new Vector();
		tModels.add(tModel);

		// The returned key is what publishBindingTemplate records in the template and the binding
		// tModel.
		TModelDetail tModelDetail = uddiProxy.save_tModel(authToken.getAuthInfoString(), tModels);

		return ((TModel) tModelDetail.getTModelVector().elementAt(0)).getTModelKey();
	}

	/**
	 * get Business info.
	 */
	private BusinessInfo getBusinessInfo(String busEntityName) throws Exception
	{
		// Null or blank names return null; every caller turns that into ModelException 23073.
		if (busEntityName == null || busEntityName.trim().length() == 0)
		{
			return null;
		}

		BusinessList businesslist = null;
		Vector nameVector = new Vector();
		nameVector.add(new Name(busEntityName));

		// Exact name matching narrows the registry's answer to the configured name.
		FindQualifiers qualifiers = getFindQualifiers();
		businesslist = uddiProxy.find_business(nameVector, null, null, null, null, qualifiers, 0);

		Vector businessInfoVector = businesslist.getBusinessInfos().getBusinessInfoVector();

		for (int i = 0; i < businessInfoVector.size(); i++)
		{
			BusinessInfo businessinfo = (BusinessInfo) businessInfoVector.elementAt(i);

			// Only need to match the first one
			if (businessinfo.getNameString().startsWith(busEntityName))
			{
				return businessinfo;
			}
    	}

    	return null;
    }

    /**
	 * Get all BPM services matching the given service name.
	 */
    public Vector getAllBPMServices(String serviceName) throws Exception
    {
		dLog.prn(2, "getAllBPMServices(): Started");

		// Unlike the publish path, this lookup throws when the business is missing instead of
		// returning an empty result.
		BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);

		if (businesssInfo == null)
		{
			throw new ModelException(23073L, businessEntityName);
		}

		Vector serviceNames = new Vector();
		// No find qualifiers are passed in the call below, so a pattern such as
		// "%Factory_Service%" is matched by the registry's default name rules rather than exactly.
		Name sName = new Name(serviceName);
		serviceNames.add(sName);
		CategoryBag categoryBag = new CategoryBag();

		KeyedReference spTypeKR = getBPMKeyedReference();
		categoryBag.add(spTypeKR);

		// Restricted to this business and to services carrying the category reference, so services
		// published by other tools are not returned.
		ServiceList serviceList = uddiProxy.find_service(businesssInfo.getBusinessKey(), serviceNames, categoryBag, null, null, 0);

		// Get all service keys
	    Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
		// Returns a Vector of ServiceInfo entries; it may be empty.
		dLog.prn(2, "getAllBPMServices(): Completed");
		return serviceInfoVector;
	}

	/**
	 * Synchronised UDDI services with server.
	 */
	public void syncUpServices(ProcessDefinitionStruct[] availablePds) throws Exception
	{
		dLog.prn(2, "syncUpServices(): Started");

		// Get service like "%Factory_Service%"
		Vector bpmServices = getAllBPMServices("%Factory_Service%");

		for (int i = 0; i < bpmServices.size(); i++)
		{
			ServiceInfo serviceInfo = (ServiceInfo) bpmServices.elementAt(i);

			if (!isProcDefAvailableForService(serviceInfo, availablePds))
			{
				try
				{
					deleteService(serviceInfo);
				}
				catch (Exception e)
				{
					// A failed deletion is logged and the loop moves on to the next service.
					dLog.prnEx(e, "syncUpServices: ");
				}
			}
		}

		dLog.prn(2, "syncUpServices(): Completed");
	}

	/**
	 * Synchronised UDDI services with server.
	 */
	public void syncUpServices(WorkflowApplicationStruct[] availableApps) throws Exception
	{
		dLog.prn(2, "syncUpServices(): Started");
		// Get service like "%Registry_Service%"
		Vector bpmServices = getAllBPMServices("%Registry_Service%");

		for (int i = 0; i < bpmServices.size(); i++)
		{
			ServiceInfo serviceInfo = (ServiceInfo) bpmServices.elementAt(i);

			if (!isApplicationAvailableForService(serviceInfo, availableApps))
			{
				try
				{
					deleteService(serviceInfo);
				}
				catch (Exception e)
				{
					// Failures are logged per service so one bad entry does not stop the sync.
					dLog.prnEx(e, "syncUpServices: ");
				}
			}
		}

		dLog.prn(2, "syncUpServices(): Completed");
	}

	/**
	 * Whether service access point is for available procedure definition.
	 */
	private boolean isProcDefAvailableForService(ServiceInfo serviceInfo, ProcessDefinitionStruct[] pdsList) throws Exception
	{
		// Returns true as soon as one process definition matches the name and version parsed from
		// the service's namespace reference.
		boolean isPart = false;

		for (int i = 0; i < pdsList.length; i++)
		{
			ProcessDefinitionStruct pd = pdsList[i];
			String serviceKey = serviceInfo.getServiceKey();

			// The service detail is fetched inside the loop, once per definition; the parsed name
			// and version depend only on the service.
			ServiceDetail serviceDetail = uddiProxy.get_serviceDetail(serviceKey);

			Vector bsv = serviceDetail.getBusinessServiceVector();

			String serverBaseUrl = BaseSystemEnvironment.vServerBaseURL;
			String pdName = "";
			String pdVersion = "";

			if (bsv.size() > 0)
			{
				BusinessService bs = (BusinessService) bsv.elementAt(0); // Should have one and only one BusinessService
				CategoryBag cb = bs.getCategoryBag();
				Vector refVect = cb.getKeyedReferenceVector();
				Enumeration en = refVect.elements();
				String value = "";
				KeyedReference kr = null;

				while (en.hasMoreElements())
				{
					kr = (KeyedReference) en.nextElement();

					// Takes the first namespace reference whose value contains this server's base
					// URL; if none does, value stays empty and nothing can match.
					if (kr.getTModelKey().equalsIgnoreCase(NAMESPACE_TMODELKEY) && kr.getKeyValue().indexOf(serverBaseUrl) != -1)
					{
						value = kr.getKeyValue();
						break;
					}
				}

				en = refVect.elements();

				while (en.hasMoreElements())
				{
					kr = (KeyedReference) en.nextElement();

					// Only a service carrying the category reference is parsed. Example with
					// tenant "Default" and value
					// ".../_wfxml/Default/service/dOrder+Plan/v1.0?wsdl=true": pdName becomes
					// "Order+Plan" (text up to the next "/") and pdVersion "1.0" (text between
					// "/v" and "?").
					if (kr.getTModelKey().equalsIgnoreCase(JADE_WS_CATEGORIZATION_TMODEL_KEY) && kr.getKeyValue().equalsIgnoreCase(IBPM_TMODEL_KEY))
					{
						// Verfy the service is iFlow BPM, not Registry Server
						String urlPart = "_wfxml/" + tenantName + "/service/d";
						int stIdx = value.indexOf(urlPart);

						if (stIdx != -1)
						{
							// Get its plan name
							int endIdx = value.indexOf("/", stIdx + urlPart.length());

							if (endIdx != -1)
							{
								pdName = value.substring(stIdx + urlPart.length(), endIdx);
							}

							// Get its plan version
							stIdx = value.indexOf("/v", endIdx);

							if (stIdx != -1)
							{
								endIdx = value.indexOf("?", stIdx);

								if (endIdx != -1)
								{
									pdVersion = value.substring(stIdx + 2, endIdx);
								}
							}
						}

						break;
					}
				}
			}

			// Encoded procedure name in URL
			String encodedPdName = URLEncoder.encode(pd.label, "UTF-8");
			String versionNo = pd.majorVersion + "." + pd.minorVersion;

			// Name compared exactly, version ignoring case.
			if (encodedPdName.equals(pdName) && versionNo.equalsIgnoreCase(pdVersion))
			{
				isPart = true;

				break;
			}
		}

		return isPart;
	 }

	/**
	 * Whether service access point is for available workflow application.
	 */
	private boolean isApplicationAvailableForService(ServiceInfo serviceInfo, WorkflowApplicationStruct[] appList) throws Exception
	{
		// A service counts as available if it points at the plain registry WSDL or its appId
		// parameter equals one of the given applications.
		boolean isPart = false;
		String appId = "";
		String serviceKey = serviceInfo.getServiceKey();
		ServiceDetail serviceDetail = uddiProxy.get_serviceDetail(serviceKey);
		Vector bsv = serviceDetail.getBusinessServiceVector();
		String serverBaseUrl = BaseSystemEnvironment.vServerBaseURL;

		if (bsv.size() > 0)
		{
			BusinessService bs = (BusinessService) bsv.elementAt(0); // Should have one and only one BusinessService
			CategoryBag cb = bs.getCategoryBag();
			Vector refVect = cb.getKeyedReferenceVector();
			Enumeration en = refVect.elements();
			String value = "";
			KeyedReference kr = null;

			while (en.hasMoreElements())
			{
				kr = (KeyedReference) en.nextElement();

				// The first namespace reference containing this server's base URL supplies the
				// value parsed below.
				if (kr.getTModelKey().equalsIgnoreCase(NAMESPACE_TMODELKEY) && kr.getKeyValue().indexOf(serverBaseUrl) != -1)
				{
					value = kr.getKeyValue();
					break;
				}
			}

			en = refVect.elements();

			while (en.hasMoreElements())
			{
				kr = (KeyedReference) en.nextElement();

				if (kr.getTModelKey().equalsIgnoreCase(JADE_WS_CATEGORIZATION_TMODEL_KEY) && kr.getKeyValue().equalsIgnoreCase(IBPM_TMODEL_KEY))
				{
					// Verfy the service is iFlow BPM Registry Server
					String urlPart = "_wfxml/" + tenantName + "/service/registry?wsdl=true";
					int stIdx = value.indexOf(urlPart);

					if (stIdx != -1)
					{
						isPart = true;
					}
					else
					{
						// For ".../_wfxml/Default/service/registry?appId=app1&wsdl=true" the text
						// "app1" between "appId=" and the next "&" is taken; without a following
						// "&" appId stays empty.
						urlPart = "_wfxml/" + tenantName + "/service/registry?appId=";
						stIdx = value.indexOf(urlPart);

						if (stIdx != -1)
						{
							// Get apps ID
							int endIdx = value.indexOf("&", stIdx + urlPart.length());

							if (endIdx != -1)
							{
								appId = value.substring(stIdx + urlPart.length(), endIdx);
							}
						}
					}

					break;
				}
			}
		}

		// Skipped entirely when the registry WSDL case already set isPart.
		for (int i = 0; i < appList.length && !isPart; i++)
		{
			WorkflowApplicationStruct wfApp = appList[i];
			// Application ids are URL-encoded before comparison because the parsed id is taken
			// from a URL.
			String encodedAppId = URLEncoder.encode(wfApp.getApplicationId(), "UTF-8");

			if (encodedAppId.equals(appId))
			{
				isPart = true;

				break;
			}
		}

		return isPart;
	}

	/**
	 * Get keyed reference.
	 */
	private KeyedReference getKeyedReference(String wsdlUrl)
	{
		// This reference is the nameKR that ties all entries published from one URL together;
		// lookups and deletes must rebuild it from the same URL.
		return new KeyedReference(SERVICE_NAMESPACE_KEYNAME, wsdlUrl, NAMESPACE_TMODELKEY);
	}

	/**
	 * Get keyed reference.
	 */
	private KeyedReference getKeyedReference(ProcessDefinitionStruct pds, String appId) throws Exception
	{
		// Uses the plan factory address, not the WSDL URL, as the namespace value; publishProcDef
		// tags entries this way.
		String url = getPlanFactoryAddress(pds, appId);

		return new KeyedReference(SERVICE_NAMESPACE_KEYNAME, url, NAMESPACE_TMODELKEY);
	}

	/**
	 * Get iFlow keyed reference.
	 */
	private KeyedReference getBPMKeyedReference()
	{
		// Same fixed reference is attached to every service and tModel this class saves, and is
		// searched for during lookup and sync.
		return new KeyedReference(BPM_WEB_SERVICE_TMODEL_NAME, IBPM_TMODEL_KEY, JADE_WS_CATEGORIZATION_TMODEL_KEY);
	}

	/**
	 * Publish WSDL.
	 */
	public void publishWSDL(String wsdlURL) throws Exception
	{
		dLog.prn(2, "publishWSDL(" + wsdlURL + "): Started");

		// Null or empty URLs are ignored silently.
		if (wsdlURL == null || wsdlURL.length() == 0)
		{
			return;
		}

		// Must run first: it sets def and _wsdlUrl, which publishService and its helpers read.
		setWSDLUrl(wsdlURL);
		// Entries are tagged with the WSDL URL itself as their namespace value.
		publishService(getKeyedReference(wsdlURL));

		dLog.prn(2, "publishWSDL(): Completed");
	}

	/**
	 * Publish WSDL for procedure.
	 */
	public void publishProcDef(ProcessDefinitionStruct pds, String appId) throws Exception
	{
		dLog.prn(2, "publishProcDef(" + pds.label + ", " + pds.processDefinitionId + "): Started");

		// The WSDL address is derived from the factory address of the definition's current
		// version.
		String wsdlURL = getPdWsdlURL(pds, appId);

		if (wsdlURL == null || wsdlURL.length() == 0)
		{
			return;
		}

		setWSDLUrl(wsdlURL);
		// Tagged with the factory address, so isProcDefPublished and unPublishProcDef try that
		// reference as well as the WSDL URL.
		publishService(getKeyedReference(pds, appId));

		dLog.prn(2, "publishProcDef(): Completed");
	}

	/**
	 * UnPublish WSDL.
	 */
	public void unPublishWSDL(String wsdlURL) throws Exception
	{
		dLog.prn(2, "unPublishWSDL(" + wsdlURL + "): Started");

		KeyedReference[] krs = new KeyedReference[1];
		krs[0] = getKeyedReference(wsdlURL);

		if (wsdlURL == null || wsdlURL.length() == 0)
		{
			dLog.prn(2, "unPublishWSDL(): Completed");
			return;
		}

		// The document is parsed again to learn the service, port, binding and portType names to
		// remove.
		setWSDLUrl(wsdlURL);

		if (def == null)
		{
			dLog.prn(2, "unPublishWSDL(): Completed");
			return;
		}

		BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);

		if (businesssInfo == null)
		{
			throw new ModelException(23073L, businessEntityName);
		}

		String businessKey = businesssInfo.getBusinessKey();
		FindQualifiers findQualifiers = getFindQualifiers();

		KeyedReference spTypeKR = getBPMKeyedReference();
		KeyedReference nameKR = getKeyedReference(wsdlURL);
		// Services must carry both the URL reference and the category reference to be found.
		CategoryBag[] categoryBags = new CategoryBag[1];
		categoryBags[0] = new CategoryBag();
		categoryBags[0].add(nameKR);
		categoryBags[0].add(spTypeKR);

		Map map = def.getServices();

		for (Iterator valueIterator = map.keySet().iterator(); valueIterator.hasNext();)
		{
			QName name = (QName) valueIterator.next();
			Service service = (Service) map.get(name);
			Vector serviceNameVector = new Vector();
			serviceNameVector.add(new Name(service.getQName().getLocalPart()));

			// Exact name match on the WSDL service's local name within this business.
			ServiceList serviceList = getServices(businessKey, serviceNameVector, findQualifiers, categoryBags);

			if (serviceList == null)
			{
				continue;
			}

			Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();

			if (serviceInfoVector == null || serviceInfoVector.size() <= 0)
			{
				continue;
			}

			for (Enumeration en = serviceInfoVector.elements(); en.hasMoreElements();)
			{
				ServiceInfo serviceInfo = (ServiceInfo) en.nextElement();

				String serviceKey = serviceInfo.getServiceKey();

				// Start removing all bindingTemplate, binding tmodels and porttype tmodels...
				Vector serviceKeyVector = new Vector();
				serviceKeyVector.add(serviceKey);

				dLog.prn(2, "service key " + serviceKey);

				// Binding templates and their tModels are removed before the service itself.
				deleteTemplateBinding(service, serviceKey, nameKR);
				uddiProxy.delete_service(authToken.getAuthInfoString(), serviceKeyVector);
			}
		}

		dLog.prn(2, "unPublishWSDL(): Completed");
	}

	/**
	 * UnPublish WSDL for procedure.
	 */
	public void unPublishProcDef(ProcessDefinitionStruct pds, String appId) throws Exception
	{
		dLog.prn(
		    2,
		    "unPublishProcDef(" + pds.label + ", " + pds.processDefinitionId + "): Started");

		try
		{
			// The business lookup runs inside the try so a missing business is also logged before
			// it is rethrown.
			BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);

			if (businesssInfo == null)
			{
				throw new ModelException(23073L, businessEntityName);
			}

			FindQualifiers qualifiers = getFindQualifiers();
			String businessKey = businesssInfo.getBusinessKey();
			String procDefAddress = getPlanFactoryAddress(pds, appId);
			String wsdlUrl = WfxmlAddressUtil.getProcessDefinitionWsdlAddress(procDefAddress);

			// Delete service
			int noOfNKR = 2;
			KeyedReference[] nameKeyedReferences = new KeyedReference[noOfNKR];
			nameKeyedReferences[0] = getKeyedReference(pds, appId);
			nameKeyedReferences[1] = getKeyedReference(wsdlUrl);
			CategoryBag[] sCategoryBags = new CategoryBag[noOfNKR];
			IdentifierBag[] identifierBags = new IdentifierBag[noOfNKR];

			for (int i = 0; i < noOfNKR; i++)
			{
				sCategoryBags[i] = new CategoryBag();
				sCategoryBags[i].add(nameKeyedReferences[i]);
				identifierBags[i] = new IdentifierBag();
				// The same references also serve as tModel identifier bags, matching the nameKR
				// publish puts in each tModel's identifier bag.
				identifierBags[i].add(nameKeyedReferences[i]); // for tModel
			}

			// For tModel
			CategoryBag tmCategoryBag = new CategoryBag();

			KeyedReference spTypeKR = getBPMKeyedReference();

			if (spTypeKR != null)
			{
				// Both service queries and the tModel query require the category reference.
				sCategoryBags[0].add(spTypeKR);
				sCategoryBags[1].add(spTypeKR);
				tmCategoryBag.add(spTypeKR);
			}

			// Find Factory Service to get binding Templates
			Vector serviceNameVector = new Vector();
			// For label "Order" the service name searched is "OrderFactory_Service".
			serviceNameVector.add(new Name(pds.label + "Factory_Service"));
			// getServices returns the result of the first bag that finds anything, so services
			// tagged under the second reference are found only when the first finds none.
			ServiceList serviceList = getServices(businessKey, serviceNameVector, qualifiers, sCategoryBags);

			Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();

			if (serviceInfoVector != null && serviceInfoVector.size() > 0)
			{
			    Vector serviceKeyVector = new Vector();

				// Remove services
				for (int i = 0; i < serviceInfoVector.size(); i++)
				{
					ServiceInfo serviceInfo = (ServiceInfo) serviceInfoVector.elementAt(i);
					String serviceKey = serviceInfo.getServiceKey();
					serviceKeyVector.add(serviceKey);

					// Find bindingKeys by ServiceKey
					BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);
					Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();

					// Put all binding keys into binding key vector
					Vector bindingKeysVector = new Vector();

					for (int j = 0; j < bindingTemplateVector.size(); j++)
					{
						BindingTemplate bindingTemplate = (BindingTemplate) bindingTemplateVector.elementAt(j);
						String bindingKey = bindingTemplate.getBindingKey();
						bindingKeysVector.add(bindingKey);
					}

					// Delete binding templates if exist
					if (bindingKeysVector.size() > 0)
					{
						uddiProxy.delete_binding(authToken.getAuthInfoString(), bindingKeysVector);
					}
				}

				//  Delete services
				uddiProxy.delete_service(authToken.getAuthInfoString(), serviceKeyVector);
			}

			// Delete tModels
			TModelList tModelList = null;
			// For label "Order" the pattern is "%OrderFactory_%", searched once per identifier
			// bag.
			String tModelName = "%" + pds.label + "Factory_%";

			for (int i = 0; i < identifierBags.length; i++)
			{
				tModelList = uddiProxy.find_tModel(tModelName, tmCategoryBag, identifierBags[i], null, 0);

				if (tModelList == null)
				{
					continue;
				}

				TModelInfos tModelInfos = tModelList.getTModelInfos();
				Vector tModelInfoVector = tModelInfos.getTModelInfoVector();
				Vector tModelKeyVector = new Vector();

				for (int j = 0; j < tModelInfoVector.size(); j++)
				{
					TModelInfo tModelInfo = (TModelInfo) tModelInfoVector.elementAt(j);
					tModelKeyVector.add(tModelInfo.getTModelKey());
				}

				if (tModelKeyVector.size() > 0)
				{
					uddiProxy.delete_tModel(authToken.getAuthInfoString(), tModelKeyVector);
				}
			}
		}
		catch (Exception e)
		{
			// Logged here, then rethrown unchanged to the caller.
			dLog.prnEx(e, "unPublishProcDef: ");
			throw e;
		}

		dLog.prn(2, "unPublishProcDef(): Completed");
	}

	/**
	 * Delete service in UDDI.
	 */
	private void deleteService(ServiceInfo serviceInfo) throws Exception
	{
		// Removes binding templates, then this class's tModels for the service, then the service
		// itself.
		String serviceKey = serviceInfo.getServiceKey();

		Vector serviceKeyVector = new Vector();
		serviceKeyVector.add(serviceKey);

		FindQualifiers qualifiers = getFindQualifiers();

		// Find bindingKeys by ServiceKey
		BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);
		Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();

		// Put all binding keys into binding key vector
		Vector bindingKeysVector = new Vector();

		for (int j = 0; j < bindingTemplateVector.size(); j++)
		{
			BindingTemplate bindingTemplate = (BindingTemplate) bindingTemplateVector.elementAt(j);
			String bindingKey = bindingTemplate.getBindingKey();
			bindingKeysVector.add(bindingKey);
		}

		// Delete binding templates if exist
		if (bindingKeysVector.size() > 0)
		{
			uddiProxy.delete_binding(authToken.getAuthInfoString(), bindingKeysVector);
		}

		// Get serviceDetail
		ServiceDetail serviceDetail = uddiProxy.get_serviceDetail(serviceKey);
		Vector bsv = serviceDetail.getBusinessServiceVector();

		// Get keyedReferences
	    if (bsv != null && !bsv.isEmpty())
		{
			BusinessService bs = (BusinessService) bsv.elementAt(0);
			Vector keyedReferences = bs.getCategoryBag().getKeyedReferenceVector();
			KeyedReference tempKR = null;
			KeyedReference nameKR = null;
			boolean isIBPMService = false;

			for (int i = 0; i < keyedReferences.size(); i++)
			{
				tempKR = (KeyedReference) keyedReferences.elementAt(i);

				// No break: when several namespace references exist, the last one is used as
				// nameKR.
				if (tempKR.getTModelKey().equalsIgnoreCase(NAMESPACE_TMODELKEY))
				{
					nameKR = tempKR;
				}
				else if (
				    tempKR.getTModelKey().equalsIgnoreCase(JADE_WS_CATEGORIZATION_TMODEL_KEY)
				    && tempKR.getKeyValue().equalsIgnoreCase(IBPM_TMODEL_KEY))
				{
					isIBPMService = true;
				}
			}

			// tModels are removed only for services carrying the category reference and a
			// namespace reference; otherwise just the bindings and the service are deleted.
			if (isIBPMService && nameKR != null)
			{
				String serviceName = bs.getDefaultNameString();

				// Keep only the part before "Factory_"
				int factoryIdx = serviceName.indexOf("Factory_");

				if (factoryIdx >= 0)
				{
					serviceName = serviceName.substring(0, factoryIdx);
				}

				CategoryBag tmCategoryBag = new CategoryBag();
				// The namespace reference goes in both bags, since published tModels carry it in
				// their identifier bag.
				tmCategoryBag.add(nameKR);

				KeyedReference spTypeKR = getBPMKeyedReference();
				if (spTypeKR != null)
				{
					tmCategoryBag.add(spTypeKR);
				}

				IdentifierBag identifierBag = new IdentifierBag();
				identifierBag.add(nameKR); // for tModel

				String tModelName = "%" + serviceName + "Factory_%";

				TModelList tModelList = uddiProxy.find_tModel(tModelName, tmCategoryBag, identifierBag, null, 0);

				if (tModelList != null)
				{
					TModelInfos tModelInfos = tModelList.getTModelInfos();

					Vector tModelInfoVector = tModelInfos.getTModelInfoVector();
					Vector tModelKeyVector = new Vector();

					for (int j = 0; j < tModelInfoVector.size(); j++)
					{
						TModelInfo tModelInfo = (TModelInfo) tModelInfoVector.elementAt(j);
						tModelKeyVector.add(tModelInfo.getTModelKey());
					}

					// Delete tModels
					if (tModelKeyVector.size() > 0)
					{
						uddiProxy.delete_tModel(authToken.getAuthInfoString(), tModelKeyVector);
					}
				}
			}
		}

		// Delete service
		uddiProxy.delete_service(authToken.getAuthInfoString(), serviceKeyVector);
	}

	/**
	 * Delete template binding for procedures
	 */
	private void deleteTemplateBinding(Service service, String serviceKey, KeyedReference nameKR) throws Exception
	{
		FindQualifiers qualifiers = getFindQualifiers();
		// Lists the templates of the service so all their keys can be deleted in one call.
		BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);

		dLog.prn(2, bindingDetail.getBindingTemplateVector().toString());

		if (bindingDetail != null)
		{
			Vector bindingKeysVector = new Vector();

			Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();

			Enumeration enu1 = bindingTemplateVector.elements();
			int j = 0;

			while (enu1.hasMoreElements())
			{
				BindingTemplate bindingTemplate = (BindingTemplate) enu1.nextElement();
				String bindingKey = bindingTemplate.getBindingKey();
				bindingKeysVector.add(bindingKey);
				j++;
			}

			if (bindingKeysVector.size() > 0)
			{
				uddiProxy.delete_binding(authToken.getAuthInfoString(), bindingKeysVector);
			}
		}

		//delete portype and binding tmodels ...
		Map map = service.getPorts();

		if (map == null)
		{
			return;
		}

		for (Iterator valueIterator = map.keySet().iterator(); valueIterator.hasNext();)
		{
		    String name = (String) valueIterator.next();
			Port port = (Port) map.get(name);

			deleteBindingTModels(port, nameKR);
		}
	}

	/**
	 * Delete binding tModels.
	 */
	private void deleteBindingTModels(Port port, KeyedReference nameKR) throws Exception
	{
		FindQualifiers qualifiers = getFindQualifiers();
		IdentifierBag identifierBag = new IdentifierBag();
		identifierBag.add(nameKR);

		// The query mirrors what publishBindingTModel wrote: entity type "binding", the binding
		// namespace and nameKR, so only tModels from this URL and namespace match.
		CategoryBag categoryBag = new CategoryBag();

		KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME, "binding", WSDL_TYPE_TMODELKEY);
		categoryBag.add(wsdlEntityTypeKR);

		//  namespace of the wsdl file
		String namespaceName = def.getTargetNamespace();

		if (namespaceName != null && namespaceName.length() > 0)
		{
			KeyedReference xmlNamespaceKR = new KeyedReference(BINDING_NAMESPACE_KEYNAME, namespaceName, NAMESPACE_TMODELKEY);
			categoryBag.add(xmlNamespaceKR);
		}

		dLog.prn(
		    2,
		    " port.getBinding().getQName().getLocalPart() " + port.getBinding().getQName().getLocalPart());

		// Exact match on the binding's local name.
		TModelList tModelList = uddiProxy.find_tModel(port.getBinding().getQName().getLocalPart(), categoryBag, identifierBag, qualifiers, 0);

		TModelInfos tModelInfos = tModelList.getTModelInfos();

		Vector tModelInfoVector = tModelInfos.getTModelInfoVector();

		dLog.prn(2, "vector size " + tModelInfoVector.size());

		Enumeration enu = tModelInfoVector.elements();

		while (enu.hasMoreElements())
		{
			TModelInfo tModelInfo = (TModelInfo) enu.nextElement();

			dLog.prn(2, "deleting binding key " + tModelInfo.getTModelKey());

			// Each key is deleted with its own call.
			uddiProxy.delete_tModel(authToken.getAuthInfoString(), tModelInfo.getTModelKey());
		}

		//delete portypes
		deletePortTypeTModels(port.getBinding(), nameKR);
	}

	/**
	 * Delete PortType TModels.
	 */
	private void deletePortTypeTModels(Binding binding, KeyedReference nameKR) throws Exception
	{
		FindQualifiers qualifiers = getFindQualifiers();
		IdentifierBag identifierBag = new IdentifierBag();
		identifierBag.add(nameKR);

		// Mirrors publishPortTypeTModel: entity type "portType", the portType namespace and
		// nameKR.
		CategoryBag categoryBag = new CategoryBag();

		KeyedReference wsdlEntityTypeKR = new KeyedReference(WSDL_TYPE_KEYNAME, "portType", WSDL_TYPE_TMODELKEY);
		categoryBag.add(wsdlEntityTypeKR);

		//  namespace of the wsdl file
		String namespaceName = def.getTargetNamespace();

		if (namespaceName != null && namespaceName.length() > 0)
		{
			KeyedReference xmlNamespaceKR = new KeyedReference(PORTTYPE_NAMESPACE_KEYNAME, namespaceName, NAMESPACE_TMODELKEY);
			categoryBag.add(xmlNamespaceKR);
		}

		dLog.prn(
		    2,
		    "binding.getPortType().getQName().getLocalPart() " + binding.getPortType().getQName().getLocalPart());

		// Exact match on the portType's local name.
		TModelList tModelList = uddiProxy.find_tModel(binding.getPortType().getQName().getLocalPart(), categoryBag, identifierBag, qualifiers, 0);

		TModelInfos tModelInfos = tModelList.getTModelInfos();

		Vector tModelInfoVector = tModelInfos.getTModelInfoVector();

		dLog.prn(2, "vector size " + tModelInfoVector.size());

		Enumeration enu = tModelInfoVector.elements();

		while (enu.hasMoreElements())
		{
			TModelInfo tModelInfo = (TModelInfo) enu.nextElement();

			dLog.prn(2, "deleting porttype key " + tModelInfo.getTModelKey());

			uddiProxy.delete_tModel(authToken.getAuthInfoString(), tModelInfo.getTModelKey());
		}
	}


	/**
	 * FindQualifies.
	 */
	private FindQualifiers getFindQualifiers()
	{
		// Built fresh for each call; with exactNameMatch the registry compares whole names rather
		// than prefixes.
		FindQualifiers qualifiers = new FindQualifiers();

		Vector qualifier = new Vector();
		qualifier.add(new FindQualifier("exactNameMatch"));
		qualifiers.setFindQualifierVector(qualifier);

		return qualifiers;
	}

	/**
	 * Set WSDL url.
	 */
	private void setWSDLUrl(String url) throws Exception
	{
		// A null URL returns without changing _wsdlUrl or def.
		if (url == null)
		{
			return;
		}

		// Stored before credentials are added, so overview URLs published in the registry do not
		// carry them.
		_wsdlUrl = url;

		String serverBaseUrl = BaseSystemEnvironment.vServerBaseURL;
		// Credentials are appended when no base URL is configured or the URL starts with it.
		boolean isOwnServerUrl = serverBaseUrl == null || serverBaseUrl.length() == 0 || url.startsWith(serverBaseUrl);

		// Append user name and password for iFlow BPM URLs of this server
		if (isOwnServerUrl && url.indexOf("/_wfxml/") != -1 && (url.indexOf("/service/d") != -1 || url.indexOf("/service/registry") != -1))
		{
			url = url + "&u=" + URLEncoder.encode(bpmUserName, "UTF-8") + "&p=" + URLEncoder.encode(bpmPassword, "UTF-8");
		}

		// The credential-bearing URL is used only for reading; parseWSDL strips the password from
		// its error message.
		parseWSDL(url);
	}

	/**
	 * Whether procedure definition is published.
	 */
	public boolean isProcDefPublished(ProcessDefinitionStruct pds, String appId) throws Exception
	{
		dLog.prn(
		    2,
		    "isProcDefPublished(" + pds.label + ", " + pds.processDefinitionId + "): Started");

		String wsdlUrl = getPdWsdlURL(pds, appId);

		// Factory address first, WSDL URL second, matching the two ways a definition may have been
		// published.
		KeyedReference[] krs = new KeyedReference[2];
		krs[0] = getKeyedReference(pds, appId);
		krs[1] = getKeyedReference(wsdlUrl);

		boolean isPublished = isPublished(wsdlUrl, krs);

		dLog.prn(
		    2,
		    "isProcDefPublished(" + wsdlUrl + " ) : result = " + isPublished + "): Completed");

		return isPublished;
	}

	/**
	 * Whether WSDL is published.
	 */
	public boolean isWSDLPublished(String wsdlUrl) throws Exception
	{
		dLog.prn(2, "isWSDLPublished(" + wsdlUrl + "): Started");
		KeyedReference[] krs = new KeyedReference[1];
		krs[0] = getKeyedReference(wsdlUrl);

		// Only the URL reference is searched; the category reference is not required here.
		boolean isPublished = isPublished(wsdlUrl, krs);

		dLog.prn(2, "isWSDLPublished(" + wsdlUrl + " ) : result = " + isPublished + "): Completed");
		return isPublished;
	}

	/**
	 * Whether WSDL is published.
	 */
	private boolean isPublished(String wsdlURL, KeyedReference[] nameKeyedReferences) throws Exception
	{
		// Parses the WSDL to learn the service name to look up.
		setWSDLUrl(wsdlURL);

		BusinessInfo businesssInfo = getBusinessInfo(businessEntityName);

		if (businesssInfo == null)
		{
			throw new ModelException(23073L, businessEntityName);
		}

		Vector serviceNames = new Vector();
		// Only the first service in the map's iteration order is checked.
		Service[] wsdlServices = (Service[]) def.getServices().values().toArray(new Service[0]);

		if (wsdlServices.length == 0)
		{
			return false;
		}

		Service wsdlService = wsdlServices[0];
		Name sName = new Name(wsdlService.getQName().getLocalPart());
		serviceNames.add(sName);
		int noOfCB = nameKeyedReferences.length;
		// One category bag per reference; getServices tries them in order.
		CategoryBag[] categoryBags = new CategoryBag[noOfCB];

		for (int i = 0; i < noOfCB; i++)
		{
			categoryBags[i] = new CategoryBag();
			categoryBags[i].add(nameKeyedReferences[i]);
		}

		ServiceList serviceList = getServices(businesssInfo.getBusinessKey(), serviceNames, getFindQualifiers(), categoryBags);
		boolean isPublished = false;

		Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();

		if (serviceInfoVector != null && serviceInfoVector.size() > 0)
		{
			// Published means the first found entry has a non-empty service key.
			String serviceKey = ((ServiceInfo) serviceInfoVector.get(0)).getServiceKey();
			isPublished = (serviceKey != null && serviceKey.length() > 0);
		}

		return isPublished;
	}

	/**
	 * Get services
	 */
	private ServiceList getServices(String businessKey, Vector serviceNames, FindQualifiers findQualifiers, CategoryBag[] categoryBags) throws Exception
	{
		ServiceList serviceList = null;

		// Try each category bag until one finds services
		for (int i = 0; i < categoryBags.length; i++)
		{
			// With exact name matching and the given bag.
			serviceList = uddiProxy.find_service(businessKey, serviceNames, categoryBags[i], null, findQualifiers, 0);

			if (serviceList != null
			    && serviceList.getServiceInfos() != null
			    && serviceList.getServiceInfos().getServiceInfoVector() != null
			    && serviceList.getServiceInfos().getServiceInfoVector().size() > 0)
			{
				break;
			}
		}

		// If every bag finds nothing, the last (empty) result is returned; with an empty array the
		// result is null.
		return serviceList;
	}


	/**
	 * check whether UDDI Publishing is Enabled
	 */
	public static boolean isUDDIPublishingEnabled(long tenantId)
	{
		// All three settings must be non-empty: for example a publish and inquiry URL with an
		// empty business name gives false.
		String uddiInquiryUrl = TenantEnvironment.getUddiInquiryURL(tenantId);
		String uddiPublishUrl = TenantEnvironment.getUddiPublishURL(tenantId);
		String uddiBusName = TenantEnvironment.getUddiBusinessName(tenantId);

		return
		    (uddiPublishUrl != null && uddiPublishUrl.length() > 0
		    && uddiInquiryUrl != null && uddiInquiryUrl.length() > 0
		    && uddiBusName != null && uddiBusName.length() > 0);
	}

    /**
	 * check whether UDDI Publishing is Enabled
	 */
    public static boolean isUDDIPublishingEnabled()
    {
        // Same check against the system-wide settings used by the two-argument constructor.
        String uddiInquiryUrl = SystemEnvironment.vUddiInquiryURL;
        String uddiPublishUrl = SystemEnvironment.vUddiPublishURL;
        String uddiBusName = SystemEnvironment.vUddiBusinessName;

        return
            (uddiPublishUrl != null && uddiPublishUrl.length() > 0
            && uddiInquiryUrl != null && uddiInquiryUrl.length() > 0
            && uddiBusName != null && uddiBusName.length() > 0);
    }

	/**
	 * Get procedure WSDL url.
	 */
	public String getPdWsdlURL(ProcessDefinitionStruct pds, String appId) throws Exception
	{
		// The factory address is converted into its WSDL address.
		String factoryUrl = getPlanFactoryAddress(pds, appId);
		return WfxmlAddressUtil.getProcessDefinitionWsdlAddress(factoryUrl);
	}

	/**
	 * Get procedure factory address.
	 */
	private String getPlanFactoryAddress(ProcessDefinitionStruct pds, String appId) throws Exception
	{
		String PlanName = pds.label;
		// Major 2 and minor 3 give version "2.3"; the address also uses the server base URL,
		// tenant name and application id.
		String planVersion = String.valueOf(pds.majorVersion) + "." + String.valueOf(pds.minorVersion);
		String factoryUrl =
		    	WfxmlAddressUtil.getProcessDefinitionAddress(BaseSystemEnvironment.vServerBaseURL, tenantName, appId, PlanName, planVersion);

		return factoryUrl;
    }

	/**
	 * Main Method.
	 */
	public static void main(String[] args)
	{
	    System.out.println("Usage : java UDDIPublisher wsdlLocation");

	    try
	    {
		    // the UDDI settings are those of the ibpm.properties in the working directory
		    SystemEnvironment.initializeSettings(".");
		    UDDIPublisher mdp = new UDDIPublisher("sampledomain\\sampleuser", "<password>");
		    // Publishes and then removes the same URL; a missing argument raises an exception that
		    // is printed below.
		    mdp.publishWSDL(args[0]);
		    mdp.unPublishWSDL(args[0]);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}
}
