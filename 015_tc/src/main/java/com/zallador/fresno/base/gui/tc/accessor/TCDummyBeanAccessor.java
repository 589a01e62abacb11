package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.gui.tc.TCException;

/**
 * Implementation of a <code>TCBeanAccessor</code> which simply returns the
 * <code>Bean</code> instance specified on construction of the accessor.
 */
public class TCDummyBeanAccessor extends TCBeanAccessorAdapter {

    /**
     * The <code>Bean</code> instance to be returned by calls to getBean
     */
    Object _bean;

    /**
     * Creates a new instance of <code>TCDummyBeanAccessor</code> with a
     * specified <code>Bean</code>.
     *
     * @param bean
     *            The <code>Bean</code> this instance of a
     *            <code>TCDummyBeanAccessor</code> accessor provides on a call
     *            to <code>getBean</code>.
     */
    public TCDummyBeanAccessor(Object bean) {

        super();
        // Stored by reference. Every getBean call hands back this same instance, possibly null.
        _bean = bean;
    }

    /**
     * Simply returns the specified <code>Bean</code> provided on construction
     * of this default instance of a <code>TCDummyBeanAccessor</code>.
     * Overrides <code>TCBeanAccessorAdapter.getBean</code>.
     *
     * @param isReadOnly
     *            True if the operation is intended to incur no changes to the
     *            cached object or the store from which it was derived.
     *
     * @return the <code>Bean</code> passed to this <code>TCDummyBeanAccessor</code>
     *         default accessor.
     *
     * @exception TCException
     *                Never thrown.
     */
    @Override
    public Object getBean(boolean isReadOnly)
            throws TCException {

        // isReadOnly is ignored. setBean and cancelBean are inherited no-ops, so edits to the bean
        // are never written anywhere.
        return _bean;
    }

}
