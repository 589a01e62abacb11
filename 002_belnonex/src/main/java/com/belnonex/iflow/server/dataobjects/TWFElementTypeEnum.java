/*
 * Lists the kinds of workflow elements as ten shared constant objects, with int codes from 0 to 9.
 * A code travels as an int through value() and comes back as the shared constant through from_int,
 * which gives null for any code outside that range. toString names the kind. Equality and hashing
 * look only at the code, so an element type read back from a stream compares equal to its constant
 * even though it is a different object. Adding a kind means adding an int code, a constant, and a
 * case in both switches, all with the same number.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * The element type enumeration.
 */
public final class TWFElementTypeEnum implements Serializable {    
    /** The tracing logger */
	private static DebugLog dLog = new DebugLog("TWFElementTypeEnum");
	/**
	 * The numeric element-type code. It is set once in the constructor and compared by equals.
	 */
	private int _value;
    
    /**
     * Ten distinct codes, 0 through 9, used as switch labels. _ListFieldsEnum is 9 and is an
     * element-type code here, not a reference to any other class.
     */
    public final static int _ProcessDefinitionElement          =0;
    public final static int _ProcessInstanceElement            =1;
    public final static int _ActivityInstanceElement           =2;
    public final static int _WorkItemElement                   =3;
    public final static int _ProcessTimerElement               =4;
    public final static int _ActivityTimerElement              =5;
    public final static int _ServerTimerElement                =6;
    public final static int _ArchivedProcessDefinitionElement  =7;
    public final static int _ArchivedProcessInstanceElement    =8;
    public final static int _ListFieldsEnum                    =9;

    /**
     * The shared element-type objects. Each constant's code equals the matching
     * underscore-prefixed int, which from_int and toString rely on.
     */
    public final static TWFElementTypeEnum ProcessDefinitionElement          =new TWFElementTypeEnum(_ProcessDefinitionElement         );
    public final static TWFElementTypeEnum ProcessInstanceElement            =new TWFElementTypeEnum(_ProcessInstanceElement           );
    public final static TWFElementTypeEnum ActivityInstanceElement           =new TWFElementTypeEnum(_ActivityInstanceElement          );
    public final static TWFElementTypeEnum WorkItemElement                   =new TWFElementTypeEnum(_WorkItemElement                  );
    public final static TWFElementTypeEnum ProcessTimerElement               =new TWFElementTypeEnum(_ProcessTimerElement              );
    public final static TWFElementTypeEnum ActivityTimerElement              =new TWFElementTypeEnum(_ActivityTimerElement             );
    public final static TWFElementTypeEnum ServerTimerElement                =new TWFElementTypeEnum(_ServerTimerElement               );
    public final static TWFElementTypeEnum ArchivedProcessDefinitionElement  =new TWFElementTypeEnum(_ArchivedProcessDefinitionElement );
    public final static TWFElementTypeEnum ArchivedProcessInstanceElement    =new TWFElementTypeEnum(_ArchivedProcessInstanceElement   );
    public final static TWFElementTypeEnum ListFieldsEnum                    =new TWFElementTypeEnum(_ListFieldsEnum                   );

    /**
     * Callers outside this package get instances only through the constants or from_int, since the
     * final class cannot be subclassed elsewhere.
     */
    protected TWFElementTypeEnum(int value) {
        _value = value;
    }
     /**
      * Returns the code. For every constant, from_int(x.value()) returns x itself.
      */
     public  int value () { return _value; }
     /**
      * Decodes a code into its shared constant. For example, from_int(4) returns
      * ProcessTimerElement, and from_int(8) returns ArchivedProcessInstanceElement.
      */
     public  static TWFElementTypeEnum from_int(int value) { switch (value) {
               case _ProcessDefinitionElement              : return ProcessDefinitionElement            ;
               case _ProcessInstanceElement                : return ProcessInstanceElement              ;
               case _ActivityInstanceElement               : return ActivityInstanceElement             ;
               case _WorkItemElement                       : return WorkItemElement                     ;
               case _ProcessTimerElement                   : return ProcessTimerElement                 ;
               case _ActivityTimerElement                  : return ActivityTimerElement                ;
               case _ServerTimerElement                    : return ServerTimerElement                  ;
               case _ArchivedProcessDefinitionElement      : return ArchivedProcessDefinitionElement    ;
               case _ArchivedProcessInstanceElement        : return ArchivedProcessInstanceElement      ;
               case _ListFieldsEnum                        : return ListFieldsEnum                      ;
               // Unknown codes give null, not an exception, so callers must guard against a
               // missing element type.
               default:  return null;
             } }
    /**
     * Returns the constant's name. For example, code 2 gives "ActivityInstanceElement".
     */
    public String toString() { switch (_value) {
              case _ProcessDefinitionElement              : return "ProcessDefinitionElement" ;
              case _ProcessInstanceElement                : return "ProcessInstanceElement" ;
              case _ActivityInstanceElement               : return "ActivityInstanceElement" ;
              case _WorkItemElement                       : return "WorkItemElement" ;
              case _ProcessTimerElement                   : return "ProcessTimerElement" ;
              case _ActivityTimerElement                  : return "ActivityTimerElement" ;
              case _ServerTimerElement                    : return "ServerTimerElement" ;
              case _ArchivedProcessDefinitionElement      : return "ArchivedProcessDefinitionElement" ;
              case _ArchivedProcessInstanceElement        : return "ArchivedProcessInstanceElement" ;
              case _ListFieldsEnum                        : return "ListFieldsEnum" ;
              // Reached only for an instance made in this package with a code outside 0 to 9.
              default: return null;
            } }
    /**
     * Consistent with equals: the code alone determines the hash.
     */
    public int hashCode() {
        return _value;
    }
    /**
     * Equality rests on the code alone. The same object is equal at once, null is unequal, and
     * another class is unequal after being logged.
     */
    public boolean equals(Object o) { 
     	if(this == o) return true; 
     	if(o == null) return false;
        try
        {
        	// The cast serves as the type test: a foreign class throws ClassCastException, which
        	// the catch below turns into false.
        	TWFElementTypeEnum tete = (TWFElementTypeEnum)o;
            return _value == tete._value;	
     	
		}catch(ClassCastException e){ dLog.prnEx(e, "equals: "); return false; }
    }    
	
}
