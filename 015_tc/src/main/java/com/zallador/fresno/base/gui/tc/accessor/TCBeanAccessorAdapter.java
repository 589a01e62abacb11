package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.gui.tc.TCException;

/**
 * Generic implementation of a <code>TCBeanAccessor</code>.
 *
 * All methods of this default implementation are no-ops; extended
 * implementations override the operations they support.
 *
 */
public abstract class TCBeanAccessorAdapter implements TCBeanAccessor {

    /**
     * Designed to be overriden in extended implementations of this class.
     * Overrides <code>TCBeanAccessor.cancelBean</code>.
     *
     * @param bean
     *            The <code>Bean</code> whose modifications are to be canceled.
     *
     * @exception TCException
     *                Thrown if the locks for the <code>Bean</code> cannot be
     *                released for some reason.
     */
    public void cancelBean(Object bean) throws TCException {

    }

    /**
     * Presents a <code>Bean</code> to the accessor <code>TCTool</code>.
     * Overrides <code>TCBeanAccessor.setBean</code>.
     *
     * This implementation is a no-op.
     *
     * @param bean
     *            The <code>Bean</code> to be presented to the
     *            <code>TCTool</code>.
     */
    public void setBean(Object bean) throws TCException {

    }

    /**
     * Obtains a <code>Bean</code> from the accessor <code>TCTool</code>.
     * Overrides <code>TCBeanAccessor.getBean</code>.
     *
     * Within this implementation, the boolean value isReadOnly is a
     * placeholder to discern between read/write and read-only
     * <code>getBean</code> modalities.
     *
     * The <code>TCBeanAccessorAdapter</code> simply returns null.
     *
     * @param isReadOnly
     *            True if the operation is intended to incur no changes to the
     *            cached object or the store from which it was derived.
     *
     * @return the newly obtained <code>Bean</code> from the accessor
     * <code>TCTool</code>.
     *
     * @exception TCException
     *                Thrown if <code>Bean</code> acquisition fails.
     */
    public Object getBean(boolean isReadOnly) throws TCException {

        // Null means "no bean". Subclasses that do not override getBean inherit this. Inherited
        // setBean and cancelBean likewise do nothing and never throw, so callers cannot tell an
        // unsupported operation from a successful one.
        return null;
    }

}
