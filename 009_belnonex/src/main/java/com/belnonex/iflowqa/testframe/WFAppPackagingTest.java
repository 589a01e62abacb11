/*
 * Runs one test pass against a workflow server: it logs in, builds and saves a small three-node
 * plan, packages that plan into an archive under a local wfapp directory, installs the archive
 * back without its server components, then deletes the matching plans and logs out. The steps pass
 * data through serverProperties: the role feeds createPlan, the plan id feeds packaging, and the
 * archive path feeds installation, so runTests must call them in that order. Each step wraps any
 * failure in ExceptionWrapper through rethrow, which stops the remaining steps.
 */
package com.belnonex.iflowqa.testframe;

import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.common.wfapp.WFAppUtil;
import com.belnonex.iflow.model.util.WFAppInstaller;
import com.belnonex.iflow.model.util.WFAppPackager;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;

public class WFAppPackagingTest implements TestSet {

	WFSession wfSession;
	static final String AITS_WFAPP_PLAN = "TestWFAppPlan";
	/**
	 * Carries values between steps under the keys "role", "planid" and "packagePath"; a step that
	 * runs before its key is set gets null.
	 */
	Properties serverProperties = new Properties();
	TestRecorder tr;

	public WFAppPackagingTest() throws Exception {
	}

	public void runTests(TestRecorder ntr) throws Exception {
		this.tr = ntr;
		// Kept so that a logout error cannot hide the test's own error: if a step failed, the
		// logout exception is attached as suppressed; if only logout failed, it is thrown.
		Exception failure = null;
		try {
			serverProperties.setProperty("role", tr.getRequiredProperty("role"));
			doLogin();
			getMyPlansTest(tr);
			packageWFApp(tr);
			installWFApp(tr);
			deleteWFAppPlans(tr);
		} catch (Exception e) {
			failure = e;
			throw e;
		} finally {
			try {
				doLogout();
			} catch (Exception e) {
				if (failure == null) {
					throw e;
				}
				failure.addSuppressed(e);
			}
		}
	}

	/**
	 * To create a plan.
	 * 
	 * @param tr
	 *            testrecorder
	 */
	void getMyPlansTest(TestRecorder tr) throws Exception {
		debug("getMyPlansTest");

		try {
			long planId = createPlan();
			debug("Plan Id= " + planId);
			serverProperties.setProperty("planid", Long.toString(planId));
		} catch (Exception e) {
			rethrow("getMyPlansTest", e);
		}
	}

	/**
	 * create a plan.
	 * 
	 * @return The plan id.
	 * @throws Exception
	 *             Exception thrown in method.
	 */
	long createPlan() throws Exception {
		long planId = -1;
		String planName = AITS_WFAPP_PLAN;

		try {
			Plan plan = WFObjectFactory.getPlan();
			plan.setWFSession(wfSession);
			plan.startEdit();

			plan.setName(planName);
			plan.setTitle(planName + " - Title");

			// The two arrows added below link these nodes as Start to Act1 to Exit.
			Node startNode = plan.addNode("Start", 0);
			startNode.setPosition(new Point(100, 150));
			Node node1 = plan.addNode(planName + "-Act1", 2);
			node1.setPosition(new Point(200, 250));
			node1.setRole(serverProperties.getProperty("role"));

			plan.addDataItemRef("uda1", "STRING", "default");
			plan.addDataItemRef("uda2", "BOOLEAN", "true");
			plan.addDataItemRef("uda3", "INTEGER", "999");
			plan.addDataItemRef("uda4", "LONG", "77777777");
			plan.addDataItemRef("uda5", "FLOAT", "888.8");
			plan.addDataItemRef("str", "STRING", "test");

			Node exitNode = plan.addNode("Exit", 1);
			exitNode.setPosition(new Point(300, 350));

			plan.addArrow("Go", startNode, node1);
			plan.addArrow("Stop", node1, exitNode);

			// The id is read from the plan returned by createProcessDef, not from the edited plan
			// object.
			Plan newPlan = plan.createProcessDef();
			Thread.sleep(500);

			planId = newPlan.getId();
		} catch (Exception e) {
			rethrow("createPlan", e);
		}

		// Because rethrow always throws, -1 is never returned for a failed creation; the caller
		// sees the exception instead.
		return planId;

	}

	/**
	 * package an workflow application
	 * 
	 * @param tr
	 *            testrecorder
	 */
	void packageWFApp(TestRecorder tr) throws Exception {
		try {
			// A missing "planid" makes parseLong throw, which is wrapped by rethrow like any other
			// failure here.
			long planId = Long.parseLong(serverProperties.getProperty("planid"));
			if (planId <= 0) {
				tr.markFailed("packageWFApp", "Possibly an error");
				throw new Exception("packageWFApp Possibly an error");
			}

			long[] planIDs = { planId };
			WFAppPackager packager = new WFAppPackager();
			DMS dms = WFObjectFactory.getDMS(wfSession, wfSession.getUserName(), tr.getRequiredProperty("password"));
			WFAppManifest manifest = packager.getManifest(wfSession, planIDs);

			// setPackageName
			String packageName = "AITS_TEST_WFAPP_PACKAGE";
			if (packageName != null && !packageName.trim().equals("")) {
				manifest.setPackageName(packageName);
			}

			// make root directory of path
			String packageRootPath = new File(".").getAbsolutePath() + File.separator + "wfapp";
			File packageRoot = new File(packageRootPath);
			if (!packageRoot.exists()) {
				packageRoot.mkdirs();
			} else {
				packageRoot.delete();
				WFAppUtil.deleteDir(packageRoot);
				packageRoot.mkdirs();
			}
			// For example, the path becomes the working directory plus wfapp, then
			// AITS_TEST_WFAPP_PACKAGE followed by the archive strategy's file suffix.
			String packagePath = packageRoot.getAbsolutePath() + File.separator + manifest.getPackageName()
							+ packager.getArchiveStrategy().getFileSuffix();
			packager.packageWFApp(wfSession, dms, packagePath, manifest);
			serverProperties.setProperty("packagePath", packagePath);
			tr.markPassed("Test workflow application packaging successfully");
		} catch (Exception e) {
			rethrow("packageWFApp", e);
		}

	}

	/**
	 * install an wfapp
	 * 
	 * @param tr
	 *            testrecorder
	 */
	void installWFApp(TestRecorder tr) throws Exception {
		try {
			String packagePath = serverProperties.getProperty("packagePath");
			WFAppInstaller installer = new WFAppInstaller();
			// The manifest is read from the archive built by packageWFApp; the trimmed copy must
			// be saved back into the archive before installWFApp, which reads from that path.
			WFAppManifest manifest = installer.checkManifest(wfSession, packagePath, new Hashtable<>());
			DMS dms = WFObjectFactory.getDMS(wfSession, wfSession.getUserName(), tr
					.getRequiredProperty("password"));
			// no need to install server workflow components
			manifest.removeServerComponents();
			installer.saveManifest(packagePath, manifest);
			installer.installWFApp(wfSession, dms, packagePath);
			tr.markPassed("Test workflow application installation successfully");
		} catch (Exception e) {
			rethrow("installWFApp", e);
		}
	}

	/**
	 * delete WFApp Plans Delete the plans created by this test after
	 * the test is run.
	 * 
	 * @param tr
	 *            Test recorder.
	 * @throws Exception
	 *             Exceptions are rethrown to the test driver.
	 */
	private void deleteWFAppPlans(TestRecorder tr) throws Exception {
		try {

			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
			// The name is wrapped in single quotes for the filter and matches every plan with this
			// name, including ones left by earlier runs.
			wfObjectList.addFilter(WFObjectList.LISTFIELD_PLAN_NAME, "=", "'" + AITS_WFAPP_PLAN + "'");
			wfObjectList.openBatchedList(8);

			// Pulls up to 50 plans at a time and stops once a batch comes back null or empty.
			Object wiList[] = wfObjectList.getNextBatch(50);
			while (wiList != null && wiList.length > 0) {
				for (int i = 0; i < wiList.length; i++) {
					Plan pl = (Plan) wiList[i];
					wfSession.deletePlan(pl.getId());
				}
				wiList = wfObjectList.getNextBatch(50);
			}
		} catch (Exception e) {
			rethrow("deleteWFAppPlans()", e);
		}
	}

	private void doLogin() throws Exception {
		try {
			// Defaults to "Relax"; only the value "Secure", in any letter case, makes the session
			// choose the System application after login.
			String applicationSecurityMode = tr.getProperty("ApplicationSecurityMode", "Relax");

			wfSession = WFObjectFactory.getWFSession();
			wfSession.initForApplication(null, tr.getProps());

			// The server name from the properties gets "Flow" appended before login.
			wfSession.logIn(tr.getRequiredProperty("servername") + "Flow", tr.getRequiredProperty("username"),
					tr.getRequiredProperty("password"));

			if (applicationSecurityMode.equalsIgnoreCase("Secure"))
				wfSession.chooseApplication("System");

		} catch (Exception e) {
			rethrow("doLogin", e);
		}
	}

	/**
	 * do logout
	 * 
	 * @throws Exception
	 */
	private void doLogout() throws Exception {
		debug("doLogout()");

		try {
			wfSession.logOut();
		} catch (Exception e) {
			rethrow("doLogout", e);
		}
	}

	/**
	 * Returns the full stack trace of the exception as text.
	 */
	String stringify(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.getBuffer().toString();
	}

	void debug(String msg) {
	}

	/**
	 * Always throws, so a catch block that calls this never falls through to the code after it.
	 */
	void rethrow(String msg, Exception e) throws Exception {
		throw new ExceptionWrapper(msg, e);
	}

	/**
	 * AITS Driver entry point.
	 * 
	 * @param args
	 *            Arguments from the command line. Replaced by this test's
	 *            class name.
	 */
	public static void main(String[] args) {
		// Any command-line arguments are ignored, and TestDriver is told to run only this test
		// class.
		String newArgs[] = new String[] { "com.belnonex.iflowqa.testframe.WFAppPackagingTest" };

		TestDriver.main(newArgs);
	}
}
