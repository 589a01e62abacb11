package com.belnonex.iflow.webservices;

import com.belnonex.iflow.common.DebugLog;

import java.io.FileInputStream;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class IFWebServiceCall
{
	public DebugLog dLog = new DebugLog("IFWebServiceCall");
	public IFWebServiceCall()
	{
		dLog.prn(2, "IFWebServiceCall(): Inside Constructor");
		if( dLog.TRACE_INF )
			dLog.prn("IFWebServiceCall:IN");

	}	
	/**
	Invoke a web service 
	@param url			Web service endPoint
	@param namespace	TargetNameSpace
	@param servicename	ServerService Name
	@param portname		Web service port name
	@param opname		operation name of call
	@param values		arguments (the first element is skipped)
	@return String		Result of operation
	*/
	public String invokeServiceFromURL(String url, 
					  String namespace, 
					  String servicename, 
					  String portname, 
					  String opname, 
					  String values[]) throws Exception
	{
		dLog.prn(2, "invokeServiceFromURL("+url+", "+namespace+", "+
			servicename+", "+portname+", "+opname+"): Started");

		String result = "";
		QName servQN;
		QName portQN;

		servQN = new QName(namespace, servicename);
		portQN = new QName(namespace, portname);
		try
		{
			// "?wsdl" is appended only if it is absent anywhere in the URL, so the Service is
			// always built from the WSDL document rather than the bare endpoint.
			if (url.indexOf("?wsdl")==-1)
				url = url + "?wsdl";

			Service service = new Service(new URL(url), servQN);
			Call call = (Call) service.createCall(portQN, opname);
			String retType = call.getReturnType().getLocalPart();
			Object valObj[];
			// values[0] is skipped, so arguments start at index 1; an empty values array gives a
			// negative size here and throws NegativeArraySizeException.
			valObj = new Object[values.length -1];
			for(int i=1; i<values.length; i++)
				valObj[i-1] = values[i];

			Object retObj = call.invoke(valObj);
			// Matching is by substring of the WSDL return type's local name, and the first
			// matching branch wins. A type matching none of these leaves result as "". A null
			// reply is returned as null for "string" and throws NullPointerException for the
			// others.
			if (retType.lastIndexOf("string") !=-1) {
				result = (String)retObj;
			} else if (retType.indexOf("int") !=-1) {
				// The cast throws ClassCastException if the runtime object is not an Integer, even
				// though the type name contained "int".
				result = ((Integer)retObj).toString();
			} else if (retType.indexOf("float") !=-1) {
				result = ((Float)retObj).toString();
			} else if (retType.indexOf("boolean") !=-1) {
				result = ((Boolean)retObj).toString();
			} else if (retType.indexOf("long") !=-1) {
				result = ((Long)retObj).toString();
			}
			if( dLog.TRACE_INF )
				dLog.prn("ifwsc.invokeServiceFromURL:result= "+result);
		}
		catch( ServiceException se )
		{
			dLog.prnEx(se, "ifwsc.invokeServiceFromURL:service exc= ");
			// Both handlers only log, then rethrow the same exception, so callers see the original
			// type.
			throw( se );
		}
		catch( Exception e )
		{
			dLog.prnEx(e, "ifwsc.invokeServiceFromURL:error= ");
			throw( e );
		}
		dLog.prn(2, "invokeServiceFromURL(): Completed");
		return result;
	}
	
	/**
	Invoke a web service 
	@param fname		Path of the WSDL file
	@param namespace	TargetNameSpace
	@param servicename	ServerService Name
	@param portname		Web service port name
	@param opname		operation name of call
	@param values		arguments (the first element is skipped)
	@return String		Result of operation
	*/
	public String invokeServiceFromFile(String fname, 
					  String namespace, 
					  String servicename, 
					  String portname, 
					  String opname, 
					  String values[]) throws Exception
	{
		dLog.prn(2, "invokeServiceFromFile("+fname+", "+namespace+", "+
			servicename+", "+portname+", "+opname+"): Started");

		String result = "";
		QName servQN;
		QName portQN;

		servQN = new QName(namespace, servicename);
		portQN = new QName(namespace, portname);
		try
		{
			//Create a FileInputStream
			FileInputStream fis = new FileInputStream(fname);
			Call call;
			try
			{
				//create Service from InputStream
				Service service = new Service(fis, servQN);
				//Get Call object from port name and operation name
				call = (Call) service.createCall(portQN, opname);
			}
			finally
			{
				//close the inputstream now..
				fis.close();
			}
			// Get return type
			String retType = call.getReturnType().getLocalPart();
			Object valObj[];
			// As in invokeServiceFromURL, values[0] is skipped and an empty array throws
			// NegativeArraySizeException.
			valObj = new Object[values.length -1];
			for(int i=1; i<values.length; i++)
				valObj[i-1] = values[i];

			//Make a call now.
			Object retObj = call.invoke(valObj);
			// Get the return type coming back from the call and
			// return it as String...
			if (retType.lastIndexOf("string") !=-1) {
				result = (String)retObj;
			} else if (retType.indexOf("int") !=-1) {
				result = ((Integer)retObj).toString();
			} else if (retType.indexOf("float") !=-1) {
				result = ((Float)retObj).toString();
			} else if (retType.indexOf("boolean") !=-1) {
				result = ((Boolean)retObj).toString();
			} else if (retType.indexOf("long") !=-1) {
				result = ((Long)retObj).toString();
			}
			if( dLog.TRACE_INF )
				dLog.prn("ifwsc.invokeServiceFromFile:result= "+result);
		}
		catch( ServiceException se )
		{
			dLog.prnEx(se, "ifwsc.invokeServiceFromFile:service exc= ");
			throw( se );
		}
		catch( Exception e )
		{
			dLog.prnEx(e, "ifwsc.invokeServiceFromFile:error= ");
			throw( e );
		}
		dLog.prn(2, "invokeServiceFromFile(): Completed");
		return result;
	}

	/**
	Invoke a web service

	* Parameters are passed in as a string array.

	@param url			Web service endPoint
	@param namespace	URI for the target namespace
	@param name			Name of the service
	@param param		Array of parameter names
	@param type			Array of parameter types (string, integer, float, boolean, long)
	@param value		Array of parameter values
	@param retType		String representing the return type (string, integer, float, boolean, long)
	@return String		Returns the result of the web service operation as a string

	*/
	public String invokeService(String url, String namespace, String name, String[] param, String[] type, String[] value, String retType)
   	throws Exception		
	{
		// A null SOAPActionURI makes the SOAPAction header default to the operation name.
		return invokeService(url, namespace, name, null, param, type, value, retType);
	}
	
	/**
	Invoke a web service

	* Parameters are passed in as a string array.

	@param url			Web service endPoint
	@param namespace	URI for the target namespace
	@param name			Name of the service
	@param SOAPActionURI	The optional URI to use in the SOAPAction HTTP header
	@param param		Array of parameter names
	@param type		Array of parameter types (string, integer, float, boolean, long)
	@param value		Array of parameter values
	@param retType		String representing the return type (string, integer, float, boolean, long)
	@return String		Returns the result of the web service operation as a string

	*/
	public String invokeService(String url, 
					  String namespace, 
					  String name, 
					  String SOAPActionURI,
					  String[] param,
					  String[] type,
					  String[] value, 
					  String retType) throws Exception
	{
		dLog.prn(2, "invokeService("+url+", "+namespace+", "+
			name+", "+SOAPActionURI+", "+retType+"): Started");

		String strRetVal = new String();

		Service srv = null;
		try
		{
			srv = new Service();
		}
		catch( Exception e)
		{
			dLog.prnEx(e, "invokeService:exception= "+e.getMessage());
			throw (e);
		}

		Call call = (Call) srv.createCall();

		if( url == null || name == null )
		{
			String strErr = "Cannot invoke Web service: URL endpoint or service name is invalid";
			dLog.prn(0, "invokeService: "+strErr);
			throw new Exception(strErr);
		}

		// Target URL
		call.setTargetEndpointAddress( new URL(url) );
		call.setUseSOAPAction(true);
		// Without an explicit URI, the operation name is sent as the SOAPAction value.
		if (SOAPActionURI == null)
			call.setSOAPActionURI(name);
		else
			call.setSOAPActionURI(SOAPActionURI);
		call.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");

		// Operation names (method)
		if ( namespace != null && namespace.length() > 0)
			call.setOperationName(new QName(namespace, name));
		else
			call.setOperationName(new QName(name));
		
		if ( param == null || type == null || value == null )
		{
			String strErr = "Cannot invoke Web service: param, type or value array is null.";
			dLog.prn(0, "invokeService: "+strErr);
			throw new Exception(strErr);
		}
		
		// All three arrays must have equal length. Index 0 of each is ignored, so a length of 0
		// throws NegativeArraySizeException below.
		if ( param.length != type.length || param.length != value.length )
		{
			String strErr = "Cannot invoke Web service: param, type and value arrays are out of sync.";
			dLog.prn(0, "invokeService: "+strErr);
			throw new Exception(strErr);
		}

		QName qn = XMLType.XSD_STRING;	
		Object valObj[];
		valObj = new Object[param.length -1];

		// Parameters and types
		for( int i = 1; i < param.length; i++ )
		{
			// Type names are matched exactly and case-sensitively. "integer" is accepted here, not
			// "int" as in the WSDL-based methods.
			if(type[i].equals("string"))
			{
				qn = XMLType.XSD_STRING;
				valObj[i-1] = value[i];
			}
			else if(type[i].equals("boolean"))
			{
				qn = XMLType.XSD_BOOLEAN;
				// Any value other than "true" (ignoring case) becomes false; no error is raised.
				valObj[i-1] = new Boolean(value[i]);
			}
			else if(type[i].equals("integer"))
			{
				qn = XMLType.XSD_INT;
				// A non-numeric value throws NumberFormatException before any call is made.
				valObj[i-1] = new Integer(value[i]);
			}
			else if(type[i].equals("long"))
			{
				qn = XMLType.XSD_LONG;
				valObj[i-1] = new Long(value[i]);
			}
			else if(type[i].equals("float"))
			{
				qn = XMLType.XSD_FLOAT;
				valObj[i-1] = new Float(value[i]);
			}
			else
			{
				String strErr = "Cannot invoke Web service: invalid parameter type ("+type[i]+") specified.";
				dLog.prn(0, "invokeService: "+strErr);
				throw new Exception(strErr);
			}

			// Parameters are registered in array order, which must match the order of valObj.
			call.addParameter(param[i], qn, ParameterMode.IN);
		}

		// Return type
		Object result = new Object();
		// Parameters have already been added to the call by this point, but nothing is invoked
		// until the return type is accepted.
		if ( retType == null )
		{
			String strErr = "Cannot invoke Web service: invalid return type specified.";
			dLog.prn(0, "invokeService: "+strErr);
			throw new Exception(strErr);
		}
		else if( retType.equals("string") )
		{
			call.setReturnType(XMLType.XSD_STRING);
			result = makeCall(call, valObj);				
			// makeCall never returns null, so these casts can fail only with ClassCastException
			// when the reply type differs.
			strRetVal = (String)result;
		}
		else if( retType.equals("boolean") )
		{
			call.setReturnType(XMLType.XSD_BOOLEAN);
			result = makeCall(call, valObj);
			strRetVal = ((Boolean)result).toString();
		}
		else if( retType.equals("integer") )
		{
			call.setReturnType(XMLType.XSD_INT);
			result = makeCall(call, valObj);
			strRetVal = ((Integer)result).toString();
		}
		else if( retType.equals("long") )
		{
			call.setReturnType(XMLType.XSD_LONG);
			result = makeCall(call, valObj);
			strRetVal = ((Long)result).toString();
		}
		else if( retType.equals("float") )
		{
			call.setReturnType(XMLType.XSD_FLOAT);
			result = makeCall(call, valObj);
			strRetVal = ((Float)result).toString();
		}
		else
		{
			String strErr = "Cannot invoke Web service: '"+retType+"' is not a valid return type.";
			dLog.prn(0, "invokeService: "+strErr);
			throw new Exception(strErr);
		}

		dLog.prn(2, "invokeService(): Completed");

		return strRetVal;		
	}
	
	/**
	 * Treats a null reply as a failure, so callers can cast the result without a null check.
	 */
	private Object makeCall(Call call, Object[] valObj) throws Exception
	{
		Object result = call.invoke(valObj);
		if ( result == null )
		{
			String strErr = "Cannot invoke Web service: returned empty object.";
			dLog.prn(0, "makeCall: "+strErr);
			throw new Exception(strErr);
		}
		return result;		
	}
	
}
