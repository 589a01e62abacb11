package com.zallador.fresno.base.gui.tc.action;

import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.model.TCAppModel;
import com.zallador.fresno.base.gui.tc.model.TCPresentationModel;
import com.zallador.fresno.base.gui.tc.model.TCResultManager;
import com.zallador.fresno.base.gui.tc.view.TCFindDialog;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.result.ElementSelector;
import com.zallador.fresno.base.util.result.SearchExpressionException;
import com.zallador.fresno.base.util.result.Searcher;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * Provides the Find Action.
 * Allows the user to search for an object in the Options tree
 * or for a string in the data for a context or all contexts.
 */
public class TCFindAction extends TCAbstractAction {

	/**
	 * Static, so one dialog is shared by all instances. It keeps the frame and model it was first
	 * built with.
	 */
	private static TCFindDialog _dlgFind;


    /**
     * Shows the Find dialog.
     * If a goto operation is performed, selects the resulting element
     *     in the Options tree.
     * If a search operation is performed, displays the search results
     *    or an error.
     * @param e Reference the ActionEvent.
     */
    public void actionPerformed(ActionEvent e) {
        TCApp app = TCApp.getApp();
        TCFrame frame = app.getFrame();
        if(frame != null) {
            Cursor oldCursor = frame.getCursor();
            // The wait cursor covers only the model lookup and the dialog creation. It is restored
            // before the dialog is shown.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            TCAppModel appModel = TCApp.getAppModel();
            TCPresentationModel model = appModel.getPresentationModel();

           	if(_dlgFind == null) {
        		// The dialog is created once and reused; the presentation
        		// model is passed for both of the dialog's model parameters.
		        _dlgFind = new TCFindDialog( frame , true , model, model );       
		        _dlgFind.setSize(_dlgFind.getPreferredSize());
        	}
           
            frame.setCursor(oldCursor);
            
    		_dlgFind.setVisible(true);

    		TCFindDialog.FindParameters parameters = _dlgFind.getFindParameters();
    		// null if cancelled
    		if (parameters == null)
    			return;
    			
    		ResourceManager rm = TCApp.getResourceManager();	
    		// type 0 is a search, anything else is a goTo
    		if (parameters.getType() == TCFindDialog.SEARCH) {
    			// With no presentation model, a search does nothing and shows no message.
    			if (model != null) {
		    		// The search parameters are packaged in the
		    		// FindParameters instance to be put into the right format by Searcher.
		    		Searcher searcher = null;
		    		String expression = parameters.getExpression();
					try {
						// An invalid expression is reported with the exception's message as {0},
						// and no search is started.
						searcher = new Searcher(expression, parameters.getSearchSettings());		    		
					} catch(SearchExpressionException see) {
						String title = rm.getString("TCFindAction.OptionPane.SearchError.Title");
						Object obj[] = new Object[1];
						obj[0] = see.getLocalizedMessage(); 
						String msg = rm.getString("TCFindAction.OptionPane.SearchError.Error");
						String err = MessageFormat.format(msg, obj);
						frame.showErrorMessage(title, err);		    		
			    		return;
					}
		    		TCResultManager resultManager = appModel.getResultManager();
		    		// The raw expression is passed to startSearch before the results are computed
		    		// and shown.
		    		resultManager.startSearch(expression);
		    		resultManager.showSearchResults(model.search(searcher, parameters.getSearchContextIDs(), parameters.getSearchFieldIDs()));
    			}
    		} else {
    			// goTo
				ElementSelector elementSelector = frame.getExplorer();
				// Without an explorer, a goto is dropped without a message.
				if (elementSelector != null) {
					
					ElementKey key = parameters.getKey();
					// The selector gets a new ElementKey built from the dialog's key. On failure,
					// the dialog's key is shown as {0}.
					boolean success = elementSelector.selectElement((new ElementKey(key)));
					if (!success) {
						String title = rm.getString("TCFindAction.OptionPane.GoToError.Title");

						Object[] obj = new Object[1];
						obj[0] = key;
						String msg = rm.getString("TCFindAction.OptionPane.GoToError.Error");
						String err = MessageFormat.format(msg, obj);
						frame.showErrorMessage(title, err);
					}
				}
    		}
        }
        
    }
}
