package com.belnonex.iflow.gui.planview;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * This class contains constants and values
 * that are shared by class of planpanel, draw activities and draw connectors.
 * Only static method in class was allowed. </p>
 */
public class DrawInfo {

	/* Drawn ActivityShapes are supposed to be internally displayed
	 * in comparison with this label.
	 */
	private static Dimension prefTextSize = null;
	
	/**
	 * Measured once: an 8-column, 10-point SansSerif text field is shown in a frame placed off
	 * screen at (5000, 5000). The result is floored at 30x15 and cached, and the same Dimension is
	 * returned to every caller, so changing it changes it for all.
	 */
	public static Dimension getPreferredTextSize() {
		if (prefTextSize == null) {
			Dimension defaultSize = new Dimension(30,15);
			
			JFrame dummyFrame = new JFrame();
			dummyFrame.getContentPane().setLayout(new FlowLayout());
			dummyFrame.setLocation(5000, 5000);
			JTextField label = new JTextField(8);
			label.setFont(new Font("SansSerif", Font.PLAIN, 10));
			dummyFrame.getContentPane().add(label);
			dummyFrame.setVisible(true);
			prefTextSize = label.getPreferredSize();
			dummyFrame.setVisible(false);
			dummyFrame.dispose();
			
			if (prefTextSize == null)
				prefTextSize = new Dimension(defaultSize);
			prefTextSize.width = Math.max(prefTextSize.width, defaultSize.width);
			prefTextSize.height = Math.max(prefTextSize.height, defaultSize.height);
		}
		return prefTextSize;
	}
}
