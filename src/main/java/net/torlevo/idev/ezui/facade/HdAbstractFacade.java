/*
 * Generic JPA facade for an entity type T that combines entity CRUD with audit logging, a
 * criteria-query builder for datagrid requests, and map-based native SQL reads and writes against
 * any table. Subclasses supply the EntityManager; when resourceLocal is set, the entity methods
 * begin and commit their own transaction and close that manager afterwards. Datagrid requests take
 * two routes: ezuiFind turns keyword search, HdConditions and group filters into a CriteriaQuery,
 * while the native-query overloads wrap caller SQL in a subquery and append WHERE text from
 * getWhere and hdClause, checked against fixed patterns. The map-based save methods get columns
 * and keys from TableColumnFinder and bind positional parameters between shared
 * begin/commit/rollback helpers.
 */
package net.torlevo.idev.ezui.facade;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import net.torlevo.idev.ezui.Config;
import net.torlevo.idev.ezui.HdEzuiDatagridData;
import net.torlevo.idev.ezui.HdEzuiQueryParams;
import net.torlevo.idev.ezui.criterialquery.HdClause;
import net.torlevo.idev.ezui.criterialquery.HdConditions;
import net.torlevo.idev.ezui.criterialquery.HdPredicate;
import net.torlevo.idev.ezui.entity.AuthLog;
import net.torlevo.idev.ezui.entity.HdColumnInfo;
import net.torlevo.idev.ezui.utils.HdUtils;
import net.torlevo.idev.ezui.utils.JpaUtil;
import net.torlevo.idev.ezui.utils.JsonUtil;
import net.torlevo.idev.ezui.utils.QueryStringUtil;
import net.torlevo.idev.ezui.utils.ReflectUtil;
import net.torlevo.idev.ezui.utils.SplitSql;
import net.torlevo.idev.ezui.utils.TableColumnFinder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.config.QueryHints;
import org.eclipse.persistence.config.ResultType;
import org.eclipse.persistence.internal.sessions.ObjectReferenceChangeRecord;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.changesets.ChangeRecord;
import org.eclipse.persistence.sessions.changesets.DirectToFieldChangeRecord;
import org.eclipse.persistence.sessions.changesets.ObjectChangeSet;
import org.eclipse.persistence.sessions.changesets.UnitOfWorkChangeSet;

public abstract class HdAbstractFacade<T> {

    /**
     * Action labels passed to doLog; its switch keys on these exact constants, and the chosen
     * label is stored as the log row's action value.
     */
    public static final String LOG_INSERT = "插入";
    public static final String LOG_DELETE = "删除";
    public static final String LOG_UPDATE = "更新";
    /**
     * Template log row reused by every doLog call: id, action, timestamp and operRecord are
     * overwritten each time, while the user, url, ip and browser values set by the caller are
     * carried into each insert. While it is null, doLog writes nothing.
     */
    private AuthLog authLog;
    /**
     * Root class for every criteria query and the type passed to find; fixed at construction.
     */
    private final Class<T> entityClass;

    private boolean resourceLocal;//true-非JTA方式，需要处理事务；false-JTA方式，不需要处理事务。

    public AuthLog getAuthLog() {
        return authLog;
    }

    public void setAuthLog(AuthLog authLog) {
        this.authLog = authLog;
    }

    public boolean isResourceLocal() {
        return resourceLocal;
    }

    public void setResourceLocal(boolean resourceLocal) {
        this.resourceLocal = resourceLocal;
    }

    public HdAbstractFacade(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * With resourceLocal set, the CRUD and query methods close the manager they obtained when they
     * finish, and some operations call this more than once, so the subclass must return a usable
     * manager on each call.
     */
    protected abstract EntityManager getEntityManager();

    /**
     * Fills authLog for one action and writes it with a native insert through logExecuteSql.
     * Deletes store the whole entity in the JSON record, updates store only column-level changes
     * from the EclipseLink unit of work, and inserts store just the entity name and key. A failing
     * insert is swallowed by logExecuteSql and never reaches the caller.
     */
    private void doLog(String action, T entity) {
        if (authLog != null) {
            authLog.setId(HdUtils.generateUUID());
            authLog.setAction(action);
            authLog.setInsTimestamp(new Date());
            authLog.setOperRecord(null);
            if (entity != null) {
                OperRecord operRecord = new OperRecord();
                operRecord.setEntityName(entity.getClass().getSimpleName());
                // Identifier read from persistence-unit metadata; for an insert, which is logged
                // before persist, this is whatever id the entity already carries.
                operRecord.setPrimaryKey(getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity));
                switch (action) {
                    case LOG_DELETE:
                        operRecord.setEntity(entity);
                        authLog.setOperRecord(HdUtils.toJson(operRecord));
                        break;
                    case LOG_UPDATE:
                        // Reads the pending change sets of the current unit of work, which is why
                        // edit calls this after merge. Every change set is scanned, not only this
                        // entity's; changes from all of them are appended to the same operRecord,
                        // and its JSON is rewritten after each set, so the stored text holds them
                        // all.
                        UnitOfWorkChangeSet uowcs = getEntityManager().unwrap(UnitOfWork.class).getCurrentChanges();
                        Map changesets = uowcs.getAllChangeSets();
                        for (Object entry : changesets.keySet()) {
                            ObjectChangeSet objectChangeSet = (ObjectChangeSet) changesets.get(entry);
                            if (objectChangeSet != null) {
                                List<ChangeRecord> changes = objectChangeSet.getChanges();
                                for (ChangeRecord change : changes) {
                                    if (change instanceof ObjectReferenceChangeRecord) {
                                        // 对象引用的变化不记录
                                    } else if (change instanceof DirectToFieldChangeRecord) {
                                        DirectToFieldChangeRecord record = (DirectToFieldChangeRecord) change;
                                        // An attribute going from null to the empty string is not
                                        // treated as a change and is left out of the record.
                                        if (record.getOldValue() == null && "".equals(record.getNewValue())) {
                                            continue;
                                        }
                                        ColumnChange cc = new ColumnChange();
                                        cc.setColumnName(record.getAttribute());
                                        cc.setOldValue(record.getOldValue());
                                        cc.setNewValue(record.getNewValue());
                                        operRecord.getChanges().add(cc);
                                    }
                                }
                                authLog.setOperRecord(HdUtils.toJson(operRecord));
                            }
                        }
                        break;
                    case LOG_INSERT:
                        break;
                }
            }
            // Values are positional, so they follow the auth_log column order: id, user, url,
            // operRecord, ip, browser, time, action. The time comes from the database's sysdate
            // rather than insTimestamp, and every other value is quoted through escapeSql.
            String insertSqlStr = "insert into auth_log values(" + escapeSql(authLog.getId()) + "," + escapeSql(authLog.getUserId()) + "," + escapeSql(authLog.getUrlId())
                    + "," + escapeSql(authLog.getOperRecord())
                    + "," + escapeSql(authLog.getIp())
                    + "," + escapeSql(authLog.getBrowser())
                    + ",sysdate"
                    + "," + escapeSql(authLog.getAction())
                    + ")";
            // Return value ignored; a failed log insert is only printed and does not stop the
            // calling CRUD operation.
            logExecuteSql(insertSqlStr);
        }
    }

    // 写成SQL字符串字面量（单引号转义），null写为NULL
    private static String escapeSql(Object value) {
        // Example: O'Brien becomes 'O''Brien' and 42 becomes '42'; null gives the bare keyword
        // without quotes.
        return value == null ? "null" : "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // 拼入原生SQL的列名、排序方向、比较运算符和值只接受标识符、asc/desc、已知运算符和SQL字面量（数字、字符串，in为括号内的字面量列表）
    private static final Pattern SQL_NAME = Pattern.compile("[\\w$#]+(\\.[\\w$#]+)?");
    /**
     * Sort direction must be exactly asc or desc, in any letter case.
     */
    private static final Pattern SQL_ORDER = Pattern.compile("(?i)asc|desc");
    /**
     * matches() tests the whole trimmed text, so ">=" passes by backtracking past the ">"
     * alternative while "> =" fails; "not in" allows any whitespace between its two words.
     */
    private static final Pattern SQL_OPERATION = Pattern.compile("(?i)=|>|<|>=|<=|!=|<>|(not\\s+)?in");
    /**
     * One literal: an optionally negative integer or decimal such as -3.5, or a single-quoted
     * string with inner quotes doubled, optionally prefixed by date or timestamp. SQL_VALUE also
     * accepts a parenthesised comma list of these, such as (1,'a','b''c'), for in and not in.
     */
    private static final String SQL_LITERAL = "\\s*(-?\\d+(\\.\\d+)?|(?i:date|timestamp)?\\s*'([^']|'')*')\\s*";
    private static final Pattern SQL_VALUE = Pattern.compile(SQL_LITERAL + "|\\(" + SQL_LITERAL + "(," + SQL_LITERAL + ")*\\)");

    /**
     * Returns the trimmed text when all of it matches the pattern; otherwise, and for null, it
     * throws IllegalArgumentException, which aborts building the query.
     */
    private static String checkSql(String text, Pattern pattern) {
        if (text == null || !pattern.matcher(text.trim()).matches()) {
            throw new IllegalArgumentException("[HdAbstractFacade]查询条件中有不允许拼入SQL的内容：" + text);
        }
        return text.trim();
    }

    /**
     *
     * @param sql
     */
    public String logExecuteSql(String sql) {
        // Runs one native update. With resourceLocal it opens and commits its own transaction and
        // closes the manager in finally; otherwise it runs in whatever transaction the caller has.
        // Any exception is printed and reported as the string "failed" instead of being thrown.
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }

            em.createNativeQuery(sql).executeUpdate();

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        } finally {
            if (resourceLocal) {
                if (em != null) {
                    em.close();
                }
            }
        }
        return "success";
    }

    /**
     * Logs before persisting; a failure in persist or commit propagates to the caller, and with
     * resourceLocal the manager is closed in finally either way.
     */
    public void create(T entity) {
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }
            /* Log Entity */
            doLog(LOG_INSERT, entity);

            em.persist(entity);

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } finally {
            if (resourceLocal) {
                if (em != null) {
                    em.close();
                }
            }
        }
    }

    /**
     * Merges first and logs afterwards because doLog reads the unit-of-work change set that the
     * merge produces; logging before the merge would leave this edit's changes out of the record.
     */
    public void edit(T entity) {
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }
            em.merge(entity);
            doLog(LOG_UPDATE, entity);

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } finally {
            if (resourceLocal) {
                if (em != null) {
                    em.close();
                }
            }
        }
    }

    /**
     * Logs the full entity before deleting. The argument may be detached, so it is merged first
     * and the managed copy returned by merge is what gets removed, as EntityManager.remove accepts
     * only managed instances.
     */
    public void remove(T entity) {
        EntityManager em = getEntityManager();
        try {
            if (resourceLocal) {
                em.getTransaction().begin();
            }
            doLog(LOG_DELETE, entity);
            em.remove(em.merge(entity));

            if (resourceLocal) {
                em.getTransaction().commit();
            }
        } finally {
            if (resourceLocal) {
                if (em != null) {
                    em.close();
                }
            }
        }
    }

    /**
     * Primary-key lookup; returns null when no row matches, as EntityManager.find does.
     */
    public T find(Object id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(entityClass, id);
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Unfiltered, unordered select of every row of the entity.
     */
    public List<T> findAll() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(entityClass));
            return em.createQuery(cq).getResultList();
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * range holds the inclusive first and last zero-based row offsets. Example: {10, 19} sets
     * maxResults 10 and firstResult 10, giving the eleventh to twentieth rows. No ordering is
     * applied, so which rows a range covers is up to the database.
     */
    public List<T> findRange(int[] range) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(entityClass));
            Query q = em.createQuery(cq);
            q.setMaxResults(range[1] - range[0] + 1);
            q.setFirstResult(range[0]);
            return q.getResultList();
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Counts all rows with a criteria COUNT; the Long result is narrowed to int.
     */
    public int count() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            Root<T> rt = cq.from(entityClass);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * 解析网页返回的参数，进行sql查询语句的拼装，返回给前端框架Ezui组件
     *
     * @param params
     * @return
     */
    public HdEzuiDatagridData ezuiFind(HdEzuiQueryParams params) {
        // Builds one CriteriaQuery in stages: keyword LIKE over queryColumns, HdConditions
        // predicates, optional group filter, a count with those filters, then the row selection,
        // ordering and paging. The same cq is reused, so the count runs before orderBy and paging
        // are added and gives the datagrid total for all matching rows, not just the page.
        EntityManager em = getEntityManager();
        try {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery cq = cb.createQuery();
            // A non-empty showColumns switches the result to projected maps keyed by column alias
            // instead of entity instances.
            boolean hasShowColumns = (params.getShowColumns() != null && !params.getShowColumns().equals(""));
            Root<T> root = cq.from(entityClass);

            /* 解析模糊查询 */
            Predicate likePredicate = null;
            // Keyword search: each listed column, upper-cased, is matched against %Q% with Q
            // upper-cased, and the columns are ORed. Example: q "ab" with queryColumns "name,code"
            // gives UPPER(name) LIKE '%AB%' OR UPPER(code) LIKE '%AB%'.
            if (params.getQ() != null && !"".equals(params.getQ()) && params.getQueryColumns() != null && !params.getQueryColumns().equals("")) {
                String[] likeColumns = params.getQueryColumns().split(",");
                for (String lc : likeColumns) {
                    Path p = parsePath(lc, root);
                    if (likePredicate == null) {
                        likePredicate = cb.or(cb.like(cb.upper(p), "%" + params.getQ().toUpperCase() + "%"));
                    } else {
                        likePredicate = cb.or(likePredicate, cb.like(cb.upper(p), "%" + params.getQ().toUpperCase() + "%"));
                    }
                }
            }
            /* 解析查询条件 */
            if (null != params.getHdConditions() && null != params.getHdConditions().getAndClause()) {
                // andClause is wrapped as a predicate with conjunction and and inserted first in
                // hdPredicates. This modifies the passed HdConditions, so calling again with the
                // same params object adds another copy.
                HdPredicate hdPredicate = new HdPredicate();
                hdPredicate.setConjunction("and");
                hdPredicate.setHdClauses(params.getHdConditions().getAndClause());
                if (null == params.getHdConditions().getHdPredicates()) {
                    List<HdPredicate> hdPredicates = new ArrayList<>();
                    hdPredicates.add(hdPredicate);
                    params.getHdConditions().setHdPredicates(hdPredicates);
                } else {
                    params.getHdConditions().getHdPredicates().add(0, hdPredicate);
                }
            }
            Predicate predicate = null;
            // All predicates, including the wrapped andClause, are folded into one Predicate by
            // parseHdPredicates.
            if (null != params.getHdConditions() && null != params.getHdConditions().getHdPredicates()) {
                predicate = parseHdPredicates(root, params.getHdConditions().getHdPredicates());
            }
            /* 解析groups */
            if (params != null && params.getHdConditions() != null && params.getHdConditions().getGroups() != null && Config.getInstance().getGroup() != null) {
                // Group filtering applies only when the configured group name is a field declared
                // directly on the entity class; an inherited field or a lookup failure leaves f
                // null and the groups are ignored.
                Field f;
                try {
                    f = entityClass.getDeclaredField(Config.getInstance().getGroup());
                } catch (Exception ex) {
                    f = null;
                }
                if (f != null) {
                    // groups与查询条件分开拼装，再与查询条件and
                    Predicate conditions = predicate;
                    predicate = null;
                    // Each group adds INSTR(groupField, g) > 0, the groups are ORed, and rows with
                    // a null group field are ORed in too. Example: groups "A,B" give
                    // INSTR(f,'A')>0 OR INSTR(f,'B')>0 OR f IS NULL, which is then ANDed with the
                    // earlier conditions. INSTR is called as a database function by name.
                    String[] groups = params.getHdConditions().getGroups().split(",");
                    int i = 0;
                    for (String g : groups) {
                        if (i == 0) {
                            // The first group starts the chain through a single-argument and, so
                            // predicate is set after the first pass and later groups extend it
                            // with or.
                            predicate = cb.and(cb.greaterThan(cb.function("INSTR", Integer.class, root.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                        } else {
                            if (predicate == null) {
                                predicate = cb.or(cb.greaterThan(cb.function("INSTR", Integer.class, root.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                            } else {
                                predicate = cb.or(predicate, cb.greaterThan(cb.function("INSTR", Integer.class, root.get(Config.getInstance().getGroup()), cb.literal(g)), 0));
                            }
                        }
                        i++;
                    }
                    // 分组字段为空的记录也包含在内
                    if (predicate == null) {
                        predicate = cb.or(cb.isNull(root.get(Config.getInstance().getGroup())));
                    } else {
                        predicate = cb.or(predicate, cb.isNull(root.get(Config.getInstance().getGroup())));
                    }
                    if (conditions != null) {
                        predicate = cb.and(conditions, predicate);
                    }
                }
            }
            // Passing two restrictions to where ANDs them, so the keyword search narrows the
            // condition result rather than widening it.
            if (likePredicate != null && predicate != null) {
                cq.where(likePredicate, predicate);
            } else if (predicate != null) {
                cq.where(predicate);
            } else if (likePredicate != null) {
                cq.where(likePredicate);
            }

            /* 解析显示字段 */
            int count;
            TypedQuery query;
            // For a distinct count with projected columns, the show-column paths are concatenated
            // into one string expression and that is counted distinct; otherwise root entities are
            // counted.
            if (hasShowColumns) {        //查询数量
                List<Selection<?>> ms = new LinkedList<Selection<?>>();
                Expression<String> expression = null;
                // Each show column is resolved by parsePath and aliased with its trimmed text.
                // Example: "name, dept_name" selects root.name as name and root.dept.name as
                // dept_name.
                String[] showColumns = params.getShowColumns().split(",");
                for (String sc : showColumns) {
                    Path p = parsePath(sc, root);
                    ms.add(p.alias(sc.trim()));
                    if (null == expression) {
                        expression = p;
                    } else {
                        expression = cb.concat(expression, p);
                    }
                }
                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.multiselect(cb.countDistinct(expression));
                } else {
                    cq.multiselect(cb.count(root));
                }
                query = em.createQuery(cq);
                // The total is read here, before ordering and paging are added to cq.
                count = ((Long) query.getSingleResult()).intValue();
                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    // The selection on the same cq is then swapped to the aliased columns, keeping
                    // its where clause.
                    cq.multiselect(ms).distinct(true);
                } else {
                    cq.multiselect(ms);
                }
            } else {//查询数量
                // Without show columns the count is of root entities, or of distinct root entities
                // when HdConditions asks for distinct.
                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.select(cb.countDistinct(root));
                } else {
                    cq.select(cb.count(root));
                }
                query = em.createQuery(cq);
                count = ((Long) query.getSingleResult()).intValue();
                if (null != params.getHdConditions() && params.getHdConditions().isDistinct()) {
                    cq.select(root).distinct(true);
                } else {
                    cq.select(root);
                }
            }

            /* 解析排序 */
            List<Order> order = new ArrayList<>();
            // orderByClause entries are applied first and the datagrid sort column after them, so
            // the sort column only breaks ties. An operation of asc (any case) or empty sorts
            // ascending; any other value sorts descending.
            if (params.getHdConditions() != null && params.getHdConditions().getOrderByClause() != null) {
                for (HdClause wc : params.getHdConditions().getOrderByClause()) {
                    Path p = parsePath(wc.getColumn(), root);
                    if (wc.getOperation().toLowerCase().equals("asc") || wc.getOperation().equals("")) {
                        order.add(cb.asc(p));
                    } else {
                        order.add(cb.desc(p));
                    }
                }
            }
            // Same asc/empty rule for the single sort and order fields; order must be non-null
            // whenever sort is set, as it is lower-cased directly.
            if (params.getSort() != null && !"".equals(params.getSort())) {
                Path p = parsePath(params.getSort(), root);
                if (params.getOrder().toLowerCase().equals("asc") || params.getOrder().equals("")) {
                    order.add(cb.asc(p));
                } else {
                    order.add(cb.desc(p));
                }
            }
            // An empty list removes any ordering from cq.
            cq.orderBy(order);

            /* 结果封装 */
            HdEzuiDatagridData dg = new HdEzuiDatagridData();
            // A new TypedQuery is created from the modified cq; the count query object is not
            // reused.
            query = em.createQuery(cq);
            if (params.getPage() != null && params.getRows() != null) {
                // Page is one-based. Example: page 3 with rows 20 gives firstResult 40 and
                // maxResults 20, i.e. rows 41 to 60. Unless both are set, every matching row is
                // returned.
                query.setFirstResult((params.getPage() - 1) * params.getRows());
                query.setMaxResults(params.getRows());
            }

            if (hasShowColumns) {
                // The EclipseLink result-type hint makes each projected row a Map keyed by alias.
                dg.setRows(query.setHint(QueryHints.RESULT_TYPE, ResultType.Map).getResultList());
            } else {
                dg.setRows(query.getResultList());
            }

            dg.setTotal(count);
            return dg;
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Delegates to SplitSql.findDb with the raw SQL; the entity manager is not used.
     */
    public Map<String, Map> findDb(String sql) {
        return SplitSql.findDb(sql);
    }

    /**
     * Reads column metadata for one table from the Oracle ALL_TAB_COLUMNS and ALL_COL_COMMENTS
     * dictionary views, mapped to HdColumnInfo. tbName is bound to ?1, which appears twice: in the
     * main filter and in the primary-key subquery. NULLABLE is 1 for nullable columns and PRIM is
     * 1 when the column belongs to that table's primary-key constraint.
     */
    public List<HdColumnInfo> findByTbName(String tbName, List list) {
        StringBuilder SQL = new StringBuilder();
        SQL.append("SELECT T.COLUMN_ID, \n")
                .append("  T.COLUMN_NAME, \n")
                .append("  C.COMMENTS, \n")
                .append("  T.DATA_TYPE, \n")
                .append("  T.DATA_LENGTH, \n")
                .append("  T.DATA_PRECISION, \n")
                .append("  T.DATA_SCALE, \n")
                .append("  DECODE(T.NULLABLE,'Y',1,0) NULLABLE, \n")
                .append("  DECODE((SELECT uc.constraint_type FROM all_cons_columns ucc,all_constraints uc WHERE ucc.constraint_name = uc.constraint_name AND uc.table_name=?1 AND uc.constraint_type ='P' AND T.COLUMN_NAME=ucc.column_name),'P',1,0) PRIM \n")
                .append("FROM ALL_TAB_COLUMNS T, \n")
                .append("  ALL_COL_COMMENTS C \n")
                .append("WHERE t.table_name = c.table_name \n")
                .append("AND t.column_name  = c.column_name \n")
                .append("AND t.table_name   = ?1 \n");
        // A non-null list limits the result to the listed column names, ORed inside parentheses,
        // and must then hold at least one element because get(0) is read directly; a null list
        // returns every column.
        if (list != null) {
            SQL.append("AND ( t.column_name  = '" + list.get(0) + "' \n");
            for (int i = 1; i < list.size(); i++) {
                SQL.append(" OR t.column_name  = '" + list.get(i) + "' \n");
            }
            SQL.append(" )");
        }
        return getEntityManager().createNativeQuery(SQL.toString(), HdColumnInfo.class)
                .setParameter(1, tbName).getResultList();
    }

    /**
     * Same metadata query as findByTbName, except the primary-key subquery reads the USER_
     * constraint views and the column list is required: a null or empty list fails at get(0). The
     * first argument is bound to ?1 and compared with table_name.
     */
    public List<HdColumnInfo> findByDb(String dbName, List list) {
        StringBuilder SQL = new StringBuilder();
        SQL.append("SELECT T.COLUMN_ID, \n")
                .append("  T.COLUMN_NAME, \n")
                .append("  C.COMMENTS, \n")
                .append("  T.DATA_TYPE, \n")
                .append("  T.DATA_LENGTH, \n")
                .append("  T.DATA_PRECISION, \n")
                .append("  T.DATA_SCALE, \n")
                .append("  DECODE(T.NULLABLE,'Y',1,0) NULLABLE, \n")
                .append("  DECODE((SELECT uc.constraint_type FROM user_cons_columns ucc,user_constraints uc WHERE ucc.constraint_name = uc.constraint_name AND uc.table_name=?1 AND uc.constraint_type ='P' AND T.COLUMN_NAME=ucc.column_name),'P',1,0) PRIM \n")
                .append("FROM ALL_TAB_COLUMNS T, \n")
                .append("  ALL_COL_COMMENTS C \n")
                .append("WHERE t.table_name = c.table_name \n")
                .append("AND t.column_name  = c.column_name \n")
                .append("AND t.table_name   = ?1 \n")
                .append("AND ( t.column_name  = '" + list.get(0) + "' \n");
        for (int i = 1; i < list.size(); i++) {
            SQL.append(" OR t.column_name  = '" + list.get(i) + "' \n");
        }
        SQL.append(" )");
        return getEntityManager().createNativeQuery(SQL.toString(), HdColumnInfo.class).setParameter(1, dbName).getResultList();
    }

    /**
     * Example: "dept_name" and "dept.name" both resolve to root.get("dept").get("name"), so a
     * column whose own name contains an underscore is read as a nested path. Each segment is
     * trimmed, and an unknown attribute makes the criteria API throw IllegalArgumentException.
     */
    private Path parsePath(String parse, Root root) { // 列名按 '_'、','、'.' 拆分为逐级的属性路径
        String[] ps = parse.split("[_,\\.]");
        Path p = root.get(ps[0].trim());
        for (int i = 1; i < ps.length; i++) {
            p = p.get(ps[i].trim());
        }
        return p;
    }

    /**
     * Recursively folds a HdPredicate tree into one criteria Predicate. Each HdPredicate starts
     * from its nested predicates, or from an always-true conjunction, adds each of its clauses
     * with and or or according to the clause's conjunction, and the result joins the running
     * parent by the HdPredicate's own conjunction. Any non-empty conjunction other than and, in
     * any case, means or.
     */
    private Predicate parseHdPredicates(Root root, List<HdPredicate> hdPredicates) {
        EntityManager em = getEntityManager();
        try {
            CriteriaBuilder cb = em.getCriteriaBuilder();
            // cb.conjunction() is the always-true starting value, so an empty list yields a
            // predicate that filters nothing.
            Predicate parentPredicate = cb.conjunction();
            for (HdPredicate hdPredicate : hdPredicates) {

                Predicate predicate = cb.conjunction();
                // Nested predicates are evaluated first and become the starting value for this
                // level's clauses. Example: nested (A or B) followed by clause C with and gives (A
                // or B) and C.
                if (hdPredicate.getHdPredicates() != null && hdPredicate.getHdPredicates().size() > 0) {
                    predicate = parseHdPredicates(root, hdPredicate.getHdPredicates());
                }

                // hdClauses must be non-null; a HdPredicate that holds only nested predicates
                // still needs an empty clause list.
                for (HdClause wc : hdPredicate.getHdClauses()) {
                    Path p = parsePath(wc.getColumn(), root);
                    // Null, empty and = all mean equality. Operations are matched exactly and
                    // case-sensitively, so only like, notLike, isNull, isNotNull and in are
                    // recognised in that spelling; an unrecognised operation adds nothing for its
                    // clause.
                    if (null == wc.getOperation() || "".equals(wc.getOperation()) || "=".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.equal(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.equal(p, wc.getValue()));
                        }
                    } else if (">".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.greaterThan(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.greaterThan(p, wc.getValue()));
                        }
                    } else if ("<".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.lessThan(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.lessThan(p, wc.getValue()));
                        }
                    } else if (">=".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.greaterThanOrEqualTo(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.greaterThanOrEqualTo(p, wc.getValue()));
                        }
                    } else if ("<=".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.lessThanOrEqualTo(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.lessThanOrEqualTo(p, wc.getValue()));
                        }
                    } else if ("!=".equals(wc.getOperation()) || "<>".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.notEqual(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.notEqual(p, wc.getValue()));
                        }
                    } else if ("like".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.like(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.like(p, wc.getValue()));
                        }
                    } else if ("notLike".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.notLike(p, wc.getValue()));
                        } else {
                            predicate = cb.and(predicate, cb.notLike(p, wc.getValue()));
                        }
                    } else if ("isNull".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.isNull(p));
                        } else {
                            predicate = cb.and(predicate, cb.isNull(p));
                        }
                    } else if ("isNotNull".equals(wc.getOperation())) {
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, cb.isNotNull(p));
                        } else {
                            predicate = cb.and(predicate, cb.isNotNull(p));
                        }

                    } else if ("in".equals(wc.getOperation())) {
                        // The value is split on commas and each piece is added as a string without
                        // trimming. Example: "A,B,C" gives path IN ('A','B','C').
                        CriteriaBuilder.In<Object> in = cb.in(p);
                        for (String v : wc.getValue().split(",")) {
                            in.value(v);
                        }
                        if (wc.getConjunction() != null && !wc.getConjunction().equals("") && !wc.getConjunction().equalsIgnoreCase("and")) {
                            predicate = cb.or(predicate, in);
                        } else {
                            predicate = cb.and(predicate, in);
                        }
                    }
                }

                // Each level's result joins the siblings before it from left to right. Example:
                // predicates P1, P2, P3 with conjunctions and, or, and give ((true and P1) or P2)
                // and P3.
                if (hdPredicate.getConjunction() != null && !hdPredicate.getConjunction().equals("") && !hdPredicate.getConjunction().equalsIgnoreCase("and")) {
                    parentPredicate = cb.or(parentPredicate, predicate);
                } else {
                    parentPredicate = cb.and(parentPredicate, predicate);
                }
            }
            return parentPredicate;
        } finally {
            if (resourceLocal) {
                em.close();
            }
        }
    }

    /**
     * Renders a HdPredicate tree as SQL text instead of criteria objects. Between siblings the
     * later one's conjunction is written as-is; nested predicates are rendered first, followed by
     * the conjunction again; a clause list of two or more is wrapped in parentheses. Clause text
     * comes from hdClause, so its pattern checks apply here too.
     */
    public StringBuilder tabsParseHdPredicates(List<HdPredicate> hdPredicates) {

        StringBuilder SQL = new StringBuilder();
        for (int j = 0; j < hdPredicates.size(); j++) {
            HdPredicate hdPredicate = hdPredicates.get(j);
            if (j != 0) {
                // The conjunction is appended with no surrounding spaces; separation comes from
                // the "( " and ") " text that hdClause and this method write.
                SQL.append(((hdPredicate.getConjunction() != null && !"".equals(hdPredicate.getConjunction())) ? hdPredicate.getConjunction() : ""));
            }
            if (hdPredicate.getHdPredicates() != null && hdPredicate.getHdPredicates().size() > 0) {
                SQL.append(tabsParseHdPredicates(hdPredicate.getHdPredicates()));
                SQL.append(((hdPredicate.getConjunction() != null && !"".equals(hdPredicate.getConjunction())) ? hdPredicate.getConjunction() : ""));
            }
            List<HdClause> wcs = hdPredicate.getHdClauses();
            if (wcs != null) {
                if (wcs.size() > 1) {
                    SQL.append("( ");
                }
                SQL = hdClause(SQL, wcs);
                if (wcs.size() > 1) {
                    SQL.append(") ");
                }
            }
        }
        return SQL;
    }

    /**
     * Appends each clause to SQL and returns the same builder. A clause is written only when it
     * has a non-empty conjunction and column, so the first clause needs a conjunction too,
     * although that one is not printed. Example: [{and, AGE, >, 18}, {or, NAME, =, 'X'}] appends
     * "( AGE > 18 ) or( NAME = 'X' ) ".
     */
    public StringBuilder hdClause(StringBuilder SQL, List<HdClause> list) {
        for (int i = 0; i < list.size(); i++) {
            HdClause wc = list.get(i);
            if (i != 0) {
                SQL.append(((wc.getConjunction() != null && !"".equals(wc.getConjunction())) ? wc.getConjunction() : ""));
            }
            // like and not like, matched in any case, wrap the raw value in % and quote it through
            // escapeSql, so the value carries no quotes of its own; the operation text is written
            // as given.
            if ("like".equalsIgnoreCase(wc.getOperation()) || "not like".equalsIgnoreCase(wc.getOperation())) {
                if (wc.getConjunction() != null && !wc.getConjunction().equals("") && wc.getColumn() != null && !wc.getColumn().equals("")) {
                    SQL.append("( " + checkSql(wc.getColumn(), SQL_NAME) + " " + wc.getOperation() + " " + escapeSql("%" + wc.getValue() + "%") + " ) ");
                }
            } else if ("is null".equalsIgnoreCase(wc.getOperation()) || "is not null".equalsIgnoreCase(wc.getOperation())) {
                // is null and is not null take no value; only the column is checked.
                if (wc.getConjunction() != null && !wc.getConjunction().equals("") && wc.getColumn() != null && !wc.getColumn().equals("")) {
                    SQL.append("( " + checkSql(wc.getColumn(), SQL_NAME) + " " + wc.getOperation() + " ) ");
                }
            } else if (wc.getConjunction() != null && !wc.getConjunction().equals("") && wc.getColumn() != null && !wc.getColumn().equals("")) {
                // Every other operation must match SQL_OPERATION and its value SQL_VALUE, so
                // string values arrive already quoted, e.g. 'X' or (1,2); an unquoted word such as
                // X is rejected.
                SQL.append("( " + checkSql(wc.getColumn(), SQL_NAME) + " " + checkSql(wc.getOperation(), SQL_OPERATION) + " " + checkSql(wc.getValue(), SQL_VALUE) + " ) ");
            }
        }
        return SQL;
    }

    /**
     * 调用存储过程。outindexs 为输出参数的下标（从0开始），对应位置的 Integer 值作为输出参数的 SQL 类型注册。
     *
     * @param procedure
     * @param params
     * @param outindexs
     */
    public Map<Integer, Object> doExecuteProcedure(String procedure, List params, int[] outindexs) throws Exception {
        // procedure is the JDBC call text given to prepareCall. Each list element is bound by its
        // Java type at 1-based position i + 1; an Integer whose 0-based index appears in outindexs
        // is instead registered as an output parameter, its value used as the java.sql.Types code.
        // Example: params ["abc", Types.VARCHAR] with outindexs {1} binds "abc" to parameter 1 and
        // registers parameter 2 as a VARCHAR output.
        Map<Integer, Object> result = new HashMap<Integer, Object>();
        CallableStatement call = null;
        try {

            // The transaction is begun before the Connection is unwrapped from the same manager,
            // and the call runs on that connection.
            beginTransaction();
            Connection conn = getEntityManager().unwrap(Connection.class);

            call = conn.prepareCall(procedure);

            //set the parameter for call procedure
            boolean hasOutPara = false;
            for (int i = 0; ((params != null) && (i < params.size())); i++) {
                hasOutPara = false;
                Object value = params.get(i);
                // Only Integer values can become outputs; a value of another type at an index
                // listed in outindexs is bound as an ordinary input.
                if (value instanceof java.lang.Integer) {
                    if (outindexs != null && outindexs.length > 0) {
                        for (int index : outindexs) {
                            if (index == i) {
                                hasOutPara = true;
                                break;
                            }
                        }
                    }
                }
                if (hasOutPara) {
                    call.registerOutParameter(i + 1, ((Integer) value).intValue());
                } else if (value instanceof java.lang.String) {
                    call.setString(i + 1, (String) value);
                } else if (value instanceof java.util.Date) {
                    // A java.util.Date is wrapped in java.sql.Date with the same millisecond value
                    // and bound through setDate.
                    call.setDate(i + 1, new java.sql.Date(((Date) value).getTime()));
                } else if (value instanceof java.lang.Integer) {
                    call.setInt(i + 1, ((Integer) value).intValue());
                } else if (value instanceof java.lang.Float) {
                    call.setFloat(i + 1, ((Float) value).floatValue());
                } else if (value instanceof java.lang.Long) {
                    call.setLong(i + 1, ((Long) value).longValue());
                } else if (value instanceof java.lang.Double) {
                    call.setDouble(i + 1, ((Double) value).doubleValue());
                } else if (value instanceof java.math.BigDecimal) {
                    call.setBigDecimal(i + 1, (BigDecimal) value);
                } else {
                    call.setObject(i + 1, value);
                }
            }

            //execute the procedure.
            call.executeUpdate();
            // Outputs are read back by the same 0-based indexes, which also key the result map. A
            // ResultSet output is read fully into a list of column-name maps and then closed; any
            // other value is stored as returned.
            if (outindexs != null && outindexs.length > 0) {
                for (int out : outindexs) {
                    Object rs = call.getObject(out + 1);
                    if (rs instanceof ResultSet) {
                        //put the result to result;
                        Map<String, Object> row = null;
                        List list = new ArrayList();
                        ResultSet resultSet = (ResultSet) rs;
                        ResultSetMetaData meta = resultSet.getMetaData();
                        while (resultSet.next()) {
                            row = new HashMap();
                            for (int i = 0; i < meta.getColumnCount(); i++) {
                                row.put(meta.getColumnName(i + 1), resultSet.getObject(i + 1));
                            }
                            list.add(row);
                        }
                        resultSet.close();
                        result.put(out, list);
                    } else {
                        result.put(out, rs);
                    }
                }
            }
            commitTransaction();

            return result;
        } catch (Exception e) {
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[HdAbstractFacade.executProcedure]调用procedure方法失败,错误信息：{0}", e);
            // On failure the warning is logged, an active transaction is rolled back and the
            // exception rethrown; the statement is closed in finally either way.
            rollbackTransaction();
            throw e;
        } finally {
            if (call != null) {
                call.close();
            }
        }
    }

    //添加JPA的NativeQuery
    public <T> List<T> findWithNativeQuery(String sql, Map<Integer, Object> params, Class<T> entityClass) {
        // Maps native rows to entityClass; params are positional and keyed by their 1-based index.
        // The method's own type parameter T shadows the class's T, so any result class can be
        // requested. SQL and row count are logged at info level.
        try {
            EntityManager em = getEntityManager();
            Query q = em.createNativeQuery(sql, entityClass);
            if (params != null && !params.isEmpty()) {
                for (Integer i : params.keySet()) {
                    q.setParameter(i, params.get(i));
                }
            }
            List<T> result = q.getResultList();
            Logger.getLogger(HdAbstractFacade.class.getName()).info("[HdAbstractFacade.doNativeQuery]调用成功，sql=" + sql + ",entityClass=" + entityClass.getSimpleName() + ",结果行数=" + result.size());
            return result;
        } catch (Exception e) {
            Logger.getLogger(HdAbstractFacade.class.getName()).warning("[HdAbstractFacade.doNativeQuery]调用失败，sql=" + sql + "entityClass=" + entityClass.getSimpleName() + ",错误信息=" + e);
            throw e;
        }
    }

    public int countWithNativeQuery(String sql, Map<Integer, Object> params) {
        try {
            Query query = getEntityManager().createNativeQuery(sql);
            if (params != null && !params.isEmpty()) {
                for (Integer i : params.keySet()) {
                    query.setParameter(i, params.get(i));
                }
            }
            // Expects the SQL to return one numeric value, such as select count(*) ...; reading it
            // as Number accepts BigDecimal or Long from the driver. Any failure, including zero or
            // several rows, is rethrown as a RuntimeException carrying only the cause's text.
            return ((Number) query.getSingleResult()).intValue();
        } catch (Exception e) {
            throw new RuntimeException("[HdAbstractFacade.countWithNativeQuery]给出的SQL语句或参数有错，不能返回唯一数据行。服务器错误:" + e);
        }
    }

    public List<Map<String, Object>> findWithNativeQuery(String sql, Map<Integer, Object> params) {
        try {
            EntityManager em = getEntityManager();
            Query q = em.createNativeQuery(sql);
            if (params != null && !params.isEmpty()) {
                for (Integer i : params.keySet()) {
                    q.setParameter(i, params.get(i));
                }
            }
            // Rows come back as Maps keyed by column name through the EclipseLink hint.
            q.setHint(QueryHints.RESULT_TYPE, ResultType.Map);
            List<Map<String, Object>> result = q.getResultList();
            Logger.getLogger(HdAbstractFacade.class.getName()).info("[HdAbstractFacade.findWithNativeQuery]调用成功，sql=" + sql + ",结果行数=" + result.size());
            return result;
        } catch (Exception e) {
            Logger.getLogger(HdAbstractFacade.class.getName()).warning("[HdAbstractFacade.findWithNativeQuery]调用失败，sql=" + sql + ",错误信息=" + e);
            throw e;
        }
    }

    /**
     * Returns the first row, or a new empty map when there are no rows; further rows are ignored.
     */
    public Map<String, Object> getSingleDataWithNativeQuery(String sql, Map<Integer, Object> params) {
        List<Map<String, Object>> da = findWithNativeQuery(sql, params);
        if (da.size() > 0) {
            return da.get(0);
        }
        return new HashMap<String, Object>();
    }

    /**
     * JPQL counterpart with named parameters; entityClass types the query, so the JPQL must select
     * that type.
     */
    public <T> List<T> findWithJpqlQuery(String jpql, Map<String, Object> params, Class<T> entityClass) {
        try {
            EntityManager em = getEntityManager();
            Query q = em.createQuery(jpql, entityClass);
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    q.setParameter(key, params.get(key));
                }
            }
            List<T> result = q.getResultList();
            Logger.getLogger(HdAbstractFacade.class.getName()).info("[HdAbstractFacade.doJpqlQuery]调用成功，jpql=" + jpql + ",entityClass=" + entityClass.getSimpleName() + ",结果行数=" + result.size());
            return result;
        } catch (Exception e) {
            Logger.getLogger(HdAbstractFacade.class.getName()).warning("[HdAbstractFacade.doJpqlQuery]调用失败，jpql=" + jpql + "entityClass=" + entityClass.getSimpleName() + ",错误信息=" + e);
            throw e;
        }
    }

    public List<Map<String, Object>> findWithJpqlQuery(String jpql, Map<String, Object> params) {
        try {
            EntityManager em = getEntityManager();
            Query q = em.createQuery(jpql);
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    q.setParameter(key, params.get(key));
                }
            }
            // Untyped JPQL variant whose rows are returned as Maps through the result-type hint.
            List result = q.setHint(QueryHints.RESULT_TYPE, ResultType.Map).getResultList();
            Logger.getLogger(HdAbstractFacade.class.getName()).info("[HdAbstractFacade.doJpqlQuery]调用成功，jpql=" + jpql + ",结果行数=" + result.size());
            return result;
        } catch (Exception e) {
            Logger.getLogger(HdAbstractFacade.class.getName()).warning("[HdAbstractFacade.doJpqlQuery]调用失败，jpql=" + jpql + ",错误信息=" + e);
            throw e;
        }
    }

    /**
     * 根据输入的页码和每页数据行数返回子集 先根据HdQueryParam组装WHERE条件，再进行分页
     *
     * @param sql
     * @param hdEzuiQueryParams
     * @param params
     * @return
     */
    public List<Map<String, Object>> findWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams, Map<Integer, Object> params) {
        // Wraps the caller's SQL as a subquery so that getWhere's columns and the sort column
        // refer to its output columns. Example: sql "select ID, NAME from EMP", sort NAME and
        // order desc give "select * from (select ID, NAME from EMP)  where ... ORDER BY NAME
        // desc".
        String where = getWhere(hdEzuiQueryParams);

        String orderBy = "";
        String sortColumn = hdEzuiQueryParams.getSort();
        String sortOrder = hdEzuiQueryParams.getOrder();
        // The sort column must pass SQL_NAME and the direction SQL_ORDER; an empty direction
        // leaves the database's default direction.
        if (StringUtils.isNotEmpty(sortColumn)) {
            orderBy = " ORDER BY " + checkSql(sortColumn, SQL_NAME) + " " + (StringUtils.isNotEmpty(sortOrder) ? checkSql(sortOrder, SQL_ORDER) : "");
        }

        EntityManager em = getEntityManager();
        Query q = em.createNativeQuery("select * from (" + sql + ") " + where + " " + orderBy);

        // params bind positional placeholders inside the caller's SQL; getWhere writes its values
        // inline as literals and adds no placeholders, so the numbering is unaffected.
        if (params != null && !params.isEmpty()) {
            for (Integer i : params.keySet()) {
                q.setParameter(i, params.get(i));
            }
        }
        q.setHint(QueryHints.RESULT_TYPE, ResultType.Map);

        //分页数据
        Integer pageNo = hdEzuiQueryParams.getPage();
        Integer rowsPerPage = hdEzuiQueryParams.getRows();
        // Same one-based paging as ezuiFind: page 2 with rows 10 starts at offset 10.
        if (pageNo != null && rowsPerPage != null) {
            q.setFirstResult((pageNo - 1) * rowsPerPage);
            q.setMaxResults(rowsPerPage);
        }
        return q.getResultList();
    }

    // 同上，结果映射为 clazz 指定的类型
    public List findWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams, Map<Integer, Object> params, Class clazz) {
        // Same query shape as the Map variant, but rows are mapped to clazz and no result-type
        // hint is set.
        String where = getWhere(hdEzuiQueryParams);

        String orderBy = "";
        String sortColumn = hdEzuiQueryParams.getSort();
        String sortOrder = hdEzuiQueryParams.getOrder();
        if (StringUtils.isNotEmpty(sortColumn)) {
            orderBy = " ORDER BY " + checkSql(sortColumn, SQL_NAME) + " " + (StringUtils.isNotEmpty(sortOrder) ? checkSql(sortOrder, SQL_ORDER) : "");
        }

        EntityManager em = getEntityManager();
        Query query = em.createNativeQuery("select * from (" + sql + ") " + where + " " + orderBy, clazz);

        if (params != null && !params.isEmpty()) {
            for (Integer i : params.keySet()) {
                query.setParameter(i, params.get(i));
            }
        }

        //分页数据
        Integer pageNo = hdEzuiQueryParams.getPage();
        Integer rowsPerPage = hdEzuiQueryParams.getRows();
        if (pageNo != null && rowsPerPage != null) {
            query.setFirstResult((pageNo - 1) * rowsPerPage);
            query.setMaxResults(rowsPerPage);
        }

        return query.getResultList();
    }

    // 按前端查询条件统计sql中FROM部分的行数
    public int countWithNativeQuery(String sql, HdEzuiQueryParams hdEzuiQueryParams, Map<Integer, Object> params) {
        // Counts with the same WHERE text as the paged finders but drops the caller's select list:
        // only the FROM part returned by QueryStringUtil is kept, wrapped as select * from <rest>.
        // Filter columns must therefore be columns of the FROM tables, and aliases defined in the
        // original select list are not available.
        String where = getWhere(hdEzuiQueryParams);
        String fromTable = QueryStringUtil.getSqlFromPart(sql);
        if (fromTable == null) {
            throw new RuntimeException("HdAbstractFacade的countWithNativeQuery函数调用中，发现fromTable为空，无法继续查询。");
        }
        // A leading from, in any case, is cut off because the count SQL supplies its own. Example:
        // "from EMP e" becomes " EMP e".
        if (fromTable.trim().toLowerCase().startsWith("from")) {
            fromTable = fromTable.trim().substring(4);
        }
        EntityManager em = getEntityManager();
        Query query = em.createNativeQuery("select COUNT(1) from (select * from " + fromTable + ") " + where);

        if (params != null && !params.isEmpty()) {
            for (Integer i : params.keySet()) {
                query.setParameter(i, params.get(i));
            }
        }
        return ((Number) query.getSingleResult()).intValue();
    }

    //获取前端的查询条件列表，用在不带条件的sql语句的select中。
    protected String getWhere(HdEzuiQueryParams hdEzuiQueryParams) {
        // Returns the empty string when HdConditions is null, even if q is set. Otherwise the text
        // starts with " where " and combines, in order, the keyword search, the andClause group
        // and the orClause group, each ANDed to the ones before it.
        HdConditions hdCondition = hdEzuiQueryParams.getHdConditions();
        if (hdCondition == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        boolean hasItem = false;
        // Each listed column must pass SQL_NAME and gets a plain LIKE, ORed together; unlike
        // ezuiFind nothing is upper-cased, so the database's own case rules apply. Quotes in q are
        // doubled. Example: q "ab" with columns "NAME,CODE" gives " where (NAME like '%ab%' or
        // CODE like '%ab%' )".
        if (!StringUtils.isEmpty(hdEzuiQueryParams.getQ()) && !StringUtils.isEmpty(hdEzuiQueryParams.getQueryColumns())) {
            hasItem = true;
            builder.append(" where (");
            String q = hdEzuiQueryParams.getQ().replace("'", "''");
            String[] columns = hdEzuiQueryParams.getQueryColumns().split(",");
            for (int i = 0; i < columns.length; i++) {
                if (i != columns.length - 1) {
                    builder.append(checkSql(columns[i], SQL_NAME)).append(" like '%").append(q).append("%' or ");
                } else {
                    builder.append(checkSql(columns[i], SQL_NAME)).append(" like '%").append(q).append("%' ");
                }
            }
            builder.append(")");
        }

        // Both lists go through hdClause; orClause becomes its own parenthesised group ANDed after
        // andClause. Within either list, clauses join by their own conjunctions, so the list names
        // only decide the grouping.
        if ((hdCondition.getAndClause() != null) || (hdCondition.getOrClause() != null)) {
            builder.append(hasItem ? " and " : " where ");
            hasItem = true;
            if (hdCondition.getAndClause() != null) {
                List<HdClause> list = hdCondition.getAndClause();
                builder.append("( ");
                builder = hdClause(builder, list);
                builder.append(" ) ");
            }
            if (hdCondition.getOrClause() != null) {
                builder.append(hdCondition.getAndClause() != null ? " and ( " : "( ");
                List<HdClause> list = hdCondition.getOrClause();
                builder = hdClause(builder, list);
                builder.append(" ) ");
            }
        }

        // hasItem stays false only when neither the keyword search nor a clause list applied, and
        // then the empty string is returned.
        String where = hasItem ? builder.toString() : "";
        return where;
    }

    //获取前端的查询条件列表，用在不带条件的sql语句的select中。
    @Deprecated
    protected String getWhere(HdEzuiQueryParams hdEzuiQueryParams, String qryCond) {
        //构建WHERE子句
        HdConditions hdCondition = hdEzuiQueryParams.getHdConditions();
        // Same WHERE text as getWhere, except that a null HdConditions still allows the keyword
        // search, merged with an extra condition qryCond that is appended as given after stripping
        // a leading where. Example: qryCond "where DEPT='A'" alone gives "where  DEPT='A'"; with
        // other conditions it gives " where (...) and ( DEPT='A')".
        if (hdCondition == null && qryCond == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        boolean hasItem = false;
        if (!StringUtils.isEmpty(hdEzuiQueryParams.getQ()) && !StringUtils.isEmpty(hdEzuiQueryParams.getQueryColumns())) {
            hasItem = true;
            builder.append(" where (");
            String q = hdEzuiQueryParams.getQ().replace("'", "''");
            String[] columns = hdEzuiQueryParams.getQueryColumns().split(",");
            for (int i = 0; i < columns.length; i++) {
                if (i != columns.length - 1) {
                    builder.append(checkSql(columns[i], SQL_NAME)).append(" like '%").append(q).append("%' or ");
                } else {
                    builder.append(checkSql(columns[i], SQL_NAME)).append(" like '%").append(q).append("%' ");
                }
            }
            builder.append(")");
        }

        if (hdCondition != null && (hdCondition.getAndClause() != null || hdCondition.getOrClause() != null)) {
            builder.append(hasItem ? " and " : " where ");
            hasItem = true;
            if (hdCondition.getAndClause() != null) {
                List<HdClause> list = hdCondition.getAndClause();
                builder.append("( ");
                builder = hdClause(builder, list);
                builder.append(" ) ");
            }
            if (hdCondition.getOrClause() != null) {
                builder.append(hdCondition.getAndClause() != null ? " and ( " : "( ");
                List<HdClause> list = hdCondition.getOrClause();
                builder = hdClause(builder, list);
                builder.append(" ) ");
            }
        }

        String where = hasItem ? builder.toString() : "";

        // 合并附加条件qryCond
        if (qryCond == null) {
            qryCond = "";
        } else if (qryCond.trim().toLowerCase().startsWith("where")) {
            qryCond = qryCond.trim().substring(5);
        }
        if (!where.isEmpty()) {
            where = qryCond.isEmpty() ? where : where + " and (" + qryCond + ")";
        } else if (!qryCond.isEmpty()) {
            where = "where " + qryCond;
        } else {
            where = "";
        }

        return where;
    }

    /* * * 私有函数(PRIVATE FUNCTION)，内部调用 * * */
    /**
     * 根据主键获得特定值的行，生成查询对象
     *
     * @param tableName
     * @param singleData
     * @param sql
     * @return 返回查询对象
     * @throws java.lang.Exception
     */
    private Query genSqlQueryByPkAndValue(String tableName, Map<String, Object> singleData, String sql) throws Exception {
        if (sql == null || sql.isEmpty() || sql.contains("where")) { // sql.contains("where"): 目的是防止程序员用错类，发现之后立即制止，返回错误 
            throw new RuntimeException("[genSqlQueryByPkAndValue调用错误]：sql为空或者包含where，请修改程序");
        }
        // Builds the WHERE from the table's primary-key columns: a non-null value becomes column =
        // ? bound at the next index, a null value becomes column is null with no parameter.
        // Example: key (ID, VER) with data {ID: 5} gives "... where ID = ? and VER is null " with
        // parameter 1 = 5.
        TableColumnFinder finder = new TableColumnFinder(tableName, getEntityManager());
        List<String> pkColumns = finder.getPkColumns();
        Map<String, Class<?>> columnsAndTypes = finder.enumColums();
        var args = new HashMap<Integer, Object>();
        int columnId = 0;
        sql += " where ";
        for (String column : pkColumns) {
            Object columnValue = singleData.get(column);
            Class<?> columnType = columnsAndTypes.get(column);
            if (columnValue != null) {
                sql += column + " = ? and ";
                // Each bound value is passed through JsonUtil with the column's class from
                // TableColumnFinder, the same step the map-based save methods apply before
                // binding.
                columnValue = JsonUtil.json2bean(JsonUtil.object2json(columnValue), columnType);
                columnId++;
                args.put(columnId, columnValue);
            } else {
                sql += column + " is null and ";
            }
        }
        if (sql.endsWith("where ")) {
            // 表没有主键时无法生成条件
            throw new RuntimeException("[无法根据主键定义生成SQL查询对象]：表" + tableName + "没有定义主键？");
        }
        sql = sql.substring(0, sql.length() - 4);// remove tail "and "
        Query q = getEntityManager().createNativeQuery(sql);
        for (Integer i : args.keySet()) {
            q.setParameter(i, args.get(i));
        }
        return q;
    }

    /**
     * 将列明及其值，根据数据库字段类型类型转换MAP中的ACTUAL 数据类型
     *
     * @param tableName
     * @param singleData
     * @return
     */
    private Map<String, Object> getRowAsDbType(String tableName, Map<String, Object> singleData) {
        // Returns a copy of singleData whose values are passed through JsonUtil with each column's
        // class; keys that are not table columns, and null values, are copied unchanged. Empty
        // input gives an empty map, and a failure part-way is logged and returns the entries
        // handled so far.
        var result = new HashMap<String, Object>();
        if (tableName == null || singleData == null || singleData.isEmpty()) {
            return result;
        }
        try {
            TableColumnFinder finder = new TableColumnFinder(tableName, getEntityManager());
            Map<String, Class<?>> columnsAndTypes = finder.enumColums();
            for (String column : singleData.keySet()) {
                Object columnValue = singleData.get(column);
                Class<?> columnType = columnsAndTypes.get(column);
                if (columnValue != null && columnType != null) {//make sure the datatype is the same
                    columnValue = JsonUtil.json2bean(JsonUtil.object2json(columnValue), columnType);
                }
                result.put(column, columnValue);
            }
        } catch (Exception ex) {
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[无法执行getRowAsDbType]后台发生错误“", ex);
        }
        return result;
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param singleData - A mandatory parameter, key-value pairs
     * @return Values in database which has the same PK column as the values
     * indicated by singleData
     */
    private Map<String, Object> getRowInDb(String tableName, Map<String, Object> singleData) {
        // Reads the row matching singleData's key values as a map with string keys. No match, bad
        // input and any error all give an empty map, which isRowAlreadyModifiedInDb treats as the
        // row being absent.
        var result = new HashMap<String, Object>();
        if (tableName == null || singleData == null || singleData.isEmpty()) {
            return result;
        }
        try {
            String sql = "select * from " + tableName;
            Query q = genSqlQueryByPkAndValue(tableName, singleData, sql);
            q.setHint(QueryHints.RESULT_TYPE, ResultType.Map);
            // With the Map result hint each row is a Map; only the first one is used.
            var rows = (List<Map>) q.getResultList();
            if (rows.isEmpty()) {
                return result;
            }
            var row = rows.get(0);
            for (var key : row.keySet()) {
                result.put("" + key, row.get(key));
            }
        } catch (Exception ex) {
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[无法执行getRowInDb]后台发生错误“", ex);
        }

        return result;
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param singleData - A mandatory parameter, key-value pairs
     * @return true if a row with the same PK column values as singleData
     * exists in database
     */
    private boolean isRowExistsInDb(String tableName, Map<String, Object> singleData) {
        // True when at least one row matches singleData's key values. Unlike getRowInDb, errors
        // are rethrown as RuntimeException, so doInsertOrUpdateSingleData fails instead of
        // treating the row as new.
        try {
            if (tableName == null || singleData == null || singleData.isEmpty()) {
                return false;
            }
            String sql = "select count(1) from " + tableName;
            Query q = genSqlQueryByPkAndValue(tableName, singleData, sql);
            Number count = (Number) q.getSingleResult();
            if (count.intValue() <= 0) {
                return false; // 记录不存在
            } else {
                return true; //记录存在
            }
        } catch (Exception ex) {
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[无法执行isRowExistsInDb]后台发生错误“", ex);
            throw new RuntimeException("[无法执行isRowExistsInDb]无法判断记录是否存在：" + ex, ex);
        }
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param singleData - A mandatory parameter, key-value pairs
     * @return 在数据库中，记录是否被其它用户改变过（是否存在或者数据更新时间不一致）
     */
    private String isRowAlreadyModifiedInDb(String tableName, Map<String, Object> singleData) {
        // Compares the configured insert and update account and time values of the client map and
        // the stored row. Returns "ERROR" for missing input, "NO" when the row is gone or all four
        // are equal, and otherwise the stored update account, else the insert account, else a
        // fixed label.
        if (tableName == null || singleData == null || singleData.isEmpty()) {
            return "ERROR";
        }
        var dbObj = getRowInDb(tableName, singleData);
        if (dbObj.isEmpty()) { // 记录不存在 
            return "NO";
        }
        // 数据行和数据库表中都必须包含更新人或创建人字段
        if (!singleData.containsKey(Config.getInstance().getSqlUpdAccount()) && !singleData.containsKey(Config.getInstance().getSqlInsAccount())) {
            throw new RuntimeException("[isRowAlreadyModifiedInDb编程错误]给定的数据行不包含UPD_NAM或REC_NAM字段");
        }
        if (!dbObj.containsKey(Config.getInstance().getSqlUpdAccount()) && !dbObj.containsKey(Config.getInstance().getSqlInsAccount())) {
            throw new RuntimeException("[isRowAlreadyModifiedInDb编程错误]数据库表" + tableName + "中不包含UPD_NAM或REC_NAM字段");
        }
        // Client values go through getRowAsDbType before comparison; database values are compared
        // as the query returned them.
        var clientObj = getRowAsDbType(tableName, singleData);
        if (objectEquals(clientObj.get(Config.getInstance().getSqlInsAccount()), dbObj.get(Config.getInstance().getSqlInsAccount()))
                && objectEquals(clientObj.get(Config.getInstance().getInsTs()), dbObj.get(Config.getInstance().getInsTs()))
                && objectEquals(clientObj.get(Config.getInstance().getSqlUpdAccount()), dbObj.get(Config.getInstance().getSqlUpdAccount()))
                && objectEquals(clientObj.get(Config.getInstance().getUpdTs()), dbObj.get(Config.getInstance().getUpdTs()))) {
            return "NO";
        }
        if (null != dbObj.get(Config.getInstance().getSqlUpdAccount())) {
            return "" + dbObj.get(Config.getInstance().getSqlUpdAccount());
        }
        if (null != dbObj.get(Config.getInstance().getSqlInsAccount())) {
            return "" + dbObj.get(Config.getInstance().getSqlInsAccount());
        }
        return "未知更改人";
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param singleData - A mandatory parameter, key-value pairs
     * @param originalData - A mandatory parameter, key-value pairs
     * @param checkColums - A optional parameter, the datatype is String array.
     * If no this parameter values are provided, the all columns which each
     * column has values in database are used for compare the Data updated.
     * @return 在数据库中，记录是否被其它用户改变过（是否存在或者数据更新时间不一致）
     */
    private String isRowAlreadyModifiedInDb(String tableName, Map<String, Object> singleData, Map<String, Object> originalData, String... checkColums) {
        // Compares the stored row against originalData over the given columns, or over every
        // column the stored row returns when none are given; singleData only locates the row.
        // Returns "NO" on a match or missing row, otherwise the update account if the row has that
        // column, else a fixed label.
        if (tableName == null || singleData == null || singleData.isEmpty()) {
            return "ERROR";
        }
        var dbObj = getRowInDb(tableName, singleData);
        if (dbObj.isEmpty()) { // 记录不存在 
            return "NO";
        }
        var clientObj = getRowAsDbType(tableName, originalData);
        boolean isSame = true;
        // Comparison stops at the first difference; without checkColums, a column missing from
        // originalData counts as different unless the stored value is also null.
        for (var column : (checkColums.length > 0 ? checkColums : dbObj.keySet().toArray(new String[0]))) {
            if (!objectEquals(clientObj.get(column), dbObj.get(column))) {
                isSame = false;
                break;
            }
        }
        if (isSame) {
            return "NO";
        }
        if (dbObj.containsKey(Config.getInstance().getSqlUpdAccount())) {
            return "" + dbObj.get(Config.getInstance().getSqlUpdAccount());
        }
        return "未知更改人";
    }

    /**
     *
     * @param entity - A mandatory parameter
     * @return 在数据库中，记录是否被其它用户改变过
     */
    private String isRowAlreadyModifiedInDb(Object entity) {
        // Entity form: loads the stored copy by the primary-key property and compares the four
        // audit properties named in Config. A key name ending in PK is taken as a composite key
        // and rejected.
        if (entity == null) {
            return "ERROR";
        }
        var columnName = JpaUtil.getEntityPKName(entity.getClass());
        if (columnName.endsWith("PK")) {
            throw new RuntimeException("复合主键，暂不处理");
        } else if (!ReflectUtil.hasField(entity, columnName)) {
            throw new RuntimeException("[编程错误]实体类的主键字段查找逻辑出错，请检查程序");
        }
        // When the entity is already managed by this manager, find returns that same instance, and
        // then every compared property is equal.
        var dbObj = getEntityManager().find(entity.getClass(), (Serializable) ReflectUtil.getProperty(entity, columnName));
        if (dbObj == null) { // 记录不存在 
            return "NO";
        }
        if (objectEquals(ReflectUtil.getProperty(entity, Config.getInstance().getInsAccount()), ReflectUtil.getProperty(dbObj, Config.getInstance().getInsAccount()))
                && objectEquals(ReflectUtil.getProperty(entity, Config.getInstance().getInsTs()), ReflectUtil.getProperty(dbObj, Config.getInstance().getInsTs()))
                && objectEquals(ReflectUtil.getProperty(entity, Config.getInstance().getUpdAccount()), ReflectUtil.getProperty(dbObj, Config.getInstance().getUpdAccount()))
                && objectEquals(ReflectUtil.getProperty(entity, Config.getInstance().getUpdTs()), ReflectUtil.getProperty(dbObj, Config.getInstance().getUpdTs()))) {
            return "NO";
        }
        if (null != ReflectUtil.getProperty(dbObj, Config.getInstance().getUpdAccount())) {
            return "" + ReflectUtil.getProperty(dbObj, Config.getInstance().getUpdAccount());
        }
        if (null != ReflectUtil.getProperty(dbObj, Config.getInstance().getInsAccount())) {
            return "" + ReflectUtil.getProperty(dbObj, Config.getInstance().getInsAccount());
        }
        return "未知更改人";
    }

    /**
     *
     * @param entityList - A mandatory parameter
     * @param operatorName - A mandatory parameter
     * @return Total records affected for current method
     */
    public int setRecordNameAndTime(List<?> entityList, String operatorName) {
        // Stamps insert and update audit values as for new records, through updateAuditInfo.
        return updateAuditInfo(entityList, true, operatorName);
    }

    /**
     *
     * @param entityList - A mandatory parameter
     * @param operatorName - A mandatory parameter
     * @return Total records affected for current method
     */
    public int setUpdateNameAndTime(List<?> entityList, String operatorName) {
        return updateAuditInfo(entityList, false, operatorName);
    }

    /**
     *
     * @param sql - A mandatory parameter
     * @param params - A mandatory parameter
     * @return true if execution successfully
     * @throws Exception
     */
    public boolean executeNativeSql(String sql, Map<Integer, Object> params) throws Exception {
        // Binds the positional parameters, then runs the update between beginTransaction and
        // commitTransaction; on failure it rolls back an active transaction and rethrows.
        try {
            EntityManager em = getEntityManager();
            Query q = em.createNativeQuery(sql);
            if (params != null && !params.isEmpty()) {
                for (Integer i : params.keySet()) {
                    q.setParameter(i, params.get(i));
                }
            }
            beginTransaction();
            q.executeUpdate();
            commitTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.INFO, "[doExecuteQuery]更新数据库成功");
            return true;
        } catch (Exception e) {
            rollbackTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[doExecuteQuery]更新数据库失败：", e);
            throw e;
        }
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param singleData - A mandatory parameter
     * @param operatorName - A mandatory parameter
     * @return true if the audit fields were filled, or false if the data has
     * no update account field.
     */
    public boolean updateAuditInfoSingleData(String tableName, Map<String, Object> singleData, String operatorName) {
        // Stamps audit keys in the map by whether its key values already exist in the table. A new
        // row gets the insert account and time, plus the update pair unless the map already had an
        // insert-account key. An existing row gets only the update pair, and only if the map
        // already carries the update-account key; otherwise it logs and returns false.
        boolean isNew = !isRowExistsInDb(tableName, singleData);
        if (isNew) {//不存在
            // Example: a new row {ID: 1} gets both pairs, while a new row that already has an
            // insert-account key gets only the insert pair, its account overwritten with
            // operatorName.
            if (!singleData.containsKey(Config.getInstance().getSqlInsAccount())) {
                singleData.put(Config.getInstance().getSqlUpdAccount(), operatorName);
                singleData.put(Config.getInstance().getSqlUpdTs(), Calendar.getInstance().getTime());
            }
            singleData.put(Config.getInstance().getSqlInsAccount(), operatorName);
            singleData.put(Config.getInstance().getSqlInsTs(), Calendar.getInstance().getTime());
        } else {
            if (!singleData.containsKey(Config.getInstance().getSqlUpdAccount())) {// 如果不包含此字段，则不能填写
                Logger.getLogger(HdAbstractFacade.class.getName()).severe("[updateAuditInfoSingleData]前端数据MAP中没有updNam、updTim字段（数据库结构无此字段？SQL语句中不含此字段？），不应调用updateAuditInfoSingleData方法");
                return false;
            }
            singleData.put(Config.getInstance().getSqlUpdAccount(), operatorName);
            singleData.put(Config.getInstance().getSqlUpdTs(), Calendar.getInstance().getTime());
        }
        return true;
    }

    /**
     * 给数据MAP或实体对象填写创建人、创建时间（新记录）以及更新人、更新时间字段值。
     *
     * @param entityList
     * @param isNew
     * @param userName
     * @return 处理的行数
     */
    public int updateAuditInfo(List<?> entityList, boolean isNew, String userName) {
        // Maps get the SQL-column audit keys; other objects get the entity property names from
        // Config, set by reflection. Maps follow updateAuditInfoSingleData's rules, except that an
        // update without the update-account key throws. Null items and entities whose reflection
        // fails are skipped and not counted. Example: [map, null, failing entity] returns 1.
        if (entityList == null || entityList.isEmpty()) {
            Logger.getLogger(HdAbstractFacade.class.getName()).info("更新实体类的rec_nam,rec_tim,upd_nam,upd_tim四个字段时发现要更新的记录行或者实体类的数组为空，将忽略此调用。");
            return 0;
        }
        int rowCount = 0;
        for (var item : entityList) {
            if (item == null) {
                continue;
            }
            if (item instanceof Map) {
                var beanPropertyMap = (Map) item;
                if (isNew) {
                    if (!beanPropertyMap.containsKey(Config.getInstance().getSqlInsAccount())) {
                        beanPropertyMap.put(Config.getInstance().getSqlUpdAccount(), userName);
                        beanPropertyMap.put(Config.getInstance().getSqlUpdTs(), Calendar.getInstance().getTime());
                    }
                    beanPropertyMap.put(Config.getInstance().getSqlInsAccount(), userName);
                    beanPropertyMap.put(Config.getInstance().getSqlInsTs(), Calendar.getInstance().getTime());

                } else {
                    if (!beanPropertyMap.containsKey(Config.getInstance().getSqlUpdAccount())) {//无前台属性。
                        throw new RuntimeException("[编程错误]前端数据MAP中没有updNam、updTim字段（数据库结构无此字段？SQL语句中不含此字段？），不应调用setUpdateNameAndTime或updateAuditInfo方法");
                    }
                    beanPropertyMap.put(Config.getInstance().getSqlUpdAccount(), userName);
                    beanPropertyMap.put(Config.getInstance().getSqlUpdTs(), Calendar.getInstance().getTime());

                }
                rowCount++;
            } else {
                // New entities get all four audit properties with no key check, unlike maps; a
                // failing setter is logged and leaves the item uncounted.
                try {
                    if (isNew) {
                        ReflectUtil.setProperty(item, Config.getInstance().getInsAccount(), userName);
                        ReflectUtil.setProperty(item, Config.getInstance().getInsTs(), Calendar.getInstance().getTime());
                        ReflectUtil.setProperty(item, Config.getInstance().getUpdAccount(), userName);
                        ReflectUtil.setProperty(item, Config.getInstance().getUpdTs(), Calendar.getInstance().getTime());
                    } else {
                        ReflectUtil.setProperty(item, Config.getInstance().getUpdAccount(), userName);
                        ReflectUtil.setProperty(item, Config.getInstance().getUpdTs(), Calendar.getInstance().getTime());
                    }
                    rowCount++;
                } catch (Exception ex) {
                    Logger.getLogger(HdAbstractFacade.class.getName()).severe("更新实体类的rec_man,rec_time,upd_nam,upd_tim四个字段时出现异常：" + ex);
                }
            }
        }
        return rowCount;
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param singleData - a JavaBeans which all property values are name-value
     * pairs
     * @return
     * @throws Exception
     */
    public boolean doInsertOrUpdateSingleData(String tableName, Map<String, Object> singleData) throws Exception {
        // Existence is decided by primary-key lookup before the transaction begins; then only one
        // of update, keyed by primary key, or insert runs for the single map. On failure an active
        // transaction is rolled back, and the map's entries are logged before rethrowing.
        try {

            var dataList = new ArrayList<Map<String, Object>>();
            dataList.add(singleData);
            boolean existsInDb = isRowExistsInDb(tableName, singleData);
            beginTransaction();
            if (existsInDb) {
                doUpdateViaMapList(tableName, dataList);
            } else {
                doInsertViaMapList(tableName, dataList);
            }
            commitTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.INFO, "[doInsertOrUpdateSingleData]更新数据库成功");
            return true;
        } catch (Exception e) {
            rollbackTransaction();
            String data = "";
            for (var key : singleData.keySet()) {
                data += (key + ":" + singleData.get(key) + ",");
            }
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[doInsertOrUpdateSingleData]更新数据库失败：" + e + ",数据：" + data);
            throw e;
        }
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param data - data should contain the key which name is "delete" or
     * "insert" or "update"
     * @return
     * @throws Exception
     */
    public boolean doSaveDataViaMapList(String tableName, Map<String, List<Map<String, Object>>> data) throws Exception {
        // Applies deletes, then inserts, then updates, taken from the lists under the keys delete,
        // insert and update; missing or empty lists are skipped. The called methods use the same
        // begin, commit and rollback helpers as this method.
        try {
            var deletedRows = data.get("delete");
            var insertedRows = data.get("insert");
            var updatedRows = data.get("update");
            beginTransaction();
            if (null != deletedRows && !deletedRows.isEmpty()) { // 有些情况，有些不是必须的
                doDeleteViaMapList(tableName, deletedRows);
            }
            if (null != insertedRows && !insertedRows.isEmpty()) { // 有些情况，有些不是必须的
                doInsertViaMapList(tableName, insertedRows);
            }
            if (null != updatedRows && !updatedRows.isEmpty()) { // 有些情况，有些不是必须的。
                doUpdateViaMapList(tableName, updatedRows);
            }
            commitTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.INFO, "[doSaveDataViaMapList]保存数据成功。");
            return true;
        } catch (Exception e) {
            rollbackTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[doSaveDataViaMapList]保存数据失败：", e);
            throw e;
        }
    }

    /**
     *
     * @param tableName - A mandatory parameter
     * @param dataList - A JavaBeans Array which all property values are
     * name-value pairs
     * @return
     * @throws Exception
     */
    public boolean doDeleteViaMapList(String tableName, List<Map<String, Object>> dataList) throws Exception {
        // Deletes one row per map using all primary-key columns, e.g. " delete from T where ID = ?
        // and VER = ?" with values bound in key order. A map missing any key column throws before
        // anything runs for that map, and on a table without a primary key every map is skipped
        // because columnId stays 0.
        try {
            var finder = new TableColumnFinder(tableName, getEntityManager());
            List<String> pkColumns = finder.getPkColumns();
            Map<String, Class<?>> columnsAndTypes = finder.enumColums();
            beginTransaction();
            var deletedRows = 0;
            for (Map<String, Object> dataElement : dataList) {
                String sql = " delete from " + tableName + " where ";
                var args = new HashMap<Integer, Object>();
                int columnId = 0;
                for (String column : pkColumns) {
                    if (sql.endsWith("where ")) {
                        sql += (column + " = ?");
                    } else {
                        sql += (" and " + column + " = ?");
                    }
                    if (!dataElement.containsKey(column)) { //JSON object doesnt have the property, maybe the program has bug. 
                        throw new RuntimeException("[doDeleteViaMapList]编程错误：主键字段" + column + "在数据MAP中不存在，无法执行删除操作");
                    }
                    Object columnValue = dataElement.get(column);
                    Class<?> columnType = columnsAndTypes.get(column);
                    columnValue = JsonUtil.json2bean(JsonUtil.object2json(columnValue), columnType);
                    columnId++;
                    args.put(columnId, columnValue);
                }
                if (columnId > 0) {
                    //Execute
                    Query q = getEntityManager().createNativeQuery(sql);
                    for (Integer i : args.keySet()) {
                        q.setParameter(i, args.get(i));
                    }
                    q.executeUpdate();
                    // Counts executed statements, not affected rows; a key that matches nothing
                    // still counts.
                    deletedRows++;
                }
            }
            commitTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.INFO, "[doDeleteViaMapList]删除数据成功，行数=" + deletedRows);
            return true;
        } catch (Exception e) {
            rollbackTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[doDeleteViaMapList]删除数据失败：", e);
            throw e;
        }
    }

    public boolean doInsertViaMapList(String tableName, List<Map<String, Object>> dataList) throws Exception {
        // Holds the map being inserted so the catch block can log it; it starts empty so a failure
        // before the loop logs no data.
        Map<String, Object> singleData = new HashMap<>();
        try {
            var finder = new TableColumnFinder(tableName, getEntityManager());
            Map<String, Class<?>> columnsAndTypes = finder.enumColums();
            beginTransaction();
            var insertedRows = 0;
            for (Map<String, Object> dataElement : dataList) {
                singleData = dataElement;
                String strColumns = "";
                String strValues = " values(";
                var args = new HashMap<Integer, Object>();
                int columnId = 0;
                // Columns come from the table, not the map: map keys with no matching column are
                // ignored, and null values are left out so column defaults apply. Example: table
                // ID, NAME, AGE with map {NAME: "a"} gives "insert into T(ID,NAME)
                // values(sys_guid(),?)", in the finder's column order.
                for (var column : columnsAndTypes.keySet()) {
                    Object columnValue = dataElement.get(column);
                    Class<?> columnType = columnsAndTypes.get(column);
                    // An ID column, matched in any case, with a null or empty value gets a
                    // database-generated value from Oracle's sys_guid() instead of a parameter.
                    if ("ID".equalsIgnoreCase(column) && (null == columnValue || "".equals(columnValue))) { // if ID=id & value IS NULL 
                        strColumns += (column + ",");
                        strValues += ("sys_guid(),");
                        continue;
                    }
                    if (columnValue != null) {
                        strColumns += (column + ",");
                        strValues += ("?,");
                        columnValue = JsonUtil.json2bean(JsonUtil.object2json(columnValue), columnType);
                        columnId++;
                        args.put(columnId, columnValue);
                    }
                }
                // A map with no usable column writes nothing and is not counted.
                if (!strColumns.isEmpty()) {
                    // The trailing comma is cut from both the column list and the values list
                    // before they are closed.
                    String sql = "insert into " + tableName + "(" + strColumns.substring(0, strColumns.length() - 1) + ") " + strValues.substring(0, strValues.length() - 1) + ")";
                    Query q = getEntityManager().createNativeQuery(sql);
                    for (Integer i : args.keySet()) {
                        q.setParameter(i, args.get(i));
                    }
                    q.executeUpdate();
                    insertedRows++;
                }
            }
            commitTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.INFO, "[doInsertViaMapList]保存数据成功,行数=" + insertedRows);
            return true;
        } catch (Exception e) {
            rollbackTransaction();
            String data = "";
            for (var key : singleData.keySet()) {
                data += (key + ":" + singleData.get(key) + ",");
            }
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[doInsertViaMapList]保存数据失败：" + e + ",数据：" + data);
            throw e;
        }
    }

    /**
     * 1.whereClumns不为空，使用whereClumns指定更新条件 2.whereClumns为空，主键为空则更新所有行
     * 3.whereClumns为空，主键不为空则主键更新条件
     *
     * @param tableName
     * @param dataList - 数据MAP的列表
     * @param whereClumns
     * @return
     * @throws Exception
     */
    public boolean doUpdateViaMapList(String tableName, List<Map<String, Object>> dataList, String... whereClumns) throws Exception {
        // Holds the map being updated so the catch block can log it.
        Map<String, Object> singleData = new HashMap<>();
        try {
            var finder = new TableColumnFinder(tableName, getEntityManager());
            String[] whereColumnsInUpdate;
            // Explicit where columns replace the primary key; with neither, no WHERE is added.
            if (whereClumns.length > 0) {
                whereColumnsInUpdate = whereClumns;
            } else {
                List<String> pkColumns = finder.getPkColumns();
                whereColumnsInUpdate = pkColumns.toArray(new String[0]);
            }
            Map<String, Class<?>> columnsAndTypes = finder.enumColums();
            beginTransaction();
            var updatedRows = 0;
            for (Map<String, Object> dataElement : dataList) {
                singleData = dataElement;
                String strColumns = "";
                var args = new HashMap<Integer, Object>();
                int columnId = 0;
                for (var column : columnsAndTypes.keySet()) {
                    // Only keys present in the map are set, but a key present with a null value
                    // sets its column to null; absent keys leave their columns unchanged.
                    if (!dataElement.containsKey(column)) { //JSON object doesnt have the property, then continue to move to next column of database table. 
                        continue;
                    }
                    Object columnValue = dataElement.get(column);
                    Class<?> columnType = columnsAndTypes.get(column);
                    // Every present column goes into SET, including the where columns themselves.
                    // Example: table ID (key), NAME with map {ID: 1, NAME: "x"} gives "update T
                    // set ID = ?,NAME = ? where  ID = ? " bound to 1, "x", 1, in the finder's
                    // column order.
                    strColumns += (column + " = ?,");
                    if (columnValue != null) {
                        columnValue = JsonUtil.json2bean(JsonUtil.object2json(columnValue), columnType);
                    }
                    columnId++;
                    args.put(columnId, columnValue);
                }
                if (!strColumns.isEmpty()) {
                    String sql = "update " + tableName + " set " + strColumns.substring(0, strColumns.length() - 1);
                    String where = " where ";
                    if (whereColumnsInUpdate.length > 0) {
                        for (var column : whereColumnsInUpdate) {
                            where += (" " + column + " = ? and ");
                            if (!dataElement.containsKey(column)) { //JSON object doesnt have the property, maybe the program has bug. 
                                throw new RuntimeException("[doUpdateViaMapList]编程错误：更新数据库的条件字段（或者主键字段）" + column + "在数据MAP中不存在，无法更新数据库");
                            }
                            columnId++;
                            args.put(columnId, JsonUtil.json2bean(JsonUtil.object2json(dataElement.get(column)), columnsAndTypes.get(column)));
                        }
                        // substring drops the final "and "; where values are numbered after the
                        // SET values, so they must be added to args after them.
                        sql += where.substring(0, (where.length() - 4));
                    }
                    //Execute
                    Query q = getEntityManager().createNativeQuery(sql);
                    for (Integer i : args.keySet()) {
                        q.setParameter(i, args.get(i));
                    }
                    q.executeUpdate();
                    updatedRows++;
                }
            }
            commitTransaction();
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.INFO, "[doUpdateViaMapList]保存数据成功,行数=" + updatedRows);
            return true;
        } catch (Exception e) {
            rollbackTransaction();
            String data = "";
            for (var key : singleData.keySet()) {
                data += (key + ":" + singleData.get(key) + ",");
            }
            Logger.getLogger(HdAbstractFacade.class.getName()).log(Level.WARNING, "[doUpdateViaMapList]更新数据库失败：" + e + ",数据：" + data);
            throw e;
        }
    }

    /**
     * Begins only when no transaction is active on the manager.
     */
    protected void beginTransaction() {
        if (!isAlreadyInTransaction()) {
            JpaUtil.beginTransaction(getEntityManager());
        }
    }

    protected boolean isAlreadyInTransaction() {
        return JpaUtil.isAlreadyInTransaction(getEntityManager());
    }

    /**
     * Commits whenever a transaction is active, whether this method or a caller began it; with
     * none active it does nothing.
     */
    protected void commitTransaction() {
        if (isAlreadyInTransaction()) {
            JpaUtil.commitTransaction(getEntityManager());
        }
    }

    /**
     * Rolls back only when a transaction is active, so catch blocks can call it after a commit or
     * before any begin.
     */
    protected void rollbackTransaction() {
        if (isAlreadyInTransaction()) {
            JpaUtil.rollbackTransaction(getEntityManager());
        }
    }

    // 取查询结果第一行中指定字段的值
    public Object getSingleDataBySql(String sql, String field, Map<Integer, Object> params) throws Exception {
        // Returns null both for no rows and for a first row without field; the key must match the
        // column name as the Map result hint returns it.
        List<Map<String, Object>> da = findWithNativeQuery(sql, params);
        if (da.size() <= 0) {
            return null;
        }
        return da.get(0).get(field);
    }

    /* * * Helper functions * * */
    /**
     * 在Obj.Equals中处理空指针，如果object1或者object2为空时候。
     *
     * @param obj1
     * @param obj2
     * @return
     */
    public static boolean objectEquals(Object obj1, Object obj2) {
        // Null-tolerant equality: both null is true, only obj1 null is false, otherwise
        // obj1.equals(obj2). Values of different classes, such as Integer 1 and Long 1, compare
        // unequal.
        if (obj1 == null && obj2 == null) {
            return true;
        } else if (obj1 != null) {
            return obj1.equals(obj2);
        } else {
            return false;
        }
    }

}
