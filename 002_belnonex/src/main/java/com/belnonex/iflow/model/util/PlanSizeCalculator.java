package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;

import java.awt.Point;

/** 
 * PlanSizeCalculator can be used to calculate size of a plan.
 *
 * Recommended to use static method 'sizeOfPlan' to calculate size of plan instance passed as parameter.
 */
public class PlanSizeCalculator
{
	/**
	 * Constant indicating maximum allowed size of a plan (half of 1 meg).
	 */
	public static final long MAX_PLAN_SIZE = (1024 * 1024) / 2;

	/**
	 * __logic__
	 * 
	 * Constructor
	 */
	private PlanSizeCalculator()
	{
		// The constructor is private, so outside code cannot create an instance; every method here
		// is static.
		Log.println(2, "PlanSizeCalculator(): Inside Constructor");
	}

	/** 
	 * __logic__
	 * 
	 * Returns the approximate size of a plan in bytes without calculating actual size of the XML representation.
	 *
	 * Size calculation of various logical items inside a plan is done individually.
	 * For any other undeterminable sizes some wild-guess size is returned :-).
	 *
 	 * @param plan Plan
 	 *
 	 * @return 
	 *	 Size of the plan in bytes.
	 *
	 */
	public static long sizeOfPlan(Plan plan) throws ModelException
	{
		Log.println(2, "PlanSizeCalculator.sizeOfPlan(): Started");
		
		// A null plan is rejected before any getter is called. This error is thrown directly and
		// is not wrapped by specialException.
		if(plan == null)
		{
			Log.println(0, "PlanSizeCalculator:sizeOfPlan: Invalid Input Parameter plan = " + plan);
			throw new ModelException(19508);
		}

		// The name is read before the try so the catch block can put it in its message. It must
		// come after the null check, because getName() on a null plan would throw outside the try.
		String planName = plan.getName();

		try
		{
			// The running total is a long, and the parts below are simply summed. Reordering the
			// steps only changes which failure is reported first.
			long sizeOfPlan = 0;
			
			// size of attributes present directly in plan
			sizeOfPlan += SizeUtility.sizeOf(plan.getId());
			sizeOfPlan += SizeUtility.sizeOf(plan.getName());
			sizeOfPlan += SizeUtility.sizeOf(plan.getTitle());
			sizeOfPlan += SizeUtility.sizeOf(plan.getDesc());
			sizeOfPlan += SizeUtility.sizeOf(plan.getOwner());

			// size of arrows
			Arrow[] arrows = plan.getArrows();
			sizeOfPlan += sizeOfArrows(arrows);

			// size of nodes
			Node[] nodes = plan.getNodes();
			sizeOfPlan += sizeOfNodes(nodes);
			
			// size of dataItems
			DataItemRef[] dataItems = plan.getDataItemRefs();
			sizeOfPlan += sizeOfDataItems(dataItems);

			sizeOfPlan += SizeUtility.sizeOf(plan.getCommitScript());
			sizeOfPlan += SizeUtility.sizeOf(plan.getInitScript());
			sizeOfPlan += SizeUtility.sizeOf(plan.getProcOwnerRoleScript());
			sizeOfPlan += SizeUtility.sizeOf(plan.getProcOwnerRole());

			sizeOfPlan += SizeUtility.sizeOf(plan.getPlanIdentifier());
			sizeOfPlan+= SizeUtility.sizeOf(plan.getState());			

			// size of timers
			TimerDef[] timers = plan.getTimers();
			sizeOfPlan += sizeOfTimers(timers);
			
			// size of version
			sizeOfPlan += SizeUtility.sizeOf(plan.getVersion());

			// init javaactionset
			JavaActionSet initActionSet = plan.getJavaActionSet(257);
			// A plan-level action set that getJavaActionSet returns as null adds 0 bytes.
			sizeOfPlan += sizeOfActionSet(initActionSet);
			
			// commit javaactionset
			JavaActionSet commitActionSet = plan.getJavaActionSet(258);
			sizeOfPlan += sizeOfActionSet(commitActionSet);
			
			// role javaactionset
			JavaActionSet roleActionSet = plan.getJavaActionSet(259);
			sizeOfPlan += sizeOfActionSet(roleActionSet);

			// abort javaactionset
			JavaActionSet abortActionSet = plan.getJavaActionSet(262);
			sizeOfPlan += sizeOfActionSet(abortActionSet);
			
			// resume javaactionset
			JavaActionSet resumeActionSet = plan.getJavaActionSet(261);
			sizeOfPlan += sizeOfActionSet(resumeActionSet);

			// suspend javaactionset
			JavaActionSet suspendActionSet = plan.getJavaActionSet(260);
			sizeOfPlan += sizeOfActionSet(suspendActionSet);

			// error javaactionset
			JavaActionSet errorActionSet = plan.getJavaActionSet(263);
			sizeOfPlan += sizeOfActionSet(errorActionSet);
			
			// trigger definition array
			TriggerDef[] triggers = plan.getTriggers();
			sizeOfPlan += sizeOfTriggers(triggers);				

			// add wild-guess fixed sizes for plan fields whose sizes cannot be determined
			sizeOfPlan = sizeOfPlan + 4 + 4 + 4 + 4 + 1 + 4;			

			// The total already includes a fixed 21 bytes (4 + 4 + 4 + 4 + 1 + 4), which every
			// plan gets whatever its content.
			Log.println(2, "PlanSizeCalculator.sizeOfPlan(): Completed");
			return sizeOfPlan;
		}
		catch(Exception e)
		{
			// Every failure inside the try is wrapped once more here, including ModelExceptions
			// already built by the helpers. The outermost message therefore always names the plan,
			// and the helper's exception is passed into the new one.
			throw specialException(e, "Unable to calculate the size of process definition '"+planName+"'");
		}
	}
	
	// return ModelException with some process definition specific information
	private static ModelException specialException(Exception e, String msg)
	{
		// This builds the exception from the cause and sets message parameter 0. It never throws
		// itself; callers throw the returned exception.
		ModelException me = new ModelException(e);
		me.setParam(0, msg);
		return (me);
	}

	/*******************************************************************************
	 * Returns the approximate size of an array of arrows that are present in the plan.
  	 ******************************************************************************/
	private static long sizeOfArrows(Arrow[] arrows) throws ModelException
	{
		// The index is declared outside the try so the catch can report which arrow failed.
		int arrowNumber = 0;		
		try
		{
			long arrowSize = 0;
			
			if(arrows == null)
			{
				return (arrowSize);
			}
		
			for(arrowNumber = 0; arrowNumber < arrows.length; arrowNumber++)
			{
				// Each arrow costs a fixed 52 bytes (24 + 24 + 4) plus 12 per bend point, on top
				// of its strings and references. For example, an arrow with 3 bend points adds 52
				// + 36 = 88 fixed bytes. A null element throws on its first getter and is reported
				// with its index.
				Arrow arrow = arrows[arrowNumber];				
	
				// id, name and description
				arrowSize += SizeUtility.sizeOf(arrow.getArrowId());
				arrowSize += SizeUtility.sizeOf(arrow.getName());
				arrowSize += SizeUtility.sizeOf(arrow.getDesc());
	
				// components of dimension
				arrowSize += 24;
				// components of labelPosition
				arrowSize += 24;
				// connectionType
				arrowSize += 4;
				
				// SourceNode, TargetNode and Plan of the arrow
				arrowSize += SizeUtility.sizeOf(arrow.getSourceNode());
				arrowSize += SizeUtility.sizeOf(arrow.getTargetNode());
				arrowSize += SizeUtility.sizeOf(arrow.getPlan());
	
				// BendPoints Should be included
				Point[] bendPoints = arrow.getPoints();
				// A null bend-point array adds nothing, and each point costs 12 bytes whatever its
				// coordinates.
				if(bendPoints != null)
				{
					for(int bendPoint = 0; bendPoint < bendPoints.length; bendPoint++)
					{
						// fixed size of 12 for each bend point
						arrowSize += 12;
					}
				}
			}
			return (arrowSize);
		}
		catch(Exception e)
		{
			throw specialException(e, "Unable to calculate the size of arrows #"+arrowNumber);
		}
	}
	/*******************************************************************************
	 * This method returns the approximate size in bytes of an array of nodes that are present in the plan.
  	 ******************************************************************************/		
	private static long sizeOfNodes(Node[] nodes) throws ModelException
	{
		String nodeName = "no name";		
		int nodeNumber = 0;
		
		try
		{
			long nodeSize = 0;
			if(nodes == null)
			{
				return (nodeSize);
			}

			for(nodeNumber = 0; nodeNumber < nodes.length; nodeNumber++)
			{
				// Besides its strings and references, every node adds a fixed 24 bytes. All other
				// parts depend on the support and allow flags, so a node's size changes when those
				// flags change.
				Node node = nodes[nodeNumber];			
				// The name is recorded before any of this node's parts are sized, so a failure
				// anywhere below reports this node's name together with nodeNumber.
				nodeName = node.getName();

				nodeSize += SizeUtility.sizeOf(node.getNodeId());
				nodeSize += SizeUtility.sizeOf(node.getName());
				nodeSize += SizeUtility.sizeOf(node.getDesc());
				
				nodeSize += SizeUtility.sizeOf(node.getType());
				nodeSize += SizeUtility.sizeOf(node.getNodeTxnStatus());

				// for those nodes supporting forms			
				if (node.supportForm())
				{
					FormRef[] forms = node.getForms();
					nodeSize += sizeOfForms(forms);
				}
				
				// plan of the node
				nodeSize += SizeUtility.sizeOf(node.getPlan());

				// fixed size for attributes that cannot be determined
				nodeSize += 24;

				// for those nodes supporting Scripts
				if (node.supportEpilogueScript())
				{
					nodeSize += SizeUtility.sizeOf(node.getEpilogueScript());
				}
				if (node.supportPrologueScript())
				{
					nodeSize += SizeUtility.sizeOf(node.getPrologueScript());
				}
				if (node.supportRoleScript())
				{
					nodeSize += SizeUtility.sizeOf(node.getRoleScript());
				}
				if (node.supportRole())
				{
					nodeSize += SizeUtility.sizeOf(node.getRole());
				}
				if (node.supportConditionSpec())
				{
					ConditionSpec condSpec = node.getConditionSpec();
					nodeSize += sizeOfCondSpec(condSpec);
				}

				// get timers and size them
				TimerDef[] timers = node.getTimers();
				nodeSize += sizeOfTimers(timers);
				
				// Test for subProcess node
				if (node.supportSubProcess())
				{
					nodeSize += SizeUtility.sizeOf(node.getSubPlanId());
					nodeSize += SizeUtility.sizeOf(node.getSubPlanName());
					
					// The remote URI is counted only for subprocess nodes, because this test sits
					// inside the supportSubProcess() block.
					if (node.supportRemoteSubProcess())
					{
						nodeSize += SizeUtility.sizeOf(node.getSubPlanURI());
					}
					
					// Include DataMappingElements for subprocess
					DataItemMappingElement[] mappingElements = node.getDataMappingElements();				
					nodeSize += sizeOfMappingElements(mappingElements);
				}
				// Test for chainedProcess
				if (node.supportChainedProcess())
				{
					nodeSize += SizeUtility.sizeOf(node.getChainedPlanId());
					nodeSize += SizeUtility.sizeOf(node.getChainedPlanName());
				}
				
				// add epilogue javaActionSet to nodeSize
				if(node.allowsJavaActionSet(514))
				{
					JavaActionSet epilogueActionSet = node.getJavaActionSet(514);
					nodeSize += sizeOfActionSet(epilogueActionSet);
				}
					
				// add prologue javaActionSet to nodeSize
				if(node.allowsJavaActionSet(513))
				{
					JavaActionSet prologueJavaActionSet = node.getJavaActionSet(513);
					nodeSize += sizeOfActionSet(prologueJavaActionSet);
				}
				// add role javaActionSet to nodeSize
				if(node.allowsJavaActionSet(515))
				{
					JavaActionSet roleJavaActionSet = node.getJavaActionSet(515);
					nodeSize += sizeOfActionSet(roleJavaActionSet);
				}
				// add abort javaActionSet to nodeSize
				if(node.allowsJavaActionSet(518))
				{
					JavaActionSet abortJavaActionSet = node.getJavaActionSet(518);
					nodeSize += sizeOfActionSet(abortJavaActionSet);
				}
				// add resume javaActionSet to nodeSize
				if(node.allowsJavaActionSet(517))
				{
					JavaActionSet resumeJavaActionSet = node.getJavaActionSet(517);
					nodeSize += sizeOfActionSet(resumeJavaActionSet);
				}
				// add suspend javaActionSet to nodeSize
				if(node.allowsJavaActionSet(516))
				{
					JavaActionSet suspendJavaActionSet = node.getJavaActionSet(516);
					nodeSize += sizeOfActionSet(suspendJavaActionSet);
				}
				// add error javaActionSet to nodeSize
				if(node.allowsJavaActionSet(519))
				{
					JavaActionSet errorJavaActionSet = node.getJavaActionSet(519);
					nodeSize += sizeOfActionSet(errorJavaActionSet);
				}

				// for those nodes supporting Voting
				if (node.supportVoting())
				{
					// size of voting rules array
					VotingRule[] votingRules = node.getVotingRules();
					nodeSize += sizeOfVotingRules(votingRules);
					
					// size of evaluation order array
					String[] evalOrders = node.getEvaluationOrder();
					// A null evaluation order adds nothing; each entry is sized as a string.
					if(evalOrders != null)
					{
						for(int count = 0; count < evalOrders.length; count++)
						{
							String evalOrder = evalOrders[count];
							nodeSize += SizeUtility.sizeOf(evalOrder);
						}
					}
					
					// size of evaluateRulesMode attribute
					nodeSize += SizeUtility.sizeOf(node.getEvaluateRulesMode());
					
					// size of default choice
					nodeSize += SizeUtility.sizeOf(node.getDefaultChoice());
				}
				

				// add size of customNodeType
				nodeSize += SizeUtility.sizeOf(node.getCustomNodeType());
				

				// TriggerDef array gets included
				if (node.supportTrigger())
				{
					TriggerDef[] triggers = node.getTriggers();
					nodeSize += sizeOfTriggers(triggers);				
				}

				// If support timers then include the due date TimerDef
				if (node.supportTimer())
				{
					TimerDef dueDate = node.getDueDateDef();
					if (dueDate != null)
					{
						// The due date is wrapped in a one-element array so it is sized by the
						// same rules as the node's other timers. A null due date adds nothing.
						TimerDef[] timers1 = {dueDate};
						nodeSize += sizeOfTimers(timers1);
					}
				}
			}
			return (nodeSize);
		}
		catch(Exception e)
		{
			throw specialException(e, "Unable to calculate the size of node '"+nodeName+"' (node #"+nodeNumber+")");
		}
	}

	/*******************************************************************************
	 * The size calculation of an array of forms associated with a node.
  	 ******************************************************************************/	
	private static long sizeOfForms(FormRef[] forms) throws ModelException
	{
		String formName = "";
		try
		{
			long formSize = 0;
			if(forms == null)
			{
				return (formSize);
			}

			for(int formNumber = 0; formNumber < forms.length; formNumber++)
			{
				FormRef form = forms[formNumber];
				// The form name is set before that form's sizes are read, so the error message
				// names the form being sized.
				formName = form.getName();
				formSize += SizeUtility.sizeOf(form.getName());
				formSize += SizeUtility.sizeOf(form.getPath());
			}
			return (formSize);
		}
		catch(Exception e)
		{
			throw specialException(e, "Unable to calculate the size of form '"+formName+"'");
		}
	}

	/*******************************************************************************
	 * The size calculation of object conditionSpec for a node
  	 ******************************************************************************/
	private static long sizeOfCondSpec(ConditionSpec condSpec) throws ModelException
	{
		try
		{
			long condSpecSize = 0;
			
			// A null condition spec adds 0, as does every null array or set passed to these
			// helpers. A null element inside an array throws and comes back as a ModelException.
			if(condSpec == null)
			{
				return (condSpecSize);
			}
			
			BranchSpec[] branches = condSpec.getEvalOrder();
			condSpecSize += sizeOfBranches(branches);
			condSpecSize += SizeUtility.sizeOf(condSpec.getConditionAttribute());
			return (condSpecSize);
		}
		catch(Exception e)
		{
			// Unlike sizeOfArrows, sizeOfNodes and sizeOfForms, this helper and the later ones
			// only log and wrap, so their errors carry no element index or name.
			Log.println(0, "PlanSizeCalculator: sizeOfCondSpec(): " + e);
			throw new ModelException(e);
		}
	}
	
	/*******************************************************************************
	 * The size calculation of an array of branches as contained inside a conditionSpec object
  	 ******************************************************************************/
	private static long sizeOfBranches(BranchSpec[] branches) throws ModelException
	{
		try
		{
			long branchSize = 0;
			if(branches == null)
			{
				return (branchSize);
			}
			
			for(int branch = 0; branch < branches.length; branch++)
			{
				BranchSpec branchObject = branches[branch];
				branchSize += SizeUtility.sizeOf(branchObject.getComparisonOperator());
				branchSize += SizeUtility.sizeOf(branchObject.getValue());
				branchSize += SizeUtility.sizeOf(branchObject.getArrowLabel());
				branchSize += SizeUtility.sizeOf(branchObject.isDefault());
			}
			return (branchSize);
		}
		catch(Exception e)
		{			
			Log.println(0, "PlanSizeCalculator: sizeOfBranches(): " + e);
			throw new ModelException(e);
		}
	}

	/*******************************************************************************
	 * The size calculation of an array of data items
  	 ******************************************************************************/
	private static long sizeOfDataItems(DataItemRef[] dataItems) throws ModelException
	{
		try
		{
			long dataItemSize = 0;			
			if(dataItems == null)
			{
				return (dataItemSize);
			}
	
			for(int dataItem = 0; dataItem < dataItems.length; dataItem++)
			{
				DataItemRef dataItemObject = dataItems[dataItem];
				
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getName());
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getType());
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getValue());
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getDimension());
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getMeasure());
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getAggregates());
				dataItemSize += SizeUtility.sizeOf(dataItemObject.getCubeNames());
				
				// This inner try keeps a failing DOM-to-string conversion from aborting the
				// sizing. The fields above stay counted, and only this item's extended attributes
				// are left out of the total.
				try
				{
					if (null != dataItemObject.getExtendedAttributes())
					{
						dataItemSize += (SizeUtility.sizeOf(DOMUtils.convertDomToString(dataItemObject.getExtendedAttributes())));
					}
				}
				catch(Exception e)
				{
					// GOBBLE
				}
			}
			return (dataItemSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfDataItems(): " + e);
			throw new ModelException(e);
		}
	}

	/*******************************************************************************
	 * The size calculation of an array of timers
  	 ******************************************************************************/
	private static long sizeOfTimers(TimerDef[] timers) throws ModelException
	{
		try
		{
			long timerSize = 0;
			if(timers == null)
			{
				return (timerSize);
			}

			for(int timer = 0; timer < timers.length; timer++)
			{
				TimerDef timerObject = timers[timer];
				
				timerSize += SizeUtility.sizeOf(timerObject.getName());
				timerSize += SizeUtility.sizeOf(timerObject.getDescription());
				timerSize += SizeUtility.sizeOf(timerObject.getId());
				timerSize += SizeUtility.sizeOf(timerObject.getType());
				timerSize += SizeUtility.sizeOf(timerObject.getTime());

				// timerObject.getTimerActions()	= TimerAction[] object
				TimerAction[] timerActions = timerObject.getTimerActions();
				timerSize += sizeOfTimerActions(timerActions);
			}
			return (timerSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfTimers(): " + e);
			throw new ModelException(e);
		}
	}
	
	/*******************************************************************************
	 * The size calculation of an array of timerActions as contained inside a timer
  	 ******************************************************************************/
	private static long sizeOfTimerActions(TimerAction[] timerActions) throws ModelException
	{
		try
		{
			long timerActionSize = 0;
			if(timerActions == null)
			{
				return (timerActionSize);
			}
	
			for(int timerActionNumber = 0; timerActionNumber < timerActions.length; timerActionNumber++)
			{
				TimerAction timerAction = timerActions[timerActionNumber];
				
				timerActionSize += SizeUtility.sizeOf(timerAction.getType());
				timerActionSize += SizeUtility.sizeOf(timerAction.getScriptAction());
				timerActionSize += SizeUtility.sizeOf(timerAction.getEscalateActionNameList());
				timerActionSize += SizeUtility.sizeOf(timerAction.getEscalateActionGroupList());
				timerActionSize += SizeUtility.sizeOf(timerAction.getSendMailActionFrom());
				timerActionSize += SizeUtility.sizeOf(timerAction.getSendMailActionTo());
				timerActionSize += SizeUtility.sizeOf(timerAction.getSendMailActionSubject());
				timerActionSize += SizeUtility.sizeOf(timerAction.getSendMailActionBody());
				timerActionSize += SizeUtility.sizeOf(timerAction.getSendMailActionCc());
				timerActionSize += SizeUtility.sizeOf(timerAction.getSendMailActionBcc());
				// This action set goes straight to SizeUtility rather than to sizeOfActionSet, so
				// its nested actions follow SizeUtility's rules, not the ones in this class.
				timerActionSize += SizeUtility.sizeOf(timerAction.getJavaActionSet());
				timerActionSize += SizeUtility.sizeOf(timerAction.getTimerChoice());
			}
			return (timerActionSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfTimerActions(): " + e);
			throw new ModelException(e);
		}
	}
	
	/*******************************************************************************
	 * The size calculation of an array of dataItemMappingElements
  	 ******************************************************************************/
	private static long sizeOfMappingElements(DataItemMappingElement[] mappingElements) throws ModelException
	{
		try
		{
			long mappingElementSize = 0;			
			if(mappingElements == null)
			{
				return (mappingElementSize);
			}
			
			for(int mapping = 0; mapping < mappingElements.length; mapping++)
			{
				DataItemMappingElement mappingElement = mappingElements[mapping];
				mappingElementSize += SizeUtility.sizeOf(mappingElement.getParentDataItemName());
				mappingElementSize += SizeUtility.sizeOf(mappingElement.getChildDataItemName());
			}
			return (mappingElementSize);
		}
		catch(Exception e)
		{			
			Log.println(0, "PlanSizeCalculator: sizeOfmappingElements(): " + e);
			throw new ModelException(e);
		}
	}

	/*******************************************************************************
	 * The size calculation of actionSet as contained in a plan or node
  	 ******************************************************************************/
	private static long sizeOfActionSet(JavaActionSet actionSet) throws ModelException
	{
		try
		{
			long javaActionSetSize = 0;
			
			if(actionSet == null)
			{
				return (javaActionSetSize);
			}
			
			javaActionSetSize += SizeUtility.sizeOf(actionSet.getActionSetName());
			javaActionSetSize += SizeUtility.sizeOf(actionSet.getActionSetDescription());

			// actionSet.getJavaActions()	= JavaAction[]	object
			JavaAction[] actions = actionSet.getJavaActions();
			javaActionSetSize += sizeOfActions(actions);
			
			// Include size of error and compensation action sets of each action
			for(int c = 0; actions != null && c < actions.length; c++)
			{
				JavaActionSet compActSet = actions[c].getJavaActionSet(1025);
				javaActionSetSize += sizeOfActionSet(compActSet);
	
				JavaActionSet comp1ActSet = actions[c].getJavaActionSet(1026);
				javaActionSetSize += sizeOfActionSet(comp1ActSet);
			}

			return (javaActionSetSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfActionSet(): " + e);
			throw new ModelException(e);
		}
	}

	/*******************************************************************************
	 * The size calculation of an array of java actions that are contained in a javaactionset
  	 ******************************************************************************/
	private static long sizeOfActions(JavaAction[] actions) throws ModelException
	{
		try
		{
			long actionSize = 0;				
			if(actions == null)
			{
				return (actionSize);
			}
			
			for(int action = 0; action < actions.length; action++)
			{
				JavaAction actionObject = actions[action];
				actionSize += SizeUtility.sizeOf(actionObject.getActionName());
				actionSize += SizeUtility.sizeOf(actionObject.getActionDescription());
				actionSize += SizeUtility.sizeOf(actionObject.getActionTechDescription());
				actionSize += SizeUtility.sizeOf(actionObject.getMethodName());
				actionSize += SizeUtility.sizeOf(actionObject.getClassName());
				actionSize += SizeUtility.sizeOf(actionObject.getClassPath());
				actionSize += SizeUtility.sizeOf(actionObject.getFactoryClassName());
				actionSize += SizeUtility.sizeOf(actionObject.getArgumentsUDANames());
				actionSize += SizeUtility.sizeOf(actionObject.getReturnValueUDAName());
				actionSize += SizeUtility.sizeOf(actionObject.getAbortSequenceOnError());
				actionSize += SizeUtility.sizeOf(actionObject.getBeanName());
				actionSize += SizeUtility.sizeOf(actionObject.getBeanMethodName());
				actionSize += SizeUtility.sizeOf(actionObject.getBeanMethodArgumentsUDANames());
				actionSize += SizeUtility.sizeOf(actionObject.getEditorClassName());
			}
			return (actionSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfActions(): " + e);
			throw new ModelException(e);
		}
	}
	
	/*******************************************************************************
	 * The size calculation of an array of voting rules object that are contained in a node
  	 ******************************************************************************/
	private static long sizeOfVotingRules(VotingRule[] votingRules) throws ModelException
	{
		try
		{
			long votingRuleSize = 0;
			if(votingRules == null)
			{
				return (votingRuleSize);
			}
			
			for(int votingRule = 0; votingRule < votingRules.length; votingRule++)
			{
				VotingRule votingRuleObject = votingRules[votingRule];
				votingRuleSize += SizeUtility.sizeOf(votingRuleObject.getVotingRuleType());
				votingRuleSize += SizeUtility.sizeOf(votingRuleObject.getThreshold());
				votingRuleSize += SizeUtility.sizeOf(votingRuleObject.getArrowName());
			}
			return (votingRuleSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfVotingRules(): " + e);
			throw new ModelException(e);
		}
	}

	/*******************************************************************************
	 * The size calculation of an array of trigger objects that are contained in a plan or node
  	 ******************************************************************************/
	private static long sizeOfTriggers(TriggerDef[] triggers) throws ModelException
	{
		try
		{
			long triggerSize = 0;
			if(triggers == null)
			{
				return (triggerSize);
			}
			
			for(int trigger = 0; trigger < triggers.length; trigger++)
			{
				TriggerDef triggerObject = triggers[trigger];
				triggerSize += SizeUtility.sizeOf(triggerObject.getType());
				triggerSize += SizeUtility.sizeOf(triggerObject.isActivityTrigger());
				triggerSize += SizeUtility.sizeOf(triggerObject.getId());
				triggerSize += SizeUtility.sizeOf(triggerObject.getState());
				triggerSize += SizeUtility.sizeOf(triggerObject.getName());
				triggerSize += SizeUtility.sizeOf(triggerObject.getDescription());
				String[] controlConditions = triggerObject.getControlConditions();
				if (controlConditions != null)
				{
					for (int condition = 0; condition < controlConditions.length; condition ++)
					{
						triggerSize += SizeUtility.sizeOf(controlConditions[condition]);
					}
				}	
				triggerSize += SizeUtility.sizeOf(triggerObject.getActionParamCount());
				// actionParamType is only included for trigger types other than 0
				if (triggerObject.getType() != 0)
				{
					triggerSize += SizeUtility.sizeOf(triggerObject.getActionParamType());
				}
				int actionCount = triggerObject.getActionCount();
				// Action indexes run from 0 to getActionCount() - 1. An action whose params array
				// is null adds nothing for its parameters.
				for (int j = 0; j < actionCount; j++)
				{
					String params[] = triggerObject.getActionParams(j);
					if (params != null)
					{
						for (int i = 0; i < params.length; i++)
						{
							triggerSize += SizeUtility.sizeOf(params[i]);
						}
					}
				}
				triggerSize += SizeUtility.sizeOf(triggerObject.getPlanId());
				triggerSize += SizeUtility.sizeOf(triggerObject.getActivityId());
				
				// data and correlation map attributes
				triggerSize += triggerObject.getDataMap().toString().getBytes("UTF-8").length;
				triggerSize += triggerObject.getCorrelationMap().toString().getBytes("UTF-8").length;
				
			}
			return (triggerSize);
		}
		catch(Exception e)
		{
			Log.println(0, "PlanSizeCalculator: sizeOfTriggers(): " + e);
			throw new ModelException(e);
		}
	}
}
