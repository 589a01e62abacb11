package com.zallador.fresno.base.gui.tc.view;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCDialog;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpPanel;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The TCAboutDialog shows some info about the fresno product
 *  
 */
public class TCAboutDialog extends TCDialog implements TCOkCancelHelpListener {
    private ResourceManager _rm;

    /**
     * Constructs a TCAboutDialog
     * 
     * @param frame
     *            The enclosing frame.
     * @param productName
     *            The name of the product
     * @param productVersion
     *            The version of the product
     * @param productCopywrite
     *            Any copywrite information for the product
     * @param contactInformation
     *            Any contact information for the product
     * @param splashIcon
     *            The image icon that will be shown for the product. Note: if
     *            this is null, the product name is shown instead.
     */
    public TCAboutDialog(Frame frame, String productName, String productVersion, String productCopywrite,
            String contactInformation, Icon splashIcon) {
        // The title is the localized "About" text, a space and the product name; a null name shows
        // as "null".
        super(frame, TCApp.getResourceManager().getString("TCAboutDialog.About.Title") + " " + productName);
        TCApp.getApp();
        _rm = TCApp.getResourceManager();

        Container contentPane = getContentPane();

        // components are stacked vertically: logo, version, repository path, buttons
        contentPane.setLayout(new GridBagLayout());
        // gridx 0 with gridy RELATIVE puts each added component in the next row of a single
        // column. This one constraints object is reused and changed between adds. GridBagLayout
        // copies it on add, so each change affects only components added afterward.
        TCGridBagConstraints anchorWestConstraints = new TCGridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

        // Build logo panel and add it to the grid bag
        JLabel lbLogo = new JLabel();
        // Without an icon, the product name takes the logo's place.
        if (splashIcon == null) {
            lbLogo.setText(productName);
        } else {
            lbLogo.setIcon(splashIcon);
        }
        lbLogo.setBorder(BorderFactory.createLoweredBevelBorder());

        contentPane.add(lbLogo, anchorWestConstraints);

        // add the version string if provided
        if (productVersion != null) {
            ResourceManager rm = TCApp.getResourceManager();

            JLabel lbVersion = new JLabel(rm.getString("TCAboutDialog.Version.Message") + " "
                    + productVersion);

            // From here on, rows are left aligned with a 5 pixel top and left gap. The logo above
            // keeps the north anchor and no gap.
            anchorWestConstraints.anchor = GridBagConstraints.WEST;
            anchorWestConstraints.insets = new Insets(5, 5, 0, 0);
            contentPane.add(lbVersion, anchorWestConstraints);
        }

        // add the Slide repository path, if set as a system property
        String repositoryPath = System.getProperty("sag.fresno.slide.url");
        if (repositoryPath != null) {
            JPanel panel = new JPanel();
            ResourceManager rm = TCApp.getResourceManager();
            JLabel label = new JLabel(rm.getString("TCAboutDialog.RepositoryPath.Message") + " ");
            anchorWestConstraints.anchor = GridBagConstraints.WEST;
            anchorWestConstraints.insets = new Insets(5, 5, 0, 0);

            // The label is added here and then to panel below. A component has only one parent, so
            // it ends up in panel next to the text field.
            contentPane.add(label, anchorWestConstraints);
            // 20 columns keeps the dialog narrow. The read-only field scrolls, and the tooltip
            // repeats the full path.
            JTextField txtRepositoryPath = new JTextField(repositoryPath, 20);
            anchorWestConstraints.anchor = GridBagConstraints.WEST;
            anchorWestConstraints.insets = new Insets(5, 5, 0, 0);
            txtRepositoryPath.setEditable(false);
            txtRepositoryPath.setToolTipText(repositoryPath);
            panel.add(label);
            panel.add(txtRepositoryPath);
            contentPane.add(panel, anchorWestConstraints);

        }

        TCOkCancelHelpPanel okCancelPanel = new TCOkCancelHelpPanel(this, true);
        // Anchor and fill apply to the button row only. The insets are whatever the earlier rows
        // left: 5 pixels if a version or path was shown, otherwise none.
        anchorWestConstraints.anchor = GridBagConstraints.EAST;
        anchorWestConstraints.fill = GridBagConstraints.BOTH;

        contentPane.add(okCancelPanel, anchorWestConstraints);
        // Makes OK the default button of this dialog's root pane.
        okCancelPanel.setOkDefaultButton(this.getRootPane());

        // Sizes the dialog to the rows added above, so it must stay after the last add.
        pack();

    }

    /**
     * @see TCOkCancelHelpListener#actionOnOk
     */
    public void actionOnOk(AWTEvent e) {
        // OK is the only listener callback that closes the dialog; actionOnCancel does nothing,
        // while doCancel disposes.
        dispose();
    }

    /**
     * @see TCOkCancelHelpListener#actionOnCancel
     */
    public void actionOnCancel(AWTEvent e) {
        // cancel ignored
    }

    public void doCancel(AWTEvent e) {
        dispose();
    }

    /**
     * TEST driver.
     * 
     * @param argv
     *            String[]
     */
    public static void main(String[] argv) {
        TCAboutDialog dlgAbout = new TCAboutDialog(null, "Test Product", "Test Release",
                "This tests the TCAboutDialog", "Sample Vendor", new TestIcon());
        dlgAbout.setVisible(true);

        System.exit(0);
    }

    // ======================================================================
    // utility class for main method test
    // ======================================================================
    static class TestIcon implements Icon {
        private static final int _height = 100;
        private static final int _width = 250;

        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            int IOFST = 10;

            graphics.setColor(Color.red);
            // Red filled oval inset 10 pixels on each side, 230 by 80 within the 250 by 100 icon.
            graphics.fillOval(IOFST, IOFST, _width - 2 * IOFST, _height - 2 * IOFST);

            graphics.setColor(Color.blue);
            // Five blue rings, each inset 10 pixels more than the last; at i = 5 the ring is 150
            // wide and 0 high.
            for (int i = 1; i <= 5; ++i) {
                int ioff = i * IOFST;
                graphics.drawOval(ioff, ioff, _width - 2 * ioff, _height - 2 * ioff);
            }
        }

        public int getIconHeight() {
            return _height;
        }

        public int getIconWidth() {
            return _width;
        }

    }

    /**
     * Opens the help page of the about dialog in a web browser.
     */
    public void actionOnHelp(AWTEvent e) {
        // The help URL comes from the resource bundle, not from the product arguments.
        String helpUrl = _rm.getString("TCAboutDialog.HelpUrl");
        launchWebBrowser(helpUrl);
    }

} // end of class TCAboutDialog
