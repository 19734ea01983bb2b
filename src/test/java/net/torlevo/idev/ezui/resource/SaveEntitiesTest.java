/*
 * Saves datagrid changes of Item entities and checks audit fields and the error replies. The work
 * runs both in the example server's container transaction and through a resource-local facade.
 * localFacade gives every call its own EntityManager. stored reads rows back through the server's
 * EntityManager. A save, edit or remove that fails must answer dbPersistError and leave the stored
 * data unchanged.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import javax.persistence.EntityManager;
import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.ezui.example.ItemFacade;
import net.torlevo.idev.ezui.example.ItemResource;
import net.torlevo.idev.ezui.example.JavaEeServer;
import net.torlevo.idev.hdmessagecode.HdMessageCode;

import org.junit.jupiter.api.Test;

/** Saving datagrid changes of entities, in the container's transaction and resource-local. */
public class SaveEntitiesTest extends TestData {

    /** A facade as a resource-local application has it: a new EntityManager on every call. */
    private ItemFacade localFacade() {
        // The null module name and the overridden getEntityManager make the facade run without the
        // container, each call opening its own EntityManager.
        return new ItemFacade(null) {
            @Override
            protected EntityManager getEntityManager() {
                return server.getEntityManagerFactory().createEntityManager();
            }
        };
    }

    private Item stored(String id) throws Exception {
        return server.call(() -> server.getEntityManager().find(Item.class, id));
    }

    @Test
    void savesDeletesInsertsAndUpdatesWithTheAccount() throws Exception {
        ItemResource resource = new ItemResource(JavaEeServer.EJB_URI, false, "u001", "tester");
        // The changes delete kale (4), insert plum (6) and rename apple. The account admin is
        // passed explicitly.
        Response response = server.call(() -> resource.save(changes(List.of(TestData.items().get(3)),
                List.of(new Item("6", "plum", "4.00", "fruit")), List.of(new Item("1", "APPLE", "6.00", "fruit"))), "admin"));

        assertEquals("dbPersistSuccess", ((HdMessageCode) response.getEntity()).getCode());
        assertNull(stored("4"));
        Item inserted = stored("6");
        assertEquals("admin", inserted.getInsAccount());
        assertNotNull(inserted.getInsTimestamp());
        assertEquals("admin", inserted.getUpdAccount());
        assertNotNull(inserted.getUpdTimestamp());
        Item updated = stored("1");
        assertEquals("APPLE", updated.getName());
        assertEquals("admin", updated.getUpdAccount());
        assertNotNull(updated.getUpdTimestamp());
        // An update sets only the update audit pair, so the insert account stays null.
        assertNull(updated.getInsAccount());

        // Saved without an account, the insert gets no insert account.
        server.call(() -> resource.save(changes(List.of(), List.of(new Item("7", "fig", "2.00", null)), List.of())));
        assertNull(stored("7").getInsAccount());
        server.call(() -> resource.edit(new Item("7", "figs", "2.00", null)));
        assertEquals("figs", stored("7").getName());
        Item fig = stored("7");
        server.call(() -> resource.remove(fig));
        assertNull(stored("7"));
    }

    @Test
    void resourceLocalFacadeCommitsOnItsOwn() throws Exception {
        // This resource wraps the resource-local facade, so its calls run outside server.call.
        ItemResource resource = new ItemResource(localFacade(), false, "u001", "tester");
        ItemFacade facade = resource.getFacade();
        Response response = resource.save(changes(List.of(TestData.items().get(0)), List.of(new Item("6", "plum", "4.00", null)),
                List.of(new Item("2", "PEAR", "7.00", null))), "admin");

        assertEquals("dbPersistSuccess", ((HdMessageCode) response.getEntity()).getCode());
        // Five items, minus apple, plus plum, gives 5 again.
        assertEquals(5, facade.count());
        assertNull(facade.find("1"));
        assertEquals("admin", facade.find("6").getInsAccount());
        assertEquals("PEAR", facade.find("2").getName());
        assertEquals(5, facade.findAll().size());
        // The range {1, 2} yields two items.
        assertEquals(2, facade.findRange(new int[]{1, 2}).size());

        resource.edit(new Item("6", "plums", "4.00", null));
        assertEquals("plums", facade.find("6").getName());
        resource.remove(facade.find("6"));
        assertEquals(4, facade.count());
    }

    @Test
    void aRowThatFailsGivesAnErrorMessage() throws Exception {
        ItemResource resource = new ItemResource(localFacade(), false, "u001", "tester");
        // ID 3 already exists, so the insert fails, and melon is unchanged afterwards.
        Response response = resource.save(changes(List.of(), List.of(new Item("3", "melon again", "1.00", null)), List.of()), "admin");
        HdMessageCode msg = (HdMessageCode) response.getEntity();
        assertEquals("dbPersistError", msg.getCode());
        assertEquals("melon", resource.getFacade().find("3").getName());

        // edit and remove report a failure as save does
        assertEquals("dbPersistError", ((HdMessageCode) resource.edit(new Item("3", "m".repeat(300), "1.00", null)).getEntity()).getCode());
        // A 300-character name is more than the NAME column takes, so the edit fails. The remove
        // below fails because an ITEM_NOTE row refers to item 3.
        EntityManager em = server.getEntityManager();
        server.call(() -> em.createNativeQuery("create table ITEM_NOTE (ITEM_ID varchar2(255) references ITEM(ID))").executeUpdate());
        try {
            server.call(() -> em.createNativeQuery("insert into ITEM_NOTE values ('3')").executeUpdate());
            // The remove is attempted while the referring row exists.
            assertEquals("dbPersistError", ((HdMessageCode) resource.remove(resource.getFacade().find("3")).getEntity()).getCode());
        } finally {
            // The table is dropped in finally so other tests do not find it still referring to
            // item 3.
            server.call(() -> em.createNativeQuery("drop table ITEM_NOTE").executeUpdate());
        }
    }
}
