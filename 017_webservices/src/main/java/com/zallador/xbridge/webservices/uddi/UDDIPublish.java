/*
 * Wraps one UDDI proxy and one authentication token and turns simple arguments into UDDI save and
 * delete requests. Most publish methods come in pairs. The string form builds a fresh entity with
 * an empty key, the UDDI form for a new entry, then hands it to the entity form. The entity form
 * fills in names, overview URLs and category entries and sends a one-element vector to the
 * matching proxy save call. Port types, bindings and services each get an entity-type reference,
 * plus namespace entries, and bindings also get port type, protocol and transport entries. Deletes
 * wrap keys in vectors for the proxy. The service deletes first read the service back through a
 * UDDIQuery on the same proxy and refuse any service that lacks the ESI category entry.
 */
package com.zallador.xbridge.webservices.uddi;

import com.zallador.xbridge.webservices.WSException;

import java.util.Vector;

import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.OverviewDoc;
import org.uddi4j.datatype.binding.AccessPoint;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.InstanceDetails;
import org.uddi4j.datatype.binding.InstanceParms;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.business.Contacts;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessDetail;
import org.uddi4j.response.DispositionReport;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.KeyedReference;

/**
 * UDDIPublish is a facade wrapper for publishing through a UDDIProxy
 * 
 */
public class UDDIPublish implements Canonical_tModel, Constants {
    /**
     * Every save, delete and query in this class goes through this proxy.
     */
    private UDDIProxy proxy = null;
    /**
     * Sent as the first argument of every save and delete call. It is stored as given and never
     * refreshed here.
     */
    private String authentification = null;
    
    public UDDIPublish(UDDIProxy p, String auth){
        this.proxy = p;
        this.authentification = auth;
    }
    
    
    /**
     * Sends all given tModels in one save request and returns the registry's detail for them.
     */
    public TModelDetail publish_tModel(Vector tModels) throws UDDIException,
    TransportException {
        return proxy.save_tModel(authentification, tModels);
    }
    
    
    public TModelDetail publish_tModel(TModel tModel) throws UDDIException,
    TransportException {
        Vector tms = new Vector();
        tms.add(tModel);
        return proxy.save_tModel(authentification, tms);
    }
    
    public TModelDetail publish_portType_tModel(String targetNamespace,
            String portTypeName, String wsdlURL) throws UDDIException,
            TransportException {
        TModel t = new TModel();
        // An empty key marks the tModel as new, so the registry assigns the key on save.
        t.setTModelKey("");
        return publish_portType_tModel(t, targetNamespace, portTypeName, wsdlURL);
    }
    
    /**
     * Overwrites the name and overview document on the given tModel. It appends to any existing
     * category bag rather than replacing it, so entries already in the bag stay.
     */
    public TModelDetail publish_portType_tModel(TModel t,
            String targetNamespace, String portTypeName, String wsdlURL)
            throws UDDIException, TransportException {
        t.setName(portTypeName);
        OverviewDoc od = new OverviewDoc();
        od.setOverviewURL(wsdlURL);
        t.setOverviewDoc(od);

        CategoryBag cb = t.getCategoryBag();
        if (cb == null) {
            cb = new CategoryBag();
            t.setCategoryBag(cb);
        }
        cb.add(UDDIUtil.getKeyReferenceWSDLEntityType_portType());
        // The namespace entry is added only for a non-null, non-empty namespace; an empty string
        // adds nothing.
        if (targetNamespace != null && !"".equals(targetNamespace)) {
            cb.add(new KeyedReference("XML Namespace", targetNamespace,
                    "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824"));
        }
        
        Vector tms = new Vector();
        tms.add(t);
        return proxy.save_tModel(authentification, tms);
    }

    /**
     * Same shape as the port-type form, with these category entries: the binding entity type,
     * portTypeRef as the port type reference value, the fixed wsdlSpec type, the protocol, and the
     * transport only when it is given.
     */
    public TModelDetail publish_binding_tModel(TModel t,
            String targetNamespace, String bindingName, String wsdlURL,
            String portTypeRef, String protocol, String httpTransport)
            throws UDDIException, TransportException {
        t.setName(bindingName);
        OverviewDoc od = new OverviewDoc();
        od.setOverviewURL(wsdlURL);
        t.setOverviewDoc(od);

        CategoryBag cb = t.getCategoryBag();
        if (cb == null) {
            cb = new CategoryBag();
            t.setCategoryBag(cb);
        }
        cb.add(UDDIUtil.getKeyReferenceWSDLEntityType_binding());
        cb
                .add(new KeyedReference("WSDL PortType Reference", portTypeRef,
                        "uuid:082b0851-25d8-303c-b332-f24a6d53e38e"));
        cb.add(new KeyedReference("uddi-org:types", "wsdlSpec",
                "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4"));
        cb.add(new KeyedReference("Protocol Categorization", protocol,
                "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865"));
        // Transport is optional, but the protocol entry above is always added, even when protocol
        // is null.
        if (httpTransport != null)
            cb.add(new KeyedReference("Transport Categorization",
                    httpTransport, "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099"));
        if (targetNamespace != null && !"".equals(targetNamespace)) {
            cb.add(new KeyedReference("XML Namespace", targetNamespace,
                    "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824"));
        }
        Vector tms = new Vector();
        tms.add(t);
        return proxy.save_tModel(authentification, tms);
    }

    /**
     * serviceName becomes the binding tModel's name.
     */
    public TModelDetail publish_binding_tModel(String targetNamespace,
            String serviceName, String wsdlURL, String portTypeRef,
            String protocol, String httpTransport) throws UDDIException,
            TransportException {
        TModel t = new TModel();
        t.setTModelKey("");
        return publish_binding_tModel(t, targetNamespace, serviceName, wsdlURL,
                portTypeRef, protocol, httpTransport);
    }

    /**
     * Keeps an existing default name and sets serviceName only when none is set. The localname
     * entry always uses serviceName, so the two can differ.
     */
    public ServiceDetail publish_service(BusinessService bs,
            String targetNamespace, String serviceName) throws UDDIException,
            TransportException {

        if (bs.getDefaultName() == null)
            bs.setDefaultName(new Name(serviceName));

        CategoryBag cb = bs.getCategoryBag();
        if (cb == null) {
            cb = new CategoryBag();
            bs.setCategoryBag(cb);
        }
        cb.add(UDDIUtil.getKeyReferenceWSDLEntityType_service());
        // add the XMLNS localname record
        cb
                .add(new KeyedReference("XML Localname", serviceName,
                        "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6"));
        if (targetNamespace != null && !"".equals(targetNamespace)) {
            cb.add(new KeyedReference("XML Namespace", targetNamespace,
                    "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824"));
        }
        Vector services = new Vector();
        services.add(bs);
        // Returns the registry's service detail for this one service.
        return proxy.save_service(authentification, services);
    }

    public ServiceDetail publish_service(String businessKey,
            String targetNamespace, String serviceName) throws UDDIException,
            TransportException {
        BusinessService businessS = new BusinessService();
        businessS.setBusinessKey(businessKey);
        // An empty service key marks a new service, and an empty binding template collection is
        // sent along with it.
        businessS.setServiceKey("");
        businessS.setBindingTemplates(new BindingTemplates());
        return publish_service(businessS, targetNamespace, serviceName);
    }

    /**
     * Starts a fresh category bag holding the ESI marker entry: a fixed key name, wsDefinitionName
     * as the value and wsDefinitionPlace as the tModel key. publish_service then appends the WSDL
     * entries to the same bag. isESIservice checks only this key name when it decides whether a
     * service may be deleted.
     */
    public ServiceDetail publish_ESI_service(String businessKey,
            String wsDefinitionName, String wsDefinitionPlace,
            String targetNamespace, String serviceName,
            String serviceDescription) throws UDDIException, TransportException {
        BusinessService businessS = new BusinessService();
        businessS.setBusinessKey(businessKey);
        businessS.setServiceKey("");
        if (serviceDescription != null)
            businessS.setDefaultDescriptionString(serviceDescription);
        CategoryBag cb = new CategoryBag();
        businessS.setCategoryBag(cb);
        cb.add(new KeyedReference("Software AG ESI Web Service", wsDefinitionName,
                wsDefinitionPlace));
        businessS.setBindingTemplates(new BindingTemplates());
        return publish_service(businessS, targetNamespace, serviceName);
    }

    /**
     * Fills the template in place: first the access point, then two instance infos in a fixed
     * order. The service tModel carries instanceParms and comes first; the binding tModel has no
     * details and comes second.
     */
    public BindingDetail publish_bindingTemplate(BindingTemplate B,
            String accessPoint, String accessPointType, String instanceParms,
            String serviceTModelKey, String bindingTModelKey)
            throws UDDIException, TransportException {
        B.setAccessPoint(new AccessPoint(accessPoint, accessPointType));
        TModelInstanceDetails tmd = new TModelInstanceDetails();
        TModelInstanceInfo ti = new TModelInstanceInfo(serviceTModelKey);
        InstanceParms i = new InstanceParms(instanceParms);
        InstanceDetails ds = new InstanceDetails();
        ds.setInstanceParms(i);
        ti.setInstanceDetails(ds);
        tmd.add(ti);
        tmd.add(new TModelInstanceInfo(bindingTModelKey));
        B.setTModelInstanceDetails(tmd);

        Vector bindings = new Vector();
        bindings.add(B);
        return proxy.save_binding(authentification, bindings);
    }

    public BindingDetail publish_bindingTemplate(String serviceKey,
            String accessPoint, String accessPointType, String instanceParms,
            String serviceTModelKey, String bindingTModelKey)
            throws UDDIException, TransportException {
        BindingTemplate B = new BindingTemplate();
        // An empty binding key marks a new template, and it is tied to serviceKey.
        B.setBindingKey("");
        B.setServiceKey(serviceKey);
        return publish_bindingTemplate(B, accessPoint, accessPointType,
                instanceParms, serviceTModelKey, bindingTModelKey);
    }

    public BusinessDetail publish_business(String organisationName)
            throws UDDIException, TransportException {
        return publish_business(organisationName, null);
    }

    public BusinessDetail publish_business(String organisationName,
            Contacts contacts) throws UDDIException, TransportException {
        Vector businessVector = new Vector();
        // An empty business key marks a new business; contacts are attached only when given.
        BusinessEntity be = new BusinessEntity("", organisationName);
        businessVector.addElement(be);
        if (contacts != null) {
            be.setContacts(contacts);
        }
        return proxy.save_business(authentification, businessVector);
    }
    /**
     * Delegates to the vector form, which sends the entities as given in one save call.
     */
    public BusinessDetail publish_business(BusinessEntity be)
            throws UDDIException, TransportException {
        Vector businessVector = new Vector();
        businessVector.addElement(be);
        return publish_business(businessVector);
    }

    public BusinessDetail publish_business(Vector businessVector)
            throws UDDIException, TransportException {
        return proxy.save_business(authentification, businessVector);
    }

    public DispositionReport delete_business(Vector keyVector)
            throws UDDIException, TransportException {
        return proxy.delete_business(authentification, keyVector);
    }

    /**
     * Each single-key delete wraps its key in a one-element vector and delegates to the vector
     * form, which sends all keys in one proxy call.
     */
    public DispositionReport delete_business(String businessKey)
            throws UDDIException, TransportException {
        Vector keys = new Vector();
        keys.add(businessKey);
        return delete_business(keys);
    }

    public DispositionReport delete_service(Vector keyVector)
            throws UDDIException, TransportException {
        return proxy.delete_service(authentification, keyVector);
    }

    public DispositionReport delete_service(String serviceKey)
            throws UDDIException, TransportException {
        Vector keys = new Vector();
        keys.add(serviceKey);
        return delete_service(keys);
    }

    public DispositionReport delete_tModel(Vector keyVector)
            throws UDDIException, TransportException {
        return proxy.delete_tModel(authentification, keyVector);
    }

    public DispositionReport delete_tModel(String tmodelKey)
            throws UDDIException, TransportException {
        Vector keys = new Vector();
        keys.add(tmodelKey);
        return delete_tModel(keys);
    }

    

    public DispositionReport delete_binding(Vector keyVector)
            throws UDDIException, TransportException {
        return proxy.delete_binding(authentification, keyVector);
    }

    public DispositionReport delete_binding(String binding)
            throws UDDIException, TransportException {
        Vector keys = new Vector();
        keys.add(binding);
        return delete_binding(keys);
    }

    /**
     * Looks up services by exact name in the organisation, then deletes each match one by one
     * through the ESI check. It returns the report of the last deletion, or null when nothing
     * matched. A match that is not an ESI service throws and stops the loop, and matches already
     * deleted stay deleted.
     */
    public DispositionReport delete_service_byName(String organisationName,
            String serviceName, CategoryBag categoryBag, int maxRows)
            throws WSException, UDDIException, TransportException {
        UDDIQuery query = new UDDIQuery(proxy);
        
        // One query object serves this lookup and is reused for every per-key check below.
        ServiceList sl = query.query_service_byName(null, organisationName,
                serviceName, true, categoryBag, maxRows);
        DispositionReport ret = null;
        // delete every service found by the name query
        ServiceInfos sis = sl.getServiceInfos();
        for (int i = 0; i < sis.size(); i++) {
            ret = delete_service_byKey(sis.get(i).getServiceKey(), query);
        }
        return ret;
    }

    /**
     * Public entry that creates its own query object; delete_service_byName passes its shared one
     * to the private overload instead.
     */
    public DispositionReport delete_service_byKey(String serviceKey)
            throws UDDIException, TransportException, WSException {
        return delete_service_byKey(serviceKey,new UDDIQuery(proxy));
    }

    private DispositionReport delete_service_byKey(String serviceKey,
            UDDIQuery query) throws UDDIException, TransportException,
            WSException {
        // Reads the service back first so its category bag can be checked; an empty result returns
        // null without deleting anything.
        Vector services = query.query_service_byKey(serviceKey)
                .getBusinessServiceVector();
        if (services.size() <= 0)
            return null;
        // Only the first returned service is checked, and a service without the ESI entry is
        // refused with WSException.
        if (!isESIservice((BusinessService) services.get(0)))
            throw new WSException("Service is not a Jade Webservice");
        Vector keys = new Vector();
        keys.add(serviceKey);
        return delete_service(keys);
    }

    /**
     * Builds the key vector directly and deletes, with no lookup or ESI check.
     */
    public DispositionReport delete_business_byKey(String businessKey)
            throws UDDIException, TransportException, WSException {
        Vector businesses = new Vector();
        businesses.add(businessKey);
        return delete_business(businesses);
    }

    /**
     * Resolves the name to one key with exact matching and deletes that business; unlike the
     * service deletes, no ESI check applies.
     */
    public DispositionReport delete_business_byName(String businessName)
            throws WSException, UDDIException, TransportException {
        UDDIQuery query = new UDDIQuery(proxy);
        String key = query.query_business_byName(businessName, true);
        return delete_business_byKey(key);
    }

    /** ***************************** private methods ******************************* */

    

    private boolean isESIservice(BusinessService bs) {
        // Returns true as soon as any keyed reference has the ESI key name, without checking its
        // value or tModel key. A missing or empty bag gives false.
        CategoryBag cb = bs.getCategoryBag();
        if (cb == null)
            return false;

        Vector ref = cb.getKeyedReferenceVector();
        if (ref == null || ref.size() <= 0)
            return false;
        for (int i = 0; i < ref.size(); i++) {
            KeyedReference k = (KeyedReference) ref.get(i);
            if ("Software AG ESI Web Service".equals(k.getKeyName())) {
                return true;
            }
        }
        return false;
    }
}
