/*
 * Receives a remote shutdown notice and ends the client. shutdown hands the work to a new thread
 * and returns, so the remote call does not wait on the modal message, which holds that thread
 * until it is dismissed and System.exit(1) runs.
 */
package com.zallador.fresno.base.gui.tc.login;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.security.rmi.SecureUnicastRemoteObject;
import com.zallador.fresno.base.uis.login.UISShutdownListener;

import java.rmi.RemoteException;

import javax.swing.JOptionPane;

public class TCShutdownListenerImpl 
	extends SecureUnicastRemoteObject
	implements UISShutdownListener {

	public TCShutdownListenerImpl() throws RemoteException {
	}
	
	/** Notifies the user on a separate thread and exits the application. */
	public void shutdown() throws RemoteException {
		ShutDownThread shutdown = new ShutDownThread();
		shutdown.start();
	}
	
	private void cleanup() {
		// show prompt panel
		TCFrame frame = TCApp.getApp().getFrame();
		TCApp.getApp();
		JOptionPane.showMessageDialog(frame, TCApp.getResourceManager().getString("Server.ShutDown.Msg"));
		System.exit(1);
	}
	
	private class ShutDownThread extends Thread {
		public ShutDownThread() { }
		public void run() {
			cleanup();
		}
	}

}
