package com.belnonex.iflow.utilities;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class XPDLConverter
{
    ////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////

    private Hashtable conditions = new Hashtable<>();
    private Hashtable defaultConditions = new Hashtable<>();
    private boolean isXPDL2 = true;
    private Document outputDoc = null;

    private String pageAttrName = "PageId";
    /**
     * Text that is not an integer raises NumberFormatException, not the ModelException for a
     * missing tag.
     */
    private static int getIntChildTagValue(Element e, String tagName,
            String parentName, int i) throws Exception
    {
        String val = getRequiredChildTagValue(e, tagName, parentName, i);
        return Integer.parseInt(val);
    }

    /**
     * A missing child tag throws ModelException 30322 with the parent name, index and tag name as
     * parameters.
     */
    private static String getRequiredChildTagValue(Element e, String tagName,
            String parentName, int i) throws Exception
    {
        String val = AsapUtils.getChildTagValue(e,tagName);
        if (val == null) {
            ModelException exception = new ModelException(30322);
            exception.setParam(0, parentName);
            exception.setParam(1, i);
            exception.setParam(2, tagName);
            throw exception;
        }

        return val;
    }
    // RGB string is structure, for example, #123456,
    // "12" is red, "34" is green and "56" is blue.
    private static String [] hexValues = {"0", "1", "2", "3", "4",
        "5", "6", "7", "8", "9",
        "A", "B", "C", "D", "E","F"};

    /**
     * Each component must be non-negative; for 0 to 255 this gives two hex digits. For example 200
     * gives "C8", since 200>>4 is 12 and 200%16 is 8. Larger values keep only their low 8 bits, so
     * 300 gives "2C".
     */
    private static String makeRGBValue(int colorR,int colorG,  int colorB)
    {
        StringBuffer ret = new StringBuffer("#");
        ret.append(hexValues[(colorR>>4)%16]);
        ret.append(hexValues[colorR%16]);
        ret.append(hexValues[(colorG>>4)%16]);
        ret.append(hexValues[colorG%16]);
        ret.append(hexValues[(colorB>>4)%16]);
        ret.append(hexValues[colorB%16]);

        return ret.toString();
    }


    /*
     * If SWIM_LANES is not found, default swim lanes are used.
     */
    private void makeSwimLanes(
        ProcessDefinitionStruct pds,
        Element wfProcsessEle,
        Element poolsEle,
        int poolId,
        Element fAttrs,
        Map laneIdRectMap)
        throws Exception
        {
        Element pool = makeChild(poolsEle, "Pool");
        pool.setAttribute("Process", Long.toString(pds.processDefinitionId));
        pool.setAttribute("Id", "Pool" + Integer.toString(poolId));
        pool.setAttribute("Name", "");
        pool.setAttribute("BoundaryVisible", "false");
        Element lanes = makeChild(pool, "Lanes");

        if (!isXPDL2) {
            makeDefaultSwimLanes(pool, lanes);
            return;
        }

        Element swimLaneExtAttr = AsapUtils.searchForGrandChildWithAttributeValue(fAttrs, "Name",
                "SWIM_LANES");
        if (swimLaneExtAttr == null) {
            makeDefaultSwimLanes(pool, lanes);
            return;
        }
        // A SWIM_LANES extended attribute without an inner SWIM_LANES element is rejected with
        // 30321, not replaced by defaults.
        Element swimLanesEle = getNamedChildElement(swimLaneExtAttr, "SWIM_LANES");
        if (swimLanesEle == null) {
            throw new ModelException(30321);
        }

        Element[] srcLaneArray = AsapUtils.getAllChildElements(swimLanesEle);

        // With no lane entries this stays the orientation and the pool is sized from activities
        // alone.
        pool.setAttribute("Orientation", "HORIZONTAL");
        final String EL_SWIM_LANE = "SWIM_LANE";

        int xMax = 0;
        int yMax = 0;

        for (int i = 0; i < srcLaneArray.length; i++) {
            Element srcLaneEle = srcLaneArray[i];

            int laneType = XPDLConverter.getIntChildTagValue(srcLaneEle, "Type",
                    EL_SWIM_LANE, i);

            // Every lane overwrites the orientation, so the last lane's Type decides it. Type 0
            // gives VERTICAL.
            if (laneType == 0) {
                pool.setAttribute("Orientation", "VERTICAL");
            } else {
                pool.setAttribute("Orientation", "HORIZONTAL");
            }

            String laneName = srcLaneEle.getAttribute("Name");
            int coordinateX = getIntChildTagValue(srcLaneEle, "CoordinateX",
                    EL_SWIM_LANE, i);
            int coordinateY = getIntChildTagValue(srcLaneEle, "CoordinateY",
                    EL_SWIM_LANE, i);
            int width = getIntChildTagValue(srcLaneEle, "Width", EL_SWIM_LANE, i);
            int height = getIntChildTagValue(srcLaneEle, "Height", EL_SWIM_LANE, i);
            int colorR = getIntChildTagValue(srcLaneEle, "ColorR", EL_SWIM_LANE, i);
            int colorG = getIntChildTagValue(srcLaneEle, "ColorG", EL_SWIM_LANE, i);
            int colorB = getIntChildTagValue(srcLaneEle, "ColorB", EL_SWIM_LANE, i);

            // The pool must enclose every lane. For example, a lane at x 100 with width 400 makes
            // xMax at least 500.
            if (coordinateX + width  > xMax) xMax = coordinateX + width;
            if (coordinateY + height > yMax) yMax = coordinateY + height;

            Element lane = makeChild(lanes, "Lane");
            // Lane ids here start at "Lane0", while the default single lane is "Lane1".
            lane.setAttribute("Id", "Lane" + i);
            lane.setAttribute("Name", laneName);

            Element laneGraphicsInfosElement = makeChild(lane, "NodeGraphicsInfos");

            Element laneGraphicsInfoElement = makeChild(laneGraphicsInfosElement,
                    "NodeGraphicsInfo");
            // Sizes and coordinates are written with ".0" so they read as decimals, e.g. 400
            // becomes "400.0".
            laneGraphicsInfoElement.setAttribute("Height", Integer.toString(height) + ".0");
            laneGraphicsInfoElement.setAttribute("Width",  Integer.toString(width) + ".0");
            laneGraphicsInfoElement.setAttribute("FillColor", makeRGBValue(colorR, colorG, colorB));
            laneGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");


            Element laneCoordinates = makeChild(laneGraphicsInfoElement, "Coordinates");
            laneCoordinates.setAttribute("XCoordinate", Integer.toString(coordinateX) + ".0");
            laneCoordinates.setAttribute("YCoordinate", Integer.toString(coordinateY) + ".0");

            Rectangle laneRect = new Rectangle(coordinateX, coordinateY, width, height);
            laneIdRectMap.put(lane.getAttribute("Id"), laneRect);
        }

        // Adjust dimensions of pool: activities may exceed
        // the boundaries of all swim lanes.
        for (int i = 0; i < pds.activityDefinitions.length; i++) {
            ActivityDefinitionStruct actDef = pds.activityDefinitions[i];
            xMax = Math.max(xMax, actDef.posX);
            yMax = Math.max(yMax, actDef.posY);
        }

        Element poolGraphicsInfosElement = makeChild(pool, "NodeGraphicsInfos");

        Element poolGraphicsInfoElement = makeChild(poolGraphicsInfosElement,
                "NodeGraphicsInfo");
        poolGraphicsInfoElement.setAttribute("Height", Integer.toString(yMax) + ".0");
        poolGraphicsInfoElement.setAttribute("Width",  Integer.toString(xMax) + ".0");
        poolGraphicsInfoElement.setAttribute(pageAttrName, "1");
        poolGraphicsInfoElement.setAttribute("ToolId", "InterstageBusinessProcessManager");

        Element poolCoordinates = makeChild(poolGraphicsInfoElement, "Coordinates");
        poolCoordinates.setAttribute("XCoordinate", "0.0");
        poolCoordinates.setAttribute("YCoordinate", "0.0");
    }
    /**
     * Writes one unnamed lane and the pool at the origin, without sizes, colors or a page
     * attribute.
     */
    private void makeDefaultSwimLanes(Element pool, Element lanes)
    {
        pool.setAttribute("Orientation", "HORIZONTAL");
        Element lane = makeChild(lanes, "Lane");
        lane.setAttribute("Id", "Lane1");
        lane.setAttribute("Name", "");

        Element laneGraphicsInfosElement = makeChild(lane, "NodeGraphicsInfos");

        Element laneGraphicsInfoElement = makeChild(laneGraphicsInfosElement,
                "NodeGraphicsInfo");

        Element laneCoordinates = makeChild(laneGraphicsInfoElement, "Coordinates");
        laneCoordinates.setAttribute("XCoordinate", "0.0");
        laneCoordinates.setAttribute("YCoordinate", "0.0");

        Element poolGraphicsInfosElement = makeChild(pool, "NodeGraphicsInfos");

        Element poolGraphicsInfoElement = makeChild(poolGraphicsInfosElement,
                "NodeGraphicsInfo");

        Element poolCoordinates = makeChild(poolGraphicsInfoElement, "Coordinates");
        poolCoordinates.setAttribute("XCoordinate", "0.0");
        poolCoordinates.setAttribute("YCoordinate", "0.0");

    }
    /**
     * Sets outputDoc only for this call so that copied attributes are created in doc. The shared
     * field makes one converter unfit for overlapping calls. The returned Transition is still a
     * child of the Dummy element, so appending it elsewhere moves it.
     */
    Element getTransition(ArrowDefinitionStruct ads, Document doc)
    throws Exception
    {
        Log.println(2, "XPDLConverter: getTransition(): Started");
        outputDoc = doc;
        Element dummy = doc.createElement("Dummy");
        Element newTransElement = makeTransition(dummy, ads);
        outputDoc = null;
        Log.println(2, "XPDLConverter: getTransition(): Completed");
        return newTransElement;
    }
    private Element makeTransition(Element parent, ArrowDefinitionStruct ads)
    throws Exception
    {
        long id = ads.arrowDefinitionId;
        Long longId = new Long(id);

        Element tranEle = makeChild(parent, "Transition");

        tranEle.setAttribute("Id", Long.toString(id));
        tranEle.setAttribute("Name", ads.label);
        tranEle.setAttribute("From", Long.toString(ads.srcActivityDefinitionId));
        tranEle.setAttribute("To", Long.toString(ads.targetActivityDefinitionId));
        // conditions and defaultConditions are looked up with a Long key, so entries stored under
        // another numeric type are not found. An arrow in both maps gets Type OTHERWISE.
        String condExpression = (String)conditions.get(longId);
        if (condExpression != null) {
            boolean isDefault = defaultConditions.get(longId) != null;

            Element condEle = DOMUtils.createChildElement(tranEle.getOwnerDocument(), tranEle, "Condition", condExpression);
            if (isDefault) {
                condEle.setAttribute("Type", "OTHERWISE");
            } else {
                condEle.setAttribute("Type", "CONDITION");
            }
        }
        makeChildText(tranEle, "Description", ads.description);

        Element eaContainer = makeChild(tranEle, "ExtendedAttributes");
        Element eaElement = null;
        Element eaChild = null;

        eaElement = makeChild(eaContainer, "ExtendedAttribute");
        eaElement.setAttribute("Name", "StartPoint");
        eaChild = makeChild(eaElement, "ibpm" + ":"+"StartPoint");
        eaChild.setAttribute("xpos", Short.toString(ads.posX1));
        eaChild.setAttribute("ypos", Short.toString(ads.posY1));

        eaElement = makeChild(eaContainer, "ExtendedAttribute");
        eaElement.setAttribute("Name", "EndPoint");
        eaChild = makeChild(eaElement, "ibpm" + ":"+"EndPoint");
        eaChild.setAttribute("xpos", Short.toString(ads.posX2));
        eaChild.setAttribute("ypos", Short.toString(ads.posY2));

        if (ads.viewerScript != null && ads.viewerScript.length() > 0) {
            eaElement = makeChild(eaContainer, "ExtendedAttribute");
            eaElement.setAttribute("Name", "ViewerScript");
            eaChild = makeChild(eaElement, "ibpm" + ":"+"ViewerScript");
            eaChild.setAttribute("Value", ads.viewerScript);
        }
        if (ads.description != null && ads.description.length() > 0) {
            eaElement = makeChild(eaContainer, "ExtendedAttribute");
            eaElement.setAttribute("Name", "Description");
            eaChild = makeChild(eaElement, "ibpm" + ":"+"Description");
            eaChild.setAttribute("Value", ads.description);
        }

        // ads.extendedAttributes must be non-null because it is trimmed before the empty check.
        // Copied attributes come after the fixed ones in the container.
        copyOutForeignAttributes(eaContainer, ads.extendedAttributes.trim());


        // Non-XPDL2 output has no ConnectorGraphicsInfos, only the StartPoint and EndPoint
        // extended attributes.
        if (isXPDL2) {
            Element cgiContainer =
                makeChild(tranEle, "ConnectorGraphicsInfos" );

            Element cgiElement =
                makeChild( cgiContainer, "ConnectorGraphicsInfo");

            cgiElement.setAttribute( "FillColor", "light blue" );
            cgiElement.setAttribute( "IsVisible", "true" );
            cgiElement.setAttribute( pageAttrName, "1" );

            Element coordinates =
                makeChild( cgiElement, "Coordinates" );
            coordinates.setAttribute( "XCoordinate", Double.toString( ads.posX1 ));
            coordinates.setAttribute( "YCoordinate", Double.toString( ads.posY1 ));
            // The connector is written as a polyline in order: start point, then each midpoint
            // taken from the viewer script, then end point. A short is written by Double.toString
            // as e.g. "12.0".
            Point[] points = getArrayMidPoints(ads.viewerScript);
            for (int i = 0; i < points.length; i++) {
                coordinates =
                    makeChild( cgiElement, "Coordinates" );
                coordinates.setAttribute( "XCoordinate", Double.toString( points[i].x ));
                coordinates.setAttribute( "YCoordinate", Double.toString( points[i].y ));
            }

            coordinates =
                makeChild( cgiElement, "Coordinates" );
            coordinates.setAttribute( "XCoordinate", Double.toString( ads.posX2 ));
            coordinates.setAttribute( "YCoordinate", Double.toString( ads.posY2 ));
        }

        return tranEle;
    }
    /**
     * Extended attributes with these names are never copied from the stored custom attributes.
     * StartPoint, EndPoint, ViewerScript and Description are written directly by makeTransition,
     * so copying them too would duplicate them.
     */
    private static String[] excludedNames = {
        "ProcessDefinitionId",
        "ProcessTypeId",
        "ParentVersion",
        "VersionComment",
        "Organization",
        "State",
        "Title",
        "TemplateIdentifier",
        "ProcessOwnerRole",
        "TriggerDefSet",
        "InitScript",
        "CommitScript",
        "ProcessOwnerRoleScript",
        "InitJavaActionSet",
        "CommitJavaActionSet",
        "ProcessOwnerRoleJavaActionSet",
        "TimerDefSet",
        "FormList",
        "NodeType",
        "CustomNodeType",
        "InTransaction",
        "ChildPlanId",
        "ChildPlan",
        "subProcessDefinitionURI",
        "Coordinates",
        "RoleScript",
        "RoleJavaActionSet",
        "PrologueScript",
        "PrologueJavaActionSet",
        "EpilogueScript",
        "EpilogueJavaActionSet",
        "DataMapping",
        "DataMappings",
        "FormsList",
        "PrivateData",

        "StartPoint",
        "EndPoint",
        "ViewerScript",
        "Description",
        "ExposedField",
        "IsWorkItemUDA"
    };
    /**
     * Copies each direct ExtendedAttribute child of the parsed customAttrs into attributeEles,
     * skipping names in excludedNames. Returns the parsed root, or null when customAttrs is null
     * or empty.
     */
    private Element copyOutForeignAttributes(Element attributeEles, String customAttrs)
    throws Exception
    {
        if (customAttrs == null) return null;
        if (customAttrs.length() == 0) return null;

        Document customAttrsDoc = null;
        Element customAttrsRoot = null;


        customAttrsDoc = DOMUtils.convertStringToDocument(customAttrs, false, false);
        customAttrsRoot = customAttrsDoc.getDocumentElement();
        Enumeration enumeas = DOMUtils.getChildElements(customAttrsRoot);
        while (enumeas.hasMoreElements()) {
            Element childEle =  (Element)enumeas.nextElement();
            String tagName = DOMUtils.getTagName(childEle);
            if (!tagName.equals("ExtendedAttribute")) continue;

            String attributeName = childEle.getAttribute("Name");
            if (attributeName == null)
            {
                throw new ModelException(30323);
            }

            boolean excludeThis = false;
            for (int i = 0; i < excludedNames.length; i++) {
                if (attributeName.equals(excludedNames[i])) {
                    excludeThis = true;
                    break;
                }
            }
            if (excludeThis) continue;

            duplicateElement(outputDoc, childEle, attributeEles);
        }

        return customAttrsRoot;
    }
    /**
     * Deep-copies valEle under destParent, copying its attributes as they stand. A prefixed tag,
     * or an unprefixed child of an ExtendedAttribute, is placed in a namespace that destParent can
     * resolve.
     */
    void duplicateElement(Document mydoc,
        Element valEle,
        Element destParent )
        throws Exception
        {
        Log.println(2, "XPDLConverter: duplicateElement(): Started");

        Element customEle = null;
        NamedNodeMap   attrMap;
        String fullTagName = valEle.getTagName();

        attrMap = valEle.getAttributes();

        String prefix = null;
        int prefixSize = fullTagName.indexOf(':');

        // A colon at index 0 is not treated as a prefix separator, so ":Foo" counts as unprefixed.
        if ( prefixSize > 0 ) {
            prefix = fullTagName.substring( 0, prefixSize );
        }

        if ( prefix == null )
        {
            // A child of an ExtendedAttribute element gets the ibpm prefix.
            boolean isChildOfEA =
                "ExtendedAttribute".equals(DOMUtils.getTagName(destParent));
            if(isChildOfEA)
            {
                fullTagName = "ibpm" + ":"+fullTagName;
                prefix = "ibpm";
            }
        }
        if ( prefix != null )
        {
            String uri = findURI4Prefix(valEle, prefix);
            if ( uri == null )
            {
                uri = "http://belnonex.com/ibpm1";
            }

            String destPrefix = findPrefix4URI(destParent, uri);

            if ( destPrefix == null )
            {
                destPrefix = prefix;

                // Number the prefix until it no longer clashes with another namespace.
                String conflict = findURI4Prefix( destParent, destPrefix );
                int counter = 1;

                // Tries prefix1, prefix2 and so on. When counter passes 1000 it throws before
                // checking the last candidate, so prefix1 to prefix999 are the only ones tested.
                // The exception carries that unchecked candidate and the URI bound to the previous
                // one.
                while( conflict != null ) {
                    destPrefix = prefix + counter++;
                    if (counter > 1000)
                    {
                        ModelException     exception =
                        new ModelException(30324);
                        exception.setParam( 0, destPrefix );
                        exception.setParam( 1, conflict );

                        throw exception;
                    }

                    conflict = findURI4Prefix( destParent, destPrefix );
                }

                setPrefixAndURI( destParent, destPrefix, uri );
            }

            // Renames the tag when the destination uses another prefix for the same URI. The colon
            // is kept, so "ibpm:Foo" with destPrefix "ibpm2" becomes "ibpm2:Foo".
            if ( !destPrefix.equals(prefix) )
            {
                fullTagName = destPrefix
                + fullTagName.substring( prefix.length() );
            }
        }

        // The element is created in mydoc, so mydoc must own destParent or appendChild fails. The
        // converter passes outputDoc here, which is why callers set outputDoc before converting.
        customEle = mydoc.createElement( fullTagName );
        destParent.appendChild(customEle);

        if ( attrMap != null )
        {
            for ( int i = 0 ; i < attrMap.getLength() ;  i++ )
            {
                if ( ! (attrMap.item(i) instanceof Attr) )
                    continue;

                Attr attr = (Attr) attrMap.item(i);

                customEle.setAttribute(attr.getName(), attr.getValue());
            }
        }

        // If the source has non-empty text, only that text is copied and its child elements are
        // dropped. Otherwise the children are copied recursively into the new element.
        String textValue = DOMUtils.textValueOf(valEle, true);
        if (textValue != null && textValue.length() > 0) {
            customEle.appendChild(mydoc.createTextNode(textValue));
        } else {
            Enumeration enumeas = DOMUtils.getChildElements(valEle);
            while (enumeas.hasMoreElements()) {
                Element childEle =  (Element)enumeas.nextElement();

                if (DOMUtils.getTagName(childEle) == null) {
                    continue;
                }
                duplicateElement(mydoc, childEle, customEle);
            }
        }

        Log.println(2, "XPDLConverter: duplicateElement(): Completed");
        return;
    }
    /**
     * Uses the same outputDoc and Dummy-parent pattern as getTransition.
     */
    Element getDataFieldsElement(Document doc, ProcessDefinitionStruct pds)
    throws Exception
    {
        Log.println(2, "XPDLConverter: getDataFieldsElement(): Started");
        outputDoc = doc;
        Element dummy = doc.createElement("Dummy");
        Element newDFElement = makeDataFieldsElement(dummy, pds, (String[][])null);
        outputDoc = null;
        Log.println(2, "XPDLConverter: getDataFieldsElement(): Completed");
        return newDFElement;
    }
}
