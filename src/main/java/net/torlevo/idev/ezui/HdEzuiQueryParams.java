/*
 * Gathers the paging, sorting, quick-search and column-selection values of a datagrid request into
 * one object. The full constructor stores the plain values as given and parses two JSON strings:
 * others into a HashMap and hdConditions into HdConditions, both through HdUtils.fromJson. A null
 * or empty JSON string leaves its field null. The setters take values that are already parsed, so
 * the fields never hold JSON text.
 */
package net.torlevo.idev.ezui;

import java.util.HashMap;

import net.torlevo.idev.ezui.criterialquery.HdConditions;
import net.torlevo.idev.ezui.utils.HdUtils;

/**
 * This class is created to simplify request parameter of ezui datagrid
 */
public class HdEzuiQueryParams {

    private Integer page;
    private Integer rows;
    private String q;
    private String queryColumns;
    private String sort;
    private String order;
    private String showColumns;
    private String hideColumns;
    private HdConditions hdConditions;
    /**
     * Raw map built from JSON; its key and value types come from the parser.
     */
    private HashMap others;

    public HdEzuiQueryParams() {
    }

    /**
     * Parameter order differs from the field order: sort and order come before queryColumns, so
     * positional callers must follow this list.
     */
    public HdEzuiQueryParams(
            Integer page,
            Integer rows,
            String q,
            String sort,
            String order,
            String queryColumns,
            String showColumns,
            String hideColumns,
            String hdConditions,
            String others) {
        this.page = page;
        this.rows = rows;
        this.q = q;
        this.queryColumns = queryColumns;
        this.sort = sort;
        this.order = order;
        this.showColumns = showColumns;
        this.hideColumns = hideColumns;
        // For example, others = {"a":1} gives a map with the key "a", while null or "" keeps
        // others null.
        if (others != null && !"".equals(others)) {
            this.others = HdUtils.fromJson(others, HashMap.class);
        }
        // Parsed only when non-empty; otherwise getHdConditions returns null.
        if (hdConditions != null && !"".equals(hdConditions)) {
           this.hdConditions = HdUtils.fromJson(hdConditions, HdConditions.class);
        }
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public String getQueryColumns() {
        return queryColumns;
    }

    public void setQueryColumns(String queryColumns) {
        this.queryColumns = queryColumns;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getShowColumns() {
        return showColumns;
    }

    public void setShowColumns(String showColumns) {
        this.showColumns = showColumns;
    }

    public String getHideColumns() {
        return hideColumns;
    }

    public void setHideColumns(String hideColumns) {
        this.hideColumns = hideColumns;
    }

    public HdConditions getHdConditions() {
        return hdConditions;
    }

    /**
     * Takes an already-parsed object; no JSON parsing happens here, unlike the constructor.
     */
    public void setHdConditions(HdConditions hdConditions) {
        this.hdConditions = hdConditions;
    }

    public HashMap getOthers() {
        return others;
    }

    public void setOthers(HashMap others) {
        this.others = others;
    }
}
