/*
 * Collects add, delete, rename, update and reload commands in one command set and sends the set to
 * registered listeners through a multicaster. Sending waits until the modal count in TCState is
 * zero, so changes made while a dialog is open are held until PostModalDialogBoxAction closes the
 * last one. A reload throws away pending commands, and later commands are ignored until the set is
 * sent. init must come before any command or Post call, because the broadcast check reads _state
 * without a null check.
 */
package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.gui.tc.model.TCCoherenceCommandMulticaster;
import com.zallador.fresno.base.uis.coherence.UISAddCommand;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommand;
import com.zallador.fresno.base.uis.coherence.UISCoherenceCommandSet;
import com.zallador.fresno.base.uis.coherence.UISCoherenceDispatcher;
import com.zallador.fresno.base.uis.coherence.UISDeleteCommand;
import com.zallador.fresno.base.uis.coherence.UISReloadCommand;
import com.zallador.fresno.base.uis.coherence.UISRenameCommand;
import com.zallador.fresno.base.uis.coherence.UISShowInfoCommand;
import com.zallador.fresno.base.uis.coherence.UISUpdateCommand;

/**
 * A class to manage the dispatching and coordination of modifications to
 * the entire system.
 */

public class TCPresentationController implements UISCoherenceDispatcher {	
	private TCState _state;    
	private boolean _isReloadCommandFound;
	private TCCoherenceCommandMulticaster _multicaster;	
	private UISCoherenceCommandSet _commandSet;
	
	public TCPresentationController() {
    	_multicaster = new TCCoherenceCommandMulticaster();
    	_commandSet = new UISCoherenceCommandSet();
	}
    
    public void init(TCState state) {
        _state = state;
    }
    
    public void addListener(UISCoherenceDispatcher listener) {
        _multicaster.addListener(listener);
    }
    
    public void removeListener(UISCoherenceDispatcher listener) {
        _multicaster.removeListener(listener);
    }
    
    /**
     * Returns the count after incrementing, or -1 when init has not been called.
     */
    public int PreModalDialogBoxAction() {
        if (_state != null) {
            _state.incrementModalCount();
            return _state.getModalCount();
        } else {
            return -1;
        }
    }
    
    /**
     * For example, a count of 1 with pending commands drops to 0, the set is sent and 0 is
     * returned.
     */
    public int PostModalDialogBoxAction() {
        _state.decrementModalCount();    
        conditionallyBroadcast();
        return _state.getModalCount();
    }
    
    public void conditionallyBroadcast() {
        // Sends only when no modal dialog is open and commands are pending. It then clears the
        // reload flag and the set so the next batch starts empty.
        if (_state.getModalCount() == 0 && !_commandSet.isEmpty()) {
            broadcast();
            _isReloadCommandFound = false;
            _commandSet.reset();
        }
    }
  
    public void add(UISAddCommand command) {
    	addCommand(command);
    	conditionallyBroadcast();    		
    }

    public void delete(UISDeleteCommand command) {
		addCommand(command);
		conditionallyBroadcast();    		
	}

    public void rename(UISRenameCommand command) {
		addCommand(command);
		conditionallyBroadcast();    		
   	}

    /**
     * A reload replaces everything pending. The flag makes addCommand ignore later commands until
     * the set is sent, so a reload queued during a dialog is sent alone.
     */
    public void reload(UISReloadCommand command) {
    	_isReloadCommandFound = true;
    	// clear the command set
    	_commandSet.reset();
    	_commandSet.addCommand(command);
    	conditionallyBroadcast();
    }
    
    public void update(UISUpdateCommand command) {
		addCommand(command);
		conditionallyBroadcast();    		
   	}
    
    public void showInfo(UISShowInfoCommand command) {
   	}

    private void broadcast() {
		_multicaster.broadcast(_commandSet);
    }
    
    private void addCommand(UISCoherenceCommand command) {
    	// For example, a delete that arrives after a reload while a dialog is open is dropped.
    	if (_isReloadCommandFound) return;
		_commandSet.addCommand(command);    	    	
    }
}
