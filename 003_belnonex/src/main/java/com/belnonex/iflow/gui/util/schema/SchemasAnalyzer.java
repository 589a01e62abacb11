package com.belnonex.iflow.gui.util.schema;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelSimpleType;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This is the util class for getting the possible Xpath from Schema, WSDL that already import all related schema.
 */
public class SchemasAnalyzer {

    /** Message catalog for this class. */
    private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    /** Constant value for schema errorcode, value is "401" */
	private final static String HTTP_AUTH_ERRPR_CODE = "401";
	
    /** Constant value for url, value is "http://www.w3.org/2001/XMLSchema" */
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    /** Constant namespace, value is "declare namespace xsd='http://www.w3.org/2001/XMLSchema'" */
	private final static String XSD_NAMESPACE = "declare namespace xsd='"+W3C_XML_SCHEMA+"'";
    /** Constant namespace, value is "declare namespace wsdl='http://schemas.xmlsoap.org/wsdl/'" */
	private final static String WSDL_NAMESPACE = "declare namespace wsdl='http://schemas.xmlsoap.org/wsdl/'";
	
	/** AuthenticatorProvider for this SchemasAnalyzer */	
	private static IAuthenticatorProvider authProvider;

   /** 
    * Constant value for Global element 
    * Complex data types that top level element.
    * value is (int) 0x01
    */
   public static final int GLOBAL_ELEMENTS=0x01;
   /**
    * Constant value for Global type complex
    * Named
    * value is (int) 0x02
    */   
   public static final int GLOBAL_TYPE_COMPLEX=0x02;
   /**
    * Constant value for Global type simple
    * value is (int) 0x04
    */
   public static final int GLOBAL_TYPE_SIMPLE=0x04;   

   /**
    * This method returns complex data types( value is 7, namely, both of GLOBAL_ELEMENTS, GLOBAL_TYPE_COMPLEX and GLOBAL_TYPE_SIMPLE)
    * as a Map referencing list of types of each schema.
    * <br>
    * This method could throw the SchemaException. If you want to get the result even though exception was occurred,
    * use SchemaException#getReturn(). The object of the result will be the Map of the complex data types.
    * 
    * @see #getComplexDataTypes(java.util.List,int)
    * @see com.belnonex.iflow.gui.util.schema.SchemaException#getReturn
    *
    * @param urls A list of URL of schemas.
    *
    * @return A list of complex data types.
    *
    * @exception SchemaException Occured an exception in this method. 
    */ 	
	public static Map getComplexDataTypes( List urls ) throws SchemaException {
		return getComplexDataTypes( urls , GLOBAL_ELEMENTS|GLOBAL_TYPE_COMPLEX|GLOBAL_TYPE_SIMPLE );
	} 

   /**
    * This method returns complex data types of type as a Map.
    * <br>
    * It receives list of urls of schemas and returns Map that bases 
    * on url, references list of types of each schemas. 
    * <br>
    * If a url is a "file:" directory, each file in it is analyzed and
    * added to this Map by its own url.
    * <br>
    * This method could throw the SchemaException. If you want to get the result even though exception was occurred,
    * use SchemaException#getReturn(). The object of the result will be the Map of the complex data types. 
    * 
    * @see com.belnonex.iflow.gui.util.schema.SchemaException#getReturn
    *
    * @param urls A list of URL of schemas.
    * @param types A List of the possible complex datatypes to retrive. This parameter will be combination of bitmask of  GLOBAL_ELEMENTS, GLOBAL_TYPE_COMPLEX and GLOBAL_TYPE_SIMPLE. 
    *
    * @return A list of complex data types.
    *
    * @exception SchemaException Occured an exception in this method.  
    */
	public static Map getComplexDataTypes( List urls , final int types ) throws SchemaException {
		// A null list is rejected; an empty list yields an empty map.
		if (urls==null)
			throw new SchemaException( msgCat.getMsg("INVALID_PARAMETER"));
			
		HashMap retval = new HashMap();
		List except = new ArrayList();
		getComplexDataTypes(urls,types,retval,except);
		
		// Every url is attempted even after a failure. Only the first exception's message is
		// rethrown, with the full map attached for getReturn.
		if( except.size() > 0 ) {
			SchemaException e= new SchemaException(((SchemaException)except.get(0)).getMessage() );
			e.setReturn(retval);
			throw e;
		}
		return retval;		
	}
	
	
	/**
	 * Adds one entry per schema url to targets. A url that fails maps to an empty list and its
	 * exception goes to except. Directory urls are expanded to their files and are never keys
	 * themselves.
	 */
	private static void getComplexDataTypes(List urls, final int types, Map targets, List except) {
		Map result = new HashMap();
		for( Iterator iterStrings = urls.iterator(); iterStrings.hasNext() ; ) {
			String url = (String)iterStrings.next();
			// Only urls already merged into targets are skipped; this level's results join targets
			// after the loop.
			if (targets.containsKey(url))
				continue;
			String[] lists = getFilesInDirectory(url);
			if (lists!=null) {
				// Entries are joined with "/", so "file:/s" with entry "a.xsd" gives
				// "file:/s/a.xsd". Nested directories recurse the same way.
				String path = url+"/";
				ArrayList temp = new ArrayList();
				for (int i=0; i<lists.length;i++) {
					temp.add( path + lists[i] );
				}
				getComplexDataTypes( temp , types , targets, except );				
				continue;
			}
			
			try {
				List types2 = SchemasAnalyzer.getComplexDataTypes( url , types );
				result.put( url , types2 );
			}
			catch (SchemaException ex) {
				except.add( ex );
				result.put( url , new ArrayList() );
			}
		}
		targets.putAll( result );
	}
	
	private static String[] getFilesInDirectory( String url ) {
		if (!url.startsWith("file:"))
			return null;
		// Strips the five-character "file:" prefix, so "file:/s" becomes "/s". Non-file urls and
		// non-directories give null.
		String path = url.substring(5);
		File dir = new File(path);
		if (dir.isDirectory()) {
			return dir.list();
		}
		return null;
	}

   /**
    * This method returns complex data types( value is 7, namely, both of GLOBAL_ELEMENTS, GLOBAL_TYPE_COMPLEX and GLOBAL_TYPE_SIMPLE)
    * as a List. 
    * 
    * @see #getComplexDataTypes(java.lang.String,int)
    *
    * @param url URL of a schema.
    *
    * @return A list of complex data types.
    *
    * @exception SchemaException Occured an exception in this method.  
    */
	public static List getComplexDataTypes( String url ) throws SchemaException {
		return getComplexDataTypes( url , GLOBAL_ELEMENTS|GLOBAL_TYPE_COMPLEX|GLOBAL_TYPE_SIMPLE);
	}

   /**
    * This method returns complex data types of type as a List. 
    *
    * @param url URL of a schema.
    * @param types A List of the possible complex datatypes to retrive. This parameter will be combination of bitmask of  GLOBAL_ELEMENTS, GLOBAL_TYPE_COMPLEX and GLOBAL_TYPE_SIMPLE.
    *
    * @return A list of complex data types.
    *
    * @exception SchemaException Occured an exception in this method.  
    */
    public static List getComplexDataTypes( final String url , final int types ) throws SchemaException {
    	if (url==null)
    		throw new SchemaException( msgCat.getMsg("INVALID_PARAMETER"));
    	
    	List allTypes = new ArrayList();
	    XmlObject xmlDoc = null;
    	try {
    	    xmlDoc = getSchema(url);
    	}
    	catch( SchemaException ex) {
    		throw new SchemaException(MessageFormat.format(msgCat.getMsg("COULD_NOT_GET_TYPES"),url), ex);
    	}
    	
    	// Only a standalone XSD document is accepted; any other document, such as a WSDL, fails.
    	if( xmlDoc instanceof SchemaDocument ) {
    		SchemaDocument.Schema schema = ((SchemaDocumentImpl)xmlDoc).getSchema();
    		// Schemas without a target namespace are rejected.
    		if( isDefaultNamespace( schema.getTargetNamespace() ) ) {
				throw new SchemaException( msgCat.getMsg("COULD_NOT_GET_TYPES_UNNAMED_NAMESPACE"), null);				
    		}
    		
    		// global elements
    		if( (types&GLOBAL_ELEMENTS) == GLOBAL_ELEMENTS )
    			allTypes.addAll( getTopLevelElement( schema, "#"+schema.getTargetNamespace() ));
    		
			// global types complex    			
    		if( (types&GLOBAL_TYPE_COMPLEX) == GLOBAL_TYPE_COMPLEX )
    			allTypes.addAll( getTopLevelComplexType( schema, "@" + schema.getTargetNamespace() ) ) ;
    			    			
			// global types simple    			    			
    		if( (types&GLOBAL_TYPE_SIMPLE) == GLOBAL_TYPE_SIMPLE)
    			allTypes.addAll( getTopLevelSimpleType( schema, "@" + schema.getTargetNamespace()));
    			
   		}
   		else {
			throw new SchemaException( MessageFormat.format(msgCat.getMsg("COULD_NOT_GET_TYPES"), url) );				
   		}
   		return allTypes;
    }
    
   /**
	* Gets list of top level element.
	* @param schema document of this schema
	* @param suffix 
	* 
	* @return top level elements defined in this document
	*/ 
	private static List getTopLevelElement(SchemaDocument.Schema schema, String suffix ) {
		List list = new ArrayList();
		TopLevelElement[] elements = schema.getElementArray();
		for (int i = 0 ; i < elements.length ; i++ ) {
			list.add( elements[i].getName() + suffix );
		}
		return list;		
	}
	
   /**
	* Gets list of top level complex type.
	* @param schema document of this schema
	* @param suffix
	* 
	* @return top level complex types defined in this document
	*/ 
	private static List getTopLevelComplexType(SchemaDocument.Schema schema, String suffix ) {
		List list = new ArrayList();
		TopLevelComplexType[] elements = schema.getComplexTypeArray();
		for (int i = 0 ; i < elements.length ; i++ ) {
			list.add( elements[i].getName() + suffix );
		}
		return list;
	}

   /**
	* Gets list of top level simple type.
	*
	* @param schema document of this schema
	* @param suffix
	* 
	* @return top level simple types defined in this document
	*/ 
	private static List getTopLevelSimpleType(SchemaDocument.Schema schema, String suffix) {
		List list = new ArrayList();
		TopLevelSimpleType[] elements = schema.getSimpleTypeArray();
		for (int i = 0 ; i < elements.length ; i++ ) {
			list.add( elements[i].getName() + suffix );
		}
		return list;
	}
	
   /**
	* Checks whether this namespace represents a default namespace.
	*/
	private static boolean isDefaultNamespace(String ns) {
		return ns==null || ns.length()==0;
	}
	
   /**
	* Gets the target namespace used by the XML schema document at the specified
	* URL.
	*/ 
	public static String getTargetNamespace( String url) throws SchemaException {
   		 // Expects the url to hold an XSD document.
   		 return ((SchemaDocumentImpl)SchemasAnalyzer.getSchema(url)).getSchema().getTargetNamespace();    		
	}
	
   /**
	* Gets an XML schema document  at the specified URL.
	* @return XmlObject parsed from the url.
	*
	* @exception SchemaException if this Exception occured.
	*/ 	
	public static XmlObject getSchema(String url) throws SchemaException {
	    if (url==null)
	        throw new SchemaException( msgCat.getMsg("INVALID_PARAMETER"), (Throwable)null);
	    
		SchemaTypeLoader tl = XmlBeans.typeLoaderForClassLoader(SchemaDocument.class.getClassLoader());
		// Parse errors go to a throwaway list, so only thrown exceptions are reported.
		XmlOptions tempXmlOptions = createXmlOptions( new ArrayList() ); 
	    
	    try {
	        XmlObject xmlDoc = null;
	        try {
	        	xmlDoc = tl.parse(new URL(url), null, tempXmlOptions);
	        }
	        catch( IOException e) {
	        	// Authentication is retried only when the failure mentions 401. Other I/O errors
	        	// are rethrown and wrapped below.
	        	if (isAuthenticationError(e)){
	        		xmlDoc = parseWithBasicAuthentication(tl, url, tempXmlOptions);
	        	}
	        	else {
	        		throw e;
	        	}
	        }
	        return xmlDoc;
        }
        catch (Exception e) {
        	throw new SchemaException( msgCat.getMsg( "COULD_NOT_GET_SCHEMA" ) , e );
	    }
    }	
    
   /**
	* If the schema referenced by the URLs requires Basic-authentication, it failed on getxxx() method on this class.
	* To avoid this, you need to setup AuthenticatorProvider in this class.
	* <p/>
	* Usually, when you'll want to set authentication for servlet side, you will register 
	* your own java.net.Authenticator inherits Authenticator.
	* That will be useful accessing with DefaultAuthenticator.
	* <p/>
	* If you'll want to set authentication with specific for each url, you need 
	* to register IAuthenticatorProvider implementation
	*
	* @param iAuthProvider the IAuthenticatorProvide
	*
	* @see com.belnonex.iflow.gui.util.schema.SchemasAnalyzer#getAuthenticatorProvider
	*/	
	public static void setAuthenticatorProvider(IAuthenticatorProvider iAuthProvider) {
	    // The provider is static and shared by every caller in the JVM.
	    authProvider = iAuthProvider;
	}
	
   /**
	* Gets the IAuthenticatorProvider for this SchemasAnalyzer.
	*
	* @see com.belnonex.iflow.gui.util.schema.SchemasAnalyzer#setAuthenticatorProvider
	*/	
	public static IAuthenticatorProvider getAuthenticatorProvider() {
	    return authProvider;
	}	

   /**
    * Returns a map of possibility of all possible urls of schemas.
    * The Map contains the pairs, the url (followed by "@" and an index for schemas embedded in a WSDL)
    * as a key value and schema as a value.
    * <pre>
    *   This method does not care the redefine, include, import and 
    *  some case the WSDL, the Map returned by this method always include unused schema.
    *  If you request the analyzing select xpath, it returns incorrect data.  
    *  <br>
    *  You would use getSchema() to get the thrown schema.
    * </pre>
    * This method could throw the SchemaException. If you want to get the result even though exception was occurred,
    * use SchemaException#getReturn(). The object of the result will be Map.
    *
    * @param url The url of XSD or WSDL
    *
    * @return A map of schemas
    *
    * @exception SchemaException Occured an exception in this method.  
    */	
	public static Map getSchemasPossibility(String url) throws SchemaException {
	    if (url==null)
	        throw new SchemaException( msgCat.getMsg("INVALID_PARAMETER") );
	    
		// Keys are the url of each XSD, or url@n (n from 1) for the n-th schema embedded in a
		// WSDL.
		final Map knownUrls = new HashMap();
	    SchemaTypeLoader tl = XmlBeans.typeLoaderForClassLoader(SchemaDocument.class.getClassLoader());
	    
		try {
			getSchemasPossibility(tl, url, knownUrls, null);
		}
		// really couldn't get any schema.
		catch (Exception e) {
			throw new SchemaException(msgCat.getMsg("COULD_NOT_GET_SCHEMA"),e);
		}
		
		// An empty map means nothing could be read. Any schema with recorded exceptions makes the
		// whole result incomplete, and the map is still available through getReturn.
		if( knownUrls.size() == 0 )
			throw new SchemaException( msgCat.getMsg("COULD_NOT_GET_SCHEMA") );
		else if( hasWarning(knownUrls) ) {
			final SchemaException e = new SchemaException(msgCat.getMsg("INCOMPLETE_SCHEMA"));
   			e.setReturn( knownUrls );
   			throw e;		
		}
		return knownUrls;
	}
	
   /**
	* A parser-processor of the XSD or WSDL.
	* If there exits another schema files, parse the file again. That is repeated until 
	* there not exists other parts
	*
	* @param tl the SchemaTypeLoader for parse schema/
	* @param url the url of contents
	* @param result to hold results
	* @param parent from this xsd to parse.
	*/
	private static void getSchemasPossibility(SchemaTypeLoader tl , String url, Map result, final SchemaObject parent) throws Exception {

		// vefiry already in the Map, nothing to do.
		if (result.containsKey(url))
			return;

		// get a xml object of schema at this url.
		XmlObject xmlDoc = null;
		// Only the top-level call, with a null parent, lets read failures escape. Nested failures
		// are recorded on the parent schema and the walk goes on. The map check above also sees
		// urls whose walk is still in progress, because entries are added before linked schemas are walked.
		final List errorlist = new ArrayList();
		final Map newDocs = new HashMap();
		XmlOptions tempXmlOptions = createXmlOptions( errorlist );

		try {
			xmlDoc = tl.parse(new URL(url), null, tempXmlOptions);
		}
		catch( IOException e) {
			// maybe this server requires the authentication!!
			if ( isAuthenticationError(e) ){
				try {
					xmlDoc = parseWithBasicAuthentication(tl, url, tempXmlOptions);
				}
				//couldn't get more...
				catch (Exception ex) {
					if(parent==null)
						throw ex;
					setError(parent, ex);
					return;
				}
			}
			else {
				if(parent==null)
					throw e;
				setError(parent, e);
				return;
			}
		}
		catch( XmlException e) {
			if(parent==null)
				throw e;
			setError(parent, e);
			return;
		}
		// yes, we get a schema.
		
		// URL of this file is XSD, we don't need to handle it.
		if( isXMLSchema( xmlDoc ) ) {
			// A standalone XSD is stored under its own url.
			newDocs.put(url, new SchemaObject(xmlDoc) );
		}
		// URL of a file is WSDL, try get xsds file of this wsdl.
		else {
			// Each embedded schema is serialized and reparsed as its own document. It is then
			// given the WSDL url as source name.
			final XmlObject[] schemaDoms = xmlDoc.selectPath(XSD_NAMESPACE + " .//xsd:schema");
			for( int i=0;i<schemaDoms.length;i++) {
				String tempString = schemaDoms[i].newCursor().getObject().xmlText(tempXmlOptions);
				XmlObject newXsd = null;
				try {
					newXsd = tl.parse(new StringReader( tempString ),  null, null);
				}
				catch (Exception ex) {
					if(parent==null)
						throw ex;
					setError(parent, ex);
					continue;
				}	
				newXsd.documentProperties().setSourceName(url);
				// Embedded schemas are numbered from 1 in document order: url@1, url@2.
				newDocs.put( url + "@" + (i+1), new SchemaObject(newXsd) )	;
			}
			// finally check the imports..
			getLinkedFilesFromXPath( WSDL_NAMESPACE + " .//wsdl:import/@location", xmlDoc, tl, url, result, null );			
		}
		
		// WSDL imports were followed with a null parent, so their failures propagate. This
		// level's documents enter the map before their linked schemas are walked.
		SchemaObject[] nextdocs = (SchemaObject[]) newDocs.values().toArray( new SchemaObject[newDocs.size()] );
		result.putAll( newDocs );
		getLinkedSchemas( nextdocs, tl, url, result ); 
	}
	
   /**
	* Gets all linked schemes from this xsd or wsdl
	* @param xmlObjects the xsd or wsdl that already read.
	* @param tl 
	* @param url current url
	* @param result result Map
	*/
	private static void getLinkedSchemas(SchemaObject[] xmlObjects, SchemaTypeLoader tl, String url, Map result) throws Exception {
		for (int i=0;i<xmlObjects.length;i++) {
			final XmlObject temp   = xmlObjects[i].getXmlObject();
			// Import, include and redefine locations are followed alike, each resolved against the
			// current url.
			getLinkedFilesFromXPath(XSD_NAMESPACE + " .//xsd:import/@schemaLocation", temp, tl, url, result, xmlObjects[i] );
			getLinkedFilesFromXPath(XSD_NAMESPACE + " .//xsd:include/@schemaLocation", temp, tl, url, result, xmlObjects[i] );
			getLinkedFilesFromXPath(XSD_NAMESPACE + " .//xsd:redefine/@schemaLocation", temp, tl, url, result, xmlObjects[i]  );
		}
	}		
	
	/**
	 * Get all linked schemas from this xmlObject.
	 * @param xpath XPATH to get schemas
	 * @param xmlObject store all schemas.
	 * @param tl
	 * @param url
	 * @param result
	 * @param parent 
	 */
	private static void getLinkedFilesFromXPath( final String xpath, XmlObject xmlObject, SchemaTypeLoader tl, String url, Map result, SchemaObject parent) throws Exception {
	    final XmlObject[] xmlObjects = xmlObject.selectPath(xpath);
	    for (int i=0;i<xmlObjects.length;i++) {
	    	String temp = ( (SimpleValue)xmlObjects[i]).getStringValue();
	    	// Attributes with no string value are skipped.
	    	if (temp==null)
	    		continue;
	        getSchemasPossibility(tl, createUrl(temp,url) , result, parent);
	    }
	}
	
   /**
	* Sets Error to SchemaObject for each.
	* @param ownner
	* @param e
	*/
	private static void setError(SchemaObject ownner, Exception e ) {
		// A null owner is ignored, so a failure without a parent is dropped here.
		if (ownner==null) 
			return;
		ownner.addException(e);
	}

   /**
	* Checks the XmlObject is a XMLSchema.
	*
	* @return  true if the xmlObject is a XMLSchema
	*/ 
	private static boolean isXMLSchema(XmlObject xmlObject) {
	    // Any root other than xsd:schema is treated as a WSDL.
	    final Document top = (Document)xmlObject.getDomNode();
   		Node root = top.getDocumentElement();
   		return ( root.getLocalName().equals("schema") && root.getNamespaceURI().equals(W3C_XML_SCHEMA) );
	}

   /**
	* Whether this possibility Map includes minor errors.
	*/
	private static boolean hasWarning( Map retval ) {
		for( Iterator iter = retval.entrySet().iterator() ; iter.hasNext() ;) {
			Map.Entry entry = (Map.Entry)iter.next();
			if( ((SchemaObject)entry.getValue()).getExceptions().size() > 0 )
				return true;
		}
		return false;
	}
	
   /**
	* Analyzes parameter url whether it is absolute.
	* @param url the url for xml schema.
	* @param base the base of this url.
	*
	* @return created the full url of schema that the parameter url came from
	*/
	private static String createUrl(String url, String base) {
	    // A url starting with "file:" or with "://" after its first character is kept as is.
	    // A url starting with "/" is resolved against the root of the base. Anything else is
	    // resolved against the base.
	    if ( url.startsWith("file:") || url.indexOf("://")>0) 
	        return url;
	    if ( url.startsWith("/") ) {
	        try {
	            return new URL( new URL(base), url ).toString();
	        }
	        catch (MalformedURLException e) {
	            return url;
	        }
	    }
	    return convertToAbsoluteUrl( base, url );
	}
	
   /**
	* Creates the XmlOptions for loadTypes.
	*
	* @param errors where to hold the errors that loadTypes detected.
	*/
	private static XmlOptions createXmlOptions( Collection errors ) {
		XmlOptions tempXmlOptions = new XmlOptions();
		tempXmlOptions.setCompileNoValidation();
		tempXmlOptions.setSaveUseOpenFrag();
		tempXmlOptions.setErrorListener( errors ); 
		// Saving a fragment with these options wraps it in an xsd:schema element, so embedded WSDL
		// schemas serialize as standalone schema documents.
		tempXmlOptions.setSaveSyntheticDocumentElement(new QName( W3C_XML_SCHEMA ,"schema"));
		return tempXmlOptions;
	} 
	
	/**
	* Verify the error 401 that represents need to input basic authentication info.
	* @param e
	* @return true if the error code is 401
	*/
	private static boolean isAuthenticationError(Throwable e) {
		// Matches "401" anywhere in the message of the exception or any of its causes. The check
		// relies on message text, not a status code.
		String message = e.getMessage();
		if (message!=null && message.indexOf(HTTP_AUTH_ERRPR_CODE)!=-1) {
			return true;
		}
		else {
			if (e.getCause()==null)
				return false;
			return isAuthenticationError( e.getCause() );
		}
	}

	/**
	* Parses schema again with authentication
	* @param tl
	* @param url the url of parsing.
	* @param options
	* @return schema document.
	*/
	private static synchronized XmlObject parseWithBasicAuthentication(SchemaTypeLoader tl, String url, XmlOptions options) throws XmlException, IOException {
		// The authenticator becomes the JVM-wide default only for this parse. The finally block
		// restores the default taken before the provider was asked, as a provider may install
		// its authenticator itself. Failures are rethrown; credentials rejected with 401 are not
		// tried again.
		Authenticator auth = null;
		Authenticator previous = Authenticator.getDefault();
		try {
			if(authProvider!=null) {
				auth = authProvider.getAuthenticator(url);
				if ( auth!=null) {
					Authenticator.setDefault(auth);				
				}
			}				
			return tl.parse(new URL(url), null, options);
		}
		finally {
			Authenticator.setDefault(previous);
		}
	}
	
   /**
	* Converts "../foo.xml" that contains in its schema to the absolute path of "http://localhost/foo/foo.xml".	
	* The schema belongs to the patn "http://localhost/foo/foo2/foo2.xml"
	* @param path_from
	* @param path_to
	*
	* @return converted path 
	*/ 
	private static String convertToAbsoluteUrl( String path_from, String path_to ) {
		int from = 0;
		if (path_from.startsWith("file:"))
			from = path_from.lastIndexOf(File.separatorChar);
		else
			from = path_from.lastIndexOf('/');
		if (from==-1) {
			from = path_from.lastIndexOf('/');
		}
		// Each leading "../" moves up one directory. The loop stops early when no higher '/'
		// exists, leaving the remaining "../" in the result.
		while ( path_to.startsWith("../") ) {
			int from2 = path_from.lastIndexOf('/',from-1);
			if (from2==-1)
				break;
			path_from = path_from.substring(0,from2+1);
			from = from2;
			path_to = path_to.substring(3);
		}
		return path_from.substring(0,from+1) + path_to;
	}
	
   /**
    * A container of a schema document and the exceptions raised while reading its linked schemas. 
	*/ 
	public static class SchemaObject {

	    /**
	     * Constructor for this class.
	     * 
	     * @param xmlObject
	     */
		public SchemaObject(XmlObject xmlObject) {
			this.xmlObject = xmlObject;
		}
	
	    /**
	     * Get the XmlObject.
	     * @return
	     */
		public XmlObject getXmlObject() {
			return xmlObject;
		}
	
	    /**
	     * Set the XmlObject.
	     * @param xmlObject
	     */
		public void setXmlObject(XmlObject xmlObject) {
			this.xmlObject = xmlObject;
		}
		
	    /**
	     * Get the exceptions.
	     * 
	     * @return
	     */
		public List getExceptions() {
			// Returns the live list, which hasWarning checks for entries.
			return exceptions;
		}
		
	    /**
	     * Add new exception.
	     * @param exception
	     */
		public void addException(Exception exception) {
			exceptions.add(exception);
		}

	    /** Holds the XmlObject */
		private XmlObject xmlObject;

		/** Holds the List of Exceptions list. */
		private ArrayList exceptions = new ArrayList();		
	}	
}
