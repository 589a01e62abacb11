/*
 * Reads LDAPUsers.xml from the bin folder under the ServerRoot property and turns it into Roles,
 * one per Role element, each with a GroupMembers entry per Member element. getStnGroups parses the
 * file with external entities switched off, fills the static stnGroup array and returns that same
 * array, so each call replaces what the field held before. Member fields are copied from the
 * trimmed text of matching child tags.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class StandardUserList {
	/**
	 * Shared with callers: getStnGroups assigns a new array here on each call and returns this
	 * same reference.
	 */
	public static Roles [] stnGroup;
	
	/**
	 * Errors are printed and thrown again. That includes a missing "ServerRoot" property, a missing
	 * file or a Role without a Name.
	 */
	public static  Roles[] getStnGroups( Properties sProp ) throws Exception {
		
		System.out.println("getStnGroups(Properties)");
				
		String fileSeparator = "/" ;
		
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Both external entity kinds are turned off so the parse does not expand entities that
			// point outside the file.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// The trimmed root gets "/bin" appended. For example, ServerRoot " /opt/srv " leads to
			// /opt/srv/bin/LDAPUsers.xml.
			String autoInstallerPath =sProp.getProperty("ServerRoot").trim()+"/bin";
			Document doc = docBuilder.parse (new File(autoInstallerPath+fileSeparator+"LDAPUsers.xml"));

			// normalize text representation
			doc.getDocumentElement ().normalize ();

			
			// getElementsByTagName searches all descendants in document order, so Role elements at
			// any depth are counted.
			NodeList listOfGroups = doc.getElementsByTagName("Role");
			int totalGroups = listOfGroups.getLength();
			System.out.println("Total no of group : " + totalGroups);
			
			stnGroup = new Roles[totalGroups];
			
		        for(int i=0; i<totalGroups ; i++){
					stnGroup[i] = new Roles();

		        }
		      
			for(int s=0; s<listOfGroups.getLength() ; s++){

				String strGroupName ="";

				Node GroupNode = listOfGroups.item(s);
				GroupMembers[]  grpMembers = new GroupMembers[1];
			
				if(GroupNode.getNodeType() == Node.ELEMENT_NODE){
	
					Element GroupElement = (Element)GroupNode;
					
					// The group name is the first child node's value of the first Name descendant,
					// trimmed. For example, <Name> Admins </Name> gives "Admins".
					NodeList RoleList = GroupElement.getElementsByTagName("Name");
					Element RoleElement1 = (Element)RoleList.item(0);
	
					NodeList rrList = RoleElement1.getChildNodes();
									strGroupName = rrList.item(0).getNodeValue().trim();

					
					NodeList MemberList = GroupElement.getElementsByTagName("Member");
					// The array is sized to the Member count and prefilled so fields can be set
					// one at a time. Fields whose tag is absent stay null, and a Role with no
					// Member gets an empty array.
					grpMembers = new GroupMembers[MemberList.getLength()];
					
					for (int i=0; i<grpMembers.length ; i++)
					{
						grpMembers[i] = new GroupMembers();
						
					}
					for(int ii=0; ii<MemberList.getLength() ; ii++){
						// Every member gets the group name before its node type is checked.
						grpMembers[ii].strGrpName = strGroupName;
						
						Node MemberNode = MemberList.item(ii);
							
						if(MemberNode.getNodeType() == Node.ELEMENT_NODE){

							String strUName= "";
							// Each lookup searches only the current Member, and its values go to
							// grpMembers[ii]. A Member without a tag keeps the default value.
							Element UserName = (Element)MemberNode;

							NodeList UserNameList = UserName.getElementsByTagName("userName");

							// With several userName tags in one Member, each pass overwrites the
							// field, so the last one wins. The same holds for each tag below.
							for (int i = 0; i < UserNameList.getLength(); i++) {
						
								Element RoleElement = (Element)UserNameList.item(i);
								NodeList rList = RoleElement.getChildNodes();
								
								strUName = rList.item(0).getNodeValue().trim();
								grpMembers[ii].strUName = strUName;
							}
							
									String strUId= "";
									Element UId = (Element)MemberNode;

									NodeList UIdList = UId.getElementsByTagName("uid");

									for (int i = 0; i < UIdList.getLength(); i++) {
									
										Element RoleElement = (Element)UIdList.item(i);
										NodeList rList = RoleElement.getChildNodes();
										strUId = rList.item(0).getNodeValue().trim();
										grpMembers[ii].Uid = strUId;
									}
									
									String strSn= "";
									Element Sn = (Element)MemberNode;

									NodeList SnList = Sn.getElementsByTagName("sn");

									for (int i = 0; i < SnList.getLength(); i++) {
									
										Element SnElement = (Element)SnList.item(i);
										NodeList rList = SnElement.getChildNodes();
										
										System.out.println("Sn: " + rList.item(0).getNodeValue().trim());
										 strSn = rList.item(0).getNodeValue().trim();
										grpMembers[ii].Sn = strSn;
									}
									
									String strCn= "";
									Element Cn = (Element)MemberNode;

									NodeList CnList = Cn.getElementsByTagName("cn");

									for (int i = 0; i < CnList.getLength(); i++) {
									
										Element CnElement = (Element)CnList.item(i);
										NodeList rList = CnElement.getChildNodes();
										
										System.out.println("Cn: " + rList.item(0).getNodeValue().trim());
										 strCn = rList.item(0).getNodeValue().trim();
										grpMembers[ii].Cn = strCn;
									}
									
									String strGivenName= "";
									Element GivenName = (Element)MemberNode;

									// Tag names are matched case-sensitively, so GivenName,
									// DisplayName and Password must be capitalised as written,
									// while userName, uid, sn and cn must not be.
									NodeList GivenNameList = GivenName.getElementsByTagName("GivenName");

									for (int i = 0; i < GivenNameList.getLength(); i++) {
									
										Element CnElement = (Element)GivenNameList.item(i);
										NodeList rList = CnElement.getChildNodes();
										
										System.out.println("Given Name: "+ rList.item(0).getNodeValue().trim());
										 strGivenName =rList.item(0).getNodeValue().trim();
										grpMembers[ii].GivenName = strGivenName;
									}
									
									String strDisplayName= "";
									Element DisplayName = (Element)MemberNode;

									NodeList DisplayNameList = DisplayName.getElementsByTagName("DisplayName");

									for (int i = 0; i < DisplayNameList.getLength(); i++) {
									
										Element CnElement = (Element)DisplayNameList.item(i);
										NodeList rList = CnElement.getChildNodes();
										
										System.out.println("Display Name: "+rList.item(0).getNodeValue().trim());
										 strDisplayName =rList.item(0).getNodeValue().trim();
										grpMembers[ii].DisplayName = strDisplayName;
									}
									
									
									String strPassword= "";
									Element Password = (Element)MemberNode;

									NodeList PasswordList = Password.getElementsByTagName("Password");

									for (int i = 0; i < PasswordList.getLength(); i++) {
									
										Element CnElement = (Element)PasswordList.item(i);
										NodeList rList = CnElement.getChildNodes();
										
										System.out.println("Password : ****");
										 strPassword =rList.item(0).getNodeValue().trim();
										grpMembers[ii].Password = strPassword;
									}

						}//end if(MemberNode.getNodeType() == Node.ELEMENT_NODE)

					}	// end for(int ii=0; ii<MemberList.getLength() ; ii++)
				}	// end if(GroupNode.getNodeType() == Node.ELEMENT_NODE)

				
				
				// Slot s pairs with the s-th Role in document order.
				stnGroup[s].group = strGroupName;
				stnGroup[s].members = grpMembers;
				System.out.println("getStnGroups(Properties) ends");
				}	// end for(int s=0; s<listOfGroups.getLength() ; s++){
		}	// end try
		catch (SAXParseException err) {
			System.out.println(err);
			System.out.println(err.getMessage());
			throw err;
		}catch (SAXException err) {
			System.out.println(err);
			System.out.println(err.getMessage());
			throw err;
		}catch (Exception err) {
			System.out.println(err);
			System.out.println(err.getMessage());
			throw err;
  	  }
		
		return stnGroup;
	}
	
	
}
