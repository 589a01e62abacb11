/*
 * Composite key pairing a UDA name with a UDA XPath, built for use in hash-based collections. Both
 * fields are set only in the constructor and have no setters. equals and hashCode compare them
 * field by field and treat null as a valid value.
 */
package com.belnonex.iflow.common.dataobjects;

public class TriggerMapKey {

    private String udaName;
    private String udaXPath;
    
    public TriggerMapKey(String udaName, String udaXPath) {
        this.udaName = udaName;
        this.udaXPath = udaXPath;
    }
    
    public String getUdaName() {
        return this.udaName;
    }
    
    public String getUdaXPath() {
        return this.udaXPath;
    }
    
    /**
     * Two keys are equal when both names and both XPaths are equal or both null; each field is
     * checked in turn, and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof TriggerMapKey) {
            TriggerMapKey mk = (TriggerMapKey) obj;
            if (this.udaName == null) {
                if (mk.udaName != null) {
                    return false;
                }
            } else {
                if (!this.udaName.equals(mk.udaName)) {
                    return false;
                }
            }
            if (this.udaXPath == null) {
                if (mk.udaXPath != null) {
                    return false;
                }
            } else {
                if (!this.udaXPath.equals(mk.udaXPath)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null fields are skipped, not hashed, so ("a", null) and (null, "a") both hash to 37*17+97 =
     * 726; that collision is allowed because equals still tells them apart.
     */
    @Override
    public int hashCode() {
        int result = 17;
        if (this.udaName != null) {
            result = 37 * result + this.udaName.hashCode();
        }
        if (this.udaXPath != null) {
            result = 37 * result + this.udaXPath.hashCode();
        }
        return result;
    }
}
