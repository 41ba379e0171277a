/*
 * Stores a user id, a full name and a flag. Only the flag can be read back, through isMoche; the
 * id and name have setters only.
 */
package com.alnolio.RealmDataBase.models;

import io.realm.RealmObject;

/**
 * The moche flag of a user.
 */
public class RealmMoche extends RealmObject {

    private String userId;
    private String fullName;
    private boolean moche;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isMoche() {
        return moche;
    }

    public void setMoche(boolean moche) {
        this.moche = moche;
    }
}
