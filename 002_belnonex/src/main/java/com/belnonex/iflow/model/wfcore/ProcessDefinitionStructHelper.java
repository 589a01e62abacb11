/*
 * Renumbers a process definition struct, taking each new id from ProcessDefinitionProxy.getNewId
 * and copying it into the foreign keys of the activities, timers, triggers, arrows and dataset
 * that hang off it. changeDefinitionIds walks the struct, and for each activity it calls
 * changeAssociationAndArtifactIDs to rewrite matching ids inside the XML extended attributes of
 * the plan and of that node. Those attributes are parsed into DOM documents, edited in place and
 * serialised back into the struct. The plan document is parsed once and shared by every activity
 * pass, so its edits pile up and are written back only after the activity loop.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessDefinitionStructHelper
{
	/**
	 * Mutates p in place, and every array it walks must be non-null. Arrow endpoints and parent
	 * activity ids are mapped by calling getNewId again on the old activity id, so they only match
	 * the renumbered activities if the proxy returns the same new id for a repeated old id.
	 */
	public static void changeDefinitionIds(ProcessDefinitionStruct p, ProcessDefinitionProxy pdProxy) throws Exception
	{
		// The process id is replaced first because every child struct below copies this new value
		// as its owning process id.
		p.processDefinitionId = pdProxy.getNewId(p.processDefinitionId);

		Document planExtAttrsDoc = null;
		Element planExtAttrsEle = null;
		Document nodeExtAttrsDoc = null;
		Element nodeExtAttrsEle = null;
		
		// create extended attributes documents
		if (p.extendedAttributes!=null && p.extendedAttributes.length()>0)
			planExtAttrsDoc = DOMUtils.convertStringToDocument(p.extendedAttributes, false, false);
		// With empty or null plan attributes the element stays null, and
		// changeAssociationAndArtifactIDs then skips the plan part entirely.
		if (planExtAttrsDoc!=null)
			planExtAttrsEle = planExtAttrsDoc.getDocumentElement();
		
		for (int i = p.activityDefinitions.length - 1 ; i >= 0 ; i--)
		{
			ActivityDefinitionStruct act = p.activityDefinitions[i];
			// The old id must be kept before it is overwritten, because the XML references are
			// still keyed by it when they are searched.
			long oldId = act.activityDefinitionId;
			act.activityDefinitionId = pdProxy.getNewId(act.activityDefinitionId);
			act.processDefinitionId = p.processDefinitionId;
			// Reset on each pass so that one activity's parsed attributes are never edited or
			// written back into the next activity.
			nodeExtAttrsDoc = null;
			nodeExtAttrsEle = null;
			
			// create extended attributes documents
			if (act.extendedAttributes!=null && act.extendedAttributes.length()>0)
				nodeExtAttrsDoc = DOMUtils.convertStringToDocument(act.extendedAttributes, false, false);
			// The node document is serialised back only if it was parsed, so an activity without
			// extended attributes keeps its original value.
			if (nodeExtAttrsDoc!=null)
				nodeExtAttrsEle = nodeExtAttrsDoc.getDocumentElement();
			
			// if the node is an anchor or a group, we have to change the id of its artifact, if any
			changeAssociationAndArtifactIDs(oldId, act.activityDefinitionId, planExtAttrsEle, nodeExtAttrsEle);
			
			// refresh node extended attributes
			if (nodeExtAttrsDoc!=null)
				act.extendedAttributes = DOMUtils.convertDomToString(nodeExtAttrsDoc);
			
			// Activity timers get fresh ids of their own and point at the activity's new id, which
			// was already assigned above.
			for (int j = act.timerDefinitions.length - 1 ; j >= 0 ; j--)
			{
				ActivityTimerDefinitionStruct atds = act.timerDefinitions[j];
				atds.timerDefinitionId = pdProxy.getNewId(atds.timerDefinitionId);
				atds.activityDefinitionId = act.activityDefinitionId;
			}
			
			// Activity-level triggers carry both owner keys, so each is rewritten to the new
			// activity and process ids.
			for (int k = act.triggerDefinitions.length - 1 ; k >= 0 ; k--)
			{
				TriggerDefinitionStruct tds = act.triggerDefinitions[k];
				tds.id = pdProxy.getNewId(tds.id);
				tds.activityDefinitionId = act.activityDefinitionId;
				tds.processDefinitionId = p.processDefinitionId;
			}
			
			// offspring
			if (act.parentActDefId != -1)
				act.parentActDefId = pdProxy.getNewId(act.parentActDefId);
		}
		
		// refresh plan extended attributes
		if (planExtAttrsDoc!=null)
			p.extendedAttributes = DOMUtils.convertDomToString(planExtAttrsDoc);
		
		// Runs after the activity loop, so the plan XML has already been rewritten, and the arrows
		// are remapped only through the proxy.
		for (int i = p.arrowDefinitions.length - 1 ; i >= 0 ; i--)
		{
			ArrowDefinitionStruct ads = p.arrowDefinitions[i];
			ads.arrowDefinitionId = pdProxy.getNewId(ads.arrowDefinitionId);
			ads.processDefinitionId = p.processDefinitionId;
			ads.srcActivityDefinitionId = pdProxy.getNewId(ads.srcActivityDefinitionId);
			ads.targetActivityDefinitionId = pdProxy.getNewId(ads.targetActivityDefinitionId);
		}
		
		// Process-level timers belong to the process only, so only their own id and the process
		// key change.
		for (int i = p.timerDefinitions.length - 1 ; i >= 0 ; i--)
		{
			ProcessTimerDefinitionStruct ptds = p.timerDefinitions[i];
			ptds.timerDefinitionId = pdProxy.getNewId(ptds.timerDefinitionId);
			ptds.processDefinitionId = p.processDefinitionId;
		}
		
		// The dataset has no id of its own here; it only takes the process's new id as its
		// definition id.
		if(p.dataset != null)
			p.dataset.definitionId = p.processDefinitionId;
		
		// Process-level triggers, unlike activity triggers, have no activity key to update.
		for (int i = p.triggerDefinitions.length - 1 ; i >= 0 ; i--)
		{
			TriggerDefinitionStruct tds = p.triggerDefinitions[i];
			tds.id = pdProxy.getNewId(tds.id);
			tds.processDefinitionId = p.processDefinitionId;
		}		
		
	}	
	/*
	* Replaces every occurrence of oldId with newId in the artifacts and associations
	* of the plan and node extended attributes.
	*/
	public static void changeAssociationAndArtifactIDs(long oldId, long newId, Element planExtAtts, Element nodeExtAtts)
		throws Exception
	{
		// In the plan attributes, an Artifacts block may hold Group artifacts with many Object
		// children, and an Associations block holds links between elements.
		if(planExtAtts !=null)
		{
			Enumeration enumeas = DOMUtils.getChildElements(planExtAtts);
			while (enumeas.hasMoreElements())
			{
			  Element childEle = (Element) enumeas.nextElement();
			  String tagName = DOMUtils.getTagName(childEle);
			  // Only ExtendedAttribute children are inspected; any other element under the root is
			  // passed over unchanged.
			  if (!tagName.equals("ExtendedAttribute"))
			  {
				  continue;
			  }
			  String attributeName = childEle.getAttribute("Name");
			  // The Name attribute picks the branch, and an ExtendedAttribute with any other name
			  // is left untouched.
			  if(attributeName!=null && attributeName.equals("Artifacts"))
			  {
				  Element ibpmArtifactsEle = DOMUtils.getChild(childEle, "Artifacts"); 
				  // An Artifacts attribute without an inner Artifacts element has nothing to
				  // rewrite, so the loop moves on.
				  if(ibpmArtifactsEle == null)
					  continue;

				  Enumeration artifactEnum = DOMUtils.getChildElements(ibpmArtifactsEle);
				  while (artifactEnum.hasMoreElements())
				  {
					  Element artifact = (Element)artifactEnum.nextElement();
					  
					  //  check the type of the artifact and handle depending on different types
					  String artifactType = artifact.getAttribute("ArtifactType");

					  // A Group artifact lists one Object per grouped node, so every Object child
					  // is checked. Any other artifact type has a single Object whose optional
					  // Categories are checked too.
					  if (artifactType.equals("Group"))
					  {
							Element group = DOMUtils.getChild(artifact, "Group");
							if (group!=null)
							{
								Enumeration objectEnum = DOMUtils.getChildElements(group);
								while (objectEnum.hasMoreElements())
								{
									Element objectEle = (Element) objectEnum.nextElement();
									// if the artifact's type is "Group" there can be n Object elements,
									// each associated with a different node inside the Group.
									String tag = objectEle.getTagName();
									if(tag.equals("Object")) 
									{		
										// Here a non-numeric Id makes parseLong throw, and the
										// exception leaves the method because only the association
										// endpoints catch it. Example: with oldId 12 and newId 57,
										// Id="12" becomes "57" and Id="13" stays.
										long id = Long.parseLong(objectEle.getAttribute("Id"));
										if(id == oldId)
										{
											objectEle.setAttribute("Id", Long.toString(newId));						
										}
									}
								}
							}
					  }
					  else
					  {
					  
						  // A non-group artifact is read through getRequiredChild for its single
						  // Object element.
						  Element objectEle = DOMUtils.getRequiredChild(artifact, "Object");
						  long id = Long.parseLong(objectEle.getAttribute("Id"));
						  if(id == oldId)
						  {
							  objectEle.setAttribute("Id", Long.toString(newId));
						  }
						  // A category entry can carry the same node id as the object itself, so
						  // its entries are matched against oldId as well.
						  Element categories = DOMUtils.getChild(objectEle, "Categories");
						  if(categories != null)
						  {
							  Enumeration categoryEnum = DOMUtils.getChildElements(categories);
							  while(categoryEnum.hasMoreElements())
							  {
								  Element categoryEle = (Element) categoryEnum.nextElement();
								  id = Long.parseLong(categoryEle.getAttribute("Id"));
								  if(id == oldId)
								  {
									  categoryEle.setAttribute("Id", Long.toString(newId));
								  }
							  }
						  }
					  }
				  }
			  }
			  else if(attributeName!=null && attributeName.equals("Associations"))
			  {
				  Element ibpmAssociationsEle = DOMUtils.getChild(childEle, "Associations"); 
				  if(ibpmAssociationsEle == null)
					  continue;

				  Enumeration associationEnum = DOMUtils.getChildElements(ibpmAssociationsEle);
				  while (associationEnum.hasMoreElements())
				  {
					  Element associationEle = (Element)associationEnum.nextElement();
					  
					  // replace the id in the "Target" link
					  long id = -1;
					  // Endpoints that are not numbers are tolerated: id stays -1, so for any
					  // non-negative oldId the link is left as it is.
					  try
					  {
						  id = Long.parseLong(associationEle.getAttribute("Target"));
					  }
					  catch(java.lang.NumberFormatException nfe)
					  {
						  // nothing to do
					  }
					  if (id == oldId)
					  {
						  associationEle.setAttribute("Target", Long.toString(newId));
					  }
						  
					  // replace the id in the "Source" link
					  id = -1;
					  try
					  {
						  id = Long.parseLong(associationEle.getAttribute("Source"));
					  }
					  catch(java.lang.NumberFormatException nfe)
					  {
						  // nothing to do
					  }
					  if (id == oldId)
					  {
						  associationEle.setAttribute("Source", Long.toString(newId));
					  }
					  
					  // replace the id of the associated label
					  Element object = DOMUtils.getRequiredChild(associationEle, "Object");
					  // The association's label Object is parsed without a catch, so a bad Id here
					  // stops the whole renumbering.
					  id = Long.parseLong(object.getAttribute("Id"));
					  if (id == oldId)
					  {
						  object.setAttribute("Id", Long.toString(newId));
					  }
				  }
			  }
			}
	  	}
		
		// The node attributes have no Group branch: each artifact holds one required Object plus
		// an optional DataObject, and each is matched separately.
		if(nodeExtAtts !=null)
		{
			Enumeration enumeas = DOMUtils.getChildElements(nodeExtAtts);
			while (enumeas.hasMoreElements())
			{
			  Element childEle = (Element) enumeas.nextElement();
			  String tagName = DOMUtils.getTagName(childEle);
			  if (!tagName.equals("ExtendedAttribute"))
			  {
				  continue;
			  }
			  String attributeName = childEle.getAttribute("Name");
			  
			  if(attributeName!=null && attributeName.equals("Artifacts"))
			  {
				  Element ibpmArtifactsEle = DOMUtils.getChild(childEle, "Artifacts"); 
				  if(ibpmArtifactsEle == null)
					  continue;

				  //Artifact has only one Object sub-element!
				  Enumeration artifactEnum = DOMUtils.getChildElements(ibpmArtifactsEle);
				 
				  while (artifactEnum.hasMoreElements())
				  {
					  Element artifact = (Element)artifactEnum.nextElement();

					  Element object = DOMUtils.getRequiredChild(artifact, "Object");
					  long id = Long.parseLong(object.getAttribute("Id"));
					  if(id == oldId)
					  {
						  object.setAttribute("Id", Long.toString(newId));
					  }
					  Element categories = DOMUtils.getChild(object, "Categories");
					  if(categories != null)
					  {
						  Enumeration categoryEnum = DOMUtils.getChildElements(categories);
						  while(categoryEnum.hasMoreElements())
						  {
							  Element categoryEle = (Element) categoryEnum.nextElement();
							  id = Long.parseLong(categoryEle.getAttribute("Id"));
							  if(id == oldId)
							  {
								  categoryEle.setAttribute("Id", Long.toString(newId));
							  }
						  }
					  }
					  // a data object artifact carries one more id to be replaced
					  Element dataObjectEle = DOMUtils.getChild(artifact, "DataObject");
					  // The DataObject id is compared on its own, so it is rewritten even when the
					  // Object id does not match.
					  if(dataObjectEle != null)
					  {
						  id = Long.parseLong(dataObjectEle.getAttribute("Id"));
						  if(id == oldId)
						  {
							  dataObjectEle.setAttribute("Id", Long.toString(newId));						
						  }
					  }
				  }
			  }
			  else if(attributeName!=null && attributeName.equals("Associations"))
			  {
				  // The same endpoint and label handling as the plan associations, applied to the
				  // node's own document.
				  Element ibpmAssociationsEle = DOMUtils.getChild(childEle, "Associations"); 
				  if(ibpmAssociationsEle == null)
					  continue;

				  Enumeration associationEnum = DOMUtils.getChildElements(ibpmAssociationsEle);
				  while (associationEnum.hasMoreElements())
				  {
					  Element associationEle = (Element)associationEnum.nextElement();
					  
					  // replace the id in the "Target" link
					  long id = -1;
					  try
					  {
						  id = Long.parseLong(associationEle.getAttribute("Target"));
					  }
					  catch(java.lang.NumberFormatException nfe)
					  {
						  // nothing to do
					  }
					  if (id == oldId)
					  {
						  associationEle.setAttribute("Target", Long.toString(newId));
					  }
						  
					  // replace the id in the "Source" link
					  id = -1;
					  try
					  {
						  id = Long.parseLong(associationEle.getAttribute("Source"));
					  }
					  catch(java.lang.NumberFormatException nfe)
					  {
						  // nothing to do
					  }
					  if (id == oldId)
					  {
						  associationEle.setAttribute("Source", Long.toString(newId));
					  }
					  
					  // replace the id of the associated label
					  Element object = DOMUtils.getRequiredChild(associationEle, "Object");
					  id = Long.parseLong(object.getAttribute("Id"));
					  if (id == oldId)
					  {
						  object.setAttribute("Id", Long.toString(newId));
					  }
				  }
			  }
			}
	  	}		
	}
}
