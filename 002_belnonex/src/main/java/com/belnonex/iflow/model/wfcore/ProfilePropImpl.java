package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.ProfileProp;

/**
 * Holds a profile property's name, type and value array. Getters return the stored references, so
 * a caller that changes the values array changes this object.
 */
public class ProfilePropImpl 
    implements ProfileProp 
{
    private String      name;
    private String      type;
    private String[]    values;


    /**
     *  Default constructor.
     */
    public ProfilePropImpl()
    { 
        Log.println(2, "ProfilePropImpl(): Inside Constructor");
    }


    /**
     *  Constructor that can be used when all the attributes are known.
     */
    public ProfilePropImpl( String _name, String _type, String[] _vals )
    {
        Log.println(2, "ProfilePropImpl("+_name+", "+_type+", _vals): Inside Constructor");    
        name = _name;
        type = _type;
        values = _vals;
    }


    /**
     *  Get the property name.
     */
    public String  getName()
    {
        
        return name;
    }


    /**
     *  Get the property type.
     */
    public String  getType()
    {
        
        return type;
    }


    /**
     *  Get the property values.
     */
    public String[]    getValues()
    {
        
        return values;
    }
    

    /**
     *  Set the property name. A null name is ignored.
     */
    public void    setName( String _name )
    {
    Log.println(2, "ProfilePropImpl.setName("+_name+"): Started");            
        //Enforce limit of 64 chars
        if (_name != null) {
            if (_name.length() > 64) {
                // Example: a 70-character name keeps its first 64 characters.
                _name = _name.substring(0, 64);
            }
            name = _name;
        }
        Log.println(2, "ProfilePropImpl.setName(): Completed");              
    }


    /**
     *  Set the property type.
     */
    public void    setType( String _type )
    {
        
        type = _type;
    }


    /**
     *  Set the property values.
     */
    public void    setValues( String[] _values )
    {
        
        values = _values;
    }


}
