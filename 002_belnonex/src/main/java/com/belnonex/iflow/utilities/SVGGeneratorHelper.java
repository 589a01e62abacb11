package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;

import java.awt.Point;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains utilities to help generate Scalable Vector Graphic
 * representations of workflow diagrams.
 */
class SVGGeneratorHelper {

	/**
	 * Replaced at the start of each getJSPSVGString call and when generation fails, so each call
	 * returns only its own document.
	 */
	private StringWriter out = null;
	/**
	 * Offset from an activity's stored position to its anchor point, indexed by activityTypeId. It
	 * is filled on the first getJSPSVGString call and read by calcEndPoint.
	 */
	private Point[] bias = null;
	private ProcessDefinitionStruct hlprPds = null;

	public DebugLog dLog = null;

	/**
	 * No-Arg constructor.
	 */
	public SVGGeneratorHelper() {
		dLog = new DebugLog("SVGGeneratorHelper");
		dLog.prn(2, "SVGGeneratorHelper(): Inside Constructor");
		out = new StringWriter();
	}

	/**
	 * Draws a line between two points using the style defined in the second
	 * parameter.
	 *
	 * @param p1 the first (source) point.
	 * @param p2 the second (destination) point.
	 * @param style the style descriptor.
	 * @param out the writer to which to write.
	 * @throws Exception if writing to the <code>out</code> writer fails.
	 */
	public void drawLine(Point p1, Point p2, String style, Writer out) throws Exception {
		dLog.prn(2, "drawLine(" + style + "): Started");
		out.write("<line x1=\"");
		out.write(Integer.toString(p1.x));
		out.write("\" y1=\"");
		out.write(Integer.toString(p1.y));
		out.write("\" x2=\"");
		out.write(Integer.toString(p2.x));
		out.write("\" y2=\"");
		out.write(Integer.toString(p2.y));
		out.write("\" style=\"");
		out.write(style);
		// The Triangle marker exists only in the defs block written by getJSPSVGString, so
		// arrowheads render only inside that document.
		out.write("\" marker-end=\"url(#Triangle)\"/>\n");
		dLog.prn(2, "drawLine(): Completed");
	} // -----------------------------------------

	/**
	 * Draws a <code>Polyline</code> between several points using the style
	 * defined in the second parameter.
	 *
	 * @param path a descriptor string of the points forming the polyline.
	 * @param style the style descriptor.
	 * @param out the writer to which to write.
	 * @throws Exception if writing to the <code>out</code> writer fails.
	 */
	public void drawPath(String path, String style, Writer out) throws Exception {
		dLog.prn(2, "drawPath(" + path + ", " + style + "): Started");
		out.write("<path d=\"");
		out.write(path);
		out.write("\" style=\"");
		out.write(style);
		out.write("\" marker-end=\"url(#Triangle)\"/>\n");
		dLog.prn(2, "drawPath(): Completed");
	} // -----------------------------------------

	/**
	 * Draws a text string at the specified location.
	 *
	 * @param x the X coordinate of text.
	 * @param y the Y coordinate of text.
	 * @param text the text to write.
	 * @param out the writer to which to write.
	 * @throws Exception if writing to the <code>out</code> writer fails.
	 */
	public void drawText(int x, int y, String text, Writer out) throws Exception {
		dLog.prn(2,"drawText(" +x +", " +y +", " +text +"): Started");
		// Null or empty text writes no element, so unlabelled arrows add nothing.
		if ( ( text != null ) &&
		     ( text.length() > 0 ) ){
			out.write("<text x=\"");
			out.write(Integer.toString(x));
			out.write("\" y=\"");
			out.write(Integer.toString(y));
			out.write("\" text-anchor=\"middle\">");
			out.write(escapeXml(text));
			out.write("</text>\n");
		}
		dLog.prn(2, "drawText(): Completed");
	} // -----------------------------------------

	/**
	 * Draws a text string in a text box at the specified location.
	 *
	 * @param x the X coordinate of text.
	 * @param y the Y coordinate of text.
	 * @param width the width of text box.
	 * @param height the height of text box.
	 * @param text the text to write.
	 * @param out the writer to which to write.
	 * @throws Exception if writing to the <code>out</code> writer fails.
	 */
	public void drawTextBox(int x, int y, int width, int height, String text, Writer out) throws Exception {
		dLog.prn(2,"drawTextBox(" +x +", " +y +", " +width +", " +height +", " +text +"): Started");
		if ( ( text != null ) &&
		     ( text.length() > 0 ) ){
			out.write("<svg x=\"");
			out.write(Integer.toString(x));
			out.write("\" y=\"");
			out.write(Integer.toString(y));
			out.write("\" width=\"");
			out.write(Integer.toString(width));
			out.write("\" height=\"");
			out.write(Integer.toString(height));
			// The nested svg clips the text to the box, with the text baseline 12 units below the
			// box top.
			out.write("\"><text x=\"1\" y=\"12\">");
			out.write(escapeXml(text));
			out.write("</text></svg>\n");
		}
		dLog.prn(2, "drawTextBox(): Completed");
	} // -----------------------------------------

	/**
	 * Replaces the five XML special characters so labels cannot break the markup, e.g. "A&B"
	 * becomes "A&amp;B". Null returns null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Returns where a connector coming from p1 should end on the outline of activity ads, measured
	 * back from its anchor (position plus bias) toward p1. Throws if ads is null or its type has
	 * no bias entry.
	 */
	private Point calcEndPoint(Point p1, ActivityDefinitionStruct ads){
		int tp = (int)ads.activityTypeId;
		Point bp = bias[tp];
		Point ap = new Point(ads.posX, ads.posY);
		Point p2 = new Point(ap.x + bp.x, ap.y + bp.y);
		Point px = new Point(p2.x, p2.y);
		double angle;
		float slope;
		// A vertical connector would divide by zero below. It stops 35 units above or below the
		// anchor for every shape type.
		if (p2.x == p1.x) {
			if(p1.y > p2.y) {
				return (new Point(p2.x, p2.y + 35));
			}
			else {
				return (new Point(p2.x, p2.y - 35));
			}
		}
		slope = ((float)(p2.y - p1.y))/(p2.x - p1.x);
		// Box-like shapes are clipped to a 106 by 72 rectangle around the anchor. 0.6792... is
		// 36/53, the slope of that rectangle's diagonal.
		if (!(tp == 0) && !(tp == 1) && !(tp == 8) && !(tp == 6) && !(tp == 4) && !(tp == 5)) {
			// Steeper lines cross the top or bottom edge 36 from the anchor, e.g. slope 1 with p1
			// up and left gives (p2.x - 36, p2.y - 36).
			if((slope > 0.6792452830188679) || (slope < -0.6792452830188679)) {
				if(p1.y < p2.y) {
					px.y = p2.y - 36 ;
					px.x = p2.x - (int)(36 / slope);
				}
				else {
					px.y = p2.y + 36 ;
					px.x = p2.x + (int)(36 / slope);
				}
			}
			else {
				// Shallower lines cross a side 53 from the anchor, e.g. slope 0.5 with p1 to the
				// left gives (p2.x - 53, p2.y - 26).
				if(p1.x > p2.x) {
					px.x = p2.x + 53;
					px.y = p2.y + (int)(53 * slope);
				}
				else {
					px.x = p2.x - 53;
					px.y = p2.y - (int)(53 * slope);
				}
			}
			return px;
		}
		// Events and gateways are treated as circles of radius 32. atan only yields -90 to 90
		// degrees, so the side p1 lies on sets the sign.
		angle = Math.atan(slope);
		if(p1.x > p2.x) {
			px.y = p2.y + (int)(32 * Math.sin(angle));
			px.x = p2.x + (int)(32 * Math.cos(angle));
		}
		else {
			px.y = p2.y - (int)(32 * Math.sin(angle));
			px.x = p2.x - (int)(32 * Math.cos(angle));
		}
		return px;
	}

	/**
	 * Appends "comm x y " with a trailing space, e.g. "L 10 20 ", so path commands can be
	 * concatenated directly.
	 */
	private void addPoint(StringBuffer b, String comm, Point p) {
		b.append(comm);
		b.append(" ");
		b.append(Integer.toString(p.x));
		b.append(" ");
		b.append(Integer.toString(p.y));
		b.append(" ");
	}

	/**
	 * Given an iFlow process definition, it will generate the specified viewer
	 * document type, and return the viewer document as a <code>String</code> object.
	 *
	 * @param pds the process definition structure to use in generating the viewer
	 * document.
	 * @return the generated viewer document as a <code>String</code> object.
	 */
	public String getJSPSVGString(ProcessDefinitionStruct pds) {
		dLog.prn(2,"getJSPSVGString(): Started");
		// Read by getOutgoingArrows and getTargetActivity during this call.
		hlprPds = pds;
		out = new StringWriter();
		try {
			// Minimum canvas size, before the 100 px margin is added when the svg size is written.
			int xmax=290;
			int ymax=290;

			if (bias == null) {
				// To find Bias, i.e. distance from (0,0) to the defining point
				// of given activity shape. Coord X + Bias X gives coord of
				// center of activity element; so Coord Y + Bias Y gives actual
				// position to be treated as an "anchoring" point, i.e. a place
				// to which axis Y points through.
				bias = new Point[24];
				// Types 3 and 12 to 23 get no entry. An activity of such a type throws when drawn,
				// and the catch below then turns the whole result into an empty string.
				bias[0] = new Point(0, 0);   // Start Event
				bias[1] = new Point(0, 0);   // Exit Event
				bias[5] = new Point(18, 18); // Gateways
				bias[4] = new Point(18, 18);
				bias[6] = new Point(18, 18);
				bias[8] = new Point(18, 18);
				bias[7] = new Point(40, 25); // Composite
				bias[9] = new Point(40, 25);
				bias[11] = new Point(40, 25);
				bias[10] = new Point(0, 0);  // Swimlane
				bias[2] = new Point(0, 0);   // Prim. Activity
			}

				// First we need to examine and compute the size of viewbox
				ActivityDefinitionStruct[] allAds = pds.activityDefinitions;
				int last = allAds.length;
				for(int i = 0; i < last; i++) {
				ActivityDefinitionStruct ads = allAds[i];
				Point p1 = new Point(ads.posX, ads.posY);
				// Each activity is taken to reach 60 to the right of and 45 below its position,
				// e.g. posX 500 gives xmax 560 and a 660px wide svg.
				if(p1.x + 60 > xmax) xmax  = p1.x + 60;
				if(p1.y + 45 > ymax) ymax  = p1.y + 45;
				}

				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");

				out.write("<svg width=\"");
				out.write(String.valueOf(xmax+100));
				out.write("px\" height=\"");
				out.write(String.valueOf(ymax+100));
				out.write("px\" overflow=\"scroll\" xmlns=\"http://www.w3.org/2000/svg\">\r\n  ");

				out.write("<defs>\r\n    ");
				// Referenced by marker-end in drawLine and drawPath. refX 16 puts the triangle's
				// tip on the path end.
				out.write("<marker id=\"Triangle\" viewBox=\"0 0 16 16\" refX=\"16\" refY=\"8\"\r\n      markerUnits=\"strokeWidth\" markerWidth=\"6\" markerHeight=\"4\"\r\n      orient=\"auto\">\r\n      ");
				out.write("<path d=\"M 0 0 L 16 8 L 0 16 z\"/>\r\n    ");
				out.write("</marker>\r\n  ");
				out.write("</defs>\r\n\r\n");

				// Arrows are written before the shapes, and SVG paints in document order, so the
				// shapes cover the arrow ends.
				for(int i = 0; i < last; i++) {
				ActivityDefinitionStruct ads = allAds[i];
				ArrowDefinitionStruct[] allAis = getOutgoingArrows(ads);
				int last2 = allAis.length;
				for(int j = 0; j < last2; j++) {
				ArrowDefinitionStruct arrw = allAis[j];
				Point p1 = new Point(arrw.posX1, arrw.posY1);
				Point p2 = new Point(arrw.posX2, arrw.posY2);
				Point[] pz = getPointsArray(arrw.viewerScript);
				if (pz == null) pz = new Point[0];
				// Null when no activity has that id. calcEndPoint then throws and the whole
				// diagram comes out empty.
				ActivityDefinitionStruct tgAds = getTargetActivity(arrw.targetActivityDefinitionId);
				p1 = new Point(ads.posX, ads.posY);
				// With bend points, each end is clipped toward its nearest bend. Without them, the
				// start is clipped toward the target's unbiased position and the end toward that
				// clipped start.
				if(pz.length > 0) {
				p2 = calcEndPoint(pz[pz.length-1], tgAds);
				p1 = calcEndPoint(pz[0], ads);
				}
				else {
				p1 = calcEndPoint(new Point(tgAds.posX, tgAds.posY), ads);
				p2 = calcEndPoint(p1, tgAds);
				}
				StringBuffer b=new StringBuffer();
				addPoint(b, "M", p1);
				int last3 = pz.length;
				for(int k = 0; k < last3; k++) {
				Point p9 = pz[k];
				addPoint(b, "L", p9);
				// Leaves p1 at the last bend, so the label below sits at the middle of the final
				// segment.
				p1 = p9;
				}
				addPoint(b, "L", p2);
				drawPath(b.toString(),
				"fill:none; stroke:lightskyblue; stroke-width:2", out);
				drawText((p1.x+p2.x)/2, (p1.y+p2.y)/2, arrw.label, out);
				}
				}



				for(int i = 0; i < last; i++) {
				ActivityDefinitionStruct ads = allAds[i];
				int tp = (int)ads.activityTypeId;
				Point bp = bias[tp];
				Point ap = new Point(ads.posX, ads.posY);
				// Anchor point that the shape coordinates below are relative to, e.g. the 102 by
				// 68 box spans p1.x - 51 to p1.x + 51.
				Point p1 = new Point(ap.x + bp.x, ap.y + bp.y);

				switch(tp) {
				case 0: // Start Event
				{
					out.write("<circle cx=\"");	out.write(String.valueOf(p1.x));
					out.write("\" cy=\"");	out.write(String.valueOf(p1.y));
					out.write("\" r=\"30\" style=\"fill:black; stroke:black\"/>\r\n                ");
					out.write("<text x=\"");	out.write(String.valueOf(p1.x-15));
					out.write("\" y=\"");	out.write(String.valueOf(p1.y+5));
					out.write("\" style=\"fill:white\">Start");
					out.write("</text>");
					break;
				}
				case 1: // Exit Event
				{
					out.write("<circle cx=\"");	out.write(String.valueOf(p1.x));
					out.write("\" cy=\"");	out.write(String.valueOf(p1.y));
					out.write("\" r=\"30\" style=\"fill:black; stroke:black\"/>\r\n                ");
					out.write("<text x=\"");	out.write(String.valueOf(p1.x-15));
					out.write("\" y=\"");	out.write(String.valueOf(p1.y+5));
					out.write("\" style=\"fill:white\">");
					out.write(escapeXml(ads.label));
					out.write("</text>");
					break;
				}
				// Draws a strip 10 high directly above the box, then falls through to draw the box
				// itself.
				case 10: // Swimlane
				{
                  out.write("<rect x=\""); out.write(String.valueOf(p1.x - 51));
                  out.write("\" y=\""); out.write(String.valueOf(p1.y - 44));
                  out.write("\" width=\"102\" height=\"10\" style=\"fill:powderblue; stroke:black\"/>");
					// no break
				}
				case 2: // Primitive Activity
				default:
				{
					out.write("<rect x=\"");
					out.write(String.valueOf(p1.x - 51));
					out.write("\" y=\"");
					out.write(String.valueOf(p1.y -34));
					out.write("\" width=\"102\" height=\"68\" style=\"fill:white; stroke:black\"/>");
					// The label fills the lower half of the box and the role, when supported, the
					// upper half.
					drawTextBox(p1.x - 50, p1.y, 100, 35, ads.label, out);
					if (supportRole(ads)) {
						drawTextBox(p1.x - 50, p1.y - 35, 100, 35, ads.role, out);
					}
					break;
				}
				case 7: // Composite Activity
				case 9: // Split
				case 11: // Join
				{
					out.write("<path d=\"M ");
					out.write(String.valueOf(p1.x-40));
					out.write(" ");
					out.write(String.valueOf(p1.y - 12));
					// Octagon 80 wide and 50 high, centred on the anchor, matching bias (40, 25).
					out.write(" l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z\"  style=\"fill:powderblue; stroke:black\"/>");
					if(tp == 7) {
						// Composite and split show the sub-process name, and join shows the label.
						drawTextBox(p1.x - 30, p1.y - 5, 100, 35, ads.subProcessDefinitionName, out);
					}
					else if(tp == 9) {
						out.write("<path d=\"M ");
						out.write(String.valueOf(p1.x-24));
						out.write(" ");
						out.write(String.valueOf(p1.y - 15));
						out.write(" l 48 0 l -10 -4 l 3 4 l -3 4 l 10 -4 z\"  style=\"fill:black; stroke:black\"/>");
						drawTextBox(p1.x - 30, p1.y - 5, 100, 35, ads.subProcessDefinitionName, out);
					}
					else {
						drawTextBox(p1.x - 30, p1.y - 5, 100, 35, ads.label, out);
					}
					break;
				}
				case 8: // XOR
				{
					out.write("<path d=\"M ");
					out.write(String.valueOf(p1.x-20));
					out.write(" ");
					out.write(String.valueOf(p1.y - 13));
					out.write(" l 40 0 l -13 25 l -14 0 z\"  style=\"fill:powderblue; stroke:black\"/>");
					break;
				}
				case 6: // OR
				{
					out.write("<path d=\"M ");
					out.write(String.valueOf(p1.x-18));
					out.write(" ");
					out.write(String.valueOf(p1.y - 12));
					out.write(" l 6 0 l 0 -6 l 24 0 l 0 6 l 6 0 l 0 24 l -6 0 l 0 6 l -24 0 l 0 -6 l -6 0 z\"  style=\"fill:powderblue; stroke:black\"/>");
					break;
				}
				case 5: // AND-sh
				{
					out.write("<path d=\"M ");
					out.write(String.valueOf(p1.x-27));
					out.write(" ");
					out.write(String.valueOf(p1.y));
					out.write(" l 27 18 l 27 -18 l -27 -18 l -27 18 z\"  style=\"fill:powderblue; stroke:black\"/>");
					break;
				}
				case 4: // AND
				{
					out.write("<path d=\"M ");
					out.write(String.valueOf(p1.x-18));
					out.write(" ");
					out.write(String.valueOf(p1.y- 18));
					out.write(" l 9 0 l 9 5 l 9 -5 l 9 0 l 0 9 l -5 9 l 5 9 l 0 9 l -9 0 l -9 -5 l -9 5 l -9 0 l 0 -9 l 5 -9 l -5 -9 l 0 -9 z\"  style=\"fill:powderblue; stroke:black\"/>");
					break;
				}
				} // end of SWITCH
				} // end of ACTIVITIES FOR


				out.write("\r\n");
				out.write("</svg>\r\n\r\n");
				out.write("\r\n");
		} catch(Throwable t) {
			if(out != null) {
				out = new StringWriter();
			}
		}
		dLog.prn(2,"getJSPSVGString(): Completed");
		return out.toString();
	}

	/**
	 * Arrows whose source is ads, in array order. Returns an empty array when there are none.
	 */
	private ArrowDefinitionStruct[] getOutgoingArrows(ActivityDefinitionStruct ads) {
		ArrowDefinitionStruct[] arrows = hlprPds.arrowDefinitions;
		Vector outArrows = new Vector();

		for (int i=0; i<arrows.length; i++) {
			if (ads.activityDefinitionId == arrows[i].srcActivityDefinitionId) {
			  outArrows.addElement(arrows[i]);
			}
		}
		ArrowDefinitionStruct[] aArray = new ArrowDefinitionStruct[outArrows.size()];
		outArrows.copyInto(aArray);
		return aArray;
	}  // end of getOutgoingArrows()

	/**
	 * Parses "x1,y1,x2,y2,..." into points, e.g. "10,20,30,40" gives two points. Null or empty
	 * input returns null. Tokens must be bare integers without spaces, and an odd token count
	 * throws when the missing y is read.
	 */
	private Point[] getPointsArray(String sPoints) {
		Point[] points = null;
		if (sPoints != null && !(sPoints.length() <= 0)) {
			//something was found,
			StringTokenizer stok = new StringTokenizer(sPoints,",");

			int numPoints = (stok.countTokens() +1 )/2;
			points = new Point[numPoints];
			String coord = "";

			int ipoint = 0;
			while (stok.hasMoreTokens()){

				//get first coordinate
				coord = stok.nextToken();
				int x = (new Integer(coord)).intValue();

				//get next coordinate
				coord = stok.nextToken();
				int y = (new Integer(coord)).intValue();

				//make the point and put in array
				points[ipoint] = new Point(x,y);
				ipoint++;
			}
		}
		return points;
	}  // end of getPointsArray()

	/**
	 * Linear search by id. Returns null when the id is absent.
	 */
	private ActivityDefinitionStruct getTargetActivity(long id) {
		for (int i=0; i<hlprPds.activityDefinitions.length; i++) {
			if (hlprPds.activityDefinitions[i].activityDefinitionId == id) {
				return hlprPds.activityDefinitions[i];
			}
		}
		return null;
	}  // end of getTargetActivity()

	/**
	 * Only primitive activities and swimlanes get a role box in the upper half of their rectangle.
	 */
	private boolean supportRole (ActivityDefinitionStruct ads) {
		long type = ads.activityTypeId;
		// primitive activity or swimlane
		if (type == 2L || type == 10L) {
			return true;
		}
		return false;
	}  // end of supportRole()

}
