package com.belnonex.iflow.gui.util.schema;

import java.net.Authenticator;

/**
 * Supplies an Authenticator per url. SchemasAnalyzer installs it as the JVM-wide default only to
 * retry after a 401 failure, then restores the previous default.
 */
public interface IAuthenticatorProvider {
   
    /**
     * Return an Authenticator inherit from java.net.Authenticator, which will be used to authenticate the schema's url.
     * <p/>       
     * This method support basic authentication that will be use in SchemasAnalyzer#getSchemasPossibility, #getSchema.
     * If you are use java.net.DefaultAuthenticator, please return null in this method. 
     * <p/> 
     * If you are planning to use this with Non-Basic, you should return the authenticator
     *  <code>null</code> and use  the SchemaTypeLoader.parse() with your own XmlOptions. 
     *
     * @param url the url of schema.
     *
     * @return Authenticator an Authenticator inherit from java.net.Authenticator, return null when you do not want the authenticator
     */
	public Authenticator getAuthenticator(String url);
}
