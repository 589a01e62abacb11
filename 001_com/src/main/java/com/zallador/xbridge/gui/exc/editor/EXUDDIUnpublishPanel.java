/*
 * Lets the user remove entries from a UDDI registry through four tabs: services, providers,
 * tModels and WSDL. Building each tab also creates the matching action object and stores it in a
 * field. unpublish() reads the selected tab's name, picks the stored action and calls its
 * delete(). The search-based action passes the enclosing panel's query and publish server URLs,
 * user ID and password to the tab's result panel. The WSDL action builds a WSDLPublish from the
 * same values and a business name. Both actions show a wait cursor, report the outcome in a dialog
 * and return true only when nothing threw.
 */
package com.zallador.xbridge.gui.exc.editor;

import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.custom.EXRecAccItemListener;
import com.zallador.xbridge.gui.exc.view.EXFrame;
import com.zallador.xbridge.gui.util.EXErrorHandler;
import com.zallador.xbridge.webservices.uddi.Business;
import com.zallador.xbridge.webservices.uddi.WSDLPublish;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class EXUDDIUnpublishPanel extends EXUDDIBrowserPanel
{
    private JComboBox _userCbo;
	
	private JPasswordField _passwordFld;
	
	private EXRecAccItemListener _userNameIL;

	/**
	 * Tab name for the WSDL tab; it becomes the component name of the WSDL selection panel, and
	 * unpublish() sends any tab name other than the three search types to the WSDL action.
	 */
	public static final String WSDL_STR = getString("EXUDDIUnpublishPanel.WSDL.Tab");
	
	/**
	 * The four action fields are assigned only by the create*Panel methods, so unpublish() depends
	 * on those having run first; getTabs calls them in tab order.
	 */
	private UnpublishAction _unpublishServiceAction;
	
	private UnpublishAction _unpublishProviderAction;

	private UnpublishAction _unpublishTModelAction;

	private UnpublishAction _unpublishWSDLAction;
	
	private Component _parentComp;

	// Constructors ------------------------------------------------------------
	/**
	 * Constructor for EXUDDIUnpublishPanel
	 * @param parentComp
	 * @param mod
	 */
	public EXUDDIUnpublishPanel (Component parentComp, EXModifiable mod)
	{			
		super(false, true, parentComp);
		
		// Kept so DeleteAction can switch the parent's cursor as well as the result panel's.
		_parentComp = parentComp;
		
		setModifiable(mod);
	}
	
	protected EXUDDIBrowserSearchPanel createServicePanel(boolean isMultiSelect, Component parentComp)
	{
	    EXUDDIBrowserSearchPanel searchPanel = super.createServicePanel(isMultiSelect, parentComp);
	    
	    // The fixed SERVICES_STR type makes this action call deleteService whatever the enclosing
	    // panel reports, and ties it to this tab's result panel.
	    _unpublishServiceAction = new DeleteAction(SERVICES_STR, searchPanel);
	    
	    return searchPanel;
	}

	protected EXUDDIBrowserSearchPanel createProviderPanel(boolean isMultiSelect, Component parentComp)
	{
	    EXUDDIBrowserSearchPanel searchPanel = super.createProviderPanel(isMultiSelect, parentComp);
	    
	    _unpublishProviderAction = new DeleteAction(PROVIDERS_STR, searchPanel);
	
	    return searchPanel;
	}
	
	protected EXUDDIBrowserSearchPanel createTModelPanel(boolean isMultiSelect, Component parentComp)
	{
	    EXUDDIBrowserSearchPanel searchPanel = super.createTModelPanel(isMultiSelect, parentComp);
	    
	    _unpublishTModelAction = new DeleteAction(TMODELS_STR, searchPanel);
	
	    return searchPanel;
	}

	protected EXUDDIWSDLSelectionPanel createWSDLPanel(Component parentComp)
	{
	    EXUDDIWSDLSelectionPanel wsdlPanel = new EXUDDIWSDLSelectionPanel(WSDL_STR, parentComp);

	    // The WSDL tab gets its own action type, which unpublishes by URL rather than through a
	    // search result panel.
	    _unpublishWSDLAction = new DeleteWSDLAction(wsdlPanel);

	    return wsdlPanel;
	}
	
	/**
	 * @see com.zallador.xbridge.gui.exc.editor.EXUDDIBrowserPanel#getTabs(boolean, java.awt.Component)
	 */
	protected JPanel[] getTabs(boolean isMultiSelect, Component parentComp)
	{
	    // The array order fixes the tab order: services, providers, tModels, WSDL.
	    JPanel returnVal[] = new JPanel[] { createServicePanel(isMultiSelect, parentComp),
	            					createProviderPanel(isMultiSelect, parentComp),
								createTModelPanel(isMultiSelect, parentComp),
								createWSDLPanel(parentComp)};
		
		return returnVal;
	}
	
	public String getTitle()
	{
		String title = _rm.getString("EXUDDIUnpublishPanel.Title");	
					
		return title;
	}
	
	public boolean unpublish()
	{
	    UnpublishAction unpubAction = null;
	    
	    // Dispatch is by tab name; for example, with the providers tab selected the provider
	    // action runs, and an unrecognised name falls through to the WSDL action.
	    String selectedType = getSelectedTabName();
	    
	    if (SERVICES_STR.equals(selectedType) == true)
	    {
	        unpubAction = _unpublishServiceAction;
	    }
	    else if (PROVIDERS_STR.equals(selectedType) == true)
	    {
	        unpubAction = _unpublishProviderAction;
	    }
	    else if (TMODELS_STR.equals(selectedType) == true)
	    {
	        unpubAction = _unpublishTModelAction;
	    }
	    else
	    {
	        unpubAction = _unpublishWSDLAction;
	    }
	    
	    return unpubAction.delete();
	}


	
    /**
     * Base action whose delete() does nothing and reports failure; the subclasses override it to
     * perform the removal.
     */
    protected class UnpublishAction
    {
        
        protected boolean delete()
        {
            return false;
        }
    }

    /**
     * Removes the entries selected in a search tab's result panel; the entry type comes from the
     * fixed searchIn value, or from the enclosing panel when none was given.
     */
    protected class DeleteAction extends UnpublishAction
	{
        private String _searchIn = null;

        private EXUDDIBrowserSearchPanel _browserPanel = null;
        
		private EXUDDIBrowserResultPanel resultPanel = null;
		
		/**
         * @param searchIn
         */
        public DeleteAction(String searchIn)
        {
            super();
            
            _searchIn = searchIn;
        }

        /**
         * @param searchIn
         * @param browserPanel
         */
        public DeleteAction(String searchIn, EXUDDIBrowserSearchPanel browserPanel)
        {
            super();

            _browserPanel = browserPanel;
            // The result panel reference is captured here, so the action keeps using it until
            // setBrowserPanel replaces both references.
            resultPanel = browserPanel._resultPanel;
            
            _searchIn = searchIn;
        }

        public void setBrowserPanel(EXUDDIBrowserSearchPanel browserPanel)
        {
            _browserPanel = browserPanel;
            resultPanel = browserPanel._resultPanel;
        }

		public DeleteAction()
		{
			super();
			// With no panel given, the result panel is taken from the enclosing browser panel.
			resultPanel = _resultPanel;
		}

		/**
		 * @return true if delete was successful, false otherwise 
		 */
		public boolean delete()
		{
            boolean deleteSuccessful = false;

		    JComponent comp = resultPanel;
			// Only the result panel's cursor is saved, and the finally block restores the parent
			// component to this same cursor.
			Cursor oldCursor = comp.getCursor();
			
			String selectedType = null;
            String searchString = null;
            
            // Without a fixed type, both the type and the search string come from the enclosing
            // panel; otherwise the type is fixed and the string comes from the bound search panel.
            if (_searchIn == null)
            {
                selectedType = EXUDDIUnpublishPanel.this.getSearchIn();
                
                searchString = EXUDDIUnpublishPanel.this.getSearchString();
            }
            else
            {
                selectedType = _searchIn;
                
                searchString = _browserPanel.getSearchString();
            }
			
			try
			{
				comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (_parentComp != null)
				{
				    if (_parentComp instanceof EXFrame)
				    {
				        ((EXFrame)_parentComp).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				    }
				    else
				    {
				        _parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				    }
				}
			
				// Any type other than services or providers is treated as tModels, so a null type
				// also deletes tModels.
				if (SERVICES_STR.equals(selectedType) == true)
				{
					resultPanel.deleteService(EXUDDIUnpublishPanel.this.getQueryServerURL(),
		  								EXUDDIUnpublishPanel.this.getPublishServerURL(),
		  								EXUDDIUnpublishPanel.this.getUserID(),
		  								EXUDDIUnpublishPanel.this.getPassword());
				}
				else if (PROVIDERS_STR.equals(selectedType) == true)
				{
					resultPanel.deleteProvider(EXUDDIUnpublishPanel.this.getQueryServerURL(),
		  								EXUDDIUnpublishPanel.this.getPublishServerURL(),
		  								EXUDDIUnpublishPanel.this.getUserID(),
		  								EXUDDIUnpublishPanel.this.getPassword());
				}
				else
				{
					resultPanel.deletetModel(EXUDDIUnpublishPanel.this.getQueryServerURL(),
		  								EXUDDIUnpublishPanel.this.getPublishServerURL(),
		  								EXUDDIUnpublishPanel.this.getUserID(),
		  								EXUDDIUnpublishPanel.this.getPassword());
				}
                
                // Reached only if the delete call returned normally; the success dialog is shown
                // before the result is set to true.
                String message = _rm.getString("EXUDDIUnpublishPanel.UnpublishAction.Unpublish.SuccessMessage");
                
                EXErrorHandler.showMessage(EXUDDIPanel.getString("EXUDDIUnpublishPanel.UnpublishAction.Unpublish.SuccessTitle"), message);
                deleteSuccessful = true;
			}
			catch (Exception ex)
			{
			    // Any exception is reported with the search error texts, using the exception's
			    // message as the single format argument, and the method returns false.
			    String errorMessage = _rm.getString("EXUDDIBrowserPanel.SearchAction.Search.ErrorMessage", new Object[] {ex.getMessage()});
	            
			    EXErrorHandler.showErrorMessage(EXUDDIPanel.getString("EXUDDIBrowserPanel.SearchAction.Search.ErrorTitle"), errorMessage);
	            
	            deleteSuccessful = false;
			}
			finally
			{
				// Runs on success and failure alike, so the wait cursor is always taken down.
				comp.setCursor(oldCursor);
				if (_parentComp != null)
				{
				    if (_parentComp instanceof EXFrame)
				    {
				        ((EXFrame)_parentComp).setCursor(oldCursor);
				    }
				    else
				    {
				        _parentComp.setCursor(oldCursor);
				    }
				}
			}
			
			return deleteSuccessful;
		}
	}
	
    /**
     * Unpublishes the WSDL at the enclosing panel's unpublish URL rather than entries picked from
     * a search result.
     */
    protected class DeleteWSDLAction extends UnpublishAction
    {
        private EXUDDIWSDLSelectionPanel _wsdlPanel = null;
        
        
        
        /**
         * @param wsdlPanel
         */
        public DeleteWSDLAction(EXUDDIWSDLSelectionPanel wsdlPanel)
        {
            super();

            _wsdlPanel = wsdlPanel;
        }

        public void setWSDLPanel(EXUDDIWSDLSelectionPanel wsdlPanel)
        {
            _wsdlPanel = wsdlPanel;
        }
        
        /**
         * @see com.zallador.xbridge.gui.exc.editor.EXUDDIUnpublishPanel.UnpublishAction#delete()
         */
        public boolean delete()
        {
            boolean deleteSuccessful = false;

            JComponent comp = _wsdlPanel;
            // Only the WSDL panel shows the wait cursor here; the parent component's cursor is
            // left as it is.
            Cursor oldCursor = comp.getCursor();

            try
            {
                comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Only the business name is supplied; the other five constructor arguments are
                // null.
                Business business = new Business(EXUDDIUnpublishPanel.this.getBusinessName(), null, null, null, null, null);

                WSDLPublish publish = new WSDLPublish(EXUDDIUnpublishPanel.this.getUnpubWSDLURL(),
                        EXUDDIUnpublishPanel.this.getUserID(), EXUDDIUnpublishPanel.this.getPassword(),
                        EXUDDIUnpublishPanel.this.getQueryServerURL(), EXUDDIUnpublishPanel.this.getPublishServerURL(),
                        false, business);

                // Any exception from building or running the unpublish is caught below and becomes
                // an error dialog and a false result.
                publish.unpublish();

                String message = _rm.getString("EXUDDIUnpublishPanel.UnpublishAction.Unpublish.SuccessMessage");

                EXErrorHandler.showMessage(EXUDDIPanel
                        .getString("EXUDDIUnpublishPanel.UnpublishAction.Unpublish.SuccessTitle"), message);
                deleteSuccessful = true;
            }
            catch (Exception ex)
            {
                String errorMessage = _rm.getString("EXUDDIBrowserPanel.SearchAction.Search.ErrorMessage",
                        new Object[] { ex.getMessage() });

                EXErrorHandler.showErrorMessage(EXUDDIPanel
                        .getString("EXUDDIBrowserPanel.SearchAction.Search.ErrorTitle"), errorMessage);

                deleteSuccessful = false;
            }
            finally
            {
                comp.setCursor(oldCursor);
            }

            return deleteSuccessful;
        }

    }
	
}
