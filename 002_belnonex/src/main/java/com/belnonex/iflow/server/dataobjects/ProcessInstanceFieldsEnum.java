/*
 * Defines a fixed, closed set of process-instance field identifiers as shared constant objects,
 * each wrapping an int code from 0 to 16. Callers pass either the int code or the object. from_int
 * turns a code into its shared object, and value() turns the object back into its code. toString
 * gives the field's name. equals and hashCode depend only on the code, so two objects with the
 * same code are interchangeable in comparisons and hash-based collections.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * The list of available enumerations in a process instance.
 */
public final class ProcessInstanceFieldsEnum implements Serializable {    
	/**
	 * The int code of this field, fixed at construction; equals and hashCode read nothing else.
	 */
	private int _value;
    /**
     * Shared by all instances and used only when equals is handed an object of another class.
     */
    private static DebugLog dLog = new DebugLog("ProcessInstanceFieldsEnum");
	/**
	 * The codes run without gaps from 0 to 16. They are compile-time constants so that from_int
	 * and toString can use them as switch labels, which means each must stay unique or the
	 * switches will not compile.
	 */
	public final static int _PifId                    =0;    
    public final static int _ParentId                 =1;
    public final static int _PifState                 =2;
    public final static int _Initiator                =3;
    public final static int _PifPriority              =4;
    public final static int _PifCreatedTime           =5;
    public final static int _PifLabel                 =6;
    public final static int _PifTitle                 =7;
    public final static int _PifDescription           =8;
    public final static int _PifAttachments           =9;
    public final static int _PifParentProcessURI      =10;
    public final static int _ParentPDId               =11;
    public final static int _ParentPDName             =12;
    public final static int _ParentActDefId           =13;
    public final static int _ParentActDefName         =14;
    public final static int _ParentPIName             =15;
    public final static int _ParentActInstId          =16;

    /**
     * One shared instance per code. from_int hands back exactly these objects, so a code decoded
     * through from_int gives the same reference as the constant. A deserialized value is still a
     * separate object, so compare with equals or value() rather than ==.
     */
    public final static ProcessInstanceFieldsEnum PifId                     =new ProcessInstanceFieldsEnum(_PifId                 );  	
    public final static ProcessInstanceFieldsEnum ParentId                  =new ProcessInstanceFieldsEnum(_ParentId              );  	
    public final static ProcessInstanceFieldsEnum PifState                  =new ProcessInstanceFieldsEnum(_PifState              );  	
    public final static ProcessInstanceFieldsEnum Initiator                 =new ProcessInstanceFieldsEnum(_Initiator             );  	
    public final static ProcessInstanceFieldsEnum PifPriority               =new ProcessInstanceFieldsEnum(_PifPriority           );  	
    public final static ProcessInstanceFieldsEnum PifCreatedTime            =new ProcessInstanceFieldsEnum(_PifCreatedTime        );  	
    public final static ProcessInstanceFieldsEnum PifLabel                  =new ProcessInstanceFieldsEnum(_PifLabel              );  	
    public final static ProcessInstanceFieldsEnum PifTitle                  =new ProcessInstanceFieldsEnum(_PifTitle              );  	
    public final static ProcessInstanceFieldsEnum PifDescription            =new ProcessInstanceFieldsEnum(_PifDescription        );  	
    public final static ProcessInstanceFieldsEnum PifAttachments            =new ProcessInstanceFieldsEnum(_PifAttachments        );  	
    public final static ProcessInstanceFieldsEnum PifParentProcessURI       =new ProcessInstanceFieldsEnum(_PifParentProcessURI   );  	
    public final static ProcessInstanceFieldsEnum ParentPDId                =new ProcessInstanceFieldsEnum(_ParentPDId            );  	
    public final static ProcessInstanceFieldsEnum ParentPDName              =new ProcessInstanceFieldsEnum(_ParentPDName          );  	
    public final static ProcessInstanceFieldsEnum ParentActDefId            =new ProcessInstanceFieldsEnum(_ParentActDefId        );  	
    public final static ProcessInstanceFieldsEnum ParentActDefName          =new ProcessInstanceFieldsEnum(_ParentActDefName      );  	
    public final static ProcessInstanceFieldsEnum ParentPIName              =new ProcessInstanceFieldsEnum(_ParentPIName          );  	
    public final static ProcessInstanceFieldsEnum ParentActInstId           =new ProcessInstanceFieldsEnum(_ParentActInstId       );  	

    /**
     * The class is final, so only code in this package can create further instances. Such an
     * instance compares equal to the constant with the same code but is a different reference.
     */
    protected ProcessInstanceFieldsEnum(int value) {
        _value = value;
    }
     /**
      * Returns the int code, the inverse of from_int for every code from 0 to 16.
      */
     public  int value () { return _value; }
     /**
      * Maps a code to its shared constant. For example, from_int(5) matches the _PifCreatedTime
      * label and returns PifCreatedTime, whose value() is 5 again.
      */
     public  static ProcessInstanceFieldsEnum from_int(int value) { switch (value) {
               case _PifId                        :  return PifId                    ;
               case _ParentId                     :  return ParentId                 ;
               case _PifState                     :  return PifState                 ;
               case _Initiator                    :  return Initiator                ;
               case _PifPriority                  :  return PifPriority              ;
               case _PifCreatedTime               :  return PifCreatedTime           ;
               case _PifLabel                     :  return PifLabel                 ;
               case _PifTitle                     :  return PifTitle                 ;
               case _PifDescription               :  return PifDescription           ;
               case _PifAttachments               :  return PifAttachments           ;
               case _PifParentProcessURI          :  return PifParentProcessURI      ;
               case _ParentPDId                   :  return ParentPDId               ;
               case _ParentPDName                 :  return ParentPDName             ;
               case _ParentActDefId               :  return ParentActDefId           ;
               case _ParentActDefName             :  return ParentActDefName         ;
               case _ParentPIName                 :  return ParentPIName             ;
               case _ParentActInstId              :  return ParentActInstId          ;
               // Any code outside 0 to 16, negative ones included, yields null instead of an
               // exception, so callers must check the result before use.
               default:  return null;
             } }
     /**
      * Returns the constant's name as written in this class. For example, the object with code 15
      * prints as "ParentPIName".
      */
     public  String toString() { switch (_value) {
               case _PifId                        :  return "PifId";
               case _ParentId                     :  return "ParentId";
               case _PifState                     :  return "PifState";
               case _Initiator                    :  return "Initiator";
               case _PifPriority                  :  return "PifPriority";
               case _PifCreatedTime               :  return "PifCreatedTime";
               case _PifLabel                     :  return "PifLabel";
               case _PifTitle                     :  return "PifTitle";
               case _PifDescription               :  return "PifDescription";
               case _PifAttachments               :  return "PifAttachments";
               case _PifParentProcessURI          :  return "PifParentProcessURI";
               case _ParentPDId                   :  return "ParentPDId";
               case _ParentPDName                 :  return "ParentPDName";
               case _ParentActDefId               :  return "ParentActDefId";
               case _ParentActDefName             :  return "ParentActDefName";
               case _ParentPIName                 :  return "ParentPIName";
               case _ParentActInstId              :  return "ParentActInstId";
               // Only reachable for an instance built in this package with a code outside 0 to 16.
               default: return null;
             } }
	
    /**
     * Using the code itself as the hash keeps hashCode consistent with equals. The seventeen
     * constants therefore hash to 0 through 16.
     */
    public int hashCode() {
        return _value;
    }

    /**
     * Two objects are equal exactly when both are of this class and carry the same code. Identity
     * is checked first and null is rejected without any logging.
     */
    public boolean equals(Object o) {    	
     	if(this == o) return true; 
     	if(o == null) return false;
    	try
    	{
            // The cast doubles as the type check: an object of another class throws here instead
            // of being tested with instanceof.
            ProcessInstanceFieldsEnum pife = (ProcessInstanceFieldsEnum)o;
            return _value == pife._value;	
    	}catch(ClassCastException e)
    	{
    		// The mismatch is passed to the class's DebugLog before the method answers false, so
    		// comparing against unrelated objects produces a log call each time.
    		dLog.prnEx(e, "equals: ");
    		return false;
    	}
    } 
	
}
