/*
 * Supplies credentials to the platform's network authentication callback by taking a user ID and
 * password out of the properties of the message that MessageContext reports as current. Each
 * request first logs its connection details at DEBUG. It then reads and removes the two
 * properties. It returns null, which tells the platform that no credentials are available, when
 * there is no current message, when either property is missing, or when reading a property throws
 * XException.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.MessageContext;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * Retrieves the user ID and password associated with a message
 */
public class MessagePropertyAuthenticator extends Authenticator
{
  /**
   * Static, so every instance shares one logger, and constructing another authenticator replaces
   * the logger that all of them use.
   */
  private static XBridgeLog log;

  public MessagePropertyAuthenticator(XBridgeLog pLog)
  {
    this.log = pLog;
  }

  /**
   * Invoked through the java.net.Authenticator machinery when a connection asks for credentials;
   * the getRequesting* values describe that request and are only logged.
   */
  protected PasswordAuthentication getPasswordAuthentication()
  {
    int port = getRequestingPort();
    String prompt = getRequestingPrompt();
    String protocol = getRequestingProtocol();
    String scheme = getRequestingScheme();
    InetAddress addr = getRequestingSite();

    log.log(XBridgeLogPriority.DEBUG,
            "MessagePropertyAuthenticator entered");
    log.log(XBridgeLogPriority.DEBUG,
            "MessagePropertyAuthenticator port:" + port);
    log.log(XBridgeLogPriority.DEBUG,
            "MessagePropertyAuthenticator prompt:" + prompt);
    log.log(XBridgeLogPriority.DEBUG,
            "MessagePropertyAuthenticator protocol:" + protocol);
    log.log(XBridgeLogPriority.DEBUG,
            "MessagePropertyAuthenticator scheme:" + scheme);
    log.log(XBridgeLogPriority.DEBUG,
            "MessagePropertyAuthenticator addr:" + addr);

    Message pMessage = MessageContext.getCurrentMessage();
    if (pMessage == null)
    {
      log.log(XBridgeLogPriority.DEBUG,
              "MessagePropertyAuthenticator getCurrentMessage is null");
      return null;
    }

    String userId;
    String password;
    try
    {
      // removeProperty consumes the credentials, so a later challenge for the same message finds
      // them gone and gets null; when neither call throws, both properties are removed even if one
      // of them was missing.
      userId = (String)pMessage.removeProperty("xbd.authenticator.userid");
      password = (String)pMessage.removeProperty("xbd.authenticator.password");
      if (userId == null || password == null)
      {
        log.log(XBridgeLogPriority.DEBUG,
                "MessagePropertyAuthenticator userid or password is null");
        return null;
      }
    }
    catch (XException e)
    {
      log.log(XBridgeLogPriority.ERROR, "MessagePropertyAuthenticator exception;" + e.getMessage());
      return null;
    }

    // PasswordAuthentication takes the password as a char array.
    return new PasswordAuthentication(userId, password.toCharArray());
  }

}
