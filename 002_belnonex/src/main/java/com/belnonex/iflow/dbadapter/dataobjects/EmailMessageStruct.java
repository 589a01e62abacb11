package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains information about an e-mail message the e-mail listener has read: its UID on the
 * mail server, the server, sender, subject, sending date and the tenant it belongs to.
 */
public class EmailMessageStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String serverName;
	private String from;
	private String subject;
	private Date dateSent;
	private long tenantId;

	public EmailMessageStruct() {
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getDateSent() {
		return dateSent;
	}

	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}

	public long getTenantId() {
		return tenantId;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}
}
