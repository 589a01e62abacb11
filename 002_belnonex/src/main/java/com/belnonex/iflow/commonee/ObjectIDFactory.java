package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.util.concurrent.FutureTask;

/**
 * Hands out the unique ids of the database objects. The ids are taken from blocks reserved in the
 * MaxId table (the id sequence shared by all object types), so each id costs no database access.
 */
public class ObjectIDFactory
{
    private static DebugLog dLog = new DebugLog("ObjectIDFactory");

    /** Number of ids reserved at once. */
    private static final short BLOCK_SIZE = 100;

    private static ObjectIDRange range = new ObjectIDRange();

    public static synchronized long getDBObjectID() throws ServerOperationFailed
    {
        if (!range.hasMore()) {
            // The block is reserved by a thread of its own, outside the caller's transaction: if
            // the caller rolls back, the reservation stays and its ids are not handed out again.
            FutureTask<Long> reservation = new FutureTask<Long>(() -> {
                DbService dbs = null;
                try {
                    dbs = LookupService.getDbService();
                    return dbs.getMaxId(DbObjectTypeEnum.ArrowType, BLOCK_SIZE);
                } finally {
                    LookupService.releaseConnectionLogErrors(dbs);
                }
            });
            try {
                new Thread(reservation, "ObjectIDFactory").start();
                range.fill(reservation.get().longValue(), BLOCK_SIZE);
            } catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(14711, e);
                dLog.prnEx(sof, "getDBObjectID(): ");
                throw sof;
            }
        }
        try {
            return range.consume();
        } catch (Exception e) {
            throw new ServerOperationFailed(10081, e);
        }
    }
}
