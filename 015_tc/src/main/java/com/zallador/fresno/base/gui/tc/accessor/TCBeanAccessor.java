package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.gui.tc.TCException;

/**
 * Interface for <code>UISBean</code> reflection <code>TCTool</code> and
 * <code>UISBean</code> source services such as databases and registries.
 */
public interface TCBeanAccessor {

    /**
     * Presents a <code>Bean</code> to the accessor <code>TCTool</code>.
     *
     * @param bean
     *            The <code>Bean</code> to be presented to the
     *            <code>TCTool</code>.
     *
     * @exception TCException
     *                Thrown if <code>Bean</code> presentation fails.
     */
    public void setBean(Object bean) throws TCException;

    /**
     * Obtains a <code>Bean</code> from the accessor <code>TCTool</code>.
     *
     * @param readOnly
     *            Open the <code>Bean</code> in read only mode.
     * @return the newly obtained <code>Bean</code> from the accessor
     *         <code>TCTool</code>.
     *
     * @exception TCException
     *                Thrown if <code>Bean</code> acquisition fails.
     */
    public Object getBean(boolean readOnly) throws TCException;

    /**
     * Cancels the <code>Bean</code> modifications in the accessor
     * <code>TCTool</code>. An implementation should take this to mean that
     * locks which may be held on the <code>Bean</code> should be relinquished
     * and that the accessor <code>TCTool</code> may free itself of any held
     * <code>Bean</code> resources.
     *
     * @param bean
     *            The <code>Bean</code> whose modifications are to be canceled.
     *
     * @exception TCException
     *                Thrown if the locks for the <code>Bean</code> cannot be
     *                released for some reason.
     */
    public void cancelBean(Object bean) throws TCException;

}
