/*
 * JPA entity mapped to table ITEM. The four-argument constructor sets id, name, price and groups,
 * leaving the audit fields INS_ACCOUNT, INS_TIMESTAMP, UPD_ACCOUNT and UPD_TIMESTAMP null. The
 * price column's precision 10 and scale 2 apply when the schema is generated from this mapping.
 */
package net.torlevo.idev.ezui.example;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The example's entity: table ITEM, with the audit and group fields by the names Config expects.
 */
@Entity
@Table(name = "ITEM")
public class Item {

    @Id
    @Column(name = "ID")
    private String id;
    @Column(name = "NAME")
    private String name;
    /**
     * BigDecimal keeps amounts exact; scale 2 matches test values such as 5.50.
     */
    @Column(name = "PRICE", precision = 10, scale = 2)
    private BigDecimal price;
    /**
     * Comma-separated text such as "fruit,green" in the test data; it may be null, as it is for
     * melon.
     */
    @Column(name = "GROUPS")
    private String groups;
    @Column(name = "INS_ACCOUNT")
    private String insAccount;
    @Column(name = "INS_TIMESTAMP")
    @Temporal(TemporalType.TIMESTAMP)
    private Date insTimestamp;
    @Column(name = "UPD_ACCOUNT")
    private String updAccount;
    @Column(name = "UPD_TIMESTAMP")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updTimestamp;

    /**
     * No-argument constructor needed for JPA to create instances.
     */
    public Item() {
    }

    public Item(String id, String name, String price, String groups) {
        this.id = id;
        this.name = name;
        // Parsing the string keeps "5.50" at scale 2; a null price throws NullPointerException and
        // text that is not a number throws NumberFormatException.
        this.price = new BigDecimal(price);
        this.groups = groups;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getInsAccount() {
        return insAccount;
    }

    public void setInsAccount(String insAccount) {
        this.insAccount = insAccount;
    }

    public Date getInsTimestamp() {
        return insTimestamp;
    }

    public void setInsTimestamp(Date insTimestamp) {
        this.insTimestamp = insTimestamp;
    }

    public String getUpdAccount() {
        return updAccount;
    }

    public void setUpdAccount(String updAccount) {
        this.updAccount = updAccount;
    }

    public Date getUpdTimestamp() {
        return updTimestamp;
    }

    public void setUpdTimestamp(Date updTimestamp) {
        this.updTimestamp = updTimestamp;
    }
}
