package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCancelConfigCreationCommand;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.uis.UISProject;

/**
 * Accessor for <code>Config</code> <code>Bean</code> creation operations.
 */
public abstract class TCNewConfigAccessor extends
        TCAbstractConfigAccessor {

    /**
     * Creates a new instance of <code>TCNewConfigAccessor</code> with a
     * specified parent <code>UISProject</code>.
     *
     * @param project
     *            The parent <code>UISProject</code> for this accessor instance.
     */
    public TCNewConfigAccessor(UISProject project) {

        super(project);
    }

    /**
     * Cancels the creation of a <code>Config</code> bean by executing a
     * cancel-creation command for its key.
     * Overrides <code>TCBeanAccessor.cancelBean</code>
     *
     * @param bean
     *            The invalid <code>Config</code> bean.
     *
     * @exception TCException
     *                Thrown if the locks for the <code>Bean</code> cannot be
     *                released for some reason.
     */
    @Override
    public void cancelBean(Object bean) throws TCException {

        // Null is ignored, and a non-Config bean throws ClassCastException.
        Config config = (Config)bean;
        if (config != null) {
            TCCancelConfigCreationCommand cmd
                    = TCCommandFactory.createCancelConfigCreationCommand(_project,
                    config.getKey());
            cmd.execute();
        }
    }

}
