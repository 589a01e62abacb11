/*
 * Drives a workflow server running in a separate JVM purely through the client API, covering
 * login, plan saving and publishing, enactment, work item completion, conditional routing,
 * subprocesses, user, group and tenant administration, connection testing and debug level changes.
 * One TestServer is started before all tests and closed after them, so every test shares the same
 * server state, log file and resource directory, and each test gives its plans, users or tasks
 * distinct names. Every login goes through logIn, which initializes the session from the
 * iFlowClient.properties classpath resource before connecting to URL. Because the engine advances
 * instances asynchronously, the helpers workItem, stateWhenClosed and stateWhen poll every 200 ms
 * for up to 100 rounds instead of reading once.
 */
package com.belnonex.iflow.server.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.ServerConnection;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.Group;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.Tenant;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WFSuperSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.test.TestServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server started from ServerBootstrap (in a child JVM, TestServer), used from this JVM through
 * the client API only (EE transport, iFlowClient.properties).
 */
class ServerJobsTest {

  /**
   * Every login in the class connects here, including the two super-session logins; the host and
   * port are fixed in the test rather than read from the server object.
   */
  private static final String URL = "ejbd://127.0.0.1:4201";
  /**
   * Set once by start and closed by stop; tests also read its root to reach the server's log file
   * and its conf and resources directories.
   */
  private static TestServer server;

  @BeforeAll
  static void start() throws Exception {
    // If starting fails here, JUnit runs none of the tests in the class.
    server = TestServer.prepare().start();
  }

  @AfterAll
  static void stop() throws Exception {
    server.close();
  }

  /**
   * Builds a new Properties object on each call, so a test can change its own copy (as the tenant
   * tests do with TenantName) without affecting later logins.
   */
  private static Properties props() throws Exception {
    Properties p = new Properties();
    // If the resource is not on the test classpath, getResourceAsStream gives null and load
    // throws, so every login in the class depends on this file.
    try (InputStream in = ServerJobsTest.class.getResourceAsStream("/iFlowClient.properties")) {
      p.load(in);
    }
    return p;
  }

  /**
   * Generic over the session type so plain, admin and super sessions share it and are returned
   * with their own type; initForApplication has to run before logIn.
   */
  private static <S extends WFSession> S logIn(S s, Properties p, String user, String password) throws Exception {
    s.initForApplication(null, p);
    s.logIn(URL, user, password);
    return s;
  }

  /**
   * Each call opens a new admin session as the server's configured user; the caller logs it out.
   */
  private static WFAdminSession admin() throws Exception {
    return logIn(WFObjectFactory.getWFAdminSession(), props(), TestServer.USER, TestServer.PASSWORD);
  }

  /** Start, two activities of the given role (none: invalid), Exit; saved as a draft. */
  private static Plan savePlan(WFSession s, String role) throws Exception {
    Plan plan = WFObjectFactory.getPlan();
    plan.setWFSession(s);
    plan.startEdit();
    // nanoTime keeps plan names distinct between tests that share the same server.
    plan.setName("Plan" + System.nanoTime());
    Node start = plan.addNode("Start", 0);
    Node review = plan.addNode("Review", 2);
    Node approve = plan.addNode("Approve", 2);
    Node exit = plan.addNode("Exit", 1);
    // With role null both activities keep no role, which is the case invalidPlanIsNotPublished
    // expects publishing to refuse.
    if (role != null) {
      review.setRole(role);
      approve.setRole(role);
    }
    plan.addArrow("go", start, review);
    plan.addArrow("ok", review, approve);
    plan.addArrow("done", approve, exit);
    // The returned plan carries the id callers publish with; it stays a draft until publishPlan is
    // called, as j3PlanSavedAndPublished checks.
    return plan.createProcessDef();
  }

  /**
   * Saves, publishes and starts a plan whose activities go to AdminRole; callers then poll the
   * same admin session for the instance's work items.
   */
  private static ProcessInstance startInstance(WFAdminSession s) throws Exception {
    Plan plan = savePlan(s, "AdminRole");
    s.publishPlan(plan.getId());
    ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), s);
    pi.start();
    return pi;
  }

  /** The session's work item of the instance (other than the given one), once the engine has made it. */
  private static WorkItem workItem(WFSession s, long piId, long notId) throws Exception {
    // Up to 100 rounds with 200 ms pauses, about 20 seconds, before returning null.
    for (int i = 0; i < 100; i++) {
      WFObjectList list = WFObjectFactory.getWFObjectList(s);
      // A new list is opened each round so items made since the last round are seen; only the
      // first 100 items of each batch are examined.
      list.openBatchedList(7);
      Object[] items = list.getNextBatch(100);
      list.closeList();
      // notId lets a caller skip the item it has just completed and wait for the next one; callers
      // pass -1 when no item is to be skipped.
      for (int j = 0; items != null && j < items.length; j++)
        if (((WorkItem) items[j]).getProcessInstanceId() == piId && ((WorkItem) items[j]).getId() != notId)
          return (WorkItem) items[j];
      Thread.sleep(200);
    }
    return null;
  }

  /**
   * Returns the last state read, so a timeout shows up as an assertion mismatch naming the state
   * the instance was left in, not as an exception.
   */
  private static int stateWhenClosed(WFSession s, long piId) throws Exception {
    int state = -1;
    // The sleep sits in the update clause, so it also follows the read that finds the instance
    // closed.
    for (int i = 0; i < 100 && state != ProcessInstance.STATE_CLOSED; i++, Thread.sleep(200))
      state = WFObjectFactory.getProcessInstance(piId, s).getState();
    return state;
  }

  @Test
  void j2LogInAndOut() throws Exception {
    WFSession s = logIn(WFObjectFactory.getWFSession(), props(), TestServer.USER, TestServer.PASSWORD);
    assertEquals(TestServer.USER, s.getUserName());
    s.logOut();
    // ISO-8859-1 maps every byte to one char, so reading the server log never fails on bytes that
    // are not valid text in another charset.
    String log = new String(Files.readAllBytes(server.root.resolve("IBPMServer.log")), StandardCharsets.ISO_8859_1);
    // (?s) lets the outer .* span lines, while each [^\n]* keeps the user, time and tenant parts
    // on one audit line.
    assertTrue(log.matches("(?s).*AUDIT:[^\n]*User " + TestServer.USER + " logged in at [^\n]* to tenant Default\\..*"));
    // A wrong password for an existing user must fail at login; any exception type satisfies the
    // check.
    assertThrows(Exception.class, () -> logIn(WFObjectFactory.getWFSession(), props(), TestServer.USER, "wrong"));
  }

  @Test
  void unknownUserIsRefused() {
    assertThrows(Exception.class, () -> logIn(WFObjectFactory.getWFSession(), props(), "nobody", "nobody"));
  }

  @Test
  void j3PlanSavedAndPublished() throws Exception {
    WFAdminSession s = admin();
    Plan plan = savePlan(s, "AdminRole");
    // Saving alone leaves the plan a draft; after publishing, the state is read from a fresh fetch
    // of the plan, not from the local object.
    assertEquals(Plan.STATE_DRAFT, plan.getState());
    s.publishPlan(plan.getId());
    assertEquals(Plan.STATE_PUBLISHED, WFObjectFactory.getPlan(plan.getId(), s).getState());
    s.logOut();
  }

  @Test
  void nodeExtendedAttributesStayWithTheirNode() throws Exception {
    WFAdminSession s = admin();
    Plan plan = WFObjectFactory.getPlan();
    plan.setWFSession(s);
    plan.startEdit();
    plan.setName("ExtAttrs" + System.nanoTime());
    // No Start or Exit node here; the plan is only saved, never published, and two activities are
    // enough to test attribute placement.
    Node review = plan.addNode("Review", 2);
    review.setExtendedAttributes(com.belnonex.iflow.common.DOMUtils.convertStringToDocument(
        "<ExtendedAttributes><ExtendedAttribute Name=\"color\">red</ExtendedAttribute></ExtendedAttributes>", false, false));
    Node approve = plan.addNode("Approve", 2);
    plan.addArrow("ok", review, approve);
    long id = plan.createProcessDef().getId();
    // Nodes come from a new fetch of the saved plan, so the check covers what the server stored.
    Node[] nodes = WFObjectFactory.getPlan(id, s).getNodes();
    assertEquals(2, nodes.length);
    for (Node n : nodes)
      assertEquals(n.getName().equals("Review"), n.getExtendedAttributes() != null, n.getName());
    s.logOut();
  }

  @Test
  void invalidPlanIsNotPublished() throws Exception {
    WFAdminSession s = admin();
    Plan plan = savePlan(s, null);
    // A plan whose activities have no role must not publish, and the stored plan must still read
    // as a draft afterwards.
    assertThrows(ModelException.class, () -> s.publishPlan(plan.getId()));
    assertEquals(Plan.STATE_DRAFT, WFObjectFactory.getPlan(plan.getId(), s).getState());
    s.logOut();
  }

  @Test
  void j4InstanceEnacted() throws Exception {
    WFAdminSession s = admin();
    ProcessInstance pi = startInstance(s);
    // The first work item of the instance is expected on Review, the activity right after Start.
    WorkItem wi = workItem(s, pi.getId(), -1);
    assertNotNull(wi);
    assertEquals("Review", wi.getName());
    assertEquals(ProcessInstance.STATE_RUNNING, WFObjectFactory.getProcessInstance(pi.getId(), s).getState());
    s.logOut();
  }

  @Test
  void j4StartDataKept() throws Exception {
    WFAdminSession s = admin();
    Plan plan = WFObjectFactory.getPlan();
    plan.setWFSession(s);
    plan.startEdit();
    plan.setName("Data" + System.nanoTime());
    // Each data item is declared with a type and a default; the instantiator below overrides both
    // defaults for each instance.
    plan.addDataItemRef("amount", "INTEGER", "0");
    plan.addDataItemRef("order", "XML", "<order/>");
    Node review = plan.addNode("Review", 2);
    review.setRole("AdminRole");
    plan.addArrow("go", plan.addNode("Start", 0), review);
    plan.addArrow("done", review, plan.addNode("Exit", 1));
    plan = plan.createProcessDef();
    s.publishPlan(plan.getId());
    ProcessInstance pi = null;
    // Two instances with different values show that the start data of one does not carry over to
    // the next.
    for (String amount : new String[] { "555", "777" }) {
      ProcessInstantiator pin = WFObjectFactory.getProcessInstantiator(plan.getId(), s);
      Properties data = new Properties();
      data.setProperty("amount", amount);
      data.setProperty("order", "<order>" + amount + "</order>");
      pin.setDataItemValues(data);
      // The instance is fetched again by id so the values checked are those the server stored.
      pi = WFObjectFactory.getProcessInstance(pin.startNewProcess().getId(), s);
      assertEquals(amount, pi.getDataItem("amount").getValue());
      // Only containment is checked, so the stored XML may differ in form around the element.
      assertTrue(pi.getDataItem("order").getValue().contains("<order>" + amount + "</order>"), pi.getDataItem("order").getValue());
    }
    pi.startEdit(); // an edit of a running instance's data, XML item included
    pi.getDataItem("amount").setValue("888");
    pi.getDataItem("order").setValue("<order>888</order>");
    pi.commitEdit(); // refused as invalid input while the XML item went to the work list table
    s.logOut();
  }

  @Test
  void xmlCopyFromMissingPathKeepsTarget() throws Exception {
    WFAdminSession s = admin();
    Plan plan = WFObjectFactory.getPlan();
    plan.setWFSession(s);
    plan.startEdit();
    plan.setName("XCopy" + System.nanoTime());
    plan.addDataItemRef("order", "XML", "<order/>");
    Node review = plan.addNode("Review", 2);
    review.setRole("AdminRole");
    plan.addArrow("go", plan.addNode("Start", 0), review);
    plan.addArrow("done", review, plan.addNode("Exit", 1));
    plan = plan.createProcessDef();
    s.publishPlan(plan.getId());
    ProcessInstantiator pin = WFObjectFactory.getProcessInstantiator(plan.getId(), s);
    Properties data = new Properties();
    // The start value gives the target path a known content to compare after the failed copy.
    data.setProperty("order", "<order><total>5</total></order>");
    pin.setDataItemValues(data);
    ProcessInstance edited = WFObjectFactory.getProcessInstance(pin.startNewProcess().getId(), s);
    // getValue and copy run inside an edit, and cancelEdit at the end discards it so nothing is
    // saved.
    edited.startEdit();
    assertEquals("5", edited.getValue("order/order/total")); // the item's name, then the path in its XML value
    // The lambda covers both getXData on a path that does not exist and the copy, so the
    // ModelException may come from either call.
    assertThrows(ModelException.class, () -> edited.copy("order/order/total", edited.getXData("order/order/missing")));
    assertEquals("5", edited.getValue("order/order/total")); // the failed copy left the target as it was
    edited.cancelEdit();
    s.logOut();
  }

  @Test
  void workItemOwnersAfterDataItemRead() throws Exception {
    WFAdminSession s = admin();
    ProcessInstance pi = startInstance(s);
    WorkItem wi = workItem(s, pi.getId(), -1);
    // An item of the instance is returned or the call below would fail with a
    // NullPointerException; the lookup of a missing item is used only for its loading side effect.
    wi.getDataItem("none"); // loads the data set, and with it the process instance, first
    // The owners read through the work item must equal, in the same order, those from a separate
    // fetch of the instance.
    String[] owners = wi.getProcessInstanceOwners();
    assertNotNull(owners);
    assertArrayEquals(WFObjectFactory.getProcessInstance(pi.getId(), s).getOwners(), owners);
    s.logOut();
  }

  @Test
  void j5WorkItemsCompletedAndHistory() throws Exception {
    WFAdminSession s = admin();
    ProcessInstance pi = startInstance(s);
    List<String> done = new ArrayList<>();
    long last = -1;
    // Each round takes the instance's next item other than the one just completed; the loop ends
    // after two items or when polling gives null, and the assertion below then shows what was
    // done.
    for (WorkItem wi; done.size() < 2 && (wi = workItem(s, pi.getId(), last)) != null; last = wi.getId()) {
      wi.accept();
      // Accepts first, then takes the first offered choice.
      wi.makeChoice(wi.getChoices()[0]);
      done.add(wi.getName());
    }
    // Review then Approve, the order in which the plan's arrows reach them.
    assertEquals(List.of("Review", "Approve"), done);
    assertEquals(ProcessInstance.STATE_CLOSED, stateWhenClosed(s, pi.getId()));
    WFObjectList completed = WFObjectFactory.getWFObjectList(s);
    completed.openBatchedList(13); // my completed work items
    Object[] items = completed.getNextBatch(1000);
    completed.closeList();
    List<String> listed = new ArrayList<>();
    // Only items of this instance are kept, since earlier tests leave completed items for the same
    // user; their list order must match completion order.
    for (int i = 0; items != null && i < items.length; i++)
      if (((WorkItem) items[i]).getProcessInstanceId() == pi.getId())
        listed.add(((WorkItem) items[i]).getName());
    assertEquals(List.of("Review", "Approve"), listed);
    List<Object> events = new ArrayList<>();
    // Three fields are asked for per event; the loop then checks that each returned Hashtable also
    // holds the error-message key.
    IflowEnumeration history = WFObjectFactory.getProcessInstance(pi.getId(), s)
        .getHistory(new int[] { ProcessInstance.HISTORY_EVENT_TYPE, ProcessInstance.HISTORY_RESPONSIBLE, ProcessInstance.HISTORY_EVENTDATA });
    while (history.hasMoreElements()) {
      Hashtable event = (Hashtable) history.nextElement();
      events.add(event.get(ProcessInstance.HISTORY_EVENT_TYPE));
      assertTrue(event.containsKey(ProcessInstance.HISTORY_ERROR_MESSAGE), event.toString()); // the event data was read
    }
    // The event types must include the labels of the arrows taken, ok and done, and the close
    // event on the Exit node.
    assertTrue(events.contains("ok") && events.contains("done") && events.contains("__Close:Exit"), events.toString());
    s.logOut();
  }

  @Test
  void conditionRoutesByDataItem() throws Exception {
    WFAdminSession s = admin();
    Plan plan = WFObjectFactory.getPlan();
    plan.setWFSession(s);
    plan.startEdit();
    plan.setName("Cond" + System.nanoTime());
    // Amount defaults to 15 and the instance is started without data, so the condition sees 15.
    plan.addDataItemRef("Amount", "INTEGER", "15");
    Node check = plan.addNode("Check", 5), big = plan.addNode("Big", 2), small = plan.addNode("Small", 2), exit = plan.addNode("Exit", 1);
    big.setRole("AdminRole");
    small.setRole("AdminRole");
    // The check node branches on Amount; each branch's spec is set after its arrow is added, and
    // the arrow label names the branch.
    check.getConditionSpec().setConditionAttribute("Amount");
    plan.addArrow("go", plan.addNode("Start", 0), check);
    plan.addArrow("IsBig", check, big);
    // With Amount 15 against the value 10, the test expects IsBig to be taken; the numeric codes
    // and flags are passed as they stand.
    check.getConditionSpec().setCondBranchSpecInfo("IsBig", 4, "10", false);
    plan.addArrow("IsSmall", check, small);
    check.getConditionSpec().setCondBranchSpecInfo("IsSmall", 3, "10", true);
    plan.addArrow("a", big, exit);
    plan.addArrow("b", small, exit);
    plan = plan.createProcessDef();
    s.publishPlan(plan.getId());
    ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), s);
    pi.start();
    // Only the first work item is checked: it must be on Big, not Small.
    assertEquals("Big", workItem(s, pi.getId(), -1).getName());
    s.logOut();
  }

  @Test
  void completedWorkItemCannotBeTakenAgain() throws Exception {
    WFAdminSession s = admin();
    ProcessInstance pi = startInstance(s);
    WorkItem first = workItem(s, pi.getId(), -1);
    // The item is completed by choosing the ok arrow without calling accept first.
    first.makeChoice("ok");
    // Waiting for the Approve item, skipping the first, shows the choice has taken effect before
    // accept is retried on the completed item.
    assertEquals("Approve", workItem(s, pi.getId(), first.getId()).getName());
    // Accepting a work item that is already completed must throw ModelException.
    assertThrows(ModelException.class, first::accept);
    s.logOut();
  }

  /**
   * Like stateWhenClosed but for any wanted state: returns the last state read after at most 100
   * rounds of 200 ms.
   */
  private static int stateWhen(WFSession s, long piId, int wanted) throws Exception {
    int state = -1;
    for (int i = 0; i < 100 && state != wanted; i++, Thread.sleep(200))
      state = WFObjectFactory.getProcessInstance(piId, s).getState();
    return state;
  }

  /** A subprocess that ends while its parent is suspended lets the parent go on when it is resumed. */
  @Test
  void subProcessEndedWhileParentSuspendedIsHandledOnResume() throws Exception {
    WFAdminSession s = admin();
    // The task name is unique, so the child's work item can be told apart from items left by other
    // tests.
    String task = "Task" + System.nanoTime();
    Plan c = WFObjectFactory.getPlan();
    c.setWFSession(s);
    c.startEdit();
    c.setName("Child" + System.nanoTime());
    Node work = c.addNode(task, 2);
    work.setRole("AdminRole");
    c.addArrow("go", c.addNode("Start", 0), work);
    c.addArrow("done", work, c.addNode("Exit", 1));
    Plan child = c.createProcessDef();
    s.publishPlan(child.getId());
    Plan p = WFObjectFactory.getPlan();
    p.setWFSession(s);
    p.startEdit();
    p.setName("Parent" + System.nanoTime());
    // The Sub node runs the child plan, which is published first so its id can be set here.
    Node sub = p.addNode("Sub", 7);
    sub.setSubPlanId(child.getId());
    p.addArrow("go", p.addNode("Start", 0), sub);
    p.addArrow("done", sub, p.addNode("Exit", 1));
    Plan plan = p.createProcessDef();
    s.publishPlan(plan.getId());
    ProcessInstance parent = WFObjectFactory.createProcessInstance(plan.getId(), s);
    parent.start();
    long childId = -1;
    // The start call does not give the child instance id, so it is taken from the work item whose
    // name is the unique task.
    for (int i = 0; i < 100 && childId < 0; i++, Thread.sleep(200)) {
      WFObjectList list = WFObjectFactory.getWFObjectList(s);
      list.openBatchedList(7);
      Object[] items = list.getNextBatch(1000);
      list.closeList();
      for (int j = 0; items != null && j < items.length; j++)
        if (((WorkItem) items[j]).getName().equals(task))
          childId = ((WorkItem) items[j]).getProcessInstanceId();
    }
    assertTrue(childId > 0);
    Thread.sleep(1000);
    // Only the parent is suspended; the next two assertions expect the child to follow it into the
    // suspended state.
    WFObjectFactory.getProcessInstance(parent.getId(), s).suspend();
    assertEquals(ProcessInstance.STATE_SUSPENDED, stateWhen(s, parent.getId(), ProcessInstance.STATE_SUSPENDED));
    assertEquals(ProcessInstance.STATE_SUSPENDED, stateWhen(s, childId, ProcessInstance.STATE_SUSPENDED));
    // Only the child is resumed, so it can finish while the parent stays suspended.
    WFObjectFactory.getProcessInstance(childId, s).resume();
    assertEquals(ProcessInstance.STATE_RUNNING, stateWhen(s, childId, ProcessInstance.STATE_RUNNING));
    Thread.sleep(1000);
    // Completing the child's only task ends the child instance.
    workItem(s, childId, -1).makeChoice("done");
    assertEquals(ProcessInstance.STATE_CLOSED, stateWhenClosed(s, childId));
    Thread.sleep(3000); // the child's end reaches the suspended parent
    // The child's end must not resume the parent by itself.
    assertEquals(ProcessInstance.STATE_SUSPENDED, WFObjectFactory.getProcessInstance(parent.getId(), s).getState());
    WFObjectFactory.getProcessInstance(parent.getId(), s).resume();
    // Once resumed, the parent must go on past Sub to Exit and close.
    assertEquals(ProcessInstance.STATE_CLOSED, stateWhenClosed(s, parent.getId()));
    s.logOut();
  }

  @Test
  void j6UsersGroupsTenantsProperties() throws Exception {
    // The cast reaches user and group administration calls on the implementation class.
    WFAdminSessionImpl s = (WFAdminSessionImpl) admin();
    s.createUser(WFObjectFactory.getUser("ann"), "annpwd1");
    s.createGroup(WFObjectFactory.getGroup("Reviewers", "reviewers"));
    s.addUserToGroup("ann", "Reviewers");
    Group[] groups = s.getUserGroups("ann");
    assertEquals(1, groups.length);
    assertEquals("Reviewers", groups[0].getName());
    Properties serverWide = new Properties();
    serverWide.setProperty("ServerLogFileRecycle", "false");
    assertThrows(ModelException.class, () -> s.updateIflowProperties(serverWide)); // a tenant admin changes no server-wide setting
    s.logOut();
    // The new user can log in to the default tenant with the password set at creation.
    logIn(WFObjectFactory.getWFSession(), props(), "ann", "annpwd1").logOut();

    Properties p = props();
    // The super session logs in under the _System tenant name, from which it lists tenants and
    // reads and writes system properties.
    p.setProperty("TenantName", "_System");
    WFSuperSession su = WFObjectFactory.getWFSuperSession();
    su.initForApplication(null, p);
    su.logIn(URL, TestServer.USER, TestServer.PASSWORD);
    Tenant[] tenants = su.getTenants();
    // The first tenant listed must be Default.
    assertEquals("Default", tenants[0].getName());
    // Still true here, which confirms that the refused tenant-admin update above changed nothing.
    assertEquals("true", su.getSystemProperties().getProperty("ServerLogFileRecycle"));
    Properties change = new Properties();
    change.setProperty("ServerLogFileRecycle", "false");
    // Only the changed key is sent; the value is not set back, so it stays false for the rest of
    // the run on the shared server.
    su.setSystemProperties(change);
    assertEquals("false", su.getSystemProperties().getProperty("ServerLogFileRecycle"));
    // Default is deactivated and then reactivated; the login below checks that its users can log
    // in again.
    su.deactivateTenant("Default");
    su.activateTenant("Default");
    su.logOut();
    logIn(WFObjectFactory.getWFSession(), props(), "ann", "annpwd1").logOut(); // the tenant takes logins again
  }

  /** A tenant whose DMS collection file cannot be set up is not reported as created. */
  @Test
  void tenantWithoutItsDmsPathIsNotCreated() throws Exception {
    // The template in the server's resources is overwritten with an unterminated element, so no
    // collection file can be built from it.
    Path template = server.root.resolve("resources/DmsCollections_Template.xml");
    // The original bytes are kept and written back in finally, since later tests use the same
    // server files.
    byte[] kept = Files.readAllBytes(template);
    Files.write(template, "<DmsCollections>".getBytes(StandardCharsets.UTF_8));
    Properties p = props();
    p.setProperty("TenantName", "_System");
    WFSuperSession su = WFObjectFactory.getWFSuperSession();
    su.initForApplication(null, p);
    su.logIn(URL, TestServer.USER, TestServer.PASSWORD);
    try {
      Properties tenantProps = new Properties();
      tenantProps.setProperty("ServerUserName", TestServer.USER);
      tenantProps.setProperty("ServerPassword", TestServer.PASSWORD);
      // Creating the tenant must throw ModelException instead of reporting success.
      assertThrows(ModelException.class, () -> su.createTenant(WFObjectFactory.getTenant("Branch"), tenantProps));
    } finally {
      Files.write(template, kept);
      su.logOut();
    }
  }

  @Test
  void j6NewGroupMembersGetWorkAtOnce() throws Exception {
    WFAdminSessionImpl s = (WFAdminSessionImpl) admin();
    s.createUser(WFObjectFactory.getUser("bea"), "beapwd1");
    s.createUser(WFObjectFactory.getUser("cid"), "cidpwd1");
    s.createGroup(WFObjectFactory.getGroup("Auditors", "auditors"));
    s.addUserToGroup("bea", "Auditors");
    s.addUserToGroup("cid", "Auditors");
    // Both activities go to the group rather than to a user, so every member is expected to be
    // offered the work.
    Plan plan = savePlan(s, "Auditors");
    s.publishPlan(plan.getId());
    WFSession bea = logIn(WFObjectFactory.getWFSession(), props(), "bea", "beapwd1");
    WFSession cid = logIn(WFObjectFactory.getWFSession(), props(), "cid", "cidpwd1");
    ProcessInstance pi = WFObjectFactory.createProcessInstance(plan.getId(), s);
    pi.start();
    // Each member sees its own work item for the first instance.
    assertNotNull(workItem(bea, pi.getId(), -1));
    assertNotNull(workItem(cid, pi.getId(), -1));
    ProfileProp mail = WFObjectFactory.getProfileProp();
    mail.setName("emailAddress");
    mail.setValues(new String[] { "bea@example.com" });
    // A member updates its own profile property through directory services opened with its
    // credentials; the call must report success.
    assertTrue(WFObjectFactory.getDirectoryServices(bea, "bea", "beapwd1").updateUserPropList("bea", new ProfileProp[] { mail }));
    // After the removal, a second instance is started, and only the remaining member should
    // receive its item.
    s.removeUserFromGroup("cid", "Auditors");
    pi = WFObjectFactory.createProcessInstance(plan.getId(), s);
    pi.start();
    assertNotNull(workItem(bea, pi.getId(), -1));
    WFObjectList list = WFObjectFactory.getWFObjectList(cid); // bea has it, so cid would have it by now
    list.openBatchedList(7);
    Object[] items = list.getNextBatch(100);
    list.closeList();
    // No item of the new instance may appear among the removed member's first 100 items.
    for (int i = 0; items != null && i < items.length; i++)
      assertTrue(((WorkItem) items[i]).getProcessInstanceId() != pi.getId());
    s.logOut();
  }

  @Test
  void duplicateUserIsRefusedAsUserCreation() throws Exception {
    WFAdminSessionImpl s = (WFAdminSessionImpl) admin();
    s.createUser(WFObjectFactory.getUser("dan"), "danpwd1");
    // The second creation with the same name throws, and its message must carry both the general
    // failure text and the duplicate-name cause.
    ModelException e = assertThrows(ModelException.class, () -> s.createUser(WFObjectFactory.getUser("dan"), "danpwd1"));
    assertTrue(e.getMessage().contains("Create user failed.") && e.getMessage().contains("User with same name exist."), e.getMessage());
    s.logOut();
  }

  @Test
  void j13TestConnection() throws Exception {
    // Checks the client settings against the server; a null or empty array of failures counts as
    // success.
    ModelException[] failures = ServerConnection.testConnection(props());
    assertTrue(failures == null || failures.length == 0);
  }

  @Test
  void j18SetDebugLevel() throws Exception {
    // raised to 3, a login writes information lines; lowered to 1, none
    for (String level : new String[] { "3", "1" }) {
      // Runs SetDebugLevel as its own Java process, with this JVM's java binary and the classpath
      // from the runtimeClassPath system property, in the server's conf directory.
      Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
          System.getProperty("runtimeClassPath"), "com.belnonex.iflow.utilities.SetDebugLevel", level)
          .directory(server.root.resolve("conf").toFile()).redirectErrorStream(true).start();
      // All output, stderr merged in, is read before waitFor, so the child cannot block on a full
      // pipe.
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
      p.waitFor();
      assertTrue(out.contains("SetDebugLevel completed successfully."), out);
      // A login and logout write lines to the log at the new level.
      admin().logOut();
      String log = new String(Files.readAllBytes(server.root.resolve("IBPMServer.log")), StandardCharsets.ISO_8859_1);
      // Only the log after the last DebugLevel= mention of this level is examined; if there is
      // none, lastIndexOf gives -1 and substring throws.
      String since = log.substring(log.lastIndexOf("DebugLevel=" + level));
      // INF: lines must appear after the change to 3 and must not appear after the change to 1.
      assertEquals(level.equals("3"), since.contains("INF:"), since);
    }
  }
}
