/*
 * A serializable holder for one email: the sender, the to, cc and bcc address arrays, the body,
 * the subject and the MIME type, all public and set directly or through the full constructor.
 */
package com.belnonex.iflow.serveree.impl.globalnotification;

import java.io.Serializable;

public final class EmailMessage implements Serializable {
  public String from;
  public String[] tolist;
  public String[] cclist;
  public String[] bcclist;
  public String message;
  public String subject;
  public String mimeType;

  /**
   * Leaves every field null.
   */
  public EmailMessage() {
  }

  public EmailMessage(String from, String[] tolist, String[] cclist, String[] bcclist, String message, String subject,
      String mimeType) {
    this.from = from;
    this.tolist = tolist;
    this.cclist = cclist;
    this.bcclist = bcclist;
    this.message = message;
    this.subject = subject;
    this.mimeType = mimeType;
  }


}
