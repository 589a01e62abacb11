package com.belnonex.iflow.gui.planview;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Strokes shared by the shapes: plain, or dashed for a selected object.
 */
final class GShapes {
	private static final Stroke PLAIN = new BasicStroke(1f);
	private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 3f }, 0f);

	private GShapes() {
	}

	static Stroke stroke(boolean dash) {
		return dash ? DASHED : PLAIN;
	}
}
