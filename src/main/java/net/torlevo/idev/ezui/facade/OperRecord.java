/*
 * Mutable holder for one logged operation: entityName and primaryKey identify the row, while
 * entity and changes are filled only as the operation needs.
 */
package net.torlevo.idev.ezui.facade;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作日志中记录的内容：实体名、主键，删除时的实体，更新时各字段的变化
 */
public class OperRecord {

    private String entityName;
    private Object primaryKey;
    private Object entity;
    /**
     * Starts as an empty list so callers can add changes without a null check; setChanges replaces
     * the list and accepts null.
     */
    private List<ColumnChange> changes = new ArrayList<>();

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Object getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    public List<ColumnChange> getChanges() {
        return changes;
    }

    public void setChanges(List<ColumnChange> changes) {
        this.changes = changes;
    }
}
