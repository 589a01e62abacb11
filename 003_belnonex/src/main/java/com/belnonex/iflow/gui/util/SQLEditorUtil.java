package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.DOMUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the data mappings of the SQL actions.
 */
public class SQLEditorUtil {

	/**
	 * Reads &lt;DataMappings&gt;&lt;InputQueryParam type=".."&gt;&lt;Position id name type
	 * value/&gt;...&lt;/InputQueryParam&gt;&lt;OutputQueryParam&gt;...&lt;/DataMappings&gt;.
	 *
	 * @return for each mapping element, keyed by its name in upper case (INPUTQUERYPARAM,
	 *         OUTPUTQUERYPARAM), its rows {parameter name, UDA name} in document order
	 */
	public static Hashtable<String, List<String[]>> getMappings(String xml) throws Exception {
		Hashtable<String, List<String[]>> result = new Hashtable<String, List<String[]>>();
		Document doc = DOMUtils.convertStringToDocument(xml);
		NodeList groups = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < groups.getLength(); i++) {
			Node group = groups.item(i);
			if (group.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			List<String[]> rows = new ArrayList<String[]>();
			NodeList positions = ((Element) group).getElementsByTagName("Position");
			for (int j = 0; j < positions.getLength(); j++) {
				Element pos = (Element) positions.item(j);
				rows.add(new String[] { pos.getAttribute("name"), pos.getAttribute("value") });
			}
			result.put(group.getNodeName().toUpperCase(Locale.ROOT), rows);
		}
		return result;
	}
}
