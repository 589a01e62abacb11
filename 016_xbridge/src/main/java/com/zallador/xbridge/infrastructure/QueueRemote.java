/*
 * Combines the DispatcherRemote contract with the Queue operations in one interface.
 */
package com.zallador.xbridge.infrastructure;

interface QueueRemote extends DispatcherRemote, Queue {
}
