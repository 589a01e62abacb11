package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Common method implementations.
 */
public class ActionEditorImpl implements ActionEditorIntf, WindowListener
{
    /** WFL session. */
    protected WFSession           wfs;
    
    /** Workflow plan. */
    protected Plan                plan;
    
    /** Activity node. */
    protected Node                activity;
    
    /** Repository services interface. */
    protected DocRepository       docRepos;
    
    /** Directory services interface. */
    protected DirectoryServices   dirService;
    
    /** The enclosing Java action being edited. */
    protected JavaAction          action;
    
    /** Is edit mode enabled? */
    protected boolean             inEditMode;
    
    /** Is this a brand new action? */
    protected boolean             brandNewAction;
    
    /** Object for retrieving strings. */
    protected MessageCatalog      msgCat;
    
    /**
     * Constructor.
     */
    public ActionEditorImpl()
    {
        // Make the object for retrieving messages.
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    }

    /**
     * Set the JavaAction object we are editing.
     * 
     * @param aAction
     *            The JavaAction.
     */
    public void setJavaAction(JavaAction aAction)
    {
        this.action = aAction;
        // An action counts as brand new when its name is empty. The action and its name must not
        // be null.
        brandNewAction = (action.getActionName().length() == 0);
    }

    /**
     * Set the WFL session.
     * 
     * @param aSession
     *            The session.
     */
    public void setSession(WFSession aSession)
    {
        this.wfs = aSession;
    }

    /**
     * Set the repository services interface.
     * 
     * @param aDocRep
     *            The interface.
     */
    public void setDocRepository(DocRepository aDocRep)
    {
        this.docRepos = aDocRep;
    }

    /**
     * Set the directory services interface.
     * 
     * @param aDirService
     *            The interface.
     */
    public void setDirServices(DirectoryServices aDirService)
    {
        this.dirService = aDirService;
    }

    /**
     * Set the workflow plan.
     * 
     * @param aPlan
     *            The plan.
     */
    public void setPlan(Plan aPlan)
    {
        this.plan = aPlan;
    }

    /**
     * Set the node.
     * 
     * @param aNode
     *            The node, can be null.
     */
    public void setNode(Node aNode)
    {
        this.activity = aNode;
    }

    /**
     * Set whether we are in edit mode.
     * 
     * @param bEditable
     *            True or false.
     */
    public void setEditMode(boolean bEditable)
    {
        inEditMode = bEditable;
    }
    
    /**
     * Implement the method of the interface.
     */
    public void show()
    {
    }
    
    /**
     * Copies the MethodName values of config entries that start with this action's method name
     * followed by "(", and the ClassName of the same Action. Every ActionGroup/Action is visited, so a later match
     * overwrites an earlier one.
     */
    public void updateActionFromConfigFile() throws ModelException 
    {
        // Get the method name from the java action
        String javaActionMethod = getMethodName();
        if ( javaActionMethod == null ) {
            return; //Cannot get mandatory info : exit
        }
        // Get the config file as DOM
        Element root = JAXmlParser.getJavaActionDOM(wfs);
        // Loop, finding all the java actions in the config file
        Enumeration groupElems = DOMUtils.getChildElements(root);
        while ( groupElems.hasMoreElements() ) {
            Element groupElement = (Element) groupElems.nextElement();
            if ( !equalTagName(groupElement, "ActionGroup") ) 
                continue;
            Enumeration actionElems = DOMUtils.getChildElements(groupElement);
            while ( actionElems.hasMoreElements() ) {
                Element actionElement = (Element) actionElems.nextElement(); 
                if ( !equalTagName(actionElement, "Action") ) 
                    continue;
                //Processes all Action elements for possible update
                Enumeration actionDataElems = DOMUtils.getChildElements(actionElement);
                while ( actionDataElems.hasMoreElements() ) {
                    Element actionDataElement = (Element) actionDataElems.nextElement(); 
                    processActionElement(actionDataElement, javaActionMethod);
                }
            }    
        }
    }
    
    private String getMethodName() 
    {
        String actionMethod = action.getMethodName();
        // Exit if there is no method name with a parameter list
        if ( actionMethod==null || actionMethod.indexOf('(')<=0 )
            return null;
        // Extract the method name
        return actionMethod.substring(0, actionMethod.indexOf('('));
    }
    
    private void processActionElement(Element actDataEl, String javaActionMethod) 
    {
        String tag = actDataEl.getTagName();
        if (tag == null) 
            return; //Cannot get a mandatory info : exit
        //Sets ActionMethodName to match the one of the actionMethod
        if ("MethodName".equals(tag))
            setActionMethodName(actDataEl, javaActionMethod);
        //Sets ActionClassName to match the className of the action method
        if ("ClassName".equals(tag))
            setActionClassName(actDataEl, javaActionMethod);
    }
    
    private void setActionMethodName(Element actionDataElement, String javaActionMethod) 
    {
        String methodName = DOMUtils.textValueOf(actionDataElement, true);
        //Compares the method name, with the javaActionMethod parameter
        if ( methodName.startsWith(javaActionMethod.trim() + "(")) {
            action.setMethodName(methodName);
        }
    }
    
    private void setActionClassName(Element actionDataElement, String javaActionMethod) 
    {
        String className = DOMUtils.textValueOf(actionDataElement, true);
        // The class name is taken when the same Action has a matching MethodName
        Element actionElement = (Element) actionDataElement.getParentNode();
        Enumeration siblings = DOMUtils.getChildElements(actionElement);
        while ( siblings.hasMoreElements() ) {
            Element sibling = (Element) siblings.nextElement();
            if ( equalTagName(sibling, "MethodName")
                    && DOMUtils.textValueOf(sibling, true).startsWith(javaActionMethod.trim() + "(") ) {
                action.setClassName(className);
                return;
            }
        }
    }
    
    /**
     * Get the name of the action element, if there is one for this type.
     * 
     * @param everything
     *            All the actions defined in the file.
     * @param editorClsName
     *            Editor class name that must also match, can be null.
     * @return Action name for this, else an empty string.
     */
    String getActionDisplayName(Element everything, String editorClsName)
    {
        // All whitespace is removed here and from the config values, so "send( String a )" matches
        // "send(Stringa)". The comparison is on the full signature.
        String actionMethod = StringUtils.stripToEmpty(action.getMethodName()).replaceAll("\\s+", "");
        Enumeration actGroupIter = DOMUtils.getChildElements(everything);
        while (actGroupIter.hasMoreElements())
        {
            Element actGrp = (Element) actGroupIter.nextElement();
            if (!equalTagName(actGrp, "ActionGroup"))
            {
                continue;
            }

            // Each action in this group.
            Enumeration actIter = DOMUtils.getChildElements(actGrp);
            while (actIter.hasMoreElements())
            {
                Element act = (Element) actIter.nextElement();
                if (!equalTagName(act, "Action"))
                {
                    continue;
                }

                // The first matching action in document order wins.
                String actName = findActionName(act, actionMethod, editorClsName);
                if (actName != null)
                {
                    return actName;
                }
            } // for each action
        }

        // Sorry we don't have a good name.
        return "";
    }

    private String findActionName(Element act, String actionMethod, String editorClsName)
    {
        boolean matchMethod = false;
        boolean matchEditor = false;
        Enumeration actDataIter = DOMUtils.getChildElements(act);
        while (actDataIter.hasMoreElements())
        {
            Element actData = (Element) actDataIter.nextElement();
            if (hasMethodName(actData, actionMethod))
            {
               matchMethod = true;
            }
            // The method and editor matches may come from different child elements of the same
            // action.
            if (editorClsName != null && hasEditorClassName(actData, editorClsName))
            {
                matchEditor = true;
            }
        }

        // A matching action without a name attribute yields "", the same result as no match.
        String actName = act.getAttribute("name");
        // A null editor class means only the method has to match.
        if (editorClsName == null)
            return (matchMethod ? actName : null);
        else
        {
            // both the method and the editor class name must match
            return ( matchMethod && matchEditor ? actName : null);
        }
    }

    private boolean hasMethodName(Element actData, String methodName)
    {
        return hasTagNameAndValue(actData, "MethodName", methodName); 
    }
    
    private boolean hasEditorClassName(Element actData, String editorCls)
    {
        return hasTagNameAndValue(actData, "EditorClassName", editorCls);
    }

    private boolean hasTagNameAndValue(Element actData, String tagName, String value)
    {
        boolean hasPair = false; 
        if (equalTagName(actData, tagName))
        {
            String actMethod = DOMUtils.textValueOf(actData, true).replaceAll("\\s+", "");
            if (value.equals(actMethod))
            {
                hasPair = true;
            }
        }
        return hasPair;
    }
    

    private boolean equalTagName(Element e, String tagName)
    {
        // Null-safe, so an element with a null tag name simply does not match.
        return StringUtils.equals(e.getTagName(), tagName);
    }

    public String getActionDisplayName() throws ModelException
    {
        return getActionDisplayName(JAXmlParser.getJavaActionDOM(wfs), null);
    }
    
    public String getActionDisplayName(String editorClsName) throws ModelException
    {
        return getActionDisplayName(JAXmlParser.getJavaActionDOM(wfs), editorClsName);
    }

    /**
     * Tidy up the name of the java action and set it.
     * 
     * @param actionName
     *            The actual name of the action, can be null.
     */
    protected void setJavaActionName(String actionName)
    {
        // Blank names are ignored and the current action name is kept.
        if (StringUtils.isBlank(actionName))
        {
            return;
        }

        // Names longer than 64 characters are cut to their first 64 after an error dialog that
        // reports the limit.
        if (actionName.length() <= 64)
        {
            // Everything is ok
            action.setActionName(actionName);
        }
        else
        {
            // Warn that we're shortening the name
            ModelException me = new ModelException(18040);
            me.setParam(0, msgCat.getMsg("Action name"));
            me.setParam(1, actionName);
            me.setParam(2, Integer.toString(64));
            WindowUtil.errDlg(ErrorMessage.getInstance().getString(18246), me);

            // assign truncated name so user can change it immediately
            action.setActionName(actionName.substring(0, 64));
        }
    }

    // Implement the interface methods.
    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

}
