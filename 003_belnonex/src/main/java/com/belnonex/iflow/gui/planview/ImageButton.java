/*
 * Toggle button that shows a palette image and carries an integer node-tool type. Setting an image
 * sizes the button to the icon plus three pixels with zero margin; setting a type assigns a fixed
 * component name and a localised tooltip from the message catalog for that type.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

class ImageButton extends JToggleButton {
	static final int NO_TYPE = 0;
	static final int ACTIVITY_TYPE = 1;
	static final int AND_TYPE = 2;
	static final int ARROW_TYPE = 3;
	static final int CONDITION_TYPE = 4;
	static final int EXIT_TYPE = 5;
	static final int OR_TYPE = 6;
	static final int SUB_TYPE = 8;
	static final int SELECTION_TYPE = 9;
	static final int POINTER_TYPE = 10;
	/**
	 * Shares the value of POINTER_TYPE, so both select the pointer name and tooltip.
	 */
	static final int NO_OP_TYPE = POINTER_TYPE;
	static final int CHAINED_TYPE = 11;
	static final int DELAY_TYPE = 12;
	static final int VOTING_TYPE = 13;

	private boolean isDown = false;
	private boolean actionPending = false;
	private boolean fixedSize;
	/**
	 * Starts as NO_TYPE, which has no name or tooltip mapping.
	 */
	private int type = NO_TYPE;
	private static final int GAP = 35;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	static final String ACTIVITY_NAME = "Activity Node";
	static final String AND_NAME = "And Node";
	static final String OR_NAME = "Or Node";
	static final String SUB_NAME = "Sub Process Node";
	static final String CONDITION_NAME = "Condition Node";
	static final String EXIT_NAME = "Exit Node";
	static final String ARROW_NAME = "Arrow";
	static final String POINTER_NAME = "Pointer";
	static final String CHAINED_NAME = "Chained Process Node";
	static final String DELAY_NAME = "Delay Node";
	static final String VOTING_NAME = "Voting Node";

	static final String BUTTON_DOWN_ACTION = "button down";
	static final String BUTTON_UP_ACTION = "button up";

	public ImageButton(Image anImage) {
		this(anImage, false);
	}

	public ImageButton(Image anImage, boolean fixedSize) {
		super(new ImageIcon(anImage));
		this.fixedSize = fixedSize;
		setButtonSize();
	}

	public void setImage(Image image) {
		setIcon(new ImageIcon(image));
		setButtonSize();
	}

	/**
	 * Sets preferred and maximum size to the icon size plus 3 pixels each way, e.g. a 24 by 24
	 * icon gives 27 by 27; the icon must already be set, so both callers set it first.
	 */
	private void setButtonSize() {
		Dimension size = new Dimension(getIcon().getIconWidth() + 3, getIcon().getIconHeight() + 3);
		Insets insets = new Insets(0, 0, 0, 0);

		setPreferredSize(size);
		setMaximumSize(size);
		setMargin(insets);
	}

	public void setType(int type) {
		this.type = type;
		setMyName(this.type);
	}

	/**
	 * Types with no case here, such as NO_TYPE and SELECTION_TYPE, leave the current name and
	 * tooltip unchanged.
	 */
	private void setMyName(int type) {
		String name = null;
		String toolTip = null;

		switch (type) {
		case (ACTIVITY_TYPE):
			name = ImageButton.ACTIVITY_NAME;
			toolTip = msgCat.getMsg("node.activity.tooltip");

			break;
		case (AND_TYPE):
			name = ImageButton.AND_NAME;
			toolTip = msgCat.getMsg("node.and.tooltip");
			break;
		case (ARROW_TYPE):
			name = ImageButton.ARROW_NAME;
			toolTip = msgCat.getMsg("node.arrow.tooltip");

			break;

		case (CONDITION_TYPE):
			name = ImageButton.CONDITION_NAME;
			toolTip = msgCat.getMsg("node.condition.tooltip");
			break;

		case (EXIT_TYPE):
			name = ImageButton.EXIT_NAME;
			toolTip = msgCat.getMsg("node.exit.tooltip");

			break;
		case (OR_TYPE):
			name = ImageButton.OR_NAME;
			toolTip = msgCat.getMsg("node.or.tooltip");

			break;

		case (SUB_TYPE):
			name = ImageButton.SUB_NAME;
			toolTip = msgCat.getMsg("node.subProcess.tooltip");

			break;
		case (POINTER_TYPE):
			name = ImageButton.POINTER_NAME;
			toolTip = msgCat.getMsg("node.pointer.tooltip");
			break;

		case (CHAINED_TYPE):
			name = ImageButton.CHAINED_NAME;
			toolTip = msgCat.getMsg("node.chainedProcess.tooltip");
			break;

		case (DELAY_TYPE):
			name = ImageButton.DELAY_NAME;
			toolTip = msgCat.getMsg("node.delay.tooltip");
			break;

		case (VOTING_TYPE):
			name = ImageButton.VOTING_NAME;
			toolTip = msgCat.getMsg("node.voting.tooltip");
			break;
		}

		if (name != null) {
			// Spaces become underscores, e.g. "Sub Process Node" becomes "Sub_Process_Node".
			setName(name.replace(' ', '_')); /*
											 * For Studio to Find componet Name
											 */
		}

		if (toolTip != null) {
			setToolTipText(toolTip);
		}
	}

	public int getType() {
		return type;
	}
}
