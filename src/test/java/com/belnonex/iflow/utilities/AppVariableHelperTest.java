/*
 * Drives AppVariableHelper through its command-line main and its instance methods against files in
 * a temporary folder. main is called with the file path, a flag and its arguments, and each call
 * works on the file as the previous call left it. The instance API loads a file, changes variables
 * and saves, and a second helper loads the file again to read the values back. The tests also
 * check that invalid and duplicate names are refused with specific error codes.
 */
package com.belnonex.iflow.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.util.ModelException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppVariableHelperTest {

    @Test
    void variablesAreCreatedUpdatedPrintedAndDeleted(@TempDir Path dir) throws Exception {
        String file = dir.resolve("appvariables.xml").toString();
        // The -c, -u and -d calls create, update and delete in turn, each starting from the file
        // the previous call saved.
        AppVariableHelper.main(new String[] {file, "-c", "Url", "http://127.0.0.1:8080/svc"});
        AppVariableHelper.main(new String[] {file, "-c", "Count", "3"});
        AppVariableHelper.main(new String[] {file, "-u", "Count", "4"});
        AppVariableHelper.main(new String[] {file, "-d", "Url"});

        // System.out is replaced to capture what -p prints, and the finally block restores it even
        // if main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            AppVariableHelper.main(new String[] {file, "-p"});
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("Count=4"));
        assertFalse(printed.toString().contains("Url"));
        // The exact file content shows the deleted Url entry removed and Count kept at its updated
        // value.
        assertEquals("<properties><entry key=\"Count\">4</entry></properties>",
            new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
    }

    @Test
    void valuesWithLineBreaksReadBackWhole(@TempDir Path dir) throws Exception {
        File file = dir.resolve("vars.xml").toFile();
        AppVariableHelper helper = new AppVariableHelper();
        // The file does not exist yet; load accepts that, and save writes to the loaded file.
        helper.load(file);
        helper.createVariable("Address", "1 Main St\nSpringfield");
        helper.save();

        AppVariableHelper again = new AppVariableHelper();
        again.load(file);
        // The embedded line break must survive the save and the fresh load.
        assertEquals("1 Main St\nSpringfield", again.getVariableValue("Address"));
    }

    @Test
    void namesWithSpecialCharactersAndDuplicatesAreRefused(@TempDir Path dir) throws Exception {
        AppVariableHelper helper = new AppVariableHelper();
        helper.load(dir.resolve("vars.xml").toFile());
        helper.createVariable("Count", "1");
        // The first createVariable sets up Count, so the second Count below is a duplicate; the
        // name with a space is refused with code 34001 and the duplicate with 34002.
        assertEquals(34001, assertThrows(ModelException.class, () -> helper.createVariable("Bad Name", "1")).getErrorCode());
        assertEquals(34002, assertThrows(ModelException.class, () -> helper.createVariable("Count", "2")).getErrorCode());
    }
}
