/*
 * Passes every field of GridBagConstraints' full constructor through, so a layout sets position,
 * span, weights, anchor, fill, insets and padding in one expression.
 */
package com.zallador.fresno.base.gui.tc.custom;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints set in one call.
 */
public class TCGridBagConstraints extends GridBagConstraints
{
	public TCGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
			double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady)
	{
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
	}
}
