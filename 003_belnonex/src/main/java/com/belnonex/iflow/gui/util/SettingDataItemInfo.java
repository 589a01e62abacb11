package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;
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

	/** A UDA the plan refuses (a name already set, a bad identifier) is logged and left out. */
	public void addDataItemRef(String name, String identifier, String type, String value) {
		try {
			DataItemRef ref = udas.addDataItemRef(name, type);
			if (identifier != null && identifier.length() > 0) {
				ref.setIdentifier(identifier);
			}
			if (value != null && value.length() > 0) {
				ref.setValue(value);
			}
		} catch (ModelException e) {
			Log.println(1, "SettingDataItemInfo.addDataItemRef(" + name + "): " + e);
		}
	}

	public DataItemRef getDataItemRef(String name) {
		return udas.getDataItemRef(name);
	}

	public DataItemRef[] getDataItemRefs() {
		return udas.getDataItemRefs();
	}
}
