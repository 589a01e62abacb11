/*
 * Renders a workflow plan as an SVG document and writes it to a stream. An instance is built
 * either from a plan alone or from a process instance, whose internal plan is drawn and whose node
 * states and timer statuses colour the shapes. The constructor computes the canvas extent once.
 * generateSVG then builds a DOM with an arrowhead marker and three groups (arrows, arrow labels,
 * nodes), filled in that order so node shapes paint over arrow ends. calcEndPoint clips arrow ends
 * to node outlines using the static bias table that findMaxSize fills, and any failure while
 * building or writing is rethrown as a ModelException.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.wfcore.ProcessInstanceImpl;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;

import java.awt.Point;
import java.io.OutputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGGenerator {
	/**
	 * Null when built from a plan alone; every node is then filled white and every timer clock
	 * white.
	 */
	public ProcessInstance pi;
	public Plan plan;
	/**
	 * Largest x and y found by findMaxSize; the canvas is this plus 10 pixels in each direction.
	 */
	public Point maxPoint;
	/**
	 * Shared by all instances and filled on the first findMaxSize call; indices not assigned there
	 * stay null, so every node type drawn or used as an arrow end must be one of the assigned
	 * indices.
	 */
	static Point[] bias = null;

	public SVGGenerator(ProcessInstance new_pi) throws ModelException {
		if (new_pi == null) {
			ModelException me = new ModelException(19508);
			me.setParam(0, "ibpm19508.param.1");
			throw me;
		}
		pi = new_pi;
		// The cast requires a ProcessInstanceImpl; any other ProcessInstance implementation throws
		// ClassCastException here.
		ProcessInstanceImpl pii = (ProcessInstanceImpl) pi;
		plan = pii.getInternalPlan();
		maxPoint = findMaxSize();
	}

	public SVGGenerator(Plan new_plan) throws ModelException {
		if (new_plan == null) {
			ModelException me = new ModelException(19508);
			me.setParam(0, "ibpm19508.param.2");
			throw me;
		}
		pi = null;
		plan = new_plan;
		maxPoint = findMaxSize();
	}

	/**
	 * Returns the lower-right extent of the drawing, and also fills the bias table that
	 * generateSVG and calcEndPoint need, which is why both constructors call it.
	 */
	public
	Point findMaxSize() {
		if (bias == null) {
			// offset from a node's position to its drawing centre, indexed by node type
			bias = new Point[24];
			bias[0] = new Point(0, 0);
			bias[1] = new Point(0, 0);
			bias[5] = new Point(18, 18);
			bias[4] = new Point(18, 18);
			bias[6] = new Point(18, 18);
			bias[8] = new Point(18, 18);
			bias[7] = new Point(40, 25);
			bias[9] = new Point(40, 25);
			bias[11] = new Point(40, 25);
			bias[10] = new Point(0, 0);
			bias[2] = new Point(0, 0);
		}
		Node[] allNodes = plan.getNodes();
		int nodeCount = allNodes.length;
		// The canvas is never smaller than 290 by 290, even for an empty plan; a node at (300,100)
		// gives xmax 360 while ymax stays 290 because 100+45 is smaller.
		int xmax = 290;
		int ymax = 290;
		for (int i = 0; i < nodeCount; i++) {
			Node aNode = allNodes[i];
			Point p = aNode.getPosition();
			// Node positions are padded by 60 and 45 to leave room for the shape drawn beyond its
			// position, while arrow points are taken as they are.
			if (p.x+60 > xmax) {
				xmax = p.x+60;
			}
			if (p.y+45 > ymax) {
				ymax = p.y+45;
			}
			Arrow[] arrows = aNode.getOutgoingArrows();
			int arrowCount = arrows.length;
			for (int j = 0; j < arrowCount; j++) {
				Arrow aArrow = arrows[j];
				p = aArrow.getStartPoint();
				if (p.x > xmax) {
					xmax = p.x;
				}
				if (p.y > ymax) {
					ymax = p.y;
				}
				p = aArrow.getEndPoint();
				if (p.x > xmax) {
					xmax = p.x;
				}
				if (p.y > ymax) {
					ymax = p.y;
				}
				Point[] points = aArrow.getPoints();
				// Bend points may be null for a straight arrow, so they are only scanned when
				// present.
				if (points != null) {
					int pointCount = points.length;
					for (int k = 0; k < pointCount; k++) {
						p = points[k];
						if (p.x > xmax) {
							xmax = p.x;
						}
						if (p.y > ymax) {
							ymax = p.y;
						}
					}
				}
			}
		}
		return (new Point(xmax, ymax));
	}
	public void generateSVG(OutputStream out) throws ModelException {
		try {
			Document doc = DOMUtils.createDocument();
			Element svgEle = doc.createElement("svg");
			doc.appendChild(svgEle);
			svgEle.setAttribute("width", Integer.toString(maxPoint.x+10) + "px");
			svgEle.setAttribute("height", Integer.toString(maxPoint.y+10) + "px");
			svgEle.setAttribute("overflow", "scroll");
			svgEle.setAttribute("xmlns", "http://www.w3.org/2000/svg");
			// The "Triangle" marker is what drawPath and drawLine reference through marker-end;
			// refX 16 and refY 8 place the triangle's tip on the end of the path.
			Element defsEle = DOMUtils.createChildElement(doc, svgEle, "defs");
			Element markerEle =
				DOMUtils.createChildElement(doc, defsEle, "marker");
			markerEle.setAttribute("id", "Triangle");
			markerEle.setAttribute("viewBox", "0 0 16 16");
			markerEle.setAttribute("refX", "16");
			markerEle.setAttribute("refY", "8");
			markerEle.setAttribute("markerUnits", "strokeWidth");
			markerEle.setAttribute("markerWidth", "6");
			markerEle.setAttribute("markerHeight", "4");
			markerEle.setAttribute("orient", "auto");
			Element pathEle = DOMUtils.createChildElement(doc, markerEle, "path");
			pathEle.setAttribute("d", "M 0 0 L 16 8 L 0 16 z");
			// Groups are appended in this order because later SVG siblings paint on top, so labels
			// cover arrows and nodes cover both.
			Element arrowContainer =
				DOMUtils.createChildElement(doc, svgEle, "g");
			Element arrowNameContainer =
					DOMUtils.createChildElement(doc, svgEle, "g");
			Element nodeContainer =
				DOMUtils.createChildElement(doc, svgEle, "g");

			Node[] allNodes = plan.getNodes();
			int nodeCount = allNodes.length;
			//arrows first
			for (int i = 0; i < nodeCount; i++) {
				Node aNode = allNodes[i];
				int nodeType = aNode.getType();
				Arrow[] arrows = aNode.getOutgoingArrows();
				int arrowCount = arrows.length;
				for (int j = 0; j < arrowCount; j++) {
					Arrow aArrow = arrows[j];
					Point startPoint = aArrow.getStartPoint();
					Point endPoint = aArrow.getEndPoint();
					Point[] points = aArrow.getPoints();
					// A null bend list is turned into an empty array so the branch and loop below
					// need no null checks.
					if (points == null) {
						points = new Point[0];
					}
					// The arrow's stored start and end points are not used for drawing; both
					// branches below recompute them from node positions.
					startPoint = aNode.getPosition();
					if (points.length > 0) {
						// With bends, the end is clipped on the target outline as seen from the
						// last bend, and the start on the source outline as seen from the first
						// bend.
						endPoint = calcEndPoint(points[points.length - 1], aArrow.getTargetNode());
						startPoint = calcEndPoint(points[0], aNode);
						}
						else {
							// Without bends, the start is clipped toward the target's raw position
							// (not its bias-shifted centre), then the end is clipped toward that
							// start.
							startPoint = calcEndPoint(aArrow.getTargetNode().getPosition(), aNode);
							endPoint = calcEndPoint(startPoint, aArrow.getTargetNode());
						}
					// draw arrows
					StringBuffer b = new StringBuffer();
					addPoint(b, "M", startPoint);
					int pointCount = points.length;
					for(int k=0; k<pointCount; k++) {
						Point midPoint = points[k];
						addPoint(b, "L", midPoint);
						// After the loop startPoint is the last bend, so the label is centred on
						// the final segment: start (0,0), bend (100,0), end (100,80) puts it at
						// (100,40).
						startPoint = midPoint;
					}
					addPoint(b, "L", endPoint);
					drawPath(
						b.toString(),
						"fill:none; stroke:lightskyblue; stroke-width:2",
						doc,
						arrowContainer);
					// Arrows leaving start, and, or and delay nodes get no label.
					if ((nodeType != Node.TYPE_START) && (nodeType != Node.TYPE_AND) &&
							  (nodeType != Node.TYPE_OR) && (nodeType != Node.TYPE_DELAY)) {
						drawText(
							(startPoint.x + endPoint.x) / 2,
							(startPoint.y + endPoint.y) / 2,
							aArrow.getName(), null,
							doc,
							arrowNameContainer);
					}
				}
			}

			//nodes later
			for (int i = 0; i < nodeCount; i++) {
				Node aNode = allNodes[i];
				int nodeType = aNode.getType();

				Point bp = bias[nodeType];
				Point ap = aNode.getPosition();
				Point aPoint = new Point(ap.x + bp.x, ap.y + bp.y);
				// A fresh map per node, keyed by timer definition id, records which timers have a
				// status in the process instance.
				Hashtable timerColorMap = new Hashtable();
				String color = "white";
				String timerColor = "white";
				// Node colour follows its instance state; any state not listed falls to orange.
				if (pi != null) {
					//get the color
					NodeInstance ni = pi.getNodeInstance(aNode);
					switch (ni.getState()) {
						case NodeInstance.STATE_ERROR:
							color = "crimson"; break;
						case NodeInstance.STATE_INITIAL:
							color = "white"; break;
						case NodeInstance.STATE_WAITING_ON_SUB_PROCESS:
							color = "lightyellow"; break;
						case NodeInstance.STATE_RUNNING:
							color = "mediumspringgreen"; break;
						case NodeInstance.STATE_COMPLETED:
							color = "lightskyblue"; break;
						default:
							color = "orange";
					}
					// calculate timers
					timerColor = "red";
					TimerStatus[] tsarray = pi.getStatusOfTimers();
					for (int j=0; j<tsarray.length; j++) {
					  TimerStatus tstat = tsarray[j];
					  long defid = tstat.getTimerDefId();
					  timerColorMap.put(new Long(defid), "mediumspringgreen");
					}
				}

				Element nodeEle = null;
				// Start and exit nodes are black circles of radius 30 with white text; the other
				// shapes are relative path strings anchored by drawPathShape.
				switch (nodeType) {
					case Node.TYPE_START:
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "circle");
						nodeEle.setAttribute("cx", Integer.toString(aPoint.x));
						nodeEle.setAttribute("cy", Integer.toString(aPoint.y));
						nodeEle.setAttribute("r", "30");
						nodeEle.setAttribute("style", "fill:black; stroke:black");
						drawText(aPoint.x, aPoint.y + 5, "Start", "fill:white", doc, nodeContainer);
						break;
					case Node.TYPE_EXIT:
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "circle");
						nodeEle.setAttribute("cx", Integer.toString(aPoint.x));
						nodeEle.setAttribute("cy", Integer.toString(aPoint.y));
						nodeEle.setAttribute("r", "30");
						nodeEle.setAttribute("style", "fill:black; stroke:black");
						drawText(aPoint.x, aPoint.y + 5, aNode.getName(), "fill:white", doc, nodeContainer);
						break;
					case Node.TYPE_AND:
						// The and shape starts at the top-left corner of a 36 by 36 square centred
						// on the node centre.
						drawPathShape(aPoint.x - 18, aPoint.y - 18, " l 9 0 l 9 5 l 9 -5 l 9 0 l 0 9 l -5 9 l 5 9 l 0 9 l -9 0 l -9 -5 l -9 5 l -9 0 l 0 -9 l 5 -9 l -5 -9 l 0 -9 z", "stroke:black; fill:" + color, doc, nodeContainer);
						break;
					case Node.TYPE_CONDITION:
						// The condition diamond is 54 wide and 36 tall, starting at its left
						// corner.
						drawPathShape(aPoint.x-27, aPoint.y, " l 27 18 l 27 -18 l -27 -18 l -27 18 z", "stroke:black; fill:" + color, doc, nodeContainer);
						break;
					case Node.TYPE_OR:
						drawPathShape(aPoint.x-18, aPoint.y-12, " l 6 0 l 0 -6 l 24 0 l 0 6 l 6 0 l 0 24 l -6 0 l 0 6 l -24 0 l 0 -6 l -6 0 z", "stroke:black; fill:" + color, doc, nodeContainer);
						break;
					case Node.TYPE_SUB_PROCESS:
						drawPathShape(aPoint.x - 40, aPoint.y - 12,  " l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z", "stroke:black; fill:" + color, doc, nodeContainer);
						break;
					case Node.TYPE_DELAY:
						drawPathShape(aPoint.x - 20, aPoint.y - 13, " l 40 0 l -13 25 l -14 0 z", "stroke:black; fill:" + color, doc, nodeContainer);
						break;
					case Node.TYPE_CHAINED_PROCESS:
						drawPathShape(aPoint.x - 40, aPoint.y - 12,  " l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z", "stroke:black; fill:" + color, doc, nodeContainer);
						drawPathShape(aPoint.x - 24, aPoint.y - 15, " l 48 0 l -10 -4 l 3 4 l -3 4 l 10 -4 z", "fill:black; stroke:black", doc, nodeContainer);
						break;
					case Node.TYPE_VOTING_ACTIVITY:
						// Voting nodes add a 10-pixel header bar from y-44 to y-34, directly above
						// the task box, then fall through to draw that box.
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
						nodeEle.setAttribute("x", Integer.toString(aPoint.x-51));
						nodeEle.setAttribute("y",  Integer.toString(aPoint.y-44));
						nodeEle.setAttribute("width", "102");
						nodeEle.setAttribute("height", "10");
						nodeEle.setAttribute("style", "fill:powderblue; stroke:black");
						// falls through to draw the task box below the header bar
					default:
						// The task box is 102 by 68 centred on the node centre, spanning x-51 to
						// x+51 and y-34 to y+34; the name goes in the lower half and, if the node
						// supports a role, the role in the upper half.
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
						nodeEle.setAttribute("x", Integer.toString(aPoint.x-51));
						nodeEle.setAttribute("y",  Integer.toString(aPoint.y-34));
						nodeEle.setAttribute("width", "102");
						nodeEle.setAttribute("height", "68");
						nodeEle.setAttribute("style", "stroke:black; fill:" + color);
						drawTextBox(aPoint.x-50, aPoint.y, 100, 35, aNode.getName(), doc, nodeContainer);
						if (aNode.supportRole()) {
						  drawTextBox(aPoint.x-50, aPoint.y-35, 100, 35, aNode.getRole(), doc, nodeContainer);
						}
            // Clocks are placed right to left 15 pixels apart starting at x+42: the first at x+42,
            // the second at x+27.
            TimerDef[] timers = aNode.getTimers();
            for (int k=0; k<timers.length; k++) {
              long defid = timers[k].getId();
              // Long keys compare by value, so a new Long finds the entry stored under an equal
              // id.
              String thisColor = (String) timerColorMap.get(new Long(defid));
              if (thisColor == null) {
              	thisColor = timerColor;
              }
              drawClock(aPoint.x+42-15*k, aPoint.y+25, thisColor, doc, nodeContainer);
            }
						break;
					// Type 11 draws the same octagon as a sub-process with the label "Remote".
					case 11:
						drawPathShape(aPoint.x - 40, aPoint.y - 12,  " l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z", "stroke:black; fill:" + color, doc, nodeContainer);
						drawText(aPoint.x, aPoint.y + 5, "Remote", null, doc, nodeContainer);
						break;
				}
			}
			// The document is written only after every element has been added.
			DOMUtils.writeDom(doc, out);
		}
		catch (Exception e) {
			// Every exception while building or writing, including runtime ones, surfaces as this
			// ModelException carrying the cause.
			throw new ModelException(19615, e);
		}
	}
	/**
	 * Returns where a line from fromPoint toward the node's bias-shifted centre meets its outline:
	 * a radius-32 circle for round and angled shapes, a 106 by 72 box otherwise.
	 */
	public Point calcEndPoint(Point fromPoint, Node aNode) {
		int nodeType = aNode.getType();
		Point bp = bias[nodeType];
		Point ap = aNode.getPosition();
		Point target = new Point(ap.x + bp.x, ap.y + bp.y);
		Point newEnd = new Point(target.x, target.y);

		// A vertical line is handled first because the slope below would divide by zero; the end
		// is placed 35 above or below the centre.
		if (target.x == fromPoint.x) {
			if (fromPoint.y > target.y) {
				return(new Point(target.x, target.y+35));
			}
			else {
				return(new Point(target.x, target.y-35));
			}
		}

		float slope = (float)(target.y - fromPoint.y) / (float)(target.x - fromPoint.x );

		//angled node
		if (
				(nodeType == Node.TYPE_START) ||
				(nodeType == Node.TYPE_EXIT) ||
				(nodeType == Node.TYPE_DELAY) ||
				(nodeType == Node.TYPE_OR) ||
				(nodeType == Node.TYPE_AND)  ||
				(nodeType == Node.TYPE_CONDITION)) {
			// atan only yields angles between -90 and 90 degrees, so the side is chosen by
			// comparing x; from (100,0) toward a centre at (0,0) gives angle 0 and the point
			// (32,0).
			double angle = Math.atan(slope);
			if (fromPoint.x > target.x ) {
				newEnd.y = target.y + (int)(32 * Math.sin(angle));
				newEnd.x = target.x + (int)(32 * Math.cos(angle));
			}
			else {
				newEnd.y = target.y - (int)(32 * Math.sin(angle));
				newEnd.x = target.x - (int)(32 * Math.cos(angle));
			}
			return(newEnd);
		}
		
		//box node
		if (slope > 0.6792452830188679 || slope < -0.6792452830188679) { //top or bottom
			if (fromPoint.y < target.y ) {
				newEnd.y = target.y-36;
				newEnd.x = target.x-(int)(36 / slope);
			}
			else {
				newEnd.y = target.y+36;
				newEnd.x = target.x+(int)(36 / slope);
			}

		}
		else { //right or left
			// From (106,10) toward (0,0) the slope is about 0.094, giving x 53 and y (int)(4.99) =
			// 4.
			if (fromPoint.x > target.x ) {
				newEnd.x = target.x+53;
				newEnd.y = target.y+(int)(53 * slope);
			}
			else {
				newEnd.x = target.x-53;
				newEnd.y = target.y-(int)(53 * slope);
			}
		}
		return(newEnd);
	}

	/**
	 * Prefixes an absolute move to (startx, starty); the path uses relative "l" commands, so the
	 * whole shape moves with the start point.
	 */
	public void drawPathShape(
		int startx,
		int starty,
		String path,
		String style,
		Document doc,
		Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc, parent, "path");
		nodeEle.setAttribute("d", "M " + startx + " " + starty + path);
		nodeEle.setAttribute("style", style);
	}

	/**
	 * Draws a straight line ending in the Triangle arrowhead.
	 */
	public void drawLine(Point a, Point b, String style, Document doc, Element parent) throws Exception {
		Element lineEle = DOMUtils.createChildElement(doc, parent, "line");
		lineEle.setAttribute("x1", Integer.toString(a.x));
		lineEle.setAttribute("y1", Integer.toString(a.y));
		lineEle.setAttribute("x2", Integer.toString(b.x));
		lineEle.setAttribute("y2", Integer.toString(b.y));
		lineEle.setAttribute("style", style);
		lineEle.setAttribute("marker-end", "url(#Triangle)");
	}

	/**
	 * Every path drawn here ends in the Triangle arrowhead defined in generateSVG.
	 */
	public void drawPath(String path, String style, Document doc, Element parent) throws Exception {
		Element pathEle = DOMUtils.createChildElement(doc, parent, "path");
		pathEle.setAttribute("d", path);
		pathEle.setAttribute("style", style);
		pathEle.setAttribute("marker-end", "url(#Triangle)");
	}

	/**
	 * Null or empty text adds no element; the text is centred on x and y is its baseline.
	 */
	public void drawText(int x, int y, String text, String style, Document doc, Element parent) throws Exception {
		if (text == null || text.length() == 0) {
			return;
		}
		Element textEle = DOMUtils.createChildElement(doc, parent, "text", text);
		textEle.setAttribute("x", Integer.toString(x));
		textEle.setAttribute("y",  Integer.toString(y));
		textEle.setAttribute( "text-anchor", "middle");
		if (style != null) {
			textEle.setAttribute("style", style);
		}
	}

	/**
	 * The nested svg element forms a width by height viewport that clips the text, which sits 1
	 * pixel in from the left with its baseline 12 pixels down.
	 */
	public void drawTextBox(int x, int y, int width, int height, String text, Document doc, Element parent) throws Exception {
		if (text == null || text.length() == 0) {
			return;
		}
		Element svgEle = DOMUtils.createChildElement(doc, parent, "svg");
		svgEle.setAttribute("x", Integer.toString(x));
		svgEle.setAttribute("y",  Integer.toString(y));
		svgEle.setAttribute("width", Integer.toString(width));
		svgEle.setAttribute("height", Integer.toString(height));
		Element textEle = DOMUtils.createChildElement(doc, svgEle, "text", text);
		textEle.setAttribute("x", "1");
		textEle.setAttribute("y",  "12");
	}

	/**
	 * Appends one command with a trailing space, so successive calls concatenate into a valid path
	 * string such as "M 0 0 L 100 0 ".
	 */
	public void addPoint(StringBuffer b, String comm, Point p) {
		b.append(comm);
		b.append(" ");
		b.append(Integer.toString(p.x));
		b.append(" ");
		b.append(Integer.toString(p.y));
		b.append(" ");
	}

	/**
	 * A radius-6 circle with two hands: one 7 pixels straight up, one to 3 left and 2 down from
	 * the centre.
	 */
	public void drawClock(int x, int y, String color, Document doc, Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc, parent, "circle");
		nodeEle.setAttribute("cx", Integer.toString(x));
		nodeEle.setAttribute("cy", Integer.toString(y));
		nodeEle.setAttribute("r", "6");
		nodeEle.setAttribute("style", "stroke:black; fill:" + color);
		Element lineEle = DOMUtils.createChildElement(doc, parent, "line");
		lineEle.setAttribute("x1", Integer.toString(x));
		lineEle.setAttribute("y1", Integer.toString(y));
		lineEle.setAttribute("x2", Integer.toString(x));
		lineEle.setAttribute("y2", Integer.toString(y-7));
		lineEle = DOMUtils.createChildElement(doc, parent, "line");
		lineEle.setAttribute("x1", Integer.toString(x));
		lineEle.setAttribute("y1", Integer.toString(y));
		lineEle.setAttribute("x2", Integer.toString(x-3));
		lineEle.setAttribute("y2", Integer.toString(y+2));
	}
}
