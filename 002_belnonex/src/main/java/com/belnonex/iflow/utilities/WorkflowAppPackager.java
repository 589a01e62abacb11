/*
 * Command-line tool that reads a key=value config file, logs into a workflow server with the user
 * name and password given as arguments, and installs each plain file in the configured package
 * folder as a workflow application. main must set userName and password before logIn, and logIn
 * must run before deployment, because it fills prop, wfSession and dms, which deployPackage uses
 * for every package. After deploying, main removes some folders under the package folder and ends
 * the process with exit status 0, or 1 on any exception.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.model.util.WFAppInstaller;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class WorkflowAppPackager
{
	/**
	 * Properties.
	 */
	private Properties prop = null;

	/**
	 * WFSession.
	 */
	private WFSession wfSession = null;

	/**
	 * DMS object.
	 */
	private DMS dms = null;

	/**
	 * Workflow App Package folder.
	 */
	private static File packageFolder = null;

	/**
	 * Debug log.
	 */
	private static DebugLog dLog = new DebugLog ("WorkflowAppPackager");

	/**
	 * Set by main from the first two arguments before logIn reads them.
	 */
	String userName = "";
	String password = "";
	/**
	 * Constructor.
	 */
	public WorkflowAppPackager()
	{
		dLog.prn (2, "WorkflowAppPackager(): Inside Constructor");
	}

	/**
	 * Log into the application server.
	 * @param configFileName - full	path name of the config file.
	 * @throws Exception  thrown by logon failure, we pass it to caller.
	 */
	private void logIn (String configFileName) throws Exception
	{
		// Each line is split at its first '=' only, so a value may contain '='; for example
		// "PackageFolder = pkgs" gives key "PackageFolder" and value "pkgs". Lines starting with
		// '#' or lacking '=' are skipped, and an empty line never reaches charAt(0) because
		// indexOf returns -1 first.
		prop = new Properties ();

		BufferedReader in = new BufferedReader (new FileReader (configFileName));
		try
		{
		String line = null;
		line = in.readLine ();
		while (line != null)
		{
			int pos = line.indexOf ("=");

			if (pos != -1 && line.charAt (0) != '#')
			{
				String name = line.substring (0, pos);
				String value = line.substring (pos+1);

				prop.setProperty (name.trim (), value.trim ());
			}

			line = in.readLine ();
		}
		}
		finally
		{
			in.close ();
		}
		//retry the login, since it may fail transiently.
        int retryCnt = 0;
        // retryCnt is tested before it is incremented, so attempts made with retryCnt 0 to 5 each
        // sleep 30 seconds and the attempt made with retryCnt 6 rethrows: seven attempts and three
        // minutes of waiting at most.
        while (true)
        {
            try
            {
                this.wfSession = WFObjectFactory.getWFSession ();

                this.wfSession.initForApplication (null, this.prop);

                // An empty server list throws at index 0 and is retried like any other login
                // failure.
                String [] serverList = this.wfSession.getServerList (); // Use the first server found.

                this.wfSession.logIn (serverList [0], userName , password );

                this.dms = WFObjectFactory.getDMS (this.wfSession, wfSession.getUserName(), password );
                break;
            }
            catch (Exception e)
           {
                dLog.prnEx (e, "logIn(): ");
                if (retryCnt > 5)
                {
                    throw e;
                }
                else
                {
                    Thread.sleep (30000); //30 seconds.
                    retryCnt++;
                }
            }
        }
	}

	/**
	 * Deploy any Template Library packages.
	 * @throws Exception
	 */
	private void deployTemplateLibrary () throws Exception
	{
		// Kept static so main can clean this folder up after deployment; a missing PackageFolder
		// property makes the File constructor throw.
		packageFolder = new File (prop.getProperty ("PackageFolder"));
		WFAppInstaller installer = new WFAppInstaller ();

		if (packageFolder.exists () == true)
		{
			//Iterate through all available files
			File [] listFiles = packageFolder.listFiles ();
			if (listFiles != null)
			{
				for (int i = 0; i < listFiles.length; i++)
				{
					if (listFiles[i].isFile ())
					{
						// An exception here stops the loop, so later files are not deployed, and
						// the name is printed only after its package installs.
						deployPackage (installer, listFiles[i]);
						System.out.println ("Deploy " + listFiles[i].getName());
					}
				}
			}
		}
	}

	/**
	 * Prepare to deploy the designated package.
	 * @param installer - Workflow application package installer.
	 * @param packageFile - Package file.
	 * @throws Exception
	 */
	private void deployPackage (WFAppInstaller installer, File packageFile) throws Exception
	{
		// The manifest's client mappings are filled by checkManifest and then overridden by the
		// two configured roots, which are resolved to absolute paths against the working
		// directory. The manifest is saved to the package file before installWFApp is called with
		// that same path.
		Hashtable clientVirtualToRealMappings = new Hashtable ();

		String clientRoot = (new File (prop.getProperty ("%CLIENT_ROOT%"))).getAbsolutePath ();
		String portalRoot = (new File (prop.getProperty ("%IBPM_PORTAL_ROOT%"))).getAbsolutePath ();

		WFAppManifest manifest = installer.checkManifest (wfSession, packageFile.getAbsolutePath (), clientVirtualToRealMappings);

		clientVirtualToRealMappings.put ("%CLIENT_ROOT%", clientRoot);
		clientVirtualToRealMappings.put ("%IBPM_PORTAL_ROOT%", portalRoot);

		manifest.setClientVirtualToRealMapping (clientVirtualToRealMappings);

		//Check whether the triggers are to be disabled or not
		String disableTriggers = prop.getProperty("TriggersDisabled");
		// Only the value "true", in any letter case, disables triggers.
		if(disableTriggers != null && disableTriggers.equalsIgnoreCase("true"))
			installer.disableTriggers ();

		Hashtable virtualToRealMappings = manifest.getVirtualToRealMapping ();

		Enumeration propertyNames = prop.propertyNames ();
		while (propertyNames.hasMoreElements ())
		{
			String name = (String) propertyNames.nextElement ();
			// A prefix test, so every property whose name starts with "%IBPM_DMS_ROOT" is added as
			// a server mapping.
			if (name.indexOf ("%IBPM_DMS_ROOT") == 0)
			{
				String value = prop.getProperty (name);
				String dmsPath = (new File (value)).getAbsolutePath ();
				virtualToRealMappings.put (name, dmsPath);
			}
		}
		virtualToRealMappings.put ("%CLIENT_ROOT%", clientRoot);
		virtualToRealMappings.put ("%IBPM_PORTAL_ROOT%", portalRoot);

		manifest.setVirtualToRealMapping (virtualToRealMappings);

		// Save changes to manifest
		installer.saveManifest (packageFile.getAbsolutePath () , manifest);

		// Do the installation
		installer.installWFApp (wfSession, dms, packageFile.getAbsolutePath ());
	}

	public static void main (String [] args)
	{
		dLog.prn (2, "main(): Started");

		try
		{
			if (args.length != 3)
			{
				System.out.println ("Usage: java WorkflowAppPackager username password configFile");
				dLog.prn (2, "main(): Completed");
				return;
			}


			WorkflowAppPackager packager = new WorkflowAppPackager ();

			packager.userName = args[0];
			packager.password = args[1];

			packager.logIn (args[2]);

			packager.deployTemplateLibrary ();

			// Cleanup
			if(packageFolder != null)
			{
				// File.delete removes a directory only when it is empty, and its result is
				// ignored. The two attachment folders go before TWFRepository so that their parent
				// can be empty when it is deleted.
				File templateFolder = new File(packageFolder.getAbsolutePath() + File.separator + "%IBPM_TEMPLATE_ROOT%");
				if(templateFolder.exists())
					templateFolder.delete();

				File twfFolder = new File(packageFolder.getAbsolutePath() + File.separator + "TWFRepository" + File.separator + "ReadAttachment");
				if(twfFolder.exists())
					twfFolder.delete();

				twfFolder = new File(packageFolder.getAbsolutePath() + File.separator + "TWFRepository" + File.separator + "WriteAttachment");
				if(twfFolder.exists())
					twfFolder.delete();

				twfFolder = new File(packageFolder.getAbsolutePath() + File.separator + "TWFRepository");
				if(twfFolder.exists())
					twfFolder.delete();
			}
			System.exit(0);
		}
		catch (Exception e)
		{
			// Any failure in login, deployment or cleanup ends the process with exit status 1.
			e.printStackTrace ();
			dLog.prnEx (e, "main(): ");
			System.exit(1);
		}

		dLog.prn (2, "main(): Completed");
	}
}
