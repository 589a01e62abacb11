package com.zallador.xbridge.persistence;

/**
 * Constants shared by the classes that persist message state.
 */
public interface PersistenceConstants {
}
