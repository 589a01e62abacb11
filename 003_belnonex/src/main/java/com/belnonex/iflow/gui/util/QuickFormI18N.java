package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.gui.planview.Control;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.QuickFormOperation;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a generic iFlow form that can be modified. The template that basically generates the screen will be replaced
 * based on the type of field that has been selected.
 * Abstracts the creation and organisation of HTML forms used to handle manual processes.
 * For each form a corresponding QuickFormI18N HTML form is generated at runtime by replacing 
 * specific fields in the text form with the actual content.
 */
public class QuickFormI18N
{
	//--------------------------- field definitions -----------------------
	
	/** This is where each operation on an UDA to be displayed on screen is stored */
	public QuickFormOperation[]	opList		= null;	//list of operations to perform on quickform

	//This is where the quick forms and their respective path (unique identifier) are stored in memory for later use. 
	private static Hashtable		formCache	= new Hashtable();
	/**
	 * Built on first use by getDefaultQuickForm and then shared by every caller.
	 */
	private static QuickFormI18N		defaultQuickForm	= null;
	//the following strings are for backward compatibility with older configurations.  In older quickforms, the
	//header and menu were directly embedded in the template.  The strings used to generate these two items
	//have been hardcoded here.  If the old format is detected, the header/menu strings will be converted
	//to the {{WorkItemHeader}} command on the fly.
	private static String			headerStr	= null; // string representation of the old header
	/**
	 * Both are null until the constructor first needs them for old-format detection.
	 */
	private static String			menuStr		= null; // string representation of the old menu
	
	/**
	 * This class holds a UDA form element that a worker can edit.
	 * Stores the UDA name and type of field along with the list items and list size
	 * of combo boxes/list boxes.
	 * @see QuickFormI18N#generateQuickForm( String , Object[][] , Writer )
	 * @see QuickFormI18N
	 * @see QuickFormOperation
	 */
	protected static class FormElement
	{
		/** The name of the UDA to be displayed on the screen */
		private String	name;
		/** The type of the UDA on the screen. e.g, Text Field/Text Area/ReadOnly etc */
		private String	type;
		/** The list items of a combo box or list box */
		private String	listProps;
		/** The display size of the list, or -1 if none */
		private int		size;

		/**
		 * Creates an instance of the FormElement class.
		 * 
		 * @param name
		 *            the name of the UDA to be displayed on the screen
		 * @param type
		 *            the type of the UDA on the screen. e.g, Text
		 *            Field/Text Area/ReadOnly etc
		 * @param listProps
		 *            the list items of a combo box or list box
		 * @param size
		 *            the display size of the list, or -1 if none
		 */
		public FormElement( String name, String type, String listProps, int size )
		{
			this.setName(name);
			this.setType(type);
			this.setListProps(listProps);
			this.setSize(size);
		}

		public void setName( String name )
		{
			this.name = name;
		}

		public void setType( String type )
		{
			this.type = type;
		}

		public void setListProps( String listProps )
		{
			this.listProps = listProps;
		}

		public void setSize( int size )
		{
			this.size = size;
		}

		public String getName()
		{
			return this.name;
		}

		public String getType()
		{
			return this.type;
		}

		public String getListProps()
		{
			return this.listProps;
		}

		public int getSize()
		{
			return this.size;
		}
	}

	/** This method will return a default quick form that can be used by a QuickFormI18N caller*/
	public static QuickFormI18N getDefaultQuickForm() throws Exception
	{
		// Lazy and unsynchronized. Concurrent first calls may each build a form, but all come from
		// the same fixed template, so whichever is kept is equivalent.
		if (defaultQuickForm != null)
			return defaultQuickForm;
		/* this will build the default quickform from a built-in template */
			String form = null;
			Reader reader=null;
			form = 
					  "<html>\n"
					+ "<head>\n"
					+ "<title>WorkItem</title>\n"
					+ "<link href=\"styles/iflow.css\" rel=\"stylesheet\" type=\"text/css\">\n"
					+ "</head>\n"
					+ "<body class=\"bodyClass\" onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\">\n"
					+ "{{WorkItemHeader}}\n"
					+ "<form name=\"wiForm\" method=\"post\" action=\"WorkItemAction.jsp\">\n"
					+ "{{ProcessPanel}}\n"
					+ "{{DefaultUDAs}}\n"
					+ "{{AttachmentPanel}}\n"
					+ "</form>\n"
					+ "</body>\n"
					+ "</html>\n";
			
			reader = new StringReader(form);
			// An empty name passes the constructor's null check.
			defaultQuickForm = new QuickFormI18N("", reader);

			return defaultQuickForm;
	}
	
	/**
	 * <p>Retrieve the quickform template from given file.  Note that if the file path string
	 * contains HTTP:// or HTTPS://, it is assumed that this is the url string for the quickform html file,
	 * and the following code will attempt to create an input stream with the url given.<br>
	 * <i>The quickform calling program should review the thrown exception and call
	 * the method getDefaultQuickForm to use the default quickform instead.</i>
	 * <p>Created quickforms are cached by path.
	 * @param	String name: name of quickform
	 * @param	String path: path of quickform
	 * @return QuickFormI18N: quickform object created from template
	 * @exception	Exception
	 * @exception	ModelException(19508): if name is null
	 * @exception	ModelInternalException(19508): internal input error
	 */
	public static QuickFormI18N getQuickForm(String name, String path)
		throws Exception {
		
		// This check is outside the try, so a null name surfaces as a plain ModelException rather
		// than the wrapped internal one.
		if(name==null)
			throw new ModelException(19508);
		// A blank path returns the shared default form. It is not stored in formCache, so flush
		// does not clear it.
		if(path==null || path.trim().length()<=0) {
			return QuickFormI18N.getDefaultQuickForm();
		}

		try {
			name = name.toLowerCase();
			QuickFormI18N result;
			
			// The cache key is the untrimmed path. The constructor reads name only for its null
			// check, so a later call with the same path and another name gets the first cached
			// form. Concurrent first requests for one path may each read the template, and the
			// last put wins.
			result = (QuickFormI18N)formCache.get(path);
			if (result != null)
				return result;
			
			Reader reader=null;
			
			// The URL test is a case-insensitive substring search anywhere in the path. The URL is
			// trimmed before use, but a file path is opened exactly as given.
			if(path.toUpperCase().indexOf("HTTP://") > -1 || path.toUpperCase().indexOf("HTTPS://") > -1) {
				/* if the following is true, we assume this is the url for a quickform,
				 * and will attempt to use the URL stream as template*/
				URL formUrl = new URL(path.trim());
				URLConnection urlCon = formUrl.openConnection();
				// No charset is given here, so the URL stream is decoded with the platform
				// default. Files are read as UTF-8.
				reader = new InputStreamReader(urlCon.getInputStream());
			}
			else {
				/* if this is not URL string, we assume this is a file path and
				 * will attempt to use the file stream reader;
				 * an exception is thrown if the file cannot be found.*/
				reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			}
			// The reader is closed even when parsing fails. The outer catch then wraps the failure
			// as ModelInternalException(19508).
			try {
				result = new QuickFormI18N(name, reader);
			}
			finally {
				reader.close();
			}

			// Cached only after a successful parse, so a failed read is retried on the next call.
			formCache.put(path, result);
			
			return result;
			
		}
		catch (Exception e) {
			throw new ModelInternalException(19508, e);
		}
	}
	
	/**
	 * Method that reads a quickform template from given file.  The calling program should review the
	 * thrown exception and call the method getDefaultQuickForm to use the default quickform instead.
	 * Note that this method does not cache the quickform template that is constructed.
	 * @param	String name: name of quickform
	 * @param	String path: path of quickform
	 * @return QuickFormI18N: quickform object created from template
	 * @exception	Exception
	 * @exception	ModelException(19508): if name is null
	 * @exception	ModelInternalException(19508): internal input error
	 */
	public static QuickFormI18N readQuickForm(String name, String path)
		throws Exception {
		
		if(name==null)
			throw new ModelException(19508);
		if(path==null || path.trim().length()<=0) {
			return QuickFormI18N.getDefaultQuickForm();
		}

		Reader reader=null;
		URLConnection urlCon = null;
		// fis is kept separately so the file is still closed if building the UTF-8 reader throws
		// before reader is assigned. Closing the reader first also closes fis, and a second close of a
		// closed stream has no effect.
		FileInputStream fis = null;
		try {
			name = name.toLowerCase();
			QuickFormI18N result = null;
			
			if(path.toUpperCase().indexOf("HTTP://") > -1 || path.toUpperCase().indexOf("HTTPS://") > -1) {
				/* if the following is true, we assume this is the url for a quickform,
				 * and will attempt to use the URL stream as template*/
				URL formUrl = new URL(path.trim());
				urlCon = formUrl.openConnection();
				reader = new InputStreamReader(urlCon.getInputStream());
			}
			else {
				/* if this is not URL string, we assume this is a file path and
				 * will attempt to use the file stream reader;
				 * an exception is thrown if the file cannot be found.*/
				fis = new FileInputStream(path);
				reader = new InputStreamReader(fis, "UTF-8");
			}
			result = new QuickFormI18N(name, reader);

			return result;
			
		}
		catch (Exception e) {
			throw new ModelInternalException(19508, e);
		}
		finally {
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

	/** QuickFormI18N
	* Builds a quickform by splitting the template into text and {{command}} operations.
	* @param name: name of the quickform
	* @param formFile: reader for the template
	* @exception	Exception
	* @exception	ModelException(19508): if name or formFile is null
	*/
	public QuickFormI18N(String name, Reader formFile)
		throws Exception {

		if(formFile==null || name==null)
			throw new ModelException(19508);

		char buffer[] = new char[500];
		Vector tempList = new Vector();
		StringBuffer param = new StringBuffer();
		
		char searchChar = '{'; //start searching for {{ as a command
		int amt = formFile.read(buffer);
		int pos = 0;
		int startpos = 0;
		boolean bTokenStarted = false;
		// Two-state scanner. searchChar is '{' while reading plain text and '}' while inside a
		// command. bTokenStarted means one matching brace has been seen and the next character
		// decides whether it was a pair. Only a doubled brace of the current kind ends a segment,
		// so a lone '}' in text or a lone '{' inside a command stays ordinary. For example,
		// "a{{Field x}}b" gives a text op "a", a Field op with operand "x", then a text op "b".
		while(amt > 0) {
			/* corner cases- '}}' or '{{' may be on the next buffer block
			 * (whether it's start or end)
			 */
			if(pos >= amt) {
				/* search thru entire character buffer for '{{' or '}}'
				 * bTokenStarted only if a '{' or '}' occurs as last character
				 * in buffer chunk - parameter to be appended, but not the '{' or '}'
				 */
				if (pos > amt)
					throw new Exception("QuickFormI18N logic error");
				/* if token char starts at end, don't append that character - possible deletion
				 * of the "{" or "}", when in actual fact when another buffer read, this could
				 * be the start of "{{" or "}}".
				 * if token not started, then just append character.
				 */
				if (bTokenStarted)
					param.append(buffer, startpos, pos - startpos - 1); //don't add char that started token
				else
					param.append(buffer, startpos, pos - startpos);
				// A brace held back at the end of a block is not in param. If the next block
				// starts with the matching brace, the pair completes at pos 0 and nothing from the
				// new block is appended.
				amt = formFile.read(buffer); //read in another block.
				pos = 0;
				startpos = 0;
			}
			else if (buffer[pos] == searchChar) {
				if (!bTokenStarted) {
					//token started; must see pos+1 too.
					bTokenStarted = true;
					pos++;
				}
				else {
					/* if bTokenStarted is true from previous read (i.e. at end of buffer),
					 * then token will be treated as started in this read.
					 * end this token - add param, parse command.
					 */
					if (pos > (startpos + 1))
						//if start immediately after previous token, don't bother appending
						param.append(buffer, startpos, pos - startpos - 1);
					// Closing the pair: param now holds the whole segment without its braces,
					// because the first brace sat at pos-1 and was excluded.
					bTokenStarted = false;
					pos++;
					startpos = pos; //starting pos for next parameter
					
					if (searchChar == '{') {
						//backward compatibility issue: old format has header/menu built into
						//forms; must detect strings and convert to command params
						String origString = param.toString();
						// headerStr and menuStr are built lazily on the first text segment and
						// never reset, not even by flush. Both builders are deterministic, so a
						// concurrent double build yields equal strings.
						if(headerStr == null)
							initOldFormatHeader();
						if(menuStr == null)
							initOldFormatMenu();
						// The old header and menu are matched only as one exact concatenation. The
						// match is tried only on a text segment that ends at a "{{". The final
						// trailing segment is added without this check.
						int subIndex = origString.indexOf(headerStr+menuStr);
						if(subIndex >= 0) {
							/* header and menu found; store the text before them,
							 * the header command and the text after them
							 */
							tempList.add(new QuickFormOperation(1,
											origString.substring(0,subIndex)));
							// Replaces the embedded header and menu with the same op code that
							// parseCommand gives {{WorkItemHeader}}. Old and new templates then
							// render alike.
							tempList.add(new QuickFormOperation(8,
											""));
							tempList.add(new QuickFormOperation(1,
											origString.substring
											(subIndex + (headerStr.length() + menuStr.length()))));
						}
						else //no previous header add just text
							tempList.add(new QuickFormOperation(1, param.toString()));
						// Switch state: everything up to the next "}}" is command text for
						// parseCommand.
						searchChar = '}';
					} else {
						//'}}' detected.  search for '{{' from now on and treat as command
						tempList.add(QuickFormI18N.parseCommand(param.toString()));
						searchChar = '{';
					}
					param = new StringBuffer(); //clear string buffer
				}
			} else {//not searching for token or token char; just keep reading buffer
				if (bTokenStarted) {
					bTokenStarted = false;
					if (pos == 0)
						param.append(searchChar);
				}
				pos++;
			}
		} //while(amt > 0)
		//last bit of text is not necessarily a command..
		tempList.add(new QuickFormOperation(1, param.toString()));

		//now that all operations have been found, copy them into opList
		int numFound = tempList.size();
		// The last segment is always added, even when empty, so opList always has at least one
		// element. Input that ends inside an unclosed command keeps that text as plain text,
		// without its opening braces.
		opList = new QuickFormOperation[numFound];
		for (int i = 0; i < numFound; i++)
			this.opList[i] = (QuickFormOperation)tempList.elementAt(i);
		
	}
	
	/** This method will be used to generate the String HTML representation in order for backward compatibility to exist between 
	 * the old quickform templates and the new QuickFormI18N templates.
	 */
	private static void initOldFormatHeader(){
		StringBuffer header = new StringBuffer(512);
		/************
		 * Template for old header is constructed here. 
		 * Change and build the old quickform template here 
		 */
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

	/** This method will be used to generate the String HTML representation in order for backward compatibility to exist between 
	 * the old quickform templates and the new QuickFormI18N templates - this indicates the menu 
	 * entries at the top of the template.
	 */
	private static void initOldFormatMenu(){
		StringBuffer menu = new StringBuffer(512);
		/***********
		 * Template for old menu is constructed here.
		 * Change and build old quick form template menu here.
		 */
		menu.append("<table cellspacing=\"10\" cellpadding=\"0\" border=\"0\">\n");
        menu.append("<tr><td><a href=\"TemplateList.jsp\">Template List</a></td>\n");
        menu.append("    <td><a href=\"WorkList.jsp\">Work List</a></td>\n");
        menu.append("    <td><a href=\"Logout.jsp\">Logout</a></td>\n");
        menu.append("    <td><a href=\"Help.jsp\">Help</a></td>\n");
        menu.append("</tr></table>\n");
        
        menuStr = menu.toString();
	}
	
	/**
	 * Parses the text found between {{ and }} into a quickform operation.
	 * Unknown commands are kept as text, including their brackets.
	 * @param sb the command text
	 * @return the operation for the command
	 * @throws ModelException
	 */
	private static QuickFormOperation parseCommand(String sb)
		throws ModelException {
		//substringing to see if other params exist will
		//be done depending on case of command
		StringBuffer sb2;
		
		// An empty "{{}}" is kept verbatim as text.
		if (sb.length() == 0) {
			//nothing written in-between brackets...
			return (new QuickFormOperation(1, "{{}}"));
		}
		
		char startChar = sb.charAt(0);

		// control commands start with lower case, handle them under 'T'
		if ((sb.indexOf("control")) == 0) 
			startChar = 'T';
		
		switch (startChar) {
			// AttachmentPanel, DefaultUDAs and WorkItemHeader use equals, so any extra character,
			// even a trailing space, leaves the command as literal text.
			case 'A':
				if (sb.equals("AttachmentPanel"))
					return (new QuickFormOperation(5, ""));
				break;
			// substring(8) starts right after the eight-letter keyword, so the separator stays in
			// the operand: "Calendar due" gives " due". The other prefix cases skip one extra
			// character.
			case 'C':
				if ((sb.indexOf("Calendar")) == 0)
					//uda field name follows "Calendar"
					return (new QuickFormOperation(9, 
												   sb.substring(8))); 
				break;
			case 'D':
				if (sb.equals("DefaultUDAs"))
					return (new QuickFormOperation(6, ""));
				break;
			// Prefix match with one separator skipped: "Field amount" gives "amount". Each prefix
			// case expects a separator after the keyword.
			case 'F':
				if ((sb.indexOf("Field")) == 0)
					return (new QuickFormOperation(2, 
										sb.substring(6))); //store uda name into buffer
				break;
			case 'H':  //hidden elements inside form
				if ((sb.indexOf("Hidden")) == 0)
					return (new QuickFormOperation(7,
										sb.substring(7))); //store uda name into buffer
				break;			
			case 'I':
				if ((sb.indexOf("Input")) == 0)
					return (new QuickFormOperation(3,
										sb.substring(6))); //store uda name into buffer
				break;
			case 'J':
				// "JsXml" must be tested before "Js", because every "JsXml..." command also starts
				// with "Js".
				if ((sb.indexOf("JsXml")) == 0)
					return (new QuickFormOperation(12,
										sb.substring(6))); //store vector name into buffer
				if ((sb.indexOf("Js")) == 0)
					return (new QuickFormOperation(11,
										sb.substring(3))); //store vector name into buffer
				break;	
			case 'P':
				if ((sb.indexOf("ProcessPanel")) == 0) {
					// "ProcessPanel" is 12 characters, so operand text exists only past index 13.
					// A bare "ProcessPanel", or one with only a separator, gives an empty operand.
					if (sb.length() > 13)
						//uda names are written after "ProcessPanel"
						return (new QuickFormOperation(4,
											sb.substring(13))); 
					else
						//no uda names are written after "ProcessPanel"
						return (new QuickFormOperation(4,
											""));
				}
				break;
			case 'Q':
				if((sb.indexOf("QuickTemplateStart")) == 0)
					return (new QuickFormOperation(14, ""));
				if((sb.indexOf("QuickTemplateEnd")) == 0)
					return (new QuickFormOperation(15, ""));
				break;
			 // control commands
			case 'T':
				// Only a lowercase "control" prefix is redirected here. "Control..." starts with
				// 'C', goes to the Calendar case, and stays text. The equalsIgnoreCase test cannot
				// fail for anything that reaches this case through that redirect.
				String str = sb.length() >= 7 ? sb.substring(0,7) : sb;
				// The operand starts one separator past the keyword: "control type=x" gives
				// "type=x".
				if (str.equalsIgnoreCase("control"))
					return (new QuickFormOperation(13,
											sb.substring(8))); //store control name into buffer
				break;
			case 'W':
				if (sb.equals("WorkItemHeader"))
					return (new QuickFormOperation(8, ""));
				break;
			case 'X':
				if ((sb.indexOf("Xml")) == 0)
					return (new QuickFormOperation(10,
										sb.substring(4))); //store field name into buffer
				break;
			default:
				break;
		}
		//if this point is reached, then command not found; keep the full command as text
		sb2 = new StringBuffer("{{");
		// Unknown commands keep their braces, so template text that only looks like a command is
		// rendered unchanged.
		sb2.append(sb);
		sb2.append("}}");
		return new QuickFormOperation(1, sb2.toString());
	}
	
	/**
	 * Takes a string buffer (typically empty) and a string and appends the given
	 * string, but with all non-alphanumeric characters (except for '_') in their
	 * URL-encoded forms.
	 */
	public static void urlEncode(StringBuffer dest, String source) {
		char ch;
		int code;
		
		// A null destination or source appends nothing and raises no error.
		if (dest == null || source == null)
			return;
		
		for (int i = 0; i < source.length(); i++) {
			ch = source.charAt(i);
			// Only ASCII letters, digits and '_' pass through. '-', '.' and '~' are also
			// percent-encoded.
			if ((ch >= '0' && ch <= '9') ||
				(ch >= 'a' && ch <= 'z') ||
				(ch >= 'A' && ch <= 'Z') ||
				(ch == '_'))
				dest.append(ch);
			else {
				dest.append('%');
				code = ch;
				if (code < 128) {
					if (code < 16)
						dest.append('0');
					dest.append(Integer.toString(ch, 16));
				} else if (code < 2048) {
					// Two-byte UTF-8 form for code points 128..2047, written as lowercase hex.
					// Example: 'é' (233) gives 192+3=195 and 128+41=169, so "%c3%a9".
					dest.append(Integer.toString(192 + ((code >> 6) % 32), 16));
					dest.append('%');
					dest.append(Integer.toString(128 + (code % 64), 16));
				} else {
					// Three-byte form for code points from 2048 up. Example: U+20AC (8364) gives
					// 224+2=226, 128+2=130 and 128+44=172, so "%e2%82%ac". Each char is encoded on
					// its own.
					dest.append(Integer.toString(224 + ((code >> 12) % 16), 16));
					dest.append('%');
					dest.append(Integer.toString(128 + ((code >> 6) % 64), 16));
					dest.append('%');
					dest.append(Integer.toString(128 + (code % 64), 16));
				}
			}
		}
	}

	/** QuickFormI18N:  generateNewQuickForm with data tree
	 * This generates a user-defined QuickFormI18N template built from control commands.
	 * @param formTitle: The name of the title
	 * @param data: The UDA rows; index 0 is the used flag, 1 the UDA name, 3 the type and 4 the Control
	 * @param css: The name of the style to use
	 * @param wrkProAttch: flags for the work item header, process panel and attachment panel
	 * @param out where the data is to be written to
	 * @exception	Exception
	 * @exception	ModelException(19508): if data or out is null
	 */
	public static void generateNewQuickForm(String formTitle, Object[][] data, String css,
											String[] wrkProAttch, Writer out, boolean templateFlag, String HeaderTemplate, 
											String FooterTemplate, String templateStartTag, String templateEndTag)
		throws Exception {

		if(data==null || out==null)
			throw new ModelException(19508);

		String type = null;
		String maxChar = null;
		String charWidth =null;
		String rows = null;
		String cols = null;
		String name_value = "";
		String multiSelect = "";
		String listHeight = "";
		// for Control type
		Control control = null;
		String CSS = css;
		
		// With templateFlag the caller's header, start tag, end tag and footer replace the
		// built-in html, head and closing tags.
		if(!templateFlag){
			out.write("<html>\n");
			out.write("<head>\n");
			
			out.write("<title>");
		
			QuickFormI18N.writeHtml(out, formTitle);
			out.write("</title>\n");
			out.write(new StringBuffer("{{control type=\"style\" name=\"").append(CSS).append("\"}}").toString());			
			out.write("</head>\n");
		}
		else if(templateFlag){
			out.write(HeaderTemplate);
			out.write(templateStartTag);
			out.write(new StringBuffer("{{control type=\"style\" name=\"").append(CSS).append("\"}}").toString());			
		}
		        		
	    	// body, form and process panel only when the panel flags are given
		if ((wrkProAttch != null) && (wrkProAttch.length != 0)) {
		 
		 	// A non-empty wrkProAttch must hold at least three entries: header, process panel and
		 	// attachment panel. The third is read further down.
		 	if (wrkProAttch[0].equalsIgnoreCase("WorkItemHeader")) {
		 		if(!templateFlag){
			 		out.write("<body class=\"bodyClass\" onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\">\n");
			 		out.write("{{WorkItemHeader}}\n");
		 		}
		 	}
		 	else
		 		out.write("<body class=\"bodyClass1\" onload=\"resetWorkTimer()\" onunload=\"stopWorkTimer()\">\n");
	        out.write("<form name=\"wiForm\" method=\"post\" action=\"WorkItemAction.jsp\">\n");
	        if (wrkProAttch[1].equalsIgnoreCase("ProcessPanel"))
   				out.write("{{ProcessPanel}}\n"); 
		}
			
		out.write("<table width=\"650\" class=\"tableClass\" border=\"0\" cellspacing=\"0\" align=\"center\">\n");
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
		
		//processing of each UDA row in data
		for(int i=0;i<data.length;i++) {
			// Column layout: 0 is the used flag, 1 the UDA name, 3 the type and 4 the Control.
			// Column 3 must be non-null for every row, used or not.
			type = data[i][3].toString();
			Boolean isUsed = (Boolean)data[i][0];
			// Auto-unboxing, so a null flag in column 0 throws.
			if(isUsed) {
				//if the UDA is not default, hidden or calendar, place control object in control.
				if(!(type.equalsIgnoreCase("Default") || (type.equalsIgnoreCase("Hidden")) || (type.equalsIgnoreCase("Calendar")))){
					// control is refreshed only for types that read it. Default, Hidden and
					// Calendar rows keep the previous row's value, which their branches never use.
					if(data[i][4] != null)
						control = (Control)data[i][4];
					else
						control = null;
				}

				// Hidden rows get no prompt cell.
				if(!type.equalsIgnoreCase("Hidden")){					
					out.write("<tr class=\"oddrow\">\n");
					out.write("\t<td class=\"prompt\">");
					writeHtml(out, (String)data[i][1]);
				out.write("</td>\n");			
				}
				
				// The prompt shows the raw name, HTML-escaped. The control command gets the
				// sanitized name.
				String sanitizedUdaName = UdaNameSanitizer.getSanitizedString((String)data[i][1]);
				if(type.equalsIgnoreCase("TEXT FIELD")) {	
					if(control != null){
						maxChar = control.getMaxChar() == null?"":control.getMaxChar();
						charWidth =  control.getCharWidth() == null?"":control.getCharWidth();
					}else{
						maxChar = "";
						charWidth =  "";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"TEXT\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append("").append("\" maxchar=\"").append(maxChar).append("\" maxwidth=\"").append(charWidth).append("\"").toString());
				}
				else if (type.equalsIgnoreCase("PASSWORD")) {
					if(control != null){
						maxChar = control.getMaxCharPswd() == null?"":control.getMaxCharPswd();
						charWidth = control.getCharWidthPswd() == null?"":control.getCharWidthPswd();
					}else{
						maxChar = "";
						charWidth =  "";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"PASSWORD\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append("").append("\" maxchar=\"").append(maxChar).append("\" maxwidth=\"").append(charWidth).append("\"").toString());
				}
				else if (type.equalsIgnoreCase("HIDDEN")) {
					out.write(new StringBuffer("\t<td>{{control type=\"Hidden\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append("").append("\" maxchar=\"").append("").append("\" maxwidth=\"").append("").append("\"").toString());
				}
				else if (type.equalsIgnoreCase("READONLY")) {
					if(control != null){
						maxChar = "";
						charWidth = control.getCharWidthReadOnly() == null?"": control.getCharWidthReadOnly();
					}else{
						maxChar = "";
						charWidth =  "";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"READONLY\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append("").append("\" maxchar=\"").append(maxChar).append("\" maxwidth=\"").append(charWidth).append("\"").toString());
				}
				else if (type.equalsIgnoreCase("TEXT AREA")) {
					if(control != null){
						rows =  control.getROWS() == null?"0":control.getROWS();
						cols =  control.getCOLS() == null?"0":control.getCOLS();
					}else{
						rows = "0";
						cols = "0";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"TEXTAREA\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append("").append("\" cols=\"").append(cols).append("\" rows=\"").append(rows).append("\"").toString());
				}
				else if (type.equalsIgnoreCase("RadioButton")) {
					String htmlType = "";
					if(control != null){
						htmlType = "RADIO";					
						if(control.getTypeName().equalsIgnoreCase("RadioButton")) {
							for(int r = 0;r < control.Item.length;r++) {
								if(r != 0)
									name_value = new StringBuffer(name_value).append("&sep;").toString();
								// Items are joined as trimmed name=value pairs with "&sep;"
								// between them. For example, [["a","1"],["b","2"]] gives
								// "a=1&sep;b=2".
								name_value = new StringBuffer(name_value).append(((String)control.Item[r][0]).trim()).append("=").append(((String)control.Item[r][1]).trim()).toString();
							}
						}
						else {
							htmlType = "Default";
							name_value =  "";
						}
					}else{
						htmlType = "Default";
						name_value = "";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"").append(htmlType).append("\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append(name_value).append("\"").toString());
				}	
				else if (type.equalsIgnoreCase("CheckBox")) {
					String htmlType = "";
					if(control != null){
						if(control.getTypeName().equalsIgnoreCase("CheckBox")) {
							htmlType = "CHECK";
							for(int row = 0;row < control.Item.length;row++) {
								if(row != 0)
									name_value = new StringBuffer(name_value).append("&sep;").toString();
								name_value = new StringBuffer(name_value).append(((String)control.Item[row][0]).trim()).append("=").append(((String)control.Item[row][1]).trim()).toString();
							}
						}
						else {
							htmlType = "Default";
							name_value =  "";
						}
					}else{
						htmlType = "Default";
						name_value =  "";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"").append(htmlType).append("\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append(name_value).append("\"").toString());
				}	
				else if (type.equalsIgnoreCase("ComboBox")) {
					String htmlType = "";
					if(control != null){
						if(control.getTypeName().equalsIgnoreCase("ComboBox")) {
							for(int row=0;row < control.Item.length; row++) {
								htmlType = "COMBO";
								if(row != 0)
									name_value = new StringBuffer(name_value).append("&sep;").toString();
								name_value = new StringBuffer(name_value).append(((String)control.Item[row][0]).trim()).append("=").append(((String)control.Item[row][1]).trim()).toString();
							}	
						}
						else {
							htmlType = "Default";
							name_value =  "";
						}
					
					}else{
						htmlType = "Default";
						name_value =  "";
					}
					out.write(new StringBuffer("\t<td>{{control type=\"").append(htmlType).append("\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append(name_value).append("\"").toString());
				}
				else if (type.equalsIgnoreCase("ListBox")) {
					String htmlType = "";					
					if(control != null){
						if(control.getTypeName().equalsIgnoreCase("ListBox")){
							htmlType = "LIST";
							for(int row = 0;row < control.Item.length; row++){
								if(row != 0)
									name_value = new StringBuffer(name_value).append("&sep;").toString();
								name_value = new StringBuffer(name_value).append(((String)control.Item[row][0]).trim()).append("=").append(((String)control.Item[row][1]).trim()).toString();
							}
							// multiSelect is reset after every row, so "multiple" does not carry
							// over to the next list box.
							if(control.getmulti_selection()){
								multiSelect = "multiple";
							}
							listHeight = control.getListHeight();
							out.write(new StringBuffer("\t<td>{{control type=\"LIST\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append(name_value).append("\" size=\"").append(listHeight).append("\" multiselection=\"").append(multiSelect).append("\"").toString());
						}
						else{
							htmlType = "Default";
							name_value =  "";
							out.write(new StringBuffer("\t<td>{{control type=\"").append(htmlType).append("\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append(name_value).append("\"").toString());
						}
					}else{
						htmlType = "Default";
						name_value =  "";
						out.write(new StringBuffer("\t<td>{{control type=\"").append(htmlType).append("\" uda=\"").append(sanitizedUdaName).append("\" value=\"").append(name_value).append("\"").toString());
					}
				}
				else if (type.equalsIgnoreCase("Calendar")) {
					out.write(new StringBuffer("\t<td>{{control type=\"Calendar\" uda=\"").append(sanitizedUdaName).append("\"").toString());
				}
				else if (type.equalsIgnoreCase("Default")) {
					out.write(new StringBuffer("\t<td>{{control type=\"Default\" uda=\"").append(sanitizedUdaName).append("\"").toString());
				}				
				// Every used row closes its control command and cell here, whichever branch wrote
				// the opening.
				out.write("}}</td></tr>\n");
				// Per-row values are cleared so the next row starts empty. name_value is appended
				// to, not assigned.
				maxChar = "";
				charWidth = "";
				rows = "";
				cols = "";
				name_value = "";
				multiSelect = "";
			}
		}
		
		out.write("<tr class=\"oddrow\">\n");
		out.write("<td colspan=\"2\"></td>\n");
		out.write("</tr>\n");
		out.write("</table>\n");
		// only when the attachment panel is present
		if ((wrkProAttch != null) && (wrkProAttch.length != 0)) {			
			if (wrkProAttch[2].equalsIgnoreCase("AttachmentPanel"))
				out.write("{{AttachmentPanel}}\n");
		}
		if(!templateFlag){
			out.write("</form>\n");
			out.write("</body>\n");
			out.write("</html>\n");
		}
		else if(templateFlag){
			out.write(templateEndTag);
			out.write(FooterTemplate);
		}
	}


	/** QuickFormI18N
	* This generates User-defined QuickFormI18N object to be used
	* as template.
	* @param udaNames is an array of UDA names, one element for each field entry form that the method outputs.
	* @param out user should output to this Writer object
	* @exception	Exception
	* @exception	ModelException(19508): if some error occurs
	*/
	public static void generateQuickForm(String formTitle, String[] udaNames, Writer out)
		throws Exception {

		if(udaNames==null || out==null)
			throw new ModelException(19508);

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
		for(int i = 0; i<udaNames.length; i++) {
			out.write("<tr class=\"oddrow\">\n");
			out.write("\t<td class=\"prompt\">");
			writeHtml(out, udaNames[i]);
			out.write("</td>\n");
			// The UDA name is HTML-escaped here too, both in the prompt and in the Input command.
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


	/** QuickFormI18N
	* This generates User-defined QuickFormI18N object to be used
	* as template.
	* @param formTitle The name of the HTML form element for the template
	* @param data The Object[][] used to generated the template
	* @param out user should output to this Writer object
	* @exception	Exception
	* @exception	ModelException(19508): if some error occurs
	*/
	public static void generateQuickForm(String formTitle, Object[][] data, Writer out)
		throws Exception {

		if(data==null || out==null)
			throw new ModelException(19508);

		Vector formElements = new Vector();

		//Process data into a Vector, minimising compatability problems
		Boolean use = null;
		String name = null;
		String type = null;
		String listProps = null;
		Exception e = null;
		// All rows are validated before anything is written, so a bad row throws before any
		// partial HTML reaches out. A ClassCastException becomes the cause of the ModelException.
		for(int i = 0; i<data.length; i++) {
			use = null;
			name = null;
			type = null;
			listProps = null;
			try {
				use = (Boolean)data[i][0];
				name = (String)data[i][1];
				type = (String)data[i][3];
			} catch(ClassCastException cce) {e = cce;};
			
			//test to see if it worked
			if( (use==null) || (name==null) || (type==null) )
				throw new ModelException(19508, e);
			
			// Cleared so a later row cannot report an earlier row's cause.
			e = null;
			
			if(use.booleanValue())
			{
				if( type.equalsIgnoreCase("ComboBox") ) {
					try { 
						listProps = (String)data[i][4];
					} catch(ArrayIndexOutOfBoundsException ae){e=ae;};
										
					//test to see if it worked
					if(listProps==null)
						throw new ModelException(19508, e);
					
					formElements.add(new FormElement(name, type, listProps,-1));
				}
				else if( type.equalsIgnoreCase("ListBox") ) {
					try { 
						listProps = (String)data[i][4];
					} catch(ArrayIndexOutOfBoundsException ae){e=ae;};
	
					//test to see if it worked
					if(listProps==null)
						throw new ModelException(19508, e);
	
					// ListBox is rendered with a visible size of 4. ComboBox uses -1, which omits
					// SIZE and yields a single-line drop-down.
					formElements.add(new FormElement(name, type, listProps,4));
				}
				else
					formElements.add(new FormElement(name, type, null, -1));
			}
			//formElements now has all the relevant data needed to write the form
		}

		//Write the HTML stream
		out.write("<html>\n");
  		out.write("<head>\n");
   	// set the title of the form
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
		for(int i = 0; i<formElements.size(); i++) {
			//Get each element from the vector in turn
			FormElement formElement = (FormElement)formElements.elementAt(i);
			
			//and generate the relevant HTML for it
			if( "ComboBox".equalsIgnoreCase(formElement.getType()) || "ListBox".equalsIgnoreCase(formElement.getType()) )
				generateFormComboBoxHTML(out, formElement.getName(), formElement.getListProps(), formElement.getSize());
			else
				generateFormElementHTML(out, formElement.getName(), formElement.getType());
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



	/* Helper functions for generateQuickForm */

	//generate HTML to represent a specific form element
	private static void generateFormElementHTML(Writer out, String screenName, String type)
		throws Exception {

		String name = UdaNameSanitizer.getSanitizedString(screenName);
		// screenName goes into the prompt HTML-escaped. Only the field names use the sanitized form.
		StringWriter prompt = new StringWriter();
		writeHtml(prompt, screenName);
		String lineStart = new StringBuffer ("<TR class=\"oddrow\">\n\t<td class=\"prompt\"><b>").append (prompt.toString()).append ("</b></td>\n\t<td>").toString ();
		String lineEnd = "</td></tr>\n";

		if (type.equalsIgnoreCase ("Text Field")) {
			out.write(lineStart);
			out.write(new StringBuffer ("{{Input ").append (name).append ("}}").toString ());
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase ("Default")) {
			out.write(lineStart);
			out.write(new StringBuffer ("{{Input ").append (name).append ("}}").toString ());
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase ("Calendar")) {
			out.write(lineStart);
			out.write(new StringBuffer ("{{Calendar ").append (name).append ("}}").toString ());
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase ("Text Area")) {
			out.write(lineStart);
			out.write(new StringBuffer ("<TEXTAREA NAME=\"uda_").append (name).append ("\" COLS=\"22\" ROWS=\"2\" >{{Field ").append (name).append ("}}</TEXTAREA>").toString ());
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase ("ReadOnly")) {
			out.write(lineStart);
			out.write(new StringBuffer ("<INPUT TYPE=\"TEXT\" NAME=\"uda_").append (name).append ("\" SIZE=\"25\" READONLY  value=\"{{Field ").append (name).append ("}}\" >").toString ());
			out.write(lineEnd);
		}
		else if (type.equalsIgnoreCase ("Hidden Field")) {
			// Hidden fields get no prompt cell or row wrapper. Types not listed here write
			// nothing.
			out.write(new StringBuffer ("<INPUT TYPE=\"HIDDEN\" NAME=\"uda_").append (name).append ("\" SIZE=\"25\"  value=\"{{Field ").append (name).append ("}}\" >").toString ());
		}
		else if (type.equalsIgnoreCase ("Password")) {
			out.write(lineStart);
			out.write(new StringBuffer ("<INPUT TYPE=\"PASSWORD\" NAME=\"uda_").append (name).append ("\" SIZE=\"25\"  value=\"{{Field ").append (name).append ("}}\" >").toString ());
			out.write(lineEnd);
		}
	}

	//generate HTML to represent a specific 'Combo Box' element
	private static void generateFormComboBoxHTML(Writer out, String screenName, String listProps, int size)
		throws Exception {

		String name = UdaNameSanitizer.getSanitizedString(screenName);

		StringWriter prompt = new StringWriter();
		writeHtml(prompt, screenName);
		String lineStart = new StringBuffer ("<tr class=\"oddrow\">\n\t<td class=\"prompt\"><b>").append (prompt.toString()).append ("</b></td>\n\t<td>").toString ();
		String lineEnd = "</td></tr>\n";

		out.write(lineStart);
		
		out.write("<SELECT ");
		// SIZE is written only for positive sizes, so -1 means no SIZE attribute.
		if(size > 0)
		{
			out.write("SIZE=\"");out.write(Integer.toString(size));out.write ("\" ");
		}
		out.write(" NAME=\"uda_");out.write(name);out.write ("\"  value=\"{{Field ");out.write(name);out.write ("}}\" >");
		
		out.write ("</SELECT>");
		out.write(lineEnd);
		
		// The script must follow the closed SELECT so getElement can find it. It calls getElement
		// and createList, so the rendered page must provide both.
		out.write ("<script language=\"javascript\">\n");
		
		out.write ("selBox = getElement(\"uda_");out.write(name);out.write ("\");\n");
		
		//a leading '=' means the list values are taken from another UDA
		if(listProps.trim().startsWith("=")) {
			String listUdaName = listProps.substring(1,listProps.length());
			// A list of "=OtherUda" fills the options at runtime from that UDA's value: "{{Field
			// OtherUda}}".split(","). Otherwise the literal list, for example "a,b,c", is split on
			// commas in the browser.
			out.write (new StringBuffer ("var vals = \"{{Field ").append (listUdaName).append ("}}\".split(\",\");\n").toString ());
		}
		else {
			out.write ("var vals = \"");out.write(listProps);out.write ("\".split(\",\");\n");
		}
		
		out.write ("createList(selBox,vals);\n");
		// The current value is applied only after createList has added the options.
		out.write ("selBox.value=\"{{Field ");out.write(name);out.write ("}}\"\n");
		
		out.write ("</script>\n");
	}

	/**
	 * Takes a Writer object and a string and writes the given string to the
	 * Writer object, but with '"', '&', '<' and '>' in their HTML-reference
	 * forms and each ' ' changed to "&nbsp;".
	 *
	 *@param   out     the Writer object to write to
	 *@param   source  the string to write to the Writer object
	 *@exception  Exception
	 */
	public static void writeHtmlWithNBSPs(Writer out, String source)
		throws Exception {
		char ch;
		int startPos;

		if (out == null)
			throw new ModelException(19508);

		// A null source writes the literal text "null" rather than nothing.
		if (source == null) {
			out.write("null");
			return;
		}

		int len = source.length();
		startPos = 0;
		for (int i = 0; i < len; i++) {
			ch = source.charAt(i);
			// The space is tested separately because it lies below '"' and is outside the range
			// filter.
			if ( (ch >= '"' && ch <= '>')
				|| (ch == ' ')) {
				String trans = null;
				switch (ch) {
					case '"':
						trans = "&quot;";
						break;
					case '&':
						trans = "&amp;";
						break;
					case '<':
						trans = "&lt;";
						break;
					case '>':
						trans = "&gt;";
						break;
					case ' ':
						trans = "&nbsp;";
						break;
					case 9:
						trans = "&#09;";
						break;
					default:
						continue;
				}
				if (trans != null) {
					if (i > startPos)
						out.write(source, startPos, i - startPos);
					out.write(trans);
					startPos = i + 1;
				}
			}
		}

		if (len > startPos)
			out.write(source, startPos, len - startPos);
	}

	/**
	 * Takes a Writer object and a string and writes the given string to the
	 * Writer object, but with '"', '&', '<' and '>' in their HTML-reference forms.
	 *
	 *@param   out     the Writer object to write to
	 *@param   source  the string to write to the Writer object
	 *@exception  Exception
	 */
	public static void writeHtml(Writer out, String source)
				throws Exception {
		char ch;
		int startPos;

		if (out == null)
			throw new ModelException(19508);

		if (source == null) {
			out.write("null");
			return;
		}

		int len = source.length();
		startPos = 0;
		for (int i = 0; i < len; i++) {
			ch = source.charAt(i);
			// Cheap range filter: '"', '&', '<' and '>' all lie between 34 and 62. Other
			// characters in that range, including the single quote, pass unchanged.
			if (ch >= '"' && ch <= '>') {
				String trans = null;
				switch (ch) {
					case '"':
						trans = "&quot;";
						break;
					case '&':
						trans = "&amp;";
						break;
					case '<':
						trans = "&lt;";
						break;
					case '>':
						trans = "&gt;";
						break;
					default:
						continue;
				}
				// Unescaped runs are written in one call each. startPos marks the first character
				// not yet written.
				if (trans != null) {
					if (i > startPos)
						out.write(source, startPos, i - startPos);
					out.write(trans);
					startPos = i + 1;
				}
			}
		}

		if (len > startPos)
			out.write(source, startPos, len - startPos);
	}

	/**
	 * Escapes the string for HTML and then escapes the result for use inside a
	 * single-quoted JavaScript string.
	 * 
	 * @param out the Writer object to write to
	 * @param source the string to write
	 * @throws ModelException
	 * @throws Exception
	 */

	public static void writeHtmlToJScript(Writer out, String source)
		throws Exception {

		char ch;
		int startPos;
		
		if (out == null)
			throw new ModelException(19508);		
	
		//convert data to Html
		StringWriter strwrHtml = new StringWriter();
		// HTML-escape first, then JS-escape. The double quote is already "&quot;" after the first
		// pass, so only the single quote and control characters need backslashes. A null source
		// comes out as the text "null".
		QuickFormI18N.writeHtml(strwrHtml, source);
		source = strwrHtml.toString();		
		
		int len = source.length();
		startPos = 0;
		for (int i = 0; i < len; i++) {
			ch = source.charAt(i);
			// 9..92 spans tab through backslash, so it covers every character escaped below.
			// Anything else in the range falls to continue.
			if (ch >= 9 && ch <= 92) {
				String trans = null;
				switch (ch) {
					case '\t':
						trans = "\\t";
						break;
					case '\n':
						trans = "\\n";
						break;
					case '\f':
						trans = "\\f";
						break;						
					case '\r':
						trans = "\\r";
						break;
					case '\'':
						trans = "\\'";
						break;
					case '\\':
						trans = "\\\\";
						break;
					default:
						continue;
				}
				if (trans != null) {
					if (i > startPos)
						out.write(source, startPos, i - startPos);
					out.write(trans);
					startPos = i + 1;
				}
			}
		}

		if (len > startPos)
			out.write(source, startPos, len - startPos);
	}	

	/**
	 * Takes a Writer object and a string and writes the given string to the
	 * Writer object, but with '"', '&', '<' and '>' in their HTML-reference
	 * forms. Also each '\n' is changed into "<br/>\n".
	 *
	 *@param   out     the Writer object to write to
	 *@param   source  the string to write to the Writer object
	 *@exception  Exception 
	 */
	public static void writeHtmlWithLineBreaks(Writer out, String source)
		throws Exception {
		char ch;
		int startPos;

		if (out == null)
			throw new ModelException(19508);

		if (source == null) {
			out.write("null");
			return;
		}

		int len = source.length();
		startPos = 0;
		for (int i = 0; i < len; i++) {
			ch = source.charAt(i);
			// Every escaped character is at most '>', so this filter passes them all. '\r' is left
			// alone, so "\r\n" becomes "\r<br/>\n".
			if (ch <= '>') {
				String trans = null;
				switch (ch) {
					case '\n':
						trans = "<br/>\n";
						break;
					case '"':
						trans = "&quot;";
						break;
					case '&':
						trans = "&amp;";
						break;
					case '<':
						trans = "&lt;";
						break;
					case '>':
						trans = "&gt;";
						break;
					default:
						continue;
				}
				if (trans != null) {
					if (i > startPos)
						out.write(source, startPos, i - startPos);
					out.write(trans);
					startPos = i + 1;
				}
			}
		}

		if (len > startPos)
			out.write(source, startPos, len - startPos);
	}

	/** Utility method to flush the cached templates.
	 *  @throws Exception
	 */
	public static void flush() 
		throws Exception {
		// Only path-cached forms are dropped. The default form and the old header and menu strings
		// stay.
		formCache.clear();
	}

}
