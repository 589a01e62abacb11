/*
 * Turns an LDAP distinguished name into a dotted domain name built from its dc components.
 */
package com.belnonex.iflow.diradapter.jndiimpl;

import java.util.StringTokenizer;

public class DomainName
{
    /**
	 * Convert LDAP domain name string to Domain name
	 */
	public String getDomainString( String str )
	{
		// Spaces are dropped everywhere, so "dc=example, dc=com" becomes "dc=example,dc=com" and
		// then "example.com".
		StringTokenizer sTok = new StringTokenizer( str, " " );

		String strDomainName = "";
		String strFinalDomainName = "";
		while( sTok.hasMoreTokens() )
		{
			strDomainName = strDomainName + sTok.nextToken();
		}

		sTok = new StringTokenizer( strDomainName, "," );

		StringTokenizer sTokEq = null;
		String strNextElement = null;

		while( sTok.hasMoreTokens() )
		{
			strNextElement = sTok.nextToken();

			if ( strNextElement.indexOf("dc=") != -1 || strNextElement.indexOf("DC=") != -1 )
			{
				sTokEq = new StringTokenizer( strNextElement, "=" );
				sTokEq.nextToken();

				strFinalDomainName = strFinalDomainName + sTokEq.nextToken() + ".";
			}
		}

		// With no dc component the string is empty and substring(0, -1) throws, so the input is
		// returned unchanged, spaces included.
		try
		{
			strFinalDomainName = strFinalDomainName.substring( 0, strFinalDomainName.length()-1 );
		}
		catch( StringIndexOutOfBoundsException ex )
		{
			//  no domain components found, fall back to the input
			strFinalDomainName = str;
		}

		return( strFinalDomainName );
	}

}
