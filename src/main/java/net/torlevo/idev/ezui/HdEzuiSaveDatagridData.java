/*
 * Carries one grid save request as three separate lists of row objects of type T, one per kind of
 * change. @XmlRootElement lets JAXB bind the whole object as a root element. Each list stays null
 * until its setter is called.
 */
package net.torlevo.idev.ezui;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 用于存放EZUI DataGrid和DataList的表单三种操作的数据
 */
@XmlRootElement
public class HdEzuiSaveDatagridData<T> {
    private List<T> deletedRows;
    private List<T> insertedRows;
    private List<T> updatedRows;

    public List<T> getDeletedRows() {
        return deletedRows;
    }

    public void setDeletedRows(List<T> deletedRows) {
        this.deletedRows = deletedRows;
    }

    public List<T> getInsertedRows() {
        return insertedRows;
    }

    public void setInsertedRows(List<T> insertedRows) {
        this.insertedRows = insertedRows;
    }

    public List<T> getUpdatedRows() {
        return updatedRows;
    }

    public void setUpdatedRows(List<T> updatedRows) {
        this.updatedRows = updatedRows;
    }
    
}
