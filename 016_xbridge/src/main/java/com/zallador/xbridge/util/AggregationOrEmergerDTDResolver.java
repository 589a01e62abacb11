package com.zallador.xbridge.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * AggregationOrEmergerDTDResolver class to resolve aggregation and emerger dtd's 
 * from the conf/dtds directory below the Entity.xbdwebapp system property
 */
public class AggregationOrEmergerDTDResolver implements EntityResolver {

	public	AggregationOrEmergerDTDResolver()
	{
		super();
	}
	
	/**
	 * resolveEntity - for this EntityResolver
	 * action - try to load dtd
	 * @param pId public id
	 * @param sId system id
	 * @return input source of the dtd, or null
	 */
	public InputSource resolveEntity( String pId, String sId )
	{
		System.out.println ( "AggregationOrEmergerDTDResolver called - systemId=" + (sId==null?"null":sId) + "\n\tpublicId=" + (pId==null?"null":pId) );
		
		InputSource inputSource = null;	
		String dtdName = null;
		// The property must be a URL prefix that java.net.URL accepts. For example, file:/opt/app
		// gives file:/opt/app/conf/dtds/aggregation.dtd. Without the property, nothing is
		// resolved.
		String entityDirectory = System.getProperty("Entity.xbdwebapp");
		
		if (entityDirectory != null) {
			if (sId != null) {
		    	// This is a substring match on the system ID. A system ID containing both names
		    	// resolves to aggregation.dtd.
		    	if (sId.indexOf("aggregation.dtd") != -1) 
					dtdName = "aggregation.dtd";
				else if (sId.indexOf("emerger.dtd") != -1)
					dtdName = "emerger.dtd";
			}	
		    if(dtdName != null) {	
		    	String dtdUrl = entityDirectory +  "/conf/dtds/" + dtdName;
		        System.out.println ( "dtd url = " +  dtdUrl );
		
			    try {
					// The opened stream is handed to the InputSource, and the parser reading it
					// consumes it.
					InputStream in = new URL(dtdUrl).openStream();
					inputSource = new InputSource(in);
		    	}
			    catch (MalformedURLException me) {
					System.out.println ( "malformed url creating InputSource for " + dtdUrl );
			    }
			    catch (IOException ie) {
					System.out.println ( "IO exception creating InputSource for " + dtdUrl );
			    }
			    catch (Exception e) {
					e.printStackTrace();
					System.out.println ( "Exception creating InputSource for " + dtdUrl );
			    }
		    }
		}
		// Under SAX, null tells the parser to use its default resolution of the system ID. That
		// happens for other DTDs and for any load failure.
		return(inputSource);
	 }// resolveEntity()
	 
} // class AggregationOrEmergerDTDResolver
