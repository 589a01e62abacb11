package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.GroupEntry;

/**
 * One member of a group, either a user or a group, with a validated and trimmed name.
 */
public class GroupEntryImpl implements GroupEntry {
    private String name;
    private boolean isGroup;

    /**
      * Class constructor for a user entry.
      *
      * @param entryName user id to be added to this GroupEntry.
      * @exception ModelException */
    public GroupEntryImpl(String entryName) throws ModelException {
        // this(...) must come first, so validation has already run before this log line.
        this(entryName, false);
        Log.println(2, "GroupEntryImpl(" + entryName + "): Inside Constructor");

    }

    /**
      * Class constructor - with isGroup flag.
      *
      * @param entryName name of the group or user to be added to this GroupEntry.
      * @param isGroup whether the entryName is a group or a user, so the
      * correct validation method can be used.
      * @exception ModelException */
    public GroupEntryImpl(String entryName, boolean isGroup) throws ModelException {
        Log.println(2, "GroupEntryImpl(" + entryName + ", " + isGroup + "): Inside Constructor");


        // The untrimmed name is validated, and a failing name throws before any field is set.
        if (isGroup){
            GroupImpl.validateName(entryName);
        }else {
            UserImpl.validateUserId(entryName);
        }

        // Stored trimmed, so "  bob " and "bob" give the same entry name.
        name = entryName.trim();
        this.isGroup = isGroup;
    }

    /**
      * Get the name associated with this GroupEntry.
      *
      * @return the entry name.
      */
    public String getName() {
        Log.println(2, "GroupEntry.getName");
        return name;
    }

    /**
      * Get the isGroup flag associated with this GroupEntry.
      *
      * @return isGroup  true if the name is a group, false if its a user.
      */
    public boolean isGroup() {
        Log.println(2, "GroupEntryImpl.isGroup");
        return isGroup;
    }
}
