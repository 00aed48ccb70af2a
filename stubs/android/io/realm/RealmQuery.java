// Stand-in for io.realm.RealmQuery (Realm's native core does not run here): equality conditions
// over one class's rows in the in-memory store of io.realm.Realm.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /**
     * The field name is not checked here until a row is compared, whereas Realm rejects an unknown
     * field when the condition is added.
     */
    public RealmQuery<E> equalTo(String field, String value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    /** The stored object itself, or null. */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        // The list is a snapshot of this moment, whereas Realm's RealmResults update themselves as
        // the data changes.
        return new RealmResults<>(realm, type, rows());
    }

    public long count() {
        return rows().size();
    }

    /** The highest value of a number field, null when no row matches. */
    public Number max(String field) {
        Number max = null;
        for (E row : rows()) {
            Number value = (Number) Realm.value(row, field);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        synchronized (realm.tables) {
            for (RealmObject row : realm.table(type)) {
                if (matches(row)) {
                    rows.add((E) row);
                }
            }
        }
        return rows;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = Realm.value(row, fields.get(i));
            Object wanted = values.get(i);
            boolean equal = value instanceof Number && wanted instanceof Number
                    ? ((Number) value).longValue() == ((Number) wanted).longValue()
                    : Objects.equals(value, wanted);
            if (!equal) {
                return false;
            }
        }
        return true;
    }
}
