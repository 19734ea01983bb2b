/*
 * Holds the same three change lists as the generic grid save holder, but as raw Lists, so the
 * elements need not be instances of one entity class. Each getter returns the stored reference,
 * which is null until its setter is called.
 */
package net.torlevo.idev.ezui;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 为了使得上传不仅能上传实体，也能上传表单上的
 */
@XmlRootElement
public class HdEzuiSaveDatagridDataWithMap {
    private List deletedRows;
    private List insertedRows;
    private List updatedRows;

    public List getDeletedRows() {
        return deletedRows;
    }

    public void setDeletedRows(List deletedRows) {
        this.deletedRows = deletedRows;
    }

    public List getInsertedRows() {
        return insertedRows;
    }

    public void setInsertedRows(List insertedRows) {
        this.insertedRows = insertedRows;
    }

    public List getUpdatedRows() {
        return updatedRows;
    }

    public void setUpdatedRows(List updatedRows) {
        this.updatedRows = updatedRows;
    }
    
}
