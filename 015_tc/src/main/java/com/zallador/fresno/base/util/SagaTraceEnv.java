package com.zallador.fresno.base.util;

import java.util.Vector;

/**
 * Trace environment: the severity levels a user can choose as a filter.
 */
public class SagaTraceEnv {
    private static final String[] LEVEL_NAMES = { "Error", "Warning", "Info", "Verbose", "Debug" };

    /**
     * Converts between filter levels and their names.
     */
    public static class SagaTraceEnvConverter {
        /** Names of levels 1, 2, ... in that order, so level <code>i</code> is at index i - 1. */
        public static Vector getAllUserFilterSeverityLevelNamesInOrder() {
            Vector names = new Vector();
            for (int i = 0; i < LEVEL_NAMES.length; i++) {
                names.addElement(LEVEL_NAMES[i]);
            }
            return names;
        }
    }
}
