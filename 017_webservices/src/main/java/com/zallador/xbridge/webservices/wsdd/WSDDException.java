/*
 * Error type for WSDD handling, a subclass of WSException. getParameter lookups throw it when no
 * parameter has the requested name. Each constructor passes its message and cause on to the
 * superclass.
 */
package com.zallador.xbridge.webservices.wsdd;

import com.zallador.xbridge.webservices.WSException;

/**
 * This is an Exception class for WSDD 
 *
 */
public class WSDDException extends WSException {
    
   public WSDDException() {
       super();
   }
   
   public WSDDException(String message) {
       super(message);
   }

   public WSDDException(String message, Throwable originalException) {
       super(message,originalException);
   }
   
   public WSDDException(Throwable originalException) {
       super(originalException);
   }
  
}
