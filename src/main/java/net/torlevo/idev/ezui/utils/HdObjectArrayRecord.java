/*
 * Copies the values of an EclipseLink ArrayRecord into a new JavaBean of the given class, matching
 * each bean property to a record key. With bNative set, each property name is first passed through
 * HdCamelExchange.camelCase2Underscore before the lookup; otherwise the name is used as is. Both
 * methods have the same body and return one populated object.
 */
package net.torlevo.idev.ezui.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.persistence.internal.sessions.ArrayRecord;

/**
 * ArrayRecord转换为Object
 */
public class HdObjectArrayRecord {

    public static Object ar2Obj(Class clazz, ArrayRecord arrayRecord, boolean bNative) throws IntrospectionException, InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        BeanInfo bi = Introspector.getBeanInfo(clazz);
        // clazz needs an accessible no-argument constructor; otherwise newInstance throws and the
        // exception reaches the caller.
        Object obj = clazz.newInstance();
        PropertyDescriptor[] pd = bi.getPropertyDescriptors();

        // Properties with no matching key are left at the constructor's values, so a record that
        // lacks some columns still yields an object.
        for (PropertyDescriptor p : pd) {
            String propertyName = bNative ? HdCamelExchange.camelCase2Underscore(p.getName()) : p.getName();
            if (arrayRecord.containsKey(propertyName)) {
                // The value is passed unconverted, so its runtime type must fit the setter's
                // parameter or invoke throws IllegalArgumentException; a null value for a
                // primitive setter also throws. A matched read-only property has no write method
                // and fails here.
                p.getWriteMethod().invoke(obj, arrayRecord.get(propertyName));
            }
        }
        return obj;
    }

    public static Object lar2lObj(Class clazz, ArrayRecord arrayRecord, boolean bNative) throws IntrospectionException, InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        BeanInfo bi = Introspector.getBeanInfo(clazz);
        Object obj = clazz.newInstance();
        PropertyDescriptor[] pd = bi.getPropertyDescriptors();

        for (PropertyDescriptor p : pd) {
            String propertyName = bNative ? HdCamelExchange.camelCase2Underscore(p.getName()) : p.getName();
            if (arrayRecord.containsKey(propertyName)) {
                p.getWriteMethod().invoke(obj, arrayRecord.get(propertyName));
            }
        }
        return obj;
    }

}
