package net.torlevo.idev.ezui.criterialquery;

public class HdExportExcel {

    /**
     * Titles and names are single strings, not lists; how they are split is left to the reader of
     * this object.
     */
    private String columnTitles;
    /**
     * The capitalised field name is exposed through getColumnNames/setColumnNames, so bean
     * property binding uses columnNames.
     */
    private String ColumnNames;
    private String exportFileName;

    public String getColumnTitles() {
        return columnTitles;
    }

    public void setColumnTitles(String columnTitles) {
        this.columnTitles = columnTitles;
    }

    public String getColumnNames() {
        return ColumnNames;
    }

    public void setColumnNames(String ColumnNames) {
        this.ColumnNames = ColumnNames;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }
    
    
    
   
}
