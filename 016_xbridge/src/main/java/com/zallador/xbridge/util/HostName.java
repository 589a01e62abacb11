package com.zallador.xbridge.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * A class that provide static valid hostname check and static method for
 * retrieving hostname and address of localhost.
 */
public class HostName {
    private static String DOT = ".";
    private static char DASH = '-';
    private static String LOCALHOST = "localhost";
    private static String LOOPBACK_ADDRESS = "127.0.0.1";
    
    private static boolean isValidLastComponent(String comp) {
        
        boolean valid = true;
        //first char has to be a letter.
        if ( !Character.isLetter(comp.charAt(0))) {
            valid = false;
        }
        else {
            int length = comp.length();
            //last char has to be alphanumeric [0-9a-zA-Z]
            if (!Character.isLetterOrDigit(comp.charAt(length - 1))) {
                valid = false;
            }
            else if (length == 1) {
                //one letter component is valid
                valid = true;
            }
            else {
                //make sure rest of the component is
                //alphnumeric or dash (-)
                for (int i=1; i<length-1; i++) {
                    char c = comp.charAt(i);
                    if ( c != DASH && !Character.isLetterOrDigit(c)) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }
    
    /**
     * Same rules as isValidLastComponent except that the first character may be a digit. The
     * caller never passes an empty string, so charAt(0) is always in range.
     */
    private static boolean isValidComponent(String comp) {
        
        boolean valid = true;
        //first char has to be alphanumeric.
        if ( !Character.isLetterOrDigit(comp.charAt(0))) {
            valid = false;
        }
        else {
            int length = comp.length();
            //last char has to be alphanumeric [0-9a-zA-Z]
            if (!Character.isLetterOrDigit(comp.charAt(length - 1))) {
                valid = false;
            }
            else if (length == 1) {
                //one character component is valid
                valid = true;
            }
            else {
                //make sure rest of the component is
                //alphnumeric or dash (-)
                for (int i=1; i<length-1; i++) {
                    char c = comp.charAt(i);
                    if ( c != DASH && !Character.isLetterOrDigit(c)) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }
    
    /**
     * isValidHostName checks that the host name is
     * valid. Parameters:
     *
     * hostName - the hostName to check for validity
     *
     * Return: - true if hostName is valid,
     *           false otherwise.
     *   
     * components are separated by "."
     * last component must start with a letter [a-zA-Z], 
     * last char has to be alphnumeric [0-9a-zA-Z]
     * middle chars has to be alphanumeric or dash(-)
     * other components must start with alphanumeric,
     * last char has to be alphnumeric [0-9a-zA-Z]
     * middle chars has to be alphanumeric or dash(-)
     *
     */
    public static boolean isValidHostName(String hostName) {
        boolean valid = true;
        String component = null;
        // StringTokenizer never returns empty tokens: "a..b" is checked as "a.b", a trailing dot
        // is ignored, and an empty name or one made only of dots yields no tokens and returns
        // true.
        StringTokenizer tokenizer = new StringTokenizer(hostName, DOT);
        while(tokenizer.hasMoreTokens()) {
            component = tokenizer.nextToken();
            // Every component except the last gets the looser check. For example, "3com.net"
            // passes, but "net.3com" fails.
            if ( tokenizer.hasMoreTokens()) {
                if (!isValidComponent(component)) {
                    valid = false;
                    break;
                }
            }
            else {
                //last component
                if (!isValidLastComponent(component)) {
                    valid = false;
                    break;
                }
            }
        } 
        return valid;
    }
    
    /**
     * getHostName returns hostName of the localhost.  If the translation
     * to InetAddress fails, localhost is returned instead.
     * @return hostName of the localhost
     */
    public static String getHostName() {
        String hostName = LOCALHOST;
        try {
            // Both a resolution failure and a normal result give a usable name, so callers never
            // receive null.
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            hostName = LOCALHOST;
        }
        return hostName;
    }
    
    /**
     * @return address of the localhost.  Loopback address if address by hostname
     * cannot be resolved.
     */
    public static String getHostAddress() {
        String hostAddress = null;
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch(UnknownHostException e) {
            // Only UnknownHostException is caught. Any other exception from the lookup propagates
            // to the caller.
            hostAddress = LOOPBACK_ADDRESS;
        }
        return hostAddress;
    }
}
