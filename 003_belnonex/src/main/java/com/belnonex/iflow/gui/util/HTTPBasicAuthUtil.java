/*
 * Fetches a URL over HTTP with Apache HttpClient for the GUI, asks the user for a name and
 * password in a Swing dialog whenever the server answers 401, and retries with what was entered. A
 * single lazily created instance holds one shared HttpGet, the client builder and the last client
 * built, so every call to get works on the same request object. The constructor reads an optional
 * proxy from the workflow session's server options. Then get rebuilds the client for each request,
 * turns each challenge into an AuthScope and AuthScheme through getAuthScope and getAuthScheme,
 * and loops until the status is no longer 401. The last credentials stay on the builder and in
 * userName and password, and a 200 response hands its body stream to the caller.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Dimension;
import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.TargetAuthenticationStrategy;

public class HTTPBasicAuthUtil {
	/**
	 * Rebuilt from builder at the start of each get and after each login, with the previous client
	 * closed first; streams returned by get belong to the client still held here.
	 */
	private HttpClient httpClient;
	/**
	 * One request object reused by every get: its URI is overwritten per call, and its
	 * RequestConfig is set once in the constructor.
	 */
	private HttpGet getMethod;
	private static  HTTPBasicAuthUtil instance = null; 
	private final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Kept so the client can be rebuilt with the same proxy and, after a login, with the latest
	 * credentials provider.
	 */
	private HttpClientBuilder builder;
	/** Credentials last entered by the user; schema reading reuses them. */
	private String userName = "";
	private String password = "";
	/**
	 * Order is priority: when a server offers both schemes, Digest is chosen over Basic.
	 */
	private static final List<String> SUPPORT_AUTHENTICATION_SCHEMES=
		Collections.unmodifiableList(Arrays.asList(new String[] {"Digest","Basic"}));
	
	private HTTPBasicAuthUtil() throws ModelException{
		
		String host = "";
		int port = 0;
		WFSession session = GUIInfoHolder.getWFSession();
		try {
			// Any failure here, such as a port option that is not a number, is rethrown as a
			// ModelException.
			host = session.getServerOption("WSHttpProxyHost");
			String strPort = session.getServerOption("WSHttpProxyPort");
			if (StringUtils.isNotEmpty(strPort)){
				port = Integer.parseInt(strPort);
			}
		} catch (Exception e) {
			throw new ModelException(10540 , e);
		} 

		builder = HttpClientBuilder.create();
		// The proxy is used only when both a host and a nonzero port are configured; a host with
		// an empty port option leaves port 0 and no proxy.
		if(StringUtils.isNotEmpty(host) && port != 0 ){
					builder.setProxy(new HttpHost(host, port));
				}
		getMethod =new HttpGet();
		
		httpClient = builder.build();
		
		RequestConfig.Builder configBuilder = RequestConfig.custom();
        //enable authentication
		configBuilder.setAuthenticationEnabled(true);
		
		// The proxy also goes into the per-request config, which getMethod carries into every
		// execute.
		if(StringUtils.isNotEmpty(host) && port != 0){
			configBuilder.setProxy(new HttpHost(host, port));
		}
		RequestConfig config = configBuilder.build();
		getMethod.setConfig(config);

	}
	
	/**
	 * Synchronized so that two threads cannot both construct the instance; a failed construction
	 * leaves instance null, so the next call tries again.
	 */
	public synchronized static HTTPBasicAuthUtil getInstance() throws ModelException{
		if(instance == null) instance = new HTTPBasicAuthUtil();
		
		return instance;
	}
	
	/**
	 * connect the url and get the input stream
	 * @param urlStr
	 * @return
	 * @throws ModelException
	 */
	public  InputStream get( String urlStr)
	throws ModelException{
	
	try{
		URI destUri = URI.create(urlStr);
		getMethod.setURI(destUri );

		// Closing the previous client ends whatever it still served, so a stream from an earlier
		// get must be fully read before get is called again.
		HttpClientUtils.closeQuietly(httpClient);
		httpClient = builder.build();
		HttpResponse response = httpClient.execute(getMethod);
		int status ;
		// Loops while the server keeps rejecting: wrong credentials just bring the dialog back,
		// and only Cancel or closing the dialog ends the loop, by throwing.
		while ((status = response.getStatusLine().getStatusCode())  == HttpStatus.SC_UNAUTHORIZED) {
			// The 401 response is closed before its challenge is read; its headers stay on the
			// response object, so getAuthScope can still use them.
			HttpClientUtils.closeQuietly(response);
			final AuthScope scope =getAuthScope(destUri,response);

			// With no port in the URL, getPort returns -1, meaning no specific port for both this
			// HttpHost and the AuthScope.
			HttpHost targetHost = new HttpHost(destUri.getHost(), destUri.getPort());
			AuthCache authCache = new BasicAuthCache();
			AuthScheme authScheme = getAuthScheme(scope);  
			// Caching the scheme for the target makes the retry send the Authorization header up
			// front instead of waiting for another challenge.
			authCache.put(targetHost, authScheme);  
								
			// Add AuthCache to the execution context  
			HttpClientContext localContext = HttpClientContext.create();  
			localContext.setAuthCache(authCache); 

			// The realm is null when the challenge carried none, and the dialog then shows an
			// empty realm label.
			HTTPBasicAuthDialog loginDlg  = new HTTPBasicAuthDialog(scope.getRealm(), destUri.getHost());
			int iRet = loginDlg.show();
			if (iRet != JOptionPane.OK_OPTION){
				// This is not a ModelException, so the generic handler below wraps it with the
				// "HTTP Get" parameter.
				throw new InvalidCredentialsException(msgCat.getMsg("Authentication was cancelled." ));
			}
			
			userName = loginDlg.getUserName();
			password = loginDlg.getPassword();
			CredentialsProvider defaultCredentialsProvider = new BasicCredentialsProvider();			
			defaultCredentialsProvider.setCredentials(scope, new UsernamePasswordCredentials(loginDlg.getUserName(), loginDlg.getPassword()));
			// Set on the builder too, so every later client built from it, including the first one
			// in the next get, keeps these credentials for this scope.
			builder.setDefaultCredentialsProvider(defaultCredentialsProvider);
			localContext.setCredentialsProvider(defaultCredentialsProvider);
			
			HttpClientUtils.closeQuietly(httpClient);
			// Rebuilt because an already built client does not pick up later builder changes.
			httpClient = builder.build() ;  
			response = httpClient.execute(getMethod, localContext);
		} 
		
		// Any status other than 200 and 401, such as 403 or 404, ends here; the error carries the
		// URL and the numeric status as parameters 1 and 2.
		if(status != HttpStatus.SC_OK){
			HttpClientUtils.closeQuietly(response);
			ModelException e = new ModelException(23000);
			e.setParam(0,"");
			e.setParam(1,urlStr);
			e.setParam(2, status);
			throw e;
						
		}else{
			return response.getEntity().getContent();
		}
	}catch(ModelException e){
		// ModelExceptions pass through unchanged so their codes and parameters are kept.
		throw e;		
	}catch(Exception e){
		ModelException modExc = new ModelException(10613, e );
		modExc.setParam(0, msgCat.getMsg("HTTP Get"));
		throw modExc;
	}
	}
	
	private AuthScope getAuthScope(URI destUri, org.apache.http.HttpResponse response) 
	throws InvalidCredentialsException, MalformedChallengeException {
		// getChallenges keys its map by lower-case scheme name, hence the lower-case lookup below;
		// the auth state argument is passed as null.
		Map<String, Header> challenges = TargetAuthenticationStrategy.INSTANCE.getChallenges(new HttpHost(destUri.getHost(), destUri.getPort()), response, null);
		for(String scheme: SUPPORT_AUTHENTICATION_SCHEMES){
			
			Header header;
			if ((header = challenges.get(scheme.toLowerCase(Locale.ENGLISH))) != null){
				String realm =null;
				// If several elements have a name containing "realm", the last one wins; with
				// none, the realm stays null.
				for(HeaderElement e : header.getElements()) {
					if(StringUtils.contains(e.getName(), "realm")) realm = e.getValue() ;
				}
				return new AuthScope(destUri.getHost(), destUri.getPort(), realm, scheme); 
			}
		}

		// Reached when the server offers only schemes outside the list, for example NTLM alone.
		throw new InvalidCredentialsException(msgCat.getMsg("Supported scheme:")+SUPPORT_AUTHENTICATION_SCHEMES);
	}
	
	private AuthScheme getAuthScheme(AuthScope scope) {
		if(scope.getScheme().equalsIgnoreCase("Digest")){
			DigestScheme digest = new DigestScheme();
			// Presets the realm taken from the challenge on the Digest scheme that goes into the
			// auth cache.
			digest.overrideParamter("realm", scope.getRealm());
			return digest;				
		}else{
			// Any scheme other than Digest, which in practice means Basic from getAuthScope, gets
			// a plain BasicScheme.
			return new BasicScheme();
		}
		
	}

	public String getUsername() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void releaseConnection() {
		// Releases the connection of the shared request used by the last get.
		getMethod.releaseConnection(); 
		
	}
	
	/**
	 * Inner class, so it reads its labels from the outer msgCat; get makes a new one for each
	 * challenge.
	 */
	class HTTPBasicAuthDialog {
		private JTextField userNameField;
		private JPasswordField passwordField;

		private final String realm;
		private final String host;

		public HTTPBasicAuthDialog(String realm, String host) {
			this.realm = realm;
			this.host = host;			
		}
		
		public String getPassword()
		{
			// Valid only after show, because buildUI creates the fields; the char array is turned
			// into a String.
			return new String(passwordField.getPassword());
		}
		
		public String getUserName()
		{
			return userNameField.getText();
		}

		/**
		 * Blocks until the dialog closes and returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION;
		 * get treats anything but OK as a cancel. Fresh fields are built on every call.
		 */
		public int show() {

			return JOptionPane.showOptionDialog(
					WindowUtil.getAvailableFrame(null), 
					buildUI(), 
					msgCat.getMsg("Authentication Required"),
					JOptionPane.OK_CANCEL_OPTION, 
					JOptionPane.WARNING_MESSAGE, null, null, null);
		}

		private JPanel buildUI() {
			JPanel panel = new JPanel();
			// Null layout: each child is placed by setBounds in an 87-pixel label column and a
			// 262-pixel value column that starts at x 87, over four rows ending at y 113, all
			// inside the 350 by 120 preferred size.
			panel.setLayout(null);

			// server name
			JLabel label = new JLabel(msgCat.getMsg("Server:"));
			label.setBounds(0, 0, 87, 24);
			panel.add(label);

			// realm name
			JLabel rLabel = new JLabel(msgCat.getMsg("Realm:"));
			rLabel.setBounds(0, 24, 87, 24);
			panel.add(rLabel);

			JLabel userNLabel = new JLabel(msgCat.getMsg("User Name"));
			userNLabel.setBounds(0, 51, 87, 28);
			panel.add(userNLabel);

			JLabel passwordLabel = new JLabel(msgCat.getMsg("Password:"));
			passwordLabel.setBounds(0, 85, 87, 28);
			panel.add(passwordLabel);

			JLabel ipLabel = new JLabel(host);
			ipLabel.setBounds(87, 0, 262, 24);
			panel.add(ipLabel);

			JLabel realmNameLabel = new JLabel(realm);
			realmNameLabel.setBounds(87, 24, 262, 24);
			panel.add(realmNameLabel);

			userNameField = new JTextField();
			userNameField.setBounds(87, 51, 262, 28);
			panel.add(userNameField);

			passwordField = new JPasswordField();
			passwordField.setBounds(87, 85, 262, 28);
			panel.add(passwordField);

			// set panel size
			panel.setPreferredSize(new Dimension(350, 120));

			return panel;
		}
	}
}
