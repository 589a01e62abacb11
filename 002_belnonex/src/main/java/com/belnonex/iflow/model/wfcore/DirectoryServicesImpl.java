/*
 * Exposes directory lookups and user-profile maintenance through one DirectoryServiceProxy, which
 * is set once at construction and used by every method. Each public method checks its arguments,
 * calls the proxy, and wraps any failure in a DirException or ModelException with a numeric code,
 * logging errors at level 0 and trace lines at level 2. Reads turn the proxy's AttributeData into
 * ProfileProp objects. Create and update go the other way: they convert ProfileProp input to
 * AttributeData, reject names that repeat regardless of case, and only then call the proxy.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.model.util.DirException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.WFSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DirectoryServicesImpl implements DirectoryServices {
    /**
     * Set once by initialize and never reassigned, so every directory call in this class goes
     * through the proxy chosen at construction.
     */
    private DirectoryServiceProxy _dso;
    /**
     * Starts as an empty array and is replaced by a fresh copy on each successful getUserGroups
     * call; callers receive this same array object until the next call replaces it.
     */
    private String[] _userGroups=new String[0];

    /**
     * The session must be a WFSessionImpl; its directory proxy is used.
     * notUsed1 and notUsed2 are ignored.
     */
    public DirectoryServicesImpl(WFSession _proxy, String notUsed1, String notUsed2) throws ModelException {

        Log.println(2, "DirectoryServicesImpl(_proxy, notUsed1, notUsed2): Inside Constructor");

        // A session of any other type fails this cast with a ClassCastException before the proxy
        // field is assigned.
        initialize (((WFSessionImpl)_proxy).getDirectory(), notUsed1, notUsed2);
    }

    DirectoryServicesImpl(DirectoryServiceProxy dso, String notUsed1, String notUsed2){

        Log.println(2, "DirectoryServicesImpl(dso, notUsed1, notUsed2): Inside Constructor");

        initialize (dso, notUsed1, notUsed2);
    }

    /**
     * Both constructors funnel through here, so the proxy is assigned in a single place.
     */
    private void initialize(DirectoryServiceProxy dso, String notUsed1, String notUsed2) {
        _dso = dso;
    }

    public String[] getUserGroups() throws DirException,ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.getUserGroups(): Started");
        String[] tmpUserGroups = null;
        try {
            tmpUserGroups = _dso.getGroups(); 
            // The copy is sized to the proxy result, so a null result yields a length-0 array
            // rather than null; for example, three groups from the proxy give a new length-3
            // array.
            _userGroups = new String[(tmpUserGroups == null) ? 0 : tmpUserGroups.length];
            if ((tmpUserGroups != null) && (tmpUserGroups.length > 0)){
                for (int i=0; i<tmpUserGroups.length; i++){
                    _userGroups[i] =  tmpUserGroups[i]; 
                }
            }
        } catch (Exception e) {
            // Any exception, including runtime ones from the proxy call or the copy, is reported
            // as DirException 18412 with the original attached as the cause.
            DirException sof = new DirException(18412,e);
            Log.println(0, "DirectoryServicesImpl.getUserGroups: " + sof);
            throw sof;
        }

        Log.println(2, "DirectoryServicesImpl.getUserGroups(): Completed");
        return _userGroups;
    }


    public String[] getUserList(String groupName) throws DirException,ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.getUserList(" + groupName + "): Started");
        String[] tmpList = null;
        // Defaults to an empty array, so a null or empty proxy result returns length 0 rather than
        // null.
        String[] list = new String[]{};
        // The emptiness check does not trim, so a group name of spaces passes and reaches the
        // proxy; only null or "" take the else branch with ModelInternalException 19508.
        if ((groupName != null) && (!groupName.equals(""))){
            try {

                tmpList = _dso.getUserList(groupName);

                if ((tmpList != null) && (tmpList.length > 0)){
                    list = new String[tmpList.length];
                    for (int i=0; i<tmpList.length; i++){
                        list[i] = tmpList[i];	
                    }
                }

            } catch (Exception e) {
                DirException sof = new DirException(18413,e);
                Log.println(0, "DirectoryServicesImpl.getUserList: " + sof);
                throw sof;
            }

            Log.println(2, "DirectoryServicesImpl.getUserList(): Completed");
            return list;

        }else {
            ModelInternalException sof = new ModelInternalException(19508,"Invalid groupName: " + groupName);
            Log.println(0, "DirectoryServicesImpl.getUserList: " + sof);
            throw sof;
        }
    }


    public ProfileProp[] getUserAllPropList(String user) throws DirException,ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.getUserAllPropList(" + user + "): Started");

        // As in getUserList, only null and "" are rejected here; whitespace-only names are passed
        // to the proxy.
        if ((user != null) && (!user.equals(""))){
            ProfileProp[] _prop = null;
            try {

                AttributeData[] attrData = _dso.getUserProfile(user);
                // A null attribute array from the proxy leaves _prop null, so the caller gets
                // null, while an empty array yields an empty ProfileProp array.
                if (attrData != null) {
                    _prop = convertToProfileProp(attrData);
                }
            } catch (Exception e) {
                DirException sof = new DirException(18414,e);
                Log.println(0, "DirectoryServicesImpl.getUserAllPropList: " + sof);
                throw sof;
            }
            Log.println(2, "DirectoryServicesImpl.getUserAllPropList(): Completed");
            return _prop;

        }else {
            ModelInternalException sof = new ModelInternalException(19508,"Invalid user name: " + user);
            Log.println(0, "DirectoryServicesImpl.getUserAllPropList: " + sof);
            throw sof;
        }
    }

    /**
     * Builds one ProfilePropImpl per AttributeData in the same order, copying name, type and
     * values as they are; the caller has already checked that attrData is non-null.
     */
    private ProfileProp[] convertToProfileProp(AttributeData[] attrData) {
        int _size=attrData.length;
        ProfileProp[] _prop= new ProfileProp[_size];
        for (int i=0;i<_size ;i++ ) {
            _prop[i] =new ProfilePropImpl();
            _prop[i].setName(attrData[i].Name);
            _prop[i].setType(attrData[i].Type);
            _prop[i].setValues(attrData[i].getValues());
        }
        return _prop;
    }


    /**
     * Convert ProfileProp[] to AttributeData[].
     *
     * Skips null ProfileProp entries and entries with a null or empty name.
     *
     * A null values array is converted to an empty array, and null elements
     * inside a values array are dropped.
     */
    private AttributeData[] convertToAttributeData(String user, ProfileProp[] _prop) throws ModelException {
        List attrDataList = new ArrayList();

        for (int i=0; i<_prop.length; i++) {
            ProfileProp prop = _prop[i];

            // if ProfileProp instance == null, ignore it.
            if (prop != null) {
                // if ProfileProp's name == null or empty name, ignore it.
                if (prop.getName() != null && ! prop.getName().trim().equals("")) {

                    // convert to empty values instead of null if values == null
                    String[] values = prop.getValues();
                    if (values == null) {values = new String[0];}
                    List valueList = new ArrayList();

                    for (int j=0; j<values.length; j++) {
                        if (values[j] != null) {valueList.add(values[j]);}
                    }
                    // For example, values {"a", null, "b"} become {"a", "b"}, and a null array
                    // becomes a length-0 array.
                    values = (String[])valueList.toArray(new String[valueList.size()]);

                    // The name check above trims, but the stored name does not, so " x " is
                    // accepted and kept with its spaces.
                    AttributeData attr = new AttributeData(_prop[i].getName(), _prop[i].getType(), values);

                    attrDataList.add(attr);
                }
            }
        }

        // Entries that survive the filters keep their input order.
        return (AttributeData[])attrDataList.toArray(new AttributeData[attrDataList.size()]);
    }


    public boolean updateUserPropList(String user, ProfileProp[] userProfile) throws DirException,ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.updateUserPropList(" + user + "): Started");

        // The user must be non-blank, contain no comma and be at most 200 characters long, and the
        // profile array must be non-null; for example, "a,b" fails and takes the else branch with
        // ModelInternalException 19508.
        if ((user != null) && (user.trim().length() != 0) && (user.indexOf(',') == -1) && (user.length() <= 200)
                && (userProfile != null)){
            AttributeData[] attrData;
            try {
                // Conversion failures get the same code, 18415, as proxy failures below, so
                // callers cannot tell the two apart by code.
                attrData = convertToAttributeData(user, userProfile);
            } catch (Exception e) {
                DirException sof = new DirException(18415, e);
                Log.println(0, "DirectoryServicesImpl.updateUserPropList: " + sof);
                throw sof;
            }

            // The check runs on converted data, so entries dropped for a null or blank name never
            // count; "Email" and "email" together raise 31210 with "email" as its parameter.
            String[] duplicatedPropNames = findDuplicatedPropNames(attrData);
            if (duplicatedPropNames.length > 0) {
                DirException sof = new DirException(31210);
                sof.setParam(0, Utils.joinString(duplicatedPropNames));
                Log.println(0, "DirectoryServicesImpl.createUserPropList: " + sof);
                throw sof;
            }

            try {
                // The proxy is reached only after validation, conversion and the duplicate check
                // all pass; the method returns true only on success and throws otherwise.
                _dso.updateUserProfile(user, attrData);
            } catch (Exception e) {
                DirException sof = new DirException(18415, e);
                Log.println(0, "DirectoryServicesImpl.updateUserPropList: " + sof);
                throw sof;
            }

            Log.println(2, "DirectoryServicesImpl.updateUserPropList(): Completed");
            return true;

        }else {
            ModelInternalException sof = new ModelInternalException(19508,"Invalid input parameters " + user + " ," + userProfile);
            Log.println(0, "DirectoryServicesImpl.updateUserPropList: " + sof);
            throw sof;
        }
    }

    /**
     * Applies the same input rules as updateUserPropList, but invalid input raises DirException
     * 19508 instead of ModelInternalException, and later failures use code 18416.
     */
    public void createUserPropList(String user, ProfileProp[] props) throws DirException {
        Log.println(2, "DirectoryServicesImpl.createUserPropList(" + user + "): Started");

        if ((user == null) || (user.trim().length() == 0) || (user.indexOf(',') != -1)
                || (user.length() > 200) || (props == null)) {
            DirException sof = new DirException(19508);
            Log.println(0, "DirectoryServicesImpl.createUserPropList: " + sof);
            throw sof;
        }

        AttributeData[] attrArray;
        try {
            attrArray = convertToAttributeData(user, props);
        } catch (Exception e) {
            DirException sof = new DirException(18416,e);
            Log.println(0, "DirectoryServicesImpl.createUserPropList: " + sof);
            throw sof;
        }

        String[] duplicatedPropNames = findDuplicatedPropNames(attrArray);
        if (duplicatedPropNames.length > 0) {
            DirException sof = new DirException(31210);
            sof.setParam(0, Utils.joinString(duplicatedPropNames));
            Log.println(0, "DirectoryServicesImpl.createUserPropList: " + sof);
            throw sof;
        }

        try {
            _dso.createUserProfile(user, attrArray);
        } catch (Exception e) {
            DirException sof = new DirException(18416,e);
            Log.println(0, "DirectoryServicesImpl.createUserPropList: " + sof);
            throw sof;
        }
        Log.println(2, "DirectoryServicesImpl.createUserPropList(): Completed");
    }

    /**
     * Returns the property names (lower-cased) that occur more than once.
     */
    private String[] findDuplicatedPropNames(AttributeData[] attrArray) {
        // propNameSet holds every name seen so far; a name goes into duplicatedPropNameSet when it
        // is already there. For example, "A", "a", "a" report "a" once, and HashSet gives no order
        // to the result.
        Set propNameSet = new HashSet();
        Set duplicatedPropNameSet = new HashSet();

        for (int i = 0; i < attrArray.length; i++) {
            // let's downcase the name so that the check will be name-case-insensitive.
            String name = attrArray[i].Name.toLowerCase();

            if (propNameSet.contains(name)) {
                duplicatedPropNameSet.add(name);
            }
            propNameSet.add(name);
        }
        return (String[]) duplicatedPropNameSet.toArray(new String[duplicatedPropNameSet.size()]);
    }

    public void deleteUserPropList(String user) throws WFInternalException,DirException {
        
        Log.println(2, "DirectoryServicesImpl.deleteUserPropList(" + user + "): Started");
        // Only a null or blank user is rejected, unlike create and update there is no comma or
        // length check, and this exception is thrown without being logged.
        if (( user == null) || (user.trim().length() == 0)) {
            throw new WFInternalException(19508,"Invalid user Name. " + user);
        }
        try {
            _dso.deleteUserProfile(user);
        } catch (Exception e) {
            // Delete failures reuse code 18415, the code that updateUserPropList uses.
            DirException sof = new DirException(18415,e);
            Log.println(0, "DirectoryServicesImpl.deleteUserPropList: " + sof);
            throw sof;
        }
        Log.println(2, "DirectoryServicesImpl.deleteUserPropList(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.DirectoryServices#getTeamMembers(java.lang.String)
     */
    public String[] getTeamMembers(String manager) throws ModelException {
        Log.println(2, "DirectoryServicesImpl.getTeamMembers(" + manager + "): Started");

        // A blank manager raises ModelException 32151 with the argument name "manager" as its
        // parameter, and it is not logged.
        if ((manager == null) || (manager.trim().length() == 0)) {
            ModelException me = new ModelException(32151);
            me.setParam(0, "manager");
            throw me;
        }

        String[] results;
        try{
            // The proxy result is returned as it is, without a copy and without null handling.
            results = _dso.getTeamMembers(manager);
        } catch (Exception e) {
            ModelException me = new ModelException(32152, e);
            me.setParam(0, manager);
            Log.println(0, "DirectoryServicesImpl.getTeamMembers: " + me);
            throw me;
        }
        Log.println(2, "DirectoryServicesImpl.getTeamMembers(): Completed");
        return results;
    }

    /**
     * @see com.belnonex.iflow.model.workflow.DirectoryServices#getManagers(java.lang.String)
     */
    public String[] getManagers(String userId) throws ModelException {
        Log.println(2, "DirectoryServicesImpl.getManagers(" + userId + "): Started");

        // Same validation as getTeamMembers, with the parameter "userId"; proxy failures below use
        // 32153 instead of 32152.
        if ((userId == null) || (userId.trim().length() == 0)) {
            ModelException me = new ModelException(32151);
            me.setParam(0, "userId");
            throw me;
        }

        String[] results;
        try{
            results = _dso.getManagers(userId);
        } catch (Exception e) {
            ModelException me = new ModelException(32153, e);
            me.setParam(0, userId);
            Log.println(0, "DirectoryServicesImpl.getManagers: " + me);
            throw me;
        }
        Log.println(2, "DirectoryServicesImpl.getManagers(): Completed");
        return results;
    }
}
