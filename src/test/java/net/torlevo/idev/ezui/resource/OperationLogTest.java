/*
 * Turns the log flag on and off on ItemResource and checks the auth_log rows written by one save.
 * Each row must record the action, the user id, the URL id taken from the request path, the
 * client's address and browser, and a JSON record of the entity's values or changes.
 * TestData.reset gives fresh data, since the row counts below depend on an empty log. A second
 * resource with logging off must add no rows, while the first keeps logging.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.entity.AuthLog;
import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.ezui.example.ItemResource;
import net.torlevo.idev.ezui.example.JavaEeServer;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** With isLog, each create, edit and remove writes an auth_log row. */
public class OperationLogTest {

    @Test
    void logsEachOperationOnlyWhenAsked() throws Exception {
        JavaEeServer server = TestData.reset();
        // The URL id is taken from the path after the context path, so both are set. Address and
        // User-Agent fill the IP and BROWSER columns.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/rest/item/save");
        request.setContextPath("/app");
        request.setRemoteAddr("127.0.0.1");
        request.addHeader("User-Agent", "JUnit");

        // The second argument true turns logging on. u001 becomes the USER_ID of each log row.
        ItemResource resource = new ItemResource(JavaEeServer.EJB_URI, true, "u001", "tester");
        AuthLog authLog = resource.doLog(request, resource.getFacade());
        // /app/rest/item/save loses the /app context, and the remaining slashes become colons.
        assertEquals("rest:item:save", authLog.getUrlId());
        // One deleted item (kale), one inserted plum and one updated apple give three log rows.
        server.call(() -> resource.save(TestData.changes(List.of(TestData.items().get(3)),
                List.of(new Item("6", "plum", "4.00", null)), List.of(new Item("1", "APPLE", "5.50", "fruit")))));

        // OPER_RECORD is cast to a VARCHAR2 so it is read back as a String.
        List<Object[]> rows = server.call(() -> server.getEntityManager().createNativeQuery(
                "select ACTION, USER_ID, URL_ID, IP, BROWSER, INS_TIMESTAMP, CAST(OPER_RECORD AS VARCHAR2(4000)) from AUTH_LOG order by ACTION").getResultList());
        assertEquals(3, rows.size());
        // Ordered by ACTION text, the delete, insert and update rows come in this order.
        assertEquals(List.of("删除", "插入", "更新"), List.of(rows.get(0)[0], rows.get(1)[0], rows.get(2)[0]));
        for (Object[] row : rows) {
            assertEquals(List.of("u001", "rest:item:save", "127.0.0.1", "JUnit"), List.of(row[1], row[2], row[3], row[4]));
            assertNotNull(row[5]);
        }
        String deleted = (String) rows.get(0)[6];
        assertTrue(deleted.contains("\"entityName\" : \"Item\"") && deleted.contains("\"name\" : \"kale\""), deleted);
        String updated = (String) rows.get(2)[6];
        // An update record pairs the old and new value of each changed field, written as indented
        // JSON.
        assertTrue(updated != null && updated.contains("\"oldValue\" : \"apple\",\n    \"newValue\" : \"APPLE\""), updated);

        ItemResource quiet = new ItemResource(JavaEeServer.EJB_URI, false, "u001", "tester");
        // With the flag off doLog gives null, and a remove through this resource adds no log row.
        assertNull(quiet.doLog(request, quiet.getFacade()));
        server.call(() -> quiet.remove(server.getEntityManager().find(Item.class, "6")));
        assertEquals(3, ((Number) server.call(() -> server.getEntityManager().createNativeQuery("select count(1) from AUTH_LOG").getSingleResult())).intValue());
        // each resource keeps its own log flag
        assertNotNull(resource.doLog(request, resource.getFacade()));
    }
}
