/*
 * Holds one mapping row as read back from the data-mapping XML: the target UDA name, the optional
 * XPath inside it, and the source XPath, all fixed at construction.
 */
package com.belnonex.iflow.gui.xmluda;

public class XPathTableRowInfo {

	private final String targetUDAName;
	private final String sourceXPath;
	private final String targetXPath;

	/**
	 * Argument order is target name, target XPath, source XPath, which differs from the field
	 * order, so the target XPath must be passed second.
	 */
	public XPathTableRowInfo(String targetUDAName, String targetXPath, String sourceXPath){
		this.targetUDAName = targetUDAName;
		this.targetXPath = targetXPath;
		this.sourceXPath = sourceXPath;
	}

	public String getTargetUDAName(){
		return this.targetUDAName;
	}
	public String getSourceXPath(){
		return this.sourceXPath;
	}
	public String getTargetXPath(){
		return this.targetXPath;
	}


}
