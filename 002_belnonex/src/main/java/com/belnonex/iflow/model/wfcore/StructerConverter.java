/*
 * Works out how an edited copy of a process instance differs from the original, and replays that
 * difference onto another process instance. The second constructor clones the edited instance and
 * definition from an incoming ProcessEditStruct. It then fills the added, deleted and modified
 * vectors for activities, arrows, timers, data items, custom fields and instance properties.
 * getProcessEditStuct applies those vectors to a target instance, translating definition ids
 * through the old-to-new id table and drawing fresh instance ids from the definition proxy.
 * getProcessEditStruct instead moves the original instance onto a new process definition, matching
 * activities, timers, arrows and dataset elements by label, name and type.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.dataobjects.ActivityInstanceStateValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class StructerConverter {

	/**
	 * Baseline for the diff in setChangedIds, and the instance cloned and migrated by
	 * getProcessEditStruct.
	 */
	private ProcessInstanceStruct _originalPis = null;
	/**
	 * Clone of the edited instance. Its activity instance ids are the ids carried by arrows and
	 * activate/deactivate requests, so modifyArrow and updateActDeactActivity look them up here to
	 * reach definition ids.
	 */
	private ProcessInstanceStruct _editedPis = null;
	private ProcessDefinitionStruct _procDefStruct = null;

	/**
	 * Activities present only in the edited copy, present only in the original, and definition ids
	 * the caller reported as modified. All three are filled once in setChangedIds.
	 */
	private Vector _addedActivity;
	private Vector _deletedActivity;
	private Vector _modifedActivityDefIds;

	private Vector _addedArrow;
	private Vector _deletedArrow;
	private Vector _modifiedArrowIds;

	private Vector _addedTimer;
	private Vector _deletedTimer;

	/**
	 * Data items whose name is new in the edited copy or whose value differs from the original's
	 * item of the same name.
	 */
	private Vector _addedOrmodifiedDataItem;
	private Vector _deletedDataItem;
	
	private Vector _addedOrmodifiedCustomField;
	private Vector _deletedCustomField;
	private Vector _actDeactStructures;
	/**
	 * Queued ProcessInstanceAVLElement entries from populatepiAvlList.
	 * updateProcessInstanceProperties writes them onto the target instance in queue order.
	 */
	private Vector _piAvlList;

	private boolean _dataSetModified = false;
	private boolean _processStructureModified = false;
	private Hashtable _attachments;
	/**
	 * Copied from the incoming timerIdMap. Keys are old ids and values are new ids, both as Long.
	 * getNewId reads it forward and getOldId reads it backward, and it is handed back unchanged as
	 * the result's timerIdMap.
	 */
	private Hashtable _oldNewIdMap;

	private int _ProcDefModificationState;
	
	private ProcessDefinitionProxy _pdProxy = null;
	private UserAgentProxy _userAgentProxy=null;

	/**
	 * Builds a converter whose diff vectors are all empty and whose _attachments stays null,
	 * unlike the other constructor, which creates an empty table.
	 */
	public StructerConverter() {
		Log.println(2, "StructerConverter(): Inside Constructor");
		
		 _originalPis = null;
		_editedPis = null;
		 _procDefStruct = null;
		_addedActivity = new Vector();
		_deletedActivity = new Vector();
		_modifedActivityDefIds = new Vector();
		_addedArrow = new Vector();
		_deletedArrow = new Vector();
		_modifiedArrowIds = new Vector();
		_addedTimer = new Vector();
		_deletedTimer = new Vector();
		_addedOrmodifiedDataItem = new Vector();
		_deletedDataItem = new Vector();
		_addedOrmodifiedCustomField = new Vector();
		_deletedCustomField = new Vector();
		_actDeactStructures = new Vector();
		_piAvlList = new Vector();
		_dataSetModified = false;
		_processStructureModified = false;
		_attachments = null;
		_oldNewIdMap = new Hashtable();
		_pdProxy = null;
		_userAgentProxy=null;
		
	}

	/**
	 * The edited instance and definition are cloned before setChangedIds reads them. When pes is
	 * null, no diff is computed and every vector stays empty. modifedArrow must hold Long arrow
	 * definition ids, because modifyArrow unboxes each element.
	 */
	public StructerConverter(ProcessEditStruct pes, ProcessInstanceStruct originalPis, ProcessDefinitionProxy procDefProxy, UserAgentProxy userAgentProxy, Vector modifedArrow)
			throws Exception {
		Log.println(2, "StructerConverter(): Inside Constructor");
		_addedActivity = new Vector();
		_deletedActivity = new Vector();
		_modifedActivityDefIds = new Vector();
		_addedArrow = new Vector();
		_deletedArrow = new Vector();
		_modifiedArrowIds = new Vector();
		_addedTimer = new Vector();
		_deletedTimer = new Vector();
		_addedOrmodifiedDataItem = new Vector();
		_deletedDataItem = new Vector();
		_addedOrmodifiedCustomField = new Vector();
		_deletedCustomField = new Vector();
		_actDeactStructures = new Vector();
		_piAvlList = new Vector();
		_attachments = new Hashtable();
		_oldNewIdMap = new Hashtable();
		_pdProxy = procDefProxy;
		_userAgentProxy=userAgentProxy;
		
		_originalPis = originalPis;
		if (pes != null) {
			_editedPis = pes.procInstStruct.cloneStruct();
			_procDefStruct = pes.procDefStruct.cloneStruct();
			setChangedIds(pes,modifedArrow);
		}
	}

	/**
	 * Applies the recorded diff to pis in place and returns it wrapped with the definition, flags,
	 * attachments and id map. Structural edits run only when the incoming edit struct flagged
	 * them. Data items, instance properties and custom fields are applied in every case.
	 */
	public ProcessEditStruct getProcessEditStuct(ProcessInstanceStruct pis) throws Exception {
		Log.println(2, "StructerConverter.getProcessEditStuct(): Started");
		ProcessEditStruct pes = new ProcessEditStruct();
		pes.procDefStruct = _procDefStruct;
		pes.ProcDefModificationState = _ProcDefModificationState;
		pes.modifiedActivityId = generateLongArray(_modifedActivityDefIds);
		pes.attachments = _attachments;
		pes.timerIdMap = _oldNewIdMap;
		pes.processStructureModified = _processStructureModified;
		pes.dataSetModified = _dataSetModified;

		if (_processStructureModified) {
			// Deletions run before additions, so the position searches in deleteActivities and
			// deleteArrows see only entries pis already held. The ids reported back are pis's own
			// instance ids, not the original's.
			Vector newDeletedActivityIds = new Vector();
			deleteActivities(pis, newDeletedActivityIds);
			pes.deletedActivityId = generateLongArray(newDeletedActivityIds);

			deleteArrows(pis);
			Vector newDeletedTimerInsIds = new Vector();
			deleteTimer(pis, newDeletedTimerInsIds);
			pes.deletedTimerInstId = generateLongArray(newDeletedTimerInsIds);

			addActivities(pis);
			addArrows(pis);

			ProcessInstanceStructHelper.updateDefinitionIds(pis, _pdProxy);

			// Runs after activities are added, because it resolves each modified arrow's endpoints
			// against the activities pis holds at that point.
			modifyArrow(pis);

			pes.procInstStruct = pis;

			updateActDeactActivity(pis, pes);
		}

		updateDataItems(pis);

		updateProcessInstanceProperties(pis);

		updateCustomFields(pis);

		pes.procInstStruct = pis;
		Log.println(2, "StructerConverter.getProcessEditStuct(): Completed");
		return pes;
	}

	/**
	 * Unboxes a Vector of Long into a long array of the same length. An empty vector gives an
	 * empty array, and any element that is not a Long throws ClassCastException.
	 */
	private long[] generateLongArray(Vector longVector) {
		long[] longArray = new long[longVector.size()];
		for (int i = 0; i < longVector.size(); i++) {
			longArray[i] = ((Long) longVector.get(i)).longValue();
		}
		return longArray;
	}

	/**
	 * Appends each added activity by copying pis.activities into an array one slot longer. The
	 * appended object is the same one held in _addedActivity, so it is mutated in place. Its
	 * definition id is mapped back through getOldId, for example map {100->200} turns 200 into
	 * 100, or into -1 when no entry has that value. It then gets a fresh instance id from the
	 * proxy.
	 */
	private void addActivities(ProcessInstanceStruct pis) throws Exception {
		//add activities
		for (int i = 0; i < _addedActivity.size(); i++) {
			ActivityInstanceStruct ais = (ActivityInstanceStruct) _addedActivity.get(i);
			int len = pis.activities.length;
			ActivityInstanceStruct[] actInstStruct = new ActivityInstanceStruct[len + 1];
			for (int j = 0; j < len; j++) {
				actInstStruct[j] = pis.activities[j];

			}
			actInstStruct[len] = ais;
			ais.setActivityDefinitionId(getOldId(ais.getActivityDefinitionId()));
			ais.setActivityInstanceId(_pdProxy.getUniqueId());;
			pis.activities = actInstStruct;
		}
	}

	/**
	 * Finds the activity to delete in pis by definition id, not instance id, because pis may be a
	 * different instance from the original. When several activities share the definition id, the
	 * last one wins. Precondition: a match must exist, otherwise pos stays -1 and the copy below
	 * throws.
	 */
	private void deleteActivities(ProcessInstanceStruct pis, Vector newDeletedActivityIds) throws Exception {
		//delete activities
		for (int i = 0; i < _deletedActivity.size(); i++) {
			ActivityInstanceStruct orAis = (ActivityInstanceStruct) _deletedActivity.get(i);
			long actDefId = orAis.getActivityDefinitionId();
			ActivityInstanceStruct ais = null;
			int pos = -1;
			for (int j = 0; j < pis.activities.length; j++) {
				if (actDefId == pis.activities[j].getActivityDefinitionId()) {
					ais = pis.activities[j];
					pos = j;
				}
			}
			// Rebuilds the array without index pos. For example, len 4 and pos 1 copies index 0
			// and then indexes 2 and 3 down into slots 1 and 2.
			int len = pis.activities.length;
			ActivityInstanceStruct[] actInstStruct = new ActivityInstanceStruct[len - 1];
			int k = 0;
			while (k < pos) {
				actInstStruct[k] = pis.activities[k];
				k++;
			}
			for (int k1 = pos + 1; k1 < len; k1++) {
				actInstStruct[k1 - 1] = pis.activities[k1];
			}
			pis.activities = actInstStruct;

			newDeletedActivityIds.addElement(new Long(ais.getActivityInstanceId()));
		}
	}

	/**
	 * Same growth pattern as addActivities. The arrow's definition id is mapped back through
	 * getOldId, and the arrow receives a fresh instance id from the proxy.
	 */
	private void addArrows(ProcessInstanceStruct pis) throws Exception {
		for (int i = 0; i < _addedArrow.size(); i++) {
			ArrowInstanceStruct arrw = (ArrowInstanceStruct) _addedArrow.get(i);
			int len = pis.arrows.length;
			ArrowInstanceStruct[] arrowInstStruct = new ArrowInstanceStruct[len + 1];
			for (int j = 0; j < len; j++) {
				arrowInstStruct[j] = pis.arrows[j];
			}
			arrowInstStruct[len] = arrw;
			arrw.setArrowDefinitionId(getOldId(arrw.getArrowDefinitionId()));
			arrw.setArrowInstanceId(_pdProxy.getUniqueId());
			pis.arrows = arrowInstStruct;
		}
	}

	/**
	 * Removes the last arrow in pis whose definition id matches the deleted arrow's, shifting
	 * later arrows down by one. A matching arrow must exist, for the same reason as in
	 * deleteActivities.
	 */
	private void deleteArrows(ProcessInstanceStruct pis) throws Exception {
		for (int i = 0; i < _deletedArrow.size(); i++) {
			ArrowInstanceStruct orgArwInst = (ArrowInstanceStruct) _deletedArrow.get(i);
			long arwDefId = orgArwInst.getArrowDefinitionId();
			int pos = -1;
			for (int j = 0; j < pis.arrows.length; j++) {
				if (arwDefId == pis.arrows[j].getArrowDefinitionId()) {
					pos = j;
				}
			}
			int len = pis.arrows.length;
			ArrowInstanceStruct[] arwInstStruct = new ArrowInstanceStruct[len - 1];
			for (int k = 0; k < pos; k++) {
				arwInstStruct[k] = pis.arrows[k];
			}

			for (int k = pos + 1; k < len; k++) {
				arwInstStruct[k - 1] = pis.arrows[k];
			}
			pis.arrows = arwInstStruct;
		}
	}

	/**
	 * For each modified arrow, _modifiedArrowIds supplies the definition id used in pis, and
	 * getNewId gives the id used in the edited copy. The edited arrow's endpoints are edited-copy
	 * instance ids. They are turned into definition ids via _editedPis and then into pis's
	 * activity instances with those definition ids. Only the label and the two endpoints are
	 * copied onto pis's arrow.
	 */
	private void modifyArrow(ProcessInstanceStruct pis) throws Exception {
		for (int i = 0; i < _modifiedArrowIds.size(); i++) {
			long oldId = ((Long)_modifiedArrowIds.get(i)).longValue();
			long newId =getNewId(oldId);
			ArrowInstanceStruct arrw = null;

			for (int j = 0; j < pis.arrows.length; j++) {
				if (oldId == pis.arrows[j].getArrowDefinitionId()) {
					arrw = pis.arrows[j];
					break;
				}
			}
			ArrowInstanceStruct nArrw = null;
			for (int j = 0; j < _editedPis.arrows.length; j++) {
				if (newId == _editedPis.arrows[j].getArrowDefinitionId()) {
					nArrw = _editedPis.arrows[j];
					break;
				}
			}
			// getActivtyDefinitionId yields -1 for an unknown instance id, and getActivitInstance
			// then yields null.
			long srcActDefinitionId = getActivtyDefinitionId(nArrw.getSrcActivityInstanceId(),_editedPis);
			long tarActDefinitionId = getActivtyDefinitionId(nArrw.getTargetActivityInstanceId(),_editedPis);
			ActivityInstanceStruct srcAis = getActivitInstance(srcActDefinitionId,pis);
			ActivityInstanceStruct tarAis = getActivitInstance(tarActDefinitionId,pis);
			arrw.setLabel(nArrw.getLabel());
			arrw.setSrcActivityInstanceId(srcAis.getActivityInstanceId());
			arrw.setTargetActivityInstanceId(tarAis.getActivityInstanceId());
		}
	}

	/**
	 * Does not change pis.timers. It only collects the instance id of the first timer in pis whose
	 * definition id matches each deleted timer, and the caller reports these as
	 * deletedTimerInstId.
	 */
	private void deleteTimer(ProcessInstanceStruct pis, Vector newDeletedTimerInsIds) {
		for (int i = 0; i < _deletedTimer.size(); i++) {
			long timerDefId = ((TimerInstanceStruct) _deletedTimer.get(i)).getTimerDefinitionId();
			for (int j = 0; j < pis.timers.length; j++) {
				if (timerDefId == pis.timers[j].getTimerDefinitionId()) {
					newDeletedTimerInsIds.add(new Long(pis.timers[j].getTimerInstanceId()));
					break;
				}
			}
		}
	}

	/**
	 * Returns the first activity with the given definition id, or null when none matches or the
	 * array is null or empty.
	 */
	private ActivityInstanceStruct getActivitInstance(long actDefId, ProcessInstanceStruct pis) {
		if (pis.activities != null && pis.activities.length > 0) {
			for (int i = 0; i < pis.activities.length; i++) {
				if (actDefId == pis.activities[i].getActivityDefinitionId())
					return pis.activities[i];
			}
		}
		return null;
	}
	
	/**
	 * Looks an activity up by instance id and returns its definition id, or -1 when absent.
	 * rpis.activities must be non-null.
	 */
	private long getActivtyDefinitionId(long aid, ProcessInstanceStruct rpis){
		for(int i=0;i<rpis.activities.length;i++){
			if(aid==rpis.activities[i].getActivityInstanceId()){
				return rpis.activities[i].getActivityDefinitionId();
			}
		}
		return -1;
	}

	/**
	 * For activities, arrows and timers alike, every edited entry starts out as added. Each
	 * original entry whose instance id also appears in the edited copy takes that edited entry out
	 * of the added list, and unmatched originals become deleted. Example: original ids {1,2} and
	 * edited ids {2,3} give added {3} and deleted {1}.
	 */
	private void setChangedIds(ProcessEditStruct pes, Vector modifiedArrow) throws Exception {

		if (_editedPis.activities != null && _editedPis.activities.length > 0) {
			for (int k = 0; k < _editedPis.activities.length; k++) {
				_addedActivity.add(_editedPis.activities[k]);
			}
		}
		if (_originalPis.activities != null && _originalPis.activities.length > 0) {
			for (int i = 0; i < _originalPis.activities.length; i++) {
				boolean found = false;
				if (_editedPis.activities != null && _editedPis.activities.length > 0) {
					for (int j = 0; j < _editedPis.activities.length; j++) {
						if (_originalPis.activities[i].getActivityInstanceId() == _editedPis.activities[j].getActivityInstanceId()) {
							found = true;
							_addedActivity.remove(_editedPis.activities[j]);
							break;
						}
					}
				}
				if (!found)
					_deletedActivity.add(_originalPis.activities[i]);
			}
		}

		if (_editedPis.arrows != null && _editedPis.arrows.length > 0) {
			for (int k = 0; k < _editedPis.arrows.length; k++) {
				_addedArrow.add(_editedPis.arrows[k]);
			}
		}
		if (_originalPis.arrows != null && _originalPis.arrows.length > 0) {
			for (int i = 0; i < _originalPis.arrows.length; i++) {
				boolean found = false;
				if (_editedPis.arrows != null && _editedPis.arrows.length > 0) {
					for (int j = 0; j < _editedPis.arrows.length; j++) {
						if (_originalPis.arrows[i].getArrowInstanceId() == _editedPis.arrows[j].getArrowInstanceId()) {
							found = true;
							_addedArrow.remove(_editedPis.arrows[j]);
							break;
						}
					}
				}
				if (!found)
					_deletedArrow.add(_originalPis.arrows[i]);
			}
		}

		if (_editedPis.timers != null && _editedPis.timers.length > 0) {
			for (int k = 0; k < _editedPis.timers.length; k++) {
				_addedTimer.add(_editedPis.timers[k]);
			}
		}
		if (_originalPis.timers != null && _originalPis.timers.length > 0) {
			for (int i = 0; i < _originalPis.timers.length; i++) {
				boolean found = false;
				if (_editedPis.timers != null && _editedPis.timers.length > 0) {
					for (int j = 0; j < _editedPis.timers.length; j++) {
						if (_originalPis.timers[i].getTimerInstanceId() == _editedPis.timers[j].getTimerInstanceId()) {
							found = true;
							_addedTimer.remove(_editedPis.timers[j]);
							break;
						}
					}
				}
				if (!found)
					_deletedTimer.add(_originalPis.timers[i]);
			}
		}
		// data items
		try {

			NameValueStruct[] originalNvs = null;
			NameValueStruct[] editedNvs = null;

			// A side is read only when its dataSet value is non-null. The items then come from
			// nameValueSet when enableNameValueSet is set, using an empty set if that field is
			// null, and otherwise they are decoded from the dataSet.
			if (_originalPis.dataSet.getValue() != null) {
				NameValueSet originalDataItem = null;
				if (_originalPis.enableNameValueSet) {
					if (_originalPis.nameValueSet != null) {
						originalDataItem = _originalPis.nameValueSet;
					} else {
						originalDataItem = new NameValueSet();
					}
				} else {
					originalDataItem = _originalPis.dataSet.getNameValueSet();
				}
				originalNvs = originalDataItem.getAll();
			}
			if (_editedPis.dataSet.getValue() != null) {
				NameValueSet editedDataItem = null;
				if (_editedPis.enableNameValueSet) {
					if (_editedPis.nameValueSet != null) {
						editedDataItem = _editedPis.nameValueSet;
					} else {
						editedDataItem = new NameValueSet();
					}
				} else {
					editedDataItem = _editedPis.dataSet.getNameValueSet();
				}
				editedNvs = editedDataItem.getAll();
			}

			// Every edited item starts as added or modified. An original item with the same name
			// and an equal value removes it again. Example: original {a=1,b=2} and edited
			// {a=1,c=3} give added {c} and deleted {b}.
			if (editedNvs != null && editedNvs.length > 0) {
				for (int j = 0; j < editedNvs.length; j++) {
					_addedOrmodifiedDataItem.add(editedNvs[j]);
				}
			}

			if (originalNvs != null && originalNvs.length > 0) {
				for (int i = 0; i < originalNvs.length; i++) {
					// Deletions are recorded only when the edited side has at least one item, so
					// an edited copy with no data items deletes nothing.
					if (editedNvs != null && editedNvs.length > 0) {
						boolean found = false;
						if (editedNvs != null && editedNvs.length > 0) {
							for (int j = 0; j < editedNvs.length; j++) {
								if (originalNvs[i].name.equals(editedNvs[j].name)) {
									found = true;
									if (originalNvs[i].equals(editedNvs[j])) {
										_addedOrmodifiedDataItem.remove(editedNvs[j]);
									}
									break;
								}
							}
						}
						if (!found)
							_deletedDataItem.add(originalNvs[i]);

					}
					
				}
			}
			
		} catch (Exception e) {
			throw e;
		}
		// custom fields; failures are ignored
		try {
			NameValueStruct[] originalCNvs = _originalPis.customFields;
			NameValueStruct[] editedCNvs = _editedPis.customFields;

			if (editedCNvs != null && editedCNvs.length > 0) {
				for (int j = 0; j < editedCNvs.length; j++) {
					_addedOrmodifiedCustomField.add(editedCNvs[j]);
				}
			}

			if (originalCNvs != null && originalCNvs.length > 0) {
				for (int i = 0; i < originalCNvs.length; i++) {
					// As with data items, a custom field is recorded as deleted only when the
					// edited copy has at least one custom field.
					if (editedCNvs != null && editedCNvs.length > 0) {
						boolean found = false;
						if (editedCNvs != null && editedCNvs.length > 0) {
							for (int j = 0; j < editedCNvs.length; j++) {
								if (originalCNvs[i].name.equals(editedCNvs[j].name)) {
									found = true;
									if (originalCNvs[i].equals(editedCNvs[j])) {
										_addedOrmodifiedCustomField.remove(editedCNvs[j]);
									}
									break;
								}
							}
						}
						if (!found)
							_deletedCustomField.add(originalCNvs[i]);

					}
					
				}
			}
			
		} catch (Exception e) {

		}
		// Caller-supplied modified activity ids are boxed so generateLongArray can return them
		// unchanged.
		if (pes.modifiedActivityId != null && pes.modifiedActivityId.length > 0) {
			for (int i = 0; i < pes.modifiedActivityId.length; i++)
				_modifedActivityDefIds.add(new Long(pes.modifiedActivityId[i]));
		}
		// The caller's vector is shared, not copied. It must be non-null if structural edits are
		// later applied, because modifyArrow reads its size.
		_modifiedArrowIds = modifiedArrow;

		// These flags only ever switch from their false default to true.
		if (pes.dataSetModified) {
			_dataSetModified = true;
		}

		if (pes.processStructureModified) {
			_processStructureModified = true;
		}

		// Copies entries into the tables made by the constructor. A null source leaves them empty,
		// and a duplicate key keeps the last value put.
		convertHashtable(pes.attachments, _attachments);
		convertHashtable(pes.timerIdMap, _oldNewIdMap);

		_ProcDefModificationState = pes.ProcDefModificationState;

		// Queued here and replayed against the target instance by updateActDeactActivity.
		if (pes.actDeactState != null && pes.actDeactState.length > 0) {
			for (int i = 0; i < pes.actDeactState.length; i++)
				_actDeactStructures.add(pes.actDeactState[i]);
		}

		// If the comparison throws, for example because the original label is null, the edited
		// value is recorded anyway, so a missing original always counts as a change.
		try {
			if (!_originalPis.label.equals(_editedPis.label)) {
				populatepiAvlList(ProcessInstanceFieldsEnum.PifLabel, _editedPis.label, 1);
			}
		} catch (Exception e) {
			populatepiAvlList(ProcessInstanceFieldsEnum.PifLabel, _editedPis.label, 1);
		}

		try {
			if (!_originalPis.title.equals(_editedPis.title)) {
				populatepiAvlList(ProcessInstanceFieldsEnum.PifTitle, _editedPis.title, 1);
			}
		} catch (Exception e) {
			populatepiAvlList(ProcessInstanceFieldsEnum.PifTitle, _editedPis.title, 1);
		}
		try {
			if (!_originalPis.description.equals(_editedPis.description)) {
				populatepiAvlList(ProcessInstanceFieldsEnum.PifDescription, _editedPis.description, 1);
			}
		} catch (Exception e) {
			populatepiAvlList(ProcessInstanceFieldsEnum.PifDescription, _editedPis.description, 1);
		}
		// Priority is queued as its decimal string with type 2, and
		// updateProcessInstanceProperties parses it back with Integer.parseInt.
		try {
			if (_originalPis.priority != _editedPis.priority) {
				populatepiAvlList(ProcessInstanceFieldsEnum.PifPriority, String.valueOf(_editedPis.priority), 2);
			}
		} catch (Exception e) {
			populatepiAvlList(ProcessInstanceFieldsEnum.PifPriority, String.valueOf(_editedPis.priority), 2);
		}
		try {
			// This compares string contents, so an equal but distinct string is not recorded as a
			// change.
			if (!isStringEqual(_originalPis.parentProcessURI, _editedPis.parentProcessURI)) {
				populatepiAvlList(ProcessInstanceFieldsEnum.PifParentProcessURI, _editedPis.parentProcessURI, 1);
			}
		} catch (Exception e) {
			populatepiAvlList(ProcessInstanceFieldsEnum.PifParentProcessURI, _editedPis.parentProcessURI, 1);
		}

	}

	/**
	 * Wraps the value and type in a ValueElement keyed by the field enum. Duplicates are not
	 * merged, so a later entry for the same field overrides an earlier one when applied.
	 */
	private void populatepiAvlList(ProcessInstanceFieldsEnum fenum, String value, int type) {
		ValueElement ve = new ValueElement();
		ve.value = value;
		ve.type = type;
		ProcessInstanceAVLElement avl = new ProcessInstanceAVLElement(fenum, ve);
		_piAvlList.add(avl);
	}
	/**
	 * Reverse lookup: scans the map for an entry whose value equals newId and returns its key.
	 * With {100->200}, getOldId(200) is 100. Without a match it returns -1, and with several
	 * matches the first in Hashtable enumeration order wins.
	 */
	private long getOldId(long newId){
		long oldId = -1;
		Enumeration sElements = _oldNewIdMap.keys();
		if(sElements!=null){
			while(sElements.hasMoreElements()){
				Long key = (Long)sElements.nextElement(); 
				long nid= ((Long)_oldNewIdMap.get(key)).longValue();
				if(newId==nid){
					oldId=key.longValue();
					break;
				}
			
			}
		}
		return oldId;
	}
	/**
	 * Returns the value stored under oldId, or -1 when there is no such key. With {100->200},
	 * getNewId(100) is 200.
	 */
	private long getNewId(long oldId){
		long newId= -1;
		Enumeration sElements = _oldNewIdMap.keys();
		if(sElements!=null){
			while(sElements.hasMoreElements()){
				Long oKey = (Long)sElements.nextElement();
				long key= oKey.longValue();
				if(oldId==key){
					newId=((Long)_oldNewIdMap.get(oKey)).longValue();;
					break;
				}		
			}
		}
		return newId;
	}
	/**
	 * Shallow copy of every key and value into newTable, overwriting existing keys. A null
	 * oldTable is a no-op.
	 */
	private void convertHashtable(Hashtable oldTable, Hashtable newTable) {
		if (oldTable != null) {
			Enumeration sElements = oldTable.keys();
			if (sElements != null) {
				while (sElements.hasMoreElements()) {
					Object key = sElements.nextElement();
					Object elem = oldTable.get(key);
					newTable.put(key, elem);
				}
			}
		}
	}

	/**
	 * Checks that the activity instance exists in pis (error 10015), is not in state 3 or 4
	 * (10052), and that its definition's type is not 4 (10051). It then appends an
	 * "__EditActivate" entry to pes.actDeactState. Any exception, these included, is rethrown
	 * wrapped as error 10055.
	 */
	private void activateActivityInstance(long activityInstanceId, ProcessInstanceStruct pis, ProcessEditStruct pes) throws Exception {
		try {
			boolean actFound = false;
			int len = pis.activities.length;
			ActivityInstanceStruct ais = null;

			for (int i = 0; i < len; i++) {
				if (activityInstanceId == pis.activities[i].getActivityInstanceId()) {
					ais = pis.activities[i];
					actFound = true;
					break;
				}
			}

			if (!actFound) {
				ServerOperationFailed sof = new ServerOperationFailed(10015);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
				throw sof;
			}

			if (ais.getState() == 3 || ais.getState() == 4) {
				ServerOperationFailed sof = new ServerOperationFailed(10052);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
				throw sof;
			}

			ActivityDefinitionStruct ads = null;

			// The proxy lookup uses pis's definition id, so the definition must be known to
			// _pdProxy.
			ads = _pdProxy.getActivityDefinition(ais.getActivityDefinitionId());
			if (ads.activityTypeId == 4L) {
				ServerOperationFailed sof = new ServerOperationFailed(10051);
				Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + sof);
				throw sof;
			}

			int actlen = 0;
			if (pes.actDeactState != null) {
				actlen = pes.actDeactState.length;
			}
			// Existing entries are copied into new objects and the array grows by one, so earlier
			// requests are kept in order.
			ActDeactStateStruct[] actState = new ActDeactStateStruct[actlen + 1];

			// i is declared outside the loop so that after it ends it equals actlen, the free last
			// slot.
			int i;
			for (i = 0; i < actlen; i++) {
				actState[i] = new ActDeactStateStruct();
				actState[i].actInstId = pes.actDeactState[i].actInstId;
				actState[i].state = pes.actDeactState[i].state;
				actState[i].eventType= pes.actDeactState[i].eventType;
			}
			actState[i] = new ActDeactStateStruct();
			actState[i].actInstId = activityInstanceId;
			actState[i].state = HistoryEventCodeValues.getFromInt(1).value();
			actState[i].eventType="__EditActivate";
			pes.actDeactState = actState;

		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10055, ex);
			Log.println(0, "ProcessInstanceProxy.activateActivityInstance: " + ex);
			throw sof;
		}
	}

	/**
	 * Mirror of activateActivityInstance with different rules. The appended "__EditDeActivate"
	 * entry sets only the instance id and event type, and leaves state at its default. Failures
	 * are wrapped as error 10056 with the process and activity instance ids as parameters.
	 */
	private void deactivateActivityInstance(long activityInstanceId, ProcessInstanceStruct pis, ProcessEditStruct pes) throws Exception {
		try {
			boolean actFound = false;
			int len = pis.activities.length;
			ActivityInstanceStruct ais = null;
			for (int i = 0; i < len; i++) {
				if (activityInstanceId == pis.activities[i].getActivityInstanceId()) {
					ais = pis.activities[i];
					actFound = true;
					break;
				}
			}

			if (!actFound) {
				ServerOperationFailed sof = new ServerOperationFailed(10015);
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}

			if (ais.getState() == 0) {
				ServerOperationFailed sof = new ServerOperationFailed(10053);
				sof.setParam(0, ActivityInstanceStateValues.getFromInt(ais.getState()).getPropertyKey());
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}
			// Only states 3 and 4 pass. Every other state, 0 included, raises 10053 with the
			// state's property key as its parameter.
			if (!(ais.getState() == 3 || ais.getState() == 4)) {
				ServerOperationFailed sof = new ServerOperationFailed(10053);
				sof.setParam(0, ActivityInstanceStateValues.getFromInt(ais.getState()).getPropertyKey());
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}

			ActivityDefinitionStruct ads = null;
			ads = _pdProxy.getActivityDefinition(ais.getActivityDefinitionId());
			// The definition's type must be one of 2, 10, 7 or 8, otherwise error 10054 is raised.
			if (!(ads.activityTypeId == 2L
					|| ads.activityTypeId == 10L
					|| ads.activityTypeId == 7L
					|| ads.activityTypeId == 8L)) {

				ServerOperationFailed sof = new ServerOperationFailed(10054);
				Log.println(0, "ProcessInstanceProxy.deactivateActivityInstance: " + sof);
				throw sof;
			}
			int actlen = 0;
			if (pes.actDeactState != null) {
				actlen = pes.actDeactState.length;
			}
			ActDeactStateStruct[] actState = new ActDeactStateStruct[actlen + 1];
			int i;
			for (i = 0; i < actlen; i++) {
				
				actState[i] = new ActDeactStateStruct();
				actState[i].actInstId = pes.actDeactState[i].actInstId;
				actState[i].state = pes.actDeactState[i].state;
				actState[i].eventType= pes.actDeactState[i].eventType;
			}
			actState[i] = new ActDeactStateStruct();
			actState[i].actInstId = activityInstanceId;
			actState[i].eventType="__EditDeActivate";
			pes.actDeactState = actState;
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10056, ex);
			sof.setParam(0, pis.processInstanceId);
			sof.setParam(1, activityInstanceId);
			Log.println(0, "StructerConverter.deactivateActivityInstance: " + ex);
			throw sof;
		}
	}
	/**
	 * Data-item changes are applied to pis's name-value set. Deletions run first and then each
	 * added or modified item is written with modify. A name is never in both lists, because
	 * deletion needs the name to be absent from the edited copy.
	 */
	private void updateDataItems(ProcessInstanceStruct pis)throws Exception{
		NameValueSet nvset=null;
		if(pis.enableNameValueSet){
			if(pis.nameValueSet!=null){
				nvset=pis.nameValueSet;
			}else{
				nvset =  new NameValueSet();
			}
		}
		else{
			nvset =pis.dataSet.getNameValueSet();
		}
		
		for(int i=0; i<_deletedDataItem.size();i++){
			NameValueStruct nvst = (NameValueStruct)_deletedDataItem.get(i);
			nvset.delete(nvst.name);
		}
		
		for(int i=0; i<_addedOrmodifiedDataItem.size();i++){
			NameValueStruct nvst = (NameValueStruct)_addedOrmodifiedDataItem.get(i);
			nvset.modify(nvst.name,nvst.ve.value,nvst.ve.type);
		}
		// In name-value-set mode the set is changed in place and not serialized. When
		// pis.nameValueSet is null there, the changes land in a fresh set that is not stored on
		// pis.
		if(!pis.enableNameValueSet){ 
		pis.dataSet.setValue(_userAgentProxy.convertToByteArrayOrXML(nvset));
		}
	}
	/**
	 * Rebuilds custom fields through a Hashtable keyed by name. Deleted names are removed, and
	 * added or modified fields replace any field of the same name. The resulting order follows
	 * Hashtable enumeration, not the original array, and duplicate names in pis collapse to the
	 * last one.
	 */
	private void updateCustomFields(ProcessInstanceStruct pis)throws Exception{
		Hashtable tmpCustomFieldList = new Hashtable();
		if (pis.customFields != null && pis.customFields.length > 0) {
			for (int i = 0; i < pis.customFields.length; i++) {
				tmpCustomFieldList.put(pis.customFields[i].name, pis.customFields[i]);
			}
		}
		for(int i=0; i<_deletedCustomField.size();i++){
			NameValueStruct nvst = (NameValueStruct)_deletedCustomField.get(i);
			tmpCustomFieldList.remove(nvst.name);
		}
		for(int i=0; i<_addedOrmodifiedCustomField.size();i++){
			NameValueStruct nvst = (NameValueStruct)_addedOrmodifiedCustomField.get(i);
			tmpCustomFieldList.put(nvst.name, nvst);
		}
		NameValueStruct[] cf = new NameValueStruct[tmpCustomFieldList.size()];
		Enumeration sElements = tmpCustomFieldList.keys();
		if (sElements != null) {
			int i=0;
			while (sElements.hasMoreElements()) {
				cf[i++] =(NameValueStruct)tmpCustomFieldList.get(sElements.nextElement());
			}
		}
		pis.customFields = cf;
		
	}
  
	/**
	 * Each queued request names an instance of the edited copy. It is translated to a definition
	 * id through _editedPis and then to pis's instance with that definition id before being
	 * validated and appended to pes. Event types other than the two shown are skipped.
	 */
	private void updateActDeactActivity(ProcessInstanceStruct pis,ProcessEditStruct pes) throws Exception {
		for (int i = 0; i < _actDeactStructures.size(); i++) {
			ActDeactStateStruct ads = (ActDeactStateStruct) _actDeactStructures.get(i);
			if (ads.eventType.equals("__EditActivate")) {
				long acDefId=getActivtyDefinitionId(ads.actInstId,_editedPis);
				ActivityInstanceStruct ais = getActivitInstance(acDefId, pis);
				activateActivityInstance(ais.getActivityInstanceId(), pis, pes);
			}else if (ads.eventType.equals("__EditDeActivate")) {
				long acDefId=getActivtyDefinitionId(ads.actInstId,_editedPis);
				ActivityInstanceStruct ais = getActivitInstance(acDefId, pis);
				deactivateActivityInstance(ais.getActivityInstanceId(), pis, pes);
			}
		}
	}

	/**
	 * Field ids are matched by their value(): 8 sets description, 6 label, 10 parentProcessURI, 4
	 * priority and 7 title. Any other value is ignored. A priority string that fails to parse, or
	 * any other failure, is rethrown as error 10072 with the process instance id.
	 */
	private synchronized void updateProcessInstanceProperties(ProcessInstanceStruct pis) throws Exception {
		ProcessInstanceAVLElement[] avl = new ProcessInstanceAVLElement[_piAvlList.size()];
		_piAvlList.copyInto(avl);

		try {
			int len = avl.length;
			for (int i = 0; i < len; i++) {
				switch (avl[i].fieldId.value()) {
					case 8 :
						{
							pis.description = avl[i].ve.value;
							break;
						}
					case 6 :
						{
							pis.label = avl[i].ve.value;
							break;
						}
					case 10 :
						{
							pis.parentProcessURI = avl[i].ve.value;
							break;
						}
					case 4 :
						{
							pis.priority = Integer.parseInt(avl[i].ve.value);
							break;
						}

					case 7 :
						{
							pis.title = avl[i].ve.value;
							break;
						}

					default :
						break;
				}
			}

			// Owners are copied when they differ from the original's, and also when the comparison
			// throws.
			try {
				if (!_editedPis.owners.equals(_originalPis.owners)) {
					pis.owners = _editedPis.owners;
				}
			} catch (Exception e) {
				pis.owners = _editedPis.owners;
			}
		} catch (Exception ex) {
			ServerOperationFailed sof = new ServerOperationFailed(10072, ex);
			sof.setParam(0, pis.processInstanceId);
			Log.println(0, "ProcessInstanceProxy.modifyProcessInstanceProperties: " + ex);
			throw sof;
		}
	}
	/**
	 * Moves a clone of the original instance onto newPds. Timers, activities, arrows, dataset
	 * elements and custom fields are matched against oldPds by label, name and type. The result
	 * reports deleted activity and timer instance ids and modified activity ids, and is always
	 * flagged as structurally and dataset modified.
	 */
	public ProcessEditStruct getProcessEditStruct(ProcessDefinitionStruct newPds,ProcessDefinitionStruct oldPds) throws Exception {
		Log.println(2, "StructureConverter.getProcessEditStruct(): Started");
		Map actToParActDefMap = new HashMap();
		Map parActDefToActInstMap = new HashMap();
		ProcessInstanceStruct pis = _originalPis.cloneStruct();
		pis.processDefinitionId = newPds.processDefinitionId;
		
		ProcessEditStruct pes = new ProcessEditStruct();
		
		ProcessTimerDefinitionStruct[] newTds = newPds.timerDefinitions;
		ProcessTimerDefinitionStruct[] oldTds = oldPds.timerDefinitions;
		Hashtable timerIdMap = new Hashtable();
		// Process timers are paired by label, taking the first old timer with the same label. The
		// map goes from old definition id to new, for example an old timer 5 labelled "T" and a
		// new timer 50 labelled "T" give {5->50}.
		if (newTds != null && oldTds != null) {
			for (int i = 0; i < newTds.length; i++) {
				ProcessTimerDefinitionStruct newTimerDef = newTds[i];
				for (int j = 0; j < oldTds.length; j++) {
					ProcessTimerDefinitionStruct oldTimerDef = oldTds[j];
					if (newTimerDef.label.equals(oldTimerDef.label)) {
						timerIdMap.put(new Long(oldTimerDef.timerDefinitionId), new Long(newTimerDef.timerDefinitionId)); 
						break;
					}
				}
			}
		}
		Vector modifiedTiList = new Vector();
		Vector removedTiList = new Vector();
		TimerInstanceStruct[] tis = pis.timers;
		// Mapped timer instances take the new definition id. Unmapped ones are kept in the array
		// but reported as deleted. With timers T1 (definition 5) and T2 (definition 6) and map
		// {5->50}, T1 becomes definition 50, the order is T1 then T2, and T2's instance id is
		// reported deleted. If nothing maps, the array is left untouched.
		if (tis != null) {
			for (int i = 0; i < tis.length; i++) {
				Long newTid = (Long) timerIdMap.get(new Long(tis[i].getTimerDefinitionId()));
				if (newTid != null) {
					tis[i].setTimerDefinitionId(newTid.longValue());
					modifiedTiList.add(tis[i]);
				} else {
					removedTiList.add(tis[i]);
				}
			}
			if (modifiedTiList.size() > 0) {
				Vector allTiList = new Vector(modifiedTiList);
				allTiList.addAll(removedTiList);
				TimerInstanceStruct[] ftis = new TimerInstanceStruct[allTiList.size()];
				allTiList.copyInto(ftis);
				pis.timers = ftis;
			}
		}
		Vector removedAisList = new Vector();
		Vector modifiedAisList = new Vector();
		Vector finalAisList = new Vector();
		ActivityDefinitionStruct[] ads = newPds.activityDefinitions;
		ActivityInstanceStruct[] ais = pis.activities;
		ActivityDefinitionStruct[] oldAds =oldPds.activityDefinitions;

		// create ActDefIdToTimerDefinition map 
		Map actDefIdToTimerDefinition = new HashMap();
		for (int i = 0; i < oldAds.length; i++) {
			actDefIdToTimerDefinition.put(new Long(oldAds[i].activityDefinitionId), oldAds[i].timerDefinitions);
		}

		// Every existing activity starts out as removed. A match takes it off this list.
		for (int k = 0; k < ais.length; k++) {
			removedAisList.add(ais[k]);
		}
		// A new definition matches the first instance that meets all of these: neither side is
		// shadowed by a lower-id sibling of the same label, type and parent, the labels and types
		// are equal, and the parents carry equal labels. Definitions that match nothing get a new
		// instance.
		for (int i = 0; i < ads.length; i++) {
			ActivityDefinitionStruct actDef = ads[i];
			boolean found = false;
			//checkForSameLabelName
			if (!sameNameActDefExist(actDef,newPds)) {
				for (int j = 0; j < ais.length; j++) {
					ActivityInstanceStruct actInst = ais[j];
					//checkForSameLabelName
					if (!sameNameActInstExist(actInst,pis)) {
						//check:SameName
						if (actDef.label.equals(actInst.getActivityLabel())) {
							if (actDef.activityTypeId == actInst.getTypeId()) {
								//Check for sameParent
								if (checkSameParentNode(actInst, actDef, ais, ads)) {
									found = true;
									long oldActDefId = actInst.getActivityDefinitionId();
									actInst.setActivityDefinitionId(actDef.activityDefinitionId);
									// Instances of type 13 are recorded by definition id, so new
									// child activities can later be linked to them as parents.
									if (actInst.getTypeId() == 13L) {
										parActDefToActInstMap.put(new Long(actDef.activityDefinitionId), new Long(actInst.getActivityInstanceId()));
									}
									//checkTimersForAct
									TimerInstanceStruct[] atis = actInst.getTimers();
									ActivityTimerDefinitionStruct[] actTimerDefs = actDef.timerDefinitions;
									ActivityTimerDefinitionStruct[] oldActTimerDefs =
									(ActivityTimerDefinitionStruct[])
									actDefIdToTimerDefinition.get(new Long(oldActDefId)) ;
									Hashtable activityTimerIdMap = new Hashtable();
									// Activity timers are remapped by label in the same way as
									// process timers. Unmapped ones are also added to
									// removedTiList, so their instance ids are reported deleted.
									if (actTimerDefs != null && oldActTimerDefs != null) {
										for (int k = 0; k < actTimerDefs.length; k++) {
											ActivityTimerDefinitionStruct newActTimerDef = actTimerDefs[k];
											for (int l = 0; l < oldActTimerDefs.length; l++) {
												ActivityTimerDefinitionStruct oldActTimerDef = oldActTimerDefs[l];
												if (newActTimerDef.label.equals(oldActTimerDef.label)) {
													activityTimerIdMap.put(new Long(oldActTimerDef.timerDefinitionId), new Long(newActTimerDef.timerDefinitionId)); 
													break;
												}
											}
										}
									}
									Vector modifiedActTiList = new Vector();
									Vector removedActTiList = new Vector();
									if (atis != null) {
										for (int k = 0; k < atis.length; k++) {
											Long newActTid = (Long) activityTimerIdMap.get(new Long(atis[k].getTimerDefinitionId()));
											if (newActTid != null) {
												atis[k].setTimerDefinitionId(newActTid.longValue());
												modifiedActTiList.add(atis[k]);
											} else {
												removedActTiList.add(atis[k]);
												removedTiList.add(atis[k]);
											}
										}
										if (modifiedActTiList.size() > 0) {
											Vector allActTiList = new Vector(modifiedActTiList);
											allActTiList.addAll(removedActTiList);
											TimerInstanceStruct[] fatis = new TimerInstanceStruct[allActTiList.size()];
											allActTiList.copyInto(fatis);
											actInst.setTimers(fatis);
										}
									}
									// Instances in state 5 stay in the final list but are not
									// reported as modified.
									if (actInst.getState() != 5) {
										modifiedAisList.add(actInst);
									}
									removedAisList.remove(actInst);
									finalAisList.add(actInst);
									break;
								}
							}
						}
					}
				}
			}
			// A new instance gets a fresh id, state 0, empty byte arrays and empty arrays, and a
			// dataset whose instanceId equals the activity instance id. Its parent link is
			// deferred through actToParActDefMap, because the parent's instance may only be
			// created later in this loop.
			if (!found) {
				ActivityInstanceStruct activityInstance = new ActivityInstanceStruct();
				activityInstance.setActivityInstanceId(_pdProxy.getUniqueId()) ;
				activityInstance.setActivityDefinitionId(actDef.activityDefinitionId);
				activityInstance.setProcessInstanceId(pis.processInstanceId);
				activityInstance.setState(0);
				activityInstance.setAttachments(new byte[0]);
				activityInstance.setPrivateData(new byte[0]);
				activityInstance.setDataSet(new DataSetInstanceStruct());
				activityInstance.getDataSet().setValue(new byte[0]);
				activityInstance.setCustomFields(new NameValueStruct[0]);
				activityInstance.setTimers(new TimerInstanceStruct[0]);
				activityInstance.getDataSet().instanceId = activityInstance.getActivityInstanceId();
				activityInstance.setActivityLabel(actDef.label);
				activityInstance.setTypeId(actDef.activityTypeId);
				if (actDef.parentActDefId > 0) {
					actToParActDefMap.put(new Long(activityInstance.getActivityInstanceId()), new Long(actDef.parentActDefId));
				}
				if (actDef.activityTypeId == 13L) {
					parActDefToActInstMap.put(new Long(actDef.activityDefinitionId), new Long(activityInstance.getActivityInstanceId()));
				}
				finalAisList.add(activityInstance);
			}
		}
		// Only matched and newly created instances survive. Unmatched old instances are dropped
		// and reported through removedAisList.
		ActivityInstanceStruct[] fais = new ActivityInstanceStruct[finalAisList.size()];
		finalAisList.copyInto(fais);
		pis.activities = fais;
		// update parent activities
		for (int i = 0; i < pis.activities.length; i++) {
			Long parActDefId = null;
			Long parActInstId = null;
			if ((parActDefId = (Long)actToParActDefMap.get(new Long(pis.activities[i].getActivityInstanceId()))) != null) {
				if ((parActInstId = (Long)parActDefToActInstMap.get(parActDefId)) != null) {
					pis.activities[i].setParentActInstanceId(parActInstId.longValue());
				}
			}
		}
		long[] removedActivityIds = new long[removedAisList.size()];
		for (int i = 0; i < removedAisList.size(); i++) {
			removedActivityIds[i] = ((ActivityInstanceStruct) removedAisList.get(i)).getActivityInstanceId();
		}
		pes.deletedActivityId = removedActivityIds;
		long[] modifiedActivityIds = new long[modifiedAisList.size()];
		for (int i = 0; i < modifiedAisList.size(); i++) {
			modifiedActivityIds[i] = ((ActivityInstanceStruct) modifiedAisList.get(i)).getActivityInstanceId();
		}
		pes.modifiedActivityId = modifiedActivityIds;
		long[] deletedTIds = new long[removedTiList.size()];
		for (int i = 0; i < deletedTIds.length; i++) {
			deletedTIds[i] = ((TimerInstanceStruct) removedTiList.get(i)).getTimerInstanceId();
		}
		pes.deletedTimerInstId = deletedTIds;
		// For each new arrow definition, the first existing arrow whose endpoint instances now
		// carry the definition's source and target definition ids, and which is not already used,
		// is re-pointed. Otherwise a new arrow joins the activities holding those definition ids.
		// Arrows left unmatched are dropped without being reported.
		ArrowDefinitionStruct[] arrds = newPds.arrowDefinitions;
		ArrowInstanceStruct[] arris = pis.arrows;
		Vector finalArrowInstList = new Vector();
		for (int i = 0; i < arrds.length; i++) {
			ArrowDefinitionStruct arrDef = arrds[i];
			ArrowInstanceStruct arrInst = null;
			boolean found = false;
			for (int j = 0; j < arris.length; j++) {
				arrInst = arris[j];
				if (isInstanceOfDefinition(arrInst,arrDef,pis,newPds)){
					// The contains check stops one arrow instance from being reused for two
					// definitions with the same endpoints.
					if (finalArrowInstList.isEmpty() || !finalArrowInstList.contains(arrInst)) {
						found = true;
						break;
					}
				}
			}
			// When no match is found, arrInst still holds the last candidate from the search, so
			// the else branch replaces it with a new object.
			if (found) {
				arrInst.setArrowDefinitionId(arrDef.arrowDefinitionId);
				arrInst.setLabel(arrDef.label);
			} else {
				// create a new arrow instance
				try {
					arrInst = new ArrowInstanceStruct();
					boolean foundTargetActivity = false;
					boolean foundSourceActivity = false;
					// If several activities share a definition id, the last one found becomes the
					// endpoint.
					for (int j = 0; j < pis.activities.length; j++) {
						ActivityInstanceStruct aisForArrw = pis.activities[j];
						if (aisForArrw.getActivityDefinitionId() == arrDef.srcActivityDefinitionId) {
							arrInst.setSrcActivityInstanceId(aisForArrw.getActivityInstanceId());
							foundSourceActivity = true;
						}
						if (aisForArrw.getActivityDefinitionId() == arrDef.targetActivityDefinitionId) {
							arrInst.setTargetActivityInstanceId(aisForArrw.getActivityInstanceId());
							foundTargetActivity = true;
						}
					}
					// A missing endpoint raises 10059 with the definition id as its parameter. The
					// catch below rewraps it as another 10059.
					if (!foundSourceActivity) {
						ServerOperationFailed sof5 = new ServerOperationFailed(10059);
						sof5.setParam(0, Long.toString(arrDef.srcActivityDefinitionId));
						throw sof5;
					} else if (!foundTargetActivity) {
						ServerOperationFailed sof6 = new ServerOperationFailed(10059);
						sof6.setParam(0, Long.toString(arrDef.targetActivityDefinitionId));
						throw sof6;
					}
					
					arrInst.setArrowInstanceId(_pdProxy.getUniqueId());
					arrInst.setArrowDefinitionId(arrDef.arrowDefinitionId);
					arrInst.setProcessInstanceId(pis.processInstanceId);
					arrInst.setLabel(arrDef.label);
				} catch (Exception ex) {
					ServerOperationFailed sof = new ServerOperationFailed(10059, ex);
					Log.println(0, "ProcessInstanceProxy.addArrow: " + ex);
					throw sof;
				}
			}
			finalArrowInstList.add(arrInst);
		}
		ArrowInstanceStruct[] newArrows = new ArrowInstanceStruct[finalArrowInstList.size()];
		finalArrowInstList.copyInto(newArrows);
		pis.arrows = newArrows;
		//check if any nameValuePair is deleted /added
		Vector removedDataSetList = new Vector();
		Vector addedDataSetList = new Vector();
		
		DataSetDefinitionElementStruct[] newDsd = newPds.dataset.elements;
		DataSetDefinitionElementStruct[] oldDsd = oldPds.dataset.elements;
		if (oldDsd != null) {
			for (int i = 0; i < oldDsd.length; i++) {
				removedDataSetList.add(oldDsd[i]);
			}
		}
		if (newDsd != null) {
			for (int i = 0; i < newDsd.length; i++) {
				DataSetDefinitionElementStruct newDataSetDef = newDsd[i];
				boolean found = false;
				if (oldDsd != null) {
					for (int j = 0; j < oldDsd.length; j++) {
						DataSetDefinitionElementStruct oldDataSetDef = oldDsd[j];
						if (newDataSetDef.name.equals(oldDataSetDef.name) && newDataSetDef.type == (oldDataSetDef.type)) {
							found = true;
							// When both sides have non-blank complex type names that differ, the
							// pair is treated as unmatched. The new element is added without a
							// value and the old one stays in the removed list.
							if (newDataSetDef.complexDataTypeName != null
								&& newDataSetDef.complexDataTypeName.trim().length() > 0
								&& oldDataSetDef.complexDataTypeName != null
								&& oldDataSetDef.complexDataTypeName.trim().length() > 0) {
								if (!newDataSetDef.complexDataTypeName.equals(oldDataSetDef.complexDataTypeName)) {
									found = false;
									break;
								}
								else {
									found = true;
								}
							}
							// This name is always re-added from the new definition, while its old
							// element stays in the removed list.
							if ("__usedWithLists".equals(newDataSetDef.name)) {
								addedDataSetList.add(newDataSetDef);
								break;
							}
							if (isEquivalentUda(newDataSetDef, oldDataSetDef)) {
								removedDataSetList.remove(oldDataSetDef);
							} else {
								DataSetDefinitionElementStruct tmpDs = newDataSetDef.cloneStruct();
								tmpDs.value = getPIUdavalue(oldDataSetDef.name);
								addedDataSetList.add(tmpDs);
							}
							break;
						}
					}
				}
				if (!found) {
					addedDataSetList.add(newDataSetDef);
				}
			}
		}
		
		// Same source selection as in setChangedIds, except that a null dataSet also falls back to
		// an empty set.
		NameValueSet nvset = new NameValueSet();
		if (pis.enableNameValueSet) {
			if (pis.nameValueSet != null) {
				nvset = pis.nameValueSet;
			}
		} else {
			if (pis.dataSet != null) {
				nvset = pis.dataSet.getNameValueSet();
			}
		}
		boolean dataSetIsUpdated = false;
		// Removals run before additions, so names re-added with new attributes replace their old
		// entries rather than colliding with them. Serialization happens only when something
		// changed and the instance is not in name-value-set mode.
		for (int i = 0; i < removedDataSetList.size(); i++) {
			dataSetIsUpdated = true;
			DataSetDefinitionElementStruct des =
				(DataSetDefinitionElementStruct) removedDataSetList.get(i);
			nvset.delete(des.name);
		}
		for (int i = 0; i < addedDataSetList.size(); i++) {
			dataSetIsUpdated = true;
			DataSetDefinitionElementStruct des =
				(DataSetDefinitionElementStruct) addedDataSetList.get(i);
			nvset.add(
				des.name,
				des.id,
				des.value,
				des.type,
				des.attribute,
				des.extendedAttributes,
				des.complexDataTypeName);
		}
		if (dataSetIsUpdated == true) {
			if (!pis.enableNameValueSet) {
				pis.dataSet.setValue(_userAgentProxy.convertToByteArrayOrXML(nvset));
			}
		}
		// The instance keeps only custom fields whose name exists in the new definition, with the
		// instance's own values. Fields new to the definition are not added.
		NameValueStruct[] pdsNvs = newPds.customFields;
		NameValueStruct[] pisNvs = pis.customFields;
		Vector newCustomFilelds = new Vector();
		if (pisNvs != null) {
			for (int i = 0; i < pisNvs.length; i++) {
				NameValueStruct piNameValueStuct = pisNvs[i];
				if (pdsNvs != null) {
					for (int k = 0; k < pdsNvs.length; k++) {
						if (piNameValueStuct.name.equals(pdsNvs[k].name)) {
							newCustomFilelds.add(pisNvs[i]);
							break;
						}
					}
				}
			}
		}
		if (newCustomFilelds.size() > 0) {
			NameValueStruct[] newNvs = new NameValueStruct[newCustomFilelds.size()];
			newCustomFilelds.copyInto(newNvs);
			pis.customFields = newNvs;
		} else {
			pis.customFields = new NameValueStruct[0];
		}
		pes.procInstStruct = pis;
		pes.procDefStruct = newPds;
		pes.ProcDefModificationState = 3;
		pes.processStructureModified = true;
		pes.dataSetModified = true;
		Log.println(2, "StructureConverter.getProcessEditStruct(): Completed");
		return pes;
	}

	/**
	 * True only when the arrow's two endpoint instances exist in procInst, both endpoint
	 * definitions exist in procDef, and each instance's definition id equals the arrow
	 * definition's endpoint id.
	 */
	private boolean isInstanceOfDefinition(
		ArrowInstanceStruct arrowInst,
		ArrowDefinitionStruct arrowDef,
		ProcessInstanceStruct procInst,
		ProcessDefinitionStruct procDef) {
		ActivityInstanceStruct[] activityInsts = procInst.activities;
		ActivityInstanceStruct srcActivityInst = null;
		ActivityInstanceStruct targetActivityInst = null; 
		for (int i=0; i < activityInsts.length; i++){
			if (activityInsts[i].getActivityInstanceId() == arrowInst.getSrcActivityInstanceId()) {
				srcActivityInst = activityInsts[i];
			}
			if (activityInsts[i].getActivityInstanceId() == arrowInst.getTargetActivityInstanceId()){
				targetActivityInst = activityInsts[i];
			}
			if(srcActivityInst != null && targetActivityInst != null){
				break;
			}
		}
		ActivityDefinitionStruct[] activityDefs = procDef.activityDefinitions;
		ActivityDefinitionStruct srcActivityDef = null;
		ActivityDefinitionStruct targetActivityDef = null;     
		for(int i=0 ;i < activityDefs.length; i++){
			if (activityDefs[i].activityDefinitionId == arrowDef.srcActivityDefinitionId){
			   srcActivityDef = activityDefs[i];
			}
			if (activityDefs[i].activityDefinitionId == arrowDef.targetActivityDefinitionId){
				 targetActivityDef = activityDefs[i];
			}
			if(srcActivityDef != null && targetActivityDef != null){
				break;
			}
		}
			if (srcActivityInst != null && srcActivityDef != null
				&& targetActivityInst != null && targetActivityDef != null
				&& srcActivityDef.activityDefinitionId == srcActivityInst.getActivityDefinitionId()
				&& targetActivityDef.activityDefinitionId == targetActivityInst.getActivityDefinitionId()){
					Log.println(2, "StructureConverter.isInstanceOfDefinition(): Completed");
					return true;
			}
			else{
				return false;
			}
	}
	/**
	 * Compares seven analytics and tracking attributes. Name, type and complex type name are
	 * checked by the caller before this runs.
	 */
	private boolean isEquivalentUda(
		DataSetDefinitionElementStruct newDataSetDef,
		DataSetDefinitionElementStruct oldDataSetDef) {

		if (newDataSetDef.isDimension != oldDataSetDef.isDimension) {
			return false;
		}
		if (newDataSetDef.isMeasure != oldDataSetDef.isMeasure) {
			return false;
		}
		if (!isStringEqual(newDataSetDef.cubeNames, oldDataSetDef.cubeNames)) {
			return false;
		}
		if (!isStringEqual(newDataSetDef.aggregates, oldDataSetDef.aggregates)) {
			return false;
		}
		if (newDataSetDef.isWorkItemUDA != oldDataSetDef.isWorkItemUDA) {
			return false;
		}
		if (newDataSetDef.isReadOnly != oldDataSetDef.isReadOnly) {
			return false;
		}
		if (newDataSetDef.isUdaTracking != oldDataSetDef.isUdaTracking) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, null and non-null are not, and otherwise
	 * String.equals decides.
	 */
	private boolean isStringEqual(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return true;	
		}
		if ((s1 != null && s2 == null) || (s1 == null && s2 != null)) {
			return false;	
		}
		if (s1.equals(s2) == false) {
			return false;	
		}
		return true;	
	}
	/**
	 * Always reads the original instance's decoded dataSet, whatever enableNameValueSet holds. The
	 * name must exist there, because the result of get is dereferenced.
	 */
	private String getPIUdavalue(String udaname)throws Exception{
		NameValueSet originalDataItem =_originalPis.dataSet.getNameValueSet();
		return originalDataItem.get(udaname).ve.value;
	}
	// compares the labels of the direct parent instance and parent definition
	private boolean checkSameParentNode(
    ActivityInstanceStruct actInst,
    ActivityDefinitionStruct actDef, ActivityInstanceStruct[] ais, ActivityDefinitionStruct[] ads) {   

        // A parent id of 0 or below leaves its label as "", so a missing parent on both sides
        // compares "" with "" and passes. Example: instance parent -1 and definition parent 7
        // labelled "A" compare "" with "A" and fail.
        long parActInstId = actInst.getParentActInstanceId();
        long targetParActDefId = actDef.parentActDefId;
        String parDefLabel = "";
        String parInstLabel = "";
                               
        for (int k = 0; k < ads.length; k++) {
            if (targetParActDefId > 0) {
                if (ads[k].activityDefinitionId == targetParActDefId) {
                	parDefLabel = ads[k].label;
                    break;
                }
            }
        }
        for (int k = 0; k < ais.length; k++) {
        	if (parActInstId > 0) {
                if (ais[k].getActivityInstanceId() == parActInstId) {
                	parInstLabel = ais[k].getActivityLabel();
                }
            }
        }
        
        if (parActInstId < 0 && targetParActDefId < 0) {
        	return true;
        } 
        if (parInstLabel.equals(parDefLabel)) {
           return true; 
        } 
        return false;
    }	
    /**
     * True when the definition's parent is itself shadowed, or when another definition with the
     * same label, type and parent has a lower id. So among same-named siblings only the lowest-id
     * one is eligible, for example ids 12 and 30 leave only 12. A parent id of 0 also triggers the
     * parent check.
     */
    private boolean sameNameActDefExist(ActivityDefinitionStruct actDef, ProcessDefinitionStruct procDef){
     	boolean sameName=false;
		if(actDef.parentActDefId>-1){
			sameName= sameNameParentDefExist(actDef.parentActDefId,procDef);
		}
		if(!sameName){
			for(int i=0;i<procDef.activityDefinitions.length;i++){
				ActivityDefinitionStruct checkActDef = procDef.activityDefinitions[i];
				if(checkActDef.activityDefinitionId!=actDef.activityDefinitionId){
			   		if(checkActDef.label.equals(actDef.label)){
			   			if(checkActDef.activityTypeId==actDef.activityTypeId){
			   				if(checkActDef.parentActDefId==actDef.parentActDefId){
			   					if(checkActDef.activityDefinitionId<actDef.activityDefinitionId){
			   						sameName=true;
						   			break;
			   					}
			   				}
			   			}
			   		}
		         }
			}
		}
		return sameName;
	}
    /**
     * Instance-side twin of sameNameActDefExist, comparing activity labels, type ids, parent
     * instance ids and instance ids.
     */
    private boolean sameNameActInstExist(ActivityInstanceStruct actInst, ProcessInstanceStruct procInst){
     	boolean sameName=false;
		if(actInst.getParentActInstanceId()>-1){
			sameName= sameNameParentInstExist(actInst.getParentActInstanceId(),procInst);
		}
		if(!sameName){
			for(int i=0;i<procInst.activities.length;i++){
				ActivityInstanceStruct checkActInst = procInst.activities[i];
				if(checkActInst.getActivityInstanceId()!=actInst.getActivityInstanceId()){
			   		if(checkActInst.getActivityLabel().equals(actInst.getActivityLabel())){
			   			if(checkActInst.getTypeId()==actInst.getTypeId()){
			   				if(checkActInst.getParentActInstanceId()==actInst.getParentActInstanceId()){
			   					if(checkActInst.getActivityInstanceId()<actInst.getActivityInstanceId()){
							   			sameName=true;
							   			break;
			   					}
			   				}
			   			}
			   		}
		         }
			}
		}
		return sameName;
	}
    /**
     * Recurses into sameNameActDefExist for the parent definition, walking up the chain. It
     * returns false when the parent id is not found.
     */
    private boolean sameNameParentDefExist(long parActDefId, ProcessDefinitionStruct procDef){
     	boolean sameNameParent=false;
		for(int i=0;i<procDef.activityDefinitions.length;i++){
			if(parActDefId==procDef.activityDefinitions[i].activityDefinitionId){
				sameNameParent= sameNameActDefExist(procDef.activityDefinitions[i],procDef); 
		   		break;
	         }
		}
		return sameNameParent;
	}
    /**
     * Recurses into sameNameActInstExist for the parent instance. It returns false when no
     * activity has that instance id.
     */
    private boolean sameNameParentInstExist(long parActInstId, ProcessInstanceStruct procInst){
     	boolean sameNameParent=false;
		for(int i=0;i<procInst.activities.length;i++){
			if(parActInstId==procInst.activities[i].getActivityInstanceId()){
				sameNameParent= sameNameActInstExist(procInst.activities[i],procInst); 
		   		break;
	         }
		}
		return sameNameParent;
	}
  
}
