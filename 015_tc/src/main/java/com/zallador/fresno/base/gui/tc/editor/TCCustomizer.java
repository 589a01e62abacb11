package com.zallador.fresno.base.gui.tc.editor;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hosts TCPanels as tabs and calls enterPanel whenever the selected tab changes.
 */
public abstract class TCCustomizer extends TCEditorPanel implements ChangeListener
{
  private JideTabbedPane _tabbedPane;

  public TCCustomizer()
  {
    this.setLayout(new BorderLayout());
    _tabbedPane = new JideTabbedPane();

    this.add(_tabbedPane);
  }

  public void addPanel(TCPanel panel)
  {
    // Only TCPanels are added, which keeps the cast in getPanelAt valid.
    _tabbedPane.add(panel.getTitle(), panel);
  }

  /**
    Returns the number of panels added to this customizer.

   @return the number of panels added to this customizer
  */
  public int getPanelCount()
  {
    return _tabbedPane.getTabCount();
  }


/** @param tabIndex is 0 based and sets the tabbedPane to that index.
 */
 void setTabAt(int tabIndex)
   {
     _tabbedPane.setSelectedIndex(tabIndex);
   }



  /**
    Returns the panel at the given index.

   @param i the index of the panel at which to return the panel
   @return    a <code>TCPanel</code> object within this customizer
  */
  public TCPanel getPanelAt(int i)
  {
    TCPanel panel = null;
    try
    {
      // An index outside the tabs gives null instead of an exception.
      panel = (TCPanel) _tabbedPane.getComponentAt(i);
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
    }
    return panel;
  }

  /** get the index of the currently selected tab
    @return int is the index of the currently selected tab
  */
  public int getCurrentIndex()
  {
    return _tabbedPane.getSelectedIndex();
  }

  public void setObject(Object bean)
  {
    super.setObject(bean);

    // The listener is registered only once an object is set, so tab changes before that do not
    // call enterPanel.
    _tabbedPane.addChangeListener(this);
  }

  public void stateChanged(ChangeEvent event)
  {
    if(event.getSource() == _tabbedPane)
    {
      enterPanel();
    }
  }

}   // of class TCCustomizer
