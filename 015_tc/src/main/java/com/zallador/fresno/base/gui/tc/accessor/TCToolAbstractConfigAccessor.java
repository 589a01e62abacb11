package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCToolCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCToolSetConfigCommand;
import com.zallador.fresno.base.uis.UISProject;

/**
 * Base class for all <code>Config</code> <code>Bean</code> accessor
 * implementations <code>TCTool</code>s.
 */
public abstract class TCToolAbstractConfigAccessor extends TCBeanAccessorAdapter {

  /**
   * The parent project associated with this accessor instance
   */
  protected UISProject _project;

  /**
   * Creates a new instance of <code>TCToolAbstractConfigAccessor</code> with a specified parent
   * <code>UISProject</code>.
   * 
   * @param project The parent <code>UISProject</code> for this accessor instance.
   */
  public TCToolAbstractConfigAccessor(UISProject project) {

    super();
    // This hierarchy has no setProject. The project stays fixed unless a subclass assigns the
    // protected field.
    _project = project;
  }

  /**
   * Presents a <code>Config</code> bean to the parent project by executing a tool set-config
   * command.
   * 
   * Overrides <code>TCBeanAccessorAdapter.setBean</code>.
   * 
   * @param bean A <code>Config</code> <code>Bean</code>.
   * @exception TCException Thrown if <code>Bean</code> presentation fails.
   */
  @Override
  public void setBean(Object bean) throws TCException {

    // Null is ignored. A non-Config bean throws ClassCastException.
    Config config = (Config) bean;
    if (config != null) {
      // Goes through the tool command factory, not the TCCommandFactory used by
      // TCAbstractConfigAccessor.
      TCToolSetConfigCommand cmd = TCToolCommandFactory.createToolSetConfigCommand(_project, config);
      cmd.execute();
    }
  }
}
