/*
 * Forms one node of a recursive predicate tree. Each node holds its own clause list, a conjunction
 * string and child predicates of the same type, so predicates can nest to any depth.
 */
package net.torlevo.idev.ezui.criterialquery;

import java.util.List;

/**
 * 这是前端传进来的json对应的Object，接收前端传进来的json 所用
 */
public class HdPredicate {
    List<HdClause> hdClauses;
    /**
     * Stored as free text; this class does not check its value.
     */
    private String conjunction;
    List<HdPredicate> hdPredicates;

    public List<HdClause> getHdClauses() {
        return hdClauses;
    }

    public void setHdClauses(List<HdClause> hdClauses) {
        this.hdClauses = hdClauses;
    }

    public String getConjunction() {
        return conjunction;
    }

    public void setConjunction(String conjunction) {
        this.conjunction = conjunction;
    }

    public List<HdPredicate> getHdPredicates() {
        return hdPredicates;
    }

    public void setHdPredicates(List<HdPredicate> hdPredicates) {
        this.hdPredicates = hdPredicates;
    }
    
    
}
