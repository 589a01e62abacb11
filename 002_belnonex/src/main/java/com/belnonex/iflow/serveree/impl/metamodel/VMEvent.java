/*
 * Builds an XML log-event document for one workflow event. The constructor stores a TWFEvent
 * together with process and activity definition ids, an event type label and a list of AVLElement
 * data fields. getXMLString writes one XPDLogEvent holding the event's ids, a GMT timestamp, the
 * history id as SequenceId and the responsible user as the only participant. It adds a DataField
 * for each element, with its type code mapped to a schema type name. Text values pass through
 * checkString for escaping, and the accessors read history id and timestamp from the wrapped
 * event.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.server.dataobjects.AVLElement;

import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VMEvent implements Serializable {

    private TWFEvent event=null;
    private AVLElement[] udaList;
    private long procDefId;
    private long actDefId;
    private String cvEventType=null;
    private DebugLog dLog = new DebugLog("VMEvent");
    
    /**
     * References are stored without checks; a null evt only fails later, when getXMLString or an
     * accessor reads from it.
     */
    public VMEvent(TWFEvent evt , AVLElement[] udas, long pDefId, 
                    long aDefId, String eventType){
        event= evt;
        udaList = udas;
        procDefId=pDefId;
        actDefId= aDefId;
        cvEventType= eventType;
    }
    
    public String getXMLString() throws Exception {
    	StringWriter sw = new StringWriter();
        try {
            // A new formatter is made on each call, with no milliseconds and no zone suffix; a
            // timestamp of 0 gives "1970-01-01T00:00:00".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));// to keep consitent format.
            String dtStr = formatter.format(new Date(event.getTimeStamp()));
            sw.write( "<XPDLogEvents> \n" );
            sw.write( " <XPDLogEvent " );
            // WorkflowInstanceId, ParentInstanceId and ProcessInstanceId all take the event's
            // process instance id.
            sw.write(" WorkflowInstanceId=\"" );
            sw.write(Long.toString(event.getProcessInstanceId()));
            sw.write("\" ParentInstanceId=\"" );
            sw.write(Long.toString(event.getProcessInstanceId()));
            sw.write("\" ProcessInstanceId=\"" );
            sw.write(Long.toString(event.getProcessInstanceId()));
            sw.write("\" ProcessId=\"" );
            sw.write(Long.toString (procDefId));
            sw.write("\" BlockId=\"-2\" " );
            sw.write(" ActivityId=\"" );
            sw.write(Long.toString(actDefId));
            sw.write("\" Timestamp=\"" );
            sw.write(dtStr);
            sw.write("\" SequenceId=\"" );
            sw.write(Long.toString( event.getHistoryId()));
            sw.write("\"" );
            sw.write( " EventType=\"" );
            // The event type label and the server name are written without passing through
            // checkString.
            sw.write( cvEventType);
            sw.write("\"" );
            sw.write( " System=\"" );
            sw.write(BaseSystemEnvironment.vTWFServerName);
            sw.write("\"" );
            sw.write(" ServerSeqId=\"-1\" > \n");
            sw.write( " <Participants> \n" );
            sw.write( " <Participant ParticipantId=\"" );
            // The responsible value is escaped, and a null responsible makes checkString throw
            // NullPointerException.
            sw.write(checkString(event.getResponsible()));
            sw.write("\"");
            sw.write("/> \n" );
            sw.write( "</Participants> \n" );
            // The DataFields element is left out entirely when the list is null or empty.
            if(udaList!=null && udaList.length >0){
                sw.write(" <DataFields> \n" );
                for(int i=0; i<udaList.length; i++){
                    //convert the java type to schema type
                    String type= "" ;
                    // Both integer and long codes map to "integer", and both float and double
                    // codes map to "double"; any code not listed leaves an empty Type attribute.
                    if(udaList[i].ve.type == 1 )//is String
                    {
                        type="string";
                    }
                    if(udaList[i].ve.type == 2 )//is Integer
                    {
                        type="integer";
                    }
                    if(udaList[i].ve.type == 0)//is Boolean
                    {
                        type="boolean";
                    }
                    if(udaList[i].ve.type == 3)//is Float
                    {   
                        type="double";
                    }
                    if(udaList[i].ve.type == 4)//is Long
                    {
                        type="integer";
                    }
                    if(udaList[i].ve.type == 8)//is Double
                    {
                        type="double";
                    }
                    if(udaList[i].ve.type == 9)//is Date
                    {
                        type="dateTime";
                    }
                    sw.write(" <DataField Id=\"" );
                    // A present id is escaped, otherwise the name is used after
                    // StringSanitizer.removeSpecialCharacters rather than checkString.
                    if(udaList[i].id!=null)
                        sw.write(checkString(udaList[i].id));
                    else
                        sw.write(StringSanitizer.removeSpecialCharacters(udaList[i].name));
                    sw.write( "\" Name=\"" );
                    sw.write(checkString(udaList[i].name));
                    sw.write("\" Type=\"");
                    sw.write(type);
                    sw.write("\">");
                  
                    // Type 8 values are reparsed through getDoubleValue; type 1 strings longer
                    // than 64 characters are cut to their first 64 before escaping, so the escaped
                    // text can still be longer than 64.
                    if(udaList[i].ve.type == 8){
                        String value = getDoubleValue(udaList[i].ve.value);
                        sw.write(checkString(value));
                    }
                    else if(udaList[i].ve.type == 1 && udaList[i].ve.value.length() > 64){
                    	sw.write(checkString(udaList[i].ve.value.substring(0, 64)));
                    }
                    else
                        sw.write(checkString(udaList[i].ve.value));
                    sw.write("</DataField> \n");
                }
                sw.write(" </DataFields> \n");
            }
            sw.write( " </XPDLogEvent> \n");
            sw.write( " </XPDLogEvents> \n");
            return sw.toString();
        } catch (Exception e) {
        	// Any failure, including a parse error from getDoubleValue, is logged and rethrown,
        	// and no partial XML is returned.
        	dLog.prnEx(e, "getXMLString: ") ;
        	throw e;
        } finally {
        	if (sw != null)
        		sw.close();
        }
    }
    
    public long getHistoryId(){
        return event.getHistoryId();
    }
    
    public String getEventType(){
        return cvEventType;
    }
    
    public long getTimeStamp(){
        return event.getTimeStamp();
    }
    
    public TWFEvent getTWFEvent() {
        return event;
    }
    
    /**
     * Replaces each listed character with a numeric character reference, so "a<b" becomes
     * "a&#60;b". This covers more characters than XML requires. Empty input gives an empty string,
     * and null throws NullPointerException.
     */
    private String checkString( String str){
        String doubleQuote="&#34;";
        String singleQuote="&#39;";
        String lessThan="&#60;";
        String greaterThan="&#62;";
        String ampersand="&#38;";
        String semicolon="&#59;";      
        String leftSquareBracket="&#91;";
        String rightSquareBracket="&#93;";
        String backSlash="&#92;";
        
        char currentChar;
        String entity="";
        String validStr;
        
        // The buffer starts at the input length and grows as characters expand into five-character
        // references.
        StringBuffer validStrSb=new StringBuffer(str.length());
        for(int i=0; i<str.length(); i++){
            currentChar=str.charAt(i);
            entity="";
            
            switch(currentChar)
            {
            	case '\\':
            		entity=	backSlash;
            		break;
                case '\"':
                    entity=doubleQuote;
                    break;
                case '\'':
                    entity=singleQuote;
                    break;
                case '<':
                    entity=lessThan;
                    break;
                case '>':
                    entity=greaterThan;
                    break;
                case '&':
                    entity=ampersand;
                    break;
                case ';':
                    entity=semicolon;
                    break;
                case '[':
                    entity=leftSquareBracket;
                    break;
                case ']':
                    entity=rightSquareBracket;
                    break;
            }
            
            // An empty entity means the character had no case above, so it is copied unchanged.
            if(!entity.equals("")){
            	validStrSb.append(entity);
            }
            else{
            	validStrSb.append(currentChar);
            }
        }
        validStr=validStrSb.toString();
        
        return validStr;
    }
    /**
     * @param value decimal value as string
     * @return the value as a double string
     */
    private String getDoubleValue(String value) {
        // BigDecimal accepts plain and exponent forms, so "1.50" gives "1.5" and "100" gives
        // "100.0"; text that is not a number throws NumberFormatException.
        BigDecimal bigD=new BigDecimal(value);
        return String.valueOf(bigD.doubleValue());
    }
}
