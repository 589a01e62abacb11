/*
 * Hosts a multi-page bean configuration wizard inside an editor dialog. The constructor gets a
 * TCWizard, either by wrapping a supplied customizer or by creating one from the bean's element
 * info, then adds a navigator column on the west side and a bottom bar of back, next and finish
 * buttons. Each panel's validity is kept in a flag array, filled once by running every panel's
 * validateChanges and then updated by setValid as the user moves. Finish is enabled only when
 * every flag is true. Back, next, navigator clicks and OK all go through gotoPanelAt, setValid and
 * isPanelValidAt, which keep the bottom buttons and the navigator selection in step with the
 * wizard's current index.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCClientTracer;
import com.zallador.fresno.base.gui.tc.accessor.TCBeanAccessor;
import com.zallador.fresno.base.gui.tc.model.TCElementInfo;
import com.zallador.fresno.base.gui.tc.model.TCElementInfoManager;
import com.zallador.fresno.base.util.LocalizableComponent;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.Tracer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Implements TCWizardButtonsListener so it can be passed as the listener to the
 * TCWizardButtonsPanel built in createBottomPanel.
 */
public class TCWizardDialog extends TCEditorDialog implements  TCWizardButtonsListener {
   
    public TCWizardDialog(Frame parent, TCBeanAccessor beanAccessor) {
        // Passes no user data and no customizer, so the wizard comes from the bean's element info.
        this(parent, beanAccessor, null, null);
    }

    public TCWizardDialog(Frame parent, TCBeanAccessor beanAccessor, Object up) {
        this(parent, beanAccessor, up, null);
    }

    /**
     * Builds the wizard only when the superclass left a non-null _bean. A supplied customizer is
     * wrapped in a TCDefaultWizard; otherwise createWizardPanel looks one up. A null result leaves
     * the dialog without panels, navigator or validity flags.
     */
    public TCWizardDialog(Frame parent, TCBeanAccessor beanAccessor, Object up, TCCustomizer customizer) {
        super(parent, beanAccessor, up);

        TCWizard wizPanel = null;
        if (_bean != null) {
            if (customizer == null) {
                wizPanel = createWizardPanel();
            } else {
                wizPanel = new TCDefaultWizard(customizer);
            }

            if (wizPanel != null) {
                // The editor base must be installed before the navigator and the validity flags
                // are built, because both read the panel list through getEditorPanelBase.
                initEditorBase( wizPanel );
                addWizardNavigatorPanel();
                // Scans all panels once; setValid(true) then marks the current panel valid and
                // refreshes back, next and finish from that array.
                _panelsValidState = getInitialPanelsState();
                setValid(true);

                // Jump ahead to the first visible panel if it lies after the current one
                int index = getEditorPanelBase().getFirstVisiblePanelIndex(); 
                // Example: if the first visible panel is 2 while the wizard sits at 0,
                // gotoPanelAt(2) runs and may stop earlier at an invalid panel. An index equal to
                // or above the panel count is ignored.
                if ( index > getCurrentPanelIndex() && index < getEditorPanelBase().getPanelCount() ) {
                    gotoPanelAt( index );
                }
                else {
                    // initial state may be already valid
                    setValid(isPanelValidAt(getCurrentPanelIndex()));
                }
            }
        }
    }
  
    /**
     *   Opens a wizard dialog to configure the bean wrapped
     *   by the given TCBeanAccessor object.
     *
     *   Upon completion, the given completion listener will be
     *   notified.
     * 
     *   @param parent              The parent frame.
     *   @param beanAccessor        The beanAccessor wrapping the bean.
     *   @param up                  Userdata to be passed into the wizard panel
     *   @param completionListener  The completion listener. 
     */
    public static void launch(Frame  parent, TCBeanAccessor  beanAccessor, 
                              Object  up, ActionListener  completionListener) {
        // A wait cursor is shown only while the dialog is constructed, since construction may
        // instantiate and validate every panel. The saved cursor is restored before execute is
        // called.
        Cursor  saveCursor = parent.getCursor();

        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        TCWizardDialog  dialog = new TCWizardDialog(parent, beanAccessor, up );


        // when finished notify listener
        if (completionListener != null) {
            dialog.addCompletionListener(completionListener);
        }


    	parent.setCursor(saveCursor);

        // show the dialog
        dialog.execute();
    }

    protected String getEditorType() {
        return _rm.getString("TCWizardDialog.Title.Type");
    }

    /**
     * Records the current panel's validity in the flag array and refreshes the buttons from the
     * wizard. When the panel is invalid, next (button 2) is forced off even if the wizard allows
     * it, and every navigator entry after the selected one is disabled so the user cannot skip
     * past it.
     */
    public void  setValid(boolean isPanelValid) {
    	if ( isPanelValid ) {
    		if (_panelsValidState!=null) {
    			_panelsValidState[getCurrentPanelIndex()] = true;
    		}
            setDefaultButtonStates();
    	} else {
    		if (_panelsValidState!=null) {
    			_panelsValidState[getCurrentPanelIndex()] = false;
    		}
             setDefaultButtonStates();
             _tcWizardButtonsPanel.setButtonEnabled( 2 , isPanelValid );
             if ( _wizardNavigator != null ) {  
                 TCWizard wizBase = (TCWizard)getEditorPanelBase();
                 for (int i=_wizardNavigator.getSelectedIndex()+1; i<wizBase.getPanelCount(); i++) {
                     _wizardNavigator.setButtonEnabled(i, false);
                 }
             }
        }
    }
    /**
     * Sets back (button 1) and next (button 2) as the wizard reports them, moves the navigator
     * selection to the current index, and recomputes finish.
     */
    private void setDefaultButtonStates() {
        TCWizard wizBase = (TCWizard)getEditorPanelBase();
        if (wizBase != null) {
           _tcWizardButtonsPanel.setButtonEnabled( 1 , wizBase.isBackButtonEnabled() );
           _tcWizardButtonsPanel.setButtonEnabled( 2 , wizBase.isNextButtonEnabled() );
           if ( _wizardNavigator != null) {
               _wizardNavigator.setSelection( getCurrentPanelIndex() );
           }
           validateFinishButton();
        }
    }

    /**
     * Finish (button 3 and the navigator's last entry) is enabled only when every panel flag is
     * true. If the flag array is null, both are left as they are.
     */
    private void validateFinishButton() {
    	if (_panelsValidState!=null) {
    		boolean isFinishButtonEnabled = true;
    		for (int i=0; i<_panelsValidState.length; i++) {
    			if (!_panelsValidState[i]) {
    				isFinishButtonEnabled = false;
    				break;
    			}
    		}
    		_tcWizardButtonsPanel.setButtonEnabled( 3 , isFinishButtonEnabled );
            if ( _wizardNavigator != null) {
                _wizardNavigator.setFinishButtonEnabled( isFinishButtonEnabled );
            }
    	}
    }

    /**
     * A TCInvalidChangeException from validateChanges marks that panel false. Example: with three
     * panels where only panel 1 throws, the result is {true,false,true}, so finish starts
     * disabled. Returns null as soon as a panel is null.
     */
    private boolean[] getInitialPanelsState () {
    	/*compute the initial state of each panel*/
    	int panelCount = getEditorPanelBase().getPanelCount();
    	_panelsValidState = new boolean[panelCount];
    	for (int i=0; i<panelCount; i++) {
    		TCPanel panel = getEditorPanelBase().getPanelAt( i );
            if (panel == null) {
            	return null;
            }
    		try {
    			panel.validateChanges();
    			_panelsValidState[i]=true;
    		} catch (TCInvalidChangeException e) {
    			_panelsValidState[i]=false;
    		}
    	}
    	return _panelsValidState ;
    }
    /**
     * Moving backwards marks the target valid without validating it. Moving forwards validates the
     * panels from the current one up to the target, in order, and stops at the first invalid one:
     * going from 1 to 4 with panel 2 invalid lands on 2. The same index changes nothing.
     */
    public void gotoPanelAt(int panelIndex) {
        Cursor saveCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if ( panelIndex < getCurrentPanelIndex() ) {
            ( (TCWizard)getEditorPanelBase()).gotoPanelAt( panelIndex );
            setValid(true);
        }
        else if ( panelIndex > getCurrentPanelIndex() ) {
        	int targetIndex = panelIndex;
        	for (int i=getCurrentPanelIndex();i<=panelIndex;i++) {
        		if (!isPanelValidAt(i)) {
        			targetIndex = i;
        			break;
        		}
        	}
        	// isPanelValidAt moves the navigator selection to each index it checks, so the
        	// selection is set to the final target before the wizard moves.
        	_wizardNavigator.setSelection( targetIndex );
            ( (TCWizard)getEditorPanelBase()).gotoPanelAt( targetIndex );
            setValid(isPanelValidAt(getCurrentPanelIndex()));
        }
        setCursor(saveCursor);
    }

    /**
     * A missing panel counts as invalid. As a side effect the navigator selection moves to
     * panelIndex, so callers that scan several indices set the selection again afterwards.
     */
    private boolean isPanelValidAt(int panelIndex) {
        try {
            TCPanel panel = getEditorPanelBase().getPanelAt( panelIndex );
            if (panel == null) {
                return false;
            }
            if (_wizardNavigator!=null) {
                _wizardNavigator.setSelection( panelIndex );
            }
            panel.validateChanges();
            return true;
        } catch(TCInvalidChangeException cve) {
            return false;
        }
    }

    /**
     * OK first re-validates the current panel; if that fails, the dialog stays open with next
     * disabled. Otherwise finalizeBean runs. A TCInvalidChangeException from it shows an error
     * unless it is a cancel, then jumps to the panel it names (-1 means none) and keeps the dialog
     * open. Only a finalize that does not throw reaches dispose.
     */
    public void actionOnOk(AWTEvent    event) {
        try {
           if ( !isPanelValidAt(getCurrentPanelIndex()) ) {
               setValid(false);
               setCursor(Cursor.getDefaultCursor());
               return;
           }
           else {
              finalizeBean();
           }
        } catch (TCInvalidChangeException cve) {
                if ( !cve.isCancel() ) {
                    String message = _rm.getString("TCWizardDialog.ValidationError.Message");
                    StringBuffer  errorMessage = new StringBuffer(message);
                    errorMessage.append("\n");
                    errorMessage.append(cve.getLocalizedMessage());
                    showErrorMessage(_rm.getString("TCWizardDialog.ValidationError.Error"),
                    errorMessage.toString());
                }
                int index = cve.getPanelExceptionIndex(); 
                if ( index != -1 )
                    gotoPanelAt(index);
                setCursor(Cursor.getDefaultCursor());
                return;
            }
        
            setCursor(Cursor.getDefaultCursor());
        
            // OK.  Complete this dialog.
            this.dispose();
    }
   

    /**
     * Back always leaves the panel it reaches marked valid before the buttons are refreshed.
     */
    public void actionOnBack() {
        Cursor saveCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ( (TCWizard)getEditorPanelBase()).goPrevious();
        setValid(true);
        setCursor(saveCursor);
    }


    /**
     * The new panel is validated right after moving forward, so next and finish reflect whether it
     * is already complete.
     */
    public void actionOnNext() {
        Cursor saveCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ( (TCWizard)getEditorPanelBase()).goNext();
         setValid(isPanelValidAt(getCurrentPanelIndex()));
        setCursor(saveCursor);
    }

    /**
     * Builds a resource key from the wizard and panel titles, removes every space, adds
     * ".HelpUrl", and passes the looked-up value to launchWebBrowser. Example: titles "New Queue"
     * and "Basic Settings" give "NewQueue.BasicSettings.HelpUrl".
     */
    public void actionOnHelp(AWTEvent event) {

        String basePanelTitle = getEditorPanelBase().getTitle(); 
        TCPanel panel = getEditorPanelBase().getPanelAt( getCurrentPanelIndex() ); 
        String currentPanelTitle = panel.getTitle();

        String    fullyQualifiedKey = basePanelTitle + "." + currentPanelTitle;
        // trim only strips the ends; the loop below removes each inner space one at a time.
        fullyQualifiedKey = fullyQualifiedKey.trim();

        int x = fullyQualifiedKey.indexOf(' ');
        while ( x != -1 ) {
            fullyQualifiedKey = fullyQualifiedKey.substring(0,x) +
                fullyQualifiedKey.substring(x+1, fullyQualifiedKey.length());
            x = fullyQualifiedKey.indexOf(' ');
        }
        fullyQualifiedKey = fullyQualifiedKey + ".HelpUrl";
        String helpUrl = _rm.getString(fullyQualifiedKey);
        launchWebBrowser(helpUrl);
    }
    
    /**
     * Package-private so the navigator can compare clicked entries with the wizard's current
     * index. The cast requires a TCWizard to be installed as the editor base.
     */
    int getCurrentPanelIndex() {
        return ( (TCWizard)getEditorPanelBase()).getCurrentIndex();
    }

    /**
     * Back starts disabled until setDefaultButtonStates sets it from the wizard. The finish button
     * is registered as the root pane's default button.
     */
    JPanel createBottomPanel() {
        _tcWizardButtonsPanel = new TCWizardButtonsPanel(this);
        _tcWizardButtonsPanel.setFinishDefaultButton( getRootPane() );
        _tcWizardButtonsPanel.setButtonEnabled( 1 , false );
        return _tcWizardButtonsPanel;
    }

    /**
     * Adds one navigator entry per panel, titled by that panel. The first gets START_TAG, the last
     * FINISH_TAG and the rest OTHER_TAG. The first check wins, so a single-panel wizard gets no
     * finish entry. Adding the finish entry is what makes the navigator create its state array.
     */
    private void addWizardNavigatorPanel() {
        /*****************************************************************************
         *  Sets and instantiates the Navigator Panel
         ****************************************************************************/    
        _wizardNavigator = new TCWizardNavigatorPanel(this);
        TCWizard wizBase = (TCWizard)getEditorPanelBase();
        int total = wizBase.getPanelCount();
        for (int i=0;i<total; i++) {
            TCPanel comp = wizBase.getPanelAt( i );
            if ( i==0 ) {
                _wizardNavigator.addRadioButtons( comp.getTitle(),TCWizardNavigatorPanel.START_TAG );
            } else if ( i==total-1 ) {
                _wizardNavigator.addRadioButtons( comp.getTitle(),TCWizardNavigatorPanel.FINISH_TAG );
            } else {
                _wizardNavigator.addRadioButtons( comp.getTitle(),TCWizardNavigatorPanel.OTHER_TAG);
            }
          
        }
        getContentPane().add(_wizardNavigator, BorderLayout.WEST );
    }
    
    /**
     * Prefers a wizard class registered for the bean's class. Otherwise it instantiates the
     * registered customizer, gives it a tracer and wraps it in a TCDefaultWizard. Any Throwable,
     * such as a failed cast or a null class, is reported in an error dialog naming the bean class,
     * and null is returned.
     */
    private TCWizard createWizardPanel() {
        /*****************************************************************************
         *   Instantiate the customizer and the wizard
         ****************************************************************************/    
        TCCustomizer    customizerPanel = null;
        TCWizard    wizPanel = null;
        try
        {
            TCElementInfo tcEleInfo = TCElementInfoManager.getElementInfo(_bean.getClass());
            Class     wizClass = tcEleInfo.getWizardClass();
            if (wizClass != null) {
                wizPanel = (TCWizard)wizClass.newInstance();
            }
            else {
                Class     customizerClass = TCElementInfoManager.getCustomizerClass(_bean.getClass());
                customizerPanel = (TCCustomizer)customizerClass.newInstance();
                
                // A localizable customizer gets a TCClientTracer on its own resource bundle.
                // Otherwise it gets the application's tracer, falling back to a TCClientTracer
                // with no bundle when there is no app or no tracer.
                Tracer  tracer = null;
                if ( customizerPanel instanceof LocalizableComponent ) {
                    String  bundleName = ((LocalizableComponent)customizerPanel).getResourceBundleBaseName();
                    tracer = new TCClientTracer( bundleName );
                }
                else { 
                    if ( TCApp.getApp() != null ) {
                        tracer = TCApp.getApp().getTracer();
                        if (tracer == null) {
                            tracer = new TCClientTracer(null);
                        }
                    }
                    else {
                        tracer = new TCClientTracer(null);
                    }
                }
                customizerPanel.setTracer(tracer);
                wizPanel = new TCDefaultWizard( customizerPanel );
            }
        }
        catch (Throwable throwable)
        {
            String message = _rm.getString("TCWizardDialog.RetrievalError.Message");
            StringBuffer  errorMessage = new StringBuffer(message);
            errorMessage.append("\n");
            errorMessage.append( _bean.getClass().getName() );
            errorMessage.append(" ");
            errorMessage.append(throwable.getLocalizedMessage());
            showErrorMessage(_rm.getString("TCWizardDialog.RetrievalError.Error"),
                                              errorMessage.toString());
            
        }
        return wizPanel;
    }

    /**
     * One flag per panel, indexed like the wizard's panels; null when the wizard could not be
     * built or the initial scan met a null panel.
     */
    private boolean[] _panelsValidState;
    /**
     * Bottom bar whose buttons are addressed by index: 1 back, 2 next, 3 finish.
     */
    private TCWizardButtonsPanel    _tcWizardButtonsPanel;
    /**
     * Null until addWizardNavigatorPanel runs, so several callers guard against null.
     */
    private TCWizardNavigatorPanel      _wizardNavigator;
    private ResourceManager _rm = TCApp.getResourceManager();
}
