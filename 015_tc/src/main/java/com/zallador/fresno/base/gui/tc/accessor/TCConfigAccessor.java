package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCancelConfigCustomizationCommand;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCGetConfigCommand;
import com.zallador.fresno.base.uis.UISProject;

/**
 * Generic <code>Config</code> <code>Bean</code> accessor implementation.
 */
public class TCConfigAccessor extends TCAbstractConfigAccessor {

    /**
     * The <code>ElementKey</code> for the <code>Config</code>
     */
    protected ElementKey _key;

    /**
     * Creates a new instance of <code>TCConfigAccessor</code> with a specified
     * parent <code>UISProject</code> and the <code>ElementKey</code> of the
     * desired <code>Config</code>.
     *
     * @param	key
     *							The <code>ElementKey</code> of the
     *							<code>Config</code>.
     *
     * @param	project
     *							The parent <code>UISProject</code> for this accessor
     *							instance.
     */
    public TCConfigAccessor(UISProject project, ElementKey key) {

        super(project);
        // The key may be null. getBean then returns null without running any command.
        _key = key;
    }

    /**
     * Obtains a <code>Config</code> bean of the specified <code>ElementKey</code>
     * from the parent service project.
     * Overrides <code>TCBeanAccessor.getBean</code>.
     *
     * @param isReadOnly
     *            True if the operation is intended to incur no changes to the
     *            cached object or the store from which it was derived.
     *
     * @return	the <code>Config</code> acquired from the parent service
     *					registry project, or null if no key is set.
     *
     * @exception TCException
     *                Thrown if bean retrieval fails for some reason.
     */
    @Override
    public Object getBean(boolean isReadOnly) throws TCException {

        Config bean = null;
        // Without a key there is nothing to fetch, so null is returned instead of a TCException.
        if (_key != null) {
            TCGetConfigCommand cmd
                    = TCCommandFactory.createGetConfigCommand(_project,
                                                              _key,
                                                              isReadOnly);
            // A TCException from the command propagates unchanged, and the method returns only a
            // fetched Config.
            bean = cmd.execute();
        }
        return bean;
    }

    /**
     * Cancels the <code>Config</code> modifications in the accessor
     * <code>TCTool</code>.
     * Overrides <code>TCBeanAccessor.cancelBean</code>.
     *
     * @param bean
     *            The <code>Config</code> bean whose modifications are to be
     *            canceled.
     *
     * @exception TCException
     *                Thrown if the cancellation fails.
     */
    @Override
    public void cancelBean(Object bean) throws TCException {

        // Null is ignored. Any non-Config bean throws ClassCastException before a command is
        // created.
        Config config = (Config)bean;
        if (config != null) {
            TCCancelConfigCustomizationCommand cmd
                    = TCCommandFactory.createCancelConfigCustomizationCommand(
                            _project, config.getKey());
            cmd.execute();
        }
    }

}
