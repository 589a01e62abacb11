/*
 * Builds decision tables in memory through the factory and the tables' create methods, then checks
 * saving and loading, evaluation against Properties input, and validation. build assembles a
 * two-criterion table whose decisions are made by decision, and input supplies one value per
 * criterion name. In these builders each part is first created by its owner and then attached
 * through a setter taking an array. An evaluation reports the index of the decision that fired, or
 * -1 with no results, and failures surface as ModelException carrying an error code that the tests
 * compare.
 */
package com.belnonex.iflow.decisiontable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DecisionTableTest {

    /** Level (STRING, "Golden" means "Gold") and Amount (INTEGER) decide the Discount. */
    private static DecisionTable build() throws Exception {
        // The STRING criterion carries a dictionary, so an input synonym is matched against the
        // word the decisions use; Amount has no dictionary.
        DecisionTable dt = DecisionTableFactory.createDecisionTable();
        dt.setName("Discount");
        ConditionCriterion level = dt.createConditionCriterion();
        level.setName("Level");
        level.setType("STRING");
        Dictionary dictionary = level.createDictionary();
        DictionaryItem gold = dictionary.createDictionaryItem();
        gold.setWord("Gold");
        gold.setSynonyms(new String[] {"Golden"});
        dictionary.setDictionaryItems(new DictionaryItem[] {gold});
        level.setDictionary(dictionary);
        ConditionCriterion amount = dt.createConditionCriterion();
        amount.setName("Amount");
        amount.setType("INTEGER");
        // Decisions refer to criteria and result locators by name, so these names must match those
        // set on each Condition and Result in decision.
        dt.setConditionCriteria(new ConditionCriterion[] {level, amount});
        ResultLocator discount = dt.createResultLocator();
        discount.setName("Discount");
        discount.setType("STRING");
        dt.setResultLocators(new ResultLocator[] {discount});
        // The two decisions split Amount at 1000: above it gives 30%, at or below it gives 10%,
        // and both require the Gold level.
        dt.setDecisions(new Decision[] {
            decision(dt, "Gold", ">", "1000", "30%"),
            decision(dt, "Gold", "<=", "1000", "10%")});
        return dt;
    }

    /**
     * Builds one decision with an equality condition on Level, a condition on Amount using the
     * given operator, and one Discount result; it is created by the table but only takes part once
     * passed to setDecisions.
     */
    private static Decision decision(DecisionTable dt, String level, String op, String amount, String discount)
            throws Exception {
        Decision d = dt.createDecision();
        Condition c1 = d.createCondition();
        c1.setCriterionName("Level");
        c1.setOperator("=");
        c1.setValue(level);
        Condition c2 = d.createCondition();
        c2.setCriterionName("Amount");
        c2.setOperator(op);
        c2.setValue(amount);
        d.setConditions(new Condition[] {c1, c2});
        Result r = d.createResult();
        r.setLocatorName("Discount");
        r.setValue(discount);
        d.setResults(new Result[] {r});
        return d;
    }

    private static Properties input(String level, String amount) {
        Properties p = new Properties();
        p.setProperty("Level", level);
        p.setProperty("Amount", amount);
        return p;
    }

    @Test
    void savedTableLoadsAndDecides() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The table is written to bytes and read into a fresh instance, so the checks below run on
        // the loaded copy and depend on save keeping the name, criteria, dictionary and decisions.
        build().save(out);
        DecisionTable dt = DecisionTableFactory.createDecisionTable();
        dt.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Discount", dt.getName());

        // Golden is a synonym of Gold and 5000 > 1000, so the first decision, index 0, fires with
        // 30%.
        DecisionResult high = dt.evaluate(input("Golden", "5000"));
        assertEquals(0, high.getExecutedDecision());
        assertEquals("30%", high.getResults()[0].getValue());
        // 1000 is not above 1000 but is at most 1000, so the second decision fires and yields 10%.
        assertEquals("10%", dt.evaluate(input("Gold", "1000")).getResults()[0].getValue());

        // Silver is neither a word nor a synonym in the Level dictionary, so nothing fires: index
        // -1 and an empty result array rather than null.
        DecisionResult none = dt.evaluate(input("Silver", "5000"));
        assertEquals(-1, none.getExecutedDecision());
        assertEquals(0, none.getResults().length);
    }

    @Test
    void inputWithoutEveryCriterionIsRefused() throws Exception {
        // Only Level is set and Amount is missing, so evaluation must reject the input with code
        // 30513 instead of treating it as unmatched.
        Properties p = new Properties();
        p.setProperty("Level", "Gold");
        ModelException e = assertThrows(ModelException.class, () -> build().evaluate(p));
        assertEquals(30513, e.getErrorCode());
    }

    @Test
    void nonBooleanInputForBooleanCriterionKeepsItsErrorCode() throws Exception {
        // A table with a single BOOLEAN criterion; the input maybe is neither true nor false, and
        // code 30506 must reach the caller unchanged.
        DecisionTable dt = DecisionTableFactory.createDecisionTable();
        dt.setName("Member discount");
        ConditionCriterion member = dt.createConditionCriterion();
        member.setName("Member");
        member.setType("BOOLEAN");
        dt.setConditionCriteria(new ConditionCriterion[] {member});
        ResultLocator discount = dt.createResultLocator();
        discount.setName("Discount");
        discount.setType("STRING");
        dt.setResultLocators(new ResultLocator[] {discount});
        Decision d = dt.createDecision();
        Condition c = d.createCondition();
        c.setCriterionName("Member");
        c.setOperator("=");
        c.setValue("true");
        d.setConditions(new Condition[] {c});
        Result r = d.createResult();
        r.setLocatorName("Discount");
        r.setValue("5%");
        d.setResults(new Result[] {r});
        dt.setDecisions(new Decision[] {d});
        Properties p = new Properties();
        p.setProperty("Member", "maybe");
        ModelException e = assertThrows(ModelException.class, () -> dt.evaluate(p));
        assertEquals(30506, e.getErrorCode());
    }

    @Test
    void identicalDecisionsAfterOneWithoutConditionsAreReported() throws Exception {
        // The first decision has a result but no conditions, and the next two are identical;
        // validation must still report that pair even though the open decision comes first.
        DecisionTable dt = build();
        Decision open = dt.createDecision();
        Result r = open.createResult();
        r.setLocatorName("Discount");
        r.setValue("0%");
        open.setResults(new Result[] {r});
        dt.setDecisions(new Decision[] {
            open,
            decision(dt, "Gold", ">", "1000", "30%"),
            decision(dt, "Gold", ">", "1000", "30%")});
        boolean reported = false;
        // validate returns every problem found; reported turns true if any of them has code 30507
        // and an identifier ending in 2,3.
        for (ValidationResult v : dt.validate()) {
            reported |= ((ModelException) v.getProblem()).getErrorCode() == 30507
                    && v.getIdentifier().endsWith("2,3");
        }
        assertTrue(reported);
    }
}
