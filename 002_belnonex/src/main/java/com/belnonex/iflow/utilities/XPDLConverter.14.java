package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.UniversalPathConverter;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPDLConverter {

  private boolean isXPDL21 = false;
  private String origProcessId = null;

  public static Document convertToXpdlDom(ProcessDefinitionStruct pds,
      Properties props,
      String serverName,
      Vector subPlanPDS,
      String[][] dmsPathMappings) throws ModelException {
    Log.println(2, "XPDLConverter: convertToXpdlDom(" + serverName + "): Started");
    XPDLConverter xpdlConverter = new XPDLConverter();
    Log.println(2, "XPDLConverter: convertToXpdlDom(): Completed");
    return xpdlConverter.convertToXPDLDom(pds, subPlanPDS, serverName, props, dmsPathMappings);
  }
  /**
   * @param pds PDS
   * @param out OutputStream
   * @param props Properties
   * @param serverName Server name
   * @param dmsPathMappings Translation rule
   */
  public static void convertToXpdl(ProcessDefinitionStruct pds,
                                   OutputStream out,
                                   Properties props,
                                   String serverName,
                                   Vector subPlanPDS,
                                   String[][] dmsPathMappings) throws ModelException {
    Log.println(2, "XPDLConverter: convertToXpdl(" + serverName + "): Started");

    // A null definition writes nothing to the stream and throws nothing.
    if(pds != null){
      try {
        XPDLConverter xpdlConverter = new XPDLConverter();
        Document xdoc = xpdlConverter.convertToXPDLDom(pds, subPlanPDS, serverName, props, dmsPathMappings);
        DOMUtils.writeDom(xdoc, out);
      }catch(Exception e) {
        Log.println(0, "Convert to XPDL Failed");
        Log.printStack(0, e);
        // Any failure, whether in conversion or in writing, is wrapped as ModelException 19615.
        throw new ModelException(19615, e);
      }
    }

    Log.println(2, "XPDLConverter: convertToXpdl(): Completed");
  }

  /**
   * 
   * @param customAttrRoot - The parent element for outputing data
   * @param poolsContainer - The pools container element
   * @return - boolean: has lane set
   * @throws Exception
   */
  private boolean parsePoolsAndLanes(Element customAttrRoot, Element poolsContainer) throws Exception {
    boolean foundLanes = false;

    if(poolsContainer == null)
      return foundLanes;

    Element swimLaneEAEle = null;
    Element swimLaneEAChild = null;

    Enumeration poolsEnum = DOMUtils.getChildElements(poolsContainer);
    while(poolsEnum.hasMoreElements()) {
      Element pool = (Element)poolsEnum.nextElement();
      if (pool != null && "Pool".equals(DOMUtils.getTagName(pool))) {
        String processId = pool.getAttribute("Process");
        // Only pools whose Process attribute equals origProcessId contribute lanes; lanes of other
        // pools are ignored.
        if(origProcessId.equals(processId)){
          String orientation = pool.getAttribute("Orientation");
          Element lanesEle = DOMUtils.getChild(pool, "Lanes");
          if(lanesEle != null) {
            Enumeration laneEnum = DOMUtils.getChildElements(lanesEle);
            while (laneEnum.hasMoreElements()) {
              Element lane = (Element)laneEnum.nextElement();

              if (lane != null && "Lane".equals(DOMUtils.getTagName(lane))) {
                foundLanes = true;
                // The SWIM_LANES extended attribute is created only on the first lane found, so
                // all lanes share one wrapper and no wrapper is written when there are no lanes.
                if(swimLaneEAEle == null) {
                  swimLaneEAEle = makeChild(customAttrRoot, "ExtendedAttribute");
                  swimLaneEAEle.setAttribute("Name", "SWIM_LANES");
                  swimLaneEAChild = makeChild(swimLaneEAEle, "ibpm:SWIM_LANES");
                }
                Element swimLaneEle = makeChild(swimLaneEAChild, "SWIM_LANE");
                swimLaneEle.setAttribute("Name", lane.getAttribute("Name"));

                // Type is 0 only for VERTICAL; any other orientation, including a missing
                // attribute, gives 1.
                if("VERTICAL".equals(orientation))
                  makeChildText(swimLaneEle, "Type", "0");
                else
                  makeChildText(swimLaneEle, "Type", "1");

                parseLaneNodeGraphicsInfo(lane, swimLaneEle);

              }
            }
          }
        }
      }
    }
    return foundLanes;
  }

  private void parseLaneNodeGraphicsInfo(Element lane, Element swimLaneEle) {
    Element nodeGraphicsInfos = DOMUtils.getChild(lane, "NodeGraphicsInfos");

    if(nodeGraphicsInfos != null) {
      // Only the first NodeGraphicsInfo of a lane is used.
      Element nodeGraphicsInfo = DOMUtils.getChild(nodeGraphicsInfos, "NodeGraphicsInfo");
      makeChildText(swimLaneEle, "Width",
          trimToInt(nodeGraphicsInfo.getAttribute("Width")));
      makeChildText(swimLaneEle, "Height",
          trimToInt(nodeGraphicsInfo.getAttribute("Height")));

      String toolId = nodeGraphicsInfo.getAttribute("ToolId");
      if(toolId == null || toolId.trim().length() < 1)
        toolId = "InterstageBusinessProcessManager";
      makeChildText(swimLaneEle, "ToolId", toolId);

      int hexColorR = 0;
      int hexColorG = 0;
      int hexColorB = 0;
      String hexColor = nodeGraphicsInfo.getAttribute("FillColor");
      if(hexColor != null && hexColor.trim().length() > 0) {
        // FillColor is read as "#RRGGBB" from the text after '#', e.g. "#FF8000" gives R=255,
        // G=128, B=0; without '#' all three stay 0.
        int index = hexColor.indexOf("#");
        if(index != -1) {
          hexColor = hexColor.substring(index + 1);
          hexColorR = Integer.parseInt(hexColor.substring(0,2), 16);
          hexColorG = Integer.parseInt(hexColor.substring(2,4), 16);
          hexColorB = Integer.parseInt(hexColor.substring(4,6), 16);
        }
      }
      makeChildText(swimLaneEle, "ColorR", ""+hexColorR);
      makeChildText(swimLaneEle, "ColorG", ""+hexColorG);
      makeChildText(swimLaneEle, "ColorB", ""+hexColorB);


      Element coordinates = DOMUtils.getChild(nodeGraphicsInfo, "Coordinates");
      if(coordinates != null) {
        makeChildText(swimLaneEle, "CoordinateX",
            trimToInt(coordinates.getAttribute("XCoordinate")));
        makeChildText(swimLaneEle, "CoordinateY",
            trimToInt(coordinates.getAttribute("YCoordinate")));
      }

    } else {
      makeChildText(swimLaneEle, "Width", "0");
      makeChildText(swimLaneEle, "Height", "0");
      makeChildText(swimLaneEle, "ColorR", "0");
      makeChildText(swimLaneEle, "ColorG", "0");
      makeChildText(swimLaneEle, "ColorB", "0");
      makeChildText(swimLaneEle, "CoordinateX", "0");
      makeChildText(swimLaneEle, "CoordinateY", "0");
    }
  }

  private String trimToInt(String origValue) {
    String retValue = "0";
    if(origValue != null && origValue.trim().length() > 0) {
      // Fractions are cut toward zero, e.g. "12.7" gives "12" and "-3.9" gives "-3"; null or blank
      // gives "0", and non-numeric text throws NumberFormatException.
      Double d = new Double(origValue);
      retValue = Integer.toString(d.intValue());
    }
    return retValue;
  }

  private void makeActivitySet(Element actSetsEle, ProcessDefinitionStruct pds, ActivityDefinitionStruct actDef, String[][] dmsPathMappings, Map laneIdRectMap) throws Exception {
    Element actSetEle = makeChild(actSetsEle, "ActivitySet");
    actSetEle.setAttribute("Id", Long.toString( getId( Long.toString( actDef.activityDefinitionId) ) ) );

    Element actsEle = makeChild(actSetEle, "Activities");
    Element transEle = makeChild(actSetEle, "Transitions");

    ActivityDefinitionStruct[] actDefArray = pds.activityDefinitions;
    ArrowDefinitionStruct[] arrDefArray = pds.arrowDefinitions;

    // Only activities whose parent is this activity go into the set, each with the transitions
    // leaving it.
    for(int i = 0; i < actDefArray.length; i++) {
      if(actDefArray[i].parentActDefId == actDef.activityDefinitionId) {
        makeActivity(actsEle, pds, actDefArray[i], dmsPathMappings, laneIdRectMap);
        for(int j = 0; j < arrDefArray.length; j++) {
          if(arrDefArray[j].srcActivityDefinitionId == actDefArray[i].activityDefinitionId) {
            makeTransition(transEle, arrDefArray[j]);
            // A type of -1 means the transition needs no intermediate event.
            if (isXPDL21) { // intermediate events are only written for XPDL 2.1
              int intermediateType = BPMNEventChecker.getIntermediateEventType(pds, actDefArray[i], arrDefArray[j].label);
              if (intermediateType != -1) {
                makeIntermediateEvents(actsEle, actDefArray[i], arrDefArray[j], intermediateType, laneIdRectMap);
              }
            }
          }
        }
      }
    }
  }

  private void parseActivitySets(Element wfp, ProcessDefinitionStruct pds, String[][] dmsPathMappings) throws Exception{
    Element activitySetsEle = getNamedChildElement(wfp, "ActivitySets");

    if(activitySetsEle != null) {
      Enumeration activitySetEnum = DOMUtils.getChildElements(activitySetsEle);
      while(activitySetEnum.hasMoreElements()) {
        Element activitySetEle = (Element) activitySetEnum.nextElement();
        if (activitySetEle != null && DOMUtils.getLocalName(activitySetEle).equals("ActivitySet")) {
          String activitySetId = activitySetEle.getAttribute("Id");

          Element actEle = getNamedChildElement(activitySetEle, "Activities");
          Element transEle = getNamedChildElement(activitySetEle, "Transitions");

          // Activities of a set are parsed before its transitions.
          if(actEle != null) {
            parseActivities(pds, actEle, dmsPathMappings, activitySetId);
          }

          if(transEle != null) {
            parseTransitions(pds, transEle );
          }
        }

      }
    }
  }

  private static boolean isPreDefSendEmailJA(com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action) {
    if (action == null) {
      return false;
    }

    // Whitespace is stripped from the method name so that "sendEmail(String,
    // ServerEnactmentContext)" still matches; the class name is only trimmed.
    String methodName = action.getMethodName().replaceAll("\\s", "");
    String clsName = action.getClassName().trim();

    if (clsName.equals("com.belnonex.iflow.actions.IBPMActions") &&
        methodName.equals("sendEmail(String,ServerEnactmentContext)")) {
      return true;
    } else {
      return false;
    }
  }

  private static void translateAttPathsInSendEmailAction(com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action, String[][] pathMappings, int howToTranslatePath) throws Exception {
    if (action == null) {
      return;
    }

    String inputStr = action.getArgumentsUDANames();
    String[] params = Utils.getParametersList(inputStr);

    EmailMessageStruct ems = new EmailMessageStruct();
    // Only the first parameter is read as email XML; if it is empty, the default struct decides
    // through hasAttachments whether to go on.
    for (int j = 0; j < params.length; j++) {
      String xmlString = params[j];
      if (j == 0 && xmlString != null && xmlString.length() > 0) {
        xmlString = JSConversions.unquote4JS(xmlString).trim();
        ems = EmailMessageStruct.convertFromXML(xmlString);
        break;
      }
    }

    if (!ems.hasAttachments()) {
      return;  //No need to proceed further;
    }

    String[] fileAttachments = ems.getFileAttachments();

    if (fileAttachments != null && fileAttachments.length > 0) {
      for (int i = 0; i < fileAttachments.length; i++) {
        // if there are more than 2 quotes( i.e "/Dir1/..."), means we can't unqoute it in below code
        try {

          String attachmentJS = fileAttachments[i];
          int len = attachmentJS.length();
          int  count = 0;
          // Quotes are counted because a path that carries quotes of its own, giving more than two
          // in all, cannot be unquoted here; such an entry is left as it is.
          for (int j = 0; j<len; j++) {
            char isquote = attachmentJS.charAt(j);
            if(isquote == '"') {
              count++;}
          }

          if (count <= 2) {
            String attachmentPath = JSConversions.unquote4JS(attachmentJS);
            String translatedPath = null;
            // Mode 1 maps local paths to universal ones and mode 0 the reverse; any other value
            // leaves every path unchanged.
            if (howToTranslatePath == 1) {
              translatedPath = UniversalPathConverter.localToUniversal(attachmentPath, pathMappings);
            } else if (howToTranslatePath == 0) {
              translatedPath = UniversalPathConverter.universalToLocal(attachmentPath, pathMappings);
            }
            if (translatedPath != null) {
              fileAttachments[i] = JSConversions.quote4JS(translatedPath);
              if (!fileAttachments[i].equals(translatedPath)) {
                // When quoting changed the path, each pair of backslashes in front of &quot; is
                // removed, so \\&quot; becomes &quot; and the entity is not escaped twice.
                fileAttachments[i] = fileAttachments[i].replaceAll("\\\\\\\\&quot;", "\\&quot;");
              }
            }
          } // if count <= 2
        } catch(Exception e) {}
      }
    }

    String[] processAttachmentsByPath = ems.getProcessAttachmentsByPath();
    if (processAttachmentsByPath != null && processAttachmentsByPath.length > 0) {
      for (int i = 0; i < processAttachmentsByPath.length; i++) {
        try {
          String attachmentJS = processAttachmentsByPath[i];
          String attachmentPath = JSConversions.unquote4JS(attachmentJS);
          String translatedPath = null;
          if (howToTranslatePath == 1) {
            translatedPath = UniversalPathConverter.localToUniversal(attachmentPath, pathMappings);
          } else if (howToTranslatePath == 0) {
            translatedPath = UniversalPathConverter.universalToLocal(attachmentPath, pathMappings);
          }
          if (translatedPath != null) {
            processAttachmentsByPath[i] = JSConversions.quote4JS(translatedPath);
            if (!processAttachmentsByPath[i].equals(translatedPath)) {
              processAttachmentsByPath[i] = processAttachmentsByPath[i].replaceAll("\\\\\\\\&quot;", "\\&quot;");
            }
          }
        } catch(Exception e) {}
      }
    }

    ems.setFileAttachments(fileAttachments);
    ems.setProcessAttachmentsByPath(processAttachmentsByPath);
    String xml = ems.convertToXML();

    // The arguments are rebuilt from the updated XML, followed by a second makeETags entry for
    // "sec".
    String eTags = Utils.makeETags(xml, true) + Utils.makeETags("sec", false);
    action.setArgumentsUDANames(eTags);
  }

  private static JavaActionSet getJavaActionSetFromDomXML(Element elem, String[][] dmsPathMappings)
      throws Exception {
    // The web service password is decrypted (false) before conversion;
    // encryptPasswordForWebServiceJA does the reverse with true.
    DOMUtils.encryptOrDecryptWebServicePassword(elem, false);
    JavaActionSet jas = (JavaActionSet) JavaActionSet.convertFromDomXML(elem, dmsPathMappings);

    com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction actions[] = jas.getJavaActionsArray();
    if (actions != null && actions.length > 0) {
      for (int i = 0; i < actions.length; i++) {
        com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction action = actions[i];
        if (isPreDefSendEmailJA(action)) {
          // Mode 0 turns the attachment paths of the send-email action from universal into local
          // form.
          translateAttPathsInSendEmailAction(action, dmsPathMappings, 0);
        } // if isPreDefSendEmailJA
      } // for
    } // if action

    return jas;
  }

  private static int getMaxLoopCount(ActivityDefinitionStruct actDef , DataSetDefinitionStruct dataSet) throws Exception
  {
    // -1 is returned when neither a constant nor a numeric UDA value is found.
    int maxLoopCount = -1;

    try
    {
      //In case of constant, if parsing fails, check if it is an UDA
      // The UDA could contain a numeric value or be blank.
      maxLoopCount = Integer.parseInt(actDef.maxLoopCountScript);
    }
    catch (NumberFormatException nfe)
    {
      try
      {
        String udaName = null;
        String udaId = null;
        int getLength = "uda.get(\"".length();
        int udaLength = "uda.".length();

        // For uda.get("Count") the name is the text between the prefix and the first "), here
        // Count.
        if(actDef.maxLoopCountScript.startsWith("uda.get(\"")){
          udaName = actDef.maxLoopCountScript.substring(actDef.maxLoopCountScript.indexOf("uda.get(\"") + getLength,
              actDef.maxLoopCountScript.indexOf("\")"));
        }
        else if(actDef.maxLoopCountScript.startsWith("uda.")){
          udaId = actDef.maxLoopCountScript.substring(actDef.maxLoopCountScript.indexOf("uda.") + udaLength,
              actDef.maxLoopCountScript.indexOf("uda.") + actDef.maxLoopCountScript.length());
        }

        if(udaName != null){

          for(int i = 0; i< dataSet.elements.length; i++)
          {
            if(udaName.equals(dataSet.elements[i].name))
            {
              try
              {
                // The first element with that name and a numeric value wins; non-numeric values
                // are skipped and the search goes on.
                maxLoopCount = Integer.parseInt(dataSet.elements[i].value);
                break;
              }
              catch(NumberFormatException nep)
              {
              }
            }
          }
        }

        if(udaId != null){
          for(int i = 0; i< dataSet.elements.length; i++)
          {
            if(actDef.iteratorCountUda.equals(dataSet.elements[i].id))
            {
              try
              {
                maxLoopCount = Integer.parseInt(dataSet.elements[i].value);
                return maxLoopCount;
              }
              catch(NumberFormatException nep)
              {
              }
            }
          }
        }
      }
      catch( Exception e )
      {
        // catch, but do not raise this exception any further
      }
    }
    return maxLoopCount;
  }

  /**
   * This method is to trim the sub minor version Strings such as '2.1.730'
   * into major and minor version Strings such as '2.1'.
   *
   * @param engVersion - the complete engine version (major.minor.sub-minor)
   * String
   *
   * @return versionInfo - the engine version string in major and minor version
   * format (major.minor)
   */
  private String trimSubMinorVersion(String engVersion){
    // E.g. "2.1.730" gives "2.1", "3" gives "3" and "" gives "".
    StringTokenizer stringTokenizer = new StringTokenizer(engVersion, ".");
    StringBuffer versionInfo = new StringBuffer();
    if(stringTokenizer.hasMoreTokens()){
      versionInfo.append(stringTokenizer.nextToken());
    }
    if(stringTokenizer.hasMoreTokens()){
      versionInfo.append(".");
      versionInfo.append(stringTokenizer.nextToken());
    }

    return versionInfo.toString();
  }

  private static String encryptPasswordForWebServiceJA(String xmlString) throws Exception{
    Element rootElement = DOMUtils.convertStringToDom(xmlString);
    DOMUtils.encryptOrDecryptWebServicePassword(rootElement, true);
    Document doc = rootElement.getOwnerDocument();
    return  DOMUtils.convertDomToString(doc);
  }
}
