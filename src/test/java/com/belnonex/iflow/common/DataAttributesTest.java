package com.belnonex.iflow.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * DataAttributes' main prints each flag check with the result its label expects, e.g.
 * "ReadOnly (true) = true"; every printed result must match its label (measure 1, dimension 3).
 */
class DataAttributesTest {
    @Test
    void mainPrintsTheExpectedResults() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf));
        try {
            DataAttributes.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        int checks = 0;
        for (String line : buf.toString().split("\\R")) {
            if (line.contains(" (")) {
                String expected = line.substring(line.indexOf('(') + 1, line.indexOf(')'));
                assertEquals(expected, line.substring(line.lastIndexOf("= ") + 2), line);
                checks++;
            }
        }
        assertEquals(38, checks);
        assertEquals("Measure = 1", buf.toString().split("\\R")[0]);
        assertEquals("Dimension = 3", buf.toString().split("\\R")[1]);
    }
}
