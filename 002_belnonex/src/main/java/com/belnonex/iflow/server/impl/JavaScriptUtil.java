package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantCommon;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstanceObject;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstantiatorObject;
import com.belnonex.iflow.server.impl.jsextension.JSProcessLocatorObject;
import com.belnonex.iflow.server.impl.jsextension.JSUDAObject;
import com.belnonex.iflow.server.impl.jsextension.JSXMLObjCache;
import com.belnonex.iflow.server.impl.jsextension.JSXMLObject;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.jsextension.JSProcessInstanceObjectEE;
import com.belnonex.iflow.serveree.impl.jsextension.JSProcessLocatorObjectEE;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The JavaScriptUtil class is used to evaluate java scripts on the server.
 */
public class JavaScriptUtil
{
  /**
   * Enters the contexts of the scripts with dynamic scope on, so functions compiled from the command
   * files resolve their names in the scope they are called from.
   */
  private static final ContextFactory DYNAMIC_SCOPE_FACTORY = new ContextFactory() {
    protected boolean hasFeature(Context cx, int featureIndex) {
      return featureIndex == Context.FEATURE_DYNAMIC_SCOPE || super.hasFeature(cx, featureIndex);
    }
  };

  // 
  // Start Variable ...
  // 
  private static DebugLog dLog = new DebugLog("JavaScriptUtil") ;

  /**
   * The Java Script scope used to execute all expressions which are shared amongst all application container.
   */
  private static ScriptableObject sharedScope ;

  /**
   * The Java Script scope used to execute all expressions which are associated with an application container.
   */
  private static HashMap applicationScope = new HashMap() ; 
  
  /**
   * The Java Script scope used to execute all expressions.
   */
  private Scriptable scope ;

  /**
   * The ServerEnactmentContext currently being used.
   */
  private ServerEnactmentContext sec ; 

  /**
   * The TriggerFiredListener responsible for storing the information about the
   * trigger which fired.
   */
  private TriggerFiredListener tfl ;

  /**
   * The JSProcessLocatorObject used to locate process instances using
   * a where clause.
   */
  private JSProcessLocatorObject sJSloc ;

  /**
   * A JSProcessInstantiatorObject used to start process instances.
   */
  private JSProcessInstantiatorObject jsPiInst ;

  /**
   * The JSProcessInstanceObject used to locate a process instance.
   */
  private JSProcessInstanceObject jspio ;
  
  /**
   * Id of tenant, whose Java Script needs to be evaluated.
   */
  private long tenantId ;

   /**
   * Id of application cointainer, whose Java Script needs to be evaluated.
   */
  private long appicationContainerId;
  
  /**
   * Id of application, whose Java Script needs to be evaluated.
   */
  private String appId ;  
  
  /**
   * The JSXMLObject, if any, which will be available
   * for the java script marshaller.
   */
  private JSXMLObject jsXml ; 

  //
  // End Variable ...
  //
 
  /**
   * Constructs a JavaScriptUtil object.
   * @param nsec The ServerEnactmentContext being used.
   */
  public JavaScriptUtil(ServerEnactmentContext nsec) throws ServerOperationFailed 
  {
    dLog.prn(2, "JavaScriptUtil(): Started");
    tenantId = ((ServerEnactmentContextInternal)nsec).getTenantId() ;
    sec = nsec;
    Context cx = DYNAMIC_SCOPE_FACTORY.enterContext(); 
    try
    {
      appicationContainerId = ((ServerEnactmentContextInternal)nsec).getApplicationContainerId();
      // Must follow the assignment of appicationContainerId, since both lookups use it. It also
      // replaces the tenantId taken from the context with the one cached for the container.
      setApplicationParameter();
      ScriptableObject shScope = getSharedScope(cx, appicationContainerId);
      Scriptable appScope = initializeApplicationScope(cx,appicationContainerId, shScope);
      // Per-instance scope whose prototype chain runs scope, application scope, shared scope.
      // Variables put here such as procId, sec or pdid stay private to this object, while names
      // not found here resolve through the cached scopes. It has no parent: with dynamic scope, the
      // shared functions see this instance's objects only from a top-level scope.
      scope = cx.newObject(appScope);
      scope.setPrototype(appScope);
      scope.setParentScope(null);
     
      scope.put("procId", scope, new Long(sec.getCurrentProcessId()));
      scope.put("activityId", scope, new Long(sec.getCurrentActivityId()));

      // No event data object on LE servers
      if(!BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
      {
        // On LE servers jsXml stays null.
        jsXml = (JSXMLObject) defineJSObject(cx,"eventData",JSXMLObject.class.getName(),null,scope,shScope);
      }
      
      JSUDAObject jsUda = (JSUDAObject)defineJSObject(cx,"uda",JSUDAObject.class.getName(),null,scope,shScope);
      jsUda.setEnactmentContext(sec);
      
      // Exposes the enactment context to scripts under the name "sec".
      Scriptable secObj = Context.toObject(sec, scope);
      scope.put("sec", scope, secObj);
      
      // Runs after the per-instance objects are defined. It puts new extension instances into the
      // shared scope on every construction.
      loadJavaClass(shScope) ;
    } 
    catch (Exception e) 
    {
      ServerOperationFailed sof = null ;
      // A ModelException is kept as the cause. Any other exception contributes only its toString
      // text as parameter 2.
      if (e instanceof ModelException) 
      {
        sof = new ServerOperationFailed(10437, e) ;
        sof.setParam(0, "") ;
        sof.setParam(1, "") ;
      } 
      else 
      {
        sof = new ServerOperationFailed(10437) ;
        sof.setParam(0, "") ;
        sof.setParam(1, "") ;
        sof.setParam(2, e.toString()) ;
      }
      dLog.prnEx(sof, "JavaScriptUtil(): ") ;
      throw sof ;
    } 
    finally
    {
      // Pairs with Context.enter above even when construction fails, so the thread does not keep
      // the Rhino context.
      Context.exit() ;
    }
    dLog.prn(2, "JavaScriptUtil(): Completed");
  }
  
  /**
   * Constructs a JavaScriptUtil object for use to find
   * triggers.
   * @param eventFileName If a file name is passed it should be absolute. It
   *          may be null.
   * @param eventXml If an XML snippet is passed it will be used as the event XML.
   *          It may be null if eventFileName != null.
   * @param lstnr The TriggerFiredListener to be used.
   * @param applicationContainerId The id of the application container.
   */
  public JavaScriptUtil(String eventFileName, String eventXml, TriggerFiredListener lstnr, long applicationContainerId) throws ServerOperationFailed 
  {
    dLog.prn(2, "JavaScriptUtil("+eventFileName+", "+eventXml+"): Started");
    this.appicationContainerId = applicationContainerId;
    tfl = lstnr ;
    Context cx = DYNAMIC_SCOPE_FACTORY.enterContext(); 
    try
    {
      setApplicationParameter();
      ScriptableObject shScope = getSharedScope(cx, appicationContainerId);   
      Scriptable appScope = initializeApplicationScope(cx,applicationContainerId, shScope);
      scope = cx.newObject(appScope);
      scope.setPrototype(appScope);
      scope.setParentScope(null);
      
      // When eventFileName is given it takes precedence, and eventXml is ignored.
      jsXml = (JSXMLObject) defineJSObject(cx,"eventData",JSXMLObject.class.getName(),null,scope,shScope);
      if (eventFileName != null)
      {
        if (DebugLog.TRACE_INF)
        {
          dLog.prn(eventFileName);
        }
        jsXml.setXMLFile(eventFileName);
      }
      else
      {
        if (DebugLog.TRACE_INF)
        {
          dLog.prn(eventXml);
        }
        jsXml.setXMLString(eventXml);
      }
      
      // Instantiate a process instantiator -- just so that we have one...
      // don't care which one is used as long as the listener is set,
      // so we use 1/1 for proc/act -- arbitrary anyway
      Object[] arg = { Long.toString(1) } ;
      
      // Instantiate a process instantiator
      if (BaseSystemEnvironment.vServerType.startsWith("EE"))
      {
        jsPiInst = (JSProcessInstantiatorObject) defineJSObject(cx,"pi","com.belnonex.iflow.serveree.impl.jsextension.JSProcessInstantiatorObjectEE",arg,scope,shScope);
      }
      else if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
      {
        jsPiInst = (JSProcessInstantiatorObject) defineJSObject(cx,"pi","com.belnonex.iflow.serverle.impl.jsextension.JSProcessInstantiatorObjectLE",arg,scope,shScope);
      }
      // For a server type that is neither EE-prefixed nor LE, jsPiInst stays null, and this call
      // fails and becomes error 10437.
      jsPiInst.addTriggerFiredListener(tfl);

      // Arbitrary proc/act ids for the process locator
      Object[] args = { Long.toString(1), Long.toString(1) } ;
      
      // Instantiate a process locator
      if (BaseSystemEnvironment.vServerType.startsWith("EE"))
      {
        sJSloc = (JSProcessLocatorObjectEE) defineJSObject(cx,"piLocator",JSProcessLocatorObjectEE.class.getName(),args,scope,shScope);
      }
      else if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
      {
        sJSloc = (JSProcessLocatorObjectEE) defineJSObject(cx,"piLocator","com.belnonex.miroiflow.server.impl.jsextension.JSProcessLocatorObjectLE",args,scope,shScope);
      }

      // Instantiate process instance
      if (BaseSystemEnvironment.vServerType.startsWith("EE"))
      {
        jspio = (JSProcessInstanceObjectEE) defineJSObject(cx,"piObj",JSProcessInstanceObjectEE.class.getName(),null,scope,shScope);
      }
      else if (BaseSystemEnvironment.vServerType.equalsIgnoreCase("LE"))
      {
        jspio = (JSProcessInstanceObjectEE) defineJSObject(cx,"piObj","com.belnonex.iflow.serverle.impl.jsextension.JSProcessInstanceObjectLE",null,scope,shScope);
      }
      jspio.addTriggerFiredListener(tfl);
      
      loadJavaClass(shScope) ;
      
    } 
    catch (Exception e) 
    {
      ServerOperationFailed sof = null ;
      if (e instanceof ModelException) 
      {
        sof = new ServerOperationFailed(10437, e) ;
        sof.setParam(0, "") ;
        sof.setParam(1, "") ;
      } 
      else 
      {
        sof = new ServerOperationFailed(10437) ;
        sof.setParam(0, "") ;
        sof.setParam(1, "") ;
        sof.setParam(2, e.toString()) ;
      }
      dLog.prnEx(sof, "JavaScriptUtil(): ") ;
      throw sof ;
    } 
    finally
    {
      Context.exit() ;
    }
    dLog.prn(2, "JavaScriptUtil(): Completed");
  }

  /**
   * Defines some JavaScript objects in the new objects scope.
   * @param cx The Context being used.
   * @param name The name of the defined object.
   * @param className the class name for the java script object.
   * @param args Arguments for the constructor of this object.
   * @param defineInScope The object into which the defined object shall be defined.
   * @param shScope The shared scope to be used.
   */
  private static Scriptable defineJSObject(Context cx, String name, String className, Object[] args, Scriptable defineInScope, Scriptable shScope) throws Exception
  {
    // The constructor is registered on the shared scope, and cx.newObject finds it by short name
    // through defineInScope's prototype chain. For
    // "com.belnonex.iflow.server.impl.jsextension.JSUDAObject" the short name is "JSUDAObject".
    Class javaScriptClass = java.lang.Class.forName(className) ;
    ScriptableObject.defineClass(shScope, javaScriptClass);
    int pos = className.lastIndexOf(".");
    String shortName = className.substring(pos+1);
    // Lets the new object's class be resolved by the loader that loaded it.
    cx.setApplicationClassLoader(javaScriptClass.getClassLoader());
    Scriptable newObj = cx.newObject(defineInScope, shortName, args);
    defineInScope.put(name, defineInScope, newObj);
    return newObj;
  }  

  /**
   *  Sets the ids within the JSProcessInstantiatorObject and the JSProcessLocatorObject
   *  for a trigger.
   */
  public void setIdsForTrigger(long procDefId, long actDefId) throws ServerOperationFailed 
  {
    dLog.prn(2, "setIdsForTrigger("+procDefId+", "+actDefId+"): Started");
    // Precondition: only an instance built by the trigger constructor has jsPiInst and sJSloc set.
    // On other instances the calls below fail with a NullPointerException, which becomes error
    // 10437.
    scope.put("pdid", scope, new Long(procDefId));
    scope.put("adid", scope, new Long(actDefId));
    try {
      jsPiInst.jsFunction_setProcDef(Long.toString(procDefId)); 
      sJSloc.jsFunction_setProcDef(Long.toString(procDefId)); 
      sJSloc.jsFunction_setActDef(Long.toString(actDefId)); 
    } 
    catch (Exception e) 
    {
      ServerOperationFailed sof = null ;
      if (e instanceof ModelException) 
      {
        sof = new ServerOperationFailed(10437, e) ;
        sof.setParam(0, "") ;
        sof.setParam(1, "") ;
      } 
      else 
      {
        sof = new ServerOperationFailed(10437) ;
        sof.setParam(0, "") ;
        sof.setParam(1, "") ;
        sof.setParam(2, e.toString()) ;
      }
      dLog.prnEx(sof, "setIdsForTrigger(): ") ;
      throw sof ;
    } 
    dLog.prn(2, "setIdsForTrigger(): Completed");
  }

  /**
   * Evaluate a script expression.
   * @param script The script to evaluate.
   * @param scriptName The name of the script.
   * @return The string representation of the result, or an empty string for an empty script.
   * @throws ServerOperationFailed If the script cannot be evaluated.
   */   
  public String evaluateScript(String script, String scriptName) throws ServerOperationFailed 
  {
    dLog.prn(2, "evaluateScript("+script+", "+scriptName+"): Started");

    // Whitespace-only or null scripts are not evaluated and yield an empty string.
    if (script == null || script.trim().length()==0) 
    {
      dLog.prn(2, "evaluateScript(): Completed");
      return "";
    }

    int len = script.length();
    // The blank check above guarantees len is at least 1, so charAt is in range.
    if (script.charAt(len-1) != '\n' )
    {
      // Make sure the script ends with a newline
      script = script + "\n";
    }

    ClassLoader prevLoader = null ;
    Context cx = DYNAMIC_SCOPE_FACTORY.enterContext(); 
    try
    {
      // Use the application class loader for the thread and the context while the script runs
      ClassLoader loader = getClassLoader();
      // Captured only after getClassLoader succeeds. If that call fails, prevLoader stays null and
      // the thread's loader is left untouched in finally.
      prevLoader = Thread.currentThread().getContextClassLoader(); 
      Thread.currentThread().setContextClassLoader(loader);
      cx.setApplicationClassLoader(loader);
      
      // invoke javascript interpreter, returning result.
      Object result = cx.evaluateString(scope, script, scriptName, 1, null) ;
      // return the string representation of the result
      dLog.prn(2, "evaluateScript(): Completed");
      return Context.toString(result) ;
    } 
    catch (Exception e) 
    {
      // Logs the full script text at level 0, whatever the trace level.
      dLog.prn(0,"Failed to execute java script: "+script);
      ServerOperationFailed sof = null ;
      if (e instanceof ModelException) 
      {
        sof = new ServerOperationFailed(10405, e) ;
        sof.setParam(0, scriptName) ;
      } 
      else 
      {
        sof = new ServerOperationFailed(10405) ;
        sof.setParam(0, scriptName) ;
        sof.setParam(1, e.toString()) ;
      }
      dLog.prnEx(sof, "evaluateScript(): ") ;
      throw sof ;
    }  
    finally
    {
      if (prevLoader != null)
      {
        Thread.currentThread().setContextClassLoader(prevLoader); 
      }
      Context.exit() ;
    }
  }

  /**
   * Returns the cached scope of an application container, or creates it from the
   * application's command files on top of the shared scope.
   */
  private synchronized Scriptable initializeApplicationScope(Context cx,long applicationContainerId, ScriptableObject shScope) throws Exception
	{ 
	  synchronized (JavaScriptUtil.class)
	  {
	  Scriptable appscope = (Scriptable)applicationScope.get(new Long(applicationContainerId));
	  
	  if(appscope != null)
	  {
	    return appscope;
	  }
	  
	  // The prototype must stay the shared scope, because getSharedScope reads it back from the
	  // cached entry.
	  appscope = cx.newObject(shScope);
	  appscope.setPrototype(shScope); 
	  appscope.setParentScope(null);
	    
    String jsFunctionsFileName = null ;
    int lineNumber = 0;
    try 
    {
      /* run script to define with dynamic scope - functions with scripts */
      /* note that we use a LineNumberReader so that any error can be */
      /* reported with line number */
      
      String[] parserCmds = getCommandFiles();

      for(int i=0; i<parserCmds.length; i++)
      {
        // Error in case file is not specified
        jsFunctionsFileName = parserCmds[i].trim();
        if (jsFunctionsFileName == null || jsFunctionsFileName.length() <= 0)
        {
          IflowException sof = new IflowException(10413) ;
          sof.setParam(0, jsFunctionsFileName) ;
          dLog.prnEx(sof, "initializeApplicationScope(): ") ;
          throw sof ;
        }
        
        // Load all the functions defined in the file into the application scope
        LineNumberReader jsFunctionReader = new LineNumberReader(new InputStreamReader(new FileInputStream(jsFunctionsFileName)));
        try 
        {
           cx.evaluateReader(appscope, jsFunctionReader, jsFunctionsFileName, 1, null);
        } 
        finally 
        {
          // Read in finally so that, when a file fails, the line reached in that file is reported
          // as parameter 1 of error 10413.
          lineNumber = jsFunctionReader.getLineNumber();
          jsFunctionReader.close();
        }
      }
      // The scope is cached only after every file has loaded, so a failing file leaves no entry
      // and the next call rebuilds it from scratch.
      applicationScope.put(new Long(applicationContainerId), appscope);
      return appscope;
    } 
    catch (Exception e) 
    {
      IflowException sof = new IflowException(10413, e) ;
      sof.setParam(0, jsFunctionsFileName) ;
      sof.setParam(1, lineNumber) ;
      dLog.prnEx(sof, "initializeApplicationScope(): ") ;
      throw sof ;
    }
	  }
	}

  
  /**
   * Load the optional Java class defined in properties into the scope.
   * @param shScope The JavaScript scope to be used.
   */
  void loadJavaClass(ScriptableObject shScope) throws Exception
  {
    dLog.prn(2, "loadJavaClass(): Started");
    int sPos = 0 ;

    String classesString = BaseSystemEnvironment.vServerJSExtCmdsClasses ;
    if (classesString.trim().length()==0) 
    { 
      // no class definition found in properties => ignore!
		  return ;
    }

    int index=0;
    String fullClassName;
    while ( index>=0 ) 
    {
      // Splits the comma-separated list. For "a.B, c\\D" the loop yields "a.B" and "c.D" and puts
      // "__BObj" and "__DObj" into the shared scope. The loop stops once no further comma is
      // found.
      index =  classesString.indexOf(",",sPos); 
      if (index==-1) 
      {
        fullClassName = classesString.substring(sPos).trim();
      } 
      else 
      {
        fullClassName = classesString.substring(sPos,index).trim();
      }
      sPos = index+1 ;
      
      try 
      {
        // Make sure that weird slashes are replaced with the correct char for class names
        fullClassName=fullClassName.replace('\\','.');
        int endIndex = fullClassName.lastIndexOf(".");
        String objName = "__"+fullClassName.substring(endIndex+1) + "Obj";
                                        
        // An empty entry, for instance from a trailing comma, makes forName fail and raises 10449.
        // Each class needs an accessible no-argument constructor for newInstance.
        Class javaScriptClass=java.lang.Class.forName(fullClassName);
  		  Object javaScriptObject = javaScriptClass.newInstance();
  		  
         
        // Runs for every JavaScriptUtil constructed, replacing the previous instance under the
        // same name. In Relax mode this scope is shared by all application containers.
        shScope.put(objName, shScope, javaScriptObject);
      } 
      catch (Exception e) 
      {
        ServerOperationFailed sof = new ServerOperationFailed(10449, e) ;
        sof.setParam(0, fullClassName) ;
        dLog.prnEx(sof, "loadJavaClass(): ") ;
        throw sof ;
      }
    }
    dLog.prn(2, "loadJavaClass(): Completed");
  }

  /**
   * Resets the shared script scope.
   */
  public static void resetScope() 
  {
    // Application scopes already in the cache keep the previous shared scope as prototype until
    // clearCache is called.
    sharedScope = null ;
  }
  
  /**
   * returns the classloader for the application container
   * @return the application class loader
   */
  private ClassLoader getClassLoader() throws Exception
  {
    // Each application container has its own class loader, so scripts resolve classes from their
    // container's resources.
    return IBPMClassFactory.getInstance(ApplicationResourceHandler.getInstance(tenantId)).getClassLoader(getClass().getClassLoader(),appicationContainerId,"");
  }
  
  public String[] getCommandFiles() throws IflowException
  {
    dLog.prn(2, "getCommandFiles(): Started");
    ArrayList fileNames = new ArrayList();
    File engineJS = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("engine_js", appId);
    
    // listFiles returns null when engine_js is not a readable directory, which yields no
    // application command files. Its order is not guaranteed, so files should not rely on one
    // another's load order.
    File[] files =  engineJS.listFiles();
    
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].isFile())
        {
          fileNames.add(files[i].getAbsolutePath());
        }
      }
    }

    dLog.prn(2, "getCommandFiles(): Completed");
    return (String[]) fileNames.toArray(new String[fileNames.size()]);
  }
  
  public void setApplicationParameter() throws IflowException
  {
    tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(appicationContainerId);
    appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(appicationContainerId);
  }

  /**
   * Clear the cache.
   */
  public final synchronized static void clearCache()
  {
    dLog.prn(2, "Inside clearCache()");
    applicationScope.clear();
  }

  /**
   * Clear the cache for a specific application container id.
   */
  public final synchronized static void clearCache(long applicationContainerId)
  {
    dLog.prn(2, "Inside clearCache("+applicationContainerId+")");
    // Only the application scope is dropped. In non-Relax mode that also discards the container's
    // shared scope, which is rebuilt on next use.
    applicationScope.remove(new Long(applicationContainerId));
  }
  
  private synchronized ScriptableObject getSharedScope(Context cx,long appicationContainerId) throws IflowException{
   synchronized (JavaScriptUtil.class)
   {
    ScriptableObject shScope = null;
    // In Relax mode a single shared scope serves all containers. Otherwise each container gets its
    // own shared scope built from the same global command files.
    if( BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax")) // Relax mode reuses a single shared scope
    {
      if(sharedScope != null)
      {
        return sharedScope;
      }
    }else
    {
      Scriptable appscope = (Scriptable)applicationScope.get(new Long(appicationContainerId));
      if(appscope != null)
      {
        // The cached application scope's prototype is the container's shared scope, set in
        // initializeApplicationScope, so this recovers it without reloading the command files. A
        // new shared scope is built whenever no application scope is cached.
        shScope = (ScriptableObject)appscope.getPrototype();
        return shScope;
      }
    }
    
    shScope = cx.initStandardObjects(null,false);
    

    String cmdFiles = BaseSystemEnvironment.vServerJSExtCmdsFile ;
    String[] parserCmds = Utils.splitString(cmdFiles) ;

    String jsFunctionsFileName = null ;
    LineNumberReader jsFunctionReader = null ;
    
    try
    {
      if( BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
      {
        // xmlFileCache and its system properties exist only in the Relax-mode shared scope.
        defineJSObject(cx, "xmlFileCache", JSXMLObjCache.class.getName(), null, shScope, shScope);
        
        // Copy used system properties to the JSXMLObjCache
        Properties prop = new Properties();
        // Properties rejects null values, hence these checks.
        if(SystemEnvironment.vTWFDDAdapterHost != null)
        {
          prop.put("DDAdapterHost", SystemEnvironment.vTWFDDAdapterHost);
        }
        if(SystemEnvironment.vTWFServerBaseURL != null)
        {
          prop.put("ServerBaseURL", SystemEnvironment.vTWFServerBaseURL);
        }
        prop.put("DMSRoot", com.belnonex.iflow.commonee.SystemEnvironment.getDmsRootProperty(tenantId,TenantCommon.getTenantNameForTenantId(tenantId)));
        JSXMLObjCache.setSysProperties(prop);
      }
      
      
      /* load in all commands within file */
      for (int i=0; i<parserCmds.length; i++)
      {
        // Error in case file is not specified
        jsFunctionsFileName = parserCmds[i].trim();
        if (jsFunctionsFileName == null || jsFunctionsFileName.length() <= 0)
        {
          IflowException sof = new IflowException(10413) ;
          sof.setParam(0, jsFunctionsFileName) ;
          dLog.prnEx(sof, "initializeSharedScope(): ") ;
          throw sof ;
        }
        
        // Load all the functions defined in the file into the shared scope
        jsFunctionReader = new LineNumberReader(new InputStreamReader(new FileInputStream(jsFunctionsFileName)));
        try 
        {
           cx.evaluateReader(shScope, jsFunctionReader, jsFunctionsFileName, 1, null);
        } 
        finally 
        {
          jsFunctionReader.close();
        }
      }
      
      // Keep the shared scope in Relax mode
      if( BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Relax"))
      {
        // Stored only after all command files loaded, so a failure leaves sharedScope null and the
        // next call rebuilds it.
        sharedScope = shScope;
      }
      
      return shScope;
    }
    catch (Exception e)
    {
      IflowException sof = new IflowException(10413, e) ;
      sof.setParam(0, jsFunctionsFileName) ;
      // The reader is null when the failure happens before the first command file is opened. Then
      // only the file name parameter is set.
      if (jsFunctionReader != null)
      {
        sof.setParam(1, jsFunctionReader.getLineNumber()) ;
      }
      dLog.prnEx(sof, "initializeSharedScope(): ") ;
      throw sof ;
    }
   }
  }
}
/* eof 'JavaScriptUtil.java' */
