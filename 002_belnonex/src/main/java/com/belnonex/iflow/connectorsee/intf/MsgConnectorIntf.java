/*
 * Contract for handing one received JMS message to a handler.
 */
package com.belnonex.iflow.connectorsee.intf;

import javax.jms.Message;

public interface MsgConnectorIntf {
    public void handleEvent(Message message);
}
