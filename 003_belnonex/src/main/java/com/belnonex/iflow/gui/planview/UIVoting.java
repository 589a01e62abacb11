/*
 * Draws one voting activity as a box on a graphical pane: a label above a role field and a name
 * field, all sized from static dimensions that computePreferredSize widens once from the preferred
 * text size. The popup menu's items depend on whether the pane has a modelPI (instance view) and
 * on a tab list from UIConfigMgr. When an item's action reaches actionPerformed, its text goes to
 * invokeDlg, which opens a modal properties dialog on that tab for a Node or NodeInstance.
 * computePreferredSize must run before the size fields are read; the constructor and both static
 * getters call it first.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * UserInterface Object, Voting Activity Node & Voting Activity Node Instance.
 */
class UIVoting extends UIActivity {
	//Popup menu items..
	JMenuItem generalMenu;
	JMenuItem assigneeMenu;
	JMenuItem attributeMenu;
	JMenuItem formMenu;
	JMenuItem scriptMenu;
	JMenuItem timerMenu;
	JMenuItem statusMenu;
	JMenuItem actionSetsMenu;
	JMenuItem votingRulesMenu;
	MessageCatalog msgCat ;
	/**
	 * Static defaults shared by every voting box; computePreferredSize can only enlarge them,
	 * never shrink them.
	 */
	private static int WIDTH = 70;
	private static int HEIGHT = 80;

    // Size of text area
	private static int FIELD_WIDTH = 50;
	private static int FIELD_HEIGHT = 20;

	/**
	 * Guard that makes computePreferredSize run once per class load, so later changes to the
	 * preferred text size are not picked up.
	 */
	private static boolean bComputePreferredSizeCalled = false;
	private static final int vGap = 3;
	private static final int hGap = 5;

	private JLabel lblVoting;
	/**
	 * Post-incremented per construction, giving component names UIVoting0, UIVoting1 and so on.
	 */
	private static int votingActInstCnt=0;

	/**
	 * Builds a fresh box on the same pane, then moves it from the placeholder point 100,100 to
	 * this box's current position.
	 */
	UIObject getDummy(){
		UIObject temp = new UIVoting(new Point(100,100), gPane);
		temp.setPosition(new Point(pos.x,pos.y));
		return temp;
	}

	/**
	 * Sets the color
	 * @param n
	 */
	public void setObjColor(int n){
		super.setObjColor(n);
		// The role field, name field and label all get the same brighter shade, so lblVoting must
		// already exist when this runs.
		Color c = color.brighter();
		roleNameField.setBackground(c);
		nameField.setBackground(c);
		lblVoting.setBackground(c);
	}

	/**
	 * Creates a new Voting Activity Node.
	 * @param p
	 * @param gp
	 */
	public UIVoting(Point p, GraphicalPane gp){
		//call superclass
		super(p, gp, "");
		setName("UIVoting" + votingActInstCnt++);
		//compute preferred size
		computePreferredSize();

		//create new shape
		GRectangle s = new GRectangle(p);
		// At the default size the outline shape is 69 by 79, one pixel less than the component in
		// each direction.
		s.setSize(WIDTH-1, HEIGHT-1);
		shape = s;

		// Must be created before the label and the popup, since both look their text up through
		// it.
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		lblVoting = new JLabel(msgCat.getMsg("label.votingActivity.text"));

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if ( gPane instanceof GVPane ) {
                    ((GVPane) gPane).keyPressed(e);
                }
            }
        });
		try{
			// roleName and objectName are read when the runnable runs on the event thread, not
			// now; the catch covers only scheduling, as errors inside run surface on the event
			// thread.
			SwingUtilities.invokeLater
          	(new Runnable() {
          		public void run() {
					//set Role Name & Name fields
					roleNameField.setText(msgCat.getMsg(roleName));
					nameField.setText(msgCat.getMsg(objectName));
          		}
          	});
		}
		catch(Exception e){
			Log.println(0, "UIVoting.<constructor>: " + e);
			WindowUtil.errDlg(18057, e);
		}

		//set Role & Obj Names listeners
	   	roleNameField.addFocusListener(this);
	   	roleNameField.addMouseListener(this);
	   	roleNameField.addKeyListener(this);

	   	nameField.addFocusListener(this);
	   	nameField.addMouseListener(this);
	   	nameField.addKeyListener(this);

	   	//set Size
		setSize(WIDTH, HEIGHT);
		// Default trace with FIELD_HEIGHT 20 and vGap 3: the label spans y 0 to 13, the role pane
		// y 13 to 43, and the name pane y 43 to 73, inside HEIGHT 80.
		lblVoting.setBounds(11, 0, FIELD_WIDTH, FIELD_HEIGHT/2+vGap);
		rolePane.setBounds(hGap, FIELD_HEIGHT/2+vGap, FIELD_WIDTH, FIELD_HEIGHT+FIELD_HEIGHT/2);
		namePane.setBounds(hGap, FIELD_HEIGHT*2+vGap, FIELD_WIDTH, FIELD_HEIGHT+FIELD_HEIGHT/2);

		Font f = new Font("SansSerif",Font.PLAIN,10);
		lblVoting.setFont(f);

		add(lblVoting);
		add(rolePane);
		add(namePane);

		add(makePopup());
	}

	/**
	 * Makes the popup menu
	 * @return JPopupMenu
	 */
	private JPopupMenu makePopup(){
		popupMenu = new JPopupMenu();
		// A non-null modelPI selects the instance tab list; only that branch can offer Timer
		// Status.
		if(gPane.modelPI != null) {
			//This activity is voting activity node instance
			String tabs = UIConfigMgr.getVotingInstancePropertiesTabs();
			// indexOf is a substring test, so a tab name that contains another's text also enables
			// it. Menu order follows these checks, not the order in the tabs string.
			if (tabs.indexOf("General") != -1) {
				generalMenu = new JMenuItem(msgCat.getMsg("General"));
				addPopupMenuItem(generalMenu);
			}
			if (tabs.indexOf("Assignee") != -1){
				assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
				addPopupMenuItem(assigneeMenu);
			}
			if (tabs.indexOf("User-defined Attributes") != -1) {
				attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
				addPopupMenuItem(attributeMenu);
			}
			if (tabs.indexOf("Script") != -1) {
				scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
				addPopupMenuItem(scriptMenu);
			}
			if (tabs.indexOf("Forms") != -1) {
				formMenu = new JMenuItem(msgCat.getMsg("Forms"));
				addPopupMenuItem(formMenu);
			}
			if(tabs.indexOf("Due Date") != -1)
				addPopupMenuItem(new JMenuItem(msgCat.getMsg("Due Date")));
			if (tabs.indexOf("Timers") != -1) {
				timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
				addPopupMenuItem(timerMenu);
			}
			if (tabs.indexOf("Timer Status") != -1) {
				statusMenu = new JMenuItem(msgCat.getMsg("Timer Status"));
				addPopupMenuItem(statusMenu);
			}
			if (tabs.indexOf("Action Set") != -1) {
				actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
				addPopupMenuItem(actionSetsMenu);
			}
			if (tabs.indexOf("Voting Rules") != -1) {
				votingRulesMenu = new JMenuItem(msgCat.getMsg("Voting Rules"));
				addPopupMenuItem(votingRulesMenu);
			}
		}
		else {
			//This activity is voting activity node
			String tabs = UIConfigMgr.getVotingActivityNodePropertiesTabs();
			if (tabs.indexOf("General") != -1) {
				generalMenu = new JMenuItem(msgCat.getMsg("General"));
				addPopupMenuItem(generalMenu);
			}
			if (tabs.indexOf("Assignee") != -1) {
				assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
				addPopupMenuItem(assigneeMenu);
			}
			if (tabs.indexOf("User-defined Attributes") != -1) {
				attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
				addPopupMenuItem(attributeMenu);
			}
			if (tabs.indexOf("Script") != -1) {
				scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
				addPopupMenuItem(scriptMenu);
			}
			if (tabs.indexOf("Forms") != -1) {
				formMenu = new JMenuItem(msgCat.getMsg("Forms"));
				addPopupMenuItem(formMenu);
			}
			if(tabs.indexOf("Due Date") != -1) {
				addPopupMenuItem(new JMenuItem(msgCat.getMsg("Due Date")));
			}
			if (tabs.indexOf("Timers") != -1) {
				timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
				addPopupMenuItem(timerMenu);
			}
			if (tabs.indexOf("Action Set") != -1) {
				actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
				addPopupMenuItem(actionSetsMenu);
			}
			if (tabs.indexOf("Voting Rules") != -1) {
				votingRulesMenu = new JMenuItem(msgCat.getMsg("Voting Rules"));
				addPopupMenuItem(votingRulesMenu);
			}
		}
		return popupMenu;
	}

	/**
	 * This opens various dialogue boxes depending on thecontext menu.
	 * @param e
	 */
	public void actionPerformed(ActionEvent e){

			// Every source must be a JMenuItem, or the cast fails. Both special branches pass the
			// same translated text the else branch would, so each item opens its own tab.
			String command = (((JMenuItem)e.getSource()).getText());
			if(command.equals(msgCat.getMsg("Timer Status")))
				invokeDlg(msgCat.getMsg("Timer Status"));
			else if(command.equals(msgCat.getMsg("Script")))
				invokeDlg(msgCat.getMsg("Script"));
			else
				invokeDlg(command);

	}


	/**
	 * This opens various dialogue boxes depending on the context menu.
	 * @param tabName
	 */
	public void invokeDlg(String tabName) {
		try {

			// The studio frame is the preferred dialog owner; the window holding this component is
			// used only when that frame is null.
			Frame frame = WindowUtil.getStudioFrame();
			if (frame == null) {
				frame = WindowUtil.getFrame(this);
			}
			//action dialogs..
			if (gPane.modelPI == null) {
				//only voting activity node..
				VotingActivityPropertiesDlg vapDlg = new VotingActivityPropertiesDlg(
					frame, (Node) modelObject, gPane.getParentApplet(), tabName);
                WindowUtil.center(vapDlg);
                // Set before show, so show blocks until the user closes the dialog.
                vapDlg.setModal(true);
                vapDlg.show();
			}
			else {
                // A wrong modelObject type makes the cast throw; the catch below logs that and
                // reports it.
                VotingActivityInstancePropertiesDlg vAIPDlg = new VotingActivityInstancePropertiesDlg(frame,
					(NodeInstance)modelObject, gPane.getParentApplet(),tabName);
                WindowUtil.center(vAIPDlg);
                vAIPDlg.setModal(true);
                vAIPDlg.show();
			}

		} catch (Exception ex) {
			Log.println(0, "UIVoting.invokeDlg: " + ex);
			// The error dialog is titled with the localized Activity Properties text, whichever
			// tab was asked for.
			WindowUtil.errDlg(msgCat.getMsg("Activity Properties"), ex);
		}
	}

	/**
	 * Lets callers size a voting box without an instance; computing first makes the returned value
	 * include the text-based enlargement.
	 */
	public static int getStdWidth() {
		computePreferredSize();
		return WIDTH;
	}

	public static int getStdHeight() {
		computePreferredSize();
		return HEIGHT;
	}

	private static void computePreferredSize() {

		if (bComputePreferredSizeCalled) return;
		bComputePreferredSizeCalled = true;
		// Example with a text size of 80 by 25: myWIDTH is 100 and myHEIGHT is 25*2+3+1=54, so
		// WIDTH becomes 100, HEIGHT stays 80, FIELD_WIDTH becomes 90 and FIELD_HEIGHT 25.
		Dimension d = DrawInfo.getPreferredTextSize();
		int myWIDTH = d.width+20;
		int myHEIGHT = d.height*2+vGap+1;

		WIDTH = Math.max(WIDTH, myWIDTH);
		HEIGHT = Math.max(HEIGHT, myHEIGHT);
		FIELD_WIDTH = Math.max(FIELD_WIDTH, d.width);
		// Field width follows the final WIDTH, leaving a 5-pixel margin on each side that matches
		// hGap.
		FIELD_WIDTH = WIDTH-10;
		FIELD_HEIGHT = Math.max(FIELD_HEIGHT, d.height);
	}

}
