/*
 * Shows one EXUDDIInfo entry as a read-only form: provider, WSDL URL, type, tModel bindings,
 * tModel port type and a wrapped description. The constructor runs initPanel once, which creates
 * the six text components that setInfo and clearInfo later write to. setInfo copies each getter
 * into its field, and a null argument goes to clearInfo instead. main puts the panel in a frame so
 * the layout can be seen without the rest of the program.
 */
package com.zallador.xbridge.gui.exc.editor;

import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.editor.TCPanel;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.xbridge.gui.exs.presentation.EXUDDIInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EXUDDIBrowserDetailsPanel extends TCPanel {

  /**
   * Static, so every panel shares one bundle; the title and all label texts are looked up by key
   * when called.
   */
  protected static ResourceManager _rm = new TCResourceManager("com.zallador.xbridge.gui.exc.resources.exc");
  /**
   * Margin of 5 pixels on each side around the inner panel, which gives the first form row its top
   * spacing.
   */
  private Insets _ins = new Insets(5, 5, 5, 5);
  private JTextField _tfProvider, _tfWsdlUrl, _tfType, _tfTModelBindings, _tfTModelPortType;
  private JTextArea _taDesc;

  public EXUDDIBrowserDetailsPanel() {
    super();
    initPanel();
  }

  public String getTitle() {
    return _rm.getString("EXUDDIBrowserDetailsPanel.Title");
  }

  private void initPanel() {

    setLayout(new GridBagLayout());

    // The outer layout holds only this panel, with weights of 1.0 so it fills all the space it is
    // given.
    JPanel mPanel = new JPanel(new GridBagLayout());

    JLabel lbProvider = new JLabel(_rm.getString("EXUDDIBrowserDetailsPanel.Provider.Label"));
    JLabel lbWsdlUrl = new JLabel(_rm.getString("EXUDDIBrowserDetailsPanel.WsdlUrl.Label"));
    JLabel lbType = new JLabel(_rm.getString("EXUDDIBrowserDetailsPanel.Type.Label"));
    JLabel lbTModelBindings = new JLabel(_rm.getString("EXUDDIBrowserDetailsPanel.TModelBindings.Label"));
    JLabel lbTModelPortType = new JLabel(_rm.getString("EXUDDIBrowserDetailsPanel.TModelPortType.Label"));
    JLabel lbDesc = new JLabel(_rm.getString("EXUDDIBrowserDetailsPanel.Desc.Label"));

    // Each field is read-only, so setInfo and clearInfo are the only writers of these components.
    _tfProvider = new JTextField();
    _tfProvider.setEditable(false);
    _tfWsdlUrl = new JTextField();
    _tfWsdlUrl.setEditable(false);
    _tfType = new JTextField();
    _tfType.setEditable(false);
    _tfTModelBindings = new JTextField();
    _tfTModelBindings.setEditable(false);
    _tfTModelPortType = new JTextField();
    _tfTModelPortType.setEditable(false);
    // Word wrapping lets long descriptions wrap at spaces instead of scrolling sideways; the 3
    // rows by 40 columns size is overridden by the scroll pane size set below.
    _taDesc = new JTextArea();
    _taDesc.setLineWrap(true);
    _taDesc.setWrapStyleWord(true);
    _taDesc.setRows(3);
    _taDesc.setColumns(40);
    _taDesc.setEditable(false);

    JScrollPane descSP = new JScrollPane(_taDesc);
    // A preferred width of 1 keeps the description from widening the form; fill BOTH with weights
    // 1.0 then stretches it, and its height never drops below 50.
    Dimension d = new Dimension(1, 50);
    descSP.setMinimumSize(d);
    descSP.setSize(d);
    descSP.setPreferredSize(d);

    // Labels sit in column 0 with weightx 0 and fields in column 1 with weightx 1.0, so only
    // fields take extra width; ipadx 5 widens each by 5 pixels, and row 0 has top inset 0 because
    // the outer margin already spaces it.
    mPanel.add(lbProvider, new TCGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.BOTH, new Insets(0, 5, 2, 5), 5, 0));
    mPanel.add(_tfProvider, new TCGridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                     GridBagConstraints.BOTH, new Insets(0, 5, 2, 5), 5, 0));
    mPanel.add(lbWsdlUrl,
               new TCGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(_tfWsdlUrl,
               new TCGridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(lbType,
               new TCGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(_tfType,
               new TCGridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(lbTModelBindings,
               new TCGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(_tfTModelBindings,
               new TCGridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(lbTModelPortType,
               new TCGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    mPanel.add(_tfTModelPortType,
               new TCGridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 2, 5), 5, 0));
    // Spans both columns so the description label sits above the text area rather than beside it.
    mPanel.add(lbDesc,
               new TCGridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                        new Insets(2, 5, 5, 5), 5, 0));
    // The only cell with weighty 1.0, so all extra height goes to the description scroll pane.
    mPanel.add(descSP, new TCGridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                GridBagConstraints.BOTH, new Insets(2, 5, 0, 5), 0, 0));

    add(mPanel, new TCGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                         _ins, 5, 0));

  }

  /**
   * With a non-null info, all six components are overwritten, so nothing from an earlier entry
   * remains.
   */
  public void setInfo(EXUDDIInfo info) {
    if (info == null) {
      clearInfo();
      return;
    }
    _tfProvider.setText(info.getProvider());
    // Moves the caret back to 0 so a value wider than its field, such as a long URL, shows its
    // start.
    _tfProvider.setCaretPosition(0);
    _tfWsdlUrl.setText(info.getWSDLURL());
    _tfWsdlUrl.setCaretPosition(0);
    _tfType.setText(info.getServiceType());
    _tfType.setCaretPosition(0);
    _tfTModelBindings.setText(info.getTModelBindingsName());
    _tfTModelBindings.setCaretPosition(0);
    _tfTModelPortType.setText(info.getTModelPortTypeName());
    _tfTModelPortType.setCaretPosition(0);
    _taDesc.setText(info.getDescription());
    _taDesc.setCaretPosition(0);
    // Scrolls the viewport back to its origin so a new description opens at the top, not where the
    // last one was scrolled.
    _taDesc.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
  }

  /**
   * Empties all six components; no caret reset is needed because the text is empty.
   */
  public void clearInfo() {
    _tfProvider.setText("");
    _tfWsdlUrl.setText("");
    _tfType.setText("");
    _taDesc.setText("");
    _tfTModelBindings.setText("");
    _tfTModelPortType.setText("");
  }

  public static void main(String[] argv) {
    JFrame frame = new JFrame("New Frame");
    EXUDDIBrowserDetailsPanel panel = new EXUDDIBrowserDetailsPanel();
    panel.setVisible(true);
    // The panel goes into the content pane's default center, so it fills the 900 by 600 frame.
    frame.setSize(900, 600);
    frame.getContentPane().add(panel);
    frame.show();
  }

}
