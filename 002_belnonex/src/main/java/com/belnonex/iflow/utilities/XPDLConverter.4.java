package com.belnonex.iflow.utilities;

import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import java.util.StringTokenizer;
import org.w3c.dom.Element;

public class XPDLConverter {

    private boolean isXPDL21 = false;

    /*
     * Builds the DataFields element of the XPDL output from the process definition's
     * dataset elements, including their types, initial values and extended attributes.
     */
    private Element makeDataFieldsElement(Element parent, ProcessDefinitionStruct pds, String[][] dmsPathMappings)
            throws Exception {
    	
        Element dataFieldContainer = makeChild(parent, "DataFields");
        // Timer field names are collected once, before the loop, and then checked for every
        // element.
        String[] timerDataFields = getAllTimerDataFields(pds);

        for (int elementIndex = 0; elementIndex < pds.dataset.elements.length; elementIndex++) {
            Element dataFieldEle = makeChild(dataFieldContainer, "DataField");
            DataSetDefinitionElementStruct oneElem = pds.dataset.elements[elementIndex];
            dataFieldEle.setAttribute("Id", oneElem.id);
            dataFieldEle.setAttribute("Name", oneElem.name);
            // XPDL 2.1 output uses the lowercase boolean; the other format expects uppercase.
            String isArrayValue = isXPDL21 ? "false" : "FALSE";
            dataFieldEle.setAttribute("IsArray", isArrayValue);
            Element dataTypeEle = makeChild(dataFieldEle, "DataType");
            Element basicTypeEle = makeChild(dataTypeEle, "BasicType");
            // BasicType folds several internal types together (2 and 4 to INTEGER, 3 and 8 to
            // FLOAT); any other type code leaves Type unset.
            switch (oneElem.type) {
            case 0:
                basicTypeEle.setAttribute("Type", "BOOLEAN");
                break;
            case 1:
                basicTypeEle.setAttribute("Type", "STRING");
                break;
            case 2:
                basicTypeEle.setAttribute("Type", "INTEGER");
                break;
            case 3:
                basicTypeEle.setAttribute("Type", "FLOAT");
                break;
            case 4:
                basicTypeEle.setAttribute("Type", "INTEGER");
                break;
            case 8:
                basicTypeEle.setAttribute("Type", "FLOAT");
                break;
            case 9:
                basicTypeEle.setAttribute("Type", "DATETIME");
                break;
            case 11:
                basicTypeEle.setAttribute("Type", "STRING");
                break;
            default:
                break;
            }
            boolean updateTimerUda = false;
            // Timer fields are matched by exact, case-sensitive name.
            for (int i = 0; i < timerDataFields.length; i++) {
                if (oneElem.name.equals(timerDataFields[i])) {
                    updateTimerUda = true;
                    break;
                }
            }

            if (updateTimerUda) {

                // Timer data fields hold a Java action set whose passwords are encrypted on export
                if ("".equalsIgnoreCase(oneElem.value.trim())) {
                    makeChild(dataFieldEle, "InitialValue");
                } else {
                    // Parse and re-serialize the action set so the DMS path mappings are applied
                    // first, then encrypt the passwords, so the encrypted text is what gets
                    // written.
                    String jasString = JavaActionSet.convertToXML(JavaActionSet.convertFromXML(oneElem.value),
                            dmsPathMappings);
                    String encryptedJasString = encryptPasswordForWebServiceJA(jasString);
                    makeChildText(dataFieldEle, "InitialValue", encryptedJasString);
                }
            } else {
                makeChildText(dataFieldEle, "InitialValue", oneElem.value);
            }
            Element dataEAContainer = makeChild(dataFieldEle, "ExtendedAttributes");
            Element dataEAElement = null;
            if (oneElem.isDimension || oneElem.isMeasure) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "ExposedField");

                Element exposedFieldEle = makeChild(dataEAElement, "ibpm:ExposedField");
                exposedFieldEle.setAttribute("uniqueName", StringSanitizer.removeSpecialCharacters(oneElem.name));
                Element cubesEle = makeChild(exposedFieldEle, "Cubes");
                if (oneElem.cubeNames != null) {
                    // Empty tokens are skipped and each name is trimmed, so "A, B,,C" yields the
                    // cubes A, B and C. The Cubes element is written even when no cube names
                    // exist.
                    StringTokenizer st = new StringTokenizer(oneElem.cubeNames, ",");
                    if (st != null && st.countTokens() > 0) {
                        while (st.hasMoreTokens()) {
                            Element cubeEle = makeChild(cubesEle, "Cube");
                            cubeEle.setAttribute("cubeName", st.nextToken().trim());
                        }
                    }
                }
                // A field flagged as both dimension and measure gets only the Dimension element,
                // never Measure.
                if (oneElem.isDimension) {
                    Element dimEle = makeChild(exposedFieldEle, "Dimension");
                    if (oneElem.aggregates != null) {
                        StringTokenizer st = new StringTokenizer(oneElem.aggregates, ",");
                        if (st != null && st.countTokens() > 0) {
                            // Values is added only when at least one aggregate token exists.
                            Element valuesEle = makeChild(dimEle, "Values");
                            while (st.hasMoreTokens()) {
                                makeChildText(valuesEle, "Value", st.nextToken().trim());
                            }
                        }
                    }
                } else if (oneElem.isMeasure) {
                    makeChild(exposedFieldEle, "Measure");
                }

            }
            if (oneElem.isWorkItemUDA) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "IsWorkItemUDA");
                dataEAElement.setAttribute("Value", "TRUE");
                Element isWorkItemUDAEle = makeChild(dataEAElement, "ibpm:IsWorkItemUDA");
                isWorkItemUDAEle.setAttribute("Value", "TRUE");
            }

            if (oneElem.isReadOnly) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "isReadOnly");
                dataEAElement.setAttribute("Value", "TRUE");
                Element isReadOnlyUDAEle = makeChild(dataEAElement, "ibpm:isReadOnly");
                isReadOnlyUDAEle.setAttribute("Value", oneElem.isReadOnly ? "TRUE" : "FALSE");
            }

            if (oneElem.isUdaTracking) {
                dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
                dataEAElement.setAttribute("Name", "IsTrackable");
                dataEAElement.setAttribute("Value", "TRUE");
                Element isTrackableUDAEle = makeChild(dataEAElement, "ibpm:IsTrackable");
                isTrackableUDAEle.setAttribute("Value", oneElem.isUdaTracking ? "TRUE" : "FALSE");
            }
            // IflowDataType is always written, even for unknown type codes, which get no Type
            // attribute.
            dataEAElement = makeChild(dataEAContainer, "ExtendedAttribute");
            dataEAElement.setAttribute("Name", "IflowDataType");
            Element typeEle = makeChild(dataEAElement, "ibpm:IflowDataType");
            // Records the finer type that BasicType loses: 4 becomes LONG, 8 BIGDECIMAL and 9
            // DATE, where BasicType gave INTEGER, FLOAT and DATETIME.
            switch (oneElem.type) {
            case 0:
                typeEle.setAttribute("Type", "BOOLEAN");
                break;
            case 1:
                typeEle.setAttribute("Type", "STRING");
                break;
            case 2:
                typeEle.setAttribute("Type", "INTEGER");
                break;
            case 3:
                typeEle.setAttribute("Type", "FLOAT");
                break;
            case 4:
                typeEle.setAttribute("Type", "LONG");
                break;
            case 8:
                typeEle.setAttribute("Type", "BIGDECIMAL");
                break;
            case 9:
                typeEle.setAttribute("Type", "DATE");
                break;
            case 11: {
                // A non-blank complex type name wins; otherwise the field is plain XML, with a
                // Schema attribute only when one is set.
                if (oneElem.complexDataTypeName != null && oneElem.complexDataTypeName.trim().length() > 0)
                    typeEle.setAttribute("Type", oneElem.complexDataTypeName);
                else {
                    typeEle.setAttribute("Type", "XML");
                    if (oneElem.getXMLSchema() != null)
                        typeEle.setAttribute("Schema", oneElem.getXMLSchema());
                }
            }
                break;
            default:
                break;
            }
            // Foreign extended attributes come after the generated ones in the same container.
            copyOutForeignAttributes(dataEAContainer, oneElem.extendedAttributes.trim());
        }
        return dataFieldContainer;
    }
}
