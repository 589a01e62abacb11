/*
 * Writes a JavaScript wrapper function for each method declared by the class named in arg[0] into
 * the file named in arg[1]. Each wrapper forwards its arguments to a script object named __ plus
 * the class's simple name plus Obj, passing procId as the first Java argument, and every wrapper
 * except init logs and rethrows errors as a JavaScriptException.
 */
package com.belnonex.iflow.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

public class CreateJSTextServer
{

  public void createJSTextFile( String arg[])
  {
    String classFileName = arg[0];
    String outputFileName = arg[1];

    FileOutputStream fos = null;
    PrintStream outStream = null;

    try
    {
         File f = new File( outputFileName );
         fos = new FileOutputStream(f); 
         outStream = new PrintStream(fos);
    }
    catch (IOException e)
    {
        System.err.println("IOException :" + e);
    }

     try
    {
     Class clas = Class.forName(classFileName);
     Method [] methods = clas.getDeclaredMethods();
     // Methods come in the order getDeclaredMethods returns them, which the JDK does not specify.
     for( int i = 0; i < methods.length; i++ )
     {  
      Method m = methods[i];
      Class [] c = m.getParameterTypes();
      Vector parameter = new Vector();
      String params = "";
      String param1 = "";

      // The first Java parameter is filled with procId, so the script function takes one fewer:
      // for foo(a, b, c) params becomes "param1, param2" and the call reads foo(procId, param1,
      // param2); with zero or one parameter it is foo(procId).
      if(c.length <= 1 )
         param1 = "procId";
      else
         param1 = "procId, ";
      for (int p = 0; p < c.length -1; p++)
      {
       parameter.addElement("param"+ (p+1));
       params = params + "param" + (p+1);
       if( p != c.length -2)
         params = params + ", ";
      }

      // special case for init method
      if(m.getName().equals("init"))
        params = "param1";
 
      boolean activityIdExits = false;
      // These three methods also take activityId, passed after procId, so the last parameter name
      // is dropped: with three Java parameters the function is f(param1) and the call f(procId,
      // activityId, param1).
      if(m.getName().equals("getActivityActor") || m.getName().equals("getActivityAssignees") || m.getName().equals("setActivityAssignees"))
      {
         activityIdExits = true;
         params = "";
         for (int a = 0; a < parameter.size()-1; a++)
         {
           params = params + (String)parameter.elementAt(a);
           if( a != parameter.size()-2)
             params = params + ", ";
         }
      }

      outStream.println("function "+m.getName()+"("+params+")");
      outStream.println("{");

      String activityId = "";
      if( activityIdExits)
      { 
        activityId =  activityId + "activityId";
        if( ! params.equals(""))
          activityId  = activityId  + ", ";
      }
 
      // Cuts the package prefix off; on later iterations the name has no dot, lastIndexOf gives -1
      // and the substring keeps it whole.
      classFileName = classFileName.substring(classFileName.lastIndexOf(".")+1,classFileName.length());
 
      // init gets no try/catch and passes only param1, without procId.
      if(m.getName().equals("init"))
      {
        outStream.println("     var result = __"+classFileName+"Obj."+ m.getName()+"("+params+");");
      }
      else
      {
        outStream.println("     try{");
        if( activityIdExits )
           outStream.println("         var result = __"+classFileName+"Obj."+ m.getName()+"("+ param1 + activityId + params+");");
        else
           outStream.println("         var result = __"+classFileName+"Obj."+ m.getName()+"("+ param1 + params+");");
        outStream.println("     }");
        outStream.println("     catch(e){");
        outStream.println("         __DebugLogObj.prn(Packages.com.belnonex.iflow.common.DebugLog.ERR, e.toString());");
        outStream.println("         throw new Packages.org.mozilla.javascript.JavaScriptException(e);");
        outStream.println("     }");
       }
       outStream.println("     return result;");
       outStream.println("}");
       outStream.println("");
       outStream.println("");
      }

      outStream.close();
      
    }
    catch(Throwable e)
    {
      System.err.println(e);
    }
    finally
    {
      if (outStream != null)
        outStream.close();
    }
  }

 public static void main( String arg[])
 {
    CreateJSTextServer cjst = new CreateJSTextServer();
    cjst.createJSTextFile( arg ); 
 }
}
