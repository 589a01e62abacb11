package com.belnonex.iflow.model.wfadaptercore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocType;

import java.util.StringTokenizer;

/**
 * This class represents a document type.
 */
public class DocTypeImpl implements DocType
{

    /**
     * This checks if the given objects are equal
     * @param object to be compared with.
     */
    public boolean equals(Object object)
    {
        // Equality depends only on the name, so extensions and handler are ignored. _name must not
        // be null here.
        boolean isEqual = false;

        if((object != null) && (object instanceof DocTypeImpl))
        {
            DocTypeImpl other = (DocTypeImpl)object;

            isEqual = _name.equals(other._name);
        }

        return isEqual;
    }

    /**
     * Override the Object.hashCode() method, consistent with equals.
     */
    public int hashCode()
    {
        return (_name == null) ? 0 : _name.hashCode();
    }

    /**
     * This gets the name of the document type.
     * @return The name of the document type
     */
    public String getName()
    {
        Log.println(2, "DocTypeImpl.getName");
        return _name;
    }

    /**
     * Override the Object.toString() method.
     */
    public String toString()
    {
        Log.println(2, "DocTypeImpl.toString");
        return _name;
    }

    /**
     * This gets the name of the datatype handler for the document type.
     * @return The name of the datatype handler.
     */
    public String getHandler()
    {
        Log.println(2, "DocTypeImpl.getHandler");
        return _handler;
    }

    /**
     * This gets the list of extensions of the doctype.
     * @return The list of document type extensions.
     */
    public String getExtList()
    {
        Log.println(2, "DocTypeImpl.getExtList");
        return _extList;
    }

    /**
     * This checks if a document type includes the given file extension.
     * @param ext
     * @return true if the document type contains the given file extension, false otherwise
     */
    public boolean includesExt(String ext)
    {
        Log.println(2, "DocTypeImpl.includesExt(" + ext + "): Started");

        // A null extension never matches.
        if(ext == null)
        {
            Log.println(2, "DocTypeImpl.includesExt(): Completed");
            return false;
        }
        // An empty extension list matches only an empty extension string.
        if(_extList.length() == 0)
        {
            if(_extList.equals(ext))
            {
                Log.println(2, "DocTypeImpl.includesExt(): Completed");
                return true;
            }
            else
            {
                Log.println(2, "DocTypeImpl.includesExt(): Completed");
                return false;
            }
        }
        // Tokens are split on commas, trimmed and compared ignoring case. For example, the list
        // "doc, txt" matches "TXT".
        StringTokenizer listExt = new StringTokenizer(_extList,",");

        String tempExt = null;

        // extensions are matched case insensitively
        while (listExt.hasMoreTokens())
        {
            String temp = listExt.nextToken();
            if(temp.length()>0)
            {
                tempExt = temp.trim();
                if (tempExt.equalsIgnoreCase(ext))
                {
                    Log.println(2, "DocTypeImpl.includesExt(): Completed");
                    return true;
                }
            }
        }
        Log.println(2, "DocTypeImpl.includesExt(): Completed");
        return false;
    }

    /**
     * Creates a doctype object
     * @param name name of the document type.
     * @param extList List of file extensions.
     * @param handler data type handler for the document type.
     */
    public DocTypeImpl(
        String name,
        String extList,
        String handler)
    {
        Log.println(2, "DocTypeImpl.includesExt(" + name + ", " + extList + ", " + handler + "): Inside Constructor");
        _name = name;
        // extensions are stored in lower case
        if(extList.length() != 0)
        {
            _extList = extList.toLowerCase();
        }
        else
        {
            _extList = extList;
        }
        _handler = handler;
    }

    /**
     * Member variables
     */

    // Name of the document type.
    private String _name;

    // List of extensions
    private String _extList;

    // Handler data type.
    private String _handler;
}
