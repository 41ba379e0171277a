// Stand-in for Realm's RealmQuery: filters the objects of one class by field values.
package io.realm;

import java.lang.reflect.Field;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final RealmResults<E> candidates;

    RealmQuery(Realm realm, RealmResults<E> candidates) {
        this.realm = realm;
        this.candidates = candidates;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        RealmResults<E> matching = new RealmResults<>(realm);
        for (E object : candidates) {
            Object stored = fieldValue(object, fieldName);
            if (value == null ? stored == null : value.equals(stored)) {
                matching.add(object);
            }
        }
        return new RealmQuery<>(realm, matching);
    }

    /**
     * Returns the list gathered when the query was built, which never updates afterwards, unlike
     * Realm's results, which update live as the store changes.
     */
    public RealmResults<E> findAll() {
        return candidates;
    }

    public E findFirst() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                return Realm.value(object, field);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + object.getClass().getName());
    }
}
