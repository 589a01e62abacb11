package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

    /**
    * A class to inspect the licence registry file.
    *
    */

public class WebKeyCheck {

	/**
	 * Perform a time stamp assertion
	 */
	public static void assertTimeStamp(String sIniFile) throws ServerOperationFailed {

		try {
            String parentDir = new File(sIniFile).getAbsoluteFile().getParent();
	        File webKeyFile = new File(parentDir, "iBPM.reg");

			if (!webKeyFile.exists()) {
				long expTime = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000 * 3);
				writeEncryptedInstallTime(webKeyFile, expTime);
			}

			if (isKeyExpired(webKeyFile)) {
				throw new ServerOperationFailed(23076);
			}
		} catch (Exception e) {
			ServerOperationFailed innerSof = new ServerOperationFailed(23075, e); 
			throw new ServerOperationFailed(10121, innerSof);
		}
	}

	public static boolean isKeyExpired(File webKeyFile) throws Exception {
		String strEITime = readTimestampFile(webKeyFile);
		if (strEITime.length() == 0) {
			throw new ModelException(23077);
		}
		Date dtDITime = getDecryptedInstallTime(strEITime);

		Date dtCur = new Date();
		if (dtCur.after(dtDITime)) {
			return true;
		}
		return false;
	}

	/**
	 * Obtains a de-crypted install time.
	 *
	 * @param strTime The file or configuration entry that is used to read the time stamp
	 * @return a decrypted install time
	 * @throws Exception if an error occurs
	 */
	private static Date getDecryptedInstallTime(String strTime) throws Exception {
		String strD = doXorEncrypt(strTime, 'i');
		return new Date(Long.parseLong(strD));
	}

	private static String readTimestampFile(File webKeyFile) throws IOException	{
		FileInputStream fin = new FileInputStream(webKeyFile);
		byte[] dateBytes = new byte[100];
		int cnt = fin.read(dateBytes);
		fin.close();
		return new String(dateBytes,0,cnt,"UTF-8");
	}

	/**
	 * Writes an encrypted install time to the specified file.
	 *
	 * @param keyFile The file to receive the timestamp
	 * @param expTime The time (in millis) to place in to the file
	 * @throws IOException if an error occurs
	 */
	public static void writeEncryptedInstallTime(File keyFile, long expTime) throws IOException {
		String strInstall = String.valueOf(expTime);
		String strEncrypt = doXorEncrypt(strInstall, 'i');
		FileOutputStream fout = new FileOutputStream(keyFile);
		fout.write(strEncrypt.getBytes("UTF-8"));
		fout.close();
	}

	/**
	 * Performs an single character key XOR encryption
	 *
	 * @param str The string to encrypt
	 * @param chKey The char code with which the string is encrypted
	 * @return a string of the encrypted value
	 */
	private static String doXorEncrypt(String str, char chKey) {
		char[] chTemp = str.toCharArray();
		for (int nI = 0; nI < chTemp.length; nI++) {
			chTemp[nI] ^= (chKey + nI);
		}

		return new String(chTemp);
	}

	/**
	 * This method creates the encrypted evaluation key file with a new date
	 *
	 * It must be called with an argument giving the date and time for the licence to expire on,
	 * in the java.text.DateFormat.MEDIUM format of the default locale.
	 */
	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		try {
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
			Date exDate = new Date(System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000 * 3));
			sb.append("Usage: java com.belnonex.iflow.utilities.WebKeyCheck date.")
			  .append(System.getProperty("line.separator"))
			  .append("Where the date specified is the date that the license will expire.")
			  .append(System.getProperty("line.separator"))
			  .append("Note that the date should be in exactly the same format as shown below.")
			  .append(System.getProperty("line.separator"))
			  .append("i.e. java com.belnonex.iflow.utilities.WebKeyCheck \"")
			  .append(df.format(exDate))
			  .append("\"");
			if ( ((args == null) || (args.length < 1)) ) { System.out.println(sb.toString()); System.exit(0); }

			Date expDt = df.parse(args[0].trim());
			File webKey = new File("iBPM.reg");

			WebKeyCheck.writeEncryptedInstallTime(webKey, expDt.getTime());

			System.out.println("A Licence file IBPM.reg is created in the current directory.");
			System.out.println("Copy the licence file to the installation bin directory");

			System.out.println("The licence will expire on: "+expDt.toString());
		} catch (Exception e) {
          System.out.println(sb.toString());
          e.printStackTrace();
          System.exit(0);
		}
	}
}
