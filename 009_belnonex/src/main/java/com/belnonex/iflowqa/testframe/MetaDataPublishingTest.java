/*
 * Checks that publishing, obsoleting and deleting plans on a workflow server is mirrored in a UDDI
 * registry and a WebDAV metadata repository. runTests reads connection properties through init,
 * then runs four scenarios in order: publish then obsolete, publish then delete, publishing chosen
 * versions among several plans of one name, and re-synchronising after registry and repository
 * entries are removed. Shared fields hold the UDDI proxy, the auth token fetched while the proxy
 * is built, and the business entry found by name; UDDI searches and deletions read these, so init
 * must succeed before any scenario runs. Each server change is followed by a fixed sleep before
 * state is checked, and the finally block deletes test plans matched by a name pattern before
 * logging out.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.WfxmlAddressUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.utilities.XPATHUtils;

import java.awt.Point;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;

public class MetaDataPublishingTest extends BPMTestBase {
    /**
     * Keys and names for the two kinds of category reference built below: a service-namespace
     * reference whose value is a WSDL address, and a categorisation reference marking BPM web
     * services.
     */
    private static final String NAMESPACE_TMODELKEY = "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824";
    private static final String SERVICE_NAMESPACE_KEYNAME = "service namespace";
    private static final String IBPM_TMODEL_KEY = "uuid:2e0a7200-8991-11d9-8457-a6f741887991";
    private static final String BPM_WEB_SERVICE_TMODEL_NAME = "BPM Web Service";
    private static final String JADE_WS_CATEGORIZATION_TMODEL_KEY = "uuid:2dafcee0-8991-11d9-8457-f2038ed2fcd0";

    /**
     * Joins server name and plan name into a plan's metadata folder name; server S and plan Order
     * give the folder S@Order.
     */
    public static String FILE_DELIMITER = "@";
    public static String FORWARDSLASH = "/";
    public static String DOT_XPDL = ".xpdl";
    public static String DOT_SVG = ".svg";
    public static String DOT_XML = ".xml";
    public static String MD_FOLDER_NAME = "BusinessProcessMetaData";
    /**
     * Handled specially by the service-name, tModel-search and WSDL-address helpers: this name
     * maps to itself instead of gaining the Factory_Service suffix.
     */
    public static String WFXML_SERVICE_NAME = "Registry_Service";

    /**
     * Passed to verifyUnPublish, where 1 selects obsoletePlan and any other value selects
     * deletePlan.
     */
    public static int OBSOLETE_PLAN = 1;
    public static int DELETE_PLAN = 2;
    /**
     * Milliseconds waited after each publish, obsolete or delete so the server has time to
     * propagate the change before it is checked.
     */
    private long timeToSleep = 10000;

    private String businessName = "";
    private String uddiInquiryUrl = "";
    private String uddiPublishUrl = "";
    private String uddiPublisherUserName = "";
    private String uddiPublisherPwd = "";
    private String webDAVRepUrl = "";
    private String ibpmServerName = "";
    /**
     * Defaults only; init overwrites both from required properties once a business name is
     * present.
     */
    private String tenantName = "Default";
    private String applicationId = "System";
    /**
     * uddiProxy and authToken are set together in getUDDIProxy; the token's auth info is passed to
     * every UDDI delete call.
     */
    private UDDIProxy uddiProxy;
    private AuthToken authToken;
    /**
     * Set as a side effect of getBusinessInfo; its business key scopes every service search and
     * service deletion.
     */
    private BusinessInfo businessInfo = null;

    @Override
    public void runTests(TestRecorder recorder) throws Exception {
        init(recorder);
        try {
            login();
            tr.log("Logged in Successfully :" + username);
            // This init reads a server option through wfSession, so it runs after login.
            init();
            // init returns early on a blank business name, leaving the other fields empty, so one
            // check covers both a missing business name and any other missing value; the publisher
            // user name and password default to empty, which also stops the run.
            boolean canTest = businessName != null && businessName.length() > 0
                    && uddiInquiryUrl != null && uddiInquiryUrl.length() > 0
                    && uddiPublishUrl != null && uddiPublishUrl.length() > 0
                    && uddiPublisherUserName != null && uddiPublisherUserName.length() > 0
                    && uddiPublisherPwd != null && uddiPublisherPwd.length() > 0
                    && webDAVRepUrl != null && webDAVRepUrl.length() > 0
                    && tenantName != null && tenantName.length() > 0
                    && applicationId != null && applicationId.length() > 0;
            if (!canTest) {
                tr.log("Unable to execute the test case because of missing parameters ");
                tr.log("Required Parameters are : UddiBusinessName, UddiInquiryURL, UddiPublishURL, UddiPublisherUserName, UddiPublisherPassword, MetaDataRepositoryURL, TenantName, ApplicationId");
                return;
            }
            tr.log("Testing test case #1");
            // Each publish scenario creates a fresh plan; the returned Plan carries the reloaded
            // state and version that the unpublish check then works on.
            Plan p = verifyPublishPlan();
            verifyUnPublish(p, OBSOLETE_PLAN);
            tr.log("Testing test case #2");
            p = verifyPublishPlan();
            verifyUnPublish(p, DELETE_PLAN);
            tr.log("Testing test case #3");
            createMultipleVersionsAndPublish();
            tr.log("Testing test case #4");
            verifySynchronization();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExceptionWrapper("Exception caught in main test level", e);
        } finally {
            // Errors in cleanup or logout are swallowed so they cannot replace the exception
            // thrown from the try block.
            try {
                cleanUp();
                logOut();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the registry and repository entries for published plans, then asks the server to
     * rebuild them; the pass mark is written once both steps return.
     */
    public void verifySynchronization() throws Exception {
        tr.log("verifySynchronization()");
        unSynchronizeIBPMAndIMR();
        synchronizeIBPMAndIMR();
        tr.markPassed("WFAdminSession.syncUpWithRepository()");
    }


    /**
     * Creates and publishes a plan, waits, reloads it by id and throws unless it is published,
     * then looks for the UDDI service and the WebDAV folder for the same name and version,
     * recording each missing one with markFailed.
     */
    public Plan verifyPublishPlan() throws Exception {

        tr.log("Verifying the Plan Publish");
        String planName = "";
        Plan p = createTemplate();
        planName = p.getName();
        wfSession.publishPlan(p.getId());
        Thread.sleep(timeToSleep);
        // Reloaded by id so the state and version checked below come from the server after the
        // wait.
        p = WFObjectFactory.getPlan(p.getId(), wfSession);
        if (p.getState() != Plan.STATE_PUBLISHED)
            throw new Exception(" Plan '" + p.getName() + "' was not published on the server: Current state is : " + p.getState());
        tr.log("Plan name ' " + p.getName() + "' has been published");
        if (isPlanPublishedInUDDI(planName, p.getVersion())) {
            tr.log("Plan '" + planName + "' information exists in the UDDI ");
        } else {
            tr.markFailed("Failed to Publish Plan", "Unable to find the plan  information in the UDDI for plan '" + planName + "');");
        }
        if (isPlanPublishedInWebDAV(planName, p.getVersion())) {
            tr.log("Plan '" + planName + "' information exists in the MetaData Repository ");
        } else {
            tr.markFailed("Failed to Publish Plan", "Unable to find the plan  information in the MetaData Repository for plan '" + planName + "');");
        }
        tr.markPassed("Publish Plan : ' " + p.getName() + "' has been successfully published in IBPM server");
        return p;
    }

    /**
     * Obsoletes or deletes the plan, waits, reloads it and throws if it is still published, then
     * expects no UDDI service and no complete WebDAV metadata for that version.
     */
    public void verifyUnPublish(Plan p, int obsoleteOrDelete) throws Exception {
        tr.log("Verifying the Plan Unpublish");
        String planName = "";
        planName = p.getName();
        if (obsoleteOrDelete == OBSOLETE_PLAN) {
            wfSession.obsoletePlan(p.getId());
        } else {
            wfSession.deletePlan(p.getId());
        }
        Thread.sleep(timeToSleep);
        p = WFObjectFactory.getPlan(p.getId(), wfSession);
        if (p.getState() == Plan.STATE_PUBLISHED)
            throw new Exception(" Plan '" + p.getName() + "' is in Published state");
        tr.log("Plan name ' " + p.getName() + "' has been un published");
        if (isPlanPublishedInUDDI(planName, p.getVersion())) {
            tr.markFailed("UnPublishing from UDDI falied", "Still able to find the plan  information in the UDDI for plan '" + planName + "');");
        } else {
            tr.log("Plan '" + planName + "' information doesn't exists in the UDDI ");
        }
        if (isPlanPublishedInWebDAV(planName, p.getVersion())) {
            tr.markFailed("UnPublishing from MetaData Repository falied", "Still able to find the plan  information in the MetaData Repository for plan '" + planName + "');");
        } else {
            tr.log("Plan '" + planName + "' information doesn't exists in the MetaData Repository ");
        }
        tr.markPassed("UnPublish Plan : ' " + p.getName() + "' has been successfully Unpublished from IBPM server");

    }

    /**
     * Creates five plans sharing one name, publishes the third, then the fourth; after the second
     * publish the third must be obsolete, the fourth published, and registry and repository
     * entries must exist for the fourth's version.
     */
    public void createMultipleVersionsAndPublish() throws Exception {
        tr.log("createMultipleVersionsAndPublish()");
        Plan plans[] = new Plan[5];
        for (int i = 0; i < plans.length; i++) {
            plans[i] = createTemplate("MDataPublishingTestPlan");
        }
        // Index 2 is the third plan created.
        wfSession.publishPlan(plans[2].getId());
        Thread.sleep(timeToSleep);

        plans[2] = WFObjectFactory.getPlan(plans[2].getId(), wfSession);
        String thirdPlanVersion = plans[2].getVersion();
        if (isPlanPublishedInWebDAV("MDataPublishingTestPlan", thirdPlanVersion)
                && isPlanPublishedInUDDI("MDataPublishingTestPlan", thirdPlanVersion)
                && plans[2].getState() == Plan.STATE_PUBLISHED
                ) {
            tr.markPassed("Publish Plan : Multiple Version of the same Plan exists and a particular Plan version was published");
        } else {
            tr.markFailed("Publish Plan", "Multiple Version of the same Plan exists and publishing a particular version failed.");
        }
        wfSession.publishPlan(plans[3].getId());
        Thread.sleep(timeToSleep);
        // Both are reloaded because the check below expects publishing the fourth to have changed
        // the third's state.
        plans[2] = WFObjectFactory.getPlan(plans[2].getId(), wfSession);
        plans[3] = WFObjectFactory.getPlan(plans[3].getId(), wfSession);
        String fouthPlanVersion = plans[3].getVersion();
        if (isPlanPublishedInWebDAV("MDataPublishingTestPlan", fouthPlanVersion)
                && isPlanPublishedInUDDI("MDataPublishingTestPlan", fouthPlanVersion)
                && plans[2].getState() == Plan.STATE_OBSOLETE
                && plans[3].getState() == Plan.STATE_PUBLISHED
                ) {
            tr.markPassed("Multiple Version of the same Plan exists with one version already published and Publishing another plan made the previous one obsolete");
        } else {
            tr.markFailed("Publish Plan", "Multiple Version of the same Plan exists with one version already published and Publishing another plan failed");
        }
    }


    /**
     * Publishes ten uniquely named plans, then removes UDDI and WebDAV entries for each published
     * plan returned by getAllPublishedPlansFromIBPM, and finally the registry service, so that
     * server and repository are out of step for synchronizeIBPMAndIMR.
     */
    public void unSynchronizeIBPMAndIMR() throws Exception {
        tr.log("unSynchronizeIBPMAndIMR()");
        for (int i = 1; i <= 10; i++) {
            tr.log("Creating ProcessDefinition : MDPublishingTestPlanSyncUp_" + i);
            Plan p = createTemplate("MDPublishingTestPlanSyncUp_" + i);
            wfSession.publishPlan(p.getId());
            Thread.sleep(timeToSleep);
        }
        Object[] pList = getAllPublishedPlansFromIBPM();
        for (int i = 0; i < pList.length; i++) {
            Plan plan = (Plan) pList[i];
            unPublishPlanFromRepository(plan.getName(), plan.getVersion());
        }
        // The version is null here because, for the registry service name, getShortPdWsdlURL
        // builds the service-registry WSDL address without a version.
        unPublishPlanFromUDDI(WFXML_SERVICE_NAME, null);
    }

    /**
     * Triggers the server's sync-up, waits, then checks each published plan; markFailed is called
     * for a plan missing from either the registry or the repository while the registry service is
     * found in UDDI.
     */
    public void synchronizeIBPMAndIMR() throws Exception {
        wfSession.syncUpWithRepository();
        Thread.sleep(timeToSleep);
        Object[] pList = getAllPublishedPlansFromIBPM();
        for (int i = 0; i < pList.length; i++) {
            Plan plan = (Plan) pList[i];
            if (!(isPlanPublishedInRepository(plan))
                    && isPlanPublishedInUDDI(WFXML_SERVICE_NAME, null)) {
                tr.markFailed("WFAdminSession.syncUpWithRepository() failed", "Error occured while performing Repository Sync up");
            }
        }
    }

    /**
     * Returns the published plans from a single batch of a filtered list read with
     * getNextBatch(2000); only that one batch is read, a null batch becomes an empty array, and
     * callers cast each entry to Plan.
     */
    public Object[] getAllPublishedPlansFromIBPM() throws Exception {
        tr.log("getAllPublishedPlansFromIBPM() ");
        WFObjectList wfObjectList = null;
        wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        // filter on state (field 1) = published (1)
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_STATE, "=", "'" + String.valueOf(1) + "'");
        wfObjectList.openBatchedList(8);
        Object[] pList = wfObjectList.getNextBatch(2000);
        wfObjectList.closeList();
        if (pList == null)
            return new Plan[0];
        return pList;
    }

    /**
     * Lists the metadata folder and collects plan names from sub-collections prefixed by server
     * name and delimiter; a null listing gives an empty array and the resource is closed in every
     * case.
     */
    public String[] getAllPublishedPlansFromWebDAV() throws Exception {
        WebdavResource wRes = null;
        String planNames[] = new String[0];
        try {
            wRes = getWebdavResource(getMDRepositoryURL());
            Vector v = new Vector();
            WebdavResource[] wResList = wRes.listWebdavResources();
            if (wResList != null) {
                for (int i = 0; i < wResList.length; i++) {
                    String resName = wResList[i].getName();
                    // Only collections count; the plan name is the text after the first @, so with
                    // server S the collection S@Order yields Order.
                    if (wResList[i].isCollection() && resName.startsWith(ibpmServerName + FILE_DELIMITER)) {
                        String planName = resName.substring(resName.indexOf(FILE_DELIMITER) + 1, resName.length());
                        v.add(planName);
                    }
                }
                planNames = new String[v.size()];
                v.copyInto(planNames);
            }
        } finally {
            closeWebdavResource(wRes);
        }
        return planNames;
    }

    /**
     * Searches the business for services whose names end in Factory_Service and that carry the BPM
     * web service category, then strips the suffix to recover plan names; no find qualifiers are
     * passed, so the exact-name rule used elsewhere is not applied.
     */
    public String[] getAllPublishedPlansFromUDDI() throws Exception {
        Vector serviceNames = new Vector();
        Name sName = new Name("%Factory_Service");
        serviceNames.add(sName);
        CategoryBag categoryBag = new CategoryBag();
        KeyedReference spTypeKR = getBPMKeyedReference();
        categoryBag.add(spTypeKR);

        ServiceList serviceList = null;
        serviceList = uddiProxy.find_service(businessInfo.getBusinessKey(), serviceNames, categoryBag, null, null, 0);

        Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
        String pNames[] = new String[serviceInfoVector.size()];
        for (int i = 0; i < serviceInfoVector.size(); i++) {
            ServiceInfo serviceinfo = (ServiceInfo) serviceInfoVector.elementAt(i);
            pNames[i] = getPlanNameFromServiceName(serviceinfo.getDefaultNameString());
        }
        return pNames;
    }

    /**
     * Uses the default name, which matches the cleanUp pattern MD%PublishingTestPlan% since MD,
     * ata and PublishingTestPlan line up with its parts.
     */
    public Plan createTemplate() throws Exception {
        return createTemplate("MDataPublishingTestPlan");
    }

    /**
     * Builds a plan with eight typed data items and three nodes, start, one activity and exit,
     * joined by two arrows, then turns it into a server process definition. Null or empty names
     * fall back to the default. Any failure goes through logAndRethrow, which always throws, so
     * null is never returned on error.
     */
    public Plan createTemplate(String planName) throws Exception {

        if (planName == null || planName.length() == 0) {
            planName = "MDataPublishingTestPlan";
        }
        Plan plan = null;
        try {
            plan = WFObjectFactory.getPlan();
            plan.setWFSession(wfSession);

            plan.startEdit();
            plan.setName(planName);
            plan.setTitle(planName + " title");
            plan.setDesc(planName + " description");
            plan.setPlanIdentifier("System");

            plan.addDataItemRef("Name", "STRING", "John Smith");
            plan.addDataItemRef("Age", "INTEGER", "25");
            plan.addDataItemRef("Description", "STRING", "This is a description field");
            plan.addDataItemRef("Salary", "FLOAT", "1010.99");
            plan.addDataItemRef("AccountBalance", "BIGDECIMAL", "1253430424.99");
            plan.addDataItemRef("YearsOfService", "LONG", "123543544532");
            // The date value is the current time in milliseconds, written as a string.
            plan.addDataItemRef("DOB", "DATE", String.valueOf(System.currentTimeMillis()));
            plan.addDataItemRef("IsPermanent", "BOOLEAN", "true");

            Node startNode = plan.addNode("Start", 0);
            // Layout: start at (50,100), activity 200 to its right at (250,100), exit 200 below
            // the activity at (250,300).
            int startX = 50;
            int startY = 100;
            startNode.setPosition(new Point(startX, startY));

            Node firstActNode = plan.addNode("My Activity", 2);
            firstActNode.setPosition(new Point(startX + 200, startY));
            firstActNode.setRole("Role");
            firstActNode.setDesc("Activity: Description");
            plan.addArrow("Activity", startNode, firstActNode);

            Node exitNode = plan.addNode("EXIT", 1);
            exitNode.setPosition(new Point(startX + 200, startY + 200));
            plan.addArrow("Exit", firstActNode, exitNode);
            // Replaces the local draft with the object createProcessDef returns, whose id the
            // publish and delete calls use.
            plan = plan.createProcessDef();
        } catch (Exception e) {
            logAndRethrow("Failed to create Template", e);
        }

        return plan;
    }

    /**
     * Always throws after logging, passing the original exception to the wrapper, so no caller
     * continues past it.
     */
    public void logAndRethrow(String message, Exception e) throws Exception {
        tr.log(message);
        throw new ExceptionWrapper(message, e);
    }

    /**
     * Reads the connection properties; a blank business name returns at once so runTests skips the
     * scenarios. The repository URL is normalised to end in the metadata folder, the server name
     * comes from the session, and building the proxy also fetches the auth token. The business
     * lookup must return an entry, both to fail early and because it fills businessInfo for later
     * searches.
     */
    public void init() throws Exception {
        tr.log("init test case");
        businessName = tr.getRequiredProperty("UDDIBusinessName");
        if (businessName == null || (businessName.trim()).length() == 0)
            return;
        uddiInquiryUrl = tr.getRequiredProperty("UDDIInquiryURL");
        uddiPublishUrl = tr.getRequiredProperty("UDDIPublishURL");
        uddiPublisherUserName = tr.getProperty("UDDIPublisherUserName", "");
        uddiPublisherPwd = tr.getProperty("UDDIPublisherPassword", "");
        webDAVRepUrl = tr.getRequiredProperty("MetadataRepositoryURL");
        // The raw property is replaced by its normalised form, so later calls to
        // getMDRepositoryURL leave it unchanged.
        webDAVRepUrl = getMDRepositoryURL();
        ibpmServerName = wfSession.getServerOption("TWFServerName");
        tenantName = tr.getRequiredProperty("tenantName");
        applicationId = tr.getRequiredProperty("applicationId");
        uddiProxy = getUDDIProxy(uddiInquiryUrl, uddiPublishUrl, uddiPublisherUserName, uddiPublisherPwd);
        if (getBusinessInfo(businessName) == null) {
            throw new Exception(" Unable to find the Business Entity '" + businessName + "' in the UDDI registry : " + uddiInquiryUrl);
        }
    }

    /**
     * The repository is opened with the UDDI publisher user name and password as URL user info.
     */
    public WebdavResource getWebdavResource(String path) throws Exception {
        WebdavResource res = null;
        try {
            HttpURL url = new HttpURL(path);
            url.setUserinfo(uddiPublisherUserName, uddiPublisherPwd);
            res = new WebdavResource(url);
        } catch (Exception e) {
            logAndRethrow("Unable to access the WebDAV Resource : " + path + " by user : " + username, e);
        }
        return res;
    }

    /**
     * Appends a slash and then the metadata folder only when missing; base/dav becomes
     * base/dav/BusinessProcessMetaData/, and a URL already ending in that folder and slash is
     * returned as is.
     */
    public String getMDRepositoryURL() {
        String url = webDAVRepUrl;
        if (!url.endsWith(FORWARDSLASH)) {
            url = url + FORWARDSLASH;
        }
        if (!url.endsWith(FORWARDSLASH + MD_FOLDER_NAME + FORWARDSLASH)) {
            url = url + MD_FOLDER_NAME + FORWARDSLASH;
        }
        return url;
    }

    public String getPlanMetaDataFolderName(String planName) {
        return ibpmServerName + FILE_DELIMITER + planName;
    }

    /**
     * No separator is added because the repository URL always ends in a slash; server S and plan
     * Order give the repository URL followed by S@Order.
     */
    public String getPlanMDFoldeURL(String planName) {
        return getMDRepositoryURL() + ibpmServerName + FILE_DELIMITER + planName;
    }

    /**
     * Searches with exactNameMatch and returns the first entry whose default name starts with the
     * given name; each entry examined is stored in businessInfo, so with no prefix match the last
     * one examined is returned, and an empty result returns whatever businessInfo already held.
     */
    public BusinessInfo getBusinessInfo(String busEntityName) throws Exception {
        if (busEntityName == null || busEntityName.length() == 0)
            return null;
        Vector nameVector = new Vector();
        nameVector.add(new Name(busEntityName));

        FindQualifiers qualifiers = getFindQualifiers();
        BusinessList businesslist = null;
        businesslist = uddiProxy.find_business(nameVector, null, null, null, null, qualifiers, 0);
        Vector businessInfoVector = businesslist.getBusinessInfos().getBusinessInfoVector();
        for (int i = 0; i < businessInfoVector.size(); i++) {
            businessInfo = (BusinessInfo) businessInfoVector.elementAt(i);
            if (businessInfo.getDefaultNameString().startsWith(busEntityName)) {
                return businessInfo;
            }
        }
        return businessInfo;
    }

    /**
     * A single exactNameMatch qualifier, so names given to the find calls are matched whole rather
     * than as prefixes.
     */
    public FindQualifiers getFindQualifiers() {
        FindQualifiers qualifiers = new FindQualifiers();
        Vector qualifier = new Vector();
        qualifier.add(new FindQualifier("exactNameMatch"));
        qualifiers.setFindQualifierVector(qualifier);
        return qualifiers;
    }

    /**
     * Sets both URLs and requests an auth token with the given credentials, storing it in the
     * authToken field; any failure is logged and rethrown wrapped.
     */
    public UDDIProxy getUDDIProxy(String inUrl, String pubUrl, String uName, String pwd) throws Exception {
        UDDIProxy proxy = null;
        try {
            proxy = new UDDIProxy();
            proxy.setInquiryURL(inUrl);
            proxy.setPublishURL(pubUrl);
            authToken = proxy.get_authToken(uName, pwd);
        } catch (Exception e) {
            e.printStackTrace();
            logAndRethrow("Unable to access the UDDI Resource : " + pubUrl + " by user : " + uName, e);
        }
        return proxy;
    }

    /**
     * Order becomes OrderFactory_Service; Registry_Service, in any letter case, is returned
     * unchanged.
     */
    public String getServiceNameFromPlan(String planName) {
        if (planName.equalsIgnoreCase(WFXML_SERVICE_NAME))
            return planName;
        return planName + "Factory_Service";
    }

    /**
     * Inverse of getServiceNameFromPlan for suffixed names; OrderFactory_Service gives Order,
     * while a name without the suffix makes indexOf return -1 and substring throw.
     */
    public String getPlanNameFromServiceName(String serviceName) {
        return serviceName.substring(0, serviceName.indexOf("Factory_Service"));
    }

    /**
     * Searches the business for a service named after the plan, categorised by the WSDL address
     * built from plan name and version, with exact name matching; true only when the first match
     * has a non-empty service key.
     */
    public boolean isServiceExists(String planName, String version) throws Exception {
        if (planName == null) return false;

        CategoryBag categoryBag = new CategoryBag();

        String wsdlUrl = getShortPdWsdlURL(planName, version);
        KeyedReference nameKR = getKeyedReference(wsdlUrl);
        if (nameKR != null) {
            categoryBag.add(nameKR);
        }

        Vector serviceNames = new Vector();
        Name sName = new Name(getServiceNameFromPlan(planName));
        serviceNames.add(sName);
        ServiceList serviceList = uddiProxy.find_service(
                businessInfo.getBusinessKey(), serviceNames, categoryBag, null, getFindQualifiers(), 0);
        boolean result = false;
        Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
        if (serviceInfoVector != null && serviceInfoVector.size() > 0) {
            String serviceKey = ((ServiceInfo) serviceInfoVector.get(0)).getServiceKey();
            result = (serviceKey != null && serviceKey.length() > 0);
        }
        return result;
    }

    /**
     * The UDDI entries are removed first; the WebDAV folder is found by plan name alone, so the
     * version only narrows the UDDI search.
     */
    public void unPublishPlanFromRepository(String planName, String version) throws Exception {
        unPublishPlanFromUDDI(planName, version);
        unPublishPlanFromWedDAV(planName);
    }

    /**
     * Finds services as isServiceExists does, deletes all binding templates of each, then the
     * services, then tModels whose names fit a pattern derived from the plan. Errors in the tModel
     * step are recorded with markFailed instead of thrown, while errors before it propagate.
     */
    public void unPublishPlanFromUDDI(String planName, String version) throws Exception {
        tr.log("unPublishPlanFromUDDI() " + planName);

        FindQualifiers qualifiers = getFindQualifiers();
        tr.log("getFindQualifiers : " + qualifiers);

        String businessKey = businessInfo.getBusinessKey();
        tr.log("businessKey : " + businessKey);

        CategoryBag categoryBag = new CategoryBag();
        String wsdlUrl = getShortPdWsdlURL(planName, version);
        KeyedReference nameKR = getKeyedReference(wsdlUrl);
        tr.log("getKeyedReference : " + nameKR);
        if (nameKR != null) {
            categoryBag.add(nameKR);
        }

        Vector serviceNameVector = new Vector();
        serviceNameVector.add(new Name(getServiceNameFromPlan(planName)));
        tr.log("getServiceNameFromPlan : " + getServiceNameFromPlan(planName));

        ServiceList serviceList = uddiProxy.find_service(businessKey, serviceNameVector, categoryBag, null, qualifiers, 0);
        tr.log("uddiProxy.find_service : " + serviceList);

        Vector serviceInfoVector = serviceList.getServiceInfos().getServiceInfoVector();
        if (serviceInfoVector != null && serviceInfoVector.size() > 0) {
            Vector serviceKeyVector = new Vector();
            for (int i = 0; i < serviceInfoVector.size(); i++) {
                ServiceInfo serviceInfo = (ServiceInfo) serviceInfoVector.elementAt(i);
                String serviceKey = serviceInfo.getServiceKey();
                serviceKeyVector.add(serviceKey);

                BindingDetail bindingDetail = uddiProxy.find_binding(qualifiers, serviceKey, null, 0);
                tr.log("uddiProxy.find_binding : " + bindingDetail);

                Vector bindingTemplateVector = bindingDetail.getBindingTemplateVector();
                tr.log("bindingDetail.getBindingTemplateVector : " + bindingTemplateVector);

                Vector bindingKeysVector = new Vector();
                for (int j = 0; j < bindingTemplateVector.size(); j++) {
                    BindingTemplate bindingTemplate = (BindingTemplate) bindingTemplateVector.elementAt(j);
                    String bindingKey = bindingTemplate.getBindingKey();
                    bindingKeysVector.add(bindingKey);
                }
                // Bindings are deleted service by service; the service keys are collected and
                // deleted together after the loop.
                uddiProxy.delete_binding(authToken.getAuthInfoString(), bindingKeysVector);
                tr.log("uddiProxy.delete_binding");
            }
            uddiProxy.delete_service(authToken.getAuthInfoString(), serviceKeyVector);
            tr.log("uddiProxy.delete_service");
        }

        TModelList tModelList = null;
        // For the registry service the pattern is its name plus %, otherwise % plus plan name plus
        // Factory_, for example %OrderFactory_.
        if (planName.equalsIgnoreCase(WFXML_SERVICE_NAME))
            tModelList = uddiProxy.find_tModel(planName + "%", null, null, null, 0);
        else
            tModelList = uddiProxy.find_tModel("%" + planName + "Factory_", null, null, null, 0);

        tr.log("uddiProxy.find_tModel : " + tModelList);

        try {
            TModelInfos tModelInfos = tModelList.getTModelInfos();
            Vector tModelInfoVector = tModelInfos.getTModelInfoVector();
            Vector tModelKeyVector = new Vector();
            for (int i = 0; i < tModelInfoVector.size(); i++) {
                TModelInfo tModelInfo = (TModelInfo) tModelInfoVector.elementAt(i);
                tModelKeyVector.add(tModelInfo.getTModelKey());
            }
            // delete_tModel is called only when at least one key was found.
            if(tModelKeyVector.size() > 0){
                uddiProxy.delete_tModel(authToken.getAuthInfoString(), tModelKeyVector);
                tr.log("uddiProxy.delete_tModel : " + tModelList);
            }
        }catch(Exception ex){
            tr.markFailed("Failed to Delete tModel List",ex.getMessage());
        }
    }

    /**
     * Lists the repository root, picks the collection whose name equals server@plan ignoring case,
     * and deletes the path formed from the root path and the expected folder name; null or empty
     * names do nothing and the root is closed in every case.
     */
    public void unPublishPlanFromWedDAV(String planName) throws Exception {
        if (planName == null || planName.length() == 0)
            return;
        tr.log("unPublishPlanFromWedDAV() " + planName);
        WebdavResource root = null;
        WebdavResource planMetaDataFolder = null;
        try {
            root = getWebdavResource(getMDRepositoryURL());
            WebdavResource[] list = root.listWebdavResources();
            String metaDataFolderName = getPlanMetaDataFolderName(planName);
            for (int i = 0; i < list.length; i++) {
                if (list[i].isCollection()) {
                    String dirName = list[i].getName();
                    if (dirName.equalsIgnoreCase(metaDataFolderName)) {
                        planMetaDataFolder = list[i];
                        break;
                    }
                }
            }
            if (planMetaDataFolder != null) {
                String path = root.getPath() + metaDataFolderName;
                root.deleteMethod(path);
            }
        } finally {
            closeWebdavResource(root);
        }
    }

    public KeyedReference getKeyedRefForWfXmlPd(String planName, String version) {
        String tModelKey = IBPM_TMODEL_KEY;
        String keyName = "fujitsu:interstage:bpm:wfxml:pd:" + ibpmServerName + ":" + planName + ":" + version;
        String keyValue = keyName;
        KeyedReference kr = new KeyedReference(keyName, keyValue, tModelKey);
        return kr;
    }

    /**
     * True only when both UDDI and WebDAV hold the plan; && skips the WebDAV check when UDDI
     * already fails. A null plan returns false.
     */
    public boolean isPlanPublishedInRepository(Plan plan) throws Exception {
        boolean result = false;
        if (plan == null)
            return result;
        result = (isPlanPublishedInUDDI(plan.getName(), plan.getVersion())
                && isPlanPublishedInWebDAV(plan.getName(), plan.getVersion()));
        tr.log("isPlanPublishedInRepository('" + plan.getName() + "'" + result);
        return result;
    }

    /**
     * Same check by name and version; null or empty names return false without any lookup.
     */
    public boolean isPlanPublishedInRepository(String planName, String version) throws Exception {
        boolean result = false;
        if (planName == null || planName.length() == 0)
            return result;
        result = isPlanPublishedInUDDI(planName, version) && isPlanPublishedInWebDAV(planName, version);
        tr.log("isPlanPublishedInRepository('" + planName + "' Version " + version + " Result : " + result);
        return result;
    }

    public boolean isPlanPublishedInUDDI(String planName, String version) throws Exception {
        boolean result = isServiceExists(planName, version);
        tr.log("isPlanPublishedInUDDI('" + planName + "' Version : " + version + " Result : " + result);
        return result;
    }

    /**
     * Opens the plan's folder and, ignoring case, looks for the plan name with .xpdl, .svg and
     * .xml, reading the XPDL and XML bodies. The trimmed version in the XML summary must equal the
     * expected one or false is returned at once; an XPDL whose version differs counts as missing.
     * All three files must be present, and any exception yields false.
     */
    public boolean isPlanPublishedInWebDAV(String planName, String version) throws Exception {
        tr.log("isPlanPublishedInWebDAV( ) " + planName + " Version " + version);
        boolean result = true;
        WebdavResource wRes = null;
        boolean xpdlPublished = false;
        String xpdlContents = null;
        boolean metaDataPublished = false;
        String metaDataContents = "";
        boolean svgPublished = false;

        try {
            wRes = getWebdavResource(getPlanMDFoldeURL(planName));
            if (wRes == null)
                return false;
            WebdavResource[] wResList = wRes.listWebdavResources();
            if (wResList == null)
                return false;
            for (int i = 0; i < wResList.length; i++) {
                if (wResList[i].getName().equalsIgnoreCase(planName + DOT_XPDL)) {
                    xpdlContents = wResList[i].getMethodDataAsString();
                    xpdlPublished = true;
                }
                if (wResList[i].getName().equalsIgnoreCase(planName + DOT_SVG)) {
                    svgPublished = true;
                }
                if (wResList[i].getName().equalsIgnoreCase(planName + DOT_XML)) {
                    metaDataContents = wResList[i].getMethodDataAsString();
                    metaDataPublished = true;
                }
            }
            String versionInServer = version;
            String versionInMDR = "";
            // An empty XML body skips the summary version check while the file still counts as
            // found; a null expected version throws in equals and ends as false in the catch.
            if (metaDataContents != null && metaDataContents.length() > 0) {
                versionInMDR = XPATHUtils.getXpathValue(DOMUtils.convertStringToDocument(metaDataContents, true, true),
                        "/BpmSummary/Version/text()");
                if (!(versionInServer.equals(versionInMDR.trim())))
                    return false;
            }
            if (xpdlContents != null && xpdlContents.length() > 0) {
                // Takes the text between the first Version tags, so a body holding
                // <Version>3</Version> gives 3.
                versionInMDR = xpdlContents.substring(
                        xpdlContents.indexOf("<Version>") + "<Version>".length(), xpdlContents.indexOf("</Version>"));
                if (!(versionInServer.equals(versionInMDR.trim()))) {
                    xpdlPublished = false;
                }
            }
            if (!(metaDataPublished && xpdlPublished && svgPublished))
                return false;
        } catch (Exception e) {
            return false;
        } finally {
            closeWebdavResource(wRes);
        }
        return result;
    }

    /**
     * Builds a new reference on each call, so callers' null checks on it never skip adding it to
     * the category bag.
     */
    private KeyedReference getKeyedReference(String wsdlUrl) {
        return new KeyedReference(SERVICE_NAMESPACE_KEYNAME, wsdlUrl, NAMESPACE_TMODELKEY);
    }

    /**
     * Marks services as BPM web services; used only by the name-pattern search in
     * getAllPublishedPlansFromUDDI.
     */
    private KeyedReference getBPMKeyedReference() {
        KeyedReference spTypeKR = new KeyedReference(BPM_WEB_SERVICE_TMODEL_NAME, IBPM_TMODEL_KEY, JADE_WS_CATEGORIZATION_TMODEL_KEY);
        return spTypeKR;
    }

    /**
     * Accepts null and swallows close errors so finally blocks can call it unconditionally;
     * clearing the parameter leaves the caller's variable unchanged.
     */
    public void closeWebdavResource(WebdavResource wRes) {
        try {
            if (wRes != null) {
                wRes.close();
                wRes = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes each plan in the first batch whose name matches the test pattern and whose state is
     * not '4'; the pattern covers both MDataPublishingTestPlan and MDPublishingTestPlanSyncUp_n,
     * and a null batch does nothing.
     */
    private void cleanUp() throws Exception {
        WFObjectList wfObjectList = null;
        wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
        // field 2 is the plan name, field 1 the plan state
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "LIKE", "'MD%PublishingTestPlan%'");
        wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_STATE, "!=", "'4'");
        wfObjectList.openBatchedList(8);
        Object[] pList = wfObjectList.getNextBatch(2000);
        wfObjectList.closeList();
        if (pList == null)
            return;
        for (int i = 0; i < pList.length; i++) {
            wfSession.deletePlan(((Plan) pList[i]).getId());
        }

    }

    /**
     * Builds a WSDL address from the server's base URL, tenant and application: the registry
     * service gets the service-registry WSDL address with no plan or version, any other plan gets
     * the WSDL address of its process-definition address for that name and version.
     */
    private String getShortPdWsdlURL(String planName, String version) throws Exception {
        String baseUrl = wfSession.getServerOption("TWFServerBaseURL");
        if(planName.equalsIgnoreCase(WFXML_SERVICE_NAME)){
            String wsdlUrl = WfxmlAddressUtil.getServiceRegistryWsdlAddress(baseUrl, tenantName, applicationId);
            return wsdlUrl;
        }
        String factoryUrl = WfxmlAddressUtil.getProcessDefinitionAddress(baseUrl, tenantName, applicationId, planName, version);
        String wsdlUrl = WfxmlAddressUtil.getProcessDefinitionWsdlAddress(factoryUrl);
        return wsdlUrl;

    }


}
