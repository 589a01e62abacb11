package com.zallador.fresno.base.gui.tc.custom;

import javax.swing.JTable;

/**
 * A table whose rows show a tree; a reportable panel made of only such a table is printed as a
 * table.
 */
public class TCTreeTable extends JTable {
}
