/*
 * Command-line driver that loads registry settings from a properties file, builds one browser on
 * the configured query URL, and runs one lookup chosen by the test system property. Each test
 * calls an inherited lookup on the shared static browser, casts each entry of the returned Results
 * to the expected result type, and prints it through the show helpers. The show helpers nest: a
 * tModel tree prints each port, then its services, then each service's business. A business
 * listing fetches its services again by key with deep detail and prints their ports. main must run
 * first, because every test reads the static properties, exact flag and browser that it sets.
 */
package com.zallador.xbridge.webservices.uddi;

import com.zallador.xbridge.webservices.WSException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.uddi4j.datatype.Description;

/**
 * This Class is to exercise and test UDDIBrowse.
 * 
 */

public class UDDIBrowseTest extends UDDIBrowse {
    /**
     * Loaded once in main from a relative path, so the program must start from the directory above
     * the package tree. It supplies query.url and the names each test searches for.
     */
    private static Properties properties;

    private static UDDIBrowseTest uddiBrowser;

    /**
     * True only when the match property is absent or exactly yes. The name lookups receive it to
     * choose exact over partial matching.
     */
    private static boolean exact;

    public UDDIBrowseTest(String query_url) {
        super(query_url);
    }

    public static void main(String args[]) {
        properties = new Properties();
        // A failure to open or read the settings ends the process with status 1 before any browser
        // is built.
        try {
            FileInputStream in = new FileInputStream(
                    "com/zallador/xbridge/webservices/uddi/uddi.properties");
            try {
                properties.load(in);
            } finally {
                // Closes the stream even when load throws; the outer catch still receives that
                // exception.
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

        String exact_str = System.getProperty("match", "yes");
        // For example, -Dmatch=no or -Dmatch=YES both give false, because equals is
        // case-sensitive.
        exact = (exact_str.equals("yes"));
        uddiBrowser = new UDDIBrowseTest(properties.getProperty("query.url"));

        // Unknown values fall through to testTModel. The modelkey and modeltreekey cases take the
        // key from the first program argument.
        String test = System.getProperty("test", "business");
        if ("business".equals(test)) {
            testBusiness();
        } else if ("service".equals(test)) {
            String deepStr = System.getProperty("deep");
            boolean deep = false;
            // Only the presence of the deep property counts, so -Ddeep=false still turns deep mode
            // on.
            if (deepStr != null)
                deep = true;
            testService(deep);
        } else if ("modeltree".equals(test)) {
            testTModelTree();
        } else if ("modelkey".equals(test)) {
            testTModelKey(args[0]);
        } else if ("modeltreekey".equals(test)) {
            testTModelTreeByKey(args[0]);
        } else {
            testTModel();
        }
    }

    private static void testTModel() {
        System.out.println("testTModel");

        String tModelName = properties.getProperty("model.name");

        try {
            // Each entry is cast to TModelResult; any other type fails with ClassCastException,
            // which this catch does not handle.
            Results rs = uddiBrowser.getTModelByName(null, tModelName, exact);
            for (int i = 0; i < rs.size(); i++) {
                TModelResult tlr = (TModelResult) rs.get(i);
                showTModel(tlr);
            }
        } catch (WSException e) {
            e.printStackTrace();
        }
    }

    private static void testTModelKey(String tModelKey) {
        System.out.println("testTModelKey");

        try {
            Results rs = uddiBrowser.getTModelByKey(tModelKey);
            for (int i = 0; i < rs.size(); i++) {
                TModelDetailResult tdr = (TModelDetailResult) rs.get(i);
                System.out.print("Model name = " + tdr.getName());
                System.out.print("    Model key = " + tdr.getKey());
                System.out.println("    overview  = " + tdr.getOverviewDoc());
            }
        } catch (WSException e) {
            e.printStackTrace();
        }
    }

    private static void showTModel(TModelResult tr) {
        System.out.print("Model name = " + tr.getName());
        System.out.println("    Model key = " + tr.getKey());

    }

    private static void testTModelTree() {
        System.out.println("testTModelTree");

        String tModelName = properties.getProperty("model.name");

        try {
            // Asks for at most 100 results. Each entry must be a PortResult, and its services and
            // their businesses are printed beneath it.
            Results rs = uddiBrowser.getBindingTemplatesByTModelName(null,
                    tModelName, 100);
            for (int i = 0; i < rs.size(); i++) {
                PortResult pr = (PortResult) rs.get(i);
                showTModelTree(pr);
            }
        } catch (WSException e) {
            e.printStackTrace();
        }
    }

    private static void testTModelTreeByKey(String tModelKey) {
        System.out.println("testTModelTreeByKey");

        try {
            Results rs = uddiBrowser.getBindingTemplatesByTModelKey(tModelKey,
                    100);
            for (int i = 0; i < rs.size(); i++) {
                PortResult pr = (PortResult) rs.get(i);
                showTModelTree(pr);
            }
        } catch (WSException e) {
            e.printStackTrace();
        }
    }

    private static void showTModelTree(PortResult port) throws WSException {
        showPort(port);
        Results services = port.getServices();
        // A port with no service list prints only its own details.
        if (services == null)
            return;

        for (int i = 0; i < services.size(); i++) {

            ServiceResult sv = (ServiceResult) services.get(i);
            showService(sv);
            if (sv.getBusiness() != null)
                showBusiness(sv.getBusiness(), false);
        }
    }

    private static void showService(ServiceResult sv) {
        System.out.println("\n    service name  = " + sv.getName());
        System.out.print("    service tmodel key  = " + sv.getKey());
        System.out.print("    publishing business name = "
                + (sv.getBusiness() != null ? sv.getBusiness().getName() : null));
        System.out.println("    description   = " + sv.getDescription());
        String stype = sv.getServiceType();
        // A null service type is replaced by a fixed label, so this line is always printed.
        if (stype == null)
            stype = "Not a Software AG Jade Web Service";
        System.out.println("    service type  = " + stype);
    }

    private static void testService(boolean deep) {
        System.out.println("testService");
        String serviceName = properties.getProperty("service.name");

        try {
            Results services = uddiBrowser.getServiceByName(serviceName,
                    100);

            // Deep mode replaces the name results with a second lookup by the collected keys that
            // asks for fuller detail. With no matches the key list stays empty, and the name
            // results are printed unchanged.
            if (deep) {
                Vector keys = new Vector();
                for (int i = 0; i < services.size(); i++) {
                    ServiceResult sv = (ServiceResult) services.get(i);
                    keys.add(sv.getKey());
                }

                if (keys.size() > 0)
                    services = uddiBrowser.getServiceByKey(keys, deep);
            }
            for (int i = 0; i < services.size(); i++) {
                ServiceResult sv = (ServiceResult) services.get(i);
                showServiceDetail(sv);
            }
        } catch (WSException e) {
            e.printStackTrace();
        }
    }

    private static void showServiceDetail(ServiceResult sv) {
        showService(sv);
        // showServiceDetail expects this list to be non-null and loops over every port in it.
        Results ports = sv.getPorts();
        for (int i = 0; i < ports.size(); i++) {
            PortResult pr = (PortResult) ports.get(i);
            showPort(pr);
        }
    }

    private static void showPort(PortResult port) {
        System.out.println("\n  port name = " + port.getName());
        System.out.println("\tport access point = " + port.getAccessPoint());
        System.out.println("\twsdl = " + port.getPortTypeWsdl());

        System.out.println("  port key  = " + port.getKey());
        System.out
                .println("  port binding  key   = " + port.getBindingKey());
        System.out.println("  port binding  name  = " + port.getBindingName());
        System.out.println("  port portType key   = " + port.getPortTypeKey());
        System.out.println("  port portType name  = " + port.getPortTypeName());
        System.out.println("  binding wsdl   = " + port.getBindingWsdl());
        System.out.println("  portType wsdl  = " + port.getPortTypeWsdl());
    }

    private static void testBusiness() {
        String name = null;
        System.out.println("testBusiness");

        name = properties.getProperty("organisation.name");

        try {
            Results businesses = uddiBrowser.getBusinessByName(name, exact);
            for (int i = 0; i < businesses.size(); i++) {
                BusinessResult br = (BusinessResult) businesses.get(i);
                showBusiness(br, true);
            }
        } catch (WSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the identity, contact and description lines. Only when showServices is true does it
     * make one more registry call for the business's services by key, with deep detail, and print
     * each service with its ports. A WSException from that call goes to the caller's catch.
     */
    private static void showBusiness(BusinessResult br, boolean showServices)
            throws WSException {
        System.out.println("\nBusiness name = " + br.getName()
                + " business tmodel key = " + br.getKey());
        System.out.println("    email = " + br.getEmail() + " phone = "
                + br.getPhone());
        System.out.println("    address = " + br.getAddress() + " contact = "
                + br.getContactName());
        List descriptions = br.getDescriptions();
        if (descriptions != null) {
            for (int j = 0; j < descriptions.size(); j++) {
                Description d = (Description) descriptions.get(j);
                System.out.println("    " + d.getText());
            }
        }
        if (!showServices)
            return;
        Results services = br.getServices();
        Vector keys = new Vector();
        for (int j = 0; j < services.size(); j++) {
            ServiceResult sv = (ServiceResult) services.get(j);
            keys.add(sv.getKey());
        }
        // Skips the second lookup when the business lists no services.
        if (keys.size() > 0) {
            services = uddiBrowser.getServiceByKey(keys, true);
            for (int j = 0; j < services.size(); j++) {
                ServiceResult sv = (ServiceResult) services.get(j);
                showServiceDetail(sv);
            }
        }
    }

    /**
     * Unlike showBusiness, prints key and description and then only the address, contact and email
     * values that are non-null.
     */
    private static void showBusinessDetail(BusinessResult br) {

        System.out.print("  key  = " + br.getKey());
        System.out.println("  description   = " + br.getDescription());

        String address = br.getAddress();
        if (address != null)
            System.out.println("address = " + address);

        String contactName = br.getContactName();
        if (contactName != null)
            System.out.println("contact = " + contactName);

        String email = br.getEmail();
        if (email != null)
            System.out.println("email   = " + email);
    }
}
