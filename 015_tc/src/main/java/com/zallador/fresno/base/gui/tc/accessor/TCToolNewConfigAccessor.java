package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCToolCancelConfigCreationCommand;
import com.zallador.fresno.base.gui.tc.command.TCToolCommandFactory;
import com.zallador.fresno.base.uis.UISProject;

/**
 * Accessor for <code>Config</code> <code>Bean</code> creation operations.
 */
public abstract class TCToolNewConfigAccessor extends TCToolAbstractConfigAccessor {

  /**
   * Creates a new instance of <code>TCToolNewConfigAccessor</code> with a specified parent
   * <code>UISProject</code>.
   * 
   * @param project The parent <code>UISProject</code> for this accessor instance.
   */
  public TCToolNewConfigAccessor(UISProject project) {

    super(project);
  }

  /**
   * Cancels the creation of a <code>Config</code> bean by executing a tool cancel-creation command
   * for its key. Overrides <code>TCBeanAccessor.cancelBean</code>
   * 
   * @param bean The invalid <code>Config</code> bean.
   * @exception TCException Thrown if the locks for the <code>Bean</code> cannot be released for
   *            some reason.
   */
  @Override
  public void cancelBean(Object bean) throws TCException {

    // Null is ignored, and a non-Config bean throws ClassCastException.
    Config config = (Config) bean;
    if (config != null) {
      // The tool variant of creation cancellation, addressed by the bean's own key.
      TCToolCancelConfigCreationCommand cmd = TCToolCommandFactory.createToolCancelConfigCreationCommand(_project,
                                                                                                         config.getKey());
      cmd.execute();
    }
  }
}
