/*
 * Provisions LDAP groups and users through JNDI. ConfigureLDAPFlowPathTest reads the server,
 * credentials and base DNs from the properties and creates two fixed groups. Then, for each role
 * from StandardUserList.getStnGroups, it creates a role group, lists it as a uniqueMember of
 * IflowGroups, and creates and enrolls each of its members. Each helper builds its own simple-bind
 * environment with getEnvironment and opens and closes its own DirContext. The helpers print and
 * swallow NamingException, so one failed add does not stop the rest of the run.
 */
package com.belnonex.iflowqa.testframe.configureflowpath;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

public class ConfigureLDAP {
	
	/**
	 * Each role group is created before anything is added to it, because createGroupMembers
	 * modifies an existing group entry. Any exception that escapes a helper is printed and
	 * rethrown.
	 */
	public static void ConfigureLDAPFlowPathTest(Properties propConf) throws Exception
	{
		try {
			System.out.println("ConfigureLDAPFlowPathTest(Properties)");
			String ldap_url = propConf.getProperty("LDAPServer").trim();
		    // The ldapAdminName value is used untrimmed under a fixed administrators branch. The
		    // other values are trimmed, so a missing property fails with NullPointerException.
		    String ldap_admin_name = "uid=" + propConf.getProperty("ldapAdminName") + 
		           ",ou=administrators,ou=topologymanagement,o=netscaperoot ";
		    String ldap_admin_password = propConf.getProperty("ldapAdminPassword").trim();
		    String ldap_dir_owner = propConf.getProperty("LDAPDBSuffix").trim();
		    String ldap_user_owner = propConf.getProperty("LDAPPeople").trim();
		    String ldap_admin_group =  "IflowGroups";
		    // Group DNs take the form cn=<name>,<LDAPGroups>,<LDAPDBSuffix>.
		    String ldap_group_owner = propConf.getProperty("LDAPGroups").trim() + 
							"," + propConf.getProperty("LDAPDBSuffix").trim();
			String ldap_admin_loginusersgroup = "IflowUsers";
			String ldap_login_user = propConf.getProperty("LDAPAccessUserID").trim();
		    //Create a group
		    String admGroupName = "cn=" + ldap_admin_group + "," + ldap_group_owner;
		    createNewGroup(ldap_admin_name, ldap_admin_password,admGroupName,ldap_url, propConf);
		    
		    //Create a group
		    String admloginusersGroupName = "cn=" + ldap_admin_loginusersgroup + "," + ldap_group_owner;
		    createNewGroup(ldap_admin_name, ldap_admin_password,admloginusersGroupName,ldap_url, propConf);
		    //create members
		    Roles[] allRoles  = StandardUserList.getStnGroups(propConf);
		    if(allRoles != null){
		        for(int i=0; i<allRoles.length; i++){
		          //Create the group first
		          String groupName = "cn=" + allRoles[i].group + "," + ldap_group_owner;
		          createNewGroup(ldap_admin_name, ldap_admin_password, groupName, ldap_url, propConf);
		          //Add the role group to the admin group
		          createGroupMembers(ldap_admin_name, ldap_admin_password, ldap_url, groupName, admGroupName,propConf);
		          //Create members in the group
		          for(int j=0; j<allRoles[i].members.length; j++){
		              // Ordinary members get a DN whose uid= value is the member's Cn, placed
		              // under LDAPPeople and LDAPDBSuffix.
		              String userName = "uid=" + allRoles[i].members[j].Cn + "," + ldap_user_owner +
		                                 "," + ldap_dir_owner;
		              GroupMembers cur_member =  new GroupMembers();
		              cur_member = allRoles[i].members[j];
		              // The member whose Uid matches LDAPAccessUserID, ignoring case, gets a DN
		              // built from Uid instead. That DN is created twice: first with the extra
		              // object class in IflowUsers, then by createLdapUser for the role group. A
		              // NamingException from the second create is printed, and its membership step
		              // still runs.
		              if (cur_member.Uid.equalsIgnoreCase(ldap_login_user)){
		            	  userName = "uid=" + allRoles[i].members[j].Uid + "," + ldap_user_owner +
                          								","	+ ldap_dir_owner;
		            	  createLdapAdminUser(ldap_admin_name, ldap_admin_password, 
		            			  			admloginusersGroupName, ldap_url, cur_member.Uid, 
		            			  			userName, cur_member.GivenName, cur_member.Sn, 
		            			  			cur_member.Cn, cur_member.DisplayName, cur_member.Password, propConf);
		            	  createLdapUser(ldap_admin_name, ldap_admin_password, 
	  				  				groupName, ldap_url, cur_member.Uid, userName, 
	  				  				cur_member.GivenName, cur_member.Sn, cur_member.Cn, 
	  				  				cur_member.DisplayName, cur_member.Password, propConf);
		              }else{
		            	createLdapUser(ldap_admin_name, ldap_admin_password, 
				  				groupName, ldap_url, cur_member.Uid, userName, 
				  				cur_member.GivenName, cur_member.Sn, cur_member.Cn, 
				  				cur_member.DisplayName, cur_member.Password, propConf);  
		              }
		              // Repeats the uniqueMember add that createLdapUser already made for the same
		              // pair. If the server rejects the duplicate value, createGroupMembers prints
		              // the NamingException and swallows it.
		              createGroupMembers(ldap_admin_name, ldap_admin_password, ldap_url, userName, groupName,propConf);
		          }
		        }
		    }
		    System.out.println("ConfigureLDAPFlowPathTest(Properties) ends");
		}catch(Exception e){
			System.out.println (e);
			throw e;
		}

	}
	
	/**
	 * Adds userName as a uniqueMember value on the groupName entry. userName may be a user DN or
	 * another group's DN, as the role-group nesting shows. The context is closed even if the
	 * change fails. Any NamingException, including a failed bind, is printed rather than thrown.
	 */
	public static void createGroupMembers(String adminName, String adminPassword, String ldapserver, 
											String userName, String groupName, Properties propConf) 
			throws Exception{
		System.out.println("createGroupMembers(" + adminName +", " + "********" + ", " + 
									ldapserver +"," + userName + "," + groupName + ",Properties)");
		Hashtable env =  getEnvironment("com.sun.jndi.ldap.LdapCtxFactory",
				  "simple", adminName, adminPassword, ldapserver);
		
	    try {
	      DirContext ctx = new InitialDirContext(env);
	      ModificationItem[] member = new ModificationItem[1];
	      member[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
	                 new BasicAttribute("uniqueMember", userName));
	      try {
	        ctx.modifyAttributes(groupName,member);
	      } finally {
	        ctx.close();
	      }
	      System.out.println("createGroupMembers(...)ends");
	    } catch (NamingException err) {
	       System.out.println(err);
	       System.out.println(err.getMessage());
	    }
	}
	
	/**
	 * Builds the environment for a simple bind: factory, auth mode, bind DN, password and provider
	 * URL. The password is masked in the log line.
	 */
	private static Hashtable getEnvironment(String initialContextFactory,  String securityAuth, 
		String securityPrncpl, String credentials, String ldapServer) {
		System.out.println("getEnvironment("+ initialContextFactory + "," + securityAuth + "," + 
				securityPrncpl + "," + "********" + "," + ldapServer + ")");
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		env.put(Context.SECURITY_AUTHENTICATION, securityAuth);
		env.put(Context.SECURITY_PRINCIPAL, securityPrncpl);
		env.put(Context.SECURITY_CREDENTIALS, credentials);
		env.put(Context.PROVIDER_URL, ldapServer);
		System.out.println("getEnvironment()ends");
		return(env);
	}
	
	/**
	 * Creates a person entry at DN userName carrying iflowperson alongside the standard person
	 * classes, then adds it to groupName. Naming and encoding failures are printed only.
	 */
	public static void createLdapAdminUser (String adminName, String adminPassword, String groupName, 
			String ldapserver, String strUid, String userName, String strGivenName, String strSn, 
			String strCn, String strDisplayName, String strPassword, Properties propConf)
				throws Exception{
		System.out.println("createLdapAdminUser()");
		Hashtable env = getEnvironment("com.sun.jndi.ldap.LdapCtxFactory", "simple", 
							   adminName, adminPassword, ldapserver);
		try {
				DirContext ctx = new InitialDirContext(env);
				//Create the object to add
				BasicAttributes attrs = new BasicAttributes();
				Attribute ocs = new BasicAttribute("objectclass");
				ocs.add("iflowperson");
				ocs.add("inetorgperson");
				ocs.add("organizationalPerson");
				ocs.add("person");
				ocs.add("top");
				attrs.put(ocs);
				
				
				Attribute uid = new BasicAttribute("uid",strUid);
				attrs.put(uid);
				
				Attribute gn = new BasicAttribute("givenName",strGivenName);
				attrs.put(gn);
				
				Attribute cn = new BasicAttribute("cn",strCn);
				attrs.put(cn);
				
				Attribute sn = new BasicAttribute("sn",strSn);
				attrs.put(sn);
				
				// The password is wrapped in double quotes and encoded with Java's "Unicode"
				// charset, which is UTF-16 with a two-byte byte order mark. Copying from index 2
				// drops that mark: for "ab" the quoted string has 4 chars, giving 10 bytes and
				// then 8.
				String newPassword = new String("\"" + strPassword.trim() + "\"");
				byte[] _bytes = newPassword.getBytes("Unicode");
				byte[] bytes = new byte[_bytes.length-2];
				System.arraycopy(_bytes, 2, bytes, 0, _bytes.length-2);

				// userPassword gets two values: the trimmed plain string and the quoted UTF-16
				// bytes.
				Attribute attribute5 = new BasicAttribute("userPassword",strPassword.trim());
				attribute5.add(bytes);
				attrs.put(attribute5);

				try {
					ctx.createSubcontext(userName, attrs);
					System.out.println("Created disabled account for: " + userName);
				} finally {
					ctx.close();
				}
				System.out.println("Successfuly created User: " + userName);
				System.out.println("createLdapAdminUser() ends");
	   } catch (NamingException err) {
		   System.out.println(err);
		   System.out.println(err.getMessage());

	   }catch(IOException err){
		   System.out.println(err);
		   System.out.println(err.getMessage());

	   }
	   // Runs whether or not the entry was created, so an entry that already existed still gains
	   // the membership.
	   try{
		   	createGroupMembers(adminName, adminPassword, ldapserver, 
		   	userName, groupName, propConf);		   
	   }catch(Exception err){
		   System.out.println(err);
		   System.out.println(err.getMessage());

	   }

	}
	
	/**
	 * Same steps as createLdapAdminUser, but without the iflowperson class. Here the password is
	 * quoted before trimming, so the byte value keeps any surrounding spaces while the string
	 * value drops them.
	 */
	public static void createLdapUser (String adminName, String adminPassword, String groupName, 
			String ldapserver, String strUid, String userName, String strGivenName, String strSn, 
			String strCn, String strDisplayName, String strPassword, Properties propConf)
				throws Exception{
		System.out.println("createLdapUser()");
		Hashtable env = getEnvironment("com.sun.jndi.ldap.LdapCtxFactory", "simple", 
							   adminName, adminPassword, ldapserver);
		try {
			    DirContext ctx = new InitialDirContext(env);
				//Create the object to add
				BasicAttributes attrs = new BasicAttributes();
				Attribute ocs = new BasicAttribute("objectclass");
				ocs.add("top");
				ocs.add("person");
				ocs.add("organizationalPerson");
				ocs.add("inetorgperson");
				attrs.put(ocs);
				
				
				Attribute uid = new BasicAttribute("uid",strUid);
				attrs.put(uid);

				Attribute gn = new BasicAttribute("givenName",strGivenName);
				attrs.put(gn);
				
				Attribute cn = new BasicAttribute("cn",strCn);
				attrs.put(cn);
				
				Attribute sn = new BasicAttribute("sn",strSn);
				attrs.put(sn);
				
				String newPassword = new String("\"" + strPassword + "\"");
				byte[] _bytes = newPassword.getBytes("Unicode");
				byte[] bytes = new byte[_bytes.length-2];
				System.arraycopy(_bytes, 2, bytes, 0, _bytes.length-2);

				Attribute attribute5 = new BasicAttribute("userPassword",strPassword.trim());
				attribute5.add(bytes);
				attrs.put(attribute5);

				try {
					ctx.createSubcontext(userName, attrs);
					System.out.println("Created disabled account for: " + userName);
				} finally {
					ctx.close();
				}
				System.out.println("Successfuly created User: " + userName);
	   } catch (NamingException err) {
		   System.out.println(err);
		   System.out.println(err.getMessage());

	   }catch(IOException err){
		   System.out.println(err);
		   System.out.println(err.getMessage());

	   }
	   try{
		   	createGroupMembers(adminName, adminPassword, ldapserver, 
		   	userName, groupName, propConf);
		   	System.out.println("createLdapUser()ends");
	   }catch(Exception err){
		   System.out.println(err);
		   System.out.println(err.getMessage());

	   }
	}

	/**
	 * Creates an empty groupofuniquenames entry at DN groupName; members are added later through
	 * createGroupMembers. A NamingException, such as for an existing group, is printed and not
	 * thrown.
	 */
	public static void createNewGroup(String adminName, String adminPassword, String groupName, 
									  String ldapserver, Properties propConf) throws Exception{
		System.out.println("createNewGroup(" + adminName +", " + "********" + ", " + 
				groupName + ldapserver +",,Properties)");
		Hashtable env =  getEnvironment("com.sun.jndi.ldap.LdapCtxFactory",
				  "simple", adminName, adminPassword, ldapserver);
		    try {
		      DirContext ctx = new InitialDirContext(env);
				//Create the object to add
				BasicAttributes attrs = new BasicAttributes();
				Attribute ocs = new BasicAttribute("objectclass");
				ocs.add("top");
				ocs.add("groupofuniquenames");
				attrs.put(ocs);
				
				try {
					ctx.createSubcontext(groupName, attrs);
					System.out.println("Created disabled account for: " + groupName);

				    System.out.println("Set password & updated userccountControl");
				} finally {
					ctx.close();
				}
				System.out.println("Successfuly created User: " + groupName);
				System.out.println("createNewGroup()ends");

		    } catch (NamingException e) {
		       System.out.println (e);
		       System.out.println(e.getMessage());

		    }
	}
}
