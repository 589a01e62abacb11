/*
 * Static helpers for the plan editor's action dialogs. They open the action property dialog for an
 * action set and sort the contents of lists and combo boxes. They also gather the Java action sets
 * attached to a plan, its nodes and its timers, and load compiled classes from disk through a
 * URLClassLoader. populateActionSets fills ActionHolder's per-plan template tables, while
 * getAssociatedActionSets builds and returns a new table keyed by set name. loadClass builds a
 * class path from the class file's directory, a configured library directory and jar files, then
 * climbs directories until the class name resolves.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.gui.util.ActionHolder;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.gui.util.ComponentManager;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;

public class ActionInfoDlgUtil {

	/**
	 * Subdirectory name joined to the parent of the library directory to find jars when the
	 * traditional DMS is in use.
	 */
	private static final String JAR_DIRECTORY = "ext/";
    private static final String twfrepositoryDir;

    static {
        // Normalizes the home path to forward slashes with one trailing slash, so a home of
        // C:\home becomes C:/home/ and the repository path becomes C:/home/TWFRepository/.
        String home = System.getProperty("user.home").replace('\\', '/');
        if (!home.endsWith("/")) {
            home += "/";
        }
        twfrepositoryDir = home + "TWFRepository/";
    }
	
	private static com.belnonex.iflow.common.locale.MessageCatalog msgCat = 
			new com.belnonex.iflow.common.locale.MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	
	/**
	 * Shared by every caller for the life of the class; findClassesInDir only appends to it, so
	 * repeated scans add the same classes again.
	 */
	private static Vector classVec = new Vector();
	
	public static void openActionPropertyInfoDlg(Frame frame, Plan plan, JavaActionSet actionSet, 
			DocRepository docRepository) {
        // An action set with no actions opens no dialog at all.
        JavaAction[] selectedActions = actionSet.getJavaActions();
		if (selectedActions.length <= 0) {
			return;
		}
		
		final ActionPropertyInfoDlg actionPropertyInfoDlg;
		ActionUDAMapping actionUDAMapping = new ActionUDAMapping();
		// Actions are indexed by name, so when two actions share a name the later one replaces the
		// earlier in this table.
		Hashtable<String, JavaAction> actions = new Hashtable<String, JavaAction>();
        for(int i = 0; i < selectedActions.length; i++) {
			actions.put(selectedActions[i].getActionName(), selectedActions[i]);
        }

		// The first action of the set is what the dialog receives as its initial action, alongside
		// the full name table.
		actionPropertyInfoDlg = new ActionPropertyInfoDlg(frame, plan, actionUDAMapping,
                                            selectedActions[0], actions, docRepository);
		
		if(actionPropertyInfoDlg != null) {
			WindowUtil.center(actionPropertyInfoDlg);
			ComponentManager singleton = new ComponentManager();		
			singleton.displayModal(actionPropertyInfoDlg);
			// Dispose runs once displayModal returns, releasing the dialog's window resources.
			actionPropertyInfoDlg.dispose();
		}
 	}
	
	/**
	 * Every element must be a String or the cast throws ClassCastException; duplicates are kept,
	 * and order is the natural case-sensitive String order, so "Zed" sorts before "abc".
	 */
	public static void sortJList(JList list, DefaultListModel model) {
		int numEle = model.size();
		if (numEle <= 0) { return; }
		
		Vector<String> sortVec = new Vector<String>();
		for (int i = 0; i < numEle; i++) { //get all elements
			sortVec.addElement((String) model.elementAt(i));
		}
		// The values are copied out before clearing because the model itself is refilled in sorted
		// order.
		model.clear();
		Collections.sort(sortVec); //default ascending sort
		for (int j = 0; j < sortVec.size(); j++) {
			model.addElement(sortVec.elementAt(j)); //already sorted
		}
		list.setModel(model); //refresh
	}
	
	/**
	 * Besides sorting, this drops duplicates: after sorting, equal strings sit next to each other,
	 * so comparing each with its predecessor keeps only the first, e.g. [b, a, b] sorts to [a, b,
	 * b] and the box receives a, b.
	 */
	public static void sortJComboBox(JComboBox box) {
		int numEle = box.getItemCount();	
		if (numEle <= 0) { return; }
		
		Vector<String> sortVec = new Vector<String>();
		for (int i = 0; i < numEle; i++) { //get all elements
			sortVec.addElement((String) box.getItemAt(i));
		}
		// With a default combo model, adding the first item to the now empty box makes it the
		// selection, so the smallest string ends up selected.
		box.removeAllItems();
		Collections.sort(sortVec);
		for (int j = 0; j < sortVec.size(); j++) {
			if(j>0)
			{
				if(!sortVec.elementAt(j-1).equals(sortVec.elementAt(j)))
					box.addItem(sortVec.elementAt(j)); //already sorted
			}
			else
			{
				box.addItem(sortVec.elementAt(j)); //already sorted
			}
		}
	}
	
	/**
	 * Same sort and duplicate removal as the one-argument form, and it also reselects selectedItem
	 * if it is among the kept items; a null or absent selectedItem leaves the selection to the
	 * box's default behaviour.
	 */
	public static void sortJComboBox(JComboBox box, String selectedItem) {
		int numEle = box.getItemCount();	
		if (numEle <= 0) { return; }
		
		Vector<String> sortVec = new Vector<String>();
		for (int i = 0; i < numEle; i++) { //get all elements
			sortVec.addElement((String) box.getItemAt(i));
		}
		box.removeAllItems();
		Collections.sort(sortVec);
		for (int j = 0; j < sortVec.size(); j++) {
			if(j>0)
			{
				if(!sortVec.elementAt(j-1).equals(sortVec.elementAt(j)))
				{
					box.addItem(sortVec.elementAt(j)); //already sorted
					
					if(selectedItem != null && sortVec.elementAt(j).equals(selectedItem) )
						box.setSelectedItem(sortVec.elementAt(j));
					
				}
			}
			else
			{
				box.addItem(sortVec.elementAt(j)); //already sorted
				
				if(selectedItem != null && sortVec.elementAt(j).equals(selectedItem) )
					box.setSelectedItem(sortVec.elementAt(j));
				
			}
		}
	}
	
	/**
	 * Collects the plan's owner-role, init and commit sets, then each node's role, prologue and
	 * epilogue sets, and registers them in the ActionHolder template tables for this plan.
	 */
	public static void populateActionSets(Plan plan) {
		Vector<Object> aciSetVector = new Vector<Object>();
		Node[] nodes;
		JavaAction[] actions;
		JavaActionSet aSet;
		
		try {
			if (plan.getProcOwnerRoleJavaActionSet() != null) {
				aciSetVector.addElement(plan.getProcOwnerRoleJavaActionSet());
			}
			if (plan.getInitJavaActionSet() != null) {
				aciSetVector.addElement(plan.getInitJavaActionSet());
			}
			if(plan.getCommitJavaActionSet() != null) {
				aciSetVector.addElement(plan.getCommitJavaActionSet());
			}
			nodes = plan.getNodes();
			if (nodes != null) {
				for (int i = 0; i < nodes.length; i++) {
					// Each node set is fetched in its own try so one failing node only shows an
					// error dialog and the scan goes on with the next set or node.
					try { if (nodes[i].supportRoleJavaActionSet() && nodes[i].getRoleJavaActionSet() != null)
						aciSetVector.addElement(nodes[i].getRoleJavaActionSet());
					} catch (Exception e) {
						Log.println(0,"ActionInfoDlgUtil.populateActionSets: " + e);
						WindowUtil.errDlg(18112, e);
					}
					try {
						if (nodes[i].supportPrologueJavaActionSet() && nodes[i].getPrologueJavaActionSet() != null)
							aciSetVector.addElement(nodes[i].getPrologueJavaActionSet());
					} catch (Exception e) {
						Log.println(0,"ActionInfoDlgUtil.populateActionSets: " + e);
						WindowUtil.errDlg(18110, e);
					}
					try {
						if (nodes[i].supportEpilogueJavaActionSet() && nodes[i].getEpilogueJavaActionSet() != null)
							aciSetVector.addElement(nodes[i].getEpilogueJavaActionSet());
					} catch (Exception e) {
						Log.println(0,"ActionInfoDlgUtil.populateActionSets: " + e);
						WindowUtil.errDlg(18111, e);
					}
				}
			}
			
			for (int i = 0; i < aciSetVector.size(); i++){
				aSet = (JavaActionSet)aciSetVector.elementAt(i);
				if (aSet != null && aSet.getActionSetName() != null) {
					// Only sets whose name is not yet registered are added, so a set already
					// present keeps its old actions; action names are shared across sets, so a
					// later set's action replaces an earlier one with the same name.
					if (ActionHolder.getTemplateActionSets(plan).get(aSet.getActionSetName()) == null) {
						ActionHolder.getTemplateActionSets(plan).put(aSet.getActionSetName(), aSet);	
						if(null != (actions = aSet.getJavaActions()) && actions.length > 0) {
							for (int j = 0; j < actions.length; j++) {
								ActionHolder.getTemplateActions(plan).put(actions[j].getActionName(), actions[j]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.println(0,"ActionInfoDlgUtil.populateActionSets: " + e);
			WindowUtil.errDlg(19004, e);
		}
	}
	
	/**
	 * Each timer action with a non-empty set id is resolved through the plan's data item of that
	 * id, whose value the factory turns into a set stored by set name, replacing any entry of the
	 * same name.
	 */
	public static void getTimerJavaActionSets(TimerDef[] timerDefs, Plan plan, Hashtable actionSets) {
		// One try covers the whole loop, so the first failure skips every remaining timer;
		// timerDefs itself must not be null.
		try {
			for (int i = 0; i < timerDefs.length; i++) {
				TimerAction[] timerActions = timerDefs[i].getTimerActions();
				if(timerActions != null) {
					for (int j = 0; j < timerActions.length; j++) {
						String javaActionSetId = timerActions[j].getJavaActionSet();
						if (javaActionSetId != null && !javaActionSetId.equals("")) {
							JavaActionSet aSet = WFObjectFactory.getJavaActionSet(plan.getDataItemRef(javaActionSetId).getValue());
							actionSets.put(aSet.getActionSetName(), aSet);
						}
					} 
				}
			} 
		} catch (Exception e) {
			Log.println(0, "ActionInfoDlgUtil.getTimerJavaActionSets: " + e);
			com.belnonex.iflow.gui.util.WindowUtil.errDlg(18119, e);
		}
	}	
			
	/**
	 * Always returns a table, possibly partial after an error. Entries are keyed by set name, so a
	 * set added later replaces an earlier one of the same name; the order is plan owner role,
	 * init, commit, plan timers, then each node's role, prologue, epilogue and timers.
	 */
	public static Hashtable getAssociatedActionSets(Plan plan) {
		Hashtable<String, JavaActionSet> associatedActionSets = new Hashtable<String, JavaActionSet>();
		Node[] nodes;
		try {
			if (plan.getProcOwnerRoleJavaActionSet() != null) {
				associatedActionSets.put(plan.getProcOwnerRoleJavaActionSet().getActionSetName(), plan.getProcOwnerRoleJavaActionSet());
			}
			if (plan.getInitJavaActionSet() != null) 
				associatedActionSets.put(plan.getInitJavaActionSet().getActionSetName(), plan.getInitJavaActionSet());
			if(plan.getCommitJavaActionSet() != null) {
				associatedActionSets.put(plan.getCommitJavaActionSet().getActionSetName(), plan.getCommitJavaActionSet());
			}
			TimerDef[] timerDefs = plan.getTimers();
			if(timerDefs != null && timerDefs.length > 0) {
				getTimerJavaActionSets(timerDefs, plan, associatedActionSets);
			}
			nodes = plan.getNodes();
			if (nodes != null) {
				for (int i = 0; i < nodes.length; i++){
					try { if (nodes[i].supportRoleJavaActionSet() && nodes[i].getRoleJavaActionSet() != null)
						associatedActionSets.put(nodes[i].getRoleJavaActionSet().getActionSetName(), nodes[i].getRoleJavaActionSet());
					} catch (Exception e) {
						Log.println(0,"ActionInfoDlgUtil.getAssociatedActionSets: " + e);
						WindowUtil.errDlg(18112, e);
					}
					try {
						if (nodes[i].supportPrologueJavaActionSet() && nodes[i].getPrologueJavaActionSet() != null)
							associatedActionSets.put(nodes[i].getPrologueJavaActionSet().getActionSetName(), nodes[i].getPrologueJavaActionSet());
					} catch (Exception e) {
						Log.println(0,"ActionInfoDlgUtil.getAssociatedActionSets: " + e);
						WindowUtil.errDlg(18110, e);
					}
					try {
						if (nodes[i].supportEpilogueJavaActionSet() && nodes[i].getEpilogueJavaActionSet() != null)
							associatedActionSets.put(nodes[i].getEpilogueJavaActionSet().getActionSetName(), nodes[i].getEpilogueJavaActionSet());
					} catch (Exception e) {
						Log.println(0,"ActionInfoDlgUtil.getAssociatedActionSets: " + e);
						WindowUtil.errDlg(18111, e);
					}
					
					try {
						timerDefs = nodes[i].getTimers();
						if(timerDefs != null && timerDefs.length > 0) {
							// Node timers are resolved against the node's own plan, not the plan
							// argument.
							getTimerJavaActionSets(timerDefs, nodes[i].getPlan(), associatedActionSets);
						}
					} catch (Exception e) {
						Log.println(0, "ActionInfoDlgUtil.getAssociatedActionSets: " + e);
						com.belnonex.iflow.gui.util.WindowUtil.errDlg(18119, e);
					}
				}
			}	
		} catch (Exception e) {
			Log.println(0,"ActionInfoDlgUtil.getAssociatedActionSets: " + e);
			WindowUtil.errDlg(18119, e);
		}
		return associatedActionSets;
	}
	
	/**
	 * Adds all the classes stored in the given directory
	 * to the classVec.
	 */
	public static void findClassesInDir(URLClassLoader classLoader, String dirPath, String packageName) {
		// dirPath must end with a separator because entry names are joined to it directly;
		// subdirectories recurse with the entry name appended to the package, so file Foo.class
		// under package com.x loads class com.x.Foo.
		Class clazz = null;
		
		try {
            File dirFile = new File(dirPath);
			if(!dirFile.isDirectory()) {
				return;
			}
			String[] fileListArray = dirFile.list();
			for(int i = 0; i < fileListArray.length;i++ ) {	
				String absoluteName = dirPath + fileListArray[i];
				String className = packageName + "." + fileListArray[i];
				// The test looks for ".class" anywhere in the name; the cut below drops everything
				// from that point onward.
				if(new File(absoluteName).isFile() && absoluteName.indexOf(".class")>=0) {
					int pos_class_ext = className.indexOf(".class");
					clazz = classLoader.loadClass(className.substring(0,pos_class_ext));
					classVec.addElement(clazz);
				} else {
					if (new File(absoluteName).isDirectory()) {
						findClassesInDir(classLoader, absoluteName + File.separator, className);
					}
				}
			}	
		} catch (Exception e) {
			Log.println(0, "ActionInfoDlgUtil.findClassesInDir: " + e);
			WindowUtil.errDlg(18116, e);
		} 
	}  
	
	/**
	 * Loads Class with name as mentioned in the File
	 * @param file File in the tree node 
	 * @param tmpDirPath Buffer for returning the class root directory path
	 * @param wfSession session used to locate the jar directory
	 * @return Loaded Class
	 */
	public static Class loadClass(File file, StringBuffer tmpDirPath, WFSession wfSession) throws Exception {
		
		// tmpDirPath is an output: the directory found as the class root is appended to the
		// caller's buffer.
		Class clazz = null;
		ModelException e1=null;
		String dmsPath="";
		String className="";
		String fullClass="";
		String qualifier=".";
		final String separator = System.getProperty("file.separator");
    	String missingClass = null;
    	
		
		try{
			fullClass = file.getPath();	    	// .../twf/lib/javaclass/ja.ab.file.class
			className = file.getName();			// ja.ab.file.class
			dmsPath = fullClass.substring(0,fullClass.lastIndexOf(separator));	// .../twf/lib/javaclass
			className = className.substring(0,className.lastIndexOf(qualifier));// ja.ab.file
			
            URL[] urls = getClassPathURLs(dmsPath, wfSession);
            // urls[0] is the class file's own directory; the retry loop below replaces only that
            // entry.
            URLClassLoader classLoader = new URLClassLoader(urls);
            
            // Move one directory up into the package name until the class resolves
            while (true) {
            	try {
            		clazz = classLoader.loadClass(className);
                    break;
            	} catch (NoClassDefFoundError ncdfe) {
            		if (missingClass == null) {
            			// Only the first error message is kept, for the ModelException parameter.
            			missingClass = ncdfe.getMessage();
            		}
                    className = (dmsPath.substring(dmsPath.lastIndexOf(separator) + 1)) + qualifier + className;
                    // Once no separator is left, lastIndexOf gives -1 and substring throws, which
                    // the general catch logs and rethrows.
                    dmsPath = dmsPath.substring(0,dmsPath.lastIndexOf(separator));					
                    urls[0] = (new File(dmsPath)).toURL();
                    classLoader.close();
                    // The loader that finally resolves the class stays open because the returned
                    // class depends on it.
                    classLoader = new URLClassLoader(urls);
            	}
            } 
          		

			// Hand the resolved class root directory back to the caller.
			tmpDirPath = tmpDirPath.append(dmsPath);
			    	
		}catch(ClassNotFoundException classNotFoundException){
			Log.println(0, "ActionInfoDlgUtil.loadClass: " + classNotFoundException);
            // The parameter is the first NoClassDefFoundError message, or null if the class was
            // missing on the first attempt.
            e1 = new ModelException(18127);
            e1.setParam(0, missingClass);
            throw e1;
		}catch(Exception e){
			Log.println(0, "ActionInfoDlgUtil.loadClass: " + e);
			throw e;
		}
		return clazz;
	}
	
	/**
	 * Array layout is fixed: index 0 the class directory, index 1 the library directory from
	 * FILEPATH_LT_JAR, then one entry per jar, so a directory with three jars yields five URLs.
	 */
	private static URL[] getClassPathURLs(String twfdir, WFSession wfSession) throws Exception {
		File[] jarFilePaths;
		URL[] urls;
		String libirary_dir = OperationModeProp.getProperty("FILEPATH_LT_JAR");
        jarFilePaths = getJarFilePaths(wfSession, libirary_dir);
		
		urls = new URL[jarFilePaths.length + 2]; 
		urls[0] = (new File(twfdir)).toURL();
		urls[1] = (new File(libirary_dir)).toURL();
		for (int i=0; i<jarFilePaths.length; i++) {
			urls[2+i] = jarFilePaths[i].toURL();
		}
		
		return urls;
	}
	
	private static File[] getJarFilePaths(WFSession wfSession, String libirary_dir) throws Exception {
		File jarDirectory;
		if (LocalDMSInfo.isTraditionalDmsUsed()) {
			
			// The jar directory sits beside the library directory, e.g. /opt/app/lib becomes
			// /opt/app/ext/; the library path must contain the platform separator or lastIndexOf
			// gives -1 and substring throws.
			String ext = libirary_dir.substring(0, libirary_dir.lastIndexOf(File.separatorChar)) + File.separator + JAR_DIRECTORY;
			jarDirectory = new File(ext);
		} else {
			jarDirectory = new File(LocalDMSInfo.getEngineLibDirectory());
		}
		
		FilenameFilter jarFilter = new FilenameFilter() {
			public boolean accept(File directory, String fileName) {
				// Only names ending exactly in lowercase ".jar" are accepted.
				return fileName.endsWith(".jar");
			}
		};
        File[] files =  jarDirectory.listFiles(jarFilter);
        // listFiles returns null if the directory cannot be read
        if(files == null) {
            files = new File[0];
        }
		return files;
	}

    /**
     * Returns an array of the same length and order, each entry turned into a display name.
     */
    public static String[] formatUdaNamesFromParameters(final String[] userDataItemIDs, final Plan plan) {
        final String[] updItemNames = new String[userDataItemIDs.length];
        for (int i=0; i<userDataItemIDs.length; i++) {
            final String udaRef = userDataItemIDs[i]; 
            // Wrapped references keep only the text between the get prefix and suffix.
            if (udaRef.startsWith(ExprBuilderConstants.UDA_GET_PREFIX) && udaRef.endsWith(ExprBuilderConstants.UDA_GET_SUFFIX)) {
                updItemNames[i] = udaRef.substring(ExprBuilderConstants.UDA_GET_PREFIX.length(), udaRef.length()-ExprBuilderConstants.UDA_GET_SUFFIX.length());
            } else if (udaRef.startsWith(ExprBuilderConstants.UDA_PREFIX)) {
                final String udaId = udaRef.substring(ExprBuilderConstants.UDA_PREFIX.length());
                DataItemRef udaRefByID = null;
                try {
                    // A lookup failure is treated like an unknown id, so the raw id after the
                    // prefix is used as the name.
                    udaRefByID = plan.getDataItemRefById(udaId);
                } catch (ModelException e) {
                }
                if(udaRefByID != null) {
                    updItemNames[i] = udaRefByID.getName();
                } else {
                    updItemNames[i] = udaId;
                }
            } else {
                // Anything in neither form is passed through unchanged.
                updItemNames[i] = udaRef;
            }
        }
        return updItemNames;
    }

}
