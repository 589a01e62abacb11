/*
 * Helper routines for the local file system and an FTP server. CreateDirectory writes a one-shot
 * FTP script and saves it through setFileContents. The script is a Windows ftp -s script or a
 * POSIX sh here-document. CreateDirectory then runs it as a child process and echoes its output
 * until the process exits. copy and changeToken walk directory trees recursively: copy relies on
 * createDirectories to build target folders, and changeToken rewrites each file in place via
 * changeTokens. getLocalTimeZone formats the current UTC offset.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class ConfigureFlowPathUtility {
	static Properties dbProp;
	static int dbType = 1;
	static String dbUserName = "";
	static String dbPassword = "";
	static String dbURL = "";
	static String dbDriver = "";
	static String dbName = "";
	static String dbHostName = "";
	static String dbPort = "";

	/**
	 * serverName may carry a path after its first slash. For "host/a/b" the script changes to
	 * "a/b" before mkdir, and only "host" is handed to ftp. The script goes to a fixed path,
	 * replacing any earlier one: c:/ftpcmd.txt on Windows, otherwise ftpcmd.sh in the working
	 * directory.
	 */
	public static void CreateDirectory(	String dirName, String serverName, String ftpUser,
										String ftpPassword) throws Exception {

		/* Assume that the serverName has the root directory 
		   for exexuting ftp command on that server */
		String dirs = null;
		if (serverName.indexOf("/") != -1)
			dirs = serverName.substring(serverName.indexOf("/") + 1, serverName
					.length());
		serverName = serverName.split("/")[0];
		String osName = System.getProperty("os.name");
		String commandLine = "";
		StringBuffer fileContents = new StringBuffer();
		File getFTPFolder = null;
		if (osName.indexOf("Windows") > -1) {
			getFTPFolder = new File("c:/ftpcmd.txt");

			fileContents.append(ftpUser + "\n");
			fileContents.append(ftpPassword + "\n");
			fileContents.append("binary \n");
			/* go to the given directory. Note that the
			   we assume that it is the full path from the root */
			if (dirs != null)
				fileContents.append("cd " + dirs + "\n");
			fileContents.append("prompt n\n");
			fileContents.append("mkdir " + dirName + "\n");

			fileContents.append("bye \n");
			commandLine = "c:/ftpcmd.txt";
			if (getFTPFolder.exists())
				getFTPFolder.delete();
			getFTPFolder.createNewFile();
			ConfigureFlowPathUtility.setFileContents(commandLine, fileContents);
			commandLine = "ftp -s:\"c:/ftpcmd.txt\" " + serverName;
		} else {
			getFTPFolder = new File("ftpcmd.sh");
			// single quotes inside the values are escaped for the shell
			fileContents.append("HOST='" + serverName.replace("'", "'\\''") + "'\n");
			fileContents.append("USER='" + ftpUser.replace("'", "'\\''") + "'\n");
			fileContents.append("PASS='" + ftpPassword.replace("'", "'\\''") + "'\n");
			// -n turns off ftp auto-login, so the quote USER and quote PASS lines below log in
			// using the shell variables set above.
			fileContents.append("ftp -n $HOST <<EOD \n");
			fileContents.append("quote USER $USER\n");
			fileContents.append("quote PASS $PASS\n");
			if (dirs != null)
				fileContents.append("cd " + dirs + "\n");
			fileContents.append("mkdir " + dirName + "\n");
			fileContents.append("bye \n");
			commandLine = "ftpcmd.sh";
			if (getFTPFolder.exists())
				getFTPFolder.delete();
			getFTPFolder.createNewFile();
			ConfigureFlowPathUtility.setFileContents(commandLine, fileContents);
			commandLine = "sh " + commandLine;
		}
		// The command is split on whitespace into arguments, e.g. "sh ftpcmd.sh" becomes ["sh",
		// "ftpcmd.sh"].
		ProcessBuilder pb = new ProcessBuilder(commandLine.trim().split("\\s+"));
		pb.redirectErrorStream(true);
		Process p = pb.start();
		System.out.println("started executing " + commandLine);
		BufferedReader input = new BufferedReader(new InputStreamReader(p
				.getInputStream()));
		String message = null;
		// Blocks until the ftp process closes its output; standard error is merged and echoed too.
		try {
			while ((message = input.readLine()) != null) {
				System.out.println(message);
			}
			p.waitFor();
		} finally {
			input.close();
			p.getOutputStream().close();
		}
	}

	/**
	 * Creates or truncates the file at the trimmed path and writes the whole buffer in the
	 * platform default charset; closing the BufferedWriter flushes it.
	 */
	public static void setFileContents(String filePath, StringBuffer fileContents) throws Exception {
		FileWriter fwr = new FileWriter(filePath.trim());
		BufferedWriter writer = new BufferedWriter(fwr);
		writer.write(fileContents.toString());
		writer.close();
		fwr.close();
	}

	
	/**
	 * A plain file is copied straight through CopyFile.copyFile. For a directory, entries that are
	 * folders get a matching target folder, and each of their children is copied by a recursive
	 * call. Entries that are files are copied directly.
	 */
	public static void copy(String sourcePath, String destinationPath) throws Exception {
		File dir = new File(sourcePath);

		if (dir.isDirectory()) {
			String[] subfolders = dir.list();
			ConfigureFlowPathUtility.createDirectories(destinationPath);

			if (subfolders != null) {
				for (int l = 0; l < subfolders.length; l++) {
					File dir1 = new File(sourcePath + "/" + subfolders[l]);

					if (dir1.isDirectory())
						ConfigureFlowPathUtility.createDirectories(destinationPath
								+ "/" + subfolders[l]);

					// list() returns null for a plain file, which selects the else branch below.
					String[] children = dir1.list();
					if (children != null) {
						for (int ll = 0; ll < children.length; ll++) {
							String fileName = sourcePath + "/" + subfolders[l]
									+ "/" + children[ll];
							String destFileName = destinationPath + "/"
									+ subfolders[l] + "/" + children[ll];
							if (new File(fileName).isDirectory())
								ConfigureFlowPathUtility.createDirectories(destinationPath
										+ "/" + subfolders[l]);
							ConfigureFlowPathUtility.copy(fileName, destFileName);
						}

					} else {
						String fileName = sourcePath + "/" + subfolders[l];
						String destFileName = destinationPath + "/"
								+ subfolders[l];
						ConfigureFlowPathUtility.copy(fileName, destFileName);
					}
				}
			}
		} else {

			File inputFile = new File(sourcePath);
			File outputFile = new File(destinationPath);
			CopyFile.copyFile(inputFile, outputFile);
		}
	}

	/**
	 * Walks the slash-separated segments and creates each missing prefix. A segment containing a
	 * dot is taken as a file name and ends the walk. So "out/build/app.jar" creates "out/" and
	 * "out/build/", and no folder at or below a dotted name is ever created.
	 */
	public static void createDirectories(String path) {
		String[] dir = path.split("/");
		int dirCount = 0;
		StringBuffer dirStruc = new StringBuffer();

		// stop at the first segment that looks like a file name
		while (dirCount < dir.length) {
			if ((dir[dirCount]).indexOf(".") > -1)
				break;
			dirStruc.append(dir[dirCount]);
			dirStruc.append("/");
			File dir1 = new File(dirStruc.toString());
			if (!dir1.exists())
				dir1.mkdirs();
			dirCount++;
		}

	}

	/**
	 * Rewrites every file under strPath, recursing into nested folders. When strPath itself is a
	 * file, list() returns null and only that file is rewritten.
	 */
	public static void changeToken(String strPath, String tknExists, String tknChanged) throws Exception {
		File dir = new File(strPath);
		String[] subfolders = dir.list();
		if (subfolders != null) {
			for (int l = 0; l < subfolders.length; l++) {
				File dir1 = new File(strPath + "/" + subfolders[l]);

				String[] children = dir1.list();
				if (children != null) {
					for (int ll = 0; ll < children.length; ll++) {
						String filename = strPath + "/" + subfolders[l] + "/"
								+ children[ll];
						if (new File(filename).isDirectory())
							ConfigureFlowPathUtility.changeToken(filename, tknExists,
									tknChanged);
						else
							ConfigureFlowPathUtility.changeTokens(filename, tknExists,
									tknChanged);

					}

				} else {
					String filename = strPath + "/" + subfolders[l];
					ConfigureFlowPathUtility.changeTokens(filename, tknExists, tknChanged);

				}

			}
		} else {
			ConfigureFlowPathUtility.changeTokens(strPath, tknExists, tknChanged);
		}

	}

	/**
	 * replaceAll treats tokenName as a regular expression, and $ or \ in tokenValue act as
	 * replacement syntax. Lines are rejoined with \n, so CRLF endings become LF and the result
	 * always ends in a newline.
	 */
	public static void changeTokens(String filePath, String tokenName, String tokenValue) 
		throws IOException, FileNotFoundException {
		FileReader fr = new FileReader(filePath.trim());
		BufferedReader br = new BufferedReader(fr);
		String record = null;
		StringBuffer newRecord = new StringBuffer();

		while ((record=br.readLine())!=null)
		{
			newRecord.append( record.replaceAll(tokenName,tokenValue) );
			newRecord.append("\n");
		}

		br.close();
		fr.close();
		String tempString = newRecord.toString();
		// An empty file gives an empty buffer and is left untouched.
		if(tempString.length()>0)
		{
			FileOutputStream fout = new FileOutputStream(filePath.trim());
			// Both reading and writing use the platform default charset.
			fout.write(tempString.getBytes());
			fout.close();
		}
		newRecord.delete(0,newRecord.length());
	} 
	
	/**
	 * The Z pattern yields an offset such as -0800; inserting a colon after the sign and hours
	 * gives -08:00.
	 */
	public static String getLocalTimeZone(){
	  	SimpleDateFormat sdf=new SimpleDateFormat("Z");
	  	String tZ = sdf.format(new Date());
	  	String dt = tZ.substring(0,3) + ":" + tZ.substring(3);
	  	return dt;
	  }
}
