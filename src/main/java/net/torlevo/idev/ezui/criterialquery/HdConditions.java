/*
 * Bundles the conditions sent in for a criteria query: predicate trees, lists of AND, OR, ORDER BY
 * and GROUP BY clauses, a distinct flag, a groups string and optional Excel export settings. The
 * class only stores these values; whatever reads the accessors decides how they become a query.
 * Every reference field starts null and distinct starts false.
 */
package net.torlevo.idev.ezui.criterialquery;

import java.util.List;

public class HdConditions {

    /**
     * These fields have package access, so other classes in this package can read or change them
     * directly as well as through the getters and setters.
     */
    HdExportExcel hdExportExcel;
    List<HdPredicate> hdPredicates;
    List<HdClause> andClause;
    List<HdClause> orClause;
    List<HdClause> orderByClause;
    List<HdClause> groupByClause;
    boolean distinct;
    /**
     * groups is the only private field, and it is a single string rather than a clause list.
     */
    private String groups;

    public List<HdPredicate> getHdPredicates() {
        return hdPredicates;
    }

    public void setHdPredicates(List<HdPredicate> hdPredicates) {
        this.hdPredicates = hdPredicates;
    }

    public List<HdClause> getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(List<HdClause> orderByClause) {
        this.orderByClause = orderByClause;
    }

    public List<HdClause> getGroupByClause() {
        return groupByClause;
    }

    public void setGroupByClause(List<HdClause> groupByClause) {
        this.groupByClause = groupByClause;
    }


    public List<HdClause> getAndClause() {
        return andClause;
    }

    public void setAndClause(List<HdClause> andClause) {
        this.andClause = andClause;
    }

    public List<HdClause> getOrClause() {
        return orClause;
    }

    public void setOrClause(List<HdClause> orClause) {
        this.orClause = orClause;
    }



    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public HdExportExcel getHdExportExcel() {
        return hdExportExcel;
    }

    public void setHdExportExcel(HdExportExcel hdExportExcel) {
        this.hdExportExcel = hdExportExcel;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    

    
}
