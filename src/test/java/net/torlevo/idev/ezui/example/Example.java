/*
 * Runnable walk-through: it starts JavaEeServer, saves three items through ItemResource, and runs
 * a page query. It then exports the same query to target/items.xls. Each step goes through
 * server.call, so each gets its own transaction, committed before the next step starts.
 */
package net.torlevo.idev.ezui.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.HdEzuiQueryParams;
import net.torlevo.idev.ezui.HdEzuiSaveDatagridData;
import net.torlevo.idev.ezui.utils.JsonUtil;

/**
 * The library's short example: saves three items, finds them as a datagrid page and exports the
 * result to an Excel file, all through ItemResource in the stand-in Java EE server.
 */
public class Example {

    /**
     * Left without its closing brace so EXPORT can be appended before "}" is added. Of the saved
     * items, only pear (7.00) and melon (12.00) contain an 'e' and cost at least 6.
     */
    static final String CONDITIONS = "{\"andClause\":[{\"column\":\"name\",\"operation\":\"like\",\"value\":\"%e%\"},"
            + "{\"column\":\"price\",\"operation\":\">=\",\"value\":\"6\"}],"
            + "\"orderByClause\":[{\"column\":\"name\",\"operation\":\"asc\"}],\"groups\":\"fruit\"";
    /**
     * Titles pair with names by position: 编号 heads id, 名称 heads name, 价格 heads price.
     */
    static final String EXPORT = ",\"hdExportExcel\":{\"columnTitles\":\"编号,名称,价格\",\"columnNames\":\"id,name,price\",\"exportFileName\":\"items.xls\"}";

    public static void main(String[] args) throws Exception {
        JavaEeServer server = JavaEeServer.start();
        // Logging is switched on, unlike in TestData, so this save also records operations for
        // u001.
        ItemResource resource = new ItemResource(JavaEeServer.EJB_URI, true, "u001", "admin");

        HdEzuiSaveDatagridData<Item> esdg = new HdEzuiSaveDatagridData<>();
        // Empty lists rather than null are passed for the parts with no rows.
        esdg.setDeletedRows(List.of());
        esdg.setUpdatedRows(List.of());
        esdg.setInsertedRows(Arrays.asList(new Item("1", "apple", "5.50", "fruit"),
                new Item("2", "pear", "7.00", "fruit,green"), new Item("3", "melon", "12.00", null)));
        Response saved = server.call(() -> resource.save(esdg, "admin"));
        System.out.println("saved: " + JsonUtil.object2json(saved.getEntity()));

        Response found = server.call(() -> resource.find(
                new HdEzuiQueryParams(1, 10, "e", "price", "desc", "name", null, null, CONDITIONS + "}", null)));
        System.out.println("found: " + JsonUtil.object2json(found.getEntity()));

        // Page and rows are null for the export call, while the page query passes 1 and 10.
        Response exported = server.call(() -> resource.exportExcel(
                new HdEzuiQueryParams(null, null, "e", "price", "desc", "name", null, null, CONDITIONS + EXPORT + "}", null)));
        Path file = Path.of("target", "items.xls");
        // The entity is the byte array that HdEzuiExportFile placed in the response.
        Files.write(file, (byte[]) exported.getEntity());
        System.out.println("exported: " + exported.getHeaderString("Content-Disposition") + " -> " + file + " (" + Files.size(file) + " bytes)");
    }
}
