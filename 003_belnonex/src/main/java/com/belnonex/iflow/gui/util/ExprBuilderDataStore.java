package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * What the expression builder and the script function editors work on: the session, the plan or
 * process whose UDAs they offer, the document repository, the event browser of a trigger, and a
 * mask of the parts of the builder to disable.
 */
public interface ExprBuilderDataStore {

	public WFSession getSession();

	public void setSession(WFSession session);

	public Plan getPlan();

	public void setPlan(Plan plan);

	public ProcessInstance getProcessInstance();

	public void setProcessInstance(ProcessInstance process);

	public DocRepository getDocRepos();

	public void setDocRepos(DocRepository docRepos);

	public EventBrowser getEventBrowser();

	public void setEventBrowser(EventBrowser browser);

	public int getDisableMask();

	public void setDisableMask(int mask);
}
