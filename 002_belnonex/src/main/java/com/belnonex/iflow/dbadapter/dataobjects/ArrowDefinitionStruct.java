/*
 * Holds one arrow of a process definition as public mutable fields: the definition ids it belongs
 * to and connects (source and target activity definitions), its label, scripts, timer and event
 * text, raw graphic bytes and two coordinate pairs. equals compares every field, null-safe for
 * strings and element by element for the byte array. hashCode mixes only a subset of those fields,
 * which keeps the two consistent. cloneStruct gives a shallow copy through Object.clone.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/** 
 * Contains data about an arrow definition
 */
public final class ArrowDefinitionStruct implements Serializable, Cloneable{
		
	private static final long serialVersionUID = 1L;
				
	public long arrowDefinitionId;
	public long arrowTypeId;
	public long processDefinitionId;
	public String label = "";
	public byte[] graphicDescription;
	public String viewerScript = "";
	public String serverScript = "";
	public String timerSpec = "";
	public String description = "";
	public long srcActivityDefinitionId;
	public long targetActivityDefinitionId;
	public String event = "";
	public short posX1;
	public short posY1;
	public short posX2;
	public short posY2;
	public String extendedAttributes = "";
	
	/**
	 * Starts the graphic bytes as an empty array rather than null, so toString prints "{}" and
	 * equals takes the element-wise branch; the string fields already start as "".
	 */
	public ArrowDefinitionStruct() {
      graphicDescription = new byte[0];
    }
	
	
	/**
	 * Prepares an arrow for the given process definition with type id 2 and label "complete". The
	 * arrow id and both endpoint ids are set to -1 instead of the default 0.
	 */
	public ArrowDefinitionStruct(long _planId) {
		
		graphicDescription = new byte[0];
		
		arrowTypeId = 2;
		
		label = "complete";
		arrowDefinitionId = -1;
		processDefinitionId = _planId;
		srcActivityDefinitionId = -1;
		targetActivityDefinitionId = -1;
		
		
	}
	
	/**
	 * Renders each field as its type, name and value, separated by ",\n"; non-null strings are
	 * wrapped in double quotes and null ones print as null.
	 */
	public String toString()
	{
		StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct {");
		_ret.append("long arrowDefinitionId=");
		_ret.append(arrowDefinitionId);
		_ret.append(",\n");
		_ret.append("long arrowTypeId=");
		_ret.append(arrowTypeId);
		_ret.append(",\n");
		_ret.append("long processDefinitionId=");
		_ret.append(processDefinitionId);
		_ret.append(",\n");
		_ret.append("java.lang.String label=");
		_ret.append(label!=null?'"'+label+'"': null);	
		_ret.append(",\n");
		_ret.append("byte[] graphicDescription=");
		
		_ret.append("{");
		// A null array prints as "{null}"; a two-byte array {1, 2} prints as "{1,2}" because the
		// comma is skipped after the last element.
		if (graphicDescription == null)
			_ret.append(graphicDescription);
		else {
			for (int i=0; i< graphicDescription.length; i++) {
				_ret.append(graphicDescription[i]);
				if (i < graphicDescription.length-1){
					_ret.append(",");
				}
			}
		}
		_ret.append("}");	
		_ret.append(",\n");
		_ret.append("java.lang.String viewerScript=");
		_ret.append(viewerScript!=null?'"'+viewerScript+'"': null);	
		_ret.append(",\n");
		_ret.append("java.lang.String serverScript=");
		_ret.append(serverScript!=null?'"'+serverScript+'"': null);	
		_ret.append(",\n");
		_ret.append("java.lang.String timerSpec=");
		_ret.append(timerSpec!=null?'"'+timerSpec+'"': null);	
		_ret.append(",\n");
		_ret.append("java.lang.String description=");
		_ret.append(description!=null?'"'+description+'"': null);	
		_ret.append(",\n");
		_ret.append("long srcActivityDefinitionId=");
		_ret.append(srcActivityDefinitionId);
		_ret.append(",\n");
		_ret.append("long targetActivityDefinitionId=");
		_ret.append(targetActivityDefinitionId);
		_ret.append(",\n");
		_ret.append("java.lang.String event=");
		_ret.append(event!=null?'"'+event+'"': null);	
		_ret.append(",\n");
		_ret.append("short posX1=");
		_ret.append(posX1);
		_ret.append(",\n");
		_ret.append("short posY1=");
		_ret.append(posY1);
		_ret.append(",\n");
		_ret.append("short posX2=");
		_ret.append(posX2);
		_ret.append(",\n");
		_ret.append("short posY2=");
		_ret.append(posY2);
		_ret.append(",\n");
		_ret.append("java.lang.String extendedAttributes=");
		_ret.append(extendedAttributes!=null?'"'+extendedAttributes+'"': null);	
		_ret.append("}");	
		return _ret.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		// check for self-comparison
	    if ( this == o ) return true;
		
		if(o == null || !(o instanceof ArrowDefinitionStruct)) {
	      return false;
	    }
		
	    ArrowDefinitionStruct ads = (ArrowDefinitionStruct )o;
	    
	    //arrowDefinitionId;
  	    if(arrowDefinitionId != ads.arrowDefinitionId) {
  	    	return false;
  	    }
  	    
  	    //arrowTypeId;
		if(arrowTypeId != ads.arrowTypeId) {
			return false;
		}
		
		//processDefinitionId;
		if(processDefinitionId != ads.processDefinitionId) {
			return false;
		}
		
		//label;
		if(!isStringEqual(label, ads.label)) {
			return false;
		}
		
		//description
		if(!isStringEqual(description, ads.description)) {
			return false;
		}
		
		//viewerScript;
		if(!isStringEqual(viewerScript, ads.viewerScript)) {
			return false;
		}
		
		//serverScript;
		if(!isStringEqual(serverScript, ads.serverScript)) {
			return false;
		}
		
		//timerSpec;
		if(!isStringEqual(timerSpec, ads.timerSpec)) {
			return false;
		}
	    
		// check bytes
	    if(graphicDescription != null && ads.graphicDescription != null) {
	    	if(graphicDescription.length != ads.graphicDescription.length) {
	    		return false;
	    	}
		    for(int i=0;i<graphicDescription.length;i++) {
		    	if(graphicDescription[i] != ads.graphicDescription[i]) {
		    		return false;
		    	}
		    }
	    } else if((graphicDescription != null && ads.graphicDescription == null)
	    		|| graphicDescription == null && ads.graphicDescription != null) {
	    	return false;
	    }
	    
	    //srcActivityDefinitionId;
	    if(srcActivityDefinitionId != ads.srcActivityDefinitionId) {
  	    	return false;
  	    }
  	    
	    //targetActivityDefinitionId;
	    if(targetActivityDefinitionId != ads.targetActivityDefinitionId) {
  	    	return false;
  	    }
	    
	    //event;
		if(!isStringEqual(event, ads.event)) {
			return false;
		}
		
		//posX1;
  	    if(posX1 != ads.posX1) {
  	    	return false;
  	    }
  	    
		//posY1;
  	    if(posY1 != ads.posY1) {
  	    	return false;
  	    }
  	    
		//posX2;
  	    if(posX2 != ads.posX2) {
  	    	return false;
  	    }
  	    
		//posY2;
  	    if(posY2 != ads.posY2) {
  	    	return false;
  	    }
  	    
  	   //extendedAttributes;
  	    if(!isStringEqual(extendedAttributes, ads.extendedAttributes)) {
  	    	return false;
  	    }
	    
	    return true;
		
	}
	
	/**
	 * Uses only arrowDefinitionId, processDefinitionId, both endpoint ids and label; equals checks
	 * each of them, so equal objects hash alike. The long sum may wrap, and the return folds it to
	 * 32 bits by XOR-ing the upper half into the lower.
	 */
	@Override
	public int hashCode() {
		long h = arrowDefinitionId;
		h = 31 * h + processDefinitionId;
		h = 31 * h + srcActivityDefinitionId;
		h = 31 * h + targetActivityDefinitionId;
		h = 31 * h + (label == null ? 0 : label.hashCode());
		return (int) (h ^ (h >>> 32));
	}
	
	/**
	 * Null equals only null; otherwise String.equals decides, so "" and null differ.
	 */
	private boolean isStringEqual(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return true;
		}else if ((s1 != null && s2 == null) || (s1 == null && s2 != null)) {
			return false;
		}
		if (!s1.equals(s2)) {
			return false;
		}
		return true;
	}
	
    /**
     * Object.clone copies fields one level deep, so the copy shares the same graphicDescription
     * array, and writing into its bytes changes both objects.
     */
    public ArrowDefinitionStruct cloneStruct() throws Exception {
        return (ArrowDefinitionStruct)super.clone();
    }
}
