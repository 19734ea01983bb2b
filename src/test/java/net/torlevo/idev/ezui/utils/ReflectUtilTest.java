/*
 * Checks ReflectUtil on small nested beans and on the example entity. It resolves dotted property
 * paths one segment at a time and reads and writes through them. It also lists getter values with
 * or without nulls, converts strings to types and invokes overloaded or inherited methods. Fields
 * declared in superclasses are found as well.
 */
package net.torlevo.idev.ezui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import net.torlevo.idev.ezui.example.Item;
import net.torlevo.idev.ezui.facade.OperRecord;

import org.junit.jupiter.api.Test;

/** ReflectUtil on beans and entities. */
public class ReflectUtilTest {

    /**
     * The overloads differ only in parameter type, so invoke must pick one from the runtime type
     * of its argument: "a" selects String and 5, boxed, selects Integer.
     */
    static class Echo {
        public String echo(String text) {
            return "text " + text;
        }

        public String echo(Integer number) {
            return "number " + number;
        }
    }

    /**
     * Declares nothing itself, so invoke must find echo on the superclass.
     */
    static class LoudEcho extends Echo {
    }

    /**
     * zip is declared in Depot, so lookups on a Locker must search superclasses.
     */
    static class Locker extends Depot {
    }

    /**
     * Parcel.address is a Depot with an Integer zip, while Person.address is an Address with a
     * String zip.
     */
    static class Parcel {
        Person sender;
        Depot address;
    }

    static class Depot {
        Integer zip;
    }

    static class Person {
        Address address;
    }

    static class Address {
        String zip;
        String city;
    }

    @Test
    void followsEachSegmentOfAPathInTheClassReachedSoFar() throws Exception {
        // Path "sender.address.zip" goes Parcel to Person to Address. Resolving "address" on
        // Parcel instead would reach Depot and give an Integer zip, so the String result shows
        // each segment is looked up in the previous one's type.
        assertEquals(Address.class.getDeclaredField("zip"), ReflectUtil.getField(Parcel.class, "sender.address.zip"));
        assertEquals(String.class, ReflectUtil.getPropertyType(Parcel.class, "sender.address.zip"));
        assertTrue(ReflectUtil.hasProperty(Parcel.class, "sender.address.city"));
    }

    @Test
    void readsAndWritesDottedProperties() {
        OperRecord record = new OperRecord();
        record.setEntity(new Item("1", "apple", "5.50", null));
        // The dotted path first calls getEntity and then reads name on the Item.
        assertEquals("apple", ReflectUtil.getProperty(record, "entity.name"));
        ReflectUtil.setProperty(record, "entity.name", "pear");
        assertEquals("pear", ((Item) record.getEntity()).getName());
        // Works on an instance as well as on a class.
        assertEquals(BigDecimal.class, ReflectUtil.getPropertyType(record.getEntity(), "price"));
        // The declared type is returned even though groups is null on this entity.
        assertEquals(String.class, ReflectUtil.getPropertyType(Item.class, "groups"));
    }

    @Test
    void enumeratesGettersWithOrWithoutNulls() {
        Item item = new Item("1", "apple", "5.50", null);
        // Without the flag, null-valued properties such as groups are kept as keys.
        Map<String, Object> all = ReflectUtil.enumrateFieldAndValue(item);
        assertTrue(all.containsKey("groups"));
        assertEquals("apple", all.get("name"));
        Map<String, Object> set = ReflectUtil.enumrateFieldAndValue(item, false);
        // With false, every null property is dropped, leaving just the three set in the
        // constructor.
        assertEquals(Map.of("id", "1", "name", "apple", "price", new BigDecimal("5.50")), set);
    }

    @Test
    void convertsInvokesAndFindsMembers() throws Exception {
        // The string "12" becomes Integer 12.
        assertEquals(12, ReflectUtil.convertValue(Integer.class, "12"));
        assertEquals("text a", ReflectUtil.invoke(new Echo(), "echo", "a"));
        assertEquals("number 5", ReflectUtil.invoke(new Echo(), "echo", 5));
        assertEquals("text a", ReflectUtil.invoke(new LoudEcho(), "echo", "a"));
        Locker locker = new Locker();
        locker.zip = 5;
        assertEquals(5, ReflectUtil.getProperty(locker, "zip"));
        // A missing field gives null instead of throwing.
        assertNull(ReflectUtil.getFieldValue(locker, "colour"));
        assertTrue(ReflectUtil.hasField(new Item(), "name"));
        assertFalse(ReflectUtil.hasField(new Item(), "colour"));
        assertTrue(ReflectUtil.hasProperty(Item.class, "price"));
        // Also accepts the class by name.
        assertTrue(ReflectUtil.hasProperty(Item.class.getName(), "price"));
        // An unloadable class name gives false.
        assertFalse(ReflectUtil.hasProperty("no.such.Type", "price"));
    }
}
