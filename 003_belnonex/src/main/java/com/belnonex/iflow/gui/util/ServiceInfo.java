/*
 * Holds a service's name and its ports in the order they were added; each getPorts call returns a
 * fresh iterator over that list.
 */
package com.belnonex.iflow.gui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A service of a WSDL and its ports.
 */
public class ServiceInfo {

	private String name;
	private List<PortInfo> ports = new ArrayList<PortInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addPort(PortInfo port) {
		ports.add(port);
	}

	/**
	 * The iterator reads the live list, so adding a port while iterating makes the iterator's next
	 * step throw ConcurrentModificationException.
	 */
	public Iterator<PortInfo> getPorts() {
		return ports.iterator();
	}
}
