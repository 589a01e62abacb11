package com.belnonex.iflow.model.util;

import java.io.Serializable;

/**
 * An immutable value class that represents an engine version. An engine version is identified by a combination 
 * of version number and build identifier. If the build identifier is not defined, then only the version number 
 * is used.
 * <p>
 * This class manages the current engine version and can compare two versions to see if they are compatible.
 */
public class EngineVersion implements Serializable
{
    /**
     * The current version.
     */
    private static final String CURRENT_VERSION = "11.0";

    /**
     * The current engine version. This combines {@link #CURRENT_VERSION} with the implementation version of the 
     * {@link com.belnonex.iflow.model.util} package.
     */
    public static final EngineVersion CURRENT = new EngineVersion(CURRENT_VERSION, readBuildId());

    /**
     * Fixed, so serialized versions stay readable across builds.
     */
    private static final long serialVersionUID = 1;

    /** Engine version */
    private final  String version;
    /** Engine build identifier */
    private final  String buildid;

    /**
     * The build id is the package's Implementation-Version, and is null when the package or that
     * manifest entry is unavailable. The Class object is looked up once and cached.
     */
    private static String readBuildId()
    {
        // Discover the engine version from the package information
        Package pkg = (engineVersionClass == null ? (engineVersionClass = loadClass("com.belnonex.iflow.model.util.EngineVersion")) : engineVersionClass).getPackage();
        return pkg == null ? null : pkg.getImplementationVersion();
    }

    /**
     * Constructor.
     * @param version Engine version.
     * @param buildid Engine build id.
     */
    EngineVersion(String version, String buildid)
    {
        this.version = version;
        this.buildid = buildid;
    }

    /** @return Returns the version of this object. */
    public String getVersion()
    {
        return version;
    }

    /** @return Returns the build id of this object. */
    public String getBuildId()
    {
        return buildid;
    }

    /** @return {@code true} if this has a build id. */
    public boolean hasBuildId()
    {
        return buildid != null;
    }

    /** @return Indicates whether this version is compatible with another version. */
    public boolean isCompatible(EngineVersion other)
    {
        // Versions must match exactly, and build ids are compared only when both sides have one.
        // So 11.0 with no build is compatible with 11.0 build b2, while b1 against b2 is not. A
        // null other throws NullPointerException.
        if (!version.equals(other.getVersion()))
            return false;
        else if (this.hasBuildId() && other.hasBuildId() && !buildid.equals(other.getBuildId()))
            return false;
        else
            return true;
    }

    /** @return Returns the string representation of this object. */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("EngineVersion[version="); //$NON-NLS-1$
        sb.append(version).append(", build="); //$NON-NLS-1$
        sb.append(hasBuildId() ? buildid : "<undefined>"); //$NON-NLS-1$
        sb.append("]"); //$NON-NLS-1$
        return sb.toString();
    }

    
    static Class engineVersionClass;

    /**
     * Rethrown as an Error because it is unchecked and can escape readBuildId while CURRENT is
     * being initialized.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Re-throw as an error
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
