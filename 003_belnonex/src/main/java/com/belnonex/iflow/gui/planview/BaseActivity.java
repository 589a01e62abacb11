package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
	This class is the super-class for all Activity-like nodes in a graphical process.
*/
class BaseActivity extends UIObject
{

	/** The width of a bar in bar icon */
	protected static int WIDTH1 = 60;
	
	/** The height of a bar in bar icon */
	protected static int HEIGHT1 = 70;

	/**
	 * Shared by both fields. keyPressed sets it on Enter, and the following keyTyped in
	 * validateName strips newlines and clears it.
	 */
	private boolean enterPressed = false;
	
	/** Text area for holding the activity role name. */
	JTextArea roleNameField = new JTextArea(0,0);
	
	/** 	Text area for holding the activity name. */
	JTextArea nameField = new JTextArea(2,15);

	private static final String OBJECT_NAME_KEY = "uiObject.activity.name";
	private static final String ROLE_NAME_KEY = "ActivityDefaultRole";
	/**
	 * Also selects the limit: a field name starting with this text allows 64 characters, and any
	 * other field allows 200.
	 */
	private static final String FIELD_NAME_ACTIVITY = "Activity name";
	private static final String FIELD_NAME_ROLE = "Role name";

	/** This window will contain the activity role name. */
	protected JScrollPane rolePane = new JScrollPane(roleNameField, JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
								JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
	/** This window will contain the activity name. */
	protected JScrollPane namePane = new JScrollPane(nameField, JScrollPane.VERTICAL_SCROLLBAR_NEVER, 
								JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	/** 
		This method is invoked by Swing when this object needs to be painted.  This method only needs to be overridden if
		you intend to paint the object yourself (as opposed to drawing a set of pixels or using the default component drawing).
		@param g the graphics context.
	*/
	public void paintComponent(Graphics g) { 
		
		// The cast relies on the constructor always setting shape to a GRectangle.
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		((GRectangle)shape).paint(g2, pos, color, gPane.zoomRatio, selected);
	}
	
	/**
		Constuctor for class.
		@param pos position at which activity will be drawn.
		@param gPane graphical pane the node will be drawn on.
	*/
	public BaseActivity(Point pos, GraphicalPane gPane) {
	
		super(pos, gPane);
	
		Font f = new Font("SansSerif", Font.PLAIN, 10);
		roleNameField.setFont(f);
		nameField.setFont(f);
		roleNameField.setLineWrap(true);
		roleNameField.setWrapStyleWord(true);
		nameField.setLineWrap(true);
		nameField.setWrapStyleWord(true);
	
		// Each new activity takes the next number for its default name.
		objectName = msgCat.getMsg(OBJECT_NAME_KEY) + (incrementedActivityNumber++);
		roleName = msgCat.getMsg(ROLE_NAME_KEY);
	
		shape = new GRectangle(pos); 
		area = new Rectangle(this.pos.x,this.pos.y, UIActivity.getStdWidth(), UIActivity.getStdHeight());
		// area keeps pos as its top-left corner, then pos moves to the centre. For example, a
		// standard size of 100×60 shifts pos by (50, 30).
		this.pos.translate(UIActivity.getStdWidth()/2, UIActivity.getStdHeight()/2);

		roleNameField.addKeyListener(new KeyAdapter() 
		{
			public void keyTyped(KeyEvent e) 
			{			
				validateName(roleNameField, FIELD_NAME_ROLE, e);
			}
			
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					enterPressed = true;
				}
			}
		});
		
		nameField.addKeyListener(new KeyAdapter() 
		{
			public void keyTyped(KeyEvent e) 
			{			
				validateName(nameField, FIELD_NAME_ACTIVITY, e);
			}
			
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					enterPressed = true;
				}
			}
		});
	}

	JTextArea getRoleNameField()
	{
		return roleNameField;
	}

	JTextArea getNameField()
	{
		return nameField;
	}

	private void validateName(JTextArea nameField, String  fieldName, KeyEvent e) 
	{
		String name = nameField.getText();
			
		// A lone newline is cleared. The empty-text check below then returns, because name still
		// holds "\n".
		if (name != null && name.length() == 1 && name.equals("\n")) 
		{
			nameField.setText("");
		}
		if (name == null || name.trim().length() == 0)
			return;

		int maxLength = 200;		
		if (fieldName.startsWith(FIELD_NAME_ACTIVITY))
			maxLength = 64;
		
		// At the limit, the text is cut to maxLength-1 characters and the typed key is replaced by
		// the character that was at maxLength-1. After insertion the field keeps its first
		// maxLength characters: 64 for an activity name.
		if (name.length()>=maxLength) 
		{	
			// Enter at the limit skips truncation so the newline handling below still runs.
			if (e.getKeyChar() == '\n')  
				return;
				
			e.setKeyChar(name.charAt(maxLength-1));
			nameField.setText(name.substring(0,maxLength-1));
				
			Log.println(0, "BaseActivity.validateName: " + name);
			ModelException  ex = new ModelException(18040);
				
			ex.setParam(0, fieldName);
			ex.setParam(1, name);
			ex.setParam(2, maxLength);
					
			WindowUtil.errDlg(ErrorMessage.getInstance().getString(18246), ex);
		}
		
		// Every newline is removed, and the result also becomes the component name.
		if (enterPressed)
		{
			String tempName = "";
			
			for (int i=0; i<name.length(); i++)
			{
				String ch = name.substring(i, i+1);	
				if (!ch.equals("\n"))
				{
					tempName = tempName + ch;				
				}
			}
			nameField.setText(tempName);
			nameField.setName(tempName);
			enterPressed = false;
		}	
	}
	
	/**  
		@return the width of this activity.
	*/
	public int getNodeWidth() 
	{
		return 1; 
	}
	
	/**  
		@return the height of this activity.
	*/
	public int getNodeHeight() { return HEIGHT1; }
	
	/** 
		Method which is called when user right clicks, so that a popup menu can be displayed for that item.
		@param e The mouse event.
	*/
	public void maybeShowPopup(MouseEvent e) {}
	
	
	/**
		Returns a dummy UIObject.
		@return null, there is no dummy UIObject.
	*/
	UIObject getDummy() { return null; } 
	
	/**
		Returns the popup menu for the UIObject.
		@return null, there is no popup menu.
	*/
	public JPopupMenu getPopupMenu() { return null; } 
	
	/**
		Does nothing; there is no popup menu to add to.
		@param menuItem The menu item.
	*/
	protected void addPopupMenuItem(JMenuItem menuItem) {
	}
	
}
