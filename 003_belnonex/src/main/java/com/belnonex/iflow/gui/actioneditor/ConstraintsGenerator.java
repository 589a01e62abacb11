package com.belnonex.iflow.gui.actioneditor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Makes the GridBagConstraints of the editors' forms for a cell (x, y).
 */
public class ConstraintsGenerator {
	private static final ConstraintsGenerator INSTANCE = new ConstraintsGenerator();
	private static final Insets GAP = new Insets(2, 4, 2, 4);

	public static ConstraintsGenerator getInstance() {
		return INSTANCE;
	}

	private GridBagConstraints make(int x, int y, int fill, double wx, double wy, Insets insets) {
		return new GridBagConstraints(x, y, 1, 1, wx, wy, GridBagConstraints.NORTHWEST, fill, insets, 0, 0);
	}

	/** A cell that keeps the component's size (a label). */
	public GridBagConstraints getFixedFillingConstraints(int x, int y) {
		return make(x, y, GridBagConstraints.NONE, 0, 0, GAP);
	}

	/** A cell whose component takes the width left (a field). */
	public GridBagConstraints getHorizontalFillingConstraints(int x, int y) {
		return make(x, y, GridBagConstraints.HORIZONTAL, 1, 0, GAP);
	}

	/** A cell whose component takes the width and height left (a text area). */
	public GridBagConstraints getBothFillingSpaceConstraints(int x, int y) {
		return make(x, y, GridBagConstraints.BOTH, 1, 1, GAP);
	}

	/** Like getHorizontalFillingConstraints, with more space above and below. */
	public GridBagConstraints getHorizontalFillingVerticalPaddingConstraints(int x, int y) {
		return make(x, y, GridBagConstraints.HORIZONTAL, 1, 0, new Insets(8, 4, 8, 4));
	}
}
