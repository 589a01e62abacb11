/*
 * Abstract base for arrow types, holding the name, type code, description and the timer and script
 * flags given at construction. Subclasses supply the arrow type enum and the three-argument
 * handleEvent that adds the events an arrow produces to a given EventSet.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;

/** base class to abstract arrow types. See Arrow for an implementation.
*/
public abstract class ArrowType implements WFElement {

    private DebugLog dLog = new DebugLog("Activity");

    /**
     * Public and not set by the constructor, so it stays null until the holder assigns it.
     */
    public ServerEnvServices svcs;

    protected String name;
    protected int type;
    protected String description;
    protected boolean isTimer;
    protected boolean hasViewerScript;
    protected boolean hasServerScript;

    /**
     * Fixed per subclass; Arrow returns ArrowTypeEnum.Arrow.
     */
    public abstract ArrowTypeEnum getArrowType();

    public ArrowType(String name, int type, String description, boolean isTimer, boolean hasViewerScript, boolean hasServerScript) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.isTimer = isTimer;
        this.hasViewerScript = hasViewerScript;
        this.hasServerScript = hasServerScript;
    }

    /**
     * Implementations add to the given set instead of making a new one, so that several steps can
     * collect into one result.
     */
    public abstract EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection,
            EventSet enactmentResult) throws ServerOperationFailed;
}
