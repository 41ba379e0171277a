/*
 * Wraps one string in a Realm row so that RealmRecent can hold ids in a RealmList.
 */
package com.alnolio.RealmDataBase.models;

import io.realm.RealmObject;

/**
 * One member id of a RealmRecent.
 */
public class Members extends RealmObject {

    private String name;

    /**
     * Realm needs this no-argument constructor.
     */
    public Members() {
    }

    public Members(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
