/*
 * Serializable holder for one process instance's id, type and process values, plus a NameValueSet
 * per activity, with static converters to and from XML. convertToXML builds a document through
 * convertToDom, and convertFromXML parses the string and hands the root to convertFromDomXML. The
 * element layout is DataSetValues > Process(id, type) > NameValueSet and Activity(id) >
 * NameValueSet. Writing failures become PrivateDataException 10431 and reading failures 10404.
 */
package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DataSetvalues is a private data struct used to transfer
 * ProcessValues and ActivityValues between iFlow runtime
 * and Transactional Tasks.
 */
public class DataSetValues implements Serializable, PrivateData
{
    public      long                    id; // process instance id
    public      String                  type; // process type
    public      NameValueSet            nvset = new NameValueSet(); // process values
    /**
     * Keys must be Long and values NameValueSet, since convertToDom casts both; any other type
     * throws and surfaces as error 10431.
     */
    public      Hashtable               activityValues = new Hashtable(); // Long ActivityDefinitionId, contained NameValueSet
    private     static DebugLog         dLog = new DebugLog("DataSetValues");

    /**
     * Used by convertFromDomXML, which leaves id at 0 and type null until a Process element fills
     * them in.
     */
    public DataSetValues(){}

    public DataSetValues(long id, String type)
    {
        this.id = id;
        this.type = type;
    }

    public static String convertToXML(PrivateData obj) throws PrivateDataException
    {
        try
        {
          Document doc = DOMUtils.createDocument();
          Element root = convertToDom(doc, obj);
          doc.appendChild(root);
          return DOMUtils.convertDomToString(doc);
        }
        catch(Exception e)
        {
          PrivateDataException sof = new PrivateDataException (10431,e);
          dLog.prnEx(sof,"convertToXML: "+sof.getMessage());
          throw sof;
        }
    }

    public static Element convertToDom (Document doc,PrivateData obj) throws PrivateDataException
    {
        try
        {
            // Any other PrivateData implementation fails this cast, and the ClassCastException is
            // wrapped as 10431.
            DataSetValues dvs = ((DataSetValues) obj);
            Element elem = doc.createElement("DataSetValues");
            Element elem1 = doc.createElement("Process");
            elem1.setAttribute("id",String.valueOf(dvs.id));
            elem1.setAttribute("type",dvs.type);

            // Add NameValue Set of Process
            Element elem2 = NameValueSet.convertToDom(doc,dvs.nvset);
            elem1.appendChild(elem2);


            //Add Activity hashtable to Process element
            Enumeration sElements = dvs.activityValues.keys();
            // Hashtable enumeration order is unspecified, so Activity elements appear in arbitrary
            // order; the reader below matches them by their id attribute, not by position.
            while(sElements.hasMoreElements())
            {
                Long key = (Long) sElements.nextElement();
                Element elem3 = doc.createElement("Activity");
                elem3.setAttribute("id",key.toString());

                NameValueSet val = (NameValueSet)dvs.activityValues.get(key);
                elem3.appendChild(NameValueSet.convertToDom(doc, val));

                elem1.appendChild(elem3);
            }
            elem.appendChild(elem1);

            return elem;
        }
        catch (Exception e)
        {
            PrivateDataException sof = new PrivateDataException (10431,e);
            dLog.prnEx(sof,"convertToDom: "+sof.getMessage());
            throw sof;
        }
    }

    public static PrivateData convertFromXML(String xmlString) throws PrivateDataException
    {
        try
        {
            Element root = DOMUtils.convertStringToDom(xmlString);
            return convertFromDomXML(root);
        }
        catch (Exception e)
        {
            PrivateDataException sof = new PrivateDataException (10404,e);
            dLog.prnEx(sof,"convertFromXML: "+sof.getMessage());
            throw sof;
        }
    }

    public static PrivateData convertFromDomXML(Element root) throws PrivateDataException
    {
        // The root tag is compared case-insensitively, unlike the child tags below. This check
        // sits outside the try, so it throws 10017 directly rather than 10404.
        if(!root.getTagName().equalsIgnoreCase("DataSetValues"))
        {
            PrivateDataException sof = new PrivateDataException (10017,root.getTagName());
            dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
            throw sof;
        }

        try
        {
            DataSetValues dvs = new DataSetValues();
            Enumeration sElements = DOMUtils.getChildElements(root);
            // Only Process elements are read (see convertToDom)
            while(sElements.hasMoreElements())
            {
                Element e = (Element) sElements.nextElement();
                // Children other than Process are ignored. With several Process elements, each
                // later one overwrites id, type and nvset and adds its activities to the same
                // table.
                if(e.getTagName() == null || !e.getTagName().equals("Process")) continue;

                // Only the attribute count is checked. A missing or non-numeric id still makes the
                // Long parse throw, which the catch below turns into 10404.
                if(e.getAttributes().getLength() < 1)
                {
                    PrivateDataException sof = new PrivateDataException (10460,
                                                                         ""+e.getAttributes().getLength());
                    dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
                    // This exception is thrown inside the try, so the catch below re-wraps it as
                    // 10404 with the 10460 error as its cause.
                    throw sof;
                }
                else
                {
                    dvs.id = new Long(e.getAttribute("id")).longValue();
                    dvs.type = e.getAttribute("type");
                }

                Enumeration ene1 = DOMUtils.getChildElements(e);
                while(ene1.hasMoreElements())
                {
                    Element e1 = (Element) ene1.nextElement();
                    if(e1.getTagName() == null) continue;

                    // Replaces the default empty set. A Process element without a NameValueSet
                    // child leaves nvset empty rather than null.
                    if(e1.getTagName().toString().equals("NameValueSet"))
                    {
                        // Process NVSet
                        dvs.nvset = (NameValueSet) NameValueSet.convertFromDomXML(e1);
                    }
                    else if (e1.getTagName().equals("Activity"))
                    {
                        Long actId = new Long(e1.getAttribute("id"));
                        Enumeration ene2 = DOMUtils.getChildElements(e1);
                        while(ene2.hasMoreElements())
                        {
                            Element e2 = (Element) ene2.nextElement();
                            if(e2.getTagName() == null || !e2.getTagName().equals("NameValueSet")) continue;
                            NameValueSet nvs = (NameValueSet) NameValueSet.convertFromDomXML(e2);
                            // put overwrites, so an Activity with several NameValueSet children
                            // keeps only the last. An Activity with none adds no entry at all.
                            dvs.activityValues.put(actId,nvs);
                        }
                    }
                }
            }
            return dvs;
        }
        catch (Exception e)
        {
            PrivateDataException sof = new PrivateDataException (10404,e);
            dLog.prnEx(sof,"convertFromDomXML: "+sof.getMessage());
            throw sof;
        }
    }
}
