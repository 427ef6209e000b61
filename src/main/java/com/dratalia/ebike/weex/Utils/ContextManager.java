/*
 * Holds one application context that init sets and getContext returns.
 */
package com.dratalia.ebike.weex.Utils;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own, such as the upgrade check.
 */
public class ContextManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ContextManager instance = new ContextManager();
    private Context context;

    public static ContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is stored instead of the one passed in, so an Activity given to
        // init is not kept alive by this holder.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null until init has run.
     */
    public Context getContext() {
        return context;
    }
}
