package com.zallador.xbridge.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.apache.xml.dtm.DTM;
import org.apache.xml.utils.PrefixResolver;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A XPath evaluation gadget.
 * This class implements the XBridge XPath and string literal evaluation
 * against an input document.
 */
public class XPathEvaluator {

    // Data
    private Map propsMap;
    private List partsList;
    private String expression;
    private XPath xpath;
    private XPathContext ctx;
    private int ctxNode;
    private boolean hasCtx;
    private boolean isLiteral;
    private PrefixResolver resolver = null;


    /**
     *  Constructs an evaluator for a given XPath expression.
     */
    public XPathEvaluator(String xpath) throws TransformerException {
        this(xpath, null);
    }

    /**
     *  Constructs an evaluator for a given XPath expression.
     *  @param propsMap Map between namespace prefix and namespace URI.
     */
    public XPathEvaluator(String xpath, Map propsMap)
            throws TransformerException {
        this.expression = xpath;

        ctx = new XPathContext();
        if (propsMap!=null) {
           resolver = new XPathPrefixResolver(propsMap);
        }
        // A quoted expression is returned as a string instead of being evaluated. The quotes are
        // checked on the raw text, before properties are substituted.
        this.isLiteral =
           ((xpath.startsWith("\"") && xpath.endsWith("\"")) ||
            (xpath.startsWith("'") && xpath.endsWith("'")));

        // Expressions with $properties cannot be compiled until a property map is at hand. Only
        // property-free ones are compiled here, once.
        this.partsList = checkEmbeddedProperties(xpath);
        if (partsList == null)
            this.xpath = new XPath(xpath, null, resolver, XPath.SELECT, null);
    }

    /** Constructs an evaluator for the specified input document. */
    public XPathEvaluator(Source source) throws TransformerException {
        this(source, null);
    }

    /** Constructs an evaluator for the specified input document. */
    public XPathEvaluator(Source source, Map propsMap) throws TransformerException {
        // This form evaluates the XPath passed to eval(String, Map) against this one document. The
        // tree is built once, and its document node is the context for every call.
        this.ctx = new XPathContext();
        this.propsMap = propsMap;
        DTM dtm = ctx.getDTM(source, false, null, true, true);
        this.ctxNode = dtm.getDocument();
        hasCtx = true;
    }

    /**
     * Evaluates this implementation's XPath expression
     * against the specified source DOM node
     * without a properties map.
     */
    public XObject eval(Source source)
    throws TransformerException {
        return eval(source, null);
    }

    /**
     * Evaluates this implementation's XPath expression
     * against the specified source DOM node.
     * @param propsMap Map between property name and string value.
     */
    public XObject eval(Source source, Map propsMap)
    throws TransformerException {

        // Properties are substituted first, then the first and last characters are dropped.
        // "'id-$n'" with n=7 gives "'id-7'" and returns id-7.
        if (isLiteral) {
           //resolve properties, if any
           String xpath = (partsList != null) ? buildExprFromParts(partsList, propsMap) :
                          expression;
           String newval = xpath.substring(1,xpath.length()-1);
           return new XObject(newval);
        }

        XPath xp;
        if (partsList == null)
            xp = this.xpath;
        else {
            // The expression is compiled on every call because its text depends on the property
            // values.
            String xpath = buildExprFromParts(partsList, propsMap);
            xp = new XPath(xpath, null, resolver, XPath.SELECT, null);
        }

        // The source is loaded on each call. The context node is the document node, so relative
        // paths start at the document.
        DTM dtm = ctx.getDTM(source, false, null, true, true);
        int ctxNode = dtm.getDocument();

        XObject result = xp.execute(ctx, ctxNode, resolver);

        return result;
    }

    /**
     * Evaluates this implementation's XPath expression
     * against the specified source DOM node and returns
     * the converted string result.
     * @param propsMap Map between property name and string value.
     */
    public String evalAsString(Source source, Map propsMap)
    throws TransformerException {
        XObject result = eval(source, propsMap);

        return result.str();
    }

    /**
     * Evaluates the specified XPath expression
     * against the implementation's input document.
     */
    public XObject eval(String xpath, Map propsMap)
            throws TransformerException {
        //create custom prefix resolver
        XPathPrefixResolver resolver = (propsMap != null) ? new XPathPrefixResolver(propsMap) :
                                                            null;

        // Here the argument map only feeds the prefix resolver; $properties are resolved from the
        // map given to the constructor.
        List partsList = checkEmbeddedProperties(xpath);
        XPath xp;
        // A literal returns before the input-document check, so it works even on an evaluator
        // built from an expression.
        if (xpath.startsWith("\"") && xpath.endsWith("\"") ||
                xpath.startsWith("'") && xpath.endsWith("'")) {
            String newxpath = (partsList != null) ? buildExprFromParts(partsList, this.propsMap) :
                              xpath;
            XObject result = new XObject(newxpath.substring(1,newxpath.length()-1));
            return result;
        }

        else if (partsList == null)
            xp = new XPath(xpath, null, resolver, XPath.SELECT, null);
        else {
            String newxpath = buildExprFromParts(partsList, this.propsMap);
            xp = new XPath(newxpath, null, resolver, XPath.SELECT, null);
        }

        // Only the constructors taking a Source set hasCtx.
        if (hasCtx) {
           return xp.execute(ctx, ctxNode, resolver);
        } else
        throw new TransformerException("XPath: no input source specified for evaluation");
    }

    /**
     * Evaluates the specified XPath expression
     * against the implementation's input document
     * and returns the converted string result.
     * @param propsMap Map between property name and string value.
     */
    public String evalAsString(String xpath, Map propsMap)
    throws TransformerException {
        XObject result = eval(xpath, propsMap);

        return result.str();
    }

    // Utility methods

    /**
     * Selects a single node for the specified source
     * against the implementation's XPath expression.
     */
    public Node selectSingleNode(Source source)  throws TransformerException {
        return selectSingleNode(source, null);
    }

    /**
     * Selects a single node for the specified source
     * against the implementation's "XPath" expression.
     * @param propsMap Map between property name and string value.
     */
    public Node selectSingleNode(Source source, Map propsMap) throws TransformerException {
        NodeIterator nodeiter = selectNodeIterator(source, propsMap);
        // Null when nothing is selected.
        return nodeiter.nextNode();
    }

    /** Selects a single node for the implementation's XPath expression. */
    public Node selectSingleNode(String xpath) throws TransformerException {
        return selectSingleNode(xpath, null);
    }

    /**
     * Selects a single node for the specified "XPath" expression.
     * @param propsMap Map between property name and string value.
     */
    public Node selectSingleNode(String xpath, Map propsMap) throws TransformerException {
        XObject result = eval(xpath, propsMap);

        NodeList nl = result.nodelist();
        // Null, not an exception, when the node-set is empty.
        return (nl.getLength() > 0) ? nl.item(0) : null;
    }

    /**
     * Selects a node iterator for the specified source
     * against the implementation's XPath expression.
     */
    public NodeIterator selectNodeIterator(Source source)
    throws TransformerException {
        return selectNodeIterator(source, null);
    }

    /**
     * Selects a node iterator for the specified source
     * against the implementation's "XPath" expression.
     * @param propsMap Map between property name and string value.
     */
    public NodeIterator selectNodeIterator(Source source, Map propsMap)
       throws TransformerException {
        XObject result = eval(source, propsMap);

        return result.nodeset();
    }

    /**
     * Selects a list of nodes for the specified source
     * against the implementation's XPath expression.
     */
    public NodeList selectNodeList(Source source)
       throws TransformerException {
        return selectNodeList(source, null);
    }

    /**
     * Selects a list of nodes for the specified source
     * against the implementation's "XPath" expression.
     * @param propsMap Map between property name and string value.
     */
    public NodeList selectNodeList(Source source, Map propsMap)
       throws TransformerException {
        XObject result = eval(source, propsMap);

        return result.nodelist();
    }

    /** Selects a list of nodes for the implementation's XPath expression. */
    public NodeList selectNodeList(String xpath)
       throws TransformerException {
        return selectNodeList(xpath, null);
    }

    /**
     * Selects a list of nodes for the specified "XPath" expression.
     * @param propsMap Map between property name and string value.
     */
    public NodeList selectNodeList(String xpath, Map propsMap)
       throws TransformerException {
        XObject result = eval(xpath, propsMap);

        return result.nodelist();
    }

    /** Resets this XPathEvaluator (actually only the XPathContext). */
    public void reset() {
      ctx.reset();
    }

    /**
     *  This helper method creates a new child to the result node.
     */
    public Node addNode(Document document,
                        String xpath, Map propsMap)
            throws TransformerException {

        StringBuffer buf = new StringBuffer();
        // StringTokenizer skips empty tokens, so "/a//b" and "a/b" both give the steps a and b.
        StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
        int count = tokenizer.countTokens();

        Node child = null;
        Node parent = document;

        // Each pass looks up the path so far: "a/b/c" queries "a", "a/b", then "a/b/c", creating
        // only the missing steps.
        for (int i = 0; i < count; ++i) {
            String nodeName = tokenizer.nextToken();
            if (i != 0) {
                buf.append("/");
            }
            buf.append(nodeName);

            // determine whether this element already exists
            try {
                // The lookup goes through eval(String, Map), i.e. against the document given at
                // construction, while new elements are created in and appended to the document
                // argument.
                child = selectSingleNode(buf.toString(), propsMap);
            }
            catch (TransformerException e) {
                throw new TransformerException(
                  "Failed in XPath evaluation: "+e.toString(), e);
            }
            if (child == null) {
                String namespace = null;

                int index = nodeName.indexOf(':');
                // A prefixed step must be bound in propsMap; an unprefixed step gets an element in
                // no namespace.
                if (index != -1) {
                    String prefix = nodeName.substring(0, index);
                    namespace = (String)propsMap.get(prefix);
                    if (namespace==null) {
                      throw new TransformerException(
                        "namespace prefix not bound: "+prefix);
                    }
                }

                child = document.createElementNS(namespace, nodeName);
                parent.appendChild(child);
            } else if (child.getNodeType() != Node.ELEMENT_NODE) {
              // An existing match that is not an element cannot take children.
              throw new TransformerException(
                "result XPath does not select an Element");
            }

            // move under child
            parent = child;
        }

        return child;

    } // addNode(Document,String) : Node

    /**
     * Checks for embedded properties.
     * @return A list of strings or <code>null</code> if no
     *         embedded properties were found.
     */
    private final List checkEmbeddedProperties(String str)
    throws TransformerException {

        // This splits the text into literal runs and property references so buildExprFromParts can
        // substitute them later.
        int p = str.indexOf('$');
        if (p == -1) {
            return null;
        }

        List vec = new ArrayList();
        int len = str.length();
        int s = 0;
        int q;
        do {
            if (p > s) {
                vec.add(str.substring(s, p));
            }

            q = p + 1;
            while (true) {
                // A reference is '$' followed by dot-separated Java identifiers. A '$' not
                // followed by an identifier start is rejected. A '.' not followed by one is backed
                // off and left to the next literal. So "a/$x.y/b" gives "a/", "$x.y", "/b", and
                // "$v./c" gives "$v", "./c".
                if (q == len || !Character.isJavaIdentifierStart(str.charAt(q))) {
                    // only a trailing '.' after an identifier may end the property
                    if (q < 1
                            || str.charAt(q  - 1) != '.'
                            || q < 2
                            || !Character.isJavaIdentifierPart(str.charAt(q - 2))) {
                        throw new TransformerException(
                              "invalid XPath expression: "+str);
                    }
                    --q;
                    break;
                }
                for (++q; q != len; ++q) {
                    if (!Character.isJavaIdentifierPart(str.charAt(q))) {
                        break;
                    }
                }
                if (q == len || str.charAt(q) != '.') {
                    break;
                }
                ++q;
            }

            vec.add(str.substring(p, q));
            // Scanning resumes after the reference; text between references becomes its own part.
            p = str.indexOf('$', q);
            s = q;
        } while (p != -1);

        if (q < len) {
            vec.add(str.substring(q));
        }

        return vec;

    } // checkEmbeddedProperties(String):List

    /** Builds and Xpath expression from parts. */
    private String buildExprFromParts(List parts, Map map)
            throws TransformerException {

        if (map == null) {
          throw new TransformerException(
            "XPath: no properties map to resolve string properties");
        }

        StringBuffer strbuf = new StringBuffer();
        for (int i = 0, s = parts.size(); i < s; ++i) {
            String lex = (String) parts.get(i);
            // Literal parts never start with '$', so only references are looked up, by the text
            // after '$' ("$x.y" looks up key "x.y").
            if (lex.startsWith("$")) {
                String prop = lex.substring(1);
                Object val = map.get(prop);
                // A missing property fails; any other value is inserted via toString().
                if (val == null) {
                   throw new TransformerException(
                     "XPath: no property found for '"+lex+'\'');
                } else {
                  lex = val.toString();
                }
            }
            strbuf.append(lex);
        }

        return strbuf.toString();

    } // buildExprFromParts(List,Map) : String

    protected void finalize() throws Throwable {
      ctx.reset();
      super.finalize();
    }

    /**
     * An XBridge XPath prefix resolver.
     */
    public static class XPathPrefixResolver implements PrefixResolver {

      private Map nsMap;

      public XPathPrefixResolver(Map map) {
        nsMap = map;
      }

      /** Gets the namespace for the specified prefix. */
      public String getNamespaceForPrefix(String prefix) {
          // A resolver built on a null map binds no prefixes.
          if (nsMap == null) return null;
          return (String) nsMap.get(prefix);
      }

      public String getNamespaceForPrefix(String prefix, org.w3c.dom.Node context) {
        return getNamespaceForPrefix(prefix);
      }

      public String getBaseIdentifier() {
        return null;
      }

      public boolean handlesNullPrefixes() {
        return false;
      }
    }



}
