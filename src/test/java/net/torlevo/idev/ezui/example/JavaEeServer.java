package net.torlevo.idev.ezui.example;

import java.util.concurrent.Callable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Stand-in for the Java EE server (EJB container, JTA, JNDI) the library runs in: one EntityManager
 * from the persistence unit, a transaction begun before each call and committed after it (rolled
 * back on an exception, or when the call marked it rollback-only), and the facade bound in JNDI under EJB_URI + "ItemFacade!" + its class name.
 */
public class JavaEeServer {

    public static final String EJB_URI = "java:global/ezui/";
    private static JavaEeServer instance;
    private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("ezui");
    /**
     * One EntityManager serves every call. It is not thread-safe, so calls must not overlap.
     */
    private final EntityManager em = emf.createEntityManager();

    private JavaEeServer() throws Exception {
        Context context = new InitialContext();
        // Both parent contexts must exist before the nested name can be bound.
        context.createSubcontext("java:global");
        context.createSubcontext("java:global/ezui");
        context.bind(EJB_URI + "ItemFacade!" + ItemFacade.class.getName(), new ItemFacade(em));
    }

    /**
     * Synchronized so that only one instance is built; a second one would try to create the same
     * subcontexts again.
     */
    public static synchronized JavaEeServer start() throws Exception {
        if (instance == null) {
            instance = new JavaEeServer();
        }
        return instance;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    public EntityManager getEntityManager() {
        return em;
    }

    public <R> R call(Callable<R> work) throws Exception {
        em.getTransaction().begin();
        try {
            R result = work.call();
            // A transaction marked rollback-only would fail on commit, so it is rolled back here.
            if (em.getTransaction().getRollbackOnly()) {
                em.getTransaction().rollback();
            } else {
                em.getTransaction().commit();
            }
            return result;
        } catch (Exception e) {
            // A commit that failed may already have ended the transaction.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            // Clearing detaches everything, so the next call reads fresh rows and returned
            // entities are no longer managed.
            em.clear();
        }
    }
}
