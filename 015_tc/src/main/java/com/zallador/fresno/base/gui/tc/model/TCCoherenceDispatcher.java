package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.uis.coherence.UISAddCommand;
import com.zallador.fresno.base.uis.coherence.UISCoherenceDispatcher;
import com.zallador.fresno.base.uis.coherence.UISDeleteCommand;
import com.zallador.fresno.base.uis.coherence.UISReloadCommand;
import com.zallador.fresno.base.uis.coherence.UISRenameCommand;
import com.zallador.fresno.base.uis.coherence.UISShowInfoCommand;
import com.zallador.fresno.base.uis.coherence.UISUpdateCommand;
import com.zallador.fresno.base.util.result.ResultContainer;

/**
 * This class is used to dispatch coherence commands to the presentation
 * model of the application model it was created with.
 */
public class TCCoherenceDispatcher implements UISCoherenceDispatcher {
    /**
     * Create a TCCoherenceDispatcher for the presentation model of the
     * given application model.
     * @param appModel a <code>TCAppModel</code> value.
     */
    public TCCoherenceDispatcher (TCAppModel appModel) {
        // The presentation model is read once here, so a later replacement in the app model is not
        // seen. A null app model is only traced and leaves the field unset.
        if (appModel != null) {
            _presentationModel = appModel.getPresentationModel();
        }
        // this is bad
        else {
            TCApp.getApp ().getTracer ().traceString (5, "Something bad happened.");
        }
    }

    /** 
     * Let the presentation model display the addition of an object.
     * @param addNodeCommand a <code>UISAddCommand</code> value.
     */
    public void add (UISAddCommand addNodeCommand) {
        _presentationModel.add (addNodeCommand);
    }

    /**
     * Let the presentation model display the deletion of an object.
     * @param deleteNodeCommand a <code>UISDeleteCommand</code> value.
     */
    public void delete (UISDeleteCommand deleteNodeCommand) {
        _presentationModel.delete (deleteNodeCommand);
    }

    /**
     * Let the presentation model display the reloading of an object.
     * @param reloadNodeCommand a <code>UISReloadCommand</code> value.
     */
    public void reload (UISReloadCommand reloadNodeCommand) {
        // Reload failures are traced at level 5 and not rethrown, so callers of reload see no
        // error. The other commands pass on whatever the presentation model throws.
        try {
            _presentationModel.reload (reloadNodeCommand);
        }
        catch (TCException te) {
            TCApp.getApp ().getTracer ().traceString (5, "Error reloading: " + te);
        }
    }

    /**
     * Let the presentation model display the renaming of an object. 
     * @param renameNodeCommand a <code>UISRenameCommand</code> value.
     */
    public void rename (UISRenameCommand renameNodeCommand) {
        _presentationModel.rename (renameNodeCommand);
    }

    /**
     * Dispatch information to the result manager, or to the
     * TCFrame.showMessage () method if there are no results.
     * @param showInfoCommand a <code>UISShowInfoCommand</code> value.
     */
    public void showInfo (UISShowInfoCommand showInfoCommand) {
        // check if the result contains anything
        // if so, use result manager
        TCResultManager resultManager = TCApp.getAppModel().
                getResultManager ();
        // The result manager comes from TCApp's app model, not from the one given to the
        // constructor.
        ResultContainer results = null;

        // If the command returns null results, the manager is still called with null, and the
        // message path below then runs as well.
        if (resultManager != null) {
            results = showInfoCommand.getResults ();
            resultManager.showDependencyResults (results);
        }

        // Reached when there is no result manager or the command carried no results.
        if (results == null) {
            String msg = showInfoCommand.getMessage ();

            // A null message, a missing app or a missing frame ends the call silently without
            // showing anything.
            if (msg == null) {
                return;
            }

            TCApp app = TCApp.getApp ();

            if (app == null) {
                return;
            }

            TCFrame frame = TCApp.getApp ().getFrame ();

            if (frame != null) {
                frame.showMessage (msg);
            }
        }
    }

    /**
     * Update a node that already exists
     * @param updateNodeCommand a <code>UISUpdateCommand</code> value.
     */
    public void update (UISUpdateCommand updateNodeCommand) {
        _presentationModel.update (updateNodeCommand);
    }
    private TCPresentationModel _presentationModel;
}
