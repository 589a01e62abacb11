package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ListFieldValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Select criteria keyed by int list-field ids. intValues holds one id per clause position, in step
 * with the column names kept by CriteriaStruct.
 */
public final class SelectElement extends CriteriaStruct implements Serializable
{
   private static final long serialVersionUID = 1L;
   
   private List intValues = new ArrayList();

   /**
    * Constructor. Creates a new SelectElement.
    * @param fieldId the list field identifier
    * @param operator the sql operator
    * @param value the value
    */
   public SelectElement(int fieldId, String operator, String value) {
      // The column name is the ListFieldValues name for the id. The id itself becomes position 0.
      super(ListFieldValues.getFromInt(fieldId).toString(), operator, value);
      intValues.add(new Integer(fieldId));
   }

   /**
    * Adds an element in an or-element in the select.
    * @param fieldId the list field identifier
    * @param sqlOperator the sql operator
    * @param value the value
    * @throws ServerOperationFailed
    */
   public void addOrClause(int fieldId, String sqlOperator, String value) throws ServerOperationFailed
   {
      // Calls the String overload on super directly, because this class's own String overload
      // always throws.
      super.addOrClause(ListFieldValues.getFromInt(fieldId).toString(), sqlOperator, value);
      intValues.add(new Integer(fieldId));
   }

   /**
    * pos must be less than the number of clauses, or the list throws IndexOutOfBoundsException.
    */
   public int getFieldId(int pos) {
      return ((Integer)intValues.get(pos)).intValue();
   }
   public void setFieldId(int pos, int value) {
      // Replacing at the same index keeps the id list and the column names aligned position by
      // position.
      intValues.remove(pos);
      intValues.add(pos, new Integer(value));
      setColumnName(pos, ListFieldValues.getFromInt(value).toString());
   }

   public boolean equals(Object obj)
   {
      if (obj == null) return false;
      if ((! (obj instanceof SelectElement))) return false;
      SelectElement sel = (SelectElement) obj;
      
      // The base criteria are compared first. The ids are then compared position by position up to
      // getSize().
      if (! super.equals(obj)) return false;
      
      for (int i=0; i<getSize(); i++)
         if (getFieldId(i) != sel.getFieldId(i))
            return false;
             
      return true;
   }

   /**
    * Blocks adding clauses by column name, which would leave intValues out of step with the
    * columns. Throws error 10350 with this class and method as parameters.
    */
   public void addOrClause(String columnName, String sqlOperator, String value) throws ServerOperationFailed
   {
   	ServerOperationFailed sof = new ServerOperationFailed(10350);
   	sof.setParam(0, "SelectElement");
   	sof.setParam(1, "addOrClause");
   	throw sof;   
   }
}
