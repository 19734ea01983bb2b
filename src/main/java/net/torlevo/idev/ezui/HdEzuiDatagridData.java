/*
 * Serializable page of grid data that JAXB can marshal as a root element; HdEzuiExportFile reads
 * only rows from an instance found inside its data list and ignores total.
 */
package net.torlevo.idev.ezui;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * EZUI DataGrid的数据源：{"total":总行数,"rows":[当前页的数据行]}
 */
@XmlRootElement
public class HdEzuiDatagridData {

    private long total;
    private List rows;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List getRows() {
        return rows;
    }

    public void setRows(List rows) {
        this.rows = rows;
    }
}
