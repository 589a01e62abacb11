package com.belnonex.iflow.gui.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * The trigger editor's copy of a trigger: a data item mapped again replaces its mapping, as on the
 * server; a data item made for a database column of a type with no data item type is refused.
 */
class TriggerEditorTest {

  @Test
  void itemMappedAgainReplacesItsMapping() throws Exception {
    CacheTriggerDefImpl trigger = new CacheTriggerDefImpl(0, 0);
    trigger.addDataMap("orderId", "/order/@id");
    assertEquals("/order/@id", trigger.addDataMap("orderId", "/order/@ref"));
    trigger.addDataMap("doc", "/a", "/order");
    assertEquals("/order", trigger.addDataMap("doc", "/a", "/order/item"));
    assertEquals("/order/@ref", trigger.getEventElement("orderId"));
    assertEquals("/order/item", trigger.getEventElement("doc", "/a"));
    assertEquals(2, trigger.getDataMappings().length);
    trigger.deleteDataMap("orderId");
    assertNull(trigger.getEventElement("orderId"));
  }

  @Test
  void columnOfAnUnmappedTypeIsRefused() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:h2:mem:TriggerEditorTest")) {
      c.createStatement().execute("create table NOTES (ID int, BODY clob)");
      JdbcBrowser browser = new JdbcBrowser("org.h2.Driver", "jdbc:h2:mem:TriggerEditorTest", "", "");
      assertThrows(ModelException.class, () -> browser.createNewDataItemRefForElement("PUBLIC", "NOTES", "BODY", "body", WFObjectFactory.getPlan()));
      assertThrows(ModelException.class, () -> browser.createNewDataItemRefForElement("PUBLIC", "NOTES", "GONE", "gone", WFObjectFactory.getPlan()));
      browser.close();
    }
  }
}
