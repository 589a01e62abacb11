package com.belnonex.iflow.model.util;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * An enumeration of the objects of a server list, read from the server in batches.
 */
public interface IflowEnumeration {
    public boolean hasMoreElements() throws WFServerException;
    public Hashtable[] getPreviousBatch(long endId, int howMany) throws WFServerException;
    public Object nextElement() throws NoSuchElementException, WFServerException;
}
