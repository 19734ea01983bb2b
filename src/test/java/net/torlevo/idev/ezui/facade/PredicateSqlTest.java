/*
 * Reads a predicate tree from JSON and checks the exact SQL text that
 * ItemFacade.tabsParseHdPredicates writes for it, spacing included.
 */
package net.torlevo.idev.ezui.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.torlevo.idev.ezui.criterialquery.HdConditions;
import net.torlevo.idev.ezui.example.ItemFacade;
import net.torlevo.idev.ezui.utils.HdUtils;

import org.junit.jupiter.api.Test;

/** The SQL text of a predicate tree. */
public class PredicateSqlTest {

    @Test
    void writesClausesAndNestedPredicatesInOrder() {
        HdConditions conditions = HdUtils.fromJson("{\"hdPredicates\":["
                + "{\"hdClauses\":[{\"column\":\"NAME\",\"operation\":\"like\",\"value\":\"pe\",\"conjunction\":\"and\"},"
                + "{\"column\":\"GROUPS\",\"operation\":\"is null\",\"conjunction\":\"or\"}]},"
                + "{\"conjunction\":\"or\",\"hdPredicates\":[{\"hdClauses\":[{\"column\":\"PRICE\",\"operation\":\">\",\"value\":\"5\",\"conjunction\":\"and\"}]}],"
                + "\"hdClauses\":[{\"column\":\"ID\",\"operation\":\"=\",\"value\":\"'4'\",\"conjunction\":\"and\"},{\"column\":\"X\",\"operation\":\"=\",\"value\":\"1\"}]}]}",
                HdConditions.class);
        // Traced: within a predicate the first clause gets no conjunction and later ones are
        // prefixed by theirs, as in "or( GROUPS is null )". A like value such as pe is wrapped as
        // '%pe%', while 5 and '4' are written as given. The nested PRICE predicate is written
        // before its parent's own clauses. The clause X = 1, which has no conjunction, does not
        // appear in the expected text.
        assertEquals("( ( NAME like '%pe%' ) or( GROUPS is null ) ) or( PRICE > 5 ) or( ( ID = '4' ) ) ",
                new ItemFacade(null).tabsParseHdPredicates(conditions.getHdPredicates()).toString());
    }
}
