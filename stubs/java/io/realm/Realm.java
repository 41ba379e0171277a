// Stand-in for Realm's Java API (its engine is native Android code, not served for the JVM):
// one in-memory object store per process, with only the calls this app makes.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class Realm {

    private static final Realm DEFAULT = new Realm();

    private final Set<RealmObject> objects = new LinkedHashSet<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        RealmResults<E> all = new RealmResults<>(this);
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) {
                all.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(this, all);
    }

    /**
     * Does nothing, so writes made outside a transaction go through, unlike Realm, which throws
     * IllegalStateException when an object is created, copied or deleted outside a write
     * transaction.
     */
    public void beginTransaction() {
    }

    /**
     * The one store stays open for the whole process.
     */
    public void close() {
    }

    /**
     * Stores what the transaction linked to stored objects through their RealmList fields.
     */
    public synchronized void commitTransaction() {
        for (RealmObject object : new ArrayList<>(objects)) {
            store(object);
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Stores and returns the same object, unlike Realm, which returns a separate managed copy and
     * leaves the argument unmanaged.
     */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        store(object);
        return object;
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            return copyToRealm(clazz.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a public no-argument constructor", e);
        }
    }

    public synchronized void deleteAll() {
        for (RealmObject object : objects) {
            object.valid = false;
        }
        objects.clear();
    }

    synchronized void delete(RealmObject object) {
        objects.remove(object);
        object.valid = false;
    }

    private void store(RealmObject object) {
        objects.add(object);
        object.valid = true;
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (RealmList.class.isAssignableFrom(field.getType())) {
                    RealmList<?> list = (RealmList<?>) value(object, field);
                    if (list != null) {
                        for (Object linked : list) {
                            if (!objects.contains(linked)) {
                                store((RealmObject) linked);
                            }
                        }
                    }
                }
            }
        }
    }

    static Object value(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
