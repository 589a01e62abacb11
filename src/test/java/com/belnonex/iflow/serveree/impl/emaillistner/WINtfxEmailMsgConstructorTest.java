/*
 * Checks the round trip of an e-mail choice without a running server. Each test sets the static
 * encryption scheme, key and server root and loads properties for tenant 7. It builds a
 * notification body with WINtfxEmailMsgConstructor.getBody, pulls the mailto link for one choice
 * out of the HTML and rebuilds the mail a user would send. It then decodes that mail with
 * parseMakeChoiceEmailMsg. The saved statics and the tenant properties are put back after every
 * test, so tests can run in any order.
 */
package com.belnonex.iflow.serveree.impl.emaillistner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.BasicWorkItemStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.impl.notificationimpl.WIEmailNotificationData;

import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A work item notification offers one mailto link per choice; the answer mail to the e-mail
 * listener carries the key that EmailMsgHandler turns back into the choice on the work item.
 */
class WINtfxEmailMsgConstructorTest {

  private static final long TENANT = 7;

  @TempDir
  Path root;

  /**
   * Captured when the test instance is created, which under JUnit's default per-method lifecycle
   * is before each test changes the statics.
   */
  private final String[] saved = { BaseSystemEnvironment.vEncryptionScheme, BaseSystemEnvironment.vEncryptionKey,
      BaseSystemEnvironment.vServerRoot };

  @AfterEach
  void restore() {
    BaseSystemEnvironment.vEncryptionScheme = saved[0];
    BaseSystemEnvironment.vEncryptionKey = saved[1];
    BaseSystemEnvironment.vServerRoot = saved[2];
    TenantEnvironment.removeTenantProperties(TENANT);
  }

  /**
   * The label "Expense <12>" and the choice "Reject & return" contain markup characters, so the
   * HTML links must escape them and the answer must still carry the exact choice. The map goes
   * from choice label to arrow id.
   */
  private String notification() throws Exception {
    BaseSystemEnvironment.vEncryptionScheme = "DESede";
    BaseSystemEnvironment.vEncryptionKey = "engine test key phrase";
    BaseSystemEnvironment.vServerRoot = root.toString() + "/";
    IBPMPropStruct listener = new IBPMPropStruct();
    listener.setPropertyKey("EmailListenerEmailAddress");
    listener.setPropertyValue("workflow@127.0.0.1");
    TenantEnvironment.loadProperties(TENANT, "t7", new IBPMPropStruct[] { listener });

    WIEmailNotificationData wnd = new WIEmailNotificationData(501);
    wnd.setTenantId(TENANT);
    wnd.setProcessInstanceId(400);
    wnd.setActivityLabel("Approve");
    wnd.setProcessInstanceLabel("Expense <12>");
    HashMap choices = new HashMap();
    choices.put("Accept", "a1");
    choices.put("Reject & return", "a2");
    wnd.setChoiceAndArrowMap(choices);
    BasicWorkItemStruct wi = new BasicWorkItemStruct(9001);
    wi.setResponsible("alice");
    return new WINtfxEmailMsgConstructor(wnd, new Hashtable(), null, null).getBody(wi, TENANT);
  }

  /** The answer the user's mail program writes for the link of the choice. */
  private static MimeMessage answer(String html, String choice, String comment) throws Exception {
    // Groups are the link's address, URL-encoded subject, URL-encoded body and HTML link text. The
    // subject and body are split on the escaped &amp; that separates them inside the href.
    Matcher m = Pattern.compile("mailto:([^?]*)\\?subject=([^&]*)&amp;body=([^\"]*)\">([^<]*)</a>").matcher(html);
    while (m.find()) {
      // Link text is HTML-escaped, so "Reject & return" is matched as "Reject &amp; return".
      if (!m.group(4).equals(choice.replace("&", "&amp;")))
        continue;
      assertEquals("workflow@127.0.0.1", m.group(1));
      MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
      msg.setSubject(URLDecoder.decode(m.group(2), "UTF-8"));
      // The user's comment is put before the decoded body, where parseMakeChoiceEmailMsg must
      // still find the key; the comment comes back as templateIdentifier.
      msg.setText(comment + URLDecoder.decode(m.group(3), "UTF-8"));
      msg.saveChanges();
      return msg;
    }
    // Reached only when no link's text matches the choice.
    throw new AssertionError("no link for " + choice + " in " + html);
  }

  @Test
  void answerMakesTheChoiceOfItsLink() throws Exception {
    MimeMessage msg = answer(notification(), "Reject & return", "Not this month");
    WorkItemStruct wis = WINtfxEmailMsgConstructor.parseMakeChoiceEmailMsg(msg);
    assertEquals(9001, wis.workItemId);
    assertEquals(501, wis.activityInstanceId);
    assertEquals(400, wis.processInstanceId);
    assertEquals("Reject & return", wis.choice);
    assertEquals("alice", wis.responsible);
    assertEquals("Not this month", wis.templateIdentifier);
  }

  @Test
  void keyOfAnotherServerIsRefused() throws Exception {
    MimeMessage msg = answer(notification(), "Accept", "");
    // Changing the key after the answer is built means the key in the mail can no longer be read;
    // any exception from the parser passes.
    BaseSystemEnvironment.vEncryptionKey = "another server's key phrase";
    assertThrows(Exception.class, () -> WINtfxEmailMsgConstructor.parseMakeChoiceEmailMsg(msg));
  }

  @Test
  void linksGoToServerAddressWhenNoListenerAddressIsSet() throws Exception {
    BaseSystemEnvironment.vEncryptionScheme = "DESede";
    BaseSystemEnvironment.vEncryptionKey = "engine test key phrase";
    BaseSystemEnvironment.vServerRoot = root.toString() + "/";
    IBPMPropStruct server = new IBPMPropStruct();
    server.setPropertyKey("ServerEmailAddress");
    server.setPropertyValue("server@127.0.0.1");
    TenantEnvironment.loadProperties(TENANT, "t7", new IBPMPropStruct[] { server });
    WIEmailNotificationData wnd = new WIEmailNotificationData(501);
    wnd.setTenantId(TENANT);
    HashMap choices = new HashMap();
    choices.put("Accept", "a1");
    wnd.setChoiceAndArrowMap(choices);
    String html = new WINtfxEmailMsgConstructor(wnd, new Hashtable(), null, null).getBody(new BasicWorkItemStruct(9001), TENANT);
    assertTrue(html.contains("mailto:server@127.0.0.1?"), html);
  }
}
