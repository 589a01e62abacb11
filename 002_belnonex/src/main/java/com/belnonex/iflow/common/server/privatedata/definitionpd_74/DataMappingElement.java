/*
 * Serializable subclass of the definitionpd DataMappingElement with its own serialVersionUID; when
 * an object stream reads it, reading is handed to the inherited deserialize method.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd_74;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class DataMappingElement
extends com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement
implements Serializable {
  //* Serialisation ID
  private static final long serialVersionUID = -1881094762324027194L;

  //Delegates deserialization to the base class
  private void readObject(ObjectInputStream in)
  throws IOException, ClassNotFoundException {
    deserialize(in);
  }
}
