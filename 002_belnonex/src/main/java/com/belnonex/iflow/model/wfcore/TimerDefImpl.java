/*
 * Holds one timer definition, either for a whole process or for one activity, and converts it
 * between an editable in-memory form and stored definition structs whose timerData string is an
 * XML document. While no plan is attached, the setters validate and keep the name, description,
 * time type, time interval name, time expression and an ordered Vector of timer actions. Once a
 * plan is attached, every public setter throws, and the getters re-read values from whichever
 * struct (process or activity) is held. toProcessTimerIdl and toActivityTimerIdl build a time spec
 * plus one task spec per action, serialize them to XML and keep the resulting struct. The static
 * getTimerActions overloads go the other way, rebuilding actions from the XML. The conversions
 * lock on the plan's synchronizer when a plan is attached, and otherwise on this object.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.util.Vector;

public class TimerDefImpl implements TimerDef {
    /**
     * A non-null plan puts the object in contained mode (see contained()): setters then throw and
     * getters read from ptds or atds instead of the cached fields below.
     */
    private PlanImpl          _plan = null;
    /**
     * Stays -1 for process timers; the activity-struct constructor and
     * setTimerTime(ActivityTimerDefinitionStruct) copy activityDefinitionId into it.
     */
    private long              _nodeId = -1;
    private long              _timerDefId = -1;
    private String            _name = "";
    private String            _description = "";
    /**
     * -1 means no type has been set yet; setTimerTimeExpression accepts -1 as well as 0 and 1,
     * while setType and the conversions accept only 0 to 4.
     */
    private int               _timeType = -1;
    /**
     * Holds the value behind setTime/getTime; it is written into the time spec as the time
     * interval and is at most 64 characters when set through setTime.
     */
    private String            _udaName = "";
    private String            _timerTimeExpression = "";
    /**
     * Order matters: the conversions write task specs in this order, and reorderTimerActions
     * replaces it wholesale. In contained mode getTimerActions overwrites this Vector with actions
     * rebuilt from the stored XML.
     */
    private Vector            _timerActions = new Vector();

    /**
     * The constructors and the two conversions each leave at most one of atds and ptds non-null;
     * the getters check ptds first and fall back to atds.
     */
    private ActivityTimerDefinitionStruct atds;
    private ProcessTimerDefinitionStruct  ptds;

    /**
     * Timers attached to a plan share the plan's lock, so conversions of different timers of one
     * plan run one at a time; a detached timer locks only on itself.
     */
    private Object getSynchronizer() {
        if (_plan != null) {
            return _plan.getSynchronizer();
        } else {
            return this;
        }        
    }

    public TimerDefImpl() {
    }

    /**
     * Accepts only time types 0 to 4; any other value, for example 5, is logged and rejected with
     * ModelException 18602 before the object can be used.
     */
    public TimerDefImpl(int timeType) throws ModelException {
        if (timeType == 2 ||
            timeType == 0 ||
            timeType == 1 ||
            timeType == 3 ||
            timeType == 4
        )
        {
        	_timeType = timeType;
        } else {
            ModelException modelEx = new ModelException(18602);
            modelEx.setParam(0, _timeType);
            Log.println(0, "TimerDefImpl.<constructor>: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Builds a contained timer straight from a stored process struct: the id is copied now, while
     * name, type, time, expression and actions are read from ptds whenever the getters run.
     */
    TimerDefImpl(PlanImpl plan, ProcessTimerDefinitionStruct ptds) throws ModelInternalException {
        _timerDefId = ptds.timerDefinitionId;
        _nodeId = -1;
        _plan = plan;
        this.ptds = ptds;
        this.atds = null;
    }

    /**
     * Same as the process-struct constructor, but also copies the activity id into _nodeId so the
     * timer knows its activity.
     */
    TimerDefImpl(PlanImpl plan, ActivityTimerDefinitionStruct atds) throws ModelInternalException {
        _timerDefId = atds.timerDefinitionId;
        _nodeId = atds.activityDefinitionId;
        _plan = plan;
        this.atds = atds;
        this.ptds = null;
    }

    /**
     * Attaching a plan turns the object read-only through its public setters; passing null makes
     * contained() false again, so the getters go back to the cached fields.
     */
    synchronized void setPlan(PlanImpl plan) {
        _plan = plan;
    }

    synchronized void setNodeId(long nodeId) {
        _nodeId = nodeId;
    }

    long getNodeId() {
        return _nodeId;
    }
    
    /**
     * Builds a ProcessTimerDefinitionStruct from the current values. Type, time and expression are
     * read through the getters, so a contained timer first refreshes its cached fields from the
     * stored XML. Any failure, including the ModelExceptions thrown inside, is logged and rethrown
     * as ModelException 18616 with the cause attached.
     */
    ProcessTimerDefinitionStruct toProcessTimerIdl() throws ModelException {
        ProcessTimerDefinitionStruct ptds;
        synchronized (getSynchronizer()) {
	    	Log.println(2, "TimerDefImpl.toProcessTimerIdl(): Started");
			/*
			 *  Wrap up a new struct, called ProcessTimer. Then wrap this
			 *  in a XML document stored in the timerData String.
			 */
			ProcessTimer pt = new ProcessTimer();
			
			try {
				// For a contained timer this re-parses the stored XML; for a detached one it
				// returns the field unchanged. Either way the switch below validates the result.
				_timeType = getType();
				String milliSeconds = getTime();
				String timerTimeExp = getTimerTimeExpression();
				switch (_timeType) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4: {
						// The time spec carries the interval name, the type and the time
						// expression together, so one XML document holds all timing data.
						TimerTimeSpec timeSpec = new TimerTimeSpec(milliSeconds, _timeType, timerTimeExp);
						pt.setTimeSpec(timeSpec);
				
						// Get an array with the TaskSpecs
						TimerAction[] tasks = getTimerActions();
						// One slot per action; every slot is either filled below or an exception
						// ends the method, so no null entry reaches setTaskSpecs.
						TimerTaskSpec[] taskSpecs = new TimerTaskSpec[tasks.length];
				
						for (int i = 0; i < tasks.length; i++) {
							int taskType = tasks[i].getType();
							// Process timers accept only action types 1, 2, 5 and 6. For example,
							// an action of type 3 reaches the default branch, throws 18601, and
							// the outer catch turns that into 18616.
							switch (taskType) {
								case 1: {
									SendMailTimerTaskSpec smt = new SendMailTimerTaskSpec();
									smt.setMailFrom(tasks[i].getSendMailActionFrom());
									smt.setMailTo(tasks[i].getSendMailActionTo());
									smt.setMailSubject(tasks[i].getSendMailActionSubject());
									smt.setMailBody(tasks[i].getSendMailActionBody());
									smt.setCCTo(tasks[i].getSendMailActionCc());
									smt.setBCCTo(tasks[i].getSendMailActionBcc());
									taskSpecs[i] = smt;
									break;
								}
								case 2: {
									ScriptTimerTaskSpec stt = new ScriptTimerTaskSpec();
									stt.setScript(tasks[i].getScriptAction());
									taskSpecs[i] = stt;
									break;
								}
								case 5: {
									ExecuteJavaActionSetTimerTaskSpec spec = new ExecuteJavaActionSetTimerTaskSpec();
									spec.setJavaActionSetField(tasks[i].getJavaActionSet());
									taskSpecs[i] = spec;
									break;
								}
								case 6: {
									CompleteTimerTaskSpec vtt = new CompleteTimerTaskSpec();
									vtt.setVotingChoiceField(tasks[i].getTimerChoice());
									taskSpecs[i] = vtt;
									break;
								}
								default: {
									ModelException modelEx = new ModelException(18601);
									modelEx.setParam(0, taskType);
									Log.println(0, "TimerDefImpl.toProcessTimerIdl: " + modelEx);
									throw modelEx;
								}
							}
						}
						pt.setTaskSpecs(taskSpecs);
				
						// Now wrap the ProcessTimer in a definition structure.
				
						ptds = new ProcessTimerDefinitionStruct();
						// The whole ProcessTimer, with its time spec and task specs, becomes the
						// XML string stored in timerData; the label and description travel as
						// separate struct fields.
						ptds.timerData = ProcessTimer.convertPTToXML(pt);
						ptds.timerDefinitionId = _timerDefId;
						ptds.label = getName();
						ptds.description = getDescription();
				
						// Keeping the new struct and clearing atds makes later getters on a
						// contained timer read from this process struct.
						this.ptds = ptds;
						this.atds = null;
				
						break;
					}
					default: {
						ModelException modelEx = new ModelException(18602);
						modelEx.setParam(0, _timeType);
						Log.println(0, "TimerDefImpl.toProcessTimerIdl: " + modelEx);
						throw modelEx;
					}
				}
			}
			catch (Exception e) {
				Log.println(0, "TimerDefImpl.toProcessTimerIdl: " + e);
				throw new ModelException(18616, e);
			}
			Log.println(2, "TimerDefImpl.toProcessTimerIdl(): Completed");
        }
    // Only reached after the valid-type branch assigned ptds, since every other path throws.
    return ptds;
    }
    
    /**
     * Mirrors toProcessTimerIdl but produces an ActivityTimerDefinitionStruct, and it additionally
     * accepts action type 3, which becomes an escalation task spec. On success it keeps the struct
     * and clears ptds; any failure becomes ModelException 18616.
     */
    ActivityTimerDefinitionStruct toActivityTimerIdl() throws ModelException {
        ActivityTimerDefinitionStruct atds;
        synchronized (getSynchronizer()) {
	        Log.println(2, "TimerDefImpl.toActivityTimerIdl(): Started");
	    	/*
			 *  Wrap up a new struct, called ActivityTimer. Then wrap this
			 *  in a XML document stored in the timerData String.
			 */
	    	ActivityTimer at = new ActivityTimer();
			
			try {
				_timeType = getType();
				String milliSeconds = getTime();
				String timerTimeExp = getTimerTimeExpression();
				switch (_timeType) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4: {
						TimerTimeSpec timeSpec = new TimerTimeSpec(milliSeconds, _timeType, timerTimeExp);
						at.setTimeSpec(timeSpec);
				
						// Get an array with the TaskSpecs
						TimerAction[] tasks = getTimerActions();
						TimerTaskSpec[] taskSpecs = new TimerTaskSpec[tasks.length];
				
						for (int i = 0; i < tasks.length; i++) {
							int taskType = tasks[i].getType();
							// Activity timers accept action types 1, 2, 3, 5 and 6; any other type
							// throws 18601, which the outer catch wraps in 18616.
							switch (taskType) {
								case 1: {
									SendMailTimerTaskSpec smt = new SendMailTimerTaskSpec();
									smt.setMailFrom(tasks[i].getSendMailActionFrom());
									smt.setMailTo(tasks[i].getSendMailActionTo());
									smt.setMailSubject(tasks[i].getSendMailActionSubject());
									smt.setMailBody(tasks[i].getSendMailActionBody());
									smt.setCCTo(tasks[i].getSendMailActionCc());
									smt.setBCCTo(tasks[i].getSendMailActionBcc());
									taskSpecs[i] = smt;
									break;
								}
								case 2: {
									ScriptTimerTaskSpec stt = new ScriptTimerTaskSpec();
									stt.setScript(tasks[i].getScriptAction());
									taskSpecs[i] = stt;
									break;
								}
								case 3: {
									EscalateTimerTaskSpec ett = new EscalateTimerTaskSpec();
									ett.setNameList(tasks[i].getEscalateActionNameList());
									// The group list is copied only when it is non-null and
									// non-empty, so an empty string leaves the spec's group list
									// as the spec itself sets it.
									String groupList = tasks[i].getEscalateActionGroupList();
									if (groupList != null && groupList.length() > 0) {
										ett.setGroupList(groupList);
									}
									taskSpecs[i] = ett;
									break;
								}
								case 5: {
									ExecuteJavaActionSetTimerTaskSpec spec = new ExecuteJavaActionSetTimerTaskSpec();
									spec.setJavaActionSetField(tasks[i].getJavaActionSet());
									taskSpecs[i] = spec;
									break;
								}
								case 6: {
									CompleteTimerTaskSpec vtt = new CompleteTimerTaskSpec();
									vtt.setVotingChoiceField(tasks[i].getTimerChoice());
									taskSpecs[i] = vtt;
									break;
								}
								default: {
									ModelException modelEx = new ModelException(18601);
									modelEx.setParam(0, taskType);
									Log.println(0, "TimerDefImpl.toActivityTimerIdl: " + modelEx);
									throw modelEx;
								}
							}
						}
						at.setTaskSpecs(taskSpecs);
				
						// Now wrap the ActivityTimer in a definition structure.
				
						atds = new ActivityTimerDefinitionStruct();
						atds.timerData = ActivityTimer.convertATToXML(at);
						atds.timerDefinitionId = _timerDefId;
						atds.label = getName();
						atds.description = getDescription();
				
						// Keeping the new struct and clearing ptds makes later getters on a
						// contained timer read from this activity struct.
						this.atds = atds;
						this.ptds = null;
				
						break;
					}
					default: {
						ModelException modelEx = new ModelException(18602);
						modelEx.setParam(0, _timeType);
						Log.println(0, "TimerDefImpl.<constructor>: " + modelEx);
						throw modelEx;
					}
				}
			}
			catch (Exception e) {
				Log.println(0, "TimerDefImpl.toActivityTimerIdl: " + e);
				throw new ModelException(18616, e);
			}
			Log.println(2, "TimerDefImpl.toActivityTimerIdl(): Completed");
        }
        return atds;
    }

    /**
     * Rejected with 18632 when contained. Otherwise the name must be non-null and 1 to 64
     * characters long: "" or a 65-character string fails with 18600.
     */
    public void setName(String name) throws ModelException {
        if (contained()) {
            ModelException modelEx = new ModelException(18632L, name);
            Log.println(0, "TimerDefImpl.setName: " + modelEx);
            throw modelEx;
        }
        if (name != null && name.length() <= 64  && name.length() != 0) {
            _name = name;
        } else {
            ModelException modelEx = new ModelException(18600L, name);
            Log.println(0, "TimerDefImpl.setName: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * In contained mode the label comes from ptds when present, otherwise from atds. Any exception
     * raised on the way is wrapped in a ModelException and logged.
     */
    public String getName() throws ModelException {
        try {
            if (!contained()) {
                return _name;
            } else {
                if (ptds != null) {
					Log.println(2, "TimerDefImpl.getName(): Completed");
                    return ptds.label;
                } else {
                    return atds.label;
                }
            }
        } catch (Exception e) {
            ModelException modelEx = new ModelException(e);
            Log.println(0, "TimerDefImpl.getName: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Rejected with 18632 when contained. Null fails with 19508, and text longer than 256
     * characters fails with 18043, whose parameters are a field key, the text and the limit.
     * Unlike the name, an empty description is accepted.
     */
    public void setDescription(String description) throws ModelException {
        if (contained()) {
            ModelException modelEx = new ModelException(18632L, description);
            Log.println(0, "TimerDefImpl.setDescription: " + modelEx);
            throw modelEx;
        }
        if (description == null) {
            ModelException modelEx = new ModelException(19508);
            Log.println(0, "TimerDefImpl.setDescription: " + modelEx);
            throw modelEx;
        }
        if (description.length() <= 256) {
            _description = description;
        } else {
            ModelException modelEx = new ModelException(18043);
            modelEx.setParam(0, "ibpm18043.param.23");
            modelEx.setParam(1, description);
            modelEx.setParam(2, Integer.toString(256));
            Log.println(0, "TimerDefImpl.setDescription: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Returns "" when the timer is contained but neither struct is held; otherwise it reads the
     * cached field or the struct's description.
     */
    public String getDescription() throws ModelException {
        String desc = "";
        try {
            if (!contained()) {
                desc = _description;
            } else {
                if (ptds != null) {
                    desc = ptds.description;
                } else if (atds != null) {
                    desc = atds.description;
                }
            }
            return desc;
        } catch (Exception e) {
            ModelException modelEx = new ModelException(e);
            Log.println(0, "TimerDefImpl.getDescription: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Zero is accepted and only negative ids are rejected, so -1, the unset value, cannot be set
     * back through this method.
     */
    void setId(long id) throws ModelException {
        if (id >= 0) {
            _timerDefId = id;
        } else {
            ModelException modelEx = new ModelException(18628);
            modelEx.setParam(0, id);
            Log.println(0, "TimerDefImpl.setId: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Always returns the cached id; in contained mode it is not re-read from the struct, except
     * that getTime on an activity struct refreshes it.
     */
    public long getId() throws ModelException {
        return _timerDefId;
    }

    /**
     * Checks run in this order: contained (18632), then compatibility with an existing time
     * expression (31013), then range 0 to 4 (18602). For example, with expression "x" already set,
     * setType(2) fails with 31013; with no expression, setType(2) succeeds.
     */
    public void setType(int timeType) throws ModelException {

        if (contained()) {
            ModelException modelEx = new ModelException(18632);
            modelEx.setParam(0, _timeType);
            Log.println(0, "TimerDefImpl.setType: " + modelEx);
            throw modelEx;
        }
        
        // The object is not contained at this point, so this returns the cached expression without
        // parsing anything.
        String timerTimeExp = this.getTimerTimeExpression();
        
        // a timer time expression only allows the types 0 and 1
        if (timerTimeExp != null && timerTimeExp.trim().length() > 0) {
        	switch (timeType) {
        		case 0:
        		case 1:
        			break;
        		default :
            		ModelException me = new ModelException(31013);
	                me.setParam(1, timeType);
	                Log.println(0, "TimerDefImpl.setType: " + me);
	                throw me; 
        	}
        }
        
        if (timeType == 2 ||
            timeType == 0 ||
            timeType == 1 ||
            timeType == 3 ||
            timeType == 4
        ) {
            _timeType = timeType;
        } else {
            ModelException modelEx = new ModelException(18602);
            modelEx.setParam(0, _timeType);
            Log.println(0, "TimerDefImpl.setType: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * In contained mode every call re-parses the stored XML and overwrites _timeType with its
     * type. If the struct has no timerData, getTimerTimeSpec returns null and the previous cached
     * value is returned unchanged.
     */
    public int getType() throws ModelException {
        if (!contained()) {
            return _timeType;
        } else {
			/*
			 *   Read the timer from the ProcessTimerDefinitionStruct
			 *   or from the ActivityTimerDefinitionStruct.
			 */
            if (ptds != null) {
	          setTimerType(ptds);
            } else {
	          setTimerType(atds);
            }
            return _timeType; 
        }
    }

    /**
     * Stores the time interval name. Rejected with 18632 when contained; null fails with 18604,
     * and more than 64 characters fails with 18043 carrying the limit 64. An empty string is
     * accepted.
     */
    public void setTime(String udaName) throws ModelException {
    	Log.println(2, "TimerDefImpl.setTime(" + udaName + "): Started");
        if (contained()) {
            ModelException modelEx = new ModelException(18632L, udaName);
            Log.println(0, "TimerDefImpl.setTime: " + modelEx);
            throw modelEx;
        }
        if (udaName != null) {
            if (udaName.length() <= 64) {
				_udaName = udaName;
            } else {
                ModelException modelEx = new ModelException(18043);
                modelEx.setParam(0, "ibpm18043.param.4");
                modelEx.setParam(1, udaName);
                modelEx.setParam(2, Integer.toString(64));
                Log.println(0, "TimerDefImpl.setTime: " + modelEx);
                throw modelEx;
            }
        } else {
            ModelException modelEx = new ModelException(18604L, udaName);
            Log.println(0, "TimerDefImpl.setTime: " + modelEx);
            throw modelEx;
        }
		Log.println(2, "TimerDefImpl.setTime(): Completed");
    }

    /**
     * In contained mode this re-parses the XML and overwrites _udaName with the spec's time
     * interval. For an activity struct it also resets the id and the node id (see setTimerTime).
     * Failures are wrapped in a ModelException.
     */
    public String getTime() throws ModelException {
        try {
        	if (!contained()) {
        		return _udaName;
        	} else {
				/*
				 *   Read the timerTimeSpec from the ProcessTimerDefinitionStruct
				 *   or from the ActivityTimerDefinitionStruct.
				 */
				if (ptds != null) {
				  setTimerTime(ptds);
				} else if (atds != null) {
				  setTimerTime(atds);
				}
				
        		return _udaName;
        	}
        } catch (Exception e) {
            ModelException modelEx = new ModelException(e);
            Log.println(0, "TimerDefImpl.getTime: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Works as the counterpart of setType: an expression may be stored only while the type is
     * unset (-1), 0 or 1, so whichever call comes first, a non-blank expression never coexists
     * with types 2 to 4 set through the setters. Null fails with 31014.
     */
    public void setTimerTimeExpression(String script) throws ModelException {
    	Log.println(2, "TimerDefImpl.setTimerTimeExpression(" + script + "): Started");
        if (contained()) {
            ModelException modelEx = new ModelException(18632);
            Log.println(0, "TimerDefImpl.setTimerTimeExpression: " + modelEx);
            throw modelEx;
        }
        
    	// The object is not contained here, so getType only returns the cached field; it is
    	// assigned back unchanged.
    	this._timeType = getType();
    	switch(this._timeType) {
    		case -1:
    		case 0:
    		case 1:
    			if (script != null) {
    				this._timerTimeExpression = script;
    			} else {
		            ModelException me = new ModelException(31014);
		            Log.println(0, "TimerDefImpl.setName: " + me);
		            throw me;    		        
    			}
    			break;
    		default :
	            ModelException me = new ModelException(31013);
	            me.setParam(1, this._timeType);
	            Log.println(0, "TimerDefImpl.setTimerTimeExpression: " + me);
	            throw me;
    	}
    }

    /**
     * In contained mode the expression is read from the stored time spec on every call; any
     * failure is logged and rethrown as a ModelException with code 0 and the cause.
     */
    public String getTimerTimeExpression() throws ModelException {
        try {
        	if (!contained()) {
        		return _timerTimeExpression;
        	} else {
				/*
				 *   Read the timerExpression from the ProcessTimerDefinitionStruct
				 *   or from the ActivityTimerDefinitionStruct.
				 */
				if (ptds != null) {
				  setTimerTimeExpression(ptds);
				} else if (atds != null) {
				  setTimerTimeExpression(atds);
				}
				
        		return _timerTimeExpression;
        	}
        } catch (Exception e) {
        	ModelException me = new ModelException(0, e);
            Log.println(0, "TimerDefImpl.getTimerTimeExpression: " + me);
            throw me;
        }
    }

    /**
     * Appends the action at the end and links it back to this timer. Action types 1 to 6 are
     * accepted here, but the conversions accept a smaller set, so an accepted action can still
     * make a later toProcessTimerIdl or toActivityTimerIdl fail. The same action may be appended
     * more than once.
     */
    public TimerAction addTimerAction(TimerAction ta) throws ModelException {
        if (contained()) {
            ModelException modelEx = new ModelException(18632);
            modelEx.setParam(0, ta.getType());
            Log.println(0, "TimerDefImpl.addTimerAction: " + modelEx);
            throw modelEx;
        }
        if (ta == null) {
            Log.println(0, "TimerDefImpl.addTimerAction: Invalid TimerAction");
            throw new ModelException(19508);
        }
        int actionType = ta.getType();
        if (actionType == 1 ||
            actionType == 2 ||
            actionType == 3 ||
            actionType == 4 ||
            actionType == 5 ||
            actionType == 6)
        {
            // The cast requires the TimerActionImpl implementation; any other TimerAction throws
            // ClassCastException here, after it has already been added to the Vector.
            _timerActions.addElement(ta);
            ((TimerActionImpl)ta).setTimerDef(this);
        } else {
            ModelException modelEx = new ModelException(18601);
            modelEx.setParam(0, ta.getType());
            Log.println(0, "TimerDefImpl.addTimerAction: " + modelEx);
            throw modelEx;
        }
        return ta;
    }

    /**
     * In contained mode the Vector is rebuilt from the XML on each call, so every call returns new
     * action objects. The array's runtime type is TimerActionImpl[], so a held action of another
     * TimerAction class raises ArrayStoreException, which is wrapped in a ModelException.
     */
    public TimerAction[] getTimerActions() throws ModelException {
        TimerAction[] tas = null;
        try {
            if (contained()) {
                if (ptds != null) {
                    _timerActions = getTimerActions(ptds, this);
                } else if (atds != null) {
                    _timerActions = getTimerActions(atds, this);
                }
            }
            int count = _timerActions.size();
            tas = new TimerActionImpl[count];
            for (int i = 0; i < count; i++) {
               tas[i] = (TimerAction)_timerActions.elementAt(i);
            }
            return tas;
        } catch (Exception e) {
            ModelException modelEx = new ModelException(e);
            Log.println(0, "TimerDefImpl.getTimerActions: " + modelEx);
            throw modelEx;
        }
    }

    /**
     * Vector.removeElement drops only the first element equal to ta; if none matches, the method
     * throws 18605 with the action type.
     */
    public void removeTimerAction(TimerAction ta) throws ModelException {
        if (contained()) {
            ModelException modelEx = new ModelException(18632);
            modelEx.setParam(0, ta.getType());
            Log.println(0, "TimerDefImpl.removeTimerAction: " + modelEx);
            throw modelEx;
        }
        if (ta == null) {
            throw new ModelException(19508);
        }
        if (_timerActions.removeElement(ta)) {
            return;
        }
        ModelException modelEx = new ModelException(18605);
        modelEx.setParam(0, ta.getType());
        Log.println(0, "TimerDefImpl.removeTimerAction: " + modelEx);
        throw modelEx;
    }

    /**
     * Null checks run before the contained check. Only the count is compared with the held list,
     * and the given array then replaces the list in its own order. For example, passing 2 actions
     * while 3 are held fails with 18622.
     */
    public void reorderTimerActions(TimerAction[] tas) throws ModelException {
        if (tas == null) {
            throw new ModelException(19508);
        }
        for (int i=0; i<tas.length; i++) {
            if (tas[i] == null) {
                Log.println(0, "TimerDefImpl.reorderTimerActions: Invalid TimerAction at index " + i);
                throw new ModelException(19508);
            }
        }
        if (contained()) {
            ModelException modelEx = new ModelException(18632);
            modelEx.setParam(0, _timerActions.size());
            Log.println(0, "TimerDefImpl.reorderTimerActions: " + modelEx);
            throw modelEx;
        }
        int count = tas.length;
        int size = _timerActions.size();
        if (count != size) {
            ModelException modelEx = new ModelException(18622);
            modelEx.setParam(0, "ibpm18622.param.1");
            Log.println(0, "TimerDefImpl.reorderTimerActions: " + modelEx);
            throw modelEx;
        }
        // The list is cleared and refilled in the caller's order; this is the order the
        // conversions later use for the task specs.
        _timerActions.removeAllElements();
        for (int i=0; i<size; i++) {
            _timerActions.addElement(tas[i]);
        }
    }

    /**
     * Contained mode is decided only by whether a plan is attached, not by which struct is held.
     */
    private boolean contained() {
        if (_plan == null) {
            return false;
        }
        return true;
    }

    void timerActionModified(TimerActionImpl oldObj, TimerActionImpl newObj) throws ModelException {

    }
    
    /**
     * Returns null for null or empty timerData, and the
     * setTimerTime/setTimerType/setTimerTimeExpression helpers then keep their cached values. An
     * XML parse failure becomes 18625.
     */
    private TimerTimeSpec getTimerTimeSpec(ProcessTimerDefinitionStruct ptds) throws ModelException {
	  	TimerTimeSpec tts = null;
        try {
	       if (ptds.timerData != null && !ptds.timerData.equals("")) {
	            ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
	            
				tts = pt.getTimeSpec();
	        }
        } catch (PrivateDataException e) { 
            Log.println(0, "TimerDefImpl.setTimerTime: " + e);
            throw new ModelException(18625, e);
        }
        return tts;
    }
    
    /**
     * Activity counterpart of the process overload: same null/empty handling and the same 18625 on
     * a parse failure.
     */
    private TimerTimeSpec getTimerTimeSpec(ActivityTimerDefinitionStruct atds) throws ModelException {
	  	TimerTimeSpec tts = null;
        try {
	       if (atds.timerData != null && !atds.timerData.equals("")) {
	            ActivityTimer at = ActivityTimer.convertATFromXML(atds.timerData);
	            
				tts = at.getTimeSpec();
	        }
        } catch (PrivateDataException e) { 
            Log.println(0, "TimerDefImpl.setTimerTime: " + e);
            throw new ModelException(18625, e);
        }
        return tts;
    }
    
    /**
     * Only the interval is refreshed here; unlike the activity overload, the id and node id are
     * left untouched.
     */
    private void setTimerTime(ProcessTimerDefinitionStruct ptds) throws ModelException {
        TimerTimeSpec tts = this.getTimerTimeSpec(ptds);   
		if (tts != null) {
			this._udaName = tts.getTimeInterval();
		}
    }
   
	/**
	 * Copies the stored timer type into _timeType only when the struct holds timer data.
	 */
	private void setTimerType(ProcessTimerDefinitionStruct ptds) throws ModelException {
		TimerTimeSpec tts = this.getTimerTimeSpec(ptds);    
		if (tts != null) {     
			this._timeType = tts.getTimerType();
		}
    }
    
    private void setTimerType(ActivityTimerDefinitionStruct atds) throws ModelException {
		TimerTimeSpec tts = this.getTimerTimeSpec(atds);    
		if (tts != null) {     
			this._timeType = tts.getTimerType();
		}
    }
    
	/**
	 * Overwrites the cached expression with the stored one, which may itself be null if the spec
	 * holds none.
	 */
	private void setTimerTimeExpression(ProcessTimerDefinitionStruct ptds) throws ModelException {
		TimerTimeSpec tts = this.getTimerTimeSpec(ptds);    
		if (tts != null) {     
			this._timerTimeExpression = tts.getTimerTimeExpression();
		}
    }
    
	private void setTimerTimeExpression(ActivityTimerDefinitionStruct atds) throws ModelException {
		TimerTimeSpec tts = this.getTimerTimeSpec(atds);    
		if (tts != null) {     
			this._timerTimeExpression = tts.getTimerTimeExpression();
		}
    }
    
	/**
	 * Rebuilds one TimerActionImpl per stored task spec, in stored order, each linked to timerDef.
	 * Only script, Java action set, send-mail and complete specs are turned into actions; any
	 * other spec class, escalation included, is skipped without error. Any failure becomes 18625.
	 */
	public static Vector getTimerActions(ProcessTimerDefinitionStruct ptds, TimerDef timerDef) throws ModelException {
	    Vector timerActions = new Vector();
	    try {
	       // Unlike getTimerTimeSpec, there is no empty-string check before parsing, so the parser
	       // decides what happens for an empty or malformed timerData.
	       ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
	       TimerTaskSpec[] taskSpecs = pt.getTaskSpecs();

	        for (int i=0; i<taskSpecs.length; i++) {
	            if ( taskSpecs[i] instanceof ScriptTimerTaskSpec) {
	            	ScriptTimerTaskSpec stt = (ScriptTimerTaskSpec)taskSpecs[i];
	                TimerAction ta = new TimerActionImpl(2);
					((TimerActionImpl)ta).setTimerDef(timerDef);

	                // Fill it
	                ta.setScriptAction(stt.getScript());
	                
	                // add it
	                timerActions.addElement(ta);
	                
	            } else if ( taskSpecs[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
	                ExecuteJavaActionSetTimerTaskSpec spec = (ExecuteJavaActionSetTimerTaskSpec)taskSpecs[i];
	                TimerAction ta = new TimerActionImpl(5);
                    ((TimerActionImpl)ta).setTimerDef(timerDef);
	                
	                // Fill it
	                ta.setJavaActionSet(spec.getJavaActionSetField());
	                
	                // add it
	                timerActions.addElement(ta);
	                
	            } else if ( taskSpecs[i] instanceof SendMailTimerTaskSpec) {
	            	// All six mail fields are copied back one to one, matching what
	            	// toProcessTimerIdl writes for action type 1.
	            	SendMailTimerTaskSpec smt = (SendMailTimerTaskSpec)taskSpecs[i];
	                TimerAction ta = new TimerActionImpl(1);
	                ((TimerActionImpl)ta).setTimerDef(timerDef);
	                
	                // Fill it
	                ta.setSendMailActionFrom(smt.getMailFrom());
	                ta.setSendMailActionTo(smt.getMailTo());
	                ta.setSendMailActionSubject(smt.getMailSubject());
	                ta.setSendMailActionBody(smt.getMailBody());
	                ta.setSendMailActionCc(smt.getCCTo());
	                ta.setSendMailActionBcc(smt.getBCCTo());
	                
	                // add it
	                timerActions.addElement(ta);
	                
	            } else if ( taskSpecs[i] instanceof CompleteTimerTaskSpec) {
	            	CompleteTimerTaskSpec spec = (CompleteTimerTaskSpec)taskSpecs[i];
	                TimerAction ta = new TimerActionImpl(6);
	                ((TimerActionImpl)ta).setTimerDef(timerDef);
	                
	                // Fill it
	                ta.setTimerChoice(spec.getVotingChoiceField());
	                
	                // add it
	                timerActions.addElement(ta);
	                
	            }
	        }
	        return timerActions;
	    } catch (Exception e) {
	       Log.println(0, "TimerDefImpl.getTimerActions: " + e);
	       throw new ModelException(18625, e);
	    }
	}

    /**
     * Activity version: null timerData yields an empty Vector, while an empty string still goes to
     * the parser. Escalation specs become type 3 actions here. Failures are logged at level 2 and
     * rethrown as 18624.
     */
    public static Vector getTimerActions(ActivityTimerDefinitionStruct atds, TimerDef timerDef) throws ModelException {
        Vector timerActions = new Vector();
		Log.println(2, "TimerDefImpl.getTimerActions(): Started");
        try {
	       if (atds.timerData != null) {
	            ActivityTimer at = ActivityTimer.convertATFromXML(atds.timerData);

	            TimerTaskSpec[] taskSpecs = at.getTaskSpecs();

	            for (int i=0; i<taskSpecs.length; i++) {
	                if ( taskSpecs[i] instanceof ScriptTimerTaskSpec) {
	                    ScriptTimerTaskSpec stt = (ScriptTimerTaskSpec)taskSpecs[i];
	                    TimerAction ta = new TimerActionImpl(2);
	                    ((TimerActionImpl)ta).setTimerDef(timerDef);

	                    // Fill it
	                    ta.setScriptAction(stt.getScript());
	                    
	                    // add it
	                    timerActions.addElement(ta);
	                    
	                } else if ( taskSpecs[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
	                    ExecuteJavaActionSetTimerTaskSpec spec = (ExecuteJavaActionSetTimerTaskSpec)taskSpecs[i];
	                    TimerAction ta = new TimerActionImpl(5);
	                    ((TimerActionImpl)ta).setTimerDef(timerDef);
	                    
	                    // Fill it
	                    ta.setJavaActionSet(spec.getJavaActionSetField());
	                    
	                    // add it
	                    timerActions.addElement(ta);
	                    
	                } else if ( taskSpecs[i] instanceof SendMailTimerTaskSpec) {
	                    SendMailTimerTaskSpec smt = (SendMailTimerTaskSpec)taskSpecs[i];
	                    TimerAction ta = new TimerActionImpl(1);
	                    ((TimerActionImpl)ta).setTimerDef(timerDef);
	                    
	                    // Fill it
						ta.setSendMailActionFrom(smt.getMailFrom());
						ta.setSendMailActionTo(smt.getMailTo());
						ta.setSendMailActionSubject(smt.getMailSubject());
						ta.setSendMailActionBody(smt.getMailBody());
						ta.setSendMailActionCc(smt.getCCTo());
						ta.setSendMailActionBcc(smt.getBCCTo());
	                    
	                    // add it
	                    timerActions.addElement(ta);
	                    
	                } else if ( taskSpecs[i] instanceof EscalateTimerTaskSpec) {
	                    // The escalation name list is always copied, but the group list only when
	                    // it is non-empty, mirroring how toActivityTimerIdl writes it.
	                    EscalateTimerTaskSpec ett = (EscalateTimerTaskSpec)taskSpecs[i];
	                    TimerAction ta = new TimerActionImpl(3);
						((TimerActionImpl)ta).setTimerDef(timerDef);
	                    
	                    // Fill it
						ta.setEscalateActionNameList(ett.getNameList());
						String groupList = ett.getGroupList();
						if (groupList != null && groupList.length() > 0) {
							ta.setEscalateActionGroupList(groupList);
						}
	                     
	                    // add it                    
	                    timerActions.addElement(ta);
	                    
	                } else if ( taskSpecs[i] instanceof CompleteTimerTaskSpec) {
	                	CompleteTimerTaskSpec spec = (CompleteTimerTaskSpec)taskSpecs[i];
	                    TimerAction ta = new TimerActionImpl(6);
	                    ((TimerActionImpl)ta).setTimerDef(timerDef);
	                    
	                    // Fill it
	                    ta.setTimerChoice(spec.getVotingChoiceField());
	                    
	                    // add it
	                    timerActions.addElement(ta);
	                    
	                }
	            }
	       }
        } catch (Exception e) {
           // Unlike the process overload, this failure path logs at level 2 and uses code 18624.
           Log.println(2, "TimerDefImpl.getTimerActions: " + e);
           throw new ModelException(18624, e);
        }
		Log.println(2, "TimerDefImpl.getTimerActions(): Completed");
        return timerActions;
    }

    /**
     * Besides the interval, this resets _timerDefId and _nodeId from the struct, so calling
     * getTime on an activity-backed timer also refreshes its identity.
     */
    private void setTimerTime(ActivityTimerDefinitionStruct atds) throws ModelException {
        this._timerDefId = atds.timerDefinitionId;
        this._nodeId = atds.activityDefinitionId;
    	
        TimerTimeSpec tts = this.getTimerTimeSpec(atds);   
		if (tts != null) {
			this._udaName = tts.getTimeInterval();
		}
    }

    // Is this timer periodic or once.
    public boolean isPeriodic() throws ModelException {
        // Goes through getType, so a contained timer re-reads its type from the XML. Only types 2
        // and 3 count as periodic; 0, 1, 4 and the unset -1 all give false.
        int type = this.getType();
        if ((type == 3) || (type == 2)) {
            return true;
        }
        return false;
    }

}
