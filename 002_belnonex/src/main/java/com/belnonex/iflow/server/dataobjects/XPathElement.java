/*
 * One step of an XPath expression: a node name, its position index, and whether it names an
 * attribute. The constructor sets all three, and the fields stay public and mutable.
 */
package com.belnonex.iflow.server.dataobjects;

/**
 * Represents an element in an xpath expression
 */
public class XPathElement {
  public String name;
  public int index = 1;
  public boolean attribute = false;

  public XPathElement(String name, int index, boolean attribute) {
    super();
    this.name = name;
    this.index = index;
    this.attribute = attribute;
  }

  @Override
  public String toString() {
    return "name = "+name+", index = "+index+", attribute = "+attribute;
  }
}
