package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JApplet;

/**
 * Loads the images of a component from the folder "images" beside its class; when an applet is
 * given, the folder beside the applet's class is tried next.
 */
public class Resources {

	private Component comp;
	private JApplet applet;

	public Resources(Component comp) {
		this(comp, null);
	}

	public Resources(Component comp, JApplet applet) {
		this.comp = comp;
		this.applet = applet;
	}

	private URL find(String name) {
		URL url = comp.getClass().getResource("images/" + name);
		if (url == null && applet != null) {
			url = applet.getClass().getResource("images/" + name);
		}
		if (url == null) {
			throw new IllegalArgumentException("image not found: " + name);
		}
		return url;
	}

	/**
	 * @return the image, which loads when it is first drawn
	 */
	public Image getImage(String name) {
		return Toolkit.getDefaultToolkit().getImage(find(name));
	}

	/**
	 * @return the image, fully loaded
	 */
	public Image loadImage(String name) {
		Image img = getImage(name);
		MediaTracker tracker = new MediaTracker(comp);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return img;
	}
}
