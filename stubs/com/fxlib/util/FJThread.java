/*
 * Stand-in for the fxlib thread helper: one shared cached thread pool.
 */
package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FJThread {
    private static ExecutorService cachedPool = null;

    public static synchronized ExecutorService getCachedPool() {
        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }
        return cachedPool;
    }
}
