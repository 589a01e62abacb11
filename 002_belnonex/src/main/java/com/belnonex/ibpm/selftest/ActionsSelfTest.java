/*
 * Checks that the Action entries in JavaActionDef.xml, under the server root's bin directory, name
 * a class and a public method that can actually be loaded. It collects a ModelException for each
 * problem instead of stopping at the first one. test parses the file and passes the root element
 * to convertFromXML, which walks the tree recursively and validates each Action element.
 * Signatures such as name(STRING, INT) are turned into Class arrays by getParameterTypes, which
 * caches the classes it looks up in static fields.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.iflow.actions.IBPMClassFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.JavaActionImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
* The <code>ActionsSelfTest</code> class.
*  Checks to make sure that the actions defined in JavaActionDef.xml
*  can be loaded by a classloader.
*/

public class ActionsSelfTest {
  private static DebugLog dLog = new DebugLog("ActionsSelfTest");

  /**
   * Read once when the instance is created, and all file and class-path lookups are relative to
   * it.
   */
  private String serverRoot = BaseSystemEnvironment.vServerRoot;


  /**
   * Runs a fresh test and returns the collected ModelException objects. An empty Vector means no
   * problem was recorded, which includes the case where the definition file is missing.
   */
  public static Vector getSelfTestStatus () {
    ActionsSelfTest selfTest = new ActionsSelfTest ();
    return selfTest.test ();
  }

  private ActionsSelfTest () {
    dLog.prn(2, "ActionsSelfTest(): Inside constructor");
  }

  /**
  * Runs the self test.
  *
  * @param args The run time arguments
  */
  public static void main ( String[] args ) {
    dLog.prn(2, "main(): Inside main()");
    getSelfTestStatus ();
  }

  private Vector test () {

    Vector errors = new Vector ();
    Vector actions = new Vector ();
    try {
      Document doc = null;

      String fileName = "JavaActionDef.xml";
      File actionFile = new File ( serverRoot + "/bin/" + fileName );
      // With no definition file there is nothing to check, so the result is an empty list rather
      // than an error.
      if ( !actionFile.exists () ) {
        return errors;
      }

      dLog.prn(2, "action file is " + actionFile.getAbsolutePath() );

      InputStream in = new FileInputStream ( new File ( actionFile.toString () ) );

      DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance ();

      dfactory.setIgnoringElementContentWhitespace ( true );
      // External entities are switched off, so parsing does not pull in outside files or URLs.
      dfactory.setFeature ( "http://xml.org/sax/features/external-general-entities", false );
      dfactory.setFeature ( "http://xml.org/sax/features/external-parameter-entities", false );

      DocumentBuilder bldr = dfactory.newDocumentBuilder ();

      try {
        doc = bldr.parse ( new InputSource ( in ) );
      }
      finally {
        in.close ();
      }

      Element root = doc.getDocumentElement ();

      //Process the action elements
      convertFromXML ( root, errors, actions );

    }
    catch ( Exception e ) {
      // Any failure while reading or parsing the file, or one that escapes convertFromXML, is
      // recorded as a single error 10030 wrapping the cause, and checking stops there.
      ModelException me = new ModelException ( 10030, e );
      errors.addElement ( me );
      dLog.prnEx( me, "test(): ");
    }

    return errors;
  }

  /**
   * Walks the element tree depth-first. For each Action, the name, ClassName and MethodName are
   * required, a given ClassPath must be an existing directory, and the class and method must load.
   * The first failure adds one error and returns without visiting that element's children. Other
   * elements, including ActionGroup, only pass the walk on to their children.
   */
  private void convertFromXML ( Element xmlElmt, Vector errors, Vector actions )
      throws Exception {
    String elementName = xmlElmt.getTagName ();

    long tenantId = 1;

    if ( elementName.equalsIgnoreCase ( "ActionGroup" ) ) {

    }

    else if ( elementName.equalsIgnoreCase ( "Action" ) ) {
      String actionName = "";

      try {
        dLog.prn(2, "Handle action '" + xmlElmt.getAttribute ( "name" ) + "'." );


        JavaAction action = new JavaActionImpl ();

        actionName = xmlElmt.getAttribute ( "name" );

        if ( actionName.equals ( "" ) ) {
          ModelException me = new ModelException ( 30009 );
          errors.addElement ( me );
          return;
        }

        action.setActionName ( actionName );

        String tagValue = getChildTagValue ( "Description", xmlElmt );
        action.setActionDescription ( tagValue );

        tagValue = getChildTagValue ( "ClassName", xmlElmt );
        if ( tagValue.equals ( "" ) ) {
          ModelException me = new ModelException ( 30010 );
          errors.addElement ( me );
          return;
        }
        action.setClassName ( tagValue );

        tagValue = getChildTagValue ( "ClassPath", xmlElmt );
        // An empty ClassPath is allowed and is still stored, so the loader below receives an empty
        // path.
        if ( !tagValue.equals ( "" ) ) {
          File classPath = new File ( tagValue );

          if ( !( classPath.exists () && classPath.isDirectory () ) ) {
            ModelException me = new ModelException ( 30011 );
            me.setParam ( 0, tagValue );
            errors.addElement ( me );
            return;

          }

        }

        action.setClassPath ( tagValue );

        tagValue = getChildTagValue ( "MethodName", xmlElmt );
        if ( tagValue.equals ( "" ) ) {
          ModelException me = new ModelException ( 30012 );
          me.setParam ( 0, tagValue );
          errors.addElement ( me );
          return;
        }

        action.setMethodName ( tagValue );

        //Check that the class and method of the action can be loaded
        String className = "";
        String methodName = "";
        String classPath = "";
        try {
          classPath = action.getClassPath ();
          classPath = classPath.replace ( '\\', '/' ); //all paths use /
          className = action.getClassName ();
          methodName = action.getMethodName ();

          Class exeClass = null;
          ClassLoader loader = null;

          // Builds a loader from the server root and the action's class path, passing this class's
          // own loader as well. The resource handler is requested for id 1.
          loader = IBPMClassFactory.getInstance ( ApplicationResourceHandler.getInstance ( 1L ) )
              .getClassLoader ( serverRoot, classPath, null, this.getClass ().getClassLoader () );

          // Initializing the class also runs its static initializers, so failures there are caught
          // too.
          exeClass = Class.forName ( className, true, loader );


          String justMethodName = null;
          // A method name like run(STRING) is cut before the parenthesis, and a plain name is used
          // as it is.
          if ( methodName.indexOf ( "(" ) > 0 ) {
            justMethodName = methodName.substring ( 0, methodName.indexOf ( "(" ) );
          }
          else {
            justMethodName = methodName;
          }

          Class[] parameterType = getParameterTypes ( methodName );

          // getMethod finds only public methods, including inherited ones, and treats a null
          // parameter array as no parameters.
          exeClass.getMethod ( justMethodName, parameterType );

        }
        catch ( Exception ex ) {
          ModelException me = new ModelException ( 30013, ex );
          me.setParam ( 0, methodName );
          me.setParam ( 1, className );
          errors.addElement ( me );
          return;
        }
        catch ( LinkageError le ) {
          ModelException me = new ModelException ( 30013, new Exception ( le ) );
          me.setParam ( 0, methodName );
          me.setParam ( 1, className );
          errors.addElement ( me );
          return;
        }

        actions.addElement ( action );

      } catch ( Exception e ) {

        ModelException me = new ModelException (
            30014, e );
        me.setParam ( 0, actionName );
        errors.addElement ( me );
        return;
      }

    }
    // Children are visited after the element itself, so nested Action elements are checked too.
    // Text and other non-element nodes are skipped.
    NodeList nds = xmlElmt.getChildNodes ();

    for ( int i = 0; i < nds.getLength (); i++ ) {
      Node n = nds.item ( i );
      if ( n != null ) {
        if ( n.getNodeType () == Node.ELEMENT_NODE ) {
          Element elmt = ( Element ) n;
          convertFromXML ( elmt, errors, actions );
        }
      }
    }

  }

  /* resolves the parameter types listed in a method name such as name(STRING, INT) */
  private Class[] getParameterTypes(String methodName) throws Exception {
    Class[] parameterType = null;
    methodName = methodName.trim();
    // Without both parentheses the result is null, which getMethod reads as a method with no
    // parameters.
    if ((methodName.indexOf("(") == -1) ||
        (methodName.indexOf(")") == -1)) {
      return parameterType;
    }

    // Takes everything between the first "(" and the last character, so the name is expected to
    // end with ")". For example, "run(STRING, INT)" gives [String, int], and "run()" gives an
    // empty string and so an empty array.
    String commaSepStr =
        methodName.substring(methodName.indexOf("(") + 1,
                             methodName.length() - 1);

    StringTokenizer st = new StringTokenizer(commaSepStr,
                                             ",");
    parameterType = new Class[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      token = token.trim();

      if (token.equalsIgnoreCase("STRING") ||
          token.equalsIgnoreCase("java.lang.String")) {
        // Each class is looked up on first use and then kept in a static field for later calls.
        parameterType[i] = stringClass == null ?
                           (stringClass = classForName("java.lang.String")) :
                           stringClass;
      }
      else if (token.equalsIgnoreCase("INT")) {
        // INT, FLOAT, BOOLEAN and LONG map to primitive types, so the target method must declare
        // int rather than Integer, and so on.
        parameterType[i] = Integer.TYPE;
      }
      else if (token.equalsIgnoreCase("FLOAT")) {
        parameterType[i] = Float.TYPE;
      }
      else if (token.equalsIgnoreCase("BOOLEAN")) {
        parameterType[i] = Boolean.TYPE;
      }
      else if (token.equalsIgnoreCase("LONG")) {
        parameterType[i] = Long.TYPE;
      }
      else if (token.equalsIgnoreCase("BIGDECIMAL") ||
          token.equalsIgnoreCase("java.math.BigDecimal")) {
        parameterType[i] = bigDecimalClass == null ?
                           (bigDecimalClass = classForName("java.math.BigDecimal")) :
                           bigDecimalClass;
      }
      else if (token.equalsIgnoreCase("DATE") ||
          token.equalsIgnoreCase("java.util.Date")) {
        parameterType[i] = dateClass == null ?
            (dateClass = classForName("java.util.Date")) :
            dateClass;
      }

        // Support for IflowEnactmentContextIntf parameter passing
         else if(token.equalsIgnoreCase("IflowEnactmentContextIntf") ||
        token.equalsIgnoreCase("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf"))
        {
          parameterType[i] = iflowEnactmentContextIntfClass == null ?
          (iflowEnactmentContextIntfClass = classForName("com.belnonex.iflow.server.intf.IflowEnactmentContextIntf")) :
          iflowEnactmentContextIntfClass;

        }

        // Support for ServerEnactmentContext parameter passing
        else if(token.equalsIgnoreCase("ServerEnactmentContext") ||
        token.equalsIgnoreCase("com.belnonex.iflow.server.intf.ServerEnactmentContext"))
        {
          parameterType[i] = serverEnactmentContextClass == null ?
          (serverEnactmentContextClass = classForName("com.belnonex.iflow.server.intf.ServerEnactmentContext")) :
          serverEnactmentContextClass;

        }

      else {
        // Any other token is logged and thrown as error 30015. The inner catch in convertFromXML
        // reports it as error 30013 for the action.
        ModelException me = new ModelException(30015);
        me.setParam(0, token);
        dLog.prnEx(me, "getParameterTypes(String methodName): ");
        throw me;
      }
      i++;
    }
    return parameterType;
  }

  /**
   * Searches all descendants with the given tag, not only direct children. It returns the trimmed
   * text of the last text node it finds, or an empty string if there is none, so <ClassName> Run
   * </ClassName> yields "Run".
   */
  private String getChildTagValue ( String tagName, Element actionElement ) {

    String strValue = "";

    NodeList descrNode = actionElement.getElementsByTagName ( tagName );
    for ( int k = 0; k < descrNode.getLength (); k++ ) {
      Node cElement = descrNode.item ( k );

      NodeList elementsList = cElement.getChildNodes ();

      for ( int m = 0; m < elementsList.getLength (); m++ ) {
        Node attribute = elementsList.item ( m );
        if ( Node.TEXT_NODE == attribute.getNodeType () ) {
          if ( attribute.getNodeValue () != null )
            strValue = attribute.getNodeValue ().trim ();
        }
      }

    }

    return strValue;
  }

  // Cached classes for the parameter types
  static Class stringClass;
  static Class bigDecimalClass;

  static Class dateClass;

  static Class iflowEnactmentContextIntfClass;
  static Class serverEnactmentContextClass;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which the LinkageError
   * handler in convertFromXML catches.
   */
  static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
  }

}
