package com.zallador.xbridge.webservices.uddi;

import java.util.Vector;

import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.KeyedReference;

/**
 * Service found by a UDDI query, built either from a service info summary or from a full business
 * service.
 */
public class ServiceResult extends QueryResult implements Constants {
	/**
	 * Ports and business are never filled by the constructors; they stay null until their setters
	 * run.
	 */
	private Results ports;
	private String description;
	private String serviceType;
	private BusinessResult  business;

	/**
	 * Constructor for the ServiceResult object
	 *
	 * @param description  the service description
	 */
	private ServiceResult(String businessKey, String name,
		     String serviceKey, String description) 
	{
		super(businessKey, name, serviceKey);
		this.description = description;
	}

	/**
	 * Constructor for the ServiceResult object
	 *
	 * @param serviceInfo  the UDDI service info
	 */
	public ServiceResult(ServiceInfo serviceInfo) {
		// Service info carries no business key or description, so both start as null.
		this(null, serviceInfo.getDefaultNameString(),
		     serviceInfo.getServiceKey(), null);
	}

	/**
	 * Constructor for the ServiceResult object. The service type is taken
	 * from the last matching key name in the category bag.
	 *
	 * @param businessService  the UDDI business service
	 */
	public ServiceResult(BusinessService businessService) {
		// Business key stays null here; only name, service key and description come from the
		// service.
		this(null, businessService.getDefaultNameString(),
		     businessService.getServiceKey(), 
		     businessService.getDefaultDescriptionString());
		CategoryBag category = businessService.getCategoryBag();
		if (category != null) {
			Vector categories = category.getKeyedReferenceVector();
			if (categories != null && categories.size() > 0) {
				KeyedReference ref;
				// Each matching key name overwrites serviceType, so the last match wins; with no
				// match, or an empty bag, it stays null.
				for (int i = 0; i < categories.size(); i++) {
					ref = (KeyedReference) categories.get(i);
					// Comparing from the literal side tolerates a null key name; the match is
					// exact and case-sensitive.
					if ("Software AG EII Web Service".equals(ref.getKeyName())) {
						setServiceType("Software AG EII Web Service");
					} 
					else if ("Software AG ESI Web Service".equals(ref.getKeyName())) {
						setServiceType("Software AG ESI Web Service");
					} 
					else if ("Interstage BPM Web Service".equals(ref.getKeyName())) {
						setServiceType("Interstage BPM Web Service");
					}
				}
			}
		}
	}

	/**
	 * Gets the description attribute of the ServiceResult object
	 *
	 * @return   The description value
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description attribute of the ServiceResult object
	 *
	 * @param description  The new description value
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the serviceType attribute of the ServiceResult object
	 *
	 * @return   The serviceType value
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Sets the serviceType attribute of the ServiceResult object
	 *
	 * @param serviceType  The new serviceType value
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Gets the ports attribute of the ServiceResult object
	 *
	 * @return   The ports value
	 */
	public Results getPorts() {
		return ports;
	}

	/**
	 * Sets the ports attribute of the ServiceResult object
	 *
	 * @param ports  The new ports value
	 */
	public void setPorts(Results ports) {
		this.ports= ports;
	}

	/**
	 * Gets the business attribute of the ServiceResult object
	 *
	 * @return   The business value
	 */
	public BusinessResult getBusiness() {
		return business;
	}

	/**
	 * Sets the business attribute of the ServiceResult object
	 *
	 * @param business  The new business value
	 */
	public void setBusiness(BusinessResult business) {
		this.business= business;
	}
}
