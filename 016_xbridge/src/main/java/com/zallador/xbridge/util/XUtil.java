package com.zallador.xbridge.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class offers a few utility places for DOM tree operations.
 * In particular the getParentElement,... methods go around the annoying
 * fact that DOM spec returns a DOM Node, and not the element, as required
 * in most occasions, especially in an XML Document environment, where the
 * root element is not supposed to be bound to a parent.
 */
public class XUtil {

  /**
   * Returns the parent element of the specified DOM element.
   * If the element is null or it has no parent element, then null.
   */
  public static Element getParentElement(Element xe) {
    if (xe==null) return null;
    Node parent = xe.getParentNode();
    // Null for the root element, whose parent is the Document node, and for a detached element.
    return (parent instanceof Element) ? (Element)parent : null;
  }

  /**
   * Returns the next sibling element of the specified DOM Element, if existing.
   * Returns null otherwise.
   */
  public static Element getNextSiblingElement(Element xe) {
    // Unlike getParentElement, xe must not be null. Text, comment and processing-instruction
    // siblings are skipped.
    Node next = xe.getNextSibling();
    while (next!=null && next.getNodeType()!=Node.ELEMENT_NODE) {
      next = next.getNextSibling();
    }
    return (Element) next;
  }

  /**
   * Returns the first child element of the specified DOM Element, if existing.
   * Returns null otherwise.
   */
  public static Element getFirstChildElement(Element xe) {
    Node first = xe.getFirstChild();
    while (first!=null && first.getNodeType()!=Node.ELEMENT_NODE) {
      first = first.getNextSibling();
    }
    return (Element) first;
  }

  /**
   * Returns the last child element of the specified DOM Element, if existing.
   * Returns null otherwise.
   */
  public static Element getLastChildElement(Element xe) {
    // This walks backwards from the last child, so the result is the last element even when
    // trailing text follows it.
    Node last = xe.getLastChild();
    while (last!=null && last.getNodeType()!=Node.ELEMENT_NODE) {
      last = last.getPreviousSibling();
    }
    return (Element) last;
  }


}
