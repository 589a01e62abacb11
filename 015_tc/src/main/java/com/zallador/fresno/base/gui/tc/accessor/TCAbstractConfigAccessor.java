package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCSetConfigCommand;
import com.zallador.fresno.base.uis.UISProject;

/**
 * Base class for all <code>Config</code> <code>Bean</code> accessor
 * implementations.
 */
public abstract class TCAbstractConfigAccessor extends TCBeanAccessorAdapter {

    /**
     * The parent project associated with this accessor instance
     */
    protected UISProject _project;

    /**
     * Creates a new instance of <code>TCAbstractConfigAccessor</code> with a
     * specified parent <code>UISProject</code>.
     *
     * @param project
     *            The parent <code>UISProject</code> for this accessor instance.
     */
    public TCAbstractConfigAccessor(UISProject project) {

        // The project can be replaced later through setProject. Each command uses whatever project
        // is set when it is built.
        super();
        _project = project;
    }

    /**
     * Sets the parent service registry project.
     *
     * @param project
     *            The parent service registry project.
     */
    public void setProject(UISProject project) {

        _project = project;
    }

    /**
     * Presents a <code>Config</code> bean to the parent project by executing
     * a set-config command.
     *
     * Overrides <code>TCBeanAccessorAdapter.setBean</code>.
     *
     * @param bean
     *            A <code>Config</code> <code>Bean</code>.
     *
     * @exception TCException
     *                Thrown if <code>Bean</code> presentation fails.
     */
    @Override
    public void setBean(Object bean) throws TCException {

        // A bean that is not a Config throws ClassCastException here. Null passes the cast and is
        // ignored, so no command is executed.
        Config config = (Config)bean;
        if (config != null) {
            TCSetConfigCommand cmd
                    = TCCommandFactory.createSetConfigCommand(_project, config);
            cmd.execute();
        }
    }
}
