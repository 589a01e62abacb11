/*
 * Checks the definition files in the server's Config directory by reading them through
 * DataSourceConfParser and then resolving, by reflection, the classes and methods they name.
 * base() turns the classpath location of ibpm/conf/ibpm.properties into the server root URL, and
 * doc() reads a named XML file against that URL. Every test therefore needs that resource on the
 * test classpath. The tests only read and share no state.
 */
package com.belnonex.iflow.gui.planview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.xml.js.JSFunctionsImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.zallador.fresno.base.gui.tc.Xvfb;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The definitions the editors read from the server (<ServerBaseURL>/Config/...), read here
 * from the server root shipped with the server, through the readers the editors use.
 */
public class ServerConfigFilesTest {

	private static String base() throws Exception {
		// Resolving ".." against the properties file's URL drops both the file name and the conf
		// segment, so .../ibpm/conf/ibpm.properties becomes .../ibpm/, the root that
		// getXmlConfigFileDocument is given.
		return new URL(ServerConfigFilesTest.class.getClassLoader().getResource("ibpm/conf/ibpm.properties"), "..").toString();
	}

	private static Document doc(String name) throws Exception {
		return DataSourceConfParser.getXmlConfigFileDocument(base(), name);
	}

	@Test
	public void javaActionsNameEditorsAndMethodsThatExist() throws Exception {
		NodeList actions = doc("JavaActionDef.xml").getElementsByTagName("Action");
		assertTrue(actions.getLength() > 0);
		for (int i = 0; i < actions.getLength(); i++) {
			Element a = (Element) actions.item(i);
			// The result is discarded: if the editor class has no public
			// setJavaAction(JavaAction), getMethod throws NoSuchMethodException, and that alone
			// fails the test.
			Class.forName(DOMUtils.getChildValue(a, "EditorClassName")).getMethod("setJavaAction", JavaAction.class);
			String sig = DOMUtils.getChildValue(a, "MethodName");
			// MethodName holds a signature such as "total(a,b)": the name is the text before the
			// first parenthesis, and the parameters run from after it to just before the last
			// character. Here "a,b" gives a count of 2 and "()" gives an empty string and a count
			// of 0.
			String name = sig.substring(0, sig.indexOf('('));
			String params = sig.substring(sig.indexOf('(') + 1, sig.length() - 1);
			int count = params.isEmpty() ? 0 : params.split(",").length;
			Method[] methods = Class.forName(DOMUtils.getChildValue(a, "ClassName")).getMethods();
			// Only the name and the number of parameters are matched against the public methods,
			// not the parameter types, so any overload with the right arity passes.
			assertTrue(Arrays.stream(methods).anyMatch(m -> m.getName().equals(name) && m.getParameterCount() == count), sig);
		}
	}

	@Test
	public void functionsAndCustomNodesLoad() throws Exception {
		Xvfb.start(); // the palette images load through the AWT toolkit
		assertFalse(new JSFunctionsImpl(doc("JScriptFuncDef.xml")).getFunctions().isEmpty());
		NodeList nodes = DOMUtils.findNodes(doc("CustomNodesDef.xml").getDocumentElement(), "customNode");
		// Exactly three custom nodes must be defined, and each must have a palette image and a UI
		// class that implements UIObject.
		assertEquals(3, nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			CustomNodeTypeImpl t = new CustomNodeTypeImpl(nodes.item(i));
			assertNotNull(t.getPaletteImage(), t.getName());
			assertTrue(UIObject.class.isAssignableFrom(Class.forName(t.getUiClassName())));
		}
	}

	@Test
	public void dataSourceHasTheServersDatabaseSettings() throws Exception {
		Hashtable ds = DataSourceConfParser.getInstance(base()).getDsProperties("iflow");
		Class.forName((String) ds.get(DataSourceConfParser.DRVR_CLASS_NAME_PROPERTY));
		assertTrue(((String) ds.get(DataSourceConfParser.DB_URL_PROPERTY)).startsWith("jdbc:h2:./db/iflow;"));
		assertEquals("iflow", ds.get(DataSourceConfParser.DB_USER_PROPERTY));
	}
}
