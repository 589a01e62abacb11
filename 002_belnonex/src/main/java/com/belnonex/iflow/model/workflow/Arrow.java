/*
 * Declares a transition of a plan. It belongs to one Plan and links a source and a target Node. It
 * carries an id, a name and a description, its drawing geometry as java.awt.Point values, and
 * extended attributes held as a DOM Document.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import org.w3c.dom.Document;

import java.awt.Point;

/**
 * An arrow (transition) between two nodes of a plan.
 */
public interface Arrow {
    public Plan getPlan();
    public Node getSourceNode();
    public void setSourceNode(Node aNode);
    public Node getTargetNode();
    public void setTargetNode(Node aNode);
    public long getArrowId();
    public String getName();
    public String getDesc();
    /**
     * Only the name and description setters declare ModelInternalException; the node and point
     * setters declare no checked exception.
     */
    public void setName(String arrowName) throws ModelInternalException;
    public void setDesc(String description) throws ModelInternalException;
    public Point getStartPoint();
    public void setStartPoint(Point pos);
    public Point getEndPoint();
    public void setEndPoint(Point pos);
    public Point[] getPoints();
    public Document getExtendedAttributes() throws ModelException;
    public void setExtendedAttributes(Document doc) throws ModelException;
}
