/*
 * The signed-in user as SharedPrefUtil stores it; only the plan can change after construction, and
 * the id is 0 when no session is saved.
 */
package com.ralralix.Models;

public class User {
    private int id;
    private String name;
    /**
     * Null unless the user is premium.
     */
    private String plan;

    public User(int id, String name, String plan) {
        this.id = id;
        this.name = name;
        this.plan = plan;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }
}
