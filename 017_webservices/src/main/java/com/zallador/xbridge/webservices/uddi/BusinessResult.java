package com.zallador.xbridge.webservices.uddi;

import java.util.List;

import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;

/**
 * Query result for a UDDI business. Contact and description fields live in a delegated Business
 * object.
 */
public class BusinessResult  extends QueryResult
{
	private Business business;  
	private Results services;
	
	public BusinessResult(BusinessInfo business)
	{
		// A business has no access point, so null is passed for it.
		super(null, business.getDefaultNameString(), business.getBusinessKey());
		if(this.business == null)
		{
			this.business = new Business();
		}
		this.business.setDescription(business.getDefaultDescriptionString());
		this.services = new Results();
		// Each service summary becomes a ServiceResult. Without ServiceInfos the services list
		// stays empty.
		ServiceInfos serviceInfos = business.getServiceInfos();
		if(serviceInfos != null)
		{
			for(int i=0; i<serviceInfos.size(); i++)
			{
				ServiceInfo info = serviceInfos.get(i);
				ServiceResult serviceResult = new ServiceResult(info);
				services.addResult(serviceResult);
			}
		}
	}
	
	public BusinessResult(BusinessEntity entity)
	{
		// When built from a full entity, services stays null until setServices is called.
		super(null, entity.getDefaultNameString(), entity.getBusinessKey());
		if(this.business == null)
		{
			this.business = new Business();
		}
		this.business.setDescription(entity.getDefaultDescriptionString());
	}
	
	private BusinessResult(String name, String key, String description)
	{
		super(null, name, key);
		if(this.business == null)
		{
			this.business = new Business();
		}
		this.business.setDescription(description);
	}
	
	/**
	 * @param contactName The contactName to set.
	 */
	public void setContactName(String contactName)
	{
		this.business.setContactName(contactName);
	} 
	
	/**
	 * @return Returns the contactName.
	 */
	public String getContactName()
	{
		return business.getContactName();
	}
	/**
	 * @return Returns the descriptions.
	 */
	public List getDescriptions()
	{
		return business.getDescriptions();
	}
	/**
	 * @return Returns the email.
	 */
	public String getEmail()
	{
		return business.getEmail();
	}
	/**
	 * @param email The email to set.
	 */
	public void setEmail(String email)
	{
		this.business.setEmail(email);
	}
	/**
	 * @return Returns the phone.
	 */
	public String getPhone()
	{
		return business.getPhone();
	}
	/**
	 * @param phone The phone to set.
	 */
	public void setPhone(String phone)
	{
		this.business.setPhone(phone);
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return business.getDescription();
	}

	/**
	 * @return Returns the address.
	 */
	public String getAddress()
	{
		return business.getAddress();
	}

	/**
	 * @param address The address to set.
	 */
	public void setAddress(String address)
	{
		this.business.setAddress(address);
	}
    /**
     * @param business The business to set.
     */
    public void setBusiness(Business business)
    {
        // This replaces every contact field at once. A null Business makes the getters and setters
        // throw NullPointerException.
        this.business = business;
    }
    
	/**
	 * @return Returns the services.
	 */
	public Results getServices()
	{
		return services;
	}
	/**
	 * @param services The services to set.
	 */
	public void setServices(Results services)
	{
		this.services = services;
	}

}
