/*
 * Lets connector clients log out through connectorLogout, which delegates to the inherited logout.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

public class ConnectorUserAgentImpl extends UserAgentImpl {

    public void connectorLogout() throws ServerOperationFailed {
        super.logout();
    }

}
