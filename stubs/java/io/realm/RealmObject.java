// Stand-in for Realm's RealmObject: the base of stored model classes.
package io.realm;

public abstract class RealmObject {

    boolean valid = true;

    public void removeFromRealm() {
        Realm.getDefaultInstance().delete(this);
    }

    /**
     * False once the object was deleted from the store.
     */
    public boolean isValid() {
        return valid;
    }
}
