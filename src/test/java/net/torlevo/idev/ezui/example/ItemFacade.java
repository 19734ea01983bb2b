/*
 * Binds HdAbstractFacade to Item and to the EntityManager passed in, which getEntityManager
 * returns on every call; it starts no transaction of its own.
 */
package net.torlevo.idev.ezui.example;

import javax.persistence.EntityManager;

import net.torlevo.idev.ezui.facade.HdAbstractFacade;

public class ItemFacade extends HdAbstractFacade<Item> {

    private final EntityManager em;

    public ItemFacade(EntityManager em) {
        super(Item.class);
        this.em = em;
    }

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }
}
