/*
 * Checked exception whose message always begins with the localized text stored under the resource
 * key TCNotFoundInProjectException.
 */
package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.TCApp;

public class TCNotFoundInProjectException extends Exception {

  public TCNotFoundInProjectException() {
        super(TCApp.getResourceManager().getString("TCNotFoundInProjectException"));
  }

    public TCNotFoundInProjectException(String message) {
        // The caller's message is appended directly, with no separator added.
        super(TCApp.getResourceManager().getString("TCNotFoundInProjectException")+message);
    }

}
