package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * A helper class that converts local path names to universal path
 * names (dms://) and vice versa.
 */

public class UniversalPathConverter {

	private static DebugLog dLog = new DebugLog("UniversalPathConverter"); // $JL-SYNC$
	
    private UniversalPathConverter() {
    }

    /**
     * Is used to convert the given path to dms:// format based on the local-universal
     * mapping provided.
     *
     * @param localPath - Path in the local directory format.
     * @param pathMappings - An array of mappings of local directories to
     * universal names and are of the format:
     * {"C:/Local Path", "<serverURL>Path@<swimLaneID>"}.
     * "<serverURL>" part is the Server URL format whereas "Path@<swimLaneID>"
     * is the virtual directory as seen on the web desktop.
     *
     * @return - Returns the universal path after convertion, so that the
     * generated RootedName refers to the same resource
     */
	public static String localToUniversal(String localPath, String[][] pathMappings) throws UnsupportedEncodingException
	{
		String newLocalPath = "", localRoot = "", universalRoot = "";
		int i = 0;

		// A null or blank path, or null mappings, returns the input unchanged.
		if(pathMappings == null || localPath == null || "".equals(localPath.trim())) // $JL-EMPTY_STRING$
			return localPath;

		//Convert all the backslashes to forward slashes
		newLocalPath = changeBkSlashToFwd(localPath);

		//Convert all the backslashes to forward slashes
		for(i = 0; i < pathMappings.length; i++)
		{
			// The caller's array is modified in place. Local roots are trimmed, use forward
			// slashes and end with "/". A null root becomes "/".
			pathMappings[i][0] = UniversalPathConverter.changeBkSlashToFwd(pathMappings[i][0]);
			if(!pathMappings[i][0].endsWith("/")) // $JL-TO_CONSTANT$
				pathMappings[i][0] += "/"; // $JL-TO_CONSTANT$
		}

		//sort the pathMappings array
		//This has to be done so that the path with maximum length is checked first
		pathMappings = sort2DPathArray(pathMappings);

		//Search mapping array so that we get only one mapping for the given path
		for(i = 0; i < pathMappings.length; i++)
		{
			boolean convert = false;
			localRoot = pathMappings[i][0];

			// Case is significant only when another row has the same root ignoring case. That is
			// the only way two such rows can be told apart.
			if(sameRootExists(localRoot, pathMappings, i))
			{
				/*
				 * Since the same local root exists, we need a case-sensitive check
				 * to make sure we get the correct prefix
				 */
				convert = newLocalPath.startsWith(localRoot);
			}
			else
			{
				/*
				 * Since the same local root doesn't exist, we need a case-insensitive check
				 * to make sure we get the correct prefix. We do not check if this is a dms
				 * path, as we want this conversion not only for dms paths, but for all local
				 * paths.
				 */
				convert = newLocalPath.toLowerCase().startsWith(localRoot.toLowerCase());
			}

			if(convert)
			{
				//Calculate the string
				universalRoot = pathMappings[i][1];

				//Generate the remaining path
				String subPath = newLocalPath.substring(localRoot.length(), newLocalPath.length()); // $JL-I18N$

				/*
				 * Encode the subPath. This will make sure we only create valid URLs. For example
				 * if we have space as part of folder name, it has to be encoded in
				 * the universal path
				 */
				subPath = UniversalPathConverter.urlEncode(subPath);

				//Form the dms:// path and return
				return universalRoot + subPath;
			}
		}

		/*
		 * If we are here then None of the AP roots begin with "newLocalPath". So return the path without
		 * any change.
		 */
		return localPath;
	}

    /**
     * Is used to convert the given path in dms:// format
     * to the local directory format based on the local-universal
     * mapping provided.
     *
     * @param universalPath - Path in the dms:// format.
     * @param pathMappings - An array of mappings of local directories to
     * universal names and are of the format:
     * {"C:/Local Path", "<serverURL>Path@<swimLaneID>"}.
     * "<serverURL>" part is the Server URL format whereas "Path@<swimLaneID>"
     * is the virtual directory as seen on the web desktop.
     *
     * @return - Returns the Local path in the local machine as per the
     * mapping
     */
	public static String universalToLocal(String universalPath, String[][] pathMappings) throws ModelException, UnsupportedEncodingException
	{
		/*
		 * Here we are looking for a prefix for "universalPath" in pathMappings[i][0]. One of the
		 * important points here is the order in which we do the comparision. If we have a path
		 * like: dms://x@y/SharedDocuments/Folder1, we should first compare with SharedDocuments
		 * before comparing with Folder1. So we should sort the pathMappings array in descending
		 * order of length before comparing
		 */
		int i = 0;
		String universalRoot = "", localRoot = "";

		/*
		 * Check if the path is starting with dms:// or DMS://. If it doesn't, it is a local
		 * path and should be returned as it is. Both dms:// and DMS:// should be supported
		 */
		if(!universalPath.toLowerCase().startsWith("dms://")) //$JL-I18N$
			return universalPath;

		if(pathMappings != null)
		{
			//Convert all the backslashes to forward slashes
			universalPath = UniversalPathConverter.changeBkSlashToFwd(universalPath);

			for(i = 0; i < pathMappings.length; i++)
			{
				// In this method column 0 is matched against the universal path. Column 1 supplies
				// the local root and is normalised with a trailing slash in the caller's array.
				pathMappings[i][1] = UniversalPathConverter.changeBkSlashToFwd(pathMappings[i][1]);
				if(!pathMappings[i][1].endsWith("/")) // $JL-TO_CONSTANT$
					pathMappings[i][1] += "/"; // $JL-TO_CONSTANT$
			}
			
			//sort the pathMappings array
			//This has to be done so that the path with maximum length is checked first
			pathMappings = sort2DPathArray(pathMappings);

			//Search mapping array so that we get only one mapping for the given path
			for(i = 0; i < pathMappings.length; i++)
			{
				boolean convert = false;
				universalRoot = pathMappings[i][0]; // $JL-I18N$

				if(sameRootExists(universalRoot, pathMappings, i))
				{
					/*
					 * Since the same root exists, we need a case-sensitive check
					 * to make sure we get the correct prefix
					 */
					convert = universalPath.startsWith(universalRoot); // $JL-I18N$
				}
				else
				{
					/*
					 * Since the same universal root doesn't exist, we need a case-insensitive check
					 * to make sure we get the correct prefix.
					 */
					convert = universalPath.toLowerCase().startsWith(universalRoot.toLowerCase()); // $JL-I18N$
				}

				if(convert)
				{
					//Calculate the string
					localRoot = pathMappings[i][1];

					/*
					 * Now generate the remaining path. Note the difference from the
					 * local to universal case.
					 */
					String remPath = universalPath.substring(universalRoot.length(), universalPath.length()); // $JL-I18N$

					/*
					 * Decode the remPath. This reverses the URL encoding done while converting
					 * to the universal path, e.g. encoded spaces in folder names become spaces again.
					 */
					remPath = UniversalPathConverter.urlDecode(remPath);

					//Form the local path and return
					return localRoot + remPath;
				}
			}
		}

		// Reached when mappings are null or no root matches. The path is attached as the exception
		// parameter.
		ModelException me = new ModelException(18445);
		Log.println(0, "UniversalPathConverter.universalToLocal: " + me);
		me.setParam(0, universalPath);
		dLog.prnEx(me, "universalToLocal: ");
		throw me;
	}

	/*
	 * Utility method for sorting a given two dimensional array in descending order
	 */
	private static String[][] sort2DPathArray(String[][] pathMappings)
	{
		// Exchange sort in place, descending by column 0 length and taking quadratic time. Rows
		// with equal lengths may change relative order.
		int len = pathMappings.length;
		String tempLocalPath, tempUniversalPath;

		for(int i = 0; i < len - 1; i++)
		{
			for(int j = i + 1; j < len; j++)
			{
				//Swap only if the next one is greater than the current one
				if(pathMappings[j][0].length() > pathMappings[i][0].length())
				{
					tempLocalPath = pathMappings[j][0];
					tempUniversalPath = pathMappings[j][1];

					pathMappings[j][0] = pathMappings[i][0];
					pathMappings[j][1] = pathMappings[i][1];

					pathMappings[i][0] = tempLocalPath;
					pathMappings[i][1] = tempUniversalPath;
				}
			}
		}
		return pathMappings;
	}

	/*
	 * Helper method to convert back slashes(\) to forward slashes(/)
	 */
	private static String changeBkSlashToFwd(String filePath)
	{
		// Null becomes "". Surrounding whitespace is also trimmed, which affects the prefix match.
		if(filePath == null)
			return "";		// $JL-EMPTY_STRING$

		//Convert all the backslashes to forward slashes
		return filePath.replace('\\', '/').trim(); // $JL-TO_CONSTANT$ // $JL-TO_CONSTANT$
	}

	/*
	 * Checks if the name of the local root exists elsewhere in the local roots. This is to
	 * avoid cases where local roots only exist as suffixes of other local roots
	 */
	private static boolean sameRootExists(String localRoot, String[][] pathMappings, int position)
	{
		// Only column 0 is compared, ignoring case, and the row at position itself is excluded.
		for(int j = 0; j < pathMappings.length; j++)
		{
			if(j != position && localRoot.equalsIgnoreCase(pathMappings[j][0]))
				return true;
		}
		return false;
	}

	/*
	 * Utility method provided for encoding path. This will make sure only valid URLs
	 * are formed
	 */
	private static String urlEncode(String path) throws UnsupportedEncodingException
	{
		StringBuffer buf = new StringBuffer();
		// Slashes are returned as tokens and copied literally, so only segments are encoded. For
		// example "a b/c&d" becomes "a+b/c%26d", and "//" is kept.
		StringTokenizer st = new StringTokenizer(path, "/", true); // $JL-I18N$
		while (st.hasMoreTokens()) 
		{
		    String token = st.nextToken();
		    if (token.equals("/")) { // $JL-I18N$
		        buf.append(token);
		    } else {
		        buf.append(java.net.URLEncoder.encode(token, "UTF-8")); // $JL-I18N$
		    }
		}
		return buf.toString();
	}

	/*
	 * Utility method provided for decoding path. This will remove the extra URL encoding done
	 * while converting to universal path
	 */
	private static String urlDecode(String path) throws UnsupportedEncodingException
	{
		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(path, "/", true); // $JL-I18N$
		while (st.hasMoreTokens()) 
		{
		    String token = st.nextToken();
		    if (token.equals("/")) { // $JL-I18N$
		        buf.append(token);
		    } else {
		        buf.append(java.net.URLDecoder.decode(token, "UTF-8")); // $JL-I18N$
		    }
		}
		return buf.toString();
	}
}
