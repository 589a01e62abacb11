package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.IflowException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Util
{

	private static DebugLog dLog = new DebugLog("Util");

	/**
	 * Converts a{@link java.lang.Exception} to a human readable string.
	 * 
	 * @param e
	 *            being the {@link Exception} to stringify
	 * @return String
	 */
	public static String stringify(Exception e)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The whole stack trace is captured, including any cause chain, not just the message.
		e.printStackTrace(pw);
		String result = sw.getBuffer().toString();
		if (pw != null)
		{
			pw.close();
		}
		return result;
	}

	/**
	 * Converts a{@link java.lang.Exception} to a human readable string.
	 * 
	 * @param comment
	 *            being the comment describing the exception
	 * @param e
	 *            being the {@link Exception} to stringify
	 * @return String
	 */
	public static String stringify(String comment, Exception e)
	{
		StringBuffer sb = new StringBuffer();
		// The comment goes on its own line, ahead of the trace.
		sb.append(comment).append('\n');
		sb.append(stringify(e));
		return sb.toString();
	}

	/**
	 * Converts a <code>String</code> to array based on comma.
	 * 
	 * @param str
	 *            being the string to convert
	 * @return <code>String[]</code> containing all elements. If
	 *         <code>String</code> is null or empty an empty array is returned
	 */
	public static String[] convertToStringArray(String str)
	{
		if (str != null && str.trim().length() > 0)
		{
			// Elements are not trimmed, and split drops trailing empties but keeps leading ones.
			// For example, ",a, b," gives ["", "a", " b"]. A whitespace-only string gives an empty
			// array.
			return str.split(",");
		}
		return new String[0];
	}

	/**
	 * Converts a <code>String[]</code> to comma limited <code>String</code>. Empty elements will be removed.
	 * 
	 * @param strArray
	 *            containing all values
	 * @return <code>String</code> A comma limited string of the elements. Will return empty string if null or no elements
	 *         submitted
	 */
	public static String convertToCommaString(String[] strArray)
	{
		// Elements are trimmed, and null or blank ones are dropped. For example, {" a", null, "",
		// "b "} gives "a,b".
		if (strArray != null && strArray.length > 0)
		{
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < strArray.length; i++)
			{
				if (strArray[i] != null)
				{
					String s = strArray[i].trim();
					if (s.length() > 0)
					{
						if (buffer.length() > 0)
						{
							buffer.append(",");
						}
						buffer.append(s);
					}
				}
			}
			return buffer.toString();
		}
		return new String();
	}

	/**
	 * Helper to ensure validity of filename
	 * 
	 * @param fileName
	 * @return the file name with invalid characters replaced by underscores
	 */
	public static String validateFileName(String fileName)
	{
		// Null or blank names are returned unchanged, not replaced.
		if (fileName == null || fileName.trim().length() == 0)
			return fileName;

		// ensure that filename does not contain offending characters, replacing
		// with underscores
		final char[] invalidChars = { '\\', '/', ':', '*', '?', '"', '<', '>', '!' };

		// Each listed character becomes an underscore. For example, "a/b:c?" becomes "a_b_c_".
		for (int i = 0; i < invalidChars.length; i++)
			fileName = fileName.replace(invalidChars[i], '_');

		return fileName;
	}

	/**
	 * Assure that the string s is no longer than len, and none of its Unicode
	 * surrogates have lost their match.
	 * 
	 * @param s
	 *            the string to be returned
	 * @param len
	 *            the maximum length
	 * @return a String no longer than len, with no mismatched Unicode surrogates
	 */
	public static String assureLength(String s, int len)
	{
		// Base case, the most common one
		if (s.length() <= len)
			return s;

		// For the edge cases, we need to check
		final char ch = s.charAt(len - 1);
		// A char in 0xD800 to 0xDBFF at position len-1 is a high surrogate whose partner would be
		// cut off, so it is dropped as well. For example, with len 3 and "ab" followed by a pair,
		// the result is "ab". len must be at least 1 whenever s is longer.
		if ((ch < 0xd800) || (ch >= 0xdc00))
			return s.substring(0, len);

		// We have lost a surrogate
		return s.substring(0, len - 1);
	}

	/**
	 * Takes an object and sends it through serialise/deserialise to copy whole object tree.
	 * 
	 * @param objectTree
	 *            {@link Object} tree to deep copy
	 * @return {@link Object} reference to the deep copy of the input object
	 */
	public static Object deepCopy(Object objectTree) throws IOException, ClassNotFoundException
	{
		ByteArrayOutputStream outStore = new ByteArrayOutputStream();
		// Every object in the tree must be Serializable, or writeObject throws
		// NotSerializableException.
		ObjectOutputStream out = new ObjectOutputStream(outStore);
		out.writeObject(objectTree);

		ByteArrayInputStream inStore = new ByteArrayInputStream(outStore.toByteArray());
		ObjectInputStream in = new ObjectInputStream(inStore);
		Object result = in.readObject();
		try
		{
			// Streams are closed only after the copy succeeds. Close failures are logged, never
			// thrown.
			if (out != null)
				out.close();
		} catch (IOException e)
		{
			dLog.prn(3, 18449, e);
		}
		try
		{
			if (in != null)
				in.close();
		} catch (IOException e)
		{
			dLog.prn(3, 18431, e);
		}

		return result;
	}

	/**
	 * Accepts a text string and returns the encrypted form of that string.
	 * 
	 * 
	 * @param text
	 *            The text data to encrypt.
	 * @return The encrypted data.
	 * @throws Exception
	 * 
	 */
	public static String encryptText(String text) throws Exception
	{
		String encryptedText = null;
		try
		{
			// The scheme and key come from the shared system environment, so all callers encrypt
			// the same way. Any failure is rethrown as IflowException.
			TextEncrypter tEncrypter = new TextEncrypter(BaseSystemEnvironment.vEncryptionScheme,
														 BaseSystemEnvironment.vEncryptionKey);
			encryptedText = tEncrypter.encrypt(text);
		} catch (Exception ex)
		{
			throw new IflowException(14366, ex);
		}

		return encryptedText;
	}

	/**
	 * Removes all duplicate elements (ignoring case) from original array and preserves first occurrence of element in
	 * the original order of the original array.<br>
	 * Example,<br>
	 * 
	 * <pre>
	 * original array:     x, y, z, Sat, Sun, y, x, z, Sat, Sun, x, y, z, Sat, Sun
	 * cleaned array:     x, y, z, Sat, Sun
	 * </pre>
	 * 
	 * @param strArr
	 *            original array of Strings
	 * @return cleaned array of Strings
	 */
	public static String[] removeDuplicateElements(String[] strArr)
	{
		//if array is null return null;
		if (strArr == null)
			return null;

		//Use an insertion-ordered map to filter out the repeated elements
		Map uniqueMap = new LinkedHashMap();
		for (int i = 0; i < strArr.length; i++)
		{
			// Matching uses the default locale's lower case, and the first spelling seen is kept.
			// For example, {"Sat", "SAT"} gives {"Sat"}. A null element throws
			// NullPointerException.
			String strLowerCase = strArr[i].toLowerCase();
			if (!uniqueMap.containsKey(strLowerCase))
				uniqueMap.put(strLowerCase, strArr[i]);
		}

		//Make an array of the unique values
		Collection uniqueList = uniqueMap.values();
		return (String[])uniqueList.toArray(new String[uniqueList.size()]);
	}

	/**
	 * Return true if the trigger is currently active for the given plan state and type.
	 * 
	 * @param triggerState
	 * @param triggerType
	 * @param planState
	 * @return true if the trigger is active, false otherwise
	 */
	public static final boolean isTriggerActive(final int triggerState, final int triggerType, final int planState)
	{
		boolean isActive = false;

		// triggers of a plan in state 4 are never active
		if (planState == 4)
			return isActive;
		
		// Trigger state 1 is active in every plan state except 4, unless the trigger type is 0 and
		// the plan state is 2 or 3.
		if (triggerState == 1)
		{
			isActive = true;

			if (triggerType == 0 && (planState == 3 || planState == 2))
				isActive = false;
		} 
		else if (triggerState == 2)
		{
			isActive = false;
		} 
		else
		{
			// For states other than 1 and 2, type 0 is active only in plan state 1, and type 1 in
			// plan states 1, 2 and 3. Any other type is never active.
			if (triggerType == 0)
			{
				if (planState == 1)
				{
					isActive = true;
				}
			} 
			else
			{
				if (triggerType == 1 && (planState == 1 || planState == 3 || planState == 2))
				{
					isActive = true;
				}
			}
		}
		return isActive;
	}
}
