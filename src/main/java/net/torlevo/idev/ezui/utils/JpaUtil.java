/*
 * Helps DAO code create EntityManagers and run transactions the same way in either
 * container-managed JTA mode or resource-local mode. The mode is one static flag shared by all
 * threads. createEntityManager caches one factory per persistence unit and switches the flag to
 * resource-local. After that, the begin, commit and rollback helpers drive the EntityManager's own
 * EntityTransaction; in JTA mode they leave the transaction to the container. The class also finds
 * an entity's primary key attribute by reflection.
 */
package net.torlevo.idev.ezui.utils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.persistence.EmbeddedId;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.Persistence;

/**
 * JPA Helper class
 */
public class JpaUtil {

    public enum TransactionManageType {
        EJB_MANAGED_JTA_TRANSACTION,
        RESOURCE_LOCAL_TRANSACTION
    }

    /**
     * 创建EntityManager，并将当前事务管理方式设为RESOURCE_LOCAL
     *
     * @param persistenceUnitName 持久单元名
     * @return EntityManager，创建失败时返回null
     */
    public static EntityManager createEntityManager(String persistenceUnitName) {
        EntityManager result;
        try {
            // 每个持久单元只建一个EntityManagerFactory，之后的调用复用它（已关闭的重建）
            EntityManagerFactory emf = factories.compute(persistenceUnitName, (name, f) -> f != null && f.isOpen() ? f : Persistence.createEntityManagerFactory(name));
            result = emf.createEntityManager();
            Logger.getLogger(JpaUtil.class.getName()).finest("成功创建EntityManager，当前persistenceUnitName=" + persistenceUnitName);
        } catch (Exception e) {
            Logger.getLogger(JpaUtil.class.getName()).warning("在JpaDao的getEntityManager()函数调用中，无法根据PU名字创建EntityManager！persistenceUnitName=" + persistenceUnitName + ",错误信息=" + e);
            result = null;
        }
        // This runs after the try block, so even a failed creation that returns null switches the
        // whole process to resource-local mode for every thread's later transaction calls.
        setTransactionManageType(JpaUtil.TransactionManageType.RESOURCE_LOCAL_TRANSACTION);//设置当前事务管理方式
        return result;
    }

    public static void setTransactionManageType(TransactionManageType type) {
        synchronized (JpaUtil.class) {
            currentTransactionManageType = type;
        }
    }

    public static TransactionManageType getTransactionManageType() {
        TransactionManageType result = currentTransactionManageType;
        // The field starts as EJB_MANAGED_JTA_TRANSACTION, so this exception is reached only after
        // null has been passed to setTransactionManageType.
        if (result == null) {
            throw new RuntimeException("[JpaUtil.getTransactionManageType]编程错误，从未设置事务管理模式，无法判别当前模式！");
        }
        return result;
    }

    public static void beginTransaction(EntityManager em) {
        // In JTA mode this does nothing.
        if (TransactionManageType.RESOURCE_LOCAL_TRANSACTION == getTransactionManageType()) {
            em.getTransaction().begin();
        }
    }

    public static boolean isAlreadyInTransaction(EntityManager em) {
        if (TransactionManageType.RESOURCE_LOCAL_TRANSACTION == getTransactionManageType()) {
            // Lets callers skip begin when a transaction is already active, because
            // EntityTransaction.begin throws IllegalStateException in that case.
            return em.getTransaction().isActive();
        } else {
            return true; // 缺省容器自动进行事务处理
        }
    }

    public static void commitTransaction(EntityManager em) {
        // flush runs in both modes and writes pending changes before the commit. JPA throws
        // TransactionRequiredException if no transaction is active.
        em.flush();
        if (TransactionManageType.RESOURCE_LOCAL_TRANSACTION == getTransactionManageType()) {
            em.getTransaction().commit();
        }
    }

    public static void rollbackTransaction(EntityManager em) {
        if (TransactionManageType.RESOURCE_LOCAL_TRANSACTION == getTransactionManageType()) {
            // A resource-local rollback throws IllegalStateException when no transaction is
            // active.
            em.getTransaction().rollback();
        } else {
            Logger.getLogger(JpaUtil.class.getName()).info("[JpaUtil.rollbackTransaction]提示，在EJB环境下,只需设置EJB-session的RollBackOnly属性，无需显式调用RollbackTrasaction.");
        }
    }

    /**
     * 返回给定类对应ENTITY的主键属性名字符串；如果没有返回空字符串
     *
     * @param entityClass 实体类
     * @return 主键属性名；复合主键时返回主键类名
     */
    public static String getEntityPKName(Class entityClass) {
        // The result is never null; an empty string means no key was found.
        if (entityClass == null) {
            return "";
        }
        Field[] fields = ReflectUtil.getDeclairFields(entityClass);
        // The first annotated field in the returned order wins. Only fields are examined, so an
        // entity that puts @Id on a getter yields an empty string.
        for (Field field : fields) {
            if (null != field.getAnnotation(Id.class)) {
                return field.getName();
            } else if (null != field.getAnnotation(EmbeddedId.class)) {
                String className = field.getType().getCanonicalName();
                // A name not ending in PK only triggers a warning and is still returned. For
                // example, an embedded key of type x.OrderPK returns x.OrderPK, the type's
                // canonical name, not the field name.
                if (className == null || (!className.endsWith("PK"))) {
                    Logger.getLogger(JpaUtil.class.getName()).warning("[JpaUtil.getEntityPKName]实体类" + entityClass + "的复合主键的类名（" + className + "）不符合JPA默认约定。此实体类不是用netbeans自动生成？");
                }
                return className;//复合主键，返回主键类名
            }
        }
        return "";
    }

    /**
     * Defaults to JTA, so code that never calls createEntityManager gets container-managed
     * behaviour from the transaction helpers.
     */
    private static TransactionManageType currentTransactionManageType = TransactionManageType.EJB_MANAGED_JTA_TRANSACTION;

    /**
     * One factory per persistence unit name, kept for the life of the class; a closed one is
     * replaced on the next createEntityManager call.
     */
    private static final Map<String, EntityManagerFactory> factories = new ConcurrentHashMap<>();
}
