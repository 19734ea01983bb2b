package net.torlevo.idev.ezui;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.ezui.example.ItemFacade;
import net.torlevo.idev.ezui.example.ItemResource;
import net.torlevo.idev.ezui.example.JavaEeServer;

import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the example's server and puts ITEM back to five known rows, AUTH_LOG to none; a test that
 * extends it does so before each test and gets an ItemResource (JTA mode, no log) and its facade.
 */
public abstract class TestData {

    protected JavaEeServer server;
    protected ItemResource resource;
    protected ItemFacade facade;

    @BeforeEach
    void resetItems() throws Exception {
        // start() returns the same server every time, so only the data is reset for each test.
        server = reset();
        resource = new ItemResource(JavaEeServer.EJB_URI, false, "u001", "tester");
        facade = resource.getFacade();
    }

    public static JavaEeServer reset() throws Exception {
        JavaEeServer server = JavaEeServer.start();
        server.call(() -> {
            EntityManager em = server.getEntityManager();
            // These native deletes bypass the persistence context; call() clears it afterwards so
            // no earlier Item stays managed.
            em.createNativeQuery("delete from AUTH_LOG").executeUpdate();
            em.createNativeQuery("delete from ITEM").executeUpdate();
            for (Item item : items()) {
                em.persist(item);
            }
            return null;
        });
        return server;
    }

    public static List<Item> items() {
        return List.of(new Item("1", "apple", "5.50", "fruit"), new Item("2", "pear", "7.00", "fruit,green"),
                new Item("3", "melon", "12.00", null), new Item("4", "kale", "3.00", "veg"),
                new Item("5", "lemon", "9.00", "fruit"));
    }

    public static <T> HdEzuiSaveDatagridData<T> changes(List<T> deleted, List<T> inserted, List<T> updated) {
        HdEzuiSaveDatagridData<T> esdg = new HdEzuiSaveDatagridData<>();
        esdg.setDeletedRows(deleted);
        esdg.setInsertedRows(inserted);
        esdg.setUpdatedRows(updated);
        return esdg;
    }

    /** The ids of the entity rows of a datagrid response, in order. */
    public static List<String> ids(Response response) {
        List<Object> rows = ((HdEzuiDatagridData) response.getEntity()).getRows();
        // Native-query rows come back as Maps keyed by the column name "ID", and entity queries as
        // Items.
        return rows.stream().map(row -> row instanceof Map ? String.valueOf(((Map) row).get("ID")) : ((Item) row).getId())
                .collect(Collectors.toList());
    }

    public static TreeSet<String> idSet(Response response) {
        // Sorted, so set comparisons ignore row order; duplicate ids collapse.
        return new TreeSet<>(ids(response));
    }
}
