/*
 * Wraps a UDDIProxy to run registry lookups for tModels, binding templates, services and
 * businesses, turning plain arguments into find qualifiers, category bags and tModel bags. Most
 * find methods build their filters and then call query_tModel or queryService, which make the
 * proxy call. The portType, binding and service name searches first run a category-filtered query.
 * If that returns nothing or fails with E_invalidKeyPassed, they retry with no category bag.
 * Overloads without maxRows pass Integer.MAX_VALUE, and a category bag supplied by the caller is
 * added to in place rather than copied.
 */
package com.zallador.xbridge.webservices.uddi;

import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.Result;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;
import org.uddi4j.util.TModelBag;
import org.uddi4j.util.TModelKey;

public class UDDIQuery
implements Canonical_tModel
{
    /**
     * Set once by the constructor and used for every registry call; if it is null, each query
     * throws NullPointerException at its proxy call.
     */
    private UDDIProxy proxy = null;

    public UDDIQuery(UDDIProxy p)
    {
        this.proxy = p;
    }

    /**
     * The exactNameMatch qualifier is added only when a name is given, so with a null name the
     * flag is ignored and an empty qualifier vector is sent; the identifier bag passed to
     * find_tModel is always null.
     */
    public TModelList query_tModel(String tModelName, boolean exactNameMatch, CategoryBag categoryBag, int maxRows)
    throws TransportException,UDDIException
    {
        FindQualifiers findQualifiers = new FindQualifiers();
        Vector fvVector = new Vector();

        if ((tModelName != null)&& exactNameMatch)
        {
            fvVector.add(new FindQualifier("exactNameMatch"));    //if find for tModelName return the exactly matching the names
        }

        findQualifiers.setFindQualifierVector(fvVector);

        return this.proxy.find_tModel(tModelName, categoryBag, null, findQualifiers, maxRows);
    }

    public TModelList query_tModel(String tModelName, boolean exactNameMatch, CategoryBag categoryBag)
    throws TransportException,UDDIException
    {
        return query_tModel(tModelName, exactNameMatch, categoryBag, Integer.MAX_VALUE);
    }


    /**
     * Example: namespace "urn:a", name "Quote" and a null bag give a bag holding the portType
     * entity-type reference and an XML Namespace reference, searched together with the name. An
     * empty result or E_invalidKeyPassed leads to a second query by name alone. That query drops
     * both references and any the caller supplied, so it can return tModels that are not
     * portTypes.
     */
    public TModelList query_portType_tModel_byName(String namespace, String name,boolean exactNameMatch, CategoryBag orCategoryBag, int maxRows)
    throws TransportException,UDDIException
    {
        if(orCategoryBag == null)
        {
            orCategoryBag = new CategoryBag();
        }

        orCategoryBag.add(UDDIUtil.getKeyReferenceWSDLEntityType_portType());

        if ((namespace != null) && (!"".equals(namespace))) {    //if namespace is not empty, join it
            orCategoryBag.add(new KeyedReference("XML Namespace",namespace,  "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824"));
        }

        try
        {
            TModelList tmlist = query_tModel(name, exactNameMatch, orCategoryBag, maxRows);

            if (tmlist.getTModelInfos().size() > 0)
            {
                return tmlist;
            }
        }
        catch (UDDIException uddiException)
        {
            // Only this code is swallowed so that the unfiltered retry can run; TransportException
            // is not caught here and always reaches the caller.
            if (!isE_invalidKeyPassed(uddiException)) //if it is not caused by invalid category bag, throws it
            {
                throw uddiException;
            }
        }

        // if no portType found, try the non-category bag version
        return query_tModel(name, exactNameMatch, null, maxRows);
    }

    public TModelList query_portType_tModel_byName(String namespace, String name,boolean exactNameMatch, CategoryBag orCategoryBag)
    throws TransportException,UDDIException
    {
        return query_portType_tModel_byName(namespace, name, exactNameMatch, orCategoryBag, Integer.MAX_VALUE);
    }

    public TModelList query_portType_tModel_byName(String namespace, String name,boolean exactNameMatch, int maxRows)
    throws TransportException,UDDIException
    {
        return query_portType_tModel_byName(namespace, name, exactNameMatch, null, maxRows);
    }

    public TModelList query_portType_tModel_byName(String namespace, String name,boolean exactNameMatch)
    throws TransportException,UDDIException
    {
        return query_portType_tModel_byName(namespace, name, exactNameMatch, null, Integer.MAX_VALUE);
    }
   

    /**
     * Adds the binding entity type and a WSDL PortType Reference carrying the given key, then
     * searches with no name. Unlike the name searches there is no fallback, so an empty list or
     * any UDDIException goes straight to the caller.
     */
    public TModelList query_binding_tModel_byPortType(String porttypeTModelKey, CategoryBag orCategoryBag, int maxRows)
    throws TransportException,UDDIException
    {
          if (orCategoryBag == null)
          {
              orCategoryBag = new CategoryBag();
          }

          orCategoryBag.add(UDDIUtil.getKeyReferenceWSDLEntityType_binding());
          orCategoryBag.add(new KeyedReference("WSDL PortType Reference",porttypeTModelKey, "uuid:082b0851-25d8-303c-b332-f24a6d53e38e"));

          return query_tModel(null, false, orCategoryBag, maxRows);        
    }


    public TModelList query_binding_tModel_byPortType(String porttypeTModelKey, CategoryBag orCategoryBag)
    throws TransportException,UDDIException
    {
        return query_binding_tModel_byPortType(porttypeTModelKey, orCategoryBag, Integer.MAX_VALUE);
    }

    public TModelList query_binding_tModel_byPortType(String porttypeTModelKey, int maxRows)
    throws TransportException,UDDIException
    {
        return query_binding_tModel_byPortType(porttypeTModelKey, null, maxRows);
    }

    public TModelList query_binding_tModel_byPortType(String porttypeTModelKey)
    throws TransportException,UDDIException
    {
        return query_binding_tModel_byPortType(porttypeTModelKey, null, Integer.MAX_VALUE);
    }

    
    /**
     * Uses the same two-step search as query_portType_tModel_byName, with the binding entity-type
     * reference in place of the portType one; the fallback likewise discards every category
     * filter.
     */
    public TModelList query_binding_tModel_byName(String namespace, String name,boolean exactNameMatch, CategoryBag orCategoryBag, int maxRows)
    throws TransportException,UDDIException
    {
        if(orCategoryBag == null)
        {
            orCategoryBag = new CategoryBag();
        }

        orCategoryBag.add(UDDIUtil.getKeyReferenceWSDLEntityType_binding());

        if ((namespace != null) && (!"".equals(namespace))) {    //if namespace is not empty, join it
            orCategoryBag.add(new KeyedReference("XML Namespace",namespace,  "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824"));
        }

        try
        {
            TModelList tmlist = query_tModel(name, exactNameMatch, orCategoryBag, maxRows);

            if (tmlist.getTModelInfos().size() > 0)
            {
                return tmlist;
            }
        }
        catch (UDDIException uddiException)
        {
            if (!isE_invalidKeyPassed(uddiException)) //if it is not caused by invalid category bag, throws it
            {
                throw uddiException;
            }
        }

        // if no binding found, try the non-category bag version
        return query_tModel(name, exactNameMatch, null, maxRows);
    }

    public TModelList query_binding_tModel_byName(String namespace, String name,boolean exactNameMatch, CategoryBag orCategoryBag)
    throws TransportException,UDDIException
    {
        return query_binding_tModel_byName(namespace,name, exactNameMatch, orCategoryBag, Integer.MAX_VALUE);
    }

   /**
    * Returns full tModel records straight from the proxy; the Vector overload below fetches
    * several keys in one call.
    */
   public TModelDetail query_tModel_byKey(String key)
    throws UDDIException,TransportException
    {
        return this.proxy.get_tModelDetail(key);
    }


    public TModelDetail query_tModel_byKey(Vector keysV)
    throws UDDIException,TransportException
    {
        return this.proxy.get_tModelDetail(keysV);
    }


    /**
     * Wraps the single key in a tModel bag and passes no find qualifiers.
     */
    public BindingDetail query_bindingTemplate(String tModelRef, int maxRows)
    throws TransportException,UDDIException
    {
        TModelBag tmBag = new TModelBag();
        tmBag.add( new TModelKey( tModelRef ) );
        return queryBindingTemplate(null, tmBag, maxRows);
    }

     // get all binding templates with find_service first then find_binding.
    private BindingDetail queryBindingTemplate(FindQualifiers fq, TModelBag tModelBagV,  int maxRows)
    throws TransportException,UDDIException
    {
        // First, find_service with the tModel bag lists services; then find_binding runs once per
        // service key with the same bag, and the templates are concatenated. maxRows caps each
        // call on its own, so 3 services with maxRows 10 can yield up to 30 templates. When no
        // services are found, an empty BindingDetail is returned.
        BindingDetail bd = new BindingDetail();
        Vector btVReturn = new Vector( );

        // get the business service
        ServiceList   sl = queryService( null, null, false, null, tModelBagV, fq, maxRows);
        Vector svVector  = sl.getServiceInfos().getServiceInfoVector();
        BindingDetail bd_return = null;
        Vector vector_return = null;

        int serviceVectorSize = svVector.size();
        for( int i = 0; i< serviceVectorSize; i++)
        {
             String serviceKey = ((ServiceInfo) svVector.elementAt(i)).getServiceKey();
             bd_return = this. proxy.find_binding(null, serviceKey, tModelBagV, maxRows);
             vector_return = bd_return.getBindingTemplateVector();
             btVReturn.addAll(vector_return);
        }

        bd.setBindingTemplateVector(btVReturn);
        return bd;
    }


     public ServiceList query_service_byName(
        String bkey,
        String namespace,
        String localname,
        boolean exactNameMatch,
        int maxRows)
        throws TransportException,UDDIException
    {
        return query_service_byName(bkey, namespace, localname, exactNameMatch, null, maxRows);
    }


    /**
     * A null bag is replaced by a new one before the service entity-type, namespace and localname
     * references are added, because addServiceCategoryBag writes into it.
     */
    public ServiceList query_service_byName(
        String bkey, String namespace, String localname, boolean exactNameMatch,
        CategoryBag orCategoryBag, int maxRows)
        throws TransportException,UDDIException
    {
        if (orCategoryBag==null) {
			orCategoryBag = new CategoryBag();
		}
        addServiceCategoryBag(orCategoryBag, namespace, localname);

        try
        {
            ServiceList sl = queryService(bkey, localname, exactNameMatch, orCategoryBag, null, null, maxRows);
            if (sl.getServiceInfos().size()>0)
            {
                return sl;
            }
        }
        catch (UDDIException uddiException)
        {
            if (!isE_invalidKeyPassed(uddiException))
            {
                    throw uddiException;
            }
        }

        // The fallback keeps the business key and the name filter but sends no category references
        // at all.
        return queryService(bkey, localname, exactNameMatch, null, null, null, maxRows);
    }


    //add the service entity type, namespace and localname references
    private void addServiceCategoryBag(CategoryBag orCategoryBag, String namespace,String localname)
    {
              // Always adds the service entity type, even when namespace and localname add
              // nothing.
              orCategoryBag.add(UDDIUtil.getKeyReferenceWSDLEntityType_service());

              if ((namespace != null) && (!"".equals(namespace))) {    //if namespace is not empty, join it
                  orCategoryBag.add(new KeyedReference("XML Namespace",namespace,  "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824"));
              }

              // A localname containing '%' is not added as a category value and filters only
              // through the name search in queryService.
              if ((localname != null) && (localname.indexOf('%')<0))
              {
                     orCategoryBag.add(new KeyedReference("XML Localname",localname,  "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6"));
              }
    }

    /**
     * The bag holds three references with different key names, each with jadeCode as value and
     * categoryType as tModel key. The orAllKeys qualifier lets a match on any one of them count.
     * When a localname is given and exactNameMatch is set, queryService adds exactNameMatch to
     * these same qualifiers.
     */
    public ServiceList query_JADEservice_byName(
        String bkey, String namespace, String localname, String jadeCode,
        String categoryType, boolean exactNameMatch, int maxRows)
    throws TransportException,UDDIException
    {
        // match a service registered under any of the three key names (orAllKeys)
        CategoryBag orCategoryBag = new CategoryBag();

        orCategoryBag.add(new KeyedReference("Software AG ESI Web Service",jadeCode, categoryType));
        orCategoryBag.add(new KeyedReference("Software AG EII Web Service",jadeCode, categoryType));
        orCategoryBag.add(new KeyedReference("Interstage BPM Web Service",jadeCode, categoryType));

        FindQualifiers fq = new FindQualifiers();
        fq.add(new FindQualifier("orAllKeys"));

        ServiceList sl = queryService(bkey, localname, exactNameMatch, orCategoryBag, null, fq, maxRows);

        return sl;
    }


    /**
     * The single find_service call behind all service searches. The name vector is built only for
     * a non-null localname, and exactNameMatch is added only in that case, creating qualifiers
     * when none were passed. A caller's FindQualifiers object gets the extra qualifier added in
     * place.
     */
    private ServiceList queryService(String bkey, String localname , boolean exactNameMatch, CategoryBag orCategoryBag, TModelBag andTModelBag, FindQualifiers fq, int maxRows)
     throws TransportException,UDDIException
    {
        Vector nameVector = null;
        if (localname != null)
        {
			nameVector = new Vector();
			nameVector.add(new Name(localname));

			//set whether exact name query
			if (exactNameMatch)
			{
				if (fq == null)
				{
					fq = new FindQualifiers();
				}

				fq.add(new FindQualifier("exactNameMatch"));
			}
		}

        ServiceList sl = this.proxy.find_service(bkey, nameVector, orCategoryBag, andTModelBag, fq, maxRows);
          return sl;
    }


    public ServiceDetail query_service_byKey(String key)
    throws UDDIException,TransportException
    {
            return this.proxy.get_serviceDetail(key);
    }


    public ServiceDetail query_service_byKey(Vector keysV)
        throws UDDIException,TransportException
    {
        return this.proxy.get_serviceDetail(keysV);
    }

    /**
     * Matches services by the one tModel key in the bag, with no name, category or qualifier
     * filter.
     */
    public ServiceList query_service_byRefrencedKey(String tModelRef, int maxRows)
        throws UDDIException,TransportException
    {
        TModelBag tmBag = new TModelBag();
        tmBag.add( new TModelKey( tModelRef ) );
        return queryService(null, null, false, null, tmBag, null, maxRows);
    }


    

    /**
     * Searches by a single name; exactNameMatch is the only qualifier this method can set, and
     * without it the qualifier vector is empty.
     */
    public BusinessList queryBusinessByName(String businessName, boolean exactNameMatch, int maxRows)
    throws UDDIException,TransportException
    {
         Vector businessNameV = new Vector();
         businessNameV.add(new Name(businessName));
         FindQualifiers fq = new FindQualifiers();
         Vector fvV = new Vector();
		 
         if (exactNameMatch)
         {
            fvV.add( new FindQualifier("exactNameMatch"));
         }
		 
         fq.setFindQualifierVector(fvV);

         BusinessList bl = this.proxy.find_business( businessNameV, null, null, null, null, fq, maxRows);

         
         return bl;

    }

    //query business key by name
    public String query_business_byName(String businessName, boolean exactNameMatch)
    throws UDDIException,TransportException
    {
        String businessKey = null;        
        // Asks for at most one row, prints the first business's name and key to standard output
        // and returns that key. It returns null when the list is empty.
        BusinessList bl = queryBusinessByName(businessName, exactNameMatch, 1);
        Vector  binfoV = bl.getBusinessInfos().getBusinessInfoVector();
        
        for (int i=0;i<binfoV.size();i++)
        {
            BusinessInfo binfo = (BusinessInfo)binfoV.elementAt(i);
            System.out.println(binfo.getDefaultNameString());
            System.out.println("Business Key = " + binfo.getBusinessKey());
            return binfo.getBusinessKey();
        }

        return businessKey;
    }
    
    /**
     * Returns the BusinessInfos from the same search as queryBusinessByName.
     */
    public BusinessInfos query_BusinessInfos_byName(String businessName, boolean exactNameMatch, int maxRows)
    throws UDDIException,TransportException
    {
         BusinessList bl = queryBusinessByName(businessName, exactNameMatch, maxRows);
         return bl.getBusinessInfos();
    }

    /**
     * Fetches full business records for several keys in one proxy call; the String overload below
     * fetches one.
     */
    public BusinessDetail query_business_byKey(Vector businessKeyV)
    throws UDDIException,TransportException
    {
         BusinessDetail businessDetail = this.proxy.get_businessDetail(businessKeyV);
         return businessDetail;
    }

    public BusinessDetail query_business_byKey(String businessKey)
     throws UDDIException,TransportException
    {
         BusinessDetail bd = this.proxy.get_businessDetail(businessKey);
         return bd;
    }

    private boolean isE_invalidKeyPassed(UDDIException ue)
    {
        return isErrCode(ue, "E_invalidKeyPassed");
    }

    private boolean isE_fatalError(UDDIException ue)
    {
        return isErrCode(ue, "E_fatalError");
    }

    /**
     * Returns true when any result in the disposition report carries errCode, compared ignoring
     * case. A missing report, a null errCode or results without errInfo give false.
     */
    private boolean isErrCode(UDDIException ue, String errCode)
    {
        DispositionReport dr = ue.getDispositionReport();
        if ((dr != null) && (errCode != null))
        {
            Vector resultVector = dr.getResultVector();
            for (int j=0;j<resultVector.size();j++)
            {
                Result r = (Result)resultVector.elementAt(j);
                if ((r.getErrInfo() != null) && (errCode.equalsIgnoreCase(r.getErrInfo().getErrCode())))
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }



}
