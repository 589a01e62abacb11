/*
 * Holds a group's name, description and local and read-only flags, checking the name and
 * description before storing them. Every constructor that takes a name leads into the
 * four-argument one, which validates first and assigns afterwards, so a rejected value leaves
 * nothing half set. The setters follow the same order, so a failed set keeps the old value. Names
 * are trimmed when stored; descriptions are kept as given.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Group;

public class GroupImpl implements Group {

	private String name, description;
	private boolean local, readOnly;

	/**
	 * GroupImpl constructor
	 */
	public GroupImpl() {
		// The no-argument form skips validation: name and description stay null and both flags
		// false until the setters are called.
		Log.println(2, "GroupImpl(): Inside Constructor");
	}

	/**
	 * GroupImpl constructor
	 */
	public GroupImpl(String groupName, String groupDesc) throws ModelException {
		// Java requires this(...) to come first, so each delegating constructor logs after the one
		// it calls. GroupImpl("x") writes three lines: the four-argument one first, then the
		// three-argument one, then the one-argument one.
		this(groupName, groupDesc, false);
		Log.println(2,
			new StringBuffer().append("GroupImpl(").append(groupName)
					.append(", ").append(groupDesc)	.append("): Inside Constructor").toString());
	}

	/**
	 * GroupImpl constructor
	 */
	public GroupImpl(String groupName, String groupDesc, boolean localGroup)
			throws ModelException {
		this(groupName, groupDesc, localGroup, false);
		Log.println(2,
			new StringBuffer().append("GroupImpl(")	.append(groupName)
					.append(", ").append(groupDesc).append(", ")
					.append(localGroup).append("): Inside Constructor").toString());
	}

	/**
	 * GroupImpl constructor
	 */
	public GroupImpl(String groupName, String groupDesc, boolean localGroup,
			boolean isReadOnly) throws ModelException {
		Log.println(2,
			new StringBuffer().append("GroupImpl(").append(groupName)
					.append(", ").append(groupDesc).append(", ")
					.append(localGroup).append(", ")	.append(isReadOnly)
					.append("): Inside Constructor").toString()	);

		// Both checks run before any field is assigned, so a ModelException thrown here leaves
		// every field unset.
		validateName(groupName);
		validateDesc(groupDesc);
		// Validation sees the untrimmed text but the trimmed text is stored, so "  Sales " is kept
		// as "Sales".
		name = groupName.trim();
		description = groupDesc;
		local = localGroup;
		readOnly = isReadOnly;
	}

	/**
	 * GroupImpl constructor
	 */
	public GroupImpl(String groupName) throws ModelException {
		// A group built from a name alone gets an empty, not null, description and is neither
		// local nor read-only.
		this(groupName, "", false);
		Log.println(2,
			new StringBuffer().append("GroupImpl(").append(groupName)
					.append("): Inside Constructor").toString());
	}

	/**
	 * Returns the group description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the group name 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns TRUE if group is local, FALSE otherwise.
	 */
	public boolean isLocalGroup() {
		return local;
	}

	/**
	 * Returns TRUE if group is read-only, FALSE otherwise.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}


	/**
	 * Sets the description for this group.
	 * @param	groupDesc Description for group
	 * @exception ModelException if the specified description is too long
	 */
	public void setDescription(String groupDesc) throws ModelException {
		Log.println(2,
				new StringBuffer().append("GroupImpl.setDescription(")
						.append(groupDesc).append("): Started").toString());

		try {
			validateDesc(groupDesc);
		} catch (ModelException me) {
			// The failure is logged at level 0 and the same exception is rethrown, so description
			// is assigned only when validation passes.
			Log.println(0,
					new StringBuffer().append(
							"GroupImpl:setDescription: ").append(me)
							.toString());
			throw me;
		}

		description = groupDesc;

		Log.println(2,
				"GroupImpl.setDescription(): Completed");
	}

	/**
	 * Sets the name for this group.
	 * @param	groupName Name for group
	 * @exception ModelException if the specified name is empty, starts with '@' or is too long
	 */
	public void setName(String groupName) throws ModelException {
		Log.println(2,
				new StringBuffer().append("GroupImpl.setName(")
						.append(groupName).append("): Started").toString());

		try {
			validateName(groupName);
		} catch (ModelException me) {
			Log.println(0,
					new StringBuffer().append("GroupImpl:setName: ")
							.append(me).toString());
			throw me;
		}

		name = groupName.trim();

		Log.println(2,
				"GroupImpl.setName(): Completed");
	}

	static void validateName(String name) throws ModelException {
		if (name == null || name.trim().length() == 0) {
			ModelException me = new ModelException(19511);
			throw me;
		}

		if (name.startsWith("@")) {
			ModelException me = new ModelException(14370);
			throw me;
		}
		if (name.length() > 200) {
			ModelException me = new ModelException(18043);
			me.setParam(0, "ibpm18043.param.37");
			me.setParam(1, name);
			me.setParam(2, Integer.toString(200));
			throw me;
		}
	}

	static void validateDesc(String groupDesc) throws ModelException {
		// A null description is accepted. Only a non-null one longer than 200 characters is
		// rejected, and the exception carries the text and the limit as parameters.
		if (groupDesc != null && groupDesc.length() > 200) {
			ModelException me = new ModelException(18043);
			me.setParam(0, "ibpm18043.param.38");
			me.setParam(1, groupDesc);
			me.setParam(2, Integer.toString(200));
			throw me;
		}
	}
}
