package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;

/**
 * A singleton that is responsible for generating new arrow IDs. Works by
 * obtaining a block of allowed IDs from the server.
 */
public class IdManager {

	/**
	 * Eagerly built singleton; all ID state below is shared by every caller.
	 */
	private static final IdManager instance = new IdManager();
	private long componentId = 0L, nextIdValue = 0L, nextIdMaximum = -1L;
	private String serverNameForIds = null;

	static Class sessionSynchronizerClass;

	private IdManager() {
	}

	public static IdManager instance() {
		return instance;
	}

	/**
	 * May return a local or server generated (depending on whether invoked in or
	 * outside arrow server) unique id for a new arrow
	 */
	public long getUniqueId(UserAgentProxy uaProxy) throws Exception {
		// The outer lock is the proxy's synchronizer, or this manager when there is no proxy. The
		// inner lock on the SessionSynchronizer class serializes all callers, since the counters
		// are shared.
		synchronized (getSynchronizer(uaProxy)) {
			// A range of IDs is reserved from the server and handed out locally
			// until it is used up or the server changes
			Class synchronizerClass;
			// Concurrent first calls may both look the class up; both get the same Class object.
			if (sessionSynchronizerClass == null) {
				synchronizerClass = classForName("com.belnonex.iflow.model.wfcore.SessionSynchronizer");
				sessionSynchronizerClass = synchronizerClass;
			} else {
				synchronizerClass = sessionSynchronizerClass;
			}

			// obtain a lock on the class
			synchronized (synchronizerClass) {
				// Without a proxy, IDs come from a local counter starting at 0 and never touch the
				// server range.
				if (uaProxy == null) {
					return componentId++;
				}
				String currentServerName = uaProxy
						.getServerOption("TWFServerName");
				// serverNameForIds starts null, so equalsIgnoreCase returns false and the first
				// proxied call always fetches a block. nextIdMaximum starts at -1 for the same
				// effect.
				if (currentServerName
						.equalsIgnoreCase(serverNameForIds) == false
						|| nextIdValue >= nextIdMaximum) {
					serverNameForIds = currentServerName;
					// Reserves a block of 20 IDs, handed out while nextIdValue is below
					// idRangeEnd.
					ObjectIDRange range = uaProxy.getObjectIDRange(
							DbObjectTypeEnum.ArrowType, 20);
					nextIdValue = range.idRangeStart;
					nextIdMaximum = range.idRangeEnd;
				}
				return (nextIdValue++);
			}
		}
	}

	private Object getSynchronizer(UserAgentProxy userAgent) {
		if (userAgent != null) {
			return userAgent.getSynchronizer();
		}
		return this;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so callers need not declare it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
