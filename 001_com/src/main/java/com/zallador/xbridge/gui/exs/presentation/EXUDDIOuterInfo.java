package com.zallador.xbridge.gui.exs.presentation;

/**
 * Holds one entry of the outer result list of a UDDI search: a provider (business) or a tModel,
 * by name and key.
 */
public class EXUDDIOuterInfo
{
    private String _name;
    private String _key;

    public EXUDDIOuterInfo(String name, String key)
    {
        _name = name;
        _key = key;
    }

    public String getName()
    {
        return _name;
    }

    public String getKey()
    {
        return _key;
    }
}
