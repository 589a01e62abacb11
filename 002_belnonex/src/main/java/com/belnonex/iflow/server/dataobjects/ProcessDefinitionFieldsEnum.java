package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * Type-safe enumeration of process definition fields, codes 0 (PdfId) to 13 (MinorVersion). Each
 * constant is one shared instance. Because the class is final, its protected constructor can only
 * be reached from this package.
 */
public final class ProcessDefinitionFieldsEnum implements Serializable {

	// ivars
	private int _value;
	/**
	 * Used only to report an argument of the wrong type in equals.
	 */
	private static DebugLog dLog = new DebugLog ("ProcessDefinitionFieldsEnum");
	
	// constants
	/**
	 * Internal Identifier of a process definition
	 */
	public final static int _PdfId              = 0;
	/**
	 * Indication of process type
	 */
	public final static int _ProcessTypeId      = 1;
	/**
	 * User friendly label of process definition
	 */
	public final static int _PdfLabel           = 2;
	/**
	 * scriptCode executed when the process is initialized
	 */
	public final static int _InitScript         = 3;
	/**
	 * scriptCode executed when the process is committed
	 */
	public final static int _CommitScript       = 4;
	/**
	 * scriptCode executed when the process is owned by another dialog user
	 */
	public final static int _ProcessOwnerScript = 5;
	/**
	 * User that designed the process definition
	 */
	public final static int _Owner              = 6;
	/**
	 * Title of process definition
	 */
	public final static int _PdfTitle           = 7;
	/**
	 * Description of process definition
	 */
	public final static int _PdfDescription     = 8;
	/**
	 * Form Identifier
	 */
	public final static int _TemplateIdentifier = 9;
	/**
	 * Name of form (not path)
	 */
	public final static int _FormPath           = 10;
	/**
	 * State of process definition
	 */
	public final static int _PdfState           = 11;
	/**
	 * Major version of process definition
	 */
	public final static int _MajorVersion       = 12;
	/**
	 * Minor version of process definition
	 */
	public final static int _MinorVersion       = 13;
	
	// enums
	/**
	 * Internal Identifier of a process definition
	 */
	public final static ProcessDefinitionFieldsEnum PdfId              = new ProcessDefinitionFieldsEnum(_PdfId);
	/**
	 * Indication of process type
	 */
	public final static ProcessDefinitionFieldsEnum ProcessTypeId      = new ProcessDefinitionFieldsEnum(_ProcessTypeId);
	/**
	 * User friendly label of process definition
	 */
	public final static ProcessDefinitionFieldsEnum PdfLabel           = new ProcessDefinitionFieldsEnum(_PdfLabel);
	/**
	 * scriptCode executed when the process is initialized
	 */
	public final static ProcessDefinitionFieldsEnum InitScript         = new ProcessDefinitionFieldsEnum(_InitScript);
	/**
	 * scriptCode executed when the process is committed
	 */
	public final static ProcessDefinitionFieldsEnum CommitScript       = new ProcessDefinitionFieldsEnum(_CommitScript);
	/**
	 * scriptCode executed when the process is owned by another dialog user
	 */
	public final static ProcessDefinitionFieldsEnum ProcessOwnerScript = new ProcessDefinitionFieldsEnum(_ProcessOwnerScript);
	/**
	 * User that designed the process definition
	 */
	public final static ProcessDefinitionFieldsEnum Owner              = new ProcessDefinitionFieldsEnum(_Owner);
	/**
	 * Title of process definition
	 */
	public final static ProcessDefinitionFieldsEnum PdfTitle           = new ProcessDefinitionFieldsEnum(_PdfTitle);
	/**
	 * Description of process definition
	 */
	public final static ProcessDefinitionFieldsEnum PdfDescription     = new ProcessDefinitionFieldsEnum(_PdfDescription);
	/**
	 * Form Identifier
	 */
	public final static ProcessDefinitionFieldsEnum TemplateIdentifier = new ProcessDefinitionFieldsEnum(_TemplateIdentifier);
	/**
	 * Name of form (not path)
	 */
	public final static ProcessDefinitionFieldsEnum FormPath           = new ProcessDefinitionFieldsEnum(_FormPath);
	/**
	 * State of process definition
	 */
	public final static ProcessDefinitionFieldsEnum PdfState           = new ProcessDefinitionFieldsEnum(_PdfState);
	/**
	 * Major version of process definition
	 */
	public final static ProcessDefinitionFieldsEnum MajorVersion       = new ProcessDefinitionFieldsEnum(_MajorVersion);
	/**
	 * Minor version of process definition
	 */
	public final static ProcessDefinitionFieldsEnum MinorVersion       = new ProcessDefinitionFieldsEnum(_MinorVersion);
	
	
	// constructor
	protected ProcessDefinitionFieldsEnum(int value) {
		// Stores the code without a range check; from_int is the lookup that limits codes to the
		// known set.
		_value = value;
	}
	
	/**
	 * Inverse of from_int: for every constant f, from_int(f.value()) returns the same shared
	 * instance. The codes run without gaps from 0 to 13.
	 */
	public int value() {
		return _value;
	}
	
	// from_int
	public static ProcessDefinitionFieldsEnum from_int(int value) {
		// Codes outside 0 to 13 return null, e.g. from_int(14) or from_int(-1), so callers must
		// check the result before use.
		ProcessDefinitionFieldsEnum res = null;	
		switch(value) {
			case _PdfId              : {
				res = PdfId;
				break;
			}
			case _ProcessTypeId      : {
				res = ProcessTypeId;
				break;
			}
			case _PdfLabel           : {
				res = PdfLabel;
				break;
			}
			case _InitScript         : {
				res = InitScript;
				break;
			}
			case _CommitScript       : {
				res = CommitScript;
				break;
			}
			case _ProcessOwnerScript : {
				res = ProcessOwnerScript;
				break;
			}
			case _Owner              : {
				res = Owner;
				break;
			}
			case _PdfTitle           : {
				res = PdfTitle;
				break;
			}
			case _PdfDescription     : {
				res = PdfDescription;
				break;
			}
			case _TemplateIdentifier : {
				res = TemplateIdentifier;
				break;
			}
			case _FormPath           : {
				res = FormPath;
				break;
			}
			case _PdfState           : {
				res = PdfState;
				break;
			}
			case _MajorVersion       : {
				res = MajorVersion;
				break;
			}
			case _MinorVersion       : {
				res = MinorVersion;
				break;
			}
		}
		return res;
	}
	
	// public String toString
	public String toString() {
		// Returns the constant's name, e.g. "PdfState" for 11 or "MajorVersion" for 12. An unknown
		// code gives null, so the result cannot be relied on as a non-null label.
		String res = null;
		switch(_value) {
			case _PdfId              : {
				res = "PdfId";
				break;
			}
			case _ProcessTypeId      : {
				res = "ProcessTypeId";
				break;
			}
			case _PdfLabel           : {
				res = "PdfLabel";
				break;
			}
			case _InitScript         : {
				res = "InitScript";
				break;
			}
			case _CommitScript       : {
				res = "CommitScript";
				break;
			}
			case _ProcessOwnerScript : {
				res = "ProcessOwnerScript";
				break;
			}
			case _Owner              : {
				res = "Owner";
				break;
			}
			case _PdfTitle           : {
				res = "PdfTitle";
				break;
			}
			case _PdfDescription     : {
				res = "PdfDescription";
				break;
			}
			case _TemplateIdentifier : {
				res = "TemplateIdentifier";
				break;
			}
			case _FormPath           : {
				res = "FormPath";
				break;
			}
			case _PdfState           : {
				res = "PdfState";
				break;
			}
			case _MajorVersion       : {
				res = "MajorVersion";
				break;
			}
			case _MinorVersion       : {
				res = "MinorVersion";
				break;
			}
		}
		return res;
	}
	
	// public boolean equals
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// Compares by code, so two instances with the same code are equal even when they are not
		// the same object. An argument of another type is logged and gives false.
		try {
			ProcessDefinitionFieldsEnum pdfe = (ProcessDefinitionFieldsEnum)o;
			return (_value == pdfe._value);
		} catch (ClassCastException e) {
			dLog.prnEx(e, "equals: ");
		}
		return false;
	}

	// public int hashCode
	public int hashCode() {
		return _value;
	}
}
