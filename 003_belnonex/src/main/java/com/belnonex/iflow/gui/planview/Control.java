/*
 * Models one form-control kind for the plan view as an int type code plus sizing settings that
 * only some kinds use. Text, password and read-only controls keep a character width, text and
 * password also keep a maximum length, text areas keep rows and columns, and lists keep an item
 * table, a multi-select flag and a height. Setters store a value in the field for the current type
 * and silently drop it for other types. The matching getters return "" for types that have no such
 * setting. Class-wide static defaults sit alongside ready-made shared instances for each type.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.util.Locale;

public class Control {
    private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    /**
     * Type codes run from 0 to 10; constructors do not check the code, and an unknown code shows
     * up only as the "Default" name in the name lookups.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CALENDAR = 1;
    public static final int TYPE_HIDDEN = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_PASSWORD = 4;
    public static final int TYPE_READ_ONLY = 5;
    public static final int TYPE_RADIO = 6;
    public static final int TYPE_CHECK = 7;
    public static final int TYPE_COMBO = 8;
    public static final int TYPE_LIST = 9;
    public static final int TYPE_TEXTAREA = 10;
    /**
     * These instances are shared by every caller, yet they stay mutable through the public
     * setters, so a change made on one of them is seen everywhere.
     */
    public static final Control DEFAULT = new Control (TYPE_DEFAULT);
    public static final Control CALENDAR = new Control (TYPE_CALENDAR);
    public static final Control HIDDEN = new Control (TYPE_HIDDEN);
    public static final Control TEXT = new Control (TYPE_TEXT);
    public static final Control PASSWORD = new Control(TYPE_PASSWORD);
    public static final Control READ_ONLY = new Control(TYPE_READ_ONLY);
    public static final Control RADIO = new Control(TYPE_RADIO);
    public static final Control CHECK = new Control(TYPE_CHECK);
    public static final Control COMBO = new Control(TYPE_COMBO);
    public static final Control LIST = new Control(TYPE_LIST);
    public static final Control TEXTAREA = new Control(TYPE_TEXTAREA);
    private int _type = TYPE_DEFAULT;
    /**
     * Class-wide defaults are held as strings, and the instance getters never fall back to them;
     * an unset instance value stays null.
     */
    private static String defTextCharWidth = "10";
    private static String defTextMaxChar = "10";
   private  String charWidthText;
   private  String maxCharText;
   public static  String setDefTextCharWidth;
   public static String useDefTextCharWidth;
   public static  String setDefTextMaxChar;
   public static String useDefaultTextMaxChar; 
   
    /**
     * Text-area defaults are held as ints, unlike the string defaults for text and password
     * fields.
     */
    private static int defTARow = 2;
    private static int defTACol = 4;
    /**
     * These stay 0 unless a text-area control sets them, so getROWS and getCOLS give "0" for every
     * other type.
     */
    private int rows = 0;
    private int cols = 0;
    public static int setDefTARow;
    public static int setDefTACol;
    public static int useDefTARow;
    public static int useDefTACol;
    private static String defPswdMaxChar = "10";
    private static String defPswdCharWidth = "10";
    private String charWidthPswd = null;
    private String maxCharPswd = null;
    public static String setDefPswdCharWidth;
    public static String setDefPswdMaxChar;
    public static String useDefPswdCharWidth;
    public static String useDefPswdMaxChar;
    public String charWidthRO = null;
    private static String defROCharWidth = "10";
    public static String setDefROCharWidth;
    public static String useDefROCharWidth;
    private boolean multi_selection = false;
    private String intialSelected = null;
    private String listRow = null;
    public  String intialSel[] = null;
    /**
     * Each row holds two entries; the copy routines take only columns 0 and 1 and drop any further
     * ones.
     */
    public  Object Item[][] = null; 
    private  String count = null;   
    

    /**
     * Resets every per-type field, then gives a list control multi-select on and height "2";
     * setItem(null) there leaves Item null.
     */
    public Control(int type)
    {
        _type = type;
        multi_selection = false;
        intialSelected = null;
        intialSel = null;
        count = null;
        charWidthText = null;
        maxCharText = null;
        charWidthPswd = null;
        maxCharPswd = null;
        charWidthRO = null;
        rows = 0;
        cols = 0;
        if (type == TYPE_LIST)
        {
            setItem(null);    
            setMultiSelect(true);
            setListHeight("2");
        }
    }
    /**
     * Each value lands only if the type accepts it: read-only keeps the width but drops the
     * maximum, and types other than text, password and read-only drop both.
     */
    public Control(int type, String charwidth, String maxchar)
    {
        this(type);
        setCharWidth(charwidth);
        setMaxChar(maxchar);
    } 
    /**
     * For a text area both values are stored; for any other type rows becomes the list height as a
     * string and cols is dropped, e.g. (TYPE_LIST, 5, 3) gives height "5" and cols 0.
     */
    Control(int type, int rows, int cols)
    {
        this(type);
        setRows(rows);
        setCols(cols);
    }
    
    /**
     * Runs after this(type), so these arguments override the list defaults of multi-select true
     * and height "2".
     */
    Control(int type, Object[][] itemList, boolean multiSelect, String listHeight)
    {
        this(type);
        setItem(itemList);    
        setMultiSelect(multiSelect);
        setListHeight(listHeight);
    }
    
    /**
     * Only copies the items, so a list-type control keeps the defaults of multi-select true and
     * height "2".
     */
    Control(int type, Object[][] itemList)
    {
        this(type);
        initItems(itemList);            
    }
    /**
     * Clears Item first, so a null argument leaves no table. Every row must have at least two
     * entries, or an ArrayIndexOutOfBoundsException is thrown. The new array holds the same
     * element objects.
     */
    private void initItems(Object[][] itemList)
    {
    	Item = null;
        if (itemList != null)
        {
        	Item = new Object[itemList.length][2];
            for(int i = 0; i < itemList.length; i++)
            {
                for(int j = 0; j < 2; j++) {
                	Item[i][j] = itemList[i][j];
                }
            } 
        }
    }

    /**
     * The height is stored as given, with no parsing or range check.
     */
    public void setListHeight(String rows1)
    {
       this.listRow = rows1;
    }
    
    public String getListHeight()
    {        
        return listRow;
    }


    public void setMultiSelect(boolean selection)
    {
        this.multi_selection = selection;
    }
    
    public boolean getmulti_selection()
    {
       return multi_selection;
    }

    /**
     * Chooses the field by type; for any other type the value is discarded without error.
     */
    public void setCharWidth(String charwidth)
    {
        if (_type == TYPE_TEXT) {
        	this.charWidthText = charwidth;
        }
        else if (_type == TYPE_PASSWORD)
            charWidthPswd = charwidth;
        else if (_type == TYPE_READ_ONLY)
            charWidthRO = charwidth;
    }
   
    /**
     * Returns null for a text, read-only or password control whose width was never set, and "" for
     * any other type.
     */
    public String getCharWidth() {
    	if (_type == TYPE_TEXT) 
    		return charWidthText;
    	else if (_type == TYPE_READ_ONLY)
            return charWidthRO;
    	else if (_type == TYPE_PASSWORD)
        	return charWidthPswd;
    	else 
    		return "";
    }

    public String getCharWidthPswd()
    {
        return charWidthPswd;
    }
   
    public String getCharWidthReadOnly()
    {
        return charWidthRO;
    }

    /**
     * Read-only controls have no maximum length, so a value passed for them is dropped.
     */
    public void setMaxChar(String maxchar)
    {
        if (_type == TYPE_TEXT) {
        	this.maxCharText = maxchar;
        }
        else if (_type == TYPE_PASSWORD) {
        	maxCharPswd = maxchar;
        }
    }
    
    public String getMaxChar()
    {
    	if (_type == TYPE_PASSWORD){ 
    		return maxCharPswd;
    	}
    	else if (_type == TYPE_TEXT){
   		   return maxCharText;
    	}
    	else 
    		return "";
    }
    public String getMaxCharPswd()
    {
      return maxCharPswd;
    }
    public String getROWS()
    {
        return "" + rows;
    }
    /**
     * Values for any type other than a text area, not just lists, are sent to the list height,
     * e.g. setRows(4) on a combo gives getListHeight() "4".
     */
    public void setRows(int rows1)
    {
        if (_type == TYPE_TEXTAREA) {
        	this.rows = rows1;
        }
        else 
        	setListHeight(Integer.toString(rows1)); 
    }
 
    public String getCOLS()
    {
        return ""+cols;
    }
	/**
	 * Columns apply only to text areas; for every other type the value is dropped.
	 */
	public void setCols(int cols1) {
		if (_type == TYPE_TEXTAREA) {
			this.cols = cols1;
		}
	}	

	public Object[][] getItem()
    {
        return Item;     
    }
   
    /**
     * A null argument is ignored and the current table is kept, whereas initItems(null) would
     * clear it. Both branches end in initItems, which builds a fresh two-column copy.
     */
    public void setItem(Object[][] Item)
    {
       if (Item != null) {
    	   if (_type==TYPE_LIST) {
    		   this.Item = new Object[Item.length][2];
    		   initItems(Item);
    	    } else {
    		   initItems(Item);
    	    }
       }
    }

    public String getcount() {
        return count;
    }

    public String getintialSelected() {
         return intialSelected;
     }
    /**
     * Returns the public array itself, so changes a caller makes to it show up here.
     */
    public String[] getintialSel() {
        return intialSel;
   } 
    
    public int getType()
    {
        return _type;
    }
    public String getTypeName()
    {
        return getTypeName(_type);
    }
    /**
     * Builds a new catalog for the given locale on each call instead of using the class-level one.
     * Any code outside 0 to 10 falls back to the default-control message.
     */
    public static String getLocalizedTypeName(int type, Locale locale)
    {
      MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings", locale);
      switch(type) 
      {
        case TYPE_DEFAULT :
          return msgCat.getMsg("control.default.text");
            
        case TYPE_CALENDAR :
          return msgCat.getMsg("control.calendar.text");
            
        case TYPE_HIDDEN :
          return msgCat.getMsg("control.hidden.text");
            
        case TYPE_TEXT :
          return msgCat.getMsg("control.text.text");
          
        case TYPE_PASSWORD :
          return msgCat.getMsg("control.password.text");
          
        case TYPE_READ_ONLY :
          return msgCat.getMsg("control.readOnly.text");
          
        case TYPE_RADIO :
          return msgCat.getMsg("control.radio.text");      
          
        case TYPE_CHECK :
          return msgCat.getMsg("control.check.text");
          
        case TYPE_COMBO :
          return msgCat.getMsg("control.combo.text");
          
        case TYPE_LIST :
          return msgCat.getMsg("control.list.text");      
          
        case TYPE_TEXTAREA :
          return msgCat.getMsg("control.textArea.text");
      }

      return msgCat.getMsg("control.default.text");
    }
      
    /**
     * Looks up the name for this instance's type code through the static version above.
     */
    public String getLocalizedTypeName(Locale locale)
    {
      return getLocalizedTypeName(_type,locale);
    }
    /**
     * Fixed English labels, independent of locale; any code outside 0 to 10 gives "Default", e.g.
     * getTypeName(42).
     */
    public static String getTypeName(int type)
    {
        switch(type) { 
            case TYPE_DEFAULT :
                return "Default";
            case TYPE_CALENDAR :
                return "Calendar";
            case TYPE_HIDDEN :
                return "Hidden";
            case TYPE_TEXT :
                return "Text Field";
            case TYPE_PASSWORD :
                return "Password";
            case TYPE_READ_ONLY :
                return "ReadOnly";
            case TYPE_RADIO :
                return "RadioButton";
            case TYPE_CHECK :
                return "CheckBox";
            case TYPE_COMBO :
                return "ComboBox";
            case TYPE_LIST :
                return "ListBox";   
            case TYPE_TEXTAREA :
                return "Text Area";
        }

        return "Default";
    }
    
    /**
     * Each of these predicates compares the stored code against a single type constant; exactly
     * one of them is true for a valid code.
     */
    public boolean getTEXT_TYPE()
    {
        return _type == TYPE_TEXT;
    }

    public boolean getTEXTAREA_TYPE()
    {
        return _type == TYPE_TEXTAREA;
    }
    
    public boolean getRADIO_TYPE()
    {
        return _type == TYPE_RADIO;
    }
    
    public boolean getCHECK_TYPE()
    {
        return _type == TYPE_CHECK;
    }

    public boolean getLIST_TYPE()
    {
        return _type == TYPE_LIST;
    }   

    public boolean getCOMBO_TYPE()
    {
        return _type == TYPE_COMBO;
    }    
    
    public boolean getCALENDAR_TYPE()
    {
        return _type == TYPE_CALENDAR ;
    }
    
    public boolean getDEFAULT_TYPE()
    {
        return _type == TYPE_DEFAULT;
    }
    
    public boolean getpass()
    {
        return _type == TYPE_PASSWORD;
    }

    public boolean getreadonly()
    {
        return _type == TYPE_READ_ONLY;
    }
    public boolean gethidden()
    {
        return _type == TYPE_HIDDEN;
    }
    
    /**
     * Static defaults are shared by all instances and callers; setters replace them without
     * validation, and the change applies class-wide at once.
     */
    public static String getDefaultTextCharWidth()
    {
      return defTextCharWidth;
    }
    public static String getDefaultTextMaxChar()
    {
      return defTextMaxChar;       
    }

    public static void setDefaultTextCharWidth(String die)
    {
      defTextCharWidth = die;
    }
    public static void setDefaultTextMaxChar(String die)
    {
      defTextMaxChar = die;     
    }

    /**
     * The text-area defaults start at 2 rows and 4 columns; constructors do not apply them, and
     * the instance row and column values still start at 0.
     */
    public static int getDefaultTARow(){
            return defTARow;
    }	
    public static int getDefaultTACol(){
            return defTACol;
     }	
    public static  void setDefaultTARow(int defTARowVal){
             defTARow = defTARowVal;
    }	
    public static void setDefaultTACol(int defTAColVal){
             defTACol = defTAColVal;
     }	
    /**
     * Password defaults are kept apart from the text-field defaults, so changing one pair leaves
     * the other unchanged.
     */
    public static String getDefaultPswdMaxChar()
    {
      return defPswdMaxChar;
    }
    public static String getDefaultPswdCharWidth()
    {
       return defPswdCharWidth;
    }

    public static void setDefaultPswdMaxChar(String die)
    {
      defPswdMaxChar = die;
    }
    public static void setDefaultPswdCharWidth(String die)
    {
      defPswdCharWidth = die;
    }
    /**
     * The read-only default covers only width, since read-only controls keep no maximum length.
     */
    public static String getDefaultROCharWidth(){
      return defROCharWidth;
    }
    public static void setDefaultROCharWidth(String die){
        defROCharWidth = die;
    }

}
