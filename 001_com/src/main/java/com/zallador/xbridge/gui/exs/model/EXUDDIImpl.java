package com.zallador.xbridge.gui.exs.model;

import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIOuterInfo;
import com.zallador.xbridge.webservices.WSException;
import com.zallador.xbridge.webservices.uddi.Business;
import com.zallador.xbridge.webservices.uddi.BusinessResult;
import com.zallador.xbridge.webservices.uddi.PortResult;
import com.zallador.xbridge.webservices.uddi.Results;
import com.zallador.xbridge.webservices.uddi.ServiceResult;
import com.zallador.xbridge.webservices.uddi.TModelResult;
import com.zallador.xbridge.webservices.uddi.UDDIBrowse;
import com.zallador.xbridge.webservices.uddi.WSDLPublish;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implementation class for the UDDI management GUI tool
 */

public class EXUDDIImpl{

    /** UDDI browser for querying for services by name */
    private UDDIBrowse _serviceBrowser;

    /** UDDI browser for querying for services by provider */
    private UDDIBrowse _providerBrowser;

	/** UDDI browser for querying for services by tModel */
	private UDDIBrowse _tModelBrowser;

	/** convert the services of a business into UDDI info objects */
	private static List createUDDIInfo(BusinessResult result) {
		// loop through the services
		List queryResult = new ArrayList();
		// Flattens all services of one business into a single list, one entry per port. A business
		// with no services adds nothing.
		Results services = result.getServices();
		int size = services.size();
		if(size > 0) {
			for(int i=0; i<size; i++) {
				ServiceResult serviceResult = (ServiceResult)services.get(i);
				queryResult.addAll(createUDDIInfo(serviceResult));
			}
		}
		return queryResult;
	}

	/** convert a service into UDDI info objects, one per port */
	private static List createUDDIInfo(ServiceResult result) {
		List infos = new ArrayList();
		String serviceName = result.getName();
		// Provider name and key stay empty in rows built here, even when the service was reached
		// through its business.
		String provider = "";
		String tModelBindingsName = "";
		String tModelPortTypeName = "";
		String description = result.getDescription();
		String serviceType = result.getServiceType();
		String serviceKey = result.getKey();
		String providerKey = "";

		// check for ports
		Results ports = result.getPorts();
		// A service with no ports, or null ports, still yields one row, with an empty WSDL URL and
		// a null port key, so it stays visible.
		if(null != ports && ports.size() > 0) {

			for(int i=0; i<ports.size(); i++) {
				PortResult portResult = (PortResult) ports.get(i);

				String wsdlURL = portResult.getPortTypeWsdl();
				// Binding and port type keys stay null for these rows; only the tModel queries
				// below fill them.
				String tModelBindingsKey = null;
				String tModelPortTypeKey = null;

				infos.add(new EXUDDIInfo(serviceName, provider, tModelBindingsName, tModelPortTypeName, description, wsdlURL,
						serviceType, serviceKey, providerKey, tModelBindingsKey, tModelPortTypeKey, portResult.getKey()));
			}
		}
		else
			infos.add(new EXUDDIInfo(serviceName, provider, "", "", description, "", serviceType,
					serviceKey, providerKey, null, null, ""));

		return infos;
	}

	public List searchByService(String serverURL, String serviceName) throws WSException{
		List queryResult = new ArrayList();

		// set up a UDDI service browser
		_serviceBrowser = new UDDIBrowse(serverURL);
		// Each search builds a new browser for the given URL and keeps it in the field. The getter
		// returns the browser of the latest search, or null before any search.
		Results results = _serviceBrowser.getServiceByName(serviceName);

		int size = results.size();
		for(int i=0; i<size; i++) {
			ServiceResult serviceResult = (ServiceResult)results.get(i);
			// convert to UDDI info objects that we can add them to the table
			queryResult.addAll(createUDDIInfo(serviceResult));

		}

		return queryResult;
	}

	public List getServicesForProvider(String serverURL, String providerName) throws WSException {
		List queryResult = new ArrayList();

		// set up a UDDI provider browser
		_providerBrowser = new UDDIBrowse(serverURL);
		// Same name lookup as searchByProvider, but each business is expanded into its service
		// rows instead of one row per business.
		Results results = _providerBrowser.getBusinessByName(providerName);

		int size = results.size();
		for(int i=0; i<size; i++) {
			BusinessResult businessResult = (BusinessResult)results.get(i);
			// convert to UDDI info objects that we can add them to the table
			queryResult.addAll(createUDDIInfo(businessResult));
		}

		return queryResult;
	}

	public List getServicesForProviderKey(String serverURL, String providerKey) throws WSException {
		List queryResult = new ArrayList();

		// set up a UDDI provider browser
		_providerBrowser = new UDDIBrowse(serverURL);
		// Same expansion as getServicesForProvider, but the business is looked up by key rather
		// than name.
		Results results = _providerBrowser.getBusinessByKey(providerKey);

		int size = results.size();
		for(int i=0; i<size; i++) {
			BusinessResult businessResult = (BusinessResult)results.get(i);
			// convert to UDDI info objects that we can add them to the table
			queryResult.addAll(createUDDIInfo(businessResult));
		}

		return queryResult;
	}

	public List searchByProvider(String serverURL, String providerName) throws WSException{
		List queryResult = new ArrayList();

		// set up a UDDI provider browser
		_providerBrowser = new UDDIBrowse(serverURL);
		// One outer entry per business, holding only its name and key. Services are not loaded
		// here.
		Results results = _providerBrowser.getBusinessByName(providerName);

		int size = results.size();
		for(int i=0; i<size; i++) {
			BusinessResult businessResult = (BusinessResult)results.get(i);

			EXUDDIOuterInfo outerInfo = new EXUDDIOuterInfo(businessResult.getName(),businessResult.getKey());
			queryResult.add(outerInfo);
		}

		return queryResult;
	}

	public static void main(String[] args) throws Exception {
		EXUDDIImpl uddiImpl=new EXUDDIImpl();

		try {
			List results=uddiImpl.searchByService("http://uddi.ibm.com/testregistry/inquiryapi","IBM");
			System.out.println("Results "+results.toString());
		}
		catch(Throwable ex) {
			ex.printStackTrace();
		}
	}

	public List getServicesFortModel(String serverURL, String tModelName) throws WSException {
		List queryResult = new ArrayList();

		// set up a UDDI tModel browser
		_tModelBrowser = new UDDIBrowse(serverURL);
		Results results = _tModelBrowser.getBindingTemplatesByTModelName(null,tModelName);

		int size = results.size();
		for(int i=0; i<size; i++) {
			// Each binding template yields one row per service that references it. Binding and
			// port type names and keys are shared by all those rows.
			PortResult result = (PortResult) results.get(i);
			String portKey = result.getKey();
			String wsdlURL = result.getPortTypeWsdl();
			String tModelBindingKey = result.getBindingKey();
			String tModelPortTypeKey = result.getPortTypeKey();
			String tMBindingsName = result.getBindingName();
			String tMPortTypeName = result.getPortTypeName();

			// A template whose services are null adds no rows.
			Results services = result.getServices();
			// Get the details of each service.
			if(null != services) {
				int servicesSize = services.size();
				for(int j=0; j<servicesSize; j++) {
					ServiceResult serviceResult = (ServiceResult) services.get(j);

					// Provider name and key come from the service's business. The key lookup below
					// leaves them empty instead.
					queryResult.add(new EXUDDIInfo(serviceResult.getName(), serviceResult.getBusiness().getName(),
							tMBindingsName, tMPortTypeName, serviceResult.getDescription(),wsdlURL,
							serviceResult.getServiceType(), serviceResult.getKey(),
							serviceResult.getBusiness().getKey(), tModelBindingKey, tModelPortTypeKey, portKey));
				}
			}
		}
		return queryResult;
	}

	public List getServicesFortModelKey(String serverURL, String tModelKey) throws WSException {
		List queryResult = new ArrayList();

		// set up a UDDI tModel browser
		_tModelBrowser = new UDDIBrowse(serverURL);
		Results results = _tModelBrowser.getBindingTemplatesByTModelKey(tModelKey, Integer.MAX_VALUE);

		int size = results.size();
		for(int i=0; i<size; i++) {
			PortResult result = (PortResult) results.get(i);
			String portKey = result.getKey();
			String wsdlURL = result.getPortTypeWsdl();
			String tModelBindingKey = result.getBindingKey();
			String tModelPortTypeKey = result.getPortTypeKey();
			String tMBindingsName = result.getBindingName();
			String tMPortTypeName = result.getPortTypeName();

			Results services = result.getServices();
			// Get the details of each service.
			if(null != services) {
				int servicesSize = services.size();
				for(int j=0; j<servicesSize; j++) {
					ServiceResult serviceResult = (ServiceResult) services.get(j);

					// Provider name and key are empty strings here, unlike the name-based lookup.
					queryResult.add(new EXUDDIInfo(serviceResult.getName(), "", tMBindingsName, tMPortTypeName,
							serviceResult.getDescription(),wsdlURL, serviceResult.getServiceType(), serviceResult.getKey(),
							"", tModelBindingKey, tModelPortTypeKey, portKey));
				}
			}
		}
		return queryResult;
	}

	/**
	 * Get the tModels with the given name and return them as outer info objects
	 */
	public List searchBytModel(String serverURL, String tModelName) throws WSException{
		List queryResult = new ArrayList();

		// set up a UDDI tModel browser
		_tModelBrowser = new UDDIBrowse(serverURL);
		Results results = _tModelBrowser.getTModelByName(tModelName);
		// get results

		int size = results.size();
		for(int i=0; i<size; i++) {
			// Each tModel becomes an outer entry with its name and key, the same shape
			// searchByProvider gives for businesses.
			TModelResult result = (TModelResult)results.get(i);

			String key = result.getKey();
			String name = result.getName();

			EXUDDIOuterInfo outerInfo = new EXUDDIOuterInfo(name,key);
			queryResult.add(outerInfo);
		}
		return queryResult;
	}


	public static void publish(boolean isDuplicatesAllowed, String wsdlURL, String queryURL, String publishURL,
			String userID, String password, String businessName, String businessDescr, String businessAddr,
			String contactName, String contactPhone, String contactEmail)
					throws WSException {
		// create a business
		Business business = new Business(businessName, businessAddr, contactName, contactPhone,
			contactEmail, businessDescr);

		// publish
		WSDLPublish publish = new WSDLPublish(wsdlURL, userID, password, queryURL,
				publishURL, isDuplicatesAllowed, business);
		// The business built above is passed with the WSDL URL and the duplicates flag to a new
		// publisher. A WSException here ends the call.
		publish.publish();

	}

	public static void deleteService(String queryURL, String publishURL, String userID, String password,
		Vector serviceKeys) throws WSException {
		// delete the given services
		WSDLPublish publish = new WSDLPublish(null, userID, password, queryURL,
				publishURL, false, null);
		publish.deleteService(serviceKeys);

	}

	/** Deletes the given businesses */
	public static void deleteBusiness(String queryURL, String publishURL, String userID, String password,
			Vector businessKeys) throws WSException {
		 // delete the given businesses
		 WSDLPublish publish = new WSDLPublish(null, userID, password, queryURL, publishURL, false, null);
		 // All given keys go to one publisher call.
		 publish.deleteBusiness(businessKeys);
	}

	/** Deletes the given tModels **/
	public static void deletetModel(String queryURL, String publishURL, String userID, String password,
			Vector tModelKeys) throws WSException{

		//delete the given tModels
		WSDLPublish publish = new WSDLPublish(null, userID, password, queryURL, publishURL, false, null);
		// The caller has already dropped null and blank keys, so an empty vector can arrive here.
		publish.deleteTModel(tModelKeys);

	}

	/** Returns the browser for services*/
	public UDDIBrowse getServiceBrowser(){ return _serviceBrowser;}

	/** Returns the browser for providers */
	public UDDIBrowse getProviderBrowser(){ return _providerBrowser;}

	/** Returns the browser for tModels */
	public UDDIBrowse getTModelBrowser() {return _tModelBrowser;}

}
