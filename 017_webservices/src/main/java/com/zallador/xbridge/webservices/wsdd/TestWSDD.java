/*
 * Exercises WSDD and WSDL generation against files under c:\temp. createNew builds deployment info
 * for "SequenceService" from sample.wsdl and adds a portal parameter and a signer handler on the
 * response flow. It then sets an xpath on every input part of the first operation, passes that
 * message to the WSDD info, and writes and prints the deploy and undeploy descriptors.
 * openExisting reloads those two descriptors, reads the first operation's input message, updates
 * it from the WSDD info and prints each part's xpath. main runs only createNew, and openExisting
 * reads the files that createNew writes.
 */
package com.zallador.xbridge.webservices.wsdd;

import com.zallador.xbridge.webservices.wsdl.OperationInfo;
import com.zallador.xbridge.webservices.wsdl.PartInfo;
import com.zallador.xbridge.webservices.wsdl.WSDLGenerator;
import com.zallador.xbridge.webservices.wsdl.WSDLMessage;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class TestWSDD {

    public static void createNew() throws Exception {
        String serviceName = "SequenceService";
        String wsdl = "file:///c:/temp/sample.wsdl";
        String deployUrl = serviceName;
        String qName = serviceName;
        String namespace = serviceName;
        // The deploy URL, QName and namespace are all the service name "SequenceService".
        WSDDGenerator gen = new WSDDGenerator(deployUrl,qName,namespace,wsdl,"document"); 
        WSDDInfo wsdd = gen.getWSDDInfo();   
        
        wsdd.addParameter(new ParamInfo("portalKey","SOAP Portal"));
    
        
        String templ1 = "http://templates.example:4000/taminowebdavserver/repository1/belgium/handlers/signEnveloped.templ";
        // The factory returns a copy, so the template URL set here does not change the factory's
        // shared signer template.
        HandlerInfo handlerInfo = HandlerInfoFactory.createSigner(templ1);
        // 2 = response flow
        wsdd.addHandler(handlerInfo,2);
        
        
        WSDLGenerator reader = new WSDLGenerator(wsdl);
        // Uses only the first operation. A WSDL with no operations would throw
        // IndexOutOfBoundsException here.
        OperationInfo opInfo = (OperationInfo)reader.getOperationInfo().get(0);
        WSDLMessage in = reader.getWSDLInputMessage(opInfo);
      
       
        
       
        List parts = in.getParts();
        int size = parts.size();
        for (int i = 0; i < size ; i++) {
            PartInfo part =(PartInfo)parts.get(i);
            part.setXpath("/some/xpath");
        }
        
        // Runs after the loop, so the message it receives already carries "/some/xpath" on each
        // part.
        wsdd.updatFromMessage(reader.getTargetNS(),(OperationInfo)reader.getOperationInfo().get(0), in);
        
        FileWriter writer = null;
        File deployFile = new File("c:\\temp\\mediatordeploy.wsdd");
        writer = new FileWriter(deployFile);
        writer.write(gen.getWSDDAsString());
       
        writer.close();
        
        File undeployFile = new File("c:\\temp\\mediatorundeploy.wsdd");
        writer = new FileWriter(undeployFile);
        writer.write(gen.getUnDeployAsString());
        writer.close(); 
        
        System.out.println("Deploy file is "+gen.getWSDDAsString());
        System.out.println("UnDeploy file is "+gen.getUnDeployAsString());
    }
    
    public static void openExisting() throws Exception {
      WSDDGenerator gen = new WSDDGenerator("file:///c:/temp/mediatordeploy.wsdd","file:///c:/temp/mediatorundeploy.wsdd"); 
      WSDDInfo wsdd = gen.getWSDDInfo();
      WSDLGenerator generator = new WSDLGenerator("file:///c:/temp/sample.wsdl");
    
      
      OperationInfo opInfo = (OperationInfo)generator.getOperationInfo().get(0);
      WSDLMessage message = generator.getWSDLInputMessage(opInfo);
      // The loop below prints the xpath of each part of this message after the update.
      wsdd.updateInMessage(generator.getTargetNS(),(OperationInfo)generator.getOperationInfo().get(0), message);
      
      List parts = message.getParts();
      int size = parts.size();
      for (int i = 0; i < size ; i++) {
            PartInfo part =(PartInfo)parts.get(i);
            System.out.println("*** XPATH IS *** "+part.getXpath());
        }
      System.out.println("Deploy file is "+gen.getWSDDAsString());
      System.out.println("UnDeploy file is "+gen.getUnDeployAsString());
    }
    
    public static void main(String[] args) throws Exception {
        TestWSDD.createNew();
        
    }
}
