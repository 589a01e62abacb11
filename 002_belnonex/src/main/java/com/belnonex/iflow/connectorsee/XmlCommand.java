/*
 * Turns one XML command message into a reply document. The constructor renames the outer command
 * tags to response tags, parses the text into a DOM, and walks it to fill a RemoteCommand with
 * user credentials, a scope, target ids, user-defined attribute pairs and one command name.
 * processCommand then runs that RemoteCommand, writes the returned name/value pairs back as child
 * elements of the command element, and serializes the whole document. The reply therefore echoes
 * the request with results or faultData added. The document, root, commandNode, scope and remCmd
 * are shared state set during construction and read by processCommand, so a successful constructor
 * must come first.
 */
package com.belnonex.iflow.connectorsee;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @exclude
 */
public class XmlCommand implements Serializable {

    private static DebugLog dLog = new DebugLog("XmlCommand");

    /**
     * Searched for as plain text in the incoming message; its first two occurrences are replaced
     * by resp before parsing, so the parsed root element carries the response name.
     */
    private static final String cmd = "iFlowJMSCommand";

    private static final String resp = "iFlowJMSResponse";

    /**
     * These values are stored in scope and pick the branch of processResult; scope stays 0 when
     * the message has no scope element, which matches no branch, so no results are written.
     */
    private static final int PLAN_SCOPE = 1;

    private static final int PROCESS_SCOPE = 2;

    private static final int WORKITEM_SCOPE = 3;

    /**
     * Set by convertFromXML to the value for the last scope element seen among root's children.
     */
    private int scope = 0;

    /**
     * Holds the raw command text until interpretXml replaces it with the renamed text;
     * processCommand falls back to this text if serializing the document fails.
     */
    private String response;

    /**
     * Filled from the user element's name and password children; each stays null when its child is
     * missing and is passed on as is to setUserInfo.
     */
    private String userName = null;

    private String userPassword = null;

    /**
     * Set true by the mere presence of an admin child under user, whatever that child contains;
     * nothing sets it back to false.
     */
    private boolean bAdminLogin = false;

    /**
     * Parsed form of the renamed text; both getTag methods create their elements from it, so every
     * result and fault element belongs to this document.
     */
    private Document doc = null;

    /**
     * The command element found under a scope element; results and faults from the remote command
     * are appended to it, and processCommand reports a fault when it is still null.
     */
    private Element commandNode = null;

    private Element root = null;

    /**
     * Replaced with a new instance by convertFromXML and filled while the DOM is walked;
     * executeCommand runs it.
     */
    RemoteCommand remCmd = null;

    public XmlCommand(String xmlCommand)
            throws ServerOperationFailed {

        // the command text carries the user's password, so it is not logged
        dLog.prn(2, "XmlCommand(): Inside Constructor");
        // A null argument makes this copy throw NullPointerException, before any parsing.
        response = new String(xmlCommand);
        interpretXml();
    }

    /**
     * Only the first two occurrences of cmd are replaced, as a pair: for
     * <iFlowJMSCommand>…</iFlowJMSCommand> the first match is the opening tag and the second the
     * closing one, giving <iFlowJMSResponse>…</iFlowJMSResponse>. Any later occurrence is left
     * untouched, and text with fewer than two occurrences fails with ServerOperationFailed before
     * parsing.
     */
    private void interpretXml() throws ServerOperationFailed {
        // rename the opening and closing command tags to response tags
        int idx1 = response.indexOf(cmd);
        if (idx1 < 0) {
            throw new ServerOperationFailed(10017);
        }
        // sb receives the text before the first match followed by resp, and response is cut to
        // what follows the match, so the second search cannot find the first tag again.
        StringBuffer sb = new StringBuffer(response.substring(0, idx1));
        response = response.substring(idx1 + cmd.length());
        sb.append(resp);

        idx1 = response.indexOf(cmd);
        if (idx1 < 0) {
            throw new ServerOperationFailed(10017);
        }
        // The text between the two matches, then resp, then everything after the second match
        // complete the renamed message.
        sb.append(response.substring(0, idx1));
        sb.append(resp);
        sb.append(response.substring(idx1 + cmd.length()));

        response = sb.toString();
        sb = null;
        try {
            // A parse error is logged and wrapped in a ServerOperationFailed that carries the
            // cause, so the constructor fails and no object is built.
            doc = DOMUtils.convertStringToDocument(response, true, true);
        }
        catch (Exception e) {
            dLog.prnEx(e, "interpretXML(): ");
            throw new ServerOperationFailed(10017, e);
        }
        // convertFromXML throws for an unknown tag directly under a scope element, which also
        // aborts construction.
        root = doc.getDocumentElement();
        convertFromXML(root);
    }

    /**
     * Exceptions are not passed to the caller: a missing command element or an error escaping
     * executeCommand becomes a faultData element with the stack trace, and the document is
     * serialized either way. If serialization itself fails, the renamed request text is returned
     * instead of the document.
     */
    public String processCommand() {

        dLog.prn(2, "processCommand(): Started");

        String finalResponse = null;
        try {
            // convertFromXML found no command tag, for example in a message holding only a user
            // element; the exception thrown here is caught below and written under root.
            if (commandNode == null) {
                throw new ServerOperationFailed(19602);
            }
            if (DebugLog.TRACE_INF) {
                dLog.prn("" + commandNode);
            }
            executeCommand(commandNode);
        }
        catch (Exception e) {

            dLog.prnEx(e, "processCommand(): ");
            try {
                // Faults at this level go under root, while executeCommand puts its faults inside
                // the command element, so where faultData appears tells which stage failed. If
                // building the fault element fails, the failure is only logged and the reply
                // carries no faultData.
                Element fault = getTag("faultData", e);
                root.appendChild(fault);
            }
            catch (ServerOperationFailed sof) {
                sof.printStackTrace();
                dLog.prnEx(sof, "processCommand(): ");
            }

        }
        finally {
            // get the complete XML String of the Document.
            try {
                // response is copied before converting so that, if convertDomToString throws,
                // finalResponse still holds the renamed request text rather than null.
                finalResponse = new String(response);
                finalResponse = DOMUtils.convertDomToString(doc);
            }
            catch (UnsupportedEncodingException encodingEx) {
                // Encoding failures are wrapped only for logging; they never reach the caller.
                ServerOperationFailed sof = new ServerOperationFailed(19604, encodingEx);
                sof.printStackTrace();
                dLog.prnEx(sof, "processCommand(): ");
            }
            catch (Exception ee) {
                ee.printStackTrace();
                dLog.prnEx(ee, "processCommand(): ");
            }
        }
        dLog.prn(2, "processCommand(): Completed");
        return finalResponse;
    }

    /**
     * The parameter holds the same element as the commandNode field. An exception from
     * RemoteCommand.executeCommand becomes a faultData element appended inside the command
     * element, next to the command it belongs to. processResult catches its own exceptions, so its
     * failures do not arrive here.
     */
    private void executeCommand(Element commandNode) {

        // execute appropriate command

        Vector vResult = null;
        try {
            // The returned vector is read by processResult as String arrays whose entries 0 and 1
            // are a tag name and its text.
            vResult = remCmd.executeCommand();
            // process the result and insert tags
            processResult(vResult);
        }
        catch (Exception ex) {
            dLog.prnEx(ex, "executeCommand(): ");
            try {
                Element fault = getTag("faultData", ex);
                commandNode.appendChild(fault);
            }
            catch (ServerOperationFailed sof) {
                sof.printStackTrace();
                dLog.prnEx(sof, "executeCommand(): ");
            }
        }

    }

    /**
     * The layout is chosen from scope and the command's tag name, and each vector entry is read as
     * {name, value} and turned into <name>value</name> under commandNode. Commands with no branch
     * here, such as delete or publish, add nothing, so their reply is the request echoed. Every
     * exception is only printed: no faultData is added, and elements appended before the failure
     * stay in the document.
     */
    private void processResult(Vector vResult) {

        Element resTag = null;
        String ctName = null;
        String[] st = null;
        try {
            ctName = commandNode.getTagName();

            switch (scope) {
                case PLAN_SCOPE: {
                    if (ctName.equals("getState")) {
                        // Only the first entry is used; for example {"name", "value"} is appended
                        // as <name>value</name>.
                        st = (String[]) vResult.firstElement();
                        resTag = getTag(st[0], st[1]);
                        commandNode.appendChild(resTag);
                    }
                    else if (ctName.equals("getUda")) {
                        // Uda children copied from the request are removed first, so the reply
                        // lists only the returned pairs instead of request and result side by
                        // side.
                        Element udaInfo = null;
                        Enumeration children1 = DOMUtils.getChildElements(commandNode);
                        while (children1.hasMoreElements()) {
                            Element child1 = (Element) children1.nextElement();
                            String ctName1 = child1.getTagName();
                            if (ctName1.equals("uda")) {
                                commandNode.removeChild(child1);
                            }
                        }
                        // Entries are taken two at a time, each pair wrapped in one uda element: a
                        // vector of four arrays yields two uda elements with two children each.
                        Enumeration e = vResult.elements();
                        while (e.hasMoreElements()) {
                            udaInfo = getTag("uda", "");
                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            udaInfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            udaInfo.appendChild(resTag);

                            commandNode.appendChild(udaInfo);
                        }
                    }
                    else if (ctName.equals("createProcess")) {
                        st = (String[]) vResult.firstElement();
                        resTag = getTag(st[0], st[1]);
                        commandNode.appendChild(resTag);
                    }
                    else if (ctName.equals("getMyPlans")) {
                        // Same two-at-a-time pairing as getUda, wrapped in planinfo; no existing
                        // children are removed first.
                        Element planInfo = null;
                        Enumeration e = vResult.elements();
                        while (e.hasMoreElements()) {

                            planInfo = getTag("planinfo", "");
                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            planInfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            planInfo.appendChild(resTag);

                            commandNode.appendChild(planInfo);
                        }
                    }
                }
                break;
                case PROCESS_SCOPE: {
                    if (ctName.equals("getState")) {
                        st = (String[]) vResult.firstElement();
                        resTag = getTag(st[0], st[1]);
                        commandNode.appendChild(resTag);
                    }
                    else if (ctName.equals("getUda")) {
                        Element udaInfo = null;
                        Enumeration children1 = DOMUtils.getChildElements(commandNode);
                        while (children1.hasMoreElements()) {
                            Element child1 = (Element) children1.nextElement();
                            String ctName1 = child1.getTagName();
                            if (ctName1.equals("uda")) {
                                commandNode.removeChild(child1);
                            }
                        }
                        Enumeration e = vResult.elements();
                        while (e.hasMoreElements()) {
                            udaInfo = getTag("uda", "");
                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            udaInfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            udaInfo.appendChild(resTag);

                            commandNode.appendChild(udaInfo);
                        }
                    }
                    else if (ctName.equals("setUda")) {
                        // setUda has no result layout; this exception is caught by this method's
                        // own catch and only printed, so the reply gets no faultData for it.
                        throw new ServerOperationFailed(10066);
                    }
                    else if (ctName.equals("getMyProcesses")) {
                        // Pairs are wrapped in processinfo elements, two vector entries per
                        // element.
                        Element processinfo = null;
                        Enumeration e = vResult.elements();
                        while (e.hasMoreElements()) {

                            processinfo = getTag("processinfo", "");
                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            processinfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            processinfo.appendChild(resTag);

                            commandNode.appendChild(processinfo);
                        }
                    }
                }
                break;
                case WORKITEM_SCOPE:
                    if (ctName.equals("getState")) {
                        st = (String[]) vResult.firstElement();
                        resTag = getTag(st[0], st[1]);
                        commandNode.appendChild(resTag);
                    }
                    else if (ctName.equals("getUda")) {
                        Element udaInfo = null;
                        Enumeration children1 = DOMUtils.getChildElements(commandNode);
                        while (children1.hasMoreElements()) {
                            Element child1 = (Element) children1.nextElement();
                            String ctName1 = child1.getTagName();
                            if (ctName1.equals("uda")) {
                                commandNode.removeChild(child1);
                            }
                        }
                        Enumeration e = vResult.elements();
                        while (e.hasMoreElements()) {
                            udaInfo = getTag("uda", "");
                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            udaInfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            udaInfo.appendChild(resTag);

                            commandNode.appendChild(udaInfo);
                        }
                    }
                    else if (ctName.equals("setUda")) {
                        // Handled as in the process scope: printed by the catch below, with no
                        // faultData added.
                        throw new ServerOperationFailed(10066);
                    }
                    else if (ctName.equals("getMyWorkitems")) {
                        Element wiInfo = null;
                        Enumeration e = vResult.elements();
                        // Work item entries are taken three at a time per workiteminfo element:
                        // six arrays give two elements with three children each.
                        while (e.hasMoreElements()) {

                            wiInfo = getTag("workiteminfo", "");
                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            wiInfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            wiInfo.appendChild(resTag);

                            st = (String[]) e.nextElement();
                            resTag = getTag(st[0], st[1]);
                            wiInfo.appendChild(resTag);

                            commandNode.appendChild(wiInfo);
                        }
                    }
                    break;
            }
        }
        catch (Exception e) {
            // Only printed, so a failure here never reaches executeCommand's fault handling.
            e.printStackTrace();
        }
    }

    /**
     * Builds an element whose text is the full stack trace of ex, printed through a UTF-8
     * PrintWriter into a byte buffer and decoded back. Any failure is logged and rethrown as
     * ServerOperationFailed, which both callers only log.
     */
    private Element getTag(String tagName, Exception ex) throws ServerOperationFailed {
        Element fault = null;
        ByteArrayOutputStream baos = null;
        PrintWriter pw = null;
        try {
            fault = doc.createElement(tagName);
            baos = new ByteArrayOutputStream();
            pw = new PrintWriter(new OutputStreamWriter(baos, "UTF-8"), false);// omit autoflush
            ex.printStackTrace(pw);

            // Autoflush is off, so this flush is what pushes the trace through the encoder into
            // baos before it is read.
            pw.flush();
            
            String sFaultData = null;
            try {
                sFaultData = baos.toString("UTF-8");
            } catch (UnsupportedEncodingException use) {
                // Falls back to the platform charset if UTF-8 is reported unsupported.
                sFaultData = baos.toString();
            }
            
            //Following stmt. is to support certain characters
            //in fault string that are not part of the xml character set.
            //following creates a txt element rather than a CDATA section.
            fault.appendChild(doc.createTextNode(sFaultData));

        }
        catch (Exception e) {
            dLog.prnEx(e, "getTag(): ");
            throw new ServerOperationFailed(19605, e);
        }
        finally {
            // Both streams are closed only after the text has been read, so closing cannot lose
            // data; each close has its own try so one failure does not skip the other.
            try {
                if (baos != null) {
                    baos.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (pw != null) {
                    pw.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fault;
    }

    /**
     * Builds an element named tagName whose text is tData, escaped when serialized. A null
     * tData produces the four-character text "null", and an empty string produces an empty text
     * node.
     */
    private Element getTag(String tagName, String tData) throws ServerOperationFailed {
        Element tag = null;
        ByteArrayOutputStream baos = null;
        PrintWriter pw = null;
        // tagData keeps its default only when tData is null.
        String tagData = "null";
        if (tData != null) {
            tagData = tData;
        }
        try {
            tag = doc.createElement(tagName);
            baos = new ByteArrayOutputStream();
            // Writing through UTF-8 and decoding back returns the same string for well-formed
            // text; the encoder replaces an unpaired surrogate with '?'.
            pw = new PrintWriter(new OutputStreamWriter(baos, "UTF-8"), false);// omit autoflush
            pw.write(tagData);
            pw.flush();
            String tmpStr = null;
            try {
                tmpStr = baos.toString("UTF-8");
            } catch (UnsupportedEncodingException use) {
                tmpStr = baos.toString();
            }
            
            //Following stmt. is to support certain characters
            //in fault string that are not part of the xml character set.
            //following creates a txt element rather than a CDATA section.
            tag.appendChild(doc.createTextNode(tmpStr));
        }
        catch (Exception e) {
            e.printStackTrace();
            dLog.prnEx(e, "getTag(): ");
            // Callers in processResult catch this and only print it, so a failed tag leaves that
            // result out of the reply.
            throw new ServerOperationFailed(19605, e);
        }
        finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (pw != null) {
                    pw.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tag;
    }

    /**
     * Walks the direct children of root and fills a new RemoteCommand. user, planScope,
     * processScope and workitemScope are recognized; any other top-level element is ignored.
     * Inside a scope element, id and name tags add targets, a command tag sets commandNode and the
     * command name, and any other tag throws ServerOperationFailed carrying that tag name. A later
     * command tag replaces commandNode, and a later scope element overwrites scope.
     */
    private void convertFromXML(Element root) throws ServerOperationFailed {

        // A new RemoteCommand for this parse; everything below adds to it.
        remCmd = new RemoteCommand();
        Element elm;

        Enumeration elems = DOMUtils.getChildElements(root);
        while (elems.hasMoreElements()) {
            elm = (Element) elems.nextElement();

            if (elm.getTagName() == null) {
                continue;
            }
            if (elm.getTagName().equals("user")) {
                Enumeration children = DOMUtils.getChildElements(elm);
                while (children.hasMoreElements()) {
                    Element child = (Element) children.nextElement();
                    String ctName = child.getTagName();
                    // Children of user other than name, password and admin are ignored.
                    if (ctName.equals("name")) {
                        userName = DOMUtils.textValueOf(child, true);
                    }
                    else if (ctName.equals("password")) {
                        userPassword = DOMUtils.textValueOf(child, true);
                    }
                    else if (ctName.equals("admin")) {
                        bAdminLogin = true;
                    }
                }
                // Called once per user element after all its children are read; a second user
                // element starts from the values left by the first, since these are fields.
                remCmd.setUserInfo(userName, userPassword, bAdminLogin);
            }
            else if (elm.getTagName().equals("planScope")) {
                // planScope
                scope = PLAN_SCOPE;
                remCmd.setPlanScope();
                Enumeration children = DOMUtils.getChildElements(elm);
                while (children.hasMoreElements()) {
                    Element child = (Element) children.nextElement();
                    String ctName = child.getTagName();
                    // Each planId or planName child adds one more target, so one message can
                    // address several plans.
                    if (ctName.equals("planId")) {
                        remCmd.addPlanId(DOMUtils.textValueOf(child, true));
                    }
                    else if (ctName.equals("planName")) {
                        remCmd.addPlanName(DOMUtils.textValueOf(child, true));
                    }
                    else if (ctName.equals("delete")) {
                        commandNode = child;
                        remCmd.setCommand("delete");
                    }
                    else if (ctName.equals("getState")) {
                        commandNode = child;
                        remCmd.setCommand("getState");
                    }
                    else if (ctName.equals("getUda")) {
                        commandNode = child;
                        remCmd.setCommand("getUda");
                        // getUdas hands each uda child's udaname and udavalue to remCmd.
                        getUdas(child);
                    }
                    else if (ctName.equals("obsolete")) {
                        commandNode = child;
                        remCmd.setCommand("obsolete");
                    }
                    else if (ctName.equals("publish")) {
                        commandNode = child;
                        remCmd.setCommand("publish");
                    }
                    else if (ctName.equals("createProcess")) {
                        commandNode = child;
                        remCmd.setCommand("createProcess");
                        // createProcess reads its uda children itself through getUdaInfo,
                        // alongside processTitle; other children are ignored.
                        Enumeration children1 = DOMUtils.getChildElements(child);
                        while (children1.hasMoreElements()) {
                            Element child1 = (Element) children1.nextElement();
                            String ctName1 = child1.getTagName();
                            if (ctName1.equals("processTitle")) {
                                remCmd.setProcessTitle(DOMUtils.textValueOf(child1, true));
                            }
                            else if (ctName1.equals("uda")) {
                                getUdaInfo(child1);
                            }
                        }

                    }
                    else if (ctName.equals("getMyPlans")) {
                        commandNode = child;
                        remCmd.setCommand("getMyPlans");
                    }
                    else {
                        // Unknown tags fail the whole parse here, while unknown tags one level
                        // deeper, such as inside createProcess, are ignored.
                        throw new ServerOperationFailed(19603, ctName);
                    }
                }
            }
            else if (elm.getTagName().equals("processScope")) {
                // processScope
                scope = PROCESS_SCOPE;
                remCmd.setProcessScope();
                Enumeration children = DOMUtils.getChildElements(elm);
                while (children.hasMoreElements()) {
                    Element child = (Element) children.nextElement();
                    String ctName = child.getTagName();
                    // Only processId targets are accepted in this scope; a planId here reaches the
                    // unknown-tag branch and throws.
                    if (ctName.equals("processId")) {
                        remCmd.addProcessId(DOMUtils.textValueOf(child, true));
                    }
                    else if (ctName.equals("abort")) {
                        commandNode = child;
                        remCmd.setCommand("abort");
                    }
                    else if (ctName.equals("delete")) {
                        commandNode = child;
                        remCmd.setCommand("delete");
                    }
                    else if (ctName.equals("getState")) {
                        commandNode = child;
                        remCmd.setCommand("getState");
                    }
                    else if (ctName.equals("getUda")) {
                        commandNode = child;
                        remCmd.setCommand("getUda");
                        getUdas(child);
                    }
                    else if (ctName.equals("resume")) {
                        commandNode = child;
                        remCmd.setCommand("resume");
                    }
                    else if (ctName.equals("setUda")) {
                        commandNode = child;
                        remCmd.setCommand("setUda");
                        getUdas(child);
                    }
                    else if (ctName.equals("start")) {
                        commandNode = child;
                        remCmd.setCommand("start");
                    }
                    else if (ctName.equals("suspend")) {
                        commandNode = child;
                        remCmd.setCommand("suspend");
                    }
                    else if (ctName.equals("getMyProcesses")) {
                        commandNode = child;
                        remCmd.setCommand("getMyProcesses");
                    }
                    else {
                        throw new ServerOperationFailed(19603, ctName);
                    }
                }
            }
            else if (elm.getTagName().equals("workitemScope")) {
                scope = WORKITEM_SCOPE;
                remCmd.setWorkitemScope();
                Enumeration children = DOMUtils.getChildElements(elm);
                while (children.hasMoreElements()) {
                    Element child = (Element) children.nextElement();
                    String ctName = child.getTagName();
                    // A work item can be addressed by workitemId, processId or both; each is added
                    // through its own remCmd method.
                    if (ctName.equals("workitemId")) {
                        remCmd.addWorkitemId(DOMUtils.textValueOf(child, true));
                    }
                    else if (ctName.equals("processId")) {
                        remCmd.addWiProcessId(DOMUtils.textValueOf(child, true));
                    }
                    else if (ctName.equals("accept")) {
                        commandNode = child;
                        remCmd.setCommand("accept");
                    }
                    else if (ctName.equals("decline")) {
                        commandNode = child;
                        remCmd.setCommand("decline");
                    }
                    else if (ctName.equals("getState")) {
                        commandNode = child;
                        remCmd.setCommand("getState");
                    }
                    else if (ctName.equals("getUda")) {
                        commandNode = child;
                        remCmd.setCommand("getUda");
                        getUdas(child);
                    }
                    else if (ctName.equals("makeChoice")) {
                        commandNode = child;
                        remCmd.setCommand("makeChoice");
                        // choice and uda children are read in document order; other children are
                        // ignored.
                        Enumeration children1 = DOMUtils.getChildElements(child);
                        while (children1.hasMoreElements()) {
                            Element child1 = (Element) children1.nextElement();
                            String ctName1 = child1.getTagName();
                            if (ctName1.equals("choice")) {
                                remCmd.setChoice(DOMUtils.textValueOf(child1, true));
                            }
                            else if (ctName1.equals("uda")) {
                                getUdaInfo(child1);
                            }

                        }
                    }
                    else if (ctName.equals("reassign")) {
                        commandNode = child;
                        remCmd.setCommand("reassign");
                        Enumeration children1 = DOMUtils.getChildElements(child);
                        while (children1.hasMoreElements()) {
                            Element child1 = (Element) children1.nextElement();
                            String ctName1 = child1.getTagName();
                            // Each to child adds one name, so one reassign can list several.
                            if (ctName1.equals("to")) {
                                remCmd.addReassignName(DOMUtils.textValueOf(child1, true));
                            }
                        }
                    }
                    else if (ctName.equals("setUda")) {
                        commandNode = child;
                        remCmd.setCommand("setUda");
                        getUdas(child);
                    }
                    else if (ctName.equals("getMyWorkitems")) {
                        commandNode = child;
                        remCmd.setCommand("getMyWorkitems");
                    }
                    else {
                        throw new ServerOperationFailed(19603, ctName);
                    }
                }
            }
        }
    }

    /**
     * Only direct uda children are read; everything else under the command element is skipped.
     */
    private void getUdas(Element root) throws ServerOperationFailed {
        // find uda's under command
        Enumeration children = DOMUtils.getChildElements(root);
        while (children.hasMoreElements()) {
            Element child = (Element) children.nextElement();
            String ctName = child.getTagName();

            if (ctName.equals("uda")) {
                getUdaInfo(child);
            }
        }
    }

    /**
     * Reads one uda element, pairing each udavalue with the udaname read most recently in it. For
     * example, <uda><udaname>cost</udaname><udavalue>5</udavalue></uda> calls addUdaName("cost"),
     * then addUdaValue("cost", "5"). uName is local, so a udavalue placed before any udaname is
     * passed with a null name rather than a name from an earlier uda.
     */
    private void getUdaInfo(Element root) throws ServerOperationFailed {
        String uName = null;
        String uValue = null;
        Enumeration children = DOMUtils.getChildElements(root);
        while (children.hasMoreElements()) {
            Element child = (Element) children.nextElement();
            String ctName = child.getTagName();
            if (ctName.equals("udaname")) {
                uName = DOMUtils.textValueOf(child, true);
                remCmd.addUdaName(uName);
            }
            else if (ctName.equals("udavalue")) {
                uValue = DOMUtils.textValueOf(child, true);
                remCmd.addUdaValue(uName, uValue);
            }
        }

    }
}
