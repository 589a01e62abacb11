/*
 * Holds the data of one node type: a numeric base type id, a display name, an optional
 * description, the name of the UI class that draws it, a palette image and a custom flag. The
 * public constructor fills a built-in type, while the protected no-argument one leaves every field
 * at its default for a subclass to fill through the setters.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

class NodeTypeImpl implements NodeType {

    private int id;
    protected String name;
    private String desc;
    private String uiClassName;
    private Image paletteImg;
    protected boolean isCustom;

    public NodeTypeImpl(int id, String name, URL url, String uiClassName) {
        this.id = id;
        this.name = name;
        // A null URL leaves paletteImg null, as the start node type does.
        if(url != null)
            paletteImg = Toolkit.getDefaultToolkit().getImage(url);
        this.uiClassName = uiClassName;
        isCustom = false;
    }

    protected NodeTypeImpl() {
    }

    public int getBaseTypeId() {
        return id;
    }

    void setBaseTypeId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String description) {
        desc = description;
    }

    public String getUiClassName() {
        return uiClassName;
    }

    protected void setUiClassName(String uiClassName) {
        this.uiClassName = uiClassName;
    }

    public Image getPaletteImage() {
        return paletteImg;
    }

    void setPaletteImage(String imagePath) {
        if(imagePath != null)
        {
            // The path resolves against this class's package unless it starts with a slash; a
            // missing resource leaves the previous image in place.
            URL url = com.belnonex.iflow.gui.planview.NodeTypeImpl.class.getResource(imagePath);
            if(url != null)
                paletteImg = Toolkit.getDefaultToolkit().getImage(url);
        }
    }

    public boolean isCustomNodeType() {
        return isCustom;
    }

    void setCustom(boolean custom) {
        isCustom = custom;
    }

}
