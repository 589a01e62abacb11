/*
 * Reads the names of all configured data sources from a DataSourceDefinition.xml file and exposes
 * them as a list. The constructor parses at once, choosing either the server base URL plus the
 * Config segment or the local DMS root directory as the file's location. Both getters return the
 * same list held in names.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.gui.dmsview.LocalDMSInfo;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSourceConfiguration
{
	/** Filename of application dependent definition file */
	public static final String APPLICATION_FILENAME = "DataSourceDefinition.xml";
	/** Filename of traditional hub definition file */
	public static final String TRADITIONAL_FILENAME = "DataSourceDefinition.xml";
	/** Type of xml tag representing a datasource    */
	public static final String DATASOURCE_TAG_NAME = "DataSource";
	/** Name of xml attribute representing the name of a datasource   */
	public static final String DATASOURCE_ATTRIBUTE_NAME = "name";
	/** Infix to be added to the xml tags name in the traditional hub*/
	public static final String SERVERBASE_INFIX = "Config";

	private WFSession session;

	private List names = new ArrayList();

	/**
	 * Parsing happens here, so any URL, I/O or XML failure propagates out of the constructor and
	 * no instance is created.
	 */
	public DataSourceConfiguration(WFSession session) throws Exception
	{
		this.session = session;
		parse();
	}

	public List getDataSources()
	{
		return names;
	}
	
	/**
	 * Get list of datasource names.
	 * 
	 * @return
	 */
	public List getNames()
	{
		return getDataSources();
	}

	private void parse() throws Exception
	{
		URL url = new URL(getBaseUrl() + "/" + getFilename());
		Document document = DOMUtils.parseXMLInputStream(url.openStream());
		names = getDataSourceNamesFrom(document);
	}

	private String getBaseUrl() throws ModelException, MalformedURLException
	{
		if (isTraditonalConfigurationFileNeeded())
		{
			return session.getServerOption("TWFServerBaseURL") + "/" + SERVERBASE_INFIX;
		}
		else
		{
			File file = new File(LocalDMSInfo.getRootDirectory());
			return file.toURL().toString();
		}
	}

	private String getFilename()
	{
		// Both constants hold the same name, so this choice never changes the file that is read.
		return isTraditonalConfigurationFileNeeded() ? TRADITIONAL_FILENAME : APPLICATION_FILENAME;
	}

	private List getDataSourceNamesFrom(Document document)
	{
		ArrayList list = new ArrayList();

		if (document == null)
		{
			return list;
		}

		NodeList dsNodes = document.getElementsByTagName(DATASOURCE_TAG_NAME);

		for (int i = 0; i < dsNodes.getLength(); i++)
		{
			Element ds = (Element) dsNodes.item(i);
			String name = ds.getAttribute(DATASOURCE_ATTRIBUTE_NAME);

			// DOM returns an empty string for a missing attribute, so a DataSource without a name
			// adds an empty entry.
			if (name != null)
			{
				list.add(name);
			}
		}

		return list;
	}

	private boolean applicationDataSourceFileExists()
	{
		String dms = LocalDMSInfo.getRootDirectory();

		// With no local DMS root, the application file counts as absent, which forces the server
		// location.
		if (dms == null)
		{
			return false;
		}

		return (new File(dms + "/" + APPLICATION_FILENAME)).exists();
	}

	private boolean isTraditonalConfigurationFileNeeded()
	{
		// The server file is used when the traditional DMS is active with a session, or whenever
		// the local file is missing.
		return (LocalDMSInfo.isTraditionalDmsUsed() && session != null) || !applicationDataSourceFileExists();
	}

}
