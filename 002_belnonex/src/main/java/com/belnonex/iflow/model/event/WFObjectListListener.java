package com.belnonex.iflow.model.event;

/**
 * Notified when an object (plan, process instance or work item) is added to, removed from or
 * modified in a WFObjectList it listens to.
 */
public interface WFObjectListListener {

    public void objectAdded(Object newObj);

    public void objectRemoved(Object oldObj);

    public void objectModified(Object updatedObj);
}
