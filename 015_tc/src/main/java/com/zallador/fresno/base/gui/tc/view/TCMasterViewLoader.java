package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.uis.coherence.UISCoherenceDispatcher;
import com.zallador.fresno.base.uis.coherence.UISShowInfoCommand;

/**
 * Abstract class which provides missing info method implementation for master
 * view loader that needs to implement "UISCoherenceDispatcher" interface. It is
 * intended for users of MasterViewLoaders WHICH DO NOT NEED TO REACT TO
 * info-level show commands. This helps avoid having to manually write (dummy)
 * implementations of the showInfo coherence method for that plethora of classes
 * that do not need to be notified of the opening/closing of "info elements".
 * Recall that the "raw" UISCoherenceDispatcher interface declares methods for
 * config-level-element, property-level-element and info-level-element
 * related events ...
 * 
 * NOTE, the constructor registers itself with the PC for
 * UISCoherenceDispatcher callbacks
 */
public abstract class TCMasterViewLoader implements UISCoherenceDispatcher {

	/**
	 * sole constructor, registers itself as UISCoherenceDispatcher with the pc
	 */
	public TCMasterViewLoader() {
		// The instance is registered before any subclass constructor body runs, so callbacks can
		// arrive before subclass fields are set.
		TCApp.getPresentationController().addListener(this);
	}// constructor

	/** callback info-level show method -- this empty implementation */
	public void showInfo(UISShowInfoCommand command) {
		/* empty implementation */
	}// showInfo

}
// class TCMasterViewLoader
