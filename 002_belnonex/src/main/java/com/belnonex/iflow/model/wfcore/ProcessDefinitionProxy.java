package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.dataobjects.ProcessDefinitionStateValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Client-side proxy for one process definition, cached per id and client context. It loads the
 * struct lazily, edits it locally in edit mode, sends changes on commit, and receives change
 * notifications as an SQNtfxListener.
 */
public class ProcessDefinitionProxy
implements SQNtfxListener
{

	/** Sychronizer object to coordinate session locks **/
	public Object getSynchronizer() {
		// All proxies of one user agent share its synchronizer, so their methods serialize on one
		// lock. Proxies without a user agent (brand new or archived) lock on themselves until
		// setWFSession attaches one.
		if (userAgentProxy != null) {
			return userAgentProxy.getSynchronizer();
		}
		else{
			return this;
		}
	}


	/**
	 * Changes only when comboCommit switches a private copy to its renamed id.
	 */
	private long pdid;

	/**
	 * Compared by identity, not with equals, in checkSameContext.
	 */
	private String context;

	/** The structure filled with the data if it has been fetched from the
	 *  ServerSql; null otherwise.
	 * <br>After the filled structure is first used, it may be set to null memory
	 *  management, but two copies of the same Process Definition have to be
	 *  kept consistent.
	 */
	private ProcessDefinitionStruct pdStruct;
	/**
	 * editMode gates every modifying call (20016 otherwise). modified is a sticky flag set by
	 * those calls; isModified, commit and cancel also recompute it against lastSavedPds. brandNew
	 * marks a definition not yet created on the server.
	 */
	private boolean editMode, modified, brandNew;
	/**
	 * Maps pre-rename ids to their replacements; filled by getNewId and by
	 * addActivityTimerDefinition for re-added timers. comboCommit sends it as timerIdMap; it is
	 * never cleared.
	 */
	private Hashtable oldToNewIdMap;
	/**
	 * Ids of activity timers deleted during this edit; created lazily and reset only by
	 * comboCommit.
	 */
	private List deletedActTimerDefIdList;
	/** The userAgentProxy is a reference to the client side user agent proxy.
	 *  It is needed because functions for the process definition, to
	 *  save the data, or change the edit mode are executed in the contet
	 *  of the owning user. */
	private UserAgentProxy userAgentProxy;

	/**
	 * Chain built by PlanEventMulticaster; null while no listener is registered.
	 */
	private PlanListener _listeners;

	/**
	 * properties for checking ifa plan has been changed
	 */
	private ProcessDefinitionStruct lastSavedPds;


	/*---------------------------------------------------------------------------------
	 *  Private construction - to make sure that instances can only be created within
	 * the package.
	 *---------------------------------------------------------------------------------
	 */

	/** Simple constructor; will only store the user agent proxy and the id. */
	private ProcessDefinitionProxy(long processDefinitionId,
								   UserAgentProxy userAgent,
								   String clientContext)
	throws Exception {
		// Nothing is read from the server here; the struct is loaded on first access through
		// fetchFromServer.
		Log.println(2,
				"ProcessDefinitionProxy(" +
				processDefinitionId + ", userAgent, " +
				clientContext + "): Inside Constructor");

		pdid = processDefinitionId;
		userAgentProxy = userAgent;
		context = clientContext;
		/* Structure is empty - will be fetched from the server sql
		 * when first someone tries to do something by calling the
		 * fetch... function.
		 */
		pdStruct = null;
		editMode = false;
		modified = false;
		setBrandNew(false);
		oldToNewIdMap = new Hashtable();
	}

	/**
	 * Copy used by makePrivateProxy. The struct is cloned so edits do not reach the source, and
	 * set to state 2, the state isPrivate tests. The copy starts in edit mode as brand new and
	 * keeps the source's ids until comboCommit renames them. Requires the source struct to be
	 * loaded.
	 */
	private ProcessDefinitionProxy(ProcessDefinitionProxy nonPrivateCopy)
	throws Exception {
		Log.println(2,
				"ProcessDefinitionProxy(nonPrivateCopy): Inside Constructor");
		userAgentProxy = nonPrivateCopy.userAgentProxy;
		context = nonPrivateCopy.context;
		editMode = true;
		modified = false;
		setBrandNew(true);
		oldToNewIdMap = new Hashtable();
		pdStruct = nonPrivateCopy.pdStruct.cloneStruct();
		pdStruct.state = 2;
		pdid = pdStruct.processDefinitionId;
	}

	/** Make a proxy just from a structure; this is used to process archived processes.  */
	private ProcessDefinitionProxy(ProcessDefinitionStruct pds)
	throws Exception {
		// The struct is kept by reference. Without a user agent the proxy has no server access
		// until setWFSession; brandNew lets saveBrandNew accept it.
		Log.println(2,
				"ProcessDefinitionProxy(pds): Inside Constructor");
		userAgentProxy = null;
		context = null;
		editMode = false;
		modified = false;
		setBrandNew(true);
		pdStruct = pds;
		pdid = pds.processDefinitionId;
		oldToNewIdMap = new Hashtable();
	}

	/** Constructor used by makeNew; it is like "constructor + edit"
	 */
	private ProcessDefinitionProxy(ProcessDefinitionStruct newStruct,
								   UserAgentProxy userAgent,
								   String clientContext)
	throws Exception {
		// pdid is read only after changeDefinitionIds, so it holds the id the struct carries after
		// renaming. The passed struct is changed in place. updateTriggers must come after the
		// renaming since it copies the struct's current ids into the triggers.
		Log.println(2,
				"ProcessDefinitionProxy(newStruct, userAgent, " +
				clientContext + "): Inside Constructor");
		userAgentProxy = userAgent;
		context = clientContext;
		editMode = true;
		modified = true;
		setBrandNew(true);
		oldToNewIdMap = new Hashtable();
		pdStruct = newStruct;
		ProcessDefinitionStructHelper.changeDefinitionIds(pdStruct, this);
		updateTriggers(pdStruct);
		pdid = pdStruct.processDefinitionId;
	}


	public String getContext(){
		return context;
	}


	/*---------------------------------------------------------------------------------
	 *  Package interface functions to be used by the proxy objects, not by applications
	 *---------------------------------------------------------------------------------
	 */

	/** Fetches from the server an id for the subprocess with name subProcessName.
	 */
	public long getSubPlanID(long subPlanId, String subProcessName, ProcessDefinitionStruct parentPds)
	throws Exception {
		// this is a convenience function, so no change of security
		synchronized(getSynchronizer()) {
			return userAgentProxy.getSubPlanID(subPlanId,subProcessName, parentPds);
		} // END synchronized(getSynchronizer())
	}

	/** Fetches an id from the server, to be used for an element inside
	 *  this process definition.
	 *  This function is wide open to errors, make sure that you know what
	 *  you are doing. The private attributes of this object may be corrupted
	 *  by your code. In other words, only call it if you know that this
	 *  ProcessDefinitionProxy object is private.
	 */
	public long getUniqueId()
	throws Exception {
		Log.println(2, "ProcessDefinitionProxy.getUniqueId(): Started");
		UserAgentProxy uaProxy;
		// this is a convenience function, so no change of security
		synchronized(getSynchronizer()) {
			// Only reading the reference needs the lock; the id request below runs outside it, and
			// a null user agent is passed through.
			uaProxy = userAgentProxy;
		} // END synchronized(getSynchronizer())
		Log.println(2, "ProcessDefinitionProxy.getUniqueId(): Completed");
		return IdManager.instance().getUniqueId(uaProxy);
	}

	/** Given the oldId of an Activity Definition Struct, TriggerDef or any other
	 *  element of the process definition who has to be renamed, it will
	 *  associate a new id.
	 *  If oldId is new, a new id will be fetched, or else the same id used
	 *  previously will be returned.
	 */
	public long getNewId(long oldId)
	throws Exception {
		// this is a convenience function, so no change of security
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.getNewId(" +
					oldId + "): Started");
			// Memoized per proxy: the first call for an old id fetches a fresh id, later calls
			// return the same one, so every reference to that old id is renamed alike. E.g.
			// getNewId(5) gives 901 now and 901 again later.
			Long key = new Long(oldId);
			Long result = (Long) oldToNewIdMap.get(key);
			if (result == null) {
				result = new Long(getUniqueId());
				oldToNewIdMap.put(key, result);
			}
			Log.println(2, "ProcessDefinitionProxy.getNewId(): Completed");
			return result.longValue();
		} // END synchronized(getSynchronizer())
	}

	/** This function will provide the ProcessDefinitionProxy object from the
	 *  cache if there is one, else will make a new one, add it to the cache
	 *  and return it.
	 *  All necessary checks should have been done before calling it.
	 */
	public static ProcessDefinitionProxy getProxy(long processDefinitionId,
			UserAgentProxy userAgentProxy,
			String clientContext,
			Object sessionSynchronizer)
	throws ServerOperationFailed {
		// Both factory paths take the session lock before the class-wide SessionSynchronizer lock;
		// keeping this order the same everywhere avoids lock-order deadlocks between the two.
		synchronized(sessionSynchronizer) {
			synchronized (SessionSynchronizer.class) {
				return getProxyS(processDefinitionId, userAgentProxy, clientContext);
			}
		}
	}

	private static ProcessDefinitionProxy getProxyS(long processDefinitionId,
			UserAgentProxy userAgentProxy,
			String clientContext)
	throws ServerOperationFailed {
		Log.println(2,
				"ProcessDefinitionProxy.getProxy(" +
				processDefinitionId + ", "+ clientContext + "): Started");
		try {
			// The cache is keyed by id and client context, so one definition gets one proxy per
			// context.
			ProcessDefinitionProxy proxy =
				pdProxyCache().lookup(processDefinitionId, clientContext);
			if (null == proxy) {
				proxy = new ProcessDefinitionProxy(processDefinitionId,
						userAgentProxy,
						clientContext);
				// The proxy is registered as listener before its struct is loaded and before it
				// enters the cache. If loading fails the error is wrapped as 18815 and nothing is
				// cached.
				WFSessionImpl wfs = userAgentProxy.getWFSession();
				wfs.getServer().registerSQListener(processDefinitionId, proxy);
				// The struct passes through setProcDefStruct, so a definition outside the user's
				// security constraint fails here.
				try {
					proxy.setProcDefStruct(proxy.getAllDetails(null));
				} catch (Exception e) {
					wfs.getServer().unRegisterSQListener(processDefinitionId, proxy);
					throw e;
				}
				pdProxyCache().addOrReplace(processDefinitionId, clientContext, proxy);
			} else {
				// A cached proxy is returned only for the same wrapped user agent and the same
				// context instance; anything else fails with 18822.
				proxy.checkSameContext(userAgentProxy, clientContext);
			}
			Log.println(2, "ProcessDefinitionProxy.getProxy(): Completed");
			return proxy;
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(18815, e);
			Log.println(0, "ProcessDefinitionProxy.getProxy: " + sof);
			throw sof;
		}
	}

	/* This method is used to make a new proxy for new Plan
	 * @param newStruct
	 * @param userAgent
	 * @param clientContext
	 * @param s
	 */
	public static ProcessDefinitionProxy makeNew(ProcessDefinitionStruct newStruct,
			UserAgentProxy userAgent,
			String clientContext,
			SessionSynchronizer s)
	throws RemoteException, ServerOperationFailed {
		synchronized(s) {
			synchronized (SessionSynchronizer.class) {
				return makeNewS(newStruct, userAgent, clientContext);
			}
		}
	}

	private static ProcessDefinitionProxy makeNewS(ProcessDefinitionStruct newStruct,
			UserAgentProxy userAgent,
			String clientContext)
	throws RemoteException, ServerOperationFailed {
		Log.println(2,
				"ProcessDefinitionProxy.makeNew(" +
				clientContext + "): Started");
		try {
			ProcessDefinitionProxy newProxy =
				new ProcessDefinitionProxy(newStruct,
						userAgent,
						clientContext);
			WFSessionImpl wfs = userAgent.getWFSession();
			// The constructor has already renamed the ids, so the proxy is registered and cached
			// under the new id, not the one newStruct arrived with.
			wfs.getServer().registerSQListener(newProxy.pdid, newProxy);
			pdProxyCache().addOrReplace(newProxy.pdStruct.processDefinitionId, clientContext, newProxy);

			Log.println(2, "ProcessDefinitionProxy.makeNew(): Completed");
			return newProxy;
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10400, e);
			Log.println(0, "ProcessDefinitionProxy.makeNew: " + sof);
			throw sof;
		}
	}

	/** This method is used to make a new proxy for new Plan
	 */
	public synchronized static ProcessDefinitionProxy makeBrandNew()
	throws RemoteException, ServerOperationFailed {
		// Static synchronized, so it locks ProcessDefinitionProxy.class, not the session locks.
		Log.println(2,
				"ProcessDefinitionProxy.makeBrandNew(): Started");
		try {
			ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
			// The id is fetched without a user agent. The proxy is neither cached nor registered
			// as listener.
			pds.processDefinitionId = IdManager.instance().getUniqueId(null);
			Log.println(2, "ProcessDefinitionProxy.makeBrandNew(): Completed");
			return new ProcessDefinitionProxy(pds);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10400, e);
			Log.println(0, "ProcessDefinitionProxy.makeBrandNew: " + sof);
			throw sof;
		}
	}

	/** This method is used to make a new proxy for an archived process definition
	 */
	public synchronized static ProcessDefinitionProxy makeArchivedProcessDefinition(ProcessDefinitionStruct pds)
	throws RemoteException,ServerOperationFailed {
		// Neither cached nor registered as listener, so it receives no change notifications.
		Log.println(2,
				"ProcessDefinitionProxy.makeArchivedProcessDefinition(): Started");
		try {
			Log.println(2, "ProcessDefinitionProxy.makeArchivedProcessDefinition(): Completed");
			return new ProcessDefinitionProxy(pds);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10400, e);
			Log.println(0, "ProcessDefinitionProxy.makeArchivedProcessDefinition: " + sof);
			throw sof;
		}
	}

	/** Returns true if the process definition is in the private state.
	 *  Private definitions are used for a process which has
	 *  not yet been committed; their structure is private for the
	 *  process instance.
	 */
	public boolean isPrivate() {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.isPrivate(): Started");
			try {
				fetchFromServer();
			} catch (Exception e) {
				Log.println(0, "ProcessDefinitionProxy.isPrivate: " + e);
			}
			Log.println(2, "ProcessDefinitionProxy.isPrivate(): Completed");
			// State 2 is the value the private copy constructor sets.
			return (pdStruct.state == 2);
		} // END synchronized(getSynchronizer())
	}

	public ProcessDefinitionProxy makePrivateProxy()
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.makePrivateProxy(): Started");
			try {
				// A proxy that already is private is returned itself, so repeated calls do not
				// stack copies.
				if (pdStruct.state == 2) {
					Log.println(2, "ProcessDefinitionProxy.makePrivateProxy(): Completed");
					return this;
				}
				// The copy is registered as listener but not put in the proxy cache; only the
				// returned reference reaches it.
				ProcessDefinitionProxy newProxy = new ProcessDefinitionProxy(this);
				WFSessionImpl wfs = newProxy.userAgentProxy.getWFSession();
				wfs.getServer().registerSQListener(newProxy.pdid, newProxy);
				Log.println(2, "ProcessDefinitionProxy.makePrivateProxy(): Completed");
				return newProxy;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10460, e);
				Log.println(0, "ProcessDefinitionProxy.makePrivateProxy: " + sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}


	public void setWFSession(WFSessionImpl wfs)
	throws ModelInternalException {
		Log.println(2, "ProcessDefinitionProxy.setWFSession(): Started");
		// Attaches a session only once, and only to brand-new proxies without a user agent; other
		// calls are ignored.
		if (isBrandNew() && userAgentProxy == null) {
			userAgentProxy = wfs.getUserAgent();
			context = wfs.getContext();
		}
		Log.println(2, "ProcessDefinitionProxy.setWFSession(): Completed");
	}


	/** Saves a newly created ProcessDefinition */
	public ProcessDefinitionProxy saveBrandNew()
	throws RemoteException, ServerOperationFailed {
		ProcessDefinitionProxy newProxy;
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.saveBrandNew(): Started");
			try {
				// Only brand-new proxies with an attached user agent can be saved: 18095
				// otherwise, 18207 before setWFSession.
				if (!isBrandNew()) {
					ServerOperationFailed sof = new ServerOperationFailed(18095);
					Log.println(0, "ProcessDefinitionProxy.saveBrandNew: " + sof);
					throw sof;
				}
				if (userAgentProxy == null) {
					ServerOperationFailed sof = new ServerOperationFailed(18207);
					Log.println(0, "ProcessDefinitionProxy.saveBrandNew: " + sof);
					throw sof;
				}
				// Order matters: the pseudo item is rebuilt first, then all ids are renamed, then
				// the triggers get the renamed ids, and only then is the struct sent.
				getWorkListUDAs(pdStruct);
				ProcessDefinitionStructHelper.changeDefinitionIds(pdStruct , this);
				updateTriggers(pdStruct);
				userAgentProxy.createProcessDefinition(pdStruct, context);
				// The saved definition gets a fresh cached proxy that reloads its struct from the
				// server; this proxy itself stays brand new.
				newProxy =
					new ProcessDefinitionProxy(pdStruct.processDefinitionId,
							userAgentProxy,
							context);
				WFSessionImpl wfs = userAgentProxy.getWFSession();
				wfs.getServer().registerSQListener(pdStruct.processDefinitionId, newProxy);
				// The baseline is a clone, so later edits of the new proxy's struct do not change
				// it.
				try {
					newProxy.setLastSaved(newProxy.getAllDetails(null).cloneStruct());
				} catch (Exception e) {
					wfs.getServer().unRegisterSQListener(pdStruct.processDefinitionId, newProxy);
					throw e;
				}

				pdProxyCache().addOrReplace(pdStruct.processDefinitionId, context, newProxy);
				Log.println(2, "ProcessDefinitionProxy.saveBrandNew(): Completed");

			} catch (Exception e) {
				// UnmarshalException maps to 10244; every other failure becomes 10400.
				if (e instanceof UnmarshalException) {
					ServerOperationFailed sof = new ServerOperationFailed(10244, e);
					Log.println(0, "ProcessDefinitionProxy.saveBrandNew: " + sof);
					throw sof;
				}
				else {
					ServerOperationFailed sof = new ServerOperationFailed(10400, e);
					Log.println(0, "ProcessDefinitionProxy.saveBrandNew: " + sof);
					throw sof;
				}
			}
		} // END synchronized(getSynchronizer())
		return newProxy;
	}



	/** This function - used for take a snapshot of the object.
	 * In other words we set the lastSaved PDS to the pdStruct
	 * @param procDefStruct
	 */

	public void setLastSaved(ProcessDefinitionStruct procDefStruct) {
		Log.println(2, "ProcessDefinitionProxy.setLastSaved");
		lastSavedPds = procDefStruct;
	}


	/** Called when a notification is received; it will then decide
	 *  what to do depending on the value of the event.
	 *  The function may call destroy() and clearStruct() .
	 */
	public void notify(SQNotificationData nd) {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.notify(): Started");
			// A process definition delete event is handled before the id check below, so any such
			// notification reaching this proxy drops it from both caches and releases the struct
			// (kept while in edit mode).
			if (nd.eventType == NotificationTypeEnum.Delete.value()
					&& nd.objectType == NotificationClassEnum.ProcessDefinition.value()) {
				// Delete operation occurred
				destroy();  // this will remove it from cache
				pdStructCache().remove(pdid);
				clearStruct();
			}
			// whether to do invalidate cache or not
			if (nd.objectType != NotificationClassEnum.ProcessDefinition.value()) {
				Log.println(2, "ProcessDefinitionProxy.notify(): Completed");
				return;  // Notification is sent for another type
			}
			// Only ProcessDefinition notifications for this id invalidate the struct.
			if (nd.procDefId != pdid) {
				Log.println(2, "ProcessDefinitionProxy.notify(): Completed");
				return;
			}
			invalidateCache(nd.sequenceId);
			Log.println(2, "ProcessDefinitionProxy.notify(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Compare if the same context was passed in which was used previously. */
	private void checkSameContext(UserAgentProxy otherUserAgentProxy,
								  String clientContext)
	throws ServerOperationFailed {
		// Both comparisons are by identity: the same wrapped server object and the same String
		// instance. An equal but distinct context string fails with 18822 wrapping 23033.
		if (
			userAgentProxy.getWrappedObject()
			== otherUserAgentProxy.getWrappedObject()
			&&
			context == clientContext
		) {
			return;
		}
		ServerOperationFailed innerSof = new ServerOperationFailed(23033);
		ServerOperationFailed sof = new ServerOperationFailed(18822, innerSof);
		Log.println(0, "ProcessDefinitionProxy.checkSameContext: " + sof);
		throw sof;
	}


	/*---------------------------------------------------------------------------------
	 *  Private functions to get or set the Struct
	 *---------------------------------------------------------------------------------
	 */

	/** Loads the process definition struct from the struct cache or, failing
	 *  that, from the server, if it is not loaded yet. The security constraint
	 *  of the loaded struct is validated.
	 */
	private void fetchFromServer()
	throws RemoteException, ServerOperationFailed {
		// Lookup order is local struct, shared struct cache, then server. Any failure, including
		// 10002 for a null server answer, leaves as 10078 with pdid as parameter.
		try {
			if (null != pdStruct) {
				return;
			}
			// A cached struct also passes through setProcDefStruct, so the security check runs for
			// every proxy, not only for the one that loaded it.
			setProcDefStruct(pdStructCache().lookup(pdid));
			if (null != pdStruct) {
				return;
			}
			setProcDefStruct(userAgentProxy.getProcessDefinitionStructFromServer(pdid, context));
			if (pdStruct == null) {
				ServerOperationFailed sof = new ServerOperationFailed(10002);
				Log.println(0, "ProcessDefinitionProxy.fetchFromServer: " + sof);
				throw sof;
			}
			// The loaded struct is shared through the cache; edit and comboEdit clone it before
			// changes are made.
			pdStructCache().addOrReplace(pdid, pdStruct);
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(10078, e);
			sof.setParam(0, Long.toString(pdid));
			Log.println(0, "ProcessDefinitionProxy.fetchFromServer: " + sof);
			throw sof;
		}
	}

	/** Does nothing if the local struct is at least as new as newSequenceId.
	 *  Otherwise the local struct is dropped if there is no cached struct or
	 *  the cached one is older (the cached one is then removed as well);
	 *  else a loaded local struct is replaced by the cached one.
	 */
	private void invalidateCache(int newSequenceId) {
		// Worked example, local sequence id 5 and notification 7: no cached struct drops the local
		// one; a cached struct at 6 is removed and the local one dropped; a cached struct at 7 or
		// higher replaces a loaded local struct. A local struct already at 7 or higher is left
		// untouched.
		synchronized(getSynchronizer()) {
			if (pdStruct != null && pdStruct.sequenceId >= newSequenceId) {
				return;
			}
			// The modified flag is cleared in every case past the early return, also while in edit
			// mode.
			modified = false;
			ProcessDefinitionStruct cachedPdStruct =
				pdStructCache().lookup(pdid);
			if (cachedPdStruct == null) {
				pdStruct = null;
			} else if (cachedPdStruct.sequenceId < newSequenceId) {
				pdStructCache().remove(pdid);
				pdStruct = null;
			} else if (pdStruct != null) {
				pdStruct = cachedPdStruct;
			}
		} // END synchronized(getSynchronizer())
	}

	/** This will release the process definition structure (memory cleanup).
	 *  It must be called by the user if he does not need lots of data related
	 *  to this object (activity definitions, timer definitions, ...) any more.
	 */
	public void clearStruct() {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.clearStruct");
			// The struct being edited is kept so uncommitted changes survive; outside edit mode
			// the next access reloads it.
			if (!editMode) {
				pdStruct = null;
			}
		} // END synchronized(getSynchronizer())
	}

	/** This function will remove this object from the cache.
	 *  You should then discard it.
	 */
	public void destroy() {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.destroy(): Started");
			// The cache entry goes first; unregistering the listener is best effort, and any
			// exception there, e.g. with no user agent, is ignored.
			pdProxyCache().remove(pdid, context);
			//call unregister listener
			try {
				WFSessionImpl wfs = userAgentProxy.getWFSession();
				wfs.getServer().unRegisterSQListener(pdid, this);
			} catch(Exception e) {}
			Log.println(2, "ProcessDefinitionProxy.destroy(): Completed");
		} // END synchronized(getSynchronizer())
	}



	/*---------------------------------------------------------------------------------
	 *  User functions; the prefix "pd" stands for "Process Definition"
	 *---------------------------------------------------------------------------------
	 */

	/** Returns the activity definition having the id activityDefinitionID
	 * @param activityDefinitionID
	 */
	public ActivityDefinitionStruct getActivityDefinition(
			long activityDefinitionID)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(
					2, "ProcessDefinitionProxy.getActivityDefinition(" +
					activityDefinitionID + "): Started");
			// Loads lazily. An empty list fails with 10215 without parameter, an unknown id with
			// the id as parameter. The returned element is live, so changes to it alter the local
			// struct without setting modified.
			if (null == pdStruct) {
				fetchFromServer();
			}
			int len = pdStruct.activityDefinitions.length;
			if (len == 0) {
				ServerOperationFailed sof = new ServerOperationFailed(10215);
				Log.println(0, "ProcessDefinitionProxy.getActivityDefinition: " + sof);
				throw sof;
			}
			for (int i = 0; i < len; i++) {
				if (pdStruct.activityDefinitions[i].activityDefinitionId
						== activityDefinitionID) {
					Log.println(2, "ProcessDefinitionProxy.getActivityDefinition(): Completed");
					return pdStruct.activityDefinitions[i];
				}
			}
			// Activity Definition not found.
			ServerOperationFailed sof = new ServerOperationFailed(10215);
			sof.setParam(0, Long.toString(activityDefinitionID));
			Log.println(
					0, "ProcessDefinitionProxy.getActivityDefinition: " +
					sof);
			throw sof;
		} // END synchronized(getSynchronizer())
	}

	/** Add to Activity Definitions list a new activity definition;
	 * The input format follows ActivityDefinitionStruct Object format.
	 * The procedure is done on local cache of the object only.
	 * cache should be lost after refreshing the process definition.
	 * @param newActDefn
	 * @param clientContext
	 */
	public long addActivityDefinition(ActivityDefinitionStruct newActDefn,
									  String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(
					2, "ProcessDefinitionProxy.addActivityDefinition(" +
					clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.addActivityDefinition: " + sof);
					throw sof;
				}

				if (null == pdStruct) {
					fetchFromServer();
				}

				// Caller-supplied ids are overwritten: the activity gets a fresh id and this
				// definition's id, and each timer a fresh id pointing back to it. The passed
				// struct itself is stored, not a copy.
				long newActId = getUniqueId();
				newActDefn.activityDefinitionId = newActId;
				newActDefn.processDefinitionId = pdid;
				// A null timer array is accepted and stored as null.
				if (newActDefn.timerDefinitions != null) {
					for (int i = newActDefn.timerDefinitions.length - 1; i >= 0; i--) {
						newActDefn.timerDefinitions[i].activityDefinitionId = newActId;
						newActDefn.timerDefinitions[i].timerDefinitionId = getUniqueId();
					}
				}
				int len = pdStruct.activityDefinitions.length;
				// A new array one longer is built, so arrays obtained earlier from the struct keep
				// their old contents.
				ActivityDefinitionStruct[] newActs = new ActivityDefinitionStruct[len + 1];
				int i = 0;
				for (i = 0; i < len; i++) {
					newActs[i] = pdStruct.activityDefinitions[i];
				}

				newActs[len] = newActDefn;
				modified = true;
				pdStruct.activityDefinitions = newActs;
				Log.println(2, "ProcessDefinitionProxy.addActivityDefinition(): Completed");
				return newActDefn.activityDefinitionId;

			} catch (Exception e) {
				// Every failure, including the edit-mode check, is rewrapped as 10014.
				ServerOperationFailed sof = new ServerOperationFailed(10014, e);
				Log.println(0, "ProcessDefinitionProxy.addActivityDefinition: " + sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}

	/** Modify an existing ActivityDefinition. The exsisting adtivity definition
	 *  (identified by id) is replaced with the new activity.
	 * <l>The procedure is done on local cache of the object only,
	 *    and changes must later be transferred to both cache and server sql.
	 * @param modAds
	 * @param clientContext
	 */
	public void modifyActivityDefinition(ActivityDefinitionStruct modAds,
										 String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.modifyActivityDefinition(" +
					clientContext + "): Started");
			if (!editMode) {
				ServerOperationFailed sof = new ServerOperationFailed(20016);
				Log.println(0, "ProcessDefinitionProxy.modifyActivityDefinition: " + sof);
				throw sof;
			}
			if (null == pdStruct) {
				fetchFromServer();
			}
			int len = pdStruct.activityDefinitions.length;
			int i;
			long id = modAds.activityDefinitionId;
			// Matches on id only and stores the given element by reference; no ids are assigned.
			// An unknown id throws 10202 unwrapped.
			for (i = 0; i < len; i++) {
				if (pdStruct.activityDefinitions[i].activityDefinitionId == id) {
					// id found --> set at that location the new ActivityDefinition
					pdStruct.activityDefinitions[i] = modAds;
					modified = true;
					Log.println(2, "ProcessDefinitionProxy.modifyActivityDefinition(): Completed");
					return;

				}
			}

			ServerOperationFailed sof = new ServerOperationFailed(10202);
			sof.setParam(0, Long.toString(id));
			Log.println(0, "ProcessDefinitionProxy.modifyActivityDefinition: " +
					sof);
			throw sof;
		} // END synchronized(getSynchronizer())
	}

	/** Remove the Activity definition with the id given by delID
	 *  from the list of Activity definitions.
	 *  The procedure is done on local cache of the object only.
	 * @param delId
	 * @param clientContext
	 */
	public void deleteActivityDefinition(long delId, String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(
					2, "ProcessDefinitionProxy.deleteActivityDefinition(" +
					delId + ", " + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				int len = pdStruct.activityDefinitions.length;
				if (0 == len) {  // there is no activity definiton
					ServerOperationFailed sof = new ServerOperationFailed(10215);
					Log.println(0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof);
					throw sof;
				}
				int i;
				int pos = -1;
				len = pdStruct.activityDefinitions.length;
				for (i = 0; i < len; i++) {
					if (delId ==
							pdStruct.activityDefinitions[i].activityDefinitionId) {
						pos = i;
						break;
					}
				}
				if (-1 == pos) {
					ServerOperationFailed sof = new ServerOperationFailed(10215);
					sof.setParam(0, Long.toString(delId));
					Log.println(0, "ProcessDefinitionProxy.deleteActivityDefinition: " + sof);
					throw sof;
				}
				// Copies around pos: ids [a, b, c] with pos 1 give [a, c]. Only the first element
				// with the id is removed.
				ActivityDefinitionStruct[] newActs =
					new ActivityDefinitionStruct[len - 1];
				for (i = 0; i < pos; i++) {
					newActs[i] = pdStruct.activityDefinitions[i];
				}
				for (i = pos + 1; i < len; i++) {
					newActs[i - 1] = pdStruct.activityDefinitions[i];
				}
				/* an arrow for / from this id ... it may be OK to ignore it */
				modified = true;
				pdStruct.activityDefinitions = newActs;
			} catch (Exception e) {
				// Failures leave as 10015 wrapping the original, with delId as parameter.
				ServerOperationFailed sof = new ServerOperationFailed(10015, e);
				sof.setParam(0, Long.toString(delId));
				Log.println(0, "ProcessDefinitionProxy.deleteActivityDefinition: " +
						sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteActivityDefinition(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Add to Arrow Definitions list a new arrow definition;
	 * The input format follows ArrowDefinitionStruct Object format.
	 * The procedure is done on local cache of the object only.
	 * cache should be lost after refreshing the process definition.
	 * @param newArrowDefn
	 * @param clientContext
	 */
	public long addArrowDefinition(ArrowDefinitionStruct newArrowDefn,
								   String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.addArrowDefinition(" +
					clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.addArrowDefinition: " + sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				/* check for the source id and the target id;
				 *  iterate over all activity ids once */
				int i;
				boolean sourceOK, targetOK;
				sourceOK = targetOK = false;
				long actId;
				// One pass checks both ends. An arrow from an activity to itself passes both
				// checks, and duplicate arrows between the same pair are not rejected.
				for (i = pdStruct.activityDefinitions.length - 1; i >= 0; i--) {
					actId = pdStruct.activityDefinitions[i].activityDefinitionId;
					if (actId == newArrowDefn.srcActivityDefinitionId) {
						sourceOK = true;
					}
					if (actId == newArrowDefn.targetActivityDefinitionId) {
						targetOK = true;

					}
				}
				if (!sourceOK) {
					ServerOperationFailed sof = new ServerOperationFailed(10059);
					sof.setParam(0, Long.toString(newArrowDefn.srcActivityDefinitionId));
					Log.println(0, "ProcessDefinitionProxy.addArrowDefinition: " + sof);
					throw sof;
				}
				if (!targetOK) {
					ServerOperationFailed sof = new ServerOperationFailed(10059);
					sof.setParam(0, Long.toString(newArrowDefn.targetActivityDefinitionId));
					Log.println(0, "ProcessDefinitionProxy.addArrowDefinition: " + sof);
					throw sof;
				}
				// Ids are assigned only after both ends are verified, so a rejected arrow keeps
				// its caller-supplied id.
				long newArrowId = getUniqueId();
				newArrowDefn.arrowDefinitionId = newArrowId;
				newArrowDefn.processDefinitionId = pdid;
				int len = pdStruct.arrowDefinitions.length;
				ArrowDefinitionStruct[] newActs = new ArrowDefinitionStruct[len + 1];
				for (i = 0; i < len; i++) {
					newActs[i] = pdStruct.arrowDefinitions[i];
				}
				newActs[len] = newArrowDefn;
				modified = true;
				pdStruct.arrowDefinitions = newActs;
				Log.println(2, "ProcessDefinitionProxy.addArrowDefinition(): Completed");
				return newArrowDefn.arrowDefinitionId;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10059, e);
				sof.setParam(0, Long.toString(pdid));
				Log.println(0, "ProcessDefinitionProxy.addArrowDefinition: " + sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}


	/** Modify an existing ArrowDefinition. The exsisting Arrow definition
	 *  (identified by id) is replaced with the new Arrow.
	 * <l>The procedure is done on local cache of the object only.
	 * @param modArrow
	 * @param clientContext
	 */
	public void modifyArrowDefinition(ArrowDefinitionStruct modArrow,
									  String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.modifyArrowDefinition(" +
					clientContext + "): Started");
			if (!editMode) {
				ServerOperationFailed sof = new ServerOperationFailed(20016);
				Log.println(0, "ProcessDefinitionProxy.modifyArrowDefinition: " + sof);
				throw sof;
			}
			if (null == pdStruct) {
				fetchFromServer();
			}

			int len = pdStruct.arrowDefinitions.length;
			int i;
			long id = modArrow.arrowDefinitionId;
			for (i = 0; i < len; i++) {
				// Replaced whole, by reference; unknown ids throw 10202 unwrapped.
				if (pdStruct.arrowDefinitions[i].arrowDefinitionId == id) {
					// id found --> set at that location the new ArrowDefinition!
					pdStruct.arrowDefinitions[i] = modArrow;
					modified = true;
					Log.println(2, "ProcessDefinitionProxy.modifyArrowDefinition(): Completed");
					return;
				}
			}
			ServerOperationFailed sof = new ServerOperationFailed(10202);
			sof.setParam(0, Long.toString(id));
			Log.println(0, "ProcessDefinitionProxy.modifyArrowDefinition: " + sof);
			throw sof;
		} // END synchronized(getSynchronizer())
	}

	/** Remove the Arrow definition with the id given by delID
	 *  from the list of Arrow definitions.
	 *  The procedure is done on local cache of the object only.
	 * @param delId
	 * @param clientContext
	 */
	public void deleteArrowDefinition(long delId, String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteArrowDefinition(" +
					delId + ", " + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				int len = pdStruct.arrowDefinitions.length;
				// An empty list gives 10016 and an unknown id 10021; both are rewrapped as 10061
				// with delId.
				if (0 == len) {  // there is no arrow definiton
					ServerOperationFailed sof = new ServerOperationFailed(10016);
					Log.println(0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof);
					throw sof;
				}
				int i;
				int pos = -1;
				for (i = 0; i < len; i++) {
					if (delId ==
							pdStruct.arrowDefinitions[i].arrowDefinitionId) {
						pos = i;
						break;
					}
				}
				if (-1 == pos) {
					ServerOperationFailed sof = new ServerOperationFailed(10021);
					Log.println(0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof);
					throw sof;
				}
				ArrowDefinitionStruct[] newArrows =
					new ArrowDefinitionStruct[len - 1];
				for (i = 0; i < pos; i++) {
					newArrows[i] = pdStruct.arrowDefinitions[i];
				}
				for (i = pos + 1; i < len; i++) {
					newArrows[i - 1] = pdStruct.arrowDefinitions[i];
				}
				modified = true;
				pdStruct.arrowDefinitions = newArrows;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10061, e);
				sof.setParam(0, Long.toString(delId));
				Log.println(0, "ProcessDefinitionProxy.deleteArrowDefinition: " + sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteArrowDefinition(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Returns a currently defined activity timer definition.
	 * @param actDefId
	 * @param actTimerDefId
	 * @param clientContext
	 */
	public ActivityTimerDefinitionStruct getActivityTimerDefinition(
			long actDefId,
			long actTimerDefId,
			String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.getActivityTimerDefinition(" +
					actDefId + ", " + actTimerDefId + ", " + clientContext + "): Started");
			try {
				// -1 stands for no timer and yields null without looking at the activity.
				if (actTimerDefId == -1) {
					Log.println(2, "ProcessDefinitionProxy.getActivityTimerDefinition(): Completed");
					return null;
				}
				ActivityDefinitionStruct act = getActivityDefinition(actDefId);
				int len = act.timerDefinitions.length;
				for (int i = 0; i < len; i++) {
					if (act.timerDefinitions[i].timerDefinitionId ==
							actTimerDefId) {
						Log.println(2, "ProcessDefinitionProxy.getActivityTimerDefinition(): Completed");
						return act.timerDefinitions[i];
					}
				}
				// the activity timer definition has not been found
				ServerOperationFailed sof = new ServerOperationFailed(10454);
				sof.setParam(0, Long.toString(actDefId));
				Log.println(0, "ProcessDefinitionProxy.getActivityTimerDefinition: " + sof);
				throw sof;
			} catch (Exception e) {
				// The inner not-found error carries actDefId; this wrapper carries the timer id.
				ServerOperationFailed sof = new ServerOperationFailed(10454, e);
				sof.setParam(0, Long.toString(actTimerDefId));
				Log.println(0, "ProcessDefinitionProxy.getActivityTimerDefinition: " + sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}

	/** Adds to the activity definition list an activity timer definition
	 *  and sets an id for it, which can be used later to identify
	 *  the new activity timer definition.
	 *  The procedure is done on local cache of the object only.
	 * @param newActTimerDef
	 * @param clientContext
	 */
	public long addActivityTimerDefinition(ActivityTimerDefinitionStruct newActTimerDef,
										   String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.addActivityTimerDefinition(" +
					clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.addActivityTimerDefinition: " +
							sof);
					throw sof;
				}

				// The activity must exist; the lookup also loads the struct.
				ActivityDefinitionStruct act = getActivityDefinition(newActTimerDef.activityDefinitionId);
				/* may throw error before this line if the activity id is not valid */
				/* update new tmr id map and oldToNewIdMap such that the new and old id matches */
				Long oldIdLong = null;
				// A timer re-added with the id of one deleted earlier in this edit is linked to
				// its new id in oldToNewIdMap. E.g. delete timer 40, re-add it with id 40: it gets
				// id 77 and the map holds 40->77. An id of -1 is never linked, and the matched
				// entry stays in deletedActTimerDefIdList.
				if (newActTimerDef.timerDefinitionId != -1) {
					for (int i = 0; deletedActTimerDefIdList != null && i < deletedActTimerDefIdList.size(); i++) {
						if (newActTimerDef.timerDefinitionId == ((Long)deletedActTimerDefIdList.get(i)).longValue()) {
							oldIdLong = (Long)deletedActTimerDefIdList.get(i);
							break;
						}
					}
				}
				// The timer always gets a fresh id, also when it matched a deleted one; its
				// activityDefinitionId is kept as given.
				newActTimerDef.timerDefinitionId = getUniqueId();
				int len = act.timerDefinitions.length;
				ActivityTimerDefinitionStruct[] newTimers =
					new ActivityTimerDefinitionStruct[len + 1];
				int i = 0;
				for (i = 0; i < len; i++) {
					newTimers[i] = act.timerDefinitions[i];
				}
				newTimers[len] = newActTimerDef;
				modified = true;
				act.timerDefinitions = newTimers;
				// The map entry is made only after the timer is in the array, so a failed add
				// leaves the map unchanged.
				if (oldIdLong != null) {
					oldToNewIdMap.put(oldIdLong,
							new Long(newActTimerDef.timerDefinitionId));  /* update id map*/
				}
				Log.println(2, "ProcessDefinitionProxy.addActivityTimerDefinition(): Completed");
				return newActTimerDef.timerDefinitionId;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10452, e);
				Log.println(0, "ProcessDefinitionProxy.addActivityTimerDefinition: " + sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}


	/** Modifies an activity timer definition;
	 *  where within an existing activity timer definition the one with
	 *  the id actTimerDef.timerDefinitionId is over written by actTimerDef.
	 *  The procedure is done on local cache of the object only.
	 * @param actTimerDef
	 * @param clientContext
	 */
	public void modifyActivityTimerDefinition(ActivityTimerDefinitionStruct actTimerDef,
			String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.modifyActivityTimerDefinition(" +
					clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.modifyActivityTimerDefinition: "
							+ sof);
					throw sof;
				}
				ActivityDefinitionStruct act = getActivityDefinition(actTimerDef.activityDefinitionId);
				int len = act.timerDefinitions.length;
				int i;
				for (i = 0; i < len; i++) {
					if (act.timerDefinitions[i].timerDefinitionId ==
							actTimerDef.timerDefinitionId) {
						act.timerDefinitions[i] = actTimerDef;
						modified = true;
						Log.println(2, "ProcessDefinitionProxy.modifyActivityTimerDefinition():"
								+ " Completed");
						return;
					}
				}
				// the function did not return, thus the id has not been found
				ServerOperationFailed sof = new ServerOperationFailed(10454);
				Log.println(0, "ProcessDefinitionProxy.modifyActivityTimerDefinition: " +
						sof);
				throw sof;
			} catch (Exception e) {
				// Any failure, including not found, becomes 10454 without the cause, carrying
				// timer and activity id.
				ServerOperationFailed sof = new ServerOperationFailed(10454);
				sof.setParam(0, Long.toString(actTimerDef.timerDefinitionId));
				sof.setParam(1, Long.toString(actTimerDef.activityDefinitionId));
				Log.println(0, "ProcessDefinitionProxy.modifyActivityTimerDefinition: " +
						sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}


	/** Deletes all timer definitions of the activity definition with the
	 *  given id and remembers their ids.
	 * @param actDefId
	 */
	public void deleteAllActivityTimerDefinitions(long actDefId)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions(" +
					actDefId + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions:"
							+ " " +  sof);
					throw sof;
				}
				ActivityDefinitionStruct act = getActivityDefinition(actDefId);
				ActivityTimerDefinitionStruct[] oldTmrDefs = act.timerDefinitions;
				if (deletedActTimerDefIdList == null) {
					deletedActTimerDefIdList = new ArrayList();
				}
				// Every removed id is remembered so a later addActivityTimerDefinition with that
				// id is linked to its new id. The activity is left with an empty array, not null.
				for (int i = 0; i < oldTmrDefs.length; i++) {
					deletedActTimerDefIdList.add(new Long(oldTmrDefs[i].timerDefinitionId));
				}
				act.timerDefinitions = new ActivityTimerDefinitionStruct[0];
				modified = true;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10472, e);
				sof.setParam(0, Long.toString(actDefId));
				Log.println(0, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions: " +
						sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions(): Completed");
		} // END synchronized(getSynchronizer())
	}


	/** Deletes from an activity timer definition the one with
	 *  id actTimerDefId from the list located in the activity
	 *  definition with the given id actDefId .
	 * @param actDefId
	 * @param actTimerDefId
	 * @param clientContext
	 */
	public void deleteActivityTimerDefinition(long actDefId,
			long actTimerDefId,
			String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteActivityTimerDefinition(" +
					actDefId + ", " + actTimerDefId + ", " + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteActivityTimerDefinition: "
							+ sof);
					throw sof;
				}
				// throws ServerOperationFailed if the activity was not found
				ActivityDefinitionStruct act = getActivityDefinition(actDefId);
				int len = act.timerDefinitions.length;
				int i;
				int pos = -1;
				for (i = 0; i < len; i++) {
					if (act.timerDefinitions[i].timerDefinitionId == actTimerDefId) {
						pos = i;
						break;
					}
				}
				if (pos < 0) {
					ServerOperationFailed sof = new ServerOperationFailed(10453);
					Log.println(0, "ProcessDefinitionProxy.deleteActivityTimerDefinition: "
							+ sof);
					throw sof;
				}
				ActivityTimerDefinitionStruct[] newTimers =
					new ActivityTimerDefinitionStruct[len - 1];
				for (i = 0; i < pos; i++) {
					newTimers[i] = act.timerDefinitions[i];
				}
				for (i = pos + 1; i < len; i++) {
					newTimers[i - 1] = act.timerDefinitions[i];
				}
				modified = true;
				act.timerDefinitions = newTimers;
				if (deletedActTimerDefIdList == null) {
					deletedActTimerDefIdList = new ArrayList();
				}
				// Remembered for the same linking done by addActivityTimerDefinition.
				deletedActTimerDefIdList.add(new Long(actTimerDefId));
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10453, e);
				sof.setParam(0, Long.toString(actTimerDefId));
				sof.setParam(1, Long.toString(actDefId));
				Log.println(0, "ProcessDefinitionProxy.deleteAllActivityTimerDefinitions: " +
						sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteActivityTimerDefinition(): Completed");
		} // END synchronized(getSynchronizer())
	}


	/** Returns the process timer with the id procTimerDefId.
	 * @param procTimerDefId
	 */
	public ProcessTimerDefinitionStruct getProcessTimerDefinition(long procTimerDefId)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.getProcessTimerDefinition(" +
					procTimerDefId + "): Started");
			ProcessTimerDefinitionStruct ptds = null;
			try {
				// -1 means no timer and returns null.
				if (procTimerDefId == -1) {
					Log.println(2, "ProcessDefinitionProxy.getProcessTimerDefinition(): Completed");
					return ptds;
				}
				// This method does not fetch; it reads the struct as currently loaded.
				int len = pdStruct.timerDefinitions.length;
				StringBuffer sb = new StringBuffer(2048);
				sb.append("pdTimerDefId : ");
				for (int i = 0; i < len; i++) {
					sb.append(pdStruct.timerDefinitions[i].timerDefinitionId).append(", ");
					if (pdStruct.timerDefinitions[i].timerDefinitionId
							== procTimerDefId) {
						ptds = pdStruct.timerDefinitions[i];
						break;
					}
				}
				if (ptds == null) {
					StringBuffer sb1 = new StringBuffer(2048);
					showIdMap(sb1);
					ServerOperationFailed sof = new ServerOperationFailed(10454);
					sof.setParam(0, Long.toString(procTimerDefId));
					Log.println(0, "ProcessDefinitionProxy.getProcessTimerDefinition: " +
							sof);
					throw sof;
				}
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10432, e);
				sof.setParam(0, Long.toString(procTimerDefId));
				Log.println(0, "ProcessDefinitionProxy.getProcessTimerDefinition: " +
						sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.getProcessTimerDefinition(): Completed");
			return ptds;
		} // END synchronized(getSynchronizer())
	}


	/** Adds to the list of process timer a newly defined one,
	 *  and sets a process timer id for it, which can be used
	 *  later to identify the new process timer definition.
	 *  The procedure is done on local cache of the object only.
	 * @param procTimerDefn
	 * @param clientContext
	 */
	public long addProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDefn,
										  String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.addProcessTimerDefinition(" +
					clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.addProcessTimerDefinition: " +
							sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				// Caller ids are overwritten; the passed struct is stored by reference.
				procTimerDefn.timerDefinitionId = getUniqueId();
				procTimerDefn.processDefinitionId = pdid;
				int len = pdStruct.timerDefinitions.length;
				ProcessTimerDefinitionStruct[] newTimers =
					new ProcessTimerDefinitionStruct[len + 1];
				int i;
				for (i = 0; i < len; i++) {
					newTimers[i] = pdStruct.timerDefinitions[i];
				}
				newTimers[len] = procTimerDefn;
				modified = true;
				pdStruct.timerDefinitions = newTimers;
				Log.println(2, "ProcessDefinitionProxy.addProcessTimerDefinition(): Completed");
				return procTimerDefn.timerDefinitionId;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10457, e);
				Log.println(0, "ProcessDefinitionProxy.addProcessTimerDefinition: " + sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}



	/** Modifies the value of a process timer definition;
	 *  the one with id timerDefinitionId in the list is being overwritten
	 *  by the _all_ the values from procTimerDef.
	 *  The procedure is done on local cache of the object only.
	 * @param procTimerDef
	 * @param clientContext
	 */
	public void modifyProcessTimerDefinition(ProcessTimerDefinitionStruct procTimerDef,
			String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.modifyProcessTimerDefinition(" +
					clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.modifyProcessTimerDefinition: " +
							sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				int len = pdStruct.timerDefinitions.length;
				int i;
				long timerId = procTimerDef.timerDefinitionId;
				for (i = 0; i < len; i++) {
					if (pdStruct.timerDefinitions[i].timerDefinitionId ==
							timerId) {     // found id
						pdStruct.timerDefinitions[i] = procTimerDef;
						modified = true;
						Log.println(2, "ProcessDefinitionProxy.modifyProcessTimerDefinition(): " +
								"Completed");
						return;
					}
				}
				ServerOperationFailed sof = new ServerOperationFailed(10458);
				Log.println(0, "ProcessDefinitionProxy.modifyProcessTimerDefinition: " +
						sof);
				throw sof;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10458, e);
				sof.setParam(0, Long.toString(procTimerDef.timerDefinitionId));
				sof.setParam(1, Long.toString(pdid));
				Log.println(0, "ProcessDefinitionProxy.modifyProcessTimerDefinition: " +
						sof);
				throw sof;
			}
		} // END synchronized(getSynchronizer())
	}


	/** Deletes all process timer definitions in the process definition.
	 */
	public void deleteAllProcessTimerDefinitions()
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions(): " +
					"Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions: "
							+ sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				// Leaves an empty array and sets modified even when there were no timers.
				pdStruct.timerDefinitions =
					new ProcessTimerDefinitionStruct[0];
				modified = true;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10473, e);
				sof.setParam(0, Long.toString(pdid));
				Log.println(0, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions: " +
						sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteAllProcessTimerDefinitions(): Completed");
		} // END synchronized(getSynchronizer())
	}



	/** Deletes from the list of process timer definitions the one with
	 *  the id procTimerDefId.
	 * @param procTimerDefId
	 * @param clientContext
	 */
	public void deleteProcessTimerDefinition(long procTimerDefId,
			String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteProcessTimerDefinition(" +
					procTimerDefId + ", " + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteProcessTimerDefinition: " +
							sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				int len = pdStruct.timerDefinitions.length;
				Long newId = null;
				// Accepts an id from before renaming: if oldToNewIdMap holds it, the mapped id is
				// deleted instead. E.g. with 12->305 in the map, deleting 12 removes timer 305.
				if (oldToNewIdMap != null) {
					newId = (Long)oldToNewIdMap.get(new Long(procTimerDefId));
				}
				if (newId != null && newId.longValue() != procTimerDefId) {
					procTimerDefId = newId.longValue();
				}
				int i;
				int pos = -1;
				for (i = 0; i < len; i++) {
					if (
						pdStruct.timerDefinitions[i].timerDefinitionId
						==
						procTimerDefId
					) {
						pos = i;
						break;
					}
				}
				if (pos < 0) {
					ServerOperationFailed sof = new ServerOperationFailed(10432);
					Log.println(0, "ProcessDefinitionProxy.deleteProcessTimerDefinition: " +
							sof);
					throw sof;
				}
				ProcessTimerDefinitionStruct[] newTimers =
					new ProcessTimerDefinitionStruct[len - 1];
				for (i = 0; i < pos; i++) {
					newTimers[i] = pdStruct.timerDefinitions[i];
				}
				for (i = pos + 1; i < len; i++) {
					newTimers[i - 1] = pdStruct.timerDefinitions[i];
				}
				modified = true;
				pdStruct.timerDefinitions = newTimers;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(10433, e);
				// The parameter is the remapped id, not the one passed in.
				sof.setParam(0, Long.toString(procTimerDefId));
				Log.println(0, "ProcessDefinitionProxy.deleteProcessTimerDefinition: " +
						sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteProcessTimerDefinition(): Completed");
		} // END synchronized(getSynchronizer())
	}


	/** Returns the current local cache value of the process definition struct.
	 * @param notUsed
	 */
	public ProcessDefinitionStruct getAllDetails(String notUsed)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.getAllDetails(" +
					notUsed + "): Started");
			// Returns the live struct, not a copy. Changes made through it do not set modified,
			// but isModified and commit still detect them by comparing with lastSavedPds.
			if (null == pdStruct) {
				fetchFromServer();
			}
			Log.println(2, "ProcessDefinitionProxy.getAllDetails(): Completed");
			return pdStruct;
		} // END synchronized(getSynchronizer())
	}

	/**
	 * Set local cache value of the PRocessDefinitionStruct equal to processDefinition.
	 * @param processDefinition
	 * @param notUsed
	 */

	public long modifyProcessDefinition(ProcessDefinitionStruct processDefinition,
										String notUsed)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.modifyProcessDefinition(" +
					notUsed + "): Started");
			if (!editMode) {
				ServerOperationFailed sof = new ServerOperationFailed(20016);
				Log.println(0, "ProcessDefinitionProxy.modifyProcessDefinition: " + sof);
				throw sof;
			}
			if (pdStruct.processDefinitionId != pdid
					|| processDefinition.processDefinitionId != pdid) {
				ServerOperationFailed sof = new ServerOperationFailed(10002);
				sof.setParam(0, pdStruct.processDefinitionId);
				sof.setParam(1, pdid);
				Log.println(0, "ProcessDefinitionProxy.modifyProcessDefinition: " + sof);
				throw sof;
			}
			// The whole struct is replaced by the given object, kept by reference.
			modified = true;
			pdStruct = processDefinition;
			Log.println(2, "ProcessDefinitionProxy.modifyProcessDefinition(): Completed");
			return pdid;
		} // END synchronized(getSynchronizer())
	}


	/** fetches the process data set definition if possible and
	 *         returns it
	 */
	protected DataSetDefinitionStruct getDataSetDefinition()
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.getProcessDataSetDefinition(): Started");
			if (null == pdStruct) {
				fetchFromServer();
			}
			Log.println(2, "ProcessDefinitionProxy.getProcessDataSetDefinition(): Completed");
			return pdStruct.dataset;
		} // END synchronized(getSynchronizer())
	}

	/** This method is used to set the process data set definition, i.e.
	 *         structure of data (names of fields and format) used in process.
	 * @param dataSetDefinition
	 * @param clientContext
	 */
	public void setProcessDataSetDefinition(
		DataSetDefinitionStruct dataSetDefinition,
		String clientContext )
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.setProcessDataSetDefinition(" +
					clientContext + "): Started");
			if (!editMode) {
				ServerOperationFailed sof = new ServerOperationFailed(20016);
				Log.println(0, "ProcessDefinitionProxy.setProcessDataSetDefinition: " + sof);
				throw sof;
			}
			if (null == pdStruct) {
				fetchFromServer();
			}
			modified = true;
			pdStruct.dataset = dataSetDefinition;
			Log.println(2, "ProcessDefinitionProxy.setProcessDataSetDefinition(): Completed");
		} // END synchronized(getSynchronizer())
	}


	/** Returns true if the process definition struct was modified,
	 *  either by a modifying call or by differing in content from
	 *  the last saved struct.
	 */
	public boolean isModified()
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy: isModified(): Started");
			// Once set, modified stays true until commit or cancel; only a false flag is
			// recomputed.
			if (modified) {
				Log.println(2, "ProcessDefinitionProxy: isModified(): Completed");
				return modified;
			} else {
				// Without a snapshot the flag is returned as is. Copying the sequence id first
				// makes a struct that differs only in sequence id count as unchanged; the
				// snapshot's own sequence id is overwritten.
				if (lastSavedPds != null) {
					// check for sequence id
					lastSavedPds.sequenceId = pdStruct.sequenceId;
					if (pdStruct.equalsContent(lastSavedPds)) {
						modified = false;
					} else {
						modified = true;
					}
				}
				Log.println(2, "ProcessDefinitionProxy: isModified(): Completed");
				return modified;
			}
		} // END synchronized(getSynchronizer())
	}


	/** This function is for the client to know if he is allowed
	 *       to use any modifying methods on the object.
	 * @param clientContext
	 */
	public synchronized boolean isInEditMode(String clientContext)
	throws RemoteException,
	ServerOperationFailed {
		// Synchronized on this proxy, not on getSynchronizer; the context argument is not used.
		return editMode;
	}

	/** This function is for the client to know if the process definition is
	 *  locked by one another user.
	 */
	public boolean isLockedByOthers() throws RemoteException,
	ServerOperationFailed {
		synchronized(getSynchronizer()) {
			return userAgentProxy.pdIsLockedForEdit(pdid, context);
		} // END synchronized object
	}

	/** Puts the process instance into edit mode,
	 *      sets the function isInEditMode(..) to true,
	 *      and returns the sequence id.
	 * @param procInstId
	 * @param clientContext
	 */
	public int comboEdit( long procInstId,String clientContext )
	throws RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.comboEdit(" +
					procInstId + ", " + clientContext + "): Started");
			int procInstStrSeqId;
			try {
				// The third argument to piEdit is true exactly for definitions that already exist
				// on the server.
				if (isBrandNew()) {
					procInstStrSeqId = userAgentProxy.piEdit(procInstId, clientContext, false);
				} else {
					procInstStrSeqId = userAgentProxy.piEdit(procInstId, clientContext, true);
				}
				// With no struct loaded no snapshot is taken, and lastSavedPds keeps whatever it
				// held before.
				if (pdStruct != null) {
					/* remember old state because we need that
					 * when checking changes */
					lastSavedPds = pdStruct.cloneStruct();
					// The snapshot is taken before any clone, and only a struct that is the very
					// object held in the shared cache is cloned, so edits never reach other
					// proxies reading the cache.
					ProcessDefinitionStruct sharedStruct = pdStructCache().lookup(pdid);
					if (pdStruct == sharedStruct) {
						/* work on a copy, not on the shared cached struct */
						pdStruct = pdStruct.cloneStruct();
					}
				}
				editMode = true;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(18069, e);
				sof.setParam(0, pdid);
				Log.println(
					0, "ProcessDefinitionProxy.setProcessDataSetDefinition: " + sof
				);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.comboEdit(): Completed");
			return procInstStrSeqId;
		} // END synchronized(getSynchronizer())
	}

	/** Fetches the latest available process definition if there is one,
	 *  and sets the function isInEditMode(..) to true .
	 * @param notUsed
	 */
	public void edit(String notUsed)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.edit(" + notUsed + "): Started");
			try {
				// Calling edit while already in edit mode fails with 10200.
				if (editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(10200);
					sof.setParam(0, pdid);
					Log.println(0, "ProcessDefinitionProxy.edit: " + sof);
					throw sof;
				}
				// Brand-new plans only switch to edit mode; nothing is loaded or checked on the
				// server.
				if (!isBrandNew()) {
					if (null == pdStruct) {
						fetchFromServer();
					}
					// Only state 0 can be edited; any other state fails with 18352 naming the
					// state.
					int state = pdStruct.state;
					if (
						state != 0
					){
						// check if the state is anything other than production.
						ServerOperationFailed sof = new ServerOperationFailed(18352);
						sof.setParam(0, pdid);
						sof.setParam(1,ProcessDefinitionStateValues.getFromInt
								(pdStruct.state).getPropertyKey());
						Log.println(0, "ProcessDefinitionProxy.edit: " + sof);
						throw sof;
					}

					// pdEdit runs only after the state and permission checks; its new sequence id
					// may replace or drop the local struct through invalidateCache.
					userAgentProxy.checkAccessPermission(pdStruct, context);
					int newSequenceId =
						userAgentProxy.pdEdit(pdid, context);
					invalidateCache(newSequenceId);
					if (null == pdStruct) {
						fetchFromServer();
					}

					/* remember old state because we need that when checking changes */
					lastSavedPds = pdStruct.cloneStruct();

					ProcessDefinitionStruct sharedStruct = pdStructCache().lookup(pdid);
					if (pdStruct == sharedStruct) {
						/* work on a copy, not on the shared cached struct */
						pdStruct = pdStruct.cloneStruct();
					}

					// WorkList code; must not be executed for a brand new plan
					deleteWorkListUDA(pdStruct);
				}
				editMode = true;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(18069, e);
				sof.setParam(0, pdid);
				Log.println(0, "ProcessDefinitionProxy.edit: " + sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.edit(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Commits the changes made to the structure to the database
	 *  if the object had been in edit mode and had been modified.
	 * @param clientContext
	 */
	public void commit(String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.commit(" + clientContext + "): Started");
			if (!editMode) {
				ServerOperationFailed sof = new ServerOperationFailed(20016);
				Log.println(0, "ProcessDefinitionProxy.commit: " + sof);
				throw sof;
			}
			// Content is compared first, so an edit that ended with the original content is
			// cancelled rather than committed.
			if (lastSavedPds != null) {
				// check for sequence id
				lastSavedPds.sequenceId = pdStruct.sequenceId;
				if (pdStruct.equalsContent(lastSavedPds)) {
					modified = false;
				} else {
					modified = true;
				}
			}

			// Unchanged content sends pdCancel instead of a commit, for brand-new plans too.
			if (!modified) {
				userAgentProxy.pdCancel(pdid, context);
			} else if (!isBrandNew()) {
				// The pseudo item is rebuilt before committing. pdCommit's result becomes the
				// local struct, and the shared cache entry is refreshed only if one exists, so
				// commit never adds a cache entry.
				getWorkListUDAs(pdStruct);
				pdStruct =
					userAgentProxy.pdCommit(pdid, pdStruct, context);
				if (pdStructCache().lookup(pdid) != null) {
					pdStructCache().addOrReplace(pdid, pdStruct);
				}
				// The baseline is the committed object itself, not a clone; edit takes a fresh
				// snapshot next time.
				lastSavedPds = pdStruct;
			} else {     // is brand new
				// Unlike saveBrandNew, ids are not renamed, getWorkListUDAs is not run and no new
				// proxy is made. The struct is dropped so the next access reloads it by pdid.
				userAgentProxy.createProcessDefinition(pdStruct, context);
				//following statements set proxy to not brand new and
				//updates lastsavedpds for checking changes.
				lastSavedPds = pdStruct;
				setBrandNew(false);
				pdStruct = null /* because it is part of the cache again now */;
			}
			// Reached only when the server calls return normally; a failing call leaves editMode
			// and modified as they were.
			modified = false;
			editMode = false;
			Log.println(2, "ProcessDefinitionProxy.commit(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Commits the data so far, but immediately filters it into
	 *  the process instance save also; returns the new, commited
	 *  ProcessData, where a new sequence number is set.
	 * @param procInstId
	 * @param procEditStr
	 * @param clientContext
	 */
	public ProcessInstanceStruct comboCommit(
		long procInstId,
		ProcessEditStruct procEditStr,
		String clientContext )
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.comboCommit(" +
					procInstId + ", " + clientContext + "): Started");
			boolean createPrivate = false;
			// ProcDefModificationState is 2 for brand-new plans, 1 for modified ones, 0 otherwise.
			// Only the modified flag is consulted here, not a content comparison. The 0 cases also
			// run cancel, which ends edit mode before the commit below.
			if (procEditStr.processStructureModified) {
				if (isBrandNew()) {
					procEditStr.ProcDefModificationState =
						2;
					// Only a brand-new private copy, as made by makePrivateProxy, is renamed
					// below.
					if (isPrivate()) {
						createPrivate = true;
					}
				} else if (modified) {
					procEditStr.ProcDefModificationState = 1;
				} else {
					procEditStr.ProcDefModificationState =
						0;
					cancel(clientContext);
				}
			} else {
				procEditStr.ProcDefModificationState = 0;
				cancel(clientContext);
			}
			try {
				if (createPrivate) {
					// Renaming goes through getNewId, so the definition, the instance struct and
					// modifiedActivityId all map each old id to the same new id. Cache entries are
					// removed under the old pdid before pdid switches to the renamed id.
					ProcessDefinitionStructHelper.changeDefinitionIds(pdStruct , this);
					updateTriggers(pdStruct);
					ProcessInstanceStructHelper.updateDefinitionIds(procEditStr.procInstStruct, this);
					long newId;
					for (int i = 0; i < procEditStr.modifiedActivityId.length; i++) {
						newId = getNewId(procEditStr.modifiedActivityId[i]);
						procEditStr.modifiedActivityId[i] = newId;
					}
					pdProxyCache().remove(pdid, context);
					pdStructCache().remove(pdid);
					pdid = pdStruct.processDefinitionId;
				}
			} catch (Exception e) {
				// The cause is not attached to this error.
				ServerOperationFailed sof = new ServerOperationFailed(10220);
				sof.setParam(0, "ibpm10220.param.1");
				Log.println(0, "ProcessDefinitionProxy.comboCommit: " + sof);
				throw sof;
			}
			procEditStr.procDefStruct = pdStruct;
			// The id map is handed over as the same object, not a copy.
			procEditStr.timerIdMap = oldToNewIdMap;

			// Every plan-level trigger is sent with state 2.
			if(procEditStr.procDefStruct.triggerDefinitions.length > 0){
				for(int j = 0; j <  procEditStr.procDefStruct.triggerDefinitions.length;j++){
					procEditStr.procDefStruct.triggerDefinitions[j].state =
						2;
				}
			}
			/* For process instances in state 11 or 8 the activity triggers
			 * are reset as well. */
			if(procEditStr.procInstStruct.state == 11
					||procEditStr.procInstStruct.state == 8){
				for(int k = 0; k < procEditStr.procDefStruct.activityDefinitions.length;k++){
					for(int l = 0; l < procEditStr.procDefStruct.activityDefinitions[k].triggerDefinitions.length;l++){
						procEditStr.procDefStruct.activityDefinitions[k].triggerDefinitions[l].state =
							2;
					}

				}
			}

			// After the server commit the cached struct is dropped and the local one released, so
			// the next access reloads. deletedActTimerDefIdList is reset; oldToNewIdMap is kept.
			ProcessInstanceStruct piStruct =
				userAgentProxy.piCommit(procInstId, procEditStr, clientContext);
			pdStructCache().remove(pdid);
			modified = false;
			editMode = false;
			pdStruct = null;   /* because it is part of the cache again now */
			deletedActTimerDefIdList = null;
			Log.println(2, "ProcessDefinitionProxy.comboCommit(): Completed");
			return piStruct;
		} // END synchronized(getSynchronizer())
	}

	/** Takes back previous fetches and modification of the modified structure
	 * @param procInstId
	 * @param clientContext
	 */
	public void comboCancel(long procInstId, String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.comboCancel(" +
					procInstId + ", " + clientContext + "): Started");
			if (isBrandNew()) {
				userAgentProxy.piCancel(procInstId, clientContext, false);
			} else {
				userAgentProxy.piCancel(procInstId, clientContext, true);
			}
			// The struct is dropped only when the modified flag is set; no content comparison is
			// done here.
			if (modified) {
				pdStruct = null;
				modified = false;
			}
			editMode = false;
			Log.println(2, "ProcessDefinitionProxy.comboCancel(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Takes back previous fetches and modification of the modified structure
	 * @param clientContext
	 */
	public void cancel(String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.cancel(" + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.cancel: " + sof);
					throw sof;
				}
				// Recomputed so that an edit restored to its original content does not drop the
				// struct.
				if (lastSavedPds != null) {
					// check for sequence id
					lastSavedPds.sequenceId = pdStruct.sequenceId;
					if (pdStruct.equalsContent(lastSavedPds)) {
						modified = false;
					} else {
						modified = true;
					}
				}
				if (modified) {
					// A brand-new plan is reset to an empty struct that keeps only its id, since
					// there is nothing on the server to reload.
					if (isBrandNew()) {
						long procId = pdStruct.processDefinitionId;
						ProcessDefinitionStruct newPdStruct =
							new ProcessDefinitionStruct();
						newPdStruct.processDefinitionId = procId;
						pdStruct = newPdStruct;
					} else {
						pdStruct = null;
					}
				}
				// pdCancel is sent only for plans that exist on the server.
				if (!isBrandNew()) {
					userAgentProxy.pdCancel(pdid, context);
				}
			} finally {
				// The finally block ends edit mode even when the edit-mode check or pdCancel
				// throws.
				modified = false;
				editMode = false;
			}
			Log.println(2, "ProcessDefinitionProxy.cancel(): Completed");
		} // END synchronized(getSynchronizer())
	}

	/** Creates a new PI (process instance) for the process definition.
	 * @param notUsed
	 */
	public ProcessInstanceProxy createProcess(String notUsed)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.createProcess(" +
					notUsed + "): Started");
			try {
				// A definition in edit mode cannot start processes.
				if (editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(10200);
					sof.setParam(0, Long.toString(pdid));
					Log.println(0, "ProcessDefinitionProxy.createProcess: " + sof);
					throw sof;
				}
				long newPIId = userAgentProxy.pdCreateProcess(pdid, context);
				Log.println(2, "ProcessDefinitionProxy.createProcess(): Completed");
				return piProxyFactory().getProcInstProxy(
						newPIId,
						userAgentProxy,
						context);
			} catch (Exception e) {
				if (e instanceof UnmarshalException) {
					ServerOperationFailed sof = new ServerOperationFailed(10244, e);
					Log.println(0, "ProcessDefinitionProxy.createProcess: " + sof);
					throw sof;
				}
				else {
					ServerOperationFailed sof = new ServerOperationFailed(10033, e);
					Log.println(0, "ProcessDefinitionProxy.createProcess: " + sof);
					throw sof;
				}
			}
		} // END synchronized(getSynchronizer())
	}


	/** Similar to createProcess(...), except that the data parameters are
	 *  immediately stored in the new process instance .
	 * @param initialData
	 * @param piDataSetAttributes
	 * @param attachments
	 * @param notUsed
	 */
	public ProcessInstanceProxy startNewProcessWithData
	(ProcessInstanceAVLElement[] initialData,
	 NameValueStruct[] piDataSetAttributes,
	 NameValueStruct[] attachments,
	 String notUsed)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.startNewProcessWithData(" +
					notUsed + "): Started");
			if (editMode) {
				ServerOperationFailed sof = new ServerOperationFailed(20018);
				Log.println(0, "ProcessDefinitionProxy.startNewProcessWithData: " + sof);
				throw sof;
			}
			// Errors from this server call pass through unwrapped; only the proxy lookup below is
			// wrapped.
			long newPIId =
				userAgentProxy.pdStartNewProcessWithData(
					pdid, initialData,
					piDataSetAttributes, attachments, context);
			try {
				Log.println(2, "ProcessDefinitionProxy.startNewProcessWithData(): Completed");
				return piProxyFactory().getProcInstProxy(
						newPIId,
						userAgentProxy,
						context);
			} catch (Exception e) {
				throw new ServerOperationFailed(e);
			}
		} // END synchronized(getSynchronizer())
	}

	/**
	 * Pairs are appended as old->new with no separator between pairs, e.g. "Id Map : 5->901".
	 */
	private void showIdMap(StringBuffer sb) {
		sb.append("Id Map : ");
		if (oldToNewIdMap == null) {
			sb.append("Null");
		} else {
			Enumeration e = oldToNewIdMap.keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				Object value = oldToNewIdMap.get(key);
				sb.append(key).append("->").append(value);
			}
		}
	}

	public void addPlanListener(PlanListener listener)
	throws Exception {
		Log.println(2, "ProcessDefinitionProxy.addPlanListener");
		_listeners = PlanEventMulticaster.add(_listeners, listener);
	}

	public void removePlanListener(PlanListener listener)
	throws Exception {
		Log.println(2, "ProcessDefinitionProxy.removePlanListener");
		_listeners = PlanEventMulticaster.remove(_listeners, listener);
	}

	public void fireEvent(PlanEvent event) {
		Log.println(2, "ProcessDefinitionProxy.fireEvent");
		// With no listener registered the event is dropped.
		if (_listeners != null) {
			_listeners.planChanged(event);
		}
	}

	/** Returns true if the loaded struct differs in content from the last
	 *  saved one; only allowed for a saved, not brand new plan.
	 */
	public boolean isPlanChanged()
	throws ServerOperationFailed {
		Log.println(2, "ProcessDefinitionProxy.isPlanChanged(): Started");
		// Only for saved plans with a snapshot; brand-new plans or no snapshot fail with 18248.
		if (lastSavedPds != null && !isBrandNew()) {
			// Nothing loaded counts as unchanged.
			if (null == pdStruct) {
				Log.println(2, "ProcessDefinitionProxy.isPlanChanged(): Completed");
				return false;
			}
			// check for sequence id
			lastSavedPds.sequenceId = pdStruct.sequenceId;
			if (pdStruct.equalsContent(lastSavedPds)) {
				Log.println(2, "ProcessDefinitionProxy.isPlanChanged(): Completed");
				return false;
			}
			Log.println(2, "ProcessDefinitionProxy.isPlanChanged(): Completed");
			return true;
		}
		ServerOperationFailed sof = new ServerOperationFailed(18248);
		sof.setParam(0, pdid);
		Log.println(0, "ProcessDefinitionProxy.isPlanChanged: " + sof);
		throw sof;
	}


	/*---------------------------------------------------------------------------------
	 * Helper functions
	 *---------------------------------------------------------------------------------
	 */
	private static ProcessInstanceProxyFactory piProxyFactory() {
		return ProcessInstanceProxyFactory.instance();
	}



	/*---------------------------------------------------------------------------------
	 * Internal functions
	 *---------------------------------------------------------------------------------
	 */

	private void setBrandNew(boolean brandNew) {
		this.brandNew = brandNew;
	}

	public boolean isBrandNew() {
		return brandNew;
	}

	private static ProcessDefinitionStructCache pdStructCache() {
		return ProcessDefinitionStructCache.instance();
	}

	private static ProcessDefinitionProxyCache pdProxyCache() {
		return ProcessDefinitionProxyCache.instance();
	}

	private void setProcDefStruct(ProcessDefinitionStruct pds)
	throws ServerOperationFailed, RemoteException {
		// null clears the struct without a check; any other struct must pass
		// validateSecurityConstraint for its application container before it is stored.
		if (pds != null) {
			userAgentProxy.validateSecurityConstraint(pds.applicationContainerId);
		}
		pdStruct = pds;
	}

	/**
	 * Name of the pseudo data item holding the comma separated work item UDA names; edit removes
	 * it, so it is not seen while editing.
	 */
	private static final String usedWithList = "__usedWithLists";

	/**
	 * Collects the names of the work item UDAs of the process as a comma
	 * delimited list and stores it as a pseudo process data item named
	 * __usedWithLists, which is appended to the data set elements.
	 * If no element is flagged as work item UDA, the flags are taken from
	 * an existing __usedWithLists item. Throws if work item UDAs repeat
	 * an identifier.
	 * @param pds
	 */

	private void getWorkListUDAs(ProcessDefinitionStruct pds) throws ServerOperationFailed{
		DataSetDefinitionStruct ds = pds.dataset;
		DataSetDefinitionElementStruct[] dse = ds.elements;
		int i;
		String[] oldUdas = new String[dse.length];
		Vector udasVector = new Vector();
		StringBuffer udaList = new StringBuffer();
		String usedWithLists = null ;
		boolean workListExist = false;
		String[] badNames = null;

		Hashtable udalist = new Hashtable();

		if(dse != null && dse.length > 0){

			String[] names = new String[dse.length];

			// Existing flags win: if any element is already flagged as work item UDA, the stored
			// __usedWithLists value is not read and the old item is only dropped.
			for( i = 0; i < dse.length; i++){
				if(dse[i].isWorkItemUDA){
					// if a work item UDA exists don't bother to look for "__usedWithLists"
					usedWithLists = null;
					workListExist = true;
					break;
				}
			}
			if(!workListExist){
				// Otherwise the flags are restored from the stored list, so a struct loaded with
				// only the pseudo item gets its flags back.
				for(i = 0; i < dse.length; i++){
					if(dse[i].name.equals("__usedWithLists")){
						usedWithLists = dse[i].value;
						break;
					}
				}
			}

			if(usedWithLists != null  && (usedWithLists.length() > 0)){
				String udas[] = Utils.splitString(usedWithLists);
				for(int j = 0; j < udas.length; j++){
					udalist.put(udas[j], udas[j]);
				}
			}

			int count=0;
			// flag the listed udas as work item UDAs and keep all elements but "__usedWithLists"
			for(i = 0; i < dse.length; i++){

				// The old pseudo item is never copied over; a new one is appended at the end
				// below.
				if(dse[i].name.equals("__usedWithLists")){
                    /**
                     * Don't do anything.
                     * "__usedWithLists" will be re-created below.
                     */
				}
				else{
					if(udalist.get(dse[i].name) != null){
						dse[i].isWorkItemUDA = true;
						// attribute is recomputed from the element once it has been flagged.
						dse[i].attribute = DataItemRefImpl.getAttribute(dse[i]);
					}
					udasVector.addElement(dse[i]);
					if(dse[i].isWorkItemUDA){
						/* make sure that the udas have unique names */
						names[i] = dse[i].id;
						if(dse[i].name == null){
							ServerOperationFailed innerSof = new ServerOperationFailed(23034);
							innerSof.setParam(0, dse[i].name);
							innerSof.setParam(1, i);
							ServerOperationFailed sof = new ServerOperationFailed(23017, innerSof);
							throw sof;
						}
						// Example: flagged A and C with B unflagged give the list "A,C".
						if(count == 0){
							udaList.append(dse[i].name);
						}
						else{
							udaList.append( "," + dse[i].name);
						}
						count++;
					} // end of if
					/* make sure that the udas have unique names */
					badNames = UdaNameSanitizer.getRepeatIdentifiers(names);
					// The repeat check runs after every kept element, so the first repeated id
					// stops the loop. names holds ids only at the indexes of flagged elements and
					// null elsewhere. The 20015 error lists the repeats comma separated.
					if(badNames != null && badNames.length > 0){
						StringBuffer repeats = new StringBuffer(128);
						for(int j = 0; j < badNames.length;j++){
							repeats.append(badNames[j]);
							if(j < badNames.length-1){
								repeats.append(",");
							}
						}
						ServerOperationFailed sof = new ServerOperationFailed(20015,repeats.toString());
						Log.println(0, "ProcessDefinitionProxy.validateUDAs: " + sof);;
						throw sof;
					}
				} //else /* not __useWithLists */
			}// end of for(valid indexes : dse[])

			// With no work item UDA at all the elements array is left exactly as it was, including
			// a stored __usedWithLists item if there was one.
			if(udaList.toString().length() > 0){
				for(i = 0; i < dse.length; i++){
					oldUdas[i] = dse[i].id;
				}
				//add __usedWithLists at end
				udasVector.addElement(new DataSetDefinitionElementStruct(usedWithList, usedWithList,
						1, udaList.toString()));

				// Result order: kept elements in their original order, then the new pseudo item,
				// e.g. [A, B, C, __usedWithLists].
				DataSetDefinitionElementStruct[] newUdas = new DataSetDefinitionElementStruct[udasVector.size()];
				udasVector.copyInto(newUdas);
				pds.dataset.elements = newUdas;
			}

			return;

		} //endif (dse!=null,dse.length > 0)

		return;
	}

	/** Removes the data item usedWithLists
	 * Called by edit().
	 * @param pds
	 */
	private void deleteWorkListUDA(ProcessDefinitionStruct pds) throws ServerOperationFailed{
		DataSetDefinitionStruct ds = pds.dataset;
		DataSetDefinitionElementStruct[] dse = ds.elements;
		Vector udasVector = new Vector();
		boolean usedWithListExist = false;

		if(dse != null && dse.length >0){
			// Every item with that name is removed; the array is replaced only if one was found.
			for(int i = 0; i < dse.length; i++){
				if(dse[i].name.equals(usedWithList)){
					usedWithListExist = true;
				}else{
					udasVector.addElement(dse[i]);
				}
			}
			if(usedWithListExist){
				DataSetDefinitionElementStruct[] newUdas = new DataSetDefinitionElementStruct[udasVector.size()];
				udasVector.copyInto(newUdas);
				pds.dataset.elements = newUdas;
			}
		}
	}

	public long addTriggerDefinition(TriggerDefinitionStruct newTrgDef,
									 long actDefId, String clientContext)
	throws RemoteException, ServerOperationFailed, ModelException {
		long newTrgId;
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.addTriggerDefinition(" +
					actDefId + ", " + clientContext + "): Started");
			// Activity triggers must have typeId 1. This check runs before the edit-mode check and
			// its ModelException is not wrapped.
			if (newTrgDef.typeId != 1) {
				ModelException me = new ModelException(21030);
				me.setParam(0, Integer.toString(newTrgDef.typeId));
				me.setParam(1, "ibpm21030.param.1");
				throw me;
			}
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.addActivityDefinition: " + sof);
					throw sof;
				}

				if (null == pdStruct) {
					fetchFromServer();
				}

				// Ids are set before the activity is looked up, so an unknown actDefId leaves
				// newTrgDef already changed.
				newTrgId = getUniqueId();
				newTrgDef.id = newTrgId;
				newTrgDef.activityDefinitionId = actDefId;
				newTrgDef.processDefinitionId = pdid;
				ActivityDefinitionStruct ads = getActivityDefinition(actDefId);
				int len = ads.triggerDefinitions.length;
				TriggerDefinitionStruct[] newTrgs = new TriggerDefinitionStruct[len + 1];
				for (int i = 0; i < len; i++) {
					newTrgs[i] = ads.triggerDefinitions[i];
				}
				newTrgs[len] = newTrgDef;
				ads.triggerDefinitions = newTrgs;

				modified = true;
				Log.println(2, "ProcessDefinitionProxy.addTriggerDefinition(): Completed");
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(21032, e);
				sof.setParam(0, "ibpm21032.param.1");
				sof.setParam(1, actDefId);
				Log.println(0, "ProcessDefinitionProxy.addTriggerDefinition: " + sof);
				throw sof;
			}
		}
		return newTrgId;
	}

	public long addTriggerDefinition(TriggerDefinitionStruct newTrgDef, String clientContext)
	throws RemoteException, ServerOperationFailed, ModelException {
		long newTrgId;
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.addTriggerDefinition(" +
					clientContext + "): Started");
			// Plan-level triggers need typeId 0 and get activityDefinitionId -1.
			if (newTrgDef.typeId != 0) {
				ModelException me = new ModelException(21030);
				me.setParam(0, Integer.toString(newTrgDef.typeId));
				me.setParam(1, "ibpm21030.param.2");
				throw me;
			}
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.addActivityDefinition: " + sof);
					throw sof;
				}

				if (null == pdStruct) {
					fetchFromServer();
				}

				newTrgId = getUniqueId();
				newTrgDef.id = newTrgId;
				newTrgDef.activityDefinitionId = -1;
				newTrgDef.processDefinitionId = pdid;
				int len = pdStruct.triggerDefinitions.length;
				TriggerDefinitionStruct[] newTrgs = new TriggerDefinitionStruct[len + 1];
				for (int i = 0; i < len; i++) {
					newTrgs[i] = pdStruct.triggerDefinitions[i];
				}
				newTrgs[len] = newTrgDef;
				pdStruct.triggerDefinitions = newTrgs;

				modified = true;
				Log.println(2, "ProcessDefinitionProxy.addTriggerDefinition(): Completed");
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(21032, e);
				sof.setParam(0, "ibpm21032.param.2");
				sof.setParam(1, pdid);
				Log.println(0, "ProcessDefinitionProxy.addTriggerDefinition: " + sof);
				throw sof;
			}
		}
		return newTrgId;
	}

	public void deleteTriggerDefinition(long delId, long actDefId, String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteTriggerDefinition(" +
					delId + ", " + actDefId + ", " + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition(): " +  sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}
				ActivityDefinitionStruct adStruct = getActivityDefinition(actDefId);
				int len = adStruct.triggerDefinitions.length;
				// An empty list gives 21033 and an unknown id 21031; both are rewrapped as 21034
				// with delId.
				if (0 == len) {  // there is no trigger definition
					ServerOperationFailed sof = new ServerOperationFailed(21033);
					sof.setParam(0, "ibpm21033.param.1");
					sof.setParam(1, actDefId);
					Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition(): " + sof);
					throw sof;
				}
				int i;
				int pos = -1;
				for (i = 0; i < len; i++) {
					if (delId == adStruct.triggerDefinitions[i].id) {
						pos = i;
						break;
					}
				}
				if (-1 == pos) {
					ServerOperationFailed sof = new ServerOperationFailed(21031, Long.toString(delId));
					Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition(): " + sof);
					throw sof;
				}
				TriggerDefinitionStruct[] newTrgs =
					new TriggerDefinitionStruct[len - 1];
				for (i = 0; i < pos; i++) {
					newTrgs[i] = adStruct.triggerDefinitions[i];
				}
				for (i = pos + 1; i < len; i++) {
					newTrgs[i - 1] = adStruct.triggerDefinitions[i];
				}
				modified = true;
				adStruct.triggerDefinitions = newTrgs;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(21034, e);
				sof.setParam(0, delId);
				Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition(): " + sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteTriggerDefinition(): Completed");
		}
	}

	public void deleteTriggerDefinition(long delId, String clientContext)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteTriggerDefinition(" +
					delId + ", " + clientContext + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition: " + sof);
					throw sof;
				}
				if (null == pdStruct) {
					fetchFromServer();
				}

				int len = pdStruct.triggerDefinitions.length;
				if (0 == len) {  // there is no trigger definition
					ServerOperationFailed sof = new ServerOperationFailed(21033);
					sof.setParam(0, "ibpm21033.param.2");
					sof.setParam(1, pdid);
					Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition: " + sof);
					throw sof;
				}
				int i;
				int pos = -1;
				for (i = 0; i < len; i++) {
					if (delId == pdStruct.triggerDefinitions[i].id) {
						pos = i;
						break;
					}
				}
				if (-1 == pos) {
					ServerOperationFailed sof = new ServerOperationFailed(21031, Long.toString(delId));
					Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition(activity): " + sof);
					throw sof;
				}
				TriggerDefinitionStruct[] newTrgs =
					new TriggerDefinitionStruct[len - 1];
				for (i = 0; i < pos; i++) {
					newTrgs[i] = pdStruct.triggerDefinitions[i];
				}
				for (i = pos + 1; i < len; i++) {
					newTrgs[i - 1] = pdStruct.triggerDefinitions[i];
				}
				modified = true;
				pdStruct.triggerDefinitions = newTrgs;
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(21034, e);
				sof.setParam(0, delId);
				Log.println(0, "ProcessDefinitionProxy.deleteTriggerDefinition: " + sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteTriggerDefinition(): Completed");
		}
	}

	public void deleteAllTriggerDefinitions()
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions: " + sof);
					throw sof;
				}

				if (null == pdStruct) {
					fetchFromServer();
				}
				// modified is set only when triggers were actually removed; a null array stays
				// null.
				if((pdStruct.triggerDefinitions != null) && (pdStruct.triggerDefinitions.length > 0)){

					pdStruct.triggerDefinitions = new TriggerDefinitionStruct[0];

					modified = true;
				}
			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(21035, e);
				sof.setParam(0, "ibpm21035.param.2");
				sof.setParam(1, pdid);
				Log.println(0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions: " + sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(): Completed");
		}
	}

	public void deleteAllTriggerDefinitions(long actDefId)
	throws RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()) {
			Log.println(2, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(" +
					actDefId + "): Started");
			try {
				if (!editMode) {
					ServerOperationFailed sof = new ServerOperationFailed(20016);
					Log.println(0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions: " + sof);
					throw sof;
				}

				if (null == pdStruct) {
					fetchFromServer();
				}
				ActivityDefinitionStruct adStruct = getActivityDefinition(actDefId);
				if((adStruct.triggerDefinitions != null) && (adStruct.triggerDefinitions.length > 0)){
					adStruct.triggerDefinitions = new TriggerDefinitionStruct[0];

					modified = true;
				}

			} catch (Exception e) {
				ServerOperationFailed sof = new ServerOperationFailed(21035, e);
				sof.setParam(0,"ibpm21035.param.1");
				sof.setParam(1, actDefId);
				Log.println(0, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(): " + sof);
				throw sof;
			}
			Log.println(2, "ProcessDefinitionProxy.deleteAllTriggerDefinitions(): Completed");
		}
	}


	public String getPlanURL() throws RemoteException, ServerOperationFailed{

		synchronized(getSynchronizer()) {
			String uri = null;

			if(null == pdStruct){
				fetchFromServer();
			}

			// E.g. major 3 and minor 1 give "3.1".
			String verString = "" + pdStruct.majorVersion + "." + pdStruct.minorVersion;
			// Parameter order is container id, label, version.
			String[] additionalParameter = new String[3];
			additionalParameter[0] = Long.toString(pdStruct.applicationContainerId);
			additionalParameter[1] = pdStruct.label;
			additionalParameter[2] = verString;
			uri = userAgentProxy.getObjectURL(2, pdStruct.processDefinitionId, additionalParameter);
			return uri;
		}
	}

	/**
	 * Reads the ids from the struct, so it must run after changeDefinitionIds for the triggers to
	 * get the renamed ids. Plan-level triggers get activity id -1, activity triggers their
	 * activity's id. Each trigger is replaced by what updateIds returns, and the arrays are
	 * updated in place.
	 */
	private void updateTriggers(ProcessDefinitionStruct pdStruct)
	throws Exception {
		TriggerDefinitionStruct[] triggers = pdStruct.triggerDefinitions;
		// adId stays -1 for plan-level triggers because they are handled before any activity.
		long adId = -1;
		long pdId = pdStruct.processDefinitionId;
		DataSetDefinitionElementStruct[] udas = pdStruct.dataset.elements;
		if(triggers != null && triggers.length > 0){
			for(int i = 0; i < triggers.length; i++){
				TriggerDefinitionStruct trigger = triggers[i];
				trigger = TriggerDefImpl.updateIds(trigger, pdId, adId, udas);
				triggers[i] = trigger;
			}
			pdStruct.triggerDefinitions = triggers;
		}
		ActivityDefinitionStruct ads;
		for(int adIndex = 0; adIndex < pdStruct.activityDefinitions.length; adIndex++){
			ads = pdStruct.activityDefinitions[adIndex];
			triggers = ads.triggerDefinitions;
			if(triggers != null && triggers.length > 0){
				adId = ads.activityDefinitionId;
				for(int i = 0; i < triggers.length; i++){
					TriggerDefinitionStruct trigger = triggers[i];
					trigger = TriggerDefImpl.updateIds(trigger, pdId, adId, udas);
					triggers[i] = trigger;
				}
				ads.triggerDefinitions = triggers;
			}
		}
	}

	public int setTriggerState(TriggerDefinitionStruct trigger, int newState)
	throws RemoteException, ServerOperationFailed {
		Log.println(2, "ProcessDefinitionProxy.setTriggerState(" +
				trigger.id + ", " + newState + "): Started");
		int prevState = trigger.state;
		try {
			// get the current process definition and check if the plan is in edit mode
			if(null == pdStruct){
				fetchFromServer();
			}
			//Check if the plan is in edit mode
			if (!isInEditMode(null)) {
				userAgentProxy.checkAccessPermission(pdStruct, context);
				prevState = userAgentProxy.setTriggerState(trigger, newState);
			}
		} catch (Exception e) {
			// Every failure is wrapped in a ServerOperationFailed.
			throw new ServerOperationFailed(e);
		}
		Log.println(2, "ProcessDefinitionProxy.setTriggerState(): Completed");
		return prevState;
	}

} // end of class ProcessDefinitionProxy
