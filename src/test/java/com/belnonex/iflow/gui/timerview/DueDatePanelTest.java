package com.belnonex.iflow.gui.timerview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A new due date of an activity (here a voting one, which a plan without a server can add) is named
 * after the activity, "Review_DueDate"; its time UDA "__atmr_" + name + "_time" is found as the
 * due date's when that UDA is to be deleted.
 */
class DueDatePanelTest {

  @Test
  void newDueDateIsNamedAfterItsActivity() throws Exception {
    Xvfb.start();
    Plan plan = WFObjectFactory.getPlan();
    ((PlanImpl) plan).setWFSession(WFObjectFactory.getWFSession());
    plan.startEdit();
    Node review = plan.addNode("Review", 10);
    WFApp app = (WFApp) Proxy.newProxyInstance(WFApp.class.getClassLoader(), new Class[] {WFApp.class},
        (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    Set refs = new HashSet();
    new DueDatePanel(app, plan, review).getReferringProperties("__atmr_Review_DueDate_time", refs, "Review");
    assertEquals(Collections.singleton("Review > Due Date > Time UDA"), refs);
  }
}
