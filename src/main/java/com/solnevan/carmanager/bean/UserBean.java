package com.solnevan.carmanager.bean;

/**
 * The logged-in user, from /api/login and /api/register; its JSON is kept in loginShared "user".
 */
public class UserBean {
    private int id;
    private String name;
    private String phone;
    private String passport;
    private int hasCar;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassport() {
        return passport;
    }

    public int getHasCar() {
        return hasCar;
    }
}
