/*
 * Converts typed attribute values between locale-formatted text and a locale-independent stored
 * form, keyed by the type names BIGDECIMAL, BOOLEAN, DATE, FLOAT, INTEGER, LONG, STRING and XML.
 * formatValueForSave parses locale text and writes English-style numbers or millisecond dates. The
 * String overload of formatValueForVisualization parses stored text into a typed object and passes
 * it to the Object overload, which formats it for the locale. Both String-to-String methods return
 * input that does not parse unchanged. Type names match in any case in the formatters, but exactly
 * in isValidValue's XML check and in getDefaultValue.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.model.util.Log;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

public class LocaleUtil
{
   /**
    * Formats a value according to the locale for saving the value to the database.
    */

   public static String formatValueForSave(String dataType, String value, Locale locale)
   {
      // Starting from the input means an unknown type, or input that fails to parse fully, is
      // returned as given.
      String retValue = value;

      //
      // Bigdecimal
      //

      if ("BIGDECIMAL".equalsIgnoreCase(dataType))
      {
         // setParseBigDecimal makes the parse return a BigDecimal, so the digits are not rounded
         // through a double.
         NumberFormat nFormat = DecimalFormat.getInstance(locale);
         ((DecimalFormat) nFormat).setParseBigDecimal(true);
         // The position shows how far parsing got: "12abc" parses to 12 but stops at index 2, so
         // the check below keeps the input as typed.
         ParsePosition pos = new ParsePosition(0);
         Number localNumber = nFormat.parse(value, pos);

         // This Locale needs to be set so that the grouping separator and decimal separator will not be influenced

         nFormat = DecimalFormat.getInstance(Locale.ENGLISH);
         // Grouping off keeps the stored form free of separators, e.g. 1234567.5 becomes
         // "1234567.50" rather than "1,234,567.50".
         nFormat.setGroupingUsed(false);
         nFormat.setMinimumFractionDigits(2);

         // Add more fractional digits if more than 2 were entered

         int fractionExponentDigits = retValue.length() - retValue.indexOf(".") - 1;

         // The count is the characters after the first '.' in the raw input, e.g. "1234.5678"
         // gives 4. With no '.', indexOf returns -1 and the whole length counts: German "1,5"
         // gives 3, parses to 1.5 and is stored as "1.50".
         if (fractionExponentDigits > 2)
            nFormat.setMaximumFractionDigits(fractionExponentDigits);

         // Format to English number for the database.

         if ((localNumber != null) && (pos.getIndex() == value.length()))
            retValue = nFormat.format(new BigDecimal(localNumber.toString()));
      }

      //
      // Boolean
      //

      else if ("BOOLEAN".equalsIgnoreCase(dataType))
      {
         retValue = value;
      }

      //
      // Date
      //

      else if ("DATE".equalsIgnoreCase(dataType))
      {
         Date date = null;

         // The MEDIUM date-time text must fill the whole value; otherwise the millisecond fallback
         // below is tried.
         DateFormat dFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
         ParsePosition pos = new ParsePosition(0);
         date = dFormat.parse(value, pos);

         // If the value was not parsed completely using the locale, try it as milliseconds

         if ((date == null) || (pos.getIndex() != value.length()))
         {
            // Attempt to parse as a long timestamp

            try
            {
                // A value already stored as milliseconds, such as "86400000", takes this path and
                // is written back unchanged.
                long longDate = Long.parseLong(value);
                date = new Date(longDate);
            }
            catch (NumberFormatException e) { }
         }

         // Format to milliseconds for the database.

         if (date != null)
            retValue = Long.toString(date.getTime());
      }

      //
      // Float
      //

      else if ("FLOAT".equalsIgnoreCase(dataType))
      {
         // Float.toString gives the stored form: German "1,5" becomes "1.5", while a large value
         // like 1e10 comes out as "1.0E10".
         NumberFormat nFormat = DecimalFormat.getInstance(locale);
         ParsePosition pos = new ParsePosition(0);
         Number localNumber = nFormat.parse(value, pos);

         // Format to English number for the database.

         if ((localNumber != null) && (pos.getIndex() == value.length()))
            retValue = Float.toString(localNumber.floatValue());
      }

      //
      // Integer
      //

      else if ("INTEGER".equalsIgnoreCase(dataType))
      {
         NumberFormat nFormat = NumberFormat.getInstance(locale);
         ParsePosition pos = new ParsePosition(0);
         // Integer-only parsing stops at the decimal separator, so "12.5" ends at index 2, fails
         // the full-length check and is kept as typed; English "1,234" becomes "1234".
         nFormat.setParseIntegerOnly(true);
         Number localNumber = nFormat.parse(value, pos);

         // Format to English number for the database.

         if ((localNumber != null) && (pos.getIndex() == value.length()))
            retValue = Integer.toString(localNumber.intValue());
      }

      //
      // Long
      //

      else if ("LONG".equalsIgnoreCase(dataType))
      {
         NumberFormat nFormat = NumberFormat.getInstance(locale);
         ParsePosition pos = new ParsePosition(0);
         // Same rules as INTEGER, but the result is converted with longValue.
         nFormat.setParseIntegerOnly(true);
         Number localNumber = nFormat.parse(value, pos);

         // Format to English number for the database.

         if ((localNumber != null) && (pos.getIndex() == value.length()))
            retValue = Long.toString(localNumber.longValue());
      }

      //
      // String
      //

      else if ("STRING".equalsIgnoreCase(dataType))
      {
         retValue = value; // this is a string
      }

      //
      // XML - left unchanged
      //

      else if ("XML".equalsIgnoreCase(dataType))
      {
      }

      return retValue;
   }


   public static String formatValueForVisualization(String dataType, String value, Locale locale)
   {
      // Reverse of formatValueForSave: the stored text is parsed into the type's object and
      // formatted by the Object overload.
      String retValue = value;

      //
      // Bigdecimal
      //

      if ("BIGDECIMAL".equalsIgnoreCase(dataType))
      {
         try
         {
            // Accepts the plain or exponent English form that formatValueForSave writes, e.g.
            // "1234.50"; anything else stays as given.
            BigDecimal bd = new BigDecimal(value);
            retValue = formatValueForVisualization(dataType, bd, locale);
         }
         catch (NumberFormatException e) { }
      }

      //
      // Boolean
      //

      else if ("BOOLEAN".equalsIgnoreCase(dataType))
      {
         // Only "true", in any case, gives true; every other string, null included, is shown as
         // "false".
         Boolean bool = new Boolean(value);
         retValue = formatValueForVisualization(dataType, bool, locale);
      }

      //
      // Date
      //

      else if ("DATE".equalsIgnoreCase(dataType))
      {
         Date date = null;

         // Attempt to parse with the client locale

         try
         {
            DateFormat dFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
            // Unlike the save path, parse(String) accepts a value that merely starts with a valid
            // date and throws only when nothing parses; a stored millisecond string is not a
            // MEDIUM date, so it takes the fallback.
            date = dFormat.parse(value);
         }
         catch (ParseException e)
         {
            // Attempt to parse as a long timestamp

            try
            {
               long longDate = Long.parseLong(value);
               date = new Date(longDate);
            }
            catch (NumberFormatException x) { }
         }

         if (date != null)
            retValue = formatValueForVisualization(dataType, date, locale);
      }

      //
      // Float
      //

      else if ("FLOAT".equalsIgnoreCase(dataType))
      {
         try
         {
            // Stored floats are in Float.toString form, which parseFloat reads back; anything
            // unparseable stays as given.
            float f = Float.parseFloat(value);
            retValue = formatValueForVisualization(dataType, new Float(f), locale);
         }
         catch (NumberFormatException e) { }
      }

      //
      // Integer
      //

      else if ("INTEGER".equalsIgnoreCase(dataType))
      {
         try
         {
            // A value outside the int range, or one with a fraction, fails here and is shown
            // unchanged.
            int i = Integer.parseInt(value);
            retValue = formatValueForVisualization(dataType, new Integer(i), locale);
         }
         catch (NumberFormatException e) { }
      }

      //
      // Long
      //

      else if ("LONG".equalsIgnoreCase(dataType))
      {
         try
         {
            long l = Long.parseLong(value);
            retValue = formatValueForVisualization(dataType, new Long(l), locale);
         }
         catch (NumberFormatException e) { }
      }

      //
      // String
      //

      else if ("STRING".equalsIgnoreCase(dataType))
      {
         retValue = value; // this is a string
      }

      //
      // XML - left unchanged
      //

      else if ("XML".equalsIgnoreCase(dataType))
      {
      }

      return retValue;
   }


   /**
    * Formats a value according to the locale for visualization.
    */

   public static String formatValueForVisualization(String dataType, Object value, Locale locale)
   {
      // Null gives an empty string for every type.
      if (value == null)
         return "";

      // This default is what XML and any unknown type return.
      String retValue = value.toString(); // default

      //
      // Bigdecimal
      //

      if ("BIGDECIMAL".equalsIgnoreCase(dataType))
      {
         try
         {
            // Only NumberFormatException is caught, here and in the branches below, so value must
            // be the class matching dataType; any other class throws ClassCastException to the
            // caller.
            BigDecimal bd = (BigDecimal)value;
            retValue = bd.toPlainString();
            NumberFormat nf = DecimalFormat.getInstance(locale);
            nf.setMinimumFractionDigits(2);
            // The maximum equals the digits after the '.' in toPlainString: 1234.567 allows 3. Without
            // a '.' it is the whole length, so 1234 allows 4 and shows "1,234.00" in English.
            nf.setMaximumFractionDigits(retValue.length()-retValue.indexOf(".")-1);
            retValue = nf.format(bd);
         }
         catch (NumberFormatException e) { }
      }

      //
      // Boolean
      //

      else if ("BOOLEAN".equalsIgnoreCase(dataType))
      {
         // The locale is not applied, so the text is always "true" or "false".
         Boolean bool = (Boolean)value;
         retValue = bool.toString();
      }

      //
      // Date
      //

      else if ("DATE".equalsIgnoreCase(dataType))
      {
         Date date = (Date)value;

         // Uses the same MEDIUM date-time pattern that formatValueForSave parses, so the text
         // shown can be saved back.
         if (date != null)
            retValue = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(date);
      }

      //
      // Float
      //

      else if ("FLOAT".equalsIgnoreCase(dataType))
      {
         try
         {
            float f = ((Float)value).floatValue();
            NumberFormat nf = DecimalFormat.getInstance(locale);

            // Use the number of fractional digits of the float as maximum

            String floatString = new BigDecimal(Float.toString(f)).toPlainString();
            // Digits are counted on the plain decimal form of the float: 1.25f gives "1.25" and a
            // maximum of 2, while 1e10f gives "10000000000", which has no '.', so the maximum is
            // 11 and English output is "10,000,000,000.0".
            nf.setMaximumFractionDigits(floatString.length()-floatString.indexOf(".")-1);
            nf.setMinimumFractionDigits(1); // always show at least 1 fractional digit

            retValue = nf.format(f);
         }
         catch (NumberFormatException e) { }
      }

      //
      // Integer
      //

      else if ("INTEGER".equalsIgnoreCase(dataType))
      {
         try
         {
            int i = ((Integer)value).intValue();
            NumberFormat nf = NumberFormat.getInstance(locale);
            // Uses the locale's grouping, e.g. 1234567 shows as "1,234,567" in English and
            // "1.234.567" in German.
            retValue = nf.format(i);
         }
         catch (NumberFormatException e) { }
      }

      //
      // Long
      //

      else if ("LONG".equalsIgnoreCase(dataType))
      {
         try
         {
            long l = ((Long)value).longValue();
            NumberFormat nf = NumberFormat.getInstance(locale);
            retValue = nf.format(l);
         }
         catch (NumberFormatException e) { }
      }

      //
      // String
      //

      else if ("STRING".equalsIgnoreCase(dataType))
      {
         retValue = (String)value;
      }

      //
      // XML - left unchanged
      //

      else if ("XML".equalsIgnoreCase(dataType))
      {
      }

      return retValue;
   }


   public static boolean isValidValue(String dataType, String value, Locale locale)
   {
      // Exact, case-sensitive match: only "XML" skips validation, while "xml" goes to
      // Utils.isValidUDAValue.
      if (dataType.equals("XML")) // special case
         return true;

      boolean isValid = Utils.isValidUDAValue(dataType, value, locale);

      // An invalid value is logged at level 0, and false is still returned to the caller.
      if (!isValid)
         Log.println(0, "LocaleUtil.isValidValue: value '" + value + "' is invalid for UDA data type '" + dataType + "'");

      return isValid;
   }


   public static Object getDefaultValue(String type)
   {
      // Type names must match exactly in upper case, and anything else returns null; DATE defaults
      // to the time of the call.
      if (type.equals("BOOLEAN"))
         return new Boolean(false);
      else if (type.equals("INTEGER"))
         return new Integer(0);
      else if (type.equals("FLOAT"))
         return new Float(0);
      else if (type.equals("STRING"))
         return "";
      else if (type.equals("LONG"))
         return new Long(0);
      else if (type.equals("BIGDECIMAL"))
         return new java.math.BigDecimal(0);
      else if (type.equals("DATE"))
         return new Date();
      else if (type.equals("XML"))
      {
         try
         {
            // XML defaults to the serialized form of the document DOMUtils.createDocument("body")
            // builds, or to "" when either call throws.
            return DOMUtils.convertDomToString(DOMUtils.createDocument("body"));
         }
         catch (Exception e)
         {
            return "";
         }
      }

      return null;
   }
}
