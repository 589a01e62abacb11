/*
 * Builds IBM XSS4J KeyInfoResolver objects backed by a Java KeyStore described by a KeystoreInfo.
 * getKeyStore opens the configured URL and loads the store with its type and password. The first
 * getKeyInfoResolver loads the store that way, then hands it to the second, which attaches the
 * algorithm factory, ID resolver and encrypted-key retriever and registers every configured alias
 * with its password. Load failures are logged through the shared tracer and rethrown as
 * MediatorSecurityException.
 */
package com.zallador.xbridge.security.util;

import com.ibm.xml.dsig.IDResolver;
import com.ibm.xml.enc.AlgorithmFactoryExtn;
import com.ibm.xml.enc.EncryptedKeyRetriever;
import com.ibm.xml.enc.KeyInfoResolver;
import com.ibm.xml.enc.util.KeyStoreKeyInfoResolver;
import com.zallador.xbridge.security.KeyInfo;
import com.zallador.xbridge.security.KeystoreInfo;
import com.zallador.xbridge.security.MediatorSecurityException;
import com.zallador.xbridge.util.XBridgeLog;
import com.zallador.xbridge.util.XBridgeLogPriority;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Iterator;

public class Xss4jUtils
{
    /**
     * The tracer.
     */
    private static XBridgeLog _tracer = new XBridgeLog();
    
    public static KeyInfoResolver getKeyInfoResolver( KeystoreInfo keystoreInfo, AlgorithmFactoryExtn algoFactory, IDResolver idResolver,
    						EncryptedKeyRetriever encryptedKeyRetriever )
    throws MediatorSecurityException
    {
    	// A null keystoreInfo makes getKeyStore return null, so the resolver is then built over a
    	// null keystore.
    	KeyStore keystore = getKeyStore( keystoreInfo );
    	return getKeyInfoResolver( keystoreInfo, algoFactory, idResolver, encryptedKeyRetriever, keystore );
    }
    
    public static KeyInfoResolver getKeyInfoResolver( KeystoreInfo keystoreInfo, AlgorithmFactoryExtn algoFactory, IDResolver idResolver,
			EncryptedKeyRetriever encryptedKeyRetriever, KeyStore keystore )
    {
	KeyStoreKeyInfoResolver keyInfoResolver = new KeyStoreKeyInfoResolver( keystore );
	keyInfoResolver.setAlgorithmFactory(algoFactory);
	keyInfoResolver.setIdResolver(idResolver); 
	keyInfoResolver.setEncryptedKeyRetriever(encryptedKeyRetriever); 
	// Without keystoreInfo no aliases are registered; the resolver only carries the three
	// collaborators set above.
	if( keystoreInfo != null )
	{
	    // Only the values of the getKeyInfo map are used. Each one is registered by alias with its
	    // password as a char array, in the map's iteration order.
	    Collection keyInfos = keystoreInfo.getKeyInfo().values();
	    Iterator iter = keyInfos.iterator();
	    while( iter.hasNext() )
	    {
		KeyInfo keyInfo = (KeyInfo) iter.next();
		keyInfoResolver.putAliasAndPassword( keyInfo.getAlias(), keyInfo.getPassword().toCharArray() );
	    }
	}
	return keyInfoResolver;
    }

    
    public static KeyStore getKeyStore( KeystoreInfo keystoreInfo ) throws MediatorSecurityException
    {
    	KeyStore keystore = null;
    	if (keystoreInfo == null) {
    	    return null;		//no keystore info is available mean keystore is not configured.
    	}

    	String type = keystoreInfo.getType();
    	// A missing type falls back to the JVM default keystore type.
    	if ( type == null )
    	    type = KeyStore.getDefaultType();
    
    	try
    	{
    	    keystore = KeyStore.getInstance( type );
    	    // The stream is opened through URLConnection, so any URL scheme the JVM supports can
    	    // serve as the keystore source.
    	    InputStream is = keystoreInfo.getURL().openConnection().getInputStream();

    	    try
    	    {
    	        keystore.load( is, keystoreInfo.getPassword().toCharArray() );
    	    }
    	    finally
    	    {
    	        // Closed whether or not load succeeds; a load failure still reaches the catch
    	        // below after the close.
    	        is.close();
    	    }
    	    return keystore;
    	}
    	catch (Exception e)
    	{
    	    // Any failure here, such as an unknown type, an unreachable URL or a wrong password,
    	    // is logged at INFO and then rethrown wrapped. The message shows the configured type,
    	    // which can be null even when the default type was used.
    	    String message = "Error in loading the keystore "+ keystoreInfo.getURL() +" StoreType : "+keystoreInfo.getType();
    	    _tracer.log( XBridgeLogPriority.INFO, message, e );
    	    throw new MediatorSecurityException( message,e);
    	}
    }


}
