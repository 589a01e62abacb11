package com.zallador.xbridge.exceptions;

//===========================================================================
/**
 * An exception that stands in for a <code>RemoteException</code>, optionally
 * carrying a detail <code>Throwable</code>.
 * 
 */
public class SimulateRemoteException extends Exception {
	public Throwable detail = null;

	public SimulateRemoteException() {
		super();
	}

	public SimulateRemoteException(String s) {
		super(s);
	}

	public SimulateRemoteException(String s, Throwable detail) {
		super(s);
		// Kept only in the public detail field and not passed to super, so getCause() returns null
		// for this exception.
		this.detail = detail;
	}
}
