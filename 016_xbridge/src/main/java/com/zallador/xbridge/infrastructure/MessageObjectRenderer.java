package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.MimeUtil;

import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.mail.Header;

import org.apache.log4j.or.ObjectRenderer;

/**
 * Log4j renderer that turns a Message into a multi-line text block framed by begin and end
 * markers, with CRLF line endings throughout.
 */
public class MessageObjectRenderer implements ObjectRenderer, MimeUtil {

   private static String MESSAGE_PAYLOAD_ERROR
		    = "\r\nMessage object : Failed (getPayloadBytes)\r\n";
	
   /**
    * newline character(s)
    */	 
   private static String newline = null;
   private static String beginString;
   private static String endString;
   private static String IDString;
   private static String oIDString;
   private static String timeString;
   private static String sequenceString;
   private static String sequenceStatement;
   private static String sequenceComponent;
   private static String sequenceURL;
   private static String spaceString;
   private static String equalString;
   private static String dotLineString;
   private static String headerLineString;
   private static String loggerLineString;
   private static String currentLineString;
   private static String propertiesLineString;
   private static String multipartLineString;
   private static String partString;
   private static String partIndentString;
   private static String cidString;
   private static String attachmentLineString;

   
   /**
    * The shared static strings are set once, on the first construction; later instances see
    * newline as non-null and skip the assignments.
    */
   public MessageObjectRenderer() {
  
      // initialize the shared strings on first construction
      if (MessageObjectRenderer.newline == null) {
         // build output strings
         MessageObjectRenderer.beginString = "\r\n<-----\r\n";
         endString = "\r\n----->\r\n";
         IDString = "         Message ID";
         oIDString = "Original Message ID";
         timeString = "               Time";
         sequenceString = "      Sequence Line";
         sequenceStatement = ", Statement";
		 sequenceComponent = ", Component";
         sequenceURL = "       Sequence URL";
         spaceString = "  ";
         equalString = " = ";
		 headerLineString = "\r\n----- Content Headers -----\r\n";
         dotLineString = "\r\n---------------------------\r\n";
         loggerLineString = "xbd.logger.message";
         currentLineString = "\r\n----- Current Part -----\r\n";
         propertiesLineString = "\r\n---- Properties -----\r\n";
         multipartLineString = "\r\n----- Multipart Summary -----\r\n";
         partString = "  Part ";
         partIndentString = "    ";
         MessageObjectRenderer.newline = "\r\n";
         MessageObjectRenderer.cidString = "  cid = ";
		 MessageObjectRenderer.attachmentLineString = "\r\n----- Attachment -----\r\n";
      }
   }

   /* (non-Javadoc)
    * @see org.apache.log4j.or.ObjectRenderer#doRender(java.lang.Object)
    */
   public String doRender(Object obj) {
   
      // Only Message instances can be rendered; any other object fails this cast with a
      // ClassCastException.
      Message message = (Message)obj;
      Object propertyValue = null; 
      Object propertyKey = null;  
      String attachmentSpec = null;

      // insert "Current timestamp" 
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      String tmstmp = timestamp.toString();         
                 
      // insert MessageID 
      StringBuffer rc;	  
	  	  
      // Any XException raised while reading the message discards the partly built text, and
      // MESSAGE_PAYLOAD_ERROR is returned instead.
      try {
     
         // create string buffer with begin marker
         rc = new StringBuffer(beginString);
         rc.append(IDString +
                   equalString +
                   message.getId() +
            newline);

		 // insert time value		 
         rc.append(timeString +
                   equalString +
                   tmstmp +
            newline);
			
       // insert original Message ID if there is one
       String oID = (String) message.getProperty("xbd.original.message.id");            
       if (oID != null) 
          rc.append(oIDString +
                    equalString +
                    oID +
            newline);  

       // insert sequence XLine with optional URL
       String seqLine = (String) message.getProperty("xbd.sequence.line");
       // Missing sequence line or statement prints as "NONE", so the sequence line is always
       // present.
       if (seqLine == null) {
          seqLine = "NONE";
       }
       String seqStatement = (String) message.getProperty("xbd.sequence.statement");
       if (seqStatement == null) {
          seqStatement = "NONE";
       }
       rc.append(sequenceString +
                 equalString + 
                 seqLine +
                 sequenceStatement +
                 equalString + 
                 seqStatement);

        // The component is appended only for the exact, case-sensitive statement "step" and only
        // when the property is set.
        if (seqStatement.equals("step")) {
          String component = (String) message.getProperty("xbd.sequence.component");
          if (component != null) {
             rc.append(sequenceComponent +
                       equalString + 
                       component);
          }
        }
        rc.append(newline);

        // try to retrieve URL of message 
        URL mURL = message.getURL();
        if (mURL != null) {
          String urlString = mURL.toString();
          rc.append(sequenceURL +
                    equalString +
                    urlString +
           newline);           
        }   
        
        // pick up logger's message if any 
        String loggerMessage = (String) message.getProperty("xbd.logger.message");     
        if (loggerMessage != null) {
          rc.append(dotLineString);          
          // The label printed is the property key itself, giving "xbd.logger.message = <text>"
          // after a dotted separator.
          rc.append(loggerLineString + 
                    equalString + 
                    loggerMessage +
           newline);  
        }
       
        // sort message properties
        Map sortedMap = new TreeMap(message.getProperties());            
        // Get the set of entries 
        Set entries = sortedMap.entrySet();
        //Get an iterator
        Iterator it = entries.iterator();
       
        // insert properties
		rc.append(propertiesLineString);
        // construct list of message header entries
        while (it.hasNext()) {
           // fetch next
           Map.Entry me = (Map.Entry)it.next();
           // Entries arrive in ascending key order from the TreeMap, which needs mutually
           // comparable keys.
           propertyValue = me.getValue();
           propertyKey = me.getKey();
           // Only String keys with String values are listed, and the four properties already
           // printed above are left out.
           if (propertyValue instanceof String &&
               propertyKey instanceof String &&	
               // omit Original ID (already processed)
               !((String)propertyKey).equals("xbd.original.message.id") &&
               // omit Logger message (already processed)
               !((String)propertyKey).equals("xbd.logger.message") &&
               // omit sequence line (already processed)
               !((String)propertyKey).equals("xbd.sequence.line") &&
			   // omit sequence statement (already processed)
			   !((String)propertyKey).equals("xbd.sequence.statement")) {
                
              rc.append(propertyKey +
                        equalString +
                        propertyValue + 
               newline);             
		   }
        }
        
        // insert list of attachments if multipart message
        if (message.isMultipart()) {
	      // fetch user-spec list of attachments (content id list) if any
	      attachmentSpec = 
		    (String) message.getProperty("xbd.logger.attachments");
	      // support for legacy property name 
	      if (attachmentSpec == null) {
		    // The legacy property name is consulted only when "xbd.logger.attachments" is absent.
		    attachmentSpec = (String) message.getProperty("xbd.message.debug.attachments");
	      }		   
          rc.append(multipartLineString);
          // get payload list & list the content headers of each part
          int pCount = 0;
		  // cLength is 8, the length of "Content-", so only the prefix is compared.
		  int cLength = "Content-".length();
          Iterator iterator = message.iterator();
          // A null iterator leaves just the summary heading, with no part entries.
          if (iterator != null) {
             while (iterator.hasNext()) {
               pCount++;
               rc.append(partString + 
                         pCount +
                         newline);           
               Payload pb = (Payload)iterator.next();
               //get all the headers
               Enumeration elements = pb.getMimeHeaders();
               while (elements.hasMoreElements()) {
                  Header header = (Header) elements.nextElement();
                  String headerName = header.getName();
                  // The comparison ignores case, so "content-type" is listed as well as
                  // "Content-Type".
                  if (headerName.regionMatches(true, 0, "Content-", 0, cLength)) {
                     String headerValue = header.getValue();					 
					 if (headerValue != null) {
                       if ("Content-ID".equalsIgnoreCase(headerName)) {
                          // Content-ID values are decoded before printing.
                          headerValue = PayloadBase.getDecodedContentID(headerValue);
                       } 
					   rc.append(partIndentString + headerName 
							     + equalString 
							     + headerValue
                                 + newline);
					 }
				  }
               }
             }
          }
        }

        // insert message headers header
        rc.append(headerLineString);  
        // insert list of headers 
        Enumeration elements = message.getAllHeaders();
        // A null header enumeration is tolerated and yields an empty header section.
        while (elements != null && elements.hasMoreElements()) {
          Header header = (Header) elements.nextElement();
          rc.append(header.getName()
                    + equalString 
                    + header.getValue()
                    + newline);
        }

        // determine max payload size
        int maxLoggedBytes = getSize((String) message.getProperty("xbd.logger.payload.maxsize"));
        // insert current payload          
        rc.append(currentLineString);  
        // An unset current content ID prints as "null" through string concatenation.
        rc.append(cidString + (String)message.getProperty("xbd.current.contentID" ) + newline);
        // The same size limit from "xbd.logger.payload.maxsize" applies to the current payload and
        // to every attachment.
        rc.append(makePayloadStringBuffer(message.getPayloadByteCache(), 
                                          message.getCharSet(), 
                                          maxLoggedBytes));		   
        // insert attachment(s) if any
        if (attachmentSpec != null) {
           Iterator it2;
           // handle a request for all attachments in the message
           if (attachmentSpec.equalsIgnoreCase("xbd.all")) {
              // "xbd.all" is matched ignoring case and lists every payload of the message.
              it2 = message.iterator();
           } else {
              // use internal iterator class to perform lazy evaluation of 
              // the spec string ( i.e. to find each attachments content id by tokenizing
              // the content of the spec string list )
              final Message message2 = message;
              final String attachmentSpec2 = attachmentSpec;
              // Content IDs are resolved one at a time as the loop asks for them; StringTokenizer
              // yields no empty tokens, so "a,,b" gives two lookups.
              it2 = new Iterator() {
                   StringTokenizer st = new StringTokenizer(attachmentSpec2, ",");
                          
                   public boolean hasNext() { 
                          
                      return st.hasMoreTokens();
                   }
                   
                   public Object next() {
                      // Tokens are trimmed, so "a, b" finds "b".
                      String cidString2 = st.nextToken().trim();
                      return message2.getPayloadByContentID(cidString2);
                   }
                   
                   // Removal is ignored; the spec list is read-only.
                   public void remove() { }
              };
           }
           // message.iterator() may return null, in which case no attachments are listed.
           if (it2 != null) {
              while (it2.hasNext()) {
                  // Unknown content IDs give null and are skipped, as is the current payload
                  // compared by identity, so it is not printed twice.
                  Payload p = (Payload)it2.next();
                  // skip the attachment if payload is null or if payload and attachment 
                  // are one and the same part
                  if (p == null || p == message.getCurrentPayload()) {
                     continue;
                  }
                  rc.append(attachmentLineString);
                  rc.append(cidString + p.getContentID() + newline);           
                  rc.append(makePayloadStringBuffer(p.getByteCache(), 
                                                    p.getCurrentCharSet(), 
                                                    maxLoggedBytes));
              }
           }
        } 
        
        // stream message end constant
        rc.append(endString);   

      } catch (XException xe) {
          return MESSAGE_PAYLOAD_ERROR; 
      }
	   
      return rc.toString();
   }

   /**
    * Renders the cache content as text in the given charset (utf-8 by default),
    * limited to maxChars characters; a negative maxChars renders no content.
    */
   private StringBuffer makePayloadStringBuffer(ByteCache cache, String srcCharSet, int maxChars) {
      
	  StringBuffer rc = new StringBuffer();
      String payloadPart = null;
      String overrideString = null;
      
      // A negative limit prints only a newline for the payload, whatever the cache holds.
      if (maxChars >= 0) {
         if (srcCharSet == null) {
            // set default value
            srcCharSet = "utf-8";
         }
         if (cache != null) {
            try {
               
               // Integer.MAX_VALUE is the value getSize returns for an unset limit, and it means
               // no truncation and no limit note.
               if (maxChars != Integer.MAX_VALUE) {
                  payloadPart = cache.toText(srcCharSet, maxChars);
                  // The note comes before the content. For example, a limit of "2K" gives
                  // "(logging maximum of 2048 characters)".
                  overrideString = new String("\r\n(logging maximum of " + maxChars + " characters)\r\n");
               } else {
                  payloadPart = cache.toText(srcCharSet);
               }                                                         
            } catch (IOException ioe) {
               // A read failure replaces the content with an error notice instead of ending
               // rendering.
               payloadPart = 
                  new String("\r\nError while accessing payload\r\nPayload is truncated to 0.\r\n");
            }            
         }
      }
      String effectivePayloadPart;
      // A null cache, or a limit that suppresses reading, still contributes one newline so the
      // layout stays aligned.
      if (payloadPart != null) {
          effectivePayloadPart = payloadPart + newline;
      } else {
          effectivePayloadPart = newline;
      }
      if (overrideString != null) {
          rc.append(overrideString);
      }
      rc.append(effectivePayloadPart);
      return rc;
   }
   
   /**
    * converts a size expression string into a bytecount.
    * the size expression string should have any of the following forms
    * <p>
    * <pre>
    * 123: byte count (simple positive integer value)
    * 1B: bytes (any positive integer value followed by 'B')
    * 1K: kilo (1024) bytes (any positive integer value followed by 'K') 
    * 1M: Mega (1048576) bytes (any positive integer value followed by 'M')
    * </pre>
    * A null or empty expression yields Integer.MAX_VALUE, an invalid one yields 0.
    */
   private static int getSize(String sizeExpr) {
      
      // use max integer value as default size
      if (sizeExpr == null || sizeExpr.equals("")) {
         // No limit configured: the whole payload is rendered.
         return Integer.MAX_VALUE;
      } 
      
      try {
         int multiplier = 1;
         int len = sizeExpr.length();
         // multiplier specified ?
         if (len >= 2) {
            // The suffix is lower-cased, so "2k" and "2K" both mean 2048.
            char multiplierChar = Character.toLowerCase(sizeExpr.charAt(len - 1));
            // the last character of the size expression string indicates the multiplier which is 1 (meaning byte) by default.
            // Permitted values are "b" (bytes), "k" (kilobytes), and "m" (Megabytes).
            if (! Character.isDigit(multiplierChar)) {
               switch(multiplierChar) {
                  case 'm':
                     multiplier = 1 << 20;
                     break;
                  case 'k':
                     multiplier = 1 << 10;
                     break;
                  case 'b':
                     multiplier = 1;
                     break;
                  // Any other trailing non-digit, such as "12X", makes the whole expression
                  // invalid.
                  default:
                     // wrong size expression (multiplier char)
                     return 0;
               }
               // use size expression minus multiplier char from now on
               sizeExpr = sizeExpr.substring(0, len - 1);
            }
         }
         // For example, "3M" gives 3 * 1048576 = 3145728, and "-5" gives -5, which suppresses
         // payload output.
         return (Integer.parseInt(sizeExpr) * multiplier);
      } catch (NumberFormatException nfe) {
         // wrong size expression (value)
         return 0;
      }
   }
}
