/*
 * Parses a WSDL by first rewriting its address into a file-fetcher URL that carries the optional
 * proxy settings, then handing that URL to the inherited parser.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.ModelException;

import java.util.List;

public class AppletWSDLParser extends WSDLParser {

	private String proxyHost = null;
	private String proxyPort = null;

	public AppletWSDLParser() {
		super();
	}

    public AppletWSDLParser(String proxyHost, String proxyPort) {
		super();
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
    }

    public List parseWSDL(String wsdlURL) throws Exception {
    	// A null or empty address is rejected before any fetch, with a ModelException whose first
    	// parameter is the given address.
    	if(wsdlURL == null || wsdlURL.length() == 0){
    		ModelException me = new ModelException(22106);
			me.setParam(0, wsdlURL);
			throw me;
    	}
		//get the WSDL file via the file fetcher servlet
		FetchDelegate delegate = new FetchDelegate();
		delegate.setProxyHost(this.proxyHost);
		delegate.setProxyPort(this.proxyPort);
		return super.parseWSDL(delegate.getDeletgatedUrl(wsdlURL));
    }

}
