/*
 * Pairs a column name with the values it held before and after an update, typed Object so any
 * column type fits. No setter checks for null.
 */
package net.torlevo.idev.ezui.facade;

/**
 * 一个字段在更新前后的值
 */
public class ColumnChange {

    private String columnName;
    private Object oldValue;
    private Object newValue;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }
}
