package com.belnonex.iflow.serveree.impl.globalnotification;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;

import java.util.Date;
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

/**
 * Builds one mail Session from the BaseSystemEnvironment SMTP settings, read once at construction;
 * later changes to those settings do not reach this session.
 */
public class EmailUtility 
{
    private DebugLog dLog = new DebugLog("EmailUtility");
	private Session emailSession = null;
	boolean authStatus = false;
	private SMTPAuthenticator auth = null;
    public EmailUtility() throws Exception
    {
        dLog.prn(2, "EmailUtility()");        
        Properties props = new Properties();
		props.put("mail.smtp.host", BaseSystemEnvironment.vSMTPServerHost);
		props.put("mail.smtp.port",BaseSystemEnvironment.vSMTPServerPort);
		/*Get SMTP Authentication details from iflow.ini.*/	
		auth = null;
		authStatus = false; 	
		
		// A null or empty user name means no SMTP authentication, and the session is created
		// without an authenticator.
		if(BaseSystemEnvironment.vSMTPUserName != null && !BaseSystemEnvironment.vSMTPUserName.equals(""))
		{
			authStatus = true;		
			props.put("mail.smtp.user",BaseSystemEnvironment.vSMTPUserName);
		    props.put("mail.smtp.auth", "true");
		    auth = new SMTPAuthenticator();
		    auth.username = BaseSystemEnvironment.vSMTPUserName;
		    auth.password = BaseSystemEnvironment.vSMTPPassword;	    
			emailSession = Session.getInstance(props,auth);
		}
		else
		{
			authStatus = false;		
			emailSession = Session.getInstance(props, null);
		}
    }

    /**
     * Never null once the constructor returns, because both branches assign it.
     */
    public Session getEmailSession()
    {
    	return emailSession;
    }
    /*
     * Email message will be send to Email server using this function
     * sendMsgToEmailServer().
     *
     * Parameters:
     *         EmailMessage : Emailmessage containing all information
     *                        regarding To,Cc,Bcc,Subjetc,etc..
     */
    public void sendMsgToEmailServer(EmailMessage emailMesg) throws Exception
    {
		dLog.prn(2, "sendMsgToEmailServer(): Started");
		MimeMessage msg = new MimeMessage(emailSession);
		InternetAddress from = new InternetAddress(emailMesg.from);
		// set 'From' header field of the header
		msg.setFrom(from);
		String List = emailMesg.tolist[0].trim();
		// Concatenate all To List into single string separated by
		// comma(,)
		for (int i=1;i<emailMesg.tolist.length;i++){
			List = List + "," + emailMesg.tolist[i].trim();
		}

		InternetAddress to[] = null;
		InternetAddress crpy[] = null;
		InternetAddress bcrpy[] = null;
		// Create an Internet Address List(Collection of To Addresses)
		to = InternetAddress.parse(List);

		// concatenate multiple Cc addresses into a single comma
		// separated string with each address trimmed
		if(emailMesg.cclist.length>0){
			String cc = emailMesg.cclist[0].trim();
			for(int i=1; i<emailMesg.cclist.length; i++) {
				cc = cc + "," + emailMesg.cclist[i].trim();
			}
			// Create an Internet Address List(Collection of Cc
			// Addresses)
			crpy = InternetAddress.parse(cc);
		} else {
			crpy = new InternetAddress[0];
		}

		// concatenate multiple Bcc addresses into a single comma
		// separated string with each address trimmed
		if(emailMesg.bcclist.length>0){
			String bcc = emailMesg.bcclist[0].trim();
			for(int i=1; i<emailMesg.bcclist.length; i++) {
				bcc = bcc + "," + emailMesg.bcclist[i].trim();
			}
			// Create an Internet Address List(Collection of Bcc
			// Addresses)
			bcrpy = InternetAddress.parse(bcc);
		} else {
			bcrpy = new InternetAddress[0];
		}

		// To Address List(Parameter:RecipientTypeTO,Collection
		// of To Addresses)
		msg.setRecipients(Message.RecipientType.TO, to);
		// Cc Address List(Parameter:RecipientTypeCC,Collection
		// of Cc Addresses)
		msg.setRecipients(Message.RecipientType.CC, crpy);
		// Bcc Address List(Parameter:RecipientTypeBCC,Collection
		// of Bcc Addresses)
		msg.setRecipients(Message.RecipientType.BCC, bcrpy);
		// set 'Subject' header field of the header
		msg.setSubject(emailMesg.subject, "UTF-8");

		// create message to be send to server use Multi Part BODY
		// TYPE
		Multipart mp = new MimeMultipart();
		// create Part for the body
		MimeBodyPart mbpBody = new MimeBodyPart();
		// attach the body to the multipart object
		mbpBody.setContent(emailMesg.message,emailMesg.mimeType + "; charset=\"UTF-8\"");
		mp.addBodyPart(mbpBody);

		// attach the complete multipart object to the message
		msg.setContent(mp);
		// send the message
		send(msg);
		dLog.prn(2, "sendMsgToEmailServer(): Completed");
    }

    /*
     * Transport helper to send the message to Email server.
     *
     * Parameters:
     *         msg : MimeMessage the final complete message to be send
     *               to Email server
     */
    public void send(MimeMessage msg) throws Exception
    {
		dLog.prn(2, "send()");
		// set time of sending
		msg.setSentDate(new Date());
		if(authStatus)
		{
			Transport tr = emailSession.getTransport("smtp");
			try
			{
			PasswordAuthentication pAuth = auth.getPasswordAuthentication();
		    tr.connect(BaseSystemEnvironment.vSMTPServerHost, pAuth.getUserName(), pAuth.getPassword());
		    URLName urlName=tr.getURLName();
		    emailSession.setPasswordAuthentication(urlName,pAuth);
		    // Recipients are passed explicitly, and getAllRecipients includes the Bcc addresses.
		    tr.sendMessage(msg, msg.getAllRecipients());
			}
			finally
			{
		    tr.close();
			}
		}
		else
		{
		// Uses the message's own session and opens and closes a connection for this one message.
		Transport.send(msg);
		}
		dLog.prn(2, "sendMsgToEmailServer(): Completed");
    }
}
