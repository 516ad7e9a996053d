/*
 * Describes one purchasable item by id, name, desc, charge and gold, all kept as strings.
 */
package com.rn.sdk.entity;

public class Product {
    /**
     * Fields are public and mutable, so code may change them directly, and the getters then return
     * the new values.
     */
    public String charge;
    public String desc;
    public String gold;
    public String id;
    public String name;

    public Product(String id, String name, String desc, String charge, String gold) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.charge = charge;
        this.gold = gold;
    }

    public String getCharge() {
        return charge;
    }

    public String getDesc() {
        return desc;
    }

    public String getGold() {
        return gold;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Product [id=" + id + ", name=" + name + ", desc=" + desc + ", charge=" + charge + ", gold=" + gold + "]";
    }
}
