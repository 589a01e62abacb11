package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

/**
 * The UDAs being set in the open dialogs of the designer, before they reach the plan: the
 * dialogs' tabs refill it when the selected tab changes, and the editors list its UDAs. They are
 * kept in a plan of their own.
 */
public class SettingDataItemInfo {

	private Plan udas = WFObjectFactory.getPlan();

	public void clear() {
		udas = WFObjectFactory.getPlan();
	}

	public void addDataItemRef(String name, String identifier, String type, String value) throws ModelException {
		DataItemRef ref = udas.addDataItemRef(name, type);
		if (identifier != null && identifier.length() > 0) {
			ref.setIdentifier(identifier);
		}
		if (value != null && value.length() > 0) {
			ref.setValue(value);
		}
	}

	public DataItemRef getDataItemRef(String name) throws ModelException {
		return udas.getDataItemRef(name);
	}

	public DataItemRef[] getDataItemRefs() throws ModelException {
		return udas.getDataItemRefs();
	}
}
