/*
 * Helpers for naming reports: getID returns the string form of a new java.rmi.server.UID, and
 * getName takes the base file name without extension from a path or URL; main prints sample
 * results.
 */
package com.zallador.xbridge.util;

import java.rmi.server.UID;

public class ReportHelper
{
  public static void main(String[] args)
  {
     System.out.println("Name: " + getName("abc.xml"));
    System.out.println("Name: " + getName("file:///c:/temp/abc.xml"));
   System.out.println("Name: " + getName("c:\\temp\\abc.xml"));
    System.out.println("Name: " + getName("http://localhost:8080/docs/abc.xml"));

  }

  public static String getID() {
    java.rmi.server.UID uid = new java.rmi.server.UID();
    return uid + "";
  }

  public static String getName(String pathname)
  {
    int start;
    if(pathname.lastIndexOf("/") == -1) {
      if(pathname.lastIndexOf("\\") == -1) {
        start = 0;
      } else {
        start = pathname.lastIndexOf("\\") + 1;
      }
    } else {
      start = pathname.lastIndexOf("/") + 1;
    }
    int end;
    if(pathname.lastIndexOf(".") < start) {
      return pathname.substring(start);
    } else {
      end = pathname.lastIndexOf(".");
      return pathname.substring(start, end);
    }
  }
}
