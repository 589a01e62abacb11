/*
 * Finds where user-defined data items (UDAs, held as DataItemRef objects) are used in a workflow
 * plan and its nodes, either collecting the referenced DataItemRefs into a Set or building
 * readable location strings for one named UDA. Both kinds of scan walk the same node features in
 * turn (condition, role, prologue and epilogue scripts, data mapping, due date, timers, Java
 * action sets, triggers, iterator and loop settings) and pass script, action-set and trigger
 * parsing to the UDAConsistencyKeeperForJavaScript, ForJavaAction and ForTrigger helpers. Each
 * feature sits in its own try block, so a ModelException there is logged and the scan goes on.
 * getUDAReferredByNode stores the UDA's id in the JavaScript helper before scanning nodes.
 */
package com.belnonex.iflow.gui.util.udaconsistency;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.util.ComplexConditionHelper;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Used only through its static members; each location string it builds joins a node or template
 * prefix and catalog labels with LOCATION_SEPARATOR.
 */
public class UDAConsistencyKeeper {

  /**
   * Joins the segments of a location path, for example a node prefix, then the Script label, then
   * the Prologue Scripts label.
   */
  private static String LOCATION_SEPARATOR = " > ";
  /**
   * Wraps a node or timer name after its type label, giving prefixes like typeLabel(Approve).
   */
  private static String LEFT_PARENTHESIS = "(";
  private static String RIGHT_PARENTHESIS = ")";
  
  /**
   * MessageFormat pattern for a max loop count written as a lookup by name; parsing
   * uda.get("Count") against it yields Count.
   */
  private static final String MAX_COUNT_UDA_NAME_PATTERN = "uda.get(\"{0}\")";
  /**
   * Prefix of a max loop count written as a UDA identifier; for uda.X12 the part after it, X12, is
   * looked up as an id.
   */
  private static final String MAX_COUNT_UDA_ID_PREFIX = "uda.";
  

  /**
   * Must be declared before the label arrays: static initializers run in textual order, so the
   * arrays' getMsg calls would hit a null catalog if it came later. Labels are resolved once, when
   * the class loads.
   */
  private static MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

  // occasions of node action sets, in the order of nodeActionNames
  private static int[] nodeOccasions = {
    515, 513,
    514, 519,
    516, 517,
    518, };
  // occasions of plan action sets, in the order of planActionNames
  private static int[] planOccasions = {
    259, 257,
    258, 263,
    260, 261,
    262, };

  /**
   * Index i here labels the action set of nodeOccasions[i]; getReferringPropertiesForNode reads
   * both arrays with one index, so reordering or resizing one without the other mislabels
   * locations or throws.
   */
  private static String[] nodeActionNames = {
    msgCat.getMsg("Role Actions"),
    msgCat.getMsg("Prologue Actions"),
    msgCat.getMsg("Epilogue Actions"),
    msgCat.getMsg("Error Actions"),
    msgCat.getMsg("Suspend Actions"),
    msgCat.getMsg("Resume Actions"),
    msgCat.getMsg("Abort Actions"),
  };

  /**
   * Same pairing with planOccasions, read by getReferringPropertiesForPlan with one shared index.
   */
  private static String[] planActionNames = {
    msgCat.getMsg("Process Owner Actions"),
    msgCat.getMsg("Init Actions"),
    msgCat.getMsg("Commit Actions"),
    msgCat.getMsg("Error Actions"),
    msgCat.getMsg("Suspend Actions"),
    msgCat.getMsg("Resume Actions"),
    msgCat.getMsg("Abort Actions"),
  };

  /**
   * Initializes the Java action part of this keeper.
   * @param session the session
   * @exception ModelException if an error occurs
   */
  public static void init(WFSession session) throws ModelException {
    // Only the Java action helper is set up here; this call does nothing for the JavaScript or
    // trigger helpers.
    UDAConsistencyKeeperForJavaAction.init(session);
  }

  /**
   * Get UDAs referred by timers of the node.
   * @param node the node
   * @return array of UDAs like [uda_A_Timer_UDA, uda_B_JavaActionUDA, ...]
   */
  public static DataItemRef[] getTimerUDAs(Node node) {
    // A null node yields an empty array rather than null, so callers can iterate without a check.
    if (node == null) {
      return new DataItemRef[0];
    }

    // A HashSet, so a UDA used by both a timer and the due date appears once in the result.
    Set udas = new HashSet();

    // timer / due date
    try {
      if (node.supportTimer()) {
        TimerDef[] t = node.getTimers();
        for (int i = 0; i < t.length; i++) {
          // Collects the DataItemRef named by the timer's time and those holding each timer
          // action's action set, not the UDAs used inside those sets; getReferredUDAs covers the
          // latter through getUDAsInTimer.
          getTimerUDAsFromTimerDef(node, udas, t[i]);
        }
      }
    } catch (ModelException e) {
      // A failure reading timers is logged and the due date is still checked.
      Log.println(0, "UDAConsistencyKeeper.getTimerUDAs() (Timer): " + e);
    }
    try {
      // Due dates are read only for the node types accepted by isSupportDueDate.
      if (isSupportDueDate(node)) {
        TimerDef dueDef = node.getDueDateDef();
        getTimerUDAsFromTimerDef(node, udas, dueDef);
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getTimerUDAs() (Due Date): " + e);
    }
    
    return (DataItemRef[]) udas.toArray(new DataItemRef[udas.size()]);
  }

  /**
   * Get all UDAs referred by this node
   * @param node the node
   * @return array of DataItemRefs
   */
  public static DataItemRef[] getReferredUDAs(Node node) {
    
    // Precondition: node must not be null, since the first call below is made on it. Results
    // accumulate in one set across all features, so each DataItemRef appears once however many
    // places use it.
    Set udas = new HashSet();

    // on conditional node condition script
    try {
      // Complex-condition nodes are skipped here; their decisions live in the prologue script and
      // are scanned per atom below.
      if (!isComplexConditionNode(node) && node.supportConditionSpec()) {
        ConditionSpec cond = node.getConditionSpec();
        if (cond != null) {
          String udaRef = cond.getConditionAttribute();
          if (udaRef != null && 0 < udaRef.length()) {
            // The condition attribute holds a UDA name; a name with no matching data item in the
            // plan is dropped.
            DataItemRef dir = node.getPlan().getDataItemRef(udaRef);
            if (dir != null) {
              udas.add(dir);
            }
          }
        }
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Condition): " + e);
    }
    // Assignee (Role Script)
    try {
      if (node.supportRoleScript()) {
        String source = node.getRoleScript();
        UDAConsistencyKeeperForJavaScript.getUDAsInScript(node.getPlan(), udas, source);
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Role Script): " + e);
    }
    // on prologue script
    try {
      if (node.supportPrologueScript()) {
        String source = node.getPrologueScript();

        // For a complex condition the prologue script is parsed into a tree and only the atom
        // sources in atoms[1] are scanned, each separately.
        if (isComplexConditionNode(node)) {
          Vector[] atoms = ComplexConditionHelper.getParseTree(source);
          // A null parse tree means no UDAs are collected from this script.
          if (atoms != null) {
            for (Iterator i = atoms[1].iterator(); i.hasNext();) {
              String atomSrc = (String) i.next();
              UDAConsistencyKeeperForJavaScript.getUDAsInScript(node.getPlan(), udas, atomSrc);
            }
          }

        } else {
          UDAConsistencyKeeperForJavaScript.getUDAsInScript(node.getPlan(), udas, source);
        }
      }
    } catch (Exception e) {
      // Catches Exception rather than ModelException so any failure while parsing the condition
      // tree is logged instead of ending the scan.
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Prologue Script): " + e);
    }
    // on epilogue script
    try {
      if (node.supportEpilogueScript()) {
        String source = node.getEpilogueScript();
        UDAConsistencyKeeperForJavaScript.getUDAsInScript(node.getPlan(), udas, source);
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Epilogue Script): " + e);
    }
    // on data mapping
    try {
      // Data mapping is read only on sub-process, chained-process and remote sub-process nodes;
      // the parent-side data item name of each entry is resolved to a DataItemRef.
      if (node.supportSubProcess() || node.supportChainedProcess() || node.supportRemoteSubProcess()) {
        DataItemMappingElement[] mapping = node.getDataMappingElements();
        for (int i = 0; i < mapping.length; i++) {
          DataItemMappingElement e = mapping[i];
          // Null entries are skipped, and a failing entry is ignored without affecting the others.
          if (e == null) {
            continue;
          }

          try {
            String udaRef = e.getParentDataItemName();
            if (udaRef != null) {
              DataItemRef dir = node.getPlan().getDataItemRef(udaRef);
              if (dir != null) {
                udas.add(dir);
              }
            }
          } catch (ModelException exp) {
            // ignore
          }
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Subprocess): " + exp);
    }
    // on due date
    try {
      if (UDAConsistencyKeeper.isSupportDueDate(node)) {
        TimerDef due = node.getDueDateDef();
        // Unlike getTimerUDAs, this looks inside each timer action's stored action set and the
        // time expression rather than at the UDAs holding them.
        getUDAsInTimer(node, udas, due);
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Due Date): " + exp);
    }
    // on timer
    try {
      if (node.supportTimer()) {
        TimerDef[] t = node.getTimers();
        for (int i = 0; i < t.length; i++) {
          getUDAsInTimer(node, udas, t[i]);
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Timer): " + exp);
    }
    // on JavaActionSetUDA
    for (int i = 0; i < nodeOccasions.length; i++) {
      try {
        int ev = nodeOccasions[i];
        // Only occasions the node allows are read; a ModelException on one occasion is logged and
        // the loop moves to the next.
        if (node.allowsJavaActionSet(ev)) {
          JavaActionSet jas = node.getJavaActionSet(ev);
          UDAConsistencyKeeperForJavaAction.getUDAsInJavaActionSet(node.getPlan(), udas, jas);
        }
      } catch (ModelException exp) {
        Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Timer): " + exp);
      }
    }
    // on trigger
    try {
      if (node.supportTrigger()) {
        TriggerDef[] t = node.getTriggers();
        for (int i = 0; i < t.length; i++) {
          TriggerDef trig = t[i];
          UDAConsistencyKeeperForTrigger.getUDAsInTrigger(node.getPlan(), udas, trig);
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Trigger): " + exp);
    }
    // on iterator
    try {
      // The iterator count is treated as a UDA name; a value matching no data item adds nothing.
      String udaRef = node.getIteratorCount();
      if (udaRef != null && 0 < udaRef.length()) {
        DataItemRef dir = node.getPlan().getDataItemRef(udaRef);
        if (dir != null) {
          udas.add(dir);
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Iterator): " + exp);
    }
    // loop condition
    try {
      String expr = node.getLoopCondition();
      // The loop condition is a script, so it is scanned the same way as the other scripts.
      UDAConsistencyKeeperForJavaScript.getUDAsInScript(node.getPlan(), udas, expr);
    } catch (ModelException e) {
        Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Loop Condition): " + e);
    }
    // max loop count
    try {
      // The max loop count may name a UDA in several forms; formatSeqCountValueForVisualization
      // reduces it to a name, so uda.get("Count") becomes Count, before the lookup.
      String udaRef = formatSeqCountValueForVisualization(node);
      if (udaRef != null && 0 < udaRef.length()) {
        DataItemRef dir = node.getPlan().getDataItemRef(udaRef);
        if (dir != null) {
          udas.add(dir);
        }
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferredUDAs() (Max Loop Count): " + e);
    }
    

    return (DataItemRef[]) udas.toArray(new DataItemRef[udas.size()]);
  }

  /**
   * Get all locations that use the UDA in the timers specified.
   * @param uda target UDA
   * @param locations set of locations
   * @param p the plan
   * @param elementName element name
   * @param target target timer
   */
  public static void getUDALocationsInTimer(String uda, Set locations, Plan p, String elementName, TimerDef target) {

    // Null timers are allowed, so callers can pass a node's or plan's due date definition
    // directly.
    if (target == null) {
      return;
    }

    // time UDA
    try {
      // The time part matches when it equals the UDA name exactly; the location then ends with the
      // Time UDA label.
      if (hasTimeToUDA(uda, target)) {
        String name = elementName + LOCATION_SEPARATOR + msgCat.getMsg("Time UDA");
        locations.add(name);
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getUDALocationsInTimer(): " + e);
    }
    
    // on javaActionSet in timerActions
    TimerAction[] actions = null;
    // If the action list cannot be read the method returns at once, so the time expression below
    // is not checked either.
    try {
      actions = target.getTimerActions();
    } catch (ModelException e) {
      return;
    }
    for (int i = 0; i < actions.length; i++) {
      try {
        TimerAction ta = actions[i];
        String id = ta.getJavaActionSet();
        // internal UDAs
        if (UDAConsistencyKeeper.isInternallyUDAsForTimer(uda, ta)) {
          // When the UDA is the one holding this action's action set, a bare InternalUDA label is
          // added instead of a path; the lookup below still scans that set's contents.
          locations.add(msgCat.getMsg("InternalUDA"));
        
        }
        // UDA keeping actions
        DataItemRef jasUda = p.getDataItemRef(id);
        if (jasUda != null) {
          // The UDA's value holds the action set as a string; WFObjectFactory rebuilds it so its
          // actions can be scanned under elementName > action label.
          String jas = jasUda.getValue();
          JavaActionSet set = WFObjectFactory.getJavaActionSet(jas);
          UDAConsistencyKeeperForJavaAction.getUDALocationsInJavaActionSet(uda, locations, elementName
            + LOCATION_SEPARATOR + msgCat.getMsg("ACTION_KEY"), set);
        }
      } catch (ModelException exp) {
        // A failure in one action skips only that action.
        continue;
      }
    }

    // on timer / time expression
    try {
      // Exceptions from the time expression are swallowed without logging.
      String expr = target.getTimerTimeExpression();
      if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, expr)) {
        locations.add(elementName + LOCATION_SEPARATOR + msgCat.getMsg("TIME_EXPRESSION"));
      }
    } catch (ModelException e) {
    }
  }

  /**
   * Get all properties that uses the UDA in the node specified.
   * @param uda target UDA
   * @param result set of result
   * @param n the node
   */
  static void getReferringPropertiesForNode(String uda, Set result, Node n) {

    // prefix of location descriptions
    String base = getNodeTypeInfo(n) + LEFT_PARENTHESIS + n.getName() + RIGHT_PARENTHESIS;
    // Every location begins with the node's type label and name, such as typeLabel(Approve); for a
    // type getNodeTypeInfo does not know, the label is empty and the prefix is just (Approve).
    String name;
    // on conditional node condition script
    try {
      if (n.supportConditionSpec()) {
        ConditionSpec cond = n.getConditionSpec();
        if (cond != null) {
          String udaRef = cond.getConditionAttribute();
          if (udaRef != null && udaRef.equals(uda)) {
            // For complex-condition nodes the condition attribute is reported as InternalUDA
            // rather than as a Decisions location.
            if (isInternallyUDAsForCondition(n)) {
              result.add(msgCat.getMsg("InternalUDA"));
            } else {
              name = base + LOCATION_SEPARATOR + msgCat.getMsg("Decisions");
              result.add(name);
            }
          }
        }
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Condition): " + e);
    }
    // Assignee (Role Script)
    try {
      if (n.supportRoleScript() && UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, n.getRoleScript())) {
        name = base + LOCATION_SEPARATOR + msgCat.getMsg("Assignee") + LOCATION_SEPARATOR + msgCat.getMsg("Role Script");
        result.add(name);
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Role Script): " + e);
    }
    // on prologue script
    try {
      if (n.supportPrologueScript()) {
        String source = n.getPrologueScript();

        // Each atom that uses the UDA adds the same Decisions string, which the set keeps once.
        if (isComplexConditionNode(n)) {
          Vector[] atoms = ComplexConditionHelper.getParseTree(source);
          if (atoms != null) {
            for (Iterator i = atoms[1].iterator(); i.hasNext();) {
              String atomSrc = (String) i.next();
              if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, atomSrc)) {
                name = base + LOCATION_SEPARATOR + msgCat.getMsg("Decisions");
                result.add(name);
              }
            }
          }

        } else if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, source)) {
          name = base + LOCATION_SEPARATOR + msgCat.getMsg("Script") + LOCATION_SEPARATOR
            + msgCat.getMsg("Prologue Scripts");
          result.add(name);
        }
      }
    } catch (Exception e) {
      // Broad catch so a parse failure in the condition tree is logged and the later features are
      // still checked.
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Prologue Script): " + e);
    }
    // on epilogue script
    if (n.supportEpilogueScript()) {
      try {
        if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, n.getEpilogueScript())) {
          name = base + LOCATION_SEPARATOR + msgCat.getMsg("Script") + LOCATION_SEPARATOR
            + msgCat.getMsg("Epilogue Scripts");
          result.add(name);
        }
      } catch (Exception e) {
        Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Epilogue Script): " + e);
      }
    }
    // on data mapping
    try {
      if (n.supportSubProcess() || n.supportChainedProcess() || n.supportRemoteSubProcess()) {
        DataItemMappingElement[] mapping = n.getDataMappingElements();

        for (int i = 0; i < mapping.length; i++) {
          DataItemMappingElement e = mapping[i];
          if (e == null) {
            continue;
          }

          try {
            String udaRef = e.getParentDataItemName();
            // Entries whose parent-side name differs from the UDA are skipped; every matching
            // entry adds the same Data Mapping location.
            if (udaRef == null || !udaRef.equals(uda)) {
              continue;
            }
            name = base + LOCATION_SEPARATOR + msgCat.getMsg("DATA_MAPPING_KEY");

            result.add(name);
          } catch (ModelException exp) {
            // ignore
          }
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Subprocess): " + exp);
    }
    // on due date
    try {
      if (UDAConsistencyKeeper.isSupportDueDate(n)) {
        TimerDef due = n.getDueDateDef();
        // Due-date locations are prefixed base > Due Date and then extended by
        // getUDALocationsInTimer.
        getUDALocationsInTimer(uda, result, n.getPlan(), base + LOCATION_SEPARATOR + msgCat.getMsg("Due Date"), due);
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Due Date): " + exp);
    }
    // on timer
    try {
      if (n.supportTimer()) {
        TimerDef[] t = n.getTimers();
        for (int i = 0; i < t.length; i++) {
          try {
            TimerDef target = t[i];

            // Each timer gets its own prefix including its name, such as base > Timers(Reminder),
            // so matches in different timers stay distinct in the set.
            String elementName = base + LOCATION_SEPARATOR + msgCat.getMsg("Timers") + LEFT_PARENTHESIS
                + target.getName() + RIGHT_PARENTHESIS;
            UDAConsistencyKeeper.getUDALocationsInTimer(uda, result, n.getPlan(), elementName, target);
          } catch (ModelException exp) {
            // A timer whose name cannot be read is skipped; the rest are still scanned.
            continue;
          }
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Timer): " + exp);
    }
    // on JavaActionSet
    for (int i = 0; i < nodeOccasions.length; i++) {
      try {
        int ev = nodeOccasions[i];
        // actName comes from the same index as ev, giving paths like base > Action Set > label of
        // that occasion.
        String actName = nodeActionNames[i];
        if (n.allowsJavaActionSet(ev)) {
          JavaActionSet jas = n.getJavaActionSet(ev);
          UDAConsistencyKeeperForJavaAction.getUDALocationsInJavaActionSet(uda, result, base + LOCATION_SEPARATOR
              + msgCat.getMsg("Action Set") + LOCATION_SEPARATOR + actName, jas);
        }
      } catch (ModelException exp) {
        Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Role JavaActionSet): " + exp);
      }
    }
    // on trigger
    try {
      if (n.supportTrigger()) {
        TriggerDef[] t = n.getTriggers();
        for (int i = 0; i < t.length; i++) {
          // Trigger locations receive only the node prefix; the helper appends the rest of the
          // path.
          UDAConsistencyKeeperForTrigger.getUDALocationsInTrigger(uda, result, base, t[i]);
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Trigger): " + exp);
    }
    // on iterator
    try {
      String udaRef = n.getIteratorCount();
      // Calling equals on uda keeps a null iterator count from throwing; chained-process nodes
      // label it Iterator Setting, others Looping > Iterator Loop.
      if (uda.equals(udaRef)) {
        String des;
        if (n.getType() == Node.TYPE_CHAINED_PROCESS) {
          des = msgCat.getMsg("Iterator Setting");
        } else {
          des = msgCat.getMsg("Looping") + LOCATION_SEPARATOR + msgCat.getMsg("Iterator Loop");
        }
        result.add(base + LOCATION_SEPARATOR + msgCat.getMsg("General") + LOCATION_SEPARATOR + des);
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Iterator): " + exp);
    }
    // loop condition
    try {
      String expr = n.getLoopCondition();
      if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, expr)) {
        String element = "";
        // Compound activities leave out the Looping segment, so their path is base > General >
        // Sequential Loop > Condition.
        if (n.getType() != Node.TYPE_COMPOUND_ACTIVITY) {
          element = LOCATION_SEPARATOR + msgCat.getMsg("Looping");
        }
        element += LOCATION_SEPARATOR + msgCat.getMsg("Sequential Loop");
        element += LOCATION_SEPARATOR + msgCat.getMsg("Condition");
        result.add(base + LOCATION_SEPARATOR + msgCat.getMsg("General")
            + element);
      }
    } catch (ModelException e) {
        Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Loop Condition): " + e);
    }
    // max loop count
    try {
      // Compared after normalization, so both uda.get("Count") and uda. followed by the id of
      // Count match the UDA named Count.
      String udaRef = formatSeqCountValueForVisualization(n);
      if (uda.equals(udaRef)) {
        String element = "";
        // Same path rule as the loop condition, ending in Number of Iterations instead of
        // Condition.
        if (n.getType() != Node.TYPE_COMPOUND_ACTIVITY) {
          element = LOCATION_SEPARATOR + msgCat.getMsg("Looping");
        }
        element += LOCATION_SEPARATOR + msgCat.getMsg("Sequential Loop");
        element += LOCATION_SEPARATOR + msgCat.getMsg("Number of Iterations");
        result.add(base + LOCATION_SEPARATOR + msgCat.getMsg("General") + element);
      }
    } catch (ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForNode() (Max Loop Count): " + e);
    }
  }

  /**
   * Reduces the max loop count to a UDA name: an empty value gives "", the uda.get("Name") form
   * gives Name, the uda.<id> form gives the name of the item with that id or the id itself if none
   * is found, and any other value, such as 10, is returned unchanged.
   */
  private static String formatSeqCountValueForVisualization(Node n) throws ModelException {
    String seqCountValue = n.getMaxLoopCount();
    if (seqCountValue.length() == 0) {
      return "";
    }
    String udaName = getUdaNameParsedFromValue(seqCountValue);
    if (udaName != null) {
      return udaName;
    }
    udaName = getUdaNameByIdParsedFromValue(seqCountValue, n);
    if (udaName == null) {
      return seqCountValue;
    }
    return udaName;
  }

  /**
   * Returns the argument parsed from the uda.get("...") pattern, or null when the value does not
   * begin with that pattern, as for uda.X12 or 10, since MessageFormat then throws ParseException.
   */
  private static String getUdaNameParsedFromValue(String seqCountValue) {
    MessageFormat mf = new MessageFormat(MAX_COUNT_UDA_NAME_PATTERN);
    Object[] objects;
    try {
      objects = mf.parse(seqCountValue);
    } catch (ParseException e) {
      return null;
    }
    return objects.length > 0 ? (String) objects[0] : "";
  }

  /**
   * Handles the uda.<id> form: null when the prefix is missing, otherwise the matching item's
   * name, or the bare id when no item has that id or the lookup fails. It is called only after the
   * name pattern fails, because uda.get(...) also starts with the prefix.
   */
  private static String getUdaNameByIdParsedFromValue(String seqCountValue, Node n) {
    if (!seqCountValue.startsWith(MAX_COUNT_UDA_ID_PREFIX)) {
      return null;
    }
    String id = seqCountValue.substring(MAX_COUNT_UDA_ID_PREFIX.length(), seqCountValue.length());
    try {
      DataItemRef dataItemRefById = n.getPlan().getDataItemRefById(id);
      if (dataItemRefById == null) {
        return id;
      }
      return dataItemRefById.getName();
    } catch (ModelException e) {
      return id;
    }
  }

  /**
   * Get all properties that uses the UDA in plan specified.
   * @param uda target UDA
   * @param result result
   * @param plan the plan
   */
  static void getReferringPropertiesForPlan(String uda, Set result, Plan plan) {
    // Plan-level locations start from the Template label instead of a node prefix.
    String base = msgCat.getMsg("Template");
    // The owner role, init and commit scripts are each scanned whole, and a match adds one fixed
    // location per script.
    String name;
    //on process owner roles script
    if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, plan.getProcOwnerRoleScript())) {
      name = base + LOCATION_SEPARATOR + msgCat.getMsg("Process Owners") + LOCATION_SEPARATOR
          + msgCat.getMsg("Owner Scripts");
      result.add(name);
    }

    //on init script
    if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, plan.getInitScript())) {
      name = base + LOCATION_SEPARATOR + msgCat.getMsg("Script") + LOCATION_SEPARATOR + msgCat.getMsg("Init Script");
      result.add(name);
    }

    //on commit script
    if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(uda, plan.getCommitScript())) {
      name = base + LOCATION_SEPARATOR + msgCat.getMsg("Script") + LOCATION_SEPARATOR + msgCat.getMsg("Commit Script");
      result.add(name);
    }

    // on due date
    try {
      // The plan's due date is scanned unconditionally; getUDALocationsInTimer returns at once if
      // it is null.
      TimerDef due = plan.getDueDateDef();
      getUDALocationsInTimer(uda, result, plan, base + LOCATION_SEPARATOR + msgCat.getMsg("Due Date"), due);
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForPlan() (Due Date): " + exp);
    }
    // on timer
    try {
      TimerDef[] t = plan.getTimers();
      for (int i = 0; i < t.length; i++) {
        try {
          TimerDef target = t[i];
          String elementName = base + LOCATION_SEPARATOR + msgCat.getMsg("Timers") + LEFT_PARENTHESIS
              + target.getName() + RIGHT_PARENTHESIS;
          UDAConsistencyKeeper.getUDALocationsInTimer(uda, result, plan, elementName, target);
        } catch (ModelException exp) {
          continue;
        }
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForPlan() (Timer): " + exp);
    }
    //on process owner JavaActionSet
    for (int i = 0; i < planOccasions.length; i++) {
      // Unlike nodes, every plan occasion is read without an allows check; planActionNames[i]
      // labels planOccasions[i].
      try {
        int ev = planOccasions[i];
        String actName = planActionNames[i];
        JavaActionSet jas = plan.getJavaActionSet(ev);
        UDAConsistencyKeeperForJavaAction.getUDALocationsInJavaActionSet(uda, result, base + LOCATION_SEPARATOR
            + msgCat.getMsg("Action Set") + LOCATION_SEPARATOR + actName, jas);
      } catch (ModelException exp) {
        Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForPlan() "
            + "(Process Owner JavaActionSet): " + exp);
      }
    }
    // on trigger
    try {
      TriggerDef[] t = plan.getTriggers();
      for (int i = 0; i < t.length; i++) {
        UDAConsistencyKeeperForTrigger.getUDALocationsInTrigger(uda, result, base, t[i]);
      }
    } catch (ModelException exp) {
      Log.println(0, "UDAConsistencyKeeper.getReferringPropertiesForPlan() (Trigger): " + exp);
    }
  }

  /**
   * Get all UDAs in timers specified.
   * @param n the node
   * @param udas set of DataItemRefs
   * @param jasTarget target timer
   */
  private static void getTimerUDAsFromTimerDef(Node n, Set udas, TimerDef jasTarget) {
    // A null timer, such as a missing due date, adds nothing.
    if (jasTarget == null) {
      return;
    }

    // UDA as TimerUda
    try {

      // The time field is looked up as a UDA name; a literal time that names no data item adds
      // nothing.
      String id = jasTarget.getTime();
      if (id != null) {
        DataItemRef jasUda = n.getPlan().getDataItemRef(id);
        if (jasUda != null) {
          udas.add(jasUda);
        }
      }
    } catch(ModelException e) {
      Log.println(0, "UDAConsistencyKeeper.getTimerUDAsFromTimerDef() (TimerUDA): " + e);
    }

    // UDAs keeping JavaActionSet
    try {
      TimerAction[] actions = jasTarget.getTimerActions();
      for (int i = 0; i < actions.length; i++) {
        TimerAction ta = actions[i];
        // Actions with no action-set id are skipped before the lookup.
        String id = ta.getJavaActionSet();
        if (id == null) {
          continue;
        }

        //UDA keeping actions
        DataItemRef jasUda = n.getPlan().getDataItemRef(id);
        if (jasUda != null) {
          udas.add(jasUda);
        }

      }
    } catch (ModelException e) {
      // The try wraps the whole loop, so an exception on one action ends collection for the
      // remaining actions of this timer after logging.
      Log.println(0, "UDAConsistencyKeeper.getTimerUDAsFromTimerDef() (JavaActionSetUDA): " + e);
    }
  }

  /**
   * Maps the node type to a catalog label for location prefixes; condition and OR nodes are
   * refined by custom UI class, with OR checked for email, then database, then web service, and
   * any type not listed gives an empty string.
   */
  private static String getNodeTypeInfo(Node n) {

    String des = "";
    switch (n.getType()) {
      case Node.TYPE_ACTIVITY :
        des = msgCat.getMsg("nodetype.activity");
        break;
      case Node.TYPE_COMPOUND_ACTIVITY :
        des = msgCat.getMsg("nodetype.compound");
        break;
      case Node.TYPE_AND :
        des = msgCat.getMsg("nodetype.and");
        break;
      case Node.TYPE_CONDITION :
        if (isComplexConditionNode(n)) {
          des = msgCat.getMsg("nodetype.complexconditional");
        } else {
          des = msgCat.getMsg("nodetype.conditional");
        }
        break;
      case Node.TYPE_OR :
        if (isEmailNode(n)) {
          des = msgCat.getMsg("nodetype.email");
        } else if (isDBNode(n)) {
          des = msgCat.getMsg("nodetype.db");
        } else if (isWebServiceNode(n)) {
          des = msgCat.getMsg("nodetype.webservice");
        } else {
          des = msgCat.getMsg("nodetype.or");
        }
        break;
      case Node.TYPE_VOTING_ACTIVITY :
        des = msgCat.getMsg("nodetype.voting");
        break;
      case Node.TYPE_SUB_PROCESS :
        des = msgCat.getMsg("nodetype.subprocess");
        break;
      case Node.TYPE_REMOTE_SUB_PROCESS :
        des = msgCat.getMsg("nodetype.remoteprocess");
        break;
      case Node.TYPE_CHAINED_PROCESS :
        des = msgCat.getMsg("nodetype.chainedprocess");
        break;
      case Node.TYPE_DELAY :
        des = msgCat.getMsg("nodetype.delay");
        break;
      case Node.TYPE_EVENT_ACTIVITY :
        des = msgCat.getMsg("nodetype.eventactivity");
        break;
    }
    return des;
  }

  /**
   * @param n the node
   * @return true if the node is ComplexConditionNode
   */
  private static boolean isComplexConditionNode(Node n) {
    return isSpecifiedCustomNodeType(n, "com.belnonex.iflow.gui.planview.UIComplexCondition");
  }

  /**
   * @param n the node
   * @return true if the node is WebService Node
   */
  private static boolean isWebServiceNode(Node n) {
    return isSpecifiedCustomNodeType(n, "com.belnonex.iflow.gui.planview.UICustomWebService");
  }

  /**
   * @param n the node
   * @return true if the node is Database Node
   */
  private static boolean isDBNode(Node n) {
    return isSpecifiedCustomNodeType(n, "com.belnonex.iflow.gui.planview.UICustomDB");
  }
  
  /**
   * @param n the node
   * @return true if the node is Email Node
   */
  private static boolean isEmailNode(Node n) {
    return isSpecifiedCustomNodeType(n,"com.belnonex.iflow.gui.planview.UICustomEmail");
  }

  /**
   * @param n the node
   * @param uiCustomName the canonical name of the target custom node UI class
   * @return true if the node is the custom node specified
   */
  private static boolean isSpecifiedCustomNodeType(Node n, String uiCustomName){
    try {
      // Non-custom nodes never match; custom ones match only when the type name equals
      // uiCustomName exactly.
      if (!n.isCustomNodeType()) {
        return false;
      }
      if (!(n.getCustomNodeType().equals(uiCustomName))) {
        return false;
      }
      return true;
    } catch (ModelException e) {
      // A failure reading the type counts as no match, so callers treat the node as its plain
      // type.
      Log.println(0, "UDAConsistencyKeeper.isSpecifiedCustomNodeType(): " + e);
      return false;
    }
  }

  /**
   * Get all UDAs referred by this node in timer definition specified.
   * @param n the node
   * @param udas set of DataItemRefs
   * @param t target timer
   */
  private static void getUDAsInTimer(Node n, Set udas, TimerDef t) {
    // Null timers are skipped, matching the due-date case where a node has none.
    if (t == null) {
      return;
    }

    // JavaActionSetUDA
    TimerAction[] actions = null;
    // If the actions cannot be read, the time expression is not scanned either.
    try {
      actions = t.getTimerActions();
    } catch (ModelException e) {
      return;
    }
    for (int i = 0; i < actions.length; i++) {
      try {
        // The action's id names the UDA holding the action set; that UDA's value is rebuilt into a
        // JavaActionSet and scanned for UDAs.
        String jasId = actions[i].getJavaActionSet();
        DataItemRef jasUda = n.getPlan().getDataItemRef(jasId);
        if (jasUda != null) {

          String jas = jasUda.getValue();
          JavaActionSet set = WFObjectFactory.getJavaActionSet(jas);
          UDAConsistencyKeeperForJavaAction.getUDAsInJavaActionSet(n.getPlan(), udas, set);
        }
      } catch (ModelException exp) {
        // A failure on one action skips only that action.
        continue;
      }
    }

    // time expression
    try {
      String expr = t.getTimerTimeExpression();
      // Failures on the time expression are dropped silently.
      UDAConsistencyKeeperForJavaScript.getUDAsInScript(n.getPlan(), udas, expr);
    } catch (ModelException e) {
    }
  }

  /**
   * Return if the condition UDA of the node is treated as Internal UDA.
   * @param n the node
   * @return boolean if it is UDA used internally.
   */
  static boolean isInternallyUDAsForCondition(Node n) {
    // Only the condition attribute of a complex-condition node is treated as internal.
    return isComplexConditionNode(n);
  }

  /**
   * Return if the specified uda is treated as Internal UDA.
   * @param udaName
   * @param ta
   * @return boolean if it is UDA used internally.
   * @throws ModelException
   */
  static boolean isInternallyUDAsForTimer(String udaName, TimerAction ta) throws ModelException {
    // True when the UDA name equals the timer action's action-set id, that is, when the UDA is the
    // one getUDALocationsInTimer looks up to fetch the action set.
    String jas = ta.getJavaActionSet();
    if (jas != null && jas.equals(udaName)) {
      return true;
    }

    return false;
  }

  /**
   * @param udaName
   * @param t
   * @return boolean if the timer references the uda in its time part
   * @throws ModelException
   */
  static boolean hasTimeToUDA(String udaName, TimerDef t) throws ModelException {
    // Exact string match against the timer's time field; a null time never matches.
    String time = t.getTime();
    if (time != null && time.equals(udaName)) {
      return true;
    }
    return false;
  }

  /**
   * @param n a Node
   * @return boolean if the node supports Due Date:
   * true when activity, voting, event activity, compound
   */
  static boolean isSupportDueDate(Node n) {
    // getReferredUDAs, getTimerUDAs and getReferringPropertiesForNode read a due date only when
    // this returns true.
    if (n.getType() != Node.TYPE_ACTIVITY && n.getType() != Node.TYPE_VOTING_ACTIVITY
        && n.getType() != Node.TYPE_EVENT_ACTIVITY && n.getType() != Node.TYPE_COMPOUND_ACTIVITY) {
      return false;
    }
    return true;
  }

  /**
   * @return true if this Plan has references to the UDA
   */
  public static boolean isUDAReferredByPlan(Plan plan, String udaName) {
    // Scans plan-level properties only, not nodes; any location, even the bare InternalUDA label,
    // counts as a reference.
    Set set = new HashSet();

    getReferringPropertiesForPlan(udaName, set, plan);
    return set.size() > 0;
  }

  /**
   * @return set of nodes using UDA
   */
  public static Set getUDAReferredByNode(Plan plan, String udaName) {

    // A LinkedHashSet keeps the nodes in the order plan.getNodes() returns them.
    Set resultUDANodeSet = new LinkedHashSet();

    // Set UDA_ID to UDAConsistencyKeeperForJavaScript for keeping UDA consistency.
    String udaID = getID(plan, udaName);
    // Set before the node scan so script checks made during it run with this UDA's id; the value
    // stays on the helper after the method returns.
    UDAConsistencyKeeperForJavaScript.setUDAID(udaID);

    // One scratch set is reused for every node; it is cleared after each hit, and a node with no
    // hit leaves it empty, so entries never carry over to the next node.
    Set result = new LinkedHashSet();
    Node[] nodes = plan.getNodes();
    for (int j = 0; j < nodes.length; j++) {
      UDAConsistencyKeeper.getReferringPropertiesForNode(udaName, result, nodes[j]);
      if (result.size() != 0) {
        resultUDANodeSet.add(nodes[j]);
        result.clear();
      }
    }

    return resultUDANodeSet;
  }

  private static String getID(Plan plan, String udaName) {
    // Falls back to the name itself when the plan has no UDA by that name.
    DataItemRef dataRef = plan.getDataItemRef(udaName);
    if (dataRef != null) {
      return dataRef.getIdentifier();
    }
    return udaName;
  }

}
