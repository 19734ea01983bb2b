/*
 * Starts the example server, then checks that a facade resolves by its class and by a module name
 * plus class name. Both lookups must give the same object, and a name with nothing bound gives
 * null.
 */
package net.torlevo.idev.ezui.facade;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.torlevo.idev.ezui.example.ItemFacade;
import net.torlevo.idev.ezui.example.JavaEeServer;

import org.junit.jupiter.api.Test;

/** The facade is looked up in JNDI as ejbUri + simple name + "!" + name. */
public class HdFacadeFactoryTest {

    @Test
    void looksUpTheBoundFacadeByItsJndiName() throws Exception {
        // The lookups below only work once the server has started, so start comes first.
        JavaEeServer.start();
        ItemFacade byClass = HdFacadeFactory.getFacade(JavaEeServer.EJB_URI, ItemFacade.class);
        assertNotNull(byClass);
        // Passing the simple name "ItemFacade" and the full class name must return the very
        // instance found by class, which assertSame checks by identity.
        assertSame(byClass, HdFacadeFactory.getFacade(JavaEeServer.EJB_URI, "ItemFacade", ItemFacade.class.getName()));
        // A name with nothing bound gives null, not an exception.
        assertNull(HdFacadeFactory.getFacade(JavaEeServer.EJB_URI, "NoFacade", "x.NoFacade"));
    }
}
