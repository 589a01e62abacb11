/*
 * Builds a MIME email from an EmailMessage and sends it over SMTP, using the host, port and
 * credentials held in static BaseSystemEnvironment fields. A non-empty SMTP user name switches the
 * session to authenticated mode, and the message then goes through an explicitly connected
 * transport; otherwise the static Transport.send is used. The to, cc and bcc arrays are each
 * joined into comma-separated strings and parsed into address arrays. The subject and the single
 * body part are both encoded as UTF-8.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtility {
	
	public void sendMsgToEmailServer(EmailMessage emailMesg) throws Exception  {
			Session emailSession = null;	    
		    Properties props = new Properties();

		    props.put("mail.smtp.host", BaseSystemEnvironment.vSMTPServerHost);
		    props.put("mail.smtp.port", BaseSystemEnvironment.vSMTPServerPort);
		    emailSession =  Session.getInstance(props, null);
		    SMTPAuthenticator auth = null;
		    boolean authStatus = false;		 
		    
		    // A null or empty user name selects unauthenticated sending; authStatus carries this
		    // choice to the send step at the end.
		    if (BaseSystemEnvironment.vSMTPUserName!=null && !BaseSystemEnvironment.vSMTPUserName.equals("")){
		    	authStatus = true;		    	
		    	props.put("mail.smtp.user",BaseSystemEnvironment.vSMTPUserName); 
		   	    props.put("mail.smtp.auth", "true");
		   	    
		    	auth = new SMTPAuthenticator();
		    	auth.username = BaseSystemEnvironment.vSMTPUserName;
		    	auth.password = BaseSystemEnvironment.vSMTPPassword; 
		    	
		    	// The session is rebuilt so that it carries the auth properties and authenticator
		    	// set just above.
		    	emailSession = Session.getInstance(props, auth);
		    }else{
		   	  authStatus = false;
		   	  emailSession =  Session.getInstance(props, null);
		    }
		    	    
		    MimeMessage msg = new MimeMessage(emailSession);
		    InternetAddress from = new InternetAddress(emailMesg.from);

		    msg.setFrom(from);
		 	
		    // Convert the toList String array to an array of email addresses
			String List = emailMesg.tolist[0].trim();
			// Entries are trimmed and joined with commas so InternetAddress.parse reads them as
			// one list, e.g. {" a@x ", "b@y"} becomes "a@x,b@y"; tolist needs at least one element
			// because index 0 is read unconditionally.
			for(int i=1;i<emailMesg.tolist.length;i++){
				List  = new StringBuffer(String.valueOf(List)).append(",").
						append(emailMesg.tolist[i].trim()).toString();
			}
			InternetAddress[] addressList = InternetAddress.parse(List);
			InternetAddress[] ccList;
			// An empty cc array gives an empty address array instead of a parsed string.
			if(emailMesg.cclist.length >0 ){
				String cc = emailMesg.cclist[0].trim();
				for(int i=1;i<emailMesg.cclist.length;i++){
					cc  = new StringBuffer(String.valueOf(cc)).append(",").
							append(emailMesg.cclist[i].trim()).toString();
				}
				ccList = InternetAddress.parse(cc);
				
			}else {				
				ccList = new InternetAddress[0];				
			}
			
			InternetAddress[] bccList ;
			if(emailMesg.bcclist.length > 0 ) {
				String bcc = emailMesg.bcclist[0].trim();
				for(int i=1;i<emailMesg.bcclist.length;i++){
					bcc  = new StringBuffer(String.valueOf(bcc)).append(",").
							append(emailMesg.bcclist[i].trim()).toString();
				}
				bccList = InternetAddress.parse(bcc);
			}else{
				bccList = new InternetAddress[0];				
			}
		    
		    msg.setRecipients(Message.RecipientType.TO, addressList);		
		    msg.setRecipients(Message.RecipientType.CC, ccList);	
		    msg.setRecipients(Message.RecipientType.BCC, bccList);
		    msg.setSubject(emailMesg.subject,"UTF-8");
		    Multipart mp = new MimeMultipart();
		    MimeBodyPart mbpBody = new MimeBodyPart();		    
			// The content type is the caller's mimeType with a UTF-8 charset appended, e.g.
			// text/html becomes text/html; charset="UTF-8".
			mbpBody.setContent(emailMesg.message, 
						  new StringBuffer(String.valueOf(emailMesg.mimeType)).
			 			  append("; charset=\"UTF-8\"").toString());
			
			mp.addBodyPart(mbpBody);	
			msg.setContent(mp);
		    
		    if(authStatus){
		    	 // The transport is connected with the stored credentials and closed in the
		    	 // finally block even when sending throws.
		    	 Transport transport = emailSession.getTransport("smtp");
				 try {
				 PasswordAuthentication pAuth = auth.getPasswordAuthentication();
				 transport.connect(BaseSystemEnvironment.vSMTPServerHost, pAuth.getUserName(), pAuth.getPassword());
				   
				 URLName urlName = transport.getURLName();
				 emailSession.setPasswordAuthentication(urlName, pAuth);
				   
				 transport.sendMessage(msg, msg.getAllRecipients());
				 } finally {
				 transport.close();
				 }
		    }else{
		    	// Without credentials, the static send opens and closes its own connection from
		    	// the session properties.
		    	Transport.send(msg);
		    }
		    
	}

}
