package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/** Contains the rows an iterator query returned: the column names and one array of values per row. */
public final class IteratorSet implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The names of the selected columns. */
  public String[] names;

  /** The rows, each with one value per column. */
  public ValueElement[][] rows;

  public IteratorSet() {
  }
}
