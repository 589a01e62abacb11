/*
 * Describes a user-defined node type that extends a built-in base type with a palette image, UI
 * class, optional default image, scripts and font settings. It is built in one of two ways. The
 * first constructor takes values directly and fails if the UI class cannot be loaded. The second
 * reads a customNode XML element through deserialize, which checks the mandatory fields and the
 * base type id before setting anything. Scripts and font values live only in this object and
 * change through their setters.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.JavaActionSet;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import org.w3c.dom.Node;

class CustomNodeTypeImpl extends NodeTypeImpl implements CustomNodeType {
	/**
	 * Location of the default image; while it is null, getDefaultImage returns null.
	 */
	private URL imgUrl;
	private String roleScript;
	private String prologueScript;
	private String epilogueScript;
	/**
	 * Font defaults apply until a setter changes them: SansSerif, style 0 (plain in java.awt.Font)
	 * and size 10.
	 */
	private String fontName = "SansSerif";
	private int fontStyle;
	private int fontSize = 10;

	private static final String NODE_ROOT = "customNode";
	private static final String NODE_NAME = "name";
	private static final String NODE_DESC = "description";
	private static final String NODE_UI_CLASS = "uiClassName";
	private static final String NODE_PALETTE_IMG = "paletteImage";
	private static final String NODE_BASE_NODE = "baseTypeId";
	private static final String NODE_IMG = "defaultImage";
	
	public CustomNodeTypeImpl(String name, URL paletteImg, String uiClassName, int baseTypeId) throws Exception {
		
		super(baseTypeId, name, paletteImg, uiClassName);

		// The superclass has already received name and uiClassName, so this check runs after
		// super; both values go into the exception as parameters 0 and 1.
		if (name == null || uiClassName == null) {	
			ModelException e = new ModelException(19508);
			e.setParam(0, name);
			e.setParam(1, uiClassName);
			throw e;
		}
	
		// Ensure that class can be found
		Class.forName(getUiClassName());
		
		// Reached only when the UI class loaded; otherwise Class.forName throws
		// ClassNotFoundException out of the constructor.
		isCustom = true;
	}

	public CustomNodeTypeImpl(Node nodeNode) throws ModelException, Exception {
		// Every value comes from the XML element; deserialize throws on a wrong root or on a
		// missing or invalid mandatory value.
		deserialize(nodeNode);
	}
	
	private void deserialize(Node nodeNode) throws ModelException, Exception {
		String nodeName = null;
		String description = null;
		String uiClassName = null;
		String paletteImage = null;
		String baseNode = null;
		String defaultImage = null;

	    // The element must be named customNode; the exception carries the expected name and the
	    // actual name.
	    if (!nodeNode.getNodeName().equals(NODE_ROOT)) {
	      ModelException e = new ModelException(0);
	      e.setParam(0, NODE_ROOT);
	      e.setParam(1, nodeNode.getNodeName());
	      throw e;
		}

		//Load mandatory settings
	    setCustom(true);
		nodeName = DOMUtils.textValueOf(nodeNode, NODE_NAME, true);
		uiClassName = DOMUtils.textValueOf(nodeNode, NODE_UI_CLASS, true);
		paletteImage = DOMUtils.textValueOf(nodeNode, NODE_PALETTE_IMG, true);
		baseNode = DOMUtils.textValueOf(nodeNode, NODE_BASE_NODE, true);

		// A null result counts as missing, and the exception carries the node name, which can
		// itself be null.
		if (nodeName == null || uiClassName == null || paletteImage == null || baseNode == null) {
			throw new ModelException(19023L, nodeName);
		}

        // The base type id must parse as an int and pass NodeTypes.isValidBaseTypeId; both
        // failures raise the same exception with the raw text, so "abc" fails at parsing and a
        // numeric id fails only if NodeTypes rejects it.
        int baseTypeId;
        try {
            baseTypeId = Integer.parseInt(baseNode);
        }
        catch (NumberFormatException e) {
            throw new ModelException(19024L, baseNode);
        }
        NodeTypes nt = NodeTypes.getInstance();
        if (!nt.isValidBaseTypeId(baseTypeId)) {
            throw new ModelException(19024L, baseNode);
        }
        
		//Load optional settings
		description = DOMUtils.textValueOf(nodeNode, NODE_DESC, true);
		defaultImage = DOMUtils.textValueOf(nodeNode, NODE_IMG, true);
		
		//Set mandatory settings
		name = nodeName;
		// Description and default image are optional and may be null here; only the four values
		// checked above are guaranteed.
		setDescription(description);
		setUiClassName(uiClassName);
		setPaletteImage(paletteImage);
		setBaseTypeId(baseTypeId);
		
		//Set optional settings
		setDefaultImage(defaultImage);
	}

	public Image getDefaultImage() {
		if (imgUrl == null) {
			return null;
		}
		// The AWT Toolkit may load the pixels asynchronously, so code that draws the result may
		// need an ImageObserver.
		return Toolkit.getDefaultToolkit().getImage(imgUrl);
	}

	public void setDefaultImage(URL ogUrl) {
		imgUrl = ogUrl;
	}

	public void setDefaultImage(String imgPath) {
		// A null path leaves the current URL unchanged. A path not found on the classpath sets it
		// to null, because getResource returns null. Relative paths resolve against this class's
		// package.
		if (imgPath != null) {
			imgUrl = CustomNodeTypeImpl.class.getResource(imgPath);
		}
	}

	public JavaActionSet getEpilogueJavaActionSet() {
		return null;
	}

	public void setEpilogueJavaActionSet(JavaActionSet epilogueJAS) {
	}

	public String getEpilogueScript() {
		return epilogueScript;
	}

	public void setEpilogueScript(String epilogueScript) {
		this.epilogueScript = epilogueScript;
	}

	public JavaActionSet getPrologueJavaActionSet() {
		return null;
	}

	public void setPrologueJavaActionSet(JavaActionSet prologueJAS) {
	}

	public String getPrologueScript() {
		return prologueScript;
	}

	public void setPrologueScript(String prologueScript) {
		this.prologueScript = prologueScript;
	}

	public JavaActionSet getRoleJavaActionSet() {
		return null;
	}

	public void setRoleJavaActionSet(JavaActionSet roleJAS) {
	}

	public String getRoleScript() {
		return roleScript;
	}

	public void setRoleScript(String roleScript) {
		this.roleScript = roleScript;
	}
	
	public String getFontName() {
		return fontName;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
}
