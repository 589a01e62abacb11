/*
 * Checks the agent definitions in serverRoot/agents/agentsConfig.xml. test parses that file and
 * passes its root element to convertFromXML, which reads each ActionAgent child into a
 * MyActionAgent and then calls invoke to load the agent's class. Invalid values and class-load
 * failures go into a Vector of ModelException instead of being thrown, so one run can report
 * several problems. An unreadable or unparsable file, or a wrong root or child tag, stops the run
 * and adds one 19701 error wrapping the cause, after any errors already recorded. An empty Vector
 * means nothing was found wrong.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AgentsSelfTest {
	
	private static DebugLog dLog = new DebugLog("AgentsSelfTest");
	/**
	 * Backslashes become forward slashes so that the path built in test and the class path passed
	 * on in invoke use one separator style; the value is read from the static setting when each
	 * instance is created.
	 */
	private final String serverRoot = BaseSystemEnvironment.vServerRoot.replace('\\', '/');
	
	/**
	 * Builds a new instance on every call, so every run reads the current server root and starts
	 * with an empty error list.
	 */
	public static Vector getSelfTestStatus() {
		AgentsSelfTest selfTest = new AgentsSelfTest();
		return selfTest.test();
	}
	
	private AgentsSelfTest(){
		dLog.prn(2, "AgentsSelfTest(): Inside constructor");
	}
	
	/**
	 * The returned error list is discarded here, so the outcome appears only in the debug log.
	 */
	public static void main(String[] args) {
		dLog.prn(2, "main(): Inside main()");
		getSelfTestStatus();
	}

	private Vector test() {
		Vector errors = new Vector();

		InputStream in = null;
		try {
			StringBuffer configFile = new StringBuffer();
			configFile.append(serverRoot);
			// The separator is added only when it is missing, so both "/srv" and "/srv/" produce
			// "/srv/agents/agentsConfig.xml".
			if(!serverRoot.endsWith("/")) {
				configFile.append("/");
			}
			configFile.append("agents");
			configFile.append("/");
			configFile.append("agentsConfig.xml");
			dLog.prn(2,"agent config file : "+configFile.toString());
			in = new FileInputStream(new File(configFile.toString()));
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			// With both entity features off, external entity references in the file are not
			// resolved while it is parsed.
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dfactory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder bldr = dfactory.newDocumentBuilder();
			Document doc = bldr.parse(new InputSource(in));
			Element root = doc.getDocumentElement();

			// The returned agent array is not used; the entries that convertFromXML adds to errors
			// are the result.
			convertFromXML(root, errors);

		} catch (Exception e) {
			// This catch also receives the ModelException that convertFromXML throws for a wrong
			// root or child tag, so those cases are reported wrapped in 19701.
			ModelException me = new ModelException(19701, e);
			errors.addElement(me);
			dLog.prnEx(me,"test(): ");
		} finally {
			// Closing in finally releases the file even when parsing fails; a close failure is
			// ignored because the error list is already complete.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}
		
		return errors;
	}
	
	/*
	 * Create list of MyActionAgent objects based on the XML passed in
	 */
	private MyActionAgent[] convertFromXML(Element root, Vector errors) throws Exception {
		// Agents that load are stored by name, so an agent with the same name as an earlier one
		// replaces it.
		Hashtable agentHash = new Hashtable();
		
		// Root should be a ActionAgentList
		if (!root.getTagName().toString().equalsIgnoreCase("ActionAgentList")) {
			// The root tag is compared ignoring case, but ActionAgent children must match exactly.
			throw new ModelException(23012L, "ActionAgentList");
		}
		
		Enumeration sElements = getChildElements(root);
		while (sElements.hasMoreElements()) {
			// Each agent starts from the constructor defaults (retry 10, escalation 5), and a bad
			// value leaves that default in place.
			MyActionAgent agent = new MyActionAgent();
			Element e = (Element) sElements.nextElement();
			
			// A child that is not an ActionAgent ends the whole pass, and agents already read are
			// lost.
			if (e != null && !e.getTagName().toString().equals("ActionAgent"))
				throw new ModelException(23014L, "ActionAgent");
			
			Enumeration en = getChildElements(e);
			while (en.hasMoreElements()) {
				Element ee = (Element) en.nextElement();
				String tagName = ee.getTagName().toString().trim();
				String tagValue = DOMUtils.textValueOf(ee, true).trim();
				
				if (tagName.equals("Name")) {
					// Name must start with "@" and have at least one more character: "@mail" is
					// accepted, while "@" and "mail" give 30000 and leave the name null.
					if (tagValue.length() <= 1 || tagValue.indexOf("@")!=0) {
						ModelException me = new ModelException(30000);
						me.setParam(0, tagValue);
						errors.addElement(me);
					} else {
						agent.setName(tagValue);
					}
				} else if (tagName.equals("Description")) {
					agent.setDescription(tagValue);
				} else if (tagName.equals("RetryInterval")) {
					try {
						// Text that is not a number, such as "" or "ten", throws here and gives
						// 30002; "-5" parses but gives 30001; "0" is accepted.
						long retryInterval = (new Long(tagValue)).longValue();
						if (retryInterval < 0) {
							ModelException me = new ModelException(30001);
							me.setParam(0, tagValue);
							errors.addElement(me);
						} else {
							agent.setRetryInterval(new Long(tagValue).longValue());
						}
					} catch (Exception ex) {
						ModelException me = new ModelException(30002);
						me.setParam(0, tagValue);
						errors.addElement(me);
					}
				} else if (tagName.equals("EscalationInterval")) {
					try {
						// Works the same way as RetryInterval, with codes 30003 and 30004 and a
						// default of 5.
						long retryInterval = (new Long(tagValue)).longValue();
						if (retryInterval < 0) {
							ModelException me = new ModelException(30003);
							me.setParam(0, tagValue);
							errors.addElement(me);
						} else {
							agent.setEscalationInterval(new Long(tagValue).longValue());
						}
					} catch (Exception ex) {
						ModelException me = new ModelException(30004);
						me.setParam(0, tagValue);
						errors.addElement(me);
					}
				} else if (tagName.equals("ClassName")) {
					// An empty ClassName gives 30005 and leaves className null, which makes the
					// later invoke fail as well.
					if (tagValue.equals("")) {
						ModelException me = new ModelException(30005);
						errors.addElement(me);
					} else {
						agent.setClassName(tagValue);
					}
				} else if (tagName.equals("ClassPath")) {
					// An empty ClassPath is accepted and stored as ""; a non-empty one must be an
					// existing directory.
					if (!tagValue.equals("")) {
						// Check class path exists
						File classPath = new File(tagValue);
						if (!classPath.exists() || !classPath.isDirectory()) {
							ModelException me = new ModelException(30006);
							me.setParam(0, tagValue);
							errors.addElement(me);
							// Skipping the setter leaves classPath null, so invoke still runs for
							// this agent without the extra path.
							continue;
						}
					}
					agent.setClassPath(tagValue);
				} else if (tagName.equals("ConfigFile")) {
					// A non-empty ConfigFile must exist and must not be a directory; when it
					// fails, the continue leaves the field null.
					if (!tagValue.equals("")) {
						// Check config file exists
						File configFile = new File(tagValue);
						if (!configFile.exists() || configFile.isDirectory()) {
							ModelException me = new ModelException(30007);
							me.setParam(0, tagValue);
							errors.addElement(me);
							continue;
						}
					}
					agent.setConfigFile(tagValue);
				}
			}
			// setup complete so try to test agent
			try {
				// Every agent is invoked, even one whose fields produced errors; if it fails,
				// 30008 records its class name and the agent is not stored.
				dLog.prn(2,"Perform test on agent "+agent.getName());
				agent.invoke();
			} catch (Exception ex) {
				ModelException me = new ModelException(30008, ex);
				me.setParam(0, agent.getClassName());
				errors.addElement(me);
				continue;
			}

			agentHash.put(agent.getName(), agent);
		}
	
		// Create Array of MyActionAgent based on agentHash
		MyActionAgent[] agentArray = new MyActionAgent[agentHash.size()];
		// The array follows the Hashtable's key order, not the order of the XML.
		Enumeration e = agentHash.keys();
		int i = 0;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			agentArray[i] = (MyActionAgent) agentHash.get(key);
			i++;
		}
		
		return agentArray;
	}

	/**
	 * Returns only element children of the given element 
	 * @param from The element whose children will be pulled out
	 * @return An enumeration of all <b>Element</b> children of <i>from</i>
	 */
	private Enumeration getChildElements(Element from) {
		// Only direct element children are collected, so whitespace text and comments between tags
		// are skipped.
		Vector list = new Vector();
		Node n;
		NodeList childNdList = from.getChildNodes();

		for (int i = 0; i < childNdList.getLength(); i++) {
			n = childNdList.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list.elements();
	}

	/**
	 * An inner, non-static class, so invoke can read the enclosing instance's serverRoot.
	 */
	class MyActionAgent {

		private DebugLog dLog = new DebugLog("MyActionAgent");
        private String name;
        private String description;
        private long retryInterval;
        private long escalationInterval;
        private String className;
        private String classPath;
        private String configFile;
	
        MyActionAgent() {
        	dLog.prn(2, "MyActionAgent(): Inside Constructor");
        	// Default values, may be overridden by actual values
        	retryInterval = 10L;
        	escalationInterval = 5L;
        }
        
        /*
         * Getters
         */
        String getName() {
            return name;
        }
        
        String getDescription() {
            return description;
        }
        
        long getRetryInterval() {
            return retryInterval;
        }
        
        long getEscalationInterval() {
            return escalationInterval;
        }
        
        String getClassName() {
            return className;
        }
        
        String getClassPath() {
            return classPath;
        }
        
        String getConfigFile() {
            return configFile;
        }
        
        /*
         * Setters
         */
        void setName(String name) {
            this.name = name;
        }
        
        void setDescription(String description) {
            this.description = description;
        }
        
        void setRetryInterval(long interval) {
            retryInterval = interval;
        }
        
        void setEscalationInterval(long interval) {
            escalationInterval = interval;
        }
        
        void setClassName(String className) {
        	this.className = className;
        }
        
        void setClassPath(String classPath) {
            this.classPath = classPath;
        }
        
        public void setConfigFile(String file) {
        	configFile = file;
        }
        
		/**
		 * Loads the agent class defined in the XML, using its class path if one
		 * is given. This is used in verifying that the definitions specified in
		 * the XML are valid.
		 */		
		void invoke() throws Exception {
			// The resource handler used for class path building is always looked up for tenant 1.
			long tenantId = 1L;


			dLog.prn(2, "invoke(): Started");
			
			try {
				// Check interface existance before invoking
				Class.forName("com.belnonex.iflow.server.intf.ActionAgentIntf");
				Class.forName("com.belnonex.iflow.server.intf.ActionAgentInvoke");
				
				String classPath = getClassPath();
				if (classPath != null)
					classPath = classPath.replace('\\', '/');
				
				String className = getClassName();
				String configFile = getConfigFile();
				if (configFile != null)
					configFile = configFile.replace('\\', '/');
				
				ClassLoader parent = this.getClass().getClassLoader();
				// The URLs come from the server root and the agent's class path; when none are
				// returned, the class is resolved through the current loader instead.
				URL[] urlList = IBPMClassFactory.getInstance(ApplicationResourceHandler.getInstance(tenantId)).buildJavaActionClassPathUrls(serverRoot, classPath, null);
				if(urlList!=null && urlList.length>0) {
					// The parent is this class's loader, so standard delegation tries classes
					// there before the agent URLs.
					URLClassLoader urlClassLoader =  new URLClassLoader(urlList, parent);
					try {
						// loadClass only checks that the class can be found and defined; unlike
						// Class.forName, it does not run static initializers.
						urlClassLoader.loadClass(className);
					} finally {
						// Closing the loader in finally releases the files it opened, even when
						// loading fails.
						urlClassLoader.close();
					}
				} else {
					Class.forName(className);
				}
			} catch( Throwable e ) {
				// Catching Throwable also captures linkage errors such as NoClassDefFoundError;
				// the caller then wraps this 19700 in a 30008.
				ModelException me = new ModelException(19700, e);
				me.setParam(0, this.getName());
				dLog.prnEx(me, "invoke(): ");
				throw me;
			}
			dLog.prn(2,"invoke(): Completed");
			return;
		}


    }	
	
}
