/*
 * Resolves the folders for web content, DMS content, engine classes and attachments. A static root
 * directory picks between two modes. When the root is null, folder names come from the DMS object.
 * Otherwise, paths are built under the root on the local file system. The single-path getters
 * return null in DMS mode and otherwise take the first entry from getDirectories.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DMS;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalDMSInfo {
    public static int WEB_TYPE = 0;
    
    public static int DMS_TYPE = 1;
    
    public static int CLASS_TYPE = 2;
    
    public static int DMS_ATTACHMENTS_TYPE = 3;
    
    private static String rootDirectory = null;
    
    public static void setRootDirectory(String rootDirectory) {
        if (rootDirectory == null) {
            LocalDMSInfo.rootDirectory = null;
        } else {
            // Backslashes become slashes and one trailing slash is dropped, so an appended "/web"
            // never yields "//". For example, " C:\iflow\ " becomes "C:/iflow".
            LocalDMSInfo.rootDirectory = rootDirectory.trim().replace('\\', '/').replaceFirst("/$","");
        }
    }
    
    public static String getRootDirectory() {
        return rootDirectory;
    }

    /**
     * In DMS mode, dms must be non-null. In local mode it is not read, so callers pass null. A
     * type matching no constant gives an empty list.
     */
    public static List getDirectories(int type, DMS dms) throws ModelException {
        if (isTraditionalDmsUsed())
            return Arrays.asList(dms.getRootFolderNames());
        else {
            List result = new ArrayList();
            if (type == WEB_TYPE)
                result.add(getRootDirectory() + "/web");
            else if (type == CLASS_TYPE)
                result.add(getEngineClassDirectory());
            else if (type == DMS_TYPE) {
                File[] dirs = new File(getRootDirectory() + "/dms").listFiles();
                // listFiles returns null when the dms folder is missing or is not a directory, and
                // the guard then leaves the list empty.
                for (int i = 0; dirs != null && i < dirs.length; i++) {
                    if (dirs[i].isDirectory())
                        result.add(dirs[i].getAbsolutePath());
                }
            }
            else if (type == DMS_ATTACHMENTS_TYPE) {
                File[] dirs = new File(getRootDirectory() + "/dms").listFiles();
                for (int i = 0; dirs != null && i < dirs.length; i++) {
                    // Only a subfolder named exactly "Attachments" (case-sensitive) is added.
                    if (dirs[i].isDirectory() && "Attachments".equals(dirs[i].getName()))
                        result.add(dirs[i].getAbsolutePath());
                }
            }
            return result;
        }

    }

    public static String getFirstWebDirectory() {
        if (isTraditionalDmsUsed())
            return null;
        else {
            String result = null;
            try {
                List dirs = getDirectories(WEB_TYPE, null);
                // In local mode WEB_TYPE always adds one entry, so get(0) cannot run past the end.
                result = dirs.get(0).toString();
            } catch (ModelException e) {
                /* ignore */
            }
            return result;
        }
    }
    
    public static String getDmsAttachmentsDirectory() {
        if (isTraditionalDmsUsed())
            return null;
        else {
            String result = null;
            try {
                List dirs = getDirectories(DMS_ATTACHMENTS_TYPE, null);
                // The Attachments folder may not exist, in which case the result stays null.
                if (!dirs.isEmpty())
                    result = dirs.get(0).toString();
            } catch (ModelException e) {
                /* ignore */
            }
            return result;
        }
    }
    
    public static boolean isTraditionalDmsUsed() {
        return rootDirectory == null;
    }
    
    public static String getEngineClassDirectory() {
        return getRootDirectory() + "/engine_classes";
    }
    
    public static String getEngineLibDirectory() {
        return getRootDirectory() + "/engine_lib";
    }
	
}
