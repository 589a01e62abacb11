package com.zallador.xbridge.infrastructure;

/**
 * Interface implemented by <code>DispatcherImpl</code> for remote access
 */
interface DispatcherRemote extends ComponentRemote, Dispatcher {}
