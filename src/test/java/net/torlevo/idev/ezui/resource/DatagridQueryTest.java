/*
 * Runs the datagrid query of ItemResource.find inside the example server on the shared test items.
 * The cases cover paging, the quick search, every clause operation, nested predicates, column
 * selection with distinct, and group filtering. Each query goes through the find helper, which
 * fixes sorting by price descending and searching on name. ids collapses a response to the set of
 * returned item ids so that row order does not matter. The last test checks that every find
 * overload honours the same conditions.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.HdEzuiDatagridData;
import net.torlevo.idev.ezui.HdEzuiQueryParams;
import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.criterialquery.HdConditions;
import net.torlevo.idev.ezui.example.ItemResource;
import net.torlevo.idev.ezui.utils.HdUtils;

import org.junit.jupiter.api.Test;

/** The datagrid query of entities, through ItemResource in the example's server. */
public class DatagridQueryTest extends TestData {

    /**
     * Every call runs inside server.call and sorts by price descending. The q text is searched
     * against name, and showColumns and conditions are passed through unchanged.
     */
    private Response find(Integer page, Integer rows, String q, String showColumns, String conditions) throws Exception {
        return server.call(() -> resource.find(new HdEzuiQueryParams(page, rows, q, "price", "desc", "name", showColumns, null, conditions, null)));
    }

    /**
     * Returns ids as a set, so the filter tests check membership only and ignore the price order.
     */
    private Set<String> ids(String conditions) throws Exception {
        return TestData.idSet(find(null, null, null, null, conditions));
    }

    /**
     * Builds a one-clause andClause in JSON. The value is inserted raw, so a value holding a quote
     * would break the JSON.
     */
    private static String clause(String column, String operation, String value) {
        return "{\"andClause\":[{\"column\":\"" + column + "\",\"operation\":\"" + operation + "\",\"value\":\"" + value + "\"}]}";
    }

    @Test
    void findsOnePageSortedAndSearched() throws Exception {
        // Searching "L" matches apple, melon, kale and lemon but not pear, so the total is 4. With
        // price descending and two rows per page, page 1 holds 3 and 5 and page 2 holds 1 and 4.
        Response first = find(1, 2, "L", null, null);
        assertEquals(4, ((HdEzuiDatagridData) first.getEntity()).getTotal());
        assertEquals(List.of("3", "5"), TestData.ids(first));
        assertEquals(List.of("1", "4"), TestData.ids(find(2, 2, "L", null, null)));
    }

    @Test
    void everyOperationOfAClauseFilters() throws Exception {
        assertEquals(Set.of("2"), ids(clause("name", "=", "pear")));
        // Prices relative to 7: pear (2) is exactly 7, so ">" keeps only 3 and 5 while ">=" below
        // adds 2.
        assertEquals(Set.of("3", "5"), ids(clause("price", ">", "7")));
        assertEquals(Set.of("4"), ids(clause("price", "<", "5.5")));
        assertEquals(Set.of("2", "3", "5"), ids(clause("price", ">=", "7")));
        assertEquals(Set.of("1", "4"), ids(clause("price", "<=", "5.5")));
        assertEquals(Set.of("1", "3", "4", "5"), ids(clause("name", "!=", "pear")));
        assertEquals(Set.of("1", "3", "4", "5"), ids(clause("name", "<>", "pear")));
        assertEquals(Set.of("5"), ids(clause("name", "like", "%mon")));
        // "%l%" matches every name containing an l, which leaves only pear.
        assertEquals(Set.of("2"), ids(clause("name", "notLike", "%l%")));
        // Item 3 is the only row without groups; an empty value string is enough for the null
        // tests.
        assertEquals(Set.of("3"), ids(clause("groups", "isNull", "")));
        assertEquals(Set.of("1", "2", "4", "5"), ids(clause("groups", "isNotNull", "")));
        // An in value is a comma-separated list, here matching apple (1) and kale (4).
        assertEquals(Set.of("1", "4"), ids(clause("name", "in", "apple,kale")));
        // Item 1 matches the first clause and item 4 the second. The result is their union because
        // the second clause carries conjunction or.
        assertEquals(Set.of("1", "4"), ids("{\"andClause\":[{\"column\":\"name\",\"operation\":\"=\",\"value\":\"apple\"},"
                + "{\"column\":\"name\",\"operation\":\"=\",\"value\":\"kale\",\"conjunction\":\"or\"}]}"));
    }

    @Test
    void nestedPredicatesJoinByTheirConjunctions() throws Exception {
        // Item 3 passes the nested isNull predicate, and item 4 passes the name clause joined by
        // or, so both are returned.
        assertEquals(Set.of("3", "4"), ids("{\"hdPredicates\":[{\"conjunction\":\"and\","
                + "\"hdPredicates\":[{\"conjunction\":\"and\",\"hdClauses\":[{\"column\":\"groups\",\"operation\":\"isNull\"}]}],"
                + "\"hdClauses\":[{\"column\":\"name\",\"operation\":\"=\",\"value\":\"kale\",\"conjunction\":\"or\"}]}]}"));
        // an andClause is put in front of the predicates and joined by and
        assertEquals(Set.of("4"), ids("{\"andClause\":[{\"column\":\"price\",\"operation\":\"<\",\"value\":\"5\"}],"
                + "\"hdPredicates\":[{\"conjunction\":\"and\",\"hdClauses\":[{\"column\":\"groups\",\"operation\":\"isNotNull\"}]}]}"));
    }

    @Test
    void showColumnsGiveMapsAndDistinctCountsDistinctValues() throws Exception {
        // With showColumns set, rows come back as maps holding only the listed columns. Melon, the
        // highest price, comes first.
        HdEzuiDatagridData data = (HdEzuiDatagridData) find(1, 10, null, "id,name", null).getEntity();
        assertEquals(5, data.getTotal());
        assertEquals("melon", ((Map) data.getRows().get(0)).get("name"));
        assertEquals(Set.of("id", "name"), ((Map) data.getRows().get(0)).keySet());

        // Four rows have groups, but distinct on the single column groups leaves three values, and
        // getTotal counts those three.
        String distinct = "{\"distinct\":true,\"andClause\":[{\"column\":\"groups\",\"operation\":\"isNotNull\"}]}";
        // Sorting is left null here, so the group values are gathered into a TreeSet before
        // comparing.
        data = (HdEzuiDatagridData) server.call(() -> resource.find(new HdEzuiQueryParams(null, null, null, null, null, null, "groups", null, distinct, null))).getEntity();
        assertEquals(3, data.getTotal());
        Set<Object> groups = new TreeSet<>();
        data.getRows().forEach(row -> groups.add(((Map) row).get("groups")));
        assertEquals(Set.of("fruit", "fruit,green", "veg"), groups);
    }

    @Test
    void groupsKeepListedGroupsAndRowsWithoutGroups() throws Exception {
        // Filtering by group "veg" keeps kale (4) and also item 3, which has no groups at all.
        assertEquals(Set.of("3", "4"), ids("{\"groups\":\"veg\"}"));
        assertEquals(Set.of("1", "2", "3", "4", "5"), ids("{\"groups\":\"veg,fruit\"}"));
        // the other conditions hold for every group and for the rows without groups
        assertEquals(Set.of("1", "4"), ids("{\"groups\":\"veg,fruit\",\"andClause\":[{\"column\":\"price\",\"operation\":\"<\",\"value\":\"6\"}]}"));
    }

    @Test
    void everyFindOverloadAppliesTheConditions() throws Exception {
        String conditions = clause("price", ">", "7");
        Set<String> expected = Set.of("3", "5");
        // The overload taking a module name and a class name, the one taking a JSON string and the
        // one taking parsed HdConditions must all give 3 and 5 for price > 7.
        assertEquals(expected, TestData.idSet(server.call(() -> resource.find("ItemFacade", "x", 1, 10, "price", "asc", null, null, null, conditions))));
        assertEquals(expected, TestData.idSet(server.call(() -> resource.find(1, 10, "price", "asc", null, null, null, conditions))));
        assertEquals(expected, TestData.idSet(server.call(() -> resource.find(1, 10, "price", "asc", null, null, null, HdUtils.fromJson(conditions, HdConditions.class)))));
        // Adding group "veg" to the same conditions leaves only item 3, the row without groups.
        assertEquals(Set.of("3"), TestData.idSet(server.call(() -> resource.find(1, 10, "price", "asc", null, null, null, conditions, "veg"))));
    }
}
