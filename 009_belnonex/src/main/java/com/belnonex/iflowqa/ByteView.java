package com.belnonex.iflowqa;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** This is a handy class class to print out a file as ascii and the non-ascii
 * characters substituted with question marks with the ascii values of the 
 * question mark chars indicated after it.
 */
class ByteView {

    /**
     *  convert crazy chars that aren't in the 7-bit-set to
     *     question marks
     */
    public static void convertStream(InputStream in, OutputStream out) throws Exception { 
         // Prints rows of 40 bytes, each followed by four spaces and one note per replaced byte.
         // E.g. input "A\tB" gives "A?B", 37 spaces, then "    (\t)".
         StringBuffer postLine = new StringBuffer();
         byte[] byteBuffer = new byte[10]; 
         byte[] question = new byte[10];
         int ch = 63;
         int lineLength = 0;
         question[0] = (byte) ch;
         while ( 1 == (in.read(byteBuffer,0,1))) {
           lineLength++;
           // The 41st byte starts a new row. The previous row's notes are flushed first, and the
           // count restarts at 1 for the current byte.
           if (lineLength > 40) {                      
             writeSafe(out,"    ");
             writeSafe(out, postLine.toString());
             out.write('\n');
             postLine.setLength(0);
             lineLength = 1;
           }
           ch = byteBuffer[0]; 
           // Bytes are signed, so 128-255 arrive negative and are caught by ch < 32. A literal '?'
           // is also replaced, so its note tells it apart from a substituted byte.
           if (ch < 32 || ch > 127 || ch == 63) {
             out.write(question,0,1);
             switch (ch) {
               case 10: postLine.append("(\\n)");  break; 
               case 13: postLine.append("(\\r)");  break; 
               case 9:  postLine.append("(\\t)");  break;
               case 63: postLine.append("(?)");  break;
               default: postLine.append("(");
                        // E.g. byte 0xE9 reads as -23 and is shown as (233).
                        if (ch < 0) ch = 256 + ch;  //convert to unsigned positive
                        postLine.append(Integer.toString(ch));
						postLine.append(")");
            }
           } else {
             out.write(byteBuffer,0,1);  
           }
       }
       // Pads the last row to column 40 so its notes line up with earlier rows. Empty input gives
       // 40 spaces and an empty note.
       byteBuffer[0] = 32;
       while (lineLength++ < 40) {  
         out.write(byteBuffer,0,1);
       }
       writeSafe(out,"    ");
       writeSafe(out, postLine.toString());
       out.write('\n');
   } 

  /** writes the string out.  If any of the characters in the string is in the high end
   *   ascii set, it will throw an exception.
   */
  public static void writeSafe(OutputStream out, String str) throws Exception {
    int ch;
    int last = str.length();
    for(int i=0;i<last;i++) {
      ch = (int)(str.charAt(i));
      // Only chars up to 127 are written, one byte each, so no charset encoding is involved.
      if (ch > 127) {
        throw new Exception("writeStringWithoutConversion can only take strings without upper ascii in them!");
      }
      out.write(ch); 
    }
  }

  /**
   * this class takes the name of one input file and writes it to standard out,
   * depositing a question mark for each non-7-bit-ascii character; after each
   * line the numeric values of the replaced characters are written.
   *
   */
  public static void main(String[] args) {
    try {
      System.out.print("Starting\n");
      // Any argument count other than one prints help and returns without reading.
      if (args.length != 1) {
        System.out.print("Pass the name of a test file to ByteView, That file will be read\n");
        System.out.print("and displayed to standard out.  Every non-ASCII character will be \n");
        System.out.print("replaced by a question mark, and then after the line, the numeric value\n");
        System.out.print("for each replaced character will be displayed.  If the original character\n");
        System.out.print("really was a question mark, then a (?) will be displayed.\n");
        return;
      }
      String fileToRead = args[0];
      File inFile = new File(fileToRead); 
      FileInputStream fis = new FileInputStream(inFile); 
      try {
        convertStream(fis,System.out); 
      } finally {
        fis.close();
      }
    }
    catch (Exception e) {
      System.out.print("Error OCCURRED: " + e.toString());
    }
  }

}
