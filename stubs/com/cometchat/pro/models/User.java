// Stand-in for the CometChat SDK: only the members this app calls exist; no network is used.
package com.cometchat.pro.models;

public class User extends AppEntity {
    private final String uid;
    private final String name;

    public User(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
