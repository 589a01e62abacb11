package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An action that can be associated with
 * a JComponent to take a specific default action based on class and
 * method respectively.  This action should be used only if there is not
 * specific desired action.
 *
 */
public class TCDefaultAction extends TCAbstractAction {

    /** A reference to the class to be acted on */
    private Class _actionClass;
    /** A reference to the method that will act */
    private String _actionMethod;
    /** The instance of the class under the direction
     * of the given method */
    private Object _methodTargetInstance;

    /**
     * Constructor for use where there is an empty constructor for the
     * Action class and method pair given.
     * @param actionClass The class the action will take place on
     * @param actionMethod The method which will act on the given class. The
     * method must be a public, method with no parameters or the action
     * will fail.
     */
    public TCDefaultAction(Class actionClass, String actionMethod) {
        _actionClass = actionClass;
        _actionMethod = actionMethod;
    }

    /**
     * Default action's actionPerformed event.  It instantiates, if necessary,
     * an instance of the class given, and performs the given method
     * on the class.
     * @param e The instance of the action event
     */
    public void actionPerformed(ActionEvent e) {

    	/* Bailing out action if we have no class to perform the action on */
		if(_actionClass == null) {
            TCApp.getApp().getTracer().traceString(5,
                "Action Class is null inside TCDefaultAction.actionPerformed: ");
            return;
        }

        /* Bailing out action if there is no empty constructor */
        try {
	        // Only checks that a public no-argument constructor exists. The result is discarded,
	        // so a class without one is traced and the action ends before any instance is made.
	        _actionClass.getConstructor();
        } catch (NoSuchMethodException nsme) {
            TCApp.getApp().getTracer().traceString(5,
                "Error.  There is no empty constructor for the class: " + _actionClass);
            return;
        }

        try {
            /* If default of no method given... */
            if (_actionMethod == null) {
                // With no method name, creating an instance is the whole action. A new instance is
                // made on every firing and is not kept in _methodTargetInstance.
                _actionClass.newInstance();
                return;
            }
            /* Pull the method out of the action class */
            Method method = _actionClass.getMethod(_actionMethod);

            /*      If necessary, use the class constructor */
            if (_methodTargetInstance == null) {
                // Created on the first firing that names a method and reused afterwards, so later
                // firings invoke the method on the same object.
                _methodTargetInstance = _actionClass.newInstance();
            }

            /* If still null, give up */
            if (_methodTargetInstance == null) {
                TCApp.getApp().getTracer().traceString(5,
                    "The ActionClass: "+ _actionClass +
                    " cannot be instantiated using "+
                    "an empty default constructor.");
                return;
            }

            // Invoked with no arguments. getMethod above finds only a public method with an empty
            // parameter list; any other signature ends in the NoSuchMethodException trace.
            method.invoke(_methodTargetInstance);
        } catch (IllegalAccessException iae) {
            TCApp.getApp().getTracer().traceString(5,
                "TCDefaultAction: Illegal Access Exception: " +
                iae.getLocalizedMessage());
        } catch (NoSuchMethodException exc) {
        	TCApp.getApp().getTracer().traceString(5,
                "TCDefaultAction: No Such Method exception: " +
        	         exc.getLocalizedMessage());
        } catch (InstantiationException ie) {
			TCApp.getApp().getTracer().traceString(5,
                "TCDefaultAction: Method instantiation exception: " +
        	         ie.getLocalizedMessage());
        } catch (InvocationTargetException te) {
            // Exceptions thrown by the invoked method arrive wrapped here. Like every failure
            // above, they are only traced at level 5 and never rethrown.
            TCApp.getApp().getTracer().traceString(5,
                "TCDefaultAction: Invocation Target Exception: " +
                te.getLocalizedMessage());
        }
    }
}
