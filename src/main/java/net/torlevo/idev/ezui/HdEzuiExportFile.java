/*
 * Builds an .xls workbook in memory with Apache POI and returns it as a JAX-RS attachment.
 * exportExcelFile splits the comma-separated titles and names and asks isDataSets whether data is
 * a list of row lists. It then calls writeSheet once per set, or once for the whole list.
 * writeSheet puts the titles in row 0 and one record per row below, reading each named column from
 * a Map key or a bean property. An IOException is logged and becomes a 500 response.
 */
package net.torlevo.idev.ezui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import net.torlevo.idev.ezui.utils.ReflectUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 将数据导出为Excel（.xls）文件，以附件形式返回
 */
public class HdEzuiExportFile {

    /**
     * @param columnTitles 以【,】分割的列标题
     * @param columnNames 以【,】分割的列名，Map行按键取值，实体按属性取值
     * @param data 数据行；若每个元素都是数据行的列表（或HdEzuiDatagridData），则每个元素导出为一个Sheet
     * @param exportFileName 导出的文件名
     * @return 附件为.xls文件的Response
     */
    public static Response exportExcelFile(String columnTitles, String columnNames, List data, String exportFileName) {
        // Titles and names pair by position: title i heads column i, which is filled from name i.
        // With two titles and three names, the third column gets data but no header.
        String[] titles = columnTitles.split(",");
        String[] names = columnNames.split(",");
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            if (isDataSets(data)) {
                for (Object dataSet : data) {
                    // A datagrid object contributes only its rows; its total is not written
                    // anywhere.
                    writeSheet(workbook, titles, names, dataSet instanceof HdEzuiDatagridData ? ((HdEzuiDatagridData) dataSet).getRows() : (List) dataSet);
                }
            } else {
                writeSheet(workbook, titles, names, data);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            workbook.write(out);
            // URLEncoder turns spaces into '+', so they become %20 instead; "my items.xls" is sent
            // as "my%20items.xls".
            return Response.ok(out.toByteArray(), "application/vnd.ms-excel")
                    .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(exportFileName, "UTF-8").replace("+", "%20"))
                    .build();
        } catch (IOException ex) {
            Logger.getLogger(HdEzuiExportFile.class.getName()).log(Level.SEVERE, "[HdEzuiExportFile.exportExcelFile]导出Excel失败", ex);
            return Response.serverError().build();
        }
    }

    /**
     * True only for a non-empty list whose every element is a List or HdEzuiDatagridData; a null
     * or empty list, or one plain record among them, makes the whole list a single sheet.
     */
    private static boolean isDataSets(List data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        for (Object item : data) {
            if (!(item instanceof List) && !(item instanceof HdEzuiDatagridData)) {
                return false;
            }
        }
        return true;
    }

    private static void writeSheet(HSSFWorkbook workbook, String[] titles, String[] names, List rows) {
        // Sheets get POI's default names, one per call in call order.
        Sheet sheet = workbook.createSheet();
        Row titleRow = sheet.createRow(0);
        for (int i = 0; i < titles.length; i++) {
            titleRow.createCell(i).setCellValue(titles[i].trim());
        }
        // Dates are written as formatted text, so the cell holds a string rather than an Excel
        // date value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int rowIndex = 1;
        // A null row list still yields a sheet holding only the title row.
        for (Object record : (rows == null ? List.of() : rows)) {
            Row row = sheet.createRow(rowIndex++);
            for (int i = 0; i < names.length; i++) {
                String name = names[i].trim();
                // Map records are looked up with the trimmed name as key, so " id" and "id" read
                // the same entry; any other record goes through ReflectUtil.getProperty with that
                // name.
                Object value = record instanceof Map ? ((Map) record).get(name) : ReflectUtil.getProperty(record, name);
                // Every Number, BigDecimal included, is stored as a double, so a price of 5.50
                // becomes the numeric 5.5; a null value leaves the cell uncreated.
                if (value instanceof Number) {
                    row.createCell(i).setCellValue(((Number) value).doubleValue());
                } else if (value instanceof Date) {
                    row.createCell(i).setCellValue(dateFormat.format((Date) value));
                } else if (value != null) {
                    row.createCell(i).setCellValue(String.valueOf(value));
                }
            }
        }
    }
}
