package com.belnonex.iflow.common.wfapp;

import java.io.Serializable;

/**
 * Component bean, each instance of which represents one component involved in a workflow application
 */
public class WFAppComponent implements Serializable {
  
  /**
   * The type stays "OTHER" and pattern rewriting stays off until they are changed through their
   * own methods.
   */
  public WFAppComponent(String location, int operation) {
    super();
    this.location = location;
    this.operation = operation;
  }


  /**
   * The default 1 never takes effect, since the only constructor always assigns operation.
   */
  private int operation = 1;
  
  
  /**
   * Component location
   */
  private String location = null;

  /**
   * Component type
   */
  private String type = "OTHER";
  
  /**
   * Indicator of pattern rewriting
   */
  private boolean patternRewritingEnabled = false;

  /**
   * Returns the type
   * 
   * @return String
   */
  public String getType() {
    return type;
  }

  
  /**
   * Sets the type
   * 
   * @param type
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * Enables pattern rewriting
   */
  public void enablePatternRewriting() {
    this.patternRewritingEnabled = true;
  }

  /**
   * Disables pattern rewriting
   */
  public void disablePatternRewriting() {
    this.patternRewritingEnabled = false;
  }

  /**
   * Returns the indicator of pattern rewriting
   * 
   * @return the indicator of pattern rewriting
   */
  public boolean isPatternRewritingEnabled() {
    return this.patternRewritingEnabled;
  }

  /**
   * Returns the location
   * 
   * @return String
   */
  public String getLocation() {
    return this.location;
  }

  /**
   * Sets the location
   * 
   * @param location
   */
  public void setLocation(String location) {
    this.location = location;
  }

 
  /**
   * Returns the operation
   * @return the operation
   */
  public int getOperation() {
    return operation;
  }

  /**
   * Sets the operation
   * @param operation
   */
  public void setOperation(int operation) {
    this.operation = operation;
  }
}
