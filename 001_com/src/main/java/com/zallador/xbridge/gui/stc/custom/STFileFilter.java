package com.zallador.xbridge.gui.stc.custom;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the given extensions
 * (separated by commas or blanks, with or without the leading dot), ignoring case.
 */
public class STFileFilter extends FileFilter
{
    private String _description;
    private String[] _extensions;

    public STFileFilter(String description, String extensions)
    {
        _description = description;
        _extensions = extensions.trim().split("[,\\s]+");
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        for (int i = 0; i < _extensions.length; i++)
        {
            String ext = _extensions[i].toLowerCase();
            if (name.endsWith(ext.startsWith(".") ? ext : "." + ext))
                return true;
        }
        return false;
    }

    public String getDescription()
    {
        return _description;
    }
}
