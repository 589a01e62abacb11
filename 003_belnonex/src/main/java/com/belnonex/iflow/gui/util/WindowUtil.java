package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.xmluda.XMLValueEditorDialog;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;

/**
 * Static helpers of the client windows: message and error dialogs, placing and sizing of
 * dialogs, the frame that owns them and the platform the client runs on.
 * <p>
 * Message types of showMsgDlg: 1 information, 2 warning, 3 error, 4 question. Option types: 1 OK,
 * 2 OK/Cancel, 4 Yes/No, 5 Yes/No/Cancel. Answers: 1 Yes (or OK), 3 No, 6 Cancel; closing the
 * dialog answers No in a Yes/No dialog and Cancel otherwise.
 */
public class WindowUtil {

	public static final String NEWLINE = System.getProperty("line.separator", "\n");

	private static final MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	/** Manager of the page's applets, set by the application after login. */
	private static ComponentManager componentManager;

	/** Frame of the external designer; none while the applets run alone. */
	private static Frame studioFrame;

	/** UDAs being set in the designer's open dialogs; none while the applets run alone. */
	private static SettingDataItemInfo settingDataItemInfo;

	/** UDAs whose endpoint was stored by the last web service editor (name to UDA). */
	private static HashMap<String, String> changedUdaMap;

	/** Frame that owns the dialogs when no component gives one. */
	private static Frame defaultFrame;

	public static void setComponentManager(ComponentManager manager) {
		componentManager = manager;
	}

	public static Frame getStudioFrame() {
		return studioFrame;
	}

	public static SettingDataItemInfo getSettingDataItemInfo() {
		return settingDataItemInfo;
	}

	public static void setChangedUdaMap(HashMap<String, String> map) {
		changedUdaMap = map;
	}

	/**
	 * @return the frame that contains the component, or the frame that owns dialogs without one
	 */
	public static Frame getFrame(Component comp) {
		Component c = comp;
		while (c != null && !(c instanceof Frame)) {
			c = c.getParent();
		}
		return c != null ? (Frame) c : getFrame();
	}

	/**
	 * @return the frame that owns dialogs: the designer's, else the first visible one, else a
	 *         hidden shared frame
	 */
	public static Frame getFrame() {
		if (studioFrame != null) {
			return studioFrame;
		}
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isShowing()) {
				return frames[i];
			}
		}
		if (defaultFrame == null) {
			defaultFrame = new Frame();
		}
		return defaultFrame;
	}

	/**
	 * @return the frame of the component if it has one that is shown, else getFrame()
	 */
	public static Frame getAvailableFrame(Component comp) {
		Frame f = comp == null ? null : getFrame(comp);
		return (f != null && f.isShowing()) ? f : getFrame();
	}

	/** Places the window in the middle of the screen. */
	public static void center(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		w.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	public static void sizeDialog(Window w, int width, int height) {
		sizeDialog(w, width, height, false);
	}

	/**
	 * Sizes the window. With addInsets the size is that of the content, and the borders of the
	 * window are added.
	 */
	public static void sizeDialog(Window w, int width, int height, boolean addInsets) {
		if (addInsets) {
			w.addNotify();
			Insets in = w.getInsets();
			width += in.left + in.right;
			height += in.top + in.bottom;
		}
		w.setSize(width, height);
	}

	/** Gives all buttons the width of the widest. */
	public static void unifyButtonWidth(JButton[] buttons) {
		int width = 0;
		for (int i = 0; i < buttons.length; i++) {
			width = Math.max(width, buttons[i].getPreferredSize().width);
		}
		for (int i = 0; i < buttons.length; i++) {
			Dimension d = new Dimension(width, buttons[i].getPreferredSize().height);
			buttons[i].setPreferredSize(d);
			buttons[i].setMinimumSize(d);
			buttons[i].setMaximumSize(d);
		}
	}

	/**
	 * Sets the font of everything the component contains (PanelEx.setFont calls this for its own
	 * children).
	 */
	public static void setComponentsFont(Component comp, Font font) {
		if (comp instanceof Container) {
			Component[] children = ((Container) comp).getComponents();
			for (int i = 0; i < children.length; i++) {
				children[i].setFont(font);
				setComponentsFont(children[i], font);
			}
		}
	}

	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static boolean isUsingSolaris() {
		String os = System.getProperty("os.name", "");
		return os.startsWith("SunOS") || os.startsWith("Solaris");
	}

	/** True in the Netscape browser's own virtual machine. */
	public static boolean isUsingNetscape() {
		return System.getProperty("java.vendor", "").startsWith("Netscape");
	}

	/** True when the applets run in the Java Plug-in rather than a browser's own VM. */
	public static boolean isUsingJavaPlugIn() {
		return System.getProperty("javaplugin.version") != null;
	}

	/**
	 * @return the file of the default locale beside the given one (name_ll_CC.ext, then
	 *         name_ll.ext) where it exists, else the given file
	 */
	public static File getDefaultLocaleFile(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		String ext = dot < 0 ? "" : name.substring(dot);
		Locale l = Locale.getDefault();
		String[] candidates = { base + "_" + l.getLanguage() + "_" + l.getCountry() + ext, base + "_" + l.getLanguage() + ext };
		for (int i = 0; i < candidates.length; i++) {
			File f = new File(file.getParentFile(), candidates[i]);
			if (f.exists()) {
				return f;
			}
		}
		return file;
	}

	// ---------------------------------------------------------------- message dialogs

	public static int showMsgDlg(Frame parent, ModelException e, String title, int msgType, int optionType) {
		return showMsgDlg(parent, e.getMessage(), title, msgType, optionType);
	}

	public static void showMsgDlg(Frame parent, String msg, String title, int msgType) {
		showMsgDlg(parent, msg, title, msgType, 1);
	}

	public static int showMsgDlg(Frame parent, String msg, String title, int msgType, int optionType) {
		int paneType;
		switch (msgType) {
		case 1: paneType = JOptionPane.INFORMATION_MESSAGE; break;
		case 2: paneType = JOptionPane.WARNING_MESSAGE; break;
		case 3: paneType = JOptionPane.ERROR_MESSAGE; break;
		case 4: paneType = JOptionPane.QUESTION_MESSAGE; break;
		default: paneType = JOptionPane.PLAIN_MESSAGE;
		}
		int paneOption;
		switch (optionType) {
		case 2: paneOption = JOptionPane.OK_CANCEL_OPTION; break;
		case 4: paneOption = JOptionPane.YES_NO_OPTION; break;
		case 5: paneOption = JOptionPane.YES_NO_CANCEL_OPTION; break;
		default: paneOption = JOptionPane.DEFAULT_OPTION;
		}
		JOptionPane pane = new JOptionPane(msg, paneType, paneOption);
		Object value = showPane(parent, pane, title);
		int answer = value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
		switch (answer) {
		case JOptionPane.YES_OPTION: return 1;
		case JOptionPane.NO_OPTION: return paneOption == JOptionPane.OK_CANCEL_OPTION ? 6 : 3;
		case JOptionPane.CANCEL_OPTION: return 6;
		default: return paneOption == JOptionPane.YES_NO_OPTION ? 3 : 6;
		}
	}

	/** Shows the pane in a modal dialog and returns the value it was closed with. */
	private static Object showPane(Frame parent, JOptionPane pane, String title) {
		final JDialog dlg = new JDialog(parent != null ? parent : getFrame(), title, true);
		new MessageDlgMgr(pane, dlg);
		if (componentManager != null) {
			componentManager.displayModal(dlg);
		} else {
			dlg.setVisible(true);
		}
		dlg.dispose();
		return pane.getValue();
	}

	private static void showError(String title, String msg) {
		Log.println(1, "WindowUtil.errDlg: " + msg);
		showMsgDlg(null, msg, (title == null || title.length() == 0) ? msgCat.getMsg("dialog.error.title") : title, 3, 1);
	}

	private static ModelException exception(int code, Throwable e) {
		if (e instanceof ModelException && ((ModelException) e).getErrorCode() == code) {
			return (ModelException) e;
		}
		return e == null ? new ModelException(code) : new ModelException(code, e);
	}

	public static void errDlg(ModelException e) {
		showError(null, e.getMessage());
	}

	public static void errDlg(String msg) {
		showError(null, msg);
	}

	public static void errDlg(String title, String msg) {
		showError(title, msg);
	}

	public static void errDlg(String title, Throwable e) {
		showError(title, e instanceof ModelException ? e.getMessage() : exception(10000, e).getMessage());
	}

	public static void errDlg(String title, int code) {
		showError(title, new ModelException(code).getMessage());
	}

	public static void errDlg(String title, int code, String param) {
		ModelException me = new ModelException(code);
		me.setParam(0, param);
		showError(title, me.getMessage());
	}

	public static void errDlg(String title, int code, String p0, String p1, String p2) {
		ModelException me = new ModelException(code);
		me.setParam(0, p0);
		me.setParam(1, p1);
		me.setParam(2, p2);
		showError(title, me.getMessage());
	}

	public static void errDlg(int code) {
		errDlg(code, (Throwable) null);
	}

	public static void errDlg(int code, Throwable e) {
		showError(null, exception(code, e).getMessage());
	}

	public static void errDlg(int code, String param) {
		errDlg(null, code, param);
	}

	public static void warningDlg(int code, ModelException e) {
		showMsgDlg(null, exception(code, e).getMessage(), msgCat.getMsg("dialog.warning.title"), 2, 1);
	}

	/** Shows the text of the code, with its one parameter, as information. */
	public static void infoDlg(String title, int code, String param) {
		ModelException me = new ModelException(code);
		me.setParam(0, param);
		showMsgDlg(null, me.getMessage(), title, 1, 1);
	}

	/**
	 * Asks for a line of text; the prompt is the text of the code.
	 * @return the text entered, or null when cancelled
	 */
	public static String showInputDialog(String title, int code, String initial) {
		JOptionPane pane = new JOptionPane(ErrorMessage.getErrorString(code), JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		pane.setWantsInput(true);
		pane.setInitialSelectionValue(initial);
		Object value = showPane(null, pane, title);
		if (!(value instanceof Integer) || ((Integer) value).intValue() != JOptionPane.OK_OPTION) {
			return null;
		}
		Object input = pane.getInputValue();
		return input == JOptionPane.UNINITIALIZED_VALUE ? null : (String) input;
	}

	/** Shows an error with a list of detail lines. */
	public static void showDlgWithDetails(String msg1, String msg2, Vector details) {
		DialogWithDetailsArea dlg = new DialogWithDetailsArea(getFrame(), msg1, msg2, details);
		center(dlg);
		dlg.setModal(true);
		dlg.setVisible(true);
	}

	/**
	 * Lets the user edit an XML value (mode ValueEditorDialog.MODE_XML) or schema (MODE_SCHEMA).
	 * @return the edited document, or null when cancelled
	 */
	public static Document showXMLValueEditor(Document doc, int mode) {
		XMLValueEditorDialog dlg = new XMLValueEditorDialog(getFrame(), doc, mode);
		center(dlg);
		dlg.setModal(true);
		dlg.setVisible(true);
		return dlg.getResultDocument();
	}
}
