package com.zallador.xbridge.infrastructure;

import java.rmi.Remote;

/**
 * Remote interface of a component: the {@link Component} methods, reachable through RMI.
 */
public interface ComponentRemote extends Remote, Component {
}
