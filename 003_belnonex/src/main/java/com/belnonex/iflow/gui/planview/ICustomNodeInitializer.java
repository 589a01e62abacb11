/*
 * Callback that receives a DOM Node to initialise; what it changes is up to implementations.
 */
package com.belnonex.iflow.gui.planview;

import org.w3c.dom.Node;

public interface ICustomNodeInitializer 
{
  public void initialize(Node AddTypeNamespaceTaskNode);
}
