/*
 * Binds HdAbstractResource to ItemFacade, which is either looked up under an EJB URI prefix or
 * handed in directly. isLog, userId and userName go to the base class unchanged.
 */
package net.torlevo.idev.ezui.example;

import net.torlevo.idev.ezui.resource.HdAbstractResource;

public class ItemResource extends HdAbstractResource<ItemFacade> {

    public ItemResource(String ejbUri, boolean isLog, String userId, String userName) {
        super(ejbUri, ItemFacade.class, isLog, userId, userName);
    }

    public ItemResource(ItemFacade facade, boolean isLog, String userId, String userName) {
        super(facade, isLog, userId, userName);
    }
}
