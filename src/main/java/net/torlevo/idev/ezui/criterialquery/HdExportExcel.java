/*
 * Holds the settings for exporting query results to an Excel file: the column titles and the
 * column names, each kept as one string, plus the export file name. All three start null and are
 * only stored and returned.
 */
package net.torlevo.idev.ezui.criterialquery;

public class HdExportExcel {

    private String columnTitles;
    private String columnNames;
    private String exportFileName;

    public String getColumnTitles() {
        return columnTitles;
    }

    public void setColumnTitles(String columnTitles) {
        this.columnTitles = columnTitles;
    }

    public String getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String columnNames) {
        this.columnNames = columnNames;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }
    
    
    
   
}
