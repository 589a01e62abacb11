/*
 * Holds a voting specification and converts it to and from an XML element named VotingSpecDPD. The
 * specification is an evaluation mode number, a default choice string and an ordered Vector of
 * VotingRuleDPD entries, which are found by arrow label. Rule lookups scan the Vector in order and
 * call equals on the given label, so a null label throws NullPointerException. The getters return
 * newly built VotingRuleDPD objects rather than the stored ones, but the fields are public and can
 * be changed directly. Serialisation writes the mode and default choice as attributes and each
 * rule as a child element built by VotingRuleDPD.convertToDom, and parsing reverses this.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class VotingSpecDPD implements PrivateData, Serializable {

	public int evaluateRulesMode = 101;
	public String defaultChoice = "";
	/**
	 * Rules are kept in insertion order. Nothing stops two rules from sharing an arrow label, and
	 * delete, get and modify act only on the first match.
	 */
	public Vector votingRuleVec = new Vector();
	
	private static DebugLog dLog = new DebugLog("VotingSpecDPD");
	
	public void addVotingRule(VotingRuleDPD votingRule) {
		votingRuleVec.addElement(votingRule);
	}
	
	public void addVotingRule(String arrowLabel, int type, int threshold) {
		votingRuleVec.addElement(new VotingRuleDPD(arrowLabel, type, threshold));
	}
	
	public void deleteVotingRule(String arrowLabel) {
		for (int i = 0;i<votingRuleVec.size();i++) {
			if (arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel)) {
				votingRuleVec.removeElementAt(i);
				break;
			}
		}
	}
	
	public VotingRuleDPD getVotingRule(String arrowLabel) {
		for (int i = 0;i<votingRuleVec.size();i++) {
			if (arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel)) {
				return new VotingRuleDPD((VotingRuleDPD)votingRuleVec.elementAt(i));
			}
		}
		return null;
	}
	
	/**
	 * Replaces the first rule with a matching label by removing it and appending the given object
	 * itself at the end, so the order shifts: with rules A,B,C, modifying A gives B,C,A. If no
	 * label matches, nothing is added.
	 */
	public void modifyVotingRule(VotingRuleDPD votingRule) {
		for (int i = 0;i<votingRuleVec.size();i++) {
			if (votingRule.arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel)) {
				votingRuleVec.removeElementAt(i);
				votingRuleVec.addElement(votingRule);
				break;
			}
		}		
	}
	
	/**
	 * Does the same remove-and-append as above, but with a newly built rule. An unmatched label is
	 * ignored.
	 */
	public void modifyVotingRule(String arrowLabel, int type, int threshold) {
		for (int i = 0;i<votingRuleVec.size();i++) {
			if (arrowLabel.equals(((VotingRuleDPD)votingRuleVec.elementAt(i)).arrowLabel)) {
				votingRuleVec.removeElementAt(i);
				votingRuleVec.addElement(new VotingRuleDPD(arrowLabel, type, threshold));
				break;
			}
		}			
	}
	
	public Vector getAllVotingRules() {
		Vector newVec = new Vector();
		for (int i = 0;i<votingRuleVec.size();i++) {
			newVec.addElement(new VotingRuleDPD((VotingRuleDPD)votingRuleVec.elementAt(i)));
		}		
		return newVec;
	}
	
	public String getDefaultChoice() {
		return defaultChoice;
	}
	
	public void setDefaultChoice(String choice) {
		defaultChoice = choice;
	}
	
	public int getEvaluateRulesMode() {
		return evaluateRulesMode;
	}
	
	public void setEvaluateRulesMode(int mode) {
		evaluateRulesMode = mode;
	}
	
	public static String convertToXML(PrivateData obj)  
			throws PrivateDataException {
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static Element convertToDom(Document doc, PrivateData obj)  
			throws PrivateDataException {
		try {
			// If obj is not a VotingSpecDPD, this cast fails, and the catch below logs the error
			// and rethrows it as PrivateDataException 10431.
			VotingSpecDPD votingSpecDPD = (VotingSpecDPD)obj;
			Element elem = doc.createElement("VotingSpecDPD");
			
			elem.setAttribute("EvaluateRulesMode", String.valueOf(votingSpecDPD.evaluateRulesMode));
			elem.setAttribute("DefaultChoice", votingSpecDPD.defaultChoice);
			
			int size = votingSpecDPD.votingRuleVec.size();
			
			for (int i = 0; i < size; i++) {
				PrivateData pd = (PrivateData)votingSpecDPD.votingRuleVec.elementAt(i);
				Element elem1 = VotingRuleDPD.convertToDom(doc, pd);
				elem.appendChild(elem1);
			}
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10431, e);
			dLog.prnEx(sof, "convertToDom: " + sof.getMessage());
			throw sof;
		}
	}	
	

	public static PrivateData convertFromXML(String xmlString)  
			throws PrivateDataException {
		try{
			Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10404, e);
			dLog.prnEx(sof, "convertFromXML: " + sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromDomXML(Element root)  
			throws PrivateDataException {

		VotingSpecDPD vSpecData = new VotingSpecDPD();
		
		if (! root.getTagName().equalsIgnoreCase("VotingSpecDPD")) {
			PrivateDataException sof = new PrivateDataException(10470, ""+root.getTagName());
			dLog.prnEx(sof, "convertFromDomXML: ");
			throw sof;
		}
		// Only the number of attributes is checked, not their names. A missing EvaluateRulesMode
		// reads as an empty string under DOM, so parseInt fails and the catch rethrows the error
		// with code 10404.
		if (root.getAttributes().getLength() < 2) {
			PrivateDataException sof = new PrivateDataException(11002, ""+root.getAttributes().getLength());
			dLog.prnEx(sof, "convertFromDomXML: ");
			throw sof;
		}
		try {

			// Set attributes
			vSpecData.evaluateRulesMode = Integer.parseInt(root.getAttribute("EvaluateRulesMode"));
			vSpecData.defaultChoice = root.getAttribute("DefaultChoice");

			Element e;

			// Every child element is parsed as a rule, whatever its tag name.
			Enumeration sElements = DOMUtils.getChildElements(root);
			while (sElements.hasMoreElements()) {
				e = (Element)sElements.nextElement();
				if (e.getTagName() == null) continue;
				
				vSpecData.votingRuleVec.addElement(VotingRuleDPD.convertFromDomXML(e));
			}
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(10404, e);
			dLog.prnEx(sof, "convertFromDomXML: " + sof.getMessage());
			throw sof;
		}
		return vSpecData;
	}
	
	/**
	 * Equality needs the same default choice, the same mode and equal rules at the same positions,
	 * so two specs holding the same rules in a different order are unequal. A null defaultChoice
	 * on either side throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VotingSpecDPD)) {
			return false;
		}
		VotingSpecDPD votingSpecDPD = (VotingSpecDPD)o;
		if (votingSpecDPD.defaultChoice.compareTo(defaultChoice) != 0) {
			return false;
		}
		if (votingSpecDPD.evaluateRulesMode != evaluateRulesMode) {
			return false;
		}
		if (votingSpecDPD.votingRuleVec.size() != votingRuleVec.size()) {
			return false;
		}
		
		for (int i=0;i<votingSpecDPD.votingRuleVec.size();i++) {
			VotingRuleDPD votingRuleDPD = (VotingRuleDPD)votingSpecDPD.votingRuleVec.get(i);
			VotingRuleDPD thisVotingRuleDPD = (VotingRuleDPD)votingRuleVec.get(i);
			if (!votingRuleDPD.equals(thisVotingRuleDPD)) {
				return false;
			}
		}
		
		return true;
	}
}
