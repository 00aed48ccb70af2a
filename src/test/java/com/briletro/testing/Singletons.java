/*
 * Sets each class's private static field named instance to null by reflection. A class without
 * that field makes clear throw NoSuchFieldException, after the earlier classes are already
 * cleared.
 */
package com.briletro.testing;

import java.lang.reflect.Field;

/** Clears process-wide singletons that keep the first test's context, so each test starts afresh. */
public final class Singletons {
    private Singletons() {
    }

    public static void clear(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
