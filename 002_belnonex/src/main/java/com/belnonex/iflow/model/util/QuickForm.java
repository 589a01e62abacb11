package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class QuickForm {

	 public QuickFormOperation[] opList = null;
	
	 // contains previously loaded quick forms, indexed by path to the form
     
    private static Hashtable formCache = new Hashtable();
    
	// default quick form used when no quick form path is given
	
    private static QuickForm defaultQuickForm = null;
    
	// the following constants are used to strip out the header and menu
	// from the quick form used when only the form-portion of the page is
	// being displayed.
	
    private static String headerStr= null;
    private static String menuStr=null;
		
    /**
     * Simple class that defines a quickform control
     */
    protected static class FormElement {
    	// uda name
    	private String name;
    	// uda type
    	private String type;
    	// for combo boxes, list box values or binding UDA
    	private String listProps;
    	// for list boxes
    	private int size;
    	
    	public FormElement(String name, String type, String listProps, int size) {
    		setName(name);
    		setType(type);
    		setListProps(listProps);
    		setSize(size);
    	}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setListProps(String listProps) {
			this.listProps = listProps;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return(type);
		}

		public String getListProps() {
			return listProps;
		}

		public int getSize() {
			return size;
		}
    }
    
//**************************************************************************************
// Retrieval of QuickForms
//**************************************************************************************	    
    
	/**
	 * Returns the default quick form that is used when no specific quick form is 
	 * assigned to a process (Note: this quick form is dynamically created when it 
	 * is first requested, so may contain any dynamic paths instead of static html, 
	 * i.e. it is ok use dynamic form components like "{{ProcessPanel}}")
	 * @return QuickForm the default quick form
	 */
	static public QuickForm getDefaultQuickForm() throws Exception {
		if (defaultQuickForm != null) {
			return defaultQuickForm;
		}
	
		String form = null;
		Reader reader = null;
		
		// built-in default form
		
		form = "<html>\n" +
				"<head>\n" +
				"<title>WorkItem</title>\n" +
				"<link href=\"styles/iflow.css\" rel=\"stylesheet\" type=\"text/css\">\n"+
				"</head>\n" +
				"<body class=\"bodyClass\" onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\">\n" +
				"{{WorkItemHeader}}\n"+
				"<form name=\"wiForm\" method=\"post\" action=\"WorkItemAction.jsp\">\n"+
				"{{ProcessPanel}}\n"+
				"{{DefaultUDAs}}\n"+
				"{{AttachmentPanel}}\n"+
				"</form>\n"+
				"</body>\n"+
				"</html>\n";
				reader = new StringReader(form);
				defaultQuickForm = new QuickForm("", reader);		
		
		return defaultQuickForm;
	}
	 
	/**
	 * Returns the QuickForm specified.
	 * If the quickform has already been loaded, the pre-existing form is returned
	 */
	
	static public QuickForm getQuickForm(String name, String path) throws Exception {
		if (name == null) {
			throw new ModelException(19508);
		}
		if ((path == null) || path.trim().length()==0) {
			return getDefaultQuickForm();
		}
		
		try {
			name = name.toLowerCase();
			QuickForm result = (QuickForm) formCache.get(path);
			if (result != null) {
				return result;
			}

			Reader reader = null;
			if ((path.toUpperCase().indexOf("HTTP://") > -1) || (path.toUpperCase().indexOf("HTTPS://") > -1)) {
				URL formUrl = new URL(path.trim());
				URLConnection urlCon = formUrl.openConnection();
				reader = new InputStreamReader(urlCon.getInputStream());
			} else {
				reader = new InputStreamReader(new FileInputStream(path), "UTF-8"); // java read file in UTF-8
			}
						
			try {
				result = new QuickForm(name, reader);
			} finally {
				reader.close();
			}
			formCache.put(path, result);
			return result;
			
		} catch (Exception e) {
			throw new ModelException(19508, e);
		}
	}
	
	/**
	 * Returns a newly created instance of the QuickForm specified
	 */
	static public  QuickForm readQuickForm(String name, String path) throws Exception {
		if (name == null) {
			throw new ModelException(19508);
		}
		if ((path == null) || path.trim().length()==0) {
			return getDefaultQuickForm();
		}
		
		Reader reader = null;
		URLConnection urlCon = null;
		FileInputStream fis = null;
		try {
			name = name.toLowerCase();
			QuickForm result = null;
			
			if ((path.toUpperCase().indexOf("HTTP://") > -1) || (path.toUpperCase().indexOf("HTTPS://") > -1)) {
				URL formUrl = new URL(path.trim());
				urlCon = formUrl.openConnection();
				reader = new InputStreamReader(urlCon.getInputStream());
			} else {
				try {
					fis = new FileInputStream(path);
					reader = new InputStreamReader(fis, "UTF-8");
				} catch (FileNotFoundException notFound) {
					if (path.substring(0, 5).equalsIgnoreCase("file:")) {
						path=path.substring(5);
						fis = new FileInputStream(path);
						reader = new InputStreamReader(fis, "UTF-8");
					}
				}
			}
			
			result = new QuickForm(name, reader);
			return result;
			
		} catch (Exception e) {
			throw new ModelException(19508, e);
		} finally {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			
			if (fis != null) {
				fis.close();
				fis = null;
			}
			
			urlCon = null;
		}
	}

//**************************************************************************************
// Construction & initialisation
//**************************************************************************************	  
	
	  /**
	   * Initialises instance from the passed source file.
	   */
     public QuickForm(String name, Reader formFile) throws Exception {
		if ((formFile == null) || (name == null)) {
			throw new ModelException(19508);
		}

		char[] buffer = new char[500];

		Vector tempList = new Vector();
		StringBuffer param = new StringBuffer();
		int amt = formFile.read(buffer);
		char searchChar = '{';
		int pos = 0;
		int startpos = 0;
		boolean bTokenStarted = false;

		while (amt > 0) {
			if(pos >= amt) {
				if (pos > amt) 
					throw new Exception("QuickForm logic error");
				
				if(bTokenStarted)
					param.append(buffer, startpos, pos-startpos-1);						
				else
					param.append(buffer, startpos, pos-startpos);						

				amt = formFile.read(buffer);
				pos = 0;
				startpos = 0;
			} else {	        	        	
				if (buffer[pos] == searchChar) {
					if (!bTokenStarted) {
						bTokenStarted = true;
						pos++;
					} else {
						if (pos > startpos + 1)
							param.append(buffer, startpos, pos-startpos-1);
						bTokenStarted = false;
						pos++;
						startpos = pos;

						if (searchChar == '{') {
							
							// Older quick forms embed a fixed header and menu markup in their text.
							// Where that markup is found, it is replaced by a header-and-menu
							// operation so that it can be rendered or stripped out as required.
							
							String origString=param.toString();
							
							// first initialise the header command strings if this is the
							// first time the header stripping functionality is required.
							
							if (headerStr==null) {
								initOldFormatHeader();
							}						
							if (menuStr==null) {
								initOldFormatMenu();
							}
							
							// if the common strings are found within this QuickForm command, then
							// split up the command into 3 parts.  
							
							int subIndex=origString.indexOf(headerStr + menuStr);
							
							// if the header and menu were found in this command, then update
							// the param variable to contain the correct text with the header 
							// and menu stripped out.
							if (subIndex>=0) {
								tempList.add(new QuickFormOperation(1, origString.substring(0,subIndex)));
								tempList.add(new QuickFormOperation(8, ""));
								tempList.add(new QuickFormOperation(1, origString.substring(subIndex+(headerStr.length()+menuStr.length()))));
							} else {
								tempList.add(new QuickFormOperation(1, param.toString()));
							}
							
							searchChar = '}';
						}
						else {
							tempList.add(parseCommand(param.toString()));
				          	searchChar = '{';
				        }
				        param = new StringBuffer();
					}	
				} else {
					if (bTokenStarted) {
						bTokenStarted = false;
						if (pos == 0)
							param.append(searchChar);
					}
					pos++;
				}
	        }
		} 
		  	
		tempList.add(new QuickFormOperation(1, param.toString()));
		
	  	int numFound = tempList.size();
	  	opList = new QuickFormOperation[numFound];
	  	for (int i = 0; i < numFound; i++) {
			opList[i] = (QuickFormOperation) tempList.elementAt(i);
		}
     }
     	
     /**
      * Builds the header and menu markup used by old-format quick forms.
      */
     
     private static void initOldFormatHeader() {
    	 StringBuffer header = new StringBuffer(512);
    	 
    	 header.append("<TABLE cellSpacing=0 cellPadding=0 border=0 width=\"100%\" align=\"center\">\n");
    	 header.append("        <TR height=\"30\">\n");
    	 header.append("                <TD width=\"174\" ><IMG src=\"images/ph_left_top.gif\"></TD>\n");
    	 header.append("                <TD width=\"100%\" align=center valign=bottom><IMG src=\"images/ph_center_top.gif\" width=\"250\" height=\"30\"></TD>\n");
    	 header.append("                <TD width=\"228\"><IMG src=\"images/ph_right_top.gif\"></TD>\n");
    	 header.append("        </TR>\n");
    	 header.append("        <TR height=\"43\">\n");
    	 header.append("                <TD width=\"174\"><IMG src=\"images/ph_left_bot.gif\"></TD>\n");
    	 header.append("                <TD width=\"100%\"><IMG src=\"images/ph_center_bot.gif\" width=\"100%\" height=\"43\"></TD>\n");
    	 header.append("                <TD width=\"228\"><IMG src=\"images/ph_right_bot.gif\"></TD>\n");
    	 header.append("        </TR>\n");
    	 header.append("</TABLE>\n");
    	 
    	 headerStr = header.toString();
     }
     
     private static void initOldFormatMenu() {
    	 StringBuffer menu = new StringBuffer(512);
    	 
    	 menu.append("<table cellspacing=\"10\" cellpadding=\"0\" border=\"0\">\n");
    	 menu.append("<tr><td><a href=\"TemplateList.jsp\">Template List</a></td>\n");
    	 menu.append("    <td><a href=\"WorkList.jsp\">Work List</a></td>\n");
    	 menu.append("    <td><a href=\"Logout.jsp\">Logout</a></td>\n");
    	 menu.append("    <td><a href=\"Help.jsp\">Help</a></td>\n");
    	 menu.append("</tr></table>\n");
    	 
    	 menuStr = menu.toString();
     }
     
	/**
	 * Parses the passed command and returns a QuickFormOperation equivalent of it.
	 * Commands that are not recognised are passed through surrounded by braces.
	 */
	 static private QuickFormOperation parseCommand(String sb) throws ModelException{
	 	if (sb.length() == 0) {
	 		return new QuickFormOperation(1, "{{}}");
	 	}
	 	
	 	char startChar = sb.charAt(0);
	
	 	// generic checking for control type field
	 	if (sb.indexOf("control") == 0) {
	 		startChar = 'T';
	 	}
	 	
		switch (startChar) {
		case 'I' : { //Input
			if (sb.indexOf("Input") == 0) {
				return new QuickFormOperation(3, sb.substring(6));
			}
			break;
		}
		case 'F' : { // Field
			if (sb.indexOf("Field") == 0) {
				return new QuickFormOperation(2, sb.substring(6));
			}
			break;
		}
		case 'X' : { // Xml
			if (sb.indexOf("Xml") == 0) {
				return new QuickFormOperation(10, sb.substring(4));
			}
			break;
		}
		case 'J' : { // javascript OR JsXml
			if (sb.indexOf("JsXml") == 0) {
				return new QuickFormOperation(12, sb.substring(6));
			}
			if (sb.indexOf("Js") == 0) {
				return new QuickFormOperation(11, sb.substring(3));
			}
			break;
		}
		case 'A' : { // Attachment Panel
			if (sb.equals("AttachmentPanel")) {
				return new QuickFormOperation(5, "");
			}
			break;
		}
		case 'P' : { // Process Panel
			if (sb.indexOf("ProcessPanel") == 0) {
				if (sb.length() > 13) {
					return new QuickFormOperation(4, sb.substring(13));
				} else {
					return new QuickFormOperation(4, "");
				}
			}
			break;
		}
		case 'D' : { // Default UDAs
			if (sb.equals("DefaultUDAs")) {
		 		return new QuickFormOperation(6, "");
		 	}
			break;
		}
		case 'W' : { // Work Item Header
			if (sb.equals("WorkItemHeader")) {
				return new QuickFormOperation(8, "");
		 	}
			break;
		}
		case 'T' : { // >>> control type command
			if (sb.length() > 7) {
				String str = sb.substring(0,7);
				if (str.equalsIgnoreCase("control")) {	
			 		return new QuickFormOperation(13, sb.substring(8));
			 	}
			}
			break;
		}
		case 'H' : { //Hidden
			if (sb.indexOf("Hidden") == 0) {
				return new QuickFormOperation(7, sb.substring(7));
			}
			break;
		}
		case 'C' : { // Calendar
			if (sb.indexOf("Calendar") == 0) {
				return new QuickFormOperation(9, sb.substring(8));
			}
			break;
		}
		case 'Q' : { // QuickTemplate
			if (sb.indexOf("QuickTemplateStart") == 0) {
				return new QuickFormOperation(14, "");
			}
			else if (sb.indexOf("QuickTemplateEnd") == 0) { 
				return new QuickFormOperation(15, "");
			}
			break;
		}
		} // end switch
	 		 	
	 	// if we get here we had a command that wasn't recognised so surround it in braces to
	 	// allow it to be passed through.
	 	StringBuffer sb2 = new StringBuffer("{{");
	 	sb2.append(sb);
	 	sb2.append("}}");
	 	return new QuickFormOperation(1, sb2.toString());
	}
	 
	/**
	 * Appends source to dest, percent-encoding every character other than
	 * letters, digits and '_' as UTF-8. Does nothing if either argument is null.
	 */
	public static void urlEncode(StringBuffer dest, String source) {
		if ((dest == null) || (source == null)) {
			return;
		}
		
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			if (	(ch >= '0') && (ch <= '9') 
					||	(ch >= 'a') && (ch <= 'z') 
					||	(ch >= 'A') && (ch <= 'Z') 
					||	(ch == '_')
					) {
				dest.append(ch);
				continue;
			}
			dest.append('%');
			int code = (int)ch;
			if (code < 128) {
				if (code < 16)
					dest.append('0');
				dest.append(Integer.toString(ch, 16));
			}
			else if (code < 2048) {
				dest.append(Integer.toString(192+(code>>6)%32, 16));
				dest.append('%');
				dest.append(Integer.toString(128+code%64, 16));
			}
			else if (code >= 2048) {
				dest.append(Integer.toString(224+(code>>12)%16, 16));
				dest.append('%');
				dest.append(Integer.toString(128+(code>>6)%64, 16));
				dest.append('%');
				dest.append(Integer.toString(128+code%64, 16));
			}
		}
	}
	
	/**
	 * Utility method used to determine if the passed component action is defined in the passed form components array 
	 * 
	 * @param formComponents - quick form build time form component array
	 * @param formComp - form component being searched for
	 * @return true: if component found in the array,
	 *         false: component not found in the form components
	 */
	private static boolean isFormComponentDefined( String[] formComponents, String formComp){
		boolean isDefined = false;
		
		if((formComponents != null) && (formComponents.length > 0)){
			for(int i = 0; i < formComponents.length; i++){
				if(formComponents[i].equalsIgnoreCase(formComp)){
					isDefined = true;
					return isDefined;
				}
			}
		}
		
		return isDefined;
	}
	/**
	 * Generates a new QuickForm from the given list of QuickFormUDA objects and writes it to the specified stream.
	 * If templateFlag is set, the given header and footer templates and template tags are written
	 * instead of the plain html, head and body markup.
	 */
	public static void generateNewQuickForm(String formTitle, List quickFormUdas, String css, String[] formComponents, Writer out, boolean templateFlag, String HeaderTemplate, String FooterTemplate, String templateStartTag, String templateEndTag) throws Exception {
		if ((quickFormUdas == null) || (out == null)) {
			throw new ModelException(19508);
		}
		
		String cssName=css;
		
		String formWorkItemHeader ="WorkItemHeader";	
		String formProcessPanel = "ProcessPanel";
		String attachmentPanel = "AttachmentPanel";
		String bodyTagExtTimer = "onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\"";
		
		
		// Write form header, html, title etc. if not a template
		
		if(!templateFlag){
			out.write("<html>\n");						
			out.write("<head>\n");
			out.write("<title>");
			writeHtml(out, formTitle); 
			out.write("</title>\n");

			out.write("{{control type=\"style\" name=\"" + cssName + "\"}}");
			
			out.write("</head>\n");
		} else /* if template */ {
			// customer header and footer template is used. Write template header
			
			int bodyIndex=HeaderTemplate.toLowerCase().indexOf("body");
			if (bodyIndex>=0) {
				//Remove onload="resetWorkTimer()" onunload="stopWorkTimer()" from the <body> tag
				String tmpString=HeaderTemplate.substring(bodyIndex);
				int bodyTagExtTimerIdx = tmpString.toLowerCase().indexOf(bodyTagExtTimer.toLowerCase());	
				if (bodyTagExtTimerIdx >= 0) {
					int removeStartIdx = bodyIndex + bodyTagExtTimerIdx;
					HeaderTemplate = HeaderTemplate.substring(0, removeStartIdx) + HeaderTemplate.substring(removeStartIdx + bodyTagExtTimer.length());
				}
				
				if (formComponents != null && formComponents.length != 0 && bodyIndex>=0) {
					//Append onload="resetWorkTimer()" onunload="stopWorkTimer()" to the <body> tag
					tmpString=HeaderTemplate.substring(bodyIndex);
					int closeTagIndex=tmpString.indexOf(">");

					int insertIndex=bodyIndex+closeTagIndex;
					String beginHeader = HeaderTemplate.substring(0, insertIndex);
					String endHeader = HeaderTemplate.substring(insertIndex);
					
					HeaderTemplate= beginHeader.trim() + " " + bodyTagExtTimer + endHeader;
				}
			}
			
			out.write(HeaderTemplate);			
			out.write(templateStartTag);
			out.write("{{control type=\"style\" name=\"" + cssName + "\"}}");
			
		} /* end of IF Template*/					
		
		//=====================================================
		// Check if select Work Item Header. If YES, write it
		//=====================================================
		if(formComponents!=null && formComponents.length !=0){
			if (isFormComponentDefined(formComponents, formWorkItemHeader)) {
				
				if(!templateFlag){
					out.write("<body class=\"bodyClass\" "+bodyTagExtTimer+">\n");
				}
													
					out.write("{{WorkItemHeader}}\n");
				
			} else {					
				if(!templateFlag){
					out.write("<body class=\"bodyClass1\" " + bodyTagExtTimer + ">\n");
				}
			}
	
			
			out.write("<form name=\"wiForm\" method=\"post\" action=\"WorkItemAction.jsp\">\n");
			
			// Check if select Process Panel. If YES, write it
			if (isFormComponentDefined(formComponents, formProcessPanel)) {
				out.write("{{ProcessPanel}}\n");
			}
		} // end of IF Else for formComponents is not null or not empty
		
		//Start form drawing
		out.write("<table width=\"650\" class=\"tableClass\" border=\"0\" cellspacing=\"0\" align=\"center\">\n");
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
		
		for (int i = 0; i < quickFormUdas.size(); i++) {
			QuickFormUDA quickFormUDA = (QuickFormUDA)quickFormUdas.get(i);
			int cntrlType = quickFormUDA.getControlType();
			boolean isUsed = quickFormUDA.isUsed();
			String maxChar = (quickFormUDA.getMaxChar()!= null)? quickFormUDA.getMaxChar() : "";
			String charWidth = (quickFormUDA.getCharWidth()!= null)? quickFormUDA.getCharWidth() : "";
			String rows = null;
			String cols = null;
			String specName = "";
			String htmlType = "";
			String multiSelect = "";
			String listHeight = "";
			
			if (isUsed) {
				if (cntrlType != QuickFormUDA.TYPE_HIDDEN) {
					out.write("<tr class=\"oddrow\">\n");
					out.write("\t<td class=\"prompt\">");
					writeHtml(out, quickFormUDA.getUdaName());
					out.write("</td>\n");
				}	
				
				//If UDA Identifier exists, will use Identifier instead of UDA name in quickform
				
				String udaId = quickFormUDA.getUdaId();
				String udaName = quickFormUDA.getUdaName(); 
				// if no uda identifier is defined or empty, continue to use
				//UDA name and process the Spaces
				if(udaId !=null && udaId.length()!=0){
					// Uda Identifier exist, set identifier to the uda name field property
					quickFormUDA.setUdaName(udaId); 	
				}
				else if(udaName !=null && udaName.length()!=0){
					quickFormUDA.setUdaName(StringSanitizer.removeSpecialCharacters(udaName));					
				}
		
				switch(cntrlType) {
					case QuickFormUDA.TYPE_DEFAULT :
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName().replaceAll(" ", "") + "\"" );
						break;
					case QuickFormUDA.TYPE_CALENDAR :
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName().replaceAll(" ", "") + "\"" );
						break;
					case QuickFormUDA.TYPE_HIDDEN :
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"\" maxchar=\"\" maxwidth=\"\"" );
						break;
					case QuickFormUDA.TYPE_TEXT :
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"\" maxchar=\"" + maxChar + "\" maxwidth=\"" + charWidth + "\"" );
						break;
					case QuickFormUDA.TYPE_PASSWORD :
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"\" maxchar=\"" + maxChar + "\" maxwidth=\"" + charWidth + "\"" );
						break;
					case QuickFormUDA.TYPE_READ_ONLY :
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"\" maxchar=\"" + maxChar + "\" maxwidth=\"" + charWidth + "\"" );
						break;
					case QuickFormUDA.TYPE_RADIO :
						htmlType = QuickFormUDA.getControlName(cntrlType);
						specName = quickFormUDA.getSpecName();
						out.write("\t<td>{{control type=\"" + htmlType + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"" + specName + "\"" );
						break;
					case QuickFormUDA.TYPE_CHECK :
						htmlType = QuickFormUDA.getControlName(cntrlType);
						specName = quickFormUDA.getSpecName();
						out.write("\t<td>{{control type=\"" + htmlType + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"" + specName + "\"" );
						break;
					case QuickFormUDA.TYPE_COMBO :
						htmlType = QuickFormUDA.getControlName(cntrlType);
						specName = quickFormUDA.getSpecName();
						out.write("\t<td>{{control type=\"" + htmlType + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"" + specName + "\"" );
						break;
					case QuickFormUDA.TYPE_LIST :
						htmlType = QuickFormUDA.getControlName(cntrlType);
						specName = quickFormUDA.getSpecName();
						multiSelect = quickFormUDA.getMultiSelect();
						listHeight = quickFormUDA.getListHeight();
						out.write("\t<td>{{control type=\"" + htmlType + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"" + specName + "\" size=\"" + listHeight + "\" multiselection=\"" + multiSelect + "\"" );
						break;
					case QuickFormUDA.TYPE_TEXTAREA :
						rows =  quickFormUDA.getRows();
						cols =  quickFormUDA.getCols();
						out.write("\t<td>{{control type=\"" + QuickFormUDA.getControlName(cntrlType) + "\" uda=\"" + quickFormUDA.getUdaName() + "\" value=\"\" cols=\"" + cols + "\" rows=\"" + rows + "\"" );
						break;
					default :
						break;
				}
				out.write("}}</td></tr>\n");
			} /* end of if is Used */
		} /* end of for loop */
	
				
		// end form
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
		out.write("</table>\n");
		
		// Write attachment panel if it defined
		if (isFormComponentDefined(formComponents, attachmentPanel)) {
			out.write("{{AttachmentPanel}}\n");
		}
				
		if(!templateFlag){
			out.write("</form>\n");				
			out.write("</body>\n");
			out.write("</html>\n");
		} else if(templateFlag)	{					 
	 			out.write(templateEndTag);
	 			out.write(FooterTemplate);
		} // end templateFlag
	}
	

	/**
	 * Generates a new QuickForm with an input field for each of the given UDA names
	 * and writes it to the specified stream.
	 */
	static public void generateQuickForm(String formTitle, String[] udaNames, Writer out) throws Exception {
		if ((udaNames == null) || (out == null)) {
			throw new ModelException(19508);
		}
		
		out.write("<html>\n");						
		out.write("<head>\n");
		out.write("<title>");
		writeHtml(out, formTitle); 
		out.write("</title>\n");
		out.write("<LINK rel=\"stylesheet\" href=\"styles/iflow.css\" type=\"text/css\">\n");
		out.write("</head>\n");					
		out.write("<body class=\"bodyClass\" onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\">\n");							
		out.write("{{WorkItemHeader}}\n");		
		out.write("<form name=\"wiForm\" method=\"post\" action=\"WorkItemAction.jsp\">\n");					
		out.write("{{ProcessPanel}}\n");		
		out.write("<table width=\"650\" class=\"tableClass\" border=\"0\" cellspacing=\"0\" align=\"center\">\n");
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
	
		for (int i = 0; i < udaNames.length; i++) {
			out.write("<tr class=\"oddrow\">\n");
			out.write("\t<td class=\"prompt\">");
			writeHtml(out, udaNames[i]);
			out.write("</td>\n");
			out.write("\t<td>{{Input ");
			writeHtml(out, udaNames[i]);
			out.write("}}</td></tr>\n");
		}
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
		out.write("</table>\n");
		out.write("{{AttachmentPanel}}\n");
		out.write("</form>\n");				
		out.write("</body>\n");
		out.write("</html>\n");
	}

	/**
 	* Generates a new QuickForm from the given field data and writes it to the specified stream.
 	* 
 	* Each row of data describes one field:
 	* First element - Boolean - true if the field should be on UI
 	* Second element - String - name of the field as it should appear on UI
 	* Fourth element - String - field type
 	* Fifth element - String - for ComboBox and ListBox, a comma separated list of values
 	*                          or "=" followed by the name of the UDA holding the values
 	* Fields are written in the order given.
 	*/
	static public void generateQuickForm(String formTitle, Object[][] data, Writer out) throws Exception {
		if ((data == null) || (out == null)) {
			throw new ModelException(19508);
		}
		
		Vector formElements = new Vector();
		
		// First create proper order of fields listing as formElements (only add if use=true)
		Boolean use = null;
		String name = null;
		String type = null;
		String listProps = null;
		Exception e = null;
		for (int i=0; i<data.length; i++) {
			use = null;
			name = null;
			type = null;
			listProps = null;
			
			try {
				use = (Boolean) data[i][0]; 		// is field used?
				name = (String) data[i][1];		// name of the field
				type = (String) data[i][3];		// field type
			} catch (ClassCastException cce) {
				e = cce;
			}
			if ((use==null) || (name==null) || (type==null)) {
				throw new ModelException(19508, e);
			}
			
			e = null;
			
			// only if use
			if (use) {		
				if (type.equalsIgnoreCase("ComboBox")) {
					try { 
						listProps = (String) data[i][4];  // should contain a list of values or DT Name
					} catch (ArrayIndexOutOfBoundsException ae) {
						e = ae;
					}
					if (listProps==null) {
						throw new ModelException(19508, e);
					}
					formElements.add(new FormElement(name, type, listProps, -1));
					
				} else if (type.equalsIgnoreCase("ListBox")) {
					try {
						listProps = (String) data[i][4];  // should contain a list of values or DT Name
					} catch (ArrayIndexOutOfBoundsException ae) {
						e = ae;
					}
					if (listProps==null) {
						throw new ModelException(19508, e);
					}
					formElements.add(new FormElement(name, type, listProps, 4));
				} else {
					formElements.add(new FormElement(name, type, null, -1));
				}
			} // if
		} // for
		
		
		out.write("<html>\n");						
		out.write("<head>\n");
		out.write("<title>");
		writeHtml(out, formTitle); 
		out.write("</title>\n");
		out.write("<LINK rel=\"stylesheet\" href=\"styles/iflow.css\" type=\"text/css\">\n");
		out.write("</head>\n");					
		out.write("<body class=\"bodyClass\" onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\">\n");							
		out.write("{{WorkItemHeader}}\n");		
		out.write("<form name=\"wiForm\" method=\"post\" action=\"WorkItemAction.jsp\">\n");					
		out.write("{{ProcessPanel}}\n");		
		out.write("<table width=\"650\" class=\"tableClass\" border=\"0\" cellspacing=\"0\" align=\"center\">\n");
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
	
		for (int i=0; i<formElements.size(); i++) {
			FormElement fe = (FormElement) formElements.elementAt(i);
			
			if ("ComboBox".equalsIgnoreCase(fe.getType()) || "ListBox".equalsIgnoreCase(fe.getType())) {
				generateFormComboBoxHTML(out, fe.getName(), fe.getListProps(), fe.getSize());
			}
			else {
				generateFormElementHTML(out, fe.getName(), fe.getType());
			}
		}
		
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
		out.write("</table>\n");
		out.write("{{AttachmentPanel}}\n");
		out.write("</form>\n");				
		out.write("</body>\n");
		out.write("</html>\n");
	}

	private static void generateFormElementHTML(Writer out, String screenName, String type) throws Exception {
		String name = StringSanitizer.removeSpecialCharacters(screenName);
		String lineStart = "<TR class=\"oddrow\">\n\t<td class=\"prompt\"><b>" + toHtml(screenName) + "</b></td>\n\t<td>";
		String lineEnd = "</td></tr>\n";
					
		if (type.equalsIgnoreCase("Text Field")) {
			out.write(lineStart);
			out.write("{{Input " + name + "}}");
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase("Default")) {
			out.write(lineStart);
			out.write("{{Input " + name + "}}");
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase("Calendar")) {
			out.write(lineStart);
			out.write("{{Calendar " + name + "}}");
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase("Text Area")) {
			out.write(lineStart);
			out.write("<TEXTAREA NAME=\"uda_" + name + "\" COLS=\"22\" ROWS=\"2\" >{{Field " + name + "}}</TEXTAREA>");
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase("ReadOnly")) {
			out.write(lineStart);
			out.write("<INPUT TYPE=\"TEXT\" NAME=\"uda_" + name + "\" SIZE=\"25\" READONLY  value=\"{{Field " + name + "}}\" >");
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase("Hidden Field")) {
			// write fields on a single line
			out.write("<INPUT TYPE=\"HIDDEN\" NAME=\"uda_" + name + "\" SIZE=\"25\"  value=\"{{Field " + name + "}}\" >");
		}
		else if (type.equalsIgnoreCase("Password")) {
			out.write(lineStart);
			out.write("<INPUT TYPE=\"PASSWORD\" NAME=\"uda_" + name + "\" SIZE=\"25\"  value=\"{{Field " + name + "}}\" >");
			out.write(lineEnd);
		} 
	}
	
	private static String toHtml(String source) throws Exception {
		StringWriter sw = new StringWriter();
		writeHtml(sw, source);
		return sw.toString();
	}
	
	private static void writeJScriptString(Writer out, String source) throws Exception {
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			switch (ch) {
				case '\\': out.write("\\\\"); break;
				case '"': out.write("\\\""); break;
				case '\'': out.write("\\'"); break;
				case '\n': out.write("\\n"); break;
				case '\r': out.write("\\r"); break;
				case '<': out.write("\\u003c"); break;
				case '>': out.write("\\u003e"); break;
				case '&': out.write("\\u0026"); break;
				default: out.write(ch);
			}
		}
	}
	
	private static void generateFormComboBoxHTML(Writer out, String screenName, String listProps, int size) throws Exception{
		String name = StringSanitizer.removeSpecialCharacters(screenName);
		String lineStart = "<tr class=\"oddrow\">\n\t<td class=\"prompt\"><b>" + toHtml(screenName) + "</b></td>\n\t<td>";
		String lineEnd = "</td></tr>\n";
					
		// assume combo box
		out.write(lineStart);
		out.write("<SELECT ");
		
		if(size>0) {
			out.write("SIZE=\"");
			out.write(Integer.toString(size));
			out.write("\" ");
		}
		out.write(" NAME=\"uda_");
		out.write(name);
		out.write("\"  value=\"{{Field ");
		out.write(name);
		out.write("}}\" >");
		out.write("</SELECT>");
		out.write(lineEnd);
		
		out.write("<script language=\"javascript\">\n");
		
		out.write("selBox = getElement(\"uda_");
		out.write(name);
		out.write("\");\n");
		
		// find out if this "dynamic" box of "static" box
		// static boxes have listProps of the form a,b,c,d
		// dynamic boxes have listProps of the form =DTValue

		if (listProps.trim().startsWith("=")) {
			// dynamic
			String listUdaName = StringSanitizer.removeSpecialCharacters(listProps.substring(1, listProps.length()));
			out.write("var vals = \"{{Field " + listUdaName + "}}\".split(\",\");\n");
		}
		else {
			out.write("var vals = \"");
			writeJScriptString(out, listProps);
			out.write("\".split(\",\");\n");
		}
		out.write("createList(selBox,vals);\n");
					
		out.write("selBox.value=\"{{Field ");
		out.write(name);
		out.write("}}\"\n");
		
		out.write("</script>\n");
	}
	
	public static void writeHtmlWithNBSPs(Writer out, String source) throws Exception{
		if (out == null) {
			throw new ModelException(19508);
		}
		
		if (source == null) {
			out.write("null");
			return;
		}
		
		int len = source.length();
		int startPos = 0;
		
		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);

			if (	(( ch < '"' ) || ( ch > '>' ))
				&&   ( ch != ' ') && ( ch != '\t')
				) {
				continue;
			}
			String trans = null;
			
			switch (ch) {
				case '&'					: 
					trans = "&amp;";
					break;
				case '<'					: 
					trans = "&lt;";
					break;
				case '>'					: 
					trans = "&gt;";
					break;
				case '"'					: 
					trans = "&quot;";
					break;
				case ' '					:
					trans =  "&nbsp;";
					break;
				case '\t'					:
					trans =  "&#09;";
					break;				
			}
			if (trans != null) {
				if (i > startPos) {
					out.write(source, startPos, i - startPos);
				}
				out.write(trans);
				startPos = i + 1;
			}
		}
		
		if (len > startPos) {
			out.write(source, startPos, len - startPos);
		}
	}	
	
	
	public static void writeHtml(Writer out, String source) throws Exception {
		if (out == null) {
			throw new ModelException(19508);
		}
		
		if (source == null) {
			out.write("null");
			return;
		}
		
		int len = source.length();
		int startPos = 0;
		
		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);
			if ((ch < '"') || (ch > '>')) {
				continue;
			}
			String trans = null;
			
			switch (ch) {
				case '&'					: 
					trans = "&amp;";
					break;
				case '<'					: 
					trans = "&lt;";
					break;
				case '>'					: 
					trans = "&gt;";
					break;
				case '"'					: 
					trans = "&quot;";
					break;
			}
			if (trans != null) {
				if (i > startPos) {
					out.write(source, startPos, i - startPos);
				}
				out.write(trans);
				startPos = i + 1;
			}
		}
		
		if (len > startPos) {
			out.write(source, startPos, len - startPos);
		}
	}

	public static void writeHtmlToJScript(Writer out, String source) throws Exception {
		if (out == null) {
			throw new ModelException(19508);
		}
		
		StringWriter strwrHtml = new StringWriter();
		writeHtml(strwrHtml, source);
		String htmlSource = strwrHtml.toString();
		
		int len = htmlSource.length();
		int startPos = 0;
		
		for (int i = 0; i < len; i++) {
			char ch = htmlSource.charAt(i);
			if ((ch < '\t') || (ch > '\\')) {
				continue;
			}
			String trans = null;

			switch (ch) {
				case '\t': // \t - tabulator
					trans = "\\t";
					break;
				case '\n': // \n - new line
					trans = "\\n";
					break;
				case '\f': // \f - new page
					trans = "\\f";
					break;
				case '\r': // \r - return
					trans = "\\r";
					break;
				case '\'': // \' - apostrophe
					trans = "\\'";
					break;
				case '\\': // \\ - backslash
					trans = "\\\\";
					break;
			}
			if (trans != null) {
				if (i > startPos) {
					out.write(htmlSource, startPos, i - startPos);
				}
				out.write(trans);
				startPos = i + 1;
			}
		}
		
		if (len > startPos) {
			out.write(htmlSource, startPos, len - startPos);
		}
	}
	
	
	/**
	 * Writes source as HTML, turning line breaks into <br/> tags.
	 */
	public static void writeHtmlWithLineBreaks(Writer out, String source) throws Exception {
		if (out == null) {
			throw new ModelException(19508);
		}
		
		if (source == null) {
			out.write("null");
			return;
		}
		
		int len = source.length();
		int startPos = 0;
		
		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);
			
			if ( ch > '>' ) {
				continue;
			}
			String trans = null;
			
			switch (ch) {
				case '&'					: 
					trans = "&amp;";
					break;
				case '<'					: 
					trans = "&lt;";
					break;
				case '>'					: 
					trans = "&gt;";
					break;
				case '"'					: 
					trans = "&quot;";
					break;
				case '\n'					: 
					trans = "<br/>\n";
					break;
			}
			if (trans != null) {
				if (i > startPos) {
					out.write(source, startPos, i - startPos);
				}
				out.write(trans);
				startPos = i + 1;
			}
		}
		
		if (len > startPos) {
			out.write(source, startPos, len - startPos);
		}
	}
	
	public static void flush() throws Exception {
		formCache.clear();
	}
	
	public static void flush(String path) throws Exception {
		formCache.remove(path);
	}
	
//**************************************************************************************
// UDA Validation
//**************************************************************************************
	
	/**
	 * Validates the quick form against the given list of uda name-type pairs. If any UDA references are found in 
	 * the quick form that are not listed the list, or if the UDA has been referenced using an inappropriate control 
	 * then the method will throw a detailed model exception.
	 * @param udas - the list of UDA names and types available to the quick form
	 */
	public void validateUDAs(DataItemRef[] udas) throws Exception {
		if ((opList == null) || (opList.length == 0)) {
			return;
		}
	
		// here we take the array of DataItemRefs passed in and put the UDA names and types into 
		// a hashmap for quick searching.
		HashMap udaData = new HashMap();
		HashMap udaIds = new HashMap();
		
		if (udas != null) {
			for (int i=0; i<udas.length; i++) {
				udaData.put(StringSanitizer.removeSpecialCharacters(udas[i].getName()), udas[i].getType());
				udaIds.put(udas[i].getIdentifier(), udas[i].getType());
			}
		}
		
		Properties props = null;
		String udaName = null;
		String control = null;
		Vector missingUDAs = new Vector();
		Vector missmatchingUDAs = new Vector();
		
		// now loop over the operations in the quickform to find any which reference UDAs and check 
		// whether they are valid.
		
		for (int i=0; i<opList.length; i++) {
			if (opList[i].opCode == 13) {
				props = opList[i].parseAttributes();
				udaName = props.getProperty("uda");
				control = props.getProperty("type");
	
				if (udaName != null) {
					// is the uda present in the list?
					if (!udaData.containsKey(udaName) && !udaIds.containsKey(udaName)) {
						missingUDAs.add(udaName);
						
					}
					else if (control!=null) {
						// uda is present, check if the type is ok
						if (!isValidControlForUDAType(control, props, (String) (udaData.containsKey(udaName) ? udaData.get(udaName) : udaIds.get(udaName)))) {
							missmatchingUDAs.add(udaName);
						}
						
					}
				}
			}
		}
		
		if (!missingUDAs.isEmpty()) {
			StringBuffer sbMissingUDAs = new StringBuffer();
			for (int i=0; i<missingUDAs.size(); i++) {
				if (i>0)
					sbMissingUDAs.append(", ");
				sbMissingUDAs.append(missingUDAs.get(i));
			}
			ModelException me = new ModelException(23518);
			me.setParam(0, sbMissingUDAs.toString());
			throw me;
		}
		
		if (!missmatchingUDAs.isEmpty()) {
			StringBuffer sbMissmatchingUDAs = new StringBuffer();
			for (int i=0; i<missmatchingUDAs.size(); i++) {
				if (i>0)
					sbMissmatchingUDAs.append(", ");
				sbMissmatchingUDAs.append(missmatchingUDAs.get(i));
			}
			ModelException me = new ModelException(23519);
			me.setParam(0, sbMissmatchingUDAs.toString());
			throw me;
		}
	}

	/*
	 * Checks whether the control type suits the data type of the UDA; for list-like controls
	 * the listed values are checked as well.
	 */
	private boolean isValidControlForUDAType(String control, Properties controlProps, String dataType) {
		boolean isValid = true;
	
		if (QuickFormUDA.getControlName(4).equalsIgnoreCase(control)) {
			if (!"STRING".equalsIgnoreCase(dataType)) {
				isValid = false;
			}
		}
		else if (QuickFormUDA.getControlName(9).equalsIgnoreCase(control)) {
			if (!"STRING".equalsIgnoreCase(dataType)) {
				isValid = false;
			}			
		}
		else if (QuickFormUDA.getControlName(7).equalsIgnoreCase(control)) {
			if (!"STRING".equalsIgnoreCase(dataType)) {
				isValid = false;
			}			
		}
		else if (QuickFormUDA.getControlName(8).equalsIgnoreCase(control)) {
			if ("DATE".equalsIgnoreCase(dataType)) {
				isValid = false;
			}
			else {
				String values = controlProps.getProperty("value");
				isValid = isValidListEntriesForUDAType(values, dataType);
			}
		}
		else if (QuickFormUDA.getControlName(6).equalsIgnoreCase(control)) {
			if ("DATE".equalsIgnoreCase(dataType)) {
				isValid = false;
			}
			else {
				String values = controlProps.getProperty("value");
				isValid = isValidListEntriesForUDAType(values, dataType);
			}
		}
		else if (QuickFormUDA.getControlName(1).equalsIgnoreCase(control)) {
			if (!"DATE".equalsIgnoreCase(dataType)) {
				isValid = false;
			}
		}
		else if (QuickFormUDA.getControlName(10).equalsIgnoreCase(control)) {
			if (!"STRING".equalsIgnoreCase(dataType)) {
				isValid = false;
			}
		}
		
		return isValid;
	}
	
	private boolean isValidListEntriesForUDAType(String values, String dataType) {
		HashMap valueMap = getValueMap(values);
		Locale locale = Locale.ENGLISH;
		
		if (valueMap != null) {
			Collection colVal = valueMap.values();
			Iterator iterator = colVal.iterator();
		
			while (iterator.hasNext()) {
				String value = (String) iterator.next();
				if (!Utils.isValidUDAValue(dataType, value, locale)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	private HashMap getValueMap(String values) {
		HashMap map = new HashMap();
		String[] tokens = values.split("&sep;");
	
		if ((tokens != null) && (tokens.length > 0)) {
			for (int i=0; i<tokens.length; i++) {
				String[] entryTokens = tokens[i].split("=");
				String name = null;
				String val = null;
				
				if ((entryTokens != null) && (entryTokens.length >= 2)) {
					name = entryTokens[0];
					val = entryTokens[1];
				}
				
				map.put(name, val);
			}
		}
		
		return map;
	}
}
