/*
 * Maps each row of a native column-metadata query onto these fields by the result's column names,
 * COLUMN_ID through PRIM. EclipseLink's @ReadOnly keeps edits to an instance from being written
 * back. CacheType.NONE keeps instances from being held between queries, so every query builds
 * fresh objects even after a caller has changed earlier ones. COLUMN_ID serves as the JPA
 * identity.
 */
package net.torlevo.idev.ezui.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.CacheType;
import org.eclipse.persistence.annotations.ReadOnly;

/**
 * 表结构中一列的信息，是findByTbName/findByDb原生SQL的结果类型。
 * 只读且不缓存：代码生成器会改写其中的列名和注释，这些改动不写回也不影响下一次查询。
 */
@Entity
@ReadOnly
@Cache(type = CacheType.NONE)
public class HdColumnInfo {

    /**
     * Rows in one result are told apart by this value alone.
     */
    @Id
    @Column(name = "COLUMN_ID")
    private Integer columnId;
    @Column(name = "COLUMN_NAME")
    private String columnName;
    @Column(name = "COMMENTS")
    private String comments;
    @Column(name = "DATA_TYPE")
    private String dataType;
    /**
     * Wrapper types let each size column be null when the query returns no value for it.
     */
    @Column(name = "DATA_LENGTH")
    private Integer dataLength;
    @Column(name = "DATA_PRECISION")
    private Integer dataPrecision;
    @Column(name = "DATA_SCALE")
    private Integer dataScale;
    /**
     * NULLABLE and PRIM arrive as numbers, not booleans, and are kept exactly as the query returns
     * them.
     */
    @Column(name = "NULLABLE")
    private Integer nullable;
    @Column(name = "PRIM")
    private Integer prim;

    public Integer getColumnId() {
        return columnId;
    }

    public void setColumnId(Integer columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getDataLength() {
        return dataLength;
    }

    public void setDataLength(Integer dataLength) {
        this.dataLength = dataLength;
    }

    public Integer getDataPrecision() {
        return dataPrecision;
    }

    public void setDataPrecision(Integer dataPrecision) {
        this.dataPrecision = dataPrecision;
    }

    public Integer getDataScale() {
        return dataScale;
    }

    public void setDataScale(Integer dataScale) {
        this.dataScale = dataScale;
    }

    public Integer getNullable() {
        return nullable;
    }

    public void setNullable(Integer nullable) {
        this.nullable = nullable;
    }

    public Integer getPrim() {
        return prim;
    }

    public void setPrim(Integer prim) {
        this.prim = prim;
    }
}
