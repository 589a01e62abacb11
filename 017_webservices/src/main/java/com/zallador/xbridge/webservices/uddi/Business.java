/*
 * Mutable holder for the name and contact details of the business a WSDL is published under. The
 * name can be set only through the full constructor; the other fields also have setters.
 * getDescriptions turns the single description string into the list form that UDDI description
 * data takes.
 */
package com.zallador.xbridge.webservices.uddi;

import java.util.ArrayList;
import java.util.List;

import org.uddi4j.datatype.Description;

/**
 * The business (provider) a WSDL is published under: name, address, contact and description.
 */
public class Business {
	private String businessName;
	private String address;
	private String contactName;
	private String phone;
	private String email;
	private String description;

	public Business() {
	}

	/**
	 * Any of the values may be null; no check is made.
	 */
	public Business(String businessName, String address, String contactName, String phone, String email, String description) {
		this.businessName = businessName;
		this.address = address;
		this.contactName = contactName;
		this.phone = phone;
		this.email = email;
		this.description = description;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the description as a list of UDDI descriptions: empty when there is none
	 */
	public List getDescriptions() {
		List descriptions = new ArrayList();
		// A null description gives an empty list rather than a list holding a null entry, while an
		// empty string still yields one Description.
		if (description != null) {
			descriptions.add(new Description(description));
		}
		return descriptions;
	}
}
