package com.zallador.xbridge.webservices.uddi;

import com.zallador.xbridge.webservices.WSException;

import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.KeyedReference;

/**
 * Publishes and looks up two tModels: the JADE category tModel, and the ESI tModel that references
 * it by key. The ESI tModel cannot be keyed until the JADE tModel exists.
 */
public class JadeTModel implements Canonical_tModel {

    private UDDIPublish uddiPublish;
    private UDDIQuery uddiQuery;
    
    public JadeTModel(UDDIPublish uddiPublish, UDDIQuery uddiQuery) {
        this.uddiPublish = uddiPublish;
        this.uddiQuery = uddiQuery;
    }
    
    /**
     * Publishes the tModel that categorizes JADE-created Web Services.
     * 
     * @return the key of the published tModel, or null if none was returned
     */
    public String publishJADECategoryTModel() throws WSException {
        try {
            TModel tModel = new TModel();
            
            //  Standard procedure for publishing tModel - need to pass in "" for key
            tModel.setTModelKey("");  // Set the TModelKey to ""
            
            // Name of the tModel is ZallaDor-created aka JADE-created Web Service
            tModel.setName(JADE_CATEGORIZATION);
           
            // set the overview doc
            OverviewDoc overviewDoc = new OverviewDoc();
            overviewDoc.setOverviewURL(JADE_OVERVIEW_DOC);
            tModel.setOverviewDoc(overviewDoc);  
            
            // set the keyed reference of this tModel
            CategoryBag catBag = new CategoryBag();
            tModel.setCategoryBag(catBag);
            catBag.add(UDDIUtil.getKeyReferenceJadeType_Categorization());
            
            Vector tModelVector = new Vector();
            tModelVector.add(tModel);
            
            // save the tModel
            Vector vector  = this.uddiPublish.publish_tModel(tModelVector).getTModelVector();
            // No returned tModels yields a null key instead of an exception.
            if(vector == null)
                return null;
            // One tModel was submitted, so the first returned entry is its saved form, carrying
            // the registry-assigned key.
            tModel = (TModel)vector.elementAt(0);
            System.out.println("published Jade tModel.");
            System.out.println("    tModel key = " + tModel.getTModelKey());
            return tModel.getTModelKey();
        } catch (UDDIException e) { 
            // Only the exception text is carried over; the original exception is not chained.
            throw new WSException(e.toString()); 
        } catch (TransportException e) { 
            throw new WSException(e.toString()); 
        } 
    } 
 

    /**
     * Publishes the tModel that identifies ESI-created Web Services, keyed to
     * the given JADE tModel.
     * 
     * @return the key of the published tModel, or null if none was returned
     */
    public String publishESItModel(String tModelKey) throws WSException {
        try {
            TModel tModel = new TModel();
            
            //  Standard procedure for publishing tModel - need to pass in "" for key
            tModel.setTModelKey("");  // Set the TModelKey to ""
            
            // Name of the tModel is ZallaDor-created aka ESI-created Web Service
            tModel.setName(SERVICE_TYPE_ESI);
           
            // set the overview doc
            OverviewDoc overviewDoc = new OverviewDoc();
            overviewDoc.setOverviewURL(ESI_OVERVIEW_DOC);
            tModel.setOverviewDoc(overviewDoc);  
            
            // set the keyed reference of this tModel
            CategoryBag catBag = new CategoryBag();
            tModel.setCategoryBag(catBag);
            catBag.add(UDDIUtil.getKeyReferenceESIType_identifier(tModelKey));
            
            Vector tModelVector = new Vector();
            tModelVector.add(tModel);
            
            // save the tModel
            Vector vector  = this.uddiPublish.publish_tModel(tModelVector).getTModelVector();
            if(vector == null)
                return null;
            tModel = (TModel)vector.elementAt(0);
            
            System.out.println("published ESI tModel.");
            System.out.println("    tModel key = " + tModel.getTModelKey());
            return tModel.getTModelKey();
        }  catch (UDDIException e) { 
            throw new WSException(e.toString()); 
        } catch (TransportException e) { 
            throw new WSException(e.toString()); 
        } 
    } 
 
    /**
     * Fails with WSException when no JADE tModel is found, so an ESI tModel is never published
     * without its reference.
     */
    public String publishESItModel() throws WSException {
        // publish an esi tModel keyed reference to the jade tModel
        String jadeTModelKey = queryTModel_JADE();
        if(jadeTModelKey == null)
            throw new WSException("Unable to find JADE tModel");
        return this.publishESItModel(jadeTModelKey); 
    }

    
    public String queryTModel_JADE() throws WSException {
        // use jade categorization to identify
        String tModelKey;
        CategoryBag categoryBag = new CategoryBag();
        KeyedReference kr = UDDIUtil.getKeyReferenceJadeType_Categorization();
        categoryBag.add(kr);  
        
        try {
            // The lookup is by name plus the JADE categorization reference. When several tModels
            // match, only the first is used.
            TModelInfos tModelInfos = this.uddiQuery.query_tModel(
                    JADE_CATEGORIZATION, true, categoryBag).getTModelInfos();
            // No match yields null.
            if(tModelInfos.size() <= 0)
                return null;
            TModelInfo tModelInfo = tModelInfos.get(0);
            tModelKey = tModelInfo.getTModelKey();
        } catch (UDDIException e) { 
            throw new WSException(e.toString()); 
        } catch (TransportException e) { 
            throw new WSException(e.toString()); 
        } 
        return tModelKey;
    }

    /**
     * Returns null, not an exception, when the JADE tModel is missing, unlike publishESItModel().
     */
    public String queryTModel_ESI() throws WSException {
        // the esi tModel is keyed to the jade tModel
        String jadeTModelKey = queryTModel_JADE();
        if(jadeTModelKey == null)
            return null;
        return queryTModel_ESI(jadeTModelKey);
    }
        
    public String queryTModel_ESI(String jadeTModelKey) throws WSException {
        String tModelKey;
        CategoryBag categoryBag = new CategoryBag();
        KeyedReference kr = UDDIUtil.getKeyReferenceESIType_identifier(jadeTModelKey);
        categoryBag.add(kr);  
        
        try {
            // The ESI tModel is found by name plus a reference to the given JADE key. When several
            // match, only the first is used.
            TModelInfos tModelInfos = this.uddiQuery.query_tModel(
                    SERVICE_TYPE_ESI, true, categoryBag).getTModelInfos();
            if(tModelInfos.size() <= 0)
                return null;
            TModelInfo tModelInfo = tModelInfos.get(0);
            tModelKey = tModelInfo.getTModelKey();
        } catch (UDDIException e) { 
            throw new WSException(e.toString()); 
        } catch (TransportException e) { 
            throw new WSException(e.toString()); 
        } 
        return tModelKey;
        
    }
    
}
