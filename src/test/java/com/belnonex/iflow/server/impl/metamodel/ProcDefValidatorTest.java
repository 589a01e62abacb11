/*
 * Tests the publish-time checks on in-memory process definitions, with no server involved:
 * validateProcDef returns results whose ERROR entries are reduced to their error codes, and
 * assertValidDefinition throws ServerOperationFailed when a definition fails. Before all tests,
 * the static security mode and invalid-definition switch in BaseSystemEnvironment are saved and
 * set, and they are restored after all tests, since static fields outlive this class. Each test
 * starts from a new copy of the three-node definition built by simple() and changes one part of
 * it.
 */
package com.belnonex.iflow.server.impl.metamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The checks a definition passes before it is published (UserAgent.publishProcessDefinition). */
class ProcDefValidatorTest {

  /**
   * The values found before the tests, put back by restore.
   */
  private static String securityMode;
  private static boolean supportInvalid;

  @BeforeAll
  static void settings() {
    securityMode = BaseSystemEnvironment.vApplicationSecurityMode;
    supportInvalid = BaseSystemEnvironment.vSupportInvalidDefinition;
    BaseSystemEnvironment.vApplicationSecurityMode = "Relax";
    // The tests expect the validator to run with Relax security and with invalid definitions not
    // supported.
    BaseSystemEnvironment.vSupportInvalidDefinition = false;
  }

  @AfterAll
  static void restore() {
    BaseSystemEnvironment.vApplicationSecurityMode = securityMode;
    BaseSystemEnvironment.vSupportInvalidDefinition = supportInvalid;
  }

  /**
   * Sets only the fields these tests need; the other fields keep their defaults.
   */
  private static ActivityDefinitionStruct node(long id, long type, String label, String role) {
    ActivityDefinitionStruct a = new ActivityDefinitionStruct();
    a.activityDefinitionId = id;
    a.activityTypeId = type;
    a.label = label;
    a.role = role;
    return a;
  }

  private static ArrowDefinitionStruct arrow(long id, long from, long to, String label) {
    ArrowDefinitionStruct a = new ArrowDefinitionStruct();
    a.arrowDefinitionId = id;
    a.srcActivityDefinitionId = from;
    a.targetActivityDefinitionId = to;
    a.label = label;
    return a;
  }

  /** Start -> Approve (role Manager) -> Exit. */
  private static ProcessDefinitionStruct simple() {
    ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
    pds.processDefinitionId = 100;
    pds.label = "Expense";
    pds.activityDefinitions = new ActivityDefinitionStruct[] { node(1, 0, "Start", ""),
        node(2, 2, "Approve", "Manager"), node(3, 1, "Exit", "") };
    pds.arrowDefinitions = new ArrowDefinitionStruct[] { arrow(10, 1, 2, "go"), arrow(11, 2, 3, "Done") };
    return pds;
  }

  /**
   * Keeps only ERROR results, so warnings never change the compared lists; each problem is cast to
   * ModelException to read its code.
   */
  private static List<Integer> errors(ValidationResult[] results) {
    List<Integer> codes = new ArrayList<>();
    for (ValidationResult r : results)
      if (r.getSeverity() == ValidationResult.ERROR)
        codes.add(((ModelException) r.getProblem()).getErrorCode());
    return codes;
  }

  @Test
  void simpleProcessIsValid() throws Exception {
    // The same definition must give no error codes and pass assertValidDefinition without
    // throwing.
    assertEquals(List.of(), errors(ProcDefValidator.validateProcDef(simple())));
    ProcDefValidator.assertValidDefinition(simple());
  }

  @Test
  void brokenProcessIsRefused() {
    ProcessDefinitionStruct pds = simple();
    pds.activityDefinitions[1].role = "";           // activity nobody performs
    pds.arrowDefinitions[1].targetActivityDefinitionId = 99; // arrow into nothing, exit unreached
    // The codes are compared as a list, so both the set of errors and the order the validator
    // reports them are fixed.
    assertEquals(List.of(23210, 23214, 23219), errors(ProcDefValidator.validateProcDef(pds)));

    // assertValidDefinition reports the failure as a single exception code instead of the separate
    // validation codes.
    ServerOperationFailed e = assertThrows(ServerOperationFailed.class, () -> ProcDefValidator.assertValidDefinition(pds));
    assertEquals(18828, e.getErrorCode());
  }

  @Test
  void arrowBackToItsOwnActivityIsValid() {
    ProcessDefinitionStruct pds = simple();
    // A third arrow from Approve back to itself; the validator must not count the self-loop as an
    // error.
    pds.arrowDefinitions = new ArrowDefinitionStruct[] { pds.arrowDefinitions[0], pds.arrowDefinitions[1],
        arrow(12, 2, 2, "again") };
    assertEquals(List.of(), errors(ProcDefValidator.validateProcDef(pds)));
  }

  @Test
  void missingStartAndUnknownNodeType() {
    ProcessDefinitionStruct pds = simple();
    // The first node keeps its Start label but takes a different type code, and two error codes
    // result.
    pds.activityDefinitions[0].activityTypeId = 3; // no such node type
    assertEquals(List.of(23078, 23206), errors(ProcDefValidator.validateProcDef(pds)));
  }
}
