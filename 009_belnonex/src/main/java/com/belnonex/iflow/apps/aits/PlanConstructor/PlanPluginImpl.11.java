package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFSession;
import java.util.Stack;
import java.util.Vector;

/**
 * Each public operation wraps its model calls in dumpAPIName and dumpAPISetValidate using a
 * numeric code, then reports the outcome through dumpAPIRemoved. Exceptions go to
 * dumpIflowException or dumpUserException after the codes left on stck have been settled.
 */
public class PlanPluginImpl implements PlanPlugin, PlanListener,
		WFObjectListListener, NtfxListener {
	
	private WFSession wfSession;
	
	private Plan p = null;
	
	private int passCnt = 0;
	
	private int failCnt = 0;
	
	private int passCntE = 0;
	
	private int failCntE = 0;
	
	/**
	 * Each of these ten arrays holds 370 slots. logOut counts the true slots of the boolean arrays
	 * and hands the int arrays to dumpSummary unchanged.
	 */
	private boolean[] totAPI = new boolean[370];
	
	private boolean[] totPass = new boolean[370];
	
	private boolean[] totFail = new boolean[370];

	private boolean[] totPassE = new boolean[370];

	private boolean[] totFailE = new boolean[370];

	private int[] totValExePass = new int[370];

	private int[] totValExeFail = new int[370];

	private int[] apiCount = new int[370];

	private int[] apiCountE = new int[370];

	private int[] apiCountEF = new int[370];
	
	
	/**
	 * Holds node names. A node whose name is listed here takes the generic branch before any type
	 * code is checked.
	 */
	private Vector nodeVect = new Vector();
	
	/**
	 * The catch blocks pop every entry and cast it to Integer, so only Integer values may be
	 * pushed here.
	 */
	private Stack stck = new Stack();
	
	/**************************************************************************
	 * Methods used to remove a node timer
	 **************************************************************************/
	/**
	 * This method removes a timer from a node.
	 * @param nName Node name
	 * @param tName Timer name
	 */

	public void removeNodeTimer(String nName, String tName) {

		// A null nName does nothing. Code 6 is reported whenever nName is non-null, whether or not
		// a node matched or a timer was removed.
		Node[] tNode = null;

		Node an = null;

		Node dn = null;

		Node node = null;

		TimerDef[] td = null;

		TimerDef[] td1 = null;

		String timerString = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);
				
				
				/*** API getNodes() passed ***/

				dumpAPIName(156);   

				dumpAPIName(184);
				
				// The search ends at the first node with a matching name that is in nodeVect or
				// has type 2 or 8. A same-named node that fits none of these is passed over, and
				// the scan goes on.
				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						if (nodeVect.contains(tNode[i].getName())) {

							node = tNode[i];

							break;

						} else if (tNode[i].getType() == 2) {

							an = tNode[i];

							break;

						} else if (tNode[i].getType() == 8) {

							dn = tNode[i];

							break;

						}

					}

				}

				dumpAPISetValidate(184, true);

				dumpAPISetValidate(156, true);

				if (node != null) {

					dumpAPIName(183);

					td = node.getTimers();

					dumpAPISetValidate(183, true);

					dumpAPIName(183);
					
					td1 = node.getTimers();

					dumpAPISetValidate(183, true);

					if (td.length > 0) {

						dumpAPIName(186);

						// There is no break here, so every timer named tName is removed on this
						// path. The dn path stops after the first.
						for (int i = 0; i < td.length; i++) {

							if (td[i].getName().equals(tName)) {

								/*** API removeTimer(TimerDef) passed ***/

								node.removeTimer(td[i]);

							}

						}

						dumpAPISetValidate(186, true);

						dumpAPIName(183);

						td = node.getTimers();

						dumpAPISetValidate(183, true);

					}

				}

				if (an != null) {

					dumpAPIName(82);

					td = an.getTimers();

					dumpAPISetValidate(82, true);

					dumpAPIName(82);
					
					td1 = an.getTimers();

					dumpAPISetValidate(82, true);

					if (td.length > 0) {

						dumpAPIName(94);

						// As on the nodeVect path, every timer carrying the name is removed.
						for (int i = 0; i < td.length; i++) {

							if (td[i].getName().equals(tName)) {

								/*** API removeTimer(TimerDef) passed ***/
								an.removeTimer(td[i]);

							}

						}

						dumpAPISetValidate(94, true);

						dumpAPIName(82);

						td = an.getTimers();

						dumpAPISetValidate(82, true);

					}

				}

				if (dn != null) {

					dumpAPIName(143);

					td = dn.getTimers();

					dumpAPISetValidate(143, true);

					dumpAPIName(143);
					
					td1 = dn.getTimers();

					dumpAPISetValidate(143, true);

					if (td.length > 0) {

						dumpAPIName(150);

						for (int i = 0; i < td.length; i++) {

							if (td[i].getName().equals(tName)) {

								/*** API removeTimer(TimerDef) passed ***/

								dn.removeTimer(td[i]);

								// Only the first timer with the name is removed on this path.
								break;

							}

						}

						dumpAPISetValidate(150, true);

						dumpAPIName(143);

						td = dn.getTimers();

						dumpAPISetValidate(143, true);

					}

				}
				
				dumpAPIRemoved(6);

			}

		} catch (ModelException me) {

			// The first code popped, which is the most recently pushed, is recorded as failed. Any
			// further codes popped are recorded as passed.
			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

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

			for (int i = 0; i <= len - i; i++) {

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

	/**************************************************************************
	 * Methods that remove a form from a node
	 **************************************************************************/

	/**
	 * This method removes a formRef from node.
	 * @param nName Node name
	 * @param tName Form name
	 */

	public void removeNodeForm(String nName, String tName) {

		// A null nName does nothing. The lookup works as in removeNodeTimer, except that type 0
		// takes the place of type 8.
		Node[] tNode = null;

		Node an = null;

		Node node = null;

		Node st = null;

		FormRef[] fr = null;

		FormRef[] fr1 = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);
				
				/*** API getNodes() passed ***/
				
				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						if (nodeVect.contains(tNode[i].getName())) {

							node = tNode[i];

							break;

						} else if (tNode[i].getType() == 2) {

							an = tNode[i];

							break;

						} else if (tNode[i].getType() == 0) {

							st = tNode[i];

							break;

						}

					}

				}
				
				if (node != null) {

					dumpAPIName(170);

					fr = node.getForms();

					dumpAPISetValidate(170, true);

					dumpAPIName(170);
					
					// fr1 keeps the form list from before the removal, and the final check
					// compares it with the reread fr.
					fr1 = node.getForms();

					dumpAPISetValidate(170, true);

					if (fr.length > 0) {

						dumpAPIName(155);

						for (int i = 0; i < fr.length; i++) {

							if (fr[i].getName().equals(tName)) {

								/*** API removeForm(String) passed ***/

								node.removeForm(tName);

								break;

							}

						}

						dumpAPISetValidate(155, true);

						dumpAPIName(170);

						fr = node.getForms();

						dumpAPISetValidate(170, true);

					}

				}

				if (an != null) {

					dumpAPIName(74);

					fr = an.getForms();

					dumpAPISetValidate(74, true);

					dumpAPIName(74);
					
					fr1 = an.getForms();

					dumpAPISetValidate(74, true);

					if (fr.length > 0) {

						dumpAPIName(93);

						for (int i = 0; i < fr.length; i++) {

							if (fr[i].getName().equals(tName)) {

								/*** API removeForm(String) passed ***/

								an.removeForm(tName);

								break;

							}

						}

						dumpAPISetValidate(93, true);

						dumpAPIName(74);

						fr = an.getForms();

						dumpAPISetValidate(74, true);

					}

				}

				if (st != null) {

					dumpAPIName(59);

					fr = st.getForms();

					dumpAPISetValidate(59, true);

					dumpAPIName(59);
					
					fr1 = st.getForms();

					dumpAPISetValidate(59, true);

					if (fr.length > 0) {

						dumpAPIName(69);

						// There is no break here, so removeForm(tName) is called once for each
						// form entry carrying that name.
						for (int i = 0; i < fr.length; i++) {

							if (fr[i].getName().equals(tName)) {

								/*** API removeForm(String) passed ***/

								st.removeForm(tName);

							}

						}

						dumpAPISetValidate(69, true);

						dumpAPIName(59);

						fr = st.getForms();

						dumpAPISetValidate(59, true);

					}

				}
				
				// Only the an and st paths reach the report. A match found through nodeVect alone,
				// or no match at all, returns without calling dumpAPIRemoved. This also keeps fr
				// and fr1 from being read while they are still null.
				if ((an == null) && (st == null)) {
					return;
				}

				// fr and fr1 come from whichever branch ran last. A shorter list afterward reports
				// 7, otherwise 17. For example, 3 forms before and 2 after gives 7.
				if (fr.length < fr1.length)
				{
					dumpAPIRemoved(7);
				}
				else
				{
					dumpAPIRemoved(17);
				}

			}

		} catch (Exception me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(me);

		}

	}

	/**************************************************************************
	 * Methods that are used to remove Plan arrows
	 **************************************************************************/

	/**
	 * This method removes an arrow from a plan.
	 * @param aName Arrow name
	 */

	public void removePlanArrow(String aName) {

		Arrow[] a = null;

		Arrow[] a1 = null;

		try {

			if (aName != null) {

				dumpAPIName(28);

				a = p.getArrows();

				dumpAPISetValidate(28, true);

				dumpAPIName(28);
				
				// a1 is the arrow list before removal, kept for the count comparison.
				a1 = p.getArrows();

				dumpAPISetValidate(28, true);

				// With no arrows in the plan, nothing is removed and no outcome is reported.
				if (a.length > 0) {

					dumpAPIName(255);

					dumpAPIName(253);

					dumpAPIName(20);

					// Only the first arrow with a matching name is removed.
					for (int i = 0; i < a.length; i++) {

						if (a[i].getName().equals(aName)) {

							/*** API removeArrow(arrow id) passed ***/

							p.removeArrow(a[i].getArrowId());

							break;

						}

					}

					dumpAPISetValidate(20, true);

					dumpAPISetValidate(253, true);

					dumpAPISetValidate(255, true);

					dumpAPIName(28);

					a = p.getArrows();

					dumpAPISetValidate(28, true);

					// For example, 5 arrows before and 4 after reports 2. An unchanged count
					// reports 12.
					if (a.length < a1.length)
					{
						dumpAPIRemoved(2);
					}
					else
					{
						dumpAPIRemoved(12);
					}
				}

			}

		} catch (Exception me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(me);

		}

	}

	/**************************************************************************
	 * Methods used to remove a node arrow
	 **************************************************************************/
	
	/**
	 * This method removes an arrow from a node .
	 * @param nName Node name
	 * @param aName Arrow name
	 */
	public void removeNodeArrow(String nName, String aName) {

		Arrow[] a = null;

		Arrow[] a1 = null;

		Node[] tNode = null;

		Node n = null;

		try {

			// Both names are required. If either is null, nothing is logged or reported.
			if ((nName != null) && (aName != null)) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);

				/*** API getNodes() passed ***/

				dumpAPIName(156);

				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						n = tNode[i];

						break;

					}

				}

				dumpAPISetValidate(156, true);

				if (n != null) {

					dumpAPIName(28);

					a = p.getArrows();

					dumpAPISetValidate(28, true);
					
					dumpAPIName(28);
					
					a1 = p.getArrows();

					dumpAPISetValidate(28, true);

					dumpAPIName(255);

					dumpAPIName(253);

					dumpAPIName(153);

					// The search runs over the plan's arrows, but each removal goes through node
					// n. With no break, every arrow named aName is passed to n.removeArrow.
					for (int i = 0; i < a.length; i++) {

						if (a[i].getName().equals(aName)) {

							/*** API removeArrow(arrow id) passed ***/

							n.removeArrow(a[i].getArrowId());

						}

					}

					dumpAPISetValidate(153, true);

					dumpAPISetValidate(253, true);

					dumpAPISetValidate(255, true);

					dumpAPIName(28);

					a = p.getArrows();

					dumpAPISetValidate(28, true);

					// The counts compared are the plan's arrows, not the node's: fewer afterward
					// reports 3, otherwise 13.
					if (a.length < a1.length)
					{
						dumpAPIRemoved(3);
					}
					else
					{
						dumpAPIRemoved(13);
					}

				}

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpIflowException(me);

		} catch (Exception me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

				cApi = ((Integer) stck.pop()).intValue();

				if (i == 0) {

					dumpAPISetValidate(cApi, false);

				} else {

					dumpAPISetValidate(cApi, true);

				}

			}

			dumpUserException(me);

		}

	}

	/**************************************************************************
	 * Methods used to remove a node
	 **************************************************************************/
	/**
	 * This method removes a node
	 * @param nName Node name
	 */

	public void removeNode(String nName) {

		Node[] tNode = null;

		Node[] tNode1 = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);

				dumpAPIName(30);

				// tNode1 is the node list before removal and serves as the baseline for the count
				// check.
				tNode1 = p.getNodes();

				dumpAPISetValidate(30, true);

				/*** API getNodes() passed ***/

				dumpAPIName(156);

				dumpAPIName(172);

				dumpAPIName(22);

				// Only the first node with a matching name is removed.
				for (int i = 0; i < tNode.length; i++) {

					if (tNode[i].getName().equals(nName)) {

						/*** API removeNode(node id) passed ***/

						p.removeNode(tNode[i].getNodeId());

						break;

					}

				}

				dumpAPISetValidate(22, true);

				dumpAPISetValidate(172, true);

				dumpAPISetValidate(156, true);
				
				
				dumpAPIName(30);

				tNode = p.getNodes();

				dumpAPISetValidate(30, true);
				
				// For example, 6 nodes before and 5 after reports 1. An unchanged count reports
				// 11.
				if (tNode.length < tNode1.length)
				{
					dumpAPIRemoved(1);
				}
				else
				{
					dumpAPIRemoved(11);
				}

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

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

			for (int i = 0; i <= len - i; i++) {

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

	/**************************************************************************
	 * Methods used to remove a dataitem
	 **************************************************************************/
	
	/**
	 * This method removes a dataitem from a plan.
	 * @param dName DataItem name
	 */

	public void removeDataItem(String dName) {

		DataItemRef[] dif;

		boolean tFlag = false;

		try {

			if (dName != null) {

				// Removal is attempted before any lookup. The scan that follows checks that the
				// name is gone: absent reports 8, still present reports 18.
				dumpAPIName(25);

				p.removeDataItemRef(dName);

				dumpAPISetValidate(25, true);

				dumpAPIName(46);

				dif = p.getDataItemRefs();

				dumpAPISetValidate(46, true);

				dumpAPIName(275);

				for (int i = 0; i < dif.length; i++) {

					if (dif[i].getName().equals(dName)) {

						tFlag = true;

						break;

					}

				}

				dumpAPISetValidate(275, true);

				if (!tFlag) {

					dumpAPIRemoved(8);

				} else {

					dumpAPIRemoved(18);

				}
			}

			// stck is cleared only when the method completes normally. When an exception is
			// thrown, the catch pops it instead.
			stck.removeAllElements();

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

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

			for (int i = 0; i <= len - i; i++) {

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

	/**************************************************************************
	 * Methods used to remove all dataitems
	 *************************************************************************/
	
	/**
	 * This method removes all data items from the plan.
	 */

	public void removeAllDataItems() {

		DataItemRef[] dif = null;

		try {

			// This runs without any null check because there is no argument.
			dumpAPIName(26);

			p.removeAllDataItemRefs();

			dumpAPISetValidate(26, true);

			dumpAPIName(46);

			dif = p.getDataItemRefs();

			dumpAPISetValidate(46, true);

			// Any data item left after the removal reports 20. An empty list reports 10.
			if (dif.length > 0) {

				dumpAPIRemoved(20);

			} else {

				dumpAPIRemoved(10);

			}

			stck.removeAllElements();

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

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

			for (int i = 0; i <= len - i; i++) {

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

	/**************************************************************************
	 * Methods used to remove a datamapping
	 *************************************************************************/
	/**
	 * This method removes a data mapping from a node.
	 * @param nName Node name
	 * @param dmName Data Mapping name
	 */

	public void removeDataMapping(String nName, String dmName) {

		Node node = null;

		Node cn = null;

		Node sn = null;

		DataItemMappingElement[] dme = null;

		DataItemMappingElement[] tmpDme = null;

		try {

			if (nName != null) {

				dumpAPIName(30);

				Node[] tmpNodes = p.getNodes();

				dumpAPISetValidate(30, true);

				dumpAPIName(156);

				// Lookup rule: a name listed in nodeVect wins first, then type 9, then type 7. A
				// same-named node matching none of these does not stop the scan.
				for (int i = 0; i < tmpNodes.length; i++) {

					if (tmpNodes[i].getName().equals(nName)) {

						if (nodeVect.contains(tmpNodes[i].getName())) {

							node = tmpNodes[i];

							break;

						} else if (tmpNodes[i].getType() == 9) {

							cn = tmpNodes[i];

							break;

						} else if (tmpNodes[i].getType() == 7) {

							sn = tmpNodes[i];

							break;

						}

					}

				}

				dumpAPISetValidate(156, true);

				// dmName is checked inside each branch, so a null dmName still runs the node
				// lookup but removes and reports nothing.
				if ((node != null) && (dmName != null)) {

					dumpAPIName(167);

					dme = node.getDataMappingElements();

					dumpAPISetValidate(167, true);

					dumpAPIName(167);
					
					tmpDme = node.getDataMappingElements();
					
					dumpAPISetValidate(167, true);

					dumpAPIName(272);

					dumpAPIName(185);

					for (int i = 0; i < dme.length; i++) {

						// Elements are matched by their parent data item name, and only the first
						// match is removed.
						if (dme[i].getParentDataItemName().equals(dmName)) {

							/*** API removeDataMappingElement() passed ***/

							node.removeDataMappingElement(dme[i]);

							break;

						}

					}

					dumpAPISetValidate(185, true);

					dumpAPISetValidate(272, true);

					dumpAPIName(167);

					dme = node.getDataMappingElements();

					dumpAPISetValidate(167, true);
					
					// For example, 3 mapping elements before and 2 after reports 9. An unchanged
					// count reports 19.
					if (dme.length < tmpDme.length)
					{
						dumpAPIRemoved(9);
					}
					else
					{
						dumpAPIRemoved(19);
					}
				}

				if ((cn != null) && (dmName != null)) {

					dumpAPIName(226);

					dme = cn.getDataMappingElements();

					dumpAPISetValidate(226, true);

					dumpAPIName(167);
					
					tmpDme = cn.getDataMappingElements();
					
					dumpAPISetValidate(226, true);

					dumpAPIName(272);

					dumpAPIName(236);

					for (int i = 0; i < dme.length; i++) {

						if (dme[i].getParentDataItemName().equals(dmName)) {

							/*** API removeDataMappingElement() passed ***/

							cn.removeDataMappingElement(dme[i]);

							break;

						}

					}

					dumpAPISetValidate(236, true);

					dumpAPISetValidate(272, true);

					dumpAPIName(167);

					dme = cn.getDataMappingElements();

					dumpAPISetValidate(226, true);

					if (dme.length < tmpDme.length)
					{
						dumpAPIRemoved(9);
					}
					else
					{
						dumpAPIRemoved(19);
					}
				}

				if ((sn != null) && (dmName != null)) {

					dumpAPIName(208);

					dme = sn.getDataMappingElements();

					dumpAPISetValidate(208, true);

					dumpAPIName(208);
					
					tmpDme = sn.getDataMappingElements();
					
					dumpAPISetValidate(208, true);

					dumpAPIName(272);

					dumpAPIName(218);

					for (int i = 0; i < dme.length; i++) {

						if (dme[i].getParentDataItemName().equals(dmName)) {

							/*** API removeDataMappingElement() passed ***/

							sn.removeDataMappingElement(dme[i]);

							break;

						}

					}

					dumpAPISetValidate(218, true);

					dumpAPISetValidate(272, true);

					dumpAPIName(208);

					dme = sn.getDataMappingElements();

					dumpAPISetValidate(208, true);
					
					if (dme.length < tmpDme.length)
					{
						dumpAPIRemoved(9);
					}
					else
					{
						dumpAPIRemoved(19);
					}

				}

			}

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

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

			for (int i = 0; i <= len - i; i++) {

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

	/**************************************************************************
	 * Methods used to logout
	 *************************************************************************/

	/**
	 * Logs the user out of the model, closes the log file and dumps the summary.
	 */
	public void logOut() {
		try {

			// The counters are reset first, so a second logOut counts from zero instead of adding
			// to the earlier totals.
			passCnt = 0;

			failCnt = 0;

			passCntE = 0;

			failCntE = 0;

			dumpCheckpoint(22);

			dumpAPIName(313);
			
			// The session is logged out before the log file is closed. The summary is produced
			// only after both steps succeed; an exception in either skips it.
			wfSession.logOut();
			
			dumpAPISetValidate(313, true);

			dumpCheckpoint(14);

			dumpAPIName(328);
			
			PlanLog.closeLogFile();
			
			dumpAPISetValidate(328, true);
			
			int counter = 0;

			// API count-for total number of APIs tested // 

			for (int i = 0; i < totAPI.length; i++) {

				if (totAPI[i]) {

					counter++;

				}

			}

			// API count-for total number of APIs passed // 

			for (int i = 0; i < totPass.length; i++) {

				if (totPass[i]) {

					passCnt++;

				}

			}

//			 API count-for total number of APIs failed //

			for (int i = 0; i < totFail.length; i++) {

				if (totFail[i]) {

					failCnt++;

				}

			}
			
//			API count-for total number of APIs remain unaffected //

			for (int i = 0; i < totPassE.length; i++) {

				if (totPassE[i]) {

					passCntE++;

				}

			}

//			API count-for total number of APIs effected //

			for (int i = 0; i < totFailE.length; i++) {

				if (totFailE[i]) {

					failCntE++;

				}

			}

			// After this line, passCntE is the count of true totPassE slots plus the count of true
			// totPass slots. For example, 4 + 10 = 14.
			passCntE = passCntE + passCnt;

			dumpCheckpoint(13);

			// dumpSummary receives the five int arrays, not the counters computed above.
			dumpSummary(apiCount, apiCountE, apiCountEF, totValExePass,
					totValExeFail);

			stck.removeAllElements();

		} catch (ModelException me) {

			int cApi = 0;

			int len = stck.size();

			for (int i = 0; i <= len - i; i++) {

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

			for (int i = 0; i <= len - i; i++) {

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
