/*
 * Runs native SQL queries, with and without a page, conditions and a count, inside the example
 * server's transaction. It also checks the message-wrapped results and JPQL queries. SQL and
 * CONDITIONS are shared by the paging tests, and params fixes page 1 of 2 rows sorted by PRICE
 * descending with the quick search on NAME. Column names are upper case here, as native queries
 * see them.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.HdEzuiDatagridData;
import net.torlevo.idev.ezui.HdEzuiQueryParams;
import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.hdmessagecode.HdMessageCode;

import org.junit.jupiter.api.Test;

/** Native SQL queries in the container's transaction. */
public class NativeQueryTest extends TestData {

    static final String SQL = "select ID, NAME, PRICE, GROUPS from ITEM";
    /**
     * PRICE > 4 must hold, and the orClause keeps rows whose GROUPS is exactly 'fruit' or null.
     * The quoted value is written into the SQL as given.
     */
    static final String CONDITIONS = "{\"andClause\":[{\"column\":\"PRICE\",\"operation\":\">\",\"value\":\"4\",\"conjunction\":\"and\"}],"
            + "\"orClause\":[{\"column\":\"GROUPS\",\"operation\":\"=\",\"value\":\"'fruit'\",\"conjunction\":\"or\"},"
            + "{\"column\":\"GROUPS\",\"operation\":\"is null\",\"conjunction\":\"or\"}]}";

    private static HdEzuiQueryParams params(String q) {
        return new HdEzuiQueryParams(1, 2, q, "PRICE", "desc", "NAME", null, null, CONDITIONS, null);
    }

    @Test
    void findsAPageWithQAndOrClausesAndCountsAll() throws Exception {
        // Searching "m" on NAME leaves melon and lemon, so the total is 2 and both fit on the
        // page, melon first by price.
        Response maps = server.call(() -> resource.findWithNativeQuery(SQL, params("m")));
        assertEquals(2, ((HdEzuiDatagridData) maps.getEntity()).getTotal());
        assertEquals(List.of("3", "5"), TestData.ids(maps));
        // Without a search, apple, melon and lemon pass the conditions, giving a total of 3. Page
        // 1 of 2 rows by price descending holds 3 and 5, whether rows are maps or Item entities.
        Response entities = server.call(() -> resource.findWithNativeQuery(SQL, params(null), Item.class));
        assertEquals(3, ((HdEzuiDatagridData) entities.getEntity()).getTotal());
        assertEquals(List.of("3", "5"), TestData.ids(entities));

        // The older signatures take page 2 of 2 rows with search "l". Melon, lemon and apple
        // match, and page 2 holds only apple (1).
        Response old = server.call(() -> resource.getDataWithNativeQuery(SQL, 2, 2, "PRICE", "desc", "l", "NAME", CONDITIONS, null));
        assertEquals(List.of("1"), TestData.ids(old));
        Response oldClass = server.call(() -> resource.getClassDataWithNativeQuery(SQL, 2, 2, "PRICE", "desc", "l", "NAME", CONDITIONS, null, Item.class));
        assertEquals(List.of("1"), TestData.ids(oldClass));
        assertEquals(3, ((HdEzuiDatagridData) oldClass.getEntity()).getTotal());

        // a quote in a like value is searched for as text
        String quote = "{\"andClause\":[{\"column\":\"NAME\",\"operation\":\"like\",\"value\":\"pear's\",\"conjunction\":\"and\"}]}";
        // The quote inside the like value must not end the SQL string. The query runs and simply
        // finds no row.
        Response none = server.call(() -> resource.findWithNativeQuery(SQL, new HdEzuiQueryParams(null, null, null, null, null, null, null, null, quote, null)));
        assertEquals(0, ((HdEzuiDatagridData) none.getEntity()).getTotal());
    }

    @Test
    void findsWithParametersAndNoCount() throws Exception {
        String sql = "select * from ITEM where PRICE > ?1 order by ID";
        // Positional parameter 1 binds 7 into ?1, giving 3 and 5 in ID order.
        Response maps = server.call(() -> resource.findWithNativeQuery(sql, Map.of(1, 7)));
        // This form runs no count query, and the total is Integer.MAX_VALUE.
        assertEquals(2147483647L, ((HdEzuiDatagridData) maps.getEntity()).getTotal());
        assertEquals(List.of("3", "5"), TestData.ids(maps));
        assertEquals(List.of("3", "5"), TestData.ids(server.call(() -> resource.findWithNativeQuery(sql, Map.of(1, 7), Item.class))));
        // The count is run separately with the same parameter and gives the real 2.
        assertEquals(2, facade.countWithNativeQuery("select count(1) from ITEM where PRICE > ?1", Map.of(1, 7)));
    }

    @Test
    void messagesCarryTheRowsOrSayNoData() throws Exception {
        String sql = "select NAME from ITEM where GROUPS = ?1 order by NAME";
        // A list of rows comes back wrapped in an HdMessageCode with code dbQuerySuccess.
        HdMessageCode rows = (HdMessageCode) server.call(() -> resource.getDatasByNativeSql(sql, Map.of(1, "fruit"))).getEntity();
        assertEquals("dbQuerySuccess", rows.getCode());
        assertEquals(2, ((List) rows.getData()).size());
        // No matching row gives code dbQueryNoData with an empty list, not null.
        HdMessageCode none = (HdMessageCode) server.call(() -> resource.getDatasByNativeSql(sql, Map.of(1, "nut"))).getEntity();
        assertEquals("dbQueryNoData", none.getCode());
        assertTrue(((List) none.getData()).isEmpty());

        // The single-row form returns the first row as a map. Ordered by NAME, that is apple.
        HdMessageCode first = (HdMessageCode) server.call(() -> resource.getSingleDataByNativeSql(sql, Map.of(1, "fruit"))).getEntity();
        assertEquals("apple", ((Map) first.getData()).get("NAME"));
        HdMessageCode noRow = (HdMessageCode) server.call(() -> resource.getSingleDataByNativeSql(sql, Map.of(1, "nut"))).getEntity();
        // With no row the data is an empty map, again under dbQueryNoData.
        assertEquals("dbQueryNoData", noRow.getCode());
        assertTrue(((Map) noRow.getData()).isEmpty());

        // Naming a column returns just its value, or null when no row matches.
        assertEquals("apple", server.call(() -> resource.getSingleDataByNativeSql(sql, "NAME", Map.of(1, "fruit"))));
        assertNull(server.call(() -> resource.getSingleDataByNativeSql(sql, "NAME", Map.of(1, "nut"))));
        assertEquals("apple", server.call(() -> facade.getSingleDataBySql(sql, "NAME", Map.of(1, "fruit"))));
        assertEquals("apple", server.call(() -> facade.getSingleDataWithNativeQuery(sql, Map.of(1, "fruit"))).get("NAME"));
        assertTrue(server.call(() -> facade.getSingleDataWithNativeQuery(sql, Map.of(1, "nut"))).isEmpty());
    }

    @Test
    void findsWithJpql() throws Exception {
        String jpql = "select i from Item i where i.price > :price order by i.id";
        // JPQL takes named parameters. The price is a BigDecimal to match the entity's price type,
        // which getPrice().doubleValue() elsewhere shows is numeric.
        List<Item> items = server.call(() -> facade.findWithJpqlQuery(jpql, Map.of("price", new BigDecimal("7")), Item.class));
        assertEquals(List.of("3", "5"), items.stream().map(Item::getId).toList());
        // Without an entity class, each row comes back as a map keyed by the select alias, here
        // name.
        List<Map<String, Object>> rows = server.call(() -> facade.findWithJpqlQuery("select i.name name from Item i where i.id = :id", Map.of("id", "2")));
        assertEquals("pear", rows.get(0).get("name"));
    }
}
