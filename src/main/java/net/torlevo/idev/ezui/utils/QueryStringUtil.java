/*
 * Takes SQL or JPQL text apart and builds JPQL fragments for a query layer. Every split method
 * rests on two cuts: getSqlFromAndWhere finds the outermost FROM by counting SELECT and FROM
 * keywords, and splitWhere cuts the outer WHERE off that tail while skipping WHERE words inside
 * unclosed brackets. The select, from, where and count forms are all derived from these two cuts.
 * The builder methods fill MessageFormat templates so that a head from createPQLHead can be
 * followed by any number of " and ..." conditions. Other helpers read an entity's key field name
 * and named query text from JPA annotations, and list the :name parameters of a query.
 */
package net.torlevo.idev.ezui.utils;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.persistence.EmbeddedId;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

public abstract class QueryStringUtil {

    public static final String _BLANK = " ";
    public static final String _DOT = ".";
    public static final String _COMMA = ",";
    public static final String _SELECT = "select";
    public static final String _FROM = "from ";
    public static final String _WHERE = "where ";
    public static final String _ORDER = "order ";
    public static final String _IN = "in";
    public static final String _LIKE = "like";
    /**
     * {0} receives the text starting at the outer FROM, or a bracketed subquery for a distinct
     * select.
     */
    private static String SQL_COUNT = "select count(1) {0}";
    /**
     * {0} is the entity name and {1} the alias, used twice: ("Order", "o") gives "select o from
     * Order o where 1=1 "; the always-true 1=1 lets every condition built below start with " and
     * ".
     */
    private static String SELECT = "select {1} from {0} {1} where 1=1 ";
    /**
     * {0} alias, {1} property, {2} parameter name, {3} operator, so ("o", "name", "n", "like")
     * gives " and o.name like :n ".
     */
    private static String CONDITION = " and {0}.{1} {3} :{2} ";
    /**
     * The list text is inserted as given, so the caller supplies the comma-separated values.
     */
    private static final String CONDTION_IN = " and {0}.{1} in ({2}) ";
    private static final String CONDTION_IN_OR = " and ({0}.{1} in ({3}) or {0}.{2} in({3})) ";
    /**
     * One parameter is bound against two properties of the same alias.
     */
    private static String CONDITION_OR = " and ({0}.{1} {4} :{3} or {0}.{2} {4} :{3}) ";

    /**
     *
     * @param sql 原始查询语句
     * @return 获取查询条数的查询语句
     */
    public static String getQueryStringCount(String sql) {
        // Null or empty input gives an empty string rather than a count query; other text that
        // cannot be parsed throws from getSqlFromAndWhere.
        if (sql == null || sql.isEmpty()) {
            return "";
        }
        // Wraps the outermost FROM-onward text in "select count(1) {0}", so "select a from T a
        // where x=1" becomes "select count(1) from T a where x=1"; any ORDER BY is carried along
        // unchanged. A select distinct is counted over the whole query, so duplicates count once.
        if (getSqlSelectPart(sql).trim().toLowerCase().matches("(?s)select\\s+distinct\\b.*")) {
            // For "select distinct a.x from T a" the result is "select count(1) from (select
            // distinct a.x from T a)"; a count over the FROM part alone would count rows before
            // the distinct.
            return MessageFormat.format(SQL_COUNT, "from (" + sql + ")");
        }
        return MessageFormat.format(SQL_COUNT, getSqlFromAndWhere(sql));
    }

    /**
     * 抽取SQL语句的where部分
     *
     * @param sql
     * @return 如果没有自定义的where部分，返回空串（不返回null）
     */
    public static String getSqlWherePart(String sql) {
        if (sql == null || sql.isEmpty()) {
            return "";
        }
        // For "select a from T a where a.x=1 order by a.y" this yields "where a.x=1 order by a.y",
        // since splitWhere keeps everything after the outer WHERE.
        String fromWhere = getSqlFromAndWhere(sql);
        return splitWhere(fromWhere);
    }

    /**
     * 抽取from之前的部分（含select）
     *
     * @param sql
     * @return
     */
    public static String getSqlSelectPart(String sql) {
        if (sql == null || sql.isEmpty()) {
            return "";
        }
        // The from-and-where text is a suffix of sql, so the prefix before it is the select list,
        // e.g. "select a " with its trailing blank for "select a from T a".
        return sql.substring(0, sql.indexOf(getSqlFromAndWhere(sql)));
    }

    /**
     * Returns the outer FROM tail without its WHERE part, e.g. "from T a " for "select a from T a
     * where a.x=1"; with no outer WHERE it returns the whole tail, ORDER BY included.
     */
    public static String getSqlFromPart(String sql) {
        if (sql == null || sql.isEmpty()) {
            return "";
        }
        String fromWhere = getSqlFromAndWhere(sql);
        String where = splitWhere(fromWhere);
        if (where == null || where.isEmpty()) {
            return fromWhere;
        }

        return fromWhere.substring(0, fromWhere.indexOf(where));
    }

    private static String getSqlFromAndWhere(String sql) throws RuntimeException {
        // 获取fromAndWhere部分
        {
            // getSyntaxTree returns at most one entry, always at level 0, so this loop either
            // returns it or falls through to the exception when no outer FROM was found.
            List<SqlFromPart> syntax = getSyntaxTree(sql);
            for (SqlFromPart item : syntax) {
                if (item.level == 0) {
                    return item.fromAndWhere;
                }
            }
        }

        throw new RuntimeException("[QueryStringUtil.getSqlFromAndWhere]语法解析失败，无法拆解SQL语句。原始SQL=" + sql);
    }

    /**
     * Expects text that starts at FROM, so a WHERE at index 0 cannot occur and an index below 1
     * means there is none.
     */
    private static String splitWhere(String fromWhere) {
        String lowerString = fromWhere.toLowerCase();
        int posWhere = lowerString.indexOf("where");
        if (posWhere < 1) {
            return "";
        }
        // 找where close。如果有where，看最后一个末配对的括号
        int levelBracket = 0;
        // Brackets are scanned only when one opens before the current WHERE candidate; the search
        // starts past the leading "from", and posBracket follows the last bracket seen, which ends
        // the loop once it lies beyond posWhere.
        int posBracket = lowerString.indexOf("(", 4);
        for (int index = posBracket; index < fromWhere.length() && posBracket >= 0 && posBracket < posWhere; ++index) {
            // An opening bracket lowers levelBracket and a closing one raises it, so a negative
            // value means the scan is inside an open bracket.
            if (lowerString.charAt(index) == '(') {
                posBracket = index;
                --levelBracket;
            } else if (lowerString.charAt(index) == ')') {
                posBracket = index;
                ++levelBracket;
            }
            // 如果括号已经配对完成，其后的where就是结果。
            // 此时不能因为括号提前配对完成而忽略一些内嵌的where
            if (levelBracket == 0 && index > posWhere) {
                break;
            }

            if (levelBracket < 0 && index > posWhere) {
                // 当前where位于未闭合的括号内，继续查找下一个where
                posWhere = lowerString.indexOf("where", posWhere + 6);
                if (posWhere < 1) {
                    return "";
                }
            }
        }
        // For "from (select b from T where c=1) x where d=2" the first WHERE is passed while
        // levelBracket is -1, so posWhere moves to the second one and the result is "where d=2";
        // with no further WHERE the result is empty.
        return fromWhere.substring(posWhere);
    }

    /**
     * Pairs a nesting level with the text from one FROM keyword to the end of the statement.
     */
    private static class SqlFromPart {

        SqlFromPart(int level, String from) {
            this.level = level;
            fromAndWhere = from;
        }
        int level = 0;
        String fromAndWhere = "";
    }

    /**
     * Only a statement that starts with SELECT can reach level 0; for "from T a" the first FROM
     * drops the level to -1 and the list stays empty.
     */
    private static List<SqlFromPart> getSyntaxTree(String sqlRightPart) {
        List<SqlFromPart> result = new ArrayList<SqlFromPart>();
        if (sqlRightPart == null || sqlRightPart.isEmpty()) {
            return result;
        }
        // Other words, such as "selected" or "fromDate", are masked with "_" of the same length,
        // so only the keywords themselves match and positions stay those of the original text.
        String sqlRightLower = Pattern.compile("\\w+").matcher(sqlRightPart.toLowerCase())
                .replaceAll(m -> m.group().equals("select") || m.group().equals("from") ? m.group() : "_".repeat(m.group().length()));
        // With no SELECT, pos is -1 and the indexOf calls below search from the start.
        int pos = sqlRightLower.indexOf("select", 0);
        int level = 0;
        // Each SELECT before the next FROM raises level and each FROM lowers it; for "select a
        // from (select b from T) x", level goes 1, 2, 1, 0 and the entry starts at the outer
        // "from".
        while (pos < sqlRightLower.length()) {
            int subSelectPos = sqlRightLower.indexOf("select", pos);
            int posFrom = sqlRightLower.indexOf("from", pos);
            if (posFrom < 0) {
                break;
            }
            // For "select (select max(b) from T) m from U" both SELECTs come before any FROM and
            // give levels 1 and 2, the inner FROM gives 1 and the outer FROM gives 0, so the entry
            // starts at "from U".
            if (subSelectPos >= 0 && subSelectPos < posFrom) {
                level++;
                pos = subSelectPos + "select".length();
            } else {
                level--;
                pos = posFrom + "from".length();
            }
            if (level == 0) {
                // The substring comes from the original text, so case and spacing are kept; the
                // masking kept both strings the same length.
                String fromAndWhere = sqlRightPart.substring(posFrom);
                SqlFromPart item = new SqlFromPart(level, fromAndWhere);
                result.add(item);
                break;
            }
        }

        return result;
    }

    /**
     * 获取实体类的主键名：@Id字段返回字段名，@EmbeddedId字段返回复合主键的类名。
     *
     * @param entityClass
     * @return 找不到主键时返回空串
     */
    public static String getEntityPKName(Class entityClass) {
        if (entityClass == null) {
            return "";
        }

        Field[] fields = ReflectUtil.getDeclairFields(entityClass);
        for (Field field : fields) {
            // 检查@Id主键
            if (null != field.getAnnotation(Id.class)) {
                return field.getName();
            }
            // 复合主键：按约定其类名以PK结尾
            if (null != field.getAnnotation(EmbeddedId.class)) {
                // getCanonicalName is null for local and anonymous classes, which also logs the
                // warning and returns null.
                String className = field.getType().getCanonicalName();
                if (className == null || !className.endsWith("PK")) {
                    Logger.getLogger(QueryStringUtil.class.getName()).warning("[QueryStringUtil.getEntityPKName]实体类" + entityClass + "的复合主键的类名（" + className + "）不符合JPA默认约定。此实体类不是用netbeans自动生成？");
                }
                return className;
            }
        }
        return "";
    }

    public static String getNamedQueryString(Class entityClass, String queryName) {
        if (queryName == null || queryName.isEmpty()) {
            return "";
        }
        if (entityClass == null) {
            Logger.getLogger(QueryStringUtil.class.getName()).warning("[QueryStringUtil.getNamedQueryString]由于没有指定实体类，无法找到命名查询定义。建议使用指定实体类的命名查询");
            return "";
        } else {
            try {
                //1、判断单个NamedQuery
                NamedQuery query = (NamedQuery) entityClass.getAnnotation(NamedQuery.class);
                if (query != null && queryName.equalsIgnoreCase(query.name())) {
                    return query.query();
                }
                //2、判断多个NamedQueries
                NamedQueries queryList = (NamedQueries) entityClass.getAnnotation(NamedQueries.class);
                if (queryList != null) {
                    for (NamedQuery item : queryList.value()) {
                        if (queryName.equalsIgnoreCase(item.name())) {
                            return item.query();
                        }
                    }
                }

                // 3、单个NamedNativeQuery
                NamedNativeQuery nativeQuery = (NamedNativeQuery) entityClass.getAnnotation(NamedNativeQuery.class);
                if (nativeQuery != null && queryName.equalsIgnoreCase(nativeQuery.name())) {
                    return nativeQuery.query();
                }
                //4、多个NamedNativeQueries
                NamedNativeQueries nativeQueryList = (NamedNativeQueries) entityClass.getAnnotation(NamedNativeQueries.class);
                if (nativeQueryList != null) {
                    for (NamedNativeQuery item : nativeQueryList.value()) {
                        if (queryName.equalsIgnoreCase(item.name())) {
                            return item.query();
                        }
                    }
                }
                Logger.getLogger(QueryStringUtil.class.getName()).warning("[QueryStringUtil.getNamedQueryString]无法在类" + entityClass.getName() + "中搜索命名查询定义信息，请检查查询名和实体类定义。NamedQuery=" + queryName);

            } catch (Exception e) {
                Logger.getLogger(QueryStringUtil.class.getName()).warning("[QueryStringUtil.getNamedQueryString]无法获取命名查询定义信息，NamedQuery=" + queryName + e);
            }

        }
        return "";
    }

    /**
     * Uses Class.getName, so the entity appears fully qualified, e.g. "select o from pkg.Order o
     * where 1=1 ".
     */
    public static String createPQLHead(Class entityType, String prefix) {
        return createPQLHead(entityType.getName(), prefix);
    }

    public static String createPQLHead(String entityType, String prefix) {
        return MessageFormat.format(SELECT, entityType, prefix);
    }

    public static String createConditionSql(String prefix, String property, String name, String op) {
        return MessageFormat.format(CONDITION, prefix, property, name, op);
    }

    /**
     * ("o", "name", "code", "k", "=") gives " and (o.name = :k or o.code = :k) ".
     */
    public static String createOrConditionSql(String prefix, String property, String orProperty, String name, String op) {
        return MessageFormat.format(CONDITION_OR, prefix, property, orProperty, name, op);
    }

    /**
     * values goes in verbatim, e.g. "1,2,3" gives " and o.id in (1,2,3) "; quoting string values
     * is left to the caller.
     */
    public static String createInCondition(String prefix, String property, String values) {
        return MessageFormat.format(CONDTION_IN, prefix, property, values);
    }

    /**
     * The same value list is tested against both properties, joined by or inside one bracket.
     */
    public static String createOrInCondition(String prefix, String property, String orProperty, String values) {
        return MessageFormat.format(CONDTION_IN_OR, prefix, property, orProperty, values);
    }

    /**
     * 简单解析一个QL语句，取出参数名列表。 当前可识别的JPA QL参数表达式为 <li>（冒号）名称
     *
     * @param qlString 参数化查询语句。不支持按索引（即使用？代替），以及不能识别非参数的双点标识（即只能是参数）
     * @return
     */
    public static List<String> parseParams(String qlString) {
        // The tokenizer's default comment character is '/', which is made ordinary here so that
        // division is not read as a comment; '_' becomes a word character so that :user_id yields
        // one name.
        StreamTokenizer parser = new StreamTokenizer(new StringReader(qlString));
        parser.ordinaryChar('/');
        parser.wordChars('_', '_');
        // Single- and double-quoted text is read as one quote token, so a colon inside a literal
        // such as ':x' is not taken as a parameter.
        parser.quoteChar('"');

        List elements = new ArrayList();
        //只有':'才是命名参数
        List<String> params = new ArrayList<String>();
        try {
            while (-1 != parser.nextToken()) {
                switch (parser.ttype) {
                    case StreamTokenizer.TT_WORD:
                        elements.add(parser.sval);
                        break;
                    case StreamTokenizer.TT_NUMBER:
                        elements.add(parser.nval);
                        break;
                    case '\'':
                    case '"':
                        elements.add(parser.nval);
                        break;
                    case StreamTokenizer.TT_EOL:
                        // ignore
                        continue;
                    // The token after ':' is read here, so "where a.x = :x and a.y = :y and a.z =
                    // :x" yields [x, y, x], keeping order and duplicates.
                    case ':':
                        parser.nextToken();
                        params.add(parser.sval);
                        break;
                    default:
                        //符号
                        char c = (char) parser.ttype;
                        elements.add(c);
                        break;
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(QueryStringUtil.class.getName()).warning("调用SQL/PQL语法分析器分析出错:" + ex);
            // Parameters collected before the error are dropped and an empty list is returned.
            return new ArrayList();
        }
        elements.clear();

        return params;
    }
}
