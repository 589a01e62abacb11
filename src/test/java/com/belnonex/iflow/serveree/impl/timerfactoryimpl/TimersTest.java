/*
 * Runs timers in a shared running server with one admin session used by the first test. That test
 * publishes a plan whose one activity has an absolute timer two seconds after plan build, running
 * IflowActions.setUDAValue to change TimerUDA, and a due date of "BD(2);AT(10:00)". It polls until
 * the value changes. It then checks that the activity's due date equals what BusinessCalendar
 * computes either just before the instance starts or just after the timer fired. The second test
 * builds calendars straight from lines to check that they load and how a night shift counts time.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.test.TestServer;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An activity timer fires in the running server and runs its Java action; the due date follows the shipped business calendar. */
class TimersTest {

    static TestServer server;
    static WFAdminSession session;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.prepare().start();
        session = server.login();
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.close();
    }

    @Test
    void activityTimerFiresAndDueDateUsesBusinessCalendar() throws Exception {
        Plan plan = WFObjectFactory.getPlan();
        plan.setWFSession(session);
        plan.startEdit();
        plan.setName("J7Timers" + System.currentTimeMillis());
        plan.addDataItemRef("TimerUDA", "STRING", "TimerStarted");
        JavaActionSet jas = WFObjectFactory.getJavaActionSet();
        JavaAction[] ja = jas.createJavaActions(1);
        ja[0].setActionName("expire");
        ja[0].setClassName("com.belnonex.iflow.actions.IflowActions");
        ja[0].setMethodName("setUDAValue(String,String,ServerEnactmentContext)");
        // The two string arguments are quoted literals, so the action writes the text TimerExpired
        // into TimerUDA; sec passes the server enactment context.
        ja[0].setArgumentsUDANames("<E>\"TimerUDA\"</E><E>\"TimerExpired\"</E><E>sec</E>");
        jas.setJavaActions(ja);
        TimerAction action = WFObjectFactory.getTimerAction();
        // The timer action and both timer definitions take attribute names, not values: each value
        // is stored in a new attribute and only its name is passed.
        action.setJavaActionSet(plan.addDataItemRef("timerAction", "STRING", jas.toString()).getName());
        TimerDef timer = WFObjectFactory.getTimerDef(1); // absolute time
        // The time is fixed when the plan is built, two seconds ahead, so it fires well inside the
        // 20 second poll below.
        timer.setTime(plan.addDataItemRef("time", "LONG", Long.toString(System.currentTimeMillis() + 2000)).getName());
        timer.setName("expiry");
        timer.addTimerAction(action);
        TimerDef due = WFObjectFactory.getTimerDef(4); // business relative, calendar "Default"
        due.setTime(plan.addDataItemRef("dueExpr", "STRING", "BD(2);AT(10:00)").getName());
        due.setName("due");
        Node start = plan.addNode("Start", 0);
        Node act = plan.addNode("Wait", 2);
        act.setRole("AdminRole");
        act.addTimer(timer);
        act.setDueDateDef(due);
        plan.addArrow("go", start, act);
        plan.addArrow("done", act, plan.addNode("Exit", 1));
        Plan saved = plan.createProcessDef();
        session.publishPlan(saved.getId());

        String calDir = server.appDir().toString();
        // Computed before start and again after the timer fired, bracketing the moment the server
        // computes the due date. With the same expression and calendar directory the server's
        // value should equal one of the two, even if a boundary of the calendar falls between
        // them.
        long before = BusinessCalendar.computeTimerTime(System.currentTimeMillis(), "BD(2);AT(10:00)", "", calDir, -7);
        ProcessInstance pi = WFObjectFactory.createProcessInstance(saved.getId(), session);
        pi.start();
        String value = null;
        // Polls at most 40 times at 500 ms, about 20 seconds, reading a fresh instance each time.
        for (int i = 0; i < 40 && !"TimerExpired".equals(value); i++) {
            Thread.sleep(500);
            value = WFObjectFactory.getProcessInstance(pi.getId(), session).getDataItem("TimerUDA").getValue();
        }
        assertEquals("TimerExpired", value);
        long after = BusinessCalendar.computeTimerTime(System.currentTimeMillis(), "BD(2);AT(10:00)", "", calDir, -7);

        ProcessInstance running = WFObjectFactory.getProcessInstance(pi.getId(), session);
        // The timer action only sets an attribute, so the instance must still be running with its
        // work item open.
        assertEquals(ProcessInstance.STATE_RUNNING, running.getState());
        long dueDate = -1;
        for (NodeInstance ni : running.getMemberNodeInstances()) {
            // Only type 2 node instances, the activity, are read; if none is found dueDate stays
            // -1 and the assertion fails.
            if (ni.getType() == 2) dueDate = ni.getDueDate().getTime();
        }
        assertTrue(dueDate == before || dueDate == after, "due " + new java.util.Date(dueDate));
    }

    @Test
    void nightShiftAndTenYearCalendarsLoad() throws Exception {
        // Each day's shift runs from 01:00 to 06:00 the next morning.
        BusinessCalendar night = BusinessCalendar.getBusinessCalendar("Night", new Vector<>(List.of(
                "CALENDAR_BEGIN=2024/01/01;", "CALENDAR_END=2024/12/30;", "EVERYDAY=25:00,30:00;")), -71);
        // GregorianCalendar months start at 0, so 2 is March; the start is 5 March 2024 at
        // midnight.
        long start = new GregorianCalendar(2024, 2, 5, 0, 0).getTimeInMillis();
        // Hours 25:00 to 30:00 mean 01:00 to 06:00 the next morning. From midnight, the first
        // business second is at 01:00, so 3600 seconds of business time end at 02:00 the same
        // morning.
        assertEquals(new GregorianCalendar(2024, 2, 5, 2, 0).getTimeInMillis(), night.searchSecondsToEnd(start, 3600));
        // A span one day short of the ten-year limit.
        BusinessCalendar.getBusinessCalendar("Decade", new Vector<>(List.of(
                "CALENDAR_BEGIN=2020/02/01;", "CALENDAR_END=2030/01/30;", "EVERYDAY=9:00,17:00;")), -72);
    }
}
