package com.belnonex.iflow.gui.timerview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.wfcore.PlanImpl;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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

  /**
   * A due date saved without timer actions (as the script style saves it) opens, and OK keeps it on
   * its time UDA.
   */
  @Test
  void dueDateWithoutActionsKeepsItsTimeUda() throws Exception {
    Xvfb.start();
    Plan plan = WFObjectFactory.getPlan();
    ((PlanImpl) plan).setWFSession(WFObjectFactory.getWFSession());
    plan.startEdit();
    Node review = plan.addNode("Review", 10);
    plan.addDataItemRef("__atmr_Review_DueDate_time", "LONG", "3600000");
    TimerDef dueDate = WFObjectFactory.getTimerDef(1);
    dueDate.setName("Review_DueDate");
    dueDate.setType(0);
    dueDate.setTime("__atmr_Review_DueDate_time");
    review.setDueDateDef(dueDate);
    WFApp app = (WFApp) Proxy.newProxyInstance(WFApp.class.getClassLoader(), new Class[] {WFApp.class},
        (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    new DueDatePanel(app, plan, review).applyChanges();
    assertEquals("__atmr_Review_DueDate_time", review.getDueDateDef().getTime());
    assertEquals("3600000", plan.getDataItemRef("__atmr_Review_DueDate_time").getValue());
  }

  /**
   * The Timers tab: a timer name typed into the new-timer field is added when the field loses the
   * focus, and Apply followed by OK stores it once.
   */
  @Test
  void timerTypedThenAppliedTwiceIsStoredOnce() throws Exception {
    Xvfb.start();
    Plan plan = WFObjectFactory.getPlan();
    ((PlanImpl) plan).setWFSession(WFObjectFactory.getWFSession());
    plan.startEdit();
    Node review = plan.addNode("Review", 10);
    WFApp app = (WFApp) Proxy.newProxyInstance(WFApp.class.getClassLoader(), new Class[] {WFApp.class},
        (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
    TimerPanel panel = new TimerPanel();
    panel.initialize(app, review);
    JTextField name = firstTextField(panel);
    SwingUtilities.invokeAndWait(() -> {
      name.setText("Remind");
      for (FocusListener l : name.getFocusListeners()) {
        l.focusLost(new FocusEvent(name, FocusEvent.FOCUS_LOST));
      }
      panel.applyChanges();
      panel.applyChanges();
    });
    assertEquals(1, review.getTimers().length);
    assertEquals("Remind", review.getTimers()[0].getName());
  }

  private static JTextField firstTextField(Component c) {
    if (c instanceof JTextField) {
      return (JTextField) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JTextField f = firstTextField(child);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }
}
