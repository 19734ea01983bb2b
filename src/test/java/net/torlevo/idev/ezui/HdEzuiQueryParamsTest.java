/*
 * Builds HdEzuiQueryParams from the JSON strings a client would send and checks what was parsed.
 * Nested clauses, predicates and export settings all come back through getters, and empty strings
 * give null objects. Malformed JSON makes the constructor throw.
 */
package net.torlevo.idev.ezui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.torlevo.idev.ezui.criterialquery.HdConditions;

import org.junit.jupiter.api.Test;

/** Query parameters read from the JSON strings the front end sends. */
public class HdEzuiQueryParamsTest {

    @Test
    void readsConditionsAndOthersFromJson() {
        // The conditions JSON includes an "unknown" key, and parsing must skip it without failing.
        HdEzuiQueryParams params = new HdEzuiQueryParams(2, 20, "a", "name", "asc", "name", "id,name", "price",
                "{\"distinct\":true,\"groups\":\"fruit\",\"andClause\":[{\"column\":\"price\",\"operation\":\">\",\"value\":\"5\"}],"
                + "\"hdPredicates\":[{\"conjunction\":\"or\",\"hdClauses\":[{\"column\":\"name\",\"operation\":\"like\",\"value\":\"%a\"}]}],"
                + "\"hdExportExcel\":{\"columnTitles\":\"名称\",\"columnNames\":\"name\",\"exportFileName\":\"a.xls\"},\"unknown\":1}",
                "{\"tab\":\"x\"}");
        HdConditions conditions = params.getHdConditions();
        assertTrue(conditions.isDistinct());
        assertEquals("fruit", conditions.getGroups());
        assertEquals(">", conditions.getAndClause().get(0).getOperation());
        assertEquals("5", conditions.getAndClause().get(0).getValue());
        assertEquals("or", conditions.getHdPredicates().get(0).getConjunction());
        // The like pattern "%a" comes back unchanged, wildcard and all.
        assertEquals("%a", conditions.getHdPredicates().get(0).getHdClauses().get(0).getValue());
        assertEquals("name", conditions.getHdExportExcel().getColumnNames());
        assertEquals("x", params.getOthers().get("tab"));

        HdEzuiQueryParams empty = new HdEzuiQueryParams(1, 10, null, null, null, null, null, null, "", "");
        // An empty string yields null rather than an empty conditions object, so callers must
        // check for null.
        assertNull(empty.getHdConditions());
        assertNull(empty.getOthers());
        // Malformed JSON surfaces as an unchecked exception from the constructor itself.
        assertThrows(RuntimeException.class, () -> new HdEzuiQueryParams(1, 10, null, null, null, null, null, null, "{bad", null));
    }
}
