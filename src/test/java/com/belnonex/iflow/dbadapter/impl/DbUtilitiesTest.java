/*
 * Exercises DbUtilities queries against an in-memory H2 database in Oracle mode. Each test gets
 * freshly created ProcessInstance, ProcessDefinition and ProcDefAccess tables plus six seeded
 * instances, so the expected ids follow from the seeding formula. A statement handler without
 * caching wraps the connection, and both DbUtilities and DbApplicationErrorNodes run through it.
 * The last test opens a second connection to the same named database so it can hold a row lock.
 */
package com.belnonex.iflow.dbadapter.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.IteratorSet;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The queries behind the element iterators and the single column updates, on an in-memory H2. */
class DbUtilitiesTest {

    private Connection conn;
    private DbUtilities util;

    @BeforeEach
    void open() throws Exception {
        // The named in-memory database "dbutil" is reached again by the second connection in the
        // lock test, as long as this connection keeps it open.
        conn = DriverManager.getConnection("jdbc:h2:mem:dbutil;MODE=Oracle;IGNORECASE=TRUE");
        Statement s = conn.createStatement();
        s.execute("CREATE TABLE ProcessInstance (processInstanceId BIGINT, state INT, initiator VARCHAR(64), "
            + "processDefinitionId BIGINT, sequenceId INT)");
        s.execute("CREATE TABLE ProcessDefinition (processDefinitionId BIGINT, label VARCHAR(64))");
        s.execute("CREATE TABLE ProcDefAccess (id BIGINT, longRaw BLOB)");
        s.execute("INSERT INTO ProcessDefinition VALUES (1, 'Order'), (2, 'Invoice')");
        for (int i = 1; i <= 6; i++) {
            // Ids 1 to 6: even ids get state 2, odd ids state 1; ids 1 to 3 are anna's and 4 to 6
            // bob's; ids 3 and 6 point at definition 2 (Invoice), the rest at 1 (Order). Every row
            // starts with sequenceId 1.
            s.execute("INSERT INTO ProcessInstance VALUES (" + i + ", " + (i % 2 == 0 ? 2 : 1) + ", '"
                + (i < 4 ? "anna" : "bob") + "', " + (i % 3 == 0 ? 2 : 1) + ", 1)");
        }
        util = new DbUtilities(new StatementHandlerWithoutCaching(conn,
            new UsageContext(Edition.ENTERPRISE_EDITION, conn)));
    }

    @AfterEach
    void close() throws Exception {
        // Drops the schema so the next test's CREATE TABLE starts from an empty database.
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.close();
    }

    /**
     * Reads the first column of each row as a long, so every query passed to it must select the id
     * first.
     */
    private static long[] ids(IteratorSet set) {
        long[] ids = new long[set.rows.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Long.parseLong(set.rows[i][0].value);
        }
        return ids;
    }

    @Test
    void iteratorPagesFilterJoinAndCount() throws Exception {
        CriteriaStruct[] anna = {new CriteriaStruct("initiator", "=", "anna"), new CriteriaStruct("state", "IN", "1,2")};
        OrderByStruct[] byId = {new OrderByStruct("processInstanceId", true)};
        String[] fields = {"processInstanceId AS id", "initiator"};

        // anna owns ids 1, 2 and 3, whose states 1, 2, 1 all match IN 1,2. From 0 with a count of
        // 2 the result is 1 and 2; from 3 only id 3 is left.
        assertArrayEquals(new long[] {1, 2}, ids(util.getIteratorValues("ProcessInstance", fields, 0, 2, byId, anna, null)));
        assertArrayEquals(new long[] {3}, ids(util.getIteratorValues("ProcessInstance", fields, 3, 2, byId, anna, null)));
        // Without criteria, a descending read from 5 with a count of 2 yields 5 then 4.
        assertArrayEquals(new long[] {5, 4}, ids(util.getIteratorValuesDescending("ProcessInstance", fields, 5, 2, byId, null, null)));
        assertEquals(3, util.estimateCount("ProcessInstance", anna, null));

        JoinElement join = new JoinElement();
        join.addDbObjectName("ProcessDefinition", "pd");
        // Joins each instance to its definition, so the pd.label criterion picks the Invoice rows.
        // Passing -1, -1 returns every match unpaged: ids 3 and 6.
        join.addCondition("pd", "processDefinitionId", "=", "ProcessInstance", "processDefinitionId");
        CriteriaStruct[] invoices = {new CriteriaStruct("pd.label", "=", "Invoice")};
        assertArrayEquals(new long[] {3, 6}, ids(util.getIteratorValues("ProcessInstance",
            new String[] {"ProcessInstance.processInstanceId"}, -1, -1, byId, invoices, join)));

        // Grouping by initiator in ascending order puts anna first, with her 3 rows.
        IteratorSet groups = util.getGroupCounts("ProcessInstance", null, new OrderByStruct("initiator", true), null);
        assertEquals("anna", groups.rows[0][0].value);
        assertEquals("3", groups.rows[0][1].value);
    }

    @Test
    void stateUpdateMarksCachedCopiesOutOfDate() throws Exception {
        // One row is updated (id 4 to state 7), and its sequenceId goes from 1 to 2 while id 5
        // stays at 1.
        assertEquals(1, util.updatePFState(DbObjectTypeEnum.ProcessInstance, 4, 7));
        assertEquals(2, util.getSequence("ProcessInstance", 4));
        assertEquals(1, util.getSequence("ProcessInstance", 5));
    }

    @Test
    void cachedValuesRoundTrip() throws Exception {
        // Covers the cached-value cycle: an absent key gives null, the update replaces the added
        // bytes, and after removal the key reads null again.
        assertNull(util.getCachedValue("ProcDefAccess", 9));
        util.addCachedValue("ProcDefAccess", 9, new byte[] {1, 2});
        util.updateCachedValue("ProcDefAccess", 9, new byte[] {3});
        assertArrayEquals(new byte[] {3}, util.getCachedValue("ProcDefAccess", 9));
        util.removeCachedValue("ProcDefAccess", 9);
        assertNull(util.getCachedValue("ProcDefAccess", 9));
    }

    /** A delete that cannot get the container's lock gives the connection back in autocommit. */
    @Test
    void errorNodeDeleteThatFailsRestoresAutoCommit() throws Exception {
        conn.createStatement().execute("CREATE TABLE ApplicationErrorNode (entryNr BIGINT PRIMARY KEY, "
            + "applicationContainerId BIGINT, errorNode VARCHAR(64), targetState INT)");
        conn.createStatement().execute("INSERT INTO ApplicationErrorNode VALUES (0, 5, 'n1', 3)");
        // A short lock timeout makes the blocked delete fail quickly instead of waiting.
        conn.createStatement().execute("SET LOCK_TIMEOUT 100");
        DbApplicationErrorNodes nodes = new DbApplicationErrorNodes(new StatementHandlerWithoutCaching(conn,
            new UsageContext(Edition.ENTERPRISE_EDITION, conn)));
        try (Connection other = DriverManager.getConnection("jdbc:h2:mem:dbutil;MODE=Oracle;IGNORECASE=TRUE")) {
            other.setAutoCommit(false);
            // Locks the container-5 row in an open transaction on the second connection, so the
            // delete on conn cannot get it.
            other.createStatement().executeQuery("SELECT * FROM ApplicationErrorNode WHERE applicationContainerId = 5 FOR UPDATE");
            assertThrows(SQLException.class, () -> nodes.delete(5, "n1", false));
            assertTrue(conn.getAutoCommit());
            // Rolling back frees the lock, so the retried delete succeeds; its result 3 matches
            // the inserted targetState.
            other.rollback();
        }
        assertEquals(3, nodes.delete(5, "n1", false));
    }
}
