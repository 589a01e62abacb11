/*
 * Exercises WSDLGenerator and WSDLBrowser by hand. Each static method loads or builds a WSDL,
 * reads or edits its services, operations, messages, parts, schemas or styles, and then prints or
 * writes the serialized result. The generator is the shared hub. Operations are addressed through
 * OperationInfo values, and messages through WSDLMessage objects that are read, edited and handed
 * back to the generator before getWSDLAsString is called again. main runs only readExistingWSDL,
 * whose input is the inline text built by getWSDLText.
 */
package com.zallador.xbridge.webservices.wsdl;

import com.zallador.xbridge.schema.SchemaDefinition;
import com.zallador.xbridge.security.util.DOMHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *<br><br><b>Method(s) of Class TestWSDL</b>
 *<li> public static void case1(): Test Case 1, modifies an existing WSDL and writes the results to files.
 *<li> public static void case3(): Test Case 3.
 *<li> public static void case4(): Test Case 4.
 *<li> public static void createNewWSDL(): Creates a new WSDL with input and output messages and writes it to a file.
 *<li> private static void readExistingWSDL(): Reads a WSDL from the WSDL text buffer and modifies it.
 *<li> public static String createImport(String pSchemaLocation, String pNamespace) throws Exception: Creates a schema with an import of the given location in the given namespace.
 *<li> public static void main(String args[]): main with args.
 *
 */
public class TestWSDL implements WSDLConstants
{

	/**
	 * Loads a WSDL from a local file and changes its target namespace, then applies a style change
	 * and an operation rename. A snapshot of the WSDL is written to a file after each step so the
	 * stages can be compared.
	 */
	public static void case1() 
	throws Exception
	{
		WSDLGenerator g = new WSDLGenerator("file:///c:/temp/soap/case2_1.wsdl");
		
		List schemas = g.getSchemas();
		
		System.out.println("Schema is ===> " + schemas);
		
		
		g.setTargetNS("http://www.vendor.example/mediator/");
		FileWriter fw = new FileWriter(new File("c:\\temp\\soap\\case1_1.wsdl"));
		fw.write(g.getWSDLAsString());
		fw.close();

		List operationInfo = g.getOperationInfo();
		int count = operationInfo.size();
		OperationInfo v = null;
		// After this loop v holds the last operation in the list, so the style and name changes
		// below apply to that operation only.
		for (int i=0; i<count;i++) {
			 v = (OperationInfo) operationInfo.get(i);
			 System.out.println("OperationName is ===> " + v.getOperationName());
		}
		
		// getStyle runs before setStyle on the same OperationInfo, so the printed value is the
		// style before the change.
		System.out.println("*** GET STYLE ****" + g.getStyle(v));
		
		g.setStyle("rpc",v);
		
		fw = new FileWriter(new File("c:\\temp\\soap\\case1_2.wsdl"));
		fw.write(g.getWSDLAsString());
		fw.close();

		g.setOperationName("MyNewOp",v);		
		
		fw = new FileWriter(new File("c:\\temp\\soap\\case1_3.wsdl"));
		fw.write(g.getWSDLAsString());
		fw.close();

		fw = new FileWriter(new File("c:\\temp\\soap\\case1_4.wsdl"));
		fw.write(g.getWSDLAsString());
		fw.close();
	}
	
	/**
	 * Builds a new rpc-style service from scratch and prints it, after collecting one part for
	 * every built-in schema data type.
	 */
	public static void case3() throws Exception
	{
		
		String newTargetNS = "http://www.vendor.example/mediator1/";
		WSDLGenerator g = new WSDLGenerator();
		String serviceName = "StockQuoteService";
		String targetNS = "http://example.com/stockquote";
		String operationName = "someOp";
		String style = "rpc" ;
		List schemaTypes = WSDLBrowser.getSchemaDataTypes(); 
		int count = schemaTypes.size();

		QName c;
		List orderIn = new ArrayList();
		for (int i=0; i<count; i++)
		{
			c = (QName) schemaTypes.get(i);
				System.out.println("Schema Data Type is " + c);
				// Message type 1 marks an input part (isInputMessage) and part type 2 marks a type
				// reference (isType). With three schema types this yields bodySchema0 to
				// bodySchema2, each typed by one QName.
				orderIn.add(new PartInfo(1,"bodySchema" + i,2,c));
		}

		g.createService(newTargetNS,serviceName,targetNS,operationName,style);

		String wsdl = g.getWSDLAsString();
		System.out.println("**** WSDL IS **** " + wsdl);
			
	}
	
	/**
	 * Loads a WSDL and prints its types, its elements and the built-in schema data types. It then
	 * adds one schema whose text is the root element of the document at a local location.
	 */
	public static void case4()
	throws Exception
	{
		
		WSDLGenerator g = new WSDLGenerator("file:///c:/temp/sample1.wsdl");

		String operationName = "GetLastTradePrice";
				
		List types = g.getTypes();
		System.out.println("Types " + types);

		List elements = g.getElements();
		System.out.println("Elements " + elements);

		List schemaTypes = WSDLBrowser.getSchemaDataTypes(); 
		System.out.println("schemaTypes " + schemaTypes);
		
		String targetNS = "file:///c:/temp/abc.xsd";
		
		ArrayList schemas = new ArrayList();

		// The definition gets no DOM element, only the namespace; its content comes from the
		// schema text set next.
		SchemaDefinition d = new SchemaDefinition((Element) null,targetNS);

		d.setSchemaText(XMLUtils.ElementToString(XMLUtils.newDocument(targetNS).getDocumentElement()));

		schemas.add(d);
		
		g.addSchema(schemas,true);
				
		String wsdl = g.getWSDLAsString();
		System.out.println("**** WSDL 3.0 IS **** " + wsdl);
		
	}
	
	/**
	 * Builds a document-style service and adds a schema. It then gives the operation's input and
	 * output messages one element part each and writes the result.
	 */
	public static void createNewWSDL() throws Exception
	{
	
		String newTargetNS = "http://www.vendor.example/mediator1/";
		WSDLGenerator g = new WSDLGenerator();
		String serviceName = "StockQuoteService";
		String targetNS = "http://example.com/stockquote";
		String operationName = "someOp";
		String style = "document" ;
		
		g.createService(newTargetNS,serviceName,targetNS,operationName,style);

		
		String targetNS1 = "file:///c:/temp/abc.xsd";

		Element e = DOMHelper.getDocument(targetNS1).getDocumentElement();

		List schemas = new ArrayList();

		SchemaDefinition d = new SchemaDefinition(e,null);

		// Carries only the operation name; its port type stays null.
		OperationInfo v = new OperationInfo(operationName);

		d.setSchemaText(XMLUtils.ElementToString(XMLUtils.newDocument(targetNS1).getDocumentElement()));

		schemas.add(d);

		g.addSchema(schemas,false);

		List mediatorView = new ArrayList();

		String schemaTNS = d.getTargetNamespace();

		// Each message is read from the generator, edited, and passed back through the matching
		// setter below before the WSDL is serialized.
		WSDLMessage wsmsgIn = g.getWSDLInputMessage(v);
		QName MSG1 = new QName(schemaTNS,"TradePriceRequest");
		// Message type 1 with part type 1 makes an input part that refers to an element, here
		// TradePriceRequest in the schema's target namespace. The output part below uses message
		// type 2 instead.
		wsmsgIn.addPart(new PartInfo(1,"bodyIn",1,MSG1));
		
		WSDLMessage wsmsgOut = g.getWSDLOutputMessage(v);
		MSG1 = new QName(schemaTNS,"TradePrice");
		wsmsgOut.addPart(new PartInfo(2,"bodyOut",1,MSG1));

		g.setWSDLInputMessage(wsmsgIn,v);
		g.setWSDLOutputMessage(wsmsgOut,v);
		
		String wsdl = g.getWSDLAsString();
		System.out.println("**** WSDL IS **** " + wsdl);
		FileWriter fw = new FileWriter(new File("c:\\temp\\soap\\new.wsdl"));
		fw.write(g.getWSDLAsString());
		fw.close();
		
	}
	
	/**
	 * Returns a fixed WSDL with one rpc binding and one portType operation, executeSequence. Its
	 * request and response messages each hold one part typed xsd:ID.
	 */
	private static String getWSDLText()
	{

		StringBuffer sb = new StringBuffer();
	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");sb.append("<definitions name=\"newWebService\"");
	sb.append(" targetNamespace=\"http://www.vendor.example/mediator/\"");
	sb.append(" xmlns:tns=\"http://www.vendor.example/mediator/\"");
	sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
	sb.append(" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"");
	sb.append(" xmlns=\"http://schemas.xmlsoap.org/wsdl/\">");
	sb.append(" <message name=\"newWebServiceResponse\">");
	sb.append("     <part name=\"CCC\" type=\"xsd:ID\"/>");
	sb.append("  </message>");
	sb.append("   <message name=\"newWebServiceRequest\">");
	sb.append("       <part name=\"AAA\" type=\"xsd:ID\"/>");
	sb.append("    </message>");
	sb.append("    <portType name=\"newWebServicePortType\">");
	sb.append("      <operation name=\"executeSequence\">");
	sb.append("        <input message=\"tns:newWebServiceRequest\"/>");
	sb.append("        <output message=\"tns:newWebServiceResponse\"/>");
	sb.append("      </operation>");
	sb.append("   </portType>");
	sb.append("    <binding name=\"newWebServiceBinding\" type=\"tns:newWebServicePortType\">");
	sb.append("     <soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>");
	sb.append("     <operation name=\"executeSequence\">");
	sb.append("       <input>");
	sb.append("         <soap:body use=\"literal\"/>");
	sb.append("        </input>");
	sb.append("        <output>");
	sb.append("          <soap:body use=\"literal\"/>");
	sb.append("       </output>");
	sb.append("     </operation>");
	sb.append("    </binding>");
	sb.append("    <service name=\"newWebService\">");
	sb.append("      <port name=\"newWebServicePort\" binding=\"tns:newWebServiceBinding\">");
	sb.append("        <soap:address location=\"http://localhost:20045/mediator/services/\"/>");
	sb.append("      </port>");
	sb.append("    </service>");
	sb.append("  </definitions> ");
	
		
		return sb.toString();
	}

	/**
	 * Parses the inline WSDL and renames its service by prefixing New. It sets documentation on
	 * the renamed service and on the input message of executeSequence, printing the WSDL after
	 * each round of edits.
	 */
	private static void readExistingWSDL()
	throws Exception
	{
		// getBytes uses the platform default charset while the text declares UTF-8; the text is
		// plain ASCII, so both give the same bytes.
		ByteArrayInputStream bs = new ByteArrayInputStream(getWSDLText().getBytes());
		
		InputSource is = new InputSource(bs);
	
		String	wsdlLocation 	= "http://repo-host.example:4000/webdavserver/repository1/region/soap/a1.wsdl";

		Document document = DOMHelper.getDocument(is);

		WSDLGenerator g = new  WSDLGenerator(wsdlLocation, document);

		String serviceName = g.getServiceName();

		String newServiceName = "New" + serviceName;
		// The current name is passed along with the new one, and the documentation calls below
		// address the service by its new name.
		g.setServiceName(serviceName,newServiceName);

		g.getDocumentation(newServiceName);
		
		g.setDocumentation(newServiceName,"THIS IS TEST DOC");
		
		String wsdl = g.getWSDLAsString();
		System.out.println("**** WSDL **** " + wsdl);
		
		// The name matches the single operation declared in getWSDLText.
		OperationInfo v = new OperationInfo("executeSequence");

		WSDLMessage t = g.getWSDLInputMessage(v);
		System.out.println("DOC FOR IN " + t.getDocumentation());
		t.setDocumentation("SOME DOC FOR IN MESSAGE");
		g.setWSDLInputMessage(t,v);
		wsdl = g.getWSDLAsString();
		System.out.println("**** WSDL 1.0 **** " + wsdl);
	
		
	}

	/**
	 * Reads and prints the fault messages of the first operation. It then replaces them with two
	 * messages made by renaming that operation's input and output messages.
	 */
	public static void createFaults()
	throws Exception
	{
		
		String	wsdlLocation 	= "file:///c:/temp/soap/faults.wsdl";

		WSDLGenerator g = new WSDLGenerator(wsdlLocation);

		List opInfo = g.getOperationInfo();

		// Throws IndexOutOfBoundsException if the WSDL declares no operations.
		OperationInfo op = (OperationInfo) opInfo.get(0);
		
		List faults = g.getWSDLFaultMessages(op);
		int size = faults.size();
		
		for (int i=0; i<size; i++) {
			WSDLMessage m = (WSDLMessage) faults.get(i);
			System.out.println("Message : " + m.print());
		}

		
		List newFaults = new ArrayList();
		
		// The input and output messages serve as templates; only their names and documentation
		// change before they are set as faults.
		WSDLMessage wsdlMessage = g.getWSDLInputMessage(op);
		wsdlMessage.setName("FaultMessage1");
		wsdlMessage.setDocumentation("This is a fault Message 1");
		newFaults.add(wsdlMessage);
		wsdlMessage = g.getWSDLOutputMessage(op);
		wsdlMessage.setName("FaultMessage2");
		wsdlMessage.setDocumentation("This is a fault Message 2");		
		newFaults.add(wsdlMessage);

		g.setWSDLFaultMessage(newFaults,op);
		
		String wsdl = g.getWSDLAsString();
		System.out.println("**** WSDL 1.0 **** " + wsdl);
		FileWriter fw = new FileWriter(new File("c:\\temp\\soap\\faults1.wsdl"));
		fw.write(g.getWSDLAsString());
		fw.close();
		
	}

	/**
	 * Reads the bindings, port types and services of a remote WSDL as maps and prints them.
	 */
	public static void testBrowser() throws Exception
	{
		

		WSDLBrowser b = new WSDLBrowser("http://www.webservicex.net/CurrencyConvertor.asmx?WSDL");

		Map binding = b.getBindings();
		Map types = b.getPortTypes();
		Map service = b.getServices();
		
		System.out.println("Bindings   " + binding.toString());
		System.out.println("Port Types " + types.toString());
		System.out.println("Services   " + service.toString());

	}
	
	/**
	 * Prints the style of each operation of a remote WSDL, using a WSDLGenerator through its
	 * WSDLBrowser type.
	 */
	public static void it()
	throws Exception
	{
	
		WSDLBrowser w = new WSDLGenerator("http://www.webservicex.net/CurrencyConvertor.asmx?WSDL");
		List opInfo = w.getOperationInfo();
		System.out.println("*** OP INFO ***");
		for (int i=0; i<opInfo.size(); i++) {
				// An exception for one operation is swallowed so the loop goes on to the rest.
				try {
					System.out.println("Style " + w.getStyle((OperationInfo) opInfo.get(i)));
				} catch (Exception e) {}
		}
	}
		
	/**
	 * Returns, as text, a schema that imports pNamespace from pSchemaLocation, built from a
	 * template resource on the classpath.
	 */
	public static String createImport(String pSchemaLocation, String pNamespace)
	throws Exception
	{
		// template schema bundled next to WSDLGenerator; its first xsd:import is filled in
		Document d = DOMHelper.getDocument(WSDLGenerator.class.getResourceAsStream("/com/zallador/xbridge/webservices/wsdl/schema.xsd"));
		// If the template has no xsd:import, item(0) returns null and setAttribute throws
		// NullPointerException; any further imports are left unchanged.
		NodeList nl = d.getDocumentElement().getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema","import");
		Element e = (Element) nl.item(0);
		e.setAttribute("namespace",pNamespace);
		e.setAttribute("schemaLocation",pSchemaLocation);
		return XMLUtils.ElementToString(d.getDocumentElement());
	
	}

	/**
	 * main with args
	 *
	 * @param args
	 */
	public static void main(String[] args) 
	throws Exception
	{
		// Only this case runs; the other static methods are reached by changing this call.
		readExistingWSDL();
	}
}
