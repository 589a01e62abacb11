package com.belnonex.iflow.common.server.privatedata.instancepd;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.utilities.CustomObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * PrivateData object for instances of dynamic activities.
 */
public class DynamicActivityIPD implements PrivateData, Serializable {
	
	//* Serialisation ID
    private static final long serialVersionUID = 1L;
	
	    //Debug stream
		private static DebugLog dLog = new DebugLog("DynamicActivityIPD");

    private String description = new String("");
    
    private String owner = new String("");

    private int order = 0;
    
    private int posX;
    
    private int posY;

    private String[] assignees;

    //Constructor
    public DynamicActivityIPD() {
    }

    /**
     * Sets the description for the dynamic activity.
     * 
     * @param description
     */
    public void setDescription(String description) {
    	this.description = description;
    }
    
    /**
     * Returns the description for the dynamic activity.
     * 
     * @return the description
     */
    public String getDescription() {
    	return description;
    }
    
    /**
     * Sets the owner of the activity.
     * 
     * @param owner
     */
    public void setOwner(String owner) {
    	this.owner = owner;
    }
    
    /**
     * Returns the owner of the activity.
     * 
     * @return the owner
     */
    public String getOwner() {
    	return owner;
    }

    /**
     * Sets the order of the creation of the activity (0-n).
     * 
     * @param order
     */
    public void setOrder(int order) {
    	this.order = order;
    }
    
    /**
     * Gets the order of the creation of the activity (0-n).
     * 
     * @return the order
     */
    public int getOrder() {
    	return order;
    }

    /**
     * Sets the x (horizontal) position of the activity.
     * 
     * @param posX
     */
    public void setPosX(int posX) {
    	this.posX = posX;
    }
    
    /**
     * Gets the x (horizontal) position of the activity.
     * 
     * @return the x position
     */
    public int getPosX() {
    	return posX;
    }

    /**
     * Sets the y (vertical) position of the activity.
     * 
     * @param posY
     */
    public void setPosY(int posY) {
    	this.posY = posY;
    }
    
    /**
     * Gets the y (vertical) position of the activity.
     * 
     * @return the y position
     */
    public int getPosY() {
    	return posY;
    }

    /**
     * Sets the assignees of the activity.
     * 
     * @param assignees
     */
    public void setAssignees(String[] assignees) {
    	this.assignees = assignees;
    }
    
    /**
     * Returns the asignees of the activity.
     * 
     * @return the assignees
     */
    public String[] getAssignees() {
    	return assignees;
    }

    /**
     *  serialize to byte array
     * 
     * @param obj Object which is of the type DynamicActivityIPD
     * @return byte[] which represents the Object
     * @exception PrivateDataException is thrown if the object cannot be written
     */
    public static byte [] convertToByteArray(PrivateData obj) throws IOException,
                                                          PrivateDataException {
    	dLog.prn(5, "convertToByteArray(): Started");

        //Stream to write bytes to
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //	ObjectOuputStream to translate objects to bytes
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        try {
            //Write object (DynamicActivityIPD)to stream - converted to byte[]
            oos.writeObject(obj);
        }
        catch (Exception e) {
            PrivateDataException pde = new PrivateDataException(18088, e);
            throw pde;
        }
        finally {
            //Close input and output streams
            baos.close();
            oos.close();
        }
        
        dLog.prn(5, "convertToByteArray(): Completed");

        return (baos.toByteArray());
    }

    /**
     *  deserialize byte array to instance of DynamicActivityIPD
     *  @param byteArray byte array which can be converted from DynamicActivityIPD
     *  @return DynamicActivityIPD which is recreated from byteArray
     *  @exception ClassNotFoundException if the class of the serialized object cannot be found
     *  @exception IOException if there is a problem reading the stream
     */
    public static DynamicActivityIPD convertFromByteArray( byte[] byteArray )
        throws IOException, ClassNotFoundException {
    	dLog.prn(5, "convertFromByteArray(): Started");

        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;

        //Try to retrieve DynamicActivityIPD object from standard converter
        try {
            bais = new ByteArrayInputStream(byteArray);
            ois = new ObjectInputStream(bais);

            //DynamicActivityIPD instance
            DynamicActivityIPD obj = new DynamicActivityIPD();

            try {
                obj = (DynamicActivityIPD)ois.readObject();
            }
            catch (ClassNotFoundException cnfe) {
                //Fall back to the custom stream when the class cannot be resolved
                obj = (DynamicActivityIPD)CustomObjectInputStream.convertFromByteArray(byteArray);
            }
            
            dLog.prn(5, "convertFromByteArray(): Completed");
            return obj;
        } finally {
            try {
                bais.close();
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ioe) {}
        }
	}
}
