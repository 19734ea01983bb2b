/*
 * Saves map rows through native SQL in the example server's transaction and checks the rows
 * written. The cases cover datagrid changes, single saves and deletes, plain SQL, updates keyed by
 * a chosen column, audit filling and a stored function. Results are read back either as native row
 * maps through rows or as Item entities through stored. The account written to audit columns is
 * the resource's "tester" unless a call passes its own.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.HdEzuiSaveDatagridData;
import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.hdmessagecode.HdMessageCode;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Native saves of map rows and a stored procedure, in the container's transaction. */
public class NativeSaveTest extends TestData {

    /**
     * Pairs arguments into a mutable HashMap as key, value, key, value. A HashMap is needed
     * because values may be null and audit filling adds keys later. An odd count of arguments
     * fails on the last index.
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private String code(Response response) {
        return ((HdMessageCode) response.getEntity()).getCode();
    }

    /**
     * The where text is inserted into the SQL as given. A null parameter map means the query has
     * no parameters.
     */
    private List<Map<String, Object>> rows(String where) throws Exception {
        return server.call(() -> facade.findWithNativeQuery("select * from ITEM where " + where + " order by ID", null));
    }

    /**
     * EntityManager.find gives null once the row is gone, which the delete checks rely on.
     */
    private Item stored(String id) throws Exception {
        return server.call(() -> server.getEntityManager().find(Item.class, id));
    }

    @Test
    void savesMapRowsByPrimaryKeyWithAuditFields() throws Exception {
        // The three lists are rows to delete, to insert and to update. Kale (4) is deleted, plum
        // is inserted with an empty ID, and apple gets a new name plus a UPD_ACCOUNT that is meant
        // to be overwritten.
        HdEzuiSaveDatagridData<Map<String, Object>> esdg = changes(List.of(row("ID", "4")),
                List.of(row("ID", "", "NAME", "plum", "PRICE", 4)), List.of(row("ID", "1", "NAME", "APPLE", "UPD_ACCOUNT", "x")));
        // Audit fields must be filled in before the save, since the save itself writes the maps as
        // they are.
        resource.setUpdateNamAndTim(esdg, new MockHttpServletRequest());
        assertEquals("dbPersistSuccess", code(server.call(() -> resource.saveDataWithNativeQuery("ITEM", esdg))));

        assertNull(stored("4"));
        Map<String, Object> plum = rows("NAME = 'plum'").get(0);
        // The empty ID was replaced by a generated non-empty key before the insert.
        assertTrue(((String) plum.get("ID")).length() > 0);
        assertEquals("tester", plum.get("INS_ACCOUNT"));
        assertNotNull(plum.get("INS_TIMESTAMP"));
        // An inserted row gets both the insert and the update audit pairs.
        assertEquals("tester", plum.get("UPD_ACCOUNT"));
        assertNotNull(plum.get("UPD_TIMESTAMP"));
        Item apple = stored("1");
        assertEquals("APPLE", apple.getName());
        assertEquals("tester", apple.getUpdAccount());
        assertNotNull(apple.getUpdTimestamp());
        // The updated row's UPD_ACCOUNT x became tester, and its insert fields stay null because
        // only the update pair is set.
        assertNull(apple.getInsAccount());
    }

    @Test
    void savesAndDeletesSingleRows() throws Exception {
        // ID 8 does not exist yet, so this save inserts and sets both insert and update accounts.
        assertEquals("dbPersistSuccess", code(server.call(() -> resource.saveNativeSingleData("ITEM", row("ID", "8", "NAME", "fig", "PRICE", "2.5"), null))));
        assertEquals("tester", stored("8").getUpdAccount());
        assertEquals("tester", stored("8").getInsAccount());
        // The second save of ID 8 updates by primary key. It touches only the columns in the map,
        // so PRICE keeps 2.5.
        assertEquals("dbPersistSuccess", code(server.call(() -> resource.saveNativeSingleData("ITEM", row("ID", "8", "NAME", "figs"), null))));
        assertEquals("figs", stored("8").getName());
        assertEquals(2.5, stored("8").getPrice().doubleValue());
        assertEquals("dbPersistSuccess", code(server.call(() -> resource.deleteNativeSingleData("ITEM", row("ID", "8"), null))));
        assertNull(stored("8"));

        // A delete whose map lacks the primary key fails with dbPersistError, the message names
        // ID, and kale is left in place.
        Response noKey = server.call(() -> resource.deleteNativeSingleData("ITEM", row("NAME", "kale"), null));
        assertEquals("dbPersistError", code(noKey));
        assertTrue(((HdMessageCode) noKey.getEntity()).getMsg().contains("ID"));
        assertNotNull(stored("4"));
    }

    @Test
    void executesSqlAndUpdatesByGivenColumns() throws Exception {
        // Positional parameters bind 1 to PEAR and 2 to the ID.
        assertEquals("dbPersistSuccess", code(server.call(() -> resource.executeNativeSql("update ITEM set NAME = ?1 where ID = ?2", Map.of(1, "PEAR", 2, "2")))));
        assertEquals("PEAR", stored("2").getName());
        // A failing statement is reported as dbPersistError instead of an exception.
        assertEquals("dbPersistError", code(server.call(() -> resource.executeNativeSql("update NO_TABLE set X = 1", null))));

        // NAME is the key column here, so PRICE is set on the row named kale and apple keeps 5.5.
        server.call(() -> facade.doUpdateViaMapList("ITEM", List.of(row("NAME", "kale", "PRICE", 1)), "NAME"));
        assertEquals(1, stored("4").getPrice().intValue());
        assertEquals(5.5, stored("1").getPrice().doubleValue());
    }

    @Test
    void fillsAuditFieldsOfMapsAndEntities() throws Exception {
        Map<String, Object> fresh = row("ID", "9");
        // ID 9 is not stored, so the map gets insert and update account and timestamp.
        assertTrue(server.call(() -> facade.updateAuditInfoSingleData("ITEM", fresh, "admin")));
        assertEquals(List.of("admin", "admin"), List.of(fresh.get("INS_ACCOUNT"), fresh.get("UPD_ACCOUNT")));
        assertNotNull(fresh.get("INS_TIMESTAMP"));
        // ID 1 exists, so only the update pair is filled. The explicit null UPD_ACCOUNT is
        // overwritten with admin.
        Map<String, Object> existing = row("ID", "1", "UPD_ACCOUNT", null);
        assertTrue(server.call(() -> facade.updateAuditInfoSingleData("ITEM", existing, "admin")));
        // The sorted key set shows that no insert keys were added to the existing row.
        assertEquals(List.of("ID", "UPD_ACCOUNT", "UPD_TIMESTAMP"), new ArrayList<>(new java.util.TreeSet<>(existing.keySet())));

        Item item = new Item("9", "nut", "1", null);
        // The flag true sets insert fields on the entity too. The returned 1 matches the one
        // entity passed.
        assertEquals(1, facade.updateAuditInfo(List.of(item), true, "admin"));
        assertEquals("admin", item.getInsAccount());
        assertNotNull(item.getUpdTimestamp());
    }

    @Test
    void callsAStoredFunction() throws Exception {
        // Registers a database function backed by Integer.parseInt, so the call below has
        // something to run. IF NOT EXISTS allows the test to run again.
        server.call(() -> server.getEntityManager().createNativeQuery(
                "CREATE ALIAS IF NOT EXISTS PARSE_NUMBER FOR 'java.lang.Integer.parseInt(java.lang.String)'").executeUpdate());
        // Each parameter entry is either an SQL type or a value. Types.INTEGER marks the return
        // parameter, the int array lists which indexes to read back, and the result map is keyed
        // by those indexes.
        Map<Integer, Object> result = server.call(() -> facade.doExecuteProcedure("{? = call PARSE_NUMBER(?)}", List.of(Types.INTEGER, "42"), new int[]{0}));
        assertEquals(42, result.get(0));
    }
}
