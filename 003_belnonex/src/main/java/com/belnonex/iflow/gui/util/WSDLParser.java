/*
 * Turns a WSDL URL into a tree of ServiceInfo, PortInfo and OperationInfo objects, and sends SOAP
 * requests over HTTP. parseWSDL reads the same URL twice: WsdlImporter yields interfaces that can
 * build sample request messages, and WSDLReaderUtil yields a javax.wsdl Definition whose services,
 * ports and operations are walked. Each operation is then matched by name against the imported
 * interfaces to fill in its action, endpoint and request message. invokeService posts a message
 * once and, on HTTP 401, reads the server's challenge, builds matching credentials and an auth
 * scheme, and sends the same request again.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.BASE64Encoder;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.studio.soapui.impl.wsdl.WsdlInterface;
import com.belnonex.iflow.studio.soapui.impl.wsdl.WsdlOperation;
import com.belnonex.iflow.studio.soapui.impl.wsdl.WsdlRequest;
import com.belnonex.iflow.studio.soapui.impl.wsdl.support.HttpClientSupport;
import com.belnonex.iflow.studio.soapui.impl.wsdl.support.WsdlImporter;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.TargetAuthenticationStrategy;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class WSDLParser {
 
    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
 
    /**
     * Order matters: getAuthScope takes the first of these schemes that the server offers, so NTLM
     * wins over Digest, and Digest over Basic.
     */
    private static final List<String> SUPPORT_AUTHENTICATION_SCHEMES = Collections.unmodifiableList( Arrays.asList("NTLM", "Digest", "Basic") );
 
    public List<ServiceInfo> parseWSDL(String wsdlURL) throws Exception {
 
    	if( wsdlURL == null ){
    		// A null URL is rejected before any network access, with the URL as the exception's
    		// only parameter.
    		ModelException ex = new ModelException( 22106 );
            ex.setParam( 0, wsdlURL );
            throw ex;
        }
    	
        // The importer must see the URL first, because its interfaces supply the request templates
        // that getOperationInfo looks up by operation name.
        WsdlInterface[] soapUIinterfaces = WsdlImporter.getInstance().importWsdl( wsdlURL );
        // Read the WSDL definition
        Definition definition = WSDLReaderUtil.readWSDL( wsdlURL );
        // A null Definition is reported as a ModelException instead of being walked.
        if(definition == null){
        	ModelException ex = new ModelException( 22107 );
        	ex.setParam( 0, wsdlURL );
        	throw ex;
        }
        
        List<ServiceInfo> serviceList = new ArrayList<ServiceInfo>(); // ServiceInfo list
 
        //Read the service
        if(definition.getServices() == null){
        	// A definition with no service map gives an empty list rather than an error.
        	return serviceList;
        }
        for(Service service : castList(Service.class, definition.getServices().values())){
 
        	serviceList.add( getServiceInfo(soapUIinterfaces,service) );
        }        
 
        return serviceList;
    }
 
    /**
     * Method getServiceInfo.
     * @param soapUIinterfaces
     * @param service
     * @return ServiceInfo
     */
    private ServiceInfo getServiceInfo(WsdlInterface[] soapUIinterfaces, Service service) {
        // The service name is the local part of its QName, so namespaces are dropped.
        ServiceInfo serviceinfo = new ServiceInfo();                              
        serviceinfo.setName( service.getQName().getLocalPart() );
        // With no port map, the ServiceInfo is returned with only its name set.
        if(service.getPorts() == null){
        	return serviceinfo;
        }
        for(Port port : castList( Port.class, service.getPorts().values() )){
        	serviceinfo.addPort( getPortInfo(soapUIinterfaces,port) );
        }
        return serviceinfo;
    }
 
    /**
     * Method getPortInfo.
     * @param soapUIinterfaces
     * @param port
     * @return PortInfo
     */
    private PortInfo getPortInfo(WsdlInterface[] soapUIinterfaces, Port port){
    	
        // The port's name is taken from its binding's port type, not from the port element itself,
        // and only that port type's operations are listed.
        PortType portType = port.getBinding().getPortType();      
        String portName = portType.getQName().getLocalPart();
        PortInfo portInfo = new PortInfo(); 
        portInfo.setName( portName ); 
        for(Operation op : castList(Operation.class, portType.getOperations())){
        	portInfo.addOperation( getOperationInfo(soapUIinterfaces,op) );            
        }
        return portInfo;
    }
    
    /**
     * Method getOperationInfo.
     * @param soapUIinterfaces
     * @param op
     * @return OperationInfo
     */
    private OperationInfo getOperationInfo(WsdlInterface[] soapUIinterfaces, Operation op){
    	// Without imported interfaces, every operation gets an empty OperationInfo, and even its
    	// name stays unset.
    	if(soapUIinterfaces == null)
    		return new OperationInfo();
    	OperationInfo opInfo = new OperationInfo();
    	String opName = op.getName(); 
    	WsdlOperation soapUIOperation = null;
    	for(int i=0; i<soapUIinterfaces.length; i++){
    		// The loop goes on after a match, so when several interfaces define the same operation
    		// name, the last one's values overwrite the earlier ones.
    		if( ( soapUIOperation = soapUIinterfaces[i].getOperationByName(opName) ) != null ){
	    		WsdlRequest request = soapUIOperation.addNewRequest("My Request");
	    		// Builds a sample message for the operation; the endpoint and request content read
	    		// below come from this new request.
	    		request.setRequest( soapUIOperation.createRequest( true ));  
	    		opInfo.setTargetMethodName( soapUIOperation.getName() );
	    		opInfo.setSoapActionURI( soapUIOperation.getAction() );
	    		opInfo.setTargetURL( request.getEndpoint() );
	    		opInfo.setRequestSoapMessage( request.getRequestContent() );    		
    		}
    	}    	
    	return opInfo;
    }
    
    /**
     * Copies an untyped collection into a typed list; an element of the wrong type fails with
     * ClassCastException from Class.cast.
     */
    private static <T> List<T> castList(final Class<? extends T> clazz, final Collection<?> c) {
        final List<T> r = new ArrayList<T>(c.size());
        for (final Object o : c)
            r.add(clazz.cast(o));
        return r;
    }
 
    /**
     * <utility> main method, create WSDLParser instance and testing
     * @param args
     */
    public static void main(String args[]) {
        try {
            // Command-line check: the first argument is a WSDL URL, and each operation's sample
            // request is printed, grouped under its service and port.
            WSDLParser self = new WSDLParser();
 
            List<ServiceInfo> serviceList = self.parseWSDL( args[0] );
 
            Iterator serviceListIter = serviceList.iterator();
            while (serviceListIter.hasNext()) {
                //Print the ServiceInfo details
                ServiceInfo thisService = (ServiceInfo) serviceListIter.next();
              
                Iterator portsIter = thisService.getPorts();
                while (portsIter.hasNext()) {
                    //Print the PortInfo details
                    PortInfo thisPort = (PortInfo) portsIter.next();
                    Iterator operationsIter = thisPort.getOperations();
 
                    while (operationsIter.hasNext()) {
                        //Print the OperationInfo details
                        OperationInfo thisOperation = (OperationInfo) operationsIter.next();
 
                        System.out.println( " Request Message for Operation :" + thisOperation.getName() );
                        System.out.println( " ------------------------------------------------------- ");
                        System.out.println( thisOperation.getRequestSoapMessage() );
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing argument, is printed and the program ends normally.
            e.printStackTrace();
        }
    }
 
    /**
     * Sends request to a Web Service
     * @param soapActionURI
     * @param targetURL
     * @param message
     * @param userName
     * @param password
     * @param domain
     * @param proxyHost
     * @param proxyPort
     * @return String
     * @throws Exception
     */
    public String invokeService(String soapActionURI, String targetURL, String message, String userName, String password, String domain, String proxyHost, String proxyPort) throws Exception {
        HttpPost request = null;
        try{
	        // The request object is kept outside the try so the finally block can release its
	        // connection however the call ends.
	        request = new HttpPost( targetURL );
	        
	        HttpClientContext ctx = HttpClientContext.create();
	        // Authentication stays enabled so that the credentials and auth cache set on ctx after
	        // a 401 are used on the second attempt.
	        ctx.setRequestConfig( RequestConfig.custom().setAuthenticationEnabled( true ).build() );
	        request.setHeader( "Content-Type", "text/xml;charset=UTF-8");      
	        // For targets whose URL contains ProcDef.jsp or ServReg.jsp, a Basic Authorization
	        // header is sent up front, the Base64 of "userName:password" in UTF-8, so no 401 round
	        // trip is needed.
	        if(targetURL != null && targetURL.indexOf("ProcDef.jsp") != -1 ||
	        											targetURL.indexOf("ServReg.jsp") != -1) { 
	            BASE64Encoder encoder = new BASE64Encoder();
	            String auth = encoder.encode( (userName + ":" + password).getBytes("UTF-8") ); 
	            request.setHeader( "Authorization", "Basic " + auth );
	        }
	        String soapActionStr = null;
	        if (soapActionURI != null && soapActionURI.length() != 0) {
	            // The SOAPAction value is always quoted: "urn:op" is sent as "\"urn:op\"", and a
	            // null or empty action becomes just two quote characters.
	            soapActionStr = "\"" + soapActionURI + "\"";
	        }
	        else {
	            soapActionStr = "\"" + "\"";
	        }
	        // setting SOAPAction
	        request.setHeader( "SOAPAction", soapActionStr);     
	        // The body is the message encoded as UTF-8, to match the charset in the Content-Type
	        // header.
	        byte[] messageByte = message.getBytes("UTF-8"); 
	        request.setEntity( new ByteArrayEntity( messageByte ) );
	        // The connection manager comes from HttpClientSupport, so both clients built below
	        // share its pooled connections.
	        HttpClientConnectionManager connManager = HttpClientSupport.getHttpClientConnectionManager();
	        HttpClientBuilder clientBuilder = HttpClientBuilder.create().setConnectionManager( connManager );
	        
	        if( StringUtils.isNotBlank( proxyHost ) && StringUtils.isNotBlank( proxyPort ) ){
	            try {
	                // A proxy is set only when both host and port are non-blank; a port that is
	                // not a number is logged, and the request goes out directly.
	                clientBuilder.setProxy( new HttpHost( proxyHost, Integer.parseInt( proxyPort )) );
	            } catch( Exception e ){
	            	System.out.println("Failed to set proxy for ["+proxyHost+":"+proxyPort+"]");
	            }
	        }
	        CloseableHttpClient httpClient = clientBuilder.build();
	        HttpResponse response = httpClient.execute( request, ctx );
	        // Only a 401 answer starts the credential step; any other status, errors included, has
	        // its body returned as it is.
	        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
	        	URI uri = new URI( targetURL );  
	            TargetAuthenticationStrategy authStrategy = TargetAuthenticationStrategy.INSTANCE;
	            // uri.getPort() is -1 when the URL has no explicit port, which HttpHost reads as
	            // the scheme's default port.
	            HttpHost targetHost = new HttpHost( uri.getHost(), uri.getPort() );
	            // The challenges are read from the 401 response's WWW-Authenticate headers; if
	            // none of the supported schemes is offered, InvalidCredentialsException stops the
	            // call.
	            AuthScope authscope = getAuthScope(uri, authStrategy.getChallenges( targetHost, response, new BasicHttpContext() ));
	            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
	            credentialsProvider.setCredentials( authscope, getCredentials( userName, password, domain, authscope) );  
	            clientBuilder.setDefaultCredentialsProvider( credentialsProvider );
	            ctx.setCredentialsProvider( credentialsProvider );
	            
	            AuthCache authCache = new BasicAuthCache();  
	            // Putting the scheme in the auth cache lets the retry send credentials at once,
	            // instead of waiting for another challenge.
	            authCache.put( targetHost, getAuthScheme( authscope) );
	            ctx.setAuthCache( authCache );
	            
	            // The first response's body is consumed so that its connection goes back to the
	            // shared manager before the retry.
	            EntityUtils.consume( response.getEntity() );
	            // Rebuilding from the same builder keeps the connection manager and proxy and adds
	            // the new credentials provider.
	            httpClient = clientBuilder.build();
	            response = httpClient.execute( request, ctx );  
	        }      
	        // The response body is decoded as UTF-8, whatever charset the server declares.
	        return EntityUtils.toString( response.getEntity(), Consts.UTF_8 ); 
        } finally{
        	if( request != null ){
        		request.releaseConnection();
        	}
        }
    }

    /**
     *     
     * Returns the authentication scope required for the host
     * @param uri 
     * @param headers 
     * @return AuthScope
     * @throws InvalidCredentialsException
     */
    private AuthScope getAuthScope( URI uri, Map<String, Header> headers ) throws InvalidCredentialsException {
        // Challenge headers are looked up by lower-case scheme name, so "NTLM" is found under
        // "ntlm".
        for( String authscheme : SUPPORT_AUTHENTICATION_SCHEMES ) {
            Header challenge = headers.get( authscheme.toLowerCase( Locale.ENGLISH ) );
            if( challenge == null ) {
                continue;
            }
            String realm = null;
            for( HeaderElement element : challenge.getElements() ) {
                // The realm comes from a challenge element whose name contains "realm"; if several
                // match, the last one wins, and it stays null if none match.
                if( StringUtils.contains( element.getName(), "realm" ) ) {
                    realm = element.getValue();
                }
            }
            return new AuthScope( uri.getHost(), uri.getPort(), realm, authscheme );
        }
        // Reached only when none of NTLM, Digest or Basic was offered; the message lists the
        // supported schemes.
        throw new InvalidCredentialsException(msgCat.getMsg("Supported scheme:") + SUPPORT_AUTHENTICATION_SCHEMES);
    }

    /**
     *     
     * Returns the credentials for the user
     * @param userName 
     * @param password 
     * @param domain
     * @param authscope
     * @return Credentials
     */
    private Credentials getCredentials( String userName, String password, String domain, AuthScope authscope ) {
        if( StringUtils.equals( authscope.getScheme(), "NTLM" ) ) {
            System.out.println( authscope.getHost() + ":" + authscope.getPort() + " requires Windows authentication" );
            // For NTLM, the target host is passed as the workstation along with the domain; the
            // other schemes use only name and password.
            return new NTCredentials( userName, password, authscope.getHost(), domain );
        } 
        System.out.println( authscope.getHost() + ":" + authscope.getPort() +
                " requires authentication with the realm '" + authscope.getRealm() + "'" );
        return new UsernamePasswordCredentials( userName, password );
        
    }

    /**
     * Method getAuthScheme.
     * @param authscope
     * @return AuthScheme
     */
    private AuthScheme getAuthScheme( AuthScope authscope ){
        // The scheme name here is always one of the three supported names set by getAuthScope.
        if( authscope.getScheme().equals( "NTLM" ) ) {
            return new NTLMScheme();
        } else if( authscope.getScheme().equalsIgnoreCase( "Digest" ) ) {
            DigestScheme scheme = new DigestScheme();
            // The realm from the challenge is preset so the cached Digest scheme carries it when
            // it answers.
            scheme.overrideParamter( "realm", authscope.getRealm() );
            return scheme;
        } else {
            // Basic is the only scheme left, since getAuthScope sets nothing else.
            return new BasicScheme();
        }
    }
}
