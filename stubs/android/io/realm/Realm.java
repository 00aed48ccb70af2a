// Stand-in for io.realm.Realm (Realm's native core does not run here): an in-memory store per
// file (the directory given to init plus the configuration's name), with the calls RealmManager
// makes. Objects are stored as given, so an object a query finds is live: a change made to it in
// a transaction stays.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm implements Closeable {
    private static File dir;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Map<Class<?>, List<RealmObject>>> files = new HashMap<>();

    final Map<Class<?>, List<RealmObject>> tables;
    private boolean closed;

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    /** The files live in the context's files directory. */
    public static synchronized void init(Context context) {
        dir = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // This throws when no default configuration was set, whereas Realm's init already sets one
        // for "default.realm".
        if (dir == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call init and set a default configuration first");
        }
        String path = new File(dir, defaultConfiguration.name).getPath();
        Map<Class<?>, List<RealmObject>> tables = files.get(path);
        if (tables == null) {
            tables = new HashMap<>();
            files.put(path, tables);
        }
        return new Realm(tables);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // This only sets the flag, so calls on a closed instance still work here, whereas Realm
        // throws IllegalStateException.
        closed = true;
    }

    /** Runs the transaction with the store locked. */
    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            // There is no rollback here, so changes made before execute throws stay, whereas Realm
            // cancels the transaction.
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (tables) {
            // The given object itself is stored, even with a duplicate primary key or outside a
            // transaction; Realm returns a managed copy and throws in both cases.
            table(object.getClass()).add(object);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealm(object));
        }
        return stored;
    }

    /** Replaces the row with the same primary key, or the same object. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (tables) {
            List<RealmObject> rows = table(object.getClass());
            Field key = primaryKey(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                RealmObject row = rows.get(i);
                if (row == object || key != null && Objects.equals(value(row, key.getName()), value(object, key.getName()))) {
                    rows.set(i, object);
                    return object;
                }
            }
            rows.add(object);
        }
        return object;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    /** Removes every row of the class. */
    public void delete(Class<? extends RealmObject> type) {
        synchronized (tables) {
            table(type).clear();
        }
    }

    List<RealmObject> table(Class<?> type) {
        List<RealmObject> rows = tables.get(type);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(type, rows);
        }
        return rows;
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object value(Object row, String name) {
        try {
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + name + " in " + row.getClass().getSimpleName(), e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
