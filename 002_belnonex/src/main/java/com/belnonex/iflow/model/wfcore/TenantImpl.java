/*
 * Holds a tenant's id, name, description, state and per-server status details. A tenant is built
 * either from a name with an optional description or copied from a stored tenant struct. The
 * constructors and the description setter all run the same checks before any field is set, and
 * each failed check is logged and thrown as a ModelException.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.StatusDetail;
import com.belnonex.iflow.model.workflow.Tenant;
import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;

public class TenantImpl implements Tenant {

    /**
     * Id and state keep -1 for a tenant built from a name; only the struct constructor sets them.
     */
    private long id = -1;
    private String tName = "";
    private String description = "";
    private int state = -1;
    /**
     * The per-server details the tenant struct carried; null for a tenant built from its name.
     */
    private StatusDetail[] statusDetail = null;
	
	public TenantImpl(String name) throws ModelException {
		// Uses an empty description, which always passes the description check.
		this(name, "");
	}

	public TenantImpl(String name, String description) throws ModelException {
		validateName(name);
		validateDescription(description);
		this.tName=name;
		this.description=description;
	}

	/**
	 * Validates the struct's name and description before copying anything, so an invalid struct
	 * throws before any field changes.
	 */
	TenantImpl(TenantStruct tenant) throws ModelException {     		
		if (tenant == null) {
            ModelException sof = new ModelException(32238);
            Log.println(0, "TenantImpl.<constructor>: " + sof);
            throw sof;
        }
		validateName(tenant.getName());
		validateDescription(tenant.getDescription());
		
		this.id=tenant.getTenantId();
		this.tName=tenant.getName();
		this.description=tenant.getDescription();
		this.state=tenant.getState();
		// A null detail array leaves statusDetail null; otherwise each entry is wrapped one to
		// one, in the same order, in a StatusDetailImpl.
		StatusDetailStruct[] details = tenant.getStatusDetail();
		if (details != null) {
			statusDetail = new StatusDetail[details.length];
			for (int i = 0; i < details.length; i++) {
				statusDetail[i] = new StatusDetailImpl(details[i]);
			}
		}
	}	
	
	@Override
	public String getDescription() {
		return this.description;
	}
	@Override
	public long getId() {
		return this.id;
	}
	@Override
	public String getName() {
		return this.tName;
	}
	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public void setDescription(String desc) throws ModelException {
		validateDescription(desc);
		this.description = desc;
	}
	/**
	 * Checks run in order: null or whitespace-only names are rejected, then names over 64
	 * characters counted untrimmed, then names starting with an underscore or differing, ignoring
	 * case, from their form with special characters removed. For example "_sales" fails the last
	 * rule.
	 */
	public static void validateName(String name) throws ModelException {
		if ((name == null) || (name.trim().length() < 1)) {
           ModelException me = new ModelException(19511);
           Log.println(0,me.toString());
           throw me;
		}
		if(name.length() > 64) {
	           ModelException me = new ModelException(32211);
	           me.setParam(0,64);
	           Log.println(0,me.toString());
	           throw me;
		}
		if((name.indexOf("_") != 0) && (name.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(name)))) {
			return;
		}
		
		ModelException me = new ModelException(32220);
        Log.println(0,me.toString());
        throw me;
	}
	/**
	 * A null description passes and is stored as given; 256 characters pass, 257 fail.
	 */
	private void validateDescription(String desc) throws ModelException {

		if((desc != null) && (desc.length() > 256 )) {
           ModelException me = new ModelException(32210);
           me.setParam(0,256);
           Log.println(0,me.toString());
           throw me;
		}
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	@Override
	public StatusDetail[] getStatusDetail() throws ModelException {
		return statusDetail;
	}
}
