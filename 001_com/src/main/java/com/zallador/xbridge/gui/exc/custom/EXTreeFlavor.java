/*
 * Builds a drag-and-drop data flavor whose human-presentable name is one of a fixed set of
 * category labels, chosen from an integer element type. The constructor hands the representation
 * class to the superclass with an empty name, then the int overload of setHumanPresentableName
 * maps the code to a label and stores it through the inherited String setter.
 */
package com.zallador.xbridge.gui.exc.custom;

import java.awt.datatransfer.DataFlavor;

/**
 * This class represents an EXTreeFlavor.
 */
public class EXTreeFlavor extends DataFlavor {
  public final static String EMERGER = "EMERGER";
  public final static String SEQUENCE = "SEQUENCE";
  public final static String STYLESHEET = "STYLESHEET";
  public final static String WSDL = "WSDL";
  public final static String XMM = "XMM";
  public final static String DTD = "DTD";
  public final static String SCHEMA = "SCHEMA";
  public final static String ENC_TEMP = "ENC_TEMP";
  public final static String SIG_TEMP = "SIG_TEMP";
  public final static String STEP_TEMP = "STEP_TEMP";
  public final static String CONV_TEMP = "CONV_TEMP";
  /**
   * Fallback label stored for any element type without its own case.
   */
  public final static String OTHER = "OTHER";
  /**
   * Creates an EXTreeFlavor.
   */
  public EXTreeFlavor(Class representationClass, int elementType) {
    // The empty name is replaced at once by the call below.
    super(representationClass, "");
    setHumanPresentableName(elementType);
  }

  /**
   * Sets the humanPresentableName.
   */
  public void setHumanPresentableName(int elementType) {
    // Each case calls the inherited String overload, not this int one. For example, 1006 yields
    // SCHEMA, while 1003 has no case and yields OTHER.
    switch (elementType) {
      case 1001 :
        setHumanPresentableName(SEQUENCE);
        break;
      case 1002 :
        setHumanPresentableName(EMERGER);
        break;
      case 1004 :
        setHumanPresentableName(STYLESHEET);
        break;
      case 1006 : // Schema(No Folder)
        setHumanPresentableName(SCHEMA);
        break;
      case 1008 :
        setHumanPresentableName(WSDL);
        break;
      case 1010 :// Encryption Template
        setHumanPresentableName(ENC_TEMP);
        break;
      case 1011 :// Signature Template
        setHumanPresentableName(SIG_TEMP);
        break;

      case 1013 :
        setHumanPresentableName(XMM);
        break;
        
      case 1016 :// Step Template
        setHumanPresentableName(STEP_TEMP);
        break;
      case 1017 :// Conversion Template
        setHumanPresentableName(CONV_TEMP);
        break;
      case 1007 :
        setHumanPresentableName(DTD);
        break;
      default :
        setHumanPresentableName(OTHER);
        break;
    }

  }
}
