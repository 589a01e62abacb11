/*
 * Enumerates seven script kinds as shared constant objects, each wrapping an int code from 0 to 6.
 * from_int maps a code to its constant and returns null for any other code. value() and toString
 * give the code and the name back. Equality and hashing depend only on the code, so a deserialized
 * or separately built object still matches its constant under equals.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * This class contains the script type enumeration.
 */

public final class ScriptTypesEnum implements Serializable {    
	/**
	 * The code carried by this script type. It is protected, but since the class is final only
	 * this package can reach it directly.
	 */
	protected int _value;
	private static DebugLog dLog = new DebugLog("ScriptTypesEnum");
	
	/**
	 * Codes 0 to 6 with no gaps. They must stay distinct compile-time constants because both
	 * switches below use them as case labels.
	 */
	public final static int _InitScript              =0;    
    public final static int _PrologueScript          =1;
    public final static int _EpilogueScript          =2;
    public final static int _RoleScript              =3;
    public final static int _CommitScript            =4;
    public final static int _OwnerScript             =5;
    public final static int _TimerScript             =6;

    /**
     * The shared instances that from_int returns, one for each code above.
     */
    public final static ScriptTypesEnum InitScript           =new ScriptTypesEnum(_InitScript             );  	
    public final static ScriptTypesEnum PrologueScript       =new ScriptTypesEnum(_PrologueScript         );  	
    public final static ScriptTypesEnum EpilogueScript       =new ScriptTypesEnum(_EpilogueScript         );  	
    public final static ScriptTypesEnum RoleScript           =new ScriptTypesEnum(_RoleScript             );  	
    public final static ScriptTypesEnum CommitScript         =new ScriptTypesEnum(_CommitScript           );  	
    public final static ScriptTypesEnum OwnerScript          =new ScriptTypesEnum(_OwnerScript            );  	
    public final static ScriptTypesEnum TimerScript          =new ScriptTypesEnum(_TimerScript            );  	

    protected ScriptTypesEnum(int value) {
        _value = value;
    }
     public  int value () { return _value; }
     /**
      * Decodes a stored code. For example, from_int(3) returns RoleScript, while from_int(7) or
      * from_int(-1) falls through to the default and returns null.
      */
     public  static ScriptTypesEnum from_int(int value) { switch (value) {
               case _InitScript                   :  return InitScript               ;
               case _PrologueScript               :  return PrologueScript           ;
               case _EpilogueScript               :  return EpilogueScript           ;
               case _RoleScript                   :  return RoleScript               ;
               case _CommitScript                 :  return CommitScript             ;
               case _OwnerScript                  :  return OwnerScript              ;
               case _TimerScript                  :  return TimerScript              ;
               default:  return null;
             } }
     /**
      * Gives the constant's name, such as "TimerScript" for code 6. It gives null only for an
      * instance built in this package with an unknown code.
      */
     public  String toString() { switch (_value) {
               case _InitScript                   :  return "InitScript";
               case _PrologueScript               :  return "PrologueScript";
               case _EpilogueScript               :  return "EpilogueScript";
               case _RoleScript                   :  return "RoleScript";
               case _CommitScript                 :  return "CommitScript";
               case _OwnerScript                  :  return "OwnerScript";
               case _TimerScript                  :  return "TimerScript";
               default: return null;
             } }
    /**
     * The code is the hash, which matches equals because equals also compares only the code.
     */
    public int hashCode() {
        return _value;
    }
    public boolean equals(Object o) {      
     	if(this == o) return true; 
     	if(o == null) return false;
    	try
    	{
             ScriptTypesEnum ste = (ScriptTypesEnum)o;
             return _value == ste._value;   
     	
    	}catch(ClassCastException e) {
    		// A non-ScriptTypesEnum argument is logged through the class's DebugLog and treated as
    		// unequal.
    		dLog.prnEx(e, "equals: ");
    		return false;}
    }          

	
}
