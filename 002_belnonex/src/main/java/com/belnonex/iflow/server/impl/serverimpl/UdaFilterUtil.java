/*
 * Adds UDA-based sorting and filtering to a query by changing a shared QueryConditions object and
 * the JoinElement it holds. For each UDA, both public builders add a new alias of the WLUdaValues
 * table to the join, add a criterion that fixes that alias's udaName, and join the alias's
 * processInstanceId to the view that getTableNamefromFilter picks from the filter value.
 * updateSelectWithUdaOrder also puts OrderByStruct entries into a caller-supplied map keyed by
 * sort sequence, while getUdaFilterDbSelects adds value comparisons instead. The conditions must
 * already hold a join element before either builder runs, or ServerOperationFailed 19508 is
 * thrown.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.QueryConditions;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;

import java.util.Hashtable;
import java.util.Vector;

public class UdaFilterUtil
{
    /**
     * Internal debug object
     */
    private DebugLog dLog;

    public UdaFilterUtil()
    {
        this.dLog = new DebugLog("UDAFilterUtil");
    }

    /**
     * Alias numbers start at udaDBObjects.size() plus the current condition count, and
     * udaDBObjects is read only for its size. Each sort element adds one criterion and one join
     * condition, and the first element with sequence 0 also gets extra type and value criteria.
     */
    public void updateSelectWithUdaOrder(FilterValues filterId, Vector udaDBObjects, UdaOrderByElement[] udaSortOrder, Hashtable orderSequences, QueryConditions udaConditions)
            throws ServerOperationFailed
    {
        this.dLog.prn(2, "updateSelectWithUdaOrder()");
        OrderByStruct[] dbOrderByUda = new OrderByStruct[udaSortOrder.length];
        int cnt = 0;

        // Get the next WLUdaValues index down the database table join condition
        int condNumber = udaConditions.getNumberOfConditions();
        JoinElement join = udaConditions.getJoinElement();
        String firstUdaDBObject = "";
        CriteriaStruct criteria = null;
        if(join == null)
        {
            // Nothing has been added to the conditions or the map yet, so a missing join leaves
            // all inputs unchanged.
            ServerOperationFailed e = new ServerOperationFailed(19508);
            e.setParam(0, "join = null");
            throw e;
        }

        for(int k = 0; k < udaSortOrder.length; k++)
        {
            // Example: with two entries in udaDBObjects and three existing conditions, sort
            // elements 0 and 1 get the aliases WLUdaValues5 and WLUdaValues6. condNumber is read
            // once before the loop, so the criteria added inside it do not shift later numbers.
            String udaDBObject = "WLUdaValues" + (k + udaDBObjects.size() + condNumber);
            join.addDbObjectName("WLUdaValues", udaDBObject);
            String udaDBField = udaDBObject + "." + DataTypeEnum.getUdaValueColumn(udaSortOrder[k].udaType);
            dbOrderByUda[cnt] = new OrderByStruct(udaDBField, udaSortOrder[k].ascending);
            criteria = new CriteriaStruct(udaDBObject + "." + "udaName", "=", udaSortOrder[k].udaName);

            // Now add this to the list of aggregated conditions
            udaConditions.addCriteriaStruct(criteria);
            join.addCondition(getTableNamefromFilter(filterId), "processInstanceId", "=", udaDBObject, "processInstanceId");
            // If two elements share a sequence, only the later OrderByStruct stays in the map,
            // because Hashtable.put replaces the value stored under an equal Integer key.
            orderSequences.put(new Integer(udaSortOrder[k].getSequence()), dbOrderByUda[cnt]);
            cnt++;
        }

        // Finally now add in a temporary value condition for that first UDA item in the list
        int first = -1;
        // Rebuilds the alias of the sequence-0 element with the same formula as the first loop, so
        // the extra criteria refer to an alias already joined. If no element has sequence 0,
        // nothing more is added.
        for(int k = 0; k < udaSortOrder.length; k++)
        {
            if(udaSortOrder[k].getSequence() == 0)
            {
                firstUdaDBObject = "WLUdaValues" + (k + udaDBObjects.size() + condNumber);
                first = k;
                break;
            }
        }

        if(first >= 0)
        {
            // The udaType criterion limits the first alias to rows of the element's own type
            // before its value column is compared.
            criteria = new CriteriaStruct(firstUdaDBObject + "." +
                                          "udaType", "=", "" + udaSortOrder[first].udaType);
            udaConditions.addCriteriaStruct(criteria);

            String sqlOperator;
            String sqlOperator2;
            // The first bound added uses >= when ascending and <= when descending, and the second
            // uses the opposite operator, so the order in which the two are added follows the sort
            // direction.
            if(udaSortOrder[first].ascending)
            {
                sqlOperator = ">=";
                sqlOperator2 = "<=";
            }
            else
            {
                sqlOperator = "<=";
                sqlOperator2 = ">=";
            }
            // Bound the first sort column by the temporary value on both sides
            criteria = new CriteriaStruct(firstUdaDBObject + "." +
                                          DataTypeEnum.getUdaValueColumn(udaSortOrder[first].udaType),
                                          sqlOperator, "temporaryValue",
                                          udaSortOrder[first].udaType);
            udaConditions.addCriteriaStruct(criteria);
            criteria = new CriteriaStruct(firstUdaDBObject + "." +
                                          DataTypeEnum.getUdaValueColumn(udaSortOrder[first].udaType),
                                          sqlOperator2, "temporaryValue",
                                          udaSortOrder[first].udaType);
            udaConditions.addCriteriaStruct(criteria);
        }
    }

    /**
     * Aliases here always start at WLUdaValues1, whatever the join already holds. For a
     * two-element filter they are WLUdaValues1 and WLUdaValues2. The same QueryConditions instance
     * is changed and returned, and an empty filter array returns it unchanged.
     */
    public QueryConditions getUdaFilterDbSelects(FilterValues filterId, UdaSelectElement[] udaFilter, QueryConditions udaConditions)
            throws ServerOperationFailed
    {
        // Any null argument, or conditions with no join element, is logged and thrown as
        // ServerOperationFailed 19508 before anything is changed.
        if(filterId== null || udaFilter == null || udaConditions == null || udaConditions.getJoinElement() == null)
        {
           ServerOperationFailed sof = new ServerOperationFailed(19508);
           dLog.prnEx(sof, "getUdaFilterDbSelects(): ");
           throw sof;
        }

        JoinElement joinElement = udaConditions.getJoinElement();
        for(int i=0; i < udaFilter.length; i++)
        {
            String columnName = DbUtilities.getUdaColumnNameForType(udaFilter[i].getUdaType());

            String currentObjectAlias = "WLUdaValues" + (i+1);

            udaConditions.addCriteriaStruct(new CriteriaStruct(currentObjectAlias + "." + "udaName", "=", udaFilter[i].getUdaName()));
            // The operator and value come straight from the select element and are applied to the
            // value column that DbUtilities picks for its UDA type.
            udaConditions.addCriteriaStruct(new CriteriaStruct(currentObjectAlias + "." + columnName, udaFilter[i].getOperation(), udaFilter[i].getValue()));
            joinElement.addDbObjectName("WLUdaValues", currentObjectAlias);
            joinElement.addCondition(getTableNamefromFilter(filterId), "processInstanceId", "=", currentObjectAlias, "processInstanceId");
        }

        return udaConditions;
    }
    /**
     * Maps the numeric filter value to the view or table whose processInstanceId the UDA aliases
     * are joined on. Values that are not listed, such as 13, 18 or 22, return null, and both
     * builders pass that null to addCondition as it is.
     */
    public String getTableNamefromFilter(FilterValues filterId)
    {
        switch(filterId.value())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 21:
                return "ProcessInstanceListView";

            case 6:
            case 7:
            case 10:
            case 11:
            case 14:
            case 23:
            case 24:
                return "WorkItemListView";

            case 8:
            case 9:
            case 17:
            case 19:
            case 20:
                return "ProcessDefinitionListView";

            case 12:
                return "DeclinedWorkItemListView";

            case 15:
                return "ArchivedProcessDefinition";

            case 16:
                return "ArchivedProcessInstance";
        }


        return null;
    }

}
