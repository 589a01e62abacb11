package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.VotingRule;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Voting rules and condition branches live as UTF-8 encoded XML in the privateData of this node's
 * ActivityDefinitionStruct. Each method parses that data, edits the parsed object and serializes
 * it back, so edits count only once the bytes are reassigned.
 */
public class NodeImpl implements Node {

    private long _nodeId;

    private PlanImpl _planImpl = null;

    /**ノード[変更/コネクタ変更]、ノード移動のイベントを投げる契機を提供する。 <br>
     * ノードと紐づくコネクタが変更された際にもノード変更イベントを投げる必要がある。
     */
    void nodeMoved() {
        Log.println(2, "NodeImpl.nodeMoved(): Started");
        // A node not attached to a plan raises no event.
        if (_planImpl != null) {
            _planImpl.nodeMoved(this);
        }
        Log.println(2, "NodeImpl.nodeMoved(): Completed");
    }

    void nodeChanged() {
        Log.println(2, "NodeImpl.nodeChanged(): Started");
        // A node not attached to a plan raises no event.
        if (_planImpl != null) {
            _planImpl.nodeChanged(this);
        }
        Log.println(2, "NodeImpl.nodeMoved(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#setVotingRule(java.lang.String, int, int)
     */
    public void setVotingRule( String arrowName, int ruleType, int threshold) throws ModelException{

        Log.println(2, "NodeImpl.setVotingRule("+arrowName+", "+ruleType+", "+threshold+"): Started");

        // The edit-mode check runs before the voting-support check, so a plan that is not in edit
        // mode reports 20016 even on a node without voting. setEvaluationOrder checks these in the
        // opposite order.
        if ( !_planImpl.isInEditMode() ) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( arrowName==null ) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        // Labels are limited to 64 characters. The 18043 parameters are the field key, the
        // rejected value and the limit.
        if ( arrowName.length() > 64 ) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0,"ibpm18043.param.2");
            sof.setParam(1, arrowName);
            sof.setParam(2, String.valueOf(64));
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        // Only rule types 0, 1 and 2 are accepted. Any other type is rejected with the same code
        // as a null label.
        if ( ruleType!=0 &&
                ruleType!=2 &&
                ruleType!=1) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);

        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        // A parse that returns no spec is reported with the same code as a parse that throws.
        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;

        VotingRuleDPD votingRuleDPD=null;
        boolean ruleFound=false;
        // Only the first rule with a matching label is updated. The threshold is stored as given,
        // with no range check here.
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                votingRuleDPD.type          = ruleType;
                votingRuleDPD.threshold     = threshold;
                ruleFound=true;
                break;
            }
        }

        // An unknown arrow label raises 18109 with the label and node id as parameters, and
        // nothing is written back.
        if ( !ruleFound ) {
            ModelException mie = new ModelException(18109L, "");
            mie.setParam( 0, arrowName );
            mie.setParam( 1, _nodeId );
            throw mie;
        }

        byte[] data = null;
        try {
            String xml = VotingSpecDPD.convertToXML(votingSpec);
            data = xml.getBytes("UTF-8");
        } catch (Exception ex) {
            ModelException sof = new ModelException(18088, ex);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        // Serialization succeeds before privateData is replaced, so a failure in convertToXML or
        // getBytes leaves the stored data as it was.
        ads.privateData = data;

        Log.println(2, "NodeImpl.setVotingRule(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getVotingRule(java.lang.String)
     */
    public VotingRule getVotingRule(String arrowName) throws ModelException {
        Log.println(2, "NodeImpl.getVotingRule("+arrowName+"): Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.getVotingRule: "+sof);
            throw sof;
        }

        ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.getVotingRule: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.getVotingRule: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;

        VotingRuleDPD votingRuleDPD=null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            // A null arrowName never equals a label, so it ends in 18109. The returned
            // VotingRuleImpl refers to the rule by plan, node id and label, not to the parsed
            // object.
            if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                Log.println(2, "NodeImpl.getVotingRule(): Completed");
                return new VotingRuleImpl( _planImpl, _nodeId, arrowName);
            }
        }

        ModelException mie = new ModelException(18109L,"");
        mie.setParam( 0, arrowName );
        mie.setParam( 1, _nodeId );
        Log.println(2, "NodeImpl.getVotingRule(): Completed");
        throw mie;
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getVotingRules()
     */
    public VotingRule[] getVotingRules() throws ModelException {
        Log.println(2, "NodeImpl.getVotingRules: Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.getVotingRules: "+sof);
            throw sof;
        }


        ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.getVotingRules: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.getVotingRules: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;
        // The array follows the order of votingRuleVec, which is the evaluation order. A spec with
        // no rules yields an empty array.
        VotingRule[] vRules = new VotingRule[votingRuleDPDs.size()];

        VotingRuleDPD votingRuleDPD = null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            vRules[i] = new VotingRuleImpl( _planImpl, _nodeId, votingRuleDPD.arrowLabel);
        }

        Log.println(2, "NodeImpl.getVotingRules: Completed");
        return vRules;
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#setEvaluationOrder(java.lang.String[])
     */
    public void setEvaluationOrder(String[] arrowNames) throws ModelException {
        Log.println(2, "NodeImpl.setEvaluationOrder(): Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        if ( !_planImpl.isInEditMode() ) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        if ( arrowNames==null ) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        for( int i=0; i<arrowNames.length; i++ ){
            if (arrowNames[i] == null) {
                ModelException sof = new ModelException(19508);
                Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
                throw sof;
            }

            if ( arrowNames[i].length() > 64 ) {
                ModelException sof = new ModelException(18043);
                sof.setParam(0,"ibpm18043.param.2");
                sof.setParam(1, arrowNames[i]);
                sof.setParam(2, String.valueOf(64));
                Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
                throw sof;
            }
        }

        ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        Vector currentOrder = votingSpec.votingRuleVec;
        Enumeration currentOrderEnum = null;
        Vector newOrder = new Vector(); // list of VotingRuleDPD

        String arrowName = null;
        VotingRuleDPD vr = null;
        // The result follows the order of arrowNames, with each name looked up from the start of
        // the current rule list. An empty array leaves no rules at all.
        for( int i=0, len=arrowNames.length; i<len; i++ ){
            arrowName = arrowNames[i];

            currentOrderEnum = currentOrder.elements();

            vr=null;
            while( currentOrderEnum.hasMoreElements() ) {
                vr = (VotingRuleDPD)currentOrderEnum.nextElement();
                // When no label matches, the loop ends with vr holding the last rule rather than
                // null, so the label is checked again before adding.
                if (vr.arrowLabel.equals(arrowName)) break;
            }

            // only add the rule whose label matched
            if (vr!=null && vr.arrowLabel.equals(arrowName)) {
                newOrder.addElement(vr);
            }
        }

        votingSpec.votingRuleVec = newOrder;

        byte[] data = null;
        try {
            String xml = VotingSpecDPD.convertToXML(votingSpec);
            data = xml.getBytes("UTF-8");
        } catch (Exception ex) {
            ModelException sof = new ModelException(18088, ex);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        ads.privateData = data;

        Log.println(2, "NodeImpl.setEvaluationOrder(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getEvaluationOrder()
     */
    public String[] getEvaluationOrder() throws ModelException {

        Log.println(2, "NodeImpl.getEvaluationOrder(): Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.getEvaluationOrder: "+sof);
            throw sof;
        }

        ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.getEvaluationOrder: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.getEvaluationOrder: "+sof);
            throw sof;
        }

        // The vector order is the evaluation order that setEvaluationOrder writes.
        Vector votingRuleDPDs = votingSpec.votingRuleVec;
        String[] arrowNames = new String[votingRuleDPDs.size()];

        VotingRuleDPD votingRuleDPD = null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            arrowNames[i] = votingRuleDPD.arrowLabel;
        }

        Log.println(2, "NodeImpl.getEvaluationOrder(): Completed");
        return arrowNames;
    }


    /**
     * Adds a default voting rule for the specified arrow unless one exists.
     */
    protected void addVotingRuleForArrow( String arrowName ) throws ModelInternalException {

        Log.println(2, "NodeImpl.addVotingRuleForArrow("+arrowName+"): Started");

        // Every exception in this block goes through wrapAndThrow, including the ModelExceptions
        // thrown for edit mode and for a bad spec. Voting support is not checked here.
        try {
            if ( !_planImpl.isInEditMode() ) {
                ModelException sof = new ModelException(20016);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }

            ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

            VotingSpecDPD votingSpec=null;
            try {
                String str = new String(ads.privateData, "UTF-8");
                votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
            } catch( Exception ex ) {
                ModelException sof = new ModelException( 18087, ex );
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }

            if ( votingSpec == null ){
                ModelException sof = new ModelException(18087L,"");
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }

            Vector votingRuleDPDs = votingSpec.votingRuleVec;

            // If the rule already exists, exit
            VotingRuleDPD votingRuleDPD = null;
            for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
                votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
                // The method adds nothing when a rule for the arrow already exists, so calling it
                // again for the same arrow changes nothing.
                if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                    Log.println(2, "NodeImpl.addVotingRuleForArrow(): Completed");
                    return;
                }
            }

            // New rules are appended with type 0 and threshold 0, after all existing rules in the
            // evaluation order.
            votingSpec.addVotingRule( arrowName, 0, 0 );

            byte[] data = null;
            try {
                String xml = VotingSpecDPD.convertToXML(votingSpec);
                data = xml.getBytes("UTF-8");
            } catch (Exception ex) {
                ModelException sof = new ModelException(18088, ex);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }
            ads.privateData = data;
        } catch (Exception e) {
            wrapAndThrow(e);
        }

        Log.println(2, "NodeImpl.addVotingRuleForArrow(): Completed");
    }

    /**
     * Deletes the voting rule for the specified arrow.
     **/
    protected void deleteVotingRuleForArrow( String arrowName )
    throws ModelInternalException {

        Log.println(2, "NodeImpl.deleteVotingRuleForArrow("+arrowName+"): Started");

        // This method checks neither edit mode nor voting support, and its failures are raised as
        // ModelInternalException.
        ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch(Exception ex) {
            ModelInternalException sof = new ModelInternalException( 18087, ex );
            Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+sof);
            throw sof;
        }
        if ( votingSpec==null ){
            ModelInternalException sof = new ModelInternalException(18087,"");
            Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+sof);
            throw sof;
        }

        // Something is to be changed
        boolean changed = false;

        Vector votingRuleDPDs = votingSpec.votingRuleVec;
        VotingRuleDPD votingRuleDPD=null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            // Only the first match is removed. The break also stops the loop before the shifted
            // indexes and the stale length are used.
            if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                // Delete from the list
                votingRuleDPDs.removeElementAt(i);
                changed = true;
                break;
            }
        }

        // When no rule has the label, privateData is left untouched.
        if ( changed ) {
            // Now save back
            byte[] data = null;
            try {
                String xml = VotingSpecDPD.convertToXML(votingSpec);
                data = xml.getBytes("UTF-8");
            } catch (Exception ex) {
                ModelInternalException sof = new ModelInternalException(18088, ex);
                Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+sof);
                throw sof;
            }
            ads.privateData = data;
        }


        Log.println(2, "NodeImpl.deleteVotingRuleForArrow(): Completed");
    }

    /**
     * Renames the voting rule of an arrow.
     **/
    protected void modifyVotingRule( String oldArrowLabel, String newArrowLabel )
    throws ModelInternalException {

        Log.println(2, "NodeImpl.modifyVotingRule("+oldArrowLabel+", "+newArrowLabel+"): Started");

        // On a node without voting the rename is silently skipped.
        if ( supportVoting() ) {

            ActivityDefinitionStruct ads = (ActivityDefinitionStruct)getMyStruct();

            VotingSpecDPD votingSpec=null;
            try {
                String str = new String(ads.privateData, "UTF-8");
                votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
            } catch(Exception ex) {
                ModelInternalException sof = new ModelInternalException( 18087, ex );
                Log.println(0, "NodeImpl.modifyVotingRule: "+sof);
                throw sof;
            }

            if ( votingSpec==null ){
                ModelInternalException sof = new ModelInternalException(18087,"");
                Log.println(0, "NodeImpl.modifyVotingRule: "+sof);
                throw sof;
            }

            // Something is changed
            boolean changed = false;

            Vector votingRuleDPDs = votingSpec.votingRuleVec;
            VotingRuleDPD votingRuleDPD=null;
            for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
                votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
                if ( votingRuleDPD.arrowLabel.equals(oldArrowLabel) ){
                    // The new label is not checked for length or null here, and only the first
                    // matching rule is renamed.
                    votingRuleDPD.arrowLabel = newArrowLabel; // rename it
                    changed=true;
                    break;
                }
            }
            if ( changed ) {
                // save back
                byte[] data = null;
                try {
                    String xml = VotingSpecDPD.convertToXML(votingSpec);
                    data = xml.getBytes("UTF-8");
                } catch (Exception ex) {
                    ModelInternalException sof = new ModelInternalException(18088, ex);
                    Log.println(0, "NodeImpl.modifyVotingRule: "+sof);
                    throw sof;
                }
                ads.privateData = data;
            }

        } // end of if

        Log.println(2, "NodeImpl.modifyVotingRule(): Completed");
    }

    /**
     * Renames the branch spec to follow a changed arrow label.
     * The arrow label is set as the branch name in the condition spec.
     **/
    void modifyBranchSpecLabel( String oldArrowLabel, String newArrowLabel ) {

        Log.println(2, "NodeImpl.modifyBranchSpecLabel("+oldArrowLabel+", "+newArrowLabel+"): Started");

        try {
            ((ConditionSpecImpl)getConditionSpec()).modifyBranchSpec( oldArrowLabel, newArrowLabel );
        } catch( Exception e ) {
            // A failure to rename the branch spec is swallowed, so a label change on the arrow
            // still goes ahead.
            swallowException(e);
        }

        Log.println(2, "NodeImpl.modifyBranchSpecLabel(): Completed");
    }


    protected void addBranchSpecForArrow( String arrowName )
    throws ModelInternalException {

        Log.println(2, "NodeImpl.addBranchSpecForArrow("+arrowName+"): Started");

        try {
            if ( !_planImpl.isInEditMode() ) {
                ModelException sof = new ModelException(20016);
                Log.println(0, "NodeImpl.addBranchSpecForArrow: "+sof);
                throw sof;
            }

            ActivityDefinitionStruct nodeStruct = (ActivityDefinitionStruct)getMyStruct();
            ConditionSplitDPD condSplitDPD =
                ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData,"UTF-8"));

            // The first branch added to a condition split with no branches becomes the default
            // branch.
            boolean isDefault = true;
            if (condSplitDPD.getAllBranchInfos().size()!=0)
                isDefault = false;

            int operator = 0;
            String operand = null;

            String mAttr = condSplitDPD.getConditionAttribute();

            DataItemRef refAttr = null;
            // A null or empty condition attribute is treated the same way, and no data item is
            // looked up.
            if ( mAttr!=null && mAttr.length() > 0 ) {
                refAttr = _planImpl.getDataItemRef( mAttr );
            }

            int type = -1;
            if ( refAttr!=null ) {
                type = DataItemRefImpl.convTypeModelToServer(refAttr.getType());
            } else {
                // 条件分岐ノード条件属性が未設定の場合は、「文字列」を設定する。
                type = 2;
            }
            // The new branch starts with operator 0 and the default value for the attribute's
            // server type.
            operand = DataItemRefImpl.getDefaultValueForType(type);

            condSplitDPD.addBranchInfo(arrowName,isDefault,operator,operand);

            String xml= ConditionSplitDPD.convertToXML(condSplitDPD);
            nodeStruct.privateData = xml.getBytes("UTF-8");

        } catch (Exception e) {
            wrapAndThrow(e);
        }

        Log.println(2, "NodeImpl.addBranchSpecForArrow(): Completed");
    }

    protected void deleteBranchSpecForArrow( String arrowName )
    throws ModelInternalException {

        Log.println(2, "NodeImpl.deleteBranchSpecForArrow("+arrowName+"): Started");

        try {
            if ( !_planImpl.isInEditMode() ) {
                ModelException sof = new ModelException(20016);
                Log.println(0, "NodeImpl.deleteBranchSpecForArrow: "+sof);
                throw sof;
            }
            ActivityDefinitionStruct nodeStruct = (ActivityDefinitionStruct)getMyStruct();
            ConditionSplitDPD condSplitDPD =
                ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData,"UTF-8"));

            // The edited branch list is serialized and stored back only if deleteBranchInfo
            // returns normally.
            condSplitDPD.deleteBranchInfo(arrowName);

            String xml= ConditionSplitDPD.convertToXML(condSplitDPD);
            nodeStruct.privateData = xml.getBytes("UTF-8");

        } catch (Exception e) {
            wrapAndThrow(e);
        }

        Log.println(2, "NodeImpl.deleteBranchSpecForArrow(): Completed");
    }

}
