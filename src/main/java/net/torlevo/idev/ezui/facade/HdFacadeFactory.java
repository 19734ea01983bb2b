/*
 * Looks up EJB facades through JNDI. The lookup name is the given prefix, the facade's simple
 * name, "!" and its fully qualified name. A single InitialContext is created on first use, kept in
 * a static field and shared by every later lookup. When the two lookup methods fail, they log at
 * SEVERE and return null, so callers must check for null.
 */
package net.torlevo.idev.ezui.facade;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class HdFacadeFactory {
    private static Context context;
    public static <T> T getFacade(final String ejbUri,final String tbEntityFacadeSimpleName, final String tbEntityFacadeName) {

        try {
            
            if (context == null) {
                context = new InitialContext();
            }
            
            // Example: prefix java:global/app/, simple name UserFacade and full name x.UserFacade
            // give java:global/app/UserFacade!x.UserFacade. The cast to T is unchecked, so a wrong
            // T shows up as a ClassCastException where the caller assigns the result.
            return (T) context.lookup(ejbUri + tbEntityFacadeSimpleName + "!" + tbEntityFacadeName);
            
        } catch (NamingException ex) {
            Logger.getLogger(HdFacadeFactory.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }
    
     public static <T> T getFacade(final String ejbUri,final Class facadeClass) {

        try {
            
            if (context == null) {
                context = new InitialContext();
            }
            
            // Builds the same name as the string overload, taking both parts from the class, so
            // the two overloads find the same binding for the same facade class.
            return (T) context.lookup(ejbUri + facadeClass.getSimpleName() + "!" + facadeClass.getName());
            
        } catch (NamingException ex) {
            Logger.getLogger(HdFacadeFactory.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }
     public static <T>T getFacade(Class facadeClass) {
         try {
             Class.forName(facadeClass.getName());
         } catch (ClassNotFoundException ex) {
             Logger.getLogger(HdFacadeFactory.class.getName()).log(Level.SEVERE, null, ex);
         }
         return null;
     }
    
}
