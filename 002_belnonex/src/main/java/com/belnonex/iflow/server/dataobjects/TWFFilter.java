/*
 * Bundles the three parts of a SELECT query as public arrays: the filter conditions, the projected
 * field codes, and the ordering. They are filled either through the three-argument constructor or
 * by assigning the fields directly after using the empty constructor. toString renders the arrays
 * for tracing, and loads the class objects it names lazily into static fields. equals compares the
 * three arrays in order and stops at the first difference.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * Definitions of abstract element fields that can be used to filter results of a Sql 'SELECT' statement.
 */
public final class TWFFilter implements Serializable {
   /**
    * Used only by equals, when it is handed an object of another class.
    */
   private DebugLog dLog = new DebugLog("TWFFilter");
	
   /**
    * The filter conditions. equals compares them element by element through SelectElement.equals,
    * so two slots that are both null count as matching.
    */
   public com.belnonex.iflow.server.dataobjects.SelectElement[] select;
   
   /**
    * The projected fields as int codes. They are compared by value in equals and printed as
    * numbers by toString.
    */
   public int[] project;
   
   /**
    * The sort order. toString prints each element's fieldId and ascending values, while equals
    * compares elements by reference only.
    */
   public com.belnonex.iflow.server.dataobjects.OrderByElement[] orderBy;
 
   public  TWFFilter() {
      
   }
   
   /**
    * Stores the three arrays as given, without copying them, so later changes to the caller's
    * arrays show up in this filter.
    */
   public  TWFFilter(
        com.belnonex.iflow.server.dataobjects.SelectElement[] select,
        int[] project,
        com.belnonex.iflow.server.dataobjects.OrderByElement[] orderBy
   ) {
      this.select = select;
      this.project = project;
      this.orderBy = orderBy;
   }
   /**
    * Builds a trace string with one section per array. A null array prints as null inside the
    * braces. Each class name is looked up through loadClass on first use and then reused from the
    * static cache fields.
    */
   public String toString() {        StringBuffer ret =  new StringBuffer("struct "); ret.append(((filterClass==null)?(filterClass = loadClass( "com.belnonex.iflow.server.dataobjects.TWFFilter"        )):filterClass).getName());         ret.append(" {"); ret.append(((selectElementClass==null)?(selectElementClass = loadClass( "com.belnonex.iflow.server.dataobjects.SelectElement"    )):selectElementClass).getName()); ret.append("[] select=");   ret.append("{");  if(select==null){ret.append(select);} else { for(int index=0;index<select.length;index++){  ret.append(select[index]);  if(index<select.length-1) ret.append(",");} }    ret.append("}");  ret.append(",\n");    ret.append("int[] project=");   ret.append("{");  if(project==null){ret.append(project);} else { for(int index=0;index<project.length;index++){  ret.append(project[index]);  if(index<project.length-1) ret.append(",");} }  ret.append("}");  ret.append(",\n");    ret.append(((orderByElementClass==null)?(orderByElementClass = loadClass( "com.belnonex.iflow.server.dataobjects.OrderByElement"    )):orderByElementClass).getName()); ret.append("[] orderBy="); ret.append("{");  if(orderBy==null){ret.append(orderBy);} else { for(int index=0;index<orderBy.length;index++){ ret.append("{"); ret.append(orderBy[index].fieldId);ret.append(",n");ret.append(orderBy[index].ascending   );  ret.append("}"); if(index<orderBy.length-1) ret.append(",");} }  ret.append("}"); ret.append("\n"); ret.append("}"); return ret.toString();    }
   /**
    * Compares select, then project, then orderBy. The lengths are checked before the elements, and
    * the first mismatch returns false without looking at the remaining arrays.
    */
   public boolean equals(Object o) {        if(this == o) return true;        if(o == null) return false;        try {            TWFFilter obj = (TWFFilter)o;            boolean res = true;            if(res  = (select.length == obj.select.length)) {            for(int index=0;res && index < select.length;index++) {            res  = select[index] == obj.select[index] || (select[index] != null && obj.select[index] != null  && select[index].equals(obj.select[index]));           }                     }                 if(!res) {return res;} if(res  = (project.length == obj.project.length)) {            for(int index=0;res && index < project.length;index++) {            res  = project[index] == obj.project[index];                                  }                     }                 if(!res) {return res;} if(res  = (orderBy.length == obj.orderBy.length)) {            for(int index=0;res && index < orderBy.length;index++) {            res  = orderBy[index] == obj.orderBy[index];                                  }                     }            return res;        } catch(ClassCastException e) { dLog.prnEx(e, "equals: "); return false; }    }
   static Class  filterClass      ;
   static Class  selectElementClass     ;
   /**
    * Resolves a class by name for toString. A ClassNotFoundException is rethrown as
    * NoClassDefFoundError, so toString fails with an Error instead of printing a partial result.
    */
   static Class  orderByElementClass    ;   static Class loadClass(String className) {        try {            return Class.forName(className);        } catch (ClassNotFoundException e) {            throw  new NoClassDefFoundError(e.getMessage());        }    }


}
