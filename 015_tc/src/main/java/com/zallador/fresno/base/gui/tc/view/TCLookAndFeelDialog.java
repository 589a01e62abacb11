package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.event.TCCancelListener;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * This class implements a dialog with RadioButtons to choose the Look And Feels
 * out of the UIManager.LookAndFeelInfo[]. Selecting a RadioButton sets the
 * corresponding Look And Feel immediately.
 */

public class TCLookAndFeelDialog extends JDialog implements ItemListener,
		ActionListener, TCCancelListener {

	/**
	 * The client property key of the JRadioButtons for the ClassName
	 */
	private static final String CLASS_KEY = "ClassName";

	/**
	 * the name of the ok Button
	 */
	private static final String OK_LABEL = "OK";

	/**
	 * The TitleBorder Label
	 */
	private static final String INSTALLED_LOOK_AND_FEELS_LABEL = "Installed Look and Feels";

	/**
	 * The dialog's title, used if no resource manager is passed
	 */
	private static final String TITLE = "Look And Feel Properties";

	/**
	 * The Component to change the look and feel of.
	 */
	private Component _topComponent;

	/**
	 * The resource manager to show labels for gui elements in the configured
	 * language.
	 */
	private TCResourceManager _resourceManager;

	/**
	 * Constructor of the LookAndFeelDialog.
	 * 
	 * @param topComponent
	 *            the Component to change the look and feel
	 * @param resourceManager
	 *            the resource manager for maintained resources.
	 */
	public TCLookAndFeelDialog(Component topComponent,
			TCResourceManager resourceManager) {
		// With a null topComponent the dialog gets no content and is disposed at once.
		if (topComponent != null) {
			_resourceManager = resourceManager;
			// _topComponent must be set before the panels are built, because selecting the current
			// look and feel there already triggers itemStateChanged.
			_topComponent = topComponent;
			Container rootPane = getRootPane();
			rootPane.setLayout(new BorderLayout());
			rootPane.add(createLookAndFeelPanel(), BorderLayout.CENTER);
			rootPane.add(createButtonPanel(), BorderLayout.SOUTH);
			String title = TITLE;
			// The resource manager is optional. Without it the English constants are used for the
			// title and labels.
			if (_resourceManager != null) {
				title = _resourceManager
						.getString("TCLookAndFeelDialog.Title");
			}
			setTitle(title);
			TCUtils.registerCancelListener(this);
		} else {
			dispose();
		}
	}

	/**
	 * The ItemStateChanged on a JRadioButton changes the Component.LookAndFeel
	 * and it's children.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JRadioButton) {
			JRadioButton button = (JRadioButton) e.getSource();
			Object clientProperty = button.getClientProperty(CLASS_KEY);
			if (clientProperty != null) {
				String className = (String) clientProperty;
				if (className != null && _topComponent != null) {
					// The wait cursor is restored after both trees are refreshed. A failed switch
					// is caught, so it restores the cursor as well.
					Cursor oldCursor = getCursor();
					setCursor(Cursor
							.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						// If this fails, the message is shown and both component trees are still
						// refreshed.
						UIManager.setLookAndFeel(className);
					} catch (Exception exc) {
						String message = ("The look and feel could not be set: " + exc);
						JOptionPane.showMessageDialog(_topComponent, message);
					}
					// The dialog itself is refreshed as well as the top component, so it redraws
					// in the new look and feel too.
					SwingUtilities.updateComponentTreeUI(this);
					SwingUtilities.updateComponentTreeUI(_topComponent);
					setCursor(oldCursor);
				}
			}
		}
	}

	/**
	 * Dispose the LookAndFeel Dialog when the ActionListener is canceled.
	 */
	public void doCancel(AWTEvent e) {
		dispose();
	}

	/**
	 * Dispose the LookAndFeel Dialog when the Ok Button was clicked.
	 */
	public void actionPerformed(ActionEvent e) {
		// OK is the only button this dialog creates, so any JButton source closes it.
		if (e.getSource() instanceof JButton) {
			dispose();
		}
	}

	/**
	 * Create the LookAndFeelPanel with all RadioButtons of all installed Look
	 * And Feels. The selected Look And Feel is automatically selected.
	 * 
	 * @return the Look And Feel Panel
	 */
	private JPanel createLookAndFeelPanel() {
		// get the actual and installed look and feels
		UIManager.LookAndFeelInfo[] lnfInfos = UIManager
				.getInstalledLookAndFeels();
		// The current look and feel is matched by display name, not by class name.
		String currentLookAndFeelName = UIManager.getLookAndFeel().getName();
		int lnfLength = lnfInfos.length;
		// show the look and feels as radio buttons.
		JPanel lookAndFeelPanel = new JPanel(new GridLayout(lnfLength, 1));
		String title = INSTALLED_LOOK_AND_FEELS_LABEL;
		if (_resourceManager != null) {
			title = _resourceManager
					.getString("TCLookAndFeelDialog.TitleBorder.Label");
		}

		lookAndFeelPanel.setBorder(new TitledBorder(title));
		ButtonGroup buttonGroup = new ButtonGroup();
		for (int i = 0; i < lnfLength; i++) {
			UIManager.LookAndFeelInfo currentInfo = lnfInfos[i];
			// Sanity checking
			if (currentInfo != null) {
				String name = currentInfo.getName();
				String className = currentInfo.getClassName();
				JRadioButton button = createButton(name, className);
				buttonGroup.add(button);
				lookAndFeelPanel.add(button);
				// The item listener is already attached, so this selection fires itemStateChanged
				// and reapplies the current look and feel while the dialog is being built.
				if (name.equals(currentLookAndFeelName)) {
					// select the selected look and feel.
					button.setSelected(true);
				}
			}
		}
		return lookAndFeelPanel;
	}

	/**
	 * Create an OK Panel with an OK Button.
	 * 
	 * @return a Panel with OK Button
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		String name = OK_LABEL;
		if (_resourceManager != null) {
			name = _resourceManager.getString("TCLookAndFeelDialog.OK.Label");
		}
		JButton okButton = new JButton(name);
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		return buttonPanel;
	}

	/**
	 * Creates a JRadioButton for the LookAndFeelPanel. The clientProperty is
	 * the CLASS_KEY and the value is the className.
	 * 
	 * @param name
	 *            the name of the look and feel to display.
	 * @param className
	 *            the className of the look and feel.
	 * @return a JRadioButton.
	 */
	private JRadioButton createButton(String name, String className) {
		JRadioButton button = new JRadioButton(name);
		// itemStateChanged reads the class name back from this client property.
		button.putClientProperty(CLASS_KEY, className);
		button.addItemListener(this);
		return button;
	}
}
