package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds UDA name lists for combo boxes, filtered by type. A UDA type containing "@" or "#" counts
 * as complex.
 */
public class UDAUtil {
    // All types
    public static final String[] TYPE_ALL = {"*"};
    
    // Token for excluding complex types.
    private static final String TYPE_COMPLEX_EXCLUDE_INSPECTION_ID = "ALL_TYPE_EXCLUDE_COMPLEX";
    // All types exclude complex
    public static final String[] TYPE_ALL_EXCLUDE_COMPLEX = {TYPE_COMPLEX_EXCLUDE_INSPECTION_ID};

    // Token for complex types.
    private static final String TYPE_COMPLEX_INSPECTION_ID = "_COMPLEX";
    // Types that STRING, XML related, and complex.
    public static final String[] TYPE_STRING_XML_COMPLEX    = {"STRING", "XML", TYPE_COMPLEX_INSPECTION_ID};
    // Types that XML related, and complex. 
    public static final String[] TYPE_XML_COMPLEX           = {"XML", TYPE_COMPLEX_INSPECTION_ID};
    // Types that STRING, and XML related.
    public static final String[] TYPE_STRING_XML            = {"STRING", "XML"};
    // Types that XML related.
    public static final String[] TYPE_XML                   = {"XML"};
    
    /**
     * Returns UDA list for populating UDAComboBox. This filters the UDAs in the UDAComboBox
     * for specified <code>types</code> of UDA.
     * @param types Filter for UDAs shown in UDAComboBox.
     *              This is an array of string consisting of Types of UDAs,
     *              such as "_COMPLEX", "STRING", "XML".
     *              
     *              Each of its elements is compared to each of types of UDAs
     *              regardless of letter cases.
     *              
     *    publicly referenced constants available for <code>types</code>
     *                            TYPE_STRING_XML,
     *                            TYPE_XML,
     *                            TYPE_XML_COMPLEX,
     *                            and TYPE_STRING_XML_COMPLEX.
     * @return  An array of String consisting of names of UDAs
     *          of which type is in the specified types.
     */
    public static String[] getUDAList(String[] types, Plan plan) {
        Log.println(3, "UDAUtil: getUDAList");
        // Callers always get an array and never null: it is empty for a null plan, missing refs,
        // or any failure.
        String[] results = new String[0];

        try {
            if (plan == null) {
                return results;
            }
            
            DataItemRef[] dataItemRefs = getDataItemRefs(plan);
            if (dataItemRefs == null) {
                return results;
            }
            results = getUDAListFromSpecifiedTypes(types, dataItemRefs);
        } catch (Exception e) {
            Log.printStack(0, e);
            Log.println(0, "No UDAs will be populated.");
            results = new String[0];
        }

        return results;
    }
    
    /**
     * Gets an array of names of UDA including names of custom UDA.
     * 
     * @param types     An array of strings of types of UDAs, such as {"STRING", "XML", "_COMPLEX"}.
     * @param dataItemRefs  An array of DataItemRef to get names.
     * @return  An array of strings of names of UDAs 
     *          that is declared in <code>types</code> and in <code>dataItemRefs</code>
     *          , otherwise it is a zero length array.
     */
    private static String[] getUDAListFromSpecifiedTypes(String[] types,
            DataItemRef[] dataItemRefs) {
        List list = new ArrayList();
        
        for (int i = 0; i < dataItemRefs.length; i++) {
            // A name is added once for each matching entry, so overlapping filters such as {"*",
            // "XML"} list an XML UDA twice.
            for (int j = 0; j < types.length; j++) {
                final String type = types[j];
                // "*" is compared exactly and matches every UDA.
                if (type.equalsIgnoreCase(dataItemRefs[i].getType())
                        || type.equals("*")
                        || isTypeExcludedComplex(dataItemRefs[i].getType(),
                            type)
                        || isTypeSpecifiedComplex(dataItemRefs[i].getType(),
                            type)) {
                    list.add(dataItemRefs[i].getName());
                }
            }
        }
        
        // List to array of String
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Return true if the type of UDA is Complex
     * and the specified type is only for Complex type.
     * @param udaType  Type of UDA
     * @param type  Type to be checked.
     * @return True if the UDA is Complex
     *               and the target type legal is for Complex,
     *               otherwise false.
     */
    private static boolean isTypeSpecifiedComplex(String udaType, String type) {
        return isCustomUDAType(udaType) && type.equals(TYPE_COMPLEX_INSPECTION_ID);
    }

    /**
     * Return true if the type of UDA is not Complex
     * and the specified type is for all types excluding Complex.
     * @param udaType  Type of UDA
     * @param type  Type to be checked.
     * @return True if the UDA is not Complex
     *               and the target type excludes Complex,
     *               otherwise false.
     */    
    private static boolean isTypeExcludedComplex(String udaType, String type) {
        // Example: "STRING" matches ALL_TYPE_EXCLUDE_COMPLEX, while "a@b" does not.
        return !isCustomUDAType(udaType)
                && type.equals(TYPE_COMPLEX_EXCLUDE_INSPECTION_ID);
    }
    
    /**
     * Returns true if <code>dataType</code> is XML type,
     * or Complex types.
     * @param dataType  A string of data type.
     * @return True if <code>dataType</code> is XML type,
     *               or Complex types.
     */
    public static boolean isXMLTypeOrComplexDataType(String dataType) {
        // This guard keeps null away from isCustomUDAType, which would throw on it.
        if (dataType == null || dataType.length() == 0) {
            return false;
        }
        
        // Here "XML" is compared case-sensitively.
        return dataType.equals("XML") || isCustomUDAType(dataType);
    }
    
    /**
     * Returns true if <code>dataType</code> contains "@" or "#".
     * @param dataType  A name of data type.
     * @return True if <code>dataType</code> has "@" or "#".
     */
    public static boolean isCustomUDAType(String dataType) {
        // dataType must not be null.
        return dataType.indexOf("@") != -1
                || dataType.indexOf("#") != -1;
    }
    
    /**
     * Return the DataItemRefs
     * set in SystemSettingPortlet 
     * if existed, otherwise those in <code>plan</code>.
     * @param plan  An instance of Plan where UDA is effectively used.
     * @return  The DataItemRefs,
     *              if <code>plan</code> is null then null
     */
    public static DataItemRef[] getDataItemRefs(Plan plan) {
        if (plan == null) {
            return null;
        }
        
        // The settings cache, when present, replaces the plan's own DataItemRefs entirely.
        SettingDataItemInfo cache = WindowUtil.getSettingDataItemInfo();
        return cache == null ? plan.getDataItemRefs() : cache.getDataItemRefs();
    }

    /**
     * Returns type of UDA specified by <code>name</code>.
     * @param name  A name of UDA.
     * @param plan  An instance of Plan where UDA is effectively used.
     * @return  A type of UDA, or an empty string if not found.
     */
    public static String getUDAType(String name, Plan plan) {
        DataItemRef dataItemRef = getDataItemRef(name, plan);
        // Returns "" both for an unknown name and for a null plan.
        return dataItemRef == null ? "" :dataItemRef.getType();
    }
    
    public static DataItemRef getDataItemRef(String name, Plan plan) {
        if (plan == null) {
            return null;
        }
        
        SettingDataItemInfo cache = WindowUtil.getSettingDataItemInfo();
        // Uses the same source as getDataItemRefs, so single lookups agree with the listed names.
        return cache == null ? plan.getDataItemRef(name) : cache.getDataItemRef(name);
    }
}
