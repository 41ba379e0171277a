// Stand-in for Realm's RealmList: a plain list whose objects are stored with their owner.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmQuery<E> where() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<E> all = new RealmResults<>(realm);
        all.addAll(this);
        return new RealmQuery<>(realm, all);
    }

    public void deleteAllFromRealm() {
        for (E object : this) {
            object.removeFromRealm();
        }
        clear();
    }
}
