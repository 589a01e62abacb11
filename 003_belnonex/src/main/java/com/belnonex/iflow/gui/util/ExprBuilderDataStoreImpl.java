/*
 * Holds the expression builder's session, plan, process instance, document repository, event
 * browser and disable mask in plain fields, each getter returning what its setter last stored, or
 * null, or 0 for the mask, before any set.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * Holds the data of an expression builder.
 */
public class ExprBuilderDataStoreImpl implements ExprBuilderDataStore {

	private WFSession session;
	/**
	 * The plan and process are kept apart, so setting one leaves the other as it was.
	 */
	private Plan plan;
	private ProcessInstance process;
	private DocRepository docRepos;
	private EventBrowser eventBrowser;
	/**
	 * Stored as given: no bits are checked, combined or cleared here.
	 */
	private int disableMask;

	public WFSession getSession() {
		return session;
	}

	public void setSession(WFSession session) {
		this.session = session;
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public ProcessInstance getProcessInstance() {
		return process;
	}

	public void setProcessInstance(ProcessInstance process) {
		this.process = process;
	}

	public DocRepository getDocRepos() {
		return docRepos;
	}

	public void setDocRepos(DocRepository docRepos) {
		this.docRepos = docRepos;
	}

	public EventBrowser getEventBrowser() {
		return eventBrowser;
	}

	public void setEventBrowser(EventBrowser browser) {
		this.eventBrowser = browser;
	}

	public int getDisableMask() {
		return disableMask;
	}

	public void setDisableMask(int mask) {
		this.disableMask = mask;
	}
}
