/*
 * Holds a user's notification addresses and the flags for email and SMS. Both flags start false,
 * and the two require methods just return them.
 */
package com.belnonex.iflow.serveree.impl.globalnotification;

/*
 * Class for holding the userProfileData
 */
public class UserProfileData {
    
    public String notificationType;
    public String address;
    public String smsAddress;
    public boolean smsNotification = false;
    public boolean emailnotification = false;

    public boolean requiresSmsNotification (){
        return smsNotification;
    }
    public boolean requiresEmailNotfication(){
        return emailnotification;
    }
}
