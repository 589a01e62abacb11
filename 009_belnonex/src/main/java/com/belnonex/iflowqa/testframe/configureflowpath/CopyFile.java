/*
 * Copies one file's bytes to another path through java.nio, overwriting any existing destination
 * file.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies one file, replacing the destination.
 */
public class CopyFile
{
    public static void copyFile(File inputFile, File outputFile) throws Exception
    {
        // Without REPLACE_EXISTING an existing destination would make Files.copy throw instead of
        // overwriting it.
        Files.copy(inputFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
