/*
 * Draws a workflow custom node as an icon with an editable two-line name label beneath it, and
 * opens dialogs supplied by subclasses from a popup menu. The constructor sizes the node from the
 * type's default image, builds the popup with a General entry and calls setVisible, which creates
 * the label once. paintComponent places the label under the icon on each paint. A menu choice goes
 * through actionPerformed to invokeDlg, which asks createDialog for a dialog, shows it, then
 * copies the model Node's name back into the label.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public abstract class BaseCustomNode extends UIObject {
    private JPopupMenu popupMenu;
    private JMenuItem generalMenu;
    private ImageIcon myIcon;
    private CustomNodeType myType;
    private JTextPane descText;
    /**
     * Looked up on the first getDummy call and cached, so the reflective lookup runs once per
     * node.
     */
    private Constructor subClassConstructor;

    protected BaseCustomNode(
        java.awt.Point point,
        GraphicalPane graphicalPane,
        CustomNodeType nodeType) {
        super(point,graphicalPane);
        myType = nodeType;
        myIcon = new ImageIcon(nodeType.getDefaultImage());
        // The area takes the icon's pixel size, so the hit area agrees with getNodeWidth and
        // getNodeHeight.
        area = new java.awt.Rectangle(pos.x,pos.y,myIcon.getIconWidth(),myIcon.getIconHeight());
        popupMenu = new JPopupMenu();
        generalMenu = new JMenuItem(msgCat.getMsg("General"));
        generalMenu.setActionCommand("General");
        addPopupMenuItem(generalMenu);
        add(popupMenu);
        shape=new GImageContainer(pos, myIcon, graphicalPane);
        // Called last because setVisible builds the label from myType and myIcon, which must
        // already be set.
        setVisible(true);
    }
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        ((GImageContainer)shape).setVisible(visible);
        // The label is built only on the first call; later calls just toggle its visibility.
        if(descText==null) {
            java.awt.Font font = new java.awt.Font(myType.getFontName(),myType.getFontStyle(),myType.getFontSize());
            descText = new JTextPane();
            descText.setEditable(true);
            descText.addFocusListener(new FocusListener(){
                // Edits reach the model only when the label loses focus; a ModelException from
                // setName is shown in an error dialog and the label keeps the rejected text.
                public void focusLost(FocusEvent e){
                    String text = descText.getText();
                    try{
                        ((Node)modelObject).setName(text);
                    }catch(ModelException ex){
                        WindowUtil.errDlg(18212,ex);
                    }
                }
                public void focusGained(FocusEvent e){
                }
            });
            String text=null;
            if(modelObject!=null){
                text = ((Node)modelObject).getName();
            }
            // Falls back to objectName when there is no model object or its name is null or empty.
            if((text==null)||(text.length()==0)){
                text = objectName;
            }
            descText.setText(text);
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            descText.getStyledDocument();
            StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_CENTER);
            StyleConstants.setFontFamily(attributes,myType.getFontName());
            StyleConstants.setFontSize(attributes,myType.getFontSize());
            descText.setParagraphAttributes(attributes, true);
            byte rows = 2;
            // The label is twice the icon width plus 5 and two font lines high; e.g. a 32-pixel
            // icon gives a 69-pixel-wide label.
            int width = myIcon.getIconWidth()*2+5;
            int height = descText.getFontMetrics(font).getHeight()*rows;
            descText.setSize(width,height);
        }
        descText.setVisible(visible);
    }

    protected void addPopupMenuItem(JMenuItem item){
        popupMenu.add(item);
        item.addActionListener(this);
    }
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        // Shifting left by half the icon width roughly centres the label under the icon, e.g. 16
        // px left for a 32-px icon, and 2 px below it.
        descText.setLocation(getArea().x-myIcon.getIconWidth()/2,getArea().y + myIcon.getIconHeight()+2);
        gPane.add(descText);
        shape.paint(g2d,pos,color,gPane.zoomRatio,selected);
    }
    public void actionPerformed(ActionEvent event){
        JMenuItem item = (JMenuItem) event.getSource();
        String menuString = item.getActionCommand();
        invokeDlg(menuString);
    }
    /**
     * Prefers the studio frame, otherwise the outermost enclosing Frame; a Frame that getFrame had
     * to create is kept in tempFrame and disposed on every exit.
     */
    private void invokeDlg(String menuStr){
        Frame pFrame = WindowUtil.getStudioFrame();
        Frame tempFrame = null;
        if(pFrame==null){
            pFrame = getFrame(this);
            if(!SwingUtilities.isDescendingFrom(this,pFrame)){
                tempFrame = pFrame;
            }
        }
        JDialog dlg = createDialog(pFrame,gPane.getParentApplet(),menuStr);
        // Retries with the frame from WindowUtil.getFrame when the first owner yields no dialog;
        // if both return null nothing is shown.
        if(dlg==null){
            dlg = createDialog(WindowUtil.getFrame(this),gPane.getParentApplet(),menuStr);
        }
        if(dlg==null){
            if(tempFrame!=null){
                tempFrame.dispose();
            }
            return;
        }
        WindowUtil.center(dlg);
        dlg.show();
        repaint();
        dlg.dispose();
        if(tempFrame!=null){
            tempFrame.dispose();
        }
        // After the dialog closes, the label is reloaded from the model to pick up any rename made
        // in the dialog; this needs modelObject to be set.
        setModelNodeName(((Node)modelObject).getName());
    }
    /**
     * Both overloads return null here; subclasses override them to supply a dialog for each menu
     * action command, such as General.
     */
    protected JDialog createDialog(Frame pFrame,WFApp app,String str){return null;}
    protected JDialog createDialog(JFrame pFrame,WFApp app,String str){return null;}
    /**
     * Walks the whole parent chain, so the last Frame found, the outermost, wins; with none, a new
     * unowned Frame is returned.
     */
    private Frame getFrame(Component c){
        Frame f=null;
        while((c=c.getParent())!=null){
            if(c instanceof Frame){
                f = (Frame)c;
            }
        }
        if(f==null){
            f = new Frame();
        }
        return f;
    }
    /**
     * Builds a hidden copy of this node at the same position by reflection, so each subclass needs
     * a public (Point, GraphicalPane, CustomNodeType) constructor; any failure shows an error
     * dialog and returns null.
     */
    UIObject getDummy(){
        try{
            if(subClassConstructor==null){
                Class[] params = new Class[3];
                params[0] = java.awt.Point.class;
                params[1] = GraphicalPane.class;
                params[2] = CustomNodeType.class;
                subClassConstructor = this.getClass().getConstructor(params);
            }
            Object[] values = new Object[3];
            values[0] = new java.awt.Point(pos.x,pos.y);
            values[1] = gPane;
            values[2] = myType;
            UIObject obj = (UIObject)subClassConstructor.newInstance(values);
            obj.setVisible(false);
            return obj;
        }catch(Exception ex){
            WindowUtil.errDlg(19021,ex);
            ex.printStackTrace();
        }
        return null;
    }
    public void maybeShowPopup(MouseEvent e){
        // Shows the popup only when the pane, which must be a GVPane, allows it, then records it
        // as the visible popup.
        if(((GVPane)gPane).isPopupEnabled()){
            popupMenu.show(e.getComponent(),e.getX(),e.getY());
            ((GVPane)gPane).savePopupVisible(popupMenu);
        }
    }
    public int getNodeWidth(){
        return myIcon.getIconWidth();
    }
    public int getNodeHeight(){
        return myIcon.getIconHeight();
    }
    protected CustomNodeType getCustomNodeType(){
        return myType;
    }
    protected Node getModelNode(){
        return (Node)modelObject;
    }
    void setModelObject(Object modelObj){
        super.setModelObject(modelObj);
        if(modelObject!=null){
            String str = ((Node)modelObject).getName();
            // A null or empty model name leaves the current label text unchanged.
            if(str!=null&&str.length()>0){
                descText.setText(str);
            }
        }
    }
    void setModelNodeName(String name){
        // Sets both objectName and the label, unlike setModelObject, which changes only the label.
        objectName = name;
        descText.setText(name);
    }
    public void removeCutomNode(){
        gPane.remove(descText);
        ((GImageContainer)shape).setVisible(false);
    }
    public javax.swing.JPopupMenu getPopupMenu(){
        return popupMenu;
    }
    /**
     * Uses the same owner fallback as invokeDlg but returns the dialog, possibly null, for the
     * caller to show; updateModelNodeNameFromStudio then refreshes the label.
     */
    public JDialog getDialogFromStudio(Frame pFrame,String menuStr){
        JDialog dlg = createDialog(pFrame,gPane.getParentApplet(),menuStr);
        if(dlg==null){
            dlg = createDialog(WindowUtil.getFrame(this),gPane.getParentApplet(),menuStr);
        }
        return dlg;
    }
    public void updateModelNodeNameFromStudio(){
        setModelNodeName(((Node)modelObject).getName());
    }
}
