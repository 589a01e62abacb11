package com.belnonex.iflow.serveree.impl.actionagent.tavizservice;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.serveree.impl.actionagent.AbstractAgentService;
import com.belnonex.iflow.serveree.impl.actionagent.config.Service;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends data of the process to a Taviz data service over HTTP and keeps its answer. The
 * specification names the service URL (ServiceURL, UDA references allowed) and the source of the
 * data (Source): UseFile sends the file named by FileName (or the first attachment), UseDataSource
 * sends the UDAs listed in RequestUDAList as an UDAS document. A LoadService (ServiceName) only
 * loads the data; an ExchangeService also stores the answer in the result UDA.
 */
public class AgentTavizService extends AbstractAgentService {

	private DebugLog dLog = new DebugLog("AgentTavizService");
	private IflowEnactmentContextIntf iec;
	private String statusUDA;
	private String resultUDA;
	private Map serviceSpec;

	public AgentTavizService(IflowEnactmentContextIntf iec, Service service) throws ServerOperationFailed {
		this.iec = iec;
		statusUDA = service.getStatusUDA();
		resultUDA = service.getResultUDA();
		if (statusUDA == null || statusUDA.trim().equals(""))
			statusUDA = AGENT_SERVICE_STATUS_UDA;
		if (resultUDA == null || resultUDA.trim().equals(""))
			resultUDA = AGENT_SERVICE_RESULT_UDA;
		try {
			serviceSpec = getXMLMap(service.getSpecification().getSpecXML());
		} catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(20009, e.getMessage());
			updateUDA(iec, statusUDA, STRING_TYPE, "Failed");
			updateUDA(iec, resultUDA, STRING_TYPE, e.getMessage());
			throw sof;
		}
	}

	/**
	 * @return "Done", or null if the service failed (the status UDA then reads Failed and the
	 *         result UDA holds the error)
	 */
	public String invokeService() throws ServerOperationFailed {
		dLog.prn(2, "invokeService(): Started");
		try {
			byte[] request;
			if (TAVIZ_USE_FILE.equalsIgnoreCase(trim((String) serviceSpec.get("Source")))) {
				String file = filterByUDA(iec, trim((String) serviceSpec.get("FileName")));
				if (file == null || file.equals(""))
					file = getAttachmentByName(iec, null);
				request = read(new FileInputStream(file));
			} else {
				request = constructXMLByUDAList(iec, trim((String) serviceSpec.get("RequestUDAList"))).getBytes("UTF-8");
			}
			HttpURLConnection con = (HttpURLConnection) new URL(filterByUDA(iec, trim((String) serviceSpec.get("ServiceURL"))))
					.openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			OutputStream out = con.getOutputStream();
			out.write(request);
			out.close();
			String answer = new String(read(con.getInputStream()), "UTF-8");
			if (con.getResponseCode() / 100 != 2)
				throw new Exception("HTTP " + con.getResponseCode() + ": " + answer);
			updateUDA(iec, statusUDA, STRING_TYPE, DONE);
			updateUDA(iec, resultUDA, STRING_TYPE,
					EXCHANGE_SERVICE.equalsIgnoreCase(trim((String) serviceSpec.get("ServiceName"))) ? answer : "");
		} catch (Exception e) {
			dLog.prnEx(e, "invokeService(): ");
			updateUDA(iec, statusUDA, STRING_TYPE, "Failed");
			updateUDA(iec, resultUDA, STRING_TYPE, String.valueOf(e.getMessage()));
			return null;
		}
		dLog.prn(2, "invokeService(): Completed");
		return DONE;
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
