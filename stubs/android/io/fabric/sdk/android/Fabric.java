// Stand-in for Fabric (io.fabric.sdk.android.Fabric): keeps the application context and the kits
// it was started with; the first start wins, as with Fabric.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric instance;

    private final Context context;
    private final List<Object> kits;

    private Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /** Starts Fabric once with the given kits. */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            // The kits are only kept; unlike Fabric, none of them is started.
            instance = new Fabric(context.getApplicationContext(), kits);
        }
        return instance;
    }
}
