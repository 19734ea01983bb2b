package net.torlevo.idev.ezui;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.ezui.example.JavaEeServer;

/**
 * Starts the example's server and puts ITEM back to five known rows, AUTH_LOG to none.
 */
public class TestData {

    public static JavaEeServer reset() throws Exception {
        JavaEeServer server = JavaEeServer.start();
        server.call(() -> {
            EntityManager em = server.getEntityManager();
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

    /** The ids of the entity rows of a datagrid response, in order. */
    public static List<String> ids(Response response) {
        List<Object> rows = ((HdEzuiDatagridData) response.getEntity()).getRows();
        return rows.stream().map(row -> row instanceof Map ? String.valueOf(((Map) row).get("ID")) : ((Item) row).getId())
                .collect(Collectors.toList());
    }

    public static TreeSet<String> idSet(Response response) {
        return new TreeSet<>(ids(response));
    }
}
