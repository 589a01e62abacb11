package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ComplexConditionHelper;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * <p>Classe de base utilisˇe pour reprˇsenter les objets flux </p>
 */
class BaseArrow	extends UIObject
{
	private static final int INITIAL_VALUE = 1;

	/**
	 * Counter used to build default arrow names
	 */
	private static int labelCount = 1;

	private int x1 = 0;

	private int y1 = 0;

	private int x2 = 0;

	private int y2 = 0;

	private boolean eventPending = false;

	// Fields to support drawing arrow head
	// cosine and sine of arrow head angle	
	private double aHeadC;

	/**
	 * Set only by setParameters. On a pane that is neither a GVPane nor a TNPane, aHeadH, aHeadC
	 * and aHeadS stay 0, and every head point falls on the tip.
	 */
	private double aHeadS;

	// length of arrow head
	private int aHeadH;
	
	/**
	 * Label of arrow
	 */
	private String label = msgCat.getMsg("Action");

	/**
	 * Text before editing
	 */
	private String oldText;

	/**
	 * Arrow headNode position
	 */
	private Point headPos = new Point(0, 0);

	/**
	 * Polygon representing arrow head
	 */
	private Polygon headArea = null;

	/**
	 * Hit area for contains(). It is rebuilt from the head triangle only on a TNPane final draw.
	 * Until then it is an empty polygon that contains no point.
	 */
	private Polygon shape = new Polygon();

	/**
	 * Source node
	 */
	private UIObject sourceNode = null;

	/**
	 * Target node
	 */
	private UIObject targetNode = null;

	/**
	 * Label of arrow
	 */
	private JTextField labelField;

	/**
	 * Preferred width of labelField
	 */
	private int labelFieldWidth = -1;

	/**
	 * Indicate whether labelFieldWidth has been computed
	 */
	private boolean labelFieldWidthComputed = false;

	// First point position of multiple drawing during arrow creation
	private int startX;

	// First point position of multiple drawing during arrow creation
	private int startY;

	// Last point position of multiple drawing during arrow creation
	private int endX;
	// Last point position of multiple drawing during arrow creation
	private int endY;
	// First point of the line currently drawn during arrow creation
	private int startLineX;
	private int startLineY;
	// Last point position of multiple drawing during arrow creation
	private int endLineX;
	// Last point position of multiple drawing during arrow creation
	private int endLineY;
	// Lines drawn during multiple drawing
	private Vector drawLines = new Vector();

	// Lines drawn during multiple drawing
	private Vector drawBufferedLines = new Vector();

	// Multiple arrow points
	private Point[] intermediatePoints = null;
	private Point[] originalIPoints = null;

	private Line2D line = new Line2D.Double();

	// Whether a name validation triggered by a key event is in progress
	private boolean inProcessOfValidateNameOnKeyEvent = false;

	private static int callCount = 0;

	/**
	 * Constructeur de la classe <code>BaseArrow</code> avec le seul panneau graphique
	 * @param gPane
	 *            panneau graphique dans lequel vient s'afficher
	 *            l'objet flux
	 */
	public BaseArrow(GraphicalPane gPane)
	{
		super(gPane);
		setParameters(gPane);
	}

	/**
	 * Constructeur de la classe <code>BaseArrow</code>
	 * @param gPane
	 *            panneau graphique dans lequel vient s'afficher
	 *            l'objet flux
	 * @param pt
	 *            point d'ancrage du flux dans le panneau graphique
	 *            (sa source plus exactement)
	 */
	public BaseArrow(Point pt, GraphicalPane gPane)
	{
		super(pt, gPane);
		// Each default name consumes the shared counter: with count 3, the name ends in 3 and the
		// next arrow gets 4.
		objectName = label + labelCount++;
		// An 8x8 hit square centred on the anchor: anchor (100,50) gives (96,46,8,8).
		area = new Rectangle(pos.x - 4, pos.y - 4, 8, 8); // rectangle approx a la taille d'un point autour du point d'ancrage
		setParameters(gPane);
	}

	/**
	 * Getter du champ <code>labelField</code>
	 * @return la valeur du champ <code>labelField</code>
	 */
	JTextField getLabelField()
	{
		return labelField;
	}

	/**
	 * Setter du champ <code>labelField</code>
	 * @param labelField
	 *            la <code>JTextField</code> reprˇsentant le nom du flux
	 */
	void setLabelField(JTextField labelField)
	{
		this.labelField = labelField;
		this.labelField.setName(labelField.getText());
		// Validate the name of an arrow when a key is released
		this.labelField.addKeyListener(
			new KeyAdapter()
			{
				// Truncation runs first so the width is computed from the text that remains.
				public void keyReleased(KeyEvent ke)
				{
					validateArrowName(ke);
					sizeArrowTextField();
				}
			}
		);
	}

	/**
	 * Getter du champ <code>sourceNode</code>
	 * @return la valeur du champ <code>sourceNode</code>
	 */
	UIObject getSourceNode()
	{
		return sourceNode;
	}

	/**
	 * Setter du champ <code>sourceNode</code>
	 * @param sourceNode
	 *            l'objet source du flux
	 */
	void setSourceNode(UIObject sourceNode)
	{
		this.sourceNode = sourceNode;
	}

	/**
	 * Getter du champ <code>targetNode</code>
	 * @return la valeur du champ <code>targetNode</code>
	 */
	UIObject getTargetNode()
	{
		return targetNode;
	}

	/**
	 * Setter du champ <code>targetNode</code>
	 * @param targetNode
	 *            l'objet cible du flux
	 */
	void setTargetNode(UIObject targetNode)
	{
		this.targetNode = targetNode;
	}

	/**
	 * Getter du champ <code>headArea</code>
	 * @return la valeur du champ <code>headArea</code>
	 */
	Polygon getHeadArea()
	{
		return headArea;
	}

	/**
	 * For multiple arrows.
	 * @return les points formants le flux s'il y en a +
	 */
	public Point[] getIntermediatePoints()
	{
		return intermediatePoints;
	}

	/**
	 * For multiple arrows.
	 * @param intermediatePoints
	 *            les points formants un flux s'il y en a +
	 */
	public void setIntermediatePoints(Point[] intermediatePoints)
	{
		this.intermediatePoints = intermediatePoints;
	}

	/**
	 * For copy paste
	 */
	public void setOriginalIPoints(Point[] originalIPoints) {
		this.originalIPoints = originalIPoints;
	}

	/**
	 * Getter du champ <code>headPos</code>
	 * @return la valeur du champ <code>headPos</code>
	 */
	Point getHeadPosition()
	{
		return headPos;
	}

	/**
	 * Setter du champ <code>headPos</code>
	 * @param headPos
	 *            les coordonnees de la tete de flux
	 */
	void setHeadPosition(Point headPos)
	{
		this.headPos = headPos;
	}

	/**
	 * Deplace la tete du flux
	 * @param xOff
	 *            nouvelle abscisse
	 * @param yOff
	 *            nouvelle ordonnee
	 */
	void moveHeadPosition(int xOff, int yOff)
	{
		// Point.move sets an absolute location, so this places the head at (xOff, yOff) rather
		// than shifting it by those amounts.
		headPos.move(xOff, yOff);
	}

	/**
	 * Initialise le compteur d'element flux
	 * @param theLabelCount
	 *            valeur d'initialisation
	 */
	static void initLabelCount(int theLabelCount)
	{
		// The counter is static, so this sets the suffix of the next default name for every arrow.
		labelCount = theLabelCount;
	}

	/**
	 * <p>Parametre le comportement du flux</p>
	 * @param gPane
	 *            le panneau graphique dans lequel est dessine le flux
	 */
	private void setParameters(GraphicalPane gPane)
	{
		if (gPane instanceof GVPane)
		{
			aHeadH = 15;
			aHeadC = Math.cos(0.34905555555555556); // cosine of angle
			aHeadS = Math.sin(0.34905555555555556); // sine of angle
			this.gPane = gPane;
		}
		else if (gPane instanceof TNPane)
		{
			aHeadH = 6;
			aHeadC = Math.cos(0.5235833333333334); // cosine of angle
			aHeadS = Math.sin(0.5235833333333334); // sine of angle
		}
	}

	/**
	 * X coordinate of first arrowhead line end, when starting point is
	 * (x1,y1) and endpoint is (x2,y2)
	 * @param x1
	 *            abscisse du debut de la tete de fleche
	 * @param y1
	 *            ordonnee du debut de la tete de fleche
	 * @param x2
	 *            abscisse de la fin de la tete de fleche
	 * @param y2
	 *            ordonnee de la fin de la tete de fleche
	 * @return la projection sur l'axe X de la premiere composante de la
	 *         tete du flux
	 */
	private int aHead0x(int x1, int y1, int x2, int y2)
	{
		// Steps back aHeadH pixels from the tip along the shaft, turned by the head angle. For a
		// level arrow from (0,0) to (100,0) with aHeadH 15, this gives x = 100 - 15*cos(a). The
		// zero-length guard returns the tip instead of dividing by zero.
		int x = x2 - x1;
		int y = y2 - y1;
		if ((x == 0) && (y == 0))
			return x2;
		return (int) (x2 - aHeadH * (aHeadC * x + aHeadS * y) / arrowLength(x, y));
	}

	/**
	 * X coordinate of second arrowhead line end, when starting point is
	 * (x1,y1) and endpoint is (x2,y2)
	 * @param x1
	 *            abscisse du debut de la tete de fleche
	 * @param y1
	 *            ordonnee du debut de la tete de fleche
	 * @param x2
	 *            abscisse de la fin de la tete de fleche
	 * @param y2
	 *            ordonnee de la fin de la tete de fleche
	 * @return la projection sur l'axe X de la deuxieme composante de la
	 *         tete du flux
	 */
	private int aHead1x(int x1, int y1, int x2, int y2)
	{
		int x = x2 - x1;
		int y = y2 - y1;
		if ((x == 0) && (y == 0))
			return x2;
		return (int) (x2 - aHeadH * (aHeadC * x - aHeadS * y) / arrowLength(x, y));
	}

	/**
	 * Y coordinate of first arrowhead line end, when starting point is
	 * (x1,y1) and endpoint is (x2,y2)
	 * @param x1
	 *            abscisse du debut de la tete de fleche
	 * @param y1
	 *            ordonnee du debut de la tete de fleche
	 * @param x2
	 *            abscisse de la fin de la tete de fleche
	 * @param y2
	 *            ordonnee de la fin de la tete de fleche
	 * @return la projection sur l'axe Y de la premiere composante de la
	 *         tete du flux
	 */
	private int aHead0y(int x1, int y1, int x2, int y2)
	{
		int x = x2 - x1;
		int y = y2 - y1;
		if ((x == 0) && (y == 0))
			return y2;
		// The sine term has the opposite sign from aHead1y, so the two barbs mirror each other
		// about the shaft. In the level example they sit at y = +15*sin(a) and -15*sin(a).
		return (int) (y2 - aHeadH * (-aHeadS * x + aHeadC * y) / arrowLength(x, y));
	}

	/**
	 * Y coordinate of second arrowhead line end, when starting point is
	 * (x1,y1) and endpoint is (x2,y2)
	 * @param x1
	 *            abscisse du debut de la tete de fleche
	 * @param y1
	 *            ordonnee du debut de la tete de fleche
	 * @param x2
	 *            abscisse de la fin de la tete de fleche
	 * @param y2
	 *            ordonnee de la fin de la tete de fleche
	 * @return la projection sur l'axe Y de la deuxieme composante de la
	 *         tete du flux
	 */
	private int aHead1y(int x1, int y1, int x2, int y2)
	{
		int x = x2 - x1;
		int y = y2 - y1;
		if ((x == 0) && (y == 0))
			return y2;
		return (int) (y2 - aHeadH * (aHeadS * x + aHeadC * y) / arrowLength(x, y));
	}

	/**
	 * Length of an arrow (x,y)
	 * @param x
	 *            abscisse extremite flux
	 * @param y
	 *            ordonnee extremite falux
	 * @return la longueur du flux
	 */
	private static double arrowLength(double x, double y)
	{
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * <p>Si pt est sur le flux, on force le flux a etre selectionne. (modifier
	 * so that the arrow is selected if the point is on const arrow)
	 * @param pt
	 *            une position dans le panneau graphique
	 * @return true si on clic sur l'arc
	 */
	public boolean contains(Point pt)
	{
		if (shape.contains(pt))
		{
			return true;
		}
		else
		{
			line.setLine(x1, y1, x2, y2);
			if (line.ptSegDist(pt)<5)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Setter du champ <code>eventPending</code>
	 * @param eventPending
	 *            true si un evenement est a venir
	 */
	public void setEventPending(boolean eventPending)
	{
		this.eventPending = eventPending;
	}

	// Multiple Arrow
	/**
	 * <p>L'utilisateur a debute la creation de plusieurs points d'un
	 * flux sur un GVPane</p>
	 * @param xx
	 *            abscisse du point
	 * @param yy
	 *            ordonnĂ©e du point
	 */
	public void startMultipleLine(int xx, int yy)
	{
		// Start and end coincide, so the first erase in drawMultipleLine draws a zero-length line.
		startLineX = xx;
		endLineX = xx;
		startLineY = yy;
		endLineY = yy;
	}

	// Multiple Arrow
	/**
	 * <p>L'utilisateur a dessine une ligne puis debute la suivante par un flux
	 * non decourbe.</p>
	 * @param xx
	 *            abscisse du point
	 * @param yy
	 *            ordonnee du point
	 * @param g
	 *            le contexte graphique
	 */
	public void drawMultipleLine(int xx, int yy, Graphics2D g)
	{
		// XOR rubber band: redrawing the previous segment in XOR mode erases it, then the new
		// segment is drawn. The context is disposed here, so the caller must not reuse it.
		g.setPaint(GraphicalPane.DEFAULT_COLOR);
		// First Point constant, drawing of Last line
		g.setXORMode(GraphicalPane.SELECTION_COLOR);
		g.drawLine(startLineX, startLineY, endLineX, endLineY);
		// Drawing new line from First roint to the current point
		g.setXORMode(GraphicalPane.SELECTION_COLOR);
		g.drawLine(startLineX, startLineY, xx, yy);
		// Updating Last Point
		endLineX = xx;
		endLineY = yy;
		g.setPaintMode();
		g.dispose();
	}

	// Multiple Arrow
	/**
	 * <p> L'utilisateur decourbe le flux sur un GVPane </p>
	 * @param xx
	 *            abscisse
	 * @param yy
	 *            ordonnee
	 * @return le tableau contenant la derniere position de la ligne et la
	 *         position actuelle de la souris
	 */
	public int[] endMultipleLine(int xx, int yy)
	{
		// Returns the segment just committed as {startX, startY, endX, endY}. Its end becomes the
		// start of the next segment and is buffered for createIntermediatePointsArray.
		int[] a = { startLineX, startLineY, xx, yy };
		a[0] = startLineX;
		a[1] = startLineY;
		startLineX = xx;
		startLineY = yy;
		drawBufferedLines.addElement(new Point(xx, yy));
		return a;
	}

	/**
	 * Cree une matrice a deux dimensions contenant les coordonnees des +
	 */
	public void createIntermediatePointsArray()
	{
		// Points are kept in click order. originalIPoints is only sized here; its contents come
		// from setOriginalIPoints.
		intermediatePoints = new Point[drawBufferedLines.size()];
		originalIPoints = new Point[drawBufferedLines.size()];
		drawBufferedLines.copyInto(intermediatePoints);
	}

	/**
	 * Build the area of the polygon encompassing the multiple-arrow line
	 * @return le flux formee par la multiple fleche
	 */
	public Polygon drawArrowArea()
	{
		// Outlines the path as a 6 px wide band (±3 in x): forward along the +3 side, then back
		// along the -3 side, so the outline does not cross itself. Tail (10,10), one point
		// (50,10), head (90,40) give (13,10),(53,10),(93,40),(87,40),(47,10),(7,10).
		// intermediatePoints must not be null.
		arrowArea = new Polygon();
		arrowArea.addPoint(getPosition().x + 3, getPosition().y);
		for (int i = 0; i < intermediatePoints.length; i++) {
			int x = intermediatePoints[i].x + 3;
			int y = intermediatePoints[i].y;
			arrowArea.addPoint(x, y);
		}
		arrowArea.addPoint(headPos.x + 3, headPos.y);
		arrowArea.addPoint(headPos.x - 3, headPos.y);
		for (int i = intermediatePoints.length - 1; i >= 0; i--) {
			int x = intermediatePoints[i].x - 3;
			int y = intermediatePoints[i].y;
			arrowArea.addPoint(x, y);
		}
		arrowArea.addPoint(getPosition().x - 3, getPosition().y);
		return arrowArea;
	}

	/*****************************************************************
	 *                        Graphical Methods                      *
	 ****************************************************************/

	/**
	 * <p> Dessine le flux lors de la mise a jour de la fenetre.</p>
	 * @param g
	 *            le contexte graphique
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		draw((Graphics2D) g, true);
	}

	/**
	 * <p> Dessine le flux lors de la mise a jour de la fenetre, cas
	 * GRAPHIQUE GENERIQUE.</p>
	 * @param g
	 *            le contexte graphique
	 * @param finalDraw
	 *            vrai si le flux doit etre dessine definitivement, faux
	 *            si il ne faut qu'une ebauche de flux
	 */
	void draw(Graphics2D g, boolean finalDraw)
	{
		if (g == null) return;

		g.getFontMetrics();
		int	x1, y1, x2, y2;
		int polyX[] = new int[4];
		int polyY[] = new int[4];

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (finalDraw)
		{
			// On recupere les extremites par rapport aux fleches
			Point head = getArrowHeadPosition();
			// Both calls also move headPos, pos and area as a side effect, so later sketch draws
			// start from the node borders.
			Point tail = getArrowTailPosition();

			x1 = tail.x;
			y1 = tail.y;
			x2 = head.x;
			y2 = head.y;

			// If arrow is to delays, add offsets to end and head.
			if (sourceNode instanceof UIDelay) {
				// The angle between the tail and head is very steep
				if (y2 < y1) { //head is above tail
					if (y2 > y1 - 30 && x1 > x2) { //some angle: head is also right of tail
						x1 += 5;
					} else if (y2 > y1 - 20 && x2 > x1) {
						// Slightly to the left
						x1 -= 5;
					} else {
						// Slope is steep, but not super steep
						if (x2 - x1 > 0 || x2 - x1 < 0) {
							// The x2 - x1 guard avoids a division by zero. Integer division
							// truncates toward zero: dy -25, dx 10 gives -2 and moves the tail,
							// while dy -15, dx 10 gives -1 and leaves it.
							int slope = (y2 - y1) / (x2 - x1);
							if (slope < -1) { //head is up above the tail
								y1 += 5;
							} else if (slope > 1) { //head is only somewhat above the tail
								y1 += 5;
							}
						}
					}
				} else if (y1 < y2) { //head is after tail
					if (x2 - x1 > 0 || x2 - x1 < 0) {
						int slope = (y2 - y1) / (x2 - x1);
						if (slope <= -1) { //head is up above the tail
							y1 -= 5;
						} else if (slope >= 1) { //head is only somewhat above the tail
							y1 -= 5;
						} else {
							// A slope of 0 here means |dy| < |dx| with the head below the tail.
							// That shallow case is handed to getTailExForDelay.
							x1 = getTailExForDelay(x1, x2, y1, y2);
						}
					}
				} 
			} 
			
			if (targetNode instanceof UIDelay) {
				if (y2 > y1) { //head is after tail
					//Head is greater than some angle, and also left of tail.
					if (y1 > y2 - 30 && x1 > x2) {
						x2 -= 5;
					} else if (y1 > y2 - 30 && x2 > x1) { //head is to right of tail and high angle
						x2 += 5;
					} else { 
						if (x2 - x1 > 0 || x2 - x1 < 0) { //if there is any angle
							int slope = (y2 - y1) / (x2 - x1);
							if (slope < -1) { //head is up above the tail
								y2 += 5;
							} else if (slope > 1) { //head is only somewhat above the tail
								y2 += 5;
							}
						}
					}
				} else if (y1 > y2) { //head is before tail
					if (x2 - x1 > 0 || x2 - x1 < 0) {
						int slope = (y2 - y1) / (x2 - x1);
						if (slope <= -1) { //head is up above the tail
							y2 -= 5;
						} else if (slope >= 1) { //head is somewhat above the tail
							y2 -= 5;
						} else {
							x2 = getHeadExForDelay(x1, x2, y1, y2);
						}
					}
				} 

			}

			// Runs after the delay offsets, so an arrow from a delay to a condition gets both
			// adjustments. The head is shifted first, and getTailEx then sees the shifted x2.
			if( targetNode instanceof UICondition )
			{
				x2 = getHeadEx( x1, x2, y1, y2 );
			}

			if( sourceNode instanceof UICondition )
			{
				x1 = getTailEx( x1, x2, y1, y2 );
			}
		}
		// De toute facon on est pas encore dans la cible
		else
		{
			// While the arrow is being dragged, the raw anchor and head points are used without
			// any node-border fitting.
			x1 = pos.x;
			y1 = pos.y;
			x2 = headPos.x;
			y2 = headPos.y;
		}

		// Rajuste les points par rapport au zoom demande.
		int zx1 = gPane.zoom(x1);
		int zy1 = gPane.zoom(y1);
		int zx2 = gPane.zoom(x2);
		int zy2 = gPane.zoom(y2);

		if (finalDraw)
		{
			// Prepare GraphicalPane if arrow selected

			if (selected)
				g.setPaint(GraphicalPane.SELECTION_COLOR);// Default selection color
			else if (eventPending)
				g.setPaint(GraphicalPane.EVENT_PENDING_COLOR);
			else
				g.setPaint(GraphicalPane.DEFAULT_COLOR);

			// Draw arrow
			if (intermediatePoints != null && intermediatePoints.length > 0)
			{
				// After this loop, zx1/zy1 hold the last intermediate point. The final segment and
				// the head direction start there, not at the tail.
				for (int i = 0; i < intermediatePoints.length; i++)
				{
					int xx = intermediatePoints[i].x;
					int yy = intermediatePoints[i].y;

					g.drawLine(zx1, zy1, xx, yy);
					zx1 = xx;
					zy1 = yy;
				}
				drawArrowArea();
			}
			g.drawLine(zx1, zy1, zx2, zy2);

			// Draw arrow head
			polyX[0] = zx2;
			polyY[0] = zy2;
			polyX[1] = aHead0x(zx1, zy1, zx2, zy2);
			polyY[1] = aHead0y(zx1, zy1, zx2, zy2);
			polyX[2] = aHead1x(zx1, zy1, zx2, zy2);
			polyY[2] = aHead1y(zx1, zy1, zx2, zy2);
			polyX[3] = zx2;
			polyY[3] = zy2;
			// On stocke les points dans les champs de la classe.
			this.x1 = zx1;
			this.y1 = zy1;
			this.x2 = zx2;
			this.y2 = zy2;

			if (gPane instanceof GVPane)
			{
				g.fillPolygon(polyX, polyY, 4);

				// Find middle position of Arc height and set relative offset
				if (intermediatePoints != null && intermediatePoints.length > 2)
				{
					// Set location and size of the textField
					Point middlePoint2 = intermediatePoints[1];
					Point middlePoint3 = intermediatePoints[2];
					labelField.setBounds(
						// In intermediate points case, the center of the textfield
						// must match the center of the second and third intermediate points
						(middlePoint2.x + middlePoint3.x - getLabelFieldPreferredWidth(g)) / 2 - 2,
						(middlePoint2.y + middlePoint3.y) / 2 - 10,
						getLabelFieldPreferredWidth(g) + 4,
						DrawInfo.getPreferredTextSize().height);
				}
				else
				{
					labelField.setBounds(
						(zx1 + zx2 - getLabelFieldPreferredWidth(g)) / 2 - 2,
						(zy1 + zy2) / 2 - 10,
						getLabelFieldPreferredWidth(g) + 4,
						DrawInfo.getPreferredTextSize().height);
				}
			}
			else if (gPane instanceof TNPane)
			{
				g.fillPolygon(polyX, polyY, 4);
				shape = new Polygon(polyX, polyY, 4);
			}
		}
		else
		{
			// Sketch mode while dragging uses XOR, so drawing the same line twice erases it.
			g.setPaint(GraphicalPane.DEFAULT_COLOR);
			g.setXORMode(GraphicalPane.SELECTION_COLOR);
			g.drawLine(zx1, zy1, zx2, zy2);
			if (gPane instanceof GVPane)
			{
				g.fillPolygon(polyX, polyY, 4);
			}
			g.setPaintMode();
		}
		// Antialiasing is turned back off so later painting with the same context is not affected.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 *
	 * @param g
	 * 			Graphics context
	 * @return the value of <code>labelFieldWidth</code> field
	 */
	private int getLabelFieldPreferredWidth(Graphics2D g)
	{
		if (! labelFieldWidthComputed)
		{
			recomputeLabelFieldWidth(g);
		}
		return labelFieldWidth;
	}

	/**
	 *
	 * @param g
	 * 		Graphics context
	 */
	private void recomputeLabelFieldWidth(Graphics2D g)
	{
		// When neither field nor component has a font, the preferred width is used and the
		// computed flag stays false, so the error dialog returns on every later call.
		Font font = labelField.getFont();
		if (font == null)
		{
			Log.println(0, "BaseArrow.recomputeLabelFieldWidth: labelField");
			ModelException ex = new ModelException(18037);
			ex.setParam(0, "ibpm18037.param.1");
			WindowUtil.errDlg(ex);
			// Fall back to the font of this component
			font = getFont();
			if (font == null)
			{
				labelFieldWidth = labelField.getPreferredSize().width;
				return;
			}
		}

		// Text width plus 15 px of padding, capped at the field's preferred width: 60 px of text
		// with a 50 px preferred width gives 50.
		labelFieldWidth = Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(objectName) + 15;
		int pWidth = labelField.getPreferredSize().width;
		labelFieldWidth = Math.min(labelFieldWidth, pWidth);
		labelFieldWidthComputed = true;
	}

	/**
	 * <p> Retrace le flux a l'impression avec un nouvel offset </p>
	 * @param xoffset
	 *            decalage sur l'axe X
	 * @param yoffset
	 *            decalage sur l'axe Y
	 */
	public void translate2(int xoffset, int yoffset)
	{
		// Unlike move, Point.translate shifts by the given offsets.
		if (headPos != null)
			headPos.translate(xoffset, yoffset);
		if (headArea != null)
			moveArrowRect();
	}

	/**
	 * <p> Rebuilds the polygon around the line from the tail to the head.</p>
	 */
	public void moveArrowRect()
	{
		// Builds a 10 px wide band around the straight line from pos to headPos: (NY, -NX) is the
		// unit normal, scaled by 5 on each side. If pos equals headPos, length is 0, the normals
		// are NaN, and each corner casts to 0, so all four land on (0,0).
		double dx = pos.x - headPos.x;
		double dy = pos.y - headPos.y;
		// normalize tangent in local coordinate system
		double length = Math.sqrt(dx * dx + dy * dy);

		double NY = dy / length;
		double NX = dx / length;
		headArea = new Polygon();

		// Create polygon to check on.
		headArea.addPoint((int) (5 * NY + pos.x), (int) (-5 * NX + pos.y));
		headArea.addPoint((int) (-5 * NY + pos.x), (int) (5 * NX + pos.y));
		headArea.addPoint((int) (-5 * NY + headPos.x), (int) (5 * NX + headPos.y));
		headArea.addPoint((int) (5 * NY + headPos.x), (int) (-5 * NX + headPos.y));
	}

	public void keyTyped(KeyEvent e)
	{
	}

	/*****************************************************************
	 *                       Interaction Methods                      *
	 ****************************************************************/

	/**
	 * <p>Selects the arrow and remembers its name when labelField gains the focus</p>
	 * @param e
	 *            un evenement generee lors d'un focus de composant
	 */
	public void focusGained(FocusEvent e)
	{
		// Event was raised by label field on arrow
		if (e.getSource() == labelField)
		{
			// Ignore temporary focus changes
			if (e.isTemporary())
			{
				// Temporary losses, such as to a popup, must not overwrite the remembered text.
				return;
			}
			gPane.drawLines.removeAllElements();
			gPane.setSelObj(this);
			// Toolbar is updated
			gPane.getBaseApplet().fireSelectionEvent();

			((GVPane) gPane).arrowStarted = false;
			oldText = labelField.getText();

			// The text at focus time is kept on the field itself so focusLost can compare against
			// it and restore it.
			labelField.putClientProperty("OldText", oldText);
		}
	}

	/**
	 * <p>A loose the focus depuis qu'il l'a recupere.</p>
	 * @param e
	 *            un evenement generee lors d'une perte de focus de
	 *            composant
	 */
	public void focusLost(FocusEvent e)
	{
		boolean duplicateName = false;

		//Event was raised by lable field on arrow
		if (e.getSource() == labelField)
		{
			objectName = labelField.getText();

			oldText = (String) labelField.getClientProperty("OldText");

			/* check if the contents of the textfield have changed */
			if (oldText.equals(objectName))
			{
				return;
			}

			// Retrieve model object
			Object o = this.getModelObject();
			if (! (o instanceof Arrow))
			{
				return;
			}

			// Duplicate arrow names are only checked for some source node types
			Arrow ar = (Arrow) o;
			Node src = ar.getSourceNode();
			//Add here the types for which you don't want two arrows to have the same name
			if (src.getType() == Node.TYPE_ACTIVITY || src.getType() == Node.TYPE_CONDITION || src.getType() == Node.TYPE_VOTING_ACTIVITY
				|| src.getType() == Node.TYPE_REMOTE_SUB_PROCESS)
			{
				Arrow[] arText = src.getOutgoingArrows();
				for (int i = 0; i < arText.length; i++)
				{
					Arrow ar2 = arText[i];
					String siblingArrowName = ar2.getName();

					// Unless the label has changed to this same arrow name,
					//	cannot let duplicate name to be edited
					if (ar2 != ar)
					{
						// Duplicate name
						if (objectName.equals(siblingArrowName))
						{
							duplicateName = true;
							break;
						}
					}
				}
				// if duplicate name, then put back the old one and send error message, avoid validation
				if (duplicateName == true)
				{
					// Restores the old name, keeps the focus and selects the text for retyping.
					// The model is not renamed.
					oldText = (String) labelField.getClientProperty("OldText");
					labelField.setText(oldText);
					objectName = oldText;
					labelField.requestFocus();
					labelField.selectAll();
					StringBuffer buf = new StringBuffer("BaseArrow.focusLost: ");
					buf.append(oldText);
					Log.println(0, buf.toString());
					ModelException ex = new ModelException(18039);
					ex.setParam(0, oldText);
					WindowUtil.errDlg(ex);
					return;
				}
			}
			try
			{
				// An empty name resets the field and shows an error; the model name is left
				// unchanged.
				if (arrowNameEmpty() == false)
				{
					objectName = validateArrowName();
					ar.setName(objectName);

					// Rename the branch in a complex condition
					Node parentNode = ar.getSourceNode();
					if (parentNode.isCustomNodeType()
							&& parentNode.getCustomNodeType().equals("com.belnonex.iflow.gui.planview.UIComplexCondition"))
					{
						try {
							parentNode.getConditionSpec().getBranchSpec(objectName).setValue(objectName);
							String script = parentNode.getPrologueScript();
							// An empty, non-null script returns here and skips the width recompute
							// below. A null script still goes to the helper.
							if (script != null && script.length() == 0) {
								return;
							}
							script = ComplexConditionHelper.modifyComplexConditionScript(oldText, objectName, script);
							parentNode.setPrologueScript(script);
						}
						catch (Exception excp) {
							// problem accessing condition branch spec, log the exception
							Log.println(0, "BaseArrow.focusLost: " + excp);
							WindowUtil.errDlg(msgCat.getMsg("Invalid Arrow Property"), 18040);
						}
					}
				}
				else
				{
					objectName = oldText;
				}
				// recomputeLabelFieldWidth does not use its Graphics argument, so null is
				// accepted.
				recomputeLabelFieldWidth(null);
			}
			catch (ModelException mex)
			{
				Log.printStack(0, mex);
				StringBuffer buf = new StringBuffer("BaseArrow.focusLost: ");
				buf.append(mex);
				Log.println(0, buf.toString());
			}
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// Manage double clicks to edit object for arrows
		if (e.getSource() == labelField)
		{
			handleDoubleClicks(labelField, e);
		}
	}

	/*****************************************************************
	 *                          Arrow Methods                         *
	 ****************************************************************/
	/**
	 * Computes the intersection of the line from the source (or last
	 * intermediate point) to the target node with the border of the target node
	 * @return the head position, or null if the target node type is not supported
	 */
	protected Point getArrowHeadPosition()
	{
		// targetNode must be set, and sourceNode too when there are no intermediate points. On a
		// TNPane, the last entry of originalIPoints is used as the start instead.
		Log.println(2, "BaseArrow.getArrowHeadPosition()");

		int x = 0; // x-corr. of the max point of intersection
		int y = 0; // y-corr. of the max point of intersection
		int ex = targetNode.getPosition().x;
		int ey = targetNode.getPosition().y;
		int sx = 0;
		int sy = 0;

		int sign, bigDx, bigDy;
		boolean intermArrLine = false;
		// Use the last intermediate point as the start of the line if there is one
		if (intermediatePoints != null && intermediatePoints.length > 0)
		{
			sx = intermediatePoints[intermediatePoints.length - 1].x;
			sy = intermediatePoints[intermediatePoints.length - 1].y;
			if (gPane instanceof TNPane)
			{
				sx = originalIPoints[originalIPoints.length - 1].x;
				sy = originalIPoints[originalIPoints.length - 1].y;
			}

			intermArrLine = true;
		}
		else
		{
			sx = sourceNode.getPosition().x;
			sy = sourceNode.getPosition().y;
		}

		double multiply = 0;
		double localDiv = 0;

		// Arrow based on box width & height to support different type of boxes
		double dx = sx - ex;
		double dy = sy - ey;

		// If the start point equals the target position, length is 0 and NX/NY become NaN.
		double length = Math.sqrt(dx * dx + dy * dy);
		// normalize tangent in local coordinate system
		double NY = dy / length;
		double NX = dx / length;

		// If target node is BaseActivity then let's determine where to place the
		// head arrow accordingly, specially when having intermediate points.
		if (targetNode instanceof BaseActivity)
		{
			// Picks a side of the box from the share of the vertical component. Below 0.5 gives
			// the left or right middle, below 0.87 a corner, otherwise the top or bottom middle. A
			// source directly to the left gives (ex - BOXW/2, ey).
			double NYAbs = Math.abs(dy) / length;
			double NXAbs = Math.abs(dx) / length;

			// Define constants
			double NYp87 = 0.87;
			double NYp50 = 0.5;
			double NXp50 = 0.5;
			double NXp71 = 0.71;
			double NXp87 = 0.87;

			int BOXW = UIActivity.getStdWidth();
			int BOXH = UIActivity.getStdHeight();

			// Y direction: head on the top side when the source is above
			int NiX = 1;
			new Rectangle(BOXW, BOXH).getBounds();
			if (sy < ey){
				NiX = -1;
			}
			// X direction: head on the left side when the source is on the left
			int NiY = 1;
			if (sx < ex){
				NiY = -1;
			}
			// Curved arrows connections to boxes
			if (NYAbs < NYp50)
			{
				x = ex + BOXW / 2 * NiY;
				y = ey;
			}
			else if (NYAbs < NYp87)
			{
				x = ex + BOXW / 2 * NiY;
				y = ey + BOXH / 2 * NiX;
			}
			else
			{

				x = ex;
				y = ey + BOXH / 2 * NiX;
			}
		}
		else if (targetNode instanceof BaseTerminal)
		{
			// Terminals are treated as circles: the head sits 30 px from the centre, toward the
			// start point.
			x = (int) (30 * NX + ex);
			y = (int) (30 * NY + ey);
		}

		else if (targetNode instanceof UISubProcess) {	
			Point p = calculateUISubProcessArrowIntersection(targetNode, sx, sy, ex, ey, NY, NX);	

			x = p.x;
			y = p.y;	
		}
		else if (targetNode instanceof BaseConnection || targetNode instanceof BaseCustomNode)
		{
			int width = targetNode.getNodeWidth();
			int height = targetNode.getNodeHeight();

			// Half the node size is added afterwards, which treats these nodes' positions as their
			// top-left corner. width / 2 is integer division, so a width of 25 gives 12.
			int xRhombus = (int) (width / 2 * NX + ex);
			int yRhombus = (int) (height / 2 * NY + ey);
			x = xRhombus + width / 2;
			y = yRhombus + height / 2;

		}
		else
		{
			// in case not even UIObject
			return null;
		}

		if (headPos != null)
			headPos.move(x, y);

		if (headArea != null)
		{
			moveArrowRect();
		}
		// A fresh Point is returned so callers do not hold a reference to headPos.
		return new Point(x, y);
	}

	/**
	 * <p>Return the point of intersection between the line from centre of the
	 * node to centre of the arrow and the boundary of the node</p>
	 * @return le point ou le debut de la fleche doit se placer, ou null
	 * si le type du noeud source n'est pas gere
	 */
	protected Point getArrowTailPosition()
	{
		// sourceNode must be set, and targetNode too when there are no intermediate points. Same
		// zoning as the head, with thresholds 0.5 and 0.87.
		int sx = sourceNode.getPosition().x;
		int sy = sourceNode.getPosition().y;
		int ex = 0;
		int ey = 0;

		// Sort out if we have an intermediate arrow point or set origin to target node
		if (intermediatePoints != null && intermediatePoints.length > 0)
		{
			ex = intermediatePoints[0].x;
			ey = intermediatePoints[0].y;
		}
		else
		{
			ex = targetNode.getPosition().x;
			ey = targetNode.getPosition().y;
		}

		// Get the direction in which the vector (x,y),(ex,ey) points
		double dx = ex - sx;
		double dy = ey - sy;
		double length = Math.sqrt(dx * dx + dy * dy);

		// normalize tangent in local coordinate system
		double NY = dy / length;
		double NX = dx / length;

		// Arrow depending on component to source icon
		int x = sx;
		int y = sy;

		// If source node is BaseActivity then let's determine where to place the
		// arrow tail accordingly, specially when having intermediate points.
		if (sourceNode instanceof BaseActivity)
		{
			double NYAbs = Math.abs(dy) / length;
			double NXAbs = Math.abs(dx) / length;

			// Define constants
			double NYp50 = 0.5;
			double NXp50 = 0.5;
			double NXp71 = 0.71;
			double NXp87 = 0.87;

			// Center of source box
			int w =  UIActivity.getStdWidth();
			int h = UIActivity.getStdHeight();
			int sp = 1;
			int xMinus = 1;
			if(ex<sx)
				xMinus=-1;

			int yMinus = 1;
			if(ey<sy)
				yMinus=-1;

			if (NYAbs < NYp50) {
				x =sx + w/2*xMinus;
				y = sy;
			}
			else if (NYAbs < NXp87) {
				x =  sx + w/2 *xMinus;
				y =  sy + h/2 *yMinus;
			}
			else {
				x = sx;
				y =  sy + h/2 *yMinus;
			}
		}
		else if (sourceNode instanceof BaseTerminal)
		{
			x = (int) (30 * NX + sx);
			y = (int) (30 * NY + sy);
		}

		else if (sourceNode instanceof UISubProcess)
		{
			// Arguments are swapped compared with the head call so that the node being cut is
			// always passed as (ex, ey). In both calls the normal points from that node toward the
			// other end.
			Point p = calculateUISubProcessArrowIntersection(sourceNode, ex, ey, sx, sy, NY, NX);	

			x = p.x;
			y = p.y;
		}
		else if (sourceNode instanceof BaseConnection || sourceNode instanceof BaseCustomNode )
		{
			int width= sourceNode.getNodeWidth();
			int height = sourceNode.getNodeHeight();

			int xRhombus = (int) (width / 2 * NX + sx);
			int yRhombus = (int) (height / 2 * NY + sy);
			// Set offset x and y independently for multiple shape representations (small/large circle)
			x = xRhombus + width / 2;
			y = yRhombus + height / 2;
		}
		else
		{
			// in case not even UIObject
			return null;
		}
		//Update x,y for draw mouse action in aList
		if (pos != null)
			pos.move(x, y);

		// Keeps the 8x8 hit square centred on the new tail.
		if (area != null)
			area.move(x - 4, y - 4);

		if (headArea != null)
		{
			moveArrowRect();
		}
		return new Point(x, y);
	}

	/**
	 * <p> Active ou desactive le champ contenant le nom du flux</p>
	 * @param status
	 *            vrai pour activer le champ
	 */
	void setFieldsEnabled(boolean status)
	{
		if (labelField != null)
			enableTextfield(labelField, status);
	}

	/**
	 * <p> Positionne le depart de la fleche, la ou la cible a ete touchee</p>
	 * @param cmp
	 *            objet graphique a la source
	 * @return true si cmp peut etre la source d'un flux, false
	 * sinon.
	 */
	public boolean setArrowSrc(UIObject cmp)
	{
		// Only activities, connections, custom nodes and non-exit terminals may start an arrow.
		// Computing pos requires targetNode or intermediate points to be present.
		if (cmp instanceof BaseActivity || cmp instanceof BaseConnection || cmp instanceof BaseCustomNode)
		{
			sourceNode = cmp;
		}
		else if (cmp instanceof BaseTerminal)
		{
			// An exit node cannot be the source of an arrow
			if (cmp instanceof UIExit)
			{
				return false;
			}
			sourceNode = cmp;
		}
		else
		{
			return false;
		}
		pos = getArrowTailPosition();
		return true;
	}

	/**
	 * <p> Positionne la fin de la fleche, la ou la cible a ete touchee</p>
	 * @param cmp
	 *            objet graphique a la cible
	 * @return true si cmp peut etre la cible d'un flux, false
	 * sinon.
	 */
	public boolean setArrowDest(UIObject cmp)
	{
		// Every accepted type except a start node may end an arrow.
		if (cmp instanceof BaseActivity
			|| cmp instanceof BaseConnection
			|| cmp instanceof BaseTerminal
			|| cmp instanceof BaseCustomNode)
		{
			// An arrow cannot point to a Start node
			if (cmp instanceof UIStart)
			{
				return false;
			}
			targetNode = cmp;
		}
		else
		{
			return false;
		}
		getArrowHeadPosition();
		return true;
	}

	/**
	 * Pour mieux selectionner les fleches deux a deux.
	 * @param xx
	 *            coordonnee X du clic
	 * @param yy
	 *            coordonnee Y du clic
	 * @return vrai si le clic de souris a eu lieu sur la tete du flux
	 */
	public boolean checkSelArrowHead(int xx, int yy)
	{
		// Manhattan distances: the first is to pos, the second to headPos. Returns true only when
		// the click is strictly nearer headPos, so ties go to the tail. A click at (10,0) with pos
		// (0,0) and headPos (12,0) returns true.
		int	headDistanceToHead =  Math.abs(pos.x - xx) + Math.abs(pos.y - yy);
		int	sourceDistanceToHead = Math.abs(headPos.x - xx) + Math.abs(headPos.y - yy);

		//compare dist
		if (headDistanceToHead <= sourceDistanceToHead)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * <p> Creer un Objet UIObject identique candidat a l'import / export
	 * de vues</p>
	 * @return l'objet UIObject identique
	 */
	UIObject getDummy()
	{
		// The single-argument constructor does not consume labelCount. The points and rectangle
		// are copied, but the model object is shared. The colour is rebuilt from RGB only, so the
		// copy is opaque.
		BaseArrow copy = new BaseArrow(gPane);
		/* do a field-by-field copy - ugh */
		copy.setState(state);
		copy.setObjectName(objectName);
		copy.setRoleName(roleName);
		if (pos == null)
		{
			Log.println(0, "BaseArrow.getDummy: null pos");
		}
		else
		{
			copy.setPosition(new Point(pos));
		}
		if (headPos != null)
		{
			copy.headPos = new Point(headPos);
		}
		if (area != null)
		{
			copy.setArea(new Rectangle(area));
		}
		copy.setModelObject(modelObject);
		if (color != null)
		{
			copy.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
		}
		return copy;
	}

	/**
	 * <p> Verification que le nom du flux ne depasse pas 64 caracteres
	 * @param evt
	 *            evenement du clavier
	 */
	private void validateArrowName(KeyEvent evt)
	{
		// The flag stops a second dialog while this one is shown, including the one from
		// validateArrowName() on focus loss. 70 characters with the caret at 70 become 64
		// characters with the caret at 64.
		if (!inProcessOfValidateNameOnKeyEvent)
		{
			if (labelField.getText().length() > 64)
			{
				inProcessOfValidateNameOnKeyEvent = true;
				String currentText = labelField.getText();
				int caretPosition = labelField.getCaretPosition();
				ModelException mex = new ModelException(18040);
				mex.setParam(0, "ibpm18043.param.2");
				mex.setParam(1, currentText);
				mex.setParam(2, Integer.toString(64));
				WindowUtil.errDlg(msgCat.getMsg("Invalid Arrow Property"), mex);
				String localName = currentText.substring(0, 64);
				labelField.setText(localName);
				labelField.requestFocus();
				if (caretPosition > 64)
				{
					labelField.setCaretPosition(64);
				}
				else
				{
					labelField.setCaretPosition(caretPosition);
				}
				inProcessOfValidateNameOnKeyEvent = false;
			}
		}
	}

	/**
	 * Validate the name of an arrow, but making sure that the
	 * 	error is not shown twice (key released and focus lost)
	 * @return the name of an arrow. if longer than 64 characters, ignore remaining characters, limit to 64
	 */
	private String validateArrowName()
	{
		// Always truncates to 64 characters, but shows the dialog only when the key handler is not
		// already reporting.
		if (labelField.getText().length() > 64)
		{
			String currentText = labelField.getText();
			if (! inProcessOfValidateNameOnKeyEvent)
			{
				WindowUtil.errDlg(ErrorMessage.getErrorString(18246), 18040,
						"ibpm18043.param.2", currentText, Integer.toString(64));
			}
			String localName = currentText.substring(0, 64);
			labelField.setText(localName);
		}
		return labelField.getText();
	}

	/**
	 * <p> Verification que le champ contenant le nom du flux n'est pas vide</p>
	 * @return vrai si le champ est vide faux sinon
	 */
	private boolean arrowNameEmpty()
	{
		// check if arrow name is null
		String nodeName = labelField.getText();
		// Whitespace-only names count as empty. The field is sized before the placeholder is set,
		// so it keeps the empty-text width of 45.
		if (nodeName == null || nodeName.trim().length() == 0)
		{
			Log.println(0, "BaseArrow.validateArrowName: arrow name null");
			ModelException ex = new ModelException(18041);
			ex.setParam(0, "ibpm18041.param.1");
			WindowUtil.errDlg(msgCat.getMsg("Invalid Arrow Property"), ex);
			sizeArrowTextField();
			labelField.requestFocus();
			labelField.setText(msgCat.getMsg("Name"));
			return true;
		}
		return false;
	}

	/**
	 * <p> size the textField of the arrow</p>
	 */
	private void sizeArrowTextField()
	{
		// get default font so we can determine length of string
		Font font = labelField.getFont();
		if (font == null)
		{
			font = new Font("Helvetica", Font.PLAIN, 12);
		}
		// getGraphics returns null while the field is not displayable; the pane's context is used
		// then.
		Graphics2D g = (Graphics2D) labelField.getGraphics();

		if (g == null)
		{
			g = (Graphics2D) gPane.getGraphics();
		}
		else
		{
			if (g == null)
			{
				return;
			}
		}

		FontRenderContext frc = g.getFontRenderContext();
		g.dispose();
		Rectangle r = labelField.getBounds();

		// take over the free space the user may have left in field
		int offsetX = 0;

		// Update the size of the graphical component if the text field is not null
		if (labelField.getText() != null && labelField.getText().length() != 0)
		{
			// Retrieve the size of the labelField
			TextLayout layout = new TextLayout(labelField.getText(), font, frc);
			Rectangle2D bounds = layout.getBounds();

			// Text 85 px wide gives offsetX (85 - 45)/2 + 5 = 25 and width 95, moving the field 25
			// px left so it grows about its centre. The minimum width is 55, but empty text gets
			// exactly 45.
			if (((int) bounds.getWidth() - 45) > 0)
			{
				// The text has grown larger than initial value lets offset by half
				// of remaining space.
				offsetX = (((int) bounds.getWidth() - 45) / 2) + 5;
			}
			labelFieldWidth = Math.max((int) bounds.getWidth(), 45) + 10;

			// Set layout.
			labelField.setBounds(
				r.x - offsetX, r.y,
				Math.max((int) bounds.getWidth(), 45) + 10,
				r.height);
		}
		else
		{
			labelFieldWidth = 45;
			labelField.setBounds(r.x, r.y, labelFieldWidth, r.height);
		}

		labelField.validate();
		gPane.validate();
	}

	/**
	 * Shifts the head of an arrow pointing to a condition node.
	 * @param x1
	 *            abscisse du debut de la tete de fleche
	 * @param x2
	 *            abscisse de la fin de la tete de fleche
	 * @param y1
	 *            ordonnee du debut de la tete de fleche
	 * @param y2
	 *            ordonnee de la fin de la tete de fleche
	 * @return
	 *            x2 - 5 si x2 est a droite de x1,
	 * 			  x2 + 5 si x2 est a gauche de x1
	 */
	private int getHeadEx(int x1, int x2, int y1, int y2)
	{
		// When the tail lies less than 30 px above or below the head's level, the head is pulled 5
		// px back toward the tail. Tail (0,100) to head (200,90) gives 195; steeper arrows and
		// vertical ones are unchanged.
		if (x2 != x1)
		{
			// Direction vers la droite.
			if (y2 == y1 && x2 > x1)
			{ // output dir. for conditioned arrows
				x2 -= 5;
			}
			else if (y2 > (y1 - 30) && y1 > y2 && x2 > x1)
			{
				x2 -= 5;
			}
			else if (y2 < (y1 + 30) && y1 < y2 && x2 > x1)
			{
				x2 -= 5;
			}
			// Directioni vers la gauche pres direct.
			else if (y2 == y1 && x2 < x1)
			{ // output dir. for conditioned arrows
				x2 += 5;
			}
			else if (y2 > (y1 - 30) && y1 > y2 && x2 < x1)
			{
				x2 += 5;
			}
			else if (y2 < (y1 + 30) && y1 < y2 && x2 < x1)
			{
				x2 += 5;
			}
		}
		return x2;
	}

	private int getTailEx(int x1, int x2, int y1, int y2)
	{
		// A level arrow moves the tail 11 px toward the head, and one within 50 px of level moves
		// it 7 px; vertical arrows match no branch.
		if (y2 == y1 && x2 > x1)
		{ // output dir. for conditioned arrows
			x1 += 11;
		}
		else if (y2 > (y1 - 50) && y1 > y2 && x2 > x1)
		{
			x1 += 7;
		}
		else if (y2 < (y1 + 50) && y1 < y2 && x2 > x1)
		{
			x1 += 7;
		}
		// Directioni vers la gauche pres direct.
		else if (y2 == y1 && x2 < x1)
		{ // output dir. for conditioned arrows
			x1 -= 11;
		}
		else if (y2 > (y1 - 50) && y1 > y2 && x2 < x1)
		{
			x1 -= 7;
		}
		else if (y2 < (y1 + 50) && y1 < y2 && x2 < x1)
		{
			x1 -= 7;
		}
		return x1;
	}

	/**
	 * For delays:
	 * if tail is after head, and at an angle (it's a back arrow)
	 *   moving the tail 5 can put the back arrow in the same direction as the delay
	 *   (because the delay draws its incoming arrows as though they were from east direction)
	 * In all other cases, moving over tail to the left 5 suffices
	 * @param x1
	 * 			x position of the tail
	 * @param x2
	 * 			x position of the head
	 * @param y1 
	 * 			y position of the tail
	 * @param y2 
	 * 			y position of the head
	 * 		
	 */
	private int getTailExForDelay(int x1, int x2, int y1, int y2) {
		//Head is to left (and at some angle - no straight up or down or it would be east to west)
		//move to left
		if (y1 < y2 && x2 > x1) {
			// From draw this is only called with y1 < y2 and x1 != x2, so one of the first two
			// branches applies.
			x1 -= 5;
			//Head is to right and at angle: back arrow, move left
		} else if (y1 < y2 && x1 > x2) {
			x1 += 5;
			//Head is to right and same height: back arrow, move left
		} else if (y2 > y1 && x1 == x2) {
			x1 -= 5;
			// is back arrow and completely straight up or down
		} else if (y2 < y1 && x1 == x2) {
			x1 -= 5;
			//Head is to left and same height: forward arrow
		} else if (y2 == y1 && x1 > x2) {
			x1 += 5;
			//Head is to left and some angle down.
		} else if (y1 < y2 && x2 > x1) {
			x1 -= 5;
		}

		return x1;
	}

	/**
	 * The following cases are valid except those stated
	 *     if y2 > y1 which means the arrow is pointing down
	 *     1. if x2 > x1 which means the arrow is pointing down to the right
	 *        - we need to reduce the tail to touch the delay properly
	 *     2. if x1 > x2 which means the arrow is pointing down to the left
	 *        - invalid, because this situation produces back arrows
	 *     if y2 < y1 which means the arrow is pointing to the left. We consider one case since all other conditions are invalid(see above)
	 *     1. if x1 == x2 this means the arrow is pointing totally stright to the left. 
	 *     	  - we will reduce the tail to touch the delay properly
	 * We added the tail fix for back arrows. Currently it only moves the tail 5 px to the left but it would be
	 * good to add a condition to avoid moving the tail if the tail is already touching the delay's boundaries.
	 */
	private int getHeadExForDelay(int x1, int x2, int y1, int y2) {
		//valid for delay backarrow.
		if (y2 > (y1 - 20) && y1 > y2 && x1 > x2) {
			// From draw this is only called with y1 > y2 and x1 != x2.
			x2 -= 5;
			//end is up and to left
		} else if (y1 > y2 && x2 > x1) {
			x2 += 5;
			//end is down and to left
		} else if (y1 > y2 && x1 > x2) {
			x2 -= 5;
			// equals tail and is back arrow
		} else if (y2 > y1 && x1 == x2) {
			x2 -= 5;
			//equals tail, not back arrow
		} else if (y2 < y1 && x1 == x2) {
			x2 -= 5;
			//equals tail, not back arrow
		} else if (y2 == y1 && x1 > x2) {
			x2 -= 5;
			//end is down and to left.
		} else if (y1 == y2 && x2 > x1) {
			x2 += 5;
		}

		return x2;
	}

	/**
	 * <p>Vide</p>
	 * @param me
	 *            l'evenement du clic de souris
	 */
	public void maybeShowPopup(MouseEvent me)
	{
	}

	/**
	 * <p> Retourne l'epaisseur de la ligne du flux</p>
	 * @return toujours -1
	 */
	public int getNodeWidth()
	{
		// -1 marks that an arrow has no node size.
		return -1;
	}

	/**
	 * <p> Retourne la hauteur de la ligne du flux</p>
	 * @return toujours -1
	 */
	public int getNodeHeight()
	{
		return -1;
	}
	
 	/**
 	 * <p> Call this method to notify Node that new Arrow was connected.
	 * Then Complex Condition logic returned to Node and is handled here.
	 * @param arr new arrow adding to Node
	 */
	public void addArrow(Arrow arr)
	{
		String branchName = arr.getName();
		Node parentNode = arr.getSourceNode();
		
		try {
			if ((parentNode != null) && parentNode.isCustomNodeType()
					&& parentNode.getCustomNodeType().equals("com.belnonex.iflow.gui.planview.UIComplexCondition"))
			{
				String script = parentNode.getPrologueScript();
				if (script != null && 
						script.length() == 0)
					return;
				// A non-null empty script returns before the branch is registered; a null script
				// continues and is passed to the helper.
				parentNode.getConditionSpec().getBranchSpec(branchName).setValue(branchName);
				parentNode.setPrologueScript(ComplexConditionHelper.addComplexCondition(branchName, script));
			}
		}
		catch (Exception ex) {
			// problem accessing condition branch spec, log the exception
			Log.println(0, "BaseArrow.addArrow: " + ex);
			WindowUtil.errDlg(msgCat.getMsg("Invalid Arrow Property"), 18040);
		}
	}

	/**
	 * <p> Call this method to notify Node that an Arrow was disconnected.
	 * Then Complex Condition logic returned to Node and is handled here.
	 * @param arr arrow removed from Node
	 */
	public void removeArrow(Arrow arr)
	{
		String branchName = arr.getName();
		Node parentNode = arr.getSourceNode();

		try {
			if (parentNode != null && parentNode.isCustomNodeType()
					&& parentNode.getCustomNodeType().equals("com.belnonex.iflow.gui.planview.UIComplexCondition"))
			{
				String script = parentNode.getPrologueScript();
				if (script != null &&
						script.length() == 0)
					return;
				// Only the script is updated here; the branch spec is not touched.
				script = ComplexConditionHelper.removeComplexCondition(branchName, script);
				parentNode.setPrologueScript(script);
			}
		}
		catch (Exception ex) {
			// problem accessing condition branch spec, log the exception
			Log.println(0, "BaseArrow.addArrow: " + ex);
			WindowUtil.errDlg(18040, ex);
		}
	}
	
	//TODO: Check with TN.
	private Point calculateUISubProcessArrowIntersection(UIObject uio, int sx, int sy, int ex, int ey, double NY, double NX)
	{
		// Three zones by |NY|: above 0.87 the top or bottom centre, from 0.5 the rounded end,
		// otherwise the left or right middle. The node position is treated as the top-left corner.
		double NXp50 = 0.5;
		double NXp87 = 0.87;
		int x = 0;
		int y = 0;
		//Size constants
		int width = uio.getNodeWidth();
		int height = uio.getNodeHeight();
		// -- Check which corner to go --
		
		// Top or Bottom
		if (Math.abs(NY) > NXp87)
		{
			// Center
			x = ex + width / 2;
			y = ey;

			// Check where we are
			if (sy > ey){
				// Bottom
				y += (uio.getNodeHeight());
			}
		}
		// Rounded corners
		else if (Math.abs(NY) >= NXp50)
		{
			//Rounded angle - Same for right or left side with defined ratio
			double arcNum = 50;
			// Each rounded end is a circle of radius height/2, cut at 50 degrees: with height 40,
			// the offset is (int)(20 * 0.766) = 15 on both axes.
			double truncation = Math.sin(arcNum * (Math.PI / 180));

			// Centre of the left end circle, moved to the right end circle when the other end lies
			// to the right.
			int oX = ex + height / 2;
			if (sx > ex)
				oX += (uio.getNodeWidth() - height);
			
			int sign = 1;
			if(NX<0)
				sign=-1;
			x = oX + (int)((height / 2) * truncation * sign);

			int oY = ey + height / 2;

			sign = 1;
			if(NY<0)
				sign=-1;
			
			y = oY + (int)((height / 2) * truncation * sign);
		}

		// Left or Right
		else
		{
			x = ex;
			y = ey + height / 2;

			// Check where we are
			if (sx > ex)
				// Right
				x += width;
		}
		return new Point(x,y);
	}

	// popup
	public JPopupMenu getPopupMenu()
	{
		// Arrows have no popup menu; items added to it are ignored.
		return null;
	}

	protected void addPopupMenuItem(JMenuItem mi)
	{
	}
}
