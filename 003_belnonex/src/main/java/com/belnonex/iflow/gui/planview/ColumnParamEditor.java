package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Modal dialog for picking one column name from the event browser. The name is returned, quoted,
 * as a single parameter through getParameters.
 */
public class ColumnParamEditor extends com.belnonex.iflow.gui.planview.JSFuncEditorIntf implements java.awt.event.ActionListener, WindowListener {
    private ExprBuilderDataStore dataStore = null;
    private JSFunction func = null;
    private Frame parentFrame = null;
    private Vector params = new Vector();//	store parameter from editor.
    private Locale locale;

    private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

    private static final String FONT_NAME_DIALOG ="Dialog";	// font for label

    boolean fComponentsAdjusted = false;
    JLabel JLabelTitle = new javax.swing.JLabel();
    JLabel JLabelColumn = new javax.swing.JLabel();
    JComboBox JComboBoxColumns = new javax.swing.JComboBox();
    JButton JButtonOK = new javax.swing.JButton();
    JButton JButtonCancel = new javax.swing.JButton();

    public ColumnParamEditor() {
        super();
    }
    /**
     * Invoked when a window is closing.
     */
    public void windowClosing(WindowEvent e) {
        try{
            Log.println(2, "ColumnParamEditor: windowClosing(WindowEvent e)");
            setVisible(false);
        }catch(Exception exp){
            Log.println(0, exp);
        }
    }
    /**
     * Invoked the first time a window is made visible.
     */
    public void windowOpened(WindowEvent e) {
    }
    /**
     * Invoked when a window has been closed as the result
     * of calling dispose on the window.
     */
    public void windowClosed(WindowEvent e) {
    }
    /**
     * Sent when a window is minimized.  Not all window
     * managers support the minimize operation.
     */
    public void windowIconified(WindowEvent e) {
    }
    /**
     * Sent when a window is restored to normal size,
     * from a minimized state.  Not all window managers
     * support the minimize/restore operation.
     */
    public void windowDeiconified(WindowEvent e) {
    }
    /**
     * Sent when the window becomes active.
     */
    public void windowActivated(WindowEvent e) {
    }
    /**
     * Sent when the window loses input focus.
     */
    public void windowDeactivated(WindowEvent e) {
    }
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        String tmp = "";
        Log.println(2,"ColumnParamEditor: actionPerformed(ActionEvent e)");

        // With no selection the quote search throws, error 21301 is shown and no parameter is
        // added. The dialog closes either way.
        if (command.equals("OK")) {
            try {
                String columnName = (String) JComboBoxColumns.getSelectedItem();//try get selected item from combo box
                java.lang.String tmpStrBeforePart;
                java.lang.String finalStr = null;

                // find first occurance of "\""
                int idx = 0, idxStart = 0;
                java.lang.String tmpStr2 = "";
                // Every double quote gets a backslash so the name can sit inside a quoted string.
                // For example, a"b becomes a\"b and is stored as "a\"b". Backslashes already in
                // the name are left as they are.
                idxStart = columnName.indexOf("\"");

                // now, keep searching for "\""s and replacing them with "\\\"".
                while ( idxStart >= 0 ) {
                    idx = idxStart;

                    // get part before the found string
                    tmpStrBeforePart = (idx > 0) ? columnName.substring(0, idx) : "";

                    tmpStr2 = tmpStr2 + tmpStrBeforePart;

                    // add replacement string
                    tmpStr2 = tmpStr2 + "\\" + "\"";

                    // check if we are now at the end
                    if ((idx + 1) < columnName.length()) {
                        // no, so set up to get next occurance
                        columnName = columnName.substring(idx + 1);
                    } else {
                        // yes - so stoppit
                        columnName = "";
                    }

                    // find next occurance of "\""
                    idx = 0;
                    idxStart = columnName.indexOf("\"");
                }//end of while

                // add any remaining string
                finalStr = tmpStr2 + columnName;
                params.addElement("\"" + finalStr + "\"");
                Log.println(2,"ColumnParamEditor: actionPerformed - column is " + finalStr);
            } catch( Exception exp )  {
                Log.println(0, exp);
                WindowUtil.errDlg(21301,exp);
                exp.printStackTrace();
            }
            setVisible(false);
            dispose();
        }else if(command.equals("Cancel")){
            setVisible(false);
            dispose();
        }
    }
    public Vector getParameters(){
        return params;
    }
    public void setFrame(Frame aFrame) {
        parentFrame = aFrame;
    }

    public void setFunction(JSFunction JSfunc) {
        func = JSfunc;
    }

    public void setDataStore(ExprBuilderDataStore ds) {
        dataStore = ds;
    }

    /**
     * setFrame, setFunction and setDataStore must come first. With no function set, the title is
     * never filled and error 21302 is shown.
     */
    public void initialize() {
        Log.println(2,"ColumnParamEditor: initialize()");
        try {
            buildUI(parentFrame);
            // add event browser names to field drop-down
            if (dataStore != null && dataStore.getEventBrowser() != null) {
                String[] colNames = dataStore.getEventBrowser().getElementNames();
                if (colNames != null) {
                    for (int i=0; i<colNames.length; i++) {
                        JComboBoxColumns.addItem(colNames[i]);
                    }
                }
            }

            JButtonOK.addActionListener(this);
            JButtonCancel.addActionListener(this);

            JLabelTitle.setText(msgCat.getMsg("Parameter for ") + func.getName() + " " + msgCat.getMsg("function"));

        } catch( Exception e )  {
            Log.println(0, e);
            WindowUtil.errDlg(21302,e);
            e.printStackTrace();
        }
    }

    private void buildUI(Frame parentFrame) {
        setTitle(msgCat.getMsg("i-Flow Column JSFunction Editor"));
        setModal(true);
        // With a null layout, components sit at the absolute bounds below. addNotify later shifts
        // them by the window insets.
        getContentPane().setLayout(null);
        setSize(488,309);
        setVisible(false);
        JLabelTitle.setHorizontalTextPosition(0);//SwingConstants.CENTER
        JLabelTitle.setHorizontalAlignment(0);//SwingConstants.CENTER
        getContentPane().add(JLabelTitle);
        JLabelTitle.setForeground(Color.black);
        JLabelTitle.setFont(new Font(FONT_NAME_DIALOG, Font.PLAIN, 16));
        JLabelTitle.setBounds(66,5,353,17);
        JLabelColumn.setText(msgCat.getMsg("Column Name"));
        getContentPane().add(JLabelColumn);
        JLabelColumn.setForeground(Color.black);
        JLabelColumn.setFont(new Font(FONT_NAME_DIALOG, Font.PLAIN, 12));
        JLabelColumn.setBounds(46,84,82,17);

        getContentPane().add(JComboBoxColumns);
        JComboBoxColumns.setBackground(Color.white);
        JComboBoxColumns.setFont(new Font(FONT_NAME_DIALOG, Font.PLAIN, 12));
        JComboBoxColumns.setBounds(150,82,200,22);
        JButtonOK.setText(msgCat.getMsg("button.ok.text"));//use message catalog
        JButtonOK.setActionCommand("OK");
        getContentPane().add(JButtonOK);
        JButtonOK.setFont(new Font(FONT_NAME_DIALOG, Font.PLAIN, 12));
        JButtonOK.setBounds(130,168,80,31);
        JButtonCancel.setText(msgCat.getMsg("button.cancel.text"));//use message catalog
        JButtonCancel.setActionCommand("Cancel");
        getContentPane().add(JButtonCancel);
        JButtonCancel.setFont(new Font(FONT_NAME_DIALOG, Font.PLAIN, 12));
        JButtonCancel.setBounds(236,168,80,31);
    }
    public void setVisible(boolean b) {
        if ( b ) {
            // Centres on the parent each time the dialog is shown. For example, a parent of
            // 800x600 at 0,0 and a 488x309 dialog give location 156,145.
            Rectangle r = getParent().getBounds();
            Dimension d = getSize();
            setLocation(r.x + ((r.width - d.width) / 2), r.y + ((r.height - d.height) / 2));
        }
        super.setVisible(b);
    }
    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        super.addNotify();

        // The flag keeps the inset adjustment to one pass, even if addNotify runs again.
        if ( fComponentsAdjusted ) {
            return;
        }

        // Adjust components according to the insets
        Insets insets = getInsets();
        // Grows the window by the insets so the content area keeps its designed size, then moves
        // each component right and down by the left and top insets.
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
        Component components[] = getContentPane().getComponents();
        for ( int i = 0; i < components.length; i++ ) {
            Point p = components[i].getLocation();
            p.translate(insets.left, insets.top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    public void setEditorLocale(Locale locale_){
        locale = locale_;
    }
}
