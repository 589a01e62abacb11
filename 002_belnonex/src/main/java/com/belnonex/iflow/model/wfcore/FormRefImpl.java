/*
 * Represents a form reference that is either standalone, holding its name and path in fields, or
 * attached to a plan node. In the attached case the path lives in the node's formPath bytes as
 * UTF-8 XML describing a file list. Reads parse that XML and look up the element by form name.
 * Writes parse it, modify the element, reserialize it and store the bytes back on the node struct.
 * setContainer turns a standalone reference into an attached one, and the public getPath and
 * setPath log failures instead of throwing them.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.FormRef;

public class FormRefImpl implements FormRef {

    private PlanImpl _plan = null;
    /**
     * Holds -1 until the plan constructor or setContainer supplies a node id.
     */
    private long _nodeId = -1;
    private String _formName = null;
    private String _formPath = null;

    FormRefImpl(PlanImpl plan, long nodeId, String formName) {
        Log.println(2, "FormRefImpl(plan, " + nodeId + ", " + formName + "): Inside Constructor");

        _plan = plan;
        _nodeId = nodeId;
        _formName = formName;
    }

    public FormRefImpl(String name, String path) {
        Log.println(2, "FormRefImpl(" + name + ", " + path + "): Inside Constructor");

        //construct a setup formref that's not contained within a plan
        _formName = name;
        _formPath = path;
    }

    private FileListElement getMyStruct() throws ModelException {
        try {
            // The node's formPath bytes are decoded as UTF-8. A form name missing from the file
            // list raises ModelException 18308, which is routed through wrapAndThrow below like
            // any other error.
            String xml = new String(_plan.getNodeStruct(_nodeId).formPath, "UTF-8");
            FileListPD fileList = (FileListPD)FileListPD.convertFromXML(xml);
            FileListElement mystruct = fileList.getFileListElement(_formName);
            if (mystruct == null) {
                ModelException sof = new ModelException(18308L, _formName );
                Log.println(0, "FormRefImpl.getMyStruct: " + sof);
                throw sof;
            }
            return mystruct;
        }catch (Exception e){
             wrapAndThrow(e);
            // Never reached, because wrapAndThrow always throws; it is only there to satisfy the
            // compiler's return rule.
            return null;
        }
    }

    private void setMyStruct(FileListElement mystruct) throws ModelException {
        try{
            // Re-reads the current XML instead of reusing an earlier parse, replaces the matching
            // element, and writes the new bytes onto the struct object returned by getNodeStruct.
            ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
            String xml = new String(nodeStruct.formPath,"UTF-8");
            FileListPD fileList = (FileListPD)FileListPD.convertFromXML(xml);
            fileList.modifyFileListElement(mystruct);
            xml = FileListPD.convertToXML(fileList);
            nodeStruct.formPath = xml.getBytes("UTF-8");
        } catch (Exception e) {
            wrapAndThrow(e);
        }
    }

    //Wrap up the exception in a ModelException and throw it.
    private static void wrapAndThrow(Exception e) throws ModelException {
        // Existing ModelExceptions are rethrown unchanged; ModelInternalException and
        // IflowException are wrapped through the cause constructor, and anything else becomes code
        // 18350 with an empty message. Every path ends in a throw.
        ModelException newEx = null;
        if (e instanceof ModelException) {
             //simply cast the exception if it's already a modelexception
            newEx = (ModelException)e;
        } else if (e instanceof ModelInternalException) {
            newEx = new ModelException(e);
        } else if (e instanceof IflowException) {
            newEx = new ModelException(e);
        } else {
            //otherwise wrap it in a ModelException with a generic model exception number
            newEx = new ModelException(e, 18350L, "");
        }
        throw newEx;
    }

    //Logs the exception instead of throwing it.
    private void swallowException (Exception e) {
        Log.println(0, "FormRefImpl.swallowException: " + _nodeId + ",formName=" + _formName +"): " +e );
    }

    /**
     * Whether the reference is attached depends only on _plan; _nodeId is not consulted.
     */
    private boolean contained() {
        if (_plan == null)
            return false;
        return true;
    }

    /**
     * After this call, getPath and setPath use the plan node, and a _formPath set by the
     * standalone constructor is no longer read or written.
     */
    void setContainer(PlanImpl plan, long nodeId) {
        Log.println(2, "FormRefImpl.setContainer(): Started");

        _plan = plan;
        _nodeId = nodeId;

        Log.println(2, "FormRefImpl.setContainer(): Completed");
    }

    public String getName() {
        return _formName;
    }

    /**
     * getPath
     * Returns null if the path cannot be read.
     */
    public String getPath () {
        Log.println(2, "FormRefImpl.getPath(): Started");

        try{
            // graceful handling of setup time access
            if (!contained()) {
                Log.println(2, "FormRefImpl.getPath(): Completed");
                return _formPath;
            }
            Log.println(2, "FormRefImpl.getPath(): Completed");
            return getMyStruct().path;
        }catch (Exception e){
            swallowException(e);
            Log.println(2, "FormRefImpl.getPath(): Completed");
            return null;
        }
    }

    /**
     * setPath
     * Updates the form path; errors are logged, not thrown.
     */
    public void setPath (String path) {
        Log.println(2, "FormRefImpl.setPath(" + path + "): Started");

        if(path == null)
        {
            Log.println(2, "FormRefImpl.setPath(): Completed");
            return;
        }

        // make sure the length is valid.
        if((path.length() > 256) && contained() && (_plan.isValidateFormPathLength()))
        {
            // show warning and truncate it.
            ModelInternalException sof = new ModelInternalException(18040);
            sof.setParam(0, "ibpm18043.param.7");
            sof.setParam(1, path);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "FormRefImpl.setPath: " + sof);

            path = path.substring(0, 256 );
        }

        try{
            if (!contained()) {
                //this is a setup typeformref
                _formPath = path;
            }else {
                // editing is only allowed while the plan is in edit mode
                if (!_plan.isInEditMode()) {
                    // This exception is caught below and only logged, so the caller sees no error
                    // and the stored path stays unchanged.
                    ModelException sof = new ModelException(20016);
                    Log.println(0, "FormRefImpl.setPath: " + sof);
                    throw sof;
                }
                // A read-modify-write of the whole file list: only the path of the element
                // matching this form name changes.
                FileListElement mystruct = getMyStruct();
                mystruct.path = path;
                setMyStruct(mystruct);
            }
        }catch (Exception e)
        {
            swallowException(e);
        }
        Log.println(2, "FormRefImpl.setPath(): Completed");
    }
}
