/*
 * Deserializes objects like a normal ObjectInputStream, except that a DataMapping or
 * DataMappingElement descriptor whose serial UID equals the matching constant is loaded from the
 * same-named class in the definitionpd_74 package. Every other descriptor goes through the default
 * resolution. Each of the two redirected classes is looked up once and kept in a static field.
 * ProcessInstancePD.convertFromByteArray reads its serialized bytes through this stream.
 */
package com.belnonex.iflow.server.impl.metamodel.instancedata;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/*
 * An object input stream that is compatible with data that was serialised using an earlier version of iFlow
 */
public class CompatibleObjectInputStream extends ObjectInputStream {

  // Serial version UIDs of the legacy data mapping classes
  private static final long LEGACY_74_DATAMAPPING_UID = -5000618090477329988L;
  private static final long LEGACY_74_DATAMAPPING_ELEMENT_UID = -1881094762324027194L;
  private static final String CLASS_DATAMAPPING_ELEMENT = "com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement";
  private static final String CLASS_DATAMAPPING = "com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping";
  
  static Class dataMappingClass;
  static Class dataMappingElementClass;
  
  public CompatibleObjectInputStream(InputStream in) throws IOException
  {
    super(in);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
  {
    String className = desc.getName();
    long uid = desc.getSerialVersionUID();
    // Both the class name and the UID must match, so a DataMapping with any other UID resolves
    // normally.
    if (className.equals(CLASS_DATAMAPPING) && (uid == LEGACY_74_DATAMAPPING_UID))
    {
      return dataMappingClass == null ? (dataMappingClass = classForName("com.belnonex.iflow.common.server.privatedata.definitionpd_74.DataMapping"))
                                      : dataMappingClass;                                      
    }
    else if (className.equals(CLASS_DATAMAPPING_ELEMENT) && (uid == LEGACY_74_DATAMAPPING_ELEMENT_UID))
    {
      return dataMappingElementClass == null ? (dataMappingElementClass = classForName("com.belnonex.iflow.common.server.privatedata.definitionpd_74.DataMappingElement"))
                                             : dataMappingElementClass;
    }
    else
    {
      return super.resolveClass(desc);
    }
  }
  
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The lookup failure is turned into an Error, which is not caught by callers that catch only
      // Exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
