package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.URLEncoder;
import com.belnonex.iflow.model.workflow.WFSession;

import javax.swing.JApplet;

/**
 * Returns a delegated url (through FetchFilePlease.jsp) of the input, so that files
 * external to this program can be retrieved.
 */
public class FetchDelegate {
    /** 'Client.FileFetcher' refers to the file fetcher servlet option. */
    public final String FILE_FETCHER_URL_OPTION = "Client.FileFetcher";

    /** 'path=' is a parameter identifier for the fetcher servlet */
    public final String FILE_FETCHER_STRING     = "FetchFilePlease.jsp?path=";

	private JApplet applet = null;
    private WFSession session = null;
    // proxy settings passed on to the fetcher
    private String proxyHost = null;
    private String proxyPort = null;
    
    /**
     * Converts the path to a url pointing to the file fetcher.
     *
     * @param applet applet whose code base is used
     * @param path path of the required file
     * @return full url of the file
     */
    public String getDeletgatedUrl(JApplet applet, String path) throws Exception {
        // The result is the code base, then "FetchFilePlease.jsp?path=", then the path encoded as
        // UTF-8.
        String fullURL =
            applet.getCodeBase() + FILE_FETCHER_STRING + URLEncoder.encode(path, "UTF-8");
        // Proxy parameters are appended only when they are non-null and non-empty.
        if(proxyHost!= null && proxyHost.length() > 0){
        	fullURL += "&proxyHost=" + URLEncoder.encode(proxyHost, "UTF-8");
        }
        if(proxyPort!= null && proxyPort.length() > 0){
        	fullURL += "&proxyPort=" + URLEncoder.encode(proxyPort, "UTF-8");
        } 
        return fullURL;
    }

    /**
     * Uses the applet registered as "GPUI". If none is registered, getApplet returns null and this
     * call throws.
     */
    public String getDeletgatedUrl(String path) throws Exception {
        return getDeletgatedUrl(getApplet(), path);
    }

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public WFSession getSession() {
		return session;
	}

	public void setSession(WFSession session) {
		this.session = session;
	}
    
    /**
     * The applet is cached only once it is found. While it is null, every call repeats the lookup.
     */
    protected JApplet getApplet(){
        if (applet == null){
            applet = (JApplet)AppletList.getApplet("GPUI");
        }
        return applet;
    }
}
