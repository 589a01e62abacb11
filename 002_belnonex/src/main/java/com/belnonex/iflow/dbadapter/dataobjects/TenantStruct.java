package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;

import java.io.Serializable;

/**
 * <p>
 * Contains information about a tenant: its id, name, description and state
 * (see <code>Tenant.STATE_ACTIVE</code>, <code>Tenant.STATE_DEACTIVE</code>).
 * </p>
 */
public class TenantStruct implements Serializable {

	// Serial version ID
	private static final long serialVersionUID = 1L;

	/** The tenant id, primary key of the tenant record. */
	private long tenantId;

	/** The tenant name. */
	private String name;

	/** The tenant description. */
	private String description;

	/** The tenant state. */
	private int state;

	/** The state of the tenant's servers and components, filled by the server; not stored. */
	private StatusDetailStruct[] statusDetail;

	/**
	 * Creates an empty instance of the <code>TenantStruct</code>
	 */
	public TenantStruct() {
	}

	/**
	 * Creates a tenant that has no id yet.
	 */
	public TenantStruct(String name, String description, int state) {
		this.name = name;
		this.description = description;
		this.state = state;
	}

	public TenantStruct(long tenantId, String name, String description, int state) {
		this(name, description, state);
		this.tenantId = tenantId;
	}

	public long getTenantId() {
		return tenantId;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public int getState() {
		return state;
	}

	public StatusDetailStruct[] getStatusDetail() {
		return statusDetail;
	}

	public void setStatusDetail(StatusDetailStruct[] statusDetail) {
		this.statusDetail = statusDetail;
	}

	public String toString() {
		return "class com.belnonex.iflow.dbadapter.dataobjects.TenantStruct {long tenantId=" + tenantId
			+ ",\njava.lang.String name=" + name + ",\njava.lang.String description=" + description
			+ ",\nint state=" + state + ",\n}";
	}
}
