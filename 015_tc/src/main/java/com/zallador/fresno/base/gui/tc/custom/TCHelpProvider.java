package com.zallador.fresno.base.gui.tc.custom;

import java.util.List;

/**
 * An interface for help content providers.
 */

public interface TCHelpProvider
{

  /**
   * Retrieves a rich-text-format String of help data.
   *
   * @return        a rich-text-format String of help data
   */
    public String getHelpText();
//------------------------------------------------------------------------------

  /**
   * Retrieves a list of help texts.
   *
   * @return        a list of help texts
   */
    public List getHelpTexts();
//------------------------------------------------------------------------------

} // end TCHelpProvider
