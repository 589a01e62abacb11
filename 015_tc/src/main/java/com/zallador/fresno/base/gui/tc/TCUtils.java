package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.gui.tc.event.TCCancelListener;
import com.zallador.fresno.base.util.LocalizableString;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Tool component utilities.
 *
 */
public final class TCUtils
{
    /**
     * Resource bundle name of the tool component strings.
     */
    public static final String TC_PROPERTIES_FILE_NAME = "com.zallador.fresno.base.gui.tc.resources.tc";

    /**
     * <P>  Centers the specified component on the screen.
     *
     * @param component Component to center.
     */
    public static void centerOnScreen(Component component)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension componentSize = component.getSize();
        component.setLocation((screenSize.width - componentSize.width) / 2,
                              (screenSize.height - componentSize.height) / 2);
    }

    /**
     * Returns an image icon from an image path.
     *
     * @param imagePath Path of the image.
     *
     * @return ImageIcon if image path not null, nulls otherwise.
     *
     * @throws IllegalArgumentException If the imagePath is not correct.
     *
     */
    public static ImageIcon getImageIcon(String imagePath)
    {
        URL imageIconURL = getResourceURL(imagePath);

        if (imageIconURL != null)
        {
            return new ImageIcon(imageIconURL);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns an image icon from an image path.
     *
     * @param imagePath Path of the image.
     * @param cl Class loader to use; the system class loader if null.
     *
     * @return ImageIcon if image path not null, nulls otherwise.
     *
     * @throws IllegalArgumentException If the imagePath is not correct.
     *
     */
    public static ImageIcon getImageIcon(String imagePath, ClassLoader cl)
    {
        URL imageIconURL = getResourceURL(imagePath, cl);

        if (imageIconURL != null)
        {
            return new ImageIcon(imageIconURL);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the URL form of the specified resource.
     *
     * @param resourcePath Resource path.
     *
     * @return URL for the resource, or null if not possible.
     *
     * @throws IllegalArgumentException
     */
    public static URL getResourceURL(String resourcePath)
    {
        return getResourceURL(resourcePath, null);
    }

    /**
     * Returns the URL form of the specified resource.
     *
     * @param resourcePath Resource path.
     * @param cl Class loader to use; the system class loader if null.
     *
     * @return URL for the resource, or null if not possible.
     *
     * @throws IllegalArgumentException
     */
    public static URL getResourceURL(String resourcePath, ClassLoader cl)
    {
        URL url = null;

        if (resourcePath == null)
        {
            throw new IllegalArgumentException(
                    new LocalizableString("TCApp.TCUtil.TheImagePathIsNull.IllegalArgumentException", TC_PROPERTIES_FILE_NAME)
                            .getLocalizedString());
        }
        if (cl == null)
        {
            return ClassLoader.getSystemResource(resourcePath);
        }
        return cl.getResource(resourcePath);
    }

    /**
     * Add an object in the specified GridBagLayout container cont at the given
     * grid location (x, y) and having width and height of w x h.
     * @param cont Container to add into.
     * @param arg Object to add.
     * @param weightx Weight of x dimension.
     * @param x Location in x axis.
     * @param y Location in y axis.
     * @param w Widht in grid count.i
     * @param h Height in grid count.
     * @param weighty Weight of y dimension.
     */
    public static void makeTableContainer(Container cont,
                                          Object arg,
                                          int x, int y,
                                          int w, int h,
                                          double weightx,
                                          double weighty)
    {
        makeTableContainer(cont, arg, x, y, w, h, weightx, weighty, new Insets(5, 10, 5, 10));
    }

    /**
     * Add an object in the specified GridBagLayout container cont at the given
     * grid location (x, y) and having width and height of w x h.
     * @param cont Container to add into.
     * @param arg Object to add.
     * @param weightx Weight of x dimension.
     * @param x Location in x axis.
     * @param y Location in y axis.
     * @param w Widht in grid count.i
     * @param h Height in grid count.
     * @param weighty Weight of y dimension.
     * @param ins the Insets object to use for the component.
     * @see Insets
     */
    public static void makeTableContainer(Container cont,
                                          Object arg,
                                          int x, int y,
                                          int w, int h,
                                          double weightx,
                                          double weighty,
                                          Insets ins)
    {
        GridBagLayout gbl = (GridBagLayout) cont.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.weightx = weightx;
        c.weighty = weighty;
        c.insets = ins;

        Component comp;
        if (arg instanceof String)
        {
            comp = new JLabel((String) arg);
        }
        else if (arg instanceof Date)
        {
            String dateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format((Date) arg);
            comp = new JLabel(dateStr);
        }
        else
        {
            comp = (Component) arg;
        }

        cont.add(comp);
        gbl.setConstraints(comp, c);

        return;
    }

    /**
     * Arrow triangle (just a portion).
     */
    public final static class ArrowTriangle
    {
        // cosine of the arrow head half-angle
        private static final float COS_ANGLE = (float) 0.968245836;
        // sine of the arrow head half-angle
        private static final float SIN_ANGLE = (float) 0.25;
        private static final int ARROW_LENGTH_PIXEL = 16; // arbitrary number for arrow length

        public static final float cosXY(int x1, int y1, int x2, int y2)
        {
            // We use cos() for 90 degrees angle to set _k = 0.
            if (x1 == x2)
            {
                return 0;
            }

            float dX = (float) x2 - x1;
            float dY = (float) y2 - y1;
            return dX / (float) Math.sqrt(dX * dX + dY * dY);
        }

        public static final float sinXY(int x1, int y1, int x2, int y2)
        {
            // We use sin() for 0/180 degrees angle to set _sin = +-1.
            if (x1 == x2)
            {
                if (y2 > y1)
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }

            float dX = (float) x2 - x1;
            float dY = (float) y2 - y1;
            return dY / (float) Math.sqrt(dX * dX + dY * dY);
        }

        public static final float tanXY(int x1, int y1, int x2, int y2)
        {
            // We use tan() for 90/270 degrees angle to set _k = +-inf.
            // I had to use a large number instead of MAX_FLOAT (MAX_FLOAT*COS < 0.f – ???)
            if (x1 == x2)
            {
                return 1e6f;
            }

            return (float) (y2 - y1) / (x2 - x1);
        }

        public static final float ctanXY(int x1, int y1, int x2, int y2)
        {
            // We use ctan() for 0/180 degrees angle to set _k = +-inf.
            // I had to use a large number instead of MAX_FLOAT (MAX_FLOAT*COS < 0.f – ???)
            if (y1 == y2)
            {
                return 1e6f;
            }

            return (float) (x2 - x1) / (y2 - y1);
        }

        public static final void getArrowEnds(int x1, int y1, int x2, int y2, Point p1, Point p2)
        {
            // arrow triangle rotation
            float cs = cosXY(x1, y1, x2, y2);
            float sn = sinXY(x1, y1, x2, y2);
            p1.x = x2 - (int) (ARROW_LENGTH_PIXEL * (cs * COS_ANGLE + sn * SIN_ANGLE));
            p1.y = y2 - (int) (ARROW_LENGTH_PIXEL * (sn * COS_ANGLE - cs * SIN_ANGLE));
            p2.x = x2 - (int) (ARROW_LENGTH_PIXEL * (cs * COS_ANGLE - sn * SIN_ANGLE));
            p2.y = y2 - (int) (ARROW_LENGTH_PIXEL * (cs * SIN_ANGLE + sn * COS_ANGLE));
        }
    }

    /**
     * <P>  Sets the read-only state of all top-level components in the specified
     *      container whose classes are in the given array, and all lower-level
     *      components recursively.
     *
     * @param container     TCContainer of the components to make read-only.
     * @param targetClasses Array of those component classes that should be made read-only.
     *
     */
    public static void setReadOnly(Container container, Class targetClasses[])
    {
        Component components[] = container.getComponents();

        for (int idxI = 0; idxI < components.length; ++idxI)
        {
            for (int idxJ = 0; idxJ < targetClasses.length; ++idxJ)
            {
                if (targetClasses[idxJ].isInstance(components[idxI]))
                {
                    components[idxI].setEnabled(false);
                }
            }
            if (components[idxI] instanceof JComponent)
            {
                if (((Container) components[idxI]).getComponentCount() > 0)
                {
                    setReadOnly((Container) components[idxI], targetClasses);
                }
            }
        }
    }

    /**
     * Sets the enable state of the specified component and recursively all
     * of its subcomponents.
     * <P>
     * Used to (dis)able an entire component at once.
     * <P>
     * Note:  JTabbedPanes themselves always stay enabled; the tabs' contents
     *        are recursed into.
     *
     * @param component Component to (dis)able.
     * @param isEnabled <CODE>true</CODE> to enable, <CODE>false</CODE> to disable.
     */
    public static void setEnabled(Component component, boolean isEnabled)
    {
        if (component instanceof JTabbedPane)
        {
            component.setEnabled(true);
        }
        else
        {
            component.setEnabled(isEnabled);
        }
        if (component instanceof Container)
        {
            Component[] components = ((Container) component).getComponents();
            for (int k = 0; k < components.length; k++)
            {
                setEnabled(components[k], isEnabled);
            }
        }
    }

    /**
     * Utility method to return the ancestor Window of the specified Component.
     *
     * @param c this Component.
     *
     * @return Window ancestor of the specified component.
     **/
    public static Window getWindowAncestor(Component c)
    {
        for (Container p = c.getParent(); p != null; p = p.getParent())
        {
            if (p instanceof Window)
            {
                return (Window) p;
            }
        }

        return null;
    }

    /**
     * Shows the specified message in a message dialog box.
     *
     * @param messageString String of the message to display.
     * @param title Title of the dialog.
     * @param messageIcon Type of the message icon for display inthe dialog.
     */
    public static void showMessage(String messageString, String title, int messageIcon)
    {
        JPanel plError = new JPanel(new GridLayout());
        JTextPane tpError = new JTextPane();
        tpError.setEditable(false);
        tpError.setText(messageString);

        JScrollPane spError = new JScrollPane(tpError,
                                              ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        plError.add(spError);
        plError.setPreferredSize(
                new Dimension(Math.min(plError.getPreferredSize().width, Toolkit.getDefaultToolkit().getScreenSize().width),
                              messageString.length() > 100 ? messageString.length() / 2 : 100));

        // display in modal window
        JOptionPane.showMessageDialog(null, plError, title, messageIcon);

        // Show in the error output window.
        TCApp.getApp().getFrame().getOutputWindow().append(0, messageString);

    }

    /**
     * Returns the divider location for the given split pane as a fraction of that pane's size.
     *
     * @param splitPane Pane for which to return the divider location.
     *
     * @return Fraction of the pane objects size the divider has moved from its origin position.
     *
     * @throws NullPointerException For null input.
     */
    public static double getDividerLocation(JSplitPane splitPane)
    {
        if (splitPane == null)
        {
            throw new NullPointerException(
                    new LocalizableString("TCApp.TCUtil.SplitPaneInstanceIsNull.NullPointerException", TC_PROPERTIES_FILE_NAME).
                            getLocalizedString());
        }
        if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT)
        {
            return (double) splitPane.getDividerLocation() / (splitPane.getHeight() - splitPane.getDividerSize());
        }
        else // by default, horizontal split
        {
            return (double) splitPane.getDividerLocation() / (splitPane.getWidth() - splitPane.getDividerSize());
        }
    }

    /**
     * Sets the displayed mnemonic and text for the label JLabel.
     * <P>Currently only support for the label nameLabel that has max mnemonic length = 1.
     *
     * @param label JLabel the target JLabel.
     * @param focusedComponent JComponent the component for which this JLabel serves as a label.
     * @param nameLabel String the text trying to be sat for the label.
     *
     * @see JLabel#setDisplayedMnemonic
     * @see JLabel#setLabelFor
     * @see JLabel#setText
     * @see StringUtils#getCharAfterMetaChar
     * @see StringUtils#remove
     **/
    public static void setDisplayedMnemonicAndTextForLabel(JLabel label, JComponent focusedComponent, String nameLabel)
    {
        if (label != null && focusedComponent != null && nameLabel != null)
        {
            char nameMnemonic = StringUtils.getCharAfterMetaChar(nameLabel, '&');
            String nameName = StringUtils.remove(nameLabel, '&');

            label.setText(nameName);
            if (nameMnemonic != '\u0000')
            {
                label.setDisplayedMnemonic(nameMnemonic);
                label.setLabelFor(focusedComponent);
            }
        }
    }

    /**
     * Registers a TCCancelListener for the generic Esc button and WindowClose generic functionalities
     * with the given dialog and forwards the event to the given JDialog for correct handling.
     * This is a convenient method for the case that the given dialog itself implements the doCancel method.
     * <P>
     * The listener implementation installed corresponds to an Esc key binding or a Window Close request.
     *
     * @param dialog JDialog the dialog to register.
     *
     * @see #registerCancelListener(JDialog, TCCancelListener)
     **/
    public static void registerCancelListener(JDialog dialog)
    {
        if (dialog instanceof TCCancelListener)
        {
            registerCancelListener(dialog, (TCCancelListener) dialog); // the given TCCancelListener is a Dialog
        }
        else
        {
            TCApp.getApp().getTracer().traceString(4, "The dialog is not an instanceof TCCancelListener.");
        }
    }

    /**
     * Registers a TCCancelListener for the generic Esc button and WindowClose generic functionalities
     * with the given dialog and forwards the event to the given TCCancelListener for correct handling.
     * <P>
     * The listener installed corresponds to an Esc key binding or a Window Close request.
     *
     * @param dialog JDialog the dialog to register.
     * @param listener TCCancelListener the cancel listener that will be given for correctly handling the events.
     * @see JComponent#registerKeyboardAction
     * @see #registerKeyboardAction
     * @see JComponent#WHEN_IN_FOCUSED_WINDOW
     * @see javax.swing.KeyStroke
     * @see javax.swing.JDialog#addWindowListener
     */
    public static void registerCancelListener(JDialog dialog, TCCancelListener listener)
    {
        if ((dialog != null) && (listener != null))
        {
            dialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    listener.doCancel(e);
                }
            });

            AbstractAction escapeAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    listener.doCancel(e);
                }
            };
            // For the root pane the keystroke ends up in this case as a WHEN_IN_FOCUSED_WINDOW inside the registerKeyboardAction of JComponent.
            registerKeyboardAction(dialog.getRootPane(), escapeAction, '\u001b');
        }
        else
        {
            TCApp.getApp().getTracer().traceString(4, "Warning:  dialog and/or listener is null.");
        }
    }

    /**
     * Registers a TCCancelListener for the internal frame closing request
     * with the given internal frame and forwards the event to the given JInternalFrame for correct handling.
     * This is a convenient method for the case that the given intFrame itself implements the doCancel method.
     *
     * @param theIntFrame JInternalFrame the internal frame to register.
     * @see javax.swing.JInternalFrame#addInternalFrameListener
     */
    public static void registerCancelListener(JInternalFrame theIntFrame)
    {
        if (theIntFrame instanceof TCCancelListener)
        {
            registerCancelListener(theIntFrame, (TCCancelListener) theIntFrame); // the given TCCancelListener is a Dialog
        }
        else
        {
            TCApp.getApp().getTracer().traceString(4, "The dialog is not an instanceof TCCancelListener.");
        }
    }

    /**
     * Registers a TCCancelListener for the internal frame closing request
     * with the given internal frame and forwards the event to the given TCCancelListener for correct handling.
     *
     * @param theIntFrame JInternalFrame the internal frame to register.
     * @param listener TCCancelListener the cancel listener that will be given for correctly handling the events.
     * @see javax.swing.JInternalFrame#addInternalFrameListener
     */
    public static void registerCancelListener(JInternalFrame theIntFrame, TCCancelListener listener)
    {
        System.out.println("\n %> entered TCUtils' registerCancelListener for frame = "
                + (theIntFrame != null ? theIntFrame.getTitle() : null));
        if ((theIntFrame != null) && (listener != null))
        {
            theIntFrame.addInternalFrameListener(
                    new InternalFrameListener()
                    {
                        public void internalFrameClosing(InternalFrameEvent e)
                        {
                            listener.doCancel(e);
                        }

                        public void internalFrameOpened(InternalFrameEvent e)
                        {
                            ;
                        }

                        public void internalFrameActivated(InternalFrameEvent e)
                        {
                            ;
                        }

                        public void internalFrameClosed(InternalFrameEvent e)
                        {
                            ;
                        }

                        public void internalFrameDeactivated(InternalFrameEvent e)
                        {
                            ;
                        }

                        public void internalFrameDeiconified(InternalFrameEvent e)
                        {
                            ;
                        }

                        public void internalFrameIconified(InternalFrameEvent e)
                        {
                            ;
                        }
                    });
        }
        else
        {
            TCApp.getApp().getTracer().traceString(4, "Warning:  dialog and/or listener is null.");
        }
    }

    /**
     * Associates a key stroke to an action listener on an root pane (e.g. of a dialog or frame).
     * <P>This is a bridge routine for the convenientce of registering a keyboard action
     * on the top-level container root pane.
     *
     * @param componentInContainer  JComponent - top-level component in container (e.g. dlg or frm) to
     * 		bind keystroke action to.
     * @param listener  ActionListener - the action listener to be for the action.
     * @param keyCode  char - the character corresponding to the keystroke to be associated to the kb action.
     * <P>
     * <b>See Also: </b>{@link #registerCancelListener(javax.swing.JDialog , com.zallador.fresno.base.gui.tc.event.TCCancelListener)}
     * @see javax.swing.KeyStroke#getKeyStroke(char)
     * @see javax.swing.JComponent#registerKeyboardAction(java.awt.event.ActionListener, javax.swing.KeyStroke, int)
     */
    public static void registerKeyboardAction(JComponent componentInContainer, ActionListener listener, char keyCode)
    {
        if ((componentInContainer != null) && (listener != null) && (keyCode != (char) 0))
        {
            componentInContainer.registerKeyboardAction(listener, KeyStroke.getKeyStroke(keyCode), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }
}
