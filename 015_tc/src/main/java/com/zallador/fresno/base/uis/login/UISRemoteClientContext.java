package com.zallador.fresno.base.uis.login;

import java.io.Serializable;

/**
 * What the server keeps of a logged-in client: where to tell it of a shutdown.
 */
public interface UISRemoteClientContext extends Serializable {
    UISShutdownListener getShutdownListener();
}
