package com.belnonex.iflow.model.util;

/** Exception thrown when a catastrophic error in the program logic
     * occurs. It is supposed to signal that an invariant of a class has been broken,
     * not that a normal error condition occured. Normal error conditions are dealt with
     * by a ModelException, which is thrown. */
    public class ProgramLogicError extends ModelException {
        /**
         * Always uses code 0, with the explanation stored as parameter 0.
         */
        public ProgramLogicError(String explanation) {
			super(0);
			setParam(0, explanation);
        }
    }
