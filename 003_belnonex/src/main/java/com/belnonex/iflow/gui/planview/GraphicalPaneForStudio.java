/*
 * Concrete GraphicalPane whose view-building and update methods do nothing, so it shows only what
 * callers add; the constructor records the given WFApp as parent applet after the base setup.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.AWTEvent;

public class GraphicalPaneForStudio extends GraphicalPane {

	private static final long serialVersionUID = 1L;

	public GraphicalPaneForStudio(TWFAGP source, WFApp applet) {
	    super(source);
	    super.setParentApplet(applet);
	}

	@Override
	void setView() throws ModelException {
	}

	@Override
	void updateView(PlanEvent anEvent) throws ModelException {
	}

	@Override
	void updateView(AWTEvent event) throws ModelException {
	}
}
