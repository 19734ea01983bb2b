/*
 * Reads table and query column metadata and derives SQL texts from a select statement. It also
 * checks the chart titles. findByTbName and findAllList return HdColumnInfo rows, which byName
 * indexes by column name. findDb maps each table of a select to its columns and their aliases, and
 * the insert, update and delete texts are built from that map.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.entity.HdColumnInfo;
import net.torlevo.idev.highcharts.HdHighchartsData;

import org.junit.jupiter.api.Test;

/** The table structure and SQL texts for the generator, and the chart titles. */
public class TableStructureTest extends TestData {

    /**
     * One table with an alias, one plain column and one aliased column (NAME as N). Most cases
     * below build on it.
     */
    static final String SQL = "SELECT A.ID,A.NAME N FROM ITEM A WHERE 1=1";

    /**
     * Keys by column name. Two columns with the same name would make toMap throw.
     */
    private static Map<String, HdColumnInfo> byName(List<HdColumnInfo> columns) {
        return columns.stream().collect(Collectors.toMap(HdColumnInfo::getColumnName, c -> c));
    }

    @Test
    void findsTheColumnsOfATable() throws Exception {
        Map<String, HdColumnInfo> all = byName(server.call(() -> resource.getFacade().findByTbName("ITEM", null)));
        assertEquals(Set.of("ID", "NAME", "PRICE", "GROUPS", "INS_ACCOUNT", "INS_TIMESTAMP", "UPD_ACCOUNT", "UPD_TIMESTAMP"), all.keySet());
        HdColumnInfo id = all.get("ID");
        // prim and nullable are 1/0 flags, so ID is the key and not nullable.
        assertEquals(List.of(1, 0), List.of(id.getPrim(), id.getNullable()));
        HdColumnInfo price = all.get("PRICE");
        // PRICE is no key and is nullable, with a precision of 10 and a scale of 2.
        assertEquals(List.of(0, 1, 10, 2), List.of(price.getPrim(), price.getNullable(), price.getDataPrecision(), price.getDataScale()));
        assertEquals("CHARACTER VARYING", all.get("NAME").getDataType());
        // A column list restricts the result to those columns.
        assertEquals(Set.of("ID", "PRICE"), byName(server.call(() -> resource.getFacade().findByTbName("ITEM", List.of("ID", "PRICE")))).keySet());

        // Columns of a select are named by their alias, N for NAME. ID still reports as primary
        // key.
        Map<String, HdColumnInfo> selected = byName(server.call(() -> resource.findAllList(SQL)));
        assertEquals(Set.of("ID", "N"), selected.keySet());
        assertEquals(1, selected.get("ID").getPrim());
        // each table of a join gives its own columns, though their COLUMN_IDs repeat
        String join = "SELECT A.ID,A.NAME N,B.ID LOG_ID,B.USER_ID FROM ITEM A JOIN AUTH_LOG B ON A.ID=B.ID";
        assertEquals(Set.of("ID", "N", "LOG_ID", "USER_ID"), byName(server.call(() -> resource.findAllList(join))).keySet());
    }

    @Test
    void writesSqlTextsForTheSelectedColumns() {
        // A HashMap is used because a column without alias maps to null, which Map.of rejects.
        Map<String, String> itemColumns = new HashMap<>();
        itemColumns.put("ID", null);
        itemColumns.put("NAME", "N");
        assertEquals(Map.of("ITEM", itemColumns), resource.findDb(SQL));
        assertEquals(resource.findDb(SQL), resource.getFacade().findDb(SQL));
        // The texts are Java string pieces that read values from linkMap by alias, so NAME is
        // filled from N.
        assertEquals(List.of("insert into  ITEM(ID,NAME) values('\"+linkMap.get(\"ID\")+\"','\"+linkMap.get(\"N\")+\"')"), resource.insertSqlOperate(SQL));
        // ID is kept out of the set list and used in the where clause.
        assertEquals(List.of("update ITEM set NAME='\"+linkMap.get(\"N\")+\"' where id='\"+linkMap.get(\"ID\")+\"'"), resource.updateSqlOperate(SQL));
        assertEquals(List.of("delete from ITEM where id='\"+linkMap.get(\"ID\")+\"'"), resource.deleteSqlOperate(SQL));

        String join = "SELECT A.ID,B.ACTION ACT FROM ITEM A JOIN AUTH_LOG B ON A.ID=B.ID";
        itemColumns.remove("NAME");
        assertEquals(Map.of("ITEM", itemColumns, "AUTH_LOG", Map.of("ACTION", "ACT")), resource.findDb(join));
        // The order of the two deletes is not fixed, so they are compared as a set.
        assertEquals(Set.of("delete from ITEM where id='\"+linkMap.get(\"ID\")+\"'", "delete from AUTH_LOG where id='\"+linkMap.get(\"ID\")+\"'"),
                Set.copyOf(resource.deleteSqlOperate(join)));

        // spaces after commas, AS, lines and tabs, names holding FROM or ON, tables without alias, join or commas with or without where
        Map<String, String> person = new HashMap<>(Map.of("NAME", "PERSON_NAME"));
        person.put("ID", null);
        // The aliases are dropped from the table names. "as" is handled, and VALID_FROM is kept
        // whole as a column name.
        assertEquals(Map.of("PERSON", person, "CONFIG", Collections.singletonMap("VALID_FROM", null)),
                resource.findDb("select P.ID, P.NAME as PERSON_NAME, C.VALID_FROM\n\tfrom PERSON P, CONFIG C where P.ID = C.ID"));
        Map<String, Map> itemAndLog = Map.of("ITEM", itemColumns, "AUTH_LOG", Collections.singletonMap("ACTION", null));
        assertEquals(itemAndLog, resource.findDb("select ITEM.ID, B.ACTION from ITEM join AUTH_LOG B on ITEM.ID = B.ID where B.ACTION is not null"));
        // Comma-separated tables without a where clause give the same map as the join.
        assertEquals(itemAndLog, resource.findDb("select ITEM.ID, B.ACTION from ITEM, AUTH_LOG B"));
    }

    @Test
    void chartTitlesFallBackToTheirNames() {
        // Given titles are used as they are.
        HdHighchartsData given = resource.getHighchartsData("销量", "月", "件");
        assertEquals(List.of("销量", "月", "件"), List.of(given.getTitle(), given.getxAxisTitle(), given.getyAxisTitle()));
        // An empty or null title falls back to its parameter name.
        HdHighchartsData empty = resource.getHighchartsData("", null, "");
        assertEquals(List.of("title", "xAxisTitle", "yAxisTitle"), List.of(empty.getTitle(), empty.getxAxisTitle(), empty.getyAxisTitle()));
    }
}
