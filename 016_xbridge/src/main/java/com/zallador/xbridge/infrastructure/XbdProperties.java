package com.zallador.xbridge.infrastructure;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * X-Bridge properties that provides access to all the properties
 * resources and methods.
 */
public class XbdProperties implements Serializable
{
    /**
     * Holds BaseProperty elements, and every read casts to that type. It stays null until the
     * first add or set. Names are not kept unique by addProperty.
     */
    private List properties;
    private String name;

    /**
     * Creates a new XbdProperties instance.
     */
    public XbdProperties()
    {
    }

    /**
     * Creates a new XbdProperties instance.
     *
     * @param name the name of the instance
     */
    public XbdProperties( String name )
    {
        this.name = name;
    }

    /**
     * Returns the properties
     *
     * @return the properties
     */
    public List getProperties()
    {
        return properties;
    }

    /**
     * Sets the the properties
     *
     * @param properties the properties to be set
     */
    public void setProperties( List properties )
    {
        // Keeps the caller's list itself, so later changes to that list show up here. Elements of
        // any type other than BaseProperty fail when they are read.
        this.properties = properties;
    }

    /**
     * Returns the name of the instance
     *
     * @return the name of the instance
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the properties
     *
     * @param name the name of the properties
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Add the Specified subsystem resource in the list of properties.
     *
     * @param property the properties to be added
     */
    public void addProperty( BaseProperty property )
    {
        if (properties == null)
        {
            // Created lazily, so every reader must handle a null list.
            properties = new LinkedList();
        }

        properties.add( property );
    }

    /**
     * Removes the property with the given name. This method does nothing if
     * no such property is in the list.
     *
     * @param propertyName name of the property to remove.
     *
     * @return the removed property, or null if there was none with that name.
     */
    public BaseProperty removeProperty( String propertyName )
    {
        // Removes only the first entry with this name. Duplicates added through addProperty
        // remain.
        BaseProperty property = getProperty( propertyName );

        if (property != null)
        {
            properties.remove( property );
        }

        return property;
    }

    /**
     * Returns the property at the specified index
     *
     * @param index Index value
     *
     * @return the BaseProperty object at the index or null if there are no properties
     */
    public BaseProperty getProperty( int index )
    {
        if ((properties == null) || properties.isEmpty())
        {
            return null;
        }
        // Returns null for any index when the list is empty. Otherwise an index outside
        // 0..size()-1 throws IndexOutOfBoundsException.
        return (BaseProperty) properties.get( index );
    }

    /**
     * Returns the property that maps the specified key
     *
     * @param propertyName Key value
     *
     * @return the BaseProperty object corresponding to the key or null
     */
    public BaseProperty getProperty( String propertyName )
    {
        if ((properties == null) || properties.isEmpty())
        {
            return null;
        }

        // With the LinkedList created here, get(i) walks the list each time, so this scan is
        // quadratic in the number of properties.
        for (int i = 0; i < properties.size(); i++)
        {
            BaseProperty property = (BaseProperty) properties.get( i );

            // A property with a null name throws NullPointerException here. A null propertyName
            // never matches.
            if (property.getName().equals( propertyName ))
            {
                return property;
            }
        }

        return null;
    }

    /**
     * Replaces the property with the given name by the specified property, or adds it.
     *
     * @param propertyName name of the property to be replaced.
     * @param property the property to be stored.
     *
     * @return the previous property with that name, or null if there was none.
     */
    public BaseProperty setProperty( String propertyName, BaseProperty property )
    {
        // On the first call the property is stored without any name comparison.
        if (properties == null)
        {
            properties = new LinkedList();
            properties.add( property );

            return null;
        }
        else
        {
            BaseProperty oldProperty = getProperty( propertyName );

            if (oldProperty != null)
            {
                // A replaced property moves to the end of the list, so index positions can shift.
                properties.remove( oldProperty );
            }

            properties.add( property );

            return oldProperty;
        }
    }

    /**
     * Returns <tt>true</tt> if these XBridge Properties contain the specified property.
     *
     * @param property the property to look for
     *
     * @return <tt>true</tt> if an equal property is in the list.
     */
    public boolean contains( BaseProperty property )
    {
        if ((properties == null) || properties.isEmpty())
        {
            return false;
        }

        for (int i = 0; i < properties.size(); i++)
        {
            if (((BaseProperty) properties.get( i )).equals( property ))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the number of properties.
     *
     * @return number of properties.
     */
    public int size()
    {
        if (properties == null)
        {
            return 0;
        }

        return properties.size();
    }

    /**
     * This will return java.util.Properties object from instance of XbdProperties  object.
     *
     * @return Properties object which will have all the properties that were found as part of the
     *         XbdProperties.
     */
    public Properties getUtilProperties()
    {
        Properties properties = new Properties();

        if ((this.properties == null) || this.properties.isEmpty())
        {
            return properties;
        }

        for (int i = 0; i < this.properties.size(); i++)
        {
            BaseProperty property = (BaseProperty) this.properties.get( i );
            // Properties rejects null names and values with NullPointerException. With duplicate
            // names the last one wins, while getProperty(String) returns the first.
            properties.put( property.getName(), property.getValue() );
        }

        return properties;
    }

    /**
     * Adds a property for each key of the Map that is not yet present
     *
     * @param toAdd the Map of properties to be added
     */
    public void addProperties( Map toAdd )
    {
        if (properties == null)
        {
            properties = new LinkedList();
        }

        // toAdd must not be null, and its keys must be Strings or the cast throws
        // ClassCastException.
        for (Iterator iterator = toAdd.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Only missing names are added, and the map's values are not copied. Existing
            // properties keep their current values.
            if (getProperty( (String ) entry.getKey() ) == null)
            {
                //TODO The orginal type of the property need to be maintained
                addProperty(
                    new Property( (String ) entry.getKey(),"","","string",false ) );
            }
        }
    }
}
