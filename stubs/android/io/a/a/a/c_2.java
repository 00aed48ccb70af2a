// Stand-in for Fabric (io.fabric.sdk.android.Fabric, shortened to io.a.a.a.c_2): keeps the
// application context and the kits it was started with; the first start wins, as with Fabric.
package io.a.a.a;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class c_2 {
    private static c_2 instance;

    private final Context context;
    private final List<Object> kits;

    private c_2(Context context, Object[] kits) {
        this.context = context;
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /** Fabric.with(context, kits...): starts Fabric once with the given kits. */
    public static synchronized c_2 a(Context context, Object... kits) {
        if (instance == null) {
            instance = new c_2(context.getApplicationContext(), kits);
        }
        return instance;
    }
}
