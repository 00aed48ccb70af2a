/*
 * Puts the given route into Backend's private static routes map by reflection, keyed by path
 * prefix, and then runs the body. In finally, even when the body throws, it restores the route the
 * prefix had before or removes the new one.
 */
package com.briletro.testing;

import com.briletro.backend.Backend;

import java.lang.reflect.Field;
import java.util.Map;

/** Lets a test answer one path prefix itself while its body runs; the backend's routes come back after. */
public final class Routes {
    private Routes() {
    }

    public interface Body {
        void run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    public static void serve(String prefix, Backend.Route route, Body body) throws Exception {
        Field field = Backend.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, Backend.Route> routes = (Map<String, Backend.Route>) field.get(null);
        // put returns the prefix's earlier route, or null if it had none, and that decides between
        // restoring and removing.
        Backend.Route before = routes.put(prefix, route);
        try {
            body.run();
        } finally {
            if (before == null) {
                routes.remove(prefix);
            } else {
                routes.put(prefix, before);
            }
        }
    }
}
