/*
 * Draws a workflow activity as a rectangle holding two editable text areas, one for the role and
 * one for the name, and routes mouse, key, focus and menu events either to the owning pane or to a
 * modal properties dialog. Width and height are computed once from the preferred text size and
 * stored in the static WIDTH1 and HEIGHT1, so every activity shares them. The constructor builds
 * the shape, registers listeners on itself and on both fields, lays out the two panes and attaches
 * a popup menu. Focus gain records the field texts, and focus loss writes only changed values to
 * the model Node. Whether the pane has a modelPI decides both which menu items are built and which
 * dialog a menu choice opens.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

//****************************************************************************
//* UIActivity
//****************************************************************************
public class UIActivity extends BaseActivity
{

  /**
   * Filled by makePopup during construction; maybeShowPopup shows it and getPopupMenu returns it.
   */
  protected JPopupMenu popupMenu;
  JMenuItem generalMenu;
  JMenuItem assigneeMenu;
  JMenuItem attributeMenu;
  JMenuItem formMenu;
  JMenuItem scriptMenu;
  JMenuItem timerMenu;
  JMenuItem statusMenu;
  JMenuItem actionSetsMenu;
  JMenuItem triggersMenuItem;
  /**
   * Created in the constructor before makePopup and the deferred field update, because both read
   * catalog text through it.
   */
  MessageCatalog msgCat;

  /**
   * Set from the fields in focusGained and compared in focusLost, so the model setters run only
   * when the text really changed.
   */
  protected String oldName = null;
  protected String oldRole = null;

  /**
   * Replaced by computePreferredSize with WIDTH1 - 10; the value 50 is only the starting point.
   */
  private static int FIELD_WIDTH = 50;
  private static int FIELD_HEIGHT = 20;  // full height

  private final static int vGap = 3;
  private final static int hGap = 5;

  /**
   * Makes computePreferredSize run once per class load, so the first caller fixes the shared
   * sizes.
   */
  private static boolean bComputePreferredSizeCalled = false;

  /**
   * Works before any instance exists, because it computes the shared size first.
   */
  public static int getStdWidth ()
  {
    computePreferredSize();
    return WIDTH1;
  }

  public static int getStdHeight ()
  {
    computePreferredSize();
    return HEIGHT1;
  }

  public void destruct()
  {
    if ( roleNameField != null ) remove(roleNameField);
    if ( nameField != null ) remove(nameField);
  }

  /**
   * Builds a separate activity on the same pane; only this node's position is copied, not its
   * name, role or model object.
   */
  UIObject getDummy()
  {
    UIObject dup = new UIActivity(new Point(100, 100), gPane);
    dup.setPosition(new Point(pos.x, pos.y));
    return dup;
  }

  /**
   * pos is the node's centre, so the top-left corner is half the size away: pos (200,150) with
   * WIDTH1 100 and HEIGHT1 60 gives (150,120), using integer division.
   */
  public void setLocation()
  {
    Point topleft =
            new Point(pos.x - WIDTH1/2,
                      pos.y - HEIGHT1/2);
    setLocation(topleft.x, topleft.y);
  }

  public void paintComponent(Graphics gg)
  {
    super.paintComponent(gg);
    Graphics2D g2 = (Graphics2D)gg;

    float linewidth = 1;
    Point topleft = new Point(pos.x - WIDTH1/2,
                              pos.y - HEIGHT1/2);
    shape.paint(g2, topleft, color, linewidth, selected);
  }

  /**
   * Both fields get a brighter shade of the node colour; they must already exist, because nothing
   * here checks for null.
   */
  public void setObjColor(int index)
  {
    super.setObjColor(index);
    Color colAct = color.brighter();
    roleNameField.setBackground(colAct);
    nameField.setBackground(colAct);
  }

  public void focusGained(FocusEvent e)
  {
    Log.println(2,"UIActivity.focusGained: "+e.getSource());

    // A selection event fires only when the selection changes, so moving focus between this node's
    // two fields does not fire it again.
    if ((((GVPane)gPane).selObj) != this)
    {
      gPane.setSelObj(this);
      gPane.twfagp.fireSelectionEvent();
    }

    oldRole = roleNameField.getText();
    oldName = nameField.getText();
  }


  public void focusLost(FocusEvent e)
  {
    Log.println(2,"UIActivity.focusLost: "+e.getSource());
    try
    {
      // Because both fields report to this one listener, the event source decides which model
      // property to update.
      if( e.getSource() == roleNameField )
      {
        roleName = roleNameField.getText();
        if (!roleName.equals(oldRole))
        {
          ((Node) modelObject).setRole(roleName);
        }
      }

      if( e.getSource() == nameField )
      {
        objectName = nameField.getText();
        if (!objectName.equals(oldName))
        {
          // An emptied name is replaced in both the model and the field by the catalog's default
          // activity name, so this path never saves an empty name.
          if (objectName.length() == 0)
          {
            ((Node) modelObject).setName(msgCat.getMsg ("ActivityName"));
            nameField.setText(msgCat.getMsg("ActivityName"));
          }
          else
          {
            ((Node) modelObject).setName(objectName);
          }
        }
      }
    }
    catch( ModelException ex )
    {
      // A rejected setter is logged and reported in an error dialog; the field keeps the text the
      // user typed.
      Log.println(0,"UIActivity.focusLost: "+ex);
      WindowUtil.errDlg(18212, ex);
    }
  }

  public void mouseDragged( MouseEvent e )
  {
   // A drag moves the node only in pointer mode, or while an arrow is the selected object.
   if (((GVPane)gPane).isUsingPointer() ||
       ((GVPane)gPane).selObj instanceof BaseArrow)
   {
    gPane.mouseDragThis(e);
   }
  }  // mouseDragged

  public void mouseEntered(MouseEvent e)
  {
    // The cursor under the node depends on arrow mode: the default cursor normally, the add-node
    // cursor while arrows are being added.
    if ((e.getSource() == this) && (!((GVPane)gPane).isAddingArrows()))
    {
      oldCursor = gPane.getCursor();
      gPane.setCursor(GVPane.defaultCursor);
    }
    else if ((e.getSource() == this) && (((GVPane)gPane).isAddingArrows()))
    {
      oldCursor = gPane.getCursor();
      gPane.setCursor(GVPane.addNodeCursor);
    }
  }

  public void mouseExited(MouseEvent e)
  {
    // The saved cursor comes back only outside arrow mode, so the add-node cursor stays after the
    // pointer leaves during arrow drawing.
    if ((e.getSource() == this) && (!((GVPane)gPane).isAddingArrows()))
    {
      gPane.setCursor(oldCursor);
    }
  }



  public void mousePressed( MouseEvent e)
  {
    Log.println(2,"UIActivity.mousePressed()");

    if (((GVPane)gPane).getZoomFactorX() != 1 &&
        (!((GVPane)gPane).isOnUIObject(this, e)) )
    {
      //when zoomed in, only respond to mouse events on an object
      gPane.repaint();
      return;
    }
	// The popup check runs before selection handling, so a popup-trigger press also selects the
	// node.
	maybeShowPopup(e);

    // A press inside a text area selects this node and fires the selection event through the base
    // applet. Any other press gives the component focus and passes the event to the pane.
    if( e.getSource() == nameField || e.getSource() == roleNameField )
    {
      gPane.setSelObj(this);
      gPane.getBaseApplet().fireSelectionEvent();
      handleDoubleClicks2((JTextArea)e.getSource(), e);
    }
    else
    {
      requestFocus();
      gPane.mouseDownThis(e);

      return;
    }
  }

  /**
   * Constructs a new instance of <CODE>UIActivity</CODE>.
   */
  public UIActivity(Point pos, GraphicalPane pane, String name)
  {
    // Only the base-class setup runs here; the shape, listeners, layout and menu that the
    // two-argument constructor adds are not created.
    super(pos, pane);
  }  //

  /**
   * Constructs a new instance of <CODE>UIActivity</CODE>.
   */
  public UIActivity(final Point pos, final GraphicalPane pane)
  {
    super(pos, pane);

    // Must run before the rectangle and setSize below, because both read WIDTH1 and HEIGHT1.
    computePreferredSize();

    GRectangle rect = new GRectangle(pos);
    // The rectangle is one pixel smaller than the component in each direction.
    rect.setSize(WIDTH1-1, HEIGHT1-1);
    shape = rect;

    msgCat = new MessageCatalog ("com.belnonex.iflow.common.locale.DevMgrStrings");

    this.addMouseListener(this);
    this.addMouseMotionListener(this);

    this.addKeyListener(new KeyAdapter()
                        {
                          public void keyPressed(KeyEvent evt)
                          {
                            // Key presses on the node body reach the pane only when the pane is a
                            // GVPane.
                            if( UIActivity.this.gPane instanceof GVPane)
                              ((GVPane)UIActivity.this.gPane).keyPressed(evt);
                          }
                        });

    try
    {
      // The field texts are set later on the event thread, so values of roleName and objectName
      // assigned after this constructor returns are picked up. Both values are used as catalog
      // keys. The catch only covers a failure while queueing the task.
      SwingUtilities.invokeLater( new Runnable()
                                  {
                                    public void run()
                                    {

                                      roleNameField.setText(msgCat.getMsg(roleName));
                                      nameField.setText(msgCat.getMsg(objectName));
                                    }
                                  });
    }
    catch( Exception e )
    {
      Log.println( 0,"UIActivity.<constructor>: "+e);
      WindowUtil.errDlg(18057, e);
    }
    // Each field reports its own focus, mouse and key events to this object, which is why the
    // handlers check e.getSource().
    roleNameField.addFocusListener(this);
    roleNameField.addMouseListener(this);
    roleNameField.addKeyListener(this);

    nameField.addFocusListener(this);
    nameField.addMouseListener(this);
nameField.addKeyListener(this);

setSize( WIDTH1, HEIGHT1 );

// Each pane is 1.5 × FIELD_HEIGHT tall. With FIELD_HEIGHT 20 the role pane spans y 4 to 34 and the
// name pane starts at 2·20 − 6 = 34, so they touch without overlapping.
rolePane.setBounds( 5, 4, FIELD_WIDTH, FIELD_HEIGHT + FIELD_HEIGHT/2 );
namePane.setBounds( 5, 2*FIELD_HEIGHT - 6, FIELD_WIDTH, FIELD_HEIGHT + FIELD_HEIGHT/2 );

add(rolePane);
add(namePane);

add( makePopup() );
}

private JPopupMenu makePopup()
{
popupMenu = new JPopupMenu();
// An instance view (modelPI set) and a definition view read different tab lists. An item is added
// only if its label occurs as a substring of that list, always in the fixed order below;
// "General,Forms" yields just two items. Only the instance list can add Timer Status, and the two
// lists place Forms and Script in a different order.
if (gPane.modelPI != null) {
String types = UIConfigMgr.getActivityInstancePropertiesTabs();
if (types.indexOf("General") != -1 )
{
generalMenu = new JMenuItem(msgCat.getMsg("General"));
addPopupMenuItem ( generalMenu );
}
if (types.indexOf("Assignee") != -1 )
{
assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
addPopupMenuItem ( assigneeMenu );
}
if (types.indexOf("User-defined Attributes") != -1 )
{
attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
addPopupMenuItem ( attributeMenu );
}
if (types.indexOf("Forms") != -1 )
{
formMenu = new JMenuItem(msgCat.getMsg("Forms"));
addPopupMenuItem ( formMenu );
}
if (types.indexOf("Script") != -1 )
{
scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
addPopupMenuItem ( scriptMenu );
}
if (types.indexOf("Due Date") != -1 )
{
JMenuItem mnuItem = new JMenuItem(msgCat.getMsg("Due Date"));
addPopupMenuItem ( mnuItem );
}
if (types.indexOf("Timers") != -1 )
{
timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
addPopupMenuItem ( timerMenu );
}
if (types.indexOf("Timer Status") != -1 )
{
statusMenu = new JMenuItem(msgCat.getMsg("Timer Status"));
addPopupMenuItem ( statusMenu );
}
if (types.indexOf("Action Set") != -1 )
{
actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
addPopupMenuItem ( actionSetsMenu );
}
if (types.indexOf("Triggers") != -1 )
{
triggersMenuItem = new JMenuItem(msgCat.getMsg("Triggers"));
addPopupMenuItem ( triggersMenuItem );
}
} else {
String types = UIConfigMgr.getActivityNodePropertiesTabs();
if (types.indexOf("General") != -1 )
{
generalMenu = new JMenuItem(msgCat.getMsg("General"));
addPopupMenuItem ( generalMenu );
}
if (types.indexOf("Assignee") != -1 )
{
assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
addPopupMenuItem ( assigneeMenu );
}
if (types.indexOf("User-defined Attributes") != -1 )
{
attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
addPopupMenuItem ( attributeMenu );
}
if (types.indexOf("Script") != -1 )
{
scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
addPopupMenuItem ( scriptMenu );
}
if (types.indexOf("Forms") != -1 )
{
formMenu = new JMenuItem(msgCat.getMsg("Forms"));
addPopupMenuItem ( formMenu );
}
if (types.indexOf("Due Date") != -1 )
{
JMenuItem mnuItem = new JMenuItem(msgCat.getMsg("Due Date"));
addPopupMenuItem ( mnuItem );
}
if (types.indexOf("Timers") != -1 )
{
timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
addPopupMenuItem ( timerMenu );
}
if (types.indexOf("Action Set") != -1 )
{
actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
addPopupMenuItem ( actionSetsMenu );
}
if (types.indexOf("Triggers") != -1 )
{
triggersMenuItem = new JMenuItem(msgCat.getMsg("Triggers"));
addPopupMenuItem ( triggersMenuItem );
}
}

return popupMenu;
}


public void mouseReleased(MouseEvent e)
{
// Some platforms treat the press as the popup trigger and others the release, so both mousePressed
// and mouseReleased check for it.
maybeShowPopup(e);
gPane.mouseUpThis(e);
}

public void maybeShowPopup(MouseEvent e)
{
if (e.isPopupTrigger()) {
if(((GVPane)gPane).isPopupEnabled()) {
popupMenu.show(e.getComponent(), e.getX(), e.getY());
((GVPane)gPane).savePopupVisible(popupMenu);
}
// The menu is asked for focus on every popup trigger, even when the pane has popups disabled.
popupMenu.requestFocus();
}
}


public void actionPerformed(ActionEvent e)
{
// Every branch ends up passing the clicked item's own text, because each comparison is against
// that same catalog string; the text therefore doubles as the dialog's tab name.
JMenuItem mnuItem = (JMenuItem)e.getSource();
String mnuName = mnuItem.getText();
if (mnuName.equals(msgCat.getMsg("Timer Status")))
{
invokeDlg ( msgCat.getMsg("Timer Status") );
}
else if (mnuName.equals(msgCat.getMsg("Script")))
{
invokeDlg ( msgCat.getMsg("Script") );
}
else
{
invokeDlg ( mnuName );
}
}

/**
* Shows the properties dialog on the General tab
*/
public void invokePropertiesDialog()
{
invokeDlg ( msgCat.getMsg("General") );
}

public void invokeDlg( String type )
{
// Prefers the studio frame and falls back to this component's enclosing frame. Any exception,
// including a failed cast of modelObject, is logged and shown under the Activity Properties title.
try {
Frame f = WindowUtil.getStudioFrame();
if (f == null) {
f = WindowUtil.getFrame( this );
}
// A definition view edits a Node and an instance view edits a NodeInstance; show() blocks until
// the modal dialog closes.
if (gPane.modelPI == null) {
ActivityPropertiesDlg dlg = new ActivityPropertiesDlg (f,
(Node)modelObject, gPane.getParentApplet(), type);
WindowUtil.center( dlg );
dlg.setModal( true );
dlg.show();
} else {
ActivityInstancePropertiesDlg dlg = new ActivityInstancePropertiesDlg (f,
(NodeInstance)modelObject, gPane.getParentApplet(), type);
WindowUtil.center( dlg );
dlg.setModal( true );
dlg.show();
}
}
catch (Exception e) {
Log.println( 0, "UIActivity.invokeDlg: " + e );
WindowUtil.errDlg(msgCat.getMsg("Activity Properties"), e);
}
}


public void keyTyped(KeyEvent e)
{
if (e.getSource() == nameField || e.getSource() == roleNameField)
{
// Both text areas go through limitText2 on each typed key.
limitText2( (JTextArea)e.getSource(), e );
}
}

public void keyReleased(KeyEvent e)
{
}

void setFieldsEnabled(boolean b){
nameField.setEnabled(b);
roleNameField.setEnabled(b);
revalidate();
repaint();
}

void draw( Graphics g, boolean underMouse )
{
  Graphics2D g2 = (Graphics2D)g;
  if ( !underMouse )
  {
    // The drag outline is drawn at pos only when the node is not under the mouse.
    shape.dragging( g2, pos );
  }
}  // draw


/**
 * Example: a preferred text size of 80×16 gives w = 100 and h = 16·2 + 3 + 1 = 36. The shared
 * sizes only ever grow to these values. FIELD_WIDTH ends as WIDTH1 − 10, which with the panes
 * placed at x = 5 leaves 5 px on each side.
 */
private static void computePreferredSize()
{
  if (bComputePreferredSizeCalled)
  {
    return;
  }
  bComputePreferredSizeCalled = true;

  Dimension dim =  DrawInfo.getPreferredTextSize();

  int w = dim.width + 20;
  int h = dim.height * 2 + vGap + 1;

  WIDTH1 = Math.max(WIDTH1, w);
  HEIGHT1 = Math.max(HEIGHT1, h);

  FIELD_WIDTH = Math.max(FIELD_WIDTH, dim.width);
  FIELD_WIDTH = WIDTH1 - 10;

  FIELD_HEIGHT = Math.max(FIELD_HEIGHT, dim.height);
}

public int getNodeWidth() {
  return WIDTH1;
}

/** Return the height of the node */
public int getNodeHeight() {
  return HEIGHT1;
}

public JPopupMenu getPopupMenu() {
  return popupMenu;
}

protected void addPopupMenuItem ( JMenuItem mnuItm )
{
  // Registering this node as the listener sends every item's click to actionPerformed.
  popupMenu.add ( mnuItm );
  mnuItm.addActionListener ( this );
}

} // class UIActivity
