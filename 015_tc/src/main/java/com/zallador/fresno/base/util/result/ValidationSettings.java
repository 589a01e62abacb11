/*
 * Mutable report options for a validity check: verbosity, and whether warnings and infos are
 * shown. A new instance shows warnings but not infos and is not verbose; errors have no switch.
 */
package com.zallador.fresno.base.util.result;

import java.io.Serializable;

/**
 * What a validity check reports besides errors.
 */
public class ValidationSettings implements Serializable {
    private boolean _verbose;
    private boolean _showWarnings = true;
    private boolean _showInfos;

    public boolean getVerbose() {
        return _verbose;
    }

    public void setVerbose(boolean verbose) {
        _verbose = verbose;
    }

    public boolean getShowWarnings() {
        return _showWarnings;
    }

    public void setShowWarnings(boolean showWarnings) {
        _showWarnings = showWarnings;
    }

    public boolean getShowInfos() {
        return _showInfos;
    }

    public void setShowInfos(boolean showInfos) {
        _showInfos = showInfos;
    }
}
