/*
 * Wraps a UDDI registry, reached through one uddi4j proxy, in lookup methods that turn registry
 * responses into Results lists of BusinessResult, ServiceResult, PortResult, TModelResult and
 * TModelDetailResult objects. Every public lookup goes through initialize first, which builds the
 * proxy and the UDDIQuery helper on the first call and reuses them afterwards. Name searches pass
 * a match flag and a row limit straight to UDDIQuery, and their overloads default to partial
 * matching and Integer.MAX_VALUE rows. Key lookups go deeper: a business pulls its first contact
 * and its services, a service pulls ports from its binding templates, and each port is assembled
 * from the tModels a template references, classified by their category bags. Registry and
 * transport failures become WSException carrying the original exception's text.
 */
package com.zallador.xbridge.webservices.uddi;

import com.zallador.xbridge.webservices.WSException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.InstanceParms;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.Address;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contact;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.business.Email;
import org.uddi4j.datatype.business.Phone;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.service.BusinessServices;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.KeyedReference;

/**
 * Each instance holds one lazily built connection, and every lookup on that instance shares the
 * proxy, the query helper and the exception slot declared below.
 */
public class UDDIBrowse implements Canonical_tModel {
	/**
	 * Becomes true once initialize has built proxy and uddiQuery, and is never reset, so the
	 * connection is built at most once per instance.
	 */
	private boolean init = false;
	/**
	 * Parsed only by the first lookup, not by the constructor, so a malformed URL surfaces as a
	 * WSException from that first lookup.
	 */
	private String uddiQueryUrl = null;
	private UDDIProxy proxy;
	private UDDIQuery uddiQuery;
	/**
	 * Side channel for createPorts, which cannot throw: it holds the last UDDIException or
	 * TransportException raised while fetching a tModel, and getServiceByKey reads it, clears it
	 * and rethrows it.
	 */
	private Exception exception = null;

	/**
	 * Only stores the URL string; no parsing or network access happens until the first lookup.
	 */
	public UDDIBrowse(String uddiQueryUrl) {
		this.uddiQueryUrl = uddiQueryUrl;
	}

	/** 
	 * One query by name does not return business services.
	 */
	private Results getBusinessInfoByName(String businessName) throws WSException {
		// Partial name match with no row limit, since Integer.MAX_VALUE is passed through as
		// maxRows.
		return getBusinessInfoByName( businessName, false, Integer.MAX_VALUE );
	}
	
	/**
	 * Runs the same name query and conversion as the public three-argument getBusinessByName: each
	 * BusinessInfo summary becomes a BusinessResult with no contact fields or services.
	 */
	private Results getBusinessInfoByName(String businessName, boolean exactNameMatch, int maxRows) throws WSException {
		try {
			// Must run before uddiQuery is touched, because uddiQuery stays null until initialize
			// has built it.
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException(e.getLocalizedMessage());
		}

		Results results = new Results();

		try {
			BusinessInfos vect = uddiQuery.query_BusinessInfos_byName(businessName, exactNameMatch, maxRows);
			for (int i = 0; i < vect.size(); i++) {
				BusinessInfo info = vect.get(i);
				results.addResult(new BusinessResult(info));
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());
		}
		return results;
	}

	public Results getBusinessByName(String businessName, int maxRows) throws WSException {
		return getBusinessByName( businessName, false, maxRows);
	}
	/**
	 * Partial match and Integer.MAX_VALUE rows, reached through the two-argument overload above.
	 */
	public Results getBusinessByName(String businessName) throws WSException {
		return getBusinessByName( businessName, Integer.MAX_VALUE );
	}
	/**
	 * Returns a list of BusinessResult structures. This method does not return
	 * business details including services.
	 */
	public Results getBusinessByName(String businessName, boolean exactNameMatch, int maxRows) throws WSException {
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException(e.getLocalizedMessage());
		}

		// An empty registry answer yields an empty Results rather than null.
		Results results = new Results();

		try {
			// The name search returns summary records, so none of these BusinessResults carries
			// contact details or services; getBusinessByKey is the route to those.
			BusinessInfos businessInfos =
				uddiQuery.query_BusinessInfos_byName(businessName, exactNameMatch, maxRows);
			for (int i = 0; i < businessInfos.size(); i++) {
				BusinessInfo info = businessInfos.get(i);
				results.addResult(new BusinessResult(info));
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());
		}
		return results;
	}
	public Results getBusinessByName(String businessName, boolean exactNameMatch) throws WSException {
		return getBusinessByName( businessName, exactNameMatch, Integer.MAX_VALUE );
	}
	/**
	 * Single-key lookup with returnServices true, so the result includes the business's services,
	 * each without ports.
	 */
	public Results getBusinessByKey(String businessKey) throws WSException {
		return getBusinessByKey(businessKey, true);
	}
	public Results getBusinessByKey(Vector businessKeys) throws WSException {
		return getBusinessByKey(businessKeys, true);
	}
	/**
	 * Returns a list of BusinessResult structures. The search mechanism is for
	 * the user to construct a list of business keys and then search on that
	 * list. This is convenient for search operations which return a list of
	 * business keys including search by category bag or service name.
	 */
	private Results getBusinessByKey(Vector businessKeys, boolean returnServices) throws WSException {
		// Fetches full BusinessEntity records for all keys in one query, copies the first
		// contact's details into each BusinessResult and, when returnServices is true, loads that
		// business's services through getServiceByKey.
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException(e.toString());
		}

		Results results = new Results();
		try {
			// One BusinessEntity for each key that resolves; the results follow the order of this
			// returned vector.
			Vector businesses = uddiQuery.query_business_byKey(businessKeys).getBusinessEntityVector();
			for (int i = 0; i < businesses.size(); i++) {
				BusinessEntity business = (BusinessEntity) businesses.elementAt(i);
				BusinessResult businessResult = new BusinessResult(business);

				//Set Contact Info
				Contacts contacts = business.getContacts();
				// A null Contacts list and an empty one are treated alike, and in both cases the
				// contact fields stay unset.
				if (contacts != null) {
					if (contacts.size() > 0) {
						// lets just choose the first contact...
						Contact contact = contacts.get(0);
						// Only the first contact is used, and within it only the first address,
						// the first email and the first phone.
						businessResult.setContactName(contact.getPersonNameString());
						Vector contactAddressVector = contact.getAddressVector();
						if (contactAddressVector.size() > 0) {
							// The address lines are stored in the list's string form, so two lines
							// read as "[line one, line two]" rather than as separate fields.
							businessResult.setAddress(((Address) contactAddressVector.get(0)).getAddressLineStrings().toString());
						}
						Vector contactEmailVector = contact.getEmailVector();
						if (contactEmailVector.size() > 0) {
							businessResult.setEmail(((Email) contactEmailVector.get(0)).getText());
						}
						Vector contactPhoneVector = contact.getPhoneVector();
						if (contactPhoneVector.size() > 0) {
							businessResult.setPhone(((Phone) contactPhoneVector.get(0)).getText());
						}
					}
				}

				// Add services if they exist...
				if( returnServices==true ) {
					BusinessServices businessServices = business.getBusinessServices();
					Results serviceList = new Results();
					// An absent or empty services list still sets an empty Results, so the
					// services of a business fetched this way are never null.
					if (businessServices == null || businessServices.size() <= 0) {
						// skip over.
					} else {
						Vector serviceKeys = new Vector();
						for (int j = 0; j < businessServices.size(); j++) {
							BusinessService businessService = businessServices.get(j);
							serviceKeys.add(businessService.getServiceKey());
						}
						if (serviceKeys.size() > 0) {
							// Passing this business lets each ServiceResult reuse it instead of
							// fetching the owner again, and returnPorts false skips the per-tModel
							// queries.
							serviceList = getServiceByKey(serviceKeys, business, false);
						}
					}
					businessResult.setServices(serviceList);
				}
				
				results.addResult(businessResult);
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());
		}

		return results;
	}
	/**
	 * Wraps one key in a Vector so the vector overload can issue a single query.
	 */
	private Results getBusinessByKey(String businessKey, boolean returnServices) throws WSException {
		Vector businessKeys = new Vector();
		businessKeys.add(businessKey);
		return getBusinessByKey(businessKeys, returnServices);
	}
	public Results getServiceByName( String businessName, String businessKey, String serviceName, int maxRows ) throws WSException {
		return getServiceByName(businessName, businessKey, serviceName, false, maxRows );
	}
	public Results getServiceByName( String businessName, String businessKey, String serviceName ) throws WSException {
		// Partial match with no row limit.
		return getServiceByName(businessName, businessKey, serviceName, false, Integer.MAX_VALUE );		
	}
	/**
	 * Each ServiceInfo summary becomes a ServiceResult; this method sets no ports and no business
	 * on them.
	 */
	public Results getServiceByName( String businessName, String businessKey, String serviceName, boolean exactNameMatch, int maxRows ) throws WSException {
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException(e.getLocalizedMessage());
		}
		
		try {
			// businessName and businessKey go to UDDIQuery as given, and the serviceName-only
			// overloads below pass null for both so the search covers every business.
			ServiceInfos sVect = uddiQuery.query_service_byName(businessName, businessKey, serviceName, exactNameMatch, maxRows ).getServiceInfos();
			Results results = new Results();
			for (int i = 0; i < sVect.size(); i++) {
				ServiceInfo service = sVect.get(i);
				ServiceResult sResult = new ServiceResult(service);
				results.addResult( sResult );
			}
			return results;
		} catch( UDDIException e ) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());
		}
	}
	public Results getServiceByName( String businessName, String businessKey, String serviceName, boolean exactNameMatch ) throws WSException {
		return getServiceByName( businessName, businessKey, serviceName, exactNameMatch, Integer.MAX_VALUE );
	}
	
	/**
	 * Search services by name. Search among all businesses in the database.
	 * @param serviceName
	 * @param maxRows Specifies the maximum number of rows to return
	 */
	public Results getServiceByName( String serviceName, int maxRows ) throws WSException {
		return getServiceByName( null, null, serviceName, false, maxRows );
	}
	public Results getServiceByName( String serviceName ) throws WSException {
		// Partial match with no row limit across all businesses.
		return getServiceByName( serviceName, Integer.MAX_VALUE );
	}
	public Results getServiceByName( String serviceName, boolean exactNameMatch, int maxRows) throws WSException {
		return getServiceByName( null, null, serviceName, exactNameMatch, maxRows );
	}
	public Results getServiceByName( String serviceName, boolean exactNameMatch) throws WSException {
		return getServiceByName( serviceName, exactNameMatch, Integer.MAX_VALUE );
	}
	public Results getServiceByName( String businessName, String serviceName, int maxRows ) throws WSException {
		return getServiceByName( null, businessName, serviceName, false, maxRows );
	}
	public Results getServiceByName( String businessName, String serviceName ) throws WSException {
		return getServiceByName( businessName, serviceName, Integer.MAX_VALUE );
	}
	public Results getServiceByName( String businessName, String serviceName, boolean exactNameMatch, int maxRows ) throws WSException {
		return getServiceByName( null, businessName, serviceName, exactNameMatch, maxRows );
	}
	public Results getServiceByName( String businessName, String serviceName, boolean exactNameMatch) throws WSException {
		return getServiceByName( businessName, serviceName, exactNameMatch, Integer.MAX_VALUE );
	}
	
	
	
	
	
	/**
	 * Loads a list of ServiceResult objects all having the business property of the BusinessEntity.
	 * @param serviceKeys Is a vector of service keys
	 * @param business The business which owns the service
	 * @param returnPorts Does the ServiceResult object need to be populated with ports?
	 */
	private Results getServiceByKey(Vector serviceKeys, BusinessEntity business, boolean returnPorts) throws WSException {
		// Fetches full BusinessService records for all keys in one query and, for each, optionally
		// builds ports and attaches the owning business as a BusinessResult.
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException(e.getLocalizedMessage());
		}

		Results results = new Results();

		try {
			// The services come back in a single query, whatever the number of keys passed.
			Vector serviceVect = uddiQuery.query_service_byKey(serviceKeys).getBusinessServiceVector();
			for (int i = 0; i < serviceVect.size(); i++) {
				BusinessService businessService = (BusinessService) serviceVect.get(i);
				ServiceResult serviceResults = new ServiceResult(businessService);
				Results ports = null;
				// createPorts does not throw, so a failure while reading a tModel is detected here
				// through the exception field. The field is cleared before the throw so the next
				// call starts clean; only the last failure for that service is reported, and the
				// ports already built are discarded.
				if( returnPorts==true ) {
					ports = createPorts(businessService);
					if( exception!=null ) {
						Exception cause = exception;
						exception = null;
						throw new WSException(cause.toString());
					}
				} else {
					// Without ports the ServiceResult still gets an empty Results rather than
					// null.
					ports = new Results();					
				}
				serviceResults.setPorts(ports);
				results.addResult(serviceResults);
				
				// A supplied business is wrapped directly. Otherwise the owner is fetched by the
				// service's business key with returnServices false, so getBusinessByKey does not
				// call back into this method.
				if( business!=null ) {
					business.getDefaultNameString();
					BusinessResult businessResult = new BusinessResult( business );
					serviceResults.setBusiness(businessResult);
				} else {
					Results businessResults = getBusinessByKey( businessService.getBusinessKey(), false );
					// When the business key resolves to nothing, the service is still returned,
					// just with no business set.
					if( businessResults.getResults().size()> 0 ) {
						serviceResults.setBusiness((BusinessResult)businessResults.get(0));						
					}
				}
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());
		}

		return results;
	}
	
	/**
	 * Single-key lookup that includes ports and fetches the owning business.
	 */
	public Results getServiceByKey( String serviceKey ) throws WSException {
		Vector serviceKeys = new Vector();
		serviceKeys.add( serviceKey );
		return getServiceByKey( serviceKeys );
	}
	
	/**
	 * Public key lookups default to building ports, which costs one tModel query for each tModel
	 * reference in each binding template of each service.
	 */
	public Results getServiceByKey(Vector serviceKeys) throws WSException {
		return getServiceByKey( serviceKeys, null, true );
	}

	public Results getServiceByKey(String serviceKey, boolean returnPorts) throws WSException {
		Vector serviceKeys = new Vector();
		serviceKeys.add(serviceKey);
		return getServiceByKey(serviceKeys, returnPorts );
	}
	public Results getServiceByKey(Vector serviceKeys, boolean returnPorts) throws WSException {
		return getServiceByKey( serviceKeys, null, returnPorts );
	}

	/**
	 * Builds at most one PortResult per binding template. The tModels a template references are
	 * fetched one at a time and merged into the same PortResult by createPortResult, so a template
	 * referencing both a portType tModel and a binding tModel yields one port carrying both WSDL
	 * locations.
	 */
	private Results createPorts(BusinessService businessService) {
		Results ports = new Results();

		BindingTemplates bindingTemplates = businessService.getBindingTemplates();
		// A service with no binding templates gets an empty ports list, not null.
		if (bindingTemplates == null || bindingTemplates.size() <= 0) {
			return ports;
		}
		for (int l = 0; l < bindingTemplates.size(); l++) {
			BindingTemplate bindingTemplate = bindingTemplates.get(l);
			// now get the TModels...
			TModelInstanceDetails modelInstanceDetails = bindingTemplate.getTModelInstanceDetails();

			if (modelInstanceDetails.size() > 0) {
				PortResult portResult = null;
				String portName = null;
				for (int m = 0; m < modelInstanceDetails.size(); m++) {
					TModelInstanceInfo tModelInstanceInfo = modelInstanceDetails.get(m);
					// Instance parameter text, when present, becomes the port name; a later
					// reference with parameters overrides an earlier one, while a reference
					// without parameters keeps the previous value.
					String str = null;
					InstanceDetails instanceDetails = tModelInstanceInfo.getInstanceDetails(); 
					if( instanceDetails!=null ) {
						InstanceParms instanceParams = instanceDetails.getInstanceParms();
						if( instanceParams!=null ) {
							str = instanceParams.getText();
							portName = str;
						}
					}
					String tModelKey = tModelInstanceInfo.getTModelKey();

					try {
						// One query per referenced tModel key. A failure is recorded in the
						// exception field and the loop moves on to the next reference instead of
						// stopping.
						Vector tModelVector = uddiQuery.query_tModel_byKey(tModelKey).getTModelVector();
						// should be only one instance because we are searching
						// by tmodel key.
						if (tModelVector.size() > 0) {
							TModel tModel = (TModel) tModelVector.elementAt(0);
							portResult = createPortResult(tModel, portResult);
						} 
					} catch (UDDIException e) {
						// A later failure in this or another template overwrites this one, so only
						// the last failure reaches the caller.
						exception = e;
					} catch (TransportException e) {
						exception = e;
					}
				}
				// A template whose tModels match none of the recognised categories produces no
				// port, because portResult stays null.
				if( portResult!=null ) {
					portResult.setAccessPoint( bindingTemplate.getAccessPoint().getText() );
					// An empty parameter string is ignored, so the name given when the PortResult
					// was built stays in place.
					if(( portName!=null )&&(portName.equals( "" )==false )) {
						portResult.setName(portName);
					}
					ports.addResult(portResult);
				}
			}
		}

		return ports;
	}

	/**
	 * Scans the tModel's category bag and stops at the first keyed reference it recognises,
	 * filling the portType or binding fields either on the PortResult passed in or on a new one
	 * built from the tModel's name and key. It returns the input unchanged, which may be null,
	 * when the tModel has no category bag or no recognised reference.
	 */
	private PortResult createPortResult(TModel t, PortResult portResult) {
		PortResult result = portResult;

		CategoryBag categoryBag = t.getCategoryBag();
		if (categoryBag == null) {
			return result;
		}
		OverviewDoc overviewDoc = t.getOverviewDoc();
		Vector keyedReferences = categoryBag.getKeyedReferenceVector();
		for (int i = 0; i < keyedReferences.size(); i++) {
			KeyedReference kr = (KeyedReference) keyedReferences.elementAt(i);
			String keyName = kr.getKeyName();
			String keyValueTemp = kr.getKeyValue();
			String tModelKey = kr.getTModelKey();
			boolean found=false;
			// First recognised category key, compared ignoring case. A key value of portType or
			// binding decides which side is filled, and in each case the overview URL is stored as
			// that side's WSDL location together with the tModel's name and key.
			if( "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457".equalsIgnoreCase( tModelKey ) ) {
				if( "portType".equals( keyValueTemp ) ) {
					if( result==null ) {
						result = new PortResult( null, t.getName().getText(), t.getTModelKey() );					
					}
					result.setPortTypeWsdl( overviewDoc.getOverviewURLString() );
					result.setPortTypeName( t.getName().getText() );
					result.setPortTypeKey( t.getTModelKey() );
					found=true;
				} else if( "binding".equals( keyValueTemp ) ) {
					if( result==null ) {
						result = new PortResult( null, t.getName().getText(), t.getTModelKey() );					
					}
					result.setBindingWsdl( overviewDoc.getOverviewURLString() );
					result.setBindingName( t.getName().getText() );
					result.setBindingKey( t.getTModelKey() );
					found=true;
				}
			} else if( "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4".equalsIgnoreCase( tModelKey ) ) {
				if( "wsdlSpec".equals( keyValueTemp  ) ) {
					if( ("uddi-org:types".equals(keyName) ) ||
						( "types".equals( keyName ) ) ) {
						if( result==null ) {
							result = new PortResult(null, t.getName().getText(), t.getTModelKey());
						}
						result.setPortTypeWsdl(overviewDoc.getOverviewURLString());
						found=true;
					}
				}
			}
			// Stops at the first match, so for a tModel with several recognised references only
			// the one listed first in its category bag is applied.
			if( found==true ) {
				break;
			}
		}
		return result;
	}
	
	
	
	public Results getTModelByName( String businessName, String tModelName, int maxRows ) throws WSException {
		return getTModelByName( businessName, tModelName, false, maxRows );
	}
	public Results getTModelByName( String businessName, String tModelName ) throws WSException {
		return getTModelByName( businessName, tModelName, Integer.MAX_VALUE );
	}
	public Results getTModelByName( String tModelName ) throws WSException {
		// A null business name with partial match and no row limit.
		return getTModelByName( null, tModelName );
	}
	/**
	 * The query searches tModels by name alone; businessName is not sent with it and is only
	 * copied into each TModelResult.
	 */
	public Results getTModelByName( String businessName, String tModelName, boolean exactNameMatch, int maxRows ) throws WSException {
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		}
		
		Results results = new Results();
		
		try {
			TModelList tList = uddiQuery.query_tModel(tModelName, exactNameMatch, null, maxRows );
			TModelInfos tInfos = tList.getTModelInfos();

			for( int i=0; i<tInfos.size(); i++ ) {
				TModelInfo tModelInfo = tInfos.get(i);
				results.addResult(new TModelResult(businessName, tModelInfo.getNameString(), tModelInfo.getTModelKey()));
			}
		} catch( UDDIException e ) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());			
		}
		return results;
	}
	public Results getTModelByName( String businessName, String tModelName, boolean exactNameMatch ) throws WSException {
		return getTModelByName( businessName, tModelName, exactNameMatch, Integer.MAX_VALUE );
	}
	
	/**
	 * This function retrieves port (binding template and its WSDLs) definitions 
	 * given the tmodel name of a portType or binding tmodel. The search operation 
	 *  looks for binding templates that use the specified tmodel.
	 * @param portTypeTModelName
	 */
	public Results getBindingTemplatesByTModelName(String businessName, String portTypeTModelName, int maxRows) throws WSException {
		// Partial name search over tModels, with businessName not used by the query. maxRows
		// limits the tModel search and, separately for each tModel found, the service search.
		try {
			initialize();
			TModelList tList = uddiQuery.query_tModel(portTypeTModelName, false, null, maxRows );
			return getBindingTemplates( tList, maxRows );
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		} catch (TransportException e) {
			throw new WSException( e.toString() );
		} catch (UDDIException e) {
			throw new WSException( e.toString() );
		}
	}
	public Results getBindingTemplatesByTModelName(String businessName, String portTypeTModelName) throws WSException {
		return getBindingTemplatesByTModelName( businessName, portTypeTModelName, Integer.MAX_VALUE );
	}
	public Results getBindingTemplatesByTModelName(boolean isPortType, String businessName, String portTypeTModelName) throws WSException {
		return getBindingTemplatesByTModelName( isPortType, businessName, portTypeTModelName, Integer.MAX_VALUE );
	}
	/**
	 * isPortType selects which typed tModel search runs, and both searches use an exact name match
	 * whatever the caller wanted.
	 */
	public Results getBindingTemplatesByTModelName(boolean isPortType, String businessName, String portTypeTModelName, int maxRows) throws WSException {
		try {
			initialize();
			TModelList tList;
			if( isPortType==true ) {
				tList = uddiQuery.query_portType_tModel_byName(businessName, portTypeTModelName, true, null, maxRows );				
			} else {
				tList = uddiQuery.query_binding_tModel_byName(businessName, portTypeTModelName, true, null, maxRows );				
			}
			return getBindingTemplates( tList, maxRows );
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		} catch (TransportException e) {
			throw new WSException( e.toString() );
		} catch (UDDIException e) {
			throw new WSException( e.toString() );
		}
	}
	/** 
	 * This function retrieves port (binding template and its WSDLs) definitions 
	 * given the tmodel key of a portType or binding tmodel. The search operation 
	 * looks for binding templates that use the specified tmodel.
	 * @param portTypeTModelKeys
	 */
	public Results getBindingTemplatesByTModelKey( Vector portTypeTModelKeys, int maxRows ) throws WSException {
		try {
			// Skips the name search and goes straight to the key-based fetch; a failed URL parse
			// is the only failure this method itself wraps.
			initialize();
			return getBindingTemplates( portTypeTModelKeys, maxRows );
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		}		
	}
	/**
	 * Wraps one key in a Vector for the overload above.
	 */
	public Results getBindingTemplatesByTModelKey( String portTypeTModelKey, int maxRows ) throws WSException {
		Vector v = new Vector();
		v.add(portTypeTModelKey);
		return getBindingTemplatesByTModelKey(v, maxRows);
	}
	/**
	 * Retrieve Binding templates AND the associated service...
	 */
	private Results getBindingTemplates(TModelList tList, int maxRows) throws WSException {
		// Collects the key of each tModel found by the name search and hands them to the key-based
		// overload, which fetches the full tModels; an empty search result returns empty Results
		// without a second query.
		TModelInfos tInfos = tList.getTModelInfos();
		
		if (tInfos.size() <= 0) {
			return new Results();
		}

		Vector portTypeTModelKeys = new Vector();
		for (int i = 0; i < tInfos.size(); i++) {
			TModelInfo t = tInfos.get(i);
			portTypeTModelKeys.add(t.getTModelKey());
		}
		
		return getBindingTemplates( portTypeTModelKeys, maxRows );
	}
	/**
	 * Retrieve Binding templates AND the associated service...
	 */
	private Results getBindingTemplates(Vector portTypeTModelKeys, int maxRows) throws WSException {
		// Callers must have run initialize, because this method uses uddiQuery directly. Each
		// fetched tModel that createPortResult recognises becomes a PortResult, and the services
		// referencing that tModel's key are attached to it.
		Results results = new Results();

		try {
			Vector tModelVector = uddiQuery.query_tModel_byKey(portTypeTModelKeys).getTModelVector();
			// No tModels for the keys means no ports and no service queries.
			if (tModelVector.size() <= 0) {
				return results;
			}

			new HashMap();
			for (int i = 0; i < tModelVector.size(); i++) {
				PortResult portResult = null;
				TModel t = (TModel) tModelVector.elementAt(i);
			    // Each tModel starts from a null PortResult, so unlike createPorts nothing is
			    // merged across tModels, and an unrecognised tModel gives null.
			    portResult = createPortResult(t, portResult);

				//1) Initialize the vector to capture services
				ServiceInfos sVect = uddiQuery.query_service_byRefrencedKey(t.getTModelKey(), maxRows).getServiceInfos();
				Results services = new Results();
				//Set the services to the port result if a portResult object has been created.
				if (portResult != null) {
					portResult.setServices(services);
					// Only recognised tModels add an entry, so the result can hold fewer ports
					// than there were keys.
					results.addResult( portResult );
				} 
				
				
				//2) Load up the services vector
				for ( int j = 0; j < sVect.size(); j++) {
					ServiceInfo service = sVect.get(j);
					ServiceResult serviceResult = new ServiceResult(service);
					serviceResult.setPorts( results );
					services.addResult( serviceResult );					
				}
			}
		} catch (UDDIException e) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());
		}
		return results;
	}
	
	/**
	 * This function is used to retrieve a list of Developer's published tModels by name. Any
	 * tModel with a name equal to or containing the search key is returned. This function
	 * does not check for wildcard characters.
	 */
	public Results getBindingTModelByName( String businessName, String tModelName, int maxRows ) throws WSException {
		return getBindingTModelByName( businessName, tModelName, false, maxRows );		
	}
	public Results getBindingTModelByName( String businessName, String tModelName) throws WSException {
		return getBindingTModelByName( businessName, tModelName, Integer.MAX_VALUE );		
	}
	
	/**
	 * Uses UDDIQuery's binding-tModel search with the caller's match flag; businessName is passed
	 * to that query and also copied into each TModelResult.
	 */
	public Results getBindingTModelByName( String businessName, String tModelName, boolean exactNameMatch, int maxRows ) throws WSException {
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		}
		
		Results results = new Results();
		
		try {
			TModelList tList = uddiQuery.query_binding_tModel_byName(businessName, tModelName, exactNameMatch, null, maxRows );
			TModelInfos tInfos = tList.getTModelInfos();

			for( int i=0; i<tInfos.size(); i++ ) {
				TModelInfo tModelInfo = tInfos.get(i);
				results.addResult(new TModelResult(businessName, tModelInfo.getNameString(), tModelInfo.getTModelKey()));
			}
		} catch( UDDIException e ) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());			
		}
		
		return results;
	}
	public Results getBindingTModelByName( String businessName, String tModelName, boolean exactNameMatch ) throws WSException {
		return getBindingTModelByName( businessName, tModelName, exactNameMatch, Integer.MAX_VALUE );		
	}	
	
	/**
	 * This function is used to retrieve a list of Developer's published tModels by name. Any
	 * tModel with a name equal to or containing the search key is returned. This function
	 * does not check for wildcard characters.
	 */
	public Results getPortTypeTModelByName( String businessName, String tModelName, int maxRows ) throws WSException {
		return getPortTypeTModelByName( businessName, tModelName, false, maxRows );
	}
	public Results getPortTypeTModelByName( String businessName, String tModelName ) throws WSException {
		return getPortTypeTModelByName( businessName, tModelName, Integer.MAX_VALUE );
	}
	/**
	 * Same pattern as getBindingTModelByName, but through the portType-tModel search, which takes
	 * no fourth null argument.
	 */
	public Results getPortTypeTModelByName( String businessName, String tModelName, boolean exactNameMatch, int maxRows ) throws WSException {
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		}
		
		Results results = new Results();
		
		try {
			TModelInfos tInfos = uddiQuery.query_portType_tModel_byName(businessName, tModelName, exactNameMatch, maxRows ).getTModelInfos();

			for( int i=0; i<tInfos.size(); i++ ) {
				TModelInfo tModelInfo = tInfos.get(i);
				results.addResult(new TModelResult(businessName, tModelInfo.getNameString(), tModelInfo.getTModelKey()));
			}
		} catch( UDDIException e ) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());			
		}
		
		return results;
	}
	public Results getPortTypeTModelByName( String businessName, String tModelName, boolean exactNameMatch ) throws WSException {
		return getPortTypeTModelByName( businessName, tModelName, exactNameMatch, Integer.MAX_VALUE );
	}

	/**
	 * Looks up a tModel by key and builds a TModelDetailResult from its name and key, with the
	 * overview URL added when an overview doc exists; the business name is always null.
	 */
	private Results getTModelDetail( String tModelKey ) throws WSException {
		try {
			initialize();
		} catch (MalformedURLException e) {
			throw new WSException( e.getLocalizedMessage() );
		}
		
		Results results = new Results();
		
		try {
			Vector tModelVector = uddiQuery.query_tModel_byKey( tModelKey ).getTModelVector();

			for( int i=0; i<tModelVector.size(); i++ ) {
				TModel tModel = (TModel)tModelVector.get(0);
				//businessName=null
				TModelDetailResult tDetailResult = new TModelDetailResult( null, tModel.getNameString(), tModel.getTModelKey() );

				OverviewDoc overviewDoc = tModel.getOverviewDoc();
				// A tModel without an overview doc leaves the overview field unset rather than
				// failing.
				if( overviewDoc!=null ) {
					tDetailResult.setOverviewDoc( overviewDoc.getOverviewURLString() );
				}
				
				results.addResult(tDetailResult);
			}
		} catch( UDDIException e ) {
			throw new WSException(e.toString());
		} catch (TransportException e) {
			throw new WSException(e.toString());			
		}
		
		return results;
	}
	public Results getTModelByKey( String tModelKey ) throws WSException {
		// The public entry point for a key lookup, returning detail results rather than plain
		// TModelResults.
		return getTModelDetail( tModelKey );
	}
	
	/**
	 * Builds the proxy and the UDDIQuery on first use only, giving the same URL as both the
	 * inquiry and the publish endpoint. If the URL fails to parse, init stays false, so the next
	 * lookup tries again and fails the same way.
	 */
	private void initialize() throws MalformedURLException {
		if (init == false) {
			proxy = new UDDIProxy( new URL( uddiQueryUrl ), new URL( uddiQueryUrl ) );
			uddiQuery = new UDDIQuery( proxy );
			init = true;
		}
	}
}
