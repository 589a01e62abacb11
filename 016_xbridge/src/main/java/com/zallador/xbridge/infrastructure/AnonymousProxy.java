package com.zallador.xbridge.infrastructure;

/**
 * This interface is a marker used for defining to the invocation handler that
 * the partner RMI class is an anonymous RMI object.
 * 
 */
public interface AnonymousProxy {
}
