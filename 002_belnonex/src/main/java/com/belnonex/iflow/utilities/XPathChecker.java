/*
 * Validates an XPath written against a UDA type by checking its element steps against a list of
 * known paths, and returns validation messages. validateXPath classifies the expression with
 * analyzeXPath, cuts off everything up to and including the UDA type name with checkUdaId, and
 * reduces the rest to plain element names with splitXPathToArray. A format check tests each
 * cumulative path prefix, built up in the instance field currentPosition, against the list. A
 * spell check instead tests each name against allElms, the names found in the listed paths. The
 * first failing name yields one ModelException message, any exception yields one
 * ServerOperationFailed message, and otherwise the list is empty.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;
import com.belnonex.iflow.model.util.XPathGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * XPath校验小组件<br>
 */
public class XPathChecker {

	private static DebugLog dLog = new DebugLog(XPathChecker.class.getSimpleName());

	/**
	 * Cumulative path of the names checked so far; each checkParentChildRelation call extends it,
	 * so calls must come in path order on a fresh instance, which validateXPath creates per call.
	 */
	private String currentPosition = "";

	/**
	 * Element names for the spell check; it stays null until validateXPath fills it, so
	 * spellingCheck must not run before that.
	 */
	private HashSet allElms;
	
	/**
	 * Replaced by a new instance on every validateXPath call.
	 */
	public static XPathChecker xpc;
	
	public static XPathGenerator xpg;

	// ////////////////////////////////////////////////////////////////////////
	// Method of XPath spell check
	// ////////////////////////////////////////////////////////////////////////
	private LinkedHashMap spellingCheck(String[] xpath) {
		// Maps each name, in input order, to whether allElms holds it; a repeated name keeps a
		// single key.
		LinkedHashMap checkResult = new LinkedHashMap();

		for (int i = 0; i < xpath.length; i++) {

			if (allElms.contains(xpath[i])) {
				checkResult.put(xpath[i], new Boolean(true));
			} else {
				checkResult.put(xpath[i], new Boolean(false));
			}
		}
		return checkResult;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method of XPath format check
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * 
	 * @param xpathList
	 * @param pathOfCurrent
	 * @return Map
	 */
	private Map checkParentChildRelation(List xpathList, String pathOfCurrent) {
		// The entry starts false and becomes true only when the extended path is in the list.
		Map checkResult = new LinkedHashMap();
		checkResult.put(pathOfCurrent, new Boolean(false));
		boolean isValid = false;

		// For names Item then Qty this yields /Item, then /Item/Qty, each looked up exactly in
		// xpathList.
		currentPosition = currentPosition + "/" + pathOfCurrent;
		isValid = xpathList.contains(currentPosition);

		if (isValid) {
			checkResult.put(pathOfCurrent, new Boolean(true));
		}

		return checkResult;
	}

	// ////////////////////////////////////////////////////////////////////////

	private String checkUdaId(String udaName, String xPath) {
		String path = "";

		// Only the first occurrence counts, and it also matches a longer name that starts with
		// udaName.
		int idxOfPath = xPath.indexOf("/" + udaName);
		if (idxOfPath == -1) {
			// Without the name the result is empty, which splits into no names, so no message is
			// produced.
			return path;
		}
		// Keeps the slash after the name: for udaName Order and /Order/Item/Qty, substring(6)
		// gives /Item/Qty.
		path = xPath.substring(idxOfPath + udaName.length() + 1);
		return path;
	}

	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Public Static Method
	 * 
	 * @param udaTypeName
	 * @param xPath
	 * @param xPathList
	 * @return List
	 */
	public static List validateXPath(String udaTypeName, String xPath, List xPathList) {
		Map[] checkResult = null;
		List validationMessages = new ArrayList();

		if (xPath == null) {
			xPath = "";
		}
		dLog.prn(5, "XPathChecker.validateXPath(): " + xPath);

		try {
			// Check start
			int checkLevel = analyzeXPath(xPath);
			// A new instance per call gives currentPosition an empty start.
			xpc = new XPathChecker();
			 
			String path = xpc.checkUdaId(udaTypeName, xPath);

			String[] elmListOfXPath = splitXPathToArray(path);
			switch (checkLevel) {
				case 0: // Format check
					// One single-entry map per name, in path order.
					checkResult = new LinkedHashMap[elmListOfXPath.length];
					for (int i = 0; i < elmListOfXPath.length; i++) {
						checkResult[i] = xpc.checkParentChildRelation(xPathList, elmListOfXPath[i]);
					}
					break;
				case 1: // Spell check
					// The known element names are those of every path in xPathList.
					xpc.allElms = new HashSet();
					for (Iterator itr = xPathList.iterator(); itr.hasNext();) {
						xpc.allElms.addAll(Arrays.asList(splitXPathToArray((String) itr.next())));
					}
					// All names go into one map, so the loop below still sees them in path order.
					checkResult = new LinkedHashMap[1];
					checkResult[0] = xpc.spellingCheck(elmListOfXPath);
					break;
				default: // Skip all checking and continue validation
					checkResult = new LinkedHashMap[0];
					break;
			}

			// Rebuilt from the checked names so the path up to the first failing name can be
			// shown.
			String evaluatedPath = "";
			for (int i = 0; i < checkResult.length; i++) {
				Set key = checkResult[i].keySet();
				for (Iterator itr = key.iterator(); itr.hasNext();) {
					String tempStr = (String) itr.next();
					Boolean result = (Boolean) checkResult[i].get(tempStr);

					if (!evaluatedPath.endsWith("/" + tempStr)) {
						evaluatedPath = evaluatedPath + "/" + tempStr;

						if (!result.booleanValue()) {
							evaluatedPath = tempStr + " is wrong at the path of " + evaluatedPath;
							// Parameters 0 to 2 carry the UDA type, the full XPath and the failing
							// name.
							Translatable problem = new ModelException(38037);
							problem.setParam(0, udaTypeName);
							problem.setParam(1, xPath);
							problem.setParam(2, tempStr);
							ValidationResult validationResult = new ValidationResultImpl(udaTypeName, 1, problem);
							validationMessages.add(validationResult);
							// return immediately
							return validationMessages;
						}
					}
				}
			}
			if (checkResult.length > 0) {
				return validationMessages;
			}
		} catch (Exception e) {
			// Any exception during the checks becomes a single message instead of propagating to
			// the caller.
			Translatable problem = new ServerOperationFailed(38038, e);
			ValidationResult validationResult = new ValidationResultImpl(udaTypeName, 1, problem);
			validationMessages.add(validationResult);
			dLog.prnEx(e, "XPathChecker.validateXPath()");
			return validationMessages;
		}
		// Reached when no check failed or checking was skipped; the list is then empty.
		return validationMessages;
	}

	/**
	 * Converts backslashes to forward slashes before building the File.
	 */
	private static File getXsdDir(String schemaFolderPath) throws Exception {
		// Windows -> Unix
		schemaFolderPath = schemaFolderPath.replace('\\', '/');
		return new File(schemaFolderPath);
	}

	// ////////////////////////////////////////////////////////////////////////
	private static int analyzeXPath(String xpath) {
		// 0: Format check
		// 1: Spell check
		// 2: Skip validation check and continue next step

		// Empty XPath check
		if (xpath.trim().length() == 0) {
			return 2;
		}
		// "|" check
		if (xpath.indexOf('|') != -1) {
			return 2;
		}
		// Skip root element
		if (xpath.trim().length() == 2 && xpath.startsWith("//")) {
			// The bare // case must come before the general // test, or it would get a spell
			// check.
			return 2;
		}
		// "//*" "//@name"
		if (xpath.trim().length() >= 2 && xpath.startsWith("//")) {
			// A // expression can match at any depth, so its names are only spell checked, not
			// tested as full paths.
			return 1;
		}
		// Skip root element
		if (xpath.trim().length() == 1 && xpath.startsWith("/")) {
			return 2;
		}
		// Axis ("::") check
		Pattern pattern = Pattern.compile("(.+)(::)(.+)");
		// Text, then ::, then text, such as child::Item, skips validation.
		Matcher mat = pattern.matcher(xpath);
		// The pattern has three groups, so the result of find() alone decides.
		if (mat.find() && mat.groupCount() == 3) {
			return 2;
		}
		// Other paths get the full format check.
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Private
	 * 
	 * @param xpath
	 * @return String[]
	 */
	private static String[] splitXPathToArray(String xpath) {
		// Remove namespace in xpath
		String[] xPathElms = null;
		String xpathNoNS = "";
		// Only the namespace-uri() comparison itself is removed; the brackets around it stay.
		Pattern patternA = Pattern.compile("namespace-uri\\(\\)=(\"|').+?(\"|')");
		Matcher matA = patternA.matcher(xpath);
		if (matA.find()) {
			xpathNoNS = matA.replaceAll("");
			xpath = xpathNoNS;
		}

		// Leading, doubled or trailing slashes give empty strings, which are skipped below.
		String[] strs = xpath.split("/");
		// Applied in this order below: quoted literals removed, a numeric index cut off, [@...]
		// predicates removed, then everything from the first remaining bracket cut off.
		Pattern pattern1 = Pattern.compile("(\"|')(.+?)(\"|')");
		Pattern pattern2 = Pattern.compile("(.+?)(\\[\\d+\\])");
		Pattern pattern3 = Pattern.compile("(\\[)(@.+?)(\\])");
		Pattern pattern4 = Pattern.compile("(.+?)(\\[.+?\\])");

		// Exclude empty character
		ArrayList elmList = new ArrayList();
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].length() > 0) {
				String tempStr = null;

				Matcher mat1 = pattern1.matcher(strs[i]);
				Matcher mat2 = null;
				Matcher mat3 = null;
				Matcher mat4 = null;

				// "Xpath String" check
				if (mat1.find() && mat1.groupCount() == 3) {
					// tempStr becomes non-null once any stage changes the step, and later stages
					// then work on it instead of the raw step.
					tempStr = mat1.replaceAll("");
					mat2 = pattern2.matcher(tempStr);
				} else {
					mat2 = pattern2.matcher(strs[i]);
				}

				// "[1]" check
				if (mat2.find() && mat2.groupCount() > 1) {
					// For Line[2] this keeps Line.
					tempStr = mat2.group(1);
					mat3 = pattern3.matcher(tempStr);
				} else if (tempStr == null) {
					mat3 = pattern3.matcher(strs[i]);
				} else {
					mat3 = pattern3.matcher(tempStr);
				}

				// "[@name]" check
				if (mat3.find() && mat3.groupCount() == 3) {
					// For Item[@id='5'] the quotes went first, giving Item[@id=], and this removes
					// [@id=], leaving Item.
					tempStr = mat3.replaceAll("");
					mat4 = pattern4.matcher(tempStr);
				} else if (tempStr == null) {
					mat4 = pattern4.matcher(strs[i]);
				} else {
					mat4 = pattern4.matcher(tempStr);
				}

				// "[]" check
				if (mat4.find() && mat4.groupCount() == 2) {
					// Keeps the text before the first remaining predicate, so Item[Qty>0] gives
					// Item.
					tempStr = mat4.group(1);
				}

				// Copy to list
				// Final plain string being exported
				if (tempStr == null) {
					// Only unchanged steps are filtered here; node tests, the wildcard and
					// attribute steps are not element names, so they are left out.
					if (strs[i].equals("text()") || strs[i].equals("node()") || strs[i].equals("comment()") || strs[i].equals("processing-instruction()")
							|| strs[i].equals("*") || strs[i].startsWith("@")) {
						// Skip text,node,comment,processing-instruction,* and attribute
					} else {
						elmList.add(strs[i]);
					}
				} else {
					elmList.add(tempStr);
				}
			}
		}

		// Convert ArrayList to String array
		xPathElms = new String[elmList.size()];
		for (int i = 0; i < xPathElms.length; i++) {
			String temp = (String) elmList.get(i);
			xPathElms[i] = temp;
		}
		return xPathElms;
	}
}
