/*
 * Holds one constant array that maps a DMS plug-in call number to the model API name it reports.
 * The number is the position in the array, so the meaning lies in position rather than content:
 * inserting or removing an entry shifts every later number.
 */
package com.belnonex.iflow.apps.aits.Dms;

/**
 * Names of the i-Flow model APIs that DmsPlugInImpl exercises.
 * The plug-in logs each call by its number; this table gives the API name logged and counted
 * for that number ("" for numbers not in use).
 */
public class DmsAPIData
{
    /**
     * There are 173 entries, numbered 0 to 172, and the comment on each row gives the number of
     * its first entry, so 25 is row 24 plus one, "DocRepository.checkOut". Several numbers share a
     * name: 20, 24 and 162 are "DocRepository.checkInNew", 25 and 26, 35 and 36, and 98, 152 and
     * 153 share a name each, and 125 through 141 are all "WFObjectList.openBatchedList", so a name
     * alone does not tell those calls apart. The unused numbers are 2, 8, 13, 15 to 19, 61 to 63,
     * 74, 91 to 95, 101 to 103, 145, 164 and 170.
     */
    public static final String[] APINames =
    {
        /*   0 */ "WFObjectFactory.getWFSession", "WFSession.initForApplication", "", "WFSession.logIn",
        /*   4 */ "WFObjectFactory.getDMS", "WFObjectFactory.getDocRepository", "WFObjectFactory.getDirectoryServices", "WFObjectFactory.getWFObjectList",
        /*   8 */ "", "WFObjectList.getNextBatch", "Plan.getName", "Plan.getId",
        /*  12 */ "WFObjectFactory.getPlan", "", "ProcessInstance.start", "",
        /*  16 */ "", "", "", "",
        /*  20 */ "DocRepository.checkInNew", "DocRepository.getFolder", "Folder.getContents", "DMSObject.getOwningDoc",
        /*  24 */ "DocRepository.checkInNew", "DocRepository.checkOut", "DocRepository.checkOut", "DocRepository.getLockedDocs",
        /*  28 */ "Document.getName", "Document.getPath", "Document.getExt", "Document.getMimeType",
        /*  32 */ "Document.getType", "Document.getLastModified", "Document.setContents", "DocRepository.checkIn",
        /*  36 */ "DocRepository.checkIn", "DocRepository.hasType", "DocRepository.addDocType", "DocRepository.viewDoc",
        /*  40 */ "DocRepository.removeDocType", "DirectoryServices.getUserGroups", "DirectoryServices.getUserList", "DirectoryServices.getUserAllPropList",
        /*  44 */ "WFObjectFactory.getProfileProp", "DirectoryServices.createUserPropList", "ProfileProp.getName", "ProfileProp.getType",
        /*  48 */ "ProfileProp.getValues", "DirectoryServices.updateUserPropList", "DirectoryServices.deleteUserPropList", "DocRepository.getDocTypes",
        /*  52 */ "DocRepository.getDocType", "DocType.getExtList", "DocType.getName", "DocType.getHandler",
        /*  56 */ "DocType.toString", "DocType.includesExt", "DocType.equals", "DocRepository.getDMS",
        /*  60 */ "DMS.getUser", "", "", "",
        /*  64 */ "DMS.getFolderContents", "DMS.getRootFolderContents", "DMSEntityValue.getNames", "DMSEntityValue.getTypes",
        /*  68 */ "DocRepository.getRootFolder", "DMSObject.getLastModified", "DMSObject.toString", "Folder.getName",
        /*  72 */ "Folder.getPath", "Folder.getType", "", "Plan.saveAs",
        /*  76 */ "Plan.startEdit", "Plan.getNodes", "Node.getType", "Node.getConditionSpec",
        /*  80 */ "ConditionSpec.setCondBranchSpecInfo", "Plan.commitEdit", "ConditionSpec.getEvalOrder", "ConditionSpec.getBranchSpec",
        /*  84 */ "ConditionSpec.getConditionAttribute", "ConditionSpec.getEvalOrder", "BranchSpec.getArrowLabel", "BranchSpec.getComparisonOperator",
        /*  88 */ "BranchSpec.getValue", "BranchSpec.isDefault", "ConditionSpec.removeBranchSpec", "",
        /*  92 */ "", "", "", "",
        /*  96 */ "DataAccessor.getDataItems", "DataAccessor.startEdit", "DataAccessor.getDataItem", "DataAccessor.isLockedForEdit",
        /* 100 */ "DataAccessor.commitEdit", "", "", "",
        /* 104 */ "ProcessInstance.getMemberNodeInstances", "WFObjectFactory.getProcessInstantiator", "ProcessInstantiator.startEdit", "ProcessInstantiator.addAttachment",
        /* 108 */ "ProcessInstantiator.commitEdit", "ProcessInstantiator.startNewProcess", "ProcessInstantiator.getAttachment", "ProcessInstantiator.getAttachments",
        /* 112 */ "ProcessInstantiator.getDescription", "ProcessInstance.getId", "ProcessInstantiator.getName", "ProcessInstantiator.getPlan",
        /* 116 */ "ProcessInstantiator.getPriority", "ProcessInstantiator.getState", "ProcessInstantiator.getTitle", "ProcessInstantiator.removeAttachment",
        /* 120 */ "ProcessInstantiator.setDescription", "ProcessInstantiator.setName", "ProcessInstantiator.setTitle", "ProcessInstantiator.setPriority",
        /* 124 */ "ProcessInstantiator.startNewProcess", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList",
        /* 128 */ "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList",
        /* 132 */ "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList",
        /* 136 */ "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.openBatchedList",
        /* 140 */ "WFObjectList.openBatchedList", "WFObjectList.openBatchedList", "WFObjectList.closeList", "WFSession.logOut",
        /* 144 */ "NodeInstance.getName", "", "ProfileProp.setName", "ProfileProp.setType",
        /* 148 */ "ProfileProp.setValues", "DocRepository.getDocument", "DocRepository.pathToLocalHostFormat", "Folder.getEntry",
        /* 152 */ "DataAccessor.getDataItem", "DataAccessor.getDataItem", "DataAccessor.hasDataItem", "ConditionSpec.setEvalOrder",
        /* 156 */ "BranchSpec.setArrowLabel", "BranchSpec.setComparisonOperator", "BranchSpec.setDefault", "BranchSpec.setValue",
        /* 160 */ "DataAccessor.commitEdit", "WFObjectFactory.getDocRepository", "DocRepository.checkInNew", "WFObjectFactory.getProfileProp",
        /* 164 */ "", "WFObjectList.openBatchedListWithNotification", "WFObjectList.closeListWithNotification", "WFObjectListListener.objectAdded",
        /* 168 */ "WFObjectListListener.objectModified", "WFObjectListListener.objectRemoved", "", "WFObjectFactory.createProcessInstance",
        /* 172 */ "DataAccessor.setDataItemValues",
    };
}
