/*
 * Runs a modal dialog that collects one value per parameter of a JSFunction. initialize builds one
 * row per parameter: a label, a PopupTextField and a button whose action command is "A+B" followed
 * by the row index. The rows sit in a scrollable panel. setFrame, setFunction, setDataStore and
 * setEditorLocale feed fields that initialize and the row buttons read, so they are called before
 * it. A row button opens ExpressionBuilderDlg seeded with that row's text and writes the edited
 * expression back. OK copies every row's text into params for getParameters; Cancel closes without
 * adding anything.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.common.xml.js.JSFuncParam;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.javascript.JScriptScanner;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class JSFunctionEditor extends JSFuncEditorIntf 
							  implements ActionListener
{
	/**
	 * One field per function parameter, in parameter order; the number after "A+B" in a button's
	 * action command indexes this vector.
	 */
	private Vector textFields = new Vector();
	private ExprBuilderDataStore dataStore = null;
	private JSFunction func = null;
	private Frame parentFrame = null;
	/**
	 * Filled only by saveParameters and never cleared, so each OK appends one entry per row.
	 */
	private Vector params = new Vector();
	private Locale locale; 
	private MessageCatalog	msgCat	= new MessageCatalog( "com.belnonex.iflow.common.locale.DevMgrStrings" );

    /**
     * Set once addNotify has grown the window and shifted its children by the insets, so that
     * shift is never applied twice.
     */
    boolean fComponentsAdjusted = false; // Used by addNotify
    javax.swing.JLabel JLabelTitle = new javax.swing.JLabel();
    javax.swing.JButton JButtonOK = new javax.swing.JButton();
    javax.swing.JButton JButtonCancel = new javax.swing.JButton();
    javax.swing.JPanel JPanelParams = new javax.swing.JPanel();

	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == JSFunctionEditor.this)
				jAboutDialog_windowClosing(event);
		}
	}

	/**
	 * Exceptions from any branch, such as a bad index in an "A+B" command, are logged and shown
	 * with error code 21306 instead of escaping the event thread.
	 */
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		try
		{
			String command = event.getActionCommand();
			Log.println(2, "JSFunctionEditor: actionPerformed(ActionEvent e)");
			if (command.equals("OK"))
			{
				saveParameters();
			}
			else if (command.equals("Cancel"))
			{
				setVisible(false);
				dispose();
			}
			else if (command.indexOf("A+B") >= 0)
			{
				defineExpression(command);
			}
		}
		catch (Exception e)
		{
			Log.println(0, e);

			WindowUtil.errDlg(21306, e);
			e.printStackTrace();
		}
	}

	private void defineExpression(String command) throws Exception
	{
		Log.println(2, "JSFunctionEditor: defineExpression(String command)");
		// The row index is the text after the "A+B" prefix: "A+B2" parses to 2 and selects the
		// third field. A non-numeric suffix throws NumberFormatException, which actionPerformed
		// catches.
		int index2 = command.substring("A+B".length()) != null ? 
				Integer.parseInt(command.substring("A+B".length())) : 0 ;
		Log.println(2, "JSFunctionEditor: defineExpression - " + index2);
		if (index2 >= 0)
		{
			JTextField textField = (JTextField)textFields.elementAt(index2);
			// The same buffer goes to the expression dialog and is read again after show returns,
			// so its final contents decide what goes back into the field.
			StringBuffer expression = new StringBuffer();
			if (textField.getText() != null && !textField.getText().trim().equals(""))
			{
				expression.append(textField.getText());
			}
			ExpressionBuilderDlg dlg = 
					new ExpressionBuilderDlg(msgCat.getMsg("Expression Builder"), dataStore, expression, locale);
			if (dlg != null)
			{
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Dimension  screenSize = toolkit.getScreenSize();
				// Centres the dialog on the screen: on a 1920-pixel-wide screen a 600-pixel-wide
				// dialog gets x = 960 - 300 = 660.
				dlg.setLocation(screenSize.width / 2 - dlg.getSize().width / 2,
					screenSize.height / 2 - dlg.getSize().height / 2);
				dlg.show();
				dlg.dispose();
			}
			// An empty buffer leaves the field as it was; a buffer holding only whitespace clears
			// the field.
			if (expression.length() > 0)
			{
				if (expression.toString() != null && !expression.toString().trim().equals(""))
				{
					Log.println(2, "JSFunctionEditor: defineExpression - " + expression.toString());
					textField.setText(JScriptScanner.getRepresentation(expression.toString(), "i-Flow Script"));
				}
				else
				{
					textField.setText("");
				}
			}
		}

	}

	/**
	 * Adds one entry per row in row order, including empty strings, so list positions match the
	 * function's parameter positions.
	 */
	private void saveParameters()
	{
		Log.println(2, "JSFunctionEditor: saveParameters()");
		for (int i = 0; i < textFields.size(); i++)
		{
			JTextField textField = (JTextField)textFields.elementAt(i);
			params.addElement(textField.getText());
		}
		setVisible(false);
		dispose();
	}

	public Vector getParameters()
	{
		return params;
	}

	public void setFrame(Frame parentFrame)
	{
		this.parentFrame = parentFrame;
	}
	
	public void setFunction(JSFunction func)
	{
		this.func = func;
	}

	public void setDataStore(ExprBuilderDataStore dataStore)
	{
		this.dataStore = dataStore;
	}

	public void initialize()
	{
		try
		{
			Log.println(2, "JSFunctionEditor: initialize()");

			initializeUI(parentFrame, func);
		
			// Buttons
			JButtonOK.addActionListener(this);
			JButtonCancel.addActionListener(this);
		
			// Parameters
			JScrollPane sp = new JScrollPane(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					 						 javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Height is 30 plus 40 per row, matching the row offsets of 30 + i*40 set in
			// initializeUI; three parameters give 150. This must run after initializeUI, which
			// fills textFields.
			JPanelParams.setPreferredSize(new Dimension(413, 30 + textFields.size() * 40));
			sp.getViewport().setView(JPanelParams);
			// The content pane has a null layout, so the scroll pane needs absolute bounds to be
			// seen.
			sp.setBounds(15, 24, 458, 180);
			getContentPane().add(sp);
		}
		catch (Exception e)
		{
			Log.println(0, e);

			WindowUtil.errDlg(21307, e);
	        e.printStackTrace();
		}
	}

	/**
	 * Method for initializing the UI.
	 */
	private void initializeUI(Frame parentFrame, JSFunction func)
	{
		Vector l_vParams = null;

		// func must already be set; a null func throws here, and initialize catches it and reports
		// it with code 21307.
		l_vParams = func.getParameters();		
		
		Log.println(2, "JSFunctionEditor: initializeUI(Frame parentFrame, JSFunction func)");
		buildUI(parentFrame);
		
		// Function name
		JLabelTitle.setText(msgCat.getMsg("Parameters for Function") + " " + func.getName());
		Log.println(2, "JSFunctionEditor: initializeUI - func name is " + func.getName());
		
		// Function parameters
		for (int i = 0; i < l_vParams.size(); i++)
		{
			JSFuncParam param = (JSFuncParam)l_vParams.elementAt(i);
			Log.println(2, "JSFunctionEditor: initializeUI - param name" + i + " is " + param.getName());
			PopupTextField textField = new PopupTextField();
			JButton button = new JButton();
            JLabel JLabelParam = new javax.swing.JLabel();

			// Row i is placed at y = 30 + 40*i, so row 2 sits at y = 110, with label, field and
			// button sharing that top edge.
			JLabelParam.setBounds(33, 30+(i*40), 71, 27);
			JLabelParam.setForeground(Color.black);
			JLabelParam.setFont(new Font("Dialog", Font.PLAIN, 12));
			JLabelParam.setText(param.getName());
			JPanelParams.add(JLabelParam);

			textField.setBounds(103, 30+(i*40), 200, 26);
			JPanelParams.add(textField);

			textFields.addElement(textField);

			button.setBounds(333, 30+(i*40), 80, 30);
            button.setFont(new Font("Dialog", Font.PLAIN, 12));
			button.setText(msgCat.getMsg("button.aPlusB.text"));
			// The row index in the command is what defineExpression parses to find this row's
			// field.
			button.setActionCommand("A+B" + i);
			JPanelParams.add(button);
			button.addActionListener(this);
		}			
	}

	/**
	 * Method for building the UI.
	 */
	private void buildUI(Frame parentFrame)
	{
		// Dialog Properties
		setTitle(msgCat.getMsg("i-Flow JSFunction Editor"));
		setModal(true);
		// With no layout manager, every child is placed by the absolute bounds set below.
		getContentPane().setLayout(null);
		setSize(488, 309);
		setVisible(false);

		// Function Name Label
		getContentPane().add(JLabelTitle);
		JLabelTitle.setForeground(Color.black);
		JLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 12));
		JLabelTitle.setBounds(68, 3, 372, 13);

		// OK Button
		JButtonOK.setText(msgCat.getMsg("button.ok.text"));
		JButtonOK.setActionCommand("OK");
		getContentPane().add(JButtonOK);
        JButtonOK.setFont(new Font("Dialog", Font.PLAIN, 12));
		JButtonOK.setBounds(132, 240, 80, 30);

		// Cancel Button
		JButtonCancel.setText(msgCat.getMsg("button.cancel.text"));
		JButtonCancel.setActionCommand("Cancel");
		getContentPane().add(JButtonCancel);
        JButtonCancel.setFont(new Font("Dialog", Font.PLAIN, 12));
		JButtonCancel.setBounds(264, 240, 100, 30);

		// Parameter Panel
		JPanelParams.setAutoscrolls(true);
		JPanelParams.setLayout(null);
		getContentPane().add(JPanelParams);
		// The panel gets zero bounds here; initialize later puts it into the scroll pane's
		// viewport, which moves it out of the content pane.
		JPanelParams.setBounds(0,0,0,0);

		// Hide the dialog when its window is closed
		addWindowListener(new SymWindow());

	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Centres over the parent: with a parent at x = 100 and width 800, a 488-wide dialog
			// gets x = 100 + 156 = 256. A dialog without a parent would fail here.
			Rectangle bounds = getParent().getBounds();
			Dimension size = getSize();

			setLocation(bounds.x + (bounds.width - size.width)/2,
				bounds.y + (bounds.height - size.height)/2);
		}

		super.setVisible(b);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		// Runs the adjustment only on the first addNotify; later calls keep positions that were
		// already shifted.
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
		Component components[] = getContentPane().getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point pos = components[i].getLocation();
			pos.translate(insets.left, insets.top);
			components[i].setLocation(pos);
		}
		fComponentsAdjusted = true;
	}

	/**
	 * Closing the window only hides the dialog; unlike Cancel, it does not call dispose.
	 */
	void jAboutDialog_windowClosing(java.awt.event.WindowEvent event)
	{
		jAboutDialog_windowClosing_Interaction1(event);
	}

	void jAboutDialog_windowClosing_Interaction1(java.awt.event.WindowEvent event)
	{
		try
		{
			// Hide the dialog
			setVisible(false);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The locale is passed to each ExpressionBuilderDlg, so it must be set before a row button is
	 * pressed.
	 */
	public void setEditorLocale(Locale loc)
	{
		locale = loc; 
	}
}
