package com.belnonex.iflow.common.server.privatedata;

import java.io.Serializable;

/**
 * Marker interface for serializable private data objects.
 */
public interface PrivateData extends Serializable {
}
