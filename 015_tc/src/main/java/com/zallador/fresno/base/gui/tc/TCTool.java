package com.zallador.fresno.base.gui.tc;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * <P>  Defines the basic operations required to start and stop a tool
 *      component, such as a designer or explorer, within the Application.
 * <P>  Tool components in the application, such as a designer
 *      or explorer view, will implement this interface to define their
 *      operations spefic to the component's type and need.
 *
 */
public interface TCTool
{
    /**
     * Maps a tool class to its name stub.
     * <P>
     * The name stub is used to create the tool name.
     */
    public static final Hashtable TOOL_NAMES = new Hashtable();

    /**
     * Stops the instance component.
     *
     * @throws TCException
     */
    public void stop()
            throws TCException;

    /**
     * Add name stub for a given class of tool.
     *
     * @param clazz declaring class of the tool.
     * @param nameStub tool's name stub.
     */
    public void addToolNameStub(Class clazz, String nameStub);

    /**
     * For a given class of tool, removes its associated name stub.
     *
     * @param clazz declaring class of the tool.
     */
    public void removeToolNameStub(Class clazz);

    /**
     * Returns the tool's name stub associated with a given tool's class.
     *
     * @param clazz declaring class of the tool.
     *
     * @return tool name stub; or null if none.
     */
    public String getToolNameStub(Class clazz);

    /**
     * Sets the name of the tool.
     *
     * @param name Name of the tool.
     */
    public void setName(String name);

    /**
     * Returns the name of the tool.
     *
     * @return Name of the tool.
     */
    public String getName();

    /**
     * Returns a localized string for the string resource ID.
     *
     * @param strID String resource ID
     *
     * @return Localized string for that resource, or null if not found.
     */
    public String getString(String strID);

    /**
     * Returns the ImageIcon that is associated with the given resource.
     *
     * @param resource Resource string.
     *
     * @return the image icon for the resource.
     */
    public ImageIcon getImageIcon(String resource);
}
