/*
 * Shows document views and editor panels as tabs, and keeps a second toolbar's buttons in step
 * with whichever tab is selected. add keys each document tab by its file name and stores the full
 * URL as the tab's tooltip; getDocPanelSet later matches that tooltip against the stored panel
 * sets to find the selected document. Editor tabs (TCEditorTabPanel) bring their own buttons:
 * stateChanged puts them on the toolbar when the tab is selected, and removeSelectedComponent
 * takes them off again. setButtonsEnabled disables the current view's button among the toolbar's
 * first three components, and a popup menu opens from the mouse listener methods and closes on
 * every tab change.
 */
package com.zallador.fresno.base.gui.tc.custom;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.action.TCAbstractAction;
import com.zallador.fresno.base.gui.tc.editor.TCDocumentPanelSet;
import com.zallador.fresno.base.gui.tc.editor.TCEditorTabPanel;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TCRightTabbedPane extends JTabbedPane implements ChangeListener, MouseListener
{
    // data members
    TCFrame _frame;
    /**
     * Source of the icon and label strings that addButton reads; fetched once from the application
     * in the constructor.
     */
    TCResourceManager _resourceManager;
    /**
     * Tab context menu; stateChanged hides it whenever the selection changes.
     */
    JPopupMenu _contextMenu;
    /**
     * Toolbar whose buttons are added, removed, enabled and disabled as tabs change. It is
     * package-private and not assigned in this class, so it has to be set from elsewhere before
     * any toolbar update runs.
     */
    JToolBar _secondToolBar;
    /**
     * Panel sets of open document tabs, in the order they were added; editor tabs are not kept
     * here. getDocPanelSet searches this list by URL.
     */
    Vector _allDocPanelSets;
    
    //
    // constructor(s)
    // 
    public TCRightTabbedPane() 
    {
        // Tabs default to running along the top.
        this(JTabbedPane.TOP);        
    } // TCRightTabbedPane

    public TCRightTabbedPane(int tabPlacement ) 
    {
        super(tabPlacement);
        
        _allDocPanelSets = new Vector();
        // The frame and resource manager are read from the application singleton once, here, so
        // the application must be set up before this pane is built.
        _frame = TCApp.getApp().getFrame();
        _resourceManager = (TCResourceManager)TCApp.getResourceManager();
        
        // The pane listens to itself, so selection changes drive the toolbar updates and mouse
        // clicks can open the popup.
        this.addChangeListener(this);
        this.addMouseListener(this);
        
        _contextMenu = new TCTabPopupMenu(this);
    } // TCRightTabbedPane
    
    /**
     * The tab title is the text after the last "/" in the URL, so "file:/a/b/x.xml" gives
     * "x.xml". With no separator present, the whole URL is the
     * title. A second document with the same file name reselects the existing tab instead of
     * adding one.
     */
    public void add(TCDocumentPanelSet thePanelSet, String defaultViewType )
    {
        String fileName;
        String qualifiedURL = thePanelSet.getURL().toString();
        fileName = qualifiedURL.substring(qualifiedURL.lastIndexOf('/') + 1);
        
        // The lookup matches the title only. "file:/a/x.xml" and "file:/b/x.xml" therefore share
        // one tab, the second panel set is never stored, and the tab keeps the first URL as its
        // tooltip.
        int tabNum = this.indexOfTab(fileName);
        
        if (tabNum == -1)
        {
            _allDocPanelSets.add(thePanelSet);
            // The chosen view panel itself becomes the tab component; getViewType must later map
            // that panel back to its view type.
            JComponent chosenViewPanel = thePanelSet.getPanel(defaultViewType);
            chosenViewPanel.setVisible(true);

            this.add(fileName, chosenViewPanel);
            
            this.setSelectedComponent(chosenViewPanel);
            // The full URL goes into the tooltip because getDocPanelSet identifies panel sets by
            // it, and the file-name title alone is not unique.
            this.setToolTipTextAt(this.indexOfComponent(chosenViewPanel),qualifiedURL);
            
            String viewType = thePanelSet.getViewType(chosenViewPanel);
            System.out.println("\n %> viewType = " + viewType);
            
            // With no view type, the toolbar is left as it is.
            if (viewType != null)
            {
                this.setButtonsEnabled(_secondToolBar, viewType, true);
            }
        }
        else
        {
            this.setSelectedIndex(tabNum);                
            // The view type is looked up for the panel already in the tab, through the newly
            // passed panel set.
            JComponent chosenViewPanel = (JComponent)this.getComponentAt(tabNum);
            String viewType = thePanelSet.getViewType(chosenViewPanel);
            
            if (viewType != null)
            {
                setButtonsEnabled(_secondToolBar, viewType, true);
            }
        }
    } // add

    /**
     * Returns null when nothing is selected, when an editor tab is selected, or when no stored
     * set's URL string equals the selected tab's tooltip.
     */
    public TCDocumentPanelSet getDocPanelSet()
    {
        Component theSelComp = this.getSelectedComponent();
        if (theSelComp == null || theSelComp instanceof TCEditorTabPanel)
        {
                return null;
        }
        
        String selTabTitle = this.getToolTipTextAt(this.getSelectedIndex());
        
        int numDocPanelSets = _allDocPanelSets.size();
        for (int x = 0; x < numDocPanelSets; x++)
        {
            TCDocumentPanelSet aDocPanelSet = (TCDocumentPanelSet)_allDocPanelSets.get(x);
            
            if (aDocPanelSet.getURL().toString().equals(selTabTitle))
            {
                return aDocPanelSet;
            }
        }
        
        return null;
    } // getDocPanelSet
    
    public void removeSelectedComponent()
    {
        // Only TCEditorTabPanel tabs carry toolbar buttons, both for the removed tab and for the
        // newly selected one; any other tab is a document view, whose panel set is dropped.
        Component selectedComp = this.getSelectedComponent();
        
        if (selectedComp != null)
        {
            if (selectedComp instanceof TCEditorTabPanel)
            {
                TCEditorTabPanel selectedPanel = (TCEditorTabPanel)selectedComp;
                Object theBean = selectedPanel.getBean();
                removeButtons(_secondToolBar, selectedPanel.getAssociatedButtons());
                setButtonsEnabled(_secondToolBar, selectedPanel.getButtonType(),false);
                
                System.out.println("\n %> component selected for cancel = " + selectedPanel.getTitle());
            }
            else
            {
                // The panel set is looked up while its tab is still selected, because
                // getDocPanelSet works from the current selection; if the lookup returns null,
                // nothing is removed.
                _allDocPanelSets.remove(this.getDocPanelSet());
            }
            
            int selCompIndex = this.indexOfComponent(selectedComp);
            System.out.println("\n %> in actionOnCancel, selComp = " + selectedComp);
            this.remove(selCompIndex);            
            
            // After removal the last tab is selected, not the neighbour of the removed one. With
            // no tabs left the index is -1, which clears the selection.
            int newSelTab = this.getTabCount()-1;
            
            this.setSelectedIndex(newSelTab);
            
            // The index test also covers an empty pane, where there is no selected component.
            if (newSelTab  >= 0 && this.getSelectedComponent() instanceof TCEditorTabPanel)
            {
                TCEditorTabPanel newlySelectedPanel = (TCEditorTabPanel)this.getSelectedComponent();
                this.setButtonsEnabled(_secondToolBar, newlySelectedPanel.getButtonType(),true);
            }
            
            this.revalidate();
        }
    }
    
    /**
     * Removes the first toolbar button whose action command equals toolKey, then stops. Components
     * that are not buttons fail the cast and are skipped.
     */
    private void removeButton(JToolBar theToolBar, String toolKey)
    {
	    Component[] allComponents = theToolBar.getComponents();
	    
	    for (int x = 0; x < allComponents.length; x++)
	    {
		    try
	        {
	            JButton theButton = (JButton)allComponents[x];
	            
	            if (theButton.getActionCommand().equals(toolKey))
	            {
	                System.out.println("\n %> in removeButton, buttonExists! about to remove!");
	                theToolBar.remove(theButton);
	    		    theToolBar.revalidate();
	    		    theToolBar.repaint();
	    		    return;
	            }
	        } // try
	        catch (ClassCastException cce)
	        {
	        }
	    }	    
    }
    
    private void removeButtons(JToolBar theToolBar, Vector associatedButtons)
    {
	    // The component array is a snapshot taken before anything is removed, so removing buttons
	    // inside the loop does not shift the entries still to be visited.
	    Component[] allComponents = theToolBar.getComponents();
        
	    for (int x = 0; x < allComponents.length; x++)
	    {
		    for(int y = 0; y < associatedButtons.size(); y++)
		    {
		        // This cast sits outside the try, so the list must hold only JButtons; only
		        // toolbar components are filtered by the catch.
		        JButton aButton = (JButton)associatedButtons.get(y);
		        try
		        {
		        	JButton theButton = (JButton)allComponents[x];
		        	if (theButton ==  aButton)
		        	{
		        		System.out.println("\n %> in removeButton, buttonExists! about to remove!");
		        		theToolBar.remove(theButton);
		        		theToolBar.revalidate();
		        		theToolBar.repaint();
		        	}
		        } // try
		        catch (ClassCastException cce)
		        {
		        }
		    }
	    }
    }
    
    /**
     * Makes an icon-only button for the action registered under toolKey. Returns null when the key
     * has no action or a button with the same action is already on the toolbar.
     */
    private JButton addButton(JToolBar theToolBar, String toolKey)
    {
	    TCAbstractAction tool = _frame.getAbstractActionByKey(toolKey);
	    
	    if (tool != null)
	    {
	        boolean buttonAlreadyExists = containsButton(theToolBar, tool);
	        System.out.println("\n %> buttonAlreadyExists = " + buttonAlreadyExists);
	        
	        if (buttonAlreadyExists == false)
	        {
		        JButton button = theToolBar.add(tool);
		        if (button != null)
		        {
	                button.setMargin(new Insets(1, 1, 1, 1));
	                button.setText("");
	                // The resource keyed toolKey + ".Icon" names the image; if no icon is found,
	                // the button keeps whatever icon its action gives it.
	                String iconValue = _resourceManager.getString(toolKey + ".Icon");
	                ImageIcon icon = _resourceManager.getImageIcon(iconValue);
	                if (icon != null)
	                {
	                	button.setIcon(icon);
	                }
	                
	                String label = _resourceManager.getString(toolKey + ".Label");
	                // Every '&' is stripped from the label before it becomes the tooltip, so
	                // "&Open" shows as "Open".
	                label = StringUtils.remove(label,'&');
	                button.setToolTipText(label);
	                // The action command is set to the key so that removeButton and
	                // setButtonsEnabled can find this button by key.
	                button.setActionCommand(toolKey);
		        }
		        return button;
	        }
	    }
		    
	    return null;
    }
    
    /**
     * Appends only the buttons not already on the toolbar, so selecting the same editor tab again
     * does not duplicate them.
     */
    private void addButtons(JToolBar theToolBar, Vector associatedButtons)
    {
	    for(int x = 0; x < associatedButtons.size(); x++)
	    {
		    JButton aButton = (JButton)associatedButtons.get(x);

	        boolean buttonAlreadyExists = containsButton(theToolBar, aButton);
	        System.out.println("\n %> button " + aButton.getAction() + ", alreadyExists=" + buttonAlreadyExists);
	        if (buttonAlreadyExists == false)
	        {
	        	theToolBar.add(aButton);
	        	theToolBar.revalidate();
	            theToolBar.repaint();
	        }
	    }
    }
    
    /**
     * Matches by identity, not by action or text; non-button components are skipped through the
     * caught cast.
     */
    private boolean containsButton(JToolBar theToolBar, JButton theButton)
    {
        Component[] allButtons = theToolBar.getComponents();
	    for (int x = 0; x < allButtons.length; x++)
	    {
	        try
	        {
	            JButton currentButton = (JButton)allButtons[x];
	            if (currentButton != theButton)
	                continue;
	            
	            return true;
	        } // try
	        catch (ClassCastException cce)
	        {
	        }
	    }
	    return false;
    }

    /**
     * Compares actions by identity. A button whose action is not a TCAbstractAction fails the cast
     * and is skipped, like non-button components.
     */
    private boolean containsButton(JToolBar theToolBar, TCAbstractAction tool)
    {
        Component[] allButtons = theToolBar.getComponents();
	    for (int x = 0; x < allButtons.length; x++)
	    {
	        try
	        {
	            JButton currentButton = (JButton)allButtons[x];
	            TCAbstractAction buttonAction = (TCAbstractAction)currentButton.getAction();
	            if (buttonAction != tool)
	                continue;
	            
	            return true;
	        } // try
	        catch (ClassCastException cce)
	        {
	        }
	    }
	    return false;
    }
    
    public void stateChanged(ChangeEvent ce)
    {
        this._contextMenu.setVisible(false);
        
        Component theSelectedComponent = this.getSelectedComponent();
        // instanceof is false for null, so an empty pane or a document tab leaves the toolbar
        // unchanged.
        if (theSelectedComponent instanceof TCEditorTabPanel)
        {
            TCEditorTabPanel selectedPanel = (TCEditorTabPanel)theSelectedComponent;

            String buttonType = "";
            if (selectedPanel != null)
            {
                Object theBean = selectedPanel.getBean();
                this.addButtons(_secondToolBar, selectedPanel.getAssociatedButtons());
                this.setButtonsEnabled(_secondToolBar, selectedPanel.getButtonType(),true);
            }
        }
    } // stateChanged
    
    /**
     * buttonType must not be null. "Project", "Text" and "Tree" map to the action commands
     * "GraphicalView", "TextualView" and "TreeView"; other names are compared unchanged. For
     * example, enabling "Text" disables TextualView and enables the other two, while a false flag
     * leaves all three disabled.
     */
    private void setButtonsEnabled(JToolBar theToolBar, String buttonType, boolean enableFlag)
    {
        if (buttonType.equals("Project"))
            buttonType = "GraphicalView";
        else if (buttonType.equals("Text"))
            buttonType = "TextualView";
        else if (buttonType.equals("Tree"))
            buttonType = "TreeView";

        // the first three toolbar components are the view buttons; the current view's one is disabled
        Component[] allComponents = theToolBar.getComponents();
        for (int x = 0; x < 3; x++)
	    {
		    try
	        {
	            JButton theButton = (JButton)allComponents[x];
	            
	            if (theButton.getActionCommand().equals(buttonType))
	            {
	                theButton.setEnabled(false);
	            }
	            else
	                theButton.setEnabled(enableFlag);
	        } // try
	        catch (ClassCastException cce)
	        {
	        }
	    }
    }
    
    //
    // mouse listeners
    //
    public void isPopupEvent(MouseEvent me)
    {
        // Which event is the popup trigger depends on the platform, so press, release and click
        // all call this check. The menu opens 15 px above the pointer.
        if (me.isPopupTrigger())
        {
            _contextMenu.show(this, me.getX(), me.getY()-15);
        }
    }
    
    public void mouseClicked(MouseEvent me)
    {
        isPopupEvent(me);
    } // mouseClicked
    
    public void mousePressed(MouseEvent me)
    {
        isPopupEvent(me);
    } // mousePressed

    public void mouseReleased(MouseEvent me)
    {
        isPopupEvent(me);
    } // mouseReleased
    
    public void mouseExited(MouseEvent me)
    {

    } // mouseExited

    public void mouseEntered(MouseEvent me)
    {

    } // mouseEntered
}
