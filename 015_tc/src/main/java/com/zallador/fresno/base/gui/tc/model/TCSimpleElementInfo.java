package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.config.Config;

import java.awt.Image;

/**
 * Simple implementation of the TCElementInfo interface.
 *@see TCElementInfo
 */
public class TCSimpleElementInfo implements TCElementInfo
{
  Class _beanClass;
  Class _customizerClass;
  Class _reporterClass;
  Class _wizardClass;
  /**
   * This default is always overwritten by the constructor.
   */
  String _displayName = "";
  Image _icon;

  /**
   * Creates a new element info object, reporterClass = customizerClass = null.
   *@param beanClass - the bean class this info object represents
   */
  public TCSimpleElementInfo(Class beanClass)
  {
	// The shorter constructors chain to the three-argument one. The wizard class and icon stay
	// null until their setters are called.
	this(beanClass, null, null);
  }

  /**
   * Creates a new element info object, reporterClass = null.
   *@param beanClass - the bean class this info object represents
   *@param customizerClass - 'null' if the bean does not come with an own
   *       customizer class
   */
  public TCSimpleElementInfo(Class beanClass, Class customizerClass)
  {
	this(beanClass, customizerClass, null);
  }

  /**
   * Creates a new element info object.
   *@param beanClass - the bean class this info object represents
   *@param customizerClass - 'null' if the bean does not come with an own
   *       customizer class
   *@param reporterClass - 'null' if the bean does not come with an own
   *       reporter class
   */
  public TCSimpleElementInfo(Class beanClass, Class customizerClass,
							 Class reporterClass)
  {
	_beanClass = beanClass;
	_customizerClass = customizerClass;
	_reporterClass = reporterClass;
	// beanClass must not be null, because getName() is called on it here. The display name is
	// derived from the fully qualified class name, and setDisplayName replaces it.
	_displayName = Config.getDefaultName(_beanClass.getName());
  }

  /**
   * Gets the bean's customizer class.
   * @return customizer class for this object. Null if no customizer should be
   * launched for this object.
   */
  public Class getCustomizerClass()
  {
	return (_customizerClass);
  }

  /**
   * Sets the bean's customizer class.
   * @param customizerClass the customizer class, or null for none
   */
  public void setCustomizerClass(Class customizerClass)
  {
	_customizerClass = customizerClass;
  }

  /**
   * Gets the bean's display name.
   *@return bean display name
   */
  public String getDisplayName()
  {
	return (_displayName);
  }

  /**
   * Sets the bean's display name.
   *@param name the new display name
   */
  public void setDisplayName(String name)
  {
	_displayName = name;
  }

  /**
   * Gets the bean's reporter class.
   *@return reporter class for this object. Null if no reporter class
   *was supplied.
   */
  public Class getReporterClass()
  {
	return (_reporterClass);
  }

  /**
   * Null means the bean has no reporter class.
   */
  public void setReporterClass(Class reporterClass)
  {
	_reporterClass = reporterClass;
  }

  /**
   * Gets the bean's wizard class.
   *@return wizard class for this object. Null if no wizard class
   *was supplied.
   */
  public Class getWizardClass()
  {
	return (_wizardClass);
  }

  /**
   * Null means the bean has no wizard class; there is no constructor parameter for it.
   */
  public void setWizardClass(Class wizardClass)
  {
	_wizardClass = wizardClass;
  }

  /**
   * Gets the bean's corresponding icon image.
   *@param iconKind ignored in this implementation
   *@return icon Image object.
   */
  public Image getIcon(int iconKind)
  {
	// iconKind is ignored, so every kind returns the same image, and setIcon replaces it for all
	// kinds.
	return (_icon);
  }

  /**
   * Sets the bean's corresponding icon image.
   *@param iconKind ignored in this implementation
   */
  public void setIcon(Image icon, int iconKind)
  {
	_icon = icon;
  }

  /**
   * Returns the wrapped element's class.
   *@return the wrapped element's class
   */
  public Class getBeanClass()
  {
	return (_beanClass);
  }

}
