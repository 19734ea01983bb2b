/*
 * Bean for one query condition held entirely as strings, so a test such as price > 5 arrives with
 * operation ">" and value "5".
 */
package net.torlevo.idev.ezui.criterialquery;

/**
 * 前端传进来的一个查询条件：列、操作符、值以及与前一条件的连接词（and/or）
 */
public class HdClause {

    private String column;
    private String operation;
    /**
     * Stays text even for numeric or date columns; this bean does no conversion.
     */
    private String value;
    /**
     * Links this condition to the one before it, as "and" or "or".
     */
    private String conjunction;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getConjunction() {
        return conjunction;
    }

    public void setConjunction(String conjunction) {
        this.conjunction = conjunction;
    }
}
