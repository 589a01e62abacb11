package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.model.util.Log;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Does the browser's part for the client's applet pages, all in one JVM: it gives each applet its
 * parameters, code base and AppletContext, and lays out the pages the applets show. Pages:
 * "dev.html" (the Developer Manager: tool bar, organizer and thumbnail, with the frame "view" that
 * shows "planview.html", the graphical view, or "docview.html", the work item bar) and
 * "iflowui.html" (the single-plan editor: IflowUI above the graphical view). The start is the
 * loader applet, which sets the locale and shows dev.html; with the argument "editor" the editor
 * page opens instead.
 * <p>
 * Usage: DevMgrHost [editor] [Name=Value ...] (applet parameters, e.g. HostName=127.0.0.1).
 */
public class DevMgrHost implements AppletContext {

	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, Applet> applets = new LinkedHashMap<String, Applet>();
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final URL codeBase;
	private JFrame frame;
	private JPanel view = new JPanel(new CardLayout());
	private Applet shownInView;

	public DevMgrHost(Map<String, String> params) throws Exception {
		this.params.putAll(params);
		codeBase = new File(".").getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// the page's own parameter: timers are edited with the action set editor
		p.put("TimerPanelStyle", "Classic");
		boolean editor = false;
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				p.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else if (args[i].equals("editor")) {
				editor = true;
			}
		}
		final DevMgrHost host = new DevMgrHost(p);
		final boolean showEditor = editor;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (showEditor) {
					host.showPage("iflowui.html");
				} else {
					host.load(new DevMgrLoaderApplet(), "Loader");
				}
			}
		});
	}

	/** Creates the applet's stub, then runs init and start. */
	Applet load(final Applet applet, String name) {
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String n) {
				return params.get(n);
			}

			public AppletContext getAppletContext() {
				return DevMgrHost.this;
			}

			public void appletResize(int w, int h) {
				applet.setSize(w, h);
			}
		});
		applet.setName(name);
		applets.put(name, applet);
		applet.init();
		applet.start();
		return applet;
	}

	/** Opens a page in the main window, or swaps the applet of the "view" frame. */
	void showPage(String page) {
		if (page.equals("dev.html") || page.equals("iflowui.html")) {
			frame = new JFrame(page.equals("dev.html") ? "Developer Manager" : "Process Editor");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().setLayout(new BorderLayout());
			frame.setSize(new Dimension(1100, 760));
			frame.setVisible(true);
			if (page.equals("dev.html")) {
				Applet organizer = load(new com.belnonex.iflow.gui.organizer.OrganizerApplet(), "Organizer");
				Applet thumb = load(new com.belnonex.iflow.gui.planview.TNApplet(), "Thumbnail");
				JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, organizer, thumb);
				left.setDividerLocation(450);
				JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, view);
				main.setDividerLocation(300);
				frame.getContentPane().add(load(new AppGui(), "Toolbar"), BorderLayout.NORTH);
				frame.getContentPane().add(main, BorderLayout.CENTER);
				showPage("planview.html");
			} else {
				final JFrame window = frame;
				// the view is loaded and started first: the editor's own thread shows its plan in it
				showPage("planview.html");
				// the page's window closes with the editor (Save, Cancel Edit, Back), as the browser closed it
				frame.getContentPane().add(load(new IflowUI() {
					public void appletClosed() {
						super.appletClosed();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								window.dispose();
							}
						});
					}
				}, "IflowUI"), BorderLayout.NORTH);
				frame.getContentPane().add(view, BorderLayout.CENTER);
			}
			frame.validate();
			return;
		}
		String name = page.equals("docview.html") ? "DocviewResp" : "GPUI";
		if (shownInView != null) {
			shownInView.stop();
		}
		Applet a = applets.get(name);
		if (a == null) {
			a = name.equals("GPUI") ? new com.belnonex.iflow.gui.planview.GVApplet() : new com.belnonex.iflow.gui.workitemview.WorkItemChoiceBar();
			view.add(a, name);
			load(a, name);
		} else {
			a.start();
		}
		shownInView = a;
		((CardLayout) view.getLayout()).show(view, name);
		view.revalidate();
	}

	// ------------------------------------------------------------ AppletContext

	public void showDocument(final URL url, String target) {
		final String page = new File(url.getPath()).getName();
		if (page.endsWith(".html") && !page.startsWith("help")) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showPage(page);
				}
			});
		} else {
			try {
				java.awt.Desktop.getDesktop().browse(url.toURI());
			} catch (Exception e) {
				Log.println(1, "DevMgrHost.showDocument: " + url + ": " + e);
			}
		}
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public Applet getApplet(String name) {
		return applets.get(name);
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(applets.values());
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public void showStatus(String status) {
		Log.println(2, "status: " + status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
