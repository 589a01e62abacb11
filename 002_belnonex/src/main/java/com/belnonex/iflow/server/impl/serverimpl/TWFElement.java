package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;

/**
 * An element of the workflow server (process definition, process instance) known by id and type.
 */
public interface TWFElement
{
    public long getTWFElementId() throws ServerOperationFailed;

    public TWFElementTypeEnum getTWFElementType() throws ServerOperationFailed;
}
