package com.belnonex.iflow.common;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Only static helpers; the private constructor prevents instances.
 */
public class UdaNameSanitizer {
	private UdaNameSanitizer() {
	}

	public static String getSanitizedString(String s) {
		return StringSanitizer.removeSpecialCharacters(s);
	}

	/*
	 * To retain backward compatibility with old UDA identifier generation provide both new and
	 * old versions of UDA reverse lookup construction routines. The new routine ensures that the
	 * reverse lookup is constructed as a Hashtable, and as a synchronized data structure
	 */
    public static Hashtable getReverseLookup(String names[]) {
    	// A null array yields null. Null entries are skipped and get no identifier.
    	if (names == null) {    		
    		return null;
    	}
        int numNames = names.length;
        Hashtable revLookup = new Hashtable(numNames);
        Random random = new Random(); // $JL-RL$
        for (int i = 0; i < numNames; i++) {
        	if (names[i] == null) {
        		continue;
        	}
            String identifier = getSanitizedString(names[i]);
            //Try to place random identifiers until a non-clashing identifier is found
            while (revLookup.containsKey(identifier)) {
                // Clashes are resolved by appending one random digit at a time until the key is
                // free. A second "Foo" may become "Foo7", and a third "Foo3" or "Foo72". Results
                // for clashing names therefore differ from call to call.
                identifier = identifier + (char)('0' + random.nextInt(10));
            }
            revLookup.put(identifier, names[i]);
        }
        return revLookup;
    }
    
    /*
     * The old routine assumed that the return value was a pointer to a Hashmap which is
     * unsynchronized. This functionality is maintained to avoid any change in signature or basic outcome
     */
    public static HashMap getReverseLookup_old(String names[]) {
    	
    	if (names == null) {    		
    		return null;
    	}
        int numNames = names.length;
        HashMap revLookup = new HashMap(numNames); // $JL-MAP$
        Random random = new Random(); // $JL-RL$
        for (int i = 0; i < numNames; i++) {
        	if (names[i] == null) {
        		continue;
        	}
            // The old sanitizer is used here, so identifiers may differ from those of
            // getReverseLookup.
            String identifier = StringSanitizer.removeSpecialCharacters_old(names[i]);
            //Try to place random identifiers until a non-clashing identifier is found
            while (revLookup.containsKey(identifier)) {
                identifier = identifier + (char)('0' + random.nextInt(10));
            }
            revLookup.put(identifier, names[i]);
        }
        return revLookup;
    }
	
	/**
	 * Get forward lookup (i.e. from original name to new name).  Returns
	 * null if names is null.
	 * Mapping is a Hashtable, which is a synchronized structure
	 * that is needed when internalnames of viewable resources are being decoded
	 * 
	 * @param names UDA or UDE names to get forward lookup for.
	 * @return Forward lookup, null if names is null.
	 * If any duplicate is found the lookup map will contain
	 * the lastentry of the duplicate set. 
	 */
	public static Hashtable getForwardLookup(String[] names) {
		if (names == null) {    		
    		return null;
    	}
        int numNames = names.length;
        Random random = new Random(); // $JL-RL$
        Hashtable lookup = new Hashtable(numNames);
        for (int i = 0; i < numNames; i++) {
        	if (names[i] == null) {
        		continue;
        	}
        	String identifier = getSanitizedString(names[i]);
            //Try to place random identifiers until a non-clashing identifier is found
            while (lookup.containsValue(identifier)) {
                identifier = identifier + (char)('0' + random.nextInt(10));
            }
            lookup.put(names[i], identifier);
        }
        return lookup;		
	}
	
	/**
	 * Get set of repeated identifiers, i.e. set of names whose
	 * transformation into identifiers match the transformation of
	 * another name into another identifier.
	 * @param names UDE/UDA names to check for repeated identifiers for.
	 * @return List of repeated names.
	 */
	public static String[] getRepeatIdentifiers(String[] names) {
		if (names == null) {    		
    		return null;
    	}
        int numNames = names.length;
        Vector likeNames = new Vector();
        Hashtable validIdentifiers = new Hashtable(numNames);
        for (int i = 0; i < numNames; ++i) {
            if (names[i] == null) continue;
            String newName = getSanitizedString(names[i]);
            // Only later names in a clashing group are reported; the first name that produced the
            // identifier is not.
            if (validIdentifiers.containsValue(newName)) {
                likeNames.add(names[i]);
            }
            else {
                validIdentifiers.put(names[i], newName);
            }
        }
        // Returns an empty array when nothing clashes; null only for a null input array.
        String[] invalidNames = new String[likeNames.size()];
        likeNames.copyInto(invalidNames);
        return invalidNames;
    }
}
