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

public class z implements Closeable {
    private static File dir;
    private static ac defaultConfiguration;
    private static final Map<String, Map<Class<?>, List<RealmObject>>> files = new HashMap<>();

    final Map<Class<?>, List<RealmObject>> tables;
    private boolean closed;

    private z(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    /** Realm.init: the files live in the context's files directory. */
    public static synchronized void a(Context context) {
        dir = context.getFilesDir();
    }

    /** setDefaultConfiguration */
    public static synchronized void b(ac configuration) {
        defaultConfiguration = configuration;
    }

    /** getDefaultInstance */
    public static synchronized z k() {
        if (dir == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call init and set a default configuration first");
        }
        String path = new File(dir, defaultConfiguration.name).getPath();
        Map<Class<?>, List<RealmObject>> tables = files.get(path);
        if (tables == null) {
            tables = new HashMap<>();
            files.put(path, tables);
        }
        return new z(tables);
    }

    /** Whether this instance is still open. */
    public boolean a() {
        return !closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** executeTransaction: runs the transaction with the store locked. */
    public void a(a_2 transaction) {
        synchronized (tables) {
            transaction.a(this);
        }
    }

    /** copyToRealm */
    public <E extends RealmObject> E a(E object) {
        synchronized (tables) {
            table(object.getClass()).add(object);
        }
        return object;
    }

    public <E extends RealmObject> List<E> a(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(a(object));
        }
        return stored;
    }

    /** copyToRealmOrUpdate: replaces the row with the same primary key, or the same object. */
    public <E extends RealmObject> E b(E object) {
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

    public <E extends RealmObject> List<E> b(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(b(object));
        }
        return stored;
    }

    /** where */
    public <E extends RealmObject> ah<E> a(Class<E> type) {
        return new ah<>(this, type);
    }

    /** delete(Class): removes every row of the class. */
    public void b(Class<? extends RealmObject> type) {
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

    /** Realm.Transaction */
    public interface a_2 {
        void a(z realm);
    }
}
