/*
 * Sends trace messages to a local tracer and to a remote tracer fetched from the app model's
 * plugin. Local traces are also shown in the app model's result manager. A message goes out when
 * the tracer's level is at least the message's errorLevel, so lower numbers are more severe.
 * Message keys are looked up in the resource bundle first and then in the parent bundle. The
 * remote tracer and the result manager are fetched only when first needed and then kept; while
 * either is unavailable, each trace call tries to fetch it again.
 */
package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.gui.tc.model.TCAppModel;
import com.zallador.fresno.base.gui.tc.model.TCResultManager;
import com.zallador.fresno.base.uis.UISPlugin;
import com.zallador.fresno.base.uis.login.UISPermissionException;
import com.zallador.fresno.base.util.CommonTracer;
import com.zallador.fresno.base.util.LocalizableString;
import com.zallador.fresno.base.util.RemoteTracer;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.Tracer;
import com.zallador.fresno.base.util.result.Result;
import com.zallador.fresno.base.util.result.ValidationResult;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.MissingResourceException;

public class TCClientTracer implements Tracer {    
	private String _resourceBundle;
	private String _parentResourceBundle = null;
	private Tracer _localTracer = null;
	private RemoteTracer _remoteTracer = null;
	private TCResultManager _resultManager = null;


	/**
	 * Gets the local tracer from CommonTracer under this class's name. No parent bundle is set, so
	 * a key missing from the bundle becomes "MISSING: key".
	 */
	public TCClientTracer(String bundle)  {
		_localTracer = CommonTracer.getTracer(TCClientTracer.class.getName(),bundle);
		_resourceBundle = bundle;
	}

		
	/**
	 * Uses the given tracer as the local tracer instead of getting one from CommonTracer.
	 */
	public TCClientTracer(String bundle, Tracer tr)  {
		_localTracer = tr;
		_resourceBundle = bundle;
	}

	public TCClientTracer(String bundle, String outputFile)  {
		_localTracer = CommonTracer.getTracer(TCClientTracer.class.getName(), bundle);
		_resourceBundle = bundle;
	}

	/**
	 * Keeps the parent bundle so getMessage can look there when a key is missing from the main
	 * bundle.
	 */
	public TCClientTracer(String bundle, String parentBundle, String outputFile)  {
		_localTracer = CommonTracer.getTracer(TCClientTracer.class.getName(), bundle, parentBundle);
		_resourceBundle = bundle;
		_parentResourceBundle = parentBundle;
	}

	public TCClientTracer(String bundle, String parentBundle, boolean nofile)  {
		_localTracer = CommonTracer.getTracer(TCClientTracer.class.getName(), bundle, parentBundle);
		_resourceBundle = bundle;
		_parentResourceBundle = parentBundle;
	}

	

	public void fatal(LocalizableString message) {
	}

	public void fatal(String resourceKey) {
	}

	public void fatal(String resourceKey, Object[] params) {
	}

	public void fatal(LocalizableString message, Throwable rootCause) {
	}

	public void fatal(String resourceKey, Throwable rootCause) {
	}

	public void fatal(String resourceKey, Object[] params, Throwable rootCause) {
	}

	public void error(LocalizableString message) {
	}

	public void error(String resourceKey) {
	}

	public void error(String resourceKey, Object[] params) {
	}

	public void error(LocalizableString message, Throwable rootCause) {
	}

	public void error(String resourceKey, Throwable rootCause) {
	}

	public void error(String resourceKey, Object[] params, Throwable rootCause) {
	}

	public void warn(LocalizableString message) {
	}

	public void warn(String resourceKey) {
	}

	public void warn(String resourceKey, Object[] params) {
	}

	public void warn(LocalizableString message, Throwable rootCause) {
	}

	public void warn(String resourceKey, Throwable rootCause) {
	}

	public void warn(String resourceKey, Object[] params, Throwable rootCause) {
	}

	public void info(LocalizableString message) {
	}

	public void info(String resourceKey) {
	}

	public void info(String resourceKey, Object[] params) {
	}

	public void info(LocalizableString message, Throwable rootCause) {
	}

	public void info(String resourceKey, Throwable rootCause) {
	}

	public void info(String resourceKey, Object[] params, Throwable rootCause) {
	}

	public void debug(LocalizableString message) {
	}

	public void debug(String traceString) {
	}

	public void debug(LocalizableString message, Throwable rootCause) {
	}

	public void debug(String traceString, Throwable rootCause) {		
	}

	/**
	 * Passes the bundle name of the localizable string to the remote tracer. The text shown in the
	 * result manager is still looked up in _resourceBundle by getMessage.
	 */
	public void trace(int errorLevel, LocalizableString localizableString) {
		trace(errorLevel, 
				localizableString.getResourceKey(),
				localizableString.getParameters(),
				localizableString.getResourceBundleName());
	}
	
	public void trace(int errorLevel, String key) {
		// Both level checks read the local tracer's level. For example, with level 3, an
		// errorLevel of 1 is sent to both sides and an errorLevel of 5 is dropped by both.
		int localLogLevelFilter = _localTracer.getLevel();
		int remoteLogLevelFilter = _localTracer.getLevel();
			
		if (localLogLevelFilter >= errorLevel) {
			_localTracer.trace(errorLevel, key);
			// The result manager gets the looked-up text rather than the raw key.
			traceResults(getMessage(key), errorLevel);
		}
		if (remoteLogLevelFilter >= errorLevel) {
			// If the lookup fails, _remoteTracer stays null and the next call tries again.
			if (_remoteTracer == null)
				getRemoteTracer();
			if (_remoteTracer != null) {
				try {
					// Sends the bundle name with the key so the remote side can look the key up
					// itself.
					_remoteTracer.trace(_resourceBundle, errorLevel, key);
				} catch (RemoteException e) { 
					// fail quietly, trace events should not impact the operation of the system.
				}
			}
		}
	}

	public void trace(int errorLevel, String key, Object[] params) {
		trace(errorLevel,key,params,_resourceBundle);
	}

	/**
	 * Shared by the public params overload, which passes _resourceBundle, and by the
	 * LocalizableString overload, which passes its own bundle.
	 */
	private void trace(int errorLevel, String key, Object[] params, String resourceBundle) {
		int localLogLevelFilter = _localTracer.getLevel();
		int remoteLogLevelFilter = _localTracer.getLevel();
			
		if (localLogLevelFilter >= errorLevel) {
			_localTracer.trace(errorLevel, key, params);
			traceResults(getMessage(key, params), errorLevel);
		}
		if (remoteLogLevelFilter >= errorLevel) {
			if (_remoteTracer == null)
				getRemoteTracer();
			if (_remoteTracer != null) {
				try {
					_remoteTracer.trace(resourceBundle, errorLevel, key, params);
				} catch (RemoteException e) { 
					// fail quietly, trace events should not impact the operation of the system.
				}
			}
		}
	}

	public void trace(int errorLevel, String key, String[] parameters) {
		// The cast to Object[] selects the params overload, so this method does not call itself.
		trace(errorLevel, key, (Object[])parameters);
	}

	public void trace(int errorLevel, LocalizableString localizableString, Throwable rootCause) {			
	}

	public void trace(int errorLevel, String key, Throwable rootCause) {			
	}

	public void trace(int errorLevel, String key, Object[] params, Throwable rootCause) {			
	}

	/**
	 * Sends the text as given, with no bundle lookup, to the local tracer, the result manager and
	 * the remote tracer.
	 */
	public void traceString(int errorLevel, String entry) {
		int localLogLevelFilter = _localTracer.getLevel();
		int remoteLogLevelFilter = _localTracer.getLevel();
			
		if (localLogLevelFilter >= errorLevel) {
			_localTracer.traceString(errorLevel, entry);
			traceResults(entry, errorLevel);
		}
		if (remoteLogLevelFilter >= errorLevel) {
			if (_remoteTracer == null)
				getRemoteTracer();
			if (_remoteTracer != null) {
				try {
					_remoteTracer.traceString(errorLevel, entry);
				} catch (RemoteException e) { 
					// fail quietly, trace events should not impact the operation of the system.
				}
			}
		}
	}

	public void traceString(int errorLevel, String entry, Throwable rootCause) {
	}

	public int getLevel() {
		// Both readings come from the local tracer, so the result is the local tracer's level.
		int localLogLevelFilter = _localTracer.getLevel();
		int remoteLogLevelFilter = _localTracer.getLevel();
			
		return (localLogLevelFilter > remoteLogLevelFilter) ? localLogLevelFilter : remoteLogLevelFilter;
	}

	public void setLevel(int level) {
		// Because every level check in this class reads the local tracer, this level also decides
		// what is sent remotely.
		_localTracer.setLevel(level);
	}
	
	//
	//	exposing the trace messages to the result manager.
	//
	private void traceResults(String message, int errorLevel){
		// The result manager stays null until an app model exists; once found, it is kept.
		if(null == _resultManager) {
			TCAppModel model = TCApp.getAppModel(); 
			if(null != model) { 
				_resultManager = model.getResultManager();
			}
		}
		if(null != _resultManager){
			// Levels below 4 become one validation result; 4 and above are shown as a plain
			// message. For example, level 2 shows a WARNING result, level 3 shows INFO, and level
			// 5 calls showMessage.
			if(errorLevel < 4){
				Result[] results = { new ValidationResult(message, 
						  									new Object(),	
						  									mapLevelToValidationType(errorLevel)) };
				_resultManager.showResults(results);
			}
			else{
				_resultManager.showMessage(message);
			}
			
				
		}
	}
	
	/**
	 * 0 and 1 map to ERROR and 2 maps to WARNING. Every other value, negatives included, maps to
	 * INFO.
	 */
	private int mapLevelToValidationType(int level){
		switch (level){
			case 0:
			case 1: return ValidationResult.ERROR;
			case 2: return ValidationResult.WARNING;
			default : return ValidationResult.INFO;
				 
					
		}
	}
	
	// attempt to get the remote tracer through the plugin.
	private void getRemoteTracer() {
		// With no app model or no plugin, nothing is fetched. Permission and remote failures are
		// caught, leaving _remoteTracer null so remote sends are skipped.
		TCAppModel model = TCApp.getAppModel();
		if (model != null) {
			UISPlugin plugin = model.getPlugin();
			if (plugin != null) {
				try {
					_remoteTracer = plugin.getRemoteTrace();
				} catch (UISPermissionException e) { 
					// cannot get the remote tracer... all remote trace actions will be silently dropped
				} catch (RemoteException e) { 
					// cannot get the remote tracer... all remote trace actions will be silently dropped
				}
			}
		}
	}
	
	private String getMessage(String key) {
		return getMessage(key,(Object[]) null);
	}

	/**
	 * Builds a new ResourceManager on each call and formats with MessageFormat only when params
	 * are given. For example, key "A.B" missing from the bundle and with no parent set returns
	 * "MISSING: A.B"; with a parent set, the parent's text is used.
	 */
	private String getMessage(String key, Object[] parms) {
		String msg = null;
		String fullmsg = null;

		try {
			ResourceManager resourceManager = new ResourceManager(_resourceBundle);
			msg = resourceManager.getString(key);
			if (parms != null) {
				msg = MessageFormat.format(msg, parms);
			}
			fullmsg = msg;
		} catch (MissingResourceException ex) {
			// Only a MissingResourceException from the main bundle leads to the parent lookup.
			if (_parentResourceBundle != null) {
				try {
					ResourceManager resourceManager = new ResourceManager(_parentResourceBundle);
					msg = resourceManager.getString(key);
					if (parms != null) {
						msg = MessageFormat.format(msg, parms);
					}
					fullmsg = msg;
				} catch (MissingResourceException e) {
					fullmsg = "MISSING: " + key;
				}
			}
			else {
				fullmsg = "MISSING: " + key;
			}			
		} 
		return fullmsg;
	}
}
