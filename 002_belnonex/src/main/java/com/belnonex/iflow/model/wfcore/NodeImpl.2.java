package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Plan;
import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/*
 * A Node instance represents a node within the workflow graph.  It provides
 * basic functions like manipulating the position of the node in the design
 * canvas and modifying the underlying data structure that stores the workflow
 * definition.
 */
public class NodeImpl implements com.belnonex.iflow.model.workflow.Node {

    /**
     * The node holds no definition data of its own. Every accessor reads or writes the struct from
     * getMyStruct(), with no separate save step in this class.
     */
    private long _nodeId;
    /**
     * Dereferenced without a null check by almost every method, so it must be set before any of
     * them runs.
     */
    private PlanImpl _planImpl = null;
    
    ///////////////////////////////
    // Workflow SDK access methods
    ///////////////////////////////
    
    /**
     * Returns a {@link com.belnonex.iflow.model.workflow.FormRef FormRef} representing
     * the form with the given name that is associated with the node.
     *
     * @param name The name of the form to be retrieved.
     * @return     The form associated with the node with the name specified by 
     *             the name string, or null if no form with the specified name is found.
     */
    public FormRef getForm(String name) {
        Log.println(2, "NodeImpl.getForm("+name+"): Started");
        FormRef frm = null;
        // The 18103 thrown below is caught by this same try and swallowed. Callers therefore get
        // null both for an unknown form name and for a node without form support; this method
        // never throws.
        try {
            if(!supportForm()) {
                ModelInternalException sof = new ModelInternalException(18103, getName());
                Log.println(0, "NodeImpl.getForms: "+sof);
                throw sof;
            }
            // Decodes a fresh copy of the form list; reading it changes nothing on the node.
            FileListPD forms = getFileListPD();
            FileListElement fle = forms.getFileListElement(name);
            if(fle != null)
                frm = new FormRefImpl(_planImpl, _nodeId, name);
        }
        catch (Exception e) { swallowException(e); }
        Log.println(2, "NodeImpl.getForm(): Completed");
        return frm;
    }
    
    /**
     * Returns an array of {@link com.belnonex.iflow.model.workflow.FormRef FormRef}
     * containing the forms associated with a node.
     *
     * @return            The forms associated with the node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>This node does not support forms. (18103)</LI>
     * </UL>
     */
    public FormRef[] getForms() throws ModelInternalException {
        Log.println(2, "NodeImpl.getForms(): Started");
        FormRef[] frms = null;
        // Checked outside the try, so 18103 reaches the caller as thrown. Errors in reading the
        // list go through wrapAndThrow instead.
        if(!supportForm()) {
            ModelInternalException sof = new ModelInternalException(18103, getName());
            Log.println(0, "NodeImpl.getForms: "+sof);
            throw sof;
        }
        
        try {
            FileListPD fileListPD = getFileListPD();
            FileListElement[] ffs_fles = fileListPD.getAllFileListElements();
            // Sized from the stored list, so a node with no forms yields an empty array.
            frms = new FormRefImpl[ffs_fles.length];
            for(int i=0; i < ffs_fles.length; i++) {
                frms[i] = new FormRefImpl(_planImpl, _nodeId, ffs_fles[i].name);
            }
        }
        catch (Exception e) { wrapAndThrow(e); }
        Log.println(2, "NodeImpl.getForms(): Completed");
        return frms;
    }
    
    /**
     * Replaces the forms of a node with the forms specified by the forms parameter.
     *
     * @param frms	forms to be assigned.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The forms array is null. (19508)</LI>
     * <LI>At least one of the FormRef instances in the array is null.
     * (19508)</LI>
     * <LI>At least one of the name or path of the FormRef instances
     * 	   in the array is null. (19508)</LI>
     * <LI>At least one of the name of the FormRef instances in the array is
     *     longer than 64. (18043)</LI>
     * <LI>At least one of the path of the FormRef instances in the array is
     *     longer than 256 while form path length validation is on. (18043)</LI>
     * <LI>The plan is not in edit mode. (20016)</LI>
     * <LI>This node does not support forms. (18055)</LI>
     * </UL>
     */
    public void setForms(FormRef[] frms) throws ModelInternalException {
        // Setters that take the session synchronizer serialize their check-then-write against
        // other such calls on the same session.
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setForms(): Started");
            if(frms == null) {
                ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "NodeImpl.setForms: "+sof);
                throw sof;
            }
            // Every entry is validated before the edit-mode and support checks. A bad array is
            // therefore reported as 19508 or 18043 even on a plan that is not in edit mode, and
            // nothing is written unless all entries pass.
            for(int f=0; f < frms.length; f++){
                if(frms[f] == null || frms[f].getName() == null || frms[f].getPath() == null) {
                    ModelInternalException sof = new ModelInternalException(19508);
                    Log.println(0, "NodeImpl.setForms: "+sof);
                    throw sof;
                }
                // The limit is inclusive: a 64-character name is accepted, 65 is rejected.
                if(frms[f].getName().length() > 64) {
                    ModelInternalException sof = new ModelInternalException(18043);
                    sof.setParam(0, "ibpm18043.param.10");
                    sof.setParam(1, frms[f].getName());
                    sof.setParam(2, Integer.toString(64));
                    Log.println(0, "NodeImpl.setForms: "+sof);
                    throw sof;
                }
                // The path limit applies only while the plan has form path length validation on.
                // Otherwise any length is stored.
                if(frms[f].getPath().length() > 256 && _planImpl.isValidateFormPathLength()) {
                    ModelInternalException sof = new ModelInternalException(18043);
                    sof.setParam(0, "ibpm18043.param.7");
                    sof.setParam(1, frms[f].getPath());
                    sof.setParam(2, Integer.toString(256));
                    Log.println(0, "NodeImpl.setForms: "+sof);
                    throw sof;
                }
            }
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.setForms: "+sof);
                throw sof;
            }
            if(!supportForm()) {
                ModelInternalException sof = new ModelInternalException(18055, getName());
                Log.println(0, "NodeImpl.setForms: "+sof);
                throw sof;
            }
            try {
                // A new list replaces the old one entirely rather than merging with it, so an
                // empty array removes all forms.
                FileListPD ffs = new FileListPD();
                int nForms = frms.length;
                for(int i=0; i<nForms; i++) {
                    // Each element must be a FormRefImpl, or the cast fails and the error goes
                    // through wrapAndThrow. setContainer rebinds each ref as the loop runs, so
                    // refs before a failing element are already bound to this node even though the
                    // list is never stored.
                    FileListElement fle = new FileListElement(frms[i].getName(), frms[i].getPath());
                    ffs.addFileListElement(fle);
                    ((FormRefImpl)frms[i]).setContainer(_planImpl, _nodeId);
                }
                // Only this write changes the node. A failure anywhere above leaves the stored
                // form list as it was.
                setFileListPD(ffs);
            }
            catch (Exception e) { wrapAndThrow(e); }
            Log.println(2, "NodeImpl.setForms(): Completed");
        }
    }

    private FileListPD getFileListPD() throws ModelInternalException {
		FileListPD fileList = null;
		try {
			// formPath holds the form list as UTF-8 XML. An empty array means no forms and is not
			// parsed. A null array throws here and goes through wrapAndThrow.
			byte[] formPath = getMyStruct().formPath;
			if (formPath.length > 0) {
				String str = null;
				try {
					// UTF-8 must be supported on every Java platform, so this catch exists only
					// for the checked exception.
					str = new String(getMyStruct().formPath, "UTF-8");
				} catch (UnsupportedEncodingException encodingEx) {
					ModelException sof = new ModelException(19604, encodingEx);
					Log.println(0, "getFileListPD: " + sof.getMessage());
					throw sof;
				}
				fileList = (FileListPD) FileListPD.convertFromXML(str);
			} else {
				fileList = new FileListPD();
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}

		return fileList;
	}

    private void setFileListPD(FileListPD fileListPD) throws ModelException {
        try {
            // Encoded as UTF-8 to match the decoding in getFileListPD; changing one side breaks
            // reading back stored forms.
            String str = FileListPD.convertToXML(fileListPD);
            getMyStruct().formPath = str.getBytes("UTF-8");
        }
        catch (Exception e) { wrapAndThrow(e); }
    }

    /**
     * Removes a form from a node.
     * 
     * @param formName Name of the form.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>If  formName is null. (19508)</LI>
	 * <LI>The plan is not in edit mode. (20016)</LI>
	 * <LI>This node does not support forms. (18029)</LI>     
     * <LI>The form specified by the formName parameter is not associated
     * 	   with this node. (18308)</LI>
     * </UL>
     */
    public void removeForm(String formName)
    throws WFServerException, WFInternalException, ModelInternalException {
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.removeForm("+formName+"): Started");
            if(formName == null) {
                ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "NodeImpl.removeForm: "+sof);
                throw sof;
            }
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.removeForm: "+sof);
                throw sof;
            }
            if(!supportForm()) {
                ModelInternalException sof = new ModelInternalException(18029, formName);
                Log.println(0, "NodeImpl.removeForm: "+sof);
                throw sof;
            }
            try {
                // This is a decoded copy. Deleting from it changes nothing until setFileListPD
                // writes it back below.
                FileListPD _frms = getFileListPD();
                FileListElement fle = _frms.getFileListElement(formName);
                // An unknown name is rejected with 18308 before any deletion is attempted.
                if(fle == null) {
                    ModelException sof = new ModelException(18308L, formName);
                    Log.println(0, "NodeImpl.removeForm: "+sof);
                    throw sof;
                }
                // The edit mode is checked a second time here. A failure at this point surfaces as
                // 18029 with 20016 as its cause, not as a bare 20016 like the first check.
                if (!_planImpl.isInEditMode()) {
                    ModelException innerSof = new ModelException(20016);
                    ModelException sof = new ModelException(18029, innerSof);
                    Log.println(0, "NodeImpl.removeForm: "+sof);
                    throw sof;
                }
                _frms.deleteFileListElement(formName);
                setFileListPD(_frms);
            }
            catch (Exception e) { wrapAndThrow(e); }
            Log.println(2, "NodeImpl.removeForm(): Completed");
        }
    }
    
    /**
     * Returns the plan containing the node.
     *
     * @return The plan containing this node.
     */
    public Plan getPlan() {
        return _planImpl;
    }
    
    ////////////////////////////
    // WFNode SDK access methods
    ////////////////////////////
    
    /**
     * Returns the position of the node's icon on the design canvas.
     *
     * @return The position of this node on the canvas, or null on error.
     */
    public Point getPosition() {
        Log.println(2, "NodeImpl.getPosition(): Started");
        try {
            // "Completed" is logged before the struct is read. On failure it is logged again and
            // null is returned.
            Log.println(2, "NodeImpl.getPosition(): Completed");
            return new Point(getMyStruct().posX, getMyStruct().posY);
        }
        catch (Exception e) { swallowException(e); }
        Log.println(2, "NodeImpl.getPosition(): Completed");
        return null;
    }
    
    /**
     * Assigns a position for the node's icon on the design canvas.
     *
     * <p>
     * Nothing is changed if the plan is not in edit mode or if a coordinate
     * does not fit into a short; errors are logged, not thrown.
     * </p>
     *
     * @param pos The position of this node on the canvas.
     */
    public void setPosition(Point pos) {
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setPosition(): Started");
            try {
                // Outside edit mode this returns quietly, logging 20016 instead of throwing, as
                // the method doc states.
                if (!_planImpl.isInEditMode()) {
                    Log.println(0, "NodeImpl.setPosition: 20016");
                    Log.println(2, "NodeImpl.setPosition(): Completed");
                    return;
                }
                // The range is checked before the cast because a (short) cast wraps without error:
                // 40000 would be stored as 40000 - 65536 = -25536. A null pos throws a
                // NullPointerException here, which is swallowed like every other error in this
                // method.
                if (pos.x < Short.MIN_VALUE || pos.x > Short.MAX_VALUE)
                    throw new ModelException(19508);
                if (pos.y < Short.MIN_VALUE || pos.y > Short.MAX_VALUE)
                    throw new ModelException(19508);
                getMyStruct().posX = (short) pos.x;
                getMyStruct().posY = (short) pos.y;
                // Called only after both coordinates have been stored.
                nodeMoved();
            }
            catch (Exception e) { swallowException(e); }
            Log.println(2, "NodeImpl.setPosition(): Completed");
        }
    }

    /**
     * Returns the epilogue script of the node.
     * 
     * @return The epilogue script of this node.
     * 
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support an epilogue script (18056)</LI>
     * </UL>
     */
    public String getEpilogueScript()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getEpilogueScript(): Started");
        if (!supportEpilogueScript()) {
            ModelInternalException sof = new ModelInternalException(18056);
            Log.println(0, "NodeImpl.getEpilogueScript: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getEpilogueScript(): Completed");
        return getMyStruct().epilogueScript;
    }

    /**
     * Sets the epilogue script of the node.
     * 
     * @param script	epilogue script to be assigned.
     * 
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The plan is not in edit mode. (20016)</LI>     
     * <LI>If this node does not support an epilogue script (18056)</LI>
     * </UL>
     */
    public void setEpilogueScript(String script)
    throws ModelInternalException {
        Log.println(2, "NodeImpl.setEpilogueScript("+script+"): Started");
        if (!_planImpl.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(20016);
            Log.println(0, "NodeImpl.setEpilogueScript: "+sof);
            throw sof;
        }
        if (!supportEpilogueScript()) {
            ModelInternalException sof = new ModelInternalException(18056);
            Log.println(0, "NodeImpl.setEpilogueScript: "+sof);
            throw sof;
        }
        getMyStruct().epilogueScript = script;
        Log.println(2, "NodeImpl.setEpilogueScript(): Completed");
    }
    
    /**
     * Returns the prologue user script of the node.
     *
     * <p>For more details about the prologue script, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     *
     * @return The prologue script of this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support a prologue script (18059)</LI>
     * </UL>
     */
    public String getPrologueScript()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getPrologueScript(): Started");
        if (!supportPrologueScript()) {
            ModelInternalException sof = new ModelInternalException(18059);
            Log.println(0, "NodeImpl.getPrologueScript: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getPrologueScript(): Completed");
        // The prologue script is kept in the bodyScript field of the struct.
        return getMyStruct().bodyScript;
    }
    
    /**
     * Sets the prologue user script of the node.
     *
     * <p>For more details about the prologue script, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     *
     * @param script	prologue script to be assigned.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The plan is not in edit mode. (20016)</LI>     
     * <LI>If this node does not support prologue script (18059)</LI>
     * </UL>
     */
    public void setPrologueScript(String script)
    throws ModelInternalException {
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setPrologueScript("+script+"): Started");
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.setPrologueScript: "+sof);
                throw sof;
            }
            if (!supportPrologueScript()) {
                ModelInternalException sof = new ModelInternalException(18059);
                Log.println(0, "NodeImpl.setPrologueScript: "+sof);
                throw sof;
            }
            // Writes bodyScript, the same field getPrologueScript reads.
            getMyStruct().bodyScript = script;
            Log.println(2, "NodeImpl.setPrologueScript(): Completed");
        }
    }

    /**
     * Returns the role for the node.
     *
     * @return The role for this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support a role (18057)</LI>
     * </UL>
     */
    public String getRole()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getRole(): Started");
        if (!supportRole()) {
            ModelInternalException sof = new ModelInternalException(18057);
            Log.println(0, "NodeImpl.getRole: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getRole(): Completed");
        return getMyStruct().role;
    }
    
    /**
     * Assigns a role name for the node.
     *
     * @param role	role to be assigned.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>If role is null. (19508)</LI>
     * <LI>role name must not start with "@" for a node of type 13. (30709)
     * <LI>The length of the role name exceed 200 characters. (18043)</LI>
     * <LI>The plan is not in edit mode. (20016)</LI>
     * <LI>If this node does not support a role (18057)</LI>
     * </UL>
     */
    public void setRole(String role)
    throws ModelInternalException {
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setRole("+role+"): Started");
            if(role == null) {
                ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            // This runs before the length check, so an '@'-prefixed role on a type 13 node is
            // reported as 30709 even when it is also over 200 characters.
            if(getType() == 13 && role.startsWith("@")) {
                ModelInternalException sof = new ModelInternalException(30709);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            // The limit is inclusive: 200 characters are accepted, 201 are rejected.
            if(role.length() > 200) {
                ModelInternalException sof = new ModelInternalException(18043);
                sof.setParam(0, "ibpm18043.param.11");
                sof.setParam(1, role);
                sof.setParam(2, Integer.toString(200));
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            if(!supportRole()) {
                ModelInternalException sof = new ModelInternalException(18057);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            getMyStruct().role = role;
            // Of the script and role setters here, only setRole calls nodeChanged.
            nodeChanged();
            Log.println(2, "NodeImpl.setRole(): Completed");
        }
    }

    /**
     * Set the node to be marked for expand groups or not.
     * Only nodes of type 2 or 13 accept this setting.
     * @param expandGroups true if to be expanded, false otherwise
     * @throws ModelException
     */
    public void markForExpandGroups(boolean expandGroups) throws ModelException {
        Log.println(2, "NodeImpl.markForExpandGroups("+expandGroups+"): Started");
        if (!_planImpl.isInEditMode()) {
            ModelException me = new ModelException(20016);
            Log.println(0, "NodeImpl.markForExpandGroups: "+me);
            throw me;
        }
        
        ActivityDefinitionStruct ads = getMyStruct();
        // Only node types 2 and 13 accept this setting; others get 18092. The edit-mode check
        // comes first.
        if (ads.activityTypeId != 2L &&
            ads.activityTypeId != 13L)
        {
            ModelException me = new ModelException(18092);
            Log.println(0, "NodeImpl.markForExpandGroups: "+me);
            throw me;
        }
        
        // The value passed is the negation of expandGroups, so calling this with true hands false
        // to setForExpandGroups. Callers and readers of the flags must agree on this inversion.
        ads.flags = ActivityFlags.setForExpandGroups(ads.flags, !expandGroups);
        Log.println(2, "NodeImpl.markForExpandGroups(): Completed");
    }

    /*
     * Return true if the node's flags carry an expand groups setting
     */
    public boolean isMarkedForExpandGroups() throws ModelException {
        ActivityDefinitionStruct ads = getMyStruct();
        return ActivityFlags.hasExpandGroupsSetting(ads.flags);
    }

    /**
     * Returns the role script for the node.
     *
     * <p>For more details about the role scripts, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     *
     * @return The role script for this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support a role script (18058)</LI>
     * </UL>
     */
    public String getRoleScript()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getRoleScript(): Started");
        if (!supportRoleScript()) {
            ModelInternalException sof = new ModelInternalException(18058);
            Log.println(0, "NodeImpl.getRoleScript: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getRoleScript(): Completed");
        return getMyStruct().roleScript;
    }
    
    /**
     * Sets the role script for the node.
     *
     * <p>For more details about the role scripts, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     * 
     * @param script	role script to be assigned.
     * 
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The plan is not in edit mode. (20016)</LI>     
     * <LI>If this node does not support role script (18058)</LI>
     * </UL>
     */
    public void setRoleScript(String script)
    throws ModelInternalException {
        Log.println(2, "NodeImpl.setRoleScript("+script+"): Started");
        if (!_planImpl.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(20016);
            Log.println(0, "NodeImpl.setRoleScript: "+sof);
            throw sof;
        }
        if (!supportRoleScript()) {
            ModelInternalException sof = new ModelInternalException(18058);
            Log.println(0, "NodeImpl.setRoleScript: "+sof);
            throw sof;
        }
        getMyStruct().roleScript = script;
        Log.println(2, "NodeImpl.setRoleScript(): Completed");
    }

    /**
     * Adds a new {@link com.belnonex.iflow.model.workflow.Arrow Arrow}
     * from this node to the given node into the
     * {@link com.belnonex.iflow.model.workflow.Plan Plan} object,
     * then returns the new Arrow.
     * 
     * @param name Name of the arrow.
     * @param to	target Node of the newly created Arrow.
     * 
     * @return The new Arrow.
     * 
     * @exception ModelException
     * Thrown by the plan when the arrow cannot be added.
     */
    public com.belnonex.iflow.model.workflow.Arrow addArrow(String name, com.belnonex.iflow.model.workflow.Node to)
    throws ModelException {
        return _planImpl.addArrow(name,this,to);
    }

    /**
     * Returns an array of {@link com.belnonex.iflow.model.workflow.Arrow Arrow}
     * containing all {@link com.belnonex.iflow.model.workflow.Arrow Arrows}
     * in the {@link com.belnonex.iflow.model.workflow.Plan Plan}
     * object that enter this node.
     *
     * @return The array of arrows entering the node.
     */
    public com.belnonex.iflow.model.workflow.Arrow[] getIncomingArrows() {
        return _planImpl.getIncomingArrows(this);
    }

    /**
     * Returns an array of {@link com.belnonex.iflow.model.workflow.Arrow Arrow}
     * containing all {@link com.belnonex.iflow.model.workflow.Arrow Arrows}
     * in the {@link com.belnonex.iflow.model.workflow.Plan Plan}
     * object that leave this node.
     *
     * @return The array of arrows leaving the node.
     */
    public com.belnonex.iflow.model.workflow.Arrow[] getOutgoingArrows() {
        return _planImpl.getOutgoingArrows(this);
    }

    /**
     * Removes an arrow from the plan.
     * 
     * @param arrowId	ID of the Arrow to be removed.
     */
    public void removeArrow(long arrowId)
    throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "NodeImpl.removeArrow("+arrowId+"): Started");
        _planImpl.removeArrow(arrowId);
        Log.println(2, "NodeImpl.removeArrow(): Completed");
    }
    
    /**
     * Returns a {@link com.belnonex.iflow.model.workflow.ConditionSpec ConditionSpec}
     * object, which is a view of the condition specification for a node.
     *
     * @return The condition specification for this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If the node does not support a condition specification (18071)</LI>
     * </UL>
     */
    public com.belnonex.iflow.model.workflow.ConditionSpec getConditionSpec()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getConditionSpec(): Started");
        if (!supportConditionSpec())
        {
            // 18060 is attached as the cause of the thrown 18071.
            ModelInternalException en = new ModelInternalException(
                18060);
            ModelInternalException sof = new ModelInternalException(18071, en);
            Log.println(0, "NodeImpl.getConditionSpec: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getConditionSpec(): Completed");
        // A new object is built on each call from the plan and node id only.
        return new ConditionSpecImpl(_planImpl, _nodeId);
    }

    /**
     * All mappings go into a single DataMapping inside a SubProcessPD, stored as UTF-8 XML. Parent
     * maps to source, child to target, isInput to fromSource and isOutput to fromTarget; the read
     * side reverses this, so the two must stay in step. An empty vector yields a PD with one empty
     * mapping. Only the XML conversion is wrapped as 18088. An element of the wrong type fails the
     * cast unwrapped.
     */
    private byte[] convertSubProcessNodeToPrivateData(Vector vDataMapping)
    throws ModelException {
        Enumeration sElements = vDataMapping.elements();
        
        DataItemMappingElement dime = null;
        SubProcessPD sppd = new SubProcessPD();
        
        DataMapping dm = new DataMapping();
        DataMappingElement dme = null;
        while(sElements.hasMoreElements()) {
            dime = (DataItemMappingElement)sElements.nextElement();
            dme = new DataMappingElement(
                dime.getParentDataItemName(),
                dime.getXPathForParentDataItem(),
                dime.getChildDataItemName(),
                dime.getXPathForChildDataItem(),
                dime.isInput(),
                dime.isOutput());
            
            dm.addDataMappingElement(dme);
        }
        sppd.addDataMapping(dm);
        byte[] data = null;
        try {
            String xml = SubProcessPD.convertToXML(sppd);
            data = xml.getBytes("UTF-8");
        } catch (Exception e) {
            ModelException sof = new ModelException(18088, e);
            Log.println(0, "NodeImpl.convertSubProcessNodeToPrivateData: " +
                    sof);
            throw sof;
        }
        return data;
    }

    /**
     * privateData is read as UTF-8 XML. A null parse result yields an empty vector rather than an
     * error. Any failure, including in building the elements, becomes 18087.
     */
    private Vector convertPrivateDataToSubProcessNode() throws ModelException {
        Vector vDataMapping = new Vector();
        SubProcessPD sppd = null;
        try {
            sppd = SubProcessPD.convertFromXML(new String(
                getMyStruct().privateData,
                "UTF-8"));
            if(sppd == null) {
                return vDataMapping;
            }
            DataMapping dm = sppd.getDataMapping();
            Vector vMapping = dm.getDataMappingElements();
            Enumeration sElements = vMapping.elements();
            DataItemMappingElement dime = null;
            while(sElements.hasMoreElements()) {
                DataMappingElement dme =
                    (DataMappingElement)sElements.nextElement();
                dime = new DataItemMappingElementImpl(
                    dme.sourceDataSetElementIdentifier,
                    dme.getXPathForSourceDataSetElement(),
                    dme.targetDataSetElementIdentifier,
                    dme.getXPathForTargetDataSetElement(),
                    dme.fromSource,
                    dme.fromTarget);

                vDataMapping.addElement(dime);
            }

            return vDataMapping;
        }
        catch (Exception e) {
            ModelException sof = new ModelException(18087, e);
            Log.println(0, "NodeImpl.convertPrivateDataToSubProcessNode: "+
                    sof);
            throw sof;
        }
    }

    /**
     * Same layout as the sub-process variant but stored in a ChainedProcessPD. Here the whole loop
     * is inside the try, so a wrongly typed element also ends up as 18088.
     */
    private byte[] convertChainedProcessNodeToPrivateData(Vector vDataMapping)
    throws ModelException {
        byte[] data = null;
        try {
            Enumeration sElements = vDataMapping.elements();
            DataItemMappingElement dime = null;
            ChainedProcessPD cppd = new ChainedProcessPD();
            DataMapping dm = new DataMapping();
            DataMappingElement dme = null;
            while(sElements.hasMoreElements()) {
                dime = (DataItemMappingElement)sElements.nextElement();
                dme = new DataMappingElement(
                    dime.getParentDataItemName(),
                    dime.getXPathForParentDataItem(),
                    dime.getChildDataItemName(),
                    dime.getXPathForChildDataItem(),
                    dime.isInput(),
                    dime.isOutput());
                
                dm.addDataMappingElement(dme);
            }
            cppd.addDataMapping(dm);
            String xml = ChainedProcessPD.convertToXML(cppd);
            data = xml.getBytes("UTF-8");
        } catch (Exception e) {
            ModelException sof = new ModelException(18088, e);
            Log.println(0, "NodeImpl.convertChainedProcessNodeToPrivateData: "
                    + sof);
            throw sof;
        }
        return data;
    }
    
    /**
     * Only decoding and parsing sit inside the try, so only they become 18087. A failure while
     * building the mapping elements propagates unwrapped, unlike in the sub-process variant.
     */
    private Vector convertPrivateDataToChainedProcessNode()
    throws ModelException {
        ChainedProcessPD cppd = null;
        Vector vDataMapping = new Vector();
        try {
            cppd = ChainedProcessPD.convertFromXML(new String(
                getMyStruct().privateData,
                "UTF-8"));
            if(cppd == null) {
                return vDataMapping;
            }
        }
        catch (Exception e) {
            ModelException sof = new ModelException(18087, e);
            Log.println(0,
                "NodeImpl.convertPrivateDataToChainedProcessNode: " + sof);
            throw sof;
        }
        DataMapping dm = cppd.getDataMapping();
        Vector vMapping = dm.getDataMappingElements();
        Enumeration sElements = vMapping.elements();
        DataItemMappingElement dime = null;
        while(sElements.hasMoreElements()) {
            DataMappingElement dme =
                (DataMappingElement)sElements.nextElement();
            dime = new DataItemMappingElementImpl(
                dme.sourceDataSetElementIdentifier,
                dme.getXPathForSourceDataSetElement(),
                dme.targetDataSetElementIdentifier,
                dme.getXPathForTargetDataSetElement(),
                dme.fromSource,
                dme.fromTarget);

            vDataMapping.addElement(dime);
        }
        
        return vDataMapping;
    }

}
