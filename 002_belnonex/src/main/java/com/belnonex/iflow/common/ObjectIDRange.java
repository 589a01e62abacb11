/*
 * Hands out object ids from the half-open block [idRangeStart, idRangeEnd). fill sets up the
 * block, consume hands ids out one at a time or in runs, and numLeft and hasMore report what
 * remains. Running past the end logs the error through dLog and then throws ServerOperationFailed.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.Serializable;

public class ObjectIDRange implements Serializable {

    public static final DebugLog dLog = new DebugLog("ObjectIDRange");

    public long idRangeStart = 0;
    public long idRangeEnd = 0;
    public long nextId = 0;

    /**
     * Returns number of Object Ids left
     */
    public long numLeft() {
        return (idRangeEnd - nextId);
    }

    /**
     * Returns the current id and then advances it; after fill(100, 3), three calls yield 100, 101
     * and 102, and a fourth throws because nextId 103 >= 103.
     */
    public long consume() throws Exception {
        if (nextId >= idRangeEnd) {
            ServerOperationFailed sof =
                new ServerOperationFailed(10081);
            sof.setParam(0, (new StringBuffer()).append(nextId).append(" >= ").append(idRangeEnd)
                .toString());
            dLog.prnEx(sof, "consume: ");
            throw sof;
        }
        return nextId++;
    }

    /**
     * Returns the first id of a run of numToConsume ids; the run may end exactly at idRangeEnd, so
     * fill(100, 10) then consume(10) returns 100 and leaves hasMore false.
     */
    public long consume(int numToConsume) throws Exception {
        if ((nextId + numToConsume) > idRangeEnd) {
            ServerOperationFailed sof =
                new ServerOperationFailed(10081);
            sof.setParam(0, (new StringBuffer()).append((nextId + numToConsume)).append(" > ")
                .append(idRangeEnd).toString());
            dLog.prnEx(sof, "consume: ");
            throw sof;
        }
        long val = nextId;
        nextId += numToConsume;
        return val;
    }

    public boolean hasMore() {
        return (nextId < idRangeEnd);
    }

    public void fill(long start, long num) {
        idRangeStart = start;
        idRangeEnd = start + num;
        nextId = start;
    }

    public void set(ObjectIDRange rhs) {
        idRangeStart = rhs.idRangeStart;
        idRangeEnd = rhs.idRangeEnd;
        nextId = rhs.nextId;
    }
}
