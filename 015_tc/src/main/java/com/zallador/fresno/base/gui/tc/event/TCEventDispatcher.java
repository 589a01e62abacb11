package com.zallador.fresno.base.gui.tc.event;

import com.zallador.fresno.base.gui.tc.TCApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dispatches a user event.
 * 
 */

public class TCEventDispatcher {
	/** The listener */
	private Object _theTarget;

	/** The listener class */
	private Class _theTargetClass;

	/** Parameter classes */
	private static final Class[] _paramClasses = {
			TCEventDispatcher._awtEventClass == null
					? (TCEventDispatcher._awtEventClass = classForName("java.awt.AWTEvent"))
					: TCEventDispatcher._awtEventClass
	};


	/** The listener method */
	private Method _method;

	/** The listener method accepts an event? */
	private boolean _isParamEvent;

	/**
	 * Creates a new event dispatcher.  The listener method takes
	 * no parameters.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCEventDispatcher(Object target, String methodName) throws NoSuchMethodException {
		this(target, methodName, false);
	}

	/**
	 * Creates a new event dispatcher.
	 * 
	 * @param target the listener
	 * @param methodName the listener method
	 * @param isParamEvent the listener method accepts an AWT event?
	 * @throws NoSuchMethodException if the listener has no such public method
	 */
	public TCEventDispatcher(Object target, String methodName, boolean isParamEvent) throws NoSuchMethodException {
		this._theTarget = target;
		// A null target throws NullPointerException here.
		this._theTargetClass = target.getClass();
		this._isParamEvent = isParamEvent;

		// getMethod finds only public methods, inherited ones included, and needs an exact
		// parameter match. With isParamEvent the method must declare one java.awt.AWTEvent
		// parameter, not a subclass of it.
		_method = _theTargetClass.getMethod(methodName, _isParamEvent ? _paramClasses : new Class[0]);
	}

	/**
	 * Fires an event to the receiver.
	 * 
	 */
	protected void dispatch(Object[] obj) {
		// An exception thrown by the listener does not reach the caller; it is traced at level 5
		// along with the class and the method.
		try {
			// Without isParamEvent the supplied array is ignored and the method is called with no
			// arguments.
			_method.invoke(_theTarget, _isParamEvent ? obj : new Object[0]);
		} catch (IllegalAccessException iae) {
			TCApp.getApp().getTracer().traceString(5, iae.toString());
		}
		catch (IllegalArgumentException iae) {
			TCApp.getApp().getTracer().traceString(5, iae.toString());
		}
		catch (InvocationTargetException ite) {
			TCApp.getApp().getTracer().traceString(5, 
				"TCEventDispatcher.dispatch " + ite);
			Throwable ex = ite.getTargetException();
			TCApp.getApp().getTracer().traceString(5, 
				"Target exception: " + ex);
			TCApp.getApp().getTracer().traceString(5,
				"Class:  " + _theTargetClass.getName() + "   Method: " + _method);
		}
	}

	/**
	 * A missing class becomes NoClassDefFoundError, rethrown unchecked so that a static
	 * initializer can call this.
	 */
	static Class classForName(String className) {
		try {
			try {
				return Class.forName(className);
			} 
			catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * Rethrows any throwable without declaring it; because the cast is unchecked, nothing is
	 * wrapped.
	 */
	private static <T extends Throwable>RuntimeException sneakyThrow(Throwable t) 
              throws T {
    throw (T)t;
	}
	/**
	 * Set by the _paramClasses initializer. The field has no initializer of its own, so that value
	 * is kept.
	 */
	static Class _awtEventClass;
}
