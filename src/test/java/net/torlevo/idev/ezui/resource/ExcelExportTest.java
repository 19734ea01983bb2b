/*
 * Exports query results and given data to .xls and reads each workbook back with POI to compare
 * cell texts. Columns, titles and file name come from the EXPORT JSON. One test builds the rows
 * from a query, and the other exports data handed in directly, one sheet per data set. sheets
 * checks the download header and turns each sheet into lists of formatted cell text.
 */
package net.torlevo.idev.ezui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.HdEzuiDatagridData;
import net.torlevo.idev.ezui.HdEzuiQueryParams;
import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.criterialquery.HdExportExcel;
import net.torlevo.idev.ezui.utils.HdUtils;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

/** The Excel exports, read back with POI. */
public class ExcelExportTest extends TestData {

    /**
     * Titles, column names and file name of the export. The space in the file name lets the header
     * check below see its encoding.
     */
    static final String EXPORT = "{\"columnTitles\":\"编号,名称\",\"columnNames\":\"id,name\",\"exportFileName\":\"sales 2026.xls\"}";
    /**
     * Left without its closing brace on purpose. One call closes it with "}", and another appends
     * the hdExportExcel member first.
     */
    static final String CONDITIONS = "{\"andClause\":[{\"column\":\"price\",\"operation\":\">\",\"value\":\"7\"}]";

    /** Each sheet of the response's workbook as rows of cell texts. */
    static List<List<List<String>>> sheets(Response response) throws Exception {
        // The file name is URL-encoded in the attachment header, the space becoming %20.
        assertEquals("attachment; filename=sales%202026.xls", response.getHeaderString("Content-Disposition"));
        List<List<List<String>>> sheets = new ArrayList<>();
        // The entity is the workbook as a byte array, read back as HSSF, the .xls format.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream((byte[]) response.getEntity()))) {
            for (Sheet sheet : workbook) {
                List<List<String>> rows = new ArrayList<>();
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    // DataFormatter gives each cell's displayed text, so numeric and text cells
                    // compare alike as strings.
                    row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
                    rows.add(cells);
                }
                sheets.add(rows);
            }
        }
        return sheets;
    }

    /**
     * One header row of the two titles, then lemon (5) before melon (3), as price ascending puts
     * lemon first.
     */
    static final List<List<String>> EXPECTED = List.of(List.of("编号", "名称"), List.of("5", "lemon"), List.of("3", "melon"));

    @Test
    void exportsTheQueryResult() throws Exception {
        // Here the export settings travel inside the conditions JSON under hdExportExcel rather
        // than as a separate argument.
        Response entities = server.call(() -> resource.exportExcel(new HdEzuiQueryParams(null, null, null, "price", "asc", null, null, null,
                CONDITIONS + ",\"hdExportExcel\":" + EXPORT + "}", null)));
        assertEquals(List.of(EXPECTED), sheets(entities));

        // Given showColumns, the query rows are maps, yet the sheet is the same.
        Response maps = server.call(() -> resource.exportExcel("price", "asc", null, null, "id,name", CONDITIONS + "}", EXPORT));
        assertEquals(List.of(EXPECTED), sheets(maps));
        // Group "veg" keeps only melon, the row without groups, so the sheet has the header and
        // melon.
        Response grouped = server.call(() -> resource.exportExcel("price", "asc", null, null, null, CONDITIONS + "}", EXPORT, "veg"));
        assertEquals(List.of(List.of(EXPECTED.get(0), EXPECTED.get(2))), sheets(grouped));
    }

    @Test
    void exportsGivenDataOneSheetPerDataSet() throws Exception {
        HdEzuiDatagridData data = new HdEzuiDatagridData();
        data.setRows(List.of(Map.of("id", "5", "name", "lemon"), Map.of("id", "3", "name", "melon")));
        // The export settings may be given as a JSON string or as a parsed HdExportExcel, with the
        // same result.
        assertEquals(List.of(EXPECTED), sheets(resource.exportExcelEx(EXPORT, data)));
        assertEquals(List.of(EXPECTED), sheets(resource.exportExcelEx(HdUtils.fromJson(EXPORT, HdExportExcel.class), data)));

        HdEzuiDatagridData entities = new HdEzuiDatagridData();
        entities.setRows(List.of(TestData.items().get(0)));
        // The list mixes an HdEzuiDatagridData with a plain list of entities. Each becomes its own
        // sheet with the same header, and the second holds apple (1).
        List<List<List<String>>> sheets = sheets(resource.exportExcelExMutil(EXPORT, List.of(data, entities.getRows())));
        assertEquals(List.of(EXPECTED, List.of(EXPECTED.get(0), List.of("1", "apple"))), sheets);
    }
}
