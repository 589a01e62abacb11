package com.zallador.xbridge.tamino;

import java.util.Hashtable;

/**
 * Connection table of a message, keyed by store name.
 */
public class INOConnectionImpl extends Hashtable implements INOConnection {
}
