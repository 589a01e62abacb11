/*
 * Builds an SVG diagram of a workflow process definition as a DOM document, optionally colouring
 * each node by the state of the matching activity in a process instance. The constructors store
 * the structs and size the canvas through findMaxSize, which also fills the bias table of per-type
 * centre offsets that acceptablePoint, calcEndPoint and getDocument all read. getDocument visits
 * every activity, draws its outgoing arrows as polylines and then the activity's shape, label and
 * timer clocks. generateSVG and getSVG serialize that DOM to a stream or a string, while getJSPSVG
 * hands the definition to SVGGeneratorHelper instead.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;

import java.awt.Point;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to create a SVG image from a process definition. Optionally, specific
 * process instance data can be included. 
 *
 */
public class SVGGenerator {

	/**
	 * Instance whose activity states colour the nodes; null when built from the definition-only
	 * constructor, in which case getActivityInstance is never called and all fills stay white.
	 */
	private ProcessInstanceStruct pis;
	private ProcessDefinitionStruct pds;
	/**
	 * Largest activity extent from findMaxSize; getDocument adds a 100 pixel margin to it for the
	 * canvas width and height.
	 */
	private Point maxPoint;
	// Offset from an activity's position to its drawn center, indexed by activity type
	private Point[] bias=null;
	private static DebugLog dLog = new DebugLog("SVGGenerator");
	
	public SVGGenerator(
			ProcessInstanceStruct _pis,
			ProcessDefinitionStruct _pds) throws ServerOperationFailed
	{
		dLog.prn(2,"SVGGenerator(): Inside Constructor");
		// Only the instance is checked here; the definition is stored as given and read at once by
		// findMaxSize.
		if (_pis==null)
			throw new ServerOperationFailed(999,
					"ProcessInstance  passed to the SVGGenerator must not be null");
		pis = _pis;
		pds = _pds;
		// Must come after pds is set, since findMaxSize reads its activity definitions and also
		// builds bias, which every drawing and hit-test method indexes.
		maxPoint = findMaxSize();
	}
	
	public SVGGenerator(
			ProcessDefinitionStruct _pds) throws ServerOperationFailed
	{
		dLog.prn(2,"SVGGenerator(): Inside Constructor");
		if (_pds==null)
			throw new ServerOperationFailed(999,
					"Plan passed to the SVGGenerator must not be null");
		// No instance, so the diagram shows the bare definition with white nodes and white timer
		// clocks.
		pis = null;
		pds = _pds;
		maxPoint = findMaxSize();
	}
	
	/**
	 * Generates an SVG image from a process instance and writes it to a passed 
	 * OutputStream.
	 * @param out the OutputStream to write to
	 */
	public void generateSVG(OutputStream out)
		throws Exception {
		
		dLog.prn(2,"generateSVG(): Started");
		
		// A fresh DOM is built on every call, so the output reflects the current contents of the
		// stored structs.
		Document doc = getDocument();
		DOMUtils.writeDom(doc,out);
		
		dLog.prn(2,"generateSVG(): Completed");
	}

	/**
	 * Generate and return the SVG image as a String.
	 * @return the SVG image as a String
	 */
	public String getSVG() throws Exception {
		Document doc = getDocument();
		return DOMUtils.convertDomToString(doc);
	}

	public String getJSPSVG() {
		// The output here comes from the helper and the definition alone; instance colours and
		// getDocument play no part.
		SVGGeneratorHelper svgh = new SVGGeneratorHelper();
		return svgh.getJSPSVGString(pds);
	}

	/**
	 * Find the maximum x and y in the process definition
	 */
	private Point findMaxSize() {
		
		Point p;
		ActivityDefinitionStruct allAds[];
		ActivityDefinitionStruct ads;
		
		if (bias==null) {
		bias = new Point[24];

			bias[0] = new Point(0,0);
			bias[1] = new Point(0,0);
			bias[5] = new Point(18,18);
			bias[4] = new Point(18,18);
			bias[6] = new Point(18,18);
			bias[8] = new Point(18,18);
			bias[7] = new Point(40,25); 
			bias[9] = new Point(40,25); 
			bias[11] = new Point(40,25);
			bias[10] = new Point(0,0);
			bias[2] = new Point(0,0);
			bias[13]= new Point(0,0);
		}

		allAds=pds.activityDefinitions;
		final int last=allAds.length;
		
		// The canvas never shrinks below 290 in either direction; each activity pushes the bound
		// to its position plus 60 horizontally and 45 vertically, e.g. one activity at (400,100)
		// gives (460,290), drawn by getDocument as 560 by 390 pixels.
		int xmax=290;
		int ymax=290;
		
		for(int i=0; i < last; i++) {
			ads = allAds[i];
			p = new Point(ads.posX,ads.posY);
			if(p.x+60 > xmax) {xmax = p.x+60;}
			if(p.y+45 > ymax) {ymax = p.y+45;}
		}
		return new Point(xmax,ymax);
	}
  
	/**
	 * Determines whether a mouse point is considered part of an node 
	 */	
	public boolean acceptablePoint(Point point, ActivityDefinitionStruct ads)
	{
		dLog.prn(2,"acceptablePoint(): Started");
		
		int nodeType = (int)ads.activityTypeId;
		Point bp; Point ap; Point nodeCenter;
		
		bp = bias[nodeType];
		ap = new Point(ads.posX,ads.posY);
		// The hit test is made against the drawn centre, i.e. the stored position shifted by the
		// type's bias offset.
		nodeCenter=new Point(ap.x+bp.x,ap.y+bp.y);
		
		// Round types use a circular test that accepts points under 36 pixels from the centre;
		// e.g. centre (118,118) and point (140,140) give offsets 22 and 22, distance sqrt(968)
		// truncated to 31, so true.
		if((nodeType==0) || (nodeType==1) || (nodeType==8)||
			(nodeType==6) || (nodeType==4)|| (nodeType==5)){
				int hdist=point.x - nodeCenter.x;
				int vdist=point.y - nodeCenter.y;
				int distanceFromCenter = (int)Math.sqrt((hdist*hdist)+(vdist*vdist));
				if (distanceFromCenter>=36) {
					dLog.prn(2,"acceptablePoint(): Completed");
					return false;
				}
				dLog.prn(2,"acceptablePoint(): Completed");
				return true;
		}

		// Every other type uses a box reaching 59 pixels either side horizontally and 40
		// vertically, with the edges counted as inside.
		if (point.x> nodeCenter.x+59) {
			dLog.prn(2,"acceptablePoint(): Completed");
			return false;}
		if (point.x< nodeCenter.x-59) { 
			dLog.prn(2,"acceptablePoint(): Completed");
			return false;}
		if (point.y> nodeCenter.y+40) {
			dLog.prn(2,"acceptablePoint(): Completed");
			return false;}
		if (point.y< nodeCenter.y-40) {
			dLog.prn(2,"acceptablePoint(): Completed");
			return false;}
		
		dLog.prn(2,"acceptablePoint(): Completed");
		return true;
   
	}

	private Document getDocument() throws Exception
	{
		
		try {
			Document doc = DOMUtils.createDocument("svg");
			Element svgEle = doc.getDocumentElement();
			svgEle.setAttribute("width",new StringBuffer().append(Integer.toString(maxPoint.x+100)).append("px").toString());
			svgEle.setAttribute("height",new StringBuffer().append(Integer.toString(maxPoint.y+100)).append("px").toString());
			svgEle.setAttribute("overflow","scroll");
			svgEle.setAttribute("xmlns","http://www.w3.org/2000/svg");
	        
			Element defsEle  = DOMUtils.createChildElement(doc, svgEle, "defs");
			// Arrowhead marker: refX and refY put the triangle's tip on the end of each path, and
			// orient auto turns it along the last segment; drawPath refers to it by this id.
			Element markerEle = DOMUtils.createChildElement(doc, defsEle, "marker");
			markerEle.setAttribute("id","Triangle");
			markerEle.setAttribute("viewBox","0 0 16 16");
			markerEle.setAttribute("refX","16");
			markerEle.setAttribute("refY","8");
			markerEle.setAttribute("markerUnits","strokeWidth");
			markerEle.setAttribute("markerWidth","6");
			markerEle.setAttribute("markerHeight","4");
			markerEle.setAttribute("orient","auto");
			Element pathEle = DOMUtils.createChildElement(doc, markerEle, "path");
			pathEle.setAttribute("d","M 0 0 L 16 8 L 0 16 z");
			
			// SVG paints later siblings on top, so this order keeps arrow labels above arrows and
			// nodes above both.
			Element arrowContainer  = DOMUtils.createChildElement(doc, svgEle, "g");
			Element arrowNameContainer  = DOMUtils.createChildElement(doc, svgEle, "g");
			Element nodeContainer  = DOMUtils.createChildElement(doc, svgEle, "g");

			int adsCount;
			int arrowCount;
            
			String color="";
			String timerColor="";
			ActivityDefinitionStruct allAds[];
			ActivityDefinitionStruct ads;
			ArrowDefinitionStruct arrow;
			Point startPoint;
			Point endPoint;
            Point[] midPoints;
			ArrowDefinitionStruct allArrows[];
			ActivityDefinitionStruct tgAds;	
            boolean acceptableStartPoint;
			boolean acceptableEndPoint;

			allAds=pds.activityDefinitions;
			adsCount=allAds.length;
			for(int i=0; i < adsCount; i++) {
				ads = allAds[i];
				int nodeType = (int)ads.activityTypeId;

				// Arrows are drawn while visiting their source activity, so an arrow whose source
				// id matches no activity is never drawn.
				allArrows=getOutgoingArrows(ads);
				arrowCount=allArrows.length;
	        		
	        	for ( int j=0; j < arrowCount; j++) {
					arrow=allArrows[j];
					startPoint=new Point(arrow.posX1,arrow.posY1);
					endPoint=new Point(arrow.posX2,arrow.posY2);
					// viewerScript holds bend points as comma-separated numbers; a null result
					// becomes an empty array so the code below needs no null checks.
					midPoints=getPointsArray(arrow.viewerScript);
	                  
					if (midPoints==null) {
						midPoints = new Point[0];
					}
	                  
					tgAds=getTargetActivity(arrow.targetActivityDefinitionId);
	                  
					// The stored endpoints are kept only when both fall on their nodes; otherwise
					// both ends are recomputed onto the node outlines.
					acceptableStartPoint = acceptablePoint(startPoint,ads);
					acceptableEndPoint = acceptablePoint(endPoint,tgAds);
	                  
					if((!acceptableStartPoint)||(!acceptableEndPoint)) {
						startPoint = new Point(ads.posX,ads.posY);
						// With bend points each end aims at its nearest bend; without them the
						// start aims at the target's position and the end aims back at that new
						// start.
						if (midPoints.length>0) {
							endPoint=calcEndPoint(midPoints[midPoints.length-1],tgAds);
							startPoint=calcEndPoint(midPoints[0],ads);
						}
						else {
							startPoint=calcEndPoint(new Point(tgAds.posX,tgAds.posY),ads);
							endPoint=calcEndPoint(startPoint,tgAds);
						}
					}
	                  
					StringBuffer path=new StringBuffer();
					addPoint(path,"M",startPoint);
	                  
					int pointCount=midPoints.length;
					for (int k=0;k<pointCount;k++) {
						Point midPoint=midPoints[k];
						addPoint(path,"L",midPoint);
						// startPoint ends up as the last bend point, so the label below sits
						// midway along the final segment rather than the whole arrow.
						startPoint=midPoint;
					}
					addPoint(path,"L",endPoint);
					
					drawPath(path.toString(),"fill:none; stroke:lightskyblue; stroke-width:2",doc,arrowContainer);
					drawText((startPoint.x+endPoint.x)/2,(startPoint.y+endPoint.y)/2,arrow.label,null,doc,arrowNameContainer);
				}
	            
				Point bp; Point ap; Point aPoint;
				
				bp = bias[nodeType];
				ap = new Point(ads.posX,ads.posY);
				aPoint=new Point(ap.x+bp.x,ap.y+bp.y);
				
				color="white";
				timerColor="white";
				Hashtable timerColorMap=new Hashtable();
				// Activities with no matching instance keep the white node fill and white timer
				// clocks.
				ActivityInstanceStruct ais=(pis!=null)?getActivityInstance(ads.activityDefinitionId):null;
				if (ais!=null)
				{
					// State codes pick the fill: 0 white, 3 green, 4 yellow, 5 blue, 10 crimson,
					// any other value orange.
					switch (ais.getState()) {
						case 0: color="white"; break;
						case 3: color="mediumspringgreen"; break;
						case 4: color="lightyellow"; break;
						case 5: color="lightskyblue"; break;
						case 10: color="crimson"; break;
						default: color="orange"; break;
					}
					// With an instance, timers default to red, and every timer definition that has
					// a timer instance is marked green in the map, keyed by its definition id as a
					// Long.
					timerColor="red";
					
					TimerInstanceStruct tsarray[] = ais.getTimers();
					for ( int j=0; j<tsarray.length; j++ ) {
						TimerInstanceStruct tstat = tsarray[j];
						long defid = tstat.getTimerDefinitionId();
						timerColorMap.put(new Long(defid),"mediumspringgreen");
					}
				}
				
				Element nodeEle=null;
				
				switch (nodeType) {
					case 0: 
						// Types 0 and 1 are black circles of radius 30 with white text; type 0
						// always reads Start, type 1 shows its label.
						nodeEle  = DOMUtils.createChildElement(doc, nodeContainer, "circle");
						nodeEle.setAttribute("cx",Integer.toString(aPoint.x));
						nodeEle.setAttribute("cy",Integer.toString(aPoint.y));
						nodeEle.setAttribute("r","30");
						nodeEle.setAttribute("style","fill:black; stroke:black");
						drawText(aPoint.x,aPoint.y+5,"Start","fill:white",doc,nodeContainer);
					break;
					case 1: 
						nodeEle  = DOMUtils.createChildElement(doc, nodeContainer, "circle");
						nodeEle.setAttribute("cx",Integer.toString(aPoint.x));
						nodeEle.setAttribute("cy",Integer.toString(aPoint.y));
						nodeEle.setAttribute("r","30");
						nodeEle.setAttribute("style","fill:black; stroke:black");
						drawText(aPoint.x,aPoint.y+5,ads.label,"fill:white",doc,nodeContainer);
					break;
					case 4:
						drawPathShape(aPoint.x-18,aPoint.y-18," l 9 0 l 9 5 l 9 -5 l 9 0 l 0 9 l -5 9 l 5 9 l 0 9 l -9 0 l -9 -5 l -9 5 l -9 0 l 0 -9 l 5 -9 l -5 -9 l 0 -9 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
					break;
					case 5:
						drawPathShape(aPoint.x-27,aPoint.y," l 27 18 l 27 -18 l -27 -18 l -27 18 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
					break;
					case 6:
						drawPathShape(aPoint.x-18,aPoint.y-12," l 6 0 l 0 -6 l 24 0 l 0 6 l 6 0 l 0 24 l -6 0 l 0 6 l -24 0 l 0 -6 l -6 0 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
					break;
					case 7:
						drawPathShape(aPoint.x-40,aPoint.y-12," l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
					break;
					case 8:
						drawPathShape(aPoint.x-20,aPoint.y-13," l 40 0 l -13 25 l -14 0 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
					break;
					case 9:
						drawPathShape(aPoint.x-40,aPoint.y-12," l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
						drawPathShape(aPoint.x-24,aPoint.y-15," l 48 0 l -10 -4 l 3 4 l -3 4 l 10 -4 z","fill:black; stroke:black",doc,nodeContainer);
					break;
					case 10:
						// Type 10 draws a 10 pixel bar above the box and then continues into the
						// default branch, so it also gets the rectangle, label, role box and
						// timers.
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
						nodeEle.setAttribute("x",Integer.toString(aPoint.x-51));
						nodeEle.setAttribute("y",Integer.toString(aPoint.y-44));
						nodeEle.setAttribute("width","102");
						nodeEle.setAttribute("height","10");
						nodeEle.setAttribute("style","fill:powderblue; stroke:black");
					default:
						// Default shape is a 102 by 68 rectangle centred on aPoint, with the label
						// in the lower half and, for types 2 and 10 only, the role in the upper
						// half.
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
						nodeEle.setAttribute("x",Integer.toString(aPoint.x-51));
						nodeEle.setAttribute("y",Integer.toString(aPoint.y-34));
						nodeEle.setAttribute("width","102");
						nodeEle.setAttribute("height","68");
						nodeEle.setAttribute("style",new StringBuffer().append("stroke:black; fill:").append(color).toString());
						drawTextBox(aPoint.x-50,aPoint.y,100,35,ads.label,doc,nodeContainer);
						if (supportRole(ads)) {
							drawTextBox(aPoint.x-50,aPoint.y-35,100,35,ads.role,doc,nodeContainer);
						}
						drawTimers(doc,nodeContainer,ads,aPoint,timerColorMap,timerColor);
					break;
					case 11:
						drawPathShape(aPoint.x-40,aPoint.y-12," l 16 -13 l 48 0 l 16 13 l 0 24 l -16 13 l -48 0 l -16 -13 z",new StringBuffer().append("stroke:black; fill:").append(color).toString(),doc,nodeContainer);
						drawText(aPoint.x,aPoint.y+5,"Remote",null,doc,nodeContainer);
					break;
					case 13:
						// Type 13 is anchored at its top-left corner with the definition's own
						// width and height, drawn at 0.2 opacity, and always shows the role box.
						nodeEle = DOMUtils.createChildElement(doc, nodeContainer, "rect");
						nodeEle.setAttribute("x",Integer.toString(aPoint.x));
						nodeEle.setAttribute("y",Integer.toString(aPoint.y));
						nodeEle.setAttribute("width",Integer.toString(ads.width));
						nodeEle.setAttribute("height",Integer.toString(ads.height));
						nodeEle.setAttribute("style",new StringBuffer().append("stroke:black; fill:").append(color).append("; opacity:0.2").toString());
						drawTextBox(aPoint.x-50,aPoint.y,100,35,ads.label,doc,nodeContainer);
						drawTextBox(aPoint.x-50,aPoint.y-35,100,35,ads.role,doc,nodeContainer);
						drawTimers(doc,nodeContainer,ads,aPoint,timerColorMap,timerColor);
					break;
				}
			}
				
			return doc;
		}
		catch (Exception e) {
			// Any failure while building is logged and rethrown as ServerOperationFailed with code
			// 19615, wrapping the cause.
			dLog.prnEx(e,"getDocument(): ");
			throw new ServerOperationFailed(19615,e);
		}
	}
		
	/**
	 * Draws one clock per timer definition, laid out right to left 15 pixels apart from 42 right
	 * of the centre and 25 below; e.g. the third timer (k=2) sits at x+12. Each takes its colour
	 * from the map, else the default.
	 */
	private void drawTimers(Document doc, Element nodeContainer,ActivityDefinitionStruct ads,Point aPoint,Hashtable timerColorMap,String timerColor) {
		ActivityTimerDefinitionStruct[] timers = ads.timerDefinitions;
		for (int k=0;k<timers.length; k++) {
			long defid = timers[k].timerDefinitionId;
			String thisColor = (String)timerColorMap.get(new Long(defid));
			if (thisColor==null)
				thisColor=timerColor;
			drawClock(aPoint.x+42-(15*k),aPoint.y+25,thisColor,doc,nodeContainer);
		}
	}
		

	/**
	 * Returns where a line from point toward this activity's centre meets its outline, taken as a
	 * circle of radius 32 for round types or a box of half-sizes 53 and 36 otherwise.
	 */
	private Point calcEndPoint(Point point, ActivityDefinitionStruct ads) {
   
		int nodeType = (int)ads.activityTypeId;
		Point bp; Point ap;
		Point center;
      
		bp = bias[nodeType];
		ap = new Point(ads.posX,ads.posY);
		center=new Point(ap.x+bp.x,ap.y+bp.y);
      
		Point newEnd = new Point(center.x,center.y);
      
		// A vertical line is settled first because the slope below would divide by zero; the end
		// lands 35 above or below the centre.
		if(center.x == point.x)
		{
			if (point.y > center.y) {
				return new Point(center.x,center.y+35);
			}
			else {
				return new Point(center.x,center.y-35);
			}
		}
      
		float slope = (float)(center.y-point.y)/(center.x-point.x);
        
		// atan covers only -90 to 90 degrees, so for points left of the centre the offset is
		// negated; e.g. centre (100,100) with point (200,100) gives (132,100), and with point
		// (0,100) gives (68,100).
		if((nodeType==0) || (nodeType==1) || (nodeType==8)||
			(nodeType==6) || (nodeType==4)|| (nodeType==5)){
			double angle=Math.atan(slope);
			if (point.x>center.x) {
				newEnd.y = center.y+(int)(32*Math.sin(angle));
				newEnd.x = center.x+(int)(32*Math.cos(angle));
			}
			else {
				newEnd.y = center.y-(int)(32*Math.sin(angle));
				newEnd.x = center.x-(int)(32*Math.cos(angle));
			}
			return newEnd;
		}
		
		// Steep lines meet the top or bottom edge 36 from the centre, shallower ones the left or
		// right edge 53 away, the other coordinate following the slope; e.g. centre (100,100),
		// point (200,150), slope 0.5 gives (153,126).
		if((slope > 0.6792452830188679)||(slope<-0.6792452830188679)) {
			if (point.y<center.y) {
				newEnd.y = center.y-36;
				newEnd.x = center.x-(int)(36/slope);
			}	
			else	{
				newEnd.y = center.y+36;
				newEnd.x = center.x+(int)(36/slope);
			}
		}
		else {
			if (point.x>center.x) {
				newEnd.x = center.x+53;
				newEnd.y = center.y+(int)(53*slope);
			}
			else {
				newEnd.x = center.x-53;
				newEnd.y = center.y-(int)(53*slope);
			}
		}
      
		return newEnd;
	}
		

	/**
	 * The shape string must hold relative commands, since it is appended right after the absolute
	 * moveto to the start corner.
	 */
	private void drawPathShape(int startx, int starty, String path, String style, Document doc,Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc,parent,"path");
		nodeEle.setAttribute("d",new StringBuffer().append("M ").append(startx).append(" ").append(starty).append(path).toString());
		nodeEle.setAttribute("style",style);
		return;
	}
	
	/**
	 * Used for arrows only: the path is absolute and always ends in the Triangle marker from the
	 * defs.
	 */
	private void drawPath(String path, String style, Document doc,Element parent) 
		throws Exception {
		Element pathEle = DOMUtils.createChildElement(doc,parent, "path");
		pathEle.setAttribute("d",path);
		pathEle.setAttribute("style",style);
		pathEle.setAttribute("marker-end","url(#Triangle)");
		return;
	}

	
	private void drawText(int x, int y, String text, String style, Document doc,Element parent) 
		throws Exception {
		// Null or empty text adds no element, which is how arrows without labels stay unlabeled.
		if ((text==null)||(text.length()==0))
			return;
		Element textEle = DOMUtils.createChildElement(doc,parent,"text",text);
		textEle.setAttribute("x",Integer.toString(x));
		textEle.setAttribute("y",Integer.toString(y));
		// Middle anchoring makes x the horizontal centre of the text rather than its left edge.
		textEle.setAttribute("text-anchor","middle");
		if (style!=null) {
			textEle.setAttribute("style",style);
		}
	}
		
	private void drawTextBox(int x, int y, int width, int height, String text, Document doc,Element parent) 
		throws Exception {
		if ((text==null)||(text.length()==0))
			return;
		// The nested svg element forms a viewport of the given size, which clips text that runs
		// past the box; the text baseline sits 12 pixels down inside it.
		Element svgEle = DOMUtils.createChildElement(doc,parent,"svg");
		svgEle.setAttribute("x",Integer.toString(x));
		svgEle.setAttribute("y",Integer.toString(y));
		svgEle.setAttribute("width",Integer.toString(width));
		svgEle.setAttribute("height",Integer.toString(height));
		Element textEle = DOMUtils.createChildElement(doc,svgEle,"text",text);
		textEle.setAttribute("x","1");
		textEle.setAttribute("y","12");
		return;
	}
		
	/**
	 * Appends the command and coordinates with a trailing space, e.g. M with (10,20) adds "M 10 20
	 * ", so calls can be chained into one path string.
	 */
	private void addPoint(StringBuffer b, String comm, Point p) {
		b.append(comm);
		b.append(" ");
		b.append(Integer.toString(p.x));
		b.append(" ");
		b.append(Integer.toString(p.y));
		b.append(" ");
		return;
	}
		
	/**
	 * A circle of radius 6 with two hands from its centre, one 7 pixels up and one 3 left and 2
	 * down.
	 */
	private void drawClock(int x, int y, String color, Document doc,Element parent) {
		Element nodeEle = DOMUtils.createChildElement(doc,parent,"circle");
		nodeEle.setAttribute("cx",Integer.toString(x));
		nodeEle.setAttribute("cy",Integer.toString(y));
		nodeEle.setAttribute("r","6");
		nodeEle.setAttribute("style",new StringBuffer().append("stroke:black; fill:").append(color).toString());
		Element lineEle = DOMUtils.createChildElement(doc,parent,"line");
		lineEle.setAttribute("x1",Integer.toString(x));
		lineEle.setAttribute("y1",Integer.toString(y));
		lineEle.setAttribute("x2",Integer.toString(x));
		lineEle.setAttribute("y2",Integer.toString(y-7));
		lineEle = DOMUtils.createChildElement(doc,parent,"line");
		lineEle.setAttribute("x1",Integer.toString(x));
		lineEle.setAttribute("y1",Integer.toString(y));
		lineEle.setAttribute("x2",Integer.toString(x-3));
		lineEle.setAttribute("y2",Integer.toString(y+2));
		return;
	}
		
	private ArrowDefinitionStruct[] getOutgoingArrows(ActivityDefinitionStruct ads) {
		
		ArrowDefinitionStruct[] arrows=pds.arrowDefinitions;
		
		Vector outArrows = new Vector();
		// Scans every arrow for each activity, so building the document does activities times
		// arrows comparisons.
		for (int i=0; i<arrows.length; i++) {
			if(ads.activityDefinitionId == arrows[i].srcActivityDefinitionId) {
				outArrows.addElement(arrows[i]);
			}
		}

		ArrowDefinitionStruct result[] = new ArrowDefinitionStruct[outArrows.size()];
		outArrows.copyInto(result);
		return result;
	}

	private Point[] getPointsArray(String sPoints){
		Point[] points = null;
		if((sPoints != null) && (sPoints.length() >0)) {
			StringTokenizer stok = new StringTokenizer(sPoints,",");
			// Coordinates come in x,y pairs; e.g. "10,20,30,40" has 4 tokens, giving 2 points
			// (10,20) and (30,40). Null or empty input returns null.
			int numPoints=(stok.countTokens()+1)/2;
			points = new Point[numPoints];
			String coord = "";
			int pointIndex = 0;
			while (stok.hasMoreTokens()) {
				coord = stok.nextToken();
				int x =new Integer(coord).intValue();
				coord = stok.nextToken();
				int y = new Integer(coord).intValue();
				points[pointIndex]=new Point(x,y);
				pointIndex++;
			}
		}
		return points;
	}

		
	/**
	 * Returns the first activity with the id, or null when none matches.
	 */
	private ActivityDefinitionStruct getTargetActivity(long id) {
		for (int i=0; i < pds.activityDefinitions.length; i++) {
			if (pds.activityDefinitions[i].activityDefinitionId == id) {
				return pds.activityDefinitions[i];
			}
		}
		return null;
	}

	/**
	 * Returns the first activity instance for the definition id, or null when the instance holds
	 * none.
	 */
	private ActivityInstanceStruct getActivityInstance(long actDefId) {
		for (int i=0; i < pis.activities.length; i++) {
			if (pis.activities[i].getActivityDefinitionId() == actDefId)
				return pis.activities[i];
		}
		return null;
	}

	/**
	 * True only for types 2 and 10, the types whose default box shows the role above the label.
	 */
	private boolean supportRole(ActivityDefinitionStruct ads) {
		long type=ads.activityTypeId;
		if ((type!=2L)&&(type!=10L))
			return false;
		return true;
	}
}
