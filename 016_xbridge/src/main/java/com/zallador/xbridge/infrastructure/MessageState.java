/*
 * Builds, records and serializes a processing record for one message: its identity, hosts, start,
 * stop and save timestamps, status, restart count and an ordered list of save points. The static
 * toXML entry points build a state from the Message's properties and append one save point, made
 * either from a sequencer Statement or from a plain name. They then marshal the result as UTF-8
 * XML into a ByteCache, using a Castor mapping that the static initializer loads once; fromXML
 * reads that XML back. When the mapping failed to load, both directions return null. Building a
 * save point also removes some message properties and stamps a save time on the message, so the
 * caller's message is changed as a side effect.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.persistence.PersistenceConstants;
import com.zallador.xbridge.sequencer.SequenceContext;
import com.zallador.xbridge.sequencer.Statement;
import com.zallador.xbridge.util.FastStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class MessageState implements PersistenceConstants, XBridge {

	/*
	 * MessageState is used to save information about the message being processed
	 */
	private String messageID;
	private String host;
	private String factory;
	private String clientHost;
	private String clientAddress;
	private int maxRestarts;
	private int restarts;
	/**
	 * The three timestamps start as the empty string, so their getters return empty rather than
	 * null until a time is set.
	 */
	private String startTime = EMPTY;
	private String stopTime = EMPTY;
	private String saveTime = EMPTY;
	private String messageReference;
	private String status;
	private XbdProperties properties;
	/**
	 * One formatter is shared by every instance and thread, and SimpleDateFormat is not
	 * thread-safe, which is why format and formatCurrent lock on it.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final String COMMENT = "comment";
	private static final String EMPTY = "";
	private static final String DEFAULT_STATUS = "pending";
	/**
	 * CF and HOST are filled once in the static block and copied into every state that
	 * createMessageState builds.
	 */
	private static String CF;
	private static String HOST;
	/**
	 * Stays null when no configuration location is set or the mapping file fails to load; toXML
	 * and fromXML then return null.
	 */
	private static Mapping mapping = null;

	public String getClientAddress() {
		return clientAddress;
	};

	public String getClientHost() {
		return clientHost;
	};

	public String getFactory() {
		return factory;
	};

	public String getHost() {
		return host;
	};

	public String getMessageID() {
		return messageID;
	};

	public String getMessageReference() {
		return messageReference;
	};

	public XbdProperties getProperties() {
		return properties;
	};

	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}

	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	};

	public void setHost(String host) {
		this.host = host;
	};

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	};

	public void setMessageReference(String messageReference) {
		this.messageReference = messageReference;
	};

	public void setProperties(XbdProperties properties) {
		this.properties = properties;
	};

	
	/*
	 * StartTime and StopTime describe the interval in which a messages has been
	 * handled by a Sequencer format of these timestamps is 20011030172501
	 */

	public String getStartTime() {
		return startTime;
	};

	public String getStopTime() {
		return stopTime;
	};

	public String getSaveTime() {
		return saveTime;
	};

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	};

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	};

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	};

	public int getMaxRestarts() {
		return maxRestarts;
	}

	public int getRestarts() {
		return restarts;
	}
	
	/*
	 * set of SavePoints produced by a messages when passing through a sequence 
	 * of handlers gets updated whenever the message is persisted 
	 * in the PersitentStore
	 */

	private List savePointList = new LinkedList();

	public List getSavePointList() {
		return savePointList;
	}
	
	/*
	 * Status of a Message (e.g. pending, complete, failed, aborted)
	 */
	
	public String getStatus() {
		return status;
	}


	public void setMaxRestarts(int maxRestarts) {
		this.maxRestarts = maxRestarts;
	}

	public void setRestarts(int restarts) {
		this.restarts = restarts;
	}

	public void setSavePointList(List savePointList) {
		this.savePointList = savePointList;
	};


	public void setStatus(String status) {
		this.status = status;
	}

	private void addSavePoint(SavePoint savePoint) {
		savePointList.add(savePoint);
	}

	/**
	 * Wraps the value in a BaseProperty keyed by the same name, and creates the property set on
	 * first use.
	 */
	public void addProperty(String propertyName, String propertyValue) {
		BaseProperty p = new BaseProperty(propertyName, propertyValue);
		if (properties == null) {
			properties = new XbdProperties();
		}
		properties.setProperty(propertyName, p);
	}

	static {
		// The component factory name comes from the NAME system property and falls back to
		// DefaultComponentFactory.
		CF = System.getProperty("NAME", "DefaultComponentFactory");
		try {
			 // Resolved once per class load; if the lookup fails, the host is recorded as Unknown
			 // and class loading goes on.
			 HOST = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			HOST = "Unknown";
		}
	
		String location = null;
		location = XBD_WEB_CONF_LOC;
		String mappingFile = null;
		// Only a non-empty configuration location yields a mapping path, e.g. /conf gives
		// /conf/messageStateMapping.xml.
		if (location != null && !location.equals(EMPTY)) {
			mappingFile = location + "/messageStateMapping.xml";
		}
		if (mappingFile != null) {
			try {			
				System.out.println("Initializing mapping:" + mappingFile);
				// Both failure paths reset mapping to null, so the marshal methods return null
				// instead of using a partly loaded mapping.
				mapping = new Mapping();
				mapping.loadMapping(mappingFile);
			} catch (java.io.IOException fe) {
				mapping = null;
				System.err.println("Initializing mapping failed:" + mappingFile);
				fe.printStackTrace();
			} catch (org.exolab.castor.mapping.MappingException me) {
				mapping = null;
				System.err.println("Initializing mapping failed:" + mappingFile);
				me.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Exposes the shared mapping, which may be null, to classes in the same package.
	 */
	static Mapping getMapping() {
		return mapping;
	}

	
	/*
	 * convert a message to XML and return its XML representation
	 */
	
	public static ByteCache toXML(Message m, Statement statement) {
		// A null statement returns before any state or save point is built, so no message
		// properties are removed or stamped.
		if (statement==null) {
			return null;
		}
		MessageState state = MessageState.createMessageState(m);
		// Null when the message carries no xbd.original.message.id, so such messages produce no
		// XML.
		if (state == null) {
			return null;
		}
		// The new state starts with an empty save point list, so augment appends exactly one save
		// point before marshalling.
		state.augment(m, newSavePoint(m, statement));
		return state.toXML();
	}

	public static ByteCache toXML(Message m, String savePointName) {
		MessageState state = createMessageState(m);
		if (state == null) {
			return null;
		}
		state.augment(m, newSavePoint(m, savePointName));
		return state.toXML();
	}

	/**
	 * Marshals this state with the shared mapping into a fresh ByteCache as UTF-8; I/O, mapping,
	 * marshal and validation failures are printed and yield null, as does a missing mapping.
	 */
	public ByteCache toXML() {
		if (mapping == null) {
			return null;
		}
		ByteCache byteCache = new ByteCache();
		try {
			OutputStreamWriter w = new OutputStreamWriter(byteCache.getOutputStream(), "utf-8");
            Marshaller marshaller = new Marshaller (w);
            marshaller.setMapping ( mapping);
            marshaller.marshal (this);
            return byteCache;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MappingException e) {
			e.printStackTrace();
		} catch (MarshalException e) {
			e.printStackTrace();
		} catch (ValidationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * non X messages will not generate a MessageState
	 */

	private static MessageState createMessageState(Message m) {
		// The start time is taken now, host and factory come from the static values, and status
		// defaults to pending when the message has none.
		MessageState state = new MessageState();
		state.setClientHost((String) m.getProperty("xbd.portal.client.host"));
		state.setClientAddress((String) m.getProperty("xbd.portal.client.address"));
		String status = (String) m.getProperty("xbd.pstore.status.type");
		if (status == null) {
			status = DEFAULT_STATUS;
		}
		state.setHost(HOST);
		state.setStartTime(formatCurrent());
		state.setFactory(CF);
		state.setStatus(status);
		// Checked after the other fields are filled; a message without an original ID makes the
		// whole state null for callers.
		String messageID = getOriginalMessageID(m);
		if (messageID == null) {
			return null;
		}
		state.setMessageID(messageID);	
		return state;
	}
	

	public static String getOriginalMessageID(Message m) {
		return (String) m.getProperty("xbd.original.message.id");
	}
	
	/**
	 * Reads the cache back with the shared mapping; a missing mapping and each caught failure
	 * return null without logging.
	 */
	public static MessageState fromXML(ByteCache byteCache) {
		if (mapping == null) {
			return null;
		}
		try {
			InputStream is = byteCache.getInputStream();
		    InputSource inputSource = new InputSource (is);
		    Unmarshaller unmarshaller = new Unmarshaller(mapping);
		    MessageState state = (MessageState) unmarshaller.unmarshal(inputSource);
		    return state;
		} catch (XException e) {
		} catch (MappingException e) {
		} catch (MarshalException e) {
		} catch (ValidationException e) {
		}
		return null;
	}

	public void augment(Message m, Statement statement) {
		augment(m, newSavePoint(m, statement));
	}

	public void augment(Message m, String savePointName) {
		augment(m, newSavePoint(m, savePointName));
	}

	/**
	 * The save time, status (defaulting to pending) and restart count are refreshed from the
	 * message first; then the save point is recorded according to xbd.persist.overwrite, and
	 * without that property it is simply appended.
	 */
	private void augment(Message m, SavePoint savePoint) {
		
		setSaveTime(savePoint.getSaveTime());
		String type = (String) m.getProperty("xbd.pstore.savepoint.type");
		String previousType = null;
		savePoint.setType(type);
		String overwrite = (String) m.getProperty("xbd.persist.overwrite");
		String sts = (String) m.getProperty("xbd.pstore.status.type");
		if (sts == null) {
			this.status = DEFAULT_STATUS;
		} else {
			this.status = sts;
		}
		String restartS = (String)m.getProperty("xbd.pstore.restart");
		if (restartS!=null) {
			try {
				// A non-numeric restart value keeps the previous count, e.g. "abc" leaves restarts
				// at 2 if it was 2.
				restarts = Integer.parseInt(restartS);
			} catch (NumberFormatException e) {
				//keep old setting
			}
			
		}
		// The stop time is restamped on every save while the status is complete, failed or
		// aborted, so it tracks the latest such save rather than the first.
		if (status.equals("complete") || status.equals("failed") || status.equals("aborted")) {
			setStopTime(formatCurrent());
		} 
		// In overwrite mode, an empty list or a save point typed system is appended directly; last
		// drops the final entry only if its type matches, and all drops every entry of the same
		// type.
		if (overwrite != null) {
			int size = savePointList.size();
			if (size == 0) {
				savePointList.add(savePoint);
				return;
			} else {
				if (checkProperty(m, "xbd.pstore.savepoint.type", "system")) {
					savePointList.add(savePoint);
					return;
				}
				if (overwrite.equals("last")) {
					SavePoint sp = (SavePoint) savePointList.get(size-1);
					previousType = sp.getType();
    				// Null-safe type comparison: a null type matches only a null previous type,
    				// e.g. type null removes a last entry whose type is also null.
    				if (type == null ? previousType == null : type.equals(previousType)) {
                        savePointList.remove(size-1);
    				}
    		    } else if (overwrite.equals("all")) {
    	            // Walks backwards so that removing index i does not shift the entries still to
    	            // visit; with types [a,b,a] and type a, indexes 2 and 0 go, leaving [b] before
    	            // the new one is added.
    	            for (int i = size-1; i >= 0; i--) {
			            SavePoint sp = (SavePoint) savePointList.get(i);
			            previousType = sp.getType();
				        if (type == null ? previousType == null : type.equals(previousType)) {
					        savePointList.remove(i);
				        }
                    }
		        }
	        // Any overwrite value other than last or all skips both removals and just appends.
	        savePointList.add(savePoint);
	        return;
	    }
	}
	    savePointList.add(savePoint);		
	} 

	
	/*
	 * A SavePoint contains information about the way a message has been
	 * processed so far.
	 */

	public static SavePoint newSavePoint(Message m, Statement statement) {
		// Returns null for a null statement. Otherwise the statement's name, line and the message
		// URL form the first sequence entry, and each entry of the message's sequence stack adds
		// another after it.
		if (statement==null) {
			return null; 
		}
		String argument = null;
		String sName = statement.getName();
		int sNumber = statement.getLineNumber();
		String messageURL = m.getURL().toString();
		try {
			// The comment argument is resolved against the message; a resolution error leaves it
			// null.
			argument = statement.getArgResolver().getArgValue(COMMENT, m);
		} catch (XException e) {
			argument = null;
		}
		SequenceInfo si = new SequenceInfo(sName, sNumber, messageURL);
		SequenceInfo nSi;
		String errorInformation = null;
        String saveType = null;
        String messageID = null;
		try {
		    // Error information and the message ID are removed from the message, so they land in
		    // only this save point; the save point type is only read.
		    errorInformation = (String) m.removeProperty("xbd.pstore.error.information");
            saveType = (String) m.getProperty("xbd.pstore.savepoint.type");            
            messageID = (String) m.removeProperty("xbd.message.id");
            if ("transfer".equals(saveType)) {
				argument = (String) m.getProperty("xbd.sequence.uri");			
				URL base = m.getURL();
				try {
					argument = new URL(base, argument).toExternalForm();
				} catch (MalformedURLException e) {
					// keep the unresolved URI
				}
			}
		} catch (XException e1) {
		}
		SavePoint sp = new SavePoint(argument, errorInformation);           
		sp.addSequence(si);
        sp.setType(saveType);	
        if (messageID!=null) {
    		sp.setMessageReference(messageID);
        }
		FastStack sStack;
		String previousURL;
		sStack = (FastStack) m.getProperty("xbd.sequence.stack");
		if (sStack != null) {
			// Stack entries are added in index order after the current statement's entry.
			for (int i = 0; i < sStack.size(); i++) {
				SequenceContext sC = (SequenceContext) sStack.get(i);
				Statement st = sC.getStatement();
				String sName2 = st.getName();
				int sNumber2 = st.getLineNumber();
				previousURL = sC.getURL().toString();
				nSi = new SequenceInfo(sName2, sNumber2, previousURL);
				sp.addSequence(nSi);
			}
		}
		// Stamps xbd.savepoint.time on the message before its properties are copied, so the
		// snapshot includes that time.
		setSavepointTime(m);
		
		XbdProperties properties = getMessageProperties(m);
		sp.setProperties(properties);
		
		return sp;
	}

	/**
	 * Same as the Statement variant but with no sequence entries: error information and message ID
	 * are still removed, the time is still stamped, and properties are still captured in that
	 * order.
	 */
	public static SavePoint newSavePoint(Message m, String savePointName) {
		String errorInformation = null;
		String type = null;
		String messageID = null;
		try {
		    errorInformation = (String) m.removeProperty("xbd.pstore.error.information");
		    type = (String) m.getProperty("xbd.pstore.savepoint.type");
		    messageID = (String) m.removeProperty("xbd.message.id");
		} catch (XException e1) {
		}
		SavePoint sp = new SavePoint(savePointName, errorInformation);
		sp.setType(type);
		setSavepointTime(m);
		XbdProperties properties = getMessageProperties(m);
        sp.setProperties(properties);
		if (messageID!=null) {
			sp.setMessageReference(messageID);
		}
		return sp;
	}

	private static void setSavepointTime(Message m) {

		// Milliseconds since the epoch as a decimal string, unlike the yyyyMMddHHmmss state
		// timestamps; a failed set is ignored.
		String timeString = "" + System.currentTimeMillis();
		try {
			m.setProperty("xbd.savepoint.time", timeString);
		} catch (XException e) {
			
		}
	}

	/**
	 * Snapshots only String-valued message properties as BaseProperty entries; values of any other
	 * type are left out.
	 */
	public static XbdProperties getMessageProperties(Message m) {
		XbdProperties bp = new XbdProperties();
		Map props = m.getProperties();
		Iterator i = props.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			Object value = e.getValue();
			if (value instanceof String) {
				String propertyName =(String) e.getKey();
				BaseProperty p = new BaseProperty(propertyName, (String) value);
				bp.setProperty(propertyName, p);
			}
		}
		return bp;
	}


	public static String format (long t) {
		synchronized (formatter) { return formatter.format(new Date(t)); }
	}

	public static String formatCurrent () {
		synchronized (formatter) { return formatter.format(new Date(System.currentTimeMillis())); }
	}

	
	/**
	 * Turns a relative expiry into an absolute timestamp. A trailing d, h, m or s scales the
	 * number to milliseconds, a bare number counts as milliseconds, and case is ignored, e.g. 2H
	 * adds 7200000 ms to now. A non-numeric body throws NumberFormatException.
	 */
	public static String format (String expiration) {
		String exp = expiration.toLowerCase();
		String number = exp;
	    if (exp.endsWith("d") || exp.endsWith("h") 
		   || exp.endsWith("m") || exp.endsWith("s") ) {
		    number = exp.substring(0, exp.length()-1) ;
	    } 
		long exp1 = Long.parseLong(number); 
		if (exp.endsWith("d")) {
			exp1 = exp1*24*3600*1000;
		} else if (exp.endsWith("h")) {
			exp1 = exp1*3600*1000;
		} else if (exp.endsWith("m")) {
			exp1 = exp1*60*1000;
		} else if (exp.endsWith("s")) {
			exp1 = exp1*1000;
		}
		return format (System.currentTimeMillis() + exp1);
	}
	
	/**
	 * True only when the property is present and equal; a missing property counts as no match.
	 */
	private boolean checkProperty(Message m, String propertyName, String propertyValue) {
		String v = (String) m.getProperty(propertyName);
		if (v != null && v.equals(propertyValue)) return true;
		return false;
	}

}
