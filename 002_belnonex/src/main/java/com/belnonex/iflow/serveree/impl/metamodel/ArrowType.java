/*
 * Abstract base for arrow kinds, holding the name, type code, description and timer and script
 * flags given to its constructor.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.dataobjects.ArrowTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbService;

public abstract class ArrowType implements WFElement
{
    protected String name;
    protected int    type;
    protected String description;
    protected boolean  isTimer;
    protected boolean  hasViewerScript;
    protected boolean  hasServerScript;

    /**
     * Subclasses report their kind as an ArrowTypeValues constant.
     */
    public abstract ArrowTypeValues getArrowType();

    
    public ArrowType (String name, 
                      int type, 
                      String description,  
                      boolean isTimer, 
                      boolean hasViewerScript, 
                      boolean hasServerScript)
    {
        this.name = name;
        this.type = type;
        this.description = description;
        this.isTimer = isTimer;
        this.hasViewerScript = hasViewerScript;
        this.hasServerScript = hasServerScript;
    }

    /**
     * Subclasses add their output events to the given EventSet, so several arrows can fill one
     * shared result set, as AndJoin and AndSplit do.
     */
    public abstract EventSet handleEvent (TWFEvent event, DbService dbConnection, EventSet enactmentResult) throws ServerOperationFailed;
}
