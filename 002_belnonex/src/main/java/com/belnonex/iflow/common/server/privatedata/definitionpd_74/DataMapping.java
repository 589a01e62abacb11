/*
 * Subclass of the definitionpd DataMapping that also implements PrivateData, with its own
 * serialVersionUID fixing stream compatibility; Java deserialization of it is routed through the
 * inherited deserialize method.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd_74;

import com.belnonex.iflow.common.server.privatedata.PrivateData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class DataMapping extends com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping
implements PrivateData, Serializable
{
  //* Serialisation ID
  private static final long serialVersionUID = -5000618090477329988L;
  
  //Delegates deserialization to the base class
  private void readObject(ObjectInputStream in)
  throws IOException, ClassNotFoundException {
    // The object stream invokes this private hook; any IOException or ClassNotFoundException from
    // deserialize propagates to the caller.
    deserialize(in);
  }
}
