/*
 * Feeds UTF-8 bytes to ByteView and compares its ASCII output line: the text column, padding, then
 * a mark for each byte.
 */
package com.belnonex.iflowqa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** ByteView shows non-ASCII bytes, control characters and real question marks. */
class ByteViewTest {

    @Test
    void marksEveryByteOutside7BitAscii() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteView.convertStream(new ByteArrayInputStream("Caf\u00e9?\n".getBytes("UTF-8")), out);
        // "Café?\n" is 7 bytes because é takes two, so 33 spaces pad the 7-character text column
        // out to 40.
        String pad = " ".repeat(40 - 7);
        assertEquals("Caf????" + pad + "    (195)(169)(?)(\\n)\n", out.toString("US-ASCII"));
    }
}
