package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.apps.aits.DataSetReader;

import java.util.Properties;

/**
 * Runs one process enactor data set (see DataSetReader for the format) against a new
 * ProcessPluginImpl. The data set can use ${Server}, ${PlanName}, ${ProcessInstanceId} (the
 * instance a sub process data set is run for) and ${ApplicationSecurityMode}.
 */
class ProcessParser {

	private long _processInstanceId = 0;

	void setProcessInstanceId(long processInstanceId) {
		_processInstanceId = processInstanceId;
	}

	void doParse(String dataSetFile, String serverName, String planName, String finalLogFile,
			String initFileName, String applicationSecurityMode) throws Exception {
		ProcessPluginImpl plugin = new ProcessPluginImpl();
		plugin.setFinalLogFile(finalLogFile);
		// the init file name is shared by all enactors: a sub process enactor keeps its parent's
		if (initFileName != null)
			plugin.setInitFileName(initFileName);
		plugin.setServerName(serverName);

		Properties vars = DataSetReader.variables(serverName, applicationSecurityMode);
		vars.put("PlanName", planName == null ? "" : planName);
		vars.put("ProcessInstanceId", String.valueOf(_processInstanceId));
		DataSetReader.run(plugin, dataSetFile, vars);
	}
}
