/*
 * Panel with a label above a scroll pane and three buttons, Properties, Add and Remove, addressed
 * by integer IDs. The buttons are either stacked to the right of the scroll pane in a grid bag
 * layout or placed in a right-aligned row below it. Button texts come from resource strings in
 * which an '&' meta character marks the mnemonic. A listener's methods are bound to the buttons by
 * name through TCActionEventDispatcher: actionOnChooseAddNew, actionOnProperties, and, only for a
 * TCChooserListener, actionOnRemove. The scrolled component is supplied through
 * setScrollingComponent and becomes the target of the label's mnemonic.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Class <b>TCChooserPanel</b> provides a basic presentation to the user for
 * adding components to using the typical Choose/New/Delete scenario. It is
 * possible to set the component shown in the center JScrollPane through the
 * use of setScrollingComponent() to enhance the look and feel of the panel
 * (e.g. view a list).
 * 
 */
public class TCChooserPanel
	extends JPanel
{

	//>>folding
	private ResourceManager _rm = TCApp.getResourceManager();

	protected JLabel lbLabel = new JLabel();
	private JScrollPane _spScrollPane = new JScrollPane();

	protected JButton btProperties = new JButton();
	protected JButton btAdd = new JButton();
	protected JButton btRemove = new JButton();

	/**
	 * Null until setScrollingComponent receives a non-null component.
	 */
	protected JComponent _component;

	/**
	 * Only 1 to 3 name buttons in getButton. NEW_LABEL, CHOOSE_LABEL, DEFAULT_LABEL and NONE are
	 * label types for init's switch, and as button IDs they map to no button.
	 */
	public static final int PROPERTIES = 1;
	public static final int ADD_NEW = 2;
	public static final int REMOVE = 3;
	public static final int NEW_LABEL = 4;
	public static final int CHOOSE_LABEL = 5;
	public static final int DEFAULT_LABEL = -1;
	public static final int NONE = 0;
	
	/**
	 * Any value other than BUTTON_LAYOUT_BOTTOM gives the right-hand layout.
	 */
	public static final int BUTTON_LAYOUT_RIGHT = 10;
	public static final int BUTTON_LAYOUT_BOTTOM = 20;

	//><
	//>>construction

	protected TCChooserPanel()
	{
		this(BUTTON_LAYOUT_RIGHT);
	}

	protected TCChooserPanel(int buttonLayout)
	{
		// StringUtils splits each resource string into the character following '&', used as the
		// mnemonic, and the display text with '&' removed.
		String propertiesLabel = _rm.getString("TCChooserPanel.Properties.Button");
		char propertiesMnemonic = StringUtils.getCharAfterMetaChar(propertiesLabel, '&');
		String propertiesName = StringUtils.remove(propertiesLabel, '&');
		setButtonLabel(PROPERTIES, propertiesName, propertiesMnemonic);

		String addLabel = _rm.getString("TCChooserPanel.Add.Button");
		char addMnemonic = StringUtils.getCharAfterMetaChar(addLabel, '&');
		String addName = StringUtils.remove(addLabel, '&');
		setButtonLabel(ADD_NEW, addName, addMnemonic);

		String removeLabel = _rm.getString("TCChooserPanel.Remove.Button");
		char removeMnemonic = StringUtils.getCharAfterMetaChar(removeLabel, '&');
		String removeName = StringUtils.remove(removeLabel, '&');
		setButtonLabel(REMOVE, removeName, removeMnemonic);

		if (buttonLayout == BUTTON_LAYOUT_BOTTOM)
		{
			setLayout(new BorderLayout());
			add(lbLabel, BorderLayout.NORTH);
			add(_spScrollPane);

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getButton(PROPERTIES));
			buttonPanel.add(getButton(ADD_NEW));
			buttonPanel.add(getButton(REMOVE));
			add(buttonPanel, BorderLayout.SOUTH);
		}
		else
		{
			setLayout(new GridBagLayout());
			Insets ins = new Insets(5, 5, 5, 5);

			// Column 0 holds the label across two columns and the scroll pane over rows 1 to 5,
			// which takes all the extra space. Column 1 holds the buttons in rows 1 to 3.
			add(lbLabel, new TCGridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
													  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0,
													  0));

			// A top inset of 0 keeps the scroll pane and Properties close under the label; Add and
			// Remove get 5 so they are spaced apart.
			ins.top = 0;
			add(_spScrollPane, new TCGridBagConstraints(0, 1, 1, 5, 1.0, 1.0,
															GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, ins,
															10,
															5));

			Dimension dim = new Dimension(175, 1);
			// A 175-pixel-wide rigid strut inside the scroll pane's column keeps that column at
			// least that wide.
			add(Box.createRigidArea(dim), new TCGridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
																		GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
																		new Insets(0, 0, 0, 0), 0, 0));

			add(getButton(PROPERTIES), new TCGridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ins, 0, 0));

			ins.top = 5;
			add(getButton(ADD_NEW), new TCGridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
			add(getButton(REMOVE), new TCGridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
		}
	}

	/**
	 * The label text and mnemonic come from overridable methods, which return "" and 0 in this
	 * class. Without remove support, the Add button is relabelled New and Remove is hidden.
	 */
	protected TCChooserPanel(boolean isRemove, TCPreChooserListener listener)
	{
		this();

		lbLabel.setText(getLabelText());
		lbLabel.setDisplayedMnemonic(getLabelMnemonic());

		registerListener(listener);

		// if no remove capability then rename the add button NEW
		if(!isRemove)
		{
			String newLabel = _rm.getString("TCChooserPanel.New.Button");
			char newMnemonic = StringUtils.getCharAfterMetaChar(newLabel, '&');
			String newName = StringUtils.remove(newLabel, '&');
			setButtonLabel(ADD_NEW, newName, newMnemonic);
		}

		setButtonVisible(REMOVE, isRemove);
	}

	public TCChooserPanel(String label, int mnemonic, boolean isRemove, TCPreChooserListener listener)
	{
		this(label, mnemonic, null, isRemove, DEFAULT_LABEL, listener);
	}

	public TCChooserPanel(String label, int mnemonic, JComponent component, boolean isRemove, int Buttonlabeltype,
								 TCPreChooserListener listener)
	{
		this();
		init(label, mnemonic, component, isRemove, Buttonlabeltype, listener);
	}

	public TCChooserPanel(String label, int mnemonic, JComponent component, boolean isRemove, int Buttonlabeltype,
								 int buttonLayout, TCPreChooserListener listener)
	{
		this(buttonLayout);
		init(label, mnemonic, component, isRemove, Buttonlabeltype, listener);
	}

	private void init(String label, int mnemonic, JComponent component, boolean isRemove, int Buttonlabeltype,
							TCPreChooserListener listener)
	{
		// A null label leaves both the text and the mnemonic of the label unset.
		if(label != null)
		{
			lbLabel.setText(label);
			lbLabel.setDisplayedMnemonic(mnemonic);
		}

		registerListener(listener);

		if(component != null)
			setScrollingComponent(component);

		// the label type decides how the add button is labelled or whether it is shown
		String newLabel = _rm.getString("TCChooserPanel.New.Button");
		char newMnemonic = StringUtils.getCharAfterMetaChar(newLabel, '&');
		String newName = StringUtils.remove(newLabel, '&');
		// DEFAULT_LABEL shows New only when Remove is off, NONE hides Add, NEW_LABEL always shows
		// New, and CHOOSE_LABEL shows Choose. Any other value keeps the Properties-style default
		// Add text.
		switch(Buttonlabeltype)
		{
			case TCChooserPanel.DEFAULT_LABEL:
			{
				if(!isRemove)
					setButtonLabel(ADD_NEW, newName, newMnemonic);
			}
				break;
			case TCChooserPanel.NONE:
			{
				setButtonVisible(ADD_NEW, false);
			}
				break;
			case TCChooserPanel.NEW_LABEL:
			{
				setButtonLabel(ADD_NEW, newName, newMnemonic);
			}
				break;
			case TCChooserPanel.CHOOSE_LABEL:
			{
				String chooseLabel = _rm.getString("TCChooserPanel.Choose.Button");
				char chooseMnemonic = StringUtils.getCharAfterMetaChar(chooseLabel, '&');
				String chooseName = StringUtils.remove(chooseLabel, '&');
				setButtonLabel(ADD_NEW, chooseName, chooseMnemonic);
			}
			default:
				break;
		}

		setButtonVisible(REMOVE, isRemove);
	}

	//><
	//>>model getters and setters
	private JButton getButton(int buttonId)
	{
		// Returns null for any ID other than 1 to 3. setButtonEnabled and setButtonVisible ignore
		// such IDs, but setButtonLabel dereferences the result directly, so it needs a valid ID.
		switch(buttonId)
		{
			case PROPERTIES:
				return btProperties;
			case ADD_NEW:
				return btAdd;
			case REMOVE:
				return btRemove;
			default:
				return null;
		}
	}
		
	//><

	protected int getLabelMnemonic()
	{ return 0; }

	protected String getLabelText()
	{ return ""; }

	public JComponent getScrollingComponent()
	{ return _component; }

	/**
	 * Standalone demo that shows the panel with a two-item list; closing the frame exits the JVM.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		TCChooserPanel plChooser = new TCChooserPanel();
		plChooser.setScrollingComponent(new JList(new Object[]{"Name", "Notes"}));
		frame.addWindowListener(new WindowAdapter()
		{

			public void windowClosing(WindowEvent e)
			{ System.exit(0); }
		});
		frame.getContentPane().add(plChooser);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Each call adds new dispatchers, so registering the same listener twice makes each button
	 * call it twice. One try block covers every step, so a NoSuchMethodException skips the
	 * remaining registrations and is only traced at level 5.
	 */
	protected void registerListener(TCPreChooserListener listener)
	{
		if(listener == null)
			return;
		else
		{
			try
			{
				getButton(ADD_NEW).addActionListener(new TCActionEventDispatcher(listener,
																							"actionOnChooseAddNew"));
				getButton(PROPERTIES).addActionListener(new TCActionEventDispatcher(listener,
																						"actionOnProperties"));

				if(listener instanceof TCChooserListener)
				{
					TCChooserListener remListener = (TCChooserListener) listener;
					getButton(REMOVE).addActionListener(new TCActionEventDispatcher(remListener, TCChooserListener.REMOVE_METHOD));
				}
			}
			catch(NoSuchMethodException nsme)
			{
				TCApp.getApp().getTracer().traceString(5, nsme.toString());
			}
		}
	}

	public void setButtonEnabled(int buttonId, boolean isEnabled)
	{
		JButton button = getButton(buttonId);
		
		if(null != button)
			button.setEnabled(isEnabled);
	}

	/**
	 * Unlike the other setters there is no null check, so the ID must be PROPERTIES, ADD_NEW or
	 * REMOVE.
	 */
	public void setButtonLabel(int buttonId, String label, int mnemonic)
	{
		JButton button = getButton(buttonId);
		button.setText(label);
		button.setMnemonic(mnemonic);
	}

	public void setButtonVisible(int buttonId, boolean isVisible)
	{
		JButton button = getButton(buttonId);
		
		if(null != button)
			button.setVisible(isVisible);
	}

	public void setScrollingComponent(JComponent component)
	{
		// A null component is ignored and the previous view stays.
		if(component != null)
		{
			_component = component;
			// A viewport holds a single view, so a new component replaces the previous one.
			_spScrollPane.getViewport().add(_component);

			if(lbLabel != null)
				lbLabel.setLabelFor(_component);
		}
	}
	//><
}
