// Stand-in for io.realm.RealmResults (Realm's native core does not run here): the rows a query
// found, as a list of the stored objects.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> type;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> type, List<E> rows) {
        this.realm = realm;
        this.type = type;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes these rows from the store. */
    public boolean deleteAllFromRealm() {
        boolean deleted;
        synchronized (realm.tables) {
            List<RealmObject> table = realm.table(type);
            deleted = !rows.isEmpty();
            for (E row : rows) {
                for (int i = table.size() - 1; i >= 0; i--) {
                    if (table.get(i) == row) {
                        table.remove(i);
                    }
                }
            }
        }
        rows.clear();
        return deleted;
    }
}
