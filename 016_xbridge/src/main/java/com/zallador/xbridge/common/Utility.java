package com.zallador.xbridge.common;

import com.zallador.xbridge.sequencer.Statement;

import org.w3c.dom.Node;

/**
 * The Utility class provides methods that compute XPath locations of nodes and statements.
 *
 */
public final class Utility {

	 /**
    Returns a <code>String</code> representing the XPath location of the supplied 
    <code>org.w3c.dom.Node</code>.
    </p>
    @param node An object that implements the <code>org.w3c.dom.Node</code> interface.
    @return A <code>String</code> representation of the XPath location of the node.
	 */
    public static String getXpathForNode (Node node) {
       if (node == null) System.out.println ("XXX");
       StringBuffer buf = new StringBuffer ();
       getXPath (node, buf);
       // An empty buffer means a null node, a namespace attribute or an unsupported node type; the
       // fixed text is returned in those cases.
       return ((buf.length () > 0) ? buf.toString()
                                : "No XPath expression exists to describe this node");
    } // getXpathForNode

   // Recursive method to get the xpath for the given node.
   public static void getXPath (Node node, StringBuffer buf) {
       // This is the node we're working on.
       Node current = node;
       
       // The end?
       if (current == null) {
          return;
       }
       // The path is built right to left: each level inserts its step at the front of buf and then
       // recurses to the parent.
       String prefix = Utility.getPosExpr (current);
       // If prefix is null, then this node has no parent.
       if (prefix != null) {
          if (buf.length () > 0) {
            buf.insert (0, "/");
          }
          buf.insert (0, prefix);
       }
       switch (current.getNodeType ()) {
           case Node.ATTRIBUTE_NODE: {
               // see if this is a namespace node, skip if so
               String target = current.getNodeName ();
               // Namespace declarations get no XPath step. Clearing buf makes getXpathForNode
               // return its fallback text.
               if (target.equals ("xmlns") || 
                   target.startsWith ("xmlns:")) {
                   // a bit rough, but force the "no XPath" result by clearing buffer and return
                   buf.setLength (0);
                   return;
               }
               // In DOM an attribute has no parent node, so its prefix is null and the walk stops
               // after the "@name" step.
               if (prefix == null && buf.length () > 0) {
                   buf.insert (0, "/");
               }
               buf.insert (0, Utility.getXPathName (current));
               buf.insert (0, "@");
               break;
           }
           case Node.COMMENT_NODE: {
               buf.insert (0, "comment()");
               break;
           }
           // The document node adds the leading slash and ends the walk. For the second <b> under
           // root <a>, the result is "/a[1]/b[2]".
           case Node.DOCUMENT_NODE: {
               buf.insert (0, "/");
               return;
           }
           case Node.ELEMENT_NODE: {

               if (prefix == null && buf.length () > 0) {
                   buf.insert (0, "/");
               }
                buf.insert (0, Utility.getXPathName (current));
               break;
           }
           case Node.PROCESSING_INSTRUCTION_NODE: {
               buf.insert (0, "processing-instruction()");
               break;
           }
           case Node.TEXT_NODE: {
               buf.insert (0, "text()");
               break;
           }
           // Any other node type ends the walk here, with no name step and no move to the parent.
           default:
   			buf.setLength (0);
   			return;

       }
       Utility.getXPath (current.getParentNode (), buf);
   } // getXPath

   /**
   Returns <code>null</code> if the supplied <code>org.w3c.dom.Node</code> has no parent.
   Otherwise returns [i], where i describes the node's 1-based ordinal position among its siblings
   of the same type (and, for elements, the same name).</p>
   </p>
   @param node An object that implements the <code>org.w3c.dom.Node</code> interface.
   @return A <code>String</code> representation of the ordinal position of the node.
   */
   public static final String getPosExpr (Node node) {
       if (node == null) return (null);
       Node parent = node.getParentNode ();
       if (parent == null) {
           return (null);
       }
       // Count nodes to possible location along the axis.
       int ctr = 0;
       // ctr counts every matching sibling, including those after the node, and pos records where
       // the node fell. For the third of five <item> siblings the result is "[3]".
       int pos = -1;
       String name = node.getNodeName ();
       short type = node.getNodeType ();
       for (Node current = parent.getFirstChild ();
            current != null;
            current = current.getNextSibling ()) {
           if (current == node) {
               ctr++;
               pos = ctr;
           } else {
               // Elements must also match by name; text, comment and processing-instruction
               // siblings match on type alone.
               if (current.getNodeType () == type) {
                   // Check node name.
                   if (type == Node.ELEMENT_NODE) {
                       if (current.getNodeName ().equals (name)) {
                           ctr++;
                       }
                   }
                   else {
                       ctr++;
                   } 
               }
           }
       }
       // A node with no same-kind siblings still gets "[1]" here.
       if (ctr == 1) return ("[1]");
       if (ctr > 1) return ("[" + pos + "]");
       // Reached when nothing matched, not even the node itself, among its parent's children.
       throw new IllegalStateException ("Current node not found in parent!");
   } // getPosExpr

   /**
   Returns the XPath name of the supplied <code>org.w3c.dom.Node</code>.
   @param node An object that implements the <code>org.w3c.dom.Node</code> interface.
   @return A <code>String</code> representation of the XPath name of the node.
   */
   public static String getXPathName (Node node) {

       return node.getNodeName();

   } // getXPathName

   // Statement XPath location
   public static String getXpathForStatement (Statement statement) {
      StringBuffer buf = new StringBuffer ();
      getXPath (statement, buf);
      return ((buf.length () > 0) ? buf.toString()
                               : "No XPath expression exists to describe this statement");   
   } // getXpathForStatement

   // Recursive method to get the xpath for the given statement.
   public static void getXPath (Statement statement, StringBuffer buf) {
      Statement current = statement;
      if (current == null) return;

      String prefix = Utility.getPosExpr (current);
      if (prefix != null) {
         if (buf.length () > 0) {
            buf.insert (0, "/");
         }
         buf.insert (0, prefix);
      }
      // A root statement adds only the leading slash, not its own name. A root whose second child
      // is A yields "/A[2]".
      if (current.getParent () == null) {
          buf.insert(0, "/");  // this will be the leading slash
          return;
      }
      if (prefix == null && buf.length () > 0) {
         buf.insert (0, "/");
      }
      buf.insert (0, current.getName ());
      Utility.getXPath (current.getParent (), buf);

   } // getXPath

   // Returns [i] with the 1-based position of the statement among all children of its parent
   public static final String getPosExpr (Statement statement) {
      if (statement == null) return (null);

      Statement parent = statement.getParent ();
      if (parent == null) {
          return (null);
      }
      // Count nodes to possible location along the axis.
      int ctr = 0;
      int pos = -1;
      String name = statement.getName ();
      // Unlike the Node version, every earlier child counts toward the position, whatever its
      // name, and the loop stops at the statement.
      for (Statement current = parent.getFirstChild ();
            current != null;
            current = current.getNextSibling ()) {
         if (current == statement) {
             ctr++;
             pos = ctr;
             break;
         }
         else {
            ctr++;
         }
      }
      if (pos > -1) return ("[" + pos + "]");
      throw new IllegalStateException ("Current statement not found in parent!");
   }

} // Class Utility
