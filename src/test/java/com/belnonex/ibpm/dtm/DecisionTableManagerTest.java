/*
 * Tests how DecisionTableManager stores and loads its tables, and how DecisionTableEngine
 * evaluates them. Storage goes either through an in-memory DocRepository proxy backed by a map or
 * through plain files. Each starts from a serialized empty ArrayList, and after one manager's
 * init, a second manager on the same name finds two tables, so every check goes through the stored
 * bytes. The engine takes input as comma-separated name=value pairs and returns results in the
 * same form, or an empty string when nothing matches; a save on the active file name and an
 * unknown table name each raise a ModelException with their own error code.
 */
package com.belnonex.ibpm.dtm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belnonex.ibpm.dtm.engine.DecisionTableEngine;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.Document;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecisionTableManagerTest {

    /** A document repository in memory: checkInNew stores, getDocument reads back. */
    private static DocRepository repository(Map<String, byte[]> files) {
        // Any call other than checkInNew is treated as a document lookup by its first argument;
        // the returned Document proxy writes the stored bytes into the OutputStream given as the
        // first argument of whatever method is called on it.
        return (DocRepository) Proxy.newProxyInstance(DocRepository.class.getClassLoader(),
            new Class[] {DocRepository.class}, (p, m, args) -> {
                if (m.getName().equals("checkInNew")) {
                    return files.put((String) args[0], (byte[]) args[1]);
                }
                byte[] content = files.get(args[0]);
                return Proxy.newProxyInstance(Document.class.getClassLoader(), new Class[] {Document.class},
                    (d, dm, dargs) -> { ((OutputStream) dargs[0]).write(content); return null; });
            });
    }

    @Test
    void tablesAreSavedLoadedAndEvaluated() throws Exception {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        // A raw serialized ArrayList is the stored form of a manager's tables; the empty list is
        // the starting state.
        new ObjectOutputStream(empty).writeObject(new ArrayList());
        files.put("Tables.dtm", empty.toByteArray());

        // init runs on one manager, and a second manager built on the same map reads its result.
        new DecisionTableManager("Tables.dtm", repository(files)).init();
        DecisionTableManager loaded = new DecisionTableManager("Tables.dtm", repository(files));
        assertEquals(2, loaded.getDecisionTables().size());

        DecisionTableEngine engine = new DecisionTableEngine(loaded.getDecisionTables());
        // Gold with a deal of 600000 over 6 months gives both results.
        assertEquals("Discount Rate=35%,Salesman Bonus=10%",
            engine.processDecisionTable("Customer Record", "Customer Level=Gold,Deal Amount=600000,months=6"));
        // Silver needs a deal above 600000: no scenario matches
        assertEquals("", engine.processDecisionTable("Customer Record", "Customer Level=Silver,Deal Amount=300000"));
        // Also runs the tester's minimum decision table check.
        DecisionTableTester.testMinimumDecisionTable();
    }

    /** A manager read from a plain file saves back to it and applies its tables to another file. */
    @Test
    void tablesOfAFileAreSavedAndAppliedToFiles(@TempDir Path dir) throws Exception {
        String tables = dir.resolve("Tables.dtm").toString();
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve("Tables.dtm")))) {
            out.writeObject(new ArrayList());
        }
        // The constructor that takes only a path reads from and saves to that plain file.
        new DecisionTableManager(tables).init();
        assertEquals(2, new DecisionTableManager(tables).getDecisionTables().size());
        String active = dir.resolve("Active.dtm").toString();
        // Writes this manager's tables to a file that did not exist; a manager on that file then
        // finds the same two tables.
        new DecisionTableManager(tables).applyChangesToDecisionTableManager(active);
        assertEquals(2, new DecisionTableManager(active).getDecisionTables().size());
    }

    @Test
    void activeTablesAreNotSavedDirectly() throws Exception {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        new ObjectOutputStream(empty).writeObject(new ArrayList());
        // The map entry is stored under the active file name, so the manager below is bound to the
        // active tables.
        files.put(DecisionTableManager.activeFileName, empty.toByteArray());
        DecisionTableManager active = new DecisionTableManager(DecisionTableManager.activeFileName, repository(files));
        ModelException e = assertThrows(ModelException.class, () -> active.saveDecisionTableManager());
        // Error code 23607 marks a direct save of the active tables.
        assertEquals(23607, e.getErrorCode());
    }

    @Test
    void fieldNameContainingWhenIsReadAsItIs() throws Exception {
        List tables = DecisionTableTester.init();
        // The first mapping of the table at index 1 is pointed at a field named "whenLevel"; the
        // input "whenLevel=Gold" must still match it as a plain field name and give the Gold
        // results.
        Mapping level = (Mapping) ((DecisionTable) tables.get(1)).getMappings().get(0);
        level.setDataFieldReferences(new ArrayList(Arrays.asList("whenLevel")));
        assertEquals("Discount Rate=35%,Salesman Bonus=10%", new DecisionTableEngine(tables)
            .processDecisionTable("Customer Record", "whenLevel=Gold,Deal Amount=600000,months=6"));
    }

    @Test
    void unknownTableIsAnError() throws Exception {
        ModelException e = assertThrows(ModelException.class,
            () -> new DecisionTableEngine(DecisionTableTester.init()).processDecisionTable("Nope", "a=1"));
        // Error code 23611 marks a table name that does not exist.
        assertEquals(23611, e.getErrorCode());
    }
}
