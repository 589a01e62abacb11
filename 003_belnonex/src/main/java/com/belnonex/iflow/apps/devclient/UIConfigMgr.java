/*
 * Reads user-interface settings from one resource bundle and returns each through a static getter
 * keyed by a fixed name. The bundle is loaded once, when the class initializes, and every getter
 * reads from it. Most getters return the raw string. `getToolBarLogoImageInsets` instead parses a
 * comma-separated value into four integers. A key that is absent from the bundle makes
 * `ResourceBundle.getString` throw `MissingResourceException`.
 */
package com.belnonex.iflow.apps.devclient;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class UIConfigMgr
{
    static ResourceBundle uiConfigResources = null;

    static
    {
        // Uses the default locale. If the bundle cannot be found, `getBundle` throws and the class
        // fails to initialize, so no getter can be used.
        uiConfigResources = ResourceBundle.getBundle("com/belnonex/iflow/common/locale/UIConfig");
    }

    /**
     * Key names inside the UIConfig bundle; each getter below passes exactly one of them to
     * `getString`.
     */
    final static String productNameKey = "ProductName";
    final static String aboutBoxClassNameKey = "AboutBoxClassName";
    final static String aboutBoxImageNameKey = "AboutBoxImageName";
    final static String aboutBoxTextKey = "AboutBoxText";
    final static String toolBarLogoImageNameKey = "ToolBarLogoImageName";
    final static String toolBarLogoImageInsetsKey = "ToolBarLogoImageInsets";
    final static String menuBarItemsKey = "MenuBarItems";
    final static String toolBarItemsKey = "ToolBarItems";
    final static String flowMenuItemsKey = "FlowMenuItems";
    final static String workItemToolBarItemsKey = "WorkItemToolBarItems";
    final static String activityNodePropertiesTabsKey = "ActivityNodePropertiesTabs";
    final static String votingNodePropertiesTabsKey = "VotingNodePropertiesTabs";
    final static String activityInstancePropertiesTabsKey = "ActivityInstancePropertiesTabs";
    final static String votingInstancePropertiesTabsKey = "VotingInstancePropertiesTabs";
    final static String processPropertiesTabsKey = "ProcessPropertiesTabs";

    public static String getProductName()
    {
        return uiConfigResources.getString(productNameKey);
    }
    public static String getAboutBoxClassName()
    {
        return uiConfigResources.getString(aboutBoxClassNameKey);
    }
    public static String getAboutBoxImageName()
    {
        return uiConfigResources.getString(aboutBoxImageNameKey);
    }
    public static String getAboutBoxText()
    {
        return uiConfigResources.getString(aboutBoxTextKey);
    }
    public static String getToolBarLogoImageName()
    {
        return uiConfigResources.getString(toolBarLogoImageNameKey);
    }
    public static int[] getToolBarLogoImageInsets()
    {
        // Always four slots, filled in the order the values appear in the property.
        int[] ret = new int[4];

        String params = uiConfigResources.getString(toolBarLogoImageInsetsKey);
        // Example: the value "2,4,2,4" yields {2, 4, 2, 4}. Tokens beyond the fourth are ignored.
        StringTokenizer tk = new StringTokenizer(params, ",");
        for (int i = 0; i < ret.length; i++)
        {
            // If there are fewer than four tokens, `nextToken` throws `NoSuchElementException`.
            // Spaces around a number make `parseInt` throw `NumberFormatException`, because it
            // does not trim.
            ret[i] = Integer.parseInt(tk.nextToken());
        }
        return ret;
    }

    public static String getMenuBarItems()
    {
        return uiConfigResources.getString(menuBarItemsKey);
    }
    public static String getToolBarItems()
    {
        return uiConfigResources.getString(toolBarItemsKey);
    }
    public static String getFlowMenuItems()
    {
        return uiConfigResources.getString(flowMenuItemsKey);
    }
    public static String getWorkItemToolBarItems()
    {
        return uiConfigResources.getString(workItemToolBarItemsKey);
    }

    public static String getActivityNodePropertiesTabs()
    {
        return uiConfigResources.getString(activityNodePropertiesTabsKey);
    }

    public static String getActivityInstancePropertiesTabs()
    {
        return uiConfigResources.getString(activityInstancePropertiesTabsKey);
    }

    public static String getVotingInstancePropertiesTabs()
    {
        return uiConfigResources.getString(votingInstancePropertiesTabsKey);
    }

    /**
     * Reads the `VotingNodePropertiesTabs` key.
     */
    public static String getVotingActivityNodePropertiesTabs()
    {
        return uiConfigResources.getString(votingNodePropertiesTabsKey);
    }

    public static String getProcessPropertiesTabs()
    {
        return uiConfigResources.getString(processPropertiesTabsKey);
    }

}
