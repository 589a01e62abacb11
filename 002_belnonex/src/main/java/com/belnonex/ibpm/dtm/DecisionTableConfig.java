/*
 * Keeps DTM configuration in one static Properties object, filled from a file path, from a stream,
 * or from a Properties object handed in. getString reads from that object while it is non-empty
 * and otherwise falls back to the "dtmconfig" resource bundle. Loading by path also writes the
 * path back into the same file as "dtmconfigPath", only until that has succeeded once.
 */
package com.belnonex.ibpm.dtm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class DecisionTableConfig {

	private static final String BUNDLE_NAME = "dtmconfig"; 
	public static final String DTM_CONFIG_FILE = "dtmconfig" + ".properties";
	private static Properties property = new Properties();
	
	private static boolean dtmconfigFilePathSet = false;

	private static ResourceBundle RESOURCE_BUNDLE = null;

	private DecisionTableConfig() {
	}
	
	public static void setConfigFile(String configPath , boolean isLoadDynamic) throws IOException {
		FileInputStream fin = null;
		try
		{
			// Without dynamic loading the file is read only while no properties are held. Dynamic
			// loading always reads it, and Properties.load merges it into the existing entries.
			if(isLoadDynamic == false){
				if(property == null || property.isEmpty()){
					//assuming that the config file is on the full path
					fin = new FileInputStream(configPath);		
					setConfigFile(fin);
				}
			}else{
				//assuming that the config file is on the full path
				fin = new FileInputStream(configPath);		
				setConfigFile(fin);
				
			}

			if(!dtmconfigFilePathSet)
			{
				setFilePath(configPath);
			}
			
		}
		finally{

			if ( fin != null ) {
				fin.close();
			}
		}

	}
	
	public static void setConfigDetail(Properties prop , boolean isLoadDynamic)
	{
		if(isLoadDynamic == false){
			// In non-dynamic mode an incoming set is accepted only while the current one is empty.
			// Otherwise the first set stays.
			if(property != null && property.isEmpty()){
				property = prop;
			}
		}else{
			property = prop;
		}
	}
	
	public static void setConfigDetail(Properties propc){
		if(property != null && property.isEmpty()){
			property = propc;
		}
		
	}

	
	public static String getString(String key) {
		// With properties present, a missing key yields null. With the bundle fallback, it throws
		// MissingResourceException.
		if(!property.isEmpty()){
			return property.getProperty(key);
		}
		else
		{
			if(RESOURCE_BUNDLE == null){
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
			}
			try {
				return RESOURCE_BUNDLE.getString(key);
			} catch (MissingResourceException e) {
				throw new MissingResourceException("Key not found ",e.getClass().getName(), key);
			}
		}
	}
	
	/**
	 * Normalizes backslashes to forward slashes, reads the file fully, adds "dtmconfigPath", then
	 * reopens the same path for writing. That truncates the file, and store writes it back with
	 * the header "dtmfilepath".
	 */
	public static void setFilePath(String filePath) throws IOException {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			String path = filePath.replaceAll("\\\\","/");
			Properties pathProperty = new Properties();
			fis = new FileInputStream(path);
			
			pathProperty.load(fis);
			pathProperty.setProperty("dtmconfigPath", path);
			
			fos = new FileOutputStream(path);
			pathProperty.store(fos,"dtmfilepath");
			dtmconfigFilePathSet = true;
		}
		finally{
			if ( fis != null ) {
				fis.close();
			}
			if ( fos != null ) {
				fos.close();
			}
		}
	}
	
	public static void setConfigFile(InputStream is) throws IOException {

		property.load(is);

	}
}
