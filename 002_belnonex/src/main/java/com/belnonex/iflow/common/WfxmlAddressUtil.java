/*
 * Builds WfXML-style URL strings for an iFlow server. Each address joins a base URL, the fixed
 * segment _wfxml, a URL-encoded tenant name, the service segment and a resource-specific path,
 * then optionally an appId query parameter. Each list or resource method builds its whole address
 * on its own from the shared constants. The list WSDL methods call the matching list method and
 * append wsdl=true, while the single-item WSDL methods take an address already built and append to
 * it. The class keeps only constants and no mutable state, so its static methods need no call
 * order.
 */
package com.belnonex.iflow.common;

/**
 * WfXML規約へ準拠したiFlowへのアドレスを生成するクラスです。<br>
 */
public class WfxmlAddressUtil {

	/**
	 * First path segment after the base URL in every address built here.
	 */
	private static final String WFXML = "_wfxml";

	/**
	 * Segment placed after the encoded tenant name in every address except the server connection
	 * address.
	 */
	private static final String SERVICE = "service";

	/**
	 * Final path segment of the service registry address.
	 */
	private static final String REGISTRY = "registry";

	/**
	 * Query parameter name that the WSDL methods append as wsdl=true.
	 */
	private static final String WSDL = "wsdl";

	/**
	 * Final path segment of the process definition list address; pilist and wilist below play the
	 * same role for the process instance and work item lists.
	 */
	private static final String PDLIST = "pdlist";

	private static final String PILIST = "pilist";

	private static final String WILIST = "wilist";

	/**
	 * Single-letter prefixes are glued to an id with no separator, so activity 12 becomes the
	 * segment a12 and process instance 34 becomes p34.
	 */
	private static final String ACTIVITY_INSTANCE_PREFIX = "a";

	private static final String PROCESS_INSTANCE_PREFIX = "p";

	private static final String PROCESS_DEFINITION_PREFIX = "d";

	/**
	 * Prefix for the numeric process definition id in the context and result data schema paths,
	 * giving for example id7.
	 */
	private static final String PROCESS_DEFINITION_ID_PREFIX = "id";

	/**
	 * Prefix for the version segment of a process definition address, used only when a version is
	 * given.
	 */
	private static final String VERSION_PREFIX = "v";

	private static final String WORKITEM_PREFIX = "w";

	private static final String CONTEXTDATA = "contextData";

	private static final String RESULTDATA = "resultData";

	/**
	 * Query parameter name that carries the URL-encoded application id.
	 */
	private static final String APPID_PARAM = "appId";

	/**
	 * サービスレジストリのアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String サービスレジストリのアドレス
	 * @throws Exception
	 */
	public static String getServiceRegistryAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Only baseUrl is checked for null before building; the other string arguments are not
		// validated here.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		// The tenant name is form-encoded as UTF-8, so a space becomes + and a slash becomes %2F,
		// keeping the name inside a single path segment.
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(REGISTRY);

		// appId is optional here; with a null applicationId the address ends at registry with no
		// query string, which the WSDL variant relies on when it picks its delimiter.
		if (applicationId != null) {
			addr.append("?");
			addr.append(APPID_PARAM);
			addr.append("=");
			addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));
		}


		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * サービスレジストリのWSDLアドレスを生成して返します。
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String サービスレジストリのWSDLアドレス
	 * @throws Exception
	 */
	public static String getServiceRegistryWsdlAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Picks ? or & to match whether getServiceRegistryAddress wrote a query string:
		// applicationId app1 gives .../service/registry?appId=app1&wsdl=true, and null gives
		// .../service/registry?wsdl=true.
		String delimiter = "?";
		if (applicationId != null) {
			delimiter = "&";
		}

		String addrString = new StringBuffer()
		.append(getServiceRegistryAddress(baseUrl, tenantName, applicationId))
		.append(delimiter)
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * 作業項目リストアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String 作業項目リストアドレス
	 * @throws Exception
	 */
	public static String getWorkItemListAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Same null check and prefix building as the registry address; only the final segment
		// differs.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(WILIST);

		// Optional appId, as in the registry address; getWorkItemListWsdlAddress depends on this
		// exact null test.
		if (applicationId != null) {
			addr.append("?");
			addr.append(APPID_PARAM);
			addr.append("=");
			addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));
		}


		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * 作業項目リストのWSDLアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String 作業項目リストのWSDLアドレス
	 * @throws Exception
	 */
	public static String getWorkItemListWsdlAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Same delimiter rule as the registry WSDL address, so it has to stay in step with the
		// null test in getWorkItemListAddress.
		String delimiter = "?";
		if (applicationId != null) {
			delimiter = "&";
		}

		String addrString = new StringBuffer()
		.append(getWorkItemListAddress(baseUrl, tenantName, applicationId))
		.append(delimiter)
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * プロセスインスタンスリストアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String プロセスインスタンスリストアドレス
	 * @throws Exception
	 */
	public static String getProcessInstanceListAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Same null check and prefix building as the other list addresses, ending in the pilist
		// segment.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(PILIST);

		// Optional appId; getProcessInstanceListWsdlAddress mirrors this null test when choosing
		// its delimiter.
		if (applicationId != null) {
			addr.append("?");
			addr.append(APPID_PARAM);
			addr.append("=");
			addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));
		}


		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * プロセスインスタンスリストのWSDLアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String プロセスインスタンスのWSDLアドレス
	 * @throws Exception
	 */
	public static String getProcessInstanceListWsdlAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// With a null applicationId this gives .../service/pilist?wsdl=true, otherwise
		// .../service/pilist?appId=...&wsdl=true.
		String delimiter = "?";
		if (applicationId != null) {
			delimiter = "&";
		}

		String addrString = new StringBuffer()
		.append(getProcessInstanceListAddress(baseUrl, tenantName, applicationId))
		.append(delimiter)
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * プロセス定義リストアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String プロセス定義リストアドレス
	 * @throws Exception
	 */
	public static String getProcessDefinitionListAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Same null check and prefix building as the other list addresses, ending in the pdlist
		// segment.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(PDLIST);

		// Optional appId; getProcessDefinitionListWsdlAddress depends on this null test.
		if (applicationId != null) {
			addr.append("?");
			addr.append(APPID_PARAM);
			addr.append("=");
			addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));
		}


		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * プロセス定義リストのWSDLアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @return String プロセス定義リストのWSDLアドレス
	 * @throws Exception
	 */
	public static String getProcessDefinitionListWsdlAddress(String baseUrl, String tenantName, String applicationId) throws Exception {

		// Same ? or & choice as the other list WSDL methods, tied to the null test in
		// getProcessDefinitionListAddress.
		String delimiter = "?";
		if (applicationId != null) {
			delimiter = "&";
		}

		String addrString = new StringBuffer()
		.append(getProcessDefinitionListAddress(baseUrl, tenantName, applicationId))
		.append(delimiter)
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * アクティビティオブザーバーアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @param activityInstanceId 観察対象のアクティビティインスタンスID
	 * @param processInstanceId プロセスインスタンスID
	 * @return String アクティビティオブザーバーアドレス
	 * @throws Exception
	 */
	public static String getActivityObserverAddress(String baseUrl, String tenantName, String applicationId,
													long activityInstanceId, long processInstanceId) throws Exception {

		// The activity observer path puts the activity segment before the process instance
		// segment.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(ACTIVITY_INSTANCE_PREFIX);
		// StringBuffer.append(long) writes the id in decimal, so activityInstanceId 12 and
		// processInstanceId 34 produce .../service/a12/p34.
		addr.append(activityInstanceId);

		addr.append("/");
		addr.append(PROCESS_INSTANCE_PREFIX);
		addr.append(processInstanceId);

		// Unlike the list addresses, appId is always appended here, so applicationId is expected
		// to be non-null.
		addr.append("?");
		addr.append(APPID_PARAM);
		addr.append("=");
		addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));

		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * 作業項目アドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @param workItemId 作業項目ID
	 * @return String 作業項目アドレス
	 * @throws Exception
	 */
	public static String getWorkItemAddress(String baseUrl, String tenantName, String applicationId, long workItemId) throws Exception {

		// Same null check and prefix building as the other addresses, followed by a single work
		// item segment.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(WORKITEM_PREFIX);
		// workItemId 5 with applicationId app1 gives .../service/w5?appId=app1.
		addr.append(workItemId);

		// The query string is always present, and getWorkItemWsdlAddress counts on that when it
		// joins with &.
		addr.append("?");
		addr.append(APPID_PARAM);
		addr.append("=");
		addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));

		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * 作業項目のWSDLアドレスを生成して返します。<br>
	 * @param workItemAddress 作業項目インスタンスアドレス
	 * @return String 作業項目のWSDLアドレス
	 * @throws Exception
	 */
	public static String getWorkItemWsdlAddress(String workItemAddress) throws Exception {

		// Always joins with &, so the given address is expected to already carry a query string,
		// as the output of getWorkItemAddress does.
		String addrString = new StringBuffer()
		.append(workItemAddress)
		.append("&")
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * プロセスインスタンスアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @param processInstanceId プロセスインスタンスID
	 * @return String プロセスインスタンスアドレス
	 * @throws Exception
	 */
	public static String getProcessInstanceAddress(String baseUrl, String tenantName, String applicationId, long processInstanceId) throws Exception {

		// Same null check and prefix building as the work item address, with a process instance
		// segment instead.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(PROCESS_INSTANCE_PREFIX);
		// Process instance 34 yields the segment p34.
		addr.append(processInstanceId);

		// appId is unconditional, which lets getProcessInstanceWsdlAddress append with &.
		addr.append("?");
		addr.append(APPID_PARAM);
		addr.append("=");
		addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));

		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * プロセスインスタンスのWSDLアドレスを生成して返します。<br>
	 * @param processInstanceAddress プロセスインスタンスアドレス
	 * @return String プロセスインスタンスのWSDLアドレス
	 * @throws Exception
	 */
	public static String getProcessInstanceWsdlAddress(String processInstanceAddress) throws Exception {

		// Expects an address that already has a query string, such as the output of
		// getProcessInstanceAddress, since it joins with &.
		String addrString = new StringBuffer()
		.append(processInstanceAddress)
		.append("&")
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * プロセス定義アドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @param processDefinitionName プロセス定義名
	 * @param processDefinitionVersion プロセス定義ポジショナルバージョン
	 * @return String プロセス定義アドレス
	 * @throws Exception
	 */
	public static String getProcessDefinitionAddress(String baseUrl, String tenantName, String applicationId,
													 String processDefinitionName, String processDefinitionVersion) throws Exception {

		// Same null check and prefix building as the other single-resource addresses.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		addr.append(PROCESS_DEFINITION_PREFIX);
		// The definition name is URL-encoded and joined to the d prefix, so the name Order Flow
		// becomes the segment dOrder+Flow.
		addr.append(java.net.URLEncoder.encode(processDefinitionName, "UTF-8"));


		// The version segment is optional and is appended as given without encoding; version 2
		// adds /v2 after the name segment, and a null version leaves the path ending at the name.
		if (processDefinitionVersion != null) {
			addr.append("/");
			addr.append(VERSION_PREFIX);
			addr.append(processDefinitionVersion);
		}

		// appId is unconditional here as well, so getProcessDefinitionWsdlAddress can join with &.
		addr.append("?");
		addr.append(APPID_PARAM);
		addr.append("=");
		addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));

		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * プロセス定義のWSDLアドレスを生成して返します。<br>
	 * @param processDefinitionAddress プロセス定義アドレス
	 * @return String プロセス定義のWSDLアドレス
	 * @throws Exception
	 */
	public static String getProcessDefinitionWsdlAddress(String processDefinitionAddress) throws Exception {

		// Joins with &, so the given address is expected to already carry a query string, as the
		// output of getProcessDefinitionAddress does.
		String addrString = new StringBuffer()
		.append(processDefinitionAddress)
		.append("&")
		.append(WSDL)
		.append("=true").toString();

		return addrString;
	}

	/**
	 * ワークフロー関連データスキーマアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @param processDefinitionId プロセス定義ID
	 * @return String ワークフロー関連データスキーマアドレス
	 * @throws Exception
	 */
	public static String getContextDataSchemaAddress(String baseUrl, String tenantName, String applicationId,
													 long processDefinitionId) throws Exception {

		// Same null check and prefix building as the other addresses.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		// For processDefinitionId 7 the path becomes .../service/contextData/id7, followed by the
		// optional appId query.
		addr.append(CONTEXTDATA);

		addr.append("/");
		addr.append(PROCESS_DEFINITION_ID_PREFIX);
		addr.append(processDefinitionId);

		// appId is optional here, as in the list addresses; a null applicationId leaves no query
		// string.
		if (applicationId != null) {
			addr.append("?");
			addr.append(APPID_PARAM);
			addr.append("=");
			addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));
		}


		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * ワークフロー終了データスキーマアドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @param applicationId アプリケーションID
	 * @param processDefinitionId プロセス定義ID
	 * @return String ワークフロー終了データスキーマアドレス
	 * @throws Exception
	 */
	public static String getResultDataSchemaAddress(String baseUrl, String tenantName, String applicationId,
													long processDefinitionId) throws Exception {

		// Same null check and prefix building as the context data schema address.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		addr.append("/");
		addr.append(SERVICE);

		addr.append("/");
		// Mirrors the context data schema address with resultData in place of contextData, for
		// example .../service/resultData/id7.
		addr.append(RESULTDATA);

		addr.append("/");
		addr.append(PROCESS_DEFINITION_ID_PREFIX);
		addr.append(processDefinitionId);

		if (applicationId != null) {
			addr.append("?");
			addr.append(APPID_PARAM);
			addr.append("=");
			addr.append(java.net.URLEncoder.encode(applicationId,"UTF-8"));
		}


		String addrString  = addr.toString();

		return addrString;
	}

	/**
	 * サーバー接続アドレスを生成して返します。<br>
	 * @param baseUrl iFlowへアクセスするためのURL(認証機能あり/なし）
	 * @param tenantName テナント名
	 * @return String サーバー接続アドレス
	 * @throws Exception
	 */
	public static String getServerConnectionAddress(String baseUrl, String tenantName) throws Exception {

		// Same baseUrl check as the other builders; this method takes no application id at all.
		if(baseUrl == null){
			throw new Exception("parameter baseUrl should be specified");
		}

		StringBuffer addr = new StringBuffer();

		addr.append(baseUrl);
		if(!baseUrl.endsWith("/")){
			addr.append("/");
		}

		addr.append(WFXML);

		addr.append("/");
		// The address ends right after the encoded tenant name, with no trailing slash, no service
		// segment and no query string.
		addr.append(java.net.URLEncoder.encode(tenantName, "UTF-8"));

		String addrString  = addr.toString();

		return addrString;
	}
}
