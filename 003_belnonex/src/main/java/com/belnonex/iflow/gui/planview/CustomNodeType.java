package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.workflow.JavaActionSet;

import java.awt.Image;

/**
 * A node type read from the custom node definitions: an image, a caption font and the scripts
 * its nodes start with.
 */
public interface CustomNodeType extends NodeType {

	public Image getDefaultImage();

	public String getFontName();

	public int getFontStyle();

	public int getFontSize();

	public String getRoleScript();

	public String getPrologueScript();

	public String getEpilogueScript();

	public JavaActionSet getRoleJavaActionSet();

	public JavaActionSet getPrologueJavaActionSet();

	public JavaActionSet getEpilogueJavaActionSet();
}
