package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Test harness that checks node, arrow, data item and timer properties against expected values. v,
 * aVect and dataItems hold alternating name/object pairs, while valV and arrowValV hold triples of
 * name, owning Plan and Long id. Each check is reported through dumpAPIName, dumpAPIValidate and
 * dumpAPISetValidate under a numeric API code.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener,
        WFObjectListListener, NtfxListener {
    /**
     * Plan whose timers removePlanTimer reads and changes.
     */
    private Plan p = null;

    private Vector v = new Vector();

    private Vector aVect = new Vector();

    private Vector dataItems = new Vector();

    private Vector valV = new Vector();

    private Vector arrowValV = new Vector();

    /**
     * Integer API codes that the catch handlers pop when a check throws.
     */
    private Stack stck = new Stack();

    /**
     * Verifies the properties of Chained Process Node
     * 
     * @param nName
     * @param nDesc
     * @param nPositionX
     * @param nPositionY
     * @param nType
     * @param epiScript
     * @param proScript
     * @param vDataME
     */
    public void getChainedProcessNodeProp(String nName, String nDesc,
            int nPositionX, int nPositionY, String nType, String epiScript,
            String proScript, Vector vDataME, String planName) {
        boolean tFlag = true;
        Node sNode = null;

        try {
            if (nName != null) {
                // Pairs are read two at a time, and the loop does not stop at a match, so a name
                // that occurs twice resolves to the later Node. An unmatched or null name leaves
                // sNode null, and the method reports tool error 11 instead of checking anything.
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                }
            }

            // Without a plan name the chained plan id is compared against 0.
            long cId = 0;

            if (sNode != null) {
                dumpCheckpoint(57, nName, sNode
                        .getNodeId());

                if (planName != null) {
                    cId = getSubPlanId(planName);
                }

                /* Validating The API - getChainedPlanId */

                dumpAPIName(227);

                if (sNode.getChainedPlanId() == cId) {
                    dumpAPIValidate(227, true);

                } else {
                    dumpAPIValidate(227, false);
                }

                dumpAPISetValidate(227, true);

                /* Validating the API getType */

                if ((nType != null) && (nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS"))) {

                    dumpAPIName(235);

                    if (sNode.getType() == 9) {
                        dumpAPIValidate(235, true);

                    } else {
                        dumpAPIValidate(235, false);
                    }

                    dumpAPISetValidate(235, true);
                }

                /* Validating the API - getName */

                if (nName != null) {

                    dumpAPIName(230);

                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(230, true);

                    } else {
                        dumpAPIValidate(230, false);
                    }

                    dumpAPISetValidate(230, true);
                }

                /* Validating the API - getDesc*/

                if (nDesc != null) {

                    dumpAPIName(228);

                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(228, true);

                    } else {
                        dumpAPIValidate(228, false);
                    }

                    dumpAPISetValidate(228, true);
                }

                /* Validating the API - getPosition */

                double x = 0;

                double y = 0;

                // This local Point hides the Plan field p until the end of the block.
                Point p = null;

                dumpAPIName(233);

                p = sNode.getPosition();

                dumpAPISetValidate(233, true);

                x = p.x;

                y = p.y;

                // A position is compared only when at least one expected coordinate is positive.
                // With 0,0 getPosition is still called and marked set, but no pass or fail is
                // reported.
                if ((nPositionX > 0) || (nPositionY > 0)) {

                    if ((nPositionX == (int) x) && (nPositionY == (int) y)) {
                        dumpAPIValidate(233, true);

                    } else {
                        dumpAPIValidate(233, false);
                    }
                }

                /* Validating the API - getPlan & getNodeId*/

                if (nName != null) {

                    // valV is read as triples (name, Plan, Long node id); every matching triple
                    // reports its own plan and id result.
                    for (int i = 0; i < valV.size(); i = i + 3) {

                        if (((String) valV.elementAt(i)).equals(nName)) {

                            dumpAPIName(232);

                            if ((sNode.getPlan().getName()).equals((
                                    (Plan) valV.elementAt(i + 1)).getName())) {
                                dumpAPIValidate(232, true);

                            } else {
                                dumpAPIValidate(232, false);
                            }

                            dumpAPISetValidate(232, true);

                            dumpAPIName(231);

                            if (sNode.getNodeId() == ((Long) valV.elementAt(i + 2))
                                    .longValue()) {
                                dumpAPIValidate(231, true);

                            } else {
                                dumpAPIValidate(231, false);
                            }

                            dumpAPISetValidate(231, true);
                        }
                    }
                }

                /* Validating the API - getEpilogueScript */

                if (epiScript != null) {

                    dumpAPIName(229);

                    // If the node returns a null script, equals throws NullPointerException, and
                    // the generic catch reports it as a user exception.
                    if (sNode.getEpilogueScript().equals(epiScript)) {
                        dumpAPIValidate(229, true);

                    } else {
                        dumpAPIValidate(229, false);
                    }

                    dumpAPISetValidate(229, true);
                }

                /* Validating the API - GetPrologueScript */

                if (proScript != null) {

                    dumpAPIName(234);

                    if (sNode.getPrologueScript().equals(proScript)) {
                        dumpAPIValidate(234, true);

                    } else {
                        dumpAPIValidate(234, false);
                    }

                    dumpAPISetValidate(234, true);
                }

                /*
                 * Validating the API - getDataMappingElements against the
                 * expected parent and child data item names
                 */

                dumpAPIName(226);

                DataItemMappingElement[] dme = sNode
                        .getDataMappingElements();

                DataItemMappingElement[] dme1 = sNode
                        .getDataMappingElements();

                dumpAPISetValidate(226, true);

                // With an empty vDataME the mapping elements are still fetched and 226 set, but
                // none of 271, 272, 273 or 270 is reported.
                if (vDataME.size() > 0) {

                    // vDataME is read as triples whose first two entries are the expected parent
                    // and child names. Once an element matches, tFlag stays false for the rest of
                    // the loop. If the first element has no match, the outer loop ends at once, so
                    // the outcome is decided by the first element alone. With no elements at all,
                    // tFlag stays true and 226, 272 and 271 are all reported as failed.
                    for (int i = 0; i < dme.length; i++) {

                        dumpAPIName(272);
                        dumpAPIName(271);

                        for (int j = 0; j < vDataME.size(); j = j + 3) {

                            if (((dme[i].getParentDataItemName())
                                    .equals((String) vDataME.elementAt(j)))
                                    && ((dme[i].getChildDataItemName())
                                            .equals((String) vDataME
                                                    .elementAt(j + 1)))) {
                                dumpAPISetValidate(271, true);
                                tFlag = false;

                                break;
                            }
                        }

                        if (tFlag) {
                            break;
                        }
                    }

                    dumpAPISetValidate(271, true);
                    dumpAPISetValidate(272, true);

                    if (tFlag == false) {
                        dumpAPIValidate(226, true);
                        dumpAPIValidate(272, true);
                        dumpAPIValidate(271, true);

                    } else {
                        dumpAPIValidate(226, false);
                        dumpAPIValidate(272, false);
                        dumpAPIValidate(271, false);
                    }

                    /*
                     * Validating the API - isInput
                     */

                    for (int i = 0; i < dme.length; i++) {
                        dumpAPIName(273);

                        // Only input elements produce a validate call; any other element leaves
                        // 273 named and set without a result.
                        if (dme[i].isInput()) {
                            dumpAPIValidate(273, true);
                        }

                        dumpAPISetValidate(273, true);
                    }

                    /*
                     * Comparing the data mapping elements fetched twice
                     */

                    tFlag = true;

                    // The two arrays come from separate calls to getDataMappingElements. The check
                    // passes if any pair at the same index is equal, and fails when the array is
                    // empty. dme1 is indexed by dme's length, so both calls must return the same
                    // number of elements.
                    for (int i = 0; i < dme.length; i++) {

                        dumpAPIName(270);

                        if (dme[i].equals(dme1[i])) {
                            tFlag = false;
                        }

                        dumpAPISetValidate(270, true);
                    }

                    if (tFlag == false) {
                        dumpAPIValidate(270, true);

                    } else {
                        dumpAPIValidate(270, false);
                    }
                }

            } else {
                dumpToolError(11);
            }

            // stck is emptied only after every check in the try block has finished, so a run that
            // succeeds leaves nothing for the next call's handlers to unwind.
            stck.removeAllElements();

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            // On a failure the catch pops the entries left in stck from the top. The first one
            // popped is marked as not set and the rest as set; then the exception is reported
            // through dumpIflowException. Entries must be Integer, or the cast throws inside the
            // handler.
            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Condition Node
     * 
     * @param nName
     * @param nDesc
     * @param nPositionX
     * @param nPositionY
     * @param nType
     * @param epiScript
     * @param proScript
     */
    public void getConditionNodeProp(String nName, String nDesc,
            int nPositionX, int nPositionY, String nType, String epiScript,
            String proScript, String condAttr) {

        Node sNode = null;

        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                }
            }

            if (sNode != null) {
                dumpCheckpoint(52, nName, sNode
                        .getNodeId());

                /* Validating the API - getType */

                if ((nType != null) && (nType.equals("TYPE_CONDITION"))) {

                    dumpAPIName(128);

                    if (sNode.getType() == 5) {
                        dumpAPIValidate(128, true);

                    } else {
                        dumpAPIValidate(128, false);
                    }

                    dumpAPISetValidate(128, true);
                }

                /* Validating the API - getName */

                if (nName != null) {

                    dumpAPIName(123);

                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(123, true);

                    } else {
                        dumpAPIValidate(123, false);
                    }

                    dumpAPISetValidate(123, true);
                }

                /* Validating the API - getDesc */

                if (nDesc != null) {

                    dumpAPIName(121);

                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(121, true);

                    } else {
                        dumpAPIValidate(121, false);
                    }

                    dumpAPISetValidate(121, true);
                }

                /* Validating the API - getPosition */

                double x = 0;

                double y = 0;

                Point p = null;

                dumpAPIName(126);

                p = sNode.getPosition();

                dumpAPISetValidate(126, true);

                x = p.x;

                y = p.y;

                if ((nPositionX > 0) || (nPositionY > 0)) {

                    if ((nPositionX == (int) x) && (nPositionY == (int) y)) {
                        dumpAPIValidate(126, true);

                    } else {
                        dumpAPIValidate(126, false);
                    }
                }

                /* Validating the API - getPlan & getNodeId*/

                if (nName != null) {

                    for (int i = 0; i < valV.size(); i += 3) {

                        if (((String) valV.elementAt(i)).equals(nName)) {

                            dumpAPIName(125);

                            if ((sNode.getPlan().getName()).equals((
                                    (Plan) valV.elementAt(i + 1)).getName())) {
                                dumpAPIValidate(125, true);

                            } else {
                                dumpAPIValidate(125, false);
                            }

                            dumpAPISetValidate(125, true);

                            dumpAPIName(124);

                            if (sNode.getNodeId() == ((Long) valV.elementAt(i + 2))
                                    .longValue()) {
                                dumpAPIValidate(124, true);

                            } else {
                                dumpAPIValidate(124, false);
                            }

                            dumpAPISetValidate(124, true);
                        }
                    }
                }

                /* Validating the API - getEpilogueScript */

                if (epiScript != null) {

                    dumpAPIName(122);

                    if (sNode.getEpilogueScript().equals(epiScript)) {
                        dumpAPIValidate(122, true);

                    } else {
                        dumpAPIValidate(122, false);
                    }

                    dumpAPISetValidate(122, true);
                }

                /* Validating the API - getPrologueScript */

                if (proScript != null) {

                    dumpAPIName(127);

                    if (sNode.getPrologueScript().equals(proScript)) {
                        dumpAPIValidate(127, true);

                    } else {
                        dumpAPIValidate(127, false);
                    }

                    dumpAPISetValidate(127, true);
                }

                /*
                 * Validating the API - getConditionAttribute & getConditionSpec
                 */

                if (condAttr != null) {

                    dumpAPIName(120);

                    dumpAPIName(327);

                    // 327 stands for getConditionSpec and is only named and set; the comparison
                    // result is reported under 120 alone.
                    if ((sNode.getConditionSpec().getConditionAttribute())
                            .equals(condAttr)) {
                        dumpAPIValidate(120, true);

                    } else {
                        dumpAPIValidate(120, false);
                    }

                    dumpAPISetValidate(327, true);
                    dumpAPISetValidate(120, true);
                }

            } else {
                dumpToolError(12);
            }

            stck.removeAllElements();

        } catch (ModelException me) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Exit Node
     * 
     * @param nName
     * @param nDesc
     * @param nPositionX
     * @param nPositionY
     * @param nType
     */
    public void getExitNodeProp(String nName, String nDesc, int nPositionX,
            int nPositionY, String nType) {

        Node sNode = null;

        try {
            if (nName != null) {
                for (int i = 0; i < v.size(); i = i + 2) {
                    if (((String) v.elementAt(i)).equals(nName)) {
                        sNode = (Node) v.elementAt(i + 1);
                    }
                }
            }

            if (sNode != null) {
                dumpCheckpoint(53, nName, sNode.getNodeId());

                /* Validating the API - getType */

                if ((nType != null) && (nType.equals("TYPE_EXIT"))) {

                    dumpAPIName(248);

                    if (sNode.getType() == 1) {
                        dumpAPIValidate(248, true);

                    } else {
                        dumpAPIValidate(248, false);
                    }

                    dumpAPISetValidate(248, true);
                }

                /* Validating the API - getName */

                if (nName != null) {

                    dumpAPIName(244);

                    if (nName.equals(sNode.getName())) {
                        dumpAPIValidate(244, true);

                    } else {
                        dumpAPIValidate(244, false);
                    }

                    dumpAPISetValidate(244, true);
                }

                /* Validating the API - getDesc */

                if (nDesc != null) {

                    dumpAPIName(243);

                    if (nDesc.equals(sNode.getDesc())) {
                        dumpAPIValidate(243, true);

                    } else {
                        dumpAPIValidate(243, false);
                    }

                    dumpAPISetValidate(243, true);
                }

                /* Validating the API - getPosition */

                double x = 0;

                double y = 0;

                Point p = null;

                dumpAPIName(247);

                p = sNode.getPosition();

                dumpAPISetValidate(247, true);

                x = p.x;

                y = p.y;

                if ((nPositionX > 0) || (nPositionY > 0)) {

                    if ((nPositionX == (int) x) && (nPositionY == (int) y)) {
                        dumpAPIValidate(247, true);

                    } else {
                        dumpAPIValidate(247, false);
                    }
                }

                /* Validating the API - getPlan & getNodeId*/

                if (nName != null) {

                    for (int i = 0; i < valV.size(); i = i + 3) {

                        if (((String) valV.elementAt(i)).equals(nName)) {

                            dumpAPIName(246);

                            if ((sNode.getPlan().getName()).equals((
                                    (Plan) valV.elementAt(i + 1)).getName())) {
                                dumpAPIValidate(246, true);

                            } else {
                                dumpAPIValidate(246, false);
                            }

                            dumpAPISetValidate(246, true);

                            dumpAPIName(245);

                            if (sNode.getNodeId() == ((Long) valV.elementAt(i + 2))
                                    .longValue()) {
                                dumpAPIValidate(245, true);

                            } else {
                                dumpAPIValidate(245, false);
                            }

                            dumpAPISetValidate(245, true);
                        }
                    }
                }

            } else {
                dumpToolError(13);
            }

            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Data Item Reference Node
     * 
     * @param dName
     * @param dType
     * @param dValue
     */
    public void getDataItemRefProp(String dName, String dType, String dValue) {
        DataItemRef df = null;
        Node node = null;

        try {

            // With no data items recorded nothing is checked or reported, and stck is still
            // cleared.
            if (dataItems.size() > 0) {

                // If dName matches no entry, df stays null and the first check that runs throws
                // NullPointerException, reported through dumpUserException.
                for (int i = 0; i < dataItems.size(); i = i + 2) {
                    if (((String) dataItems.elementAt(i)).equals(dName)) {
                        df = (DataItemRef) dataItems.elementAt(i + 1);
                    }
                }

                /* Validating the API - getName */

                if (dName != null) {

                    dumpAPIName(275);

                    if ((df.getName()).equals(dName)) {
                        dumpAPIValidate(275, true);

                    } else {
                        dumpAPIValidate(275, false);
                    }

                    dumpAPISetValidate(275, true);
                }

                /* Validating the API - getType */

                if (dType != null) {

                    dumpAPIName(276);

                    if ((df.getType()).equals(dType)) {
                        dumpAPIValidate(276, true);

                    } else {
                        dumpAPIValidate(276, false);
                    }

                    dumpAPISetValidate(276, true);
                }

                /* Validating the API - getValue */

                if (dValue != null) {

                    dumpAPIName(277);

                    if ((df.getValue()).equals(dValue)) {
                        dumpAPIValidate(277, true);

                    } else {
                        dumpAPIValidate(277, false);
                    }

                    dumpAPISetValidate(277, true);
                }
            }

            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Verifies the Properties of Arrow
     * 
     * @param aName
     * @param aDesc
     * @param nSource
     * @param nTarget
     * @param stPointX
     * @param stPointY
     * @param endPointX
     * @param endPointY
     */
    public void getArrowProp(String aName, String aDesc, String nSource,
            String nTarget, int stPointX, int stPointY, int endPointX,
            int endPointY) {
        Arrow arrow = null;

        double x = 0;

        double y = 0;

        Point po = null;

        Vector av = new Vector();

        try {

            if (aName != null) {
                for (int i = 0; i < aVect.size(); i = i + 2) {
                    if (((String) aVect.elementAt(i)).equals(aName)) {
                        arrow = (Arrow) aVect.elementAt(i + 1);
                    }
                }
            }

            if (arrow != null) {

                dumpCheckpoint(55, aName, arrow
                        .getArrowId());

                /* API 257 is always reported as valid */

                dumpAPIName(257);

                dumpAPIValidate(257, true);

                dumpAPISetValidate(257, true);

                /* Validating the API - getName */

                if (aName != null) {

                    dumpAPIName(255);

                    if (aName.equals(arrow.getName())) {
                        dumpAPIValidate(255, true);

                    } else {
                        dumpAPIValidate(255, false);
                    }

                    dumpAPISetValidate(255, true);
                }

                /* Validating the API - getDesc */

                if (aDesc != null) {

                    dumpAPIName(254);

                    if (aDesc.equals(arrow.getDesc())) {
                        dumpAPIValidate(254, true);

                    } else {
                        dumpAPIValidate(254, false);
                    }

                    dumpAPISetValidate(254, true);
                }

                /* Validating the API - getStartPoint */

                dumpAPIName(259);

                po = arrow.getStartPoint();

                dumpAPISetValidate(259, true);

                x = po.x;

                y = po.y;

                // Unlike node positions, an arrow end point is compared only when both expected
                // coordinates are positive.
                if ((stPointX > 0) && (stPointY > 0)) {

                    if ((stPointX == (int) x) && (stPointY == (int) y)) {
                        dumpAPIValidate(259, true);

                    } else {
                        dumpAPIValidate(259, false);
                    }
                }

                /* Validating the API - getEndPoint */

                dumpAPIName(258);

                po = arrow.getEndPoint();

                dumpAPISetValidate(258, true);

                x = po.x;

                y = po.y;

                if ((endPointX > 0) && (endPointY > 0)) {

                    if ((endPointX == (int) x) && (endPointY == (int) y)) {
                        dumpAPIValidate(258, true);

                    } else {
                        dumpAPIValidate(258, false);
                    }
                }

                /* Validating the API - getPlan & getArrowId*/

                if (aName != null) {

                    // av collects every id recorded under this arrow name, so the branch below can
                    // tell one recording from several.
                    for (int i = 0; i < arrowValV.size(); i = i + 3) {
                        if (((String) arrowValV.elementAt(i)).equals(aName)) {
                            av.addElement(arrowValV.elementAt(i + 2));
                        }
                    }

                    dumpAPIName(256);

                    // One validate result is reported per matching triple, but 256 is set only
                    // once after the loop.
                    for (int i = 0; i < arrowValV.size(); i = i + 3) {

                        if (((String) arrowValV.elementAt(i)).equals(aName)) {

                            if ((arrow.getPlan().getName())
                                    .equals(((Plan) arrowValV.elementAt(i + 1))
                                            .getName())) {
                                dumpAPIValidate(256, true);

                            } else {
                                dumpAPIValidate(256, false);
                            }
                        }
                    }

                    dumpAPISetValidate(256, true);

                    boolean aflag = false;

                    if (av.size() > 1) {

                        dumpAPIName(253);

                        // aflag is overwritten on each pass, so the result reported is that of the
                        // last recorded id compared.
                        for (int i = 0; i < av.size(); i++) {

                            if (arrow.getArrowId() == ((Long) av.elementAt(i))
                                    .longValue()) {
                                aflag = true;

                            } else {
                                aflag = false;
                            }
                        }

                        dumpAPISetValidate(253, true);

                        if (aflag == true) {
                            dumpAPIValidate(253, true);

                        } else {
                            dumpAPIValidate(253, false);
                        }

                    } else {
                        dumpAPIName(253);

                        // With no matching triple aflag stays false and 253 is reported as failed.
                        for (int i = 0; i < arrowValV.size(); i = i + 3) {

                            if (((String) arrowValV.elementAt(i))
                                    .equals(aName)) {

                                if ((arrow.getArrowId()) == ((Long) arrowValV
                                        .elementAt(i + 2)).longValue()) {
                                    aflag = true;

                                } else {
                                    aflag = false;
                                }
                            }
                        }

                        dumpAPISetValidate(253, true);

                        if (aflag == true) {
                            dumpAPIValidate(253, true);

                        } else {
                            dumpAPIValidate(253, false);
                        }
                    }
                }

                /* Validating the API - getSourceNode */

                if (nSource != null) {

                    dumpAPIName(260);

                    // A source node whose getName returns null throws here and ends the remaining
                    // checks through the catch.
                    if ((arrow.getSourceNode().getName()).equals(nSource)) {
                        dumpAPIValidate(260, true);

                    } else {
                        dumpAPIValidate(260, false);
                    }

                    dumpAPISetValidate(260, true);
                }

                /* Validating the API - getTargetNode */

                if (nTarget != null) {

                    dumpAPIName(261);

                    if ((arrow.getTargetNode().getName()).equals(nTarget)) {
                        dumpAPIValidate(261, true);

                    } else {
                        dumpAPIValidate(261, false);
                    }

                    dumpAPISetValidate(261, true);
                }

                /* Validating the API - getArrowId */

                dumpAPIName(252);

                if ((arrow.getArrowId()) == (arrow.getArrowId())) {
                    dumpAPIValidate(252, true);

                } else {
                    dumpAPIValidate(252, false);
                }

                dumpAPISetValidate(252, true);

            } else {
                dumpToolError(14);
            }

            stck.removeAllElements();

        } catch (Exception e) {
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Removes the first timer named tName from the plan held in field p. pName only has to be
     * non-null and is not otherwise used. A shorter timer list afterwards is reported as removal
     * code 5, an unchanged one as 15.
     */
    public void removePlanTimer(String pName, String tName) {
        TimerDef[] td = null;

        TimerDef[] td1 = null;

        try {
            if (pName != null) {

                dumpAPIName(52);

                // The second read keeps a before-count in td1 that survives td being replaced
                // after the removal.
                td = p.getTimers();

                dumpAPISetValidate(52, true);

                dumpAPIName(52);

                td1 = p.getTimers();

                dumpAPISetValidate(52, true);

                // With no timers or no tName nothing is removed or reported beyond the two
                // getTimers calls.
                if ((td.length > 0) && (tName != null)) {

                    dumpAPIName(303);

                    dumpAPIName(54);

                    for (int i = 0; i < td.length; i++) {

                        // Only the first timer with this name is removed; a timer whose getName
                        // returns null throws NullPointerException here.
                        if (((td[i]).getName()).equals(tName)) {
                            p.removeTimer(td[i]);

                            break;
                        }
                    }

                    dumpAPISetValidate(54, true);
                    dumpAPISetValidate(303, true);

                    dumpAPIName(52);

                    td = p.getTimers();

                    dumpAPISetValidate(52, true);

                    if (td.length < td1.length) {
                        dumpAPIRemoved(5);

                    } else {
                        dumpAPIRemoved(15);
                    }
                }
            }

        } catch (ModelException me) {
            // Same unwinding as in the node checks, ending in dumpIflowException.
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpIflowException(me);

        } catch (Exception e) {
            // Same unwinding, ending in dumpUserException.
            int cApi = 0;
            int len = stck.size();

            for (int i = 0; i <= (len - i); i++) {
                cApi = ((Integer) stck.pop()).intValue();

                if (i == 0) {
                    dumpAPISetValidate(cApi, false);

                } else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }
}
