/*
 * Checks three persistence helpers against the example database. First, native-query rows are
 * copied into a plain bean. Second, JPA entity managers are created and their resource-local
 * transactions are run. Third, table columns, their Java types and key columns are read. The
 * second test changes a static transaction mode inside JpaUtil and resets it in a finally block,
 * so later tests do not see the mode it switched to.
 */
package net.torlevo.idev.ezui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;

import net.torlevo.idev.ezui.TestData;
import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.ezui.example.ItemFacade;
import net.torlevo.idev.ezui.example.JavaEeServer;
import net.torlevo.idev.ezui.facade.HdFacadeFactory;

import org.eclipse.persistence.internal.sessions.ArrayRecord;
import org.junit.jupiter.api.Test;

/** HdObjectArrayRecord, JpaUtil and TableColumnFinder on the example's database. */
public class PersistenceUtilsTest {

    /**
     * Target bean for ar2Obj. It has no key annotation, so getEntityPKName has no key name to
     * report for it.
     */
    public static class Person {
        private String id;
        private String userName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * Empty embeddable key class. Line reports its canonical name as its key name, not a field
     * name.
     */
    @Embeddable
    static class LinePK {
    }

    static class Line {
        @EmbeddedId
        LinePK key;
    }

    @Test
    void turnsNativeRowsIntoBeans() throws Exception {
        JavaEeServer server = TestData.reset();
        ItemFacade facade = HdFacadeFactory.getFacade(JavaEeServer.EJB_URI, ItemFacade.class);
        // The alias USER_NAME is underscored on purpose. The map binds positional parameter ?1 to
        // the string "2".
        ArrayRecord underscored = (ArrayRecord) server.call(() -> facade.findWithNativeQuery("select ID, NAME USER_NAME from ITEM where ID = ?1", Map.of(1, "2"))).get(0);
        // With true, underscored labels become camel-case properties: USER_NAME fills userName and
        // ID fills id.
        Person pear = (Person) HdObjectArrayRecord.ar2Obj(Person.class, underscored, true);
        assertEquals(List.of("2", "pear"), List.of(pear.getId(), pear.getUserName()));
        // The quoted alias keeps its mixed case, so the row label is already the property name.
        ArrayRecord plain = (ArrayRecord) server.call(() -> facade.findWithNativeQuery("select NAME \"userName\" from ITEM where ID = ?1", Map.of(1, "2"))).get(0);
        // With false, labels are matched as they stand, without any underscore conversion.
        Person named = (Person) HdObjectArrayRecord.ar2Obj(Person.class, plain, false);
        assertEquals("pear", named.getUserName());
        // ID was not selected, so the property keeps its default null.
        assertNull(named.getId());
    }

    @Test
    void createsResourceLocalManagersAndRunsTheirTransactions() {
        try {
            EntityManager em = JpaUtil.createEntityManager("ezui");
            // Once a manager has been created here, outside the server, the static mode reads
            // resource-local.
            assertEquals(JpaUtil.TransactionManageType.RESOURCE_LOCAL_TRANSACTION, JpaUtil.getTransactionManageType());
            JpaUtil.beginTransaction(em);
            assertTrue(JpaUtil.isAlreadyInTransaction(em));
            em.persist(new Item("11", "date", "1.00", null));
            JpaUtil.rollbackTransaction(em);
            assertFalse(JpaUtil.isAlreadyInTransaction(em));
            // The rollback discarded the persisted row, so the lookup finds nothing.
            assertNull(em.find(Item.class, "11"));
            JpaUtil.beginTransaction(em);
            em.persist(new Item("11", "date", "1.00", null));
            JpaUtil.commitTransaction(em);
            assertFalse(JpaUtil.isAlreadyInTransaction(em));
            // Clearing detaches the committed entity, so the next find reloads it from the
            // database. BigDecimal.equals compares scale, so "1.00" must come back with two
            // decimals.
            em.clear();
            assertEquals(new BigDecimal("1.00"), em.find(Item.class, "11").getPrice());
            // An unknown persistence unit yields null rather than an exception.
            assertNull(JpaUtil.createEntityManager("no-such-unit"));
            // Two managers for the same unit share one factory instance.
            assertSame(em.getEntityManagerFactory(), JpaUtil.createEntityManager("ezui").getEntityManagerFactory());
        } finally {
            // The mode is set back even when an assertion above fails.
            JpaUtil.setTransactionManageType(JpaUtil.TransactionManageType.EJB_MANAGED_JTA_TRANSACTION);
        }
        assertEquals("id", JpaUtil.getEntityPKName(Item.class));
        assertEquals(LinePK.class.getCanonicalName(), JpaUtil.getEntityPKName(Line.class));
        // A class with no key member gives an empty string.
        assertEquals("", JpaUtil.getEntityPKName(Person.class));
    }

    @Test
    void findsColumnsTypesAndKeys() throws Exception {
        // The server is started without resetting, and ITEM is expected to exist already.
        JavaEeServer server = JavaEeServer.start();
        EntityManager em = server.getEntityManager();
        // IF NOT EXISTS lets the test run again against the same database. The table has no
        // primary key.
        server.call(() -> em.createNativeQuery("CREATE TABLE IF NOT EXISTS NO_KEY (ID VARCHAR2(10), AMOUNT NUMBER(5))").executeUpdate());
        server.call(() -> {
            TableColumnFinder item = new TableColumnFinder("ITEM", em);
            // The NUMBER column PRICE maps to BigDecimal.
            assertEquals(BigDecimal.class, item.enumColums().get("PRICE"));
            assertEquals(String.class, item.enumColums().get("NAME"));
            assertTrue(item.hasColumn("GROUPS"));
            assertFalse(item.hasColumn("COLOUR"));
            assertEquals(List.of("ID"), item.getPkColumns());
            // Even for a table named in lower case and declared without a primary key, the finder
            // reports ID as the key column.
            assertEquals(List.of("ID"), new TableColumnFinder("no_key", em).getPkColumns());
            return null;
        });
    }
}
