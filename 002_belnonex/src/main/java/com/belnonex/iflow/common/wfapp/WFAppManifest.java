/*
 * Holds a package description: a version, name and working directory, server and client component
 * lists, template ids, and two pairs of virtual-to-real path mappings, and turns it to and from
 * XML rooted at TemplatePackage. convertToXML builds the element tree with convertToDom, writes it
 * to a byte buffer and returns a stream over those bytes. convertFromXML parses a stream and
 * convertFromDom rebuilds the manifest through the same add and set methods, so duplicate
 * filtering and trailing-separator trimming also apply on load. Each reverse mapping table is kept
 * in step with its forward table only by the two mapping setters. Failures surface as
 * ModelException with a code per step.
 */
package com.belnonex.iflow.common.wfapp;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.model.util.ModelException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WFAppManifest implements Serializable {
	private static final long serialVersionUID = 7407685246964532682L;
	private static DebugLog dLog = new DebugLog("WFAppManifest");
	/**
	 * Lists of WFAppComponent; the add methods keep at most one entry per non-null location.
	 */
	private Vector serverComponents = new Vector();
	private Vector clientComponents = new Vector();
	/**
	 * Long ids, kept unique by numeric value through addTemplateId.
	 */
	private Vector templateIds = new Vector();
	/**
	 * Inverse of virtualToReal, rebuilt in full each time setVirtualToRealMapping runs.
	 */
	private Hashtable realToVirtual = new Hashtable();
	private Hashtable virtualToReal = new Hashtable();
	/**
	 * Client-side pair, kept in step by setClientVirtualToRealMapping.
	 */
	private Hashtable clientRealToVirtual = new Hashtable();
	private Hashtable clientVirtualToReal = new Hashtable();
	/**
	 * Defaults for a new manifest; convertFromDom overwrites all three, and DOM getAttribute
	 * returns an empty string for a missing attribute, so a loaded manifest may hold "" here.
	 */
	private String version = "1.0";
	private String packageName = "";
	private String workingDir = "";

	/**
	 * Returns the table itself rather than a copy, so a change made through it does not reach
	 * virtualToReal.
	 */
	public Hashtable getRealToVirtualMapping() {
		return this.realToVirtual;
	}

	public Hashtable getVirtualToRealMapping() {
		return this.virtualToReal;
	}

	/**
	 * Trims one trailing separator from each real path, then swaps in a new forward table and
	 * rebuilds the reverse one. Examples: "C:\apps\" becomes "C:\apps", "/opt/x/" becomes
	 * "/opt/x", "/" stays "/", and "a//" becomes "a/" since only one character goes.
	 */
	public void setVirtualToRealMapping(Hashtable virtualToReal) {
		Hashtable tmpMapping = new Hashtable();
		Enumeration sElements = virtualToReal.keys();
		while (sElements.hasMoreElements()) {
			String virtual = (String)sElements.nextElement();
			String real = (String)virtualToReal.get(virtual);
			//REMOVE TRAILING "\" or "/" if any from real path
			if (real.lastIndexOf("\\") != -1 && real.lastIndexOf("\\") == (real.length() - 1)) {
				real = real.substring(0, real.length() - 1);
			} else if (!real.equals("/") && real.lastIndexOf("/") != -1 && real.lastIndexOf("/") == (real.length() - 1)) {
				real = real.substring(0, real.length() - 1);
			}
			//END OF REMOVE TRAILING "\" or "/" if any from real path
			tmpMapping.put(virtual, real);
		}
		// The caller's table is not kept; later changes to it do not reach the manifest.
		this.virtualToReal = tmpMapping;

		// Built from the trimmed values. If two virtual names share one real path, only one
		// survives here, and which one depends on Hashtable enumeration order.
		this.realToVirtual = new Hashtable();
		sElements = this.virtualToReal.keys();
		while (sElements.hasMoreElements()) {
			String virtual = (String)sElements.nextElement();
			String real = (String)this.virtualToReal.get(virtual);
			this.realToVirtual.put(real, virtual);
		}
	}

	/**
	 * Hashtable.clone is a shallow copy, so callers may edit the returned table without touching
	 * the manifest.
	 */
	public Hashtable getClientRealToVirtualMapping() {
		return (Hashtable)this.clientRealToVirtual.clone();
	}

	public Hashtable getClientVirtualToRealMapping() {
		return (Hashtable)this.clientVirtualToReal.clone();
	}

	/**
	 * Same trimming and reverse rebuild as setVirtualToRealMapping, applied to the client tables.
	 */
	public void setClientVirtualToRealMapping(Hashtable clientVirtualToReal) {
		Hashtable tmpMapping = new Hashtable();
		Enumeration sElements = clientVirtualToReal.keys();
		while (sElements.hasMoreElements()) {
			String virtual = (String)sElements.nextElement();
			String real = (String)clientVirtualToReal.get(virtual);
			//REMOVE TRAILING "\" or "/" if any from real path
			if (real.lastIndexOf("\\") != -1 && real.lastIndexOf("\\") == (real.length() - 1)) {
				real = real.substring(0, real.length() - 1);
			} else if (!real.equals("/") && real.lastIndexOf("/") != -1 && real.lastIndexOf("/") == (real.length() - 1)) {
				real = real.substring(0, real.length() - 1);
			}
			//END OF REMOVE TRAILING "\" or "/" if any from real path
			tmpMapping.put(virtual, real);
		}
		this.clientVirtualToReal = tmpMapping;

		this.clientRealToVirtual = new Hashtable();
		sElements = this.clientVirtualToReal.keys();
		while (sElements.hasMoreElements()) {
			String virtual = (String)sElements.nextElement();
			String real = (String)this.clientVirtualToReal.get(virtual);
			this.clientRealToVirtual.put(real, virtual);
		}
	}

	public String getWorkingDir() {
		return this.workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Long[] getTemplateIds() {
		if (this.templateIds == null) {
			return null;
		}
		// A fresh array on each call, so writing into it does not change the manifest.
		Long[] tids = new Long[this.templateIds.size()];
		for (int i = 0; i < this.templateIds.size(); i++) {
			tids[i] = (Long)this.templateIds.elementAt(i);
		}
		return tids;
	}

	public WFAppComponent[] getServerComponents() {
		if (this.serverComponents == null) {
			return null;
		}
		WFAppComponent[] components = new WFAppComponent[this.serverComponents.size()];
		for (int i = 0; i < this.serverComponents.size(); i++) {
			WFAppComponent component = (WFAppComponent)this.serverComponents.elementAt(i);
			components[i] = component;
		}
		return components;
	}

	public WFAppComponent[] getClientComponents() {
		if (this.clientComponents == null) {
			return null;
		}
		WFAppComponent[] components = new WFAppComponent[this.clientComponents.size()];
		for (int i = 0; i < this.clientComponents.size(); i++) {
			WFAppComponent component = (WFAppComponent)this.clientComponents.elementAt(i);
			components[i] = component;
		}
		return components;
	}

	/**
	 * Linear scan for an existing component with an equal, non-null location. On a match the new
	 * component is dropped and the first one stays. A component whose location is null never
	 * matches, so it is always appended.
	 */
	public void addServerComponent(WFAppComponent component) {
		int i;
		for (i = 0; i < this.serverComponents.size(); i++) {
			WFAppComponent tmpComponent = (WFAppComponent)this.serverComponents.elementAt(i);
			if ((tmpComponent.getLocation() != null) && (tmpComponent.getLocation().equals(component.getLocation()))) {
				break;
			}
		}
		// The loop ran to the end without a break, so no match was found.
		if (i >= this.serverComponents.size()) {
			this.serverComponents.addElement(component);
		}
	}

	public void addClientComponent(WFAppComponent component) {
		int i;
		for (i = 0; i < this.clientComponents.size(); i++) {
			WFAppComponent tmpComponent = (WFAppComponent)this.clientComponents.elementAt(i);
			if ((tmpComponent.getLocation() != null) && (tmpComponent.getLocation().equals(component.getLocation()))) {
				break;
			}
		}
		if (i >= this.clientComponents.size()) {
			this.clientComponents.addElement(component);
		}
	}

	/**
	 * Compares by numeric value, so two different Long objects holding 42 count as a duplicate.
	 */
	public void addTemplateId(Long templateId) {
		int i;
		for (i = 0; i < this.templateIds.size(); i++) {
			Long tmpId = (Long)this.templateIds.elementAt(i);
			if ((tmpId != null) && (tmpId.longValue() == templateId.longValue())) {
				break;
			}
		}
		if (i >= this.templateIds.size()) {
			this.templateIds.addElement(templateId);
		}
	}

	/**
	 * Vector.removeElement drops only the first element equal to the argument.
	 */
	public void removeServerComponent(WFAppComponent component) {
		this.serverComponents.removeElement(component);
	}

	/**
	 * Swaps in an empty list; arrays handed out earlier by getServerComponents still hold the old
	 * components.
	 */
	public void removeServerComponents() {
		this.serverComponents = new Vector();
	}

	public void removeClientComponent(WFAppComponent component) {
		this.clientComponents.removeElement(component);
	}

	public void removeClientComponents() {
		this.clientComponents = new Vector();
	}

	/**
	 * Long equality is by value, so a new Long with the same number removes the stored id.
	 */
	public void removeTemplateId(Long templateId) {
		this.templateIds.removeElement(templateId);
	}

	/**
	 * Any failure, including a ModelException raised by convertToDom, is wrapped as code 22018. A
	 * failure to close the buffer is only logged and does not replace the result.
	 */
	public static InputStream convertToXML(WFAppManifest manifest) throws ModelException {
		ByteArrayOutputStream baos = null;
		try {
			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToXML");
			}
			// The root element must be appended before writing so the document has its single
			// root.
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, manifest));
			baos = new ByteArrayOutputStream();
			DOMUtils.writeDom(doc, baos);
			byte[] result = baos.toByteArray();
			return new ByteArrayInputStream(result);
		} catch (Exception e) {
			ModelException me = new ModelException(22018, e);
			throw me;
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				dLog.prn(3, 18449, e);
			}
		}
	}

	/**
	 * Child order under TemplatePackage is fixed: PatternMappings, ClientPatternMappings,
	 * Templates, ServerComponents, ClientComponents. Every container is appended even when empty.
	 * Mapping entries follow Hashtable enumeration order, not the order they were added.
	 */
	private static Element convertToDom(Document doc, WFAppManifest manifest) throws ModelException {
		try {
			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToDom");
			}
			Element root = doc.createElement("TemplatePackage");

			root.setAttribute("version", manifest.version);
			root.setAttribute("name", manifest.packageName);
			root.setAttribute("workingDir", manifest.workingDir);

			Element mappingsElement = null;
			Element mappingElement = null;
			String virtual = null;
			String real = null;
			Hashtable mappingTable = null;
			Enumeration sElements = null;

			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToDom - PatternMappings");
			}

			mappingsElement = doc.createElement("PatternMappings");
			root.appendChild(mappingsElement);

			// The server table is read directly, while the client table below comes through its
			// getter as a clone; both give the same entries.
			mappingTable = manifest.getVirtualToRealMapping();
			sElements = mappingTable.keys();
			while (sElements.hasMoreElements()) {
				virtual = (String)sElements.nextElement();
				real = (String)mappingTable.get(virtual);

				mappingElement = doc.createElement("PatternMapping");
				mappingElement.setAttribute("virtual", virtual);
				mappingElement.setAttribute("real", real);
				mappingsElement.appendChild(mappingElement);
			}

			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToDom - ClientPatternMappings");
			}

			mappingsElement = doc.createElement("ClientPatternMappings");
			root.appendChild(mappingsElement);

			mappingTable = manifest.getClientVirtualToRealMapping();
			sElements = mappingTable.keys();
			while (sElements.hasMoreElements()) {
				virtual = (String)sElements.nextElement();
				real = (String)mappingTable.get(virtual);

				mappingElement = doc.createElement("ClientPatternMapping");
				mappingElement.setAttribute("virtual", virtual);
				mappingElement.setAttribute("real", real);
				mappingsElement.appendChild(mappingElement);
			}

			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToDom - Templates");
			}

			Element templatesElement = doc.createElement("Templates");
			root.appendChild(templatesElement);

			Long[] templateIDs = manifest.getTemplateIds();
			if ((templateIDs != null) && (templateIDs.length > 0)) {
				for (int i = 0; i < templateIDs.length; i++) {
					Element templateElement = doc.createElement("Template");
					// Concatenation gives the decimal text, e.g. 42 becomes "42", which
					// convertFromDom reads back with new Long.
					templateElement.setAttribute("id", templateIDs[i] + "");
					templatesElement.appendChild(templateElement);
				}
			}

			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToDom - ServerComponents");
			}

			Element serverComponentsElement = doc.createElement("ServerComponents");
			root.appendChild(serverComponentsElement);

			WFAppComponent[] serverComponents = manifest.getServerComponents();
			if ((serverComponents != null) && (serverComponents.length > 0)) {
				for (int i = 0; i < serverComponents.length; i++) {
					WFAppComponent serverComponent = serverComponents[i];

					Element componentElement = doc.createElement("Component");

					Element locationElement = doc.createElement("Location");
					Element operationElement = doc.createElement("Operation");
					Element typeElement = doc.createElement("Type");
					Element patternRewritingElement = doc.createElement("PatternRewriting");

					// Each field goes into a "value" attribute of its own child element. An
					// operation of 3 becomes "3" and the rewriting flag becomes "true" or "false",
					// matching what convertFromDom parses.
					locationElement.setAttribute("value", serverComponent.getLocation());
					operationElement.setAttribute("value", String.valueOf(serverComponent.getOperation()));
					typeElement.setAttribute("value", String.valueOf(serverComponent.getType()));
					patternRewritingElement.setAttribute("value", String.valueOf(serverComponent.isPatternRewritingEnabled()));

					componentElement.appendChild(locationElement);
					componentElement.appendChild(operationElement); 
					componentElement.appendChild(typeElement); 
					componentElement.appendChild(patternRewritingElement); 

					serverComponentsElement.appendChild(componentElement);
				}
			}

			if (DebugLog.TRACE_INF) {
				dLog.prn("WFAppManifest.convertToDom - ClientComponents");
			}

			// Same Component layout as the server section, under a separate ClientComponents
			// container.
			Element clientComponentsElement = doc.createElement("ClientComponents");
			root.appendChild(clientComponentsElement);

			WFAppComponent[] clientComponents = manifest.getClientComponents();
			if ((clientComponents != null) && (clientComponents.length > 0)) {
				for (int i = 0; i < clientComponents.length; i++) {
					WFAppComponent clientComponent = clientComponents[i];

					Element componentElement = doc.createElement("Component");

					Element locationElement = doc.createElement("Location");
					Element operationElement = doc.createElement("Operation");
					Element typeElement = doc.createElement("Type");
					Element patternRewritingElement = doc.createElement("PatternRewriting");

					locationElement.setAttribute("value", clientComponent.getLocation());
					operationElement.setAttribute("value", String.valueOf(clientComponent.getOperation()));
					typeElement.setAttribute("value", String.valueOf(clientComponent.getType()));
					patternRewritingElement.setAttribute("value", String.valueOf(clientComponent.isPatternRewritingEnabled()));

					componentElement.appendChild(locationElement);
					componentElement.appendChild(operationElement); 
					componentElement.appendChild(typeElement); 
					componentElement.appendChild(patternRewritingElement); 

					clientComponentsElement.appendChild(componentElement);
				}
			}

			return root;
		} catch (Exception e) {
			// The stack trace is printed here and the error is wrapped as 22019; convertToXML then
			// wraps it again as 22018.
			e.printStackTrace();
			ModelException me = new ModelException(22019, e);
			throw me;
		}
	}

	/**
	 * Any parse or rebuild failure, including the ModelException thrown by convertFromDom, is
	 * wrapped again as 22020.
	 */
	public static WFAppManifest convertFromXML(InputStream xmlStream) throws ModelException {
		try {
			Document doc = DOMUtils.parseXMLInputStream(xmlStream);
			Element root = doc.getDocumentElement();
			return convertFromDom(root);
		} catch (Exception e) {
			ModelException me = new ModelException(22020, e);
			throw me;
		}
	}

	/**
	 * Only direct children of the root are read and unknown tags are skipped. A wrong root tag
	 * raises code 23014 with the expected name as its parameter, which the catch below wraps as
	 * 22021.
	 */
	private static WFAppManifest convertFromDom(Element root) throws ModelException {
		try {
			if (!root.getTagName().equals("TemplatePackage")) {
				ModelException me = new ModelException(23014);
				me.setParam(0, "TemplatePackage");
				throw me;
			}
			WFAppManifest manifest = new WFAppManifest();
			manifest.version = root.getAttribute("version");
			manifest.packageName = root.getAttribute("name");
			manifest.workingDir = root.getAttribute("workingDir");
			// A repeated Templates section adds more ids, but a repeated mappings section replaces
			// the earlier one because the setters swap in whole new tables.
			for (Enumeration sElements = DOMUtils.getChildElements(root); sElements.hasMoreElements(); ) {
				Element element = (Element)sElements.nextElement();
				if ((element.getTagName() != null) && (element.getTagName().equals("Templates"))) {
					Enumeration templateEnum = DOMUtils.getChildElements(element);
					while (templateEnum.hasMoreElements()) {
						Element templateElement = (Element)templateEnum.nextElement();
						if ((templateElement.getTagName() != null) && (templateElement.getTagName().equals("Template"))) {
							String templateId = templateElement.getAttribute("id");
							// new Long throws NumberFormatException for a missing (empty) or
							// non-numeric id, which fails the whole load.
							manifest.addTemplateId(new Long(templateId));
						}
					}
				} else if (element.getTagName().equals("PatternMappings")) {
					Enumeration mappingEnum = DOMUtils.getChildElements(element);
					Hashtable mappingTable = new Hashtable();
					while (mappingEnum.hasMoreElements()) {
						Element mappingElement = (Element) mappingEnum.nextElement();
						if ((mappingElement.getTagName() != null) && (mappingElement.getTagName().equals("PatternMapping"))) {
							// If a virtual name repeats, the later entry wins. Missing attributes
							// come back as "" and are stored as such.
							mappingTable.put(mappingElement.getAttribute("virtual"), mappingElement.getAttribute("real"));
						}
					}
					// Goes through the setter so the real paths are trimmed and realToVirtual is
					// rebuilt.
					manifest.setVirtualToRealMapping(mappingTable);
				} else if (element.getTagName().equals("ClientPatternMappings")) {
					Enumeration mappingEnum = DOMUtils.getChildElements(element);
					Hashtable mappingTable = new Hashtable();
					while (mappingEnum.hasMoreElements()) {
						Element mappingElement = (Element) mappingEnum.nextElement();
						if ((mappingElement.getTagName() != null) && (mappingElement.getTagName().equals("ClientPatternMapping"))) {
							mappingTable.put(mappingElement.getAttribute("virtual"), mappingElement.getAttribute("real"));
						}
					}
					manifest.setClientVirtualToRealMapping(mappingTable);
				} else if (element.getTagName().equals("ServerComponents")) {
					Enumeration serverComponentEnum = DOMUtils.getChildElements(element);
					while (serverComponentEnum.hasMoreElements()) {
						Element serverComponentElement = (Element) serverComponentEnum.nextElement();

						if ((serverComponentElement.getTagName() != null) && (serverComponentElement.getTagName().equals("Component"))) {
							Enumeration childEnum = DOMUtils.getChildElements(serverComponentElement);

							// Defaults used when a child element is absent. If a child repeats,
							// the last one wins.
							String location = "";
							int operation = 0;
							String type = "";
							boolean patternRewriting = false;

							while (childEnum.hasMoreElements()) {
								Element childElement = (Element) childEnum.nextElement(); 
								if ((childElement.getTagName() != null) && (childElement.getTagName().equals("Location"))) {
									location = childElement.getAttribute("value");
								} else if ((childElement.getTagName() != null) && (childElement.getTagName().equals("Operation"))) {
									// parseInt throws on a missing or non-numeric value, aborting
									// the load.
									operation = Integer.parseInt(childElement.getAttribute("value"));
								} else if ((childElement.getTagName() != null) && (childElement.getTagName().equals("Type"))) {
									type = childElement.getAttribute("value");
								} else if ((childElement.getTagName() != null) && (childElement.getTagName().equals("PatternRewriting"))) {
									// new Boolean(String) yields true only for "true" in any
									// letter case; any other text, including "", gives false.
									patternRewriting = new Boolean(childElement.getAttribute("value")).booleanValue();
								}
							}
							WFAppComponent component = new WFAppComponent(location, operation); 
							component.setType(type);
							// The flag is set in both branches so the component matches the XML
							// whatever state its constructor starts in.
							if (patternRewriting) {
								component.enablePatternRewriting();
							} else { 
								component.disablePatternRewriting();
							}
							// A later component with a location already in the list is dropped by
							// addServerComponent.
							manifest.addServerComponent(component);
						}
					}
				} else if (element.getTagName().equals("ClientComponents")) {
					// Parsed exactly like ServerComponents, with the same defaults and rules, but
					// stored in the client list.
					Enumeration clientComponentEnum = DOMUtils.getChildElements(element);
					while (clientComponentEnum.hasMoreElements()) {
						Element clientComponentElement = (Element) clientComponentEnum.nextElement();

						if ((clientComponentElement.getTagName() != null) && (clientComponentElement.getTagName().equals("Component"))) {
							Enumeration childEnum = DOMUtils.getChildElements(clientComponentElement);

							String location = "";
							int operation = 0;
							String type = "";
							boolean patternRewriting = false;

							while (childEnum.hasMoreElements()) {
								Element childElement = (Element) childEnum.nextElement(); 
								if ((childElement.getTagName() != null) && (childElement.getTagName().equals("Location"))) {
									location = childElement.getAttribute("value");
								} else if ((childElement.getTagName() != null) && (childElement.getTagName().equals("Operation"))) {
									operation = Integer.parseInt(childElement.getAttribute("value"));
								} else if ((childElement.getTagName() != null) && (childElement.getTagName().equals("Type"))) {
									type = childElement.getAttribute("value");
								} else if ((childElement.getTagName() != null) && (childElement.getTagName().equals("PatternRewriting"))) {
									patternRewriting = new Boolean(childElement.getAttribute("value")).booleanValue();
								}
							}
							WFAppComponent component = new WFAppComponent(location, operation); 
							component.setType(type);
							if (patternRewriting) {
								component.enablePatternRewriting();
							} else { 
								component.disablePatternRewriting();
							}
							// addClientComponent applies the same location-based duplicate
							// filtering.
							manifest.addClientComponent(component);
						}
					}
				}
			}
			// Sections absent from the XML leave their lists and mappings empty.
			return manifest;
		} catch (Exception e) {
			ModelException me = new ModelException(22021, e);
			throw me;
		}
	}
}
