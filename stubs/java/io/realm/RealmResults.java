// Stand-in for Realm's RealmResults: the objects a query found; clear() deletes them from the store.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> found = new ArrayList<>();

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    @Override
    public E get(int index) {
        return found.get(index);
    }

    @Override
    public int size() {
        return found.size();
    }

    /**
     * Appends with no check, unlike Realm's RealmResults, which throws
     * UnsupportedOperationException on add.
     */
    @Override
    public boolean add(E object) {
        return found.add(object);
    }

    @Override
    public void clear() {
        for (E object : found) {
            realm.delete(object);
        }
        found.clear();
    }

    /**
     * Sorts these results in place by the value of the named field.
     */
    public void sort(final String fieldName, Sort sortOrder) {
        Comparator<E> byField = new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) RealmQuery.fieldValue(a, fieldName);
                Object y = RealmQuery.fieldValue(b, fieldName);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            }
        };
        Collections.sort(found, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
    }
}
