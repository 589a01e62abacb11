/*
 * Exposes the user-defined attributes of a running process to scripts as properties of one
 * scriptable object. setEnactmentContext must run first: it loads every attribute from the context
 * and builds two lookup maps from script-visible keys to attribute names. Property reads and
 * writes, and the script functions get and set, resolve a key to a name, look up that attribute's
 * type code in the loaded list, and convert between the stored string form and a script value.
 * Until a context is set, the object behaves as a plain scriptable object.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/*
 * This object is intended to be exposed to the JavaScript environment.
 * It allows transparent access to the UDA values defined
 * on the currently running process instance.
 */

public class JSUDAObject  extends ScriptableObject
{
	private static final long serialVersionUID = 1L;
/**
 * Stays null until setEnactmentContext runs; get and put then skip all attribute lookups.
 */
ServerEnactmentContext _sec = null;
  /**
   * Loaded once in initialize; getUdaType searches it by name for every conversion, so attributes
   * added later are unknown here.
   */
  AVLElement[] udaList = null;
  /**
   * Maps each attribute id to its name; built only when the loaded list is non-empty, otherwise it
   * stays null.
   */
  Map udaNameMappings = null;
  /**
   * Second lookup from script keys to names, derived by UdaNameSanitizer from the names alone.
   */
  Map oldUdaNameMappings = null;
  private DebugLog dLog = new DebugLog("JSUDAObject");
  
  public JSUDAObject() {    
    dLog.prn(2,"JSUDAObject(): Inside Constructor");
  }
  
  public void setEnactmentContext(ServerEnactmentContext sec)
  throws Exception {
    initialize(sec); 
  }
  
  public String getClassName() {
    return "JSUDAObject";
  }
  
  /*
   * This method gets called when a variable is accessed via the . notation.
   * Own properties are returned first; otherwise the UDA is looked up by id,
   * by its old sanitized name, or by its sanitized name, and its value is
   * returned converted to a JavaScript object.
   */
  public Object get(String udaId, Scriptable start) {
    dLog.prn(2,"get(Name:" + udaId + "): Started");
    // Own properties win, so a value stored by the fallback in put shadows an attribute with the
    // same key.
    Object obj = super.get(udaId,start);
    if (obj != NOT_FOUND) {
      dLog.prn(2,"get(): Completed");
      return obj;
    }
    // These names never reach the attribute lookup and are returned as NOT_FOUND.
    if (udaId.equals("Function") || udaId.equals("get") || udaId.equals("set") ) {
      dLog.prn(2,"get(): Completed");
      return obj;
    }
    if (_sec != null) {
      try {
        String strVal = null;
        String udaName = null;
        // The id map is tried first, then the older sanitized-name map.
        udaName = (String) udaNameMappings.get(udaId);
        if(udaName == null){
            udaName = (String)oldUdaNameMappings.get(udaId);
        }
        if (udaName != null) {
            // The final name is taken from the id map under the id with special characters
            // removed, or else from the older map under the raw key.
            String sUdaId = StringSanitizer.removeSpecialCharacters(udaId);
            String orgUDAname = null;
            if(udaName != null){
            	if(udaNameMappings.containsKey(sUdaId)){
            		orgUDAname = (String)udaNameMappings.get(sUdaId);
            	}
            	else if(oldUdaNameMappings.containsKey(udaId)){
            		orgUDAname = (String)oldUdaNameMappings.get(udaId);
            	}
            	strVal = _sec.getProcessAttribute(orgUDAname);                
            	obj = getValueAsJSObject(orgUDAname,strVal);
            }
        } else if (udaName == null || udaId.length() > 32) {
          // Fallback scan: the key is compared, ignoring case, with each name after special
          // characters are removed, and the first match in the map's iteration order is used.
          Collection col = udaNameMappings.values();
          Iterator itr = col.iterator();
          udaName = null;
          while (itr.hasNext()) {
            String tempUdaName = (String) itr.next();
            if (udaId.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(tempUdaName))) {
              udaName = tempUdaName;
              strVal = _sec.getProcessAttribute(udaName);
              obj = getValueAsJSObject(udaName,strVal);
              break;
            }
          }
        }
      } catch (Exception e) {
        if(DebugLog.TRACE_INF) {
          dLog.prn(2,"Failed to get value for attribute :" + udaId);
          dLog.prnEx(e, "get():");
        }
      }
    }
    dLog.prn(2,"get(): Completed");
    return obj;
  }
  
  /**
   * This method sets the new value of the UDA on the process instance.
   * If setting fails, the value is stored as an ordinary property instead.
   */
  public void put(String udaId, Scriptable start, Object value) {
    dLog.prn(2,"put(Name " + udaId + " Value " + value+ "): Started");
    boolean success = false;
    if (_sec != null) {
      try {
        String orgUDAname = null;
        // The same two maps are tried as in get, but only with the raw key, never a sanitized one.
        if(udaNameMappings.containsKey(udaId)){
        	orgUDAname = (String)udaNameMappings.get(udaId);
        }
        else if(oldUdaNameMappings.containsKey(udaId)){
        	orgUDAname = (String)oldUdaNameMappings.get(udaId);
        }
        if(orgUDAname != null){
            _sec.setProcessAttribute(orgUDAname, getValueFromJSObject(orgUDAname, value));
        }
        // Reached even when no mapping matched, so an unknown key is neither written to the
        // process nor stored as a property.
        success = true;
      } catch (Exception e) {
        if(DebugLog.TRACE_INF) {
          dLog.prn(2,"Failed to set value for attribute :" + udaId + " value :" + value + ":");
          dLog.prnEx(e, "put(): ");
        }
    }
  }
    // Only an exception from the lookup or from conversion makes the value an ordinary property of
    // this object.
    if (!success) {
      super.put(udaId, start, value);
    }
    dLog.prn(2,"put(): Completed"); 
  }
  
  /**
   * Takes the attribute name directly with no map lookup; conversion and write errors propagate to
   * the script.
   */
  public void jsFunction_set(String udaName, Object value) throws Exception{
    dLog.prn(2,"jsFunction_set(Name " + udaName + ", Value " + value + ")");
    if (_sec != null) {
      _sec.setProcessAttribute(udaName, getValueFromJSObject(udaName, value));
    }
  }

  /**
   * This method returns the value of the UDA from the process instance.
   * The value is returned as a JavaScript object.
   * If the UDA is not found in the process instance, it will throw an exception.
   * @param udaName
   * @return value
   * @throws Exception
   */

  // JS function to get the value
  public Object jsFunction_get(String udaName) throws Exception {
    dLog.prn(2,"jsFunction_get(Name:" + udaName + ")");
    if (_sec != null) {
      // The name must match an entry in the loaded list exactly, or getUdaType throws.
      String strVal = _sec.getProcessAttribute(udaName);
      Object obj = getValueAsJSObject(udaName,strVal);
      return obj;  
    }
    // Without a context the script gets null rather than an error.
    return null;
  }
  
  /**
   * Wraps any failure, including a context that is not a ServerEnactmentContextInternal, in
   * ServerOperationFailed.
   */
  private void initialize(ServerEnactmentContext sec)
  throws ServerOperationFailed,RemoteException {
    _sec = sec;
    try {
    	udaList = ((ServerEnactmentContextInternal)sec).getAllProcessAttributes();
      if (udaList != null && udaList.length > 0 ) {
        udaNameMappings = getUdaNameMappings(udaList);
        oldUdaNameMappings = getUdaNameMappings_old(udaList);
      }
    } catch (Exception e) {
      dLog.prnEx(e, "initialize(ServerEnactmentContext sec): ");
      throw new ServerOperationFailed(0, e);
    }
  }
  
  /**
   * Maps id to name; for a repeated id the later entry replaces the earlier one.
   */
  private HashMap getUdaNameMappings(AVLElement [] udaList){
	  HashMap udaLs = new HashMap();
	  for(int i=0;i<udaList.length;i++){
		  udaLs.put(udaList[i].id,(udaList[i].name));
	  }
	  return udaLs;
  }
  
  /**
   * Copies the names into a plain array for the sanitizer's reverse lookup.
   */
  private HashMap getUdaNameMappings_old(AVLElement [] udaList){
	  String [] unSanitizedNames = new String[udaList.length];
	  for(int i=0; i< udaList.length; i++){
		  unSanitizedNames[i] = new String(udaList[i].name);
	  }
	  return UdaNameSanitizer.getReverseLookup_old(unSanitizedNames); 
  }

  /**
   * Turns a script value into the string stored on the process, picking the format from the
   * attribute's type code.
   */
  private String getValueFromJSObject(String udaName, Object jsObj) throws Exception {
    dLog.prn(2,"getValueFromJSObject(" + jsObj +")");
    
    int udaType = getUdaType(udaName);
    String value = null;
    try {
    Object pmtveObj = jsObj;
    // Java objects handed back from scripts are unwrapped so their own toString or numeric value
    // is used.
    if (jsObj instanceof NativeJavaObject) {
      NativeJavaObject no = (NativeJavaObject) jsObj;
       dLog.prn(2,"Got a NativeJavaObject : " + no);
      pmtveObj = no.unwrap();
      dLog.prn(2,"Unwrapped NativeJavaObject  = " + pmtveObj + "," + pmtveObj.getClass().getName());
    }
    
    switch (udaType) {
      case 0:
      case 1:
      case 3:
      case 8:
      case 11:
        value = pmtveObj.toString();
        break;
      case 2:
        // Script numbers arrive as Double and are truncated, e.g. 3.7 becomes "3" here and -3.7
        // becomes "-3".
        if (pmtveObj instanceof Double ) {
          int tmpVal = ((Double) pmtveObj).intValue();
          value = Integer.toString(tmpVal);
        } else {
          value = pmtveObj.toString();
        }
        break;
      case 4:
        // Same truncation to long, e.g. 1.0E10 becomes "10000000000".
        if (pmtveObj instanceof Double ) {
          long tmpVal = ((Double) pmtveObj).longValue();
          value = Long.toString(tmpVal);
        } else {
          value = pmtveObj.toString();
        }
        break;
        
        
      case 9:
        // A script Date converts to its epoch milliseconds through Context.toNumber, and the
        // fraction is dropped by the long cast.
        if (jsObj instanceof Scriptable && "Date".equals(((Scriptable) jsObj).getClassName())) {
          Scriptable nd = (Scriptable) jsObj;
          dLog.prn(2,"Got a NativeDate : " + nd);
          
          dLog.prn(2,"Unwrapped Date Object is : " + nd);
          value = Long.toString((long) Context.toNumber(nd));
          
        } else if (jsObj instanceof NativeJavaObject ) {
          NativeJavaObject no = (NativeJavaObject) jsObj;
          dLog.prn(2,"Got a NativeJavaObject : " + no);
          
          // A wrapped Java object under this type code must be a java.util.Date, or the cast fails
          // and the exception is rethrown.
          Date date = (Date) no.unwrap();
          dLog.prn(2,"Unwrapped Date Object is : " + date);
          
          value = Long.toString(date.getTime());
        } else {
          value = jsObj.toString();
        }
        break;
      default:
        // An unknown type code gives a null value rather than an error.
        dLog.prn(0,"Unknown data type : " + udaType + " for uda : " + udaName);
        value = null;
    }
    } catch (Exception e) {
      dLog.prn(0,"Failed to convert value to JSObjectType.\nudaName = " + udaName + " udaType = " + udaType + " udaValue=:" + jsObj + ":");
      dLog.prnEx(e, "getValueFromJSObject(): ");
      throw e;
    }
    dLog.prn(2,"Returning value :" + value + ":, for uda " + udaName);
    return value;
  }
  /**
   * Inverse of getValueFromJSObject: parses the stored string into a script value for the
   * attribute's type code.
   */
  private Object getValueAsJSObject(String udaName, String strVal)
  throws Exception {
    int udaType = getUdaType(udaName);
    Object value = null;
    try {
      switch (udaType) {
        case 0 :
          // Boolean(String) is true only for "true" in any case, so "yes" or null becomes false.
          value = new Boolean(strVal);
          break;
        case 1:
        case 11:
          value = (Object)strVal;
          break;
        case 2 :
        case 3 :
        case 4 :
          // Numeric types all become Double, e.g. "42" gives 42.0; a null or non-numeric string
          // throws NumberFormatException.
          value = new Double(strVal);
          break;
        
          
          
        case 8 :
          // BigDecimal keeps full precision and is wrapped in this object's parent scope, so
          // scripts call its Java methods instead of getting a script number.
          Object bd = new BigDecimal(strVal);
          value = NativeJavaObject.wrap(this.getParentScope(), bd, ((bigDecimalClass == null)
              ? (bigDecimalClass = loadClass("java.math.BigDecimal"))
              : bigDecimalClass));
          break;
        case 9 :
          
          // The stored string is epoch milliseconds, e.g. "0" gives the instant at the epoch,
          // wrapped as a Java Date.
          Object dt = new Date(Long.parseLong(strVal));
          value = NativeJavaObject.wrap(this.getParentScope(), dt, ((dateClass == null)
              ? (dateClass = loadClass("java.util.Date"))
              : dateClass));
          
          break;
        default:
          dLog.prn(0,"Unknown data type : " + udaType + " for uda : " + udaName);
          value = null;
      }
    } catch (Exception e) {
      dLog.prn(0,"Failed to convert value to JSObjectType.\nudaName = " + udaName + " udaType = " + udaType + " udaValue=:" + strVal + ":");
      dLog.prnEx(e, "getValuesAsJSObject(): ");
      throw e;
    }
    return value;
  }

  /**
   * Linear search by exact name; the first matching entry supplies the type code.
   */
  private int getUdaType(String udaName) throws ServerOperationFailed {
    boolean exists = false;
    int type = -1;
    for (int index = 0; index < udaList.length; index++) {
      String name = new String(udaList[index].name);
      if (name.equals(udaName)) {
        exists = true;
        type = udaList[index].ve.type;
        break;
      }
    }
    if (!exists) {
      // Error 19503 carries the attribute name and, when the context can supply it, the process
      // definition name; otherwise that second parameter is null.
      ServerOperationFailed sof = new ServerOperationFailed(19503);
      sof.setParam(0, udaName);
      String pdName = null;
      try {
        pdName = _sec.getProcessDefinitionName();
      } catch (Exception e) {
        pdName = null;
      }
      sof.setParam(1, pdName);
      dLog.prnEx(sof,"getUdaType(): ");
      throw sof;
    }
    return type;
  }
  
  /**
   * Shared by all instances and filled on first use through loadClass.
   */
  static Class bigDecimalClass;
  static Class dateClass;
  
  /**
   * Turns a missing class into NoClassDefFoundError, which callers do not catch.
   */
  static Class loadClass(String className) {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException ex) {
    	throw new NoClassDefFoundError(ex.getMessage());
    }
}
}
