/*
 * Publishes the services described by one WSDL document to a UDDI registry through uddi4j, and
 * removes them again. publish() first runs initialize, which parses the WSDL, opens an
 * authenticated UDDIProxy and finds or creates two category tModels. It then creates or updates
 * the business, deletes earlier registrations when duplicates are not allowed, and publishes
 * port-type tModels, then binding tModels, then services with one binding template per port. Every
 * key it creates is kept in four maps with a created-here flag, and any failure rolls those back
 * through unpublishAllPublised. unpublish finds registry entries by WSDL names and deletes them,
 * and the delete* methods remove raw keys and return the registry's disposition report.
 */
package com.zallador.xbridge.webservices.uddi;

import com.zallador.xbridge.webservices.WSException;
import com.zallador.xbridge.webservices.wsdl.WSDLBrowser;
import com.zallador.xbridge.webservices.wsdl.WSDLHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.business.Email;
import org.uddi4j.datatype.business.Phone;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.transport.TransportException;

/**
 * One instance holds the state of one WSDL and one registry account across calls. Keys recorded by
 * earlier publish steps are read by later ones, so the steps only work in the order publish() runs
 * them.
 */
public class WSDLPublish  implements Canonical_tModel {

	private String wsdl;
	private String user;
	private String password;
	private String queryUrl;
	private String publishUrl;
	private Business business;
	/**
	 * When false, publish() first deletes registry entries whose names match this WSDL, so a
	 * republish does not leave older copies behind.
	 */
	private boolean allowDuplicates = false;

	/**
	 * Target namespace of the WSDL. It is set only by a full (not proxy-only) initialize and is
	 * passed to every tModel publish and to the searches.
	 */
	private String tns;
	private WSDLBrowser		wsdlBrowser = null;
	private UDDIProxy		proxy = null;
	private boolean			init = false;
	private UDDIPublish		uddiPublish = null;
	private UDDIQuery		uddiQuery = null;
	private JadeTModel   jadeTModel = null;

	/**
	 * Registry keys of the two category tModels, found or created in initialize. A non-null
	 * ESItModel marks that the full setup has completed.
	 */
	private String			ESItModel = null;
	private String			JADEtModel = null;
	/**
	 * Key of the business that services are published under. It is set by publish() or unpublish()
	 * and cleared when unpublishBusiness deletes the business.
	 */
	private String			businessKey = null;
	/**
	 * The flag is false when the business already existed, so a rollback updates nothing there and
	 * leaves the business in place.
	 */
	private TModelKeyPublishedStatus	 publishedBusiness;
	/**
	 * These maps are keyed by WSDL local name (port type, binding, service, port) and hold
	 * TModelKeyPublishedStatus values. Two WSDL items with the same local name share one entry,
	 * and the later one overwrites the earlier.
	 */
	private HashMap			portTypeKeys = new HashMap();
	private HashMap			bindingKeys = new HashMap();
	private HashMap			serviceKeys = new HashMap();
	private HashMap			bindingTemplateKeys = new HashMap();
	


	public WSDLPublish(String wsdl, String user, String password, String queryUrl, String publishUrl, boolean allowDuplicates, Business business) {
		this.password = password;
		this.wsdl = wsdl;
		this.user = user;
		this.queryUrl = queryUrl;
		this.publishUrl = publishUrl;
		this.allowDuplicates = allowDuplicates;
		this.business = business;

	}

	public boolean isAllowDuplicates() {
		return allowDuplicates;
	}

	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	private boolean duplicatesNotAllowed() {
		return (allowDuplicates == false);
	}

	/**
	 * Each step that fails triggers unpublishAllPublised before the WSException is rethrown, so
	 * the caller never has to clean up partial registrations.
	 */
	public void publish() throws WSException {

		initialize(false);

		try {
			// The business comes first because publish_service needs businessKey.
			businessKey = publishBusiness(business.getBusinessName());
		} catch (WSException e) {
			unpublishAllPublised();
			throw e;
		}
		
		if (duplicatesNotAllowed()) {
			try {
				// unpublish() looks the business up again by name and searches for existing
				// services and tModels. Running it before the publish steps means only older
				// entries are found, not the ones about to be created.
				unpublish(); // remove any already registered with this name
			} catch (WSException e) {
				unpublishAllPublised();
				throw e;
			}
		}
		try {
			// Port types must be published before bindings, because publishBinding and
			// publish_bindingTemplate read their keys from portTypeKeys.
			publishPortType();
		} catch (WSException e) {
			unpublishAllPublised();
			throw e;
		}

		try {
			publishBinding();
		} catch (WSException e) {
			unpublishAllPublised();
			throw e;
		}

		try {
			// Services come last, because each port's binding template looks up both the binding
			// key and the port-type key recorded above.
			publishService();
		} catch (WSException e) {
			unpublishAllPublised();
			throw e;
		}
	}

	
	/**
	 * Deletes by name lookups in the registry rather than from the recorded maps, so it can remove
	 * entries published by an earlier run or another instance. It still needs the WSDL to know
	 * which names to search for.
	 */
	public void unpublish()  throws WSException {

		initialize(false);

		// With no business name, businessKey keeps whatever value an earlier call left, and the
		// service search uses that value.
		if (business.getBusinessName() != null) {
			try {
				// A failed lookup stops the unpublish before any service search runs.
				businessKey = uddiQuery.query_business_byName(business.getBusinessName(), true);
			} catch (UDDIException e) {
				throw new WSException(e.toString());
			} catch (org.uddi4j.transport.TransportException e) {
				throw new WSException(e.toString());
			}
		}
		

		// Services are deleted before tModels. findTModel only collects tModels whose result lists
		// no services, so with the services gone their tModels can pass that check.
		unpublishService();
		unpublishPortType();
		unpublishBinding();
		
	}



	private String publish_bindingTemplate(String serviceKey, Port port)  throws UDDIException, TransportException{

			List l =	port.getExtensibilityElements();
			String accessPoint = null;

			Binding binding = port.getBinding();
			// The binding's and port type's keys must already be in the maps. A name that is
			// missing makes the getter dereference null and throw NullPointerException.
			String bindingKey = getBindingKey(binding.getQName().getLocalPart());

			String portTypeKey = getPortTypeKey(binding.getPortType().getQName().getLocalPart()); 
			
			URL url = null;

			String portName = port.getName();
			
			for (int i = 0; i < l.size(); i++) {
				Object object = l.get(i);
				if (object instanceof SOAPAddress) {
					SOAPAddress s  = (SOAPAddress)object;
					accessPoint = s.getLocationURI();
					try {
						url = new URL(accessPoint);
						}
					catch( java.net.MalformedURLException e) {}
					break;
				}		
				else if (object instanceof HTTPAddress) {
					HTTPAddress s  = (HTTPAddress )object;
					accessPoint = s.getLocationURI();
					try {
						url = new URL(accessPoint);
					}
					catch( java.net.MalformedURLException e) {}
					break;
				}
						
			}

			if (url != null) {
				String 		accessPointType = url.getProtocol();		
				Vector	vBindingTemplate = uddiPublish.publish_bindingTemplate(
						serviceKey, 
						accessPoint,
						accessPointType,
						portName,
						bindingKey,
						portTypeKey).getBindingTemplateVector();

				if (vBindingTemplate.size() > 0) {
					BindingTemplate bt = (BindingTemplate)vBindingTemplate.elementAt(0);
					// The key is recorded under the port name, so a rollback can find it, and the
					// key is also returned.
					bindingTemplateKeys.put(portName, new TModelKeyPublishedStatus(bt.getBindingKey(), true));
					return bt.getBindingKey();
				}
			}

		return null;
	}

	/**
	 * Looks up the business by exact, case-sensitive name. If it exists, only its contacts are
	 * replaced and it is marked as not created here. Otherwise a new business is created with the
	 * contact and marked as created, so only a new business is deleted on rollback.
	 */
	private String publishBusiness(String name) throws WSException {

		try {
			Contact contact = createContact();
			Contacts contacts = new Contacts();
			contacts.add(contact);

			String key = uddiQuery.query_business_byName(name, true /* caseSensitive */ );

			if (key != null) {
				// business already exists, we need to update it.
				BusinessEntity businessEntity = (BusinessEntity)uddiQuery.query_business_byKey(key).getBusinessEntityVector().elementAt(0);
	
				businessEntity.setContacts(contacts);
				uddiPublish.publish_business(businessEntity);
				publishedBusiness = new TModelKeyPublishedStatus(key, false);
				return key; // since the pre-existing business was published we do not remove it.  Just return the key
			}
			else {
				BusinessEntity be = (BusinessEntity)uddiPublish.publish_business(name, contacts).getBusinessEntityVector().elementAt(0);
				key = be.getBusinessKey();
				publishedBusiness = new TModelKeyPublishedStatus(key, true);
				return key;
			}
		}    catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());

		}
		
	}

	/**
	 * Builds a contact with exactly one phone, one person name, one address holding a single
	 * address line, and one email, all taken from the Business values.
	 */
	private Contact createContact() {
		Contact contact = new Contact();

		Phone phone = new Phone(business.getPhone()); // takes the string

		Vector vPhone = new Vector();
		vPhone.add(phone);

		contact.setPhoneVector(vPhone);

		contact.setPersonName(business.getContactName());

		Address address = new Address();

		Vector  vAddressVector = new Vector();
		vAddressVector.add(address);

		Vector vAddressLines =  new Vector();
		vAddressLines.add(business.getAddress());
		address.setAddressLineStrings(vAddressLines);
		contact.setAddressVector(vAddressVector);



		Email email = new Email(business.getEmail());
		Vector vEmail = new Vector();
		vEmail.add(email);
		contact.setEmailVector(vEmail);
		return contact;
	}


	private void publishService() throws WSException  {
		// publish() has already set businessKey, so this lookup only runs when it is null. An
		// empty or null name is rejected before any registry call.
		if (businessKey == null) {
			try {
				String name = business.getBusinessName();
				if (name == null || name.equals(""))
					throw new WSException("Business name is required.");
				businessKey = uddiQuery.query_business_byName(name, true /* caseSensitive */ );
			} catch (UDDIException e) {
				throw new WSException(e.toString());
			} catch (org.uddi4j.transport.TransportException e) {
				throw new WSException(e.toString());
			}
		}

		Map services = wsdlBrowser.getServices();
		// A WSDL without services publishes nothing here. The port-type and binding tModels
		// published earlier stay in the registry.
		if (services.isEmpty()) 
			return;
		
		Iterator i = services.values().iterator();
		while (i.hasNext()) {
			Service service = (Service)i.next();
			service.getQName();
			publish_service(service);
		}
	}

	/**
	 * Publishes the service under the business with both category keys and the namespace, and uses
	 * the WSDL documentation text as the description. The service key is recorded before its ports
	 * are handled, so if a port fails, the rollback still deletes the service.
	 */
	private String publish_service(Service service) throws WSException {
		String serviceName = service.getQName().getLocalPart();
		String documentation = null;
		String serviceKey = null;
		try {
			documentation = WSDLHelper.getText(service.getDocumentationElement());

			Vector vService = uddiPublish.publish_ESI_service(
					businessKey, 
					ESItModel,
					JADEtModel,
					tns,
					serviceName, 
					documentation).getBusinessServiceVector();

			// Only the first returned service is used for the key.
			serviceKey  = ((BusinessService)vService.elementAt(0)).getServiceKey();
			serviceKeys.put(serviceName, new TModelKeyPublishedStatus(serviceKey, true));
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}

		Map portMap = service.getPorts();
		if (portMap.values().isEmpty()) 
			return serviceKey;

		Iterator i = portMap.values().iterator();
		while (i.hasNext()) {
			Port port = (Port)i.next();
			try {
				// The binding-template key returned here is not used further;
				// publish_bindingTemplate already records it.
				publish_bindingTemplate(serviceKey, port);
			} catch (UDDIException e) {
				throw new WSException(e.toString());
			}
			catch (org.uddi4j.transport.TransportException e) {
				throw new WSException(e.toString());
			}
			
		}
		return serviceKey;
	}
	
	private void publishBinding() throws WSException {

		Map m = wsdlBrowser.getBindings();
		if (m.isEmpty()) 
			return;
		
		Iterator i = m.values().iterator();
		while (i.hasNext()) {
			Binding binding = (Binding)i.next();
			publishBinding(binding);
		}
	}

	/**
	 * Publishes one binding tModel that links to its port type's key and to the WSDL location, and
	 * records it under the binding's local name.
	 */
	private String publishBinding(Binding binding) throws WSException {
		String name = binding.getQName().getLocalPart();
		SOAPBinding soapBinding = null;

		try {
			String		bindingTModelKey = null;
			
			List l =	binding.getExtensibilityElements();
			for (int i = 0; i < l.size(); i++) {
				Object object = l.get(i);
				if (object instanceof SOAPBinding) {
					soapBinding = (SOAPBinding)object;
					break;
				}
			}

			String portTypeKey = getPortTypeKey(binding.getPortType().getQName().getLocalPart()); 
			// The last two arguments are fixed category keys passed as given, and the port-type
			// key must already be recorded.
			Vector vTModel = uddiPublish.publish_binding_tModel(
					tns,
					name, 
					wsdl, 
					portTypeKey,
					"uuid:aa254698-93de-3870-8df3-a5c075d64a0e",
					"uuid:68DE9E80-AD09-469D-8A37-088422BFBC36").getTModelVector();
			
			// TODO REMOVE & FIND PROPER CAT CODES

			bindingTModelKey = ((TModel)vTModel.elementAt(0)).getTModelKey();
			bindingKeys.put(name, new TModelKeyPublishedStatus(bindingTModelKey, true));
			return bindingTModelKey;

		} catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}
	}




	private void publishPortType()  throws WSException {
		Map	pt = wsdlBrowser.getPortTypes();
		if (pt.isEmpty()) 
			return;
		
		Iterator i = pt.values().iterator();
		while (i.hasNext()) {
			PortType pType = (PortType)i.next();
			publish_portType(pType.getQName().getLocalPart());
		}
	}

	/**
	 * Publishes one tModel per port type name with the WSDL location, and records its key as
	 * created here for rollback.
	 */
	private String publish_portType(String ptype) throws WSException {
		String			portTypeKey = null;

		try {
			Vector	vTModel = uddiPublish.publish_portType_tModel(tns,ptype, wsdl).getTModelVector();

			portTypeKey = ((TModel)vTModel.elementAt(0)).getTModelKey();
			portTypeKeys.put(ptype, new TModelKeyPublishedStatus(portTypeKey, true));
			return portTypeKey;

		} catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}
	}

	//-------------------------------------------------------

	private void initialize(boolean proxy_only) throws WSException {
		// Setup runs only once per instance. A proxy-only setup does not load the WSDL or
		// resolve the tModels, so a later publish or unpublish still does that part. A failed
		// setup is retried on the next call.
		if (init && (proxy_only || ESItModel != null)) return;

		// Only a full setup parses the WSDL; a proxy-only setup leaves wsdlBrowser and tns
		// untouched.
		if (!proxy_only) {
			wsdlBrowser = new WSDLBrowser(wsdl);
			tns = wsdlBrowser.getTargetNS();
		}
		AuthToken  auth;

		try {
			// A malformed query or publish URL surfaces as WSException with the URL error's
			// message.
			proxy = new UDDIProxy(new URL(queryUrl), new URL(publishUrl));
			// The auth info string from this token is given to UDDIPublish, which uses it for
			// every later publish and delete call of this instance.
			auth = proxy.get_authToken(user, password);
			uddiPublish = new UDDIPublish(proxy, auth.getAuthInfoString());
			uddiQuery = new UDDIQuery(proxy);
			
			if (!proxy_only) {
				// The JADE tModel is resolved first because publishESItModel takes its key. Each
				// tModel is looked up and only published when the lookup returns null.
				jadeTModel = new JadeTModel(uddiPublish, uddiQuery);
				JADEtModel = jadeTModel.queryTModel_JADE();
				if (JADEtModel == null ) {
					JADEtModel = jadeTModel.publishJADECategoryTModel();
					if (JADEtModel == null)
						throw new WSException("Unable to publish the Jade tModel.");
				}

				ESItModel = jadeTModel.queryTModel_ESI();
				if (ESItModel == null) {
					ESItModel = jadeTModel.publishESItModel(JADEtModel);
					if (ESItModel == null)
						throw new WSException("Unable to publish the ESI tModel.");
				}
			}

			// init is set only after every step has succeeded, so an exception leaves the instance
			// to be set up again on the next call.
			init = true;

		} catch (MalformedURLException e) {
			throw new WSException(e.getLocalizedMessage());
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		} catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}

	}



	/**
	 * A best-effort rollback: each step swallows its WSException, so one failed delete does not
	 * stop the rest. It works only from the recorded maps and publishedBusiness, not from registry
	 * searches.
	 */
	public void unpublishAllPublised() {

		try {
			unpublishBusiness();
		}
		catch (WSException wse) {}


		try {
			unpublishAllPublisedPortType();
		}
		catch (WSException wse) {}
		try {
			unpublishAllPublisedBinding();
		}
		catch (WSException wse) {}
		try {
			unpublishAllPublisedService();
		}
		catch (WSException wse) {}
	}
	
		/**
		 * Sends one delete for all service keys flagged as created here. The map is cleared only
		 * when that call does not throw, so a failed delete leaves the keys for a later attempt.
		 */
		private void unpublishAllPublisedService() throws WSException {
			if (serviceKeys == null) return;
			Vector vec;
			try {
				vec  = makeVector(serviceKeys);
				if (vec.size() > 0)
					uddiPublish.delete_service(vec);

				// Clearing means a second rollback does not send the same deletes again.
				serviceKeys.clear();
			}
			catch (UDDIException e) {
				throw new WSException(e.toString());
			}
			catch(org.uddi4j.transport.TransportException e) {
				throw new WSException(e.toString());
			}
		}
		/**
		 * Deletes binding tModels with the same pattern as services: only keys flagged as created
		 * here, in one batch.
		 */
		private void unpublishAllPublisedBinding() throws WSException {
			if (bindingKeys == null) return;
			Vector vec;
			try {
				vec  = makeVector(bindingKeys);
				if (vec.size() > 0)
					uddiPublish.delete_tModel(vec);

				bindingKeys.clear();

			}
			catch (UDDIException e) {
				throw new WSException(e.toString());
			}
			catch(org.uddi4j.transport.TransportException e) {
				throw new WSException(e.toString());
			}
		}

		/**
		 * Port-type tModels are removed the same way. Their keys sit in a separate map, so the
		 * rollback sends a second delete_tModel call.
		 */
		private void unpublishAllPublisedPortType()throws WSException {
			if (portTypeKeys == null) return;
			Vector vec;
			try {
				vec  = makeVector(portTypeKeys);
				if (vec.size() > 0)
					uddiPublish.delete_tModel(vec);
				portTypeKeys.clear();

			}
			catch (UDDIException e) {
				throw new WSException(e.toString());
			}
			catch(org.uddi4j.transport.TransportException e) {
				throw new WSException(e.toString());
			}
		}




	//
	// UNPUBLISH  private methods
	//
	
	

	private void unpublishService() throws WSException {


		// Iterates the WSDL's services, not the recorded map, so the names come from the document
		// itself.
		Map services = wsdlBrowser.getServices();
		if (services.isEmpty())
			return;
		Iterator i = services.values().iterator();
		while (i.hasNext()) {
			Service service = (Service)i.next();
			unpublish_service(service.getQName().getLocalPart());
		}
	}

	/**
	 * The search is case-sensitive and capped at Integer.MAX_VALUE rows, which in effect has no
	 * limit. All matches are deleted in one call. A null result means the name query found
	 * nothing.
	 */
	private void unpublish_service(String name) throws WSException {
			ServiceInfos serviceInfos = findService(businessKey, tns, name, true, Integer.MAX_VALUE);
			if (serviceInfos != null) {
				Vector vKeys = new Vector();
				for (int i = 0; i < serviceInfos.size(); i++)
					vKeys.add(serviceInfos.get(i).getServiceKey());
					
				if (vKeys.size() > 0)
					try {
						uddiPublish.delete_service(vKeys);
					}
					catch (UDDIException e) {
						throw new WSException(e.toString());
					}
					catch (org.uddi4j.transport.TransportException e) {
						throw new WSException(e.toString());
					}
			}	
	}
	/**
	 * The name query alone can match services from other documents. Each match is therefore
	 * browsed, and kept only if one of its ports refers to this exact WSDL. The method returns
	 * null when the query finds nothing, but an empty ServiceInfos when there are matches and none
	 * refer to this WSDL.
	 */
	private ServiceInfos findService(String businessKey, String tns, String name, boolean caseSensitive, int maxRows) throws WSException {
			
		try {
			ServiceInfos	servicesInfos = uddiQuery.query_JADEservice_byName(businessKey, tns, name, ESItModel,
						JADEtModel, caseSensitive, maxRows).getServiceInfos();

			if (servicesInfos.size() > 0) {
				ServiceInfos si = new ServiceInfos();
				// The browse uses only the query URL, with no auth token.
				UDDIBrowse browse = new UDDIBrowse(queryUrl);
				Results serviceResults = null;
				for (int i = 0; i < servicesInfos.size(); i++) {
					ServiceInfo serviceInfo = servicesInfos.get(i);
					String key = serviceInfo.getServiceKey();
					serviceResults = browse.getServiceByKey(key);
					if(serviceContainsWSSL(serviceResults)) {
						si.add(serviceInfo);
					}
				}
				return si;
			}
			else {
				return null;
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}
	}

	/**
	 * Compares the port-type WSDL string with this instance's wsdl by exact String.equals.
	 * Locations that differ in any character, such as a trailing slash, do not match. Ports with
	 * no WSDL value are skipped.
	 */
	private boolean serviceContainsWSSL(Results results) {
		ServiceResult serviceResult = null; 
		if (results.size() > 0) {

			for (int i = 0; i < results.size(); i++) {
				serviceResult = (ServiceResult)results.get(i);
				Results ports = serviceResult.getPorts();
				if (ports.size() > 0) {
	
					for (int k = 0; k < ports.size(); k++) { // for each port
						PortResult pr = (PortResult)ports.get(k);
						String tmodelWsdl = pr.getPortTypeWsdl();
						if (tmodelWsdl == null)
							continue;
						else if (tmodelWsdl.equals(wsdl)) {
							return true;
						}
					}
				} 
			}
		} 
		return false;
	}

	private void unpublishPortType()  throws WSException {

		Map	pt = wsdlBrowser.getPortTypes();
		if (pt.isEmpty()) 
			return;
		
		Iterator i = pt.values().iterator();
		while (i.hasNext()) {
			PortType pType = (PortType)i.next();
			unpublish_portType(pType.getQName().getLocalPart());
		}
	}

	private void unpublish_portType(String name)  throws WSException {

		try {
			// true selects the port-type search in findTModel; unpublishBinding passes false for
			// bindings.
			Vector vtModels = findTModel(true, tns, name);
			if (vtModels != null && vtModels.size() > 0) {
				uddiPublish.delete_tModel(vtModels);		
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}
	}




	private void unpublishBinding() throws WSException {


		Map m = wsdlBrowser.getBindings();
		if (m.isEmpty()) 
			return;
		Iterator i = m.values().iterator();
		while (i.hasNext()) {
			Binding binding = (Binding)i.next();
			unpublishBinding(binding);
		}
	}

	private void unpublishBinding(Binding binding) throws WSException {
		String name = null;

		try {
			name = binding.getQName().getLocalPart();
			Vector vtModels = findTModel(false, tns, name);
			if (vtModels != null && vtModels.size() > 0) {
				uddiPublish.delete_tModel(vtModels);		
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		}
		catch (org.uddi4j.transport.TransportException e) {
			throw new WSException(e.toString());
		}

	}

	/**
	 * Searches binding templates by tModel name in the namespace and collects the keys of results
	 * whose service list is null or empty. It returns null when the search yields nothing, and it
	 * may return an empty vector when every tModel found is still used by a service.
	 */
	private Vector findTModel(boolean isPortType, String tns, String name) throws WSException {
		UDDIBrowse browser = new UDDIBrowse(queryUrl);
		Results results = browser.getBindingTemplatesByTModelName(isPortType, tns, name);
		PortResult portResult = null; 
		if (results != null && results.size() > 0) {

			Vector vtModel = new Vector();
			for (int i = 0; i < results.size(); i++) {
				portResult = (PortResult)results.get(i);
				Results service = portResult.getServices();
				if (service == null || service.size() <= 0) { // tmodel not used by any service
					vtModel.add(portResult.getKey());
				}
			}
			return vtModel;
		}
		return null;
}


	//
	// Bookkeeping
	//


	private String getPortTypeKey(String name) { 
		// Each getter in this block assumes the name was recorded earlier. For an unknown name,
		// get returns null and the cast-and-call throws NullPointerException.
		return ((TModelKeyPublishedStatus)portTypeKeys.get(name)).getKey();
	}

	private boolean getPortTypeKeyStatus(String name) { 
		return ((TModelKeyPublishedStatus)portTypeKeys.get(name)).isPublished();
	}

	private String getBindingKey(String name) { 
		return ((TModelKeyPublishedStatus)bindingKeys.get(name)).getKey();
	}

	private boolean getBindingKeyStatus(String name) { 
		return ((TModelKeyPublishedStatus)bindingKeys.get(name)).isPublished();
	}

	private String getServiceKey(String name) { 
		return ((TModelKeyPublishedStatus)serviceKeys.get(name)).getKey();
	}

	private boolean getServiceKeyStatus(String name) { 
		return ((TModelKeyPublishedStatus)serviceKeys.get(name)).isPublished();
	}

	private String getBindingTemplateKey(String name) { 
		return ((TModelKeyPublishedStatus)bindingTemplateKeys.get(name)).getKey();
	}

	private boolean getBindingTemplateKeyStatus(String name) { 
		return ((TModelKeyPublishedStatus)bindingTemplateKeys.get(name)).isPublished();
	}

	/**
	 * Only entries flagged as created here are kept. For example, {A:(k1,true), B:(k2,false)}
	 * yields [k1], and an empty map yields an empty vector.
	 */
	private Vector makeVector(HashMap hm) {
		Iterator i = hm.values().iterator();
		Vector 	vec = new Vector();
		while (i.hasNext()) {
			TModelKeyPublishedStatus tmodelKeyStatus = (TModelKeyPublishedStatus)i.next();
			if (tmodelKeyStatus.isPublished())
				vec.add(tmodelKeyStatus.getKey());
		}
		return vec;
	}



	private void unpublishBusiness()throws WSException  {
		// A business that existed before publish (flag false), or no business at all, is left
		// alone.
		if (publishedBusiness == null || publishedBusiness.isPublished() == false) return;
		Vector v = new Vector(); 
		v.add(businessKey);
		
		try {
			uddiPublish.delete_business(v);
			// businessKey is cleared only after a successful delete, so a failed call keeps the
			// key.
			businessKey = null;
		}
		catch (UDDIException e) {
			throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}



	/**
	 * A proxy-only setup is enough here, because the key is given directly and no WSDL is read.
	 */
	public Reports deleteBusiness(String key) throws WSException {
		initialize(true);

		try {
			DispositionReport dr = uddiPublish.delete_business(key);
			return makeReports(dr);
		}
		catch (UDDIException e) {
			// A registry error that carries a disposition report is returned as Reports instead of
			// thrown. Only an error without a report, or a transport failure, becomes a
			// WSException.
			Reports r = makeReports(e.getDispositionReport());
			if (r != null)
				return r;
			else
				throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}

	/**
	 * Same as the single-key form, but all keys go to the registry in one call.
	 */
	public Reports deleteBusiness(Vector v) throws WSException {
		initialize(true);
		
		try {
			DispositionReport dr = uddiPublish.delete_business(v);

			return makeReports(dr);
		}
		catch (UDDIException e) {
			Reports r = makeReports(e.getDispositionReport());
			if (r != null)
				return r;
			else
				throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}

	/**
	 * Deletes one service by key with the same return-or-throw rules as deleteBusiness.
	 */
	public Reports deleteService(String key) throws WSException {
		initialize(true);

		try {
			DispositionReport dr = uddiPublish.delete_service(key);

			return makeReports(dr);
		}
		catch (UDDIException e) {
			Reports r = makeReports(e.getDispositionReport());
			if (r != null)
				return r;
			else
				throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}

	/**
	 * Batch form of deleteService; the whole vector is sent in a single request.
	 */
	public Reports deleteService(Vector v) throws WSException {
		initialize(true);

		try {
			DispositionReport dr = uddiPublish.delete_service(v);

			return makeReports(dr);
		}
		catch (UDDIException e) {
			Reports r = makeReports(e.getDispositionReport());
			if (r != null)
				return r;
			else
				throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}

	/**
	 * Deletes one tModel by key and returns the registry's report, or throws when there is no
	 * report.
	 */
	public Reports deleteTModel(String key) throws WSException {
		initialize(true);

		try {
			DispositionReport dr = uddiPublish.delete_tModel(key);

			return makeReports(dr);
		}
		catch (UDDIException e) {
			Reports r = makeReports(e.getDispositionReport());
			if (r != null)
				return r;
			else
				throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}

	/**
	 * Batch tModel delete, handled like the other batch deletes.
	 */
	public Reports deleteTModel(Vector v) throws WSException {
		initialize(true);

		try {
			DispositionReport dr = uddiPublish.delete_tModel(v);

			return makeReports(dr);
		}
		catch (UDDIException e) {
			Reports r = makeReports(e.getDispositionReport());
			if (r != null)
				return r;		
			else
				throw new WSException(e.getLocalizedMessage());
		}
		catch (TransportException e) {
			throw new WSException(e.getLocalizedMessage());
		}
	}
	/**
	 * A null report becomes null, and that is what makes the delete methods throw instead of
	 * returning.
	 */
	private Reports makeReports(DispositionReport dr) {
		if (dr == null)
			return null;
		else
			return new Reports(dr);
	}
	/**
	 * Pairs a registry key with whether this instance created it. The rollback in makeVector and
	 * unpublishBusiness deletes only entries where published is true.
	 */
	class TModelKeyPublishedStatus {
		String	key;
		boolean	published = false;
		TModelKeyPublishedStatus(String key, boolean published) {
			this.key = key;
			this.published = published;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public boolean isPublished() {
			return published;
		}

		public void setPublished(boolean published) {
			this.published = published;
		}

	}

}
