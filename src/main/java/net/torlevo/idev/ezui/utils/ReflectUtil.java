/*
 * Reflection helpers that read and write fields by name or by dotted path, look up property types,
 * call methods by name and list a bean's getter values. Each lookup goes through getClassMeta,
 * which builds a ClassMeta holding the class's declared fields indexed by name and its public
 * methods grouped by name. ClassMeta resolves dotted paths one segment at a time and falls back to
 * Spring's BeanWrapper for segments that are not declared fields. The field access methods log
 * reflection errors and return null or do nothing, while invoke lets exceptions from the called
 * method propagate.
 */
package net.torlevo.idev.ezui.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

@SuppressWarnings("unchecked")
public abstract class ReflectUtil {

    public static final String EMPTY = "";
    public static final String DOTE = ".";
    /**
     * ClassMeta is an inner class, so creating one needs an enclosing ReflectUtil; this anonymous
     * subclass of the abstract class provides it.
     */
    private static final ReflectUtil instance = new ReflectUtil() {
    };
    private static final Map<Class, ClassMeta> classMap = new WeakHashMap<Class, ClassMeta>();

    /**
     * Returns only the fields declared by clazz itself, not inherited ones.
     */
    public static Field[] getDeclairFields(Class clazz) {
        return getClassMeta(clazz).fields;
    }

    /**
     * A null dest, or a name that resolves to no field through a dotted path or the superclasses,
     * is ignored; a value of the wrong type is logged rather than thrown, and the field's earlier
     * accessibility is restored afterwards.
     */
    public static void setFieldValue(Object dest, String field, Object value) {
        if (dest == null) {
            return;
        }
        ClassMeta meta = getClassMeta(dest.getClass());
        Field f = meta.getField(field);

        if (f == null) {
            return;
        }
        boolean accessible = f.isAccessible();
        f.setAccessible(true);

        try {
            f.set(dest, value);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(ReflectUtil.class.getName()).severe("调用ReflectUtil.setFieldValue方法出现参数异常，bean对象可能为空：" + ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ReflectUtil.class.getName()).severe("调用ReflectUtil.setFieldValue方法出现访问异常，bean可能没有指定的方法：" + ex);
        }
        f.setAccessible(accessible);
    }

    public static Map<String, Object> enumrateFieldAndValue(Object bean) {
        return enumrateFieldAndValue(bean, true);
    }

    /**
     * 列举出一个JavaBean的所有getter成员。
     *
     * @param bean
     * @return
     */
    public static Map<String, Object> enumrateFieldAndValue(Object bean, boolean includeNull) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (bean == null) {
            return result;
        }
        // Only List, Map and Set are rejected; any other object is read through its get-methods.
        if (bean instanceof List || bean instanceof Map || bean instanceof Set) {
            throw new RuntimeException("[编程错误]调用RelectUtil.enumrateFieldAndValue时，第一个参数必须是java bean");
        }

        Class clazz = bean.getClass();
        for (Method getterMethod : clazz.getMethods()) {
            String methodName = getterMethod.getName();
            if (methodName.startsWith("get") && !"get".equals(methodName) && !"getClass".equals(methodName)) {
                // 约定规则，只有遵循以get为开头的无参数方法的java bean才被支持
                methodName = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
                try {
                    Object value = getterMethod.invoke(bean);
                    // 注意，如果不要求获取null值，机制就等同于只获取不为空的值。那理论上，只允许key-value对
                    if (value != null || includeNull == true) {
                        result.put(methodName, value);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(ReflectUtil.class.getName()).warning("[ReflectUtil.enumrateFieldAndValue]无法动态访问样例对象的getter方法，错误信息：" + ex);
                }
            }
        }

        return result;
    }

    /**
     * value must not be null. Only a String is converted, and only to a Number subclass with a
     * String constructor, e.g. (Integer.class, "42") gives 42; primitive types such as int.class
     * are not Number subclasses and get the value back unchanged, as does a string the constructor
     * rejects, which is logged.
     */
    public static Object convertValue(Class clazz, Object value) {
        if (clazz.isAssignableFrom(value.getClass())) {
            return value;
        }
        if (value instanceof String) {
            if (Number.class.isAssignableFrom(clazz)) {
                // 所有数字都调用常见的数字包装类，不然又得搞一大推类型判断
                try {
                    Constructor constructor = clazz.getConstructor(String.class);
                    return constructor.newInstance(value);
                } catch (Exception ex) {
                    Logger.getLogger(ReflectUtil.class.getName()).severe("调用ReflectUtil.convertValue方法出现访问异常，错误信息为：" + ex);
                }
            } else if (Date.class.equals(clazz)) {
            }
        }
        return value;
    }

    /**
     * Walks the declared field types along the path, so every segment must be a field; hasProperty
     * also accepts properties that only have a getter.
     */
    public static boolean hasField(Object obj, String field) {
        return getPropertyType(obj, field) != null;
    }

    public static boolean hasProperty(Class target, String property) {
        ClassMeta meta = getClassMeta(target);
        return meta.getPropertyClass(property) != null;
    }

    /**
     * A class name that cannot be loaded, or any other exception, gives false.
     */
    public static boolean hasProperty(String target, String property) {
        boolean result = false;
        try {
            Class type = Class.forName(target);
            return hasProperty(type, property);
        } catch (Exception e) {
        }
        return result;
    }

    public static Object getFieldValue(Object dest, String field) {
        Object rs = null;
        ClassMeta meta = getClassMeta(dest.getClass());
        Field f = meta.getField(field);
        // The field is left accessible after the call; an unknown name gives null, as setFieldValue
        // does nothing for it.
        if (f == null) {
            return null;
        }
        f.setAccessible(true);

        try {
            rs = f.get(dest);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(ReflectUtil.class.getName()).severe("调用ReflectUtil.getFieldValue方法出现异常，参数错误：" + ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ReflectUtil.class.getName()).severe("调用ReflectUtil.getFieldValue方法出现访问异常，bean可能没有指定的方法：" + ex);
        }
        return rs;
    }

    /**
     * The overload is chosen from the runtime classes of args, with Object.class for a null
     * argument; a name with no match gives null, the same as a method that returns null, and
     * exceptions thrown by the method come out wrapped by Method.invoke.
     */
    public static Object invoke(Object target, String method, Object... args) throws Exception {
        if (target == null) {
            return null;
        }
        ClassMeta meta = getClassMeta(target.getClass());
        Method m = meta.getMethod(method, getTypes(args));
        if (m != null) {
            return m.invoke(target, args);
        }
        return null;
    }

    public static Class[] getTypes(Object... args) {
        if (args == null) {
            return null;
        }
        Class[] rs = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            rs[i] = args[i] != null ? args[i].getClass() : Object.class;
        }
        return rs;
    }

    /**
     * Each segment before the last is followed through the actual field values, so for
     * "address.city" the value of field address is read and its city field is then set.
     */
    public static void setProperty(Object dest, String property, Object value) {
        Object tar = dest;
        String p = property;
        while (p.indexOf(DOTE) >= 0) {
            tar = getFieldValue(tar, p.substring(0, p.indexOf(DOTE)));
            p = p.substring(p.indexOf(DOTE) + 1);
        }
        setFieldValue(tar, p, value);
    }

    /**
     * <br>目前该方法区分大小写
     */
    public static Object getProperty(Object src, String property) {
        Object s = src;
        String p = property;
        int pos = -1;
        while ((pos = p.indexOf(DOTE)) >= 0) {
            s = getFieldValue(s, p.substring(0, pos));
            p = p.substring(pos + 1);
        }
        return getFieldValue(s, p);
    }

    public static Field getField(Class clazz, String name) {
        return getClassMeta(clazz).getField(name);
    }

    /**
     * Follows declared field types rather than runtime values, so a field declared as an interface
     * yields that interface whatever it holds; getProperty, by contrast, reads the actual objects.
     */
    public static Class getPropertyType(Object v, String property) {
        Class t = v.getClass();
        String p = property;
        Field f;
        int pos = -1;
        while ((pos = p.indexOf(DOTE)) >= 0) {
            f = getField(t, p.substring(0, pos));
            t = f.getType();
            p = p.substring(pos + 1);
        }
        f = getField(t, p);
        if (f != null) {
            return f.getType();
        }
        return null;
    }

    public static Class getFieldType(Class clazz, String name) {
        Field f = getField(clazz, name);
        return f == null ? null : f.getType();
    }

    private static ClassMeta getClassMeta(Class clazz) {
        ClassMeta meta = classMap.get(clazz);
        if (meta == null) {
            meta = instance.new ClassMeta();
            meta.target = clazz;
            // Declared fields; getField looks an inherited one up in the superclasses.
            meta.fields = clazz.getDeclaredFields();

            // fieldsIndex maps each declared field name to its slot in fields, which lets
            // ClassMeta tell declared fields from inherited ones.
            for (int i = 0; i < meta.fields.length; i++) {
                meta.fieldsIndex.put(meta.fields[i].getName(), i);
            }
            // 按方法名分组记录公有方法（含继承的）
            Method[] ms = meta.target.getMethods();
            List<Method> mmds = null;
            for (Method m : ms) {
                mmds = meta.methods.get(m.getName());
                if (mmds == null) {
                    mmds = new ArrayList<Method>();
                    meta.methods.put(m.getName(), mmds);
                }
                mmds.add(m);
            }
        }
        return meta;
    }

    /**
     * Needs an accessible no-argument constructor; any failure, including an exception thrown by
     * that constructor, is logged and gives null.
     */
    public static Object instance(Class clazz) {
        Object rs = null;
        try {
            rs = clazz.newInstance();
        } catch (Exception e) {
            Logger.getLogger(ReflectUtil.class.getName()).warning("[ReflectUtil.instance]无法创建" + clazz + "的实例：" + e);
        }
        return rs;
    }

    public static Object instance(String className) {
        Class target = null;
        try {
            target = Class.forName(className);
        } catch (Exception e) {
            Logger.getLogger(ReflectUtil.class.getName()).warning("[ReflectUtil.instance]无法加载类" + className + "：" + e);
        }
        if (target != null) {
            return instance(target);
        }
        return null;
    }

    /**
     * Unlike the Object overload, this accepts getter-only and inherited properties for the last
     * segment through getPropertyClass.
     */
    public static Class getPropertyType(Class target, String property) {
        return getClassMeta(target).getPropertyClass(property);
    }

    /**
     * Holds one class's declared fields, an index from name to position in them and its public
     * methods grouped by name; all path lookups start from it.
     */
    private class ClassMeta {

        Class target;
        Field[] fields;
        List<String> otherProperties = new ArrayList<String>();
        Map<String, Integer> fieldsIndex = new HashMap<String, Integer>();
        Map<String, List<Method>> methods = new HashMap<String, List<Method>>();

        ClassMeta() {
        }

        /**
         * @param name 名称，可为以点分隔的属性路径
         * @return
         */
        Field getField(String name) {
            // 逐级解析以点分隔的属性路径
            String rname = name;
            // Each segment but the last is looked up first among the current class's declared
            // fields and otherwise as a readable bean property; a BeanWrapperImpl built from a
            // Class creates an instance of it, so that fallback needs an instantiable class, and a
            // name starting with a dot is not split.
            ClassMeta meta = this;
            Field f = null;
            String temp;
            BeanWrapper wrapper = null;
            while (meta != null && rname.indexOf(DOTE) > 0) {
                temp = rname.substring(0, rname.indexOf(DOTE));
                if (meta.fieldsIndex.containsKey(temp)) {
                    f = meta.fields[meta.fieldsIndex.get(temp)];
                    meta = getClassMeta(f.getType());
                } else {
                    // 父类属性
                    wrapper = new BeanWrapperImpl(meta.target);
                    if (!wrapper.isReadableProperty(temp)) {
                        meta = null;
                        break;
                    }
                    meta = getClassMeta(wrapper.getPropertyType(temp));
                }

                rname = rname.substring(temp.length() + 1);
            }

            if (meta != null) {
                // The final segment is a field of the resolved class or of one of its superclasses.
                if (meta.fieldsIndex.containsKey(rname)) {
                    return meta.fields[meta.fieldsIndex.get(rname)];
                }
                // For the last segment the search climbs one superclass at a time until Object's
                // null superclass, so "id" declared in a base class is found; there is no getter
                // fallback here.
                return meta.target.getSuperclass() == null ? null : getClassMeta(meta.target.getSuperclass()).getField(rname);
            }
            return null;
        }

        Class getPropertyClass(String name) {
            // 逐级解析以点分隔的属性路径
            String rname = name;
            // Walks the path the same way getField does, but the last segment falls back to a
            // readable bean property instead of superclass fields, so an inherited field without a
            // getter is not found while a getter-only property is.
            ClassMeta meta = this;
            Field f = null;
            String temp;
            BeanWrapper wrapper = null;
            while (meta != null && rname.indexOf(DOTE) > 0) {
                temp = rname.substring(0, rname.indexOf(DOTE));
                if (meta.fieldsIndex.containsKey(temp)) {
                    f = meta.fields[meta.fieldsIndex.get(temp)];
                    meta = getClassMeta(f.getType());
                } else {
                    wrapper = new BeanWrapperImpl(meta.target);
                    if (!wrapper.isReadableProperty(temp)) {
                        meta = null;
                        break;
                    }
                    meta = getClassMeta(wrapper.getPropertyType(temp));
                }


                rname = rname.substring(temp.length() + 1);
            }

            if (meta != null) {
                if (meta.fieldsIndex.containsKey(rname)) {
                    return meta.fields[meta.fieldsIndex.get(rname)].getType();
                } else {
                    wrapper = new BeanWrapperImpl(meta.target);
                    if (wrapper.isReadableProperty(rname)) {
                        return wrapper.getPropertyType(rname);
                    }
                    return null;
                }
            }
            return null;
        }

        /**
         * When only one method has this name it is returned whatever the argument types. Otherwise
         * every overload of the same arity whose parameters accept the argument types by
         * isAssignableFrom matches, and the last match in the list wins; isAssignableFrom does not
         * unbox, so an int parameter rejects an Integer argument.
         */
        Method getMethod(String m, Class... paramsType) {
            Method rs = null;
            if (methods.containsKey(m)) {
                List<Method> ms = methods.get(m);
                if (ms.size() == 1) {
                    rs = ms.get(0);
                } else {
                    // 方法是否可以调用
                    Class<?>[] params = null;
                    candidates:
                    for (Method mtd : ms) {
                        params = mtd.getParameterTypes();
                        if (params == paramsType) {
                            rs = mtd;
                            continue;
                        }
                        if (paramsType != null && params != null && paramsType.length == params.length) {
                            for (int i = 0; i < params.length; i++) {
                                // A parameter that does not take the argument rules the candidate out.
                                if (!params[i].isAssignableFrom(paramsType[i])) {
                                    continue candidates;
                                }
                            }
                            rs = mtd;
                        }
                    }
                }
            }
            return rs;
        }
    }
}
