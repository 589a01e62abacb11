package com.belnonex.iflow.model.workflow;

/**
 * This interface provides high level methods to control the runtime debugger
 *
 */
public interface Debugger {

    /**
     * The Debugger is in a normal Mode.
     */
        public static int STATE_NORMAL                    = 0;

        /**
         * The Debugger is currently suspended at the beginning
         */
        public static int STATE_SUSPENDED_AT_BEGINNING    = 1;

        /**
         * The Debugger is currently in async activity wait condition.
         */
        public static int STATE_WAITING                   = 10;

        /**
       * The Debugger is currently in normal mode
       */
      public static int MODE_NORMAL                     = 0;

      /**
       * The Debugger is currently in step over mode
       */
      public static int MODE_STEP_OVER                  = 1;
}
