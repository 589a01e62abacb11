package com.belnonex.iflow.gui.util;

/*package*/ class TextFieldValidator$1 {
}
