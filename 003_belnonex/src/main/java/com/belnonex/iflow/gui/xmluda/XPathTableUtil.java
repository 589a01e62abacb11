/*
 * Static helpers shared by the XPath mapping table and its renderers. constructDataMappingXML
 * turns the table's complete rows into a UDANames document, and constructParams reads such a
 * document back into row objects, with the same attribute names used in both directions. The other
 * methods look up a row's UDA by column identifier to decide rendering, commit an open cell edit,
 * and validate rows before saving, showing the first problem in an error dialog.
 */
package com.belnonex.iflow.gui.xmluda;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.UDAUtil;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XPathTableUtil {

	private static final String NAME_ATTR = "name";
	private static final String TYPE_ATTR = "type";
	private static final String SOURCE_XPATH_ATTR = "value";
	private static final String TARGET_XPATH_ATTR = "udaXPath";
	private static final String ROOTTAG = "UDANames";
	private static final String CHILDTAG = "UDAName";
	/**
	 * These fixed positions go to JTable.getValueAt, which takes view columns, so they assume the
	 * first three columns are shown in this order.
	 */
	private static final int TARGET_UDA_COL_IDX = 0;
	private static final int TARGET_XPATH_COL_IDX = 1;
	private static final int SOURCE_XPATH_COL_IDX = 2;
	

	private static final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");




	public static String constructDataMappingXML(Plan plan, JTable table) throws Exception{
		boolean isDataMapped = false;
		Document dom = DOMUtils.createDocument();
		Element udaNames = dom.createElement(ROOTTAG);

		int rowCount = table.getRowCount();

		for (int i=0; i<rowCount; ++i) {
			String targetUDAName = (String)table.getValueAt(i,TARGET_UDA_COL_IDX);
			String targetXPath = (String)table.getValueAt(i,TARGET_XPATH_COL_IDX);
			String sourceXPath = (String)table.getValueAt(i,SOURCE_XPATH_COL_IDX);

			// Rows whose UDA name or source XPath is null or only whitespace are skipped without
			// any message.
			if (isReadyToSetTarget(targetUDAName, sourceXPath)){

				DataItemRef dataItemRef = UDAUtil.getDataItemRef(targetUDAName, plan);
				Element child = DOMUtils.createChildElement(dom,udaNames,CHILDTAG);
				child.setAttribute(NAME_ATTR, targetUDAName);
				// The type written out comes from the plan's data item, not from the table.
				child.setAttribute(TYPE_ATTR, dataItemRef.getType());
				child.setAttribute(SOURCE_XPATH_ATTR, sourceXPath);
				if (targetXPath != null){
					if(targetXPath.length() != 0){
						// A target XPath is written only when it is non-empty and the type passes
						// isXMLTypeOrComplexDataType; otherwise the element has no udaXPath
						// attribute.
						if(UDAUtil.isXMLTypeOrComplexDataType(dataItemRef.getType())){
							child.setAttribute(TARGET_XPATH_ATTR, targetXPath);
						}
					}
				}

				isDataMapped = true;
			}
		}

		String xml = "";
		// With no mapped row, the root is never attached and the empty string is returned.
		if (isDataMapped){
			dom.appendChild(udaNames);
			xml = DOMUtils.convertDomToString(dom);
		}
		return xml;
	}
	
	private static boolean isReadyToSetTarget(String targetUDAName, String sourceXPath){
		return (targetUDAName != null && sourceXPath != null) && (targetUDAName.trim().length() != 0 && sourceXPath.trim().length() != 0);
	}

	public static XPathTableRowInfo[] constructParams(Document document){
		List xPathList = new ArrayList();
		Node udaNode;

		try {
			// Matches UDAName elements at any depth, not only children of UDANames.
			NodeIterator udaNodes = XPathAPI.selectNodeIterator(document, "//UDAName");
			while((udaNode = udaNodes.nextNode()) != null){
				NamedNodeMap attrs = udaNode.getAttributes();
				// name and value are required: if either is missing, the dereference throws, the
				// catch logs it, and only the rows read before that one are returned.
				String targetUDAName = attrs.getNamedItem(NAME_ATTR).getNodeValue();
				// A missing udaXPath yields an empty target XPath rather than null.
				String targetXPath = "";
				Node node = attrs.getNamedItem(TARGET_XPATH_ATTR);
				if (node != null){
					targetXPath = node.getNodeValue();
				}
				String sourceXPath = attrs.getNamedItem(SOURCE_XPATH_ATTR).getNodeValue();
				xPathList.add(new XPathTableRowInfo(targetUDAName, targetXPath, sourceXPath));
			}
		} catch (Exception e) {
			Log.printStack(0, e);
		}

		return (XPathTableRowInfo[])xPathList.toArray(new XPathTableRowInfo[xPathList.size()]);
	}



	/**
	 * Stops cell editing for table, saving any changes
	 */
	public static void saveJTablePartialEdits(JTable table)
	{
		if (table == null)
			return;

		// Stop cell editing and save the changes.
		int 	col     = table.getEditingColumn();
		int		row     = table.getEditingRow();
		// Both indices are -1 when no cell is being edited.
		if (col >= 0 && row >= 0) {
			TableCellEditor cellEditor = table.getCellEditor(row, col);
			if (cellEditor != null){
				// Commits the editor's value to the model; for an XPathCellEditor that is the
				// combo's current text.
				cellEditor.stopCellEditing();
			}
		}
	}

	public static boolean isTypeXML(JTable table, String columnCheckingType, int row){
		// Compares the cell text in the named column of that row with exactly "XML".
		if(getValueAt(table, columnCheckingType, row).equals("XML"))
			return true;
		return false;
	}

	public static boolean isNameXMLOrComplexDataTypeUDA(JTable table, String columnCheckingPuanceTypeOrType, int row, Plan plan){
		return UDAUtil.isXMLTypeOrComplexDataType(UDAUtil.getUDAType(getValueAt(table, columnCheckingPuanceTypeOrType, row), plan)); 
	}

	public static boolean isNameComplexDataTypeUDA(JTable table, String columnCheckingType, int row, Plan plan){
		return UDAUtil.isCustomUDAType(UDAUtil.getUDAType(getValueAt(table, columnCheckingType, row), plan)); 	
	}

	private static String getValueAt(JTable table, String columnName, int row){
		// The column index comes from the column model, so it is a view index, matching what
		// getValueAt expects.
		return (String)table.getValueAt(row, getColumnIndex(table, columnName));
	}

	private static int getColumnIndex(JTable table, String columnName){
		// TableColumnModel.getColumnIndex throws IllegalArgumentException when no column has this
		// identifier.
		return table.getColumnModel().getColumnIndex(columnName); 
	}

	
	public static JPanel createNonEditableCell(JTable table, boolean isSelected) {
		JPanel retVal = new JPanel();
		// Darker shades of the table's own colors mark the cell as unusable while keeping the
		// selection visible.
		retVal.setBackground(table.getBackground().darker()); 
		if (isSelected){
			retVal.setBackground(table.getSelectionBackground().darker());
		}
		return retVal;
	}
	
	//Each row must be either empty or complete in the UDA and XPath columns.
	//Unless isAllowEmpty, at least one complete row is required.
	public static boolean validateXPathTable(JTable table, String udaNameColumnName, String targetXPathColumnName, String sourceXPathColumnName,Plan plan, boolean isAllowEmpty, String mappingName) {
		// Set once any row is complete, and checked only after the loop.
		boolean isExistData = false;
		int rowCount = table.getRowCount();
		
		for (int i=0; i<rowCount; i++) {
			String udaName = getValueAt(table, udaNameColumnName, i);
			String targetXPath = getValueAt(table, targetXPathColumnName, i);
			String sourceXPath = getValueAt(table, sourceXPathColumnName, i);

			boolean isExistUDAName = false;
			boolean isExistSourceXPath = false;
			boolean isExistTargetXPath = false;

			String type = null;

			if(udaName != null && udaName.length() > 0){
				type = UDAUtil.getUDAType(udaName, plan);

				// A name the plan does not know stops validation at that row with message 23051.
				if (type == null || type.length() <= 0) {
					ModelException me = new ModelException(23051);
					me.setParam(0, udaName);
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
					table.requestFocus();
					return false;
				}
				isExistUDAName = true;
			}

			//A UDA that is not of XML type needs no target XPath.
			if(isExistUDAName && !type.equals("XML"))
				isExistTargetXPath = true;
			// The target XPath counts if it is non-empty without trimming, while the source XPath
			// is trimmed first.
			if(targetXPath != null && targetXPath.length() > 0){
				isExistTargetXPath = true;
			}
			if (sourceXPath != null && sourceXPath.trim().length() > 0){
				isExistSourceXPath = true;
			}
			if(isExistUDAName && isExistTargetXPath && isExistSourceXPath)
				isExistData = true;
			else if(isExistUDAName || isExistTargetXPath || isExistSourceXPath){
				String lackColumnName = null;
				if (!isExistUDAName)
					lackColumnName = udaNameColumnName;
				else if (!isExistTargetXPath)
					lackColumnName = targetXPathColumnName;
				else if (!isExistSourceXPath)
					lackColumnName = sourceXPathColumnName;

				if (lackColumnName != null){
					ModelException me = new ModelException(21101);
					me.setParam(0, lackColumnName);
					WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
					table.requestFocus();
					return false;
				}
			}
		}

		// An all-empty table fails here unless isAllowEmpty is set, and the message names
		// mappingName instead of a column.
		if (!isAllowEmpty && isExistData == false){
			ModelException me = new ModelException(21101);
			me.setParam(0, mappingName); 
			WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), me);
			table.requestFocus();
			return false;

		}
		return true;
	}
	
	public static boolean isNameStringUDA(String udaName, Plan plan){
		if(!UDAUtil.getUDAType(udaName, plan).equals("STRING")){
			return false;
		}
		return true;
	}
}
