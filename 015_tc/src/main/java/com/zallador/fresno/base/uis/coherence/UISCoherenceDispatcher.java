package com.zallador.fresno.base.uis.coherence;

/**
 * Receives the coherence commands that keep a client's views in step with the server's elements.
 */
public interface UISCoherenceDispatcher {
    void add(UISAddCommand command);

    void delete(UISDeleteCommand command);

    void rename(UISRenameCommand command);

    void reload(UISReloadCommand command);

    void update(UISUpdateCommand command);

    void showInfo(UISShowInfoCommand command);
}
