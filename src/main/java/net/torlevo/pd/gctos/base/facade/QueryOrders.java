/*
 * Builds an SQL ORDER BY clause from sort entries keyed by prefix plus property. A LinkedHashMap
 * keeps the entries in first-insertion order, so the clause lists columns in the order they were
 * first added.
 */
package net.torlevo.pd.gctos.base.facade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryOrders implements Serializable {

    public static String ASC = "asc";
    public static String DESC = "desc";

    private static String _DOT = ".";
    private static String _BLANK = " ";
    private static String _COMMA = ",";

    public class OrderItem implements Serializable{

        public String property;
        public String orderType;
        public String prefix;

        public String toString( ){
            return prefix + _DOT + property + _BLANK + orderType;
        }
    }

    public void addSort(String prefix, String property, String orderType){
        // Adding the same prefix and property again only changes the direction; the entry keeps
        // its original position.
        String key = prefix+property;

        if(orderRegistry.containsKey(key)){
            OrderItem o = orderRegistry.get(prefix+property);
            o.orderType = orderType;
        }
        else {
            OrderItem o = new OrderItem();
            o.property = property;
            o.orderType = orderType;
            o.prefix = prefix;
            orderRegistry.put(key, o);
        }
    }

    public boolean isEmpty(){
        return orderRegistry.isEmpty();
    }

    public String toString(){

        if(isEmpty( ))
            return "";

        // Example: addSort("t","name",ASC) then addSort("t","id",DESC) gives " order by t.name
        // asc,t.id desc"; the leading space lets the clause be appended directly to a query.
        String orderString = " order by ";
        List<OrderItem> orders = new ArrayList<OrderItem>();
        orders.addAll( orderRegistry.values( ) );

        for(int i=0; i < orders.size( ) ;i++){
            orderString = orderString + orders.get( i ).toString();

            if(i < (orders.size()-1)){
                orderString = orderString + _COMMA;
            }
        }

        return orderString;
    }

    public void clear(){
        orderRegistry.clear( );
    }

    public void removeSort(String prefix, String property){
        orderRegistry.remove( prefix+property );
    }

    public List<OrderItem> getElements() {
        // Returns a new list, so changing it does not alter the registry.
        return new ArrayList<OrderItem>(orderRegistry.values( ));
    }

    public int size(){
       return orderRegistry == null ? 0 : orderRegistry.size( );
    }

    private Map<String, OrderItem> orderRegistry = new LinkedHashMap< String, OrderItem >();
}
