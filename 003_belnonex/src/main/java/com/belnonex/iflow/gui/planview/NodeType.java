package com.belnonex.iflow.gui.planview;

import java.awt.Image;

/**
 * A kind of node the editor can place: a base type of the model, or a custom type built on one.
 */
public interface NodeType {

	public int getBaseTypeId();

	public String getName();

	public String getDescription();

	/** @return the class of the node on the pane, which also identifies the type */
	public String getUiClassName();

	public Image getPaletteImage();

	public boolean isCustomNodeType();
}
