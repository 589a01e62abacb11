package com.zallador.xbridge.gui.util;

import java.net.URI;

/**
 * URL helpers of the design tool.
 */
public class Utility
{
    /**
     * <code>url</code> relative to <code>baseURL</code>, e.g. "file:/a/b/c.xml" against
     * "file:/a/d/e.xml" gives "../b/c.xml" (or the whole URL when <code>allowParent</code> is false
     * and the URL is not below the base's folder). The URL is returned as it is when there is no
     * base or the two differ in scheme or host.
     */
    public static String getRelativeURL(String url, String baseURL, boolean allowParent)
    {
        if (baseURL == null || url == null)
            return url;
        try
        {
            URI u = new URI(url), b = new URI(baseURL);
            if (!String.valueOf(u.getScheme()).equals(String.valueOf(b.getScheme()))
                || !String.valueOf(u.getAuthority()).equals(String.valueOf(b.getAuthority()))
                || u.getPath() == null || b.getPath() == null)
                return url;
            String[] from = b.getPath().split("/", -1);
            String[] to = u.getPath().split("/", -1);
            int common = 0;
            while (common < from.length - 1 && common < to.length - 1 && from[common].equals(to[common]))
                common++;
            int up = from.length - 1 - common;
            if (up > 0 && !allowParent)
                return url;
            StringBuffer rel = new StringBuffer();
            for (int i = 0; i < up; i++)
                rel.append("../");
            for (int i = common; i < to.length; i++)
                rel.append(to[i]).append(i < to.length - 1 ? "/" : "");
            return rel.toString();
        }
        catch (java.net.URISyntaxException e)
        {
            return url;
        }
    }
}
