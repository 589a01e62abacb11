package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCGetProjectConfigCommand;
import com.zallador.fresno.base.gui.tc.command.TCSetProjectConfigCommand;

/**
 * Accessor for <code>ProjectConfig</code> <code>Bean</code> get and set
 * operations.
 */
public class TCProjectConfigAccessor extends TCBeanAccessorAdapter {

    /**
     * Obtains the <code>ProjectConfig</code> bean from the parent
     * multi-project.
     * Overrides <code>TCBeanAccessor.getBean</code>.
     *
     * @param isReadOnly
     *            True if the operation is intended to incur no changes to the
     *            cached object or the store from which it was derived.
     *
     * @return	the <code>ProjectConfig</code> acquired from the parent
     *					multiproject, or null if retrieval failed.
     */
    @Override
    public Object getBean(boolean isReadOnly) {

        ProjectConfig config = null;
        TCGetProjectConfigCommand cmd
                = TCCommandFactory.createGetProjectConfigCommand();
        // A TCException is swallowed and null is returned. Callers cannot tell a failed retrieval
        // from an empty result.
        try {
            config = cmd.execute();
        }
        catch (TCException e) {}
        return config;
    }

    /**
     * Presents a <code>ProjectConfig</code> bean to the parent multi-project
     * by executing a set-project-config command.
     *
     * Overrides <code>TCBeanAccessorAdapter.setBean</code>.
     *
     * @param bean
     *            A <code>ProjectConfig</code> <code>Bean</code>.
     *
     * @exception TCException
     *                Thrown if <code>Bean</code> presentation fails.
     */
    @Override
    public void setBean(Object bean) throws TCException {

        // A non-ProjectConfig bean throws ClassCastException here. Null passes the cast and is
        // skipped below.
        ProjectConfig config = (ProjectConfig)bean;
        if (bean != null) {
            TCSetProjectConfigCommand cmd
                    = TCCommandFactory.createSetProjectConfigCommand(config);
            cmd.execute();
        }
    }

}
