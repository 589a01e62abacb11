package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.Debug;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;

/**
 * Save point class used to serialize a snapshot of the stateful objects and inject the state into them during a rerun.
 * Do either a sequence save-point or a service save point.
 * <p>
 * This object is marshaled and unmarshaled from the Java objects hierarchy to XML format and vice versa. Marshaling
 * uses a mapping that describes how to map elements/attributes to fields in this class and the fields in other classes
 * that this class refers to.
 */

public class SavePoint {

    /* Saved data: comment and error-information, type of save point and time of saving */
    /** Comment of this save point. */
    private String comment;

    /** Description of the error information that occurred. */
    private String errorInformation;

    /** Type of save point. */
    private String type;

    /** Time when the state is saved. */
    private String saveTime;

    /** Optional message reference. */
    private String messageReference;

    /**
     * Null until addProperty or setProperties supplies a value; addProperty creates it on first
     * use.
     */
    private XbdProperties properties;

    /* Saved data: context state. */
    /** List of object states. */
    private List sequenceList = new LinkedList();

    /**
     * This constructor will set the comment and the error information.
     */
    public SavePoint(
        final String comment,
        final String errInfo) {
        this.comment = comment;
        this.errorInformation = errInfo;
        // The save time is stamped only here. Save points built with the no-argument constructor
        // get it through setSaveTime.
        this.saveTime = MessageState.formatCurrent();
    }

    /**
     * This constructor is used for unmarshalled save points
     */
    public SavePoint() {
    }

    /* Accessors */

    /**
     * Return the comment for this save point.
     * 
     * @return Comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Returns the error information for this save point.
     * 
     * @return Error information
     */
    public String getErrorInformation() {
        return errorInformation;
    }

    /**
     * Return the time at which the state is stored.
     * 
     * @return Save time
     */
    public String getSaveTime() {
        return saveTime;
    }

    /**
     * Returns a list of objects that need to be serialized and restored.
     * 
     * @return List of objects
     */
    public List getSequenceList() {
        // The live list is returned, not a copy, so changes made by callers alter what toXML
        // writes.
        return sequenceList;
    }

    public XbdProperties getProperties() {
        return properties;
    }

    /**
     * Returns the optional message reference.
     * 
     * @return Message reference
     */
    public String getMessageReference() {
        return messageReference;
    }

    /**
     * Returns the type of save point.
     * 
     * @return Type
     */
    public String getType() {
        return type;
    }

    /**
     * Set the comment for this save point.
     * 
     * @param comment
     *            The comment
     */
    public void setComment(
        final String comment) {
        this.comment = comment;
    }

    /**
     * Set the error information for this save point.
     * 
     * @param errInfo
     *            Error information
     */
    public void setErrorInformation(
        final String errInfo) {
        this.errorInformation = errInfo;
    }

    /**
     * Set the time at which the state is stored.
     * 
     * @param saveTime
     *            The save time
     */
    public void setSaveTime(
        final String saveTime) {
        this.saveTime = saveTime;
    }

    public void setProperties(
        XbdProperties properties) {
        this.properties = properties;
    }

    /**
     * Set the input message reference.
     * 
     * @param messageReference
     *            the message reference
     */
    public void setMessageReference(
        final String messageReference) {
        this.messageReference = messageReference;
    }

    public void setType(
        final String type) {
        // A null type is ignored, so any type set earlier is kept.
        if (type != null)
            this.type = type;
    }

    /**
     * Add a new sequence item to the list of sequences in a stack of sequences saved in a save point.
     * 
     * @param info
     *            Sequence information
     */
    public void addSequence(
        final SequenceInfo info) {
        // LinkedList keeps the sequences in the order they were added.
        this.sequenceList.add(info);
    }

    public void addProperty(
        final String name,
        final String value) {
        BaseProperty prop = new BaseProperty(name, value);
        if (this.properties == null)
            this.properties = new XbdProperties();
        this.properties.setProperty(name, prop);
    }

    /**
     * Convenience method. Serializes the saved state to XML using a Castor class.
     * 
     * @return XML representing the save point
     */
    public ByteCache toXML() {
        // This uses the mapping obtained from MessageState. Without it no XML can be produced, so
        // null is returned.
        Mapping mapping = com.zallador.xbridge.infrastructure.MessageState.getMapping();
        if (mapping == null)
            return null;
        else {
            ByteCache cache = new ByteCache();
            // Every marshalling failure also returns null, so callers cannot tell a missing
            // mapping apart from a failed marshal.
            try {
                // The XML is encoded as UTF-8 into the byte cache.
                OutputStreamWriter writer = new OutputStreamWriter(cache.getOutputStream(), "utf-8");
                org.exolab.castor.xml.Marshaller m = new org.exolab.castor.xml.Marshaller(writer);
                // This writes a fragment without an XML declaration, not a standalone document.
                m.setMarshalAsDocument(false);
                m.setMapping(mapping);
                m.marshal(this);
                writer.flush();
            } catch (java.io.IOException e) {
                return null;
            } catch (MappingException e) {
                return null;
            } catch (org.exolab.castor.xml.MarshalException e) {
                return null;
            } catch (org.exolab.castor.xml.ValidationException e) {
                return null;
            }
            return cache;
        }
    }

    /**
     * Test the XML serialization
     */
    public static void main(
        String[] args) {
        /* Create a sequence state info object */
        Debug dbg = new Debug();
        dbg.standardPrintln(Debug.OPERATION, "XMLizing save point");
        SavePoint sp = new SavePoint("try xmlizing savepoint", "no error");
        SequenceInfo si = new SequenceInfo("save", 100, "http://localhost/mediator/mySequence.xml");
        /* Add sequence */
        sp.addSequence(si);
        /* Add second sequence state */
        si = new SequenceInfo("step", 105, "http://localhost/mediator/mySequence.xml");
        /* Add sequence */
        sp.addSequence(si);
        /* Render */
        ByteCache cache = sp.toXML();
        if (cache == null) {
            dbg.standardPrintln(Debug.OPERATION, "XMLizing save point");
            // Exit status 1 signals that serialization produced nothing.
            System.exit(1);
        }
        /* Write the XML to a file */
        try {
            // The output goes to savepoint.xml in the working directory.
            cache.writeContentsToStream(new FileOutputStream("savepoint.xml"));
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        } catch (XException cacheexc) {
            cacheexc.printStackTrace();
        }
    }
}
