/*
 * Checks the text helpers one area at a time. JSON conversion of beans and dates is covered, along
 * with symmetric encryption and digests and one date format. SQL splitting and generation is
 * tested, including the lookup of named queries from annotations. The last test covers building
 * order-by clauses. Each test builds its own inputs, and no state is shared between them.
 */
package net.torlevo.idev.ezui.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import net.torlevo.idev.ezui.example.Item;
import net.torlevo.pd.gctos.base.facade.QueryOrders;

import org.junit.jupiter.api.Test;

/** The text utilities JsonUtil, HdCipher, DateUtil, QueryStringUtil and QueryOrders. */
public class TextUtilsTest {

    /**
     * Carries one JPQL named query and one native named query, so the lookup must search both
     * kinds.
     */
    @NamedQuery(name = "Single.all", query = "select s from Single s")
    @NamedNativeQuery(name = "Single.native", query = "select * from SINGLE")
    static class Single {
    }

    /**
     * Its queries sit inside a NamedQueries container rather than directly on the class.
     */
    @NamedQueries({@NamedQuery(name = "Many.one", query = "select m from Many m where m.id = 1"), @NamedQuery(name = "Many.two", query = "select m from Many m")})
    static class Many {
    }

    @Test
    void jsonRoundTripsBeansAndDates() throws Exception {
        Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-05-18 12:07:12");
        Item item = new Item("1", "apple", "5.50", null);
        item.setInsTimestamp(time);
        String json = JsonUtil.object2json(item);
        // Dates are written as "yyyy-MM-dd HH:mm:ss", and the output places spaces around the
        // colon.
        assertTrue(json.contains("\"insTimestamp\" : \"2013-05-18 12:07:12\""), json);
        Item back = JsonUtil.json2bean(json, Item.class);
        assertEquals(time, back.getInsTimestamp());
        assertEquals("apple", back.getName());

        // A java.sql.Date has no time part, so it is written with 00:00:00.
        assertEquals("\"2013-05-18 00:00:00\"", JsonUtil.object2json(java.sql.Date.valueOf("2013-05-18")));
        // An empty string becomes a null Date.
        assertNull(JsonUtil.json2bean("\"\"", Date.class));
        Object clob = JsonUtil.json2bean("\"long text\"", Clob.class);
        // For a Clob target, the value comes back as a plain String.
        assertEquals("long text", clob);
        // Malformed JSON surfaces as a RuntimeException.
        assertThrows(RuntimeException.class, () -> JsonUtil.json2bean("{bad", Item.class));
    }

    @Test
    void cipherEncryptsDecryptsAndDigests() {
        // The 16-character key gives a 16-byte AES key.
        byte[] secret = HdCipher.encrypt("口令 text", "0123456789abcdef", "AES");
        assertArrayEquals("口令 text".getBytes(), HdCipher.decrypt(secret, "0123456789abcdef", "AES"));
        // A wrong key yields null rather than an exception.
        assertNull(HdCipher.decrypt(secret, "fedcba9876543210", "AES"));
        // A key too short for AES also yields null.
        assertNull(HdCipher.decrypt(secret, "short", "AES"));
        // Digests are returned as uppercase hexadecimal.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HdCipher.getMD("abc", "MD5"));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", HdCipher.getMD("abc", "SHA-256"));
    }

    @Test
    void changeDateWritesDayMonthYear() throws Exception {
        // The output is day, month followed by 月, then year and time: 2013-05-18 becomes
        // "18-05月-2013".
        assertEquals("18-05月-2013 12:07:12", DateUtil.changeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-05-18 12:07:12")));
    }

    @Test
    void queryStringsSplitAndBuild() {
        // Parentheses hold a subselect in the select list and another in the from clause. Only the
        // outer "from" and "where" count as clause boundaries.
        String sql = "select t.id, (select max(b.x) from B b where b.y = t.id) m from (select id from T where x = 1) t where t.id > 2 order by t.id";
        // Everything from the outer from onward is kept, including order by, behind "select
        // count(1)".
        assertEquals("select count(1) from (select id from T where x = 1) t where t.id > 2 order by t.id", QueryStringUtil.getQueryStringCount(sql));
        // The words fromDate and selected hold "from" and "select" but are not taken as keywords.
        assertEquals("select count(1) from T t where t.x = 1", QueryStringUtil.getQueryStringCount("select t.fromDate, t.selected from T t where t.x = 1"));
        // Counting distinct rows needs the whole query wrapped as a subselect.
        assertEquals("select count(1) from (select distinct t.a from T t)", QueryStringUtil.getQueryStringCount("select distinct t.a from T t"));
        // The select part runs up to the outer from and keeps its trailing space.
        assertEquals("select t.id, (select max(b.x) from B b where b.y = t.id) m ", QueryStringUtil.getSqlSelectPart(sql));
        assertEquals("from (select id from T where x = 1) t ", QueryStringUtil.getSqlFromPart(sql));
        // The where part runs to the end, so order by stays in it.
        assertEquals("where t.id > 2 order by t.id", QueryStringUtil.getSqlWherePart(sql));
        assertEquals("", QueryStringUtil.getSqlWherePart("select * from T"));
        // A query without a from clause throws.
        assertThrows(RuntimeException.class, () -> QueryStringUtil.getSqlWherePart("select 1"));

        // Names are matched without regard to case: "single.ALL" finds "Single.all".
        assertEquals("select s from Single s", QueryStringUtil.getNamedQueryString(Single.class, "single.ALL"));
        assertEquals("select * from SINGLE", QueryStringUtil.getNamedQueryString(Single.class, "Single.native"));
        assertEquals("select m from Many m", QueryStringUtil.getNamedQueryString(Many.class, "Many.two"));
        // An unknown name gives an empty string.
        assertEquals("", QueryStringUtil.getNamedQueryString(Many.class, "Many.three"));

        // The head uses the fully qualified class name and ends in "where 1=1 ". That way every
        // condition below can start with " and".
        assertEquals("select t from net.torlevo.idev.ezui.example.Item t where 1=1 ", QueryStringUtil.createPQLHead(Item.class, "t"));
        // The arguments are alias, property, parameter name and operator.
        assertEquals(" and t.age > :age ", QueryStringUtil.createConditionSql("t", "age", "age", ">"));
        assertEquals(" and (t.a = :v or t.b = :v) ", QueryStringUtil.createOrConditionSql("t", "a", "b", "v", "="));
        // The value list is inserted verbatim into the SQL.
        assertEquals(" and t.id in (1,2) ", QueryStringUtil.createInCondition("t", "id", "1,2"));
        assertEquals(" and (t.a in (1,2) or t.b in(1,2)) ", QueryStringUtil.createOrInCondition("t", "a", "b", "1,2"));
        // Names come back in the order they occur, and underscores count as part of a name.
        assertEquals(List.of("a", "my_id"), QueryStringUtil.parseParams("select t from T t where t.a = :a and t.id = :my_id"));
    }

    @Test
    void queryOrdersKeepOneOrderPerProperty() throws Exception {
        QueryOrders orders = new QueryOrders();
        assertEquals("", orders.toString());
        orders.addSort("t", "name", QueryOrders.ASC);
        // The same alias and property replace the earlier direction instead of adding a second
        // order.
        orders.addSort("t", "name", QueryOrders.DESC);
        assertEquals(" order by t.name desc", orders.toString());
        orders.addSort("t", "price", QueryOrders.ASC);
                orders.addSort("c", "id", QueryOrders.ASC);
        // Re-adding t.name updates its direction but keeps its first position, as the next line
        // shows.
        orders.addSort("t", "name", QueryOrders.ASC);
        assertEquals(" order by t.name asc,t.price asc,c.id asc", orders.toString());
        orders.removeSort("t", "name");
        assertEquals(" order by t.price asc,c.id asc", orders.toString());
        // writeObject throws if QueryOrders or anything it holds is not serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(orders);
    }
}
