package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;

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
            DbService dbs = null;
            try {
                dbs = LookupService.getDbService();
                range.fill(dbs.getMaxId(DbObjectTypeEnum.ArrowType, BLOCK_SIZE), BLOCK_SIZE);
            } catch (Exception e) {
                ServerOperationFailed sof = new ServerOperationFailed(14711, e);
                dLog.prnEx(sof, "getDBObjectID(): ");
                throw sof;
            } finally {
                LookupService.releaseConnectionLogErrors(dbs);
            }
        }
        try {
            return range.consume();
        } catch (Exception e) {
            throw new ServerOperationFailed(10081, e);
        }
    }
}
