/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.belnonex.iflow.gui.planview;

class ActionPropertyDtlsDlg$1
{
}
