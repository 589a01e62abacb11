package com.zallador.fresno.base.gui.tc.accessor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCGetConfigCommand;
import com.zallador.fresno.base.gui.tc.command.TCToolCancelConfigCustomizationCommand;
import com.zallador.fresno.base.gui.tc.command.TCToolCommandFactory;
import com.zallador.fresno.base.uis.UISProject;

/**
 * Generic <code>Config</code> <code>Bean</code> accessor implementation.
 */
public class TCToolConfigAccessor extends TCToolAbstractConfigAccessor {

  /**
   * The <code>ElementKey</code> for the <code>Config</code>
   */
  protected ElementKey _key;

  /**
   * Creates a new instance of <code>TCToolConfigAccessor</code> with a specified parent
   * <code>UISProject</code> and the <code>ElementKey</code> of the desired <code>Config</code>.
   * 
   * @param key The <code>ElementKey</code> of the <code>Config</code>.
   * @param project The parent <code>UISProject</code> for this accessor instance.
   */
  public TCToolConfigAccessor(UISProject project, ElementKey key) {

    super(project);
    // A null key makes getBean return null without running any command.
    _key = key;
  }

  /**
   * Obtains a <code>Config</code> bean of the specified <code>ElementKey</code> from the parent
   * service project. Overrides <code>TCBeanAccessor.getBean</code>.
   * 
   * @param isReadOnly True if the operation is intended to incur no changes to the cached object
   *            or the store from which it was derived.
   * @return the <code>Config</code> acquired from the parent service registry project, or null if
   *         no key is set.
   * @exception TCException Thrown if bean retrieval fails for some reason.
   */
  @Override
  public Object getBean(boolean isReadOnly) throws TCException {

    Config bean = null;
    if (_key != null) {
      // Retrieval uses the plain TCCommandFactory, while cancellation below uses the tool factory.
      TCGetConfigCommand cmd = TCCommandFactory.createGetConfigCommand(_project, _key, isReadOnly);
      bean = cmd.execute();
    }
    return bean;
  }

  /**
   * Cancels the <code>Config</code> modifications in the accessor <code>TCTool</code>. Overrides
   * <code>TCBeanAccessor.cancelBean</code>.
   * 
   * @param bean The <code>Config</code> bean whose modifications are to be canceled.
   * @exception TCException Thrown if the cancellation fails.
   */
  @Override
  public void cancelBean(Object bean) throws TCException {

    // Null is ignored. A non-Config bean throws ClassCastException.
    Config config = (Config) bean;
    if (config != null) {
      // Addressed by the bean's own key, not _key, so it may differ from what getBean fetched.
      TCToolCancelConfigCustomizationCommand cmd = TCToolCommandFactory.createToolCancelConfigCustomizationCommand(_project,
                                                                                                                   config.getKey());
      cmd.execute();
    }
  }
}
