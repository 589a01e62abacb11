package com.zallador.xbridge.infrastructure;

import java.rmi.Remote;

/**
 * Remote object that accepts the response to an asynchronous request.
 */
public interface QueueReaderRemote extends Remote, QueueReader {

}
