package com.zallador.xbridge.tamino;

/**
 * The table of XML store connections a message keeps while it is processed.
 */
public interface INOConnection {
}
