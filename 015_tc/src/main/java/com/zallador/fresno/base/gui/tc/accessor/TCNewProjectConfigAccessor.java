package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.ProjectConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCNewProjectConfigCommand;
import com.zallador.fresno.base.uis.UISMultiProject;
import com.zallador.fresno.base.util.ResourceManager;

/**
 * Accessor for project configuration <code>Bean</code> creation operations.
 */
public class TCNewProjectConfigAccessor extends TCNewConfigAccessor {

    /**
     * A reference to the resource manager, used here for loading strings from a
     * resource bundle
     */
    private static ResourceManager _rm;

    static {
        // Runs once, when the class is loaded. TCApp.getApp() must already return the application
        // by then.
        _rm = TCApp.getApp().getResourceManager();
    }

    /**
     * Creates a new instance of <code>TCNewProjectConfigAccessor</code> with a
     * specified parent <code>UISMultiProject</code>.
     *
     * @param project
     *            The parent <code>UISMultiProject</code> for this accessor
     *            instance.
     */
    public TCNewProjectConfigAccessor(UISMultiProject project) {
        super(project);
    }

    /**
     * Executes the new project configuration command and returns the
     * resulting <code>ProjectConfig</code>. If the application has a current
     * project afterwards, it becomes the parent project of this accessor.
     * Overrides <code>TCBeanAccessor.getBean</code>
     *
     * @param isReadOnly
     *            True if the operation is intended to incur no changes to the
     *            cached object or the store from which it was derived.
     *
     * @return the <code>Bean</code> reference to the new
     *         <code>ProjectConfig</code> (or null).
     *
     * @exception TCException
     *                Thrown if <code>Bean</code> acquisition fails.
     */
    @Override
    public Object getBean(boolean isReadOnly) throws TCException {

        ProjectConfig bean = null;
        // The command needs no project, because the project it yields becomes this accessor's
        // project afterwards.
        TCNewProjectConfigCommand cmd
                = TCCommandFactory.createNewProjectConfigCommand();
        // A TCException here propagates before the project update below, leaving the old project
        // in place.
        bean = cmd.execute();
        // If the app has a current project after the command, it replaces _project, so later
        // setBean and cancelBean calls go to it. Otherwise the project given at construction is
        // kept.
        if (null != TCApp.getApp().getProject()) {
            setProject(TCApp.getApp().getProject());
        }
        return bean;
    }

}
