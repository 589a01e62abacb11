/*
 * Loads UDDI settings from a properties file, builds a Business from the organisation entries and
 * a WSDLPublish from the WSDL path, credentials and URLs, then publishes or unpublishes. The first
 * command-line argument, if given, replaces the default WSDL path. The system property "test"
 * picks the action and "dup" controls duplicates. If the properties file cannot be read, the
 * program prints the error and exits with status 1. A WSException from publishing is only printed.
 */
package com.zallador.xbridge.webservices.uddi;

import com.zallador.xbridge.webservices.WSException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Tester class for publishing a WSDL to UDDI
 * 
 */
public class WSDLPublishTest {
	
	private static final String WSDL = "com/zallador/xbridge/webservices/uddi/StockQuote.wsdl";
	private static final String prop = "com/zallador/xbridge/webservices/uddi/uddi.properties";
	private static Properties properties;
	private static WSDLPublish publish;
	
	public static void main(String[] args) {
		
		String wsdlFile, organisationName, organisationAddress, organisationPhone,
            organisationEmail, organisationDescription, organisationContact, userName,
            userPassword, queryUrl, publishUrl;
		// FileInputStream resolves this path against the working directory, not the classpath, so
		// the program must run from the directory that holds the package tree.
		try (FileInputStream in = new FileInputStream(prop)) {
			properties = new Properties();
		    properties.load(in);
		} catch(FileNotFoundException f) {
			f.printStackTrace();
			System.exit(1);
		} 
		catch(IOException i) {
			i.printStackTrace();
			System.exit(1);
		}

		if (args.length > 0)
			wsdlFile = args[0];
		else
			wsdlFile = WSDL;
		
		// getProperty returns null for a missing key, and that null is passed on unchecked to
		// Business and WSDLPublish.
		organisationName = properties.getProperty("organisation.name");
		organisationAddress = properties.getProperty("organisation.address");
		organisationPhone = properties.getProperty("organisation.phone");
		organisationEmail = properties.getProperty("organisation.email");
		organisationDescription = properties.getProperty("organisation.description");
		organisationContact = properties.getProperty("organisation.contact");
		
		Business business = new Business(organisationName, organisationAddress, 
				organisationContact, organisationPhone, 
				organisationEmail, organisationDescription);
		
		userName = properties.getProperty("user.name");
		userPassword = properties.getProperty("user.password");
		
		queryUrl = properties.getProperty("query.url");
		publishUrl = properties.getProperty("publish.url");
	
		publish = new WSDLPublish(wsdlFile, userName, userPassword,
				queryUrl, publishUrl, false, business);
		
		// Only the exact value "publish" publishes. Any other value, for example "remove", falls
		// through to unpublish.
		String testMode = System.getProperty("test", "publish");
		String dupAllow = System.getProperty("dup", "yes");
		
		try {
			// Only the exact string "yes" calls setAllowDuplicates(true). Any other value leaves
			// the setting as the constructor made it.
			if (dupAllow.equals("yes"))
				publish.setAllowDuplicates(true);

			if (testMode.equals("publish"))
				publish.publish();
			else
				publish.unpublish();
				
		}
		catch(WSException w) {
			w.printStackTrace();
		}
	}

}
