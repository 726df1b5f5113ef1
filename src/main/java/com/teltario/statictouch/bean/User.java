/*
 * Holds a user's id, name, password and set of drillings as plain bean properties, with a toString
 * that prints every field.
 */
package com.teltario.statictouch.bean;

import java.util.Set;

public class User {

    private Long uid;
    private String userName;
    private String password;

    private Set<Drilling> drillings;

    /**
     * Starts uid at -1 rather than null, so getUid gives a non-null value before setUid is called;
     * setUid can still store null.
     */
    public User() {
        this.uid = -1L;
    }

    public Set<Drilling> getDrillings() {
        return drillings;
    }

    public String getPassword() {
        return password;
    }

    public Long getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setDrillings(Set<Drilling> drillings) {
        this.drillings = drillings;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "User{" +
                "uid=" + uid +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", drillings=" + drillings +
                '}';
    }
}
